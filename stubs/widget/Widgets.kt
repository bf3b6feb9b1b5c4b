// Stand-ins for appcompat widget internals: ActionMenuPresenter's callback and menu, the hover listener as merged, Toolbar's menu-item listener.
package widget

import android.view.MenuItem
import androidx.appcompat.widget.ActionMenuView
import host.MenuProviderEntry
import androidx.appcompat.view.menu.MenuItemImpl
import androidx.appcompat.view.menu.MenuBuilder
import androidx.appcompat.view.menu.MenuPresenter
import java.util.concurrent.CopyOnWriteArrayList

/** ActionMenuPresenter (package-private in appcompat): its presenter callback and its menu. */
class ActionPresenter {
    @JvmField var callback: MenuPresenter.Callback? = null
    @JvmField var menu: MenuBuilder? = null
}

interface ItemHoverListener {
    fun onItemHoverEnter(menu: MenuBuilder, item: MenuItemImpl)
    fun onItemHoverExit(menu: MenuBuilder, item: MenuItemImpl)
}

interface ItemListener

/** Toolbar's ActionMenuView item listener: toolbar = the Toolbar, t0 = its menu host, M = the menu providers. */
class ToolbarMenuCallback(@JvmField val toolbar: ToolbarHost) : ActionMenuView.OnMenuItemClickListener {
    class ToolbarHost {
        @JvmField val t0 = MenuHost()
    }

    class MenuHost {
        @JvmField val M = CopyOnWriteArrayList<MenuProviderEntry>()
    }

    override fun onMenuItemClick(item: MenuItem?): Boolean = toolbar.t0.M.any { it.owner.dispatchItemSelected() }
}
