// Stand-in for datatransport's DefaultScheduler (library internal): backends by name, the store's guard, and the events stored.
package transport

import android.util.Log
import events.EventRecord
import events.TransportContext

class TransportScheduler(val backendRegistry: Map<String, Any?>, val guard: Any) {
    val events = ArrayList<Pair<Any?, EventRecord>>()

    object LOGGER {
        fun warning(message: String) {
            Log.w("DefaultScheduler", message)
        }
    }
}
