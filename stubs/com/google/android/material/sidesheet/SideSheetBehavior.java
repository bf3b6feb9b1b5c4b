// Stand-in for Material's SideSheetBehavior (Material 1.8+; the served 1.4.0 lacks it): the sheet's view reference and the settle call that records the new state.
package com.google.android.material.sidesheet;

import android.view.View;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import java.lang.ref.WeakReference;

public class SideSheetBehavior<V extends View> extends CoordinatorLayout.Behavior<V> {
    public WeakReference<V> viewRef;
    public int state;

    public void startSettling(View child, int state, boolean isReleasingView) {
        this.state = state;
    }
}
