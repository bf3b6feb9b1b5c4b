/*
 * Checks sharing in three directions: the page's shareData and shareWhatsApp calls, text and
 * images shared in by other apps, and links that leave the portal. Host prints each intent that
 * goes outside the app, with nested intents in braces. This lets the chooser, its wrapped SEND
 * intent and their extras be matched as one string.
 */
package com.dranelio.app

import host.AppHost
import org.junit.Assert.assertTrue
import org.junit.Test

/** Sharing out of the page and into it, and links that leave the portal. */
class ShareTest : AppHost() {
    @Test
    fun pageSharesOut() {
        openPortal()
        // Plain text goes out as text/plain inside a chooser titled Share via.
        assertTrue(step("js shareData {\"text\":\"Hello\"}")
            .contains("CHOOSER android.intent.extra.INTENT={android.intent.action.SEND type=text/plain android.intent.extra.TEXT=Hello} android.intent.extra.TITLE=Share via"))
        assertTrue(step("js shareData {\"text\":\"Pic\",\"imagePath\":\"\$FILES/Pictures/a.jpg\"}")
            .contains("type=image/* android.intent.extra.TEXT=Pic android.intent.extra.STREAM=content://com.dranelio.app.fileprovider/pictures/a.jpg}"))
        // Data that is not JSON only toasts.
        assertTrue(step("js shareData notjson").contains("toast: Invalid share data"))
        // Without WhatsApp installed the call only toasts; once installed, the SEND intent names
        // com.whatsapp.
        assertTrue(step("js shareWhatsApp Hi null").contains("toast: WhatsApp not installed"))
        assertTrue(step("install com.whatsapp\njs shareWhatsApp Hi null")
            .contains("started outside the app: android.intent.action.SEND type=text/plain package=com.whatsapp android.intent.extra.TEXT=Hi"))
    }

    @Test
    fun otherAppsShareIn() {
        openPortal()
        assertTrue(step("share-text Shared words").contains("script: onTextShared(\"Shared words\")"))
        // The shared URI reaches the page JSON-escaped, with each slash written as \/.
        assertTrue(step("share-image content://media/1").contains("script: onImageShared(\"content:\\/\\/media\\/1\")"))
    }

    @Test
    fun linksToOtherAppsLeaveThePortal() {
        openPortal()
        // wa.me links need WhatsApp and tel: needs an app for it; once a dialer is installed, the
        // VIEW intent leaves the app.
        assertTrue(step("link https://wa.me/123").contains("toast: WhatsApp not installed"))
        assertTrue(step("link tel:123").contains("toast: Required application not found"))
        assertTrue(step("install com.android.dialer\nlink tel:123").contains("started outside the app: android.intent.action.VIEW tel:123"))
        // An intent link that no app takes loads its browser_fallback_url when that is a portal
        // https url; a file fallback loads nothing and only toasts.
        assertTrue(step("link intent://scan/#Intent;scheme=zxing;S.browser_fallback_url=https%3A%2F%2Fportal.example%2Fx;end")
            .contains("url: https://portal.example/x"))
        assertTrue(step("link intent://scan/#Intent;scheme=zxing;S.browser_fallback_url=file%3A%2F%2F%2Fsdcard%2Fa.html;end")
            .contains("toast: Required application not found"))
        // Portal links stay in the WebView.
        assertTrue(step("link https://portal.example/other").contains("url: https://portal.example/other"))
    }
}
