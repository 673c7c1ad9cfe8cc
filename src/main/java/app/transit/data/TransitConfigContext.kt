package app.transit.data

import com.torravel.univ.domain.entities.UnivAgencyAndType
import java.time.ZoneId
import routeconfig.RouteConfiguration

interface TransitConfigContext {
    val agencyConfigs: List<UnivAgencyAndType>

    val timeZone: ZoneId

    /**
     * A null result means the agency and type have no route configuration, so callers must handle
     * it.
     */
    fun resolveContext(configuration: UnivAgencyAndType): RouteConfiguration?
}
