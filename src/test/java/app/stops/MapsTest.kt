/*
 * Drives the trip map, the stops map and the place-search map against a mocked GoogleMap, and
 * tests LocationTracker on its own. Each test reads what a screen did from the arguments of the
 * calls recorded on the map mock. Camera moves are checked through the static mock of
 * CameraUpdateFactory. The Geo shadow answers every Geocoder name lookup with one fixed Via Torino
 * address. Before MainActivity starts, the singletons are reset, the sample database is installed
 * and the tracker already holds a location at the Duomo.
 */
package app.stops

import android.location.*
import android.os.Looper
import app.stops.data.*
import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.LocationResult
import com.google.android.gms.maps.*
import com.google.android.gms.maps.model.*
import it.paologodino.busmilano.R
import it.paologodino.busuniversal.MainActivity
import it.paologodino.busuniversal.model.Stop
import org.junit.*
import org.junit.Assert.*
import org.junit.runner.RunWith
import org.mockito.Mockito.*
import org.robolectric.*
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.*

private const val VT = "Via Torino"

/** Both map screens, the Places stand-in and LocationTracker. */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [MapsTest.Geo::class])
class MapsTest {
    @Implements(Geocoder::class)
    class Geo {
        /**
         * Every name lookup answers this one address, whatever the query or bounds, and the apply
         * block adds one to calls per lookup, so a test can count geocoder round trips.
         */
        @Implementation
        fun getFromLocationName(q: String, n: Int, a: Double, b: Double, c: Double, d: Double) = listOf(
            Address(null).apply { calls++; thoroughfare = VT; subThoroughfare = "1"; latitude = 45.4607; longitude = 9.1823 })
        /**
         * Static, so it outlives shadow instances; placeMapFromBar zeroes it before counting.
         */
        companion object { var calls = 0 }
    }

    private val app = RuntimeEnvironment.getApplication()
    private val map = mock(GoogleMap::class.java)
    /**
     * Static mocks stay registered on this thread until closed; end closes both, or the next
     * test's mockStatic would fail.
     */
    private val cam = mockStatic(CameraUpdateFactory::class.java)
    private val bmp = mockStatic(BitmapDescriptorFactory::class.java)
    private val duomo = loc(45.4641, 9.1898)
    /**
     * A getter, so each use reads the tracker instance that is current after TestSupport.reset.
     */
    private val tr get() = LocationTracker.FACTORY[app]
    private val main = TestSupport.reset().let {
        TestSupport.installSampleDatabase(app)
        // Set before the activity starts, so the screens find a location on their first read.
        tr.lastLocation = duomo
        Robolectric.setupActivity(MainActivity::class.java)
    }
    private val fm get() = main.supportFragmentManager

    @After fun end() { cam.close(); bmp.close() }
    private fun loc(la: Double, lo: Double) = Location("").apply { latitude = la; longitude = lo }
    /**
     * Returns the first argument of every recorded map call of that name, in call order; marks
     * maps the addMarker calls to their titles.
     */
    private fun calls(m: String) = mockingDetails(map).invocations.filter { it.method.name == m }.map { it.arguments[0] }
    private fun marks() = calls("addMarker").map { (it as MarkerOptions).title }
    /**
     * Runs 500 rounds, idling the main looper and sleeping 20 ms only while ok is false (about 10
     * s at most), then asserts ok.
     */
    private fun poll(ok: () -> Boolean) =
        repeat(500) { if (!ok()) { shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(20) } }.also { assertTrue(ok()) }
    private fun open(id: Int): Any = with(fm) {
        // executePendingTransactions applies the fragment replacement the click started, so
        // findFragmentById returns the new screen.
        main.findViewById<android.view.View>(id).performClick(); executePendingTransactions(); findFragmentById(R.id.flContent)!!
    }
    /**
     * verify on the static mock expects exactly one call with this position and zoom, and with
     * zero tilt and bearing.
     */
    private fun camAt(z: Float, l: Location) =
        cam.verify { CameraUpdateFactory.newCameraPosition(CameraPosition(LatLng(l.latitude, l.longitude), z, 0f, 0f)) }

