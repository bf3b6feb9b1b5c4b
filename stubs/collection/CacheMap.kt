// Stand-in for collection's LruHashMap (library internal in collection 1.4): the map behind an LruCache.
package collection

class CacheMap(@JvmField val map: LinkedHashMap<Any?, Any?>)
