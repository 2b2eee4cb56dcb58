/*
 * Tests how stop rows get their routes and arrival times from a local HTTP server, how a reused
 * row keeps the right routes, and how the favourites screen shows, stars, reorders and deletes
 * stops. The server answers every request with the current body and status and counts its answers
 * in served. It holds any request for Cordusio on gate, so a test can make Cordusio's arrivals
 * come late. setUp resets the singletons, installs the sample database and points realtime_url at
 * this server, with the stop id in place of %s.
 */
package app.stops

import android.content.Context
import android.os.Looper
import android.view.View
import android.widget.CheckBox
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.stops.TestSupport.until
import app.stops.data.AppSettings
import app.stops.data.FavoritesStore
import com.sun.net.httpserver.HttpServer
import it.paologodino.busmilano.R
import it.paologodino.busuniversal.MainActivity
import it.paologodino.busuniversal.model.Route
import it.paologodino.busuniversal.model.Stop
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.mockito.Mockito.mock
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.net.InetSocketAddress
import java.util.concurrent.CountDownLatch
import java.util.concurrent.Executors

/** Realtime arrivals, the stop rows of the favourites screen, the star and the delete mode. */
@RunWith(RobolectricTestRunner::class)
class StopsTest {
    private val app = RuntimeEnvironment.getApplication()
    private val cordusio = Stop("12101", "12101", "Cordusio", "P.za Cordusio", 45.46545, 9.186)
    private val duomo = Stop("12203", "12203", "P.za Duomo", "Via Mazzini", 45.4633, 9.1898, 120)
    /**
     * Three lines whose wait messages in arrivo, ricalcolo and 7 min come out as times 0, -1 and
     * 7, as the first test asserts.
     */
    private val lines = """{"Lines":[{"Line":{"LineId":"1"},"WaitMessage":"in arrivo"},""" +
        """{"Line":{"LineId":"54"},"WaitMessage":"ricalcolo"},{"Line":{"LineId":"M1"},"WaitMessage":"7 min"}]}"""
    private var body = lines
    private var status = 200
    /**
     * Written on a server thread and read by until on the test thread, hence volatile.
     */
    @Volatile private var served = 0
    /** Holds the answers for Cordusio. */
    private var gate = CountDownLatch(0)
    private val http = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {
        // The path ends with the stop id put in place of %s, so only Cordusio's requests wait; a
        // latch of 0 lets them through at once.
        createContext("/") { x ->
            if (x.requestURI.path.endsWith(cordusio.id)) gate.await()
            val b = body.toByteArray()
            x.sendResponseHeaders(status, b.size.toLong())
            x.responseBody.use { it.write(b) }
            served++
        }
        // A thread per exchange, so a request held on gate does not hold up the others.
        executor = Executors.newCachedThreadPool()
        start()
    }

    @Before
    fun setUp() {
        TestSupport.reset()
        TestSupport.installSampleDatabase(app)
        app.getSharedPreferences(AppSettings.PREFERENCES, Context.MODE_PRIVATE).edit()
            .putString("realtime_url", "http://127.0.0.1:${http.address.port}/stops/%s").commit()
    }

    /**
     * stop(0) closes the server without waiting for exchanges in progress.
     */
    @After
    fun tearDown() = http.stop(0)

    private fun fetch(stop: Stop, realtime: Boolean): List<String> {
        var routes: ArrayList<Route>? = null
        RouteFetcher().fetchRoutes(stop, realtime) { routes = it }
        until { routes != null }
        return routes!!.map { r -> "${r.id}/${r.name} " + r.times!!.joinToString { "${it.time}${it.realtime}" } }
    }

    @Test
    fun realtimeTimesOfOneLineOfAnArrayAndOfTheDatabaseRoutes() {
        // Lines given as a single object rather than an array still yields one route.
        body = """{"Lines":{"Line":{"LineId":"1"},"WaitMessage":"4 min"}}"""
        assertEquals(listOf("/1 4true"), fetch(cordusio, false))
        body = lines
        assertEquals(listOf("/1 0true", "/54 -1true", "/M1 7true"), fetch(duomo, false).sorted())
        // M1 does not stop at P.za Duomo: its lookup answers null and the fetch still ends
        assertEquals(listOf("R1/1 0true", "R54/54 -1true"), fetch(duomo, true))
        // An error status still ends the fetch, with no routes
        status = 500
        var answered = false
        // The callback gets null on the 500 answer, and answered records that.
        RouteFetcher().fetchRoutes(duomo, false) { answered = it == null }
        until { answered }
    }

    @Test
    fun aRecycledRowKeepsTheRoutesOfItsNewStop() {
        with(AppSettings.getInstance(app)) { databaseFile().delete(); openDatabase() }
        // Cordusio's request waits, so the row is bound to P.za Duomo before Cordusio's answer
        // arrives.
        gate = CountDownLatch(1)
        val m = Robolectric.setupActivity(MainActivity::class.java)
        val adapter = StopsAdapter(arrayListOf(cordusio, duomo), false, mock(StopsAdapter.StopListener::class.java))
        val holder = adapter.onCreateViewHolder(FrameLayout(m), 0)
        adapter.onBindViewHolder(holder, 0)
        // The same holder is bound first to Cordusio and then to P.za Duomo, as when a scrolled
        // row is reused.
        adapter.onBindViewHolder(holder, 1)
        val routes = holder.itemView.findViewById<RecyclerView>(R.id.stopsRoutesRecyclerView)
        // Three routes are P.za Duomo's three lines; Cordusio's answer, once sent, would give one.
        until { routes.adapter?.itemCount == 3 }
        // Cordusio's late answer must not replace P.za Duomo's routes
        body = """{"Lines":{"Line":{"LineId":"1"},"WaitMessage":"4 min"}}"""
        gate.countDown()
        // served reaching 2 means both answers went out; the idling that follows gives the late
        // callback about a second to reach the row.
        until { served == 2 }
        repeat(20) { shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(50) }
        assertEquals(3, routes.adapter!!.itemCount)
    }

