package app.stops

import app.stops.data.AppSettings
import it.paologodino.busuniversal.MyApplication

/**
 * Base of the operator API requests.
 */
open class ApiRequestBase {
    /**
     * Looks up realtime_url through the app-wide AppSettings, passing default along.
     */
    fun realtimeUrl(default: String): String =
        AppSettings.getInstance(MyApplication.applicationContext()).setting("realtime_url", default)
}
