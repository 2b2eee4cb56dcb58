/*
 * Place search screen with a map. Typed text goes to SearchQueryListener, which fills results and
 * the cursor adapter with suggestions. Tapping a suggestion fetches that place's id, name and
 * coordinates for PlaceFetchListener, and MapReadyHandler receives the map. loadStops finds the
 * stops near two points on two chained worker threads, then redraws the map on the main thread.
 * googleMap is lateinit and read there, so it must be set before loadStops posts its drawing.
 */
package app.stops

import android.app.SearchManager
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.SearchView
import androidx.cursoradapter.widget.SimpleCursorAdapter
import androidx.fragment.app.Fragment
import app.stops.data.AppSettings
import app.stops.data.NearbyStopsThread
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.SupportMapFragment
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.LatLngBounds
import com.google.android.gms.maps.model.MarkerOptions
import com.google.android.libraries.places.api.Places
import com.google.android.libraries.places.api.model.Place
import com.google.android.libraries.places.api.net.FetchPlaceRequest
import com.google.android.libraries.places.api.net.PlacesClient
import it.paologodino.busmilano.R
import it.paologodino.busuniversal.model.Stop

/**
 * Place search map: a picked or submitted place marks the stops near the user and near the place.
 */
class MapFragment : Fragment() {
    /**
     * Not assigned in this class; reading it before it is set throws
     * UninitializedPropertyAccessException.
     */
    lateinit var googleMap: GoogleMap
    var placesClient: PlacesClient? = null
    /**
     * PlaceCallback uses it as the destination marker title, falling back to an empty string when
     * it is null.
     */
    var placeName: String? = null
    var destinationName: String = ""
    lateinit var searchView: SearchView

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_map, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val context = requireContext()
        Places.initialize(context, getString(R.string.maps_api_key))
        placesClient = Places.createClient(context)

        // Rows come from SuggestionsSuccessListener, in the SearchManager columns of SearchQueryListener.
        val results = ArrayList<PlaceSuggestion>()
        // The cursor is null at first; columns TEXT_1 and TEXT_2 fill the two lines of the system
        // two-line row.
        val adapter = SimpleCursorAdapter(
            context, android.R.layout.simple_list_item_2, null,
            arrayOf(SearchManager.SUGGEST_COLUMN_TEXT_1, SearchManager.SUGGEST_COLUMN_TEXT_2),
            intArrayOf(android.R.id.text1, android.R.id.text2), 0
        )
        searchView = view.findViewById(R.id.searchView)
        searchView.suggestionsAdapter = adapter
        searchView.setOnQueryTextListener(SearchQueryListener(this, results, adapter))
        searchView.setOnSuggestionListener(object : SearchView.OnSuggestionListener {
            override fun onSuggestionSelect(position: Int) = false

            // Only the three requested place fields are fetched. Returning true marks the click as
            // handled, so SearchView does not put the suggestion into the query text.
            override fun onSuggestionClick(position: Int): Boolean {
                val request = FetchPlaceRequest.newInstance(
                    results[position].placeId, listOf(Place.Field.ID, Place.Field.NAME, Place.Field.LAT_LNG)
                )
                placesClient?.fetchPlace(request)?.addOnSuccessListener(PlaceFetchListener(this@MapFragment))
                return true
            }
        })
        (childFragmentManager.findFragmentById(R.id.map) as SupportMapFragment).getMapAsync(MapReadyHandler(this))
    }

    companion object {
        /**
         * Marks the stops within 500 m of the start and of the destination, and the destination itself.
         */
        @JvmStatic
        fun loadStops(fragment: MapFragment, fromLat: Double, fromLon: Double, toLat: Double, toLon: Double, name: String) {
            // The first thread's callback starts the second one, so both lists exist before the
            // main-thread post that draws them.
            val settings = AppSettings.getInstance(fragment.activity!!)
            NearbyStopsThread(500.0, settings, fromLat, fromLon) { nearStart ->
                NearbyStopsThread(500.0, settings, toLat, toLon) { nearDestination ->
                    Handler(Looper.getMainLooper()).post {
                        val map = fragment.googleMap
                        val destination = LatLng(toLat, toLon)
                        // A stop within 500 m of both points appears once, since a later duplicate
                        // id is dropped in favour of the first.
                        val stops = (nearStart.orEmpty() + nearDestination.orEmpty()).distinctBy { it.id }
                        // The bounds start with the destination, so build() has a point even when
                        // no stop is found near either end.
                        val bounds = LatLngBounds.Builder().include(destination)
                        stops.forEach { bounds.include(LatLng(it.latitude, it.longitude)) }
                        // Removes the earlier stop and destination markers before the new set is
                        // drawn.
                        map.clear()
                        addStopMarkers(map, stops)
                        map.addMarker(MarkerOptions().position(destination).title(name))
                        // 100 is the padding in pixels kept around the bounds.
                        map.animateCamera(CameraUpdateFactory.newLatLngBounds(bounds.build(), 100))
                    }
                }.start()
            }.start()
        }
    }
}

/** One marker per stop; the tag keeps the stop for the info window click. */
internal fun addStopMarkers(map: GoogleMap, stops: List<Stop>) {
    for (stop in stops) {
        val options = MarkerOptions()
            .position(LatLng(stop.latitude, stop.longitude))
            .title(stop.name)
            .snippet(stop.description)
            .icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_map_stop))
        // addMarker can return null, and then no tag is set; the tag is what
        // StopInfoWindowClickListener reads back as the stop.
        map.addMarker(options)?.tag = stop
    }
}
