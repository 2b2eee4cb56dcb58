/*
 * Binds stops into RecyclerView rows, setting each row's code, name, distance and favorite or
 * delete icon, then loading that stop's routes into a horizontal RoutesPanel. If AppSettings has
 * stored route data, routes for the current date come from it and are then passed to a realtime
 * RouteFetcher call. Otherwise RouteFetcher is asked directly without realtime lookup. Results are
 * posted to the main looper and applied only if the holder still shows the same stop. Removing and
 * reordering rows change the displayed list and call save on FavoritesStore.
 */
package app.stops

import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.core.view.ViewCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.stops.data.AppSettings
import app.stops.data.FavoritesStore
import app.stops.databinding.StopItemBinding
import it.paologodino.busmilano.R
import it.paologodino.busuniversal.MyApplication
import it.paologodino.busuniversal.model.Route
import it.paologodino.busuniversal.model.Stop
import java.util.Collections

class StopsAdapter(val stops: ArrayList<Stop>, deleteMode:Boolean, var listener: StopListener) : RecyclerView.Adapter<RecyclerView.ViewHolder>(), RecyclerItemTouchListener {

    /**
     * The stop field is reassigned on every bind, and late route callbacks compare against it
     * before touching the row.
     */
    class StopViewHolder(val itemBinding: StopItemBinding, val listener: StopsAdapter.StopListener, val notifyRemove: (position:Int)->Unit) : RecyclerView.ViewHolder(itemBinding.root), RoutesPanel.RouteClickListener {

        val rootView = itemView
        var deleteMode = false;
        var stop: Stop? = null
        var routesAdapter: RoutesPanel? = null

        override fun onRouteSelected(route: Route, sharedTextView: TextView, sharedImageView: ImageView) {
            // loadRoutes assigns stop.routes only in its stored-data branch, so without stored
            // data a route tap reaches onNoRoutesAvailable unless stop.routes was set elsewhere.
            if (null == stop?.routes) {
                listener.onNoRoutesAvailable()
            } else {
                listener.onRouteClicked(rootView, route, sharedTextView, sharedImageView)
            }
        }

        /**
         * Each call creates a new RouteFetcher and starts a fresh request, so every rebind of a
         * row fetches again.
         */
        fun loadRoutes(stop: Stop) {
            //Do api call to get routes for a stop
            val appSettings = AppSettings.getInstance(itemView.context)!!

            val routesRecyclerView = itemView.findViewById<RecyclerView>(R.id.stopsRoutesRecyclerView)
            val routesListLayoutManager = LinearLayoutManager(itemView.context, LinearLayoutManager.HORIZONTAL, false)
            routesRecyclerView.setLayoutManager(routesListLayoutManager)

            //Realtime routes ?
            val routeFetcher = RouteFetcher()
            if (appSettings.hasRoutesData()) {
                val stopId = stop.id
                val date = currentDateTimeUpdated().toDate()
                appSettings.getRoutes(stopId, date) { routes: ArrayList<Route>? ->
                    if (routes!==null) {
                        stop.routes = routes
                        // position is read when this callback runs, not when loadRoutes was
                        // called.
                        val routesPanel = RoutesPanel(position, routes, this)
                        routesPanel.stopPosition = position
                        // The adapter swap is posted to the main looper because Android views must
                        // be changed on the UI thread.
                        val handler = Handler(Looper.getMainLooper())
                        val runnable = Runnable {
                            // The row may show another stop by now
                            if (this.stop === stop) {
                                routesAdapter = routesPanel
                                routesRecyclerView.adapter = routesAdapter
                                routesAdapter!!.notifyDataSetChanged()
                            }
                        }
                        handler.post(runnable)

                        //Load realtime routes and update them
                        val routesNamesMap = HashMap<String, String>()
                        // Maps each stored route's id to its name; with duplicate ids the last
                        // route's name wins.
                        for (route in routes) {
                            routesNamesMap[route.id] = route.name
                        }
                        // The realtime pass gets the same panel that was posted for display.
                        routeFetcher.fetchRoutes(stop,true,RouteTimesCallback(routesNamesMap, routesPanel, routesRecyclerView))
                    }
                }
            } else {
                //Load routes
                routeFetcher.fetchRoutes(stop,false) { routes: ArrayList<Route>? ->
                    if (routes!=null && routes.size > 0) {
                        // An empty or failed fetch posts nothing, so the row keeps whatever
                        // adapter it already had.
                        val routesPanel = RoutesPanel(position, routes, this)
                        routesPanel.stopPosition = position
                        val handler = Handler(Looper.getMainLooper())
                        val runnable = Runnable {
                            // The row may show another stop by now
                            if (this.stop === stop) {
                                routesAdapter = routesPanel
                                routesRecyclerView.adapter = routesAdapter
                                routesAdapter!!.notifyDataSetChanged()
                            }
                        }
                        handler.post(runnable)
                    }
                }
            }
        }
    }

