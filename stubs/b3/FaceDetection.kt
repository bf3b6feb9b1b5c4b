// Stand-in for ML Kit face detection under its R8 names (not served): the detector factory (c_2), the detector (a_2), the face model (f_2) and its token (K).
package b3

import android.graphics.Color
import com.google.android.gms.tasks.CancellationToken
import com.google.android.gms.tasks.CancellationTokenSource
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.TaskCompletionSource
import java.io.Closeable
import java.util.concurrent.Callable
import java.util.concurrent.Executor
import java.util.concurrent.atomic.AtomicBoolean

/** The detector factory: one model per options (a; m = get) and the executor detection runs on (b: the caller's thread). */
class c_2 {
    class Models {
        private val models = HashMap<Any, f_2>()

        @Synchronized
        fun m(options: Any): Any = models.getOrPut(options) { f_2() }
    }

    val a = Models()
    val b = Executor { it.run() }
}

/** A face detector: closed flag (i), model (j), executor (l), cancellation source (k); close() releases it. */
class a_2(val j: f_2, val l: Executor, val options: Z2.d) : Closeable {
    val i = AtomicBoolean()
    val k = CancellationTokenSource()

    /** Marks the detector closed and cancels its pending work. */
    override fun close() {
        if (!i.getAndSet(true)) k.cancel()
    }
}

/** The cancellation source's token. */
val CancellationTokenSource.K: CancellationToken
    get() = token

/**
 * The face model, a plain rule on the image's brightness (0..255 a pixel): a blank image (the same brightness everywhere) has no
 * face; any other has one face whose smiling probability is the mean brightness of its lower half, scaled to 0..1.
 */
class f_2 {
    /** callAfterLoad: runs [callable] on [executor]; the task gets its result. */
    fun a(executor: Executor, callable: Callable<*>, token: CancellationToken): Task<Any?> {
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

    fun run(image: X2.a_2): List<Z2.a_2> {
        val w = image.d
        val h = image.e
        val luma = brightness(image)
        if (luma.all { it == luma[0] }) return emptyList()
        return listOf(Z2.a_2(luma.copyOfRange(w * (h / 2), w * h).average().toFloat() / 255f))
    }

    private fun brightness(image: X2.a_2): IntArray {
        val w = image.d
        val h = image.e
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
