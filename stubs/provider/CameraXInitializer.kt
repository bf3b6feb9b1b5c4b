// Stand-in for CameraX's ProcessCameraProvider initialize resolver (a lambda class): the camera stand-in is ready at once.
package provider

import androidx.concurrent.futures.CallbackToFutureAdapter
import camera.CameraX

class CameraXInitializer(val provider: CameraProvider, val mode: Int, val cameraX: CameraX) : CallbackToFutureAdapter.Resolver<Any?> {
    override fun attachCompleter(completer: CallbackToFutureAdapter.Completer<Any?>): Any {
        completer.set(cameraX)
        return "ProcessCameraProvider-initializeCameraX"
    }
}
