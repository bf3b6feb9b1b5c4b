/*
 * Runs one of many small callbacks chosen by an integer task id, so that a single Runnable class
 * can stand in for many lambdas across camera, preview, surface-processing, web-view, download and
 * scheduling code. Each instance carries a target object and a payload whose types depend on the
 * task id, and run() casts them accordingly; a mismatched pair fails with a ClassCastException at
 * run time. The instance holds no state of its own beyond these three constructor values, so the
 * same object may be posted again and will redo the same work. Ids outside 0 to 28 fall to the
 * last branch, which registers a lifecycle observer.
 */
package app.tasks

import adapters.ConsumerAdapter
import android.app.DownloadManager
import android.app.job.JobParameters
import android.content.Context
import android.content.pm.PackageManager
import android.graphics.SurfaceTexture
import android.graphics.Typeface
import android.hardware.camera2.TotalCaptureResult
import android.net.Uri
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.Surface
import android.view.View
import android.webkit.PermissionRequest
import androidx.camera.view.PreviewView
import appcompat.BaseActivity
import callbacks.OutputCloseListener
import camera.CameraException
import camera.CameraSelector
import camera.ImageAnalysis
import camera.PreviewUseCase
import camera.SurfaceOutputEvent
import camera.SurfaceRequest
import camera2.Camera2CameraImpl
import camera2.Camera2CameraControlImpl
import camera2.CaptureResultFilter
import camera2.CaptureResultSet
import capture.CaptureFailure
import com.google.android.datatransport.runtime.scheduling.jobscheduling.JobInfoSchedulerService
import com.google.android.gms.internal.measurement.Q1
import com.dranelio.app.AttendanceActivity
import com.dranelio.app.MainActivity
import com.dranelio.app.R
import com.dranelio.app.UpdateActivity
import config.UseCaseBuilder
import androidx.core.util.Consumer
import androidx.appcompat.app.AlertDialog
import androidx.core.content.res.ResourcesCompat
import futures.ChainedFuture
import futures.CallbackListener
import futures.FutureChain
import futures.Futures
import futures.SurfaceListFuture
import navigation.ImageSink
import navigation.ImageSource
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.MutableLiveData
import org.json.JSONObject
import androidx.core.content.ContextCompat
import preview.InternalState
import preview.StateChangeListener
import preview.StreamFlowCallback
import preview.TextureViewHolder
import processing.GlRenderer
import processing.PendingSnapshot
import processing.SurfaceOutput
import processing.SurfaceProcessor
import processing.TextureListener
import profile.DelayedStart
import androidx.core.os.HandlerCompat
import provider.CameraProvider
import provider.FrameAnalyzer
import scheduling.SessionUpdateWaiter
import serial.SequentialExecutor
import androidx.concurrent.futures.CallbackToFutureAdapter
import support.DebugLog
import support.ExecutorProvider
import app.callbacks.DialogClickListener
import app.callbacks.DispatchRunnable
import app.callbacks.UpdateRunnable
import wrappers.CallbackWrapper
import java.util.Random
import java.util.concurrent.TimeoutException
import java.util.concurrent.atomic.AtomicReference

/**
 * The meaning of target and payload is fixed by taskId alone; callers must pair them with the id
 * exactly as the matching branch in run() casts them.
 */
