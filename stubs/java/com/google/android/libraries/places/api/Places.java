// Stand-in for the Places SDK 2.x, which is not served here: its client geocodes with Android's Geocoder.
package com.google.android.libraries.places.api;

import android.content.Context;

import com.google.android.libraries.places.api.net.PlacesClient;

public final class Places {
    // The geocoder needs no key.
    public static void initialize(Context context, String apiKey) {
    }

    /**
     * Works without initialize, unlike the SDK, which throws.
     */
    public static PlacesClient createClient(Context context) {
        return new PlacesClient(context);
    }
}
