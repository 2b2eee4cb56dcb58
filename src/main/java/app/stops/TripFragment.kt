/*
 * Shows the stops of a route's trip. onViewCreated reads the route, sets the toolbar title from
 * its name and headsign, and loads the trip's stops on TripStopsThread, installing a StopsAdapter
 * on the main thread. TripStopListener records the tapped stop's index and starts TripTracker from
 * it. The map button opens StopsMapFragment with the loaded stops, the trip id and that index, and
 * stops and index stay null until set.
 */
package app.stops

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.stops.data.AppSettings
import app.stops.data.TripStopsThread
import app.stops.data.TripTracker
import it.paologodino.busmilano.R
import it.paologodino.busuniversal.model.Route
import it.paologodino.busuniversal.model.Stop

/**
 * Shows the stops of a route's trip; tapping a stop starts following the trip from there.
 */
class TripFragment : Fragment() {

    lateinit var route: Route
    /**
     * Null until the thread's result is posted; a map opened before then gets null stops and
     * follows the camera.
     */
    var stops: ArrayList<Stop>? = null
    var stopIndex: Int? = null

    companion object {
        fun newInstance(route: Route, stop: Stop?, textTransitionName: String?, imageTransitionName: String?): TripFragment {
            val fragment = TripFragment()
            fragment.arguments = Bundle().apply {
                putSerializable("route", route)
                putSerializable("stop", stop)
                putString("textTransitionName", textTransitionName)
                putString("imageTransitionName", imageTransitionName)
            }
            return fragment
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.fragment_trip, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        route = requireArguments().getSerializable("route") as Route
        val c = activity!!
        // Newlines are turned into spaces so the title stays on one line.
        c.findViewById<TextView>(R.id.toolbar_title_text_view)?.text = "${route.name} ${route.headsign}".replace('\n', ' ')

        val recyclerView = view.findViewById<RecyclerView>(R.id.tripStopsRecyclerView)
        recyclerView.layoutManager = LinearLayoutManager(c)
        // The callback runs on the worker thread, so it posts the adapter work to the main looper
        // and then returns Unit.
        TripStopsThread(route.tripId, { result: ArrayList<Stop>? ->
            Handler(Looper.getMainLooper()).post {
                // No result without a database.
                if (result != null) {
                    stops = result
                    recyclerView.adapter = StopsAdapter(result, false, TripStopListener(this))
                }
            }
            Unit
        }, AppSettings.getInstance(c)).start()

        view.findViewById<Button>(R.id.tripMapButton).setOnClickListener {
            val f = StopsMapFragment.newInstance(stops, route.tripId, stopIndex)
            c.supportFragmentManager.beginTransaction().replace(R.id.flContent, f).addToBackStack(null).commit()
        }
    }
}

class TripStopListener(private val fragment: TripFragment) : StopsAdapter.StopListener {

    override fun onStopClicked(view: View, stop: Stop, stopNameTextView: TextView, stopNumberTextView: TextView) {
        val stops = fragment.stops!!
        // Matched by identity, so this is the position of this exact object in the shown list, or
        // -1 if it is absent.
        val index = stops.indexOfFirst { it === stop }
        // Saved so that the map button passes this stop's index to the map.
        fragment.stopIndex = index
        TripTracker.FACTORY[fragment.activity!!].startTripTracking(index, fragment.route, stops)
    }

    /**
     * Trip rows ignore the no-routes and route-tap events.
     */
    override fun onNoRoutesAvailable() {}

    override fun onRouteClicked(view: View, route: Route, routeShortNameTextView: TextView, routeImageView: ImageView) {}
}
