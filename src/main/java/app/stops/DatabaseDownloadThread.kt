/*
 * Runs on a worker thread. It reads the download address from AppSettings, streams the HTTP body
 * into the settings' database file and opens that database. It then goes back to the main thread
 * to close the progress dialog through DismissDialogRunnable. On any exception it instead closes
 * the dialog directly and passes the message to the onboarding fragment.
 */
package app.stops

import android.app.ProgressDialog
import android.os.Handler
import android.os.Looper
import app.stops.data.AppSettings
import it.paologodino.busuniversal.MyApplication
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL

/**
 * Downloads the GTFS database into the file AppSettings opens, then closes the progress dialog.
 */
internal class DatabaseDownloadThread(
    private val fragment: OnboardingDownloadFragment,
    private val progressDialog: ProgressDialog
) : Thread() {
    override fun run() {
        val handler = Handler(Looper.getMainLooper())
        try {
            val settings = AppSettings.getInstance(MyApplication.applicationContext())
            val url = settings.setting("download_url", "https://contents.vendor.example/bus/gtfs_milan.db")
            val connection = URL(url).openConnection() as HttpURLConnection
            // Integer division keeps only the status class, so 200 to 299 pass, while 304 or 404
            // (class 3 or 4) throw and reach the catch below.
            if (connection.responseCode / 100 != 2) throw IOException("HTTP ${connection.responseCode}")
            connection.inputStream.use { input ->
                settings.databaseFile().outputStream().use { input.copyTo(it) }
            }
            settings.openDatabase()
            // The dialog and fragment are touched only through the main-looper handler, because
            // run executes off the UI thread.
            handler.post(DismissDialogRunnable(progressDialog, fragment))
        } catch (e: Exception) {
            handler.post {
                progressDialog.dismiss()
                fragment.showDownloadError(e.message ?: e.toString())
            }
        }
    }
}
