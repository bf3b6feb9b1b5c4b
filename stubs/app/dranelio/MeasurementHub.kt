// Stand-in for Play services measurement's scion hub (library internal): one instance per process holding the logger and the session state.
package app.dranelio

import android.content.Context

class MeasurementHub private constructor(@JvmField val context: Context) {
    @JvmField val logger = MeasurementLogger()
    @JvmField var active = true
    private val sessions = Sessions()

    fun isActive() = active

    fun sessions() = sessions

    class Sessions {
        @JvmField var timeouts = 0

        fun onSessionTimeout() {
            timeouts++
        }
    }

    companion object {
        private var instance: MeasurementHub? = null

        @JvmStatic
        @Synchronized
        fun getInstance(context: Context, params: Any?, creationTime: Long?): MeasurementHub =
            instance ?: MeasurementHub(context.applicationContext ?: context).also { instance = it }

        @JvmStatic
        fun ensureInitialized(component: Any?) {
            if (component == null) throw IllegalStateException("Component not created")
        }
    }
}