    private fun text(row: View, id: Int) = row.findViewById<TextView>(id).text.toString()
    private fun icon(row: View) = shadowOf(row.findViewById<View>(R.id.stopsItemFavoritesButton).background).createdFromResId
    private fun tap(v: View) {
        v.performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }
    /**
     * Reads through a new FavoritesStore rather than the shared instance the screens use.
     */
    private fun saved() = FavoritesStore(app).stops.map { it.id }

    @Test
    fun favouriteRowsShowRoutesThenRealtimeStarAndDeleteMode() {
        val store = FavoritesStore.getInstance(app)
        store.add(cordusio)
        store.add(duomo)
        // Cordusio's arrivals are held, so its first route keeps the scheduled colour until
        // countDown.
        gate = CountDownLatch(1)
        val m = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val list = m.findViewById<RecyclerView>(R.id.stopsRecyclerView)
        until { list.childCount == 2 }
        val ids = listOf(R.id.stopsItemNumberTextView, R.id.stopsItemNameTextView, R.id.stopsItemDistanceTextView)
        // Number, name and distance of each row: Cordusio was built without a distance, while P.za
        // Duomo shows its 120.
        assertEquals(listOf("12101 Cordusio ", "12203 P.za Duomo 120"),
            (0..1).map { i -> ids.joinToString(" ") { text(list.getChildAt(i), it) } })
        assertEquals(R.drawable.ic_star_full, icon(list.getChildAt(0)))

        // The time view of the first route in the first row; it is null until that row's routes
        // are laid out.
        val time = { list.getChildAt(0).findViewById<RecyclerView>(R.id.stopsRoutesRecyclerView).getChildAt(0)
            ?.findViewById<TextView>(R.id.routeTimeTextView) }
        until { time() != null }
        assertEquals(app.getColor(R.color.route_time_scheduled), time()!!.currentTextColor)
        gate.countDown()
        // A scheduled departure may also read 0' within its last minute, so wait for the colour
        until { time()!!.currentTextColor == app.getColor(R.color.route_time_realtime) }
        // The realtime answer shows as 0'.
        assertEquals("0'", time()!!.text.toString())

        // The stop alone in the list screen; its star removes and adds the favourite
        tap(list.getChildAt(0))
        val alone = (m.supportFragmentManager.findFragmentById(R.id.flContent) as StopsFragment).requireView()
            .findViewById<RecyclerView>(R.id.stopsRecyclerView)
        until { alone.childCount == 1 }
        assertEquals("Cordusio", text(m.window.decorView, R.id.toolbar_title_text_view))
        val star = alone.getChildAt(0).findViewById<View>(R.id.stopsItemFavoritesButton)
        tap(star)
        // Tapping the star removes Cordusio; tapping it again adds Cordusio back at the end of the
        // saved list.
        assertEquals(listOf("12203"), saved())
        assertEquals(R.drawable.ic_star_empty, icon(alone.getChildAt(0)))
        tap(star)
        assertEquals(listOf("12203", "12101"), saved())
        assertEquals(R.drawable.ic_star_full, icon(alone.getChildAt(0)))

        m.supportFragmentManager.popBackStackImmediate()
        val favourites = m.findViewById<RecyclerView>(R.id.stopsRecyclerView)
        // The delete-mode switch turns the stars into red delete icons, checked here on the first
        // row.
        tap(m.findViewById<CheckBox>(R.id.stopsDeleteModeSwitch))
        until { favourites.childCount == 2 && icon(favourites.getChildAt(0)) == R.drawable.ic_delete_red }
        (favourites.adapter as RecyclerItemTouchListener).moveItem(0, 1)
        // Moving the first row below the second reordered the saved list as well.
        assertEquals(listOf("12101", "12203"), saved())
        shadowOf(Looper.getMainLooper()).idle()
        // In delete mode, the icon of the row at position 1, P.za Duomo, removes that favourite.
        tap(favourites.findViewHolderForAdapterPosition(1)!!.itemView.findViewById(R.id.stopsItemFavoritesButton))
        assertEquals(listOf("12101"), saved())

        // A stop whose routes are not known yet cannot open a trip
        val holder = favourites.getChildViewHolder(favourites.getChildAt(0)) as StopsAdapter.StopViewHolder
        // This id has no routes in the sample database, so selecting a route ends in the toast.
        holder.stop = Stop("x", "x", "x", "", 0.0, 0.0)
        holder.onRouteSelected(Route("R1", "", "1", "", "0", ""), TextView(m), ImageView(m))
        assertEquals(app.getString(R.string.stops_no_routes), ShadowToast.getTextOfLatestToast())
    }
}
