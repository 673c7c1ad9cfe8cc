// Stand-in for the app's web backend (not reachable here): the weather part. It computes a plausible,
// repeatable forecast (now, next minutes, hours, days, month) from the San Diego monthly normals of
// stubs/data/weather.json, the requested position and the current time, and draws the map tiles of
// the layers listed there.
package backend

import kotlinx.serialization.json.*
import java.time.*
import java.time.temporal.ChronoUnit
import kotlin.math.*

internal class Weather(private val root: JsonObject) {
    private val months = root["months"]!!.jsonArray.map { it.jsonObject }
    private val layers = root["layers"]!!.jsonObject

    /** One day's weather at a place; a repeatable draw from the month's normals. */
    private inner class Day(val date: LocalDate, val lat: Double, val lng: Double) {
        private val m = months[date.monthValue - 1]
        private fun n(salt: Int) = noise(lat, lng, date.toEpochDay(), salt.toLong())
        private fun normal(key: String) = m[key]!!.jsonPrimitive.double
        private val inland = ((lng + 117.25) / 0.25).coerceIn(0.0, 1.0) // 0 on the coast, 1 in the inland valleys
        val rainy = n(1) < normal("precipProbability")
        val foggy = !rainy && n(2) < normal("fog") * (1 - inland)
        val tempMax = normal("tempMax") + inland * 4 + (n(4) - 0.5) * 3 - (if (rainy) 2.5 else 0.0) - (if (foggy) 1.5 else 0.0)
        val tempMin = normal("tempMin") - inland * 2.5 + (n(5) - 0.5) * 2
        val humidity = (normal("humidity") + (if (rainy) 0.15 else 0.0) + (if (foggy) 0.1 else 0.0) - inland * 0.1).coerceAtMost(0.98)
        val windSpeed = normal("windSpeed") * (0.7 + 0.6 * n(6)) + (if (rainy) 2.0 else 0.0)
        val windBearing = (250 + 60 * (n(7) - 0.5)).roundToLong().toDouble()
        val pressure = normal("pressure") + (n(8) - 0.5) * 6 - (if (rainy) 5.0 else 0.0)
        val precipProbability = if (rainy) 0.6 + 0.35 * n(9) else normal("precipProbability") * n(9) * 0.8
        val rain = if (rainy) normal("rain") * (0.4 + n(10)) else 0.0
        val icon = when {
            rainy -> "rain"
            foggy -> "fog"
            windSpeed > 5.5 -> "windy"
            n(3) > 0.75 -> "cloudy"
            n(3) > 0.45 -> "fewCloudsDay"
            else -> "clearSkyDay"
        }
        val sunrise = date.atTime(LocalTime.parse(m["sunrise"]!!.jsonPrimitive.content)).atZone(zone)
        val sunset = date.atTime(LocalTime.parse(m["sunset"]!!.jsonPrimitive.content)).atZone(zone)

        fun rainsAt(time: ZonedDateTime) = rainy && noise(lat, lng, time.toEpochSecond() / 3600, 11) < 0.5

        /** Temperature over the day, coldest near 03:00 and warmest near 15:00. */
        fun temperatureAt(time: ZonedDateTime): Double {
            val hour = time.hour + time.minute / 60.0
            return tempMin + (tempMax - tempMin) * (0.5 + 0.5 * cos(2 * PI * (hour - 15) / 24))
        }

        fun iconAt(time: ZonedDateTime): String {
            val dark = time.isBefore(sunrise) || !time.isBefore(sunset)
            return when {
                rainsAt(time) -> "rain"
                icon == "rain" -> if (dark) "fewCloudsNight" else "cloudy"
                icon == "fog" && (time.hour < 11 || time.hour >= 20) -> "fog"
                icon == "fog" -> if (dark) "fewCloudsNight" else "fewCloudsDay"
                dark && icon.endsWith("Day") -> icon.replace("Day", "Night")
                else -> icon
            }
        }

        fun toJson(lang: String) = buildJsonObject {
            put("unixTime", date.atStartOfDay(zone).toEpochSecond())
            put("summary", summary(lang, icon)); put("iconId", icon)
            put("tempMax", r1(tempMax)); put("tempMin", r1(tempMin)); put("humidity", r2(humidity))
            put("windSpeed", r1(windSpeed)); put("windBearing", windBearing); put("pressure", r1(pressure))
            put("precipProbability", r2(precipProbability)); put("rain", r1(rain)); put("snow", 0.0)
            put("sunriseUnixTime", sunrise.toEpochSecond()); put("sunsetUnixTime", sunset.toEpochSecond())
        }
    }

    private fun summary(lang: String, key: String): String {
        val summaries = root["summaries"]!!.jsonObject
        val texts = (summaries[lang.substringBefore('-').lowercase()] ?: summaries["en"])!!.jsonObject
        return texts[key]?.jsonPrimitive?.content ?: key
    }

    private fun position(lat: String, lng: String): Pair<Double, Double> {
        val la = lat.toDoubleOrNull() ?: throw HttpError(400, "Parameter 'lat' is not a number")
        val ln = lng.toDoubleOrNull() ?: throw HttpError(400, "Parameter 'lng' is not a number")
        if (la !in -90.0..90.0 || ln !in -180.0..180.0) throw HttpError(400, "Position out of range")
        return la to ln
    }

