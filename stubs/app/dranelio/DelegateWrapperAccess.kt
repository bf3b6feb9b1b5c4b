// Extensions for DelegateWrapper that reach private members of real library classes (appcompat, coordinatorlayout, material, core, gms tasks).
package app.dranelio

import android.view.Menu
import androidx.appcompat.view.menu.MenuBuilder
import androidx.appcompat.widget.ActionMenuView
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.view.WindowInsetsCompat
import com.google.android.gms.tasks.Task
import com.google.android.material.behavior.SwipeDismissBehavior

private fun field(owner: Class<*>, name: String) = owner.getDeclaredField(name).apply { isAccessible = true }

/** ActionMenuView.mOnMenuItemClickListener */
val ActionMenuView.menuItemClickListener: Any?
    get() = field(ActionMenuView::class.java, "mOnMenuItemClickListener").get(this)

/** ActionMenuView.mMenuBuilderCallback */
val ActionMenuView.menuBuilderCallback: MenuBuilder.Callback?
    get() = field(ActionMenuView::class.java, "mMenuBuilderCallback").get(this) as MenuBuilder.Callback?

/** CoordinatorLayout.mLastInsets */
var CoordinatorLayout.lastInsets: WindowInsetsCompat?
    get() = field(CoordinatorLayout::class.java, "mLastInsets").get(this) as WindowInsetsCompat?
    set(value) = field(CoordinatorLayout::class.java, "mLastInsets").set(this, value)

/** CoordinatorLayout.mDrawStatusBarBackground */
var CoordinatorLayout.drawStatusBarBackground: Boolean
    get() = field(CoordinatorLayout::class.java, "mDrawStatusBarBackground").getBoolean(this)
    set(value) = field(CoordinatorLayout::class.java, "mDrawStatusBarBackground").setBoolean(this, value)

/** SwipeDismissBehavior.swipeDirection */
val SwipeDismissBehavior<*>.swipeDirection: Int
    get() = field(SwipeDismissBehavior::class.java, "swipeDirection").getInt(this)

/** SubMenuBuilder.getParentMenu() is typed Menu; its value is the parent MenuBuilder. */
fun Menu.rootMenu(): MenuBuilder = (this as MenuBuilder).rootMenu

fun WindowInsetsCompat.systemWindowInsetTop(): Int = getSystemWindowInsetTop()

/** WindowInsetsCompat.mImpl: its isConsumed() is what WindowInsetsCompat.isConsumed() returns. */
val WindowInsetsCompat.impl: WindowInsetsCompat
    get() = this

/** The internal Task of a TaskCompletionSource: setResult is its zzb. */
fun Task<*>.setResult(result: Any?) {
    javaClass.getMethod("zzb", Any::class.java).apply { isAccessible = true }.invoke(this, result)
}