class MultiTaskRunnable(
    val target: Any?,
    val taskId: Int,
    val payload: Any?
) : Runnable {

    @Suppress("UNCHECKED_CAST")
    override fun run() {
        // Each branch is independent and returns after its own work; no branch falls through to
        // another.
        when (taskId) {

            0 -> {
                val surface = target as TrackedSurface
                val stackTrace = payload as String?
                try {
                    // Blocks until the surface's termination future completes; on success the
                    // shared used-surface counter drops by one, and the total count is read only
                    // for the log line.
                    surface.terminationFuture.get()
                    surface.printSurfaceCounts(
                        "Surface terminated",
                        TrackedSurface.usedCount.decrementAndGet(),
                        TrackedSurface.totalCount.get()
                    )
                } catch (e: Exception) {
                    DebugLog.error(
                        "DeferrableSurface",
                        "Unexpected surface termination for " + surface + "\nStack Trace:\n" + stackTrace
                    )
                    // The closed flag and use count are read under the surface's lock so the
                    // message reports a consistent pair; the exception is thrown from inside the
                    // lock and wraps the original cause.
                    synchronized(surface.lock) {
                        val message = String.format(
                            "DeferrableSurface %s [closed: %b, use_count: %s] terminated with unexpected exception.",
                            surface,
                            surface.closed,
                            surface.useCount
                        )
                        throw IllegalArgumentException(message, e)
                    }
                }
            }

            1 -> {
                val surfaceList = target as SurfaceListFuture
                // If the list future already finished, this timeout task does nothing, so a late
                // timer run cannot override a completed result.
                if (!surfaceList.listFuture.isDone) {
                    (payload as CallbackToFutureAdapter.Completer<Any?>).setException(TimeoutException("Cannot complete surfaceList within 5000"))
                    // The timeout goes to the completer before the list is cancelled, with interruption
                    // allowed.
                    surfaceList.cancel(true)
                }
            }

            2 -> {
                ((target as Q1).held as MutableLiveData<Any?>).removeObserver(payload as CameraStateObserver)
            }

            3 -> {
                val observer = target as CameraStateObserver

                // Events arriving after the observer was deactivated are ignored entirely,
                // including close events.
                if (observer.active.get()) {
                    val status = payload as CameraStatus
                    val stateMachine = observer.stateUpdater

                    val state = status.state
                    val idle = InternalState.IDLE

                    // States are split three ways: closing, closed and releasing states stop the
                    // flow; opening, open and pending-open states start it; any other state leaves
                    // it as it is.
                    if (state != CameraInternalState.CLOSING &&
                        state != CameraInternalState.CLOSED &&
                        state != CameraInternalState.RELEASING &&
                        state != CameraInternalState.RELEASED
                    ) {
                        // flowStarted guards against building a second flow when several open-type
                        // events arrive in a row.
                        if ((state == CameraInternalState.OPENING ||
                                    state == CameraInternalState.OPEN ||
                                    state == CameraInternalState.PENDING_OPEN) && !stateMachine.flowStarted
                        ) {
                            stateMachine.updateState(idle)

                            // callbacks is shared with the cleanup handler below, which clears it
                            // when the flow ends.
                            val callbacks = ArrayList<Any?>()
                            val cameraInfo = stateMachine.cameraInfo as CameraInfoBase
                            // The chain runs in three stages on the direct executor: a deferred
                            // action produces the first future, then two state-change transforms
                            // are applied in order, so each stage runs on whichever thread
                            // completes the previous one.
                            val captureResult = FutureChain.from(
                                CallbackToFutureAdapter.getFuture(DeferredAction(stateMachine, cameraInfo, callbacks))
                            )
                            val nextFrame = Futures.transformAsync(
                                captureResult,
                                StateChangeListener(stateMachine),
                                ExecutorProvider.directExecutor()
                            )
                            val flowFuture = Futures.transformAsync(
                                nextFrame,
                                CallbackWrapper(7, StateChangeListener(stateMachine)),
                                ExecutorProvider.directExecutor()
                            )
                            // The future is stored before the listener is added so the close
                            // branch below can cancel it even if the listener has not run yet.
                            stateMachine.flowFuture = flowFuture

                            // Clears the collected capture callbacks once the flow completes
                            flowFuture.addListener(
                                CallbackListener(flowFuture, 0, StreamFlowCallback(stateMachine, callbacks, cameraInfo, 7)),
                                ExecutorProvider.directExecutor()
                            )
                            stateMachine.flowStarted = true
                        }
                    } else {
                        // Cancellation passes false, so a stage already running is not
                        // interrupted; the stored future is cleared so a later open event starts a
                        // fresh flow.
                        stateMachine.updateState(idle)
                        if (stateMachine.flowStarted) {
                            stateMachine.flowStarted = false
                            val future = stateMachine.flowFuture
                            if (future != null) {
                                future.cancel(false)
                                stateMachine.flowFuture = null
                            }
                        }
                    }
                }
            }

            4 -> {
                val processor = target as SurfaceProcessor
                val output = payload as SurfaceOutput

                val executor = processor.glExecutor
                val listener = OutputCloseListener(processor, 1, output)
                // The close executor and listener are installed and closeRequested is read under
                // one lock, so a close requested before this point is seen here and dispatched at
                // once instead of being lost.
                val closeRequested = synchronized(output.lock) {
                    output.closeExecutor = executor
                    output.closeListener = listener
                    output.closeRequested
                }
                if (closeRequested) {
                    output.dispatchClose()
                }

                val surface = output.surface
                val renderer = processor.renderer
                // Renderer work must happen on the GL thread after initialization; these checks
                // come before any change to the renderer's surface map.
                renderer.checkGlThread(true)
                renderer.checkInitialized()
                val surfaces = renderer.outputSurfaces
                // An existing entry for this surface is kept; only a new surface gets the
                // NO_OUTPUT_SURFACE placeholder until a real output is created for it.
                if (!surfaces.containsKey(surface)) {
                    surfaces.put(surface, GlRenderer.NO_OUTPUT_SURFACE)
                }
                processor.outputSurfaces.put(output, surface)
            }

            5 -> {
                val processor = target as SurfaceProcessor
                val snapshot = payload as PendingSnapshot
                processor.pendingSnapshots.add(snapshot)
            }

            6 -> {
                val processor = target as SurfaceProcessor

                // The input count goes up before the texture is created, so it counts requests
                // handled even if a later step throws.
                processor.inputSurfaceCount++

                val renderer = processor.renderer
                renderer.checkGlThread(true)
                renderer.checkInitialized()

                val surfaceTexture = SurfaceTexture(renderer.textureName)
                val request = payload as SurfaceRequest
                // The buffer size follows the request; a 1280x720 request gives the texture
                // 1280x720 buffers and the surface built from it inherits that size.
                val size = request.resolution

                surfaceTexture.setDefaultBufferSize(size.width, size.height)
                val surface = Surface(surfaceTexture)
                request.provideSurface(
                    surface,
                    processor.glExecutor,
                    TextureListener(processor, surfaceTexture, surface)
                )

                // Frame callbacks go to the processor on its GL handler, so they arrive on the
                // same thread as the renderer work above.
                surfaceTexture.setOnFrameAvailableListener(
                    processor,
                    processor.glHandler
                )
            }

            7 -> {
                val output = target as SurfaceOutput
                ((payload as AtomicReference<*>).get() as Consumer<SurfaceOutputEvent>).accept(SurfaceOutputEvent(output))
            }

            8 -> {
                val wrapper = target as CallbackWrapper
                (wrapper.target as PreviewView).surfaceProvider.onSurfaceRequested(payload as SurfaceRequest)
            }

            9 -> {
                val holder = target as TextureViewHolder
                val request = holder.surfaceRequest
                // The request is cleared only if it is the very same instance (identity, not
                // equality), so a finished old request cannot wipe a newer one.
                if (request != null && request === payload as SurfaceRequest) {
                    holder.surfaceRequest = null
                    holder.pendingFuture = null
                }

                val listener = holder.surfaceNotInUseListener

                // The not-in-use listener runs at most once and is nulled afterwards, whether or
                // not the request matched.
                if (listener != null) {
                    listener.runAction()
                    holder.surfaceNotInUseListener = null
                }
            }

            10 -> {
                // On P and later the handler is created asynchronous, so its messages are not held
                // back by synchronization barriers on the main looper.
                val handler: Handler = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                    HandlerCompat.createAsync(Looper.getMainLooper())
                } else {
                    Handler(Looper.getMainLooper())
                }

                // Random extra delay so the profile write does not collide with startup work
                val delay = Random().nextInt(Math.max(1000, 1))
                // nextInt(1000) yields 0 to 999, so the start is posted between 5000 and 5999 ms
                // later; a draw of 250 gives 5250 ms.
                handler.postDelayed(DelayedStart(payload as Context, 0), (delay + 5000).toLong())
            }

            11 -> {
                val activity = target as BaseActivity
                val source = payload as ImageSource

                // The sink is appended to the activity's callback list; nothing here removes it.
                activity.callbacks.add(ImageSink(source, activity))
            }

            12 -> {
                val providerFuture = target as ChainedFuture
                val activity = payload as AttendanceActivity

                try {
                    // get() returns at once only if the provider future is done; otherwise it
                    // blocks the calling thread, and any failure lands in the catch below.
                    val cameraProvider = providerFuture.get() as CameraProvider

                    val previewBuilder = UseCaseBuilder(6)
                    val previewConfig = PreviewConfig(OptionsConverter.convert(previewBuilder.options))
                    CameraSettings.validate(previewConfig)

                    val preview = PreviewUseCase(previewConfig)
                    preview.surfaceProviderExecutor = PreviewUseCase.DEFAULT_EXECUTOR
                    preview.setSurfaceProvider(activity.previewView.surfaceProvider)

                    val captureBuilder = UseCaseBuilder(5)
                    captureBuilder.options.insertOption(CaptureOptions.OPTION_CAPTURE_MODE, 1)
                    activity.imageCapture = captureBuilder.build()

                    val analysisBuilder = UseCaseBuilder(4)
                    analysisBuilder.options.insertOption(ImageAnalysisConfig.OPTION_STRATEGY, 0)
                    analysisBuilder.options.insertOption(ImageAnalysisConfig.OPTION_OUTPUT_MODE, 1)
                    val analysisConfig = ImageAnalysisConfig(OptionsConverter.convert(analysisBuilder.options))
                    CameraSettings.validate(analysisConfig)

                    val analysis = ImageAnalysis(analysisConfig)

                    val executor = activity.cameraExecutor
                    val listener = FrameAnalyzer(activity)
                    // Setting the analyzer and checking the previous one happen under one lock, so
                    // notifyAnalyzerSet fires only on the first assignment, when no analyzer was
                    // set before.
                    synchronized(analysis.analysisLock) {
                        analysis.analyzerWrapper.setAnalyzer(executor, ConsumerAdapter(29, listener))
                        if (analysis.analyzer == null) {
                            analysis.notifyAnalyzerSet()
                        }
                        analysis.analyzer = listener
                    }

                    val selector = CameraSelector.DEFAULT_FRONT_CAMERA
                    // All earlier use cases are unbound first, so repeated runs rebind rather than
                    // adding to old bindings.
                    cameraProvider.unbindAll()
                    cameraProvider.bindToLifecycle(
                        activity,
                        selector,
                        preview,
                        activity.imageCapture,
                        analysis
                    )

                    // The scan animation starts only after binding succeeded; any exception skips
                    // it and is only logged.
                    activity.startScanAnimation()
                } catch (e: Exception) {
                    Log.e("Attendance", "Camera failed", e)
                }
            }

            13 -> {
                val activity = target as AttendanceActivity

                // Clearing isAnalyzing lets analysis be attempted again after a failed capture.
                activity.isAnalyzing = false
                activity.loadingOverlay.visibility = View.GONE

                val exception = payload as CameraException

                AttendanceActivity.showNotice(activity, "Capture Failed: " + exception.message)
            }

            14 -> {
                val activity = target as AttendanceActivity
                activity.loadingOverlay.visibility = View.GONE

                val response = payload as String?

                try {
                    // A null response is parsed as an empty object, so it takes the failure path
                    // with the message "Failed".
                    val json = JSONObject(response ?: "{}")

                    if (json.optBoolean("success", false)) {
                        val message = json.optString("message", "Success")

                        val builder = AlertDialog.Builder(activity, R.style.AlertDialogTheme)
                        builder.setTitle("Authenticated")
                        builder.setMessage(message)
                        // The dialog cannot be cancelled, so leaving it goes through the OK
                        // button's listener; isAnalyzing is not cleared on this path.
                        builder.setPositiveButton("OK", DialogClickListener(activity, 3))
                        builder.setCancelable(false)
                        builder.create().show()
                    } else {
                        activity.isAnalyzing = false

                        AttendanceActivity.showNotice(activity, json.optString("message", "Failed"))
                    }
                } catch (e: Exception) {
                    // Malformed JSON or any error while building the dialog ends here and resets
                    // analysis just as a reported failure does.
                    activity.isAnalyzing = false

                    AttendanceActivity.showNotice(activity, "Server Error")
                }
            }

            15 -> {
                val activity = target as MainActivity
                // A null Uri still produces a call, since toString on a null reference gives
                // "null", which is quoted as a JS string.
                val uri = payload as Uri?
                // Passed as a quoted JS string literal so the URI cannot break out of the call
                activity.webView.evaluateJavascript(
                    "onImageShared(" + JSONObject.quote(uri.toString()) + ")",
                    null
                )
            }

            16 -> {
                // A null request or a null resource list does nothing, leaving the request neither
                // granted nor denied.
                val request = target as PermissionRequest?

                if (request != null) {
                    val resources = request.resources

                    if (resources != null) {
                        var i: Int = 0
                        val length = resources.size

                        // The first VIDEO_CAPTURE entry decides the outcome and returns; if none
                        // is present, the loop ends without any answer to the request.
                        while (i < length) {
                            val resource = resources[i]
                            if (resource == "android.webkit.resource.VIDEO_CAPTURE") {
                                val activity = payload as MainActivity
                                // Only that one resource is granted.
                                // Without the permission, the launcher is started with the camera
                                // permission and the request is left open.
                                if (ContextCompat.checkSelfPermission(activity, "android.permission.CAMERA") == PackageManager.PERMISSION_GRANTED) {
                                    request.grant(arrayOf(resource))
                                    return
                                }
                                activity.pickImageLauncher.launch("android.permission.CAMERA")
                                return
                            }
                            i = i + 1
                        }
                    }
                }
            }

            17 -> {
                // Polls the download until it succeeds, fails or disappears
                var running = true

                // Each pass builds a fresh query by download id and blocks the calling thread for
                // 500 ms before polling again.
                while (running) {
                    val query = DownloadManager.Query()
                    val activity = target as UpdateActivity

                    val cursor = (payload as DownloadManager).query(query.setFilterById(activity.downloadId))

                    // A missing cursor or an empty result means the download no longer exists, so
                    // polling stops without notifying the activity.
                    if (cursor != null && cursor.moveToFirst()) {
                        val status = cursor.getInt(cursor.getColumnIndex("status"))

                        // Any other status keeps polling.
                        if (status != DownloadManager.STATUS_SUCCESSFUL) {
                            if (status == DownloadManager.STATUS_FAILED) {
                                activity.runOnUiThread(UpdateRunnable(activity, 1))
                                running = false
                            }
                        } else {
                            activity.runOnUiThread(UpdateRunnable(activity, 0))
                            running = false
                        }

                        // Progress is still posted on the pass that ends with success or failure,
                        // so the UI gets a final value.
                        val downloaded = cursor.getInt(cursor.getColumnIndex("bytes_so_far"))
                        val total = cursor.getInt(cursor.getColumnIndex("total_size"))

                        if (total > 0) {
                            // The multiply is done in Long so large byte counts cannot overflow
                            // Int; 512 of 2048 bytes gives 51200 / 2048 = 25.
                            val progress = (downloaded * 100L / total).toInt()
                            activity.runOnUiThread(DispatchRunnable(activity, progress, 0))
                        }
                        // The cursor is closed on every pass, including the last one.
                        cursor.close()
                    } else {
                        if (cursor != null) {
                            cursor.close()
                        }
                        running = false
                    }

                    if (running) {
                        Thread.sleep(500L)
                    }
                }
            }

            18 -> {
                val task = payload as Runnable
                val executor = target as SequentialExecutor
                // next() runs in finally, so the serial executor moves on to its next task even
                // when this one throws.
                try {
                    task.run()
                } finally {
                    executor.next()
                }
            }

            19 -> {
                (target as ResourcesCompat.FontCallback).onFontRetrieved(payload as Typeface)
            }

            // Passing false tells the job scheduler not to reschedule the job.
            20 -> {
                (target as JobInfoSchedulerService).jobFinished(
                    payload as JobParameters,
                    false
                )
            }

            21 -> {
                // Callback and executor collections are updated together so no callback is left
                // without its executor or the other way round.
                val captureCallbacks = (target as Camera2CameraControlImpl).captureCallbacks
                val callbacks = captureCallbacks.callbacks
                val callback = payload as CaptureCallback
                callbacks.remove(callback)
                captureCallbacks.executors.remove(callback)
            }

            22 -> {
                val cameraControl = target as Camera2CameraControlImpl
                // A new session id is taken first; the waiter completes once a session update for
                // that id is seen, and the result is passed on to the payload completer.
                val sessionId = cameraControl.nextSessionId()
                Futures.propagate(
                    true,
                    CallbackToFutureAdapter.getFuture(SessionUpdateWaiter(cameraControl, sessionId)),
                    payload as CallbackToFutureAdapter.Completer<Any?>,
                    ExecutorProvider.directExecutor()
                )
            }

            23 -> {
                val data = payload as CameraEventData
                (target as CaptureCallback).onCaptureCompleted(data)
            }

            24 -> {
                val failure = payload as CaptureFailure
                (target as CaptureCallback).onCaptureFailed(failure)
            }

            25 -> {
                val resultSet = target as CaptureResultSet
                val matched = HashSet<CaptureResultFilter>()
                val filters = resultSet.filters

                // Matching filters are collected first and removed afterwards, since removing
                // inside the loop would change the collection while it is iterated.
                for (filter in filters) {
                    if (filter.matches(payload as TotalCaptureResult)) {
                        matched.add(filter)
                    }
                }
                if (!matched.isEmpty()) {
                    filters.removeAll(matched)
                }
            }

            26 -> {
                val camera = target as Camera2CameraImpl
                val sessionConfig = camera.sessionConfig
                val completer = payload as CallbackToFutureAdapter.Completer<Any?>

                // With no session config, the completer gets false.
                if (sessionConfig == null) {
                    completer.set(false)
                } else {
                    val id = Camera2CameraImpl.useCaseId(sessionConfig)
                    // Otherwise the completer reports whether the use-case id derived from the
                    // session config is currently attached.
                    completer.set(camera.attachInfo.isAttached(id))
                }
            }

            27 -> {
                (target as Surface).release()
                (payload as SurfaceTexture).release()
            }

            28 -> {
                val camera = target as Camera2CameraImpl
                val useCaseId = payload as String

                camera.debugLog("Use case $useCaseId INACTIVE", null)

                val attachStates = camera.attachInfo.attachStates
                // An unknown id leaves the map untouched, but the capture session is still updated
                // below.
                if (attachStates.containsKey(useCaseId)) {
                    val state = attachStates[useCaseId] as UseCaseState

                    state.active = false
                    // The entry is dropped only when the use case is neither active nor attached;
                    // an attached but inactive one stays tracked.
                    if (!state.attached) {
                        attachStates.remove(useCaseId)
                    }
                }

                camera.updateCaptureSession()
            }

            else -> {
                // Any task id not matched above lands here and adds the target to the payload's
                // lifecycle.
                val observer = target as LifecycleObserver
                (payload as Lifecycle).addObserver(observer)
            }
        }
    }
}
