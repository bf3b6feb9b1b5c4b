// Stand-in for ML Kit's InputImage under its R8 name (not served): a bitmap or a camera image, with its width (d) and height (e).
package X2

import android.graphics.Bitmap
import android.media.Image
import android.os.SystemClock
import android.util.Log

class a_2 private constructor(val bitmap: Bitmap?, val mediaImage: Image?, val d: Int, val e: Int, val rotationDegrees: Int) {
    constructor(bitmap: Bitmap) : this(bitmap, null, bitmap.width, bitmap.height, 0)

    constructor(image: Image, width: Int, height: Int, rotationDegrees: Int) : this(null, image, width, height, rotationDegrees)

    companion object {
        /** Logs an image entering detection. */
        @JvmStatic
        fun a(format: Int, source: Int, startMs: Long, height: Int, width: Int, byteSize: Int, rotationDegrees: Int) {
            Log.v("InputImage", "format $format source $source ${width}x$height $byteSize bytes rotation $rotationDegrees after ${SystemClock.elapsedRealtime() - startMs} ms")
        }
    }
}
