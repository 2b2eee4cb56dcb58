/*
 * Map of stops. newInstance passes an optional trip stop list, trip id and stop index through the
 * arguments, and onCreate reads them back. MapReadyCallback receives the map once it is ready.
 * Without trip stops, StopsCameraMoveListener calls loadStopsNear, which searches 500 m around a
 * point on a worker thread, stores the result in StopCache and redraws the markers on the main
 * thread.
 */
package app.stops

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import app.stops.data.AppSettings
import app.stops.data.NearbyStopsThread
import app.stops.data.StopCache
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.SupportMapFragment
import com.google.android.gms.maps.model.LatLng
import it.paologodino.busmilano.R
import it.paologodino.busuniversal.model.Stop

/**
 * Stops map: the stops of a trip when given, otherwise the stops around the camera.
 */
class StopsMapFragment : Fragment() {
    /**
     * Not assigned in this class; loadStopsNear and TripCallback read it on the main thread, so it
     * must be set before they post.
     */
    lateinit var googleMap: GoogleMap
    /**
     * Null means the map follows the camera; StopInfoWindowClickListener matches untagged markers
     * against this list by position.
     */
    var stops: ArrayList<Stop>? = null
    var tripId: String? = null
    var stopIndex: Int? = null

    @Suppress("UNCHECKED_CAST", "DEPRECATION")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val args = requireArguments()
        stops = args.getSerializable(ARG_STOPS) as ArrayList<Stop>?
        tripId = args.getString(ARG_TRIP_ID)
        // Stored with putSerializable, so a missing index stays null instead of becoming 0.
        stopIndex = args.getSerializable(ARG_STOP_INDEX) as Int?
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_stops_map, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        (childFragmentManager.findFragmentById(R.id.map) as SupportMapFragment).getMapAsync(MapReadyCallback(this))
    }

    /** Loads the stops within 500 m of latLng into the StopCache and marks them. */
    fun loadStopsNear(latLng: LatLng) {
        val context = activity!!
        NearbyStopsThread(500.0, AppSettings.getInstance(context), latLng.latitude, latLng.longitude) { found ->
            if (found != null) {
                StopCache.FACTORY[context].replaceStops(found)
            }
            // Map calls must run on the main thread, so the drawing is posted there from the
            // worker thread.
            Handler(Looper.getMainLooper()).post {
                googleMap.clear()
                addStopMarkers(googleMap, found.orEmpty())
            }
        }.start()
    }

    companion object {
        private const val ARG_STOPS = "stops"
        private const val ARG_TRIP_ID = "tripId"
        private const val ARG_STOP_INDEX = "stopIndex"

        fun newInstance(stops: ArrayList<Stop>?, tripId: String?, stopIndex: Int?): StopsMapFragment {
            val fragment = StopsMapFragment()
            fragment.arguments = Bundle().apply {
                putSerializable(ARG_STOPS, stops)
                putString(ARG_TRIP_ID, tripId)
                putSerializable(ARG_STOP_INDEX, stopIndex)
            }
            return fragment
        }
    }
}
