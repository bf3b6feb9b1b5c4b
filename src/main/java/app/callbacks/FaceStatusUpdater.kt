/*
 * Updates the face guide and instruction text from a detection result, and on a smile seen while
 * not analyzing, schedules camera analysis.
 */
package app.callbacks

import android.os.Handler
import android.os.Looper
import com.dranelio.app.AttendanceActivity
import com.dranelio.app.R
import androidx.core.content.ContextCompat
import kotlin.jvm.internal.Ref

class FaceStatusUpdater(
    val faceDetected: Boolean,
    val activity: AttendanceActivity,
    val smileFlag: Ref.BooleanRef
) : Runnable {
    override fun run() {
        if (faceDetected) {
            activity.faceGuide.setBackgroundResource(R.drawable.face_outline_green)
            if (smileFlag.element) {
                activity.tvInstruction.text = "YOU LOOK GREAT! 😊"
                activity.tvInstruction.setTextColor(ContextCompat.getColor(activity, R.color.brand_primary))
                // isAnalyzing works as a latch. It is set before posting, so later smiling frames
                // do not queue another start until something clears it, such as AttendanceUiTask's
                // network-error branch.
                if (!activity.isAnalyzing) {
                    activity.isAnalyzing = true
                    val handler = Handler(Looper.getMainLooper())
                    // Action 0 calls startCameraAnalysis half a second later on the main looper.
                    handler.postDelayed(AttendanceUiTask(activity, 0), 500)
                }
            } else {
                activity.tvInstruction.text = "PLEASE KEEP SMILE 😊"
                activity.tvInstruction.setTextColor(ContextCompat.getColor(activity, R.color.brand_gold))
            }
        } else {
            activity.faceGuide.setBackgroundResource(R.drawable.face_outline_red)
            // With no face, the text depends on isCapturing, which AttendanceCallback sets from
            // the enforce_geofence setting.
            activity.tvInstruction.text = if (activity.isCapturing) "GEOFENCING ACTIVE" else "READY"
            activity.tvInstruction.setTextColor(ContextCompat.getColor(activity, R.color.brand_gold))
        }
    }
}
