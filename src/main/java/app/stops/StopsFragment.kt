/*
 * Fragment showing stops in a StopsAdapter. newInstance stores an optional list in the arguments.
 * onViewCreated shows that list, titled by its first stop, or when it is null the FavoritesStore
 * list, titled as favourites. Only the favourites get the delete-mode switch and the
 * ItemTouchHelper. Row taps go to FavoritesStopListener.
 */
package app.stops

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.stops.data.FavoritesStore
import it.paologodino.busmilano.R
import it.paologodino.busuniversal.model.Stop

/**
 * A list of stops: the given ones, or without them the favourites, which can be reordered and
 * removed in delete mode.
 */
class StopsFragment : Fragment() {

    companion object {
        private const val ARG_STOPS = "stops"

        /**
         * Null selects the favourites. The list is stored as Serializable and read back when the
         * view is created.
         */
        fun newInstance(stops: ArrayList<Stop>?): StopsFragment {
            val fragment = StopsFragment()
            val args = Bundle()
            args.putSerializable(ARG_STOPS, stops)
            fragment.arguments = args
            return fragment
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.fragment_stops, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        @Suppress("UNCHECKED_CAST", "DEPRECATION")
        val argumentStops = arguments?.getSerializable(ARG_STOPS) as ArrayList<Stop>?
        // The store's own list, so removing and moving rows edit the favourites in place
        val stops = argumentStops ?: FavoritesStore.getInstance(requireContext()).stops
        val title = activity?.findViewById<TextView>(R.id.toolbar_title_text_view)
        if (argumentStops == null) {
            title?.setText(R.string.stops_favorites_title)
        } else {
            // An empty list gives a null title.
            title?.text = argumentStops.firstOrNull()?.name
        }

        val listener = FavoritesStopListener(this)
        val recyclerView = view.findViewById<RecyclerView>(R.id.stopsRecyclerView)
        recyclerView.layoutManager = LinearLayoutManager(requireContext())
        recyclerView.adapter = StopsAdapter(stops, false, listener)

        val deleteModeSwitch = view.findViewById<CheckBox>(R.id.stopsDeleteModeSwitch)
        if (argumentStops == null) {
            // Toggling builds a new adapter over the same list in the new mode, so every row is
            // rebound. Each holder's deleteMode then steers StopsTouchCallback and
            // FavoriteToggleListener.
            deleteModeSwitch.setOnCheckedChangeListener { _, checked ->
                recyclerView.adapter = StopsAdapter(stops, checked, listener)
            }
            // Attached once for the favourites; StopsTouchCallback allows drags and swipes only
            // while a holder is in delete mode.
            ItemTouchHelper(StopsTouchCallback()).attachToRecyclerView(recyclerView)
        } else {
            deleteModeSwitch.visibility = View.GONE
        }
    }
}
