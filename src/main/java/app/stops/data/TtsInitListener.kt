/*
 * Once the TextToSpeech engine reports success, sets its language to Italian; on failure the
 * language is left as it was.
 */
package app.stops.data

import android.speech.tts.TextToSpeech
import java.util.Locale

class TtsInitListener(private val tracker: TripTracker) : TextToSpeech.OnInitListener {

    // Called asynchronously, after TripTracker has stored tts.
    override fun onInit(status: Int) {
        if (status == TextToSpeech.SUCCESS) {
            tracker.tts.setLanguage(Locale.ITALIAN)
        }
    }
}
