package app.stops

import android.view.View
import app.stops.data.FavoritesStore
import it.paologodino.busmilano.R
import it.paologodino.busuniversal.model.Stop

/**
 * In delete mode removes the row; else adds or removes the favourite and swaps the star.
 */
internal class FavoriteToggleListener(
    private val holder: StopsAdapter.StopViewHolder,
    position: Int,
    private val favoritesStore: FavoritesStore,
    private val stop: Stop
) : View.OnClickListener {
    override fun onClick(view: View) {
        // Checked first: in delete mode a star tap never toggles the favourite itself.
        if (holder.deleteMode) {
            holder.notifyRemove(holder.adapterPosition)
        } else if (favoritesStore.isFavorite(stop.id)) {
            val adapter = holder.bindingAdapter as StopsAdapter
            // Taken before the store changes, so notifyItemRemoved gets the row's old position.
            val row = holder.adapterPosition
            favoritesStore.remove(stop.id)
            view.setBackgroundResource(R.drawable.ic_star_empty)
            // On the favourites screen the shown list is the store's own, so the row is gone
            if (adapter.stops === favoritesStore.stops) {
                adapter.notifyItemRemoved(row)
            }
        } else {
            // Adding inserts no row here; only the star changes.
            favoritesStore.add(stop)
            view.setBackgroundResource(R.drawable.ic_star_full)
        }
    }
}
