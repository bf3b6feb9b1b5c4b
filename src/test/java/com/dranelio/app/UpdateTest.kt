/*
 * Checks the version check against the releases.json that StubServers serves. Version code 1 stays
 * on MainActivity, while a newer code opens UpdateActivity with the names and changelog. That
 * screen drives a DownloadManager request through progress, failure or completion, and on
 * completion opens the APK for install. A forced release hides the close button.
 */
package com.dranelio.app

import android.view.View
import host.AppHost
import host.StubServers
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

/** The version check opens the update screen, which downloads the release and installs it. */
class UpdateTest : AppHost() {
    /**
     * Serves a parent-staff entry with the given version code, name 1.code, force flag and APK
     * url.
     */
    private fun release(code: Int, forced: Boolean) = StubServers.data("releases.json",
        """{"parent-staff": {"version_code": $code, "version_name": "1.$code", "force_update": $forced, "changelog": "New timetable",
        "update_url": "https://portal.example/downloads/campus-portal-1.$code.apk"}}""")

    private fun portalAfterCheck(): String {
        openPortal()
        // The check has landed within 3000 ms of opening, and the returned text shows the screen
        // at that point.
        return step("wait 3000")
    }

    @Test
    fun newerReleaseIsDownloadedAndInstalled() {
        release(1, false)
        portalAfterCheck()
        assertTrue(host.top is MainActivity)

        release(2, false)
        val screen = portalAfterCheck()
        assertTrue(screen, host.top is UpdateActivity)
        assertTrue(screen, screen.contains("Latest version: 1.2 | Current version: 1.0 | New timetable"))
        // Progress 40 is set as 400 of 1000 bytes, so the screen shows 40%.
        val progress = step("tap btnUpdateNow\ndownload progress 40\nwait 3000")
        assertTrue(progress, progress.contains("40%"))
        // complete writes the served APK to the request's destination and broadcasts completion;
        // the app then opens it as a package archive and MainActivity is back on top.
        val done = step("download complete\nwait 3000")
        assertTrue(done, done.contains("started outside the app: android.intent.action.VIEW content://com.dranelio.app.fileprovider/"))
        assertTrue(done, done.contains("dranelio_update.apk type=application/vnd.android.package-archive"))
        assertTrue(host.top is MainActivity)
    }

    @Test
    fun failedDownloadOffersRetryAndOnlyUnforcedUpdatesClose() {
        release(3, true)
        portalAfterCheck()
        // The forced release hides btnClose, and a failed download turns the button into RETRY
        // UPGRADE.
        assertEquals(View.GONE, host.find("btnClose")!!.visibility)
        assertTrue(step("tap btnUpdateNow\ndownload fail\nwait 3000").contains("RETRY UPGRADE"))

        release(4, false)
        portalAfterCheck()
        step("tap btnClose")
        assertTrue(host.top is MainActivity)
    }
}
