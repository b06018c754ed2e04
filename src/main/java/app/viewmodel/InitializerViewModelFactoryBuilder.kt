/*
 * Collects class and initializer pairs in call order and builds an InitializerViewModelFactory
 * from them. A class added twice uses the later initializer.
 */
package app.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewmodel.CreationExtras
import androidx.lifecycle.ViewModelProvider

class InitializerViewModelFactoryBuilder {
    private val initializers = arrayListOf<ViewModelInitializer<*>>()

    fun <T : ViewModel> addInitializer(clazz: kotlin.reflect.KClass<T>, initializer: (CreationExtras) -> T) {
        initializers.add(
            ViewModelInitializer(
                clazz.java,
                initializer
            )
        )
    }



    fun build(): ViewModelProvider.Factory {
        // toTypedArray copies the list, so adding initializers after build leaves a built factory
        // unchanged.
        return InitializerViewModelFactory(*initializers.toTypedArray())
    }

}
