// The code's names for real classes: gms tasks' TaskCompletionSource and OnSuccessListener, and the CountDownLatch that Tasks.await's listener counts down.
package tasks

typealias CompletionSource = com.google.android.gms.tasks.TaskCompletionSource<Any?>
typealias SuccessListener = com.google.android.gms.tasks.OnSuccessListener<Any?>
typealias CompletionLatch = java.util.concurrent.CountDownLatch
