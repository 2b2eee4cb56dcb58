/*
 * Finishes map setup once the Google map is ready. It stores the map on the owning MapFragment and
 * attaches camera-move, marker-click and info-window listeners. It turns on the my-location layer
 * only when fine location permission is granted. If the location tracker already holds a last
 * location, it animates the camera there.
 */
package app.stops

import android.Manifest
import android.content.pm.PackageManager
import androidx.core.content.ContextCompat
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.model.CameraPosition
import com.google.android.gms.maps.model.LatLng
import app.stops.data.LocationTracker

internal class MapReadyHandler(private val mapFragment: MapFragment) : OnMapReadyCallback {
    override fun onMapReady(googleMap: GoogleMap) {
        mapFragment.googleMap = googleMap
        googleMap.setOnCameraMoveListener(CameraMoveListener)
        googleMap.setOnMarkerClickListener(MarkerClickListener())
        googleMap.setOnInfoWindowClickListener(InfoWindowClickListener)
        // The my-location layer needs location permission, so it is enabled only when the check
        // passes; without the grant it stays off.
        if (ContextCompat.checkSelfPermission(
                mapFragment.activity!!,
                Manifest.permission.ACCESS_FINE_LOCATION
            ) == PackageManager.PERMISSION_GRANTED
        ) {
            googleMap.setMyLocationEnabled(true)
        }
        val lastLocation =
            LocationTracker.FACTORY.get(mapFragment.activity!!).lastLocation
        // With no last location the camera keeps its starting position; otherwise it centres on
        // that point at zoom 17.5.
        if (lastLocation != null) {
            googleMap.animateCamera(
                CameraUpdateFactory.newCameraPosition(
                    CameraPosition.Builder()
                        .target(LatLng(lastLocation.latitude, lastLocation.longitude))
                        .zoom(17.5f)
                        .build()
                )
            )
        }
    }
}
