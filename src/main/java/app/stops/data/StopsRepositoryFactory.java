/*
 * Builds an AppSettings from a Context. invoke casts its untyped argument, rejects null with
 * checkNotNullParameter, and calls the constructor with a null marker.
 */
package app.stops.data;

import android.content.Context;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.FunctionReferenceImpl;
import kotlin.jvm.internal.Intrinsics;

/**
 * Callable reference to the AppSettings constructor taking a Context, used to create the
 * shared instance.
 */
public final class StopsRepositoryFactory extends FunctionReferenceImpl implements Function1 {
    public static final StopsRepositoryFactory FACTORY = new StopsRepositoryFactory();

    public StopsRepositoryFactory() {
        // Records arity 1, the AppSettings class, and the descriptor of its Context constructor.
        super(1, AppSettings.class, "<init>", "<init>(Landroid/content/Context;)V", 0);
    }

    @Override
    public Object invoke(Object argument) {
        Context context = (Context) argument;
        Intrinsics.checkNotNullParameter(context, "p0");
        return new AppSettings(context, null);
    }
}
