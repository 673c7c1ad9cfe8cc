/*
 * Answers route, stop and shape queries by fetching a configuration's elements container through
 * ElementsFetcher and reshaping it, with no caching in this class. Calls over several
 * configurations go through fetchForConfigs, which joins the per-configuration lists and stops at
 * the first failure. uiStops builds a container's stops with their routes, and routeDetails reuses
 * them for the trips while decoding each shape's polyline into points.
 */
package favorites

import app.transit.data.ElementsFetcher
import app.transit.data.TransitRouteRepository
import com.torravel.univ.domain.entities.UnivAgencyAndId
import com.torravel.univ.domain.entities.UnivAgencyAndType
import com.torravel.univ.domain.entities.UnivElementsContainer
import com.torravel.univ.domain.entities.UnivRoute
import com.torravel.univ.domain.entities.UnivUiStop
import result.Failure
import result.Result
import result.Success
import tripshapes.ShapePoint
import tripshapes.TripShape
import tripshapes.TripShapeGroup

/**
 * Routes, stops and shapes of the agency configurations, read from their network containers.
 */
class DefaultTransitRouteRepository(
    private val elementsFetcher: ElementsFetcher
) : TransitRouteRepository {

    /**
     * Builds the details of every route in the container, then keeps the first whose id string
     * matches; an unknown id gives Failure and a fetch failure passes through unchanged.
     */
    override suspend fun fetchRouteDetail(
        config: UnivAgencyAndType,
        composedRouteId: UnivAgencyAndId,
    ): Result<TripShapeGroup, String> = when (val container = elementsFetcher.fetchElements(config)) {
        is Success -> container.value.routeDetails()
            .firstOrNull { it.route.agencyAndIdString == composedRouteId.agencyAndIdString }
            ?.let { Success(it) } ?: Failure("Unknown route $composedRouteId")
        is Failure -> container
    }

    override suspend fun fetchRouteDetails(configList: List<UnivAgencyAndType>): Result<List<TripShapeGroup>, String> =
        fetchForConfigs(configList) { it.routeDetails() }

    override suspend fun fetchStops(config: UnivAgencyAndType): Result<List<UnivUiStop>, String> =
        fetchForConfigs(listOf(config)) { it.uiStops().values.toList() }

    /**
     * One route per element, in element order; a route present in several configurations is not
     * deduplicated.
     */
    override suspend fun fetchRoutesForConfigs(configList: List<UnivAgencyAndType>): Result<List<UnivRoute>, String> =
        fetchForConfigs(configList) { container -> container.elements.map { it.route } }

    /**
     * Fetches the configuration's routes and picks one by id string, failing on an unknown id.
     */
    override suspend fun fetchRoute(config: UnivAgencyAndType, composedRouteId: UnivAgencyAndId): Result<UnivRoute, String> =
        when (val routes = fetchRoutesForConfigs(listOf(config))) {
            is Success -> routes.value.firstOrNull { it.agencyAndIdString == composedRouteId.agencyAndIdString }
                ?.let { Success(it) } ?: Failure("Unknown route $composedRouteId")
            is Failure -> routes
        }

    /**
     * Stops are deduplicated within a configuration only, so a stop in two configurations appears
     * once for each.
     */
    override suspend fun fetchStopsForConfigs(configList: List<UnivAgencyAndType>): Result<List<UnivUiStop>, String> =
        fetchForConfigs(configList) { it.uiStops().values.toList() }

    /**
     * The items of every configuration, in order; the first failure fails the whole list.
     */
    private suspend fun <T> fetchForConfigs(
        configList: List<UnivAgencyAndType>,
        items: (UnivElementsContainer) -> List<T>
    ): Result<List<T>, String> {
        val all = mutableListOf<T>()
        for (config in configList) {
            // Configurations are fetched one after another; on a failure the items gathered so far
            // are dropped.
            when (val container = elementsFetcher.fetchElements(config)) {
                is Success -> all += items(container.value)
                is Failure -> return container
            }
        }
        // An empty configList gives Success with an empty list.
        return Success(all)
    }

    /**
     * Each stop of the container once, with the routes that uiStopIndexes lists for it.
     */
    private fun UnivElementsContainer.uiStops(): Map<String, UnivUiStop> {
        // When two elements share a route id string, associate keeps the later one.
        val routesById = elements.associate { it.route.agencyAndIdString to it.route }
        // distinctBy keeps the first stop seen per id; route ids in uiStopIndexes without a
        // matching route are dropped, and a stop absent from it gets no routes.
        return elements.flatMap { it.stops }
            .distinctBy { it.agencyAndIdString }
            .associate { stop ->
                stop.agencyAndIdString to UnivUiStop(
                    stop,
                    config,
                    uiStopIndexes[stop.agencyAndIdString].orEmpty().mapNotNull { routesById[it] }
                )
            }
    }

    /**
     * One group per route; a shape per model trip, with the trip's stops in order.
     */
    private fun UnivElementsContainer.routeDetails(): List<TripShapeGroup> {
        val uiStops = uiStops()
        return elements.map { element ->
            val shapesById = element.shapes.associateBy { it.agencyAndIdString }
            // A trip without a shapeId, or with an unknown one, gets no points; stop ids not found
            // in the container are skipped, so the stop list can be shorter than stopIds.
            TripShapeGroup(
                element.route,
                element.route.modelTrips.map { trip ->
                    TripShape(
                        trip.shapeId?.let { shapesById[it] }?.let { decodePolyline(it.encodedShapePoints) }.orEmpty(),
                        trip.stopIds.mapNotNull { uiStops[it.agencyAndIdString] }
                    )
                }
            )
        }
    }

    /**
     * Decodes a shape in the encoded polyline format (precision 5).
     */
    private fun decodePolyline(encoded: String): List<ShapePoint> {
        val points = mutableListOf<ShapePoint>()
        var index = 0
        var lat = 0
        var lng = 0
        // Reads one value: each char minus 63 gives 5 data bits, low chunk first, and bit 0x20
        // marks that another chunk follows; e.g. "_p~iF" gives 7700000, which is even, so 3850000.
        fun next(): Int {
            var shift = 0
            var result = 0
            do {
                val b = encoded[index++].code - 63
                result = result or ((b and 0x1f) shl shift)
                shift += 5
            } while (b >= 0x20)
            // The low bit holds the sign: "@" gives 1, odd, so (1 shr 1).inv() = -1, while "A"
            // gives 2, hence 1.
            return if (result and 1 != 0) (result shr 1).inv() else result shr 1
        }
        // Values come in pairs, latitude then longitude, each a delta added to the running sums;
        // input ending mid-value throws StringIndexOutOfBoundsException.
        while (index < encoded.length) {
            lat += next()
            lng += next()
            // The sums are in 1e-5 degrees, so 3850000 becomes 38.5.
            points += ShapePoint(lat / 1e5, lng / 1e5)
        }
        return points
    }
}
