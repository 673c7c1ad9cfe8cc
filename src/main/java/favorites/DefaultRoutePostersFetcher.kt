/*
 * Fetches a route's poster image URLs from the backend's routePosters endpoint, sending the
 * route's id string and type in the query and the user's token as Bearer, and decodes the body as
 * a JSON list of strings.
 */
package favorites

import android.content.Context
import app.transit.data.RoutePostersFetcher
import auth.Authenticator
import com.torravel.univ.domain.entities.UnivRoute
import kotlinx.serialization.json.Json
import result.Result

/**
 * The poster image URLs of a route, from the backend.
 */
class DefaultRoutePostersFetcher(
    context: Context,
    private val baseUrl: String,
    private val authenticator: Authenticator
) : RoutePostersFetcher {

    /**
     * 256 KiB disk cache, built on the first fetch, not at construction.
     */
    private val client by lazy { backendClient(context, "routePostersCache", 256L * 1024L) }

    override suspend fun fetchRoutePosters(route: UnivRoute): Result<List<String>, String> =
        authenticator.fetchWithToken(client, "$baseUrl/routePosters?r=${route.agencyAndIdString}&t=${route.type}") {
            Json.decodeFromString<List<String>>(it.string())
        }
}
