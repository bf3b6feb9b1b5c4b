/*
 * Carries out one location command from the page against the fused location client. A single fix
 * first tries the cached location and falls back to a callback that removes itself. Continuous
 * updates keep their callback in a companion field, so a later stop from any instance can remove
 * it. Every fix leaves through send as a broadcast.
 */
package location

import android.content.Context
import android.content.Intent
import android.location.Location
import android.os.Looper
import com.dranelio.app.MainActivity
import com.google.android.gms.location.LocationCallback
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationResult
import com.google.android.gms.location.LocationServices
import com.google.android.gms.location.Priority

/**
 * The page's location calls: mode 0 sends the current fix once, 1 sends every new fix, 2 stops that.
 * Each fix goes out as the "LocationUpdate" broadcast with "lat" and "lng".
 */
class LocationRunnable(val mode: Int, val activity: MainActivity) : Runnable {
    override fun run() {
        // The application context is used so that callbacks outliving this call keep no reference
        // to the activity.
        val context = activity.applicationContext
        val client = LocationServices.getFusedLocationProviderClient(context)
        // Requests high accuracy with a 5000 ms interval. Modes 0 and 1 share this request, and
        // mode 2 never uses it.
        val request = LocationRequest.Builder(Priority.PRIORITY_HIGH_ACCURACY, 5000).build()
        when (mode) {
            // lastLocation gives null when there is no cached fix. Only then is a one-shot update
            // requested.
            0 -> client.lastLocation.addOnSuccessListener { location ->
                if (location != null) send(context, location)
                else client.requestLocationUpdates(request, Fix(context, true), Looper.getMainLooper())
            }

            1 -> {
                // The earlier subscription is removed first, so at most one continuous callback
                // exists. Calling mode 1 twice therefore does not double the broadcasts.
                updates?.let { client.removeLocationUpdates(it) }
                updates = Fix(context, false).also { client.requestLocationUpdates(request, it, Looper.getMainLooper()) }
            }

            else -> {
                // Any mode other than 0 and 1 stops updates. With no subscription stored, it only
                // sets the field to null again.
                updates?.let { client.removeLocationUpdates(it) }
                updates = null
            }
        }
    }

    /**
     * The one-shot instance, with once true, is never stored in updates, so mode 2 cannot remove
     * it; it removes itself after its first usable result.
     */
    private class Fix(val context: Context, val once: Boolean) : LocationCallback() {
        override fun onLocationResult(result: LocationResult) {
            // A result with no location is skipped, and a one-shot callback stays registered until
            // a result with a location arrives.
            val location = result.lastLocation ?: return
            if (once) LocationServices.getFusedLocationProviderClient(context).removeLocationUpdates(this)
            send(context, location)
        }
    }

    companion object {
        /**
         * Companion state is shared by every instance and lasts as long as the process. A stop
         * from a new LocationRunnable therefore finds the callback that an earlier one started.
         */
        private var updates: LocationCallback? = null

        private fun send(context: Context, location: Location) {
            context.sendBroadcast(
                Intent("LocationUpdate").putExtra("lat", location.latitude).putExtra("lng", location.longitude)
            )
        }
    }
}
