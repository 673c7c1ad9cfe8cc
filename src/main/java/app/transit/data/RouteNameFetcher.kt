package app.transit.data

import com.torravel.univ.domain.entities.UnivRoute
import result.Result

interface RouteNameFetcher {
    /**
     * Gives several names for one route, or an error string.
     */
    suspend fun fetchRouteNames(route: UnivRoute): Result<List<String>, String>
}
