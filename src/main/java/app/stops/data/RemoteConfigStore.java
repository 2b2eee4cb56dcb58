package app.stops.data;

import android.content.Context;
import android.content.ContextWrapper;

import app.stops.SingletonHolder;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import java.util.HashMap;
import java.util.Map;

/**
 * Remote configuration with the app's defaults for the manage menu's links and share text.
 */
public final class RemoteConfigStore extends ContextWrapper {

    /**
     * Single shared instance, so the defaults are set once per process.
     */
    public static final SingletonHolder<RemoteConfigStore, Context> FACTORY =
            new SingletonHolder<RemoteConfigStore, Context>(RemoteConfigStore::new);

    public final FirebaseRemoteConfig remoteConfig;

    public RemoteConfigStore(Context context) {
        super(context);
        // The defaults below apply to every key the remote service has not supplied.
        this.remoteConfig = FirebaseRemoteConfig.getInstance();

        Map<String, Object> defaults = new HashMap<>();
        defaults.put("marketing_url", "https://contents.vendor.example/bus/");
        defaults.put("facebook_url", "https://www.facebook.com/transitstopsapp/");
        defaults.put("share_title", "Bus, tram and metro times");
        // The two characters backslash and n, as the remote values keep line breaks.
        defaults.put("share_content",
                "Live times at every stop, on your phone.\\nGet it at https://contents.vendor.example/bus/");
        // Returns without waiting for the defaults to be stored.
        this.remoteConfig.setDefaultsAsync(defaults);
    }
}
