// Stand-in for CameraX internals that the merged runnables use (androidx.camera.core.impl: DeferrableSurface, LiveDataObservable, configs and options, capture callbacks, camera info; library internals).
package app.tasks

import android.util.Log
import androidx.concurrent.futures.CallbackToFutureAdapter
import androidx.concurrent.futures.ResolvableFuture
import androidx.lifecycle.Observer
import config.UseCaseBuilder
import events.EventRecord
import java.util.concurrent.Executor
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicInteger
import preview.StreamStateObserver
import support.ExecutorProvider
import transport.TransportScheduler

/** DeferrableSurface: counted while it lives; terminationFuture completes when it is done with. */
class TrackedSurface {
    val terminationFuture: ResolvableFuture<Any?> = ResolvableFuture.create()
    val lock = Any()
    var closed = false
    var useCount = 0

    init {
        totalCount.incrementAndGet()
    }

    fun printSurfaceCounts(message: String, used: Int, total: Int) {
        Log.d("DeferrableSurface", "$message[total_surfaces=$total, used_surfaces=$used]($this)")
    }

    companion object {
        @JvmField
        val usedCount = AtomicInteger()
        @JvmField
        val totalCount = AtomicInteger()
    }
}

enum class CameraInternalState { PENDING_OPEN, OPENING, OPEN, CLOSING, CLOSED, RELEASING, RELEASED }

/** A camera state update (LiveDataObservable.Result). */
class CameraStatus(val state: CameraInternalState?)

/** LiveDataObservable's observer: each update goes to the stream-state observer on [executor] while active. */
class CameraStateObserver(val stateUpdater: StreamStateObserver, val executor: Executor) : Observer<Any?> {
    val active = AtomicBoolean(true)

    override fun onChanged(value: Any?) = executor.execute(MultiTaskRunnable(this, 3, value))
}

/** The camera's info: its session capture callbacks. */
open class CameraInfoBase {
    val sessionCaptureCallbacks = LinkedHashMap<CaptureCallback, Executor>()

    fun addSessionCaptureCallback(executor: Executor, callback: CaptureCallback) = synchronized(this) { sessionCaptureCallbacks[callback] = executor }

    fun removeSessionCaptureCallback(callback: CaptureCallback) = synchronized(this) { sessionCaptureCallbacks.remove(callback) }
}

open class CameraEventData

open class CaptureCallback {
    open fun onCaptureCompleted(result: CameraEventData) {}

    open fun onCaptureFailed(failure: capture.CaptureFailure) {}
}

class UseCaseState(var active: Boolean, var attached: Boolean)

/**
 * A merged lambda class. As a Resolver (target = stream-state observer, info = camera info, data = callback list): waits
 * for the camera's next capture result. runAction: 4 = datatransport's critical section storing the decorated event with its
 * context (target = scheduler, info = context, data = event); otherwise the surface-not-in-use listener, with nothing to release here.
 */
class DeferredAction(val target: Any?, val info: Any?, val data: Any?, val mode: Int = 0) : CallbackToFutureAdapter.Resolver<Any?> {
    override fun attachCompleter(completer: CallbackToFutureAdapter.Completer<Any?>): Any {
        val camera = info as CameraInfoBase
        val callback = object : CaptureCallback() {
            override fun onCaptureCompleted(result: CameraEventData) {
                completer.set(null)
                camera.removeSessionCaptureCallback(this)
            }
        }
        @Suppress("UNCHECKED_CAST")
        (data as MutableList<Any?>).add(callback)
        camera.addSessionCaptureCallback(ExecutorProvider.directExecutor(), callback)
        return "waitForCaptureResult"
    }

    fun runAction(): Any? = if (mode == 4) (target as TransportScheduler).events.add(info to data as EventRecord) else null
}

/** A use case's options, frozen. */
open class UseCaseConfig(val options: Map<String, Any?>)

class PreviewConfig(options: Map<String, Any?>) : UseCaseConfig(options)

/** ImageAnalysisConfig. */
class ImageAnalysisConfig(options: Map<String, Any?>) : UseCaseConfig(options) {
    companion object {
        const val OPTION_STRATEGY = "camerax.core.imageAnalysis.backpressureStrategy"
        const val OPTION_OUTPUT_MODE = "camerax.core.imageAnalysis.outputImageFormat"
    }
}

object CaptureOptions {
    const val OPTION_CAPTURE_MODE = "camerax.core.imageCapture.captureMode"
}

object OptionsConverter {
    @JvmStatic
    fun convert(options: UseCaseBuilder.Options): Map<String, Any?> = LinkedHashMap(options.map)
}

object CameraSettings {
    @JvmStatic
    fun validate(config: UseCaseConfig) = require(
        !(config.options.containsKey("camerax.core.imageOutput.targetAspectRatio") && config.options.containsKey("camerax.core.imageOutput.targetResolution"))
    ) { "Cannot use both setTargetResolution and setTargetAspectRatio on the same config." }
}
