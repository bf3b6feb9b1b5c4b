package host

import java.io.File
import java.io.IOException
import java.net.InetSocketAddress
import java.net.Socket
import java.util.concurrent.TimeUnit

/**
 * Runs stubs/server/stub_server.py, the stand-in for portal.example and attendance-server.example,
 * on 127.0.0.1:443. The JVM resolves both names to it through -Djdk.net.hosts.file and trusts its
 * certificate through the trust store the server writes into its work folder (pom.xml argLine).
 */
object StubServers {
    val dir = File(System.getProperty("stub.server.dir", "target/stub-server"))
    private val script = File(System.getProperty("project.dir", "."), "stubs/server/stub_server.py")
    private var process: Process? = null

    /** Starts the server unless one already answers on 127.0.0.1:443 (another test class or run started it). */
    fun start() {
        if (running()) return
        dir.mkdirs()
        val started = ProcessBuilder("python3", script.path, dir.path).redirectErrorStream(true).start()
        val ready = started.inputStream.bufferedReader().readLine()
        check(ready == "ready") { "stub server did not start: $ready" }
        process = started
    }

    private fun running() = try {
        Socket().use { it.connect(InetSocketAddress("127.0.0.1", 443), 500) }
        true
    } catch (e: IOException) {
        false
    }

    /** Puts a data file (releases.json, schools.json) in the server's work folder, over the shipped one. */
    fun data(name: String, json: String) = File(dir, name).writeText(json)

    fun reset() {
        File(dir, "releases.json").delete()
        File(dir, "schools.json").delete()
        File(dir, "submissions.jsonl").delete()
    }

    private val direct = java.net.ProxySelector.getDefault()

    /** off: this JVM's connections go through a closed port, as if the servers were down (without stopping the shared one); on: direct again. */
    fun reachable(on: Boolean) = java.net.ProxySelector.setDefault(if (on) direct else java.net.ProxySelector.of(InetSocketAddress("127.0.0.1", 1)))

    fun submissions(): List<String> = File(dir, "submissions.jsonl").takeIf { it.exists() }?.readLines() ?: emptyList()
}
