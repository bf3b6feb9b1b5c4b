// Stand-in for lifecycle's desugared default body of ViewModelProvider.Factory.create(KClass, CreationExtras) (library internal).
package app.tasks

import androidx.lifecycle.ViewModelProviderFactory
import androidx.lifecycle.ViewModel
import kotlin.jvm.internal.ClassReference
import viewmodel.CreationExtras

object FactoryDefaults {
    /** Forwards to create(Class, CreationExtras) with the KClass's Java class. */
    fun create(factory: ViewModelProviderFactory, modelClass: ClassReference, extras: CreationExtras): ViewModel =
        factory.create(modelClass.jClass, extras)
}
