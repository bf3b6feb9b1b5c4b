/*
 * Runs one splash-screen step picked by mode. Mode 18 reads the onboarding_completed flag from
 * app_prefs, opens WelcomeActivity or MainActivity to match, and closes the splash. Any other mode
 * does nothing.
 */
package app.tasks

import android.content.Context
import android.content.Intent
import com.dranelio.app.MainActivity
import com.dranelio.app.SplashActivity
import com.dranelio.app.WelcomeActivity

class ActionRunnable(private val mode: Int, private val activity: SplashActivity) : Runnable {
    override fun run() {
        when (mode) {
            18 -> { // Splash finished: first run goes to Welcome, later runs straight to the portal
                val prefs = activity.getSharedPreferences("app_prefs", Context.MODE_PRIVATE)
                // The flag defaults to false, so an install that has never saved it counts as a
                // first run. OnboardingActivity.completeOnboarding is what sets it to true.
                val next = if (prefs.getBoolean("onboarding_completed", false)) {
                    MainActivity::class.java
                } else {
                    WelcomeActivity::class.java
                }
                activity.startActivity(Intent(activity, next))
                // Finishing the splash takes it off the back stack, so Back from the next screen
                // cannot return to it.
                activity.finish()
            }
        }
    }
}
