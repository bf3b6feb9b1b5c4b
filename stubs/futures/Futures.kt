// Stand-in for CameraX's future utilities (androidx.camera.core.impl.utils.futures; library internals).
package futures

import androidx.concurrent.futures.AbstractResolvableFuture
import androidx.concurrent.futures.ResolvableFuture
import androidx.concurrent.futures.CallbackToFutureAdapter
import com.google.common.util.concurrent.ListenableFuture
import java.util.concurrent.CancellationException
import java.util.concurrent.ExecutionException
import java.util.concurrent.Executor
import java.util.concurrent.Future
import preview.StreamFlowCallback
import support.ExecutorProvider

fun interface AsyncFunction {
    fun apply(input: Any?): ListenableFuture<*>
}

/** The future a transformation gives. */
class ChainedFuture : AbstractResolvableFuture<Any?>() {
    public override fun set(value: Any?) = super.set(value)
    public override fun setException(throwable: Throwable) = super.setException(throwable)
    public override fun setFuture(future: ListenableFuture<out Any?>) = super.setFuture(future)
}

object FutureChain {
    @JvmStatic
    fun from(future: ListenableFuture<*>): ListenableFuture<*> = future
}

object Futures {
    @JvmStatic
    fun immediate(value: Any?): ListenableFuture<*> = ChainedFuture().apply { set(value) }

    /** The result of [function] on the input's value, once both are done. */
    @JvmStatic
    fun transformAsync(input: ListenableFuture<*>, function: AsyncFunction, executor: Executor): ChainedFuture {
        val output = ChainedFuture()
        input.addListener({
            try {
                @Suppress("UNCHECKED_CAST")
                output.setFuture(function.apply(input.get()) as ListenableFuture<Any?>)
            } catch (e: Exception) {
                if (e is CancellationException) output.cancel(false) else output.setException((e as? ExecutionException)?.cause ?: e)
            }
        }, executor)
        return output
    }

    /** Hands the input's outcome to [completer]; with [propagateCancellation], cancelling the completer's future cancels the input. */
    @JvmStatic
    fun propagate(propagateCancellation: Boolean, input: ListenableFuture<*>, completer: CallbackToFutureAdapter.Completer<Any?>, executor: Executor) {
        input.addListener({
            try {
                completer.set(input.get())
            } catch (e: CancellationException) {
                completer.setCancelled()
            } catch (e: ExecutionException) {
                completer.setException(e.cause ?: e)
            }
        }, executor)
        if (propagateCancellation) completer.addCancellationListener({ input.cancel(true) }, ExecutorProvider.directExecutor())
    }
}

/** Futures.addCallback's listener: the done future's value goes to the callback's onSuccess, its failure to onFailure. */
class CallbackListener(val future: Future<*>, val mode: Int, val callback: StreamFlowCallback) : Runnable {
    override fun run() {
        val value = try {
            future.get()
        } catch (e: ExecutionException) {
            return callback.onFailure(e.cause ?: e)
        } catch (e: CancellationException) {
            return callback.onFailure(e)
        }
        callback.onSuccess(value)
    }
}

/** The list future of a surface list request. */
class SurfaceListFuture {
    val listFuture: ResolvableFuture<List<Any?>> = ResolvableFuture.create()

    fun cancel(mayInterruptIfRunning: Boolean) = listFuture.cancel(mayInterruptIfRunning)
}
