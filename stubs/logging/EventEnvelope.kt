// Stand-in for ML Kit's log event wrapper (library internal): the event builder, its kind, and what the logger stamps on it when sending.
package logging

import com.google.android.gms.internal.mlkit_vision_face_bundled.LogEvent
import support.ResultHandler

class EventEnvelope(@JvmField val handler: ResultHandler, @JvmField val eventKind: Int) {
    @JvmField var event: LogEvent? = null
    @JvmField var version: String? = null
}