    @Test fun tripMap() {
        // Index 1 first, then no index, each on a fresh fragment given the same mock map.
        for (i in listOf(1, null)) {
            val s = arrayListOf(Stop("a", "", "A", "", 45.46, 9.18), Stop("b", "", "B", "", 45.47, 9.19))
            val f = StopsMapFragment.newInstance(s, "R1_0_0000", i)
            fm.beginTransaction().replace(R.id.flContent, f).commitNow()
            MapReadyCallback(f).onMapReady(map)
        }
        // Each of the two fragments must draw one polyline of three points.
        poll { calls("addPolyline").map { (it as PolylineOptions).points.size } == listOf(3, 3) }
        assertEquals(listOf("A", "B", "A", "B"), marks())
        // With index 1 the camera centres on stop B at 45.47, 9.19; without an index it centres on
        // the tracker's Duomo location.
        camAt(16f, loc(45.47, 9.19))
        camAt(16f, duomo)
    }

    @Test fun stopsMapFromBar() {
        MapReadyCallback(open(R.id.navStopsMap) as StopsMapFragment).onMapReady(map)
        poll { "Duomo M1" in marks() }
        // Every cached stop gets a marker, in the order of the cache.
        assertEquals(StopCache.FACTORY[app].stops.map { it.name }, marks())
    }

    @Test fun placeMapFromBar() {
        val f = open(R.id.navPlaceMap) as MapFragment
        MapReadyHandler(f).onMapReady(map)
        val sv = f.searchView
        verify(map).setOnCameraMoveListener(CameraMoveListener)
        verify(map).setOnInfoWindowClickListener(InfoWindowClickListener)
        verify(map).setOnMarkerClickListener(any())
        camAt(17.5f, duomo)
        Geo.calls = 0
        sv.setQuery("V", false)
        sv.setQuery("Vi", false)
        poll { sv.suggestionsAdapter.cursor?.count == 1 }
        // Typing V and then Vi leads to a single geocoder lookup.
        assertEquals(1, Geo.calls)
        sv.findViewById<android.widget.AutoCompleteTextView>(androidx.appcompat.R.id.search_src_text)
            .onItemClickListener.onItemClick(null, null, 0, 0)
        // Picking the suggestion adds one marker titled with the full address and one titled with
        // the street alone.
        poll { "$VT 1" in marks() && VT in marks() }
        assertEquals("$VT 1", sv.query.toString())
        tr.lastLocation = null
        clearInvocations(map)
        // With no location, submitting Via leaves the picked address in the box and adds no
        // marker.
        sv.setQuery("Via", true)
        assertEquals("$VT 1", sv.query.toString())
        assertEquals(0, marks().size)
        // The stops appear once the tracker's listener is handed a location.
        tr.listener!!.invoke(duomo)
        poll { "Duomo M1" in marks() }
    }

    @Test fun trackerKeepsOrReplaces() {
        shadowOf(app).grantPermissions("android.permission.ACCESS_FINE_LOCATION")
        tr.fusedClient = mock(FusedLocationProviderClient::class.java)
        // The first two have equal coordinates but are distinct objects, so indexOfFirst with ===
        // tells them apart.
        val l = listOf(loc(45.0, 9.0), loc(45.0, 9.0), loc(45.1, 9.0))
        val got = mutableListOf<Int>()
        tr.startTracking { x -> got += listOf(x, tr.lastLocation).map { y -> l.indexOfFirst { it === y } } }
        l.forEach { tr.locationCallback.onLocationResult(LocationResult.create(listOf(it))) }
        // Each pair is the location passed to the listener and the stored lastLocation. The second
        // fix, equal to the first, is passed on but the first stays stored; the third fix differs
        // and replaces it.
        assertEquals(listOf(0, 0, 1, 0, 2, 2), got)
        // A request made before the first one answers: each callback removes itself
        tr.requestUpdates()
        val first = tr.locationCallback
        tr.requestUpdates()
        first.onLocationResult(LocationResult.create(l))
        verify(tr.fusedClient).removeLocationUpdates(first)
    }
}
