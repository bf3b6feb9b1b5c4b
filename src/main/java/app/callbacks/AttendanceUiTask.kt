/*
 * Runs one of four UI actions on AttendanceActivity, chosen by action: start camera analysis, show
 * the loading overlay, or set the ready text. Any other value resets analysis, hides the overlay
 * and reports a network error.
 */
package app.callbacks

import android.view.View
import com.dranelio.app.AttendanceActivity

class AttendanceUiTask(
    val activity: AttendanceActivity,
    val action: Int,
) : Runnable {
    override fun run() {
        when (action) {
            0 -> activity.startCameraAnalysis()
            1 -> activity.loadingOverlay.visibility = View.VISIBLE
            2 -> activity.tvInstruction.text = if (activity.isCapturing) "WAITING FOR GPS..." else "READY"
            else -> {
                activity.isAnalyzing = false
                activity.loadingOverlay.visibility = View.GONE
                AttendanceActivity.showNotice(activity, "Network Error")
            }
        }
    }
}
