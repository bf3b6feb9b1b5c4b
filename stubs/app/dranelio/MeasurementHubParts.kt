// Stand-ins for Play services measurement internals that AppBroadcastReceiver reaches: the TRIGGERS_AVAILABLE flag, the hub's flag config and its worker thread.
package app.dranelio

import com.google.android.gms.internal.measurement.Flag
import java.util.concurrent.Executors

object MeasurementFlags {
    /** Gates the TRIGGERS_AVAILABLE broadcast; on by default. */
    val triggersAvailable = Flag(true)
}

object HubConfig {
    /** No per-app overrides here: the flag's value decides. */
    fun isFlagEnabled(appId: String?, flag: Flag): Boolean = flag.a() as Boolean
}

/** The hub's worker: posted work runs in order on one background thread. */
object HubScheduler {
    private val worker = Executors.newSingleThreadExecutor { r ->
        Thread(r, "Measurement Worker").apply { isDaemon = true }
    }

    fun post(task: Runnable) = worker.execute(task)
}

/** The hub is one per process, as are its config and worker. */
val MeasurementHub.config: HubConfig
    get() = HubConfig

val MeasurementHub.scheduler: HubScheduler
    get() = HubScheduler
