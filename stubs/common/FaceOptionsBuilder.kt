// Stand-in for ML Kit's face-detector options log builder (library internal).
package common

import com.google.android.gms.internal.mlkit_vision_face_bundled.X4
import com.google.android.gms.internal.mlkit_vision_face_bundled.Y4
import com.google.android.gms.internal.mlkit_vision_face_bundled.Z4
import com.google.android.gms.internal.mlkit_vision_face_bundled.a5

class FaceOptionsBuilder {
    @JvmField var classificationMode: X4? = null
    @JvmField var landmarkMode: Z4? = null
    @JvmField var contourMode: Y4? = null
    @JvmField var performanceMode: a5? = null
    @JvmField var minFaceSize: Float? = null
    @JvmField var trackingEnabled: Boolean? = null
}
