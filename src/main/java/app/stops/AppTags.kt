package app.stops

import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.LatLngBounds

object AppTags {
    /**
     * Log tag, as used by SuggestionsFailureListener and other log calls.
     */
    const val TAG = "stops"

    // Area of the city served by the database
    val regionBounds = LatLngBounds(LatLng(45.38, 9.04), LatLng(45.54, 9.28))

    fun databaseName() = "gtfs_milan.db"
}
