// Stand-ins for the library internals TransitionViewUtils names in app.dranelio: measurement's flag-value supplier interface and core's pre-API-30 keyboard controller.
package app.dranelio

import android.view.View

interface FlagSupplier {
    fun get(): Any?
}

/** SoftwareKeyboardControllerCompat's pre-API-30 implementation: it holds the view. */
class SoftwareKeyboardControllerLegacy(@JvmField val view: View)
