// Stand-ins for ML Kit face detection's bundled internals (options, log-event enums and the per-event-throttled logger).
package com.google.android.gms.internal.mlkit_vision_face_bundled

import com.google.android.gms.tasks.Task
import common.FaceOptionsBuilder
import logging.EventEnvelope
import records.EventRecord

/** Face detector options: performance, landmark, classification, contour (2 = ALL/ACCURATE), tracking, min face size. */
class DetectorOptions(
    @JvmField val performanceMode: Int,
    @JvmField val landmarkMode: Int,
    @JvmField val classificationMode: Int,
    @JvmField val contourMode: Int,
    @JvmField val trackingEnabled: Boolean,
    @JvmField val minFaceSize: Float
)

enum class ClassificationMode { NO_CLASSIFICATIONS, ALL_CLASSIFICATIONS }

enum class ContourMode { NO_CONTOURS, ALL_CONTOURS }

enum class LandmarkMode { NO_LANDMARKS, ALL_LANDMARKS }

enum class PerformanceMode { FAST, ACCURATE }

enum class LogEvent { ON_DEVICE_FACE_CREATE, OPTIONAL_MODULE_FACE_DETECTION_CREATE }

class s5

/** The logged options, built from FaceOptionsBuilder. */
class LoggedFaceOptions(builder: FaceOptionsBuilder) {
    @JvmField val classificationMode = builder.classificationMode
    @JvmField val landmarkMode = builder.landmarkMode
    @JvmField val contourMode = builder.contourMode
    @JvmField val performanceMode = builder.performanceMode
    @JvmField val minFaceSize = builder.minFaceSize
    @JvmField val trackingEnabled = builder.trackingEnabled
}

class RecordPayload(@JvmField val record: EventRecord)

/** Logger: the library version lookup, the library name, the last log time per event; sent keeps what it sent. */
class FaceDetectorLogger(@JvmField val libraryVersion: Task<String>, @JvmField val libraryName: String) {
    @JvmField val lastLogTimes: MutableMap<LogEvent, Long?> = HashMap()
    @JvmField val sent: MutableList<EventEnvelope> = java.util.Collections.synchronizedList(ArrayList())

    fun send(envelope: EventEnvelope, event: LogEvent, version: String) {
        envelope.event = event
        envelope.version = version
        sent.add(envelope)
    }
}
