/*
 * Acts as a single function-typed callback whose mode decides how the incoming result is cast and
 * handled. Mode 0 checks an AppUpdateInfo and may start its immediate-update flow from
 * MainActivity. Mode 1 treats a location-settings success as the signal to open the login page.
 * Any other mode reads a face-detection list and posts a FaceStatusUpdater to AttendanceActivity's
 * UI thread. Each branch casts target to one specific activity, so a handler must be built with
 * the activity its mode expects.
 */
package app.callbacks

import com.google.android.gms.location.LocationSettingsResponse
import com.dranelio.app.AttendanceActivity
import com.dranelio.app.MainActivity
import androidx.appcompat.app.AppCompatActivity
import appupdate.AppUpdateInfo
import appupdate.AppUpdateManager
import kotlin.jvm.internal.Ref
import face.Face

/**
 * Mode selects the type of the result: 0 is AppUpdateInfo, 1 is LocationSettingsResponse, any other is a face list.
 */
class ActivityResultHandler(
    val target: AppCompatActivity,
    val mode: Int,
) : (Any?) -> Any? {
    constructor(updateManager: AppUpdateManager, activity: MainActivity) : this(activity, 0)

    /**
     * Returns Unit in every mode, so callers of the function type get no useful value back.
     */
    override fun invoke(result: Any?): Any {
        when (mode) {
            0 -> {
                val data = result as AppUpdateInfo
                if (data.updateAvailability == 3) {
                    val requiredSet = (1 or 2).toByte()
                    if (requiredSet != 3.toByte()) {
                        val missing = StringBuilder()
                        if ((requiredSet.toInt() and 1) == 0) missing.append(" appUpdateType")
                        if ((requiredSet.toInt() and 2) == 0) missing.append(" allowAssetPackDeletion")
                        throw IllegalStateException("Missing required properties:$missing")
                    }

                    val activity = target as MainActivity
                    val pendingIntent = data.immediateUpdateIntent
                    // Setting data.flowStarted before launching ensures the same AppUpdateInfo starts the
                    // flow only once.
                    if (pendingIntent != null && !data.flowStarted) {
                        data.flowStarted = true
                        // Request code 999 identifies this result when it comes back to the
                        // activity; the other arguments pass no fill-in intent, no flags and no
                        // options.
                        activity.startIntentSenderForResult(
                            pendingIntent.intentSender, 999, null, 0, 0, 0, null
                        )
                    }
                }
            }
            1 -> {
                val settingsResponse = result as LocationSettingsResponse
                (target as MainActivity).openLoginPage()
            }
            else -> {
                val faces = result as List<Face>
                // Only the first face in the list is judged. An empty list marks no face visible
                // and leaves smiling at its initial false.
                val isFaceVisible = faces.isNotEmpty()
                // The BooleanRef is handed to FaceStatusUpdater, so the runnable reads whatever
                // value is set here.
                val smiling = Ref.BooleanRef()
                if (isFaceVisible) {
                    val face = faces[0]
                    val smileProbability = face.smilingProbability
                    // A probability outside [0, 1] counts as unknown
                    val probability = if (!(smileProbability < 0.0f) && !(smileProbability > 1.0f)) smileProbability else null
                    // Example: 0.85 gives true. 0.7 gives false because the comparison is strict.
                    // 1.3 becomes null and then 0, giving false.
                    smiling.element = (probability ?: 0f) > 0.7f
                }
                // Update UI
                val activity = target as AttendanceActivity
                activity.runOnUiThread(
                    FaceStatusUpdater(isFaceVisible, activity, smiling)
                )
            }
        }
        return Unit
    }
}
