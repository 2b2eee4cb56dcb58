package app.stops.data;

import common.util.AppUtils;

import it.paologodino.busuniversal.model.Stop;

import java.util.ArrayList;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/**
 * Searches for stops on the given trip.
 */
public final class TripStopsThread extends Thread {
    public final String tripId;
    public final Function1<? super ArrayList<Stop>, Unit> callback;
    public final AppSettings database;

    public TripStopsThread(
            String tripId,
            Function1<? super ArrayList<Stop>, Unit> callback,
            AppSettings database
    ) {
        this.tripId = tripId;
        this.callback = callback;
        this.database = database;
    }

    @Override
    public void run() {
        // Single quotes are doubled so the value stays inside the SQL literal
        String select = AppUtils.buildQuery(
                AppUtils.newQueryBuilder("SELECT s.stop_id, s.stop_code, s.stop_name, s.stop_desc,"
                        + " s.stop_lat, s.stop_lon, s.routes"
                        + " FROM stop_times st"
                        + " INNER JOIN stops s ON st.stop_id = s.stop_id"
                        + "  WHERE trip_id = '"),
                String.valueOf(tripId).replace("'", "''"),
                "' ORDER BY stop_sequence"
        );

        // Querying and any database opening are left to queryStopsWithLocation; this thread only
        // builds the SQL.
        callback.invoke(database.queryStopsWithLocation(select, null));
    }
}
