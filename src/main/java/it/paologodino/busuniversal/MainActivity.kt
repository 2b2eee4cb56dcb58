/*
 * The launcher screen. Its navigation bar swaps fragments into the content frame. The first
 * creation shows the favourites. When the stops database file is missing, it also starts the
 * onboarding activity over itself to download the file.
 */
package it.paologodino.busuniversal

import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import app.stops.ManageFragment
import app.stops.MapFragment
import app.stops.StopsMapFragment
import app.stops.StopsFragment
import app.stops.data.AppSettings
import it.paologodino.busmilano.R

/**
 * The launcher: a title, the content frame and a bar that puts each screen into the frame. Without
 * the stops database the onboarding opens first to download it.
 */
class MainActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        // Each navigation item builds a new fragment and replaces whatever the content frame
        // holds.
        findViewById<View>(R.id.navFavorites).setOnClickListener { show(StopsFragment.newInstance(null)) }
        findViewById<View>(R.id.navStopsMap).setOnClickListener { show(StopsMapFragment.newInstance(null, null, null)) }
        findViewById<View>(R.id.navPlaceMap).setOnClickListener { show(MapFragment()) }
        findViewById<View>(R.id.navManage).setOnClickListener { show(ManageFragment()) }
        // Only on first creation; after recreation the fragment manager restores the fragment that
        // was shown.
        if (savedInstanceState == null) {
            show(StopsFragment.newInstance(null))
        }
        // Checks only that the file exists. The main screen stays underneath, so finishing the
        // onboarding returns to it.
        if (!AppSettings.getInstance(this).databaseFile().exists()) {
            startActivity(Intent(this, OnboardingActivity::class.java))
        }
    }

    private fun show(fragment: Fragment) {
        // replace with no back stack, so Back does not return to the previous screen. commit runs
        // asynchronously.
        supportFragmentManager.beginTransaction().replace(R.id.flContent, fragment).commit()
    }
}
