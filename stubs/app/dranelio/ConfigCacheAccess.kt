// Extensions for ConfigCache that reach private state of androidx.collection.LruCache 1.1.0 (its monitor and its backing map).
package app.dranelio

import androidx.collection.LruCache
import collection.CacheMap

/** LruCache 1.1.0 synchronizes on itself. */
val LruCache<*, *>.lock: Any
    get() = this

/** LruCache.map, the access-ordered LinkedHashMap behind the cache. */
@Suppress("UNCHECKED_CAST")
val LruCache<*, *>.store: Any
    get() = CacheMap(
        LruCache::class.java.getDeclaredField("map").apply { isAccessible = true }.get(this)
            as LinkedHashMap<Any?, Any?>,
    )
