/*
 * Routes each broadcast to one of three behaviours chosen by the kind value fixed at construction,
 * with reference holding the object that behaviour acts on. Kind 0, which the one-argument
 * constructor selects, treats reference as a MeasurementHub: it logs warnings for a null intent, a
 * null action or an unknown action, and for the triggers-available action it posts a MultiTask to
 * the hub's scheduler when the matching flag is on. Kind 1 treats reference as an UpdateActivity
 * and starts the system installer on the downloaded APK once the matching download finishes. Any
 * other kind forwards the broadcast to a BroadcastHandler.
 */
package app.dranelio

import android.app.DownloadManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Environment
import android.util.Log

import androidx.core.content.FileProvider

import com.google.android.gms.internal.measurement.m4
import com.dranelio.app.UpdateActivity

import app.callbacks.UpdateRunnable
import host.BroadcastHandler
import runnables.MultiTask

import java.io.File

/**
 * reference is cast without a check in onReceive, so its runtime type must match kind or a
 * ClassCastException is thrown.
 */
class AppBroadcastReceiver(@JvmField val kind: Int, @JvmField val reference: Any?) :
    BroadcastReceiver() {

    constructor(hub: MeasurementHub) : this(0, hub)

    override fun onReceive(context: Context?, intent: Intent?) {
        when (kind) {
            0 -> {
                val hub = reference as MeasurementHub
                if (intent == null) {
                    hub.logger.apply {
                        MeasurementHub.ensureInitialized(this)
                        warning.log("App receiver called with null intent")
                    }
                } else {
                    val action = intent.action
                    if (action != null) {
                        if ("com.google.android.gms.measurement.TRIGGERS_AVAILABLE" == action) {
                            m4.a()
                            // Work is posted only when the action matches and the
                            // triggersAvailable flag is on; with the flag off the broadcast is
                            // dropped and nothing is logged.
                            if (hub.config.isFlagEnabled(null, MeasurementFlags.triggersAvailable)) {
                                hub.logger.apply {
                                    MeasurementHub.ensureInitialized(this)
                                    verbose.log("App receiver notified triggers are available")
                                }
                                hub.scheduler.apply {
                                    MeasurementHub.ensureInitialized(this)
                                    val task = MultiTask(14)
                                    // The hub is set as the task's target before the task is
                                    // posted.
                                    task.target = hub
                                    post(task)
                                }
                            }
                        } else {
                            hub.logger.apply {
                                MeasurementHub.ensureInitialized(this)
                                warning.log("App receiver called with unknown action")
                            }
                        }
                    } else {
                        hub.logger.apply {
                            MeasurementHub.ensureInitialized(this)
                            warning.log("App receiver called with null action")
                        }
                    }
                }
            }

            1 -> {
                // Installs the APK once the system download manager reports it finished.
                val downloadedApkId = intent?.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1L)
                val activity = reference as UpdateActivity

                // Completions of any other download return here; with a null intent the id is null
                // and also fails this check whenever downloadId holds a value.
                if (downloadedApkId != activity.downloadId) return

                // The UpdateRunnable is posted before the install attempt, whether or not the APK
                // file exists.
                activity.runOnUiThread(UpdateRunnable(activity, 2))

                // Open the downloaded APK with an "ACTION_VIEW" intent.
                val apkFile = File(activity.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "dranelio_update.apk")
                if (apkFile.exists()) {
                    try {
                        // The file is exposed through the FileProvider authority built from the
                        // package name, and FLAG_GRANT_READ_URI_PERMISSION lets the installer read
                        // that content URI.
                        val apkUri: Uri = FileProvider.getUriForFile(activity, "${activity.packageName}.fileprovider", apkFile)
                        val installIntent = Intent(Intent.ACTION_VIEW).apply {
                            setDataAndType(apkUri, "application/vnd.android.package-archive")
                            addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                            addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                        }
                        activity.startActivity(installIntent)
                        // The activity finishes only after the installer starts; if getUriForFile
                        // or startActivity throws, the error is logged and the activity stays
                        // open.
                        activity.finish()
                    } catch (e: Exception) {
                        Log.e("Update", "Install fail: ${e.message}")
                    }
                }
            }

            else -> {
                val handler = reference as BroadcastHandler
                handler.onBroadcast()
            }
        }
    }
}
