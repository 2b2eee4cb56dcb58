/*
 * Adapter for one stop's routes. Each cell shows the name, an image chosen by route type and the
 * first time, coloured by whether that time is realtime. A tap hands the route and its name and
 * image views to the listener.
 */
package app.stops

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import it.paologodino.busmilano.R
import it.paologodino.busuniversal.model.Route

/**
 * The horizontal list of a stop's routes: short name, type image and the first time, realtime in
 * its own colour.
 */
class RoutesPanel(position: Int, val routes: ArrayList<Route>, val listener: RouteClickListener) : RecyclerView.Adapter<RoutesPanel.RouteViewHolder>() {

    interface RouteClickListener {
        fun onRouteSelected(route: Route, sharedTextView: TextView, sharedImageView: ImageView)
    }

    class RouteViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val nameTextView: TextView = itemView.findViewById(R.id.routeNameTextView)
        val imageView: ImageView = itemView.findViewById(R.id.routeTypeImageView)
        val timeTextView: TextView = itemView.findViewById(R.id.routeTimeTextView)
    }

    var stopPosition: Int = position

    override fun getItemCount(): Int {
        return routes.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RouteViewHolder {
        return RouteViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_route, parent, false))
    }

    override fun onBindViewHolder(holder: RouteViewHolder, position: Int) {
        val route = routes[position]
        holder.nameTextView.text = route.name
        // Type "0" shows the tram image, "1" the metro image, and any other value the bus image.
        holder.imageView.setImageResource(
            when (route.type) {
                "0" -> R.drawable.ic_route_tram
                "1" -> R.drawable.ic_route_metro
                else -> R.drawable.ic_route_bus
            }
        )
        // -1 is the operator's "recalculating"
        val time = route.times?.firstOrNull()
        // No time gives empty text and any negative time shows "--"; otherwise the number is
        // followed by an apostrophe, so 5 shows as 5'.
        holder.timeTextView.text = when {
            time == null -> ""
            time.time < 0 -> "--"
            else -> "${time.time}'"
        }
        // A missing time uses the scheduled colour as well.
        val color = if (time?.realtime == true) R.color.route_time_realtime else R.color.route_time_scheduled
        holder.timeTextView.setTextColor(ContextCompat.getColor(holder.itemView.context, color))
        // Set on every bind so the click uses the route now at this position, since holders are
        // reused across positions.
        holder.itemView.setOnClickListener {
            listener.onRouteSelected(route, holder.nameTextView, holder.imageView)
        }
    }
}
