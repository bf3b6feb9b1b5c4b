package actions

import android.content.Intent
import com.dranelio.app.AttendanceActivity
import com.dranelio.app.MainActivity

/** Opens the native attendance screen for the teacher; the page's userRole goes in as admin_id. */
class ActivityRunnable(
    val activity: MainActivity,
    val teacherId: String,
    val userRole: Int,
    val mode: Int,
) : Runnable {
    override fun run() {
        val intent = Intent(activity, AttendanceActivity::class.java)
            .putExtra("teacher_id", teacherId)
            .putExtra("admin_id", userRole)
        activity.startActivity(intent)
    }
}
