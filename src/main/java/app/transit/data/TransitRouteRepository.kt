/*
 * Declares suspend reads of route and stop data, each returning a Result whose failure is a
 * String. Single-config methods take one UnivAgencyAndType, plus a route id when they fetch one
 * route or its trip shapes. The list-taking variants take several configs and return one combined
 * list.
 */
package app.transit.data

import com.torravel.univ.domain.entities.UnivAgencyAndId
import com.torravel.univ.domain.entities.UnivAgencyAndType
import com.torravel.univ.domain.entities.UnivRoute
import com.torravel.univ.domain.entities.UnivUiStop
import tripshapes.TripShapeGroup
import result.Result

interface TransitRouteRepository {
    suspend fun fetchRouteDetail(
        config: UnivAgencyAndType,
        composedRouteId: UnivAgencyAndId,
    ): Result<TripShapeGroup, String>

    suspend fun fetchRouteDetails(
        configList: List<UnivAgencyAndType>,
    ): Result<List<TripShapeGroup>, String>

    suspend fun fetchStops(config: UnivAgencyAndType): Result<List<UnivUiStop>, String>

    suspend fun fetchRoutesForConfigs(configList: List<UnivAgencyAndType>): Result<List<UnivRoute>, String>

    suspend fun fetchRoute(config: UnivAgencyAndType, composedRouteId: UnivAgencyAndId): Result<UnivRoute, String>

    suspend fun fetchStopsForConfigs(configList: List<UnivAgencyAndType>): Result<List<UnivUiStop>, String>
}
