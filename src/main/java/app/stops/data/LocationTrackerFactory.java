/*
 * A one-argument function object that builds a LocationTracker from a Context, used by
 * LocationTracker.Companion. invoke casts the untyped argument to Context, rejects null with
 * checkNotNullParameter, and calls the constructor with a null marker.
 */
package app.stops.data;

import android.content.Context;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.FunctionReferenceImpl;
import kotlin.jvm.internal.Intrinsics;

public final class LocationTrackerFactory extends FunctionReferenceImpl implements Function1 {
    public static final LocationTrackerFactory FACTORY = new LocationTrackerFactory();

    public LocationTrackerFactory() {
        super(1, LocationTracker.class, "<init>", "<init>(Landroid/content/Context;)V", 0);
    }

    @Override
    public Object invoke(Object argument) {
        Context context = (Context) argument;
        Intrinsics.checkNotNullParameter(context, "p0");
        return new LocationTracker(context, null);
    }
}
