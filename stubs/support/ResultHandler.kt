// Stand-in for a merged library class: (store, factory, extras) = lifecycle's ViewModelProviderImpl; (kind, flag) = ML Kit's log-event builder.
package support

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStore
import com.google.android.gms.internal.mlkit_vision_face_bundled.RecordPayload
import extras.EmptyExtras
import kotlin.reflect.KClass

class ResultHandler {
    private var provider: ViewModelProvider? = null
    @JvmField var kind = 0
    @JvmField var flag = false
    @JvmField var payload: RecordPayload? = null

    constructor(store: ViewModelStore, factory: ViewModelProvider.Factory, extras: EmptyExtras) {
        provider = ViewModelProvider(store, factory)
    }

    constructor(kind: Int, flag: Boolean) {
        this.kind = kind
        this.flag = flag
    }

    /** The ViewModel stored under key, created by the factory when missing or of another class. */
    @Suppress("UNCHECKED_CAST")
    fun obtain(modelClass: KClass<*>, key: String): ViewModel =
        provider!!.get(key, modelClass.java as Class<ViewModel>)
}
