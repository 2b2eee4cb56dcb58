/*
 * Robolectric tests of the manage menu opened from MainActivity with the sample database
 * installed. Each test taps rows by adapter position and checks the activity intent or the
 * fragment that results. The link defaults come from RemoteConfigStore. The tooltip on the trip
 * row is shown for a limited time.
 */
package app.stops

import android.content.Intent
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.content.pm.ResolveInfo
import android.net.Uri
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.stops.data.TripTracker
import com.intentsoftware.addapptr.AATKit
import it.paologodino.busmilano.R
import it.paologodino.busuniversal.MainActivity
import it.paologodino.busuniversal.MyApplication
import it.paologodino.busuniversal.OnboardingActivity
import it.paologodino.busuniversal.model.Route
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import java.time.Duration

/** The manage menu: its rows and what each one opens. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "h900dp")
class ManageMenuTest {
    lateinit var ac: ActivityController<MainActivity>
    private val a get() = ac.get()
    /**
     * Shadow of the main looper, used to run pending work and move the clock.
     */
    val loop get() = shadowOf(Looper.getMainLooper())

    private fun open() {
        TestSupport.reset()
        // With the database present, MainActivity starts no onboarding, so the next started
        // activity comes only from a tapped row.
        TestSupport.installSampleDatabase(RuntimeEnvironment.getApplication())
        ac = Robolectric.buildActivity(MainActivity::class.java).setup()
        a.findViewById<View>(R.id.navManage).performClick()
        // Runs the pending fragment transaction so the manage list is laid out.
        loop.idle()
    }

    private fun tap(i: Int): Intent? {
        // findViewHolderForAdapterPosition finds only rows that are laid out, so the tapped row
        // must be on screen; the class's h900dp configuration gives room for the rows tapped here.
        a.findViewById<RecyclerView>(R.id.manageRecyclerView).findViewHolderForAdapterPosition(i)!!.itemView.performClick()
        loop.idle()
        // Takes and removes the latest started activity, so each tap sees only its own intent.
        return shadowOf(a).nextStartedActivity
    }

    private fun url(i: Int) = tap(i)!!.dataString

    private fun tip() = a.findViewById<View>(R.id.manageTooltip).visibility
    /**
     * Top edge of the view in screen pixels.
     */
    private fun screenY(v: View) = IntArray(2).also { v.getLocationOnScreen(it) }[1]

    @Test
    fun opensAndReloadsAd() {
        open()
        assertEquals("Manage", a.findViewById<TextView>(R.id.toolbar_title_text_view).text.toString())
        // The menu has nine rows.
        assertEquals(9, a.findViewById<RecyclerView>(R.id.manageRecyclerView).adapter!!.itemCount)
        val id = MyApplication.get().placementId
        val n = AATKit.getReloadCount(id)
        // One pause and resume must reload the banner placement exactly once more.
        ac.pause().resume()
        assertEquals(n + 1, AATKit.getReloadCount(id))
    }

    @Test
    fun tripRowOpensTripOrTip() {
        open()
        // With no trip set, the trip row shows the tooltip instead of opening a screen.
        tap(1)
        assertEquals(View.VISIBLE, tip())
        val row = a.findViewById<RecyclerView>(R.id.manageRecyclerView).findViewHolderForAdapterPosition(1)!!.itemView
        // The tooltip sits 10 pixels above the top of the row.
        assertEquals(screenY(row) - 10, screenY(a.findViewById(R.id.manageTooltip)))
        // After 10 seconds the tooltip is hidden again.
        loop.idleFor(Duration.ofSeconds(10))
        assertEquals(View.INVISIBLE, tip())
        tap(1)
        assertEquals(View.VISIBLE, tip())
        // Tapping the tooltip hides it at once.
        a.findViewById<View>(R.id.manageTooltip).performClick()
        assertEquals(View.INVISIBLE, tip())
        // A route plus a requested service counts as a running trip, so the row must open
        // TripFragment.
        TripTracker.FACTORY[a].apply {
            route = Route("r", "t1", "1", "", "3", "")
            serviceRequested = true
        }
        tap(1)
        assertTrue(a.supportFragmentManager.findFragmentById(R.id.flContent) is TripFragment)
    }

    @Test
    fun linkRowsOpenPages() {
        open()
        // Row 2 opens the default marketing_url.
        assertEquals("https://contents.vendor.example/bus/", url(2))
        assertEquals("https://contents.vendor.example/bus/bus_milano.html", url(8))
        // Row 7 starts the onboarding again.
        assertEquals(OnboardingActivity::class.java.name, tap(7)!!.component!!.className)
        // Without the Instagram app the row opens the web profile. Once a resolver exists for the
        // app intent, the row opens the profile in the app.
        assertEquals("http://instagram.com/transit_account", url(4))
        val ig = Intent(Intent.ACTION_VIEW, Uri.parse("http://instagram.com/_u/transit_account")).setPackage("com.instagram.android")
        shadowOf(a.packageManager).addResolveInfoForIntent(ig, ResolveInfo())
        // filterEquals compares action, data, package and the other filter fields, but not extras.
        assertTrue(ig.filterEquals(tap(4)))
    }

    @Test
    fun facebookRowFollowsApp() {
        open()
        val fb = "https://www.facebook.com/transitstopsapp/"
        assertEquals(fb, url(3))
        for ((v, want) in listOf(3002850 to "fb://facewebmodal/f?href=$fb", 3002849 to "fb://page/transitstopsapp")) {
            // Installing the same package name again replaces the version from the previous pass.
            shadowOf(a.packageManager).installPackage(PackageInfo().apply {
                packageName = "com.facebook.katana"
                versionCode = v
                applicationInfo = ApplicationInfo()
            })
            assertEquals(want, url(3))
        }
    }

    @Test
    fun shareAndWriteOpenChoosers() {
        open()
        val share = tap(5)!!
        // Row 5 opens a chooser titled "Send to" around an ACTION_SEND intent.
        assertEquals("Send to", "${share.getCharSequenceExtra(Intent.EXTRA_TITLE)}")
        val send = share.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_SEND, send.action)
        assertEquals("Bus, tram and metro times", send.getStringExtra(Intent.EXTRA_SUBJECT))
        // The two characters backslash and n in the default share_content must come out as a real
        // line break.
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT)!!.contains("phone.\nGet it"))
        // Row 6 opens a chooser titled "Write to us" around a mailto: intent with no address.
        val write = tap(6)!!
        assertEquals("Write to us", "${write.getCharSequenceExtra(Intent.EXTRA_TITLE)}")
        val mail = write.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_SENDTO, mail.action)
        assertEquals("mailto:", mail.dataString)
    }
}
