/*
 * Performs one WebView action picked by mode. It loads a URL, calls page JavaScript with shared
 * text, a messaging token or a message, or parses a JSON share request into
 * MainActivity.shareContent. The secondary constructor builds mode 3 from a JSON string.
 */
package app.callbacks

import com.dranelio.app.MainActivity
import org.json.JSONObject

class WebViewTask(
    val activity: MainActivity,
    val value: String?,
    val mode: Int,
) : Runnable {
    constructor(json: String, activity: MainActivity) : this(activity, json, 3)

    override fun run() {
        when (mode) {
            0 -> activity.webView.loadUrl(value)
            // JSONObject.quote wraps the text in quotes and escapes it, so it arrives as one
            // string-literal argument.
            1 -> activity.webView.evaluateJavascript("onTextShared(${JSONObject.quote(value)})", null)
            2 -> activity.webView.evaluateJavascript("if(typeof onFcmTokenReceived === 'function') onFcmTokenReceived('$value');", null)
            3 -> try {
                val data = JSONObject(value)
                val text = data.optString("text", "")
                // A null or absent imagePath becomes null. Malformed JSON lands in the catch and
                // shows a toast.
                val imagePath = if (!data.isNull("imagePath")) data.optString("imagePath") else null
                MainActivity.shareContent(activity, text, imagePath)
            } catch (e: Exception) {
                activity.showToast("Invalid share data")
            }
            4 -> activity.webView.evaluateJavascript("if(typeof onFcmTokenReceived === 'function') onFcmTokenReceived('$value');", null)
            else -> activity.webView.evaluateJavascript("onFcmMessageReceived($value)", null)
        }
    }
}
