/*
 * A bound service that follows the device along the trip held by TripTracker. Fused location
 * updates arrive on the main looper and go to onNewLocation. Each time the next stop of the trip
 * comes within 50 metres, it advances the tracker's index and speaks the stop's name. At the last
 * stop it stops the updates and unbinds the tracker.
 */
package it.paologodino.busuniversal.background

import android.Manifest
import android.app.Service
import android.content.Intent
import android.content.pm.PackageManager
import android.location.Location
import android.os.Binder
import android.os.IBinder
import android.os.Looper
import android.speech.tts.TextToSpeech
import androidx.core.content.ContextCompat
import app.stops.data.TripTracker
import com.google.android.gms.location.LocationCallback
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationResult
import com.google.android.gms.location.LocationServices

/**
 * Bound by TripTracker; follows the device along the tracked trip and speaks each stop reached.
 */
class LocationUpdatesService : Service() {

    /**
     * Lets callers in the same process get this service object from the binder.
     */
    inner class LocalBinder : Binder() {
        val service get() = this@LocationUpdatesService
    }

    private val binder = LocalBinder()
    /**
     * Lazy because the service has no Context while its properties are first initialised.
     */
    private val fusedClient by lazy { LocationServices.getFusedLocationProviderClient(this) }
    /**
     * One callback object, so removeLocationUpdates can cancel the same registration.
     */
    private val callback = object : LocationCallback() {
        override fun onLocationResult(result: LocationResult) {
            onNewLocation(result.lastLocation)
        }
    }

    override fun onBind(intent: Intent?): IBinder = binder

    fun requestLocationUpdates(request: LocationRequest) {
        // Without fine location permission nothing is requested, and no error is raised.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            // Results are delivered on the main looper, so onNewLocation runs on the main thread.
            fusedClient.requestLocationUpdates(request, callback, Looper.getMainLooper())
        }
    }

    fun onNewLocation(location: Location) {
        val tracker = TripTracker.FACTORY[this]
        // With no trip set, locations are ignored.
        val trip = tracker.trip ?: return
        val next = tracker.tripStopIndex + 1
        // Nothing is left when the index already points at the last stop.
        if (next >= trip.size) return
        val stop = trip[next]
        val distance = FloatArray(1)
        Location.distanceBetween(location.latitude, location.longitude, stop.latitude, stop.longitude, distance)
        // Only the next stop is checked, so a stop passed more than 50 metres away is never
        // reached and the index stops there.
        if (distance[0] > 50) return

        tracker.tripStopIndex = next
        // QUEUE_FLUSH drops anything still being spoken, so only the newest stop is heard.
        tracker.tts.speak(stop.name, TextToSpeech.QUEUE_FLUSH, null, "trip")
        if (next == trip.size - 1) {
            // Last stop reached: the tracking ends.
            fusedClient.removeLocationUpdates(callback)
            // Cleared so a new trip has to request the service again.
            tracker.serviceRequested = false
            if (tracker.connected) {
                // unbindService does not call onServiceDisconnected, so the tracker's fields are
                // cleared here by hand.
                tracker.unbindService(tracker.serviceConnection)
                tracker.service = null
                tracker.connected = false
            }
        }
    }
}
