/*
 * Drives the map screen's address search box. Typing two or more characters asks the Places
 * autocomplete service for address predictions inside the region bounds. A success listener
 * receives the shared results list, a fresh suggestion cursor and the adapter. Submitting a query
 * geocodes it within the same bounds and writes the street and number into MapFragment and the
 * search view. It then loads stops from the user's location to that address, waiting for a
 * location fix if none is known yet.
 */
package app.stops

import android.app.SearchManager
import android.database.MatrixCursor
import android.location.Geocoder
import android.provider.BaseColumns
import android.util.Log
import androidx.appcompat.widget.SearchView
import androidx.cursoradapter.widget.SimpleCursorAdapter
import app.stops.data.LocationTracker
import com.google.android.libraries.places.api.model.AutocompleteSessionToken
import com.google.android.libraries.places.api.model.RectangularBounds
import com.google.android.libraries.places.api.model.TypeFilter
import com.google.android.libraries.places.api.net.FindAutocompletePredictionsRequest
import java.io.IOException
import java.util.Locale

internal class SearchQueryListener(
    private val mapFragment: MapFragment,
    private val results: ArrayList<PlaceSuggestion>,
    private val adapter: SimpleCursorAdapter
) :
    SearchView.OnQueryTextListener {
    override fun onQueryTextChange(newText: String): Boolean {
        // Shorter text sends no request: "V" is ignored while "Vi" triggers one. Either way, true
        // marks the event as handled.
        if (newText.length > 1) {
            // Old suggestions are dropped before each new request, because results is the same
            // list the success listener receives.
            results.clear()
            // The columns follow the SearchManager suggestion layout; the empty cursor goes to the
            // success listener along with results and adapter.
            val cursorColumns = arrayOf(
                BaseColumns._ID,
                SearchManager.SUGGEST_COLUMN_ICON_1,
                SearchManager.SUGGEST_COLUMN_TEXT_1,
                SearchManager.SUGGEST_COLUMN_TEXT_2,
                SearchManager.SUGGEST_COLUMN_ICON_2,
                SearchManager.SUGGEST_COLUMN_INTENT_DATA
            )
            val cursor = MatrixCursor(cursorColumns)
            // A new session token is created for every keystroke that passes the length check.
            val token = AutocompleteSessionToken.newInstance()
            val bounds = RectangularBounds.newInstance(
                AppTags.regionBounds.southwest, AppTags.regionBounds.northeast
            )
            // Predictions are limited to addresses in Italy that fall within the region rectangle.
            val request = FindAutocompletePredictionsRequest.builder()
                .setLocationRestriction(bounds)
                .setCountry("it")
                .setTypeFilter(TypeFilter.ADDRESS)
                .setSessionToken(token)
                .setQuery(newText)
                .build()
            // If the fragment has no placesClient, the safe calls short-circuit, so no request is
            // sent and no listeners are attached.
            val responseTask = mapFragment.placesClient?.findAutocompletePredictions(request)
            responseTask?.addOnSuccessListener(
                SuggestionsSuccessListener(
                    results,
                    cursor,
                    adapter
                )
            )
                ?.addOnFailureListener(SuggestionsFailureListener)
        }
        return true
    }

    override fun onQueryTextSubmit(query: String): Boolean {
        val geocoder = Geocoder(mapFragment.context, Locale.getDefault())
        try {
            // The lookup blocks until it returns and asks for at most one match inside the region
            // rectangle, given as southwest then northeast corner.
            val results =
                geocoder.getFromLocationName(
                    query, 1,
                    AppTags.regionBounds.southwest.latitude,
                    AppTags.regionBounds.southwest.longitude,
                    AppTags.regionBounds.northeast.latitude,
                    AppTags.regionBounds.northeast.longitude
                )
            // A null list ends the submit as handled, with nothing changed.
            if (results == null) {
                return true
            }
            if (results.size > 0) {
                val address = results[0]
                val streetName = address.thoroughfare
                var streetNumber = address.subThoroughfare
                // An address without a street name is ignored entirely.
                if (streetName != null) {
                    // A missing house number becomes an empty string, so the name keeps a trailing
                    // space, for example "Via Roma " instead of "Via Roma 5".
                    if (streetNumber == null) {
                        streetNumber = ""
                    }
                    mapFragment.destinationName = "$streetName $streetNumber"
                    // Passing false replaces the text without submitting it again, so this method
                    // is not re-entered.
                    mapFragment.searchView.setQuery(mapFragment.destinationName, false)
                    val tracker = LocationTracker.FACTORY.get(
                        mapFragment.activity!!
                    )
                    val lastKnownLocation = tracker.lastLocation
                    // With a known location the stops load at once. Otherwise tracking starts and
                    // the callback loads them when a fix arrives, skipping null locations.
                    if (lastKnownLocation != null) {
                        MapFragment.loadStops(
                            mapFragment,
                            lastKnownLocation.latitude,
                            lastKnownLocation.longitude,
                            address.latitude,
                            address.longitude,
                            mapFragment.destinationName
                        )
                    } else {
                        tracker.startTracking { location ->
                            if (location == null) {
                                return@startTracking
                            }
                            MapFragment.loadStops(
                                mapFragment,
                                location.latitude,
                                location.longitude,
                                address.latitude,
                                address.longitude,
                                mapFragment.destinationName
                            )
                        }
                    }
                }
            }
        } catch (e: IOException) {
            // Geocoder reports network or service failure as IOException; it is only logged, and
            // the submit still returns true.
            Log.e(
                "BUS_MILANO",
                "Unable to connect to Geocoder",
                e
            )
        }
        return true
    }
}
