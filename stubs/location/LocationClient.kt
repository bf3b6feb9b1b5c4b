// Stand-in for play-services-location's GmsClient (library internal): the connected location service, its features and the registered listeners.
package location

import client.ApiClient
import androidx.collection.SimpleArrayMap
import api.ListenerKey
import com.google.android.gms.common.Feature

class LocationClient(
    private val service: LocationServiceProxy,
    private val features: Set<Feature> = emptySet(),
) : ApiClient() {
    @JvmField val listeners = SimpleArrayMap<ListenerKey, ListenerHolder>()

    override fun getService(): Any = service

    fun hasFeature(feature: Feature) = feature in features
}
