// Stand-in for the app's web backend (not reachable here): a local HTTP server for the requests the
// app sends to https://functions.example (transit data, weather) and https://files.example/ (update
// file, legal pages), answering from each request's path and parameters over the files in stubs/data.
// This file: start-up, routing, token / appId / parameter checks and replies.
package backend

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import kotlinx.serialization.json.*
import java.io.File
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.time.*
import java.util.concurrent.Executors

/** A failed request: the status code and a short reason, sent back as JSON. */
internal class HttpError(val status: Int, message: String) : Exception(message)

internal class Reply(val status: Int, val contentType: String, val body: ByteArray) {
    companion object {
        const val JSON = "application/json; charset=utf-8"
        fun json(element: JsonElement, status: Int = 200) = Reply(status, JSON, element.toString().toByteArray())
        fun png(bytes: ByteArray) = Reply(200, "image/png", bytes)
    }
}

internal val zone: ZoneId = ZoneId.of("America/Los_Angeles")

internal fun readJson(file: File): JsonObject {
    require(file.isFile) { "Backend data file not found: ${file.absolutePath} (set -Dbackend.data=<dir>)" }
    return Json.parseToJsonElement(file.readText()).jsonObject
}

/** One request: its path, decoded query parameters and the checks every endpoint applies. */
internal class Request(val exchange: HttpExchange) {
    val path: String = exchange.requestURI.path
    val query: Map<String, String> = (exchange.requestURI.rawQuery ?: "").split('&').filter { it.isNotEmpty() }
        .associate { URLDecoder.decode(it.substringBefore('='), "UTF-8") to URLDecoder.decode(it.substringAfter('=', ""), "UTF-8") }

    fun param(name: String): String = query[name]?.takeIf { it.isNotBlank() } ?: throw HttpError(400, "Missing parameter '$name'")
    fun int(name: String): Int = param(name).toIntOrNull() ?: throw HttpError(400, "Parameter '$name' is not an integer")
    fun long(name: String): Long = param(name).toLongOrNull() ?: throw HttpError(400, "Parameter '$name' is not an integer")

    fun requireToken() {
        val header = exchange.requestHeaders.getFirst("Authorization") ?: ""
        if (!header.startsWith("Bearer ") || header.removePrefix("Bearer ").isBlank()) throw HttpError(401, "Missing bearer token")
    }

    fun requireAppId() = if (query["appId"].isNullOrBlank()) throw HttpError(403, "Missing appId") else Unit

    /** Base URL as the client sees it, for links in replies. */
    val baseUrl: String get() = "http://" + (exchange.requestHeaders.getFirst("Host") ?: "localhost:${exchange.localAddress.port}")
}

object BackendServer {
    fun start(port: Int = 0, dataDir: File = File(System.getProperty("backend.data", "stubs/data"))): HttpServer {
        System.setProperty("java.awt.headless", "true")
        val transit = Transit(readJson(File(dataDir, "transit.json")))
        val weather = Weather(readJson(File(dataDir, "weather.json")))
        val files = File(dataDir, "files")
        val server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0)
        server.createContext("/") { exchange -> handle(exchange) { route(Request(exchange), transit, weather, files) } }
        server.executor = Executors.newCachedThreadPool { r -> Thread(r, "backend-stub").apply { isDaemon = true } }
        server.start()
        return server
    }

    private fun handle(exchange: HttpExchange, answer: () -> Reply) {
        val reply = try {
            if (exchange.requestMethod != "GET" && exchange.requestMethod != "HEAD") throw HttpError(405, "Only GET is served")
            answer()
        } catch (e: HttpError) {
            Reply.json(buildJsonObject { put("status", e.status); put("error", e.message) }, e.status)
        } catch (e: Exception) {
            Reply.json(buildJsonObject { put("status", 500); put("error", e.toString()) }, 500)
        }
        exchange.use {
            it.responseHeaders.set("Content-Type", reply.contentType)
            val head = it.requestMethod == "HEAD"
            it.sendResponseHeaders(reply.status, if (head || reply.body.isEmpty()) -1 else reply.body.size.toLong())
            if (!head) it.responseBody.write(reply.body)
        }
    }

    private val transitPath = Regex("/(mts|nctd)(Container|ScheduledTimes|RealTimes)")

    private fun route(req: Request, transit: Transit, weather: Weather, files: File): Reply {
        val path = req.path
        val now = ZonedDateTime.now(zone)
        transitPath.matchEntire(path)?.let { match ->
            val (agencyName, kind) = match.destructured
            val agency = agencyName.uppercase()
            if (agency == "NCTD" && kind == "RealTimes") throw HttpError(404, "NCTD has no real-time feed")
            req.requireToken()
            val type = req.int("t")
            return Reply.json(when (kind) {
                "Container" -> {
                    if (req.param("a") != agency) throw HttpError(404, "Agency '${req.param("a")}' is not served at $path")
                    transit.container(transit.config(agency, type), now.toLocalDate())
                }
                "ScheduledTimes" -> transit.scheduledTimes(transit.config(agency, type), req.param("s"))
                else -> transit.realTimes(transit.config(agency, type), req.param("s"), now)
            })
        }
        return when {
            path == "/stopImage" -> {
                req.requireToken()
                val stopId = req.param("s")
                Reply.png(transit.stopBoard(transit.config(stopId.substringBefore('_'), req.int("t")), stopId, now))
            }
            path == "/routePosters" -> {
                req.requireToken()
                val routeId = req.param("r")
                val config = transit.config(routeId.substringBefore('_'), req.int("t"))
                if (config.routes.none { it.id == routeId }) throw HttpError(404, "Unknown route $routeId")
                Reply.json(buildJsonArray { add(JsonPrimitive("${req.baseUrl}/posters/$routeId.png")) })
            }
            // Poster images are plain image URLs handed out by /routePosters (loaded like static files, no token).
            path.startsWith("/posters/") && path.endsWith(".png") -> Reply.png(transit.poster(path.removePrefix("/posters/").removeSuffix(".png")))
            path == "/weather" || path == "/monthWeather" || path == "/weatherTiles" -> {
                req.requireToken()
                req.requireAppId()
                when (path) {
                    "/weatherTiles" -> Reply.png(weather.tile(req.param("o"), req.int("x"), req.int("y"), req.int("z"), req.long("t")))
                    "/weather" -> Reply.json(weather.forecast(req.param("lat"), req.param("lng"), req.param("lang"), now))
                    else -> Reply.json(weather.month(req.param("lat"), req.param("lng"), req.param("lang"), now))
                }
            }
            path.startsWith("/updater/") || path.startsWith("/terms-and-privacy/") -> staticFile(files, path)
            else -> throw HttpError(404, "Unknown path $path")
        }
    }

    private fun staticFile(root: File, path: String): Reply {
        val file = File(root, path.removePrefix("/")).canonicalFile
        if (!file.path.startsWith(root.canonicalPath + File.separator) || !file.isFile) throw HttpError(404, "No file at $path")
        val type = mapOf("json" to Reply.JSON, "html" to "text/html; charset=utf-8", "png" to "image/png")[file.extension]
        return Reply(200, type ?: "application/octet-stream", file.readBytes())
    }
}

/** Starts the server on port args[0] (default 8080) and prints its base URL; it runs until the process ends. */
fun main(args: Array<String>) {
    val server = BackendServer.start(args.getOrNull(0)?.toInt() ?: 8080)
    println("http://localhost:${server.address.port}")
}
