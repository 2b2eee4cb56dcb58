/*
 * Shows the onboarding pager with one download page. Finishing the page's work finishes this
 * activity, which returns to the main screen below it.
 */
package it.paologodino.busuniversal

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentPagerAdapter
import app.stops.OnboardingDownloadFragment
import app.stops.OnboardingPager
import it.paologodino.busmilano.R

/**
 * Shows the onboarding pages; finishing it returns to the main screen.
 */
class OnboardingActivity : AppCompatActivity() {
    lateinit var pager: OnboardingPager

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_onboarding)
        pager = findViewById(R.id.pager)
        // One page. BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT lets only the visible page reach the
        // resumed state.
        pager.adapter = object : FragmentPagerAdapter(supportFragmentManager, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
            override fun getCount() = 1
            override fun getItem(position: Int): Fragment = OnboardingDownloadFragment()
        }
        // Set after the adapter, taking the starting page from
        // OnboardingDownloadFragment.initialPage.
        pager.currentItem = OnboardingDownloadFragment.initialPage
    }
}
