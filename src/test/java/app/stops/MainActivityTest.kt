/*
 * Starts MainActivity through the application class the manifest declares, with no database. It
 * checks that the onboarding starts and downloads the database from a stub server. Then the
 * favourites title must show, and a screenshot of the window is saved.
 */
package app.stops

import android.graphics.Bitmap
import android.graphics.Canvas
import android.widget.TextView
import app.stops.data.AppSettings
import it.paologodino.busmilano.R
import it.paologodino.busuniversal.MainActivity
import it.paologodino.busuniversal.MyApplication
import it.paologodino.busuniversal.OnboardingActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import java.io.File

/** The start: the launcher through the manifest's application, its onboarding download, a screenshot. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class MainActivityTest {

    @Test
    fun launcherDownloadsTheDatabaseThenShowsTheFavourites() {
        TestSupport.reset()
        // The manifest's application class is MyApplication, so the cast checks that the app
        // starts through it.
        val application = RuntimeEnvironment.getApplication() as MyApplication
        // The stub server serves the download and is closed when the block ends.
        StubServer(application).use {
            val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
            // The reset removed the database file, so MainActivity must have started the
            // onboarding.
            val next = shadowOf(main).nextStartedActivity
            assertEquals(OnboardingActivity::class.java.name, next.component!!.className)

            val onboarding = Robolectric.buildActivity(OnboardingActivity::class.java, next).setup().get()
            // Waits until the onboarding has finished after its download.
            TestSupport.until { onboarding.isFinishing }
            // The download must leave the shared settings with an open database.
            assertTrue(AppSettings.getInstance(application).sqliteDatabase != null)
            assertEquals(
                application.getString(R.string.stops_favorites_title),
                main.findViewById<TextView>(R.id.toolbar_title_text_view).text.toString()
            )

            // Draws the laid-out window into a bitmap of the same size. Native graphics mode makes
            // the drawing produce real pixels.
            val view = main.window.decorView
            val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
            view.draw(Canvas(bitmap))
            File("target/screenshot.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        }
    }
}
