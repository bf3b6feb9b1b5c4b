/*
 * WebChromeClient that links page events to MainActivity. It drives the activity's progress bar
 * from load progress, hands permission requests to a MultiTaskRunnable on the UI thread, and sends
 * console messages to logcat. For file inputs it builds a chooser that offers either the camera or
 * a file picker. The pending filePathCallback and cameraImageUri are stored on the activity, so
 * the result handler of cameraPermissionLauncher can complete the request later.
 */
package app.callbacks

import android.content.Intent
import android.net.Uri
import android.provider.MediaStore
import android.view.View
import android.webkit.ConsoleMessage
import android.webkit.PermissionRequest
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebView
import androidx.core.content.FileProvider
import app.tasks.MultiTaskRunnable
import com.dranelio.app.MainActivity

class MainWebChromeClient(private val activity: MainActivity) : WebChromeClient() {
    override fun onProgressChanged(view: WebView?, newProgress: Int) {
        // At 100 the bar is hidden rather than shown full: 40 shows it at 40, and 100 hides it.
        if (newProgress < 100) {
            activity.progressBar.visibility = View.VISIBLE
            activity.progressBar.progress = newProgress
        } else {
            activity.progressBar.visibility = View.GONE
        }
        super.onProgressChanged(view, newProgress)
    }

    override fun onPermissionRequest(request: PermissionRequest?) {
        // The request, which may be null, is passed with code 16; this method itself neither
        // grants nor denies it.
        activity.runOnUiThread(MultiTaskRunnable(request, 16, activity))
    }

    override fun onShowFileChooser(webView: WebView?, filePathCallback: ValueCallback<Array<Uri>>?, fileChooserParams: FileChooserParams?): Boolean {
        // A callback still pending from an earlier chooser is completed with null, which means
        // cancelled, before it is replaced, so it is not left unanswered.
        if (activity.filePathCallback != null) activity.filePathCallback?.onReceiveValue(null)
        activity.filePathCallback = filePathCallback

        val takePictureIntent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
        val photoFile = activity.createImageFile()
        
        // If no image file could be created, the camera intent is still offered, but without
        // EXTRA_OUTPUT.
        if (photoFile != null) {
            // The authority must match a FileProvider declared for the app, or getUriForFile
            // throws.
            activity.cameraImageUri = FileProvider.getUriForFile(activity, "com.dranelio.app.fileprovider", photoFile)
            takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, activity.cameraImageUri)
        }

        val contentSelectionIntent = Intent(Intent.ACTION_GET_CONTENT).apply {
            addCategory(Intent.CATEGORY_OPENABLE)
            type = "*/*"
            if (fileChooserParams?.mode == WebChromeClient.FileChooserParams.MODE_OPEN_MULTIPLE) {
                putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true)
            }
        }

        val chooserIntent = Intent(Intent.ACTION_CHOOSER).apply {
            putExtra(Intent.EXTRA_INTENT, contentSelectionIntent)
            putExtra(Intent.EXTRA_TITLE, "File Chooser")
            // The camera intent appears as an extra entry alongside the content picker.
            putExtra(Intent.EXTRA_INITIAL_INTENTS, arrayOf(takePictureIntent))
        }

        activity.cameraPermissionLauncher.launch(chooserIntent)
        // Returning true tells the WebView that the chooser is handled and the stored callback
        // will be called.
        return true
    }

    override fun onConsoleMessage(consoleMessage: ConsoleMessage?): Boolean {
        android.util.Log.d("WebViewConsole", "${consoleMessage?.message()} -- From line ${consoleMessage?.lineNumber()} of ${consoleMessage?.sourceId()}")
        return true
    }
}
