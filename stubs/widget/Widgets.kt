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

/** Toolbar's ActionMenuView item listener: toolbar = the Toolbar, with its menu host and that host's menu providers. */
class ToolbarMenuCallback(@JvmField val toolbar: ToolbarHost) : ActionMenuView.OnMenuItemClickListener {
    class ToolbarHost {
        @JvmField val menuHostHelper = MenuHost()
    }

    class MenuHost {
        @JvmField val menuProviders = CopyOnWriteArrayList<MenuProviderEntry>()
    }

    override fun onMenuItemClick(item: MenuItem?): Boolean = toolbar.menuHostHelper.menuProviders.any { it.owner.dispatchItemSelected() }
}
