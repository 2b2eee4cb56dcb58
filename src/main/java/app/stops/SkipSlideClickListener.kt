package app.stops

import android.view.View

/**
 * Ends the onboarding without downloading the database.
 */
internal class SkipSlideClickListener(private val fragment: OnboardingDownloadFragment) :
    View.OnClickListener {
    override fun onClick(view: View) {
        // Finishes the onboarding activity at once, skipping any remaining slides.
        fragment.activity!!.finish()
    }
}
