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

class MapReadyCallback(private val context: StopsMapFragment) : OnMapReadyCallback {

	/**
	 * Registers all map listeners before markers are added, then either draws the given trip's
	 * stops or loads stops around the last known location.
	 */
	override fun onMapReady(googleMap: GoogleMap?) {
		context.googleMap = googleMap!!
		googleMap.setOnCameraMoveListener(StopsCameraMoveListener(context, googleMap))
        googleMap.setOnMarkerClickListener(MarkerClickListener())
		googleMap.setOnInfoWindowClickListener(StopInfoWindowClickListener(context))
		// The my-location layer is only enabled when fine location is already granted; no
		// permission is requested here.
		if (ContextCompat.checkSelfPermission(context.lifecycleActivity!!, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
			googleMap.isMyLocationEnabled = true
		}

		val tracker = LocationTracker.FACTORY[context.lifecycleActivity!!]

		// 1. load stops
		val stops = context.stops
		if (stops != null) {
			// Every stop gets a marker with the same icon; title and snippet appear in the info
			// window whose click goes to StopInfoWindowClickListener.
			for (it in context.stops!!) {
				val options = MarkerOptions()
					.position(LatLng(it.latitude, it.longitude))
					.title(it.name)
					.snippet(it.description)
					.icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_map_stop))

				context.googleMap.addMarker(options)
			}

			// 2. start async shape points fetch
			val settings = AppSettings.FACTORY[context.lifecycleActivity!!]
			// Non-null asserted: a stop list without a trip id throws here. Shape points arrive
			// later through TripCallback.
			ShapePointsThread(TripCallback(context), settings, context.tripId!!).start()

			val p = context.stopIndex
			// A negative or absent index falls back to centring on the last location instead of a
			// stop.
			if (p != null && p >= 0) {
				googleMap.animateCamera(
					CameraUpdateFactory.newCameraPosition(
						CameraPosition.Builder()
							.target(LatLng(context.stops!![p].latitude, context.stops!![p].longitude))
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
				context.loadStopsNear(LatLng(location.latitude, location.longitude))
				// With no last location, neither stops are loaded nor the camera moved.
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
