// Stand-in for datatransport's SynchronizationGuard (EventStore) and CameraX's waitForSessionUpdateId resolver (RetryTask); library internals.
package scheduling

import androidx.concurrent.futures.CallbackToFutureAdapter
import app.tasks.DeferredAction
import camera2.CameraRegistry

open class EventStore {
    open fun runCriticalSection(action: DeferredAction): Any? = synchronized(this) { action.runAction() }
}

/** Completes once the camera reports session [sessionId]; keeps the completer till then. */
class RetryTask(val camera: CameraRegistry, val sessionId: Long) : CallbackToFutureAdapter.Resolver<Any?> {
    var completer: CallbackToFutureAdapter.Completer<Any?>? = null
        private set

    override fun attachCompleter(completer: CallbackToFutureAdapter.Completer<Any?>): Any {
        this.completer = completer
        return "waitForSessionUpdateId:$sessionId"
    }
}
