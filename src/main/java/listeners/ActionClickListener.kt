/*
 * Click handler for the welcome screen, with the action picked by mode. Mode 6 opens the
 * onboarding pages and finishes the welcome screen so Back cannot return to it; other modes do
 * nothing.
 */
package listeners

import android.content.Intent
import android.view.View
import com.dranelio.app.OnboardingActivity
import com.dranelio.app.WelcomeActivity

class ActionClickListener(private val mode: Int, private val activity: WelcomeActivity) : View.OnClickListener {
    override fun onClick(v: View?) {
        when (mode) {
            6 -> { // Get Started: on to the onboarding pages
                activity.startActivity(Intent(activity, OnboardingActivity::class.java))
                activity.finish()
            }
        }
    }
}
