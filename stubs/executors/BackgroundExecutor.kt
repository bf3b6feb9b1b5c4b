// Stand-in for ML Kit's background executor singleton (library internal): one daemon thread.
package executors

import java.util.concurrent.Executor
import java.util.concurrent.Executors

class BackgroundExecutor private constructor() {
    companion object {
        @JvmField val INSTANCE: Executor = Executors.newSingleThreadExecutor { r ->
            Thread(r, "mlkit-background").apply { isDaemon = true }
        }
    }
}
