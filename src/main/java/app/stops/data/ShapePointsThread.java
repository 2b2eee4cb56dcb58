/*
 * Loads, on a worker thread, the ordered outline points of the shape used by one trip, and passes
 * them to a callback as LatLng values. run joins shapes to trips on shape_id and sorts by
 * shape_pt_sequence, so neighbouring points follow the path. The callback gets null on an open
 * failure or a query error. Otherwise it gets a list, empty when the trip or its shape is unknown.
 */
package app.stops.data;

import android.database.Cursor;
import android.database.sqlite.SQLiteException;

import app.stops.AppTags;

import common.util.AppUtils;

import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/**
 * Fetches latitude/longitude points from shapes table
 */
public final class ShapePointsThread extends Thread {
    public final Function1<? super ArrayList<LatLng>, Unit> callback;
    public final AppSettings database;
    public final String tripId;

    public ShapePointsThread(
            Function1<? super ArrayList<LatLng>, Unit> callback,
            AppSettings database,
            String tripId
    ) {
        this.callback = callback;
        this.database = database;
        this.tripId = tripId;
    }

    @Override
    public void run() {
        ArrayList<LatLng> shapePoints = null;
        Cursor c;

        // Reuses an open handle or tries openDatabase. If both fail, shapePoints stays null.
        if (database.sqliteDatabase != null || database.openDatabase()) {
            shapePoints = new ArrayList<>();

            // Single quotes are doubled so the value stays inside the SQL literal
            String query = AppUtils.concatQuery(
                    "SELECT s.shape_pt_lat, s.shape_pt_lon"
                            + " FROM shapes s"
                            + " INNER JOIN trips t ON t.shape_id = s.shape_id"
                            + " WHERE t.trip_id = '",
                    String.valueOf(tripId).replace("'", "''"),
                    "' ORDER BY s.shape_pt_sequence"
            );

            try {
                c = database.sqliteDatabase.rawQuery(query, null);
            } catch (SQLiteException e) {
                AppUtils.logError(AppTags.TAG, e, "BUS_MILANO");
                // Null here marks a failed query, as opposed to an empty list.
                callback.invoke(null);
                return;
            }

            while (c.moveToNext()) {
                double shapePointLatDouble = c.getDouble(0);
                double shapePointLonDouble = c.getDouble(1);
                // Points are added in cursor order, so list positions follow shape_pt_sequence.
                shapePoints.add(new LatLng(shapePointLatDouble, shapePointLonDouble));
            }

            c.close();
        }

        callback.invoke(shapePoints);
    }
}
