package app.stops

import android.view.View
import com.daasuu.bl.BubbleLayout
import it.paologodino.busmilano.R

/**
 * Hides the manage screen's tooltip; posted 10 s after it is shown.
 */
internal class TooltipRunnable(private val fragment: ManageFragment) : Runnable {
    override fun run() {
        // With no view, e.g. after it is destroyed, the hide does nothing.
        fragment.view?.findViewById<BubbleLayout>(R.id.manageTooltip)?.visibility = View.INVISIBLE
    }
}
