package app.stops.data;

import android.location.Location;

import it.paologodino.busuniversal.model.Stop;

import java.util.ArrayList;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/**
 * Searches around the given location for nearby stops.
 */
public final class NearbyStopsThread extends Thread {
    public final double radiusMeters;
    public final AppSettings database;
    public final double latitude;
    public final double longitude;
    public final Function1<? super ArrayList<Stop>, Unit> callback;

    public NearbyStopsThread(
            double radiusMeters,
            AppSettings database,
            double latitude,
            double longitude,
            Function1<? super ArrayList<Stop>, Unit> callback
    ) {
        this.radiusMeters = radiusMeters;
        this.database = database;
        this.latitude = latitude;
        this.longitude = longitude;
        this.callback = callback;
    }

    @Override
    public void run() {
        double radius = this.radiusMeters;

        // Get bounding box by moving by radius meters
        // first calculate an offset
        double pi = Math.PI;
        double r = this.database.earthRadiusMeters;

        // latitude offset in degrees by moving radius meters
        double offset1 = (radius / r) * 180 / pi;

        // longitude offset
        // longitude degrees for the same distance on [lat0,lon0]
        // are not equivalent to first one
        double lat0 = this.latitude * pi;
        // lat0 / 180 equals latitude * pi / 180, the latitude in radians; dividing by its cosine
        // widens the longitude offset away from the equator.
        double offset2 = ((radius / (r * Math.cos(lat0 / 180))) * 180 / pi);

        // coordinates of bounding box
        double lat1 = this.latitude - offset1;
        double lat2 = this.latitude + offset1;

        double lon1 = this.longitude - offset2;
        double lon2 = this.longitude + offset2;

        // The box limits are doubles built into the SQL, so no quoting is needed here; comparisons
        // are strict, so stops exactly on an edge are left out.
        String sql = "SELECT stop_id, stop_code, stop_name, stop_desc, stop_lat,"
                + " stop_lon, routes"
                + " FROM stops"
                + " WHERE stop_lat > " + lat1 + "  AND stop_lat < " + lat2
                + " AND stop_lon > " + lon1 + " AND stop_lon < " + lon2;

        Location location = new Location("");
        location.setLatitude(this.latitude);
        location.setLongitude(this.longitude);

        this.callback.invoke(this.database.queryStopsWithLocation(sql, location));
    }
}
