// Stand-in for an R8-merged library runnable: 7 = ML Kit's face-event log upload, 8 = appcompat CascadingMenuPopup's submenu-hover runnable.
package common

import androidx.appcompat.view.menu.MenuBuilder
import androidx.appcompat.view.menu.MenuItemImpl
import com.google.android.gms.internal.mlkit_vision_face_bundled.FaceDetectorLogger
import com.google.android.gms.internal.mlkit_vision_face_bundled.LogEvent
import logging.EventEnvelope
import menu.PopupInfo

class DispatchRunnable(
    private val a: Any?,
    private val b: Any?,
    private val c: Any?,
    private val d: Any?,
    private val mode: Int
) : Runnable {

    override fun run() {
        when (mode) {
            7 -> (a as FaceDetectorLogger).send(b as EventEnvelope, c as LogEvent, d as String)
            8 -> {
                // Close the menu shown after the hovered one, then open the hovered item's submenu
                (b as PopupInfo?)?.window?.dismiss()
                val item = c as MenuItemImpl
                if (item.isEnabled && item.hasSubMenu()) {
                    (d as MenuBuilder).performItemAction(item, 4)
                }
            }
        }
    }
}
