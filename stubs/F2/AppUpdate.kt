// Stand-ins for Play In-App Updates' AppUpdateInfo (a_2) and AppUpdateManager (e_2) under their obfuscated names.
package F2

import android.app.PendingIntent

/** a = updateAvailability (3 = developer-triggered update in progress), b = immediate-update intent, c = flow started. */
class a_2(val a: Int, val b: PendingIntent?) {
    var c = false
}

interface e_2
