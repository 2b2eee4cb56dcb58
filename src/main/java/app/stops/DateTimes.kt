/*
 * Current local time, and its conversion to Date in the system default zone.
 */
package app.stops

import java.time.LocalDateTime
import java.time.ZoneId
import java.util.Date

fun currentDateTimeUpdated(): LocalDateTime = LocalDateTime.now()

fun LocalDateTime.toDate(): Date = Date.from(atZone(ZoneId.systemDefault()).toInstant())
