/*
 * WebViewClient that opens NoInternetActivity when the main page fails to load. It also keeps
 * links with external schemes or messaging hosts out of the WebView and hands them to other apps.
 * A matched URL becomes an Intent, parsed for intent: URIs and built as ACTION_VIEW otherwise.
 * WhatsApp links are first offered to the two WhatsApp packages. If that does not apply, any
 * activity that resolves the intent is started; failing that, an http(s) browser_fallback_url
 * loads in the WebView, and a toast reports anything left. Every URL on the list is consumed; all
 * other URLs load in the WebView.
 */
package app.callbacks

import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.URLUtil
import android.webkit.WebView
import android.webkit.WebViewClient
import com.dranelio.app.MainActivity
import com.dranelio.app.NoInternetActivity

class MainWebViewClient(private val activity: MainActivity) : WebViewClient() {
    override fun onReceivedError(view: WebView?, request: WebResourceRequest?, error: WebResourceError?) {
        // Errors from subresources such as images are ignored; only a failed main document leaves
        // the page.
        if (request?.isForMainFrame == true) {
            activity.startActivity(Intent(activity, NoInternetActivity::class.java))
        }
        super.onReceivedError(view, request, error)
    }

    override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean {
        // With no URL, returning false lets the WebView load as usual.
        val url = request?.url?.toString() ?: return false

        if (url.startsWith("tel:") || 
            url.startsWith("whatsapp:") ||
            url.contains("wa.me") || 
            url.contains("api.whatsapp.com") ||
            url.startsWith("upi:") || 
            url.startsWith("mailto:") ||
            url.startsWith("intent:") || 
            url.startsWith("market:") || 
            url.startsWith("maps:")) {
            
            try {
                val intent = if (url.startsWith("intent:")) {
                    // BROWSABLE is added and component and selector are cleared, so the parsed URI
                    // cannot name a specific component and is resolved like a link opened from a
                    // browser.
                    Intent.parseUri(url, Intent.URI_INTENT_SCHEME).apply {
                        addCategory(Intent.CATEGORY_BROWSABLE)
                        component = null
                        selector = null
                    }
                } else {
                    Intent(Intent.ACTION_VIEW, Uri.parse(url))
                }

                // Special handling for WhatsApp: offer WhatsApp and WhatsApp Business, with a chooser when both exist
                if (url.contains("whatsapp") || url.contains("wa.me")) {
                    // Any package named in the URI is removed, so the query below sees every
                    // handler.
                    intent.setPackage(null)
                    val candidateIntent = Intent(intent)
                    
                    // MATCH_DEFAULT_ONLY limits the results to activities with CATEGORY_DEFAULT,
                    // which are the ones an implicit startActivity can reach.
                    val resInfoList = activity.packageManager.queryIntentActivities(candidateIntent, PackageManager.MATCH_DEFAULT_ONLY)
                    val intentList = java.util.ArrayList<Intent>()
                    for (resInfo in resInfoList) {
                        val packageName = resInfo.activityInfo.packageName
                        // Other apps that also handle the link are left out of this list.
                        if (packageName == "com.whatsapp" || packageName == "com.whatsapp.w4b") {
                            val specificIntent = Intent(candidateIntent)
                            specificIntent.setPackage(packageName)
                            intentList.add(specificIntent)
                        }
                    }

                    // If neither package handles the link, control falls through to the generic
                    // resolution below.
                    if (intentList.isNotEmpty()) {
                        if (intentList.size == 1) {
                            activity.startActivity(intentList[0])
                        } else {
                            val chooserTitle = "Select WhatsApp"
                            // With both packages present, the first becomes the chooser's main
                            // intent and the rest go to EXTRA_INITIAL_INTENTS; removeAt keeps it
                            // from being listed twice.
                            val chooserIntent = Intent.createChooser(intentList.removeAt(0), chooserTitle)
                            chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, intentList.toTypedArray())
                            activity.startActivity(chooserIntent)
                        }
                        return true
                    }
                }

                if (activity.packageManager.resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY) != null) {
                    activity.startActivity(intent)
                    return true
                }
                
                // browser_fallback_url normally comes from the extras of an intent: URI.
                // URLUtil.isNetworkUrl accepts only http and https, so no other scheme is loaded
                // here.
                val fallbackUrl = intent.getStringExtra("browser_fallback_url")
                if (fallbackUrl != null && URLUtil.isNetworkUrl(fallbackUrl)) {
                    activity.webView.loadUrl(fallbackUrl)
                    return true
                }
                
                if (url.contains("whatsapp") || url.contains("wa.me")) {
                    activity.showToast("WhatsApp not installed")
                } else {
                    activity.showToast("Required application not found")
                }
                // The URL is consumed even when nothing opened it, so the WebView never tries to
                // load the scheme itself.
                return true
            } catch (e: Exception) {
                // This catches a parse failure from Intent.parseUri and start failures such as
                // ActivityNotFoundException.
                activity.showToast("Link cannot be opened")
                return true
            }
        }
        return false
    }
}
