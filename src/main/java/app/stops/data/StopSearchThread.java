/*
 * Runs a prefix search over stops on a worker thread and passes the matches to a callback. The
 * escaped text is used twice, so a row matches when its stop_id or stop_name starts with it. LIMIT
 * 15 caps the result. The query itself runs in AppSettings.queryStopsWithLocation, with no
 * reference location.
 */
package app.stops.data;

import common.util.AppUtils;

import it.paologodino.busuniversal.model.Stop;

import java.util.ArrayList;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/**
 * Searches stops with the given query.
 */
public final class StopSearchThread extends Thread {
    public final String query;
    public final Function1<? super ArrayList<Stop>, Unit> callback;
    public final AppSettings database;

    public StopSearchThread(
            String query,
            Function1<? super ArrayList<Stop>, Unit> callback,
            AppSettings database
    ) {
        this.query = query;
        this.callback = callback;
        this.database = database;
    }

    @Override
    public void run() {
        // Single quotes are doubled so the query stays inside the SQL literals
        String escapedQuery = String.valueOf(this.query).replace("'", "''");
        // For the input Ca' the SQL becomes WHERE stop_id LIKE 'Ca''%' OR stop_name LIKE 'Ca''%'
        // LIMIT 15. SQLite's LIKE ignores ASCII case by default, so "ca" matches as well.
        String select = AppUtils.buildQuery(
                AppUtils.newQueryBuilder("SELECT stop_id, stop_code, stop_name, stop_desc,"
                                + " stop_lat, stop_lon, routes FROM stops"
                                + " WHERE stop_id LIKE '")
                        .append(escapedQuery)
                        .append("%' OR stop_name LIKE '"),
                escapedQuery,
                "%' LIMIT 15"
        );

        // The callback gets whatever list, or null, queryStopsWithLocation returns.
        this.callback.invoke(this.database.queryStopsWithLocation(select, null));
    }
}
