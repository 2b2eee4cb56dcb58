package app.stops

import android.app.Activity
import android.content.Context
import android.util.AttributeSet
import androidx.viewpager.widget.ViewPager

/**
 * The onboarding pager; moving past the last page finishes the onboarding activity.
 */
class OnboardingPager(context: Context, attrs: AttributeSet?) : ViewPager(context, attrs) {
    fun goToNextSlide() {
        // e.g. with 3 pages, a call on index 2 finishes; context must be the Activity.
        if (currentItem + 1 < adapter!!.count) currentItem += 1 else (context as Activity).finish()
    }
}
