// Stand-in for CameraX camera2 compat internals (ApiCompat.Api23Impl, CameraCaptureSessionCompat's callback wrapper).
package session

import android.hardware.camera2.CameraCaptureSession
import android.view.Surface

object CameraSessionHelper {
    @JvmStatic
    fun onSurfacePrepared(callback: CameraCaptureSession.StateCallback, session: CameraCaptureSession, surface: Surface) =
        callback.onSurfacePrepared(session, surface)
}

class CaptureSessionHolder(val callback: CameraCaptureSession.StateCallback)
