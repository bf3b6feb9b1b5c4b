// Stand-in for a merged CameraX class (library internal): 7 = the preview stream-state flow's completion callback; handle = a surface processor's per-output step.
package preview

import app.tasks.CameraInfoBase
import app.tasks.CaptureCallback
import processing.OutputKey

class StreamFlowCallback(val target: Any?, val callbacks: MutableList<Any?>, val cameraInfo: Any?, val mode: Int) {
    val handled = LinkedHashMap<OutputKey, Any?>()

    fun onSuccess(result: Any?) {
        (target as StreamStateObserver).flowFuture = null
    }

    /** The flow failed: its capture callbacks leave the camera. */
    fun onFailure(throwable: Throwable) {
        (target as StreamStateObserver).flowFuture = null
        for (callback in callbacks) (cameraInfo as CameraInfoBase).removeSessionCaptureCallback(callback as CaptureCallback)
        callbacks.clear()
    }

    fun handle(key: OutputKey, entry: Map.Entry<*, *>) {
        handled[key] = entry.value
    }
}
