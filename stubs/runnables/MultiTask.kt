// Stand-in for Play services measurement's merged runnable (library internal); 14 starts the hub's trigger-URI fetch, which is Play services' (host) work.
package runnables

class MultiTask(@JvmField val id: Int) : Runnable {
    @JvmField var target: Any? = null

    override fun run() {}
}
