// Stand-in for ML Kit's InputImage (not served): a bitmap or a camera image, with its width and height.
package face

import android.graphics.Bitmap
import android.media.Image
import android.os.SystemClock
import android.util.Log

class InputImage private constructor(val bitmap: Bitmap?, val mediaImage: Image?, val width: Int, val height: Int, val rotationDegrees: Int) {
    constructor(bitmap: Bitmap) : this(bitmap, null, bitmap.width, bitmap.height, 0)

    constructor(image: Image, width: Int, height: Int, rotationDegrees: Int) : this(null, image, width, height, rotationDegrees)

    companion object {
        /** Logs an image entering detection. */
        @JvmStatic
        fun logImage(format: Int, source: Int, startMs: Long, height: Int, width: Int, byteSize: Int, rotationDegrees: Int) {
            Log.v("InputImage", "format $format source $source ${width}x$height $byteSize bytes rotation $rotationDegrees after ${SystemClock.elapsedRealtime() - startMs} ms")
        }
    }
}
