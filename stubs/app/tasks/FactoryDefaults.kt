// Stand-in for lifecycle's desugared default body of ViewModelProvider.Factory.create(KClass, CreationExtras) (library internal).
package app.tasks

import androidx.lifecycle.O_2
import androidx.lifecycle.ViewModel
import kotlin.jvm.internal.d
import viewmodel.CreationExtras

object FactoryDefaults {
    /** Forwards to create(Class, CreationExtras) with the KClass's Java class. */
    fun create(factory: O_2, modelClass: d, extras: CreationExtras): ViewModel =
        factory.create(modelClass.jClass, extras)
}
