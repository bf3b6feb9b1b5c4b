// Stand-in for core's SoftwareKeyboardControllerCompat API 30 implementation (library internal): it holds the view.
package compat

import android.view.View

class SoftwareKeyboardControllerApi30(@JvmField val view: View)
