// Stand-in for play-services-location's listener request parcel (library internal SafeParcelable).
package location

import android.os.Parcel
import android.os.Parcelable

/**
 * Only operation and tag reach the parcel, unlike the real SafeParcelable, which writes all of its
 * fields.
 */
class ListenerRequest(
    @JvmField val operation: Int,
    @JvmField val request: Any?,
    @JvmField val listener: ListenerHolder?,
    @JvmField val pendingIntent: Any?,
    @JvmField val tag: String?,
) : Parcelable {
    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(operation)
        dest.writeString(tag)
    }
}
