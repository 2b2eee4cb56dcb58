/*
 * Handles a successful place lookup for MapFragment. When the place has coordinates, it records
 * the name, shows it in the search box and calls loadStops with the last known location followed
 * by the place's coordinates. Without a last location it starts tracking and leaves the rest to
 * PlaceCallback.
 */
package app.stops

import app.stops.data.LocationTracker
import com.google.android.gms.tasks.OnSuccessListener
import com.google.android.libraries.places.api.net.FetchPlaceResponse

class PlaceFetchListener(private val mapFragment: MapFragment) : OnSuccessListener<FetchPlaceResponse> {
	override fun onSuccess(response: FetchPlaceResponse) {
		val place = response.place
		val latLng = place.latLng
		if (latLng != null) {
			if (place.name != null) {
				mapFragment.placeName = place.name.toString()
				// Passing false fills the search box without submitting the query.
				mapFragment.searchView.setQuery(mapFragment.placeName, false)
			} else {
				mapFragment.placeName = ""
			}

			val tracker = LocationTracker.FACTORY[mapFragment.activity!!]
			tracker.lastLocation?.let { location ->
				MapFragment.loadStops( mapFragment,
					location.latitude, location.longitude,
					latLng.latitude, latLng.longitude, mapFragment.placeName!! )
			} ?: run {
				tracker.startTracking(PlaceCallback(mapFragment, latLng))
			}
		}
	}
}
