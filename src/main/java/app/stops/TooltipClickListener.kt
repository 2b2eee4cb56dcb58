package app.stops

import android.os.Handler
import android.view.View

/**
 * Hides the tapped tooltip at once and drops its pending delayed hide.
 */
internal class TooltipClickListener(private val fragment: ManageFragment, private val handler: Handler) :
    View.OnClickListener {
    override fun onClick(view: View) {
        view.visibility = View.INVISIBLE
        // Drops the pending hide so that it never runs on an already hidden tooltip.
        handler.removeCallbacks(fragment.tooltipRunnable)
    }
}
