// Stand-in for CameraX's ImageCapture, ImageProxy and CameraX instance (not served in a linkable version).
package camera

import android.content.Context
import android.media.Image
import java.util.concurrent.Executor

/** ImageCapture. */
class ImageCapture(val options: Map<String, Any?>) : UseCase() {
    abstract class OnImageCapturedCallback {
        open fun onCaptureSuccess(image: ImageProxy) {
            image.close()
        }

        open fun onError(exception: CameraException) {}
    }

    /** takePicture: [callback] gets the camera's current frame as a JPEG image on [executor]. */
    fun takePicture(executor: Executor, callback: OnImageCapturedCallback) = Device.capture(this, executor, callback)
}

/** An image proxy: proxy.getImage() is the image, imageInfo.getRotationDegrees() its rotation in degrees. */
class ImageProxy(image: Image?, rotationDegrees: Int) : AutoCloseable {
    class Proxy(private val image: Image?) {
        fun getImage(): Image? = image
    }

    class Info(private val rotationDegrees: Int) {
        fun getRotationDegrees() = rotationDegrees
    }

    val proxy = Proxy(image)
    val imageInfo = Info(rotationDegrees)

    override fun close() {
        proxy.getImage()?.close()
    }
}

/** CameraX. */
class CameraX(context: Context) {
    val context: Context = context.applicationContext
}
