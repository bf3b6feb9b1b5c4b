// The code's names for appcompat's menu classes (real MenuBuilder family), and stand-ins for CascadingMenuPopup's hover state (library internal).
package menu

import android.os.Handler
import android.os.Looper
import androidx.appcompat.widget.MenuPopupWindow

typealias MenuModel = androidx.appcompat.view.menu.MenuBuilder
typealias SubMenuModel = androidx.appcompat.view.menu.SubMenuBuilder
typealias MenuItemModel = androidx.appcompat.view.menu.MenuItemImpl
typealias MenuCallback = androidx.appcompat.view.menu.MenuBuilder.Callback
typealias PresenterCallback = androidx.appcompat.view.menu.MenuPresenter.Callback

/** CascadingMenuPopup: its submenu-hover handler and the menus it shows. */
class CascadingPopup {
    @JvmField val handler = Handler(Looper.getMainLooper())
    @JvmField val showingMenus = ArrayList<PopupInfo>()
}

/** CascadingMenuPopup.CascadingMenuInfo */
class PopupInfo(@JvmField val menu: MenuModel, @JvmField val window: MenuPopupWindow?)
