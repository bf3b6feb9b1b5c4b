/*
 * Runnable that applies one update-screen state chosen by status: 0 shows the download complete at
 * 100%, 1 reports failure and restores the button, and any other value shows the installing
 * status. It changes views, so it must run on the main thread.
 */
package app.callbacks

import android.view.View
import android.widget.Toast
import com.dranelio.app.UpdateActivity

class UpdateRunnable(private val activity: UpdateActivity, private val status: Int) : Runnable {
    override fun run() {
        when (status) {
            0 -> {
                activity.progressIndicator.isIndeterminate = false
                activity.progressIndicator.setProgress(100)
                activity.percentText.text = "100%"
            }
            1 -> {
                Toast.makeText(activity, "Update failed", Toast.LENGTH_SHORT).show()
                activity.btnUpdateNow.isEnabled = true
                activity.btnUpdateNow.text = "RETRY UPGRADE"
                // Failure hides the progress area and re-enables the button, so a click through
                // UpdateClickListener can start a new download.
                activity.progressContainer.visibility = View.GONE
            }
            else -> {
                activity.statusText.text = "Installing..."
            }
        }
    }
}
