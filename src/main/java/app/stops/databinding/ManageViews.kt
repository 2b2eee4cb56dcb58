package app.stops.databinding

import android.widget.RelativeLayout
import androidx.recyclerview.widget.RecyclerView
import com.daasuu.bl.BubbleLayout

/**
 * Views of fragment_manage, bound by hand in ManageFragment.
 */
class ManageViews(val root: RelativeLayout, val recyclerView: RecyclerView, val tooltip: BubbleLayout)
