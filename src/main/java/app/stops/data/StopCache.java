/*
 * Keeps an in-memory list of stops in a Context wrapper shared through FACTORY. replaceStops is
 * synchronized and swaps in a new set: it creates a fresh empty stopIndex map, clears the list,
 * and copies in each given stop in order.
 */
package app.stops.data;

import android.content.Context;
import android.content.ContextWrapper;

import app.stops.SingletonHolder;

import it.paologodino.busuniversal.model.Stop;

import java.util.ArrayList;
import java.util.HashMap;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class StopCache extends ContextWrapper {

    public static final Companion FACTORY = new Companion(null);

    /**
     * Null until the first replaceStops call, which sets it to a new empty map.
     */
    public HashMap<String, Integer> stopIndex;
    public ArrayList<Stop> stops = new ArrayList<>();

    public StopCache(Context context, DefaultConstructorMarker marker) {
        super(context);
    }

    public final synchronized void replaceStops(ArrayList<Stop> sa) {
        Intrinsics.checkNotNullParameter(sa, "sa");
        this.stopIndex = new HashMap<>();
        // The list is cleared, not reassigned, so anyone holding the stops reference sees the new
        // contents.
        this.stops.clear();

        for (Stop s : sa) {
            this.stops.add(s);
        }
    }

    // Holds the single shared instance
    public static final class Companion extends SingletonHolder<StopCache, Context> {
        public Companion(DefaultConstructorMarker marker) {
            super(StopCacheFactory.FACTORY);
        }
    }
}
