// The code's name for the real androidx.coordinatorlayout CoordinatorLayout.LayoutParams.
package coordinator

typealias ChildLayoutParams = androidx.coordinatorlayout.widget.CoordinatorLayout.LayoutParams
