// Stand-ins for CascadingMenuPopup's hover state (library internal).
package menu

import android.os.Handler
import android.os.Looper
import androidx.appcompat.view.menu.MenuBuilder
import androidx.appcompat.widget.MenuPopupWindow

/** CascadingMenuPopup: its submenu-hover handler and the menus it shows. */
class CascadingPopup {
    @JvmField val handler = Handler(Looper.getMainLooper())
    @JvmField val showingMenus = ArrayList<PopupInfo>()
}

/** CascadingMenuPopup.CascadingMenuInfo */
class PopupInfo(@JvmField val menu: MenuBuilder, @JvmField val window: MenuPopupWindow?)
