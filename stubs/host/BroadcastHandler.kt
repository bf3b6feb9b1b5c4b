// Stand-in for the library internal that AppBroadcastReceiver's kind 2+ branch forwards its broadcast to.
package host

fun interface BroadcastHandler {
    fun onBroadcast()
}
