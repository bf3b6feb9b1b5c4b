// Stand-in for CameraX's Logger and CameraXExecutors (library internals).
package support

import android.util.Log
import java.util.concurrent.Executor

/**
 * Both methods log unconditionally, unlike CameraX's Logger, which first checks its minimum log
 * level.
 */
object DebugLog {
    @JvmStatic
    fun error(tag: String, message: String) {
        Log.e(tag, message)
    }

    @JvmStatic
    fun debug(tag: String, message: String) {
        Log.d(tag, message)
    }
}

object ExecutorProvider {
    private val direct = Executor { it.run() }

    @JvmStatic
    fun directExecutor(): Executor = direct
}
