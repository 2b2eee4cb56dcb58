/*
 * Wraps a Context to get device positions from the fused location provider and report them to one
 * listener. startTracking stores the listener and calls requestUpdates. requestUpdates registers a
 * high-accuracy request only if fine location permission is granted; without it nothing is
 * requested and the listener is never called. On its first non-null result the callback
 * unregisters itself. lastLocation keeps the most recent position that differed from the one
 * before.
 */
package app.stops.data;

import android.Manifest;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.pm.PackageManager;
import android.location.Location;

import androidx.core.content.ContextCompat;

import app.stops.SingletonHolder;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class LocationTracker extends ContextWrapper {

    public static final Companion FACTORY = new Companion(null);

    /**
     * Each startTracking call replaces it, so only the latest listener hears results.
     */
    public Function1<? super Location, Unit> listener;
    public FusedLocationProviderClient fusedClient;
    public LocationCallback locationCallback;
    /**
     * In milliseconds: a fix is asked for about every 2 s, and accepted as often as every 1 s.
     */
    public final long updateIntervalMs = 2000;
    public final long fastestIntervalMs = 1000;
    /**
     * Null until the first non-null result. After that it changes only when the latitude or
     * longitude differs.
     */
    public Location lastLocation;

    public LocationTracker(Context context, DefaultConstructorMarker marker) {
        super(context);

        FusedLocationProviderClient client = LocationServices.getFusedLocationProviderClient(this);
        Intrinsics.checkNotNullExpressionValue(client, "getFusedLocationProviderClient(this)");
        this.fusedClient = client;
    }

    public final void requestUpdates() {
        LocationRequest locationRequest = new LocationRequest();
        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        locationRequest.setInterval(updateIntervalMs);
        locationRequest.setFastestInterval(fastestIntervalMs);

        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)
                == PackageManager.PERMISSION_GRANTED) {
            // The callback is kept in the field and also in the local used to register it. Each
            // call overwrites the field.
            LocationCallback locationCallback = this.locationCallback = new LocationCallback() {
                @Override
                public void onLocationResult(LocationResult locationResult) {
                    if (locationResult != null) {
                        // Removing updates on the first result makes this a single fix per
                        // registration, not a continuous stream.
                        LocationTracker.this.fusedClient.removeLocationUpdates(this);

                        Location newLocation = locationResult.getLastLocation();
                        Location currentLocation = LocationTracker.this.lastLocation;

                        // Check if the new location is different from previous location
                        if (currentLocation == null) {
                            LocationTracker.this.lastLocation = newLocation;
                        } else {
                            // Doubles are compared exactly: a move of any size replaces
                            // lastLocation, and an identical fix keeps the old Location object.
                            boolean sameLatitude =
                                    currentLocation.getLatitude() == newLocation.getLatitude();
                            boolean sameLongitude =
                                    currentLocation.getLongitude() == newLocation.getLongitude();

                            if (!sameLatitude || !sameLongitude) {
                                LocationTracker.this.lastLocation = newLocation;
                            }
                        }

                        // The listener gets the new fix even when it equals lastLocation.
                        Function1<? super Location, Unit> listener = LocationTracker.this.listener;
                        if (listener != null) {
                            listener.invoke(newLocation);
                        }

                        return;
                    }

                    // A null result is passed on as null, and updates stay registered in this
                    // case.
                    Function1<? super Location, Unit> listener = LocationTracker.this.listener;
                    if (listener != null) {
                        listener.invoke(null);
                    }
                }
            };

            // A null Looper makes the client deliver results on the calling thread.
            this.fusedClient.requestLocationUpdates(locationRequest, locationCallback, null);
        }
    }

    public final void startTracking(Function1<? super Location, Unit> locationDidUpdate) {
        Intrinsics.checkNotNullParameter(locationDidUpdate, "locationDidUpdate");

        this.listener = locationDidUpdate;
        this.requestUpdates();
    }

    // Holds the single shared instance
    public static final class Companion
            extends SingletonHolder<LocationTracker, Context> {
        public Companion(DefaultConstructorMarker marker) {
            // Gives LocationTrackerFactory.FACTORY to SingletonHolder as the function that builds
            // the instance from a Context.
            super(LocationTrackerFactory.FACTORY);
        }
    }
}
