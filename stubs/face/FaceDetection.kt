// Stand-in for ML Kit face detection (not served): the detector factory (FaceDetectorFactory), the detector (FaceDetector) and the face model (FaceModel).
package face

import android.graphics.Color
import com.google.android.gms.tasks.CancellationToken
import com.google.android.gms.tasks.CancellationTokenSource
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.TaskCompletionSource
import java.io.Closeable
import java.util.concurrent.Callable
import java.util.concurrent.Executor
import java.util.concurrent.atomic.AtomicBoolean

/** The detector factory: one model per options (models) and the executor detection runs on (executor: the caller's thread). */
class FaceDetectorFactory {
    class Models {
        private val models = HashMap<Any, FaceModel>()

        @Synchronized
        fun get(options: Any): Any = models.getOrPut(options) { FaceModel() }
    }

    val models = Models()
    val executor = Executor { it.run() }
}

/** A face detector: closed flag, model, executor, cancellation source; close() releases it. */
class FaceDetector(val model: FaceModel, val executor: Executor, val options: FaceDetectorOptions) : Closeable {
    val closed = AtomicBoolean()
    val cancellationSource = CancellationTokenSource()

    /** Marks the detector closed and cancels its pending work. */
    override fun close() {
        if (!closed.getAndSet(true)) cancellationSource.cancel()
    }
}

/**
 * The face model, a plain rule on the image's brightness (0..255 a pixel): a blank image (the same brightness everywhere) has no
 * face; any other has one face whose smiling probability is the mean brightness of its lower half, scaled to 0..1.
 */
class FaceModel {
    /** callAfterLoad: runs [callable] on [executor]; the task gets its result. */
    fun callAfterLoad(executor: Executor, callable: Callable<*>, token: CancellationToken): Task<Any?> {
        val source = TaskCompletionSource<Any?>(token)
        executor.execute {
            try {
                source.trySetResult(callable.call())
            } catch (e: Exception) {
                source.trySetException(e)
            }
        }
        return source.task
    }

    fun run(image: InputImage): List<Face> {
        val w = image.width
        val h = image.height
        val luma = brightness(image)
        if (luma.all { it == luma[0] }) return emptyList()
        return listOf(Face(luma.copyOfRange(w * (h / 2), w * h).average().toFloat() / 255f))
    }

    private fun brightness(image: InputImage): IntArray {
        val w = image.width
        val h = image.height
        val bitmap = image.bitmap
        if (bitmap != null) {
            val px = IntArray(w * h)
            bitmap.getPixels(px, 0, w, 0, 0, w, h)
            return IntArray(w * h) { (299 * Color.red(px[it]) + 587 * Color.green(px[it]) + 114 * Color.blue(px[it])) / 1000 }
        }
        val plane = image.mediaImage!!.planes[0]
        return IntArray(w * h) { plane.buffer.get(it / w * plane.rowStride + it % w * plane.pixelStride).toInt() and 0xFF }
    }
}
