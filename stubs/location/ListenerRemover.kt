// Stand-in for play-services-location's listener-removal call (library internal).
package location

import api.ListenerKey
import com.google.android.gms.tasks.TaskCompletionSource

interface ListenerRemover {
    fun removeListener(client: LocationClient, key: ListenerKey, notifyService: Boolean, source: TaskCompletionSource<Boolean>)
}
