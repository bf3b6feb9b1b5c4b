// Stand-ins for Play In-App Updates' internals (component, manager, service and remote calls); host: the Play Store.
package appupdate

import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.net.Uri
import com.google.android.gms.tasks.TaskCompletionSource
import java.util.function.Supplier
import playcore.ContextModule
import playcore.PlayConnection
import playcore.PlayCoreLogger
import playcore.PlayStore

class UpdateComponent(private val contextModule: ContextModule) {
    private val manager by lazy { UpdateManager(contextModule.context) }
    val managerProvider = Supplier<Any> { manager }
}

class UpdateManager(val context: Context) : AppUpdateManager {
    val service = UpdateService(context)
}

class UpdateService(val context: Context) {
    val connection = if (PlayStore.isInstalled(context)) PlayConnection(UpdateInternal.logger) else null

    /** The Play Store's answer: 3 with the update screen's intent while an update is in progress, else 1 (no update). */
    fun updateInfo(packageName: String): AppUpdateInfo {
        // Unlike the real library, which asks the Play Store's update service over a bound
        // connection, this stub answers from a local flag and never contacts the Play Store.
        if (!PlayStore.updateInProgress) return AppUpdateInfo(1, null)
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=$packageName")).setPackage("com.android.vending")
        return AppUpdateInfo(3, PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_IMMUTABLE))
    }
}

object UpdateInternal {
    val logger = PlayCoreLogger("AppUpdateService")
}

class UpdateRequest private constructor(
    private val owner: Any,
    private val source: TaskCompletionSource<Any?>,
    private val packageName: String?,
    private val next: Runnable?,
) : Runnable {
    constructor(service: UpdateService, source: TaskCompletionSource<Any?>, packageName: String, failure: TaskCompletionSource<Any?>) :
        this(service, source, packageName, null)

    constructor(connection: PlayConnection, source: TaskCompletionSource<Any?>, failure: TaskCompletionSource<Any?>, request: UpdateRequest) :
        this(connection, source, null, request)

    override fun run() {
        if (next != null) next.run() else source.trySetResult((owner as UpdateService).updateInfo(packageName!!))
    }
}
