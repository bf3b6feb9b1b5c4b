package listeners

import android.util.Log
import app.callbacks.MainActivityCallback
import com.dranelio.app.MainActivity
import com.google.android.gms.internal.measurement.Q1
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task

/** Review request finished: launch the review flow, then MainActivityCallback mode 3 records has_rated. */
class CompletionListener(
    val reviewManager: Q1,
    val mode: Int,
    val activity: MainActivity,
) : OnCompleteListener<Any?> {
    override fun onComplete(task: Task<Any?>) {
        if (task.isSuccessful) {
            // MainActivityCallback also serves the token task (String); mode 3 does not read the result.
            @Suppress("UNCHECKED_CAST")
            val flow = reviewManager.launchReviewFlow(activity, task.result) as Task<String>
            flow.addOnCompleteListener(MainActivityCallback(activity, 3))
        } else {
            Log.e("Rating", "Review flow request failed", task.exception)
        }
    }
}
