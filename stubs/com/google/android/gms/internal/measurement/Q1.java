// Stand-in for a merged Play services class: the review manager (held = ReviewService), a Play Store call's completion listener (mode 15, held = PlayConnection) and a LiveData holder (held = LiveData).
package com.google.android.gms.internal.measurement;

import android.app.Activity;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.android.gms.tasks.Tasks;

import playcore.PlayConnection;

public class Q1 implements OnCompleteListener<Object> {
    public Object held;

    public final int mode;

    public final Object extra;

    public Q1(Object held) {
        this(held, 0, null);
    }

    public Q1(Object held, int mode, Object extra) {
        this.held = held;
        this.mode = mode;
        this.extra = extra;
    }

    // The Play Store shows its review card; the flow then completes.
    public Task<Void> launchReviewFlow(Activity activity, Object reviewInfo) {
        return Tasks.forResult(null);
    }

    @Override
    public void onComplete(Task<Object> task) {
        if (mode == 15) {
            ((PlayConnection) held).release((TaskCompletionSource<?>) extra);
        }
    }
}
