package provider

import com.dranelio.app.AttendanceActivity
import camera.Y_2

/** The camera analyzer: every frame goes to the attendance screen's face check. */
class CameraStateListener(val activity: AttendanceActivity) : (Any?) -> Unit {
    override fun invoke(imageProxy: Any?) = activity.analyzeImage(imageProxy as Y_2)
}
