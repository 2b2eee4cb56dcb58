/*
 * Forwards a row tap to the adapter's StopListener with the bound stop and the row's name and
 * number text views.
 */
package app.stops

import android.view.View
import it.paologodino.busuniversal.model.Stop

internal class StopItemClickListener(
    private val holder: StopsAdapter.StopViewHolder,
    private val stop: Stop
) : View.OnClickListener {
    override fun onClick(view: View) {
        holder.listener.onStopClicked(view, stop, holder.itemBinding.stopsItemNameTextView, holder.itemBinding.stopsItemNumberTextView)
    }
}
