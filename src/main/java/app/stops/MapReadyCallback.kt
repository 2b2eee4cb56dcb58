/*
 * Finishes map setup once the map is ready. It stores the map on StopsMapFragment, attaches
 * camera, marker and info-window listeners, and shows the device location when fine-location
 * permission is held. With a stop list already on the fragment, it draws one marker per stop,
 * starts a ShapePointsThread that reports to TripCallback, and moves the camera to the selected
 * stop or else to the last known location. Without stops, it asks the fragment to load stops near
 * the last known location and centres there; with no known location the camera is not moved.
 */
package app.stops

import android.Manifest
import android.content.pm.PackageManager
import androidx.core.content.ContextCompat
import app.stops.data.AppSettings
import app.stops.data.LocationTracker
import app.stops.data.ShapePointsThread
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.CameraPosition
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.MarkerOptions
import it.paologodino.busmilano.R

class MapReadyCallback(private val fragment: StopsMapFragment) : OnMapReadyCallback {

	override fun onMapReady(googleMap: GoogleMap?) {
		// Stored first because the listeners and the marker loop below reach the map through the
		// fragment.
		fragment.googleMap = googleMap!!
		googleMap.setOnCameraMoveListener(StopsCameraMoveListener(fragment, googleMap))
        googleMap.setOnMarkerClickListener(MarkerClickListener())
		googleMap.setOnInfoWindowClickListener(StopInfoWindowClickListener(fragment))
		// Enabling the my-location layer without the permission throws SecurityException, hence
		// the check.
		if (ContextCompat.checkSelfPermission(fragment.activity!!, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
			googleMap.isMyLocationEnabled = true
		}

		val tracker = LocationTracker.FACTORY[fragment.activity!!]

		// 1. load stops
		val stops = fragment.stops
		if (stops != null) {
			// Every stop gets a marker with the same icon; title and snippet appear in the info
			// window whose click goes to StopInfoWindowClickListener.
			for (stop in fragment.stops!!) {
				val options = MarkerOptions()
					.position(LatLng(stop.latitude, stop.longitude))
					.title(stop.name)
					.snippet(stop.description)
					.icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_map_stop))

				fragment.googleMap.addMarker(options)
			}

			// 2. start async shape points fetch
			val settings = AppSettings.FACTORY[fragment.activity!!]
			// Precondition: tripId must be non-null whenever stops are set.
			ShapePointsThread(TripCallback(fragment), settings, fragment.tripId!!).start()

			val p = fragment.stopIndex
			// A non-negative stopIndex must fall inside the stop list; for example, index 3
			// centres on the fourth stop at zoom 16.
			if (p != null && p >= 0) {
				googleMap.animateCamera(
					CameraUpdateFactory.newCameraPosition(
						CameraPosition.Builder()
							.target(LatLng(fragment.stops!![p].latitude, fragment.stops!![p].longitude))
							.zoom(16f)
							.build()
					)
				)
			} else {
				// 3. fix location
				tracker.lastLocation?.let { location ->
					googleMap.animateCamera(
						CameraUpdateFactory.newCameraPosition(
							CameraPosition.Builder()
								.target(LatLng(location.latitude, location.longitude))
								.zoom(16f)
								.build()
						)
					)
				}
			}
		}
		else {
			// 3. fix location
			tracker.lastLocation?.let { location ->
				fragment.loadStopsNear(LatLng(location.latitude, location.longitude))
				googleMap.animateCamera(
					CameraUpdateFactory.newCameraPosition(
						CameraPosition.Builder()
							.target(LatLng(location.latitude, location.longitude))
							.zoom(16f)
							.build()
					)
				)
			}
		}
	}

}
