/*
 * BroadcastReceiver whose behavior is fixed by the mode given at construction. Mode 0 relays a
 * string extra to the web page through a WebViewTask posted to the WebView. Mode 1 reacts to
 * location provider changes by asking the activity to prompt for location settings when GPS is
 * off. Any other mode packs received coordinates into JSON and hands it to the activity to send to
 * the page. It keeps a reference to the activity it was built with.
 */
package app.callbacks

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.location.LocationManager
import android.util.Log
import com.dranelio.app.MainActivity
import org.json.JSONObject

class MainReceiver(private val activity: MainActivity, private val mode: Int) : BroadcastReceiver() {

    override fun onReceive(context: Context?, intent: Intent?) {
        when (mode) {
            0 -> { // Forward received data to the WebView
                val data = intent?.getStringExtra("data")
                // An intent without the data extra is dropped, and so is a null intent.
                if (data != null) {
                    // Posting queues the task on the WebView's message queue instead of running it
                    // inside onReceive.
                    activity.webView.post(WebViewTask(activity, data, 5))
                }
            }
            1 -> { // GPS State
                if (intent?.action == LocationManager.PROVIDERS_CHANGED_ACTION) {
                    val locationManager = activity.getSystemService(Context.LOCATION_SERVICE) as LocationManager
                    val isGpsEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)

                    // Only the off state triggers the prompt; turning GPS on does nothing here.
                    if (!isGpsEnabled) {
                        activity.requestLocationSettings()
                    }
                }
            }
            else -> { // Location
                // A null intent or a missing extra yields 0.0, so a bare broadcast still reports
                // lat 0.0, lng 0.0 with status success.
                val lat = intent?.getDoubleExtra("lat", 0.0) ?: 0.0
                val lng = intent?.getDoubleExtra("lng", 0.0) ?: 0.0
                
                Log.d("LocationTest", "Received Broadcast: $lat, $lng")

                val payload = JSONObject().apply {
                    put("lat", lat)
                    put("lng", lng)
                    put("status", "success")
                }
                activity.sendEventToWeb("onLocationReceived", payload)
            }
        }
    }
}
