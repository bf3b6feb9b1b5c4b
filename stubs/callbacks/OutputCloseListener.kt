// Stand-in for CameraX DefaultSurfaceProcessor's close-request listener (a lambda class): the closed output leaves the processor and its renderer.
package callbacks

import androidx.core.util.Consumer
import camera.SurfaceOutputEvent
import processing.SurfaceOutput
import processing.SurfaceProcessor

class OutputCloseListener(val processor: SurfaceProcessor, val mode: Int, val output: SurfaceOutput) : Consumer<SurfaceOutputEvent> {
    override fun accept(event: SurfaceOutputEvent) {
        processor.outputSurfaces.remove(output)?.let { processor.renderer.outputSurfaces.remove(it) }
    }
}
