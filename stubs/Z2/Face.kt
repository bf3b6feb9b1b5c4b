// Stand-in for ML Kit's Face (a_2) and FaceDetectorOptions (d) under their R8 names (not served).
package Z2

/** A detected face; e is its smiling probability, 0..1. */
class a_2(val e: Float)

/** The default face detector options. */
class d {
    override fun equals(other: Any?) = other is d

    override fun hashCode() = 0
}
