// Stand-in for lifecycle's ViewModelProvider.Factory as R8 merged it (library internal): its create methods, non-generic.
package androidx.lifecycle

import kotlin.jvm.internal.d
import viewmodel.CreationExtras

interface O_2 {
    fun create(modelClass: Class<*>): ViewModel

    fun create(modelClass: d, extras: CreationExtras): ViewModel

    fun create(modelClass: Class<*>, extras: CreationExtras): ViewModel
}
