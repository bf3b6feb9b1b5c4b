/*
 * Dispatches one of thirteen callbacks by task id, each taking a target, a payload and an extra
 * value whose types the chosen branch casts, covering surface processing, emoji font loading,
 * web-view calls, sharing, event scheduling and camera capture callbacks. Most branches forward to
 * another object right away; task 0 hands the surface-list timeout off to a serial executor as
 * task 1 of MultiTaskRunnable. The secondary constructor builds task 9 and stores the callback
 * that task reports to, while the primary constructor leaves that callback null. Every id above 11
 * falls to the last branch, which starts an image capture.
 */
package app.tasks

import adapters.ScheduleCallback
import android.content.Intent
import android.hardware.camera2.CameraCaptureSession
import android.view.Surface
import androidx.concurrent.futures.CallbackToFutureAdapter
import androidx.core.content.FileProvider
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import camera.ImageCapture
import camera.OutputConfig
import camera.SurfaceRequest
import camera2.Camera2CameraControlImpl
import com.google.android.gms.internal.measurement.Q1
import com.dranelio.app.MainActivity
import common.FontConfigFactory
import common.SerialExecutor
import delivery.DecoratingBackend
import emoji.FontLoadCallback
import emoji.FontRequestMetadataLoader
import emoji.BackgroundDefaultLoader
import emoji.MetadataRepoLoader
import emoji.MetadataRepoLoaderCallback
import events.EventRecord
import events.TransportContext
import futures.SurfaceListFuture
import org.json.JSONObject
import preview.StreamFlowCallback
import preview.SurfaceViewHolder
import processing.OutputKey
import processing.SurfaceProcessor
import scheduling.SynchronizationGuard
import session.CameraSessionHelper
import session.CaptureSessionHolder
import support.DebugLog
import transport.TransportScheduler
import app.callbacks.AttendanceCallback
import java.io.File
import java.util.concurrent.Executor
import java.util.concurrent.ThreadPoolExecutor

