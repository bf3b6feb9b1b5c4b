// The code's name for androidx.collection.SimpleArrayMap (real class) as the location client's listener map.
package collection

typealias ListenerRegistry = androidx.collection.SimpleArrayMap<api.ListenerKey, location.ListenerHolder>
