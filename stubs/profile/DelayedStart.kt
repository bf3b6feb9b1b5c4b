// Stand-in for profileinstaller's delayed profile write (a lambda class): there is no ART profile to install on this host.
package profile

import android.content.Context

class DelayedStart(val context: Context, val mode: Int) : Runnable {
    override fun run() {}
}