    interface StopListener {
        fun onStopClicked(view: View, stop: Stop, stopNameTextView: TextView, stopNumberTextView:TextView)
        fun onNoRoutesAvailable()
        fun onRouteClicked(view: View, route: Route, routeShortNameTextView:TextView, routeImageView: ImageView)
    }

    /**
     * displayedStops is the same list object as stops, so removals and moves also change the
     * caller's list.
     */
    private var displayedStops = stops
    private var deleteMode = deleteMode

    /**
     * The list is changed first, then save is called, then RecyclerView is told; an out-of-range
     * position makes removeAt throw.
     */
    override fun removeItem(position: Int) {
        displayedStops.removeAt(position)
        FavoritesStore.getInstance(MyApplication.applicationContext())!!.save()
        notifyItemRemoved(position)
    }

    /**
     * Adjacent swaps move one item while the rest shift by one: from 1 to 3 swaps (1,2) then
     * (2,3), and from 3 to 1 swaps (3,2) then (2,1). Equal positions do no swaps, and the method
     * returns true every time.
     */
    override fun moveItem(fromPosition: Int, toPosition: Int): Boolean {
        val favoritesStore = FavoritesStore.getInstance(MyApplication.applicationContext())!!
        if (fromPosition < toPosition) {
            for (i in fromPosition until toPosition) {
                Collections.swap(displayedStops, i, i + 1)
            }
        } else {
            var i = fromPosition
            while (i >= toPosition + 1) {
                Collections.swap(displayedStops, i, i - 1)
                i--
            }
        }
        favoritesStore.save()
        notifyItemMoved(fromPosition, toPosition)
        return true
    }

    override fun getItemCount(): Int {
        return displayedStops.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val stopViewHolder = holder as StopViewHolder
        val stop = displayedStops[position]

        stopViewHolder.stop = stop
        stopViewHolder.deleteMode = deleteMode

        //Transition names
        ViewCompat.setTransitionName(stopViewHolder.itemBinding.stopsItemNumberTextView, "" + position)
        ViewCompat.setTransitionName(stopViewHolder.itemBinding.stopsItemNameTextView, "" + position)

        stopViewHolder.itemBinding.stopsItemNumberTextView.setText(stop.code)
        // In delete mode the distance is INVISIBLE, so it keeps its space, and the button shows
        // the delete icon instead of a star.
        if (stopViewHolder.deleteMode) {
            stopViewHolder.itemBinding.stopsItemDistanceTextView.setVisibility(View.INVISIBLE)
        } else {
            stopViewHolder.itemBinding.stopsItemDistanceTextView.setVisibility(View.VISIBLE)
            // A negative distance shows as blank text; zero and above show their toString value.
            if (stop.distance < 0) {
                stopViewHolder.itemBinding.stopsItemDistanceTextView.setText("")
            } else {
                stopViewHolder.itemBinding.stopsItemDistanceTextView.setText(stop.distance.toString())
            }
        }
        stopViewHolder.itemBinding.stopsItemNameTextView.setText(stop.name)
        val favoritesStore = FavoritesStore.getInstance(stopViewHolder.itemView.context)!!
        if (stopViewHolder.deleteMode) {
            stopViewHolder.itemBinding.stopsItemFavoritesButton.setBackgroundResource(R.drawable.ic_delete_red)
        } else {
            if (favoritesStore.isFavorite(stop.id)) {
                stopViewHolder.itemBinding.stopsItemFavoritesButton.setBackgroundResource(R.drawable.ic_star_full)
            } else {
                stopViewHolder.itemBinding.stopsItemFavoritesButton.setBackgroundResource(R.drawable.ic_star_empty)
            }
        }
        // Listeners are replaced on each bind with ones holding this stop, so a recycled row does
        // not act on its previous stop.
        stopViewHolder.itemView.setOnClickListener(StopItemClickListener(stopViewHolder, stop))

        stopViewHolder.itemBinding.stopsItemReloadButton.setOnClickListener(ReloadRoutesClickListener(stopViewHolder, stop))

        // This listener also captures the position as of this bind.
        stopViewHolder.itemBinding.stopsItemFavoritesButton.setOnClickListener(FavoriteToggleListener(stopViewHolder, position, favoritesStore, stop))

        //Load routes for each stop
        stopViewHolder.loadRoutes(stop)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val binding = StopItemBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        // ::removeItem is passed as notifyRemove, so the holder removes rows through this adapter.
        return StopViewHolder(binding, listener, ::removeItem)
    }
}
