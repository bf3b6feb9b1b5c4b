/*
 * Covers how MainActivity starts: the offline screen and its retry, loading the login page with
 * the device cookie, and the exit dialog on back. It also covers the denied-permission path and
 * the GPS-off resolution flow. Host settles after every action, so each assertion sees the
 * activity stack and printed lines after the app's follow-up work.
 */
package com.dranelio.app

import android.Manifest
import android.provider.Settings
import android.webkit.CookieManager
import host.AppHost
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf

/** Jobs 4 and 5: the offline screen and the portal's start. */
class PortalStartTest : AppHost() {
    private val all = arrayOf(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
        Manifest.permission.CAMERA, Manifest.permission.POST_NOTIFICATIONS)

    @Test
    fun offlineShowsNoConnectionAndRetryLeadsOnOnceOnline() {
        // Without a network the portal opens on NoInternetActivity, and retry stays there until
        // the network is back.
        host.network(false)
        assertTrue(openPortal(*all) is NoInternetActivity)
        step("tap btnRetry")
        assertTrue(host.top is NoInternetActivity)
        step("network on\ntap btnRetry")
        assertTrue(host.top is MainActivity)
    }

    @Test
    fun onlineLoadsLoginSetsDeviceCookieAndAsksBeforeExit() {
        val main = openPortal(*all) as MainActivity
        assertEquals("https://portal.example/login.php", shadowOf(main.webView).lastLoadedUrl)
        // The device_id cookie carries the ANDROID_ID that Host writes into secure settings.
        val id = Settings.Secure.getString(main.contentResolver, Settings.Secure.ANDROID_ID)
        assertTrue(CookieManager.getInstance().getCookie("https://portal.example").contains("device_id=$id"))
        step("link https://portal.example/home.php")
        // After one navigation the first back brings no dialog; the second one asks before exit.
        assertFalse(step("back").contains("dialog:"))
        assertTrue(step("back").contains("dialog: Exit Campus Portal"))
        assertFalse(step("tap \"Stay\"").contains("dialog:"))
        assertFalse(main.isFinishing)
        // Exit finishes MainActivity, so Host drops it and no activity is left.
        step("back\ntap \"Exit\"")
        assertNull(host.top)
    }

    @Test
    fun deniedPermissionShowsToastThenAppSettings() {
        // No permissions are granted, so the request stays pending; deny toasts and loads no page,
        // and 3000 ms later the app's settings screen opens and the activity is gone.
        openPortal()
        val denied = step("deny")
        assertTrue(denied.contains("toast: Permissions Required"))
        assertFalse(denied.contains("url:"))
        assertTrue(step("wait 3000").contains("started outside the app: android.settings.APPLICATION_DETAILS_SETTINGS package:com.dranelio.app"))
        assertNull(host.top)
    }

    @Test
    fun gpsOffAsksResolutionThenLoginOnOkOrViaDialogOnceOn() {
        // With GPS off the activity starts a resolution intent sender; cancelling it shows the
        // Location Required dialog, whose ENABLE starts the sender again.
        host.gps(false)
        val main = openPortal(*all) as MainActivity
        assertNotNull(shadowOf(main).lastIntentSenderRequest)
        assertTrue(step("result CANCELED").contains("dialog: Location Required"))
        assertTrue(step("tap \"ENABLE\"").contains("started an intent sender"))
        step("result CANCELED")
        // Once GPS is on, ENABLE loads the login page instead.
        assertTrue(step("gps on\ntap \"ENABLE\"").contains("url: https://portal.example/login.php"))
        main.webView.loadUrl("https://portal.example/home.php")
        // Switching GPS off while on another page asks again, and an OK result goes back to the
        // login page.
        assertTrue(step("gps off").contains("started an intent sender"))
        assertTrue(step("result OK").contains("url: https://portal.example/login.php"))
    }
}
