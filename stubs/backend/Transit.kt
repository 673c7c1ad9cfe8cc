// Stand-in for the app's web backend (not reachable here): the transit part. It reads the sample San
// Diego network of stubs/data/transit.json (stops, routes, timetables, shapes of five agency/type
// configurations) and computes the static network, scheduled times, real-time arrivals, departure
// boards and posters the app asks for.
package backend

import kotlinx.serialization.json.*
import java.time.*
import java.time.format.DateTimeFormatter
import kotlin.math.*

internal class Transit(root: JsonObject) {
    class Stop(val id: String, val code: String, val name: String, val lat: Double, val lng: Double)

    /** One direction of a route: its stops in order, minutes from the first stop, and shape points. */
    class Trip(val headsign: String, val stops: List<Stop>, val minutes: List<Int>, val shapeId: String, val shape: List<Pair<Double, Double>>)

    /** A route; each trip leaves its first stop at [firstMinute], then every [headway] minutes up to [lastMinute]. */
    class Route(val id: String, val short: String, val name: String, val color: String, val type: Int, val trips: List<Trip>,
                val firstMinute: Int, val lastMinute: Int, val headway: Int) {
        val departures: List<Int> get() = (firstMinute..lastMinute step headway).toList()
        fun serves(stop: Stop) = trips.any { stop in it.stops }
    }

    class Config(val agency: String, val type: Int, val speed: Double, val stops: Map<String, Stop>, val routes: List<Route>) {
        fun stop(id: String) = stops[id] ?: throw HttpError(404, "Unknown stop $id for $agency type $type")
    }

    /** A scheduled call of a route at a stop: seconds since the local midnight of the service day. */
    class Call(val route: Route, val trip: Trip, val stopIndex: Int, val second: Int)

    val configs: List<Config> = root["configs"]!!.jsonArray.map { it.jsonObject.toConfig() }

    fun config(agency: String, type: Int) = configs.find { it.agency == agency && it.type == type }
        ?: throw HttpError(404, "Unknown agency/type $agency/$type")

    private fun JsonObject.toConfig(): Config {
        val type = int("type")
        val stops = this["stops"]!!.jsonArray.map { it.jsonArray }.associate { s ->
            s.str(0) to Stop(s.str(0), s.str(1), s.str(2), s[3].jsonPrimitive.double, s[4].jsonPrimitive.double)
        }
        val routes = this["routes"]!!.jsonArray.map { it.jsonObject }.map { r ->
            val id = r.str("id")
            val routeStops = r["stops"]!!.jsonArray.map { stops.getValue(it.jsonPrimitive.content) }
            val minutes = r["minutes"]!!.jsonArray.map { it.jsonPrimitive.int }
            require(minutes.size == routeStops.size) { "Route $id: one minute offset per stop" }
            val shape = r["shape"]!!.jsonArray.map { p ->
                if (p is JsonArray) p[0].jsonPrimitive.double to p[1].jsonPrimitive.double
                else stops.getValue(p.jsonPrimitive.content).let { it.lat to it.lng }
            }
            val headsigns = r["headsigns"]!!.jsonArray.map { it.jsonPrimitive.content }
            val local = id.substringAfter('_')
            val forward = Trip(headsigns[0], routeStops, minutes, "${id.substringBefore('_')}_${local}shp0", shape)
            val backward = Trip(headsigns.getOrElse(1) { routeStops.first().name }, routeStops.reversed(),
                minutes.reversed().map { minutes.last() - it }, "${id.substringBefore('_')}_${local}shp1", shape.reversed())
            val service = r["service"]!!.jsonObject
            Route(id, r.str("short"), r.str("name"), r.str("color"), type, listOf(forward, backward),
                service.clockMinute("first"), service.clockMinute("last"), service.int("headway"))
        }
        val speed = this["speedMetresPerSecond"]?.jsonPrimitive?.doubleOrNull ?: 8.0
        return Config(str("agency"), type, speed, stops, routes)
    }

    /** The whole static network of a configuration, as the app's elements container. */
    fun container(config: Config, today: LocalDate) = buildJsonObject {
        put("dateString", today.format(DateTimeFormatter.BASIC_ISO_DATE))
        putJsonObject("config") { put("a", config.agency); put("t", config.type) }
        putJsonArray("elements") {
            config.routes.forEach { route ->
                addJsonObject {
                    putJsonObject("r") {
                        put("t", route.type); put("i", route.id); put("h", route.short); put("c", route.color); put("n", route.name)
                        putJsonArray("mts") {
                            route.trips.forEach { trip ->
                                addJsonObject { put("h", trip.headsign); putJsonArray("sis") { trip.stops.forEach { addJsonObject { put("i", it.id) } } }; put("shi", trip.shapeId) }
                            }
                        }
                    }
                    putJsonArray("sts") {
                        route.trips.first().stops.forEach { s -> addJsonObject { put("i", s.id); put("h", s.code); put("n", s.name); put("t", s.lat.toString()); put("g", s.lng.toString()) } }
                    }
                    putJsonArray("shs") { route.trips.forEach { addJsonObject { put("i", it.shapeId); put("es", encodePolyline(it.shape)) } } }
                }
            }
        }
        putJsonObject("uiStopIndexes") {
            config.stops.values.forEach { stop -> putJsonArray(stop.id) { config.routes.filter { it.serves(stop) }.forEach { add(it.id) } } }
        }
    }

