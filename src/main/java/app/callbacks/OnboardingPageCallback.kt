/*
 * Updates the onboarding buttons whenever a page is selected, switching to a finish state on the
 * last page.
 */
package app.callbacks

import androidx.viewpager2.widget.ViewPager2
import android.view.View
import com.dranelio.app.OnboardingActivity

class OnboardingPageCallback(private val activity: OnboardingActivity, private val pages: List<OnboardingItem>) : ViewPager2.OnPageChangeCallback() {
    override fun onPageSelected(position: Int) {
        if (position == pages.size - 1) {
            activity.btnNext.text = "Get Started"
            // INVISIBLE, unlike GONE, keeps the button's space, so the layout does not shift on
            // the last page.
            activity.btnSkip.visibility = View.INVISIBLE
        } else {
            activity.btnNext.text = "Next"
            activity.btnSkip.visibility = View.VISIBLE
        }
    }
}
