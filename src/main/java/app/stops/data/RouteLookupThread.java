/*
 * Looks up, on a worker thread, the route with a given short name that serves a given stop, and
 * passes it to a callback. run joins stop_times, trips and routes and reads only the first
 * matching row. It builds a Route only if every column in that row is non-empty. The callback gets
 * null when the database cannot be opened, the query throws, no row matches, or the row fails a
 * check.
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

public final class RouteLookupThread extends Thread {
    public final Function1<? super Route, Unit> callback;
    public final AppSettings database;
    public final String stopId;
    public final String routeShortName;

    public RouteLookupThread(
            Function1<? super Route, Unit> callback,
            AppSettings database,
            String stopId,
            String routeShortName
    ) {
        this.callback = callback;
        this.database = database;
        this.stopId = stopId;
        this.routeShortName = routeShortName;
    }

    @Override
    public void run() {
        Route route = null;
        Cursor c;

        // Reuses an open handle or tries openDatabase. On failure route stays null and goes to the
        // callback.
        if (database.sqliteDatabase != null || database.openDatabase()) {
            String select = "SELECT r.route_id, r.route_short_name, r.route_long_name, route_type, trip_headsign, t.trip_id";
            select += " FROM stop_times st";
            select += " INNER JOIN trips t ON t.trip_id = st.trip_id";
            select += " INNER JOIN routes r ON r.route_id = t.route_id";
            // Single quotes are doubled so the values stay inside the SQL literals
            select += " WHERE st.stop_id ='" + String.valueOf(stopId).replace("'", "''") + "'";
            select += " AND r.route_short_name = '" + String.valueOf(routeShortName).replace("'", "''") + "'";

            try {
                c = database.sqliteDatabase.rawQuery(select, null);
            } catch (SQLiteException e) {
                // route is still null at this point, so the callback gets null after the error is
                // logged.
                AppUtils.logError(AppTags.TAG, e, "BUS_MILANO");
                callback.invoke(route);
                return;
            }

            // Only the first matching row is used
            if (c.moveToNext()) {
                String routeIdString = c.getString(0);
                boolean validRoute = !"".equals(routeIdString);

                String routeShortNameString = c.getString(1);
                // Spaces become line breaks, as in AgencyRoutesThread.
                routeShortNameString = routeShortNameString.replace(' ', '\n');
                if ("".equals(routeShortNameString)) {
                    validRoute = false;
                }

                String routeLongNameString = c.getString(2);
                // Unlike AgencyRoutesThread, an empty long name rejects the row here.
                if ("".equals(routeLongNameString)) {
                    validRoute = false;
                }

                String routeTypeString = c.getString(3);
                if ("".equals(routeTypeString)) {
                    validRoute = false;
                }

                String tripHeadsignString = c.getString(4);
                if ("".equals(tripHeadsignString)) {
                    validRoute = false;
                }

                // There is one row per trip stopping here and no ORDER BY, so which trip id is
                // used follows SQLite's scan order.
                String tripIdString = c.getString(5);
                if ("".equals(tripIdString)) {
                    validRoute = false;
                }

                // The Route gets a new empty list as its last argument, where AgencyRoutesThread
                // passes null.
                ArrayList detailRows = new ArrayList<>();

                if (validRoute && !routeShortNameString.equals("")) {
                    route = new Route(routeIdString, tripIdString, routeShortNameString,
                            routeLongNameString, routeTypeString, tripHeadsignString,
                            detailRows);
                }
            }

            c.close();
        }

        // Reached with null when nothing matched or the database could not be opened.
        callback.invoke(route);
    }
}
