// Stand-in for ML Kit's detection callable (an R8 lambda class): runs the detector's model on one image.
package T1

import java.util.concurrent.Callable

class s0_2(val detector: b3.a_2, val image: X2.a_2) : Callable<Any?> {
    override fun call(): Any? = detector.j.run(image)
}
