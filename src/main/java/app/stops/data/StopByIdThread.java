/*
 * Fetches, on a worker thread, the stops row whose stop_id equals a given id, and passes the
 * result of AppSettings.queryStopsWithLocation to a callback. This class only builds the SQL.
 * Opening the database and reading rows happen in that method, so the callback gets whatever list,
 * or null, it returns.
 */
package app.stops.data;

import common.util.AppUtils;

import it.paologodino.busuniversal.model.Stop;

import java.util.ArrayList;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/**
 * Fetches a specific stop with its ID.
 */
public final class StopByIdThread extends Thread {
    public final String stopId;
    public final Function1<? super ArrayList<Stop>, Unit> callback;
    public final AppSettings database;

    public StopByIdThread(
            String stopId,
            Function1<? super ArrayList<Stop>, Unit> callback,
            AppSettings database
    ) {
        this.stopId = stopId;
        this.callback = callback;
        this.database = database;
    }

    @Override
    public void run() {
        // Single quotes are doubled so the value stays inside the SQL literal
        String sql = AppUtils.buildQueryWithQuote(
                AppUtils.newQueryBuilder("SELECT stop_id, stop_code, stop_name, stop_desc,"
                        + " stop_lat, stop_lon, routes"
                        + " FROM stops"
                        + " WHERE stop_id = '"),
                String.valueOf(stopId).replace("'", "''"),
                '\''
        );

        // A null Location is passed, where NearbyStopsThread passes its search centre.
        this.callback.invoke(this.database.queryStopsWithLocation(sql, null));
    }
}
