// Stand-in for CameraX's camera2 internals (Camera2CameraImpl, Camera2CameraControlImpl and its session callback; library internals).
package camera2

import android.hardware.camera2.TotalCaptureResult
import android.util.ArrayMap
import android.util.Log
import app.tasks.UseCaseState
import java.util.concurrent.Executor

/** The camera: its metering session (sessionConfig) and the use cases attached to it. */
class Camera2CameraImpl {
    class AttachInfo {
        val attachStates = LinkedHashMap<String, UseCaseState>()

        fun isAttached(id: String) = attachStates[id]?.attached == true
    }

    var sessionConfig: Any? = null
    val attachInfo = AttachInfo()
    var sessionUpdates = 0
        private set

    fun debugLog(message: String, throwable: Throwable?) {
        Log.d("Camera2CameraImpl", message, throwable)
    }

    fun updateCaptureSession() {
        sessionUpdates++
    }

    companion object {
        @JvmStatic
        fun useCaseId(sessionConfig: Any) = "MeteringRepeating" + sessionConfig.hashCode()
    }
}

/** The camera control: its capture callbacks with their executors, and the session update count. */
class Camera2CameraControlImpl {
    class CaptureCallbacks {
        val callbacks = HashSet<Any?>()
        val executors = ArrayMap<Any?, Executor>()
    }

    val captureCallbacks = CaptureCallbacks()
    private var sessionId = 0L

    @Synchronized
    fun nextSessionId() = ++sessionId
}

fun interface CaptureResultFilter {
    fun matches(result: TotalCaptureResult): Boolean
}

class CaptureResultSet {
    val filters = HashSet<CaptureResultFilter>()
}
