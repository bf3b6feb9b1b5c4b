// Stand-in for Google Play services location (host service): the fused and settings clients on Android's LocationManager.
package com.google.android.gms.location

import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.location.Location
import android.location.LocationListener
import android.location.LocationManager
import android.os.Looper
import android.provider.Settings
import com.google.android.gms.common.api.CommonStatusCodes
import com.google.android.gms.common.api.ResolvableApiException
import com.google.android.gms.common.api.Status
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks

object Priority {
    const val PRIORITY_HIGH_ACCURACY = 100
}

class LocationRequest(val priority: Int, val intervalMillis: Long) {
    class Builder(private val priority: Int, private val intervalMillis: Long) {
        fun build() = LocationRequest(priority, intervalMillis)
    }
}

class LocationSettingsRequest(val locationRequests: List<LocationRequest>) {
    class Builder {
        private val requests = ArrayList<LocationRequest>()

        fun addLocationRequest(request: LocationRequest) = apply { requests.add(request) }

        fun build() = LocationSettingsRequest(requests)
    }
}

/**
 * Empty in this stub; Play services' LocationSettingsResponse also reports the device's location
 * settings states through getLocationSettingsStates.
 */
class LocationSettingsResponse

class LocationResult(val locations: List<Location>) {
    val lastLocation: Location?
        get() = locations.lastOrNull()
}

/**
 * Play services' LocationCallback also has onLocationAvailability; this stub offers only
 * onLocationResult.
 */
abstract class LocationCallback {
    open fun onLocationResult(result: LocationResult) {}
}

object LocationServices {
    @JvmStatic
    fun getFusedLocationProviderClient(context: Context) = FusedLocationProviderClient(context)

    @JvmStatic
    fun getSettingsClient(context: Context) = SettingsClient(context)
}

/** Satisfied when the GPS provider is on; otherwise fails with a resolution that opens the location settings. */
class SettingsClient(private val context: Context) {
    /**
     * The request is ignored in this stub, whereas Play services judges the device's settings
     * against the priorities of the requests it carries.
     */
    fun checkLocationSettings(request: LocationSettingsRequest): Task<LocationSettingsResponse> {
        val manager = context.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        if (manager.isProviderEnabled(LocationManager.GPS_PROVIDER)) return Tasks.forResult(LocationSettingsResponse())
        val settings = PendingIntent.getActivity(
            context, 0, Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS), PendingIntent.FLAG_IMMUTABLE
        )
        return Tasks.forException(
            ResolvableApiException(Status(CommonStatusCodes.RESOLUTION_REQUIRED, "Location settings are not satisfied", settings))
        )
    }
}

/** Fixes come from the GPS provider; every fix the device gets is passed on (the interval is only a wish). */
class FusedLocationProviderClient(context: Context) {
    private val manager = context.getSystemService(Context.LOCATION_SERVICE) as LocationManager

    val lastLocation: Task<Location?>
        get() = call { manager.getLastKnownLocation(LocationManager.GPS_PROVIDER) }

    fun requestLocationUpdates(request: LocationRequest, callback: LocationCallback, looper: Looper): Task<Void?> = call {
        val listener = LocationListener { callback.onLocationResult(LocationResult(listOf(it))) }
        synchronized(listeners) { listeners.put(callback, listener) }?.let { manager.removeUpdates(it) }
        manager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0L, 0f, listener, looper)
        null
    }

    fun removeLocationUpdates(callback: LocationCallback): Task<Void?> = call {
        synchronized(listeners) { listeners.remove(callback) }?.let { manager.removeUpdates(it) }
        null
    }

    private fun <T> call(block: () -> T): Task<T> = try {
        Tasks.forResult(block())
    } catch (e: SecurityException) {
        Tasks.forException(e)
    }

    companion object {
        private val listeners = HashMap<LocationCallback, LocationListener>()
    }
}
