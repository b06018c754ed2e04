/*
 * Creates ViewModels for ViewModelProvider by matching the requested class exactly against the
 * registered initializers and calling the match with the CreationExtras. Throws
 * IllegalArgumentException when no initializer matches.
 */
package app.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewmodel.CreationExtras
import androidx.lifecycle.ViewModelProvider

class InitializerViewModelFactory(vararg initializers: ViewModelInitializer<*>) :
    ViewModelProvider.Factory {


    private val initializers: Array<out ViewModelInitializer<*>> = initializers

    override fun <T : ViewModel> create(
        modelClass: Class<T>,
        extras: CreationExtras
    ): T {
        var viewModel: ViewModel? = null
        // The last initializer registered for the class wins
        for (initializer in initializers) {
            // Uses equality, not assignability, so a request for a subclass does not match an
            // initializer for its base class.
            if (initializer.clazz == modelClass) {
                // Every match is invoked, so an earlier duplicate still runs before its result is
                // replaced.
                val created = initializer.initializer(extras)
                viewModel = if (created is ViewModel) created else null
            }
        }
        if (viewModel == null) throw IllegalArgumentException("No initializer set for given class ${modelClass.name}")
        return viewModel as T
    }

}
