// Stand-ins for ML Kit face detection's bundled internals (options, log-event enums and the per-event-throttled logger).
package com.google.android.gms.internal.mlkit_vision_face_bundled

import com.google.android.gms.tasks.Task
import common.FaceOptionsBuilder
import logging.EventEnvelope
import records.EventRecord

/** Face detector options: i performance, j landmark, k classification, l contour (2 = ALL/ACCURATE), m tracking, n min face size. */
class O7(
    @JvmField val i: Int,
    @JvmField val j: Int,
    @JvmField val k: Int,
    @JvmField val l: Int,
    @JvmField val m: Boolean,
    @JvmField val n: Float
)

enum class X4 { NO_CLASSIFICATIONS, ALL_CLASSIFICATIONS }

enum class Y4 { NO_CONTOURS, ALL_CONTOURS }

enum class Z4 { NO_LANDMARKS, ALL_LANDMARKS }

enum class a5 { FAST, ACCURATE }

enum class t5 { ON_DEVICE_FACE_CREATE, OPTIONAL_MODULE_FACE_DETECTION_CREATE }

class s5

/** The logged options, built from FaceOptionsBuilder. */
class b5(builder: FaceOptionsBuilder) {
    @JvmField val classificationMode = builder.classificationMode
    @JvmField val landmarkMode = builder.landmarkMode
    @JvmField val contourMode = builder.contourMode
    @JvmField val performanceMode = builder.performanceMode
    @JvmField val minFaceSize = builder.minFaceSize
    @JvmField val trackingEnabled = builder.trackingEnabled
}

class W4(@JvmField val record: EventRecord)

/** Logger: e = the library version lookup, g = the library name, i = last log time per event; sent keeps what it sent. */
class H7(@JvmField val e: Task<String>, @JvmField val g: String) {
    @JvmField val i: MutableMap<t5, Long?> = HashMap()
    @JvmField val sent: MutableList<EventEnvelope> = java.util.Collections.synchronizedList(ArrayList())

    fun send(envelope: EventEnvelope, event: t5, version: String) {
        envelope.event = event
        envelope.version = version
        sent.add(envelope)
    }
}
