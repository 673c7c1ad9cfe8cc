package app.transit.data

import com.torravel.univ.domain.entities.UnivAgencyAndType
import java.time.ZoneId
import routeconfig.RouteConfiguration

interface TransitConfigContext {
    val agencyConfigs: List<UnivAgencyAndType>

    val timeZone: ZoneId

    /**
     * Throws IllegalArgumentException when the agency and type have no route configuration.
     */
    fun resolveContext(configuration: UnivAgencyAndType): RouteConfiguration
}