    fun forecast(lat: String, lng: String, lang: String, now: ZonedDateTime) = buildJsonObject {
        val (la, ln) = position(lat, lng)
        val today = Day(now.toLocalDate(), la, ln)
        val nowIcon = today.iconAt(now)
        val temperature = today.temperatureAt(now)
        put("latitude", lat); put("longitude", lng); put("timeZone", zone.id)
        putJsonObject("nowData") {
            put("summary", summary(lang, nowIcon)); put("iconId", nowIcon)
            put("temperature", r1(temperature)); put("feltTemperature", r1(temperature - today.windSpeed * 0.4))
            put("humidity", r2(today.humidity)); put("windSpeed", r1(today.windSpeed)); put("windBearing", today.windBearing)
            put("pressure", r1(today.pressure)); put("precipProbability", r2(if (today.rainsAt(now)) 0.9 else today.precipProbability * 0.5))
            put("rain", r1(if (today.rainsAt(now)) today.rain / 6 else 0.0)); put("snow", 0.0)
        }
        put("todayData", today.toJson(lang))
        val minute0 = now.truncatedTo(ChronoUnit.MINUTES)
        val minutes = (0L..60L).map { minute0.plusMinutes(it) }.map { time ->
            time to if (Day(time.toLocalDate(), la, ln).rainsAt(time)) r2(0.4 + 1.2 * noise(la, ln, time.toEpochSecond() / 60, 12)) else 0.0
        }
        putJsonObject("nextMinutesData") {
            put("summary", summary(lang, if (minutes.any { it.second > 0 }) "rainNow" else "noRain"))
            putJsonArray("list") { minutes.forEach { (time, intensity) -> addJsonObject { put("unixTime", time.toEpochSecond()); put("precipIntensity", intensity) } } }
        }
        val hour0 = now.truncatedTo(ChronoUnit.HOURS)
        putJsonObject("nextHoursData") {
            put("summary", summary(lang, "hours").format(summary(lang, nowIcon)))
            putJsonArray("list") {
                (0L until 24L).map { hour0.plusHours(it) }.forEach { time ->
                    val day = Day(time.toLocalDate(), la, ln)
                    addJsonObject {
                        put("unixTime", time.toEpochSecond()); put("temperature", r1(day.temperatureAt(time))); put("iconId", day.iconAt(time))
                        put("precipProbability", r2(if (day.rainsAt(time)) 0.85 else day.precipProbability * 0.4))
                    }
                }
            }
        }
        val days = (0L until 14L).map { Day(now.toLocalDate().plusDays(it), la, ln) }
        putJsonObject("nextDaysData") {
            put("summary", summary(lang, "days").format(days.count { it.rainy }))
            putJsonArray("list") { days.forEach { add(it.toJson(lang)) } }
        }
    }

    fun month(lat: String, lng: String, lang: String, now: ZonedDateTime) = buildJsonObject {
        val (la, ln) = position(lat, lng)
        put("latitude", lat); put("longitude", lng); put("unixTime", now.toEpochSecond())
        put("timeZoneOffsetSeconds", now.offset.totalSeconds); put("langCode", lang)
        val first = now.toLocalDate().withDayOfMonth(1)
        putJsonArray("daysData") { (0 until first.lengthOfMonth()).forEach { add(Day(first.plusDays(it.toLong()), la, ln).toJson(lang)) } }
    }

    fun tile(code: String, x: Int, y: Int, z: Int, t: Long): ByteArray {
        val layer = layers[code]?.jsonObject ?: throw HttpError(404, "Unknown layer $code")
        if (z !in 0..10) throw HttpError(404, "No tiles at zoom $z")
        val n = 1 shl z
        return Images.png(Images.weatherTile(
            layer["kind"]!!.jsonPrimitive.content, layer["color"]!!.jsonPrimitive.content.toInt(16),
            layer["threshold"]!!.jsonPrimitive.double, layer["alpha"]!!.jsonPrimitive.int, layer["speed"]!!.jsonPrimitive.double,
            Math.floorMod(x, n), Math.floorMod(y, n), z, t))
    }
}

/** A repeatable value in [0, 1) for a place (to 0.01 degree), a time step and a salt (SplitMix64 mixing). */
internal fun noise(lat: Double, lng: Double, step: Long, salt: Long): Double {
    var h = (lat * 100).roundToLong() * 0x9E3779B97F4A7C15uL.toLong() + (lng * 100).roundToLong() * 31 + step * 1_000_003 + salt * 7919
    h = (h xor (h ushr 30)) * -0x40a7b892e31b1a47L
    h = (h xor (h ushr 27)) * -0x6b2fb644ecceee15L
    h = h xor (h ushr 31)
    return (h ushr 11).toDouble() / (1L shl 53).toDouble()
}

private fun r1(value: Double) = Math.round(value * 10) / 10.0
private fun r2(value: Double) = Math.round(value * 100) / 100.0
