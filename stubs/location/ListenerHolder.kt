// Stand-in for play-services-location's registered-listener entry (library internal): the transport that carries the app's listener to the service.
package location

class ListenerHolder(listener: Any?) {
    @JvmField val transport = Transport(Holder(listener))

    class Transport(private val holder: Holder) {
        fun listenerHolder() = holder
    }

    /** Play services' ListenerHolder: clear() drops the listener. */
    class Holder(@JvmField var listener: Any?) {
        fun clear() {
            listener = null
        }
    }
}
