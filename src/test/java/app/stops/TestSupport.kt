package app.stops

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.os.Looper
import app.stops.data.AppSettings
import app.stops.data.FavoritesStore
import app.stops.data.LocationTracker
import app.stops.data.RemoteConfigStore
import app.stops.data.StopCache
import app.stops.data.TripTracker
import java.io.BufferedReader
import java.io.Closeable
import java.io.File
import java.io.InputStreamReader
import java.net.ServerSocket
import org.junit.Assert.assertTrue
import org.robolectric.Shadows.shadowOf

/** Shared set-up of the tests: fresh singletons, the sample database and the stub server. */
object TestSupport {

    /** Forgets the shared instances that an earlier test made around its own application. */
    fun reset() {
        // Each owner keeps its shared instance in a static SingletonHolder field. Clearing the
        // holder's instance field makes the next getInstance build a new one around this test's
        // application.
        val instance = SingletonHolder::class.java.getDeclaredField("instance").apply { isAccessible = true }
        for (owner in listOf(AppSettings::class.java, FavoritesStore::class.java, LocationTracker::class.java,
                RemoteConfigStore::class.java, StopCache::class.java, TripTracker::class.java)) {
            for (field in owner.declaredFields.filter { SingletonHolder::class.java.isAssignableFrom(it.type) }) {
                field.isAccessible = true
                // An AppSettings instance has its database closed first, so its connection is not
                // left open.
                val holder = field.get(null)
                (instance.get(holder) as? AppSettings)?.sqliteDatabase?.close()
                instance.set(holder, null)
            }
        }
    }

    /** Runs the main looper until [done] holds, for at most 20 s. */
    fun until(done: () -> Boolean) {
        // The 20 s cap turns a hang into a failed assertion.
        val end = System.currentTimeMillis() + 20000
        while (!done() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(50)
        }
        assertTrue(done())
    }

    /** Builds the sample GTFS database of stubs/ where the app keeps its database. */
    fun installSampleDatabase(context: Context): AppSettings {
        val settings = AppSettings.getInstance(context)
        val database = SQLiteDatabase.openOrCreateDatabase(settings.databaseFile(), null)
        // Statements must end with ";" at the end of a line. Blank pieces, such as the one after
        // the last statement, are skipped.
        File("stubs/gtfs.sql").readText().split(";\n").filter { it.isNotBlank() }.forEach { database.execSQL(it) }
        database.close()
        // Reopening makes the settings use the freshly written file.
        settings.openDatabase()
        return settings
    }
}

/** The stub server of stubs/ on a free local port; the app's settings point at it. */
class StubServer(context: Context) : Closeable {
    /**
     * The port is picked by binding port 0 and closing the socket again.
     */
    val port = ServerSocket(0).use { it.localPort }
    private val process = ProcessBuilder("python3", "stubs/server.py", port.toString()).redirectErrorStream(true).start()

    init {
        // Waits for the first output line as a sign that the server is up. Errors are merged into
        // the output, so an error line also ends the wait.
        BufferedReader(InputStreamReader(process.inputStream)).readLine()
        context.getSharedPreferences(AppSettings.PREFERENCES, Context.MODE_PRIVATE).edit()
            .putString("download_url", "http://127.0.0.1:$port/bus/gtfs_milan.db")
            .putString("realtime_url", "http://127.0.0.1:$port/TPPortalBackEnd/geodata/pois/stops/%s")
            .commit()
    }

    override fun close() = process.destroy()
}
