/*
 * ItemTouchHelper callback for the favourites list. Vertical drags go to the row's adapter as
 * moveItem, and horizontal swipes go to it as removeItem.
 */
package app.stops

import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView

/**
 * Drag to move and swipe to remove a favourite, only for rows in delete mode.
 */
internal class StopsTouchCallback : ItemTouchHelper.SimpleCallback(
    ItemTouchHelper.UP or ItemTouchHelper.DOWN,
    ItemTouchHelper.LEFT or ItemTouchHelper.RIGHT
) {
    override fun getMovementFlags(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder): Int {
        // Holders not in delete mode get 0 flags, so they can be neither dragged nor swiped.
        if ((viewHolder as StopsAdapter.StopViewHolder).deleteMode) {
            return super.getMovementFlags(recyclerView, viewHolder)
        }
        return 0
    }

    override fun onMove(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder, target: RecyclerView.ViewHolder): Boolean {
        // The adapter's Boolean tells the helper whether the move took place.
        return (viewHolder.bindingAdapter as RecyclerItemTouchListener).moveItem(viewHolder.adapterPosition, target.adapterPosition)
    }

    override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) {
        (viewHolder.bindingAdapter as RecyclerItemTouchListener).removeItem(viewHolder.adapterPosition)
    }
}
