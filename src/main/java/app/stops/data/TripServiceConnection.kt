/*
 * Links TripTracker to LocationUpdatesService. On connection it stores the service, marks the
 * tracker connected and starts location updates with the tracker's request. On disconnection it
 * clears both fields.
 */
package app.stops.data

import android.content.ComponentName
import android.content.ServiceConnection
import android.os.IBinder
import it.paologodino.busuniversal.background.LocationUpdatesService

class TripServiceConnection(private val tracker: TripTracker) : ServiceConnection {

    override fun onServiceConnected(name: ComponentName?, binder: IBinder?) {
        // The cast works only for the in-process LocalBinder that the service returns from onBind.
        val service = (binder as LocationUpdatesService.LocalBinder).service
        tracker.service = service
        tracker.connected = true
        service.requestLocationUpdates(tracker.locationRequest)
    }

    override fun onServiceDisconnected(name: ComponentName?) {
        tracker.service = null
        tracker.connected = false
    }
}
