// Stand-in for play-services-location's result callback Binder stub (library internal): what the service calls back to complete the task with value.
package location

import android.os.Binder
import android.os.IInterface
import com.google.android.gms.tasks.TaskCompletionSource

class ResultCallbackStub(
    @JvmField val value: Boolean?,
    @JvmField val source: TaskCompletionSource<Boolean>,
) : Binder(), IInterface {
    override fun asBinder() = this
}
