// Stand-ins for Play Core internals (logger, context module, service connection) and for the Play Store host.
package playcore

import android.content.Context
import android.content.pm.PackageManager
import android.os.Handler
import android.os.Looper
import android.util.Log
import com.google.android.gms.tasks.TaskCompletionSource
import java.util.Locale
import java.util.concurrent.atomic.AtomicInteger

/** The Play Store host: present when its package is installed; an update is in progress only when the start says so. */
object PlayStore {
    @JvmField
    var updateInProgress = false

    @JvmStatic
    fun isInstalled(context: Context) = try {
        context.packageManager.getPackageInfo("com.android.vending", 0)
        true
    } catch (e: PackageManager.NameNotFoundException) {
        false
    }
}

class PlayCoreLogger(val prefix: String) {
    fun log(message: String, vararg args: Any?) {
        if (Log.isLoggable("PlayCore", Log.INFO)) Log.i("PlayCore", formatMessage(prefix, message, arrayOf(*args)))
    }

    companion object {
        @JvmStatic
        fun formatMessage(prefix: String, message: String, args: Array<Any?>): String =
            prefix + " : " + if (args.isEmpty()) message else String.format(Locale.US, message, *args)

        @JvmStatic
        fun formatWithArgs(prefix: String, message: String, args: Array<Any>): String =
            formatMessage(prefix, message, arrayOf<Any?>(*args))
    }
}

/** The app-update context module. */
class ContextModule(val context: Context, @Suppress("UNUSED_PARAMETER") splitInstall: Boolean)

/** A connection to a Play Store service; it counts the calls in flight and runs them on its handler. */
class PlayConnection(val logger: PlayCoreLogger) {
    val lock = Any()
    val pendingSources = HashSet<TaskCompletionSource<*>>()
    val connectionCount = AtomicInteger()
    private val handler = Handler(Looper.getMainLooper())

    fun getHandler(): Handler = handler

    fun release(source: TaskCompletionSource<*>) {
        synchronized(lock) {
            pendingSources.remove(source)
            if (connectionCount.get() > 0) connectionCount.decrementAndGet()
        }
    }
}
