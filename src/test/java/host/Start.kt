package host

import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import java.io.File
import java.io.FileOutputStream
import java.io.PrintStream

/**
 * The start: `./start [FILE]` runs this under Robolectric (the phone here). It starts the stub
 * servers, launches the app and takes the actions of FILE (or standard input) one a line; see Host.
 * Its name keeps it out of the test run; the start script selects it.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class Start {
    @Test
    fun run() {
        val input = File(System.getProperty("start.input") ?: return)
        val output = File(System.getProperty("start.output", "target/start/output.txt")).apply { parentFile?.mkdirs() }
        PrintStream(FileOutputStream(output), true).use { out ->
            StubServers.start()
            val host = Host(out)
            host.launch()
            host.show()
            host.run(input.readLines())
        }
    }
}
