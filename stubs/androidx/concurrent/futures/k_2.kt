// R8 name for concurrent-futures' CallbackToFutureAdapter.Completer (the real class).
package androidx.concurrent.futures

typealias k_2 = CallbackToFutureAdapter.Completer<Any?>
