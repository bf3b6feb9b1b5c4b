// Stand-in for CameraX's use-case builders (merged Preview/ImageCapture/ImageAnalysis.Builder; library internals): 6 Preview, 5 ImageCapture, 4 ImageAnalysis.
package config

import app.tasks.OptionsConverter
import camera.ImageCapture

class UseCaseBuilder(val kind: Int) {
    class Options {
        val map = LinkedHashMap<String, Any?>()

        fun insertOption(option: String, value: Any?) {
            map[option] = value
        }
    }

    val options = Options()

    /** The ImageCapture use case (the code builds only kind 5). */
    fun build() = ImageCapture(OptionsConverter.convert(options))
}
