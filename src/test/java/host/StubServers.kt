package host

import java.io.File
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

    fun start() {
        if (process?.isAlive == true) return
        dir.mkdirs()
        val started = ProcessBuilder("python3", script.path, dir.path).redirectErrorStream(true).start()
        val ready = started.inputStream.bufferedReader().readLine()
        check(ready == "ready") { "stub server did not start: $ready" }
        process = started
        Runtime.getRuntime().addShutdownHook(Thread { started.destroy() })
    }

    fun stop() {
        process?.let { it.destroy(); it.waitFor(5, TimeUnit.SECONDS) }
        process = null
    }

    /** Puts a data file (releases.json, schools.json) in the server's work folder, over the shipped one. */
    fun data(name: String, json: String) = File(dir, name).writeText(json)

    fun reset() {
        File(dir, "releases.json").delete()
        File(dir, "schools.json").delete()
        File(dir, "submissions.jsonl").delete()
    }

    fun submissions(): List<String> = File(dir, "submissions.jsonl").takeIf { it.exists() }?.readLines() ?: emptyList()
}
