package host

import android.app.Activity
import android.content.Context
import android.content.Intent
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.io.ByteArrayOutputStream
import java.io.PrintStream

/** Base of the tests: the app on the start's host, with the stub servers up and their data reset. */
@RunWith(RobolectricTestRunner::class)
abstract class AppHost {
    private val screen = ByteArrayOutputStream()
    lateinit var host: Host

    @Before
    fun startHost() {
        StubServers.start()
        StubServers.reset()
        StubServers.reachable(true)
        provider.CameraProvider.instance.unbindAll()
        camera.Device.show(null)
        playcore.PlayStore.updateInProgress = false
        appupdate.ManagerHolder.instance = null
        // FileProvider keeps each authority's roots, which lie in the previous test's directories.
        (androidx.core.content.FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }.get(null) as HashMap<*, *>).clear()
        host = Host(PrintStream(screen, true))
    }

    /** Takes one action (or several, one a line) and returns what the start printed for it. */
    fun step(actions: String): String {
        screen.reset()
        host.run(actions.lines())
        return screen.toString()
    }

    /** Opens the portal directly, past the splash and onboarding, with the given permissions granted. */
    fun openPortal(vararg granted: String): Activity {
        host.app.getSharedPreferences("app_prefs", Context.MODE_PRIVATE).edit().putBoolean("onboarding_completed", true).commit()
        org.robolectric.Shadows.shadowOf(host.app).grantPermissions(*granted)
        host.open(Intent(host.app, com.dranelio.app.MainActivity::class.java))
        return host.top!!
    }
}
