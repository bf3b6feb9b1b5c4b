// Stand-in for CameraX view internals (androidx.camera.view: stream state and its observer's lambdas, the SurfaceView and TextureView implementations).
package preview

import android.util.Size
import android.view.SurfaceView
import androidx.core.util.Consumer
import app.tasks.DeferredAction
import camera.SurfaceRequest
import com.google.common.util.concurrent.ListenableFuture
import futures.AsyncFunction
import futures.Futures
import support.ExecutorProvider

enum class InternalState { IDLE, STREAMING }

/** The preview stream state and the flow that waits for the camera's first frames. */
class StreamStateObserver(val cameraInfo: Any) {
    var state = InternalState.IDLE
        private set
    var flowStarted = false
    var flowFuture: ListenableFuture<*>? = null

    fun updateState(state: InternalState) {
        this.state = state
    }
}

/** The stream-state flow's steps: as an AsyncFunction it waits for the next frame (none is pending here); as a function it marks the stream STREAMING. */
class StateChangeListener(val stateMachine: StreamStateObserver) : AsyncFunction, (Any?) -> Any? {
    override fun apply(input: Any?) = Futures.immediate(input)

    override fun invoke(input: Any?): Any? {
        stateMachine.updateState(InternalState.STREAMING)
        return null
    }
}

/** TextureViewImplementation's request state. */
class TextureViewHolder {
    var surfaceRequest: SurfaceRequest? = null
    var pendingFuture: ListenableFuture<*>? = null
    var surfaceNotInUseListener: DeferredAction? = null
}

/** SurfaceViewImplementation with its request callback (surfaceState). */
class SurfaceViewHolder(val surfaceView: SurfaceView) {
    val surfaceState = State(this)

    class State(val owner: SurfaceViewHolder) {
        var surfaceRequest: SurfaceRequest? = null
        var surfaceNotInUseListener: DeferredAction? = null
        var targetSize: Size? = null
        var currentSize: Size? = null
        var skipNextRequest = false
        var surfaceProvided = false

        fun resetRequest() {
            surfaceRequest?.willNotProvideSurface()
        }

        /** Provides the view's surface when it has the request's size. */
        fun tryToComplete(): Boolean {
            val request = surfaceRequest
            if (surfaceProvided || request == null || currentSize == null || currentSize != targetSize) return false
            request.provideSurface(owner.surfaceView.holder.surface, ExecutorProvider.directExecutor(), Consumer { surfaceNotInUseListener?.runAction() })
            surfaceProvided = true
            return true
        }
    }
}
