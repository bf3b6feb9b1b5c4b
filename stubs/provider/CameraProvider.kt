// Stand-in for CameraX's ProcessCameraProvider (androidx.camera.lifecycle; not served in a linkable version).
package provider

import android.content.Context
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import camera.CameraSelector
import camera.UseCase
import com.google.common.util.concurrent.ListenableFuture
import java.util.concurrent.CopyOnWriteArrayList

/** lock guards cameraXInitializeFuture, the CameraX initialize future; instance is the app's provider; bound holds the use cases bound to the camera. */
class CameraProvider {
    val lock = Any()
    var cameraXInitializeFuture: ListenableFuture<*>? = null
    var cameraX: Any? = null
    var context: Context? = null
    val bound = CopyOnWriteArrayList<UseCase>()

    fun unbindAll() = bound.clear()

    /** Binds the use cases to the camera until [owner] is destroyed. */
    fun bindToLifecycle(owner: LifecycleOwner, selector: CameraSelector, vararg useCases: UseCase?) {
        val cases = useCases.filterNotNull()
        for (useCase in cases) if (bound.addIfAbsent(useCase)) useCase.onBind()
        owner.lifecycle.addObserver(LifecycleEventObserver { _, event ->
            if (event == Lifecycle.Event.ON_DESTROY) bound.removeAll(cases)
        })
    }

    companion object {
        @JvmField
        val instance = CameraProvider()
    }
}
