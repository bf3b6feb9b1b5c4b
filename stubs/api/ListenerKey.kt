// Stand-in for Play services' ListenerHolder.ListenerKey (play-services-base, not a dependency): a listener and its type.
package api

data class ListenerKey(val listener: Any?, val listenerType: String)
