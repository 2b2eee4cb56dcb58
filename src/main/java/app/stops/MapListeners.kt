package app.stops

import android.os.Handler
import android.os.Looper
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.Marker
import com.google.android.gms.maps.model.PolylineOptions
import it.paologodino.busmilano.R
import it.paologodino.busuniversal.model.Stop

/** The place search map keeps its markers while the camera moves. */
object CameraMoveListener : GoogleMap.OnCameraMoveListener {
    override fun onCameraMove() {
    }
}

/** Without trip stops, the stops map follows the camera centre. */
class StopsCameraMoveListener(private val fragment: StopsMapFragment, private val map: GoogleMap) : GoogleMap.OnCameraMoveListener {
    override fun onCameraMove() {
        // Called repeatedly while the camera moves, so each call starts a new nearby search.
        if (fragment.stops == null) {
            fragment.loadStopsNear(map.cameraPosition.target)
        }
    }
}

/** false: the map centres the marker and shows its info window. */
class MarkerClickListener : GoogleMap.OnMarkerClickListener {
    override fun onMarkerClick(marker: Marker): Boolean = false
}

/** Opens the stop of the tapped info window in the stop list screen. */
class StopInfoWindowClickListener(private val fragment: StopsMapFragment) : GoogleMap.OnInfoWindowClickListener {
    override fun onInfoWindowClick(marker: Marker) {
        // Trip stop markers carry no tag: their stop is found by position.
        val stop = marker.tag as Stop?
            ?: fragment.stops?.find { LatLng(it.latitude, it.longitude) == marker.position }
            ?: return
        // Replaces the content and keeps the map on the back stack.
        fragment.activity!!.supportFragmentManager.beginTransaction()
            .replace(R.id.flContent, StopsFragment.newInstance(arrayListOf(stop)))
            .addToBackStack(null)
            .commit()
    }
}

object InfoWindowClickListener : GoogleMap.OnInfoWindowClickListener {
    /**
     * Closes the info window without any navigation.
     */
    override fun onInfoWindowClick(marker: Marker) {
        marker.hideInfoWindow()
    }
}

/** Draws the trip's shape points as a polyline on the main thread. */
class TripCallback(private val fragment: StopsMapFragment) : (ArrayList<LatLng>?) -> Unit {
    override fun invoke(points: ArrayList<LatLng>?) {
        // A null answer draws nothing.
        if (points != null) {
            Handler(Looper.getMainLooper()).post {
                // googleMap must already be set when the post runs.
                fragment.googleMap.addPolyline(PolylineOptions().addAll(points))
            }
        }
    }
}
