// Stand-in for a Play services measurement component (library internal; the name is the code's) that exposes the measurement logger and holds the per-app config store.
package app.dranelio

import com.google.android.gms.internal.measurement.S0_2
import com.google.android.gms.internal.measurement.v_2

class PreviewConfig(@JvmField val hub: MeasurementHub) {
    fun logger() = hub.logger

    // Config store (ConfigCache's owner; added by helper frag2): per-app configs and the LRU cache of values built from them.
    @JvmField val metadata = HashMap<String, Any?>()
    @JvmField val cache = ConfigCache(this)

    fun verifyWorkerThread() {}

    fun applyMetadata(appId: String, config: S0_2) {
        cache.put(appId, v_2(config))
    }

    fun loadMetadata(appId: String) {
        (metadata[appId] as S0_2?)?.let { applyMetadata(appId, it) }
    }
}
