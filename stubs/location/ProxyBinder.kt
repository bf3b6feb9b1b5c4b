// Stand-in for Play services' base Binder proxy (library internal): parcels that start with the interface token, sent one-way to the remote service.
package location

import android.os.IBinder
import android.os.IInterface
import android.os.Parcel

open class ProxyBinder(private val remote: IBinder, private val descriptor: String) : IInterface {
    override fun asBinder(): IBinder = remote

    fun obtainParcel(): Parcel = Parcel.obtain().apply { writeInterfaceToken(descriptor) }

    fun transactOneway(code: Int, data: Parcel) {
        try {
            remote.transact(code, data, null, IBinder.FLAG_ONEWAY)
        } finally {
            data.recycle()
        }
    }
}
