/*
 * Runs on a worker thread to load the routes of one agency from the local SQLite database and pass
 * the list to a callback. run opens the database if needed and groups trips by short name and
 * headsign, so each route and direction becomes one row. Each valid row becomes a Route, using the
 * first trip id in its group. The callback gets null when the database cannot be opened or the
 * query fails; otherwise it gets a list, which may be empty.
 */
package app.stops.data;

import android.database.Cursor;
import android.database.sqlite.SQLiteException;

import app.stops.AppTags;

import common.util.AppUtils;

import it.paologodino.busuniversal.model.Route;

import java.util.ArrayList;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/**
 * Loads a full list of routes of a given agency.
 */
public final class AgencyRoutesThread extends Thread {
    /**
     * Invoked once per run on this worker thread, not on the thread that started it.
     */
    public final Function1<? super ArrayList<Route>, Unit> callback;
    public final String agencyId;
    public final AppSettings database;

    public AgencyRoutesThread(
            Function1<? super ArrayList<Route>, Unit> callback,
            AppSettings database,
            String agencyId
    ) {
        this.callback = callback;
        this.database = database;
        this.agencyId = agencyId;
    }

    @Override
    public void run() {
        ArrayList<Route> routes = null;
        Cursor c;

        // An open handle is reused. Otherwise openDatabase is tried, and if it returns false the
        // code goes straight to the callback with routes still null.
        if (database.sqliteDatabase != null || database.openDatabase()) {
            routes = new ArrayList<>();

            // Single quotes are doubled so the value stays inside the SQL literal
            String query = AppUtils.concatQuery(
                    "\n        SELECT route_id, route_short_name, route_long_name, route_type, trip_headsign, GROUP_CONCAT(trip_id) FROM\n        ( SELECT r.route_id, r.route_short_name, r.route_long_name, r.route_type, t.trip_headsign, t.trip_id, r.agency_id"
                            + " FROM trips t"
                            + " INNER JOIN routes r ON r.route_id = t.route_id"
                            + " ORDER BY LENGTH(r.route_short_name), r.route_short_name)"
                            + "\n        WHERE agency_id = '",
                    String.valueOf(agencyId).replace("'", "''"),
                    "'\n        GROUP BY route_short_name, trip_headsign\n        "
            );

            // A bad query or a missing table raises SQLiteException here. It is logged and the
            // callback gets null, which callers can tell apart from an empty list.
            try {
                c = database.sqliteDatabase.rawQuery(query, null);
            } catch (SQLiteException e) {
                AppUtils.logError(AppTags.TAG, e, "BUS_MILANO");
                callback.invoke(null);
                return;
            }

            // Rows are grouped by route_short_name and trip_headsign, so a route that runs in two
            // directions gives two Route entries.
            while (c.moveToNext()) {
                String routeIdString = c.getString(0);
                boolean validRoute = !"".equals(routeIdString);

                String routeShortNameString = c.getString(1);
                // Spaces become line breaks, so "N 25" turns into "N\n25". The length does not
                // change, so the empty checks still work.
                routeShortNameString = routeShortNameString.replace(' ', '\n');
                if ("".equals(routeShortNameString)) {
                    validRoute = false;
                }

                String routeLongNameString = c.getString(2);
                String routeTypeString = c.getString(3);
                if ("".equals(routeTypeString)) {
                    validRoute = false;
                }

                String tripHeadsignString = c.getString(4);
                if ("".equals(tripHeadsignString)) {
                    validRoute = false;
                }

                // The grouped trip ids are comma separated; the first one is kept
                String tripString = c.getString(5);
                // Stays empty when the grouped column is null. The Route is still built, with an
                // empty trip id.
                String tripIdString = "";
                if (tripString != null) {
                    // GROUP_CONCAT joins with commas by default, so "T1,T2,T3" gives "T1".
                    String[] s = tripString.split(",");

                    if (s.length > 0) {
                        tripIdString = s[0];
                    }
                }

                // Rows with an empty route id, short name, type or headsign are dropped. An empty
                // long name is allowed here.
                if (validRoute && !routeShortNameString.equals("")) {
                    routes.add(new Route(
                            routeIdString,
                            tripIdString,
                            routeShortNameString,
                            routeLongNameString,
                            routeTypeString,
                            tripHeadsignString,
                            null
                    ));
                }
            }

            // Closed only after every row has been read, and before the list is handed over.
            c.close();
        }

        callback.invoke(routes);
    }
}
