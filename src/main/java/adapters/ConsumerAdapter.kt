package adapters

import camera.ImageAnalysis
import camera.ImageProxy
import com.google.android.gms.tasks.OnSuccessListener

/**
 * Hands a task's result, or a camera frame, to a one-argument function; the mode names the call site (12 update info,
 * 13 location settings, 29 attendance camera analyzer, 30 attendance face detection).
 */
class ConsumerAdapter(val mode: Int, val function: (Any?) -> Any?) : OnSuccessListener<Any?>, ImageAnalysis.Analyzer {
    override fun onSuccess(result: Any?) {
        function(result)
    }

    override fun analyze(image: ImageProxy) {
        function(image)
    }
}
