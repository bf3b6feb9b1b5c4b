/*
 * Drives the attendance screen through AppHost steps. Each step returns a text dump of the screen,
 * which the tests search. Location fixes and synthetic camera frames are fed in, and the stub
 * server's records and the dialogs are checked.
 */
package com.dranelio.app

import android.Manifest
import android.graphics.Bitmap
import android.graphics.Color
import host.AppHost
import host.StubServers
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf

/** The attendance screen (settings, geofence, smile check, submission and its answers). */
class AttendanceTest : AppHost() {
    /** A 64x64 frame: [top] brightness above, [bottom] below (the face model's smile measure). */
    private fun frame(top: Int, bottom: Int) = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888).apply {
        // The whole bitmap is filled with the top grey first. setPixels then overwrites rows 32 to
        // 63: stride 64, x 0, y 32, a 64 by 32 block.
        eraseColor(Color.rgb(top, top, top))
        // IntArray(64 * 32) holds exactly the 2048 pixels of the lower half.
        setPixels(IntArray(64 * 32) { Color.rgb(bottom, bottom, bottom) }, 0, 64, 0, 32, 64, 32)
    }

    private fun show(frame: Bitmap): String {
        camera.Device.show(frame)
        return step("wait 0")
    }

    /** Lets time pass until the screen shows [text] (the capture and the upload run off the main thread). */
    private fun until(text: String): String {
        // This takes at most 61 steps of 100 ms, so 6.1 s of step time. The last output is
        // returned whether it has the text or not, and the caller's assertion decides.
        var out = step("wait 100")
        repeat(60) { if (!out.contains(text)) out = step("wait 100") }
        return out
    }

    @Test
    fun smilingTeacherInsideRadiusIsAuthenticated() {
        openPortal(Manifest.permission.CAMERA, Manifest.permission.ACCESS_FINE_LOCATION)
        assertTrue(step("js openNativeAttendance T100 7").contains("activity: AttendanceActivity"))
        assertTrue(until("WAITING FOR GPS...").contains("WAITING FOR GPS..."))
        val screen = host.top as AttendanceActivity
        // The fix at 28.7, 77.3 is reported as OUTSIDE and the one at 28.614, 77.2091 as VERIFIED,
        // so the later frames are checked with the teacher inside the fence.
        assertTrue(step("location 28.7 77.3").contains("GPS: OUTSIDE"))
        assertTrue(step("location 28.614 77.2091").contains("GPS: VERIFIED"))

        // A flat grey frame (128 over 128) leaves the outline red. A bright top over a dark bottom
        // (230 over 40) turns it green and asks for a smile. A dark top over a bright bottom (20
        // over 240) passes.
        assertTrue(show(frame(128, 128)).contains("GEOFENCING ACTIVE"))
        assertEquals(R.drawable.face_outline_red, shadowOf(screen.faceGuide.background).createdFromResId)
        assertTrue(show(frame(230, 40)).contains("PLEASE KEEP SMILE"))
        assertEquals(R.drawable.face_outline_green, shadowOf(screen.faceGuide.background).createdFromResId)
        assertTrue(show(frame(20, 240)).contains("YOU LOOK GREAT!"))
        // until is needed because the capture and the upload finish off the main thread.
        assertTrue(until("dialog: Authenticated").contains("dialog: Authenticated | Attendance marked for T100 | OK"))
        // single() shows that exactly one submission reached the server. It carries the verified
        // fix, not the outside one.
        assertTrue(StubServers.submissions().single().contains("\"latitude\": \"28.614\", \"longitude\": \"77.2091\""))
        assertTrue(step("tap button1").contains("activity: MainActivity"))
        // The closed screen's clock and GPS status no longer change.
        screen.timeText.text = ""
        // After the screen closes, the fix moves and 61 s pass. Both texts staying blank shows
        // that the closed screen no longer updates its clock or GPS status.
        screen.tvGpsStatus.text = ""
        step("location 28.7 77.3\nwait 61000")
        assertEquals("", screen.timeText.text.toString() + screen.tvGpsStatus.text)
    }

    @Test
    fun refusalShowsServerMessageAndUnreachableServerShowsNetworkError() {
        openPortal()
        // With nothing granted, the screen first asks for the camera and fine location
        // permissions.
        assertTrue(step("js openNativeAttendance T999 7").contains("asks permissions: android.permission.CAMERA, android.permission.ACCESS_FINE_LOCATION"))
        step("grant\nlocation 28.6139 77.209")
        show(frame(20, 240))
        // The server's refusal text appears in a Notice dialog with a RETRY button.
        assertTrue(until("dialog: Notice").contains("dialog: Notice | Teacher not registered with this school | RETRY"))

        // Tapping RETRY and turning the servers off makes the next submission fail on the network,
        // which is shown as "Network Error".
        step("tap button1\nservers off")
        try {
            show(frame(20, 240))
            assertTrue(until("Network Error").contains("dialog: Notice | Network Error | RETRY"))
        } finally {
            // The servers are turned back on in finally, so their off state does not outlast this
            // test even when an assertion fails.
            step("servers on")
        }
    }
}
