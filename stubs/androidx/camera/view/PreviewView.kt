// Stand-in for CameraX's PreviewView (androidx.camera.view; not served in a linkable version): shows the camera's current frame once a preview asked for a surface.
package androidx.camera.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Rect
import android.os.Looper
import android.util.AttributeSet
import android.widget.FrameLayout
import androidx.core.content.ContextCompat
import app.tasks.MultiTaskRunnable
import camera.Device
import camera.PreviewUseCase
import camera.SurfaceRequest
import wrappers.CallbackWrapper

class PreviewView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : FrameLayout(context, attrs) {
    private var request: SurfaceRequest? = null

    val surfaceProvider: PreviewUseCase.SurfaceProvider = PreviewUseCase.SurfaceProvider { request ->
        if (Looper.myLooper() != Looper.getMainLooper()) {
            ContextCompat.getMainExecutor(context).execute(MultiTaskRunnable(CallbackWrapper(8, this), 8, request))
        } else {
            this.request = request
            invalidate()
        }
    }

    /**
     * Unlike CameraX's PreviewView, which renders into a SurfaceView or TextureView, this stub
     * draws Device.frame scaled over the whole view once a request arrived.
     */
    override fun dispatchDraw(canvas: Canvas) {
        val frame = Device.frame
        if (request != null && frame != null) canvas.drawBitmap(frame, null, Rect(0, 0, width, height), null)
        super.dispatchDraw(canvas)
    }
}
