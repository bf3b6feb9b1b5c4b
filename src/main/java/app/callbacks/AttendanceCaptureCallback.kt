package app.callbacks

import app.tasks.MultiTaskRunnable
import camera.CameraException
import camera.ImageCapture
import camera.ImageProxy
import com.dranelio.app.AttendanceActivity
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.MultipartBody
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody

/**
 * The attendance photo: on capture the loading overlay shows and the JPEG goes to the server with the teacher, the school
 * and the last location; AttendanceCallback mode 1 handles the answer. A capture error shows "Capture Failed".
 */
class AttendanceCaptureCallback(val activity: AttendanceActivity) : ImageCapture.OnImageCapturedCallback() {
    override fun onCaptureSuccess(image: ImageProxy) {
        activity.runOnUiThread(AttendanceUiTask(activity, 1))
        val buffer = image.proxy.getImage()!!.planes[0].buffer
        val photo = ByteArray(buffer.remaining()).also { buffer.get(it) }
        image.close()

        val location = activity.lastLocation
        val body = MultipartBody.Builder()
            .setType(MultipartBody.FORM)
            .addFormDataPart("teacher_id", activity.teacherId)
            .addFormDataPart("admin_id", activity.adminId.toString())
            .addFormDataPart("latitude", (location?.latitude ?: 0.0).toString())
            .addFormDataPart("longitude", (location?.longitude ?: 0.0).toString())
            .addFormDataPart("photo", "attendance.jpg", photo.toRequestBody("image/jpeg".toMediaType()))
            .build()
        val request = Request.Builder()
            .url("https://attendance-server.example/api/attendance/submit.php")
            .post(body)
            .build()
        OkHttpClient().newCall(request).enqueue(AttendanceCallback(activity, 1))
    }

    override fun onError(exception: CameraException) {
        activity.runOnUiThread(MultiTaskRunnable(activity, 13, exception))
    }
}
