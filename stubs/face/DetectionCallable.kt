// Stand-in for ML Kit's detection callable (a lambda class): runs the detector's model on one image.
package face

import java.util.concurrent.Callable

class DetectionCallable(val detector: FaceDetector, val image: InputImage) : Callable<Any?> {
    override fun call(): Any? = detector.model.run(image)
}
