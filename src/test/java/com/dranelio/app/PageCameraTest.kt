/*
 * Drives the page's camera, gallery and file chooser calls through step actions and checks what
 * reaches the page. It also checks how MainActivity answers the WebView's camera permission
 * request. Each test opens the portal with every permission in all granted. A later
 * denyPermissions on CAMERA is therefore what brings up the system prompt. The step output is then
 * searched for the script, toast, started-intent and prompt lines that Host prints.
 */
package com.dranelio.app

import android.Manifest
import android.net.Uri
import android.webkit.PermissionRequest
import android.webkit.WebView
import host.AppHost
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import java.io.File

/** The page's camera, gallery, file chooser and camera permission. */
class PageCameraTest : AppHost() {
    /**
     * The location, camera and notification permissions; with all of them granted, openPortal does
     * not stop at a pending permission request.
     */
    private val all = arrayOf(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
        Manifest.permission.CAMERA, Manifest.permission.POST_NOTIFICATIONS)

    private fun sent(actions: String) = step(actions).replace("\\/", "/")

    @Test
    fun openCameraSendsCapturedPathOrToastsWhenDenied() {
        val activity = openPortal(*all) as MainActivity
        // The capture app is outside the package, so Host prints the IMAGE_CAPTURE intent together
        // with its output URI under the file provider's pictures path.
        assertTrue(step("js openCamera").contains("IMAGE_CAPTURE output=content://com.dranelio.app.fileprovider/pictures/"))
        val out = sent("result OK")
        // The OK result goes to that capture intent, and onImageCaptured carries the file path
        // that the activity holds in photoPath.
        assertTrue(out.contains("\"onImageCaptured\", {\"path\":\"${activity.photoPath}\",\"status\":\"success\"}"))
        assertTrue(File(activity.photoPath!!).exists())
        // A cancelled capture sends nothing to the page.
        assertFalse(step("js openCamera\nresult CANCELED").contains("onImageCaptured"))

        // With CAMERA revoked, openCamera asks for it first; deny ends in a toast, while grant
        // goes on to the capture intent within the same step.
        shadowOf(host.app).denyPermissions(Manifest.permission.CAMERA)
        assertTrue(step("js openCamera").contains("asks permissions: android.permission.CAMERA"))
        assertTrue(step("deny").contains("toast: Camera permission denied"))
        assertTrue(step("js openCamera\ngrant").contains("IMAGE_CAPTURE"))
    }

    @Test
    fun galleryAndFileChooserHandPickedUrisToPage() {
        openPortal(*all)
        assertTrue(sent("js pickFromGallery\nresult OK content://media/7")
            .contains("\"onImageSelected\", {\"uri\":\"content://media/7\",\"status\":\"success\"}"))
        // Several URIs reach the file input's callback as ClipData and one as plain data, and Host
        // prints the array joined by commas.
        assertTrue(step("choose-file multiple\nresult OK content://m/1 content://m/2").contains("got: content://m/1, content://m/2\n"))
        assertTrue(step("choose-file\nresult OK content://m/3").contains("got: content://m/3\n"))
        // An OK result with no URI gives the page the camera file's content URI, with a JPEG_
        // name, and a cancelled one gives the callback null.
        assertTrue(step("choose-file\nresult OK").contains("got: content://com.dranelio.app.fileprovider/pictures/JPEG_"))
        assertTrue(step("choose-file\nresult CANCELED").contains("got: null\n"))
    }

    @Test
    fun pageCameraRequestIsGrantedOnlyWithCameraPermission() {
        openPortal(*all)
        val web = host.top!!.findViewById<WebView>(R.id.webview)
        val granted = ArrayList<String>()
        // A request for both audio and video capture; grant records what the app hands back.
        val request = object : PermissionRequest() {
            override fun getOrigin() = Uri.parse("https://portal.example")
            override fun getResources() = arrayOf(RESOURCE_AUDIO_CAPTURE, RESOURCE_VIDEO_CAPTURE)
            override fun grant(resources: Array<String>) { granted += resources }
            override fun deny() {}
        }
        shadowOf(web).webChromeClient.onPermissionRequest(request)
        // With CAMERA held, only video capture is granted and audio is left out.
        assertEquals(listOf(PermissionRequest.RESOURCE_VIDEO_CAPTURE), granted)

        granted.clear()
        shadowOf(host.app).denyPermissions(Manifest.permission.CAMERA)
        shadowOf(web).webChromeClient.onPermissionRequest(request)
        // wait 0 lets no time pass, but the settle after the action still picks up the permission
        // prompt; until it is answered nothing is granted.
        assertTrue(step("wait 0").contains("asks permissions: android.permission.CAMERA"))
        assertTrue(granted.isEmpty())
    }
}
