/*
 * Click handler for the favourites stops list. A stop tap replaces the main content with a
 * StopsFragment that holds just that stop. A route tap opens its TripFragment with the transition
 * names of the tapped views. The no-routes case shows a short toast. Each new screen is pushed on
 * the back stack, so Back returns to the list.
 */
package app.stops

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.core.view.ViewCompat
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import it.paologodino.busmilano.R
import it.paologodino.busuniversal.model.Route
import it.paologodino.busuniversal.model.Stop

/**
 * A stop opens that stop alone in a stops list; a route opens its trip.
 */
internal class FavoritesStopListener(private val fragment: StopsFragment) : StopsAdapter.StopListener {

    override fun onStopClicked(view: View, stop: Stop, stopNameTextView: TextView, stopNumberTextView: TextView) {
        show(StopsFragment.newInstance(arrayListOf(stop)))
    }

    override fun onNoRoutesAvailable() {
        Toast.makeText(fragment.requireContext(), R.string.stops_no_routes, Toast.LENGTH_SHORT).show()
    }

    override fun onRouteClicked(view: View, route: Route, routeShortNameTextView: TextView, routeImageView: ImageView) {
        // view is the stop row
        val holder = (view.parent as RecyclerView).getChildViewHolder(view) as StopsAdapter.StopViewHolder
        // The stop comes from the row's holder, so the trip opens for the stop under which the
        // route was tapped.
        show(
            TripFragment.newInstance(
                route,
                holder.stop,
                ViewCompat.getTransitionName(routeShortNameTextView),
                ViewCompat.getTransitionName(routeImageView)
            )
        )
    }

    private fun show(target: Fragment) {
        fragment.activity!!.supportFragmentManager.beginTransaction()
            .replace(R.id.flContent, target).addToBackStack(null).commit()
    }
}
