// Stand-in for the Places SDK 2.x client, which is not served here: Android's Geocoder does the work.
package com.google.android.libraries.places.api.net;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.android.libraries.places.api.model.AutocompletePrediction;
import com.google.android.libraries.places.api.model.Place;
import com.google.android.libraries.places.api.model.RectangularBounds;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * Geocoder finds up to five matches within the required bounds, each keyed by its coordinates; the
 * real client is an interface obtained from Places.createClient, and the bounds are optional
 * there.
 */
public class PlacesClient {
    private final Geocoder geocoder;
    // One thread, so answers come back in the order of the queries.
    private final Executor executor = Executors.newSingleThreadExecutor();
    // Place id ("lat,lng") -> the address it was made from.
    private final Map<String, Address> addresses = new ConcurrentHashMap<>();

    public PlacesClient(Context context) {
        this.geocoder = new Geocoder(context);
    }

    public Task<FindAutocompletePredictionsResponse> findAutocompletePredictions(FindAutocompletePredictionsRequest request) {
        RectangularBounds bounds = request.getLocationRestriction();
        return Tasks.call(executor, () -> {
            List<Address> found = geocoder.getFromLocationName(request.getQuery(), 5,
                    bounds.getSouthwest().latitude, bounds.getSouthwest().longitude,
                    bounds.getNortheast().latitude, bounds.getNortheast().longitude);
            List<AutocompletePrediction> predictions = new ArrayList<>();
            if (found != null) {
                for (Address address : found) {
                    String placeId = address.getLatitude() + "," + address.getLongitude();
                    addresses.put(placeId, address);
                    String locality = address.getLocality();
                    predictions.add(new AutocompletePrediction(placeId, name(address), locality == null ? "" : locality));
                }
            }
            return new FindAutocompletePredictionsResponse(predictions);
        });
    }

    public Task<FetchPlaceResponse> fetchPlace(FetchPlaceRequest request) {
        // An id this client never returned makes the call throw NullPointerException, where the
        // real client fails the task instead.
        Address address = addresses.get(request.getPlaceId());
        return Tasks.forResult(new FetchPlaceResponse(
                new Place(name(address), new LatLng(address.getLatitude(), address.getLongitude()))));
    }

    // "street number", as a submitted search names its destination; without a street, the feature name.
    private static String name(Address address) {
        String street = address.getThoroughfare();
        if (street == null) {
            return address.getFeatureName();
        }
        String number = address.getSubThoroughfare();
        return number == null ? street : street + " " + number;
    }
}
