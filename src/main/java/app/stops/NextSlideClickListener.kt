/*
 * Click listener that moves the onboarding activity's slide pager forward by one page when its
 * view is tapped.
 */
package app.stops

import android.view.View
import it.paologodino.busuniversal.OnboardingActivity

internal class NextSlideClickListener(private val fragment: OnboardingDownloadFragment) :
    View.OnClickListener {
    override fun onClick(view: View) {
        (fragment.activity as OnboardingActivity).pager.goToNextSlide()
    }
}