    /** Every call at a stop in one service day, per route and trip; the last stop of a trip has no departures. */
    private fun calls(config: Config, stop: Stop): List<List<Call>> = config.routes.flatMap { route ->
        route.trips.mapNotNull { trip ->
            val index = trip.stops.indexOf(stop)
            if (index < 0 || index == trip.stops.lastIndex) null
            else route.departures.map { Call(route, trip, index, (it + trip.minutes[index]) * 60) }
        }
    }

    /** The reply shared by scheduled and real times: one entry per route and headsign calling at the stop. */
    private fun perRoute(config: Config, stopId: String, times: JsonArrayBuilder.(List<Call>) -> Unit) = buildJsonObject {
        put("si", stopId)
        putJsonArray("tl") {
            calls(config, config.stop(stopId)).forEach { list ->
                addJsonObject { put("r", list[0].route.id); put("t", config.type); put("h", list[0].trip.headsign); putJsonArray("l") { times(list) } }
            }
        }
    }

    fun scheduledTimes(config: Config, stopId: String) = perRoute(config, stopId) { list -> list.forEach { add(it.second) } }

    /** Upcoming calls (from yesterday's late trips to tomorrow's) with their epoch second, from [now] on. */
    private fun upcoming(list: List<Call>, now: ZonedDateTime, withDelay: Boolean): List<Pair<Call, Long>> =
        (-1L..1L).flatMap { day ->
            val midnight = now.toLocalDate().plusDays(day).atStartOfDay(zone).toEpochSecond()
            list.map { call -> call to midnight + call.second + if (withDelay) delay(call) else 0 }
        }.filter { it.second >= now.toEpochSecond() }.sortedBy { it.second }

    /** A small deterministic delay (0 to 2 minutes) per route, trip and stop. */
    private fun delay(call: Call) = Math.floorMod(call.second / 60 + call.stopIndex * 7 + call.route.id.hashCode(), 5) * 30

    fun realTimes(config: Config, stopId: String, now: ZonedDateTime) = perRoute(config, stopId) { list ->
        upcoming(list, now, withDelay = true).take(3).forEach { (_, epoch) ->
            val seconds = epoch - now.toEpochSecond()
            addJsonObject {
                put("s", epoch)
                // Vehicles already on their way (arriving within 15 minutes) report their distance.
                if (seconds <= 900) putJsonObject("e") { put("d", (seconds * config.speed).roundToInt().toString()) }
                else put("e", null as String?)
            }
        }
    }

    /** The next scheduled departures at a stop drawn as a board. */
    fun stopBoard(config: Config, stopId: String, now: ZonedDateTime): ByteArray {
        val stop = config.stop(stopId)
        val rows = calls(config, stop).flatMap { upcoming(it, now, withDelay = false).take(5) }.sortedBy { it.second }.take(5)
            .map { (call, epoch) -> BoardRow(call.route.short, call.route.color, call.trip.headsign, ((epoch - now.toEpochSecond()) / 60).toInt(),
                ZonedDateTime.ofInstant(Instant.ofEpochSecond(epoch), zone).toLocalTime()) }
        return Images.png(Images.stopBoard(stop.name, rows, now.toLocalTime()))
    }

    fun poster(routeId: String): ByteArray {
        val route = configs.flatMap { it.routes }.find { it.id == routeId } ?: throw HttpError(404, "Unknown route $routeId")
        return Images.png(Images.poster(route.short, route.name, route.color, route.trips.first().stops.map { it.name }))
    }
}

internal class BoardRow(val short: String, val color: String, val headsign: String, val minutes: Int, val time: LocalTime)

private fun JsonObject.str(key: String) = this[key]!!.jsonPrimitive.content
private fun JsonObject.int(key: String) = this[key]!!.jsonPrimitive.int
private fun JsonArray.str(index: Int) = this[index].jsonPrimitive.content
private fun JsonObject.clockMinute(key: String) = LocalTime.parse(str(key)).toSecondOfDay() / 60

/** Google's encoded polyline (precision 5). */
internal fun encodePolyline(points: List<Pair<Double, Double>>): String {
    val out = StringBuilder()
    var previous = 0 to 0
    for ((lat, lng) in points) {
        val current = Math.round(lat * 1e5).toInt() to Math.round(lng * 1e5).toInt()
        for (delta in listOf(current.first - previous.first, current.second - previous.second)) {
            var value = if (delta < 0) (delta shl 1).inv() else delta shl 1
            while (value >= 0x20) { out.append(((0x20 or (value and 0x1f)) + 63).toChar()); value = value shr 5 }
            out.append((value + 63).toChar())
        }
        previous = current
    }
    return out.toString()
}
