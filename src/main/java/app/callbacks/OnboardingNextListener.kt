/*
 * Click handler for the next button: it moves the ViewPager forward one page, and on the last page
 * it finishes onboarding instead.
 */
package app.callbacks

import android.view.View
import com.dranelio.app.OnboardingActivity

class OnboardingNextListener(private val activity: OnboardingActivity, private val pages: List<OnboardingItem>) : View.OnClickListener {
    override fun onClick(v: View?) {
        val currentItem = activity.viewPager.currentItem
        // With 3 pages, positions 0 and 1 advance and position 2 completes; an empty list
        // completes at once.
        if (currentItem < pages.size - 1) {
            activity.viewPager.currentItem = currentItem + 1
        } else {
            activity.completeOnboarding()
        }
    }
}
