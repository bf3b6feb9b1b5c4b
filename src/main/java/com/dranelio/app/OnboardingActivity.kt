/*
 * Shows three onboarding pages in a ViewPager2 and ends by saving that onboarding is done and
 * opening the portal. The adapter, the page-change callback and the Next listener all get the same
 * page list, and the callback and listener also get this activity. Skip ends onboarding at once
 * through completeOnboarding, the same exit the other path reaches.
 */
package com.dranelio.app

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Button
import androidx.appcompat.app.AppCompatActivity
import androidx.viewpager2.widget.ViewPager2
import app.callbacks.OnboardingAdapter
import app.callbacks.OnboardingItem
import app.callbacks.OnboardingNextListener
import app.callbacks.OnboardingPageCallback

class OnboardingActivity : AppCompatActivity() {

    /**
     * These fields are public so code outside the class can read them, as FirstRunTest does. They
     * are set in onCreate, so reading them earlier throws UninitializedPropertyAccessException.
     */
    lateinit var viewPager: ViewPager2
    lateinit var btnNext: Button
    lateinit var btnSkip: View

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_onboarding)

        viewPager = findViewById(R.id.viewPager)
        btnNext = findViewById(R.id.btnNext)
        btnSkip = findViewById(R.id.btnSkip)

        // The order of this list is the order of the pages. With three entries, index 2 is the
        // last page.
        val pages = listOf(
            OnboardingItem("Your Campus Portal", R.drawable.ic_onboarding,
                "Timetables, results, notices and fees of your school in one app."),
            OnboardingItem("Attendance in Seconds", R.drawable.ic_onboarding,
                "Teachers mark attendance with a quick selfie at the school gate."),
            OnboardingItem("Never Miss an Update", R.drawable.ic_onboarding,
                "Get notified of new notices and messages as soon as they arrive.")
        )

        viewPager.adapter = OnboardingAdapter(pages)
        viewPager.registerOnPageChangeCallback(OnboardingPageCallback(this, pages))
        btnNext.setOnClickListener(OnboardingNextListener(this, pages))
        btnSkip.setOnClickListener { completeOnboarding() }
    }

    /**
     * Saves onboarding_completed before leaving, so on later launches ActionRunnable sends the
     * splash straight to MainActivity. apply writes in the background. Finishing keeps Back from
     * returning to the pages.
     */
    fun completeOnboarding() {
        getSharedPreferences("app_prefs", Context.MODE_PRIVATE).edit()
            .putBoolean("onboarding_completed", true).apply()
        startActivity(Intent(this, MainActivity::class.java))
        finish()
    }
}
