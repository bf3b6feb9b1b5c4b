/*
 * Builds missing entries on demand for an LRU cache that holds at most 20 entries. On a miss for a
 * non-empty app id, create runs on the owner's worker thread, applies the app's stored AppConfig
 * when it has entries, then copies the owner's cache map under its lock and returns the entry for
 * that id.
 */
package app.dranelio

import android.text.TextUtils

import androidx.collection.LruCache
import collection.CacheMap
import com.google.android.gms.common.internal.Preconditions

import com.google.android.gms.internal.measurement.AppConfig
import com.google.android.gms.internal.measurement.CachedConfig

class ConfigCache(@JvmField val owner: MeasurementComponent) : LruCache<Any?, Any?>(20) {

    override fun create(packageName: Any): Any? {
        val appId = packageName as String
        Preconditions.checkNotEmpty(appId)
        val owner = this.owner
        owner.verifyWorkerThread()
        Preconditions.checkNotEmpty(appId)
        if (!TextUtils.isEmpty(appId)) {
            val metadata = owner.metadata[appId] as AppConfig?
            if (metadata != null && metadata.entryCount() != 0) {
                if (owner.metadata.containsKey(appId) && owner.metadata[appId] != null) {
                    owner.applyMetadata(appId, owner.metadata[appId] as AppConfig)
                } else {
                    owner.loadMetadata(appId)
                }
                // Copy the cached entries while holding the cache lock
                val cache = owner.cache
                val snapshot: LinkedHashMap<Any?, Any?>
                // The copy is made under cache.lock so no concurrent update is seen half-done; if
                // no entry is found, null is returned and LruCache stores nothing for that key.
                synchronized(cache.lock) {
                    val entries = (cache.store as CacheMap).map.entries
                    snapshot = LinkedHashMap(entries.size)
                    for (entry in entries) {
                        snapshot[entry.key] = entry.value
                    }
                }
                return snapshot[appId] as CachedConfig?
            }
        }
        return null
    }
}
