// Stand-in for play-services-location's merged task callback Binder stub (library internal): what the service calls back to complete the task.
package location

import android.os.Binder
import android.os.IInterface
import com.google.android.gms.tasks.TaskCompletionSource

class TaskCallbackStub(
    @JvmField val id: Int,
    @JvmField val source: TaskCompletionSource<Boolean>,
) : Binder(), IInterface {
    override fun asBinder() = this
}
