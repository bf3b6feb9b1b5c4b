// Stand-ins for Play In-App Updates' AppUpdateInfo and AppUpdateManager.
package appupdate

import android.app.PendingIntent

/** updateAvailability: 3 = developer-triggered update in progress. */
class AppUpdateInfo(val updateAvailability: Int, val immediateUpdateIntent: PendingIntent?) {
    var flowStarted = false
}

interface AppUpdateManager
