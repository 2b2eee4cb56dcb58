/*
 * The row edits a drag-and-swipe helper asks of an adapter: remove one position, or move one to
 * another and report whether it moved.
 */
package app.stops

interface RecyclerItemTouchListener {
    fun removeItem(position: Int)
    fun moveItem(fromPosition: Int, toPosition: Int): Boolean
}
