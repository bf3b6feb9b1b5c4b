/*
 * Checks when the in-app review runs and that an update already in progress is resumed once.
 * Review success is read from the has_rated flag in app_prefs. It is set only once the Play Store
 * package is installed, either on the page's request or on a start three days after install, but
 * not one day after.
 */
package com.dranelio.app

import android.content.Context
import host.AppHost
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

/** The in-app review and the in-app update's resume, against the Play Store stand-in. */
class ReviewUpdateTest : AppHost() {
    /**
     * A getter, so each use reads the current host's app.
     */
    private val prefs get() = host.app.getSharedPreferences("app_prefs", Context.MODE_PRIVATE)

    @Test
    fun reviewOnRequestAndTwoDaysAfterInstall() {
        openPortal()
        // Without the Play Store package the review fails and has_rated stays unset.
        assertTrue(step("log PlayCore").contains("onError(-9)")) // the update check finds no Play Store either
        assertTrue(step("js askForRating\nlog Rating").contains("Review Error(-1): The Play Store app is either not installed"))
        assertFalse(prefs.contains("has_rated"))
        step("install com.android.vending\njs askForRating")
        assertTrue(prefs.getBoolean("has_rated", false))

        prefs.edit().remove("has_rated").commit()
        step("days-installed 1")
        openPortal()
        assertFalse(prefs.contains("has_rated"))
        step("days-installed 3")
        openPortal()
        assertTrue(prefs.getBoolean("has_rated", false))
        // Consumes the log lines seen so far, so the next look shows only the later start, which
        // asks for no review once has_rated is set.
        step("log PlayCore")
        openPortal()
        assertFalse(step("log PlayCore").contains("requestInAppReview"))
    }

    @Test
    fun updateInProgressResumesOnce() {
        step("install com.android.vending")
        openPortal()
        assertFalse(step("launch\nwait 2000").contains("market://"))
        val out = step("update-in-progress\nlaunch\nwait 2000")
        // Each launch waits 2000 ms; only after update-in-progress is the market page opened,
        // once, so splitting on it gives two parts.
        assertEquals(2, out.split("started outside the app: android.intent.action.VIEW market://details?id=com.dranelio.app").size)
    }
}
