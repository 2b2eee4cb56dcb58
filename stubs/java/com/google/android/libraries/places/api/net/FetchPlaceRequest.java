// Stand-in for the Places SDK 2.x request, which is not served here.
package com.google.android.libraries.places.api.net;

import com.google.android.libraries.places.api.model.Place;

import java.util.List;

public final class FetchPlaceRequest {
    private final String placeId;

    private FetchPlaceRequest(String placeId) {
        this.placeId = placeId;
    }

    // The stand-in's places always carry id, name and coordinates, so the fields are not kept.
    public static FetchPlaceRequest newInstance(String placeId, List<Place.Field> placeFields) {
        return new FetchPlaceRequest(placeId);
    }

    public String getPlaceId() {
        return placeId;
    }
}
