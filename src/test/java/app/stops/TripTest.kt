/*
 * Opens the trip screen from a favourite's routes panel and from the manage menu. It checks that
 * picking a stop starts tracking through LocationUpdatesService, and that locations move the
 * tracking along the trip. setUp resets the singletons, installs the sample database, makes
 * bindService return the binder of the service created here, and saves Cordusio as a favourite so
 * the main screen lists it. Each test runs with the stub server up and a fresh MainActivity.
 */
package app.stops

import android.content.ComponentName
import android.location.Location
import android.os.Looper
import android.speech.tts.TextToSpeech
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.stops.TestSupport.until
import app.stops.data.FavoritesStore
import app.stops.data.TripTracker
import it.paologodino.busmilano.R
import it.paologodino.busuniversal.MainActivity
import it.paologodino.busuniversal.background.LocationUpdatesService
import it.paologodino.busuniversal.model.Route
import it.paologodino.busuniversal.model.Stop
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.util.Locale

/** The trip screen from the routes panel and the manage menu, the service binding and the tracking. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "h1000dp")
class TripTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * Its binder is what binding returns, so the tracker's service must be this very object.
     */
    private val svc = Robolectric.buildService(LocationUpdatesService::class.java).create().get()
    private val names = listOf("Cordusio", "P.za Duomo", "P.za della Scala")

    @Before
    fun setUp() {
        TestSupport.reset()
        TestSupport.installSampleDatabase(app)
        // Any bindService to LocationUpdatesService connects at once with this binder.
        shadowOf(app).setComponentNameAndServiceForBindService(
            ComponentName(app, LocationUpdatesService::class.java), svc.onBind(null))
        FavoritesStore.getInstance(app).add(Stop("12101", "12101", "Cordusio", "", 45.46545, 9.186))
    }

    private fun run(body: (MainActivity) -> Unit) =
        StubServer(app).use { body(Robolectric.buildActivity(MainActivity::class.java).setup().get()) }

    /**
     * Waits for the trip screen and its three stops, checks their names, and returns the fragment
     * with its list.
     */
    private fun trip(m: MainActivity): Pair<TripFragment, RecyclerView> {
        until { m.supportFragmentManager.findFragmentById(R.id.flContent) is TripFragment }
        val f = m.supportFragmentManager.findFragmentById(R.id.flContent) as TripFragment
        val list = f.requireView().findViewById<RecyclerView>(R.id.tripStopsRecyclerView)
        until { list.childCount == 3 }
        val shown = (0..2).map { list.getChildAt(it).findViewById<TextView>(R.id.stopsItemNameTextView).text.toString() }
        assertEquals(names, shown)
        return f to list
    }

    private fun tap(v: View) {
        v.performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun routesPanelOpensTripStopBindsMapOpens() = run { m ->
        var routes: RecyclerView? = null
        // Waits until the routes panel of the first stop row holds at least one route.
        until { routes = m.findViewById(R.id.stopsRoutesRecyclerView); (routes?.childCount ?: 0) > 0 }
        tap(routes!!.getChildAt(0))
        val (f, list) = trip(m)
        assertEquals("1 Greco", m.findViewById<TextView>(R.id.toolbar_title_text_view).text.toString())

        // Tapping the second stop starts tracking toward index 1, bound to svc and holding the
        // trip's route.
        tap(list.getChildAt(1))
        val t = TripTracker.FACTORY[app]
        assertTrue(t.serviceRequested && t.connected)
        assertSame(svc, t.service)
        assertEquals(1, t.tripStopIndex)
        assertSame(f.route, t.route)

        tap(m.findViewById(R.id.tripMapButton))
        val map = m.supportFragmentManager.findFragmentById(R.id.flContent) as StopsMapFragment
        // The map button hands the trip's stops, trip id and chosen index on to the map screen.
        assertEquals(names, map.stops!!.map { it.name })
        assertEquals(f.route.tripId, map.tripId)
        assertEquals(1, map.stopIndex)
    }

    @Test
    fun manageTripListThenLocationsTrackToLastStop() {
        val t = TripTracker.FACTORY[app]
        t.route = Route("R1", "R1_0_0800", "1", "", "0", "Greco")
        // Set in advance; the end of the test checks that reaching the last stop clears it.
        t.serviceRequested = true
        run { m ->
            tap(m.findViewById(R.id.navManage))
            tap(m.findViewById<RecyclerView>(R.id.manageRecyclerView).getChildAt(1))
            val (f, list) = trip(m)
            tap(list.getChildAt(0))
            // The speech engine is reported ready by hand, after which it is set to Italian.
            shadowOf(t.tts).onInitListener.onInit(TextToSpeech.SUCCESS)
            assertEquals(Locale.ITALIAN, shadowOf(t.tts).currentLanguage)

            fun at(s: Stop) = svc.onNewLocation(Location("").apply { latitude = s.latitude; longitude = s.longitude })
            // A fix at the third stop while the index is 0 does not move it; a fix at the next
            // stop does, and that stop's name is spoken.
            at(f.stops!![2])
            assertEquals(0, t.tripStopIndex)
            at(f.stops!![1])
            assertEquals(1, t.tripStopIndex)
            assertEquals("P.za Duomo", shadowOf(t.tts).lastSpokenText)
            at(f.stops!![2])
            assertEquals(2, t.tripStopIndex)
            assertEquals("P.za della Scala", shadowOf(t.tts).lastSpokenText)
            // Reaching the last stop ends the tracking: the service is no longer requested or
            // connected.
            assertFalse(t.serviceRequested || t.connected)
        }
    }
}
