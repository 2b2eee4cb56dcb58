/*
 * Reads the app's preferences and runs queries on the downloaded GTFS database, which it opens
 * read-only from the files folder. Each query path first opens the database through openDatabase
 * while sqliteDatabase is still null. Each gives null when the file is missing, cannot be opened
 * or the query throws. queryStopsWithLocation turns rows into Stop objects, with distances from an
 * optional location. getRoutes, on its own thread, joins stop times, trips and routes, and groups
 * the departures after a date by short name and headsign. One instance is shared through the
 * Companion holder.
 */
package app.stops.data;

import android.content.Context;
import android.content.ContextWrapper;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.location.Location;

import app.stops.AppTags;
import app.stops.SingletonHolder;

import common.util.AppUtils;

import it.paologodino.busuniversal.model.Route;
import it.paologodino.busuniversal.model.RouteTime;
import it.paologodino.busuniversal.model.Stop;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedHashMap;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.DefaultConstructorMarker;

/**
 * The GTFS stops database and the app's settings, wrapped around a Context.
 */
public final class AppSettings extends ContextWrapper {

    /**
     * Shared holder behind getInstance, so every caller with a Context gets the same instance and
     * the same open database.
     */
    public static final Companion FACTORY = new Companion(null);

    public static final String PREFERENCES = "settings";

    // GTFS times may pass 24:00:00, so "H:MM:SS" is turned into seconds from its parts
    private static final String DEPARTURE_SECONDS = "(substr(st.departure_time, 1, length(st.departure_time) - 6) * 3600"
            + " + substr(st.departure_time, -5, 2) * 60 + substr(st.departure_time, -2))";

    /**
     * Null until openDatabase succeeds. Each later openDatabase closes it and sets either a new
     * handle or null. Other classes and the tests read it directly.
     */
    public SQLiteDatabase sqliteDatabase;
    public final double earthRadiusMeters = 6371000;

    public AppSettings(Context context, DefaultConstructorMarker marker) {
        super(context);
    }

    public static AppSettings getInstance(Context context) {
        return FACTORY.get(context);
    }

    /**
     * Reads from the private "settings" preferences and gives the default when the key was never
     * stored.
     */
    public String setting(String key, String defaultValue) {
        return getSharedPreferences(PREFERENCES, MODE_PRIVATE).getString(key, defaultValue);
    }

    /**
     * A trip counts as enabled until trip_enabled is stored as false.
     */
    public boolean isEnabled() {
        return getSharedPreferences(PREFERENCES, MODE_PRIVATE).getBoolean("trip_enabled", true);
    }

    /**
     * MainActivity checks only that this file exists to decide whether to start the onboarding
     * download.
     */
    public File databaseFile() {
        return new File(getFilesDir(), AppTags.INSTANCE.databaseName());
    }

    /**
     * Synchronized so concurrent callers reopen one at a time. Because it closes first, the result
     * reflects the file as it is now: false when the file is missing or opening throws (the error
     * is logged), true otherwise.
     */
    public synchronized boolean openDatabase() {
        if (sqliteDatabase != null) {
            sqliteDatabase.close();
            sqliteDatabase = null;
        }
        File file = databaseFile();
        if (!file.exists()) {
            return false;
        }
        try {
            sqliteDatabase = SQLiteDatabase.openDatabase(file.getPath(), null, SQLiteDatabase.OPEN_READONLY);
        } catch (SQLiteException e) {
            AppUtils.logError(AppTags.TAG, e, "openDatabase");
        }
        return sqliteDatabase != null;
    }

    /**
     * True at once when a handle is open; otherwise it tries to open one.
     */
    public boolean hasRoutesData() {
        return sqliteDatabase != null || openDatabase();
    }

    /**
     * Null columns become an empty string, so the non-null String fields of Stop and Route always
     * get a value.
     */
    private static String text(Cursor c, int column) {
        String s = c.getString(column);
        return s == null ? "" : s;
    }

