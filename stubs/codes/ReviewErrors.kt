// Stand-in for Play In-App Review's error-code tables (message and documentation anchor per code).
package codes

object ReviewErrors {
    val messages = mapOf(-1 to "The Play Store app is either not installed or not the official version.")
    val anchors = mapOf(-1 to "ERROR_PLAY_STORE_NOT_FOUND")
}
