// Stand-in for CameraX core (androidx.camera.core; not served in a linkable version): selector, use cases, surface request, capture error.
package camera

import android.os.Handler
import android.os.Looper
import android.util.Size
import android.view.Surface
import androidx.concurrent.futures.CallbackToFutureAdapter
import androidx.core.util.Consumer
import app.tasks.ImageAnalysisConfig
import app.tasks.PreviewConfig
import java.util.concurrent.Executor
import processing.SurfaceOutput

/** ImageCaptureException: an error code (2 capture failed, 4 invalid camera) and a message. */
class CameraException(val imageCaptureError: Int, message: String, cause: Throwable? = null) : Exception(message, cause)

class CameraSelector private constructor(val lensFacing: Int) {
    companion object {
        @JvmField
        val DEFAULT_FRONT_CAMERA = CameraSelector(0)
    }
}

/** A use case; binding it to a camera calls onBind. */
abstract class UseCase {
    open fun onBind() {}
}

/** Preview: once bound, asks its surface provider for a surface. */
class PreviewUseCase(val config: PreviewConfig) : UseCase() {
    fun interface SurfaceProvider {
        fun onSurfaceRequested(request: SurfaceRequest)
    }

    var surfaceProviderExecutor: Executor = DEFAULT_EXECUTOR
    private var surfaceProvider: SurfaceProvider? = null

    fun setSurfaceProvider(provider: SurfaceProvider?) {
        surfaceProvider = provider
    }

    override fun onBind() {
        val provider = surfaceProvider ?: return
        surfaceProviderExecutor.execute { provider.onSurfaceRequested(SurfaceRequest(Size(640, 480))) }
    }

    companion object {
        @JvmField
        val DEFAULT_EXECUTOR = Executor { Handler(Looper.getMainLooper()).post(it) }
    }
}

/** ImageAnalysis: the analyzer set on analyzerWrapper gets each frame of the bound camera on its executor. */
class ImageAnalysis(val config: ImageAnalysisConfig) : UseCase() {
    fun interface Analyzer {
        fun analyze(image: ImageProxy)
    }

    class AnalyzerWrapper {
        @Volatile
        var executor: Executor? = null
        @Volatile
        var analyzer: Analyzer? = null

        fun setAnalyzer(executor: Executor, analyzer: Analyzer) {
            this.executor = executor
            this.analyzer = analyzer
        }
    }

    val analysisLock = Any()
    val analyzerWrapper = AnalyzerWrapper()
    var analyzer: Any? = null
    var active = false
        private set

    fun notifyAnalyzerSet() {
        active = true
    }
}

/** A request for a surface of [resolution]; cancellationCompleter ends its cancellation future. */
class SurfaceRequest(val resolution: Size) {
    lateinit var cancellationCompleter: CallbackToFutureAdapter.Completer<Any?>
    val cancellationFuture = CallbackToFutureAdapter.getFuture<Any?> { cancellationCompleter = it; "SurfaceRequest-cancellation" }
    var surface: Surface? = null
        private set
    var surfaceExecutor: Executor? = null
        private set
    var surfaceListener: Consumer<Surface>? = null
        private set
    var declined = false
        private set

    fun provideSurface(surface: Surface, executor: Executor, listener: Consumer<Surface>) {
        this.surface = surface
        surfaceExecutor = executor
        surfaceListener = listener
    }

    fun willNotProvideSurface(): Boolean {
        if (surface != null) return false
        declined = true
        return true
    }
}

/** A processor's init argument (the dynamic range). */
class OutputConfig

/** SurfaceOutput.Event: the output asks to be closed. */
class SurfaceOutputEvent(val surfaceOutput: SurfaceOutput)
