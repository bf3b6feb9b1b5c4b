// Stand-in for play-services-location's IGoogleLocationManagerService proxy (library internal); the service behind it is Google Play services (host).
package location

import android.os.IBinder

class LocationServiceProxy(remote: IBinder) :
    ProxyBinder(remote, "com.google.android.gms.location.internal.IGoogleLocationManagerService") {
    /** Sends a location-request update (transaction 59). */
    fun send(update: LocationRequestWrapper) {
        val parcel = obtainParcel()
        ParcelUtils.writeParcelable(parcel, update)
        transactOneway(59, parcel)
    }
}
