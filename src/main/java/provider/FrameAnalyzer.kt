package provider

import camera.ImageProxy
import com.dranelio.app.AttendanceActivity

/** The camera analyzer: every frame goes to the attendance screen's face check. */
class FrameAnalyzer(val activity: AttendanceActivity) : (Any?) -> Unit {
    override fun invoke(imageProxy: Any?) = activity.analyzeImage(imageProxy as ImageProxy)
}
