/*
 * Fetches upcoming arrivals for one stop over HTTP and delivers them as Route objects through a
 * completion callback, with null meaning failure. The JSON reply is reduced to a map from each
 * line id to its arrival times. When realtime is false, each key becomes a bare Route at once.
 * When it is true, one RouteLookupThread is started per key, and the response handler blocks on a
 * shared monitor until a shared counter reaches zero, then delivers the routes sorted by id and
 * name.
 */
package app.stops

import app.stops.data.AppSettings
import app.stops.data.RouteLookupThread
import com.beust.klaxon.JsonArray
import com.beust.klaxon.JsonObject
import com.beust.klaxon.Parser
import com.github.kittinunf.fuel.httpGet
import com.github.kittinunf.result.Result
import it.paologodino.busuniversal.MyApplication
import it.paologodino.busuniversal.model.Route
import it.paologodino.busuniversal.model.RouteTime
import it.paologodino.busuniversal.model.Stop
import kotlin.jvm.internal.Ref

class RouteFetcher : ApiRequestBase() {

    fun fetchRoutes(stop: Stop, realtime: Boolean, completion: ((routes: ArrayList<Route>?) -> Unit)) {
        val urlPattern = "http://giromilano.atm.it/TPPortalBackEnd/geodata/pois/stops/%s"
        // The pattern goes through realtimeUrl before the stop id fills its single %s placeholder.
        val url = String.format(realtimeUrl(urlPattern), stop.id)
        try {
            url.httpGet().header(Pair("Content-Type","application/json"),Pair("Accept","application/json")).responseString { request, response, result ->
                when (result) {
                    is Result.Failure -> {
                        // Null, rather than an empty list, is how a failed request is reported.
                        completion(null)
                    }
                    is Result.Success -> {
                        val resultMap = HashMap<String,ArrayList<RouteTime>>()
                        val json = result.value
                        val parser = Parser.default()
                        val st = StringBuilder(json)
                        val jsonObject = parser.parse(st) as JsonObject
                        // "Lines" is either a single object or an array of objects
                        var linesArray = JsonArray<JsonObject>()
                        // If Lines holds an array, reading it as an object throws and the catch
                        // reads it as an array instead; a missing Lines key leaves linesArray
                        // empty, and the result map stays empty too.
                        try {
                            val singleLine = jsonObject.obj("Lines")
                            if (singleLine != null) {
                                linesArray.value.add(singleLine)
                            }
                        } catch (re: RuntimeException) {
                            val lines = jsonObject.array<JsonObject>("Lines")
                            if (lines != null) {
                                linesArray = lines
                            }
                        }
                        linesArray.forEach { lineJson ->
                            val line = lineJson.get("Line")
                            val arrivalTimes = ArrayList<RouteTime>()
                            if (null != line) {
                                val lineObject = line as JsonObject
                                val lineId = lineObject.get("LineId")
                                val waitMessage = lineJson.get("WaitMessage")
                                // An entry adds at most one RouteTime, and only when both LineId
                                // and WaitMessage exist; text matching none of the three forms
                                // adds nothing, so that line is dropped.
                                if (lineId != null && waitMessage != null) {
                                    val arrivalTimeText = waitMessage.toString()
                                    // Matching ignores case: "5 min" loses "min" to give "5 ",
                                    // trims to "5" and becomes RouteTime(5, true). Text containing
                                    // "in arrivo" maps to 0, and "ricalcolo" maps to -1.
                                    if (arrivalTimeText.endsWith("min", true)) {
                                        val minutesText = arrivalTimeText.replace("min", "", true).trim()
                                        val time = Integer.parseInt(minutesText)
                                        arrivalTimes.add(RouteTime(time, true))
                                    } else if (arrivalTimeText.contains("in arrivo", true)) {
                                        arrivalTimes.add(RouteTime(0, true))
                                    } else if (arrivalTimeText.contains("ricalcolo", true)) {
                                        arrivalTimes.add(RouteTime(-1, true))
                                    }
                                }
                                if (arrivalTimes.size > 0) {
                                    // put replaces any earlier entry, so a later entry with the
                                    // same LineId overwrites the earlier one's times.
                                    resultMap.put(lineId.toString(), arrivalTimes)
                                }
                            }
                        }

                        if (realtime) {
                            val stopId = stop.id
                            // remaining starts at the number of line ids, so with no ids the wait
                            // loop is skipped and an empty list is delivered at once.
                            val remaining = Ref.IntRef()
                            remaining.element = resultMap.keys.size
                            val routes = ArrayList<Route>()

                            val wait = java.lang.Object()
                            val appSettings = AppSettings.getInstance(MyApplication.applicationContext())!!
                            for (routeShortName in resultMap.keys) {
                                // Every callback shares the result map, routes list, monitor and
                                // counter with this thread.
                                val callback = RealtimeRouteCallback(resultMap, routeShortName, routes, completion, wait, remaining)
                                val routeRequestThread = RouteLookupThread(callback, appSettings, stopId, routeShortName)
                                routeRequestThread.start()
                            }

                            synchronized(wait) {
                                // The loop ends only when remaining.element reaches zero, so
                                // whatever holds wait and remaining must lower the counter and
                                // notify on wait; the while also absorbs spurious wakeups.
                                while (remaining.element > 0) {
                                    wait.wait()
                                }
                                // Routes are ordered by id, then by name for equal ids.
                                completion(ArrayList(routes.sortedWith(compareBy<Route>({ it.id }, { it.name }))))
                            }
                        } else {
                            val routes = ArrayList<Route>()
                            for (shortname in resultMap.keys) {
                                // Without realtime lookup, only the line id and its times are
                                // filled in, and no sort is applied, so map order decides list
                                // order.
                                routes.add(Route("", "", shortname, "", "3", "", resultMap[shortname] as ArrayList<RouteTime>))
                            }
                            completion(routes)
                        }
                    }
                }
            }
        }catch (re:RuntimeException) {
            // Runtime exceptions thrown while the request is built or started are reported as null
            // too.
            completion(null)
        }
    }
}
