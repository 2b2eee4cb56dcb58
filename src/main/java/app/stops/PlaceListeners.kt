/*
 * Callbacks of the place search. SuggestionsSuccessListener turns autocomplete predictions into a
 * PlaceSuggestion list and matching MatrixCursor rows for the suggestions adapter.
 * SuggestionsFailureListener only logs. PlaceCallback hands the user's location and the picked
 * place to MapFragment.loadStops.
 */
package app.stops

import android.database.MatrixCursor
import android.location.Location
import android.util.Log
import androidx.cursoradapter.widget.SimpleCursorAdapter
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.tasks.OnFailureListener
import com.google.android.gms.tasks.OnSuccessListener
import com.google.android.libraries.places.api.net.FindAutocompletePredictionsResponse

/** Marks the stops from the first location to the picked place. */
class PlaceCallback(private val fragment: MapFragment, private val latLng: LatLng) : (Location?) -> Unit {
    override fun invoke(location: Location?) {
        // With no known location, nothing is loaded or drawn.
        if (location != null) {
            MapFragment.loadStops(
                fragment, location.latitude, location.longitude,
                latLng.latitude, latLng.longitude, fragment.placeName ?: ""
            )
        }
    }
}

/**
 * One prediction's place id and its two text lines.
 */
class PlaceSuggestion(val placeId: String, val primaryText: String, val secondaryText: String)

/** One suggestion and one cursor row per prediction; row i is results[i]. */
class SuggestionsSuccessListener(
    private val results: ArrayList<PlaceSuggestion>,
    private val cursor: MatrixCursor,
    private val adapter: SimpleCursorAdapter
) : OnSuccessListener<FindAutocompletePredictionsResponse> {
    override fun onSuccess(response: FindAutocompletePredictionsResponse) {
        // An earlier query answering late must not leave its rows in results.
        results.clear()
        for (prediction in response.autocompletePredictions) {
            // A null style gives the plain text without highlighted match spans.
            val suggestion = PlaceSuggestion(
                prediction.placeId,
                prediction.getPrimaryText(null).toString(),
                prediction.getSecondaryText(null).toString()
            )
            // Values follow the cursor's column order; the first is the row id, here the index the
            // suggestion is about to take in results.
            cursor.addRow(arrayOf(results.size, null, suggestion.primaryText, suggestion.secondaryText, null, suggestion.placeId))
            results.add(suggestion)
        }
        // Makes the suggestions adapter show this cursor's rows.
        adapter.changeCursor(cursor)
    }
}

object SuggestionsFailureListener : OnFailureListener {
    override fun onFailure(e: Exception) {
        Log.e(AppTags.TAG, "Place suggestions failed", e)
    }
}
