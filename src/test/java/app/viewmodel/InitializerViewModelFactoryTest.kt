/*
 * Plain JUnit test, without Robolectric, of a factory built by InitializerViewModelFactoryBuilder
 * and used through a real ViewModelProvider.
 */
package app.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStore
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Test

class InitializerViewModelFactoryTest {
    class Counter(val n: Int) : ViewModel()
    class Other : ViewModel()

    @Test
    fun lastRegistrationWinsAndUnregisteredClassThrows() {
        val factory = InitializerViewModelFactoryBuilder().apply {
            addInitializer(Counter::class) { Counter(1) }
            // A second initializer for the same class replaces the first, so the provider creates
            // Counter(2).
            addInitializer(Counter::class) { Counter(2) }
        }.build()
        val provider = ViewModelProvider(ViewModelStore(), factory)
        assertEquals(2, provider[Counter::class.java].n)
        /**
         * Other was never registered, so creating it fails with IllegalArgumentException.
         */
        assertThrows(IllegalArgumentException::class.java) { provider[Other::class.java] }
    }
}
