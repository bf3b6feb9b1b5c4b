// Stand-in for CameraX's ImageCapture (J_2), image proxy (Y_2) and CameraX instance (p_2) under their R8 names (not served in a linkable version).
package camera

import android.content.Context
import android.media.Image
import java.util.concurrent.Executor

/** ImageCapture. */
class J_2(val options: Map<String, Any?>) : UseCase() {
    abstract class OnImageCapturedCallback {
        open fun onCaptureSuccess(image: Y_2) {
            image.close()
        }

        open fun onError(exception: CameraException) {}
    }

    /** takePicture: [callback] gets the camera's current frame as a JPEG image on [executor]. */
    fun G(executor: Executor, callback: OnImageCapturedCallback) = Device.capture(this, executor, callback)
}

/** An image proxy: j.M() is the image, m.d() its rotation in degrees. */
class Y_2(image: Image?, rotationDegrees: Int) : AutoCloseable {
    class Proxy(private val image: Image?) {
        fun M(): Image? = image
    }

    class Info(private val rotationDegrees: Int) {
        fun d() = rotationDegrees
    }

    val j = Proxy(image)
    val m = Info(rotationDegrees)

    override fun close() {
        j.M()?.close()
    }
}

/** CameraX. */
class p_2(context: Context) {
    val context: Context = context.applicationContext
}
