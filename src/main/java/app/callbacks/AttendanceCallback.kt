/*
 * Handles OkHttp replies for AttendanceActivity in two modes. Mode 0 loads geofence settings from
 * a JSON body into the activity's fields and then refreshes the instruction text. Other modes hand
 * the raw body to a MultiTaskRunnable on the UI thread. Failures are only logged in mode 0 and
 * show a network error in every other mode.
 */
package app.callbacks

import android.util.Log
import app.tasks.MultiTaskRunnable
import com.dranelio.app.AttendanceActivity
import java.io.IOException
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response
import org.json.JSONObject

class AttendanceCallback(
    val activity: AttendanceActivity,
    val mode: Int,
) : Callback {
    override fun onFailure(call: Call, e: IOException) {
        when (mode) {
            0 -> Log.e("Attendance", "Failed to fetch settings", e)
            else -> activity.runOnUiThread(AttendanceUiTask(activity, 3))
        }
    }

    override fun onResponse(call: Call, response: Response) {
        when (mode) {
            0 -> {
                val body = response.body?.string()
                try {
                    // A missing body is parsed as an empty object, so every field takes its
                    // default: 0.0 coordinates, radius 100 and capturing off.
                    val json = JSONObject(body ?: "{}")

                    activity.latitude = json.optDouble("lat", 0.0)
                    activity.longitude = json.optDouble("lng", 0.0)
                    activity.geofenceRadius = json.optDouble("radius", 100.0).toFloat()
                    activity.isCapturing = json.optInt("enforce_geofence", 0) == 1

                    // The field writes above happen on the OkHttp thread; only the text update is
                    // posted to the UI thread.
                    activity.runOnUiThread(AttendanceUiTask(activity, 2))

                } catch (e: Exception) {
                    Log.e("Attendance", "Parse error: ${e.message}")
                }
            }

            else -> {
                val responseBody = response.body?.string()
                activity.runOnUiThread(MultiTaskRunnable(activity, 14, responseBody))
            }
        }
    }
}
