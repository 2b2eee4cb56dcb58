/*
 * Shows the onboarding page that downloads the bus routes database. onCreateView inflates the
 * layout and builds the view binding. onViewCreated wires the skip and continue buttons and starts
 * a DatabaseDownloadThread with a progress dialog, and onDestroyView clears the binding again.
 * showDownloadError deletes the database file and shows an alert with the given message.
 */
package app.stops

import android.app.AlertDialog
import android.app.ProgressDialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import app.stops.databinding.OnboardingPageBinding
import it.paologodino.busmilano.R
import it.paologodino.busuniversal.MyApplication
import java.io.File

/**
 * A fragment notifying the user about the bus routes database download.
 */
class OnboardingDownloadFragment : Fragment() {
    /**
     * Holds a value only between onCreateView and onDestroyView; onViewCreated reads it with !!.
     */
    private var binding: OnboardingPageBinding? = null

    /**
     * Delete the database file and show an alert dialog notifying the user that an error
     * occurred while downloading the bus routes database.
     * @param message The body of the message
     */
    fun showDownloadError(message: String) {
        // The database sits in the app's internal files directory under the name from
        // AppTags.databaseName(); the Boolean that delete returns is ignored, so an absent file
        // causes no error.
        val filesPath = MyApplication.get().filesDir.toString()
        val databaseFile = File("$filesPath/${AppTags.databaseName()}")
        databaseFile.delete()
        val builder = AlertDialog.Builder(activity, android.R.style.Theme_Material_Dialog_Alert)
        builder.setMessage(message)
            .setTitle(R.string.database_download_error_title)
            .setPositiveButton("Ok", DismissListener).show()
    }

    override fun onCreateView(
        layoutInflater: LayoutInflater, viewGroup: ViewGroup?,
        bundle: Bundle?
    ): View? {
        val view = layoutInflater.inflate(
            R.layout.fragment_onboarding_page_download,
            viewGroup, false
        )
        // id of the first view not found, reported in the exception below
        var missingId = R.id.onboardingContinueButton
        // Each lookup sets missingId before the next one, so the exception names the first view
        // that is absent; for example, if the image view is missing, missingId holds
        // onboardingImageView.
        val nextButton = view.findViewById<View>(R.id.onboardingContinueButton)
        if (nextButton != null) {
            missingId = R.id.onboardingDescriptionTextView
            val description = view.findViewById<View>(R.id.onboardingDescriptionTextView) as TextView?
            if (description != null) {
                missingId = R.id.onboardingImageView
                val image = view.findViewById<View>(R.id.onboardingImageView) as ImageView?
                if (image != null) {
                    missingId = R.id.onboardingSkipButton
                    val skipButton = view.findViewById<View>(R.id.onboardingSkipButton)
                    if (skipButton != null) {
                        missingId = R.id.onboardingTitleTextView
                        val title = view.findViewById<View>(R.id.onboardingTitleTextView) as TextView?
                        if (title != null) {
                            binding = OnboardingPageBinding(
                                view as RelativeLayout,
                                nextButton as Button,
                                description,
                                image,
                                skipButton as Button,
                                title
                            )
                            // The root is the inflated view itself, cast to RelativeLayout.
                            return binding!!.root
                        }
                    }
                }
            }
        }
        // Reached only when one of the lookups returned null; getResourceName turns the numeric id
        // into a readable resource name for the message.
        throw NullPointerException(
            "Missing required view with ID: ".plus(
                view.resources.getResourceName(
                    missingId
                )
            )
        )
    }

    override fun onDestroyView() {
        // Dropping the binding releases its view references once the view hierarchy is gone.
        binding = null
        super.onDestroyView()
    }

    override fun onViewCreated(view: View, bundle: Bundle?) {
        super.onViewCreated(view, bundle)
        // binding was set by onCreateView, which runs before this callback, so the !! holds here.
        binding!!.skipButton.setOnClickListener(SkipSlideClickListener(this))
        binding!!.continueButton.setOnClickListener(NextSlideClickListener(this))
        // The progress dialog is shown first and then handed to the thread together with this
        // fragment.
        DatabaseDownloadThread(
            this,
            ProgressDialog.show(activity, null, getString(R.string.onboarding_download_message))
        ).start()
    }

    companion object {
        const val initialPage = 0
    }
}
