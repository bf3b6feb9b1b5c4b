// Stand-in for ML Kit's face-detector log record builder (library internal).
package records

import com.google.android.gms.internal.mlkit_vision_face_bundled.LoggedFaceOptions
import com.google.android.gms.internal.mlkit_vision_face_bundled.s5

class EventRecord(@JvmField val kind: Int, @JvmField val flag: Boolean) {
    @JvmField var options: LoggedFaceOptions? = null
    @JvmField var mode: s5? = null
}
