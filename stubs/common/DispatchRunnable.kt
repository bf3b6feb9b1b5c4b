// Stand-in for a merged library runnable: 7 = ML Kit's face-event log upload, 8 = appcompat CascadingMenuPopup's submenu-hover runnable.
package common

import androidx.appcompat.view.menu.MenuBuilder
import androidx.appcompat.view.menu.MenuItemImpl
import com.google.android.gms.internal.mlkit_vision_face_bundled.FaceDetectorLogger
import com.google.android.gms.internal.mlkit_vision_face_bundled.LogEvent
import logging.EventEnvelope
import menu.PopupInfo

class DispatchRunnable(
    private val target: Any?,
    private val info: Any?,
    private val item: Any?,
    private val extra: Any?,
    private val mode: Int
) : Runnable {

    override fun run() {
        when (mode) {
            7 -> (target as FaceDetectorLogger).send(info as EventEnvelope, item as LogEvent, extra as String)
            8 -> {
                // Close the menu shown after the hovered one, then open the hovered item's submenu
                (info as PopupInfo?)?.window?.dismiss()
                val menuItem = item as MenuItemImpl
                if (menuItem.isEnabled && menuItem.hasSubMenu()) {
                    (extra as MenuBuilder).performItemAction(menuItem, 4)
                }
            }
        }
    }
}