    /**
     * Stops of a query whose first six columns are id, code, name, description, latitude and
     * longitude; null when there is no database or the query fails.
     */
    public ArrayList<Stop> queryStopsWithLocation(String sql, Location location) {
        if (sqliteDatabase == null && !openDatabase()) {
            return null;
        }
        ArrayList<Stop> stops = new ArrayList<>();
        // The SQL runs with no bound arguments, so the caller must pass it complete. The cursor is
        // closed on every path.
        try (Cursor c = sqliteDatabase.rawQuery(sql, null)) {
            while (c.moveToNext()) {
                // A distance of -1 marks a distance not worked out; it stays -1 when no location
                // is given.
                Stop stop = new Stop(text(c, 0), text(c, 1), text(c, 2), text(c, 3),
                        c.getDouble(4), c.getDouble(5), -1, null);
                if (location != null) {
                    Location stopLocation = new Location("");
                    stopLocation.setLatitude(stop.getLatitude());
                    stopLocation.setLongitude(stop.getLongitude());
                    // distanceTo gives metres as a float, rounded to the nearest whole metre; for
                    // example, 100.6 becomes 101.
                    stop.setDistance(Math.round(location.distanceTo(stopLocation)));
                }
                stops.add(stop);
            }
        } catch (SQLiteException e) {
            AppUtils.logError(AppTags.TAG, e, "queryStopsWithLocation");
            // A failing query drops the rows already read and gives null, not a partial list.
            return null;
        }
        return stops;
    }

    /**
     * On a new thread, gives the callback the routes leaving the stop after the date, one per
     * short name and headsign, with their departures in minutes from the date; null when the
     * database cannot be used.
     */
    public void getRoutes(String stopId, Date date, Function1<? super ArrayList<Route>, Unit> callback) {
        // Opening the database also happens on this thread. On each path the callback is invoked
        // once, on this thread rather than the caller's.
        new Thread(() -> {
            if (sqliteDatabase == null && !openDatabase()) {
                callback.invoke(null);
                return;
            }
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(date);
            // Seconds since midnight of the date; for example, 23:55:00 gives 86100.
            int now = calendar.get(Calendar.HOUR_OF_DAY) * 3600 + calendar.get(Calendar.MINUTE) * 60
                    + calendar.get(Calendar.SECOND);
            // DEPARTURE_SECONDS turns 24:02:00 into 24*3600 + 2*60 + 0 = 86520, so a trip after
            // midnight compares above 86100 at 23:55. The comparison is strictly greater, so a
            // departure at exactly the date's second is left out. Only the time of day is
            // compared.
            String sql = "SELECT r.route_id, r.route_short_name, r.route_long_name, r.route_type,"
                    + " t.trip_headsign, t.trip_id, " + DEPARTURE_SECONDS + " AS departure"
                    + " FROM stop_times st"
                    + " INNER JOIN trips t ON t.trip_id = st.trip_id"
                    + " INNER JOIN routes r ON r.route_id = t.route_id"
                    + " WHERE st.stop_id = ? AND departure > CAST(? AS INTEGER)"
                    + " ORDER BY r.route_short_name, t.trip_headsign, departure";
            // Keeps the order in which groups are first seen, which is the SQL order by short name
            // and headsign.
            LinkedHashMap<String, Route> routes = new LinkedHashMap<>();
            // Bound arguments are passed as strings, hence the CAST of the second one in the WHERE
            // clause.
            try (Cursor c = sqliteDatabase.rawQuery(sql, new String[]{stopId, String.valueOf(now)})) {
                while (c.moveToNext()) {
                    // The newline separator keeps short name "1" with headsign "2 X" apart from
                    // short name "1 2" with headsign "X".
                    String key = text(c, 1) + '\n' + text(c, 4);
                    Route route = routes.get(key);
                    if (route == null) {
                        // Built from the group's first row, its earliest departure, so the route
                        // id and trip id come from that row. Spaces in the short name become line
                        // breaks.
                        route = new Route(text(c, 0), text(c, 5), text(c, 1).replace(' ', '\n'),
                                text(c, 2), text(c, 3), text(c, 4), new ArrayList<>());
                        routes.put(key, route);
                    }
                    // Whole minutes after the date, by integer division: 86520 - 86100 = 420
                    // seconds gives 7. No time is marked realtime.
                    route.getTimes().add(new RouteTime((c.getInt(6) - now) / 60, false));
                }
            } catch (SQLiteException e) {
                AppUtils.logError(AppTags.TAG, e, "getRoutes");
                callback.invoke(null);
                return;
            }
            callback.invoke(new ArrayList<>(routes.values()));
        }).start();
    }

    // Holds the single shared instance
    public static final class Companion extends SingletonHolder<AppSettings, Context> {
        /**
         * The holder builds the single instance with StopsRepositoryFactory.FACTORY.
         */
        public Companion(DefaultConstructorMarker marker) {
            super(StopsRepositoryFactory.FACTORY);
        }
    }
}
