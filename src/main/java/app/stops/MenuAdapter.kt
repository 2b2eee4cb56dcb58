/*
 * RecyclerView adapter for the manage menu. Labels load from the string array when the adapter is
 * attached. Position 0 is a bold heading without a click handler, and every other row reports its
 * position to onClick.
 */
package app.stops

import android.graphics.Typeface
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import it.paologodino.busmilano.R

/**
 * Rows of the manage menu from the manage_menu array: row 0 is the heading, the others pass their
 * index to onClick.
 */
class MenuAdapter(private val onClick: (Int) -> Unit) : RecyclerView.Adapter<MenuAdapter.RowHolder>() {

    class RowHolder(val text: TextView) : RecyclerView.ViewHolder(text)

    private var labels: Array<String> = emptyArray()

    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        /**
         * Until the adapter is attached, labels is empty, so getItemCount returns 0 and nothing is
         * bound.
         */
        labels = recyclerView.resources.getStringArray(R.array.manage_menu)
    }

    override fun getItemCount() = labels.size

    override fun getItemViewType(position: Int) = if (position == 0) 0 else 1

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RowHolder {
        val text = LayoutInflater.from(parent.context).inflate(R.layout.item_manage_row, parent, false) as TextView
        val holder = RowHolder(text)
        if (viewType == 0) {
            text.setTypeface(text.typeface, Typeface.BOLD)
        } else {
            // The position is read at click time, so it is the row's current one; it can be
            // NO_POSITION (-1) during a layout change.
            text.setOnClickListener { onClick(holder.bindingAdapterPosition) }
        }
        return holder
    }

    override fun onBindViewHolder(holder: RowHolder, position: Int) {
        holder.text.text = labels[position]
    }
}
