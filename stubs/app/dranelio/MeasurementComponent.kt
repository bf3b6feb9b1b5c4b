// Stand-in for a Play services measurement component (library internal) that exposes the measurement logger and holds the per-app config store.
package app.dranelio

import com.google.android.gms.internal.measurement.AppConfig
import com.google.android.gms.internal.measurement.CachedConfig

class MeasurementComponent(@JvmField val hub: MeasurementHub) {
    fun logger() = hub.logger

    // Config store (ConfigCache's owner): per-app configs and the LRU cache of values built from them.
    @JvmField val metadata = HashMap<String, Any?>()
    @JvmField val cache = ConfigCache(this)

    fun verifyWorkerThread() {}

    fun applyMetadata(appId: String, config: AppConfig) {
        cache.put(appId, CachedConfig(config))
    }

    fun loadMetadata(appId: String) {
        (metadata[appId] as AppConfig?)?.let { applyMetadata(appId, it) }
    }
}
