// Stand-in for play-services-location's location-request update parcel (library internal SafeParcelable; operation 2 = remove).
package location

import android.os.Parcel
import android.os.Parcelable

class LocationRequestWrapper(
    @JvmField val operation: Int,
    @JvmField val request: Any?,
    @JvmField val listener: ListenerHolder?,
    @JvmField val pendingIntent: Any?,
    @JvmField val callback: Any?,
    @JvmField val resultCallback: ResultCallbackStub?,
    @JvmField val tag: String?,
) : Parcelable {
    override fun describeContents() = 0

    /**
     * Writes only operation and the result callback's binder, unlike the real SafeParcelable,
     * which writes all of its fields.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(operation)
        dest.writeStrongBinder(resultCallback?.asBinder())
    }
}
