/*
 * Walks a fresh install from the splash through the welcome screen and the onboarding pages into
 * the portal. It then relaunches to check that the splash now goes straight to a new MainActivity.
 */
package com.dranelio.app

import android.view.View
import host.AppHost
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

/** Jobs 1-3: the splash, the welcome screen and the onboarding pages lead into the portal. */
class FirstRunTest : AppHost() {
    @Test
    fun splashWelcomeOnboardingThenStraightToPortal() {
        host.launch()
        assertEquals(SplashActivity::class.java, host.top!!.javaClass)
        assertTrue(host.texts(host.top!!.window.decorView).contains("Version 1.0"))
        // 2000 ms of step time lets the splash move on to the next screen.
        step("wait 2000")
        assertEquals(WelcomeActivity::class.java, host.top!!.javaClass)

        assertTrue(step("tap btnGetStarted").contains("Your Campus Portal"))
        // Two taps on Next reach index 2, the last page, where Next reads "Get Started" and Skip
        // is invisible. A third tap ends onboarding.
        step("tap btnNext\ntap btnNext")
        val onboarding = host.top as OnboardingActivity
        assertEquals(2, onboarding.viewPager.currentItem)
        assertEquals("Get Started", onboarding.btnNext.text.toString())
        assertEquals(View.INVISIBLE, onboarding.btnSkip.visibility)
        step("tap btnNext")
        val portal = host.top as MainActivity
        // The onboarding activity finishing shows it left the back stack on the way to the portal.
        assertTrue(onboarding.isFinishing)

        step("launch")
        assertEquals(SplashActivity::class.java, host.top!!.javaClass)
        step("wait 2000")
        // A MainActivity different from the first one proves that the second launch skipped the
        // welcome screen and the onboarding pages.
        assertTrue(host.top is MainActivity && host.top !== portal)
    }
}
