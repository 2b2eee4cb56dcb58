/*
 * Holds the views of the item_stop layout. inflate builds the layout and finds each view by id
 * once, so list code can reach them without looking them up again.
 */
package app.stops.databinding

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import it.paologodino.busmilano.R

class StopItemBinding(
    val root: LinearLayout,
    val stopsItemNumberTextView: TextView,
    val stopsItemNameTextView: TextView,
    val stopsItemDistanceTextView: TextView,
    val stopsItemFavoritesButton: Button,
    val stopsItemReloadButton: Button,
    val stopsRoutesRecyclerView: RecyclerView
) {
    companion object {
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean): StopItemBinding {
            // Inflated unattached so that the result is the item's LinearLayout itself, not the
            // parent; attaching is then done by hand.
            val root = inflater.inflate(R.layout.item_stop, parent, false) as LinearLayout
            if (attachToParent) {
                // A null parent with attachToParent true throws here.
                parent!!.addView(root)
            }
            return StopItemBinding(
                root,
                root.findViewById(R.id.stopsItemNumberTextView),
                root.findViewById(R.id.stopsItemNameTextView),
                root.findViewById(R.id.stopsItemDistanceTextView),
                root.findViewById(R.id.stopsItemFavoritesButton),
                root.findViewById(R.id.stopsItemReloadButton),
                root.findViewById(R.id.stopsRoutesRecyclerView)
            )
        }
    }
}
