// Stand-in for CameraX's CameraCaptureFailure (library internal).
package capture

class CaptureFailure(val reason: Int)
