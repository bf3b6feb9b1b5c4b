// Stand-in for ML Kit's Face and FaceDetectorOptions (not served).
package face

/** A detected face with its smiling probability, 0..1. */
class Face(val smilingProbability: Float)

/** The default face detector options. */
class FaceDetectorOptions {
    override fun equals(other: Any?) = other is FaceDetectorOptions

    override fun hashCode() = 0
}
