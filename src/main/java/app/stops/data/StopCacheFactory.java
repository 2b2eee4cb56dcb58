/*
 * A one-argument function object that builds a StopCache from a Context for StopCache.Companion.
 * invoke casts its argument, rejects null with checkNotNullParameter, and calls the constructor
 * with a null marker.
 */
package app.stops.data;

import android.content.Context;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.FunctionReferenceImpl;
import kotlin.jvm.internal.Intrinsics;

public final class StopCacheFactory extends FunctionReferenceImpl implements Function1 {
    public static final StopCacheFactory FACTORY = new StopCacheFactory();

    public StopCacheFactory() {
        super(1, StopCache.class, "<init>", "<init>(Landroid/content/Context;)V", 0);
    }

    @Override
    public Object invoke(Object argument) {
        Context context = (Context) argument;
        Intrinsics.checkNotNullParameter(context, "p0");
        return new StopCache(context, null);
    }
}
