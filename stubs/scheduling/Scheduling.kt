// Stand-in for datatransport's SynchronizationGuard and CameraX's waitForSessionUpdateId resolver (SessionUpdateWaiter); library internals.
package scheduling

import androidx.concurrent.futures.CallbackToFutureAdapter
import app.tasks.DeferredAction
import camera2.Camera2CameraControlImpl

open class SynchronizationGuard {
    open fun runCriticalSection(action: DeferredAction): Any? = synchronized(this) { action.runAction() }
}

/** Completes once the camera control reports session [sessionId]; keeps the completer till then. */
class SessionUpdateWaiter(val cameraControl: Camera2CameraControlImpl, val sessionId: Long) : CallbackToFutureAdapter.Resolver<Any?> {
    var completer: CallbackToFutureAdapter.Completer<Any?>? = null
        private set

    override fun attachCompleter(completer: CallbackToFutureAdapter.Completer<Any?>): Any {
        this.completer = completer
        return "waitForSessionUpdateId:$sessionId"
    }
}
