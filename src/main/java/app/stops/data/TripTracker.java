/*
 * Holds the state for following a trip stop by stop: the route, its ordered stops, and the current
 * stop index. The constructor builds a high-accuracy location request, has the settings client
 * check location settings against it, creates a TripServiceConnection, and starts a TextToSpeech
 * engine with a TtsInitListener. startTripTracking stores the trip and then binds
 * LocationUpdatesService through that connection.
 */
package app.stops.data;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.ServiceConnection;
import android.speech.tts.TextToSpeech;

import app.stops.SingletonHolder;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.SettingsClient;

import it.paologodino.busuniversal.MyApplication;
import it.paologodino.busuniversal.background.LocationUpdatesService;
import it.paologodino.busuniversal.model.Route;
import it.paologodino.busuniversal.model.Stop;

import java.util.ArrayList;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class TripTracker extends ContextWrapper {

    public static final Companion FACTORY = new Companion(null);

    public TextToSpeech tts;
    public LocationUpdatesService service;
    public ServiceConnection serviceConnection;
    public LocationRequest locationRequest;
    public boolean connected;
    public boolean serviceRequested;
    public Route route;
    public ArrayList<Stop> trip;
    /**
     * -1 until startTripTracking sets the starting position within trip.
     */
    public int tripStopIndex;
    /**
     * In milliseconds: updates about every 5 s, accepted no faster than every 2 s. This is slower
     * than LocationTracker's 2 s and 1 s.
     */
    public final long updateIntervalMs = 5000;
    public final long fastestIntervalMs = 2000;

    public TripTracker(Context context, DefaultConstructorMarker marker) {
        super(context);
        this.tripStopIndex = -1;

        FusedLocationProviderClient client =
                LocationServices.getFusedLocationProviderClient(MyApplication.get());

        Intrinsics.checkNotNullExpressionValue(client, "getFusedLocationProviderClient(MyApplication.get())");

        LocationRequest locationRequest = new LocationRequest();
        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        locationRequest.setInterval(updateIntervalMs);
        locationRequest.setFastestInterval(fastestIntervalMs);

        this.locationRequest = locationRequest;

        // Created once here and reused by every startTripTracking bind.
        ServiceConnection serviceConnection = new TripServiceConnection(this);
        this.serviceConnection = serviceConnection;

        LocationSettingsRequest.Builder settingsBuilder = new LocationSettingsRequest.Builder();
        settingsBuilder.addLocationRequest(locationRequest);
        LocationSettingsRequest settingsRequest = settingsBuilder.build();

        SettingsClient settingsClient = LocationServices.getSettingsClient(this);
        // Checks the device location settings against the same request object stored above.
        settingsClient.checkLocationSettings(settingsRequest);

        // TextToSpeech starts its engine asynchronously and reports the result to the given
        // OnInitListener.
        TextToSpeech tts = new TextToSpeech(MyApplication.get(), new TtsInitListener(this));
        this.tts = tts;
    }

    public final void startTripTracking(
            int startingIndex,
            Route route,
            ArrayList<Stop> trip
    ) {
        Intrinsics.checkNotNullParameter(route, "route");
        Intrinsics.checkNotNullParameter(trip, "trip");

        this.route = route;
        this.trip = trip;
        this.tripStopIndex = startingIndex;
        // Set before binding, so it is true even before the service connects.
        this.serviceRequested = true;

        Intent intent = new Intent(this, LocationUpdatesService.class);
        // BIND_AUTO_CREATE makes the system create the service if it is not already running.
        // Connection callbacks arrive later on the main thread.
        bindService(intent, this.serviceConnection, Context.BIND_AUTO_CREATE);
    }

    // Holds the single shared instance
    public static final class Companion extends SingletonHolder<TripTracker, Context> {
        public Companion(DefaultConstructorMarker marker) {
            // Gives TripTrackerFactory.FACTORY to SingletonHolder as the function that builds the
            // instance.
            super(TripTrackerFactory.FACTORY);
        }
    }
}
