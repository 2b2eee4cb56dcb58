/*
 * Receives routes that carry realtime times, possibly off the main thread. On the main thread it
 * copies each route's times onto every panel route whose name equals the name routesNamesMap gives
 * for that route id, then refreshes the whole panel.
 */
package app.stops

import android.os.Handler
import android.os.Looper
import androidx.recyclerview.widget.RecyclerView
import it.paologodino.busuniversal.model.Route

/**
 * Puts the realtime times of the answered routes on the same lines of the row's routes panel.
 */
class RouteTimesCallback(
    private val routesNamesMap: HashMap<String, String>,
    private val routesPanel: RoutesPanel,
    routesRecyclerView: RecyclerView
) : (ArrayList<Route>?) -> Unit {
    override fun invoke(routes: ArrayList<Route>?) {
        // A null answer leaves the panel as it is.
        if (routes == null) {
            return
        }
        Handler(Looper.getMainLooper()).post {
            for (route in routes) {
                // A route id missing from the map gives null, which matches only panel routes
                // whose name is null.
                val name = routesNamesMap[route.id]
                for (panelRoute in routesPanel.routes) {
                    if (panelRoute.name == name) {
                        panelRoute.times = route.times
                    }
                }
            }
            routesPanel.notifyDataSetChanged()
        }
    }
}
