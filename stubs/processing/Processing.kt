// Stand-in for CameraX's surface processing (androidx.camera.core.processing: DefaultSurfaceProcessor, OpenGlRenderer, SurfaceOutputImpl; library internals).
package processing

import android.graphics.SurfaceTexture
import android.os.Handler
import android.view.Surface
import androidx.core.util.Consumer
import app.tasks.MultiTaskRunnable
import camera.OutputConfig
import camera.SurfaceOutputEvent
import java.util.concurrent.Executor
import java.util.concurrent.atomic.AtomicReference

class OutputKey

class PendingSnapshot

/** The GL renderer: usable on the thread that initialized it. */
class GlRenderer {
    val outputSurfaces = HashMap<Any?, Any?>()
    var textureName = 0
        private set
    private var glThread: Thread? = null

    fun initialize(config: OutputConfig) {
        glThread = Thread.currentThread()
        textureName = 1
    }

    fun checkInitialized() = check(glThread != null) { "OpenGlRenderer is not initialized" }

    fun checkGlThread(expected: Boolean) = check((Thread.currentThread() === glThread) == expected) { "Not on the GL thread" }

    companion object {
        @JvmField
        val NO_OUTPUT_SURFACE = Any()
    }
}

class SurfaceProcessor(val glHandler: Handler) : SurfaceTexture.OnFrameAvailableListener {
    val glExecutor = Executor { glHandler.post(it) }
    val renderer = GlRenderer()
    val outputSurfaces = LinkedHashMap<SurfaceOutput, Surface>()
    val pendingSnapshots = ArrayList<PendingSnapshot>()
    var inputSurfaceCount = 0
    var released = false

    // Nothing is rendered on this host.
    override fun onFrameAvailable(surfaceTexture: SurfaceTexture) {}
}

/** An output surface; a close request reaches closeListener on closeExecutor. */
class SurfaceOutput(val surface: Surface) {
    val lock = Any()
    var closeExecutor: Executor? = null
    var closeListener: Consumer<SurfaceOutputEvent>? = null
    var closeRequested = false

    fun dispatchClose() {
        closeExecutor?.execute(MultiTaskRunnable(this, 7, AtomicReference(closeListener)))
    }
}

/** The input surface's release: once the camera is done with it, it and its texture go and the input count drops. */
class TextureListener(val processor: SurfaceProcessor, val surfaceTexture: SurfaceTexture, val surface: Surface) : Consumer<Surface> {
    override fun accept(result: Surface) {
        surfaceTexture.setOnFrameAvailableListener(null)
        surfaceTexture.release()
        surface.release()
        processor.inputSurfaceCount--
    }
}
