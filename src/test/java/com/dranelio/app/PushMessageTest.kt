/*
 * Checks that the push token reaches the page and the fcm_token cookie. It also checks how a push
 * message is split: its data goes to the page, while its title and body become a notification.
 * Tapping a notification opens its portal url, but a url on another host is not loaded.
 */
package com.dranelio.app

import android.Manifest
import android.app.Notification
import android.app.NotificationManager
import android.webkit.CookieManager
import com.google.firebase.messaging.FirebaseMessaging
import host.AppHost
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf

/** The push token and push messages. */
class PushMessageTest : AppHost() {
    @Test
    fun tokenReachesPageAndCookieAndPushOpensOnlyPortalUrls() {
        val main = openPortal(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.CAMERA, Manifest.permission.POST_NOTIFICATIONS) as MainActivity
        val web = shadowOf(main.webView)
        // The token the messaging library returns is the one expected in both the page call and
        // the cookie.
        val token = FirebaseMessaging.getInstance().token.result
        assertTrue(web.lastEvaluatedJavascript.contains("onFcmTokenReceived('$token')"))
        assertTrue(CookieManager.getInstance().getCookie("https://portal.example").contains("fcm_token=$token"))

        // Host turns the push into a start of PortalMessagingService, with each data key as an
        // extra and title and body as notification extras.
        step("push {\"title\":\"Notice\",\"body\":\"School closed\",\"data\":{\"type\":\"notice\",\"id\":\"7\"}}")
        val data = JSONObject(web.lastEvaluatedJavascript.removePrefix("onFcmMessageReceived(").removeSuffix(")"))
        // Only the two data keys reach the page; title and body are left out of the object.
        assertEquals(2, data.length())
        assertEquals("notice", data.getString("type"))
        assertEquals("7", data.getString("id"))
        val shown = shadowOf(host.app.getSystemService(NotificationManager::class.java)).allNotifications.single()
        assertEquals("Notice", shown.extras.getString(Notification.EXTRA_TITLE))
        assertEquals("School closed", shown.extras.getString(Notification.EXTRA_TEXT))

        assertTrue(step("js getFcmToken").contains("onFcmTokenReceived('$token')"))
        assertTrue(step("push {\"data\":{\"url\":\"https://portal.example/notices.php\"}}\ntap-notification")
            .contains("url: https://portal.example/notices.php"))
        // The url on another host loads nothing, and MainActivity stays on top.
        assertFalse(step("push {\"data\":{\"url\":\"https://evil.example/x\"}}\ntap-notification").contains("url:"))
        assertTrue(host.top === main)
    }
}
