package app.stops

import it.paologodino.busuniversal.model.Route
import it.paologodino.busuniversal.model.RouteTime
import kotlin.jvm.internal.Ref

/**
 * Gives a looked-up route its realtime times and adds it; every answer, null included, counts down
 * and wakes the fetch waiting on [wait].
 */
class RealtimeRouteCallback(
    private val resultMap: HashMap<String, ArrayList<RouteTime>>,
    private val routeShortName: String,
    private val routes: ArrayList<Route>,
    completion: (ArrayList<Route>?) -> Unit,
    private val wait: java.lang.Object,
    private val counter: Ref.IntRef
) : (Route?) -> Unit {
    override fun invoke(route: Route?) {
        // Holds wait's lock so routes and counter change together with the wake-up.
        synchronized(wait) {
            if (route != null) {
                route.times = resultMap[routeShortName]
                routes.add(route)
            }
            // Decremented even for null, so the waiting fetch ends once every lookup has answered.
            counter.element--
            wait.notifyAll()
        }
    }
}
