/*
 * Runs one of several MainActivity actions picked by an integer. The actions open the app's system
 * settings page and finish, start a photo capture, check the version, ask for a review, or fetch
 * the messaging token. Any other value opens an image file picker.
 */
package app.callbacks

import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.provider.Settings
import androidx.core.content.FileProvider
import com.google.firebase.messaging.FirebaseMessaging
import com.dranelio.app.MainActivity
import androidx.core.content.ContextCompat

class MainActivityAction(
    val activity: MainActivity,
    val action: Int,
) : Runnable {
    override fun run() {
        when (action) {
            0 -> {
                // The package URI makes the settings screen open on this app's own details page,
                // where the user can grant permissions.
                val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS).apply {
                    data = Uri.fromParts("package", activity.packageName, null)
                }
                activity.startActivity(intent)
                activity.finish() // Close the app
            }

            1 -> {
                if (ContextCompat.checkSelfPermission(activity, android.Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
                    // If createImageFile returns null, nothing is launched. The FileProvider
                    // authority must match the one declared for the app, or getUriForFile throws.
                    activity.createImageFile()?.let {
                        activity.captureImageLauncher.launch(FileProvider.getUriForFile(activity, "com.dranelio.app.fileprovider", it))
                    }
                } else {
                    // Without camera permission, the CAMERA permission string is passed to
                    // pickImageLauncher instead of starting a capture.
                    activity.pickImageLauncher.launch(android.Manifest.permission.CAMERA)
                }
            }

            2 -> {
                activity.checkVersion()
            }

            3 -> {
                activity.requestInAppReview()
            }

            4 -> {
                // Mode 11 falls to the else branch of MainActivityCallback.onComplete, which posts
                // the token to the page through WebViewTask mode 4.
                FirebaseMessaging.getInstance().token.addOnCompleteListener(MainActivityCallback(activity, 11))
            }

            else -> {
                activity.filePickerLauncher.launch("image/*")
            }
        }
    }
}
