package host

import android.app.Activity
import android.app.DownloadManager
import android.database.Cursor
import android.database.MatrixCursor
import android.app.Instrumentation
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.IBinder
import android.os.Looper
import android.webkit.ValueCallback
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowDownloadManager
import org.robolectric.shadows.ShadowInstrumentation
import org.robolectric.shadows.ShadowWebView

/** As on a phone, an activity started in another app that is not installed fails with ActivityNotFoundException. */
@Implements(Instrumentation::class)
class PhoneInstrumentation : ShadowInstrumentation() {
    @Implementation
    override fun execStartActivity(who: Context, contextThread: IBinder?, token: IBinder?, target: Activity?, intent: Intent, requestCode: Int, options: Bundle?): Instrumentation.ActivityResult? {
        val pkg = intent.`package`
        if (pkg != null && pkg != who.packageName && who.packageManager.resolveActivity(intent, 0) == null) throw ActivityNotFoundException("No Activity found to handle $intent")
        return super.execStartActivity(who, contextThread, token, target, intent, requestCode, options)
    }
}

/**
 * The WebView keeps every script the app runs in the page, for the start to print. A page it loads
 * enters its history; without a network the main-frame load fails, reported to its WebViewClient.
 */
@Implements(WebView::class)
class PageWebView : ShadowWebView() {
    val scripts = ArrayList<String>()

    @Implementation
    override fun loadUrl(url: String, additionalHttpHeaders: Map<String, String>?) {
        super.loadUrl(url, additionalHttpHeaders)
        val cm = realView.context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        if (cm.activeNetworkInfo?.isConnected == true) return pushEntryToHistory(url)
        val error = object : WebResourceError() {
            override fun getErrorCode() = WebViewClient.ERROR_HOST_LOOKUP
            override fun getDescription() = "net::ERR_INTERNET_DISCONNECTED"
        }
        Handler(Looper.getMainLooper()).post { webViewClient.onReceivedError(realView as WebView, mainFrame(url), error) }
    }

    @Implementation
    override fun evaluateJavascript(script: String, callback: ValueCallback<String>?) {
        scripts.add(script)
        super.evaluateJavascript(script, callback)
    }
}

/** The download manager's cursor reads every number column with getInt, as a phone's does (Robolectric's reads status alone). */
@Implements(DownloadManager::class)
class PhoneDownloadManager : ShadowDownloadManager() {
    @Implementation
    override fun query(query: DownloadManager.Query): Cursor {
        val rows = super.query(query)
        val columns = arrayOf("_id", "status", "bytes_so_far", "total_size")
        val cursor = MatrixCursor(columns)
        while (rows.moveToNext()) cursor.addRow(arrayOf<Any>(rows.getLong(rows.getColumnIndex("_id")),
            rows.getInt(rows.getColumnIndex("status")), rows.getLong(rows.getColumnIndex("bytes_so_far")), rows.getLong(rows.getColumnIndex("total_size"))))
        return cursor
    }
}

/** The page's main-frame request of URL, as the user's tap on a link makes it. */
fun mainFrame(url: String) = object : WebResourceRequest {
    override fun getUrl() = Uri.parse(url)
    override fun isForMainFrame() = true
    override fun isRedirect() = false
    override fun hasGesture() = true
    override fun getMethod() = "GET"
    override fun getRequestHeaders() = emptyMap<String, String>()
}
