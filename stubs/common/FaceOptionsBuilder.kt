// Stand-in for ML Kit's face-detector options log builder (library internal).
package common

import com.google.android.gms.internal.mlkit_vision_face_bundled.ClassificationMode
import com.google.android.gms.internal.mlkit_vision_face_bundled.ContourMode
import com.google.android.gms.internal.mlkit_vision_face_bundled.LandmarkMode
import com.google.android.gms.internal.mlkit_vision_face_bundled.PerformanceMode

class FaceOptionsBuilder {
    @JvmField var classificationMode: ClassificationMode? = null
    @JvmField var landmarkMode: LandmarkMode? = null
    @JvmField var contourMode: ContourMode? = null
    @JvmField var performanceMode: PerformanceMode? = null
    @JvmField var minFaceSize: Float? = null
    @JvmField var trackingEnabled: Boolean? = null
}
