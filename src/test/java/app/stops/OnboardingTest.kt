/*
 * Runs OnboardingActivity against a download address that fails, and checks the error alert, the
 * partial file and the buttons that end the onboarding. Each test writes the address into the
 * settings before the activity is built, then waits for the error alert.
 */
package app.stops

import android.app.AlertDialog
import android.app.ProgressDialog
import android.content.Context
import android.os.Looper
import android.view.View
import app.stops.data.AppSettings
import it.paologodino.busmilano.R
import it.paologodino.busuniversal.OnboardingActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog

/** The onboarding download page when the download fails, and its skip and continue buttons. */
@RunWith(RobolectricTestRunner::class)
class OnboardingTest {
    private val app: Context = RuntimeEnvironment.getApplication()

    /**
     * The address is committed before setup, so the activity reads it when it starts.
     */
    private fun start(url: String): OnboardingActivity {
        app.getSharedPreferences(AppSettings.PREFERENCES, Context.MODE_PRIVATE).edit()
            .putString("download_url", url).commit()
        return Robolectric.buildActivity(OnboardingActivity::class.java).setup().get()
    }

    private fun errorAlert(): AlertDialog {
        // ProgressDialog is itself an AlertDialog, so the wait skips it to reach the error alert.
        TestSupport.until { ShadowAlertDialog.getLatestAlertDialog().let { it != null && it !is ProgressDialog } }
        return ShadowAlertDialog.getLatestAlertDialog()
    }

    @Test
    fun httpErrorShowsAlertDeletesFileThenOkAndSkipEnd() {
        TestSupport.reset()
        // A partial file is written where the database goes, so the test can see the failed
        // download delete it.
        StubServer(app).use { s ->
            val file = AppSettings.getInstance(app).databaseFile().apply { writeText("partial") }
            val a = start("http://127.0.0.1:${s.port}/bus/missing.db")
            val alert = errorAlert()
            assertEquals(app.getString(R.string.database_download_error_title), shadowOf(alert).title)
            assertTrue(shadowOf(alert).message.contains("404"))
            // The progress dialog is hidden once the error shows.
            assertFalse(ShadowDialog.getShownDialogs().single { it is ProgressDialog }.isShowing)
            assertFalse(file.exists())

            alert.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
            shadowOf(Looper.getMainLooper()).idle()
            assertFalse(alert.isShowing)

            a.findViewById<View>(R.id.onboardingSkipButton).performClick()
            assertTrue(a.isFinishing)
            assertFalse(file.exists())
        }
    }

    @Test
    fun continuePastTheLastPageEndsTheOnboarding() {
        TestSupport.reset()
        // Nothing is expected to listen on local port 1, so the download fails without any server.
        val a = start("http://127.0.0.1:1/bus/gtfs_milan.db")
        errorAlert()
        // After the failure the pager is still on its first page, yet one continue click finishes
        // the activity.
        assertEquals(0, a.pager.currentItem)
        assertFalse(a.isFinishing)
        a.findViewById<View>(R.id.onboardingContinueButton).performClick()
        assertTrue(a.isFinishing)
    }
}
