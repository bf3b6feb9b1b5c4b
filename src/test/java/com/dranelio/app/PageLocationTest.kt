/*
 * Feeds location fixes and GPS switches in through Host and checks what the page's location calls
 * send back. With no earlier fix, getLocation waits for the next fix and sends only that one, then
 * answers later calls from the last fix. startLocation keeps sending fixes until stopLocation, and
 * switching GPS off opens the system location settings.
 */
package com.dranelio.app

import android.Manifest
import host.AppHost
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

/** The page's location calls and the GPS switch. */
class PageLocationTest : AppHost() {
    @Test
    fun getStartStopLocationAndGpsSwitch() {
        openPortal(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.CAMERA, Manifest.permission.POST_NOTIFICATIONS)
        // No fix yet: get waits for the next one and sends only that.
        val first = step("js getLocation\nlocation 10.5 20.5\nlocation 11.5 21.5")
        assertTrue(first.contains("\"onLocationReceived\", {\"lat\":10.5,\"lng\":20.5,\"status\":\"success\"}"))
        assertFalse(first.contains("\"lat\":11.5"))
        // A fix is already known here, so getLocation answers at once with the last one, 11.5 and
        // 21.5.
        assertTrue(step("js getLocation").contains("{\"lat\":11.5,\"lng\":21.5,"))
        assertTrue(step("js startLocation\nlocation 12.5 22.5").contains("{\"lat\":12.5,\"lng\":22.5,"))
        assertFalse(step("js stopLocation\nlocation 13.5 23.5").contains("onLocationReceived"))
        assertTrue(step("gps off").contains("started outside the app: android.settings.LOCATION_SOURCE_SETTINGS"))
        // Turning GPS back on starts nothing.
        assertFalse(step("gps on").contains("started"))
    }
}
