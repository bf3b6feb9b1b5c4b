// Stand-in for play-services-location's SafeParcel helper (library internal).
package location

import android.os.Parcel
import android.os.Parcelable

object ParcelUtils {
    /** The helper's class loader; reading it initializes the helper. */
    @JvmField val loaded: Any = ParcelUtils::class.java.classLoader!!

    /** A presence flag, then the parcelable. */
    fun writeParcelable(parcel: Parcel, value: Parcelable?) {
        if (value == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            value.writeToParcel(parcel, 0)
        }
    }
}
