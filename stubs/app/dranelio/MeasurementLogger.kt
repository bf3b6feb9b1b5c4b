// Stand-in for Play services measurement's logger component (library internal): one channel per level, each keeping what it logged.
package app.dranelio

import android.util.Log

class MeasurementLogger {
    @JvmField val debug = Channel(Log.DEBUG)
    @JvmField val serviceError = Channel(Log.ERROR)
    @JvmField val externalError = Channel(Log.ERROR)
    @JvmField val error = Channel(Log.ERROR)
    @JvmField val serviceWarning = Channel(Log.WARN)
    @JvmField val externalWarning = Channel(Log.WARN)
    @JvmField val warning = Channel(Log.WARN)
    @JvmField val verbose = Channel(Log.VERBOSE)
    @JvmField val info = Channel(Log.INFO)

    class Channel(private val priority: Int) {
        @JvmField val messages = ArrayList<String>()

        fun log(msg: String) = record(msg)
        fun logArg(arg: Any?, msg: String) = record(msg, arg)
        fun logArgPair(first: Any?, second: Any?, msg: String) = record(msg, first, second)
        fun logArgTriple(msg: String, first: Any?, second: Any?, third: Any?) = record(msg, first, second, third)

        private fun record(msg: String, vararg args: Any?) {
            val line = if (args.isEmpty()) msg else msg + ": " + args.joinToString(", ")
            messages.add(line)
            Log.println(priority, "FA", line)
        }
    }
}
