/*
 * Runnable that performs one of three deferred actions, chosen by mode, on an untyped target. Mode
 * 0 shows download progress on an UpdateActivity, mode 1 reports a font retrieval failure to a
 * FontCallback, and any other mode makes a SideSheetBehavior settle its view. The target is cast
 * without a check, so each caller must pass the type its mode expects. It touches views, so it has
 * to run on the main thread.
 */
package app.callbacks

import android.view.View
import com.google.android.material.sidesheet.SideSheetBehavior
import com.dranelio.app.UpdateActivity
import androidx.core.content.res.ResourcesCompat

class DispatchRunnable(
    private val target: Any?,
    private val data: Int,
    private val mode: Int
) : Runnable {

    override fun run() {
        when (mode) {
            0 -> { // Progress update for UpdateActivity
                val activity = target as UpdateActivity
                activity.progressIndicator.isIndeterminate = false
                // data is the percentage: for example 42 sets the bar to 42 and the text to "42%".
                activity.progressIndicator.setProgress(data)
                activity.percentText.text = "$data%"
                activity.statusText.text = "Downloading package..."
            }
            1 -> {
                val callback = target as ResourcesCompat.FontCallback
                // Here data carries the failure reason code, passed straight to the callback.
                callback.onFontRetrievalFailed(data)
            }
            else -> { // Side sheet: act on its view if it is still present
                @Suppress("UNCHECKED_CAST")
                val behavior = target as SideSheetBehavior<View>
                val child = behavior.viewRef.get()
                if (child != null) {
                    behavior.startSettling(child, data, false)
                }
            }
        }
    }
}
