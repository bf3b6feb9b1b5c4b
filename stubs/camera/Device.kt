// Stand-in for the camera device (a host device): it sees the images handed in by the start or a test; a capture returns the current frame as JPEG.
package camera

import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.ImageFormat
import android.media.Image
import java.io.ByteArrayOutputStream
import java.nio.ByteBuffer
import java.util.concurrent.Executor
import java.util.concurrent.atomic.AtomicInteger
import provider.CameraProvider

object Device {
    /** The image the camera sees now. */
    @Volatile
    @JvmStatic
    var frame: Bitmap? = null
        private set

    private val pending = AtomicInteger()

    /** The camera sees [bitmap]: each bound analysis gets it as a YUV_420_888 frame; returns once they have run. */
    @JvmStatic
    fun show(bitmap: Bitmap?) {
        frame = bitmap
        if (bitmap != null) for (useCase in CameraProvider.instance.bound) {
            if (useCase !is ImageAnalysis) continue
            val analyzer = useCase.analyzerWrapper.analyzer ?: continue
            post(useCase.analyzerWrapper.executor ?: continue) { analyzer.analyze(ImageProxy(yuv(bitmap), 0)) }
        }
        idle()
    }

    /** Waits (at most 10 s) until the frames and captures handed to the app's executors have been handled. */
    @JvmStatic
    fun idle() {
        val end = System.currentTimeMillis() + 10_000
        while (pending.get() > 0 && System.currentTimeMillis() < end) Thread.sleep(5)
    }

    /** takePicture of [useCase]: the current frame as a JPEG image, or an error when unbound or nothing was seen yet. */
    fun capture(useCase: UseCase, executor: Executor, callback: ImageCapture.OnImageCapturedCallback) {
        val bitmap = frame
        post(executor) {
            when {
                !CameraProvider.instance.bound.contains(useCase) -> callback.onError(CameraException(4, "Not bound to a valid Camera"))
                bitmap == null -> callback.onError(CameraException(2, "The camera has no frame"))
                else -> callback.onCaptureSuccess(ImageProxy(jpeg(bitmap), 0))
            }
        }
    }

    private fun post(executor: Executor, block: () -> Unit) {
        pending.incrementAndGet()
        executor.execute { try { block() } finally { pending.decrementAndGet() } }
    }

    private fun yuv(bitmap: Bitmap): Image {
        val w = bitmap.width
        val h = bitmap.height
        val pixels = IntArray(w * h)
        bitmap.getPixels(pixels, 0, w, 0, 0, w, h)
        val luma = ByteArray(w * h) { ((299 * Color.red(pixels[it]) + 587 * Color.green(pixels[it]) + 114 * Color.blue(pixels[it])) / 1000).toByte() }
        val chroma = { ByteBuffer.wrap(ByteArray((w / 2) * (h / 2)) { 128.toByte() }) }
        return FrameImage(ImageFormat.YUV_420_888, w, h, listOf(ByteBuffer.wrap(luma) to w, chroma() to w / 2, chroma() to w / 2))
    }

    private fun jpeg(bitmap: Bitmap): Image {
        val out = ByteArrayOutputStream()
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out)
        return FrameImage(ImageFormat.JPEG, bitmap.width, bitmap.height, listOf(ByteBuffer.wrap(out.toByteArray()) to 0))
    }

    private class FrameImage(val fmt: Int, val w: Int, val h: Int, planes: List<Pair<ByteBuffer, Int>>) : Image() {
        private val planeArray: Array<Plane> = planes.map { (buffer, stride) ->
            object : Plane() {
                override fun getRowStride() = stride
                override fun getPixelStride() = 1
                override fun getBuffer() = buffer
            }
        }.toTypedArray()

        override fun getFormat() = fmt
        override fun getWidth() = w
        override fun getHeight() = h
        override fun getTimestamp() = 0L
        override fun getTransform() = 0
        override fun getScalingMode() = 0
        override fun getPlanes() = planeArray
        override fun close() {}
    }
}
