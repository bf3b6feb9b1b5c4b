/*
 * Routes many MainActivity results through one class: activity-result callbacks chosen by mode, a
 * failure listener for location-settings checks, and a completion listener for token and review
 * tasks. onActivityResult covers page reloads, camera and location permissions, photo capture and
 * image-pick results, file chooser results for the WebView, the startup permission check and the
 * location-settings resolution. Results the page needs go out as JSON events through
 * sendEventToWeb or WebViewTask. The location branches chain back into requestLocationSettings
 * until settings are accepted. onFailure ignores mode, while onComplete handles modes 2 and 3 and
 * treats any other value alike.
 */
package app.callbacks

import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.content.IntentSender
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.webkit.CookieManager
import androidx.core.content.FileProvider
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultCallback
import androidx.activity.result.IntentSenderRequest
import com.dranelio.app.MainActivity
import com.dranelio.app.R
import org.json.JSONObject
import com.google.android.gms.common.api.ResolvableApiException
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.OnFailureListener
import com.google.android.gms.tasks.Task

/**
 * Each mode casts the result to a different type, so pairing a mode with the wrong callback fails
 * with ClassCastException.
 */
class MainActivityCallback(
    val activity: MainActivity,
    val mode: Int,
) : ActivityResultCallback<Any?>, OnFailureListener, OnCompleteListener<String> {
    override fun onActivityResult(result: Any?) {
        when (mode) {
            0 -> {
                (result as ActivityResult).run {
                    // Mode 0 reloads the WebView regardless of the result code or data.
                    activity.webView.reload()
                }
            }

            4 -> {
                val isGranted = result as Boolean
                // A granted result creates a file and launches capture with its content URI. A
                // null file skips the launch without any message.
                if (isGranted) {
                    val photoFile = activity.createImageFile()
                    photoFile?.let {
                        val photoURI = FileProvider.getUriForFile(activity, "com.dranelio.app.fileprovider", it)
                        activity.captureImageLauncher.launch(photoURI)
                    }
                } else {
                    activity.showToast("Camera permission denied")
                }
            }

            5 -> {
                val permissions = result as Map<String, Boolean>
                val fineLocationGranted = permissions[android.Manifest.permission.ACCESS_FINE_LOCATION] ?: false
                val coarseLocationGranted = permissions[android.Manifest.permission.ACCESS_COARSE_LOCATION] ?: false

                // The toast appears only when neither fine nor coarse access was granted. A
                // missing key counts as denied, so an empty map also shows it.
                if (!fineLocationGranted && coarseLocationGranted != true) {
                    activity.showToast("Location permission denied")
                }
            }

            6 -> {
                val responseSuccess = result as Boolean
                // Only a successful capture sends an event. It uses the photoPath stored before
                // capture, and a null path sends nothing.
                if (responseSuccess) {
                    activity.photoPath?.let { path ->
                        val payload = JSONObject()
                        payload.put("path", path)
                        payload.put("status", "success")
                        activity.sendEventToWeb("onImageCaptured", payload)
                    }
                }
            }

            7 -> {
                // A cancelled pick gives null, which sends no event.
                val uri = result as Uri?
                uri?.let { selectedUri ->
                    val payload = JSONObject()
                    payload.put("uri", selectedUri.toString())
                    payload.put("status", "success")
                    activity.sendEventToWeb("onImageSelected", payload)
                }
            }

            8 -> {
                (result as ActivityResult).run {
                    // Without a pending filePathCallback the result is dropped. With one, the
                    // callback is always answered and then cleared, so a later chooser starts
                    // fresh.
                    if (activity.filePathCallback != null) {
                        var results: Array<Uri>? = null
                        val intent = data

                        // A non-OK result leaves results null, which the WebView treats as a
                        // cancelled chooser.
                        if (resultCode == Activity.RESULT_OK) {
                            // Several selections arrive in clipData. Otherwise the single data URI
                            // is used, and if that is absent too, cameraImageUri is taken as the
                            // capture. Example: three picked files give an array of three URIs.
                            if (intent?.clipData != null) {
                                val count = intent.clipData!!.itemCount
                                results = Array(count) { i -> intent.clipData!!.getItemAt(i).uri }
                            } else {
                                val dataUri = intent?.data
                                if (dataUri != null) {
                                    results = arrayOf(dataUri)
                                } else if (activity.cameraImageUri != null) {
                                    results = arrayOf(activity.cameraImageUri!!)
                                }
                            }
                        }
                        activity.filePathCallback?.onReceiveValue(results)
                        activity.filePathCallback = null
                    }
                }
            }

            9 -> {
                val results = result as Map<String, Boolean>
                // An empty map skips the check and goes straight to location settings, as does a
                // map in which every value is true.
                if (results.isNotEmpty()) {
                    val allGranted = results.all { it.value }
                    if (!allGranted) {
                        activity.showToast("Permissions Required: Campus App requires Camera and Location to function. Please grant them in settings.")
                        // After 3000 ms, MainActivityAction 0 opens the app's settings page and
                        // finishes the activity. The return keeps requestLocationSettings from
                        // running.
                        Handler(Looper.getMainLooper()).postDelayed(MainActivityAction(activity, 0), 3000)
                        return
                    }
                }
                activity.requestLocationSettings()
            }

            else -> {
                (result as ActivityResult).run {
                    // In the refusal branch the dialog cannot be dismissed, so the user's only
                    // choice retries requestLocationSettings, and this repeats until GPS is
                    // enabled.
                    if (resultCode == Activity.RESULT_OK) {
                        activity.openLoginPage()
                    } else {
                        AlertDialog.Builder(activity, R.style.AppAlertDialog)
                            .setTitle("Location Required")
                            .setMessage("Campus App requires GPS to function. Please enable it to continue.")
                            .setCancelable(false)
                            .setPositiveButton("ENABLE") { _, _ -> activity.requestLocationSettings() }
                            .show()
                    }
                }
            }
        }
    }

    override fun onFailure(exception: Exception) {
        // For ResolvableApiException, its IntentSender is launched through settingsLauncher; any other failure shows
        // a retry dialog.
        if (exception is ResolvableApiException) {
            try {
                // The outcome of the resolution dialog returns through settingsLauncher rather
                // than through this listener.
                val intentSenderRequest = IntentSenderRequest.Builder(exception.resolution.intentSender).build()
                activity.settingsLauncher.launch(intentSenderRequest)
            } catch (sendEx: IntentSender.SendIntentException) {
                // Ignore the error.
            }
        } else {
            AlertDialog.Builder(activity, R.style.AppAlertDialog)
                .setTitle("Location Disabled")
                .setMessage("Location is not enabled. Please enable high-accuracy GPS to use Campus App.")
                .setCancelable(false)
                .setPositiveButton("RETRY") { _, _ -> activity.requestLocationSettings() }
                .show()
        }
    }

    override fun onComplete(task: Task<String>) {
        when (mode) {
            2 -> {
                if (task.isSuccessful) {
                    val token = task.result as String
                    Log.d("FCM_TOKEN_ACTUAL", "FCM token received")
                    // Store the token as a cookie for the site
                    val cookieManager = CookieManager.getInstance()
                    // Cookies are accepted, including third-party ones for this WebView, before
                    // the token cookie is set. flush writes the cookie store to storage so the
                    // token survives a restart.
                    cookieManager.setAcceptCookie(true)
                    cookieManager.setAcceptThirdPartyCookies(activity.webView, true)
                    cookieManager.setCookie("portal.example", "fcm_token=$token; Domain=portal.example; Path=/; Max-Age=31536000")
                    cookieManager.flush()

                    // The page is also told directly through WebViewTask mode 2, posted to the
                    // WebView's thread.
                    activity.webView.post(WebViewTask(activity, token, 2))
                } else {
                    Log.w("FCM", "Fetching FCM registration token failed", task.exception)
                }
            }

            3 -> {
                val prefs = activity.getSharedPreferences("app_prefs", Context.MODE_PRIVATE)
                // Mode 3 records has_rated whether or not the review task succeeded.
                prefs.edit().putBoolean("has_rated", true).apply()
                Log.d("Rating", "In-app review flow finished")
            }

            else -> {
                // A failed task is ignored here without logging, unlike in mode 2.
                if (task.isSuccessful) {
                    val token = task.result as String
                    activity.webView.post(WebViewTask(activity, token, 4))
                }
            }
        }
    }
}
