// Stand-in for androidx.core's AccessibilityViewCommand as the merged code uses it (the CommandArguments parameter is dropped).
package accessibility

import android.view.View

interface ViewCommand {
    fun perform(view: View): Boolean
}
