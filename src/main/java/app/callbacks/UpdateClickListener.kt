/*
 * Click handler for the update screen's two buttons, chosen by actionId: 0 downloads the update
 * package through DownloadManager, and any other id closes the activity. Starting a download
 * disables the button, shows indeterminate progress and stores the download id on the activity. It
 * then starts a background thread running a MultiTaskRunnable with code 17, which receives the
 * activity and a DownloadManager.
 */
package app.callbacks

import android.app.DownloadManager
import android.content.Context
import android.net.Uri
import android.os.Environment
import android.view.View
import app.tasks.MultiTaskRunnable
import com.dranelio.app.UpdateActivity

class UpdateClickListener(
    private val activity: UpdateActivity,
    private val actionId: Int
) : View.OnClickListener {

    override fun onClick(v: View?) {
        when (actionId) {
            0 -> { // Update Now
                // With an empty updateUrl, the click does nothing and the button stays enabled.
                if (activity.updateUrl.isNotEmpty()) {
                    activity.btnUpdateNow.isEnabled = false
                    activity.btnUpdateNow.text = "DOWNLOADING..."
                    activity.progressContainer.visibility = View.VISIBLE
                    activity.statusText.text = "Preparing..."
                    activity.progressIndicator.isIndeterminate = true

                    val request = DownloadManager.Request(Uri.parse(activity.updateUrl))
                        .setTitle("Dranelio Connect")
                        .setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE)
                        .setDestinationInExternalFilesDir(activity, Environment.DIRECTORY_DOWNLOADS, "dranelio_update.apk")
                    val downloadManager = activity.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager
                    // enqueue returns the id that identifies this download in DownloadManager, and
                    // it is stored on the activity before the thread starts.
                    activity.downloadId = downloadManager.enqueue(request)

                    Thread(MultiTaskRunnable(activity, 17, activity.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager)).start()
                }
            }
            else -> { // Close
                activity.finish()
            }
        }
    }
}
