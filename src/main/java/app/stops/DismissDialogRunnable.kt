/*
 * Runnable that closes the given progress dialog and then moves the hosting onboarding activity's
 * pager to the next slide.
 */
package app.stops

import android.app.ProgressDialog
import it.paologodino.busuniversal.OnboardingActivity

internal class DismissDialogRunnable(
    private val progressDialog: ProgressDialog,
    private val fragment: OnboardingDownloadFragment
) : Runnable {
    override fun run() {
        progressDialog.dismiss()
        (fragment.activity as OnboardingActivity).pager.goToNextSlide()
    }
}
