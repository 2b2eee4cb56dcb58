/*
 * Robolectric tests of the data layer against a sample GTFS database. They cover the stop, route
 * and shape query threads, getRoutes, the stop cache and the favourites file. Each test resets
 * shared state through TestSupport first. The wait helper turns each callback-based query into a
 * blocking call that returns the callback's value.
 */
package app.stops

import android.database.sqlite.SQLiteDatabase
import app.stops.data.*
import com.google.android.gms.maps.model.LatLng
import it.paologodino.busuniversal.model.Route
import it.paologodino.busuniversal.model.Stop
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.util.Date
import java.util.GregorianCalendar
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

private typealias S = ArrayList<Stop>
private typealias R = ArrayList<Route>

/** The data layer: query threads, getRoutes, stop cache, favourites. */
@RunWith(RobolectricTestRunner::class)
class DataLayerTest {
    // The Robolectric application, used as the Context for every singleton.
    private val ctx get() = RuntimeEnvironment.getApplication()

    // Builds the query object with a callback that stores the value and releases the latch. If
    // that object is a Thread, it starts it; getRoutes starts its own thread and gives Unit, so
    // the cast yields null. The helper fails if no callback arrives within 10 seconds.
    private fun <T> wait(f: ((T?) -> Unit) -> Any): T? {
        val l = CountDownLatch(1)
        var r: T? = null
        (f { r = it; l.countDown() } as? Thread)?.start()
        assertTrue(l.await(10, TimeUnit.SECONDS))
        return r
    }

    // Clears shared state, then installs the sample database and returns the settings instance
    // that opened it.
    private fun db(): AppSettings { TestSupport.reset(); return TestSupport.installSampleDatabase(ctx) }

    // Leaves distance at -1 and routes at null, so equality with the query result also checks that
    // the lookup by id sets neither field.
    private val duomo = Stop("12203", "12203", "P.za Duomo", "Via Mazzini", 45.4633, 9.1898)

    @Test
    fun stopThreads() {
        val s = db()
        // Stops within 400 metres of the point, with distances rounded to whole metres; for
        // example, M1-DU is 16 metres away.
        val near = wait<S> { NearbyStopsThread(400.0, s, 45.4642, 9.19, it) }!!
        assertEquals(mapOf("12101" to 342, "12102" to 368, "12203" to 101, "M1-CO" to 307, "M1-DU" to 16),
            near.associate { it.id to it.distance })
        // A point with no stops nearby gives an empty list, not null.
        assertEquals(S(), wait<S> { NearbyStopsThread(400.0, s, 45.0, 9.0, it) })
        assertEquals(listOf("12201"), wait<S> { StopSearchThread("Sant'Ambrogio", it, s) }!!.map { it.id })
        assertEquals(listOf(duomo), wait<S> { StopByIdThread("12203", it, s) })
        // An id with a quote gives an empty list instead of a failed query.
        assertEquals(S(), wait<S> { StopByIdThread("1'", it, s) })
        // The stops of a trip come back in the trip's own order, not by id.
        assertEquals(listOf("12101", "12203", "12102"), wait<S> { TripStopsThread("R1_0_1000", it, s) }!!.map { it.id })
    }

    @Test
    fun routeAndShapeThreads() {
        val s = db()
        // Shape points come back as LatLng values in the shape's order.
        assertEquals(listOf(LatLng(45.46545, 9.186), LatLng(45.4633, 9.1898), LatLng(45.4675, 9.1903)),
            wait<ArrayList<LatLng>> { ShapePointsThread(it, s, "R1_0_1000") })
        val a = wait<R> { AgencyRoutesThread(it, s, "ATM") }!!
        assertEquals(listOf("1 Greco", "1 Roserio", "54 Lambrate", "54 Sant'Ambrogio", "M1 Rho Fiera", "M1 Sesto FS"),
            a.map { "${it.name} ${it.headsign}" })
        // Agency routes carry a trip id that starts with the route id and an underscore, and no
        // times.
        assertTrue(a.all { it.tripId.startsWith(it.id + "_") && it.times == null })
        // An unknown agency gives an empty list; a missing route at a stop gives null.
        assertEquals(R(), wait<R> { AgencyRoutesThread(it, s, "X") })
        val r = wait<Route> { RouteLookupThread(it, s, "12203", "54") }!!
        assertEquals(listOf("R54", "54", "Sant'Ambrogio - Lambrate", "3", "[]"),
            listOf(r.id, r.name, r.longName, r.type, r.times.toString()))
        assertNull(wait<Route> { RouteLookupThread(it, s, "12203", "M1") })
    }

    @Test
    fun noDatabaseGivesNull() {
        // No database file exists after the reset.
        TestSupport.reset()
        val s = AppSettings.getInstance(ctx)
        assertFalse(s.hasRoutesData())
        // The first pass has no file at all. The second has an empty database with no tables, so
        // every query throws and gives null. All eight queries must give null both times.
        repeat(2) {
            assertEquals(List(8) { null }, listOf(
                wait<S> { NearbyStopsThread(400.0, s, 45.4642, 9.19, it) },
                wait<S> { StopSearchThread("a", it, s) },
                wait<S> { StopByIdThread("12203", it, s) },
                wait<S> { TripStopsThread("R1_0_1000", it, s) },
                wait<ArrayList<LatLng>> { ShapePointsThread(it, s, "R1_0_1000") },
                wait<R> { AgencyRoutesThread(it, s, "ATM") },
                wait<Route> { RouteLookupThread(it, s, "12203", "54") },
                wait<R> { s.getRoutes("12203", Date(), it) }))
            // openOrCreateDatabase leaves an empty, valid database file for the second pass.
            SQLiteDatabase.openOrCreateDatabase(s.databaseFile(), null).close()
        }
    }

    @Test
    fun getRoutesAfterDate() {
        val s = db()
        // 23:55 gives 86100 seconds. Departures after midnight, such as 24:02:00, count as 7
        // minutes later, and the groups come ordered by short name and headsign.
        val r = wait<R> { s.getRoutes("12203", GregorianCalendar(2024, 0, 1, 23, 55).time, it) }!!
        assertEquals(listOf("1 Greco [7, 19, 31, 43, 55]", "1 Roserio [10, 22, 34, 46, 58]",
            "54 Lambrate [2, 14, 26, 38, 50, 62]", "54 Sant'Ambrogio [1, 13, 25, 37, 49, 61]"),
            r.map { "${it.name} ${it.headsign} ${it.times!!.map { t -> t.time }}" })
        // No time from getRoutes is marked realtime.
        assertTrue(r.all { it.times!!.none { t -> t.realtime } })
    }

    @Test
    fun replaceStopsKeepsList() {
        TestSupport.reset()
        // replaceStops must change the contents of the same list object, so holders of the list
        // see the new stops.
        val c = StopCache.FACTORY[ctx]
        val l = c.stops
        c.replaceStops(arrayListOf(duomo, duomo.copy(id = "x")))
        c.replaceStops(arrayListOf(duomo))
        assertSame(l, c.stops)
        assertEquals(listOf(duomo), l)
    }

    @Test
    fun favouritesSurvive() {
        TestSupport.reset()
        // Adds through the shared instance. The new FavoritesStore below rereads the file, which
        // shows the add was written.
        FavoritesStore.getInstance(ctx).add(duomo)
        val f = FavoritesStore(ctx)
        assertEquals(listOf(duomo), f.stops)
        assertTrue(f.isFavorite("12203"))
        f.remove("12203")
        // A fresh instance shows the removal also reached the file.
        assertFalse(FavoritesStore(ctx).isFavorite("12203"))
    }
}
