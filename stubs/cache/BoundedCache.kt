// The code's name for androidx.collection.LruCache (real class), with the key and value types ConfigCache uses.
package cache

typealias BoundedCache = androidx.collection.LruCache<Any?, Any?>
