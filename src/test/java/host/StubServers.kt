package host

import java.io.File
import java.net.InetSocketAddress
import java.util.concurrent.TimeUnit

/**
 * Runs stubs/server/stub_server.py, the stand-in for portal.example and attendance-server.example,
 * on 127.0.0.1:443. The JVM resolves both names to it through -Djdk.net.hosts.file and trusts its
 * certificate through the trust store the server writes into its work folder (pom.xml argLine).
 */
object StubServers {
    val dir = File(System.getProperty("stub.server.dir", "target/stub-server"))
    private val script = File(System.getProperty("project.dir", "."), "stubs/server/stub_server.py")

    /**
     * Starts the server unless this JVM has (another test class's sandbox may have, so the process is
     * kept in the system properties). It ends with the JVM: the server stops when its standard input closes.
     */
    fun start() {
        if (System.getProperties()["stub.server.process"] != null) return
        dir.mkdirs()
        val started = ProcessBuilder("python3", script.path, dir.path).redirectErrorStream(true).start()
        val ready = started.inputStream.bufferedReader().readLine()
        check(ready == "ready") { "stub server did not start: $ready" }
        System.getProperties()["stub.server.process"] = started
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
