package app.stops.databinding

import android.widget.Button
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

/**
 * The views of fragment_onboarding_page_download.
 */
class OnboardingPageBinding(
    val root: RelativeLayout,
    val continueButton: Button,
    val descriptionTextView: TextView,
    val imageView: ImageView,
    val skipButton: Button,
    val titleTextView: TextView
)
