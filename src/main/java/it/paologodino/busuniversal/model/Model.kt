/*
 * Serializable data classes for the stops data. A Stop can carry its routes, and a Route carries
 * its departures as RouteTime values, in minutes from the queried date. Serializable lets
 * FavoritesStore write whole stops, routes included, to its file.
 */
package it.paologodino.busuniversal.model

import java.io.Serializable

/**
 * time is in minutes from the queried date; realtime tells a live time from a scheduled one.
 */
data class RouteTime(var time: Int, var realtime: Boolean) : Serializable

data class Route(
    var id: String,
    var tripId: String,
    var name: String,
    var longName: String,
    var type: String,
    var headsign: String,
    var times: ArrayList<RouteTime>? = null
) : Serializable

/**
 * distance is in metres, and -1 means it was not worked out.
 */
data class Stop(
    var id: String,
    var code: String,
    var name: String,
    var description: String,
    var latitude: Double,
    var longitude: Double,
    var distance: Int = -1,
    var routes: ArrayList<Route>? = null
) : Serializable