class SwitchTaskRunnable(
    val target: Any?,
    val payload: Any?,
    val extra: Any?,
    val taskId: Int
) : Runnable {

    // The schedule callback is told the outcome of task 9
    private var scheduleCallback: ScheduleCallback? = null

    /**
     * Maps scheduler to target, context to payload and event to extra, and fixes the task id at 9.
     */
    constructor(
        scheduler: TransportScheduler,
        context: TransportContext,
        callback: ScheduleCallback,
        event: EventRecord
    ) : this(
        scheduler,
        context,
        event,
        9
    ) {
        scheduleCallback = callback
    }

    @Suppress("UNCHECKED_CAST")
    override fun run() {
        when (taskId) {

            0 -> {
                val task = MultiTaskRunnable(
                    payload as SurfaceListFuture,
                    1,
                    extra as CallbackToFutureAdapter.Completer<Any?>
                )
                (target as SerialExecutor).execute(task)
            }

            1 -> {
                val liveData: LiveData<Any?> = (target as Q1).held as MutableLiveData<Any?>
                // A null previous observer is skipped. The new observer always goes to observeForever.
                val previous = payload as CameraStateObserver?

                if (previous != null) {
                    // Removing first means passing the same observer as both previous and new
                    // re-registers it without leaving a duplicate.
                    liveData.removeObserver(previous)
                }

                liveData.observeForever(extra as CameraStateObserver)
            }

            2 -> {
                val loader = target as BackgroundDefaultLoader
                val callback = payload as MetadataRepoLoaderCallback
                val executor = extra as ThreadPoolExecutor

                try {
                    val config = FontConfigFactory.create(loader.context)
                    // A missing font config is turned into an exception so it takes the same
                    // failure path as a load error.
                    if (config == null) {
                        throw RuntimeException("EmojiCompat font provider not available on this device.")
                    }
                    val metadataLoader = config.metadataLoader as FontRequestMetadataLoader

                    // The executor is stored under the metadata loader's lock before loading starts.
                    synchronized(metadataLoader.lock) {
                        metadataLoader.executor = executor
                    }

                    (config.metadataLoader as MetadataRepoLoader).load(FontLoadCallback(callback, executor))
                } catch (e: Throwable) {
                    callback.onFailed(e)
                    // On failure the callback is told first and then the executor is shut down, so
                    // it accepts no further work.
                    executor.shutdown()
                }
            }

            3 -> {
                // Exactly one of the two runnables runs, chosen by whether the processor has been
                // released; neither is run on a different thread.
                if ((target as SurfaceProcessor).released) {
                    (payload as Runnable).run()
                } else {
                    (extra as Runnable).run()
                }
            }

            4 -> {
                val config = payload as OutputConfig
                val completer = extra as CallbackToFutureAdapter.Completer<Any?>

                val processor = target as SurfaceProcessor

                // Only RuntimeException goes to setException. Errors propagate out of run().
                try {
                    processor.renderer.initialize(config)
                    // set(null) marks success only after initialize returns without throwing.
                    completer.set(null)
                } catch (e: RuntimeException) {
                    completer.setException(e)
                }
            }

            5 -> {
                (target as StreamFlowCallback).handle(payload as OutputKey, extra as Map.Entry<*, *>)
            }

            6 -> {
                val state = (target as SurfaceViewHolder).surfaceState

                // Earlier request state is reset before the skip flag is read.
                state.resetRequest()
                val skip = state.skipNextRequest
                val request = payload as SurfaceRequest
                // The skip flag applies to one request only: it is cleared, and the request is
                // declined with its cancellation completer finished.
                if (skip) {
                    state.skipNextRequest = false
                    request.willNotProvideSurface()
                    request.cancellationCompleter.set(null)
                } else {
                    state.surfaceRequest = request

                    state.surfaceNotInUseListener = extra as DeferredAction
                    val size = request.resolution
                    state.targetSize = size

                    // The new request starts as not yet provided, so tryToComplete must succeed
                    // before a surface goes to it.
                    state.surfaceProvided = false

                    if (!state.tryToComplete()) {
                        DebugLog.debug(
                            "SurfaceViewImpl",
                            "Wait for new Surface creation."
                        )
                        // When no fitting surface exists yet, the holder is fixed to the request
                        // resolution so the platform creates a surface of that size and completion
                        // can be retried.
                        state.owner.surfaceView.holder.setFixedSize(size.width, size.height)
                    }
                }
            }

            7 -> {
                val json = (target as JSONObject).toString()
                val callbackName = payload as String
                // Calls the page's callback only when it is defined
                val script = "(function(n, d) { var o = window, p = window; var parts = n.split('.'); " +
                        "for (var i = 0; i < parts.length && o != null; i++) { p = o; o = o[parts[i]]; } " +
                        "if (typeof o === 'function') { o.call(p, d); } else { console.log(n + ' not defined'); } })(" +
                        JSONObject.quote(callbackName) + ", " + json + ");"
                (extra as MainActivity).webView.evaluateJavascript(script, null)
            }

            8 -> {
                val activity = target as MainActivity
                val intent = Intent("android.intent.action.SEND")
                val imagePath = extra as String?

                intent.type = if (imagePath != null) "image/*" else "text/plain"

                // The target package is fixed, so if that app is not installed startActivity
                // throws and the toast below is shown.
                intent.setPackage("com.whatsapp")
                intent.putExtra("android.intent.extra.TEXT", payload as String?)

                if (imagePath != null) {
                    // The authority string has to match a FileProvider declared for the app, or
                    // getUriForFile throws and the share is not started.
                    intent.putExtra("android.intent.extra.STREAM", FileProvider.getUriForFile(activity, "com.dranelio.app.fileprovider", File(imagePath)))
                    // Lets the receiving app read the content URI.
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                }

                try {
                    activity.startActivity(intent)
                } catch (e: Exception) {
                    activity.showToast("WhatsApp not installed")
                }
            }

            9 -> {
                val context = payload as TransportContext
                val backendName = context.backendName

                val event = extra as EventRecord
                val scheduler = target as TransportScheduler
                val logger = TransportScheduler.LOGGER

                // Lookup, decoration and the critical section all sit inside this try, so any
                // failure reaches the callback.
                try {
                    val backend = scheduler.backendRegistry.get(backendName)
                    // An unregistered backend drops the event after a warning, and the callback gets the error.
                    if (backend == null) {
                        val message = "Transport backend '$backendName' is not registered"
                        logger.warning(message)
                        // When the primary constructor was used the callback is null, and these
                        // calls do nothing.
                        scheduleCallback?.onSchedule(IllegalArgumentException(message))
                    } else {
                        val decorated = (backend as DecoratingBackend).decorate(event)

                        (scheduler.guard as SynchronizationGuard).runCriticalSection(DeferredAction(scheduler, context, decorated, 4))
                        scheduleCallback?.onSchedule(null)
                    }
                } catch (e: Exception) {
                    // Scheduling errors are logged and handed to the callback, and run() does not throw.
                    logger.warning(
                        "Error scheduling event " + e.message
                    )
                    scheduleCallback?.onSchedule(e)
                }
            }

            10 -> {
                val captureCallbacks = (target as Camera2CameraControlImpl).captureCallbacks

                val callbacks = captureCallbacks.callbacks
                val callback = extra as CaptureCallback
                // The callback is added to the list and mapped to its executor; undoing this takes
                // removing both entries.
                callbacks.add(callback)

                captureCallbacks.executors.put(callback, payload as Executor)
            }

            11 -> {
                // The holder's callback receives the session and the prepared surface.
                CameraSessionHelper.onSurfacePrepared(
                    (target as CaptureSessionHolder).callback,
                    payload as CameraCaptureSession,
                    extra as Surface
                )
            }

            else -> {
                // Any task id above 11 ends here and starts a capture whose result goes to the
                // callback on the given executor.
                val useCase = target as ImageCapture

                val executor = payload as Executor
                val callback = extra as ImageCapture.OnImageCapturedCallback
                useCase.takePicture(executor, callback)
            }
        }
    }
}
