// Stand-in for Play In-App Review's remote calls: mode 0 asks the Play Store for a review flow, mode 1 runs a call on the connection.
package review

import com.google.android.gms.tasks.TaskCompletionSource

class ReviewFlowTask(
    val owner: Any?,
    val source: TaskCompletionSource<Any?>,
    val next: Any?,
    val mode: Int,
) : Runnable {
    override fun run() {
        if (mode == 1) {
            (next as Runnable).run()
        } else {
            source.trySetResult(ReviewInfo((owner as ReviewService).packageName))
        }
    }
}

class ReviewInfo(val packageName: String)
