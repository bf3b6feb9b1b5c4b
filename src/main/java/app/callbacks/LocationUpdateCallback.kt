/*
 * Stores each location update on AttendanceActivity and marks the GPS status as verified or
 * outside by comparing the fix's distance from the configured point with the geofence radius.
 */
package app.callbacks

import android.location.Location
import com.google.android.gms.location.LocationCallback
import com.google.android.gms.location.LocationResult
import com.dranelio.app.AttendanceActivity
import com.dranelio.app.R
import androidx.core.content.ContextCompat

class LocationUpdateCallback(
    val activity: AttendanceActivity,
) : LocationCallback() {
    override fun onLocationResult(result: LocationResult) {

        activity.lastLocation = result.lastLocation
        // A result without a last location sets lastLocation to null and leaves the status text
        // unchanged.
        val loc = activity.lastLocation ?: return

        val schoolLoc = Location("school").apply { latitude = activity.latitude; longitude = activity.longitude }
        // distanceTo returns meters, so the radius is read as meters. A fix exactly on the radius
        // counts as verified.
        if (loc.distanceTo(schoolLoc) <= activity.geofenceRadius) {
            activity.tvGpsStatus.text = "GPS: VERIFIED"
            activity.tvGpsStatus.setTextColor(ContextCompat.getColor(activity, R.color.brand_gold))
        } else {
            activity.tvGpsStatus.text = "GPS: OUTSIDE"
            activity.tvGpsStatus.setTextColor(ContextCompat.getColor(activity, R.color.brand_red))
        }
    }
}
