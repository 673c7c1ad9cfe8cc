package app.transit.data

import com.torravel.univ.domain.entities.UnivRoute
import result.Result

interface RoutePostersFetcher {
    /**
     * Gives the poster image URLs of one route, or an error string.
     */
    suspend fun fetchRoutePosters(route: UnivRoute): Result<List<String>, String>
}
