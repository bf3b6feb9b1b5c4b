// Stand-in for lifecycle's ViewModelProvider.Factory as merged (library internal): its create methods, non-generic.
package androidx.lifecycle

import kotlin.jvm.internal.ClassReference
import viewmodel.CreationExtras

interface ViewModelProviderFactory {
    fun create(modelClass: Class<*>): ViewModel

    fun create(modelClass: ClassReference, extras: CreationExtras): ViewModel

    fun create(modelClass: Class<*>, extras: CreationExtras): ViewModel
}
