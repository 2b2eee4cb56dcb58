package app.stops

import app.stops.data.LocationTracker
import com.google.android.gms.tasks.OnSuccessListener
import com.google.android.libraries.places.api.net.FetchPlaceResponse

/**
 * Turns a selected place into a stop search from the user's position to that place.
 */
class PlaceFetchListener(private val context: MapFragment) : OnSuccessListener<FetchPlaceResponse> {
	override fun onSuccess(response: FetchPlaceResponse) {
		val place = response.place
		val latLng = place.latLng
		// Places without coordinates are ignored entirely.
		if (latLng != null) {
			if (place.name != null) {
				context.placeName = place.name.toString()
				context.searchView.setQuery(context.placeName, false)
			} else {
				context.placeName = ""
			}

			val tracker = LocationTracker.FACTORY[context.lifecycleActivity!!]
			tracker.lastLocation?.let { location ->
				MapFragment.loadStops( context,
					location.latitude, location.longitude,
					latLng.latitude, latLng.longitude, context.placeName!! )
			} ?: run {
				// With no known position yet, tracking starts and PlaceCallback continues the
				// search with the saved coordinates.
				tracker.startTracking(PlaceCallback(context, latLng))
			}
		}
	}
}
