/*
 * Item decoration that reserves and paints a divider below each row except the adapter's last.
 * getItemOffsets adds height pixels of bottom space, and onDraw fills that space with paint
 * between the left and right padding of the list.
 */
package app.stops

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.util.TypedValue
import android.view.View
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import kotlin.math.ceil

/**
 * Draws a line of the given colour and height under every row but the last.
 */
class DividerDecoration(context: Context, colorRes: Int, heightDp: Float) : RecyclerView.ItemDecoration() {

    private val paint = Paint().apply { color = ContextCompat.getColor(context, colorRes) }
    /**
     * heightDp converted to pixels and rounded up, so 0.5 dp at density 3 gives 1.5 and is drawn
     * as 2 px, never 0.
     */
    private val height = ceil(
        TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, heightDp, context.resources.displayMetrics)
    ).toInt()

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        // This is the same test as in onDraw, so the rectangle always falls in reserved space; the
        // last adapter position (itemCount - 1) gets no gap.
        if (parent.getChildAdapterPosition(view) < state.itemCount - 1) {
            outRect.set(0, 0, 0, height)
        }
    }

    override fun onDraw(c: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        for (i in 0 until parent.childCount) {
            val child = parent.getChildAt(i)
            if (parent.getChildAdapterPosition(child) < state.itemCount - 1) {
                val top = child.bottom.toFloat()
                c.drawRect(
                    parent.paddingLeft.toFloat(), top,
                    (parent.width - parent.paddingRight).toFloat(), top + height, paint
                )
            }
        }
    }
}
