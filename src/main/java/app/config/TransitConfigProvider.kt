/*
 * Holds a fixed table of route configurations for five agency and route-type pairs and resolves a
 * pair to its configuration. All configurations are built once in the companion object and indexed
 * by their configuration key in configsByType. resolveContext reads that map, and agencyConfigs
 * lists the five pairs callers may pass. MTS bus and trolley share one set of storage keys, while
 * the three NCTD entries share another set that has no real-time key.
 */
package app.config

import app.transit.data.TransitConfigContext
import app.transit.model.RouteType
import com.torravel.univ.domain.entities.UnivAgencyAndType
import com.alrofen.transit.shared.mvp.domain.entities.location.GeoPoint
import routeconfig.IconConfiguration
import routeconfig.RouteConfiguration
import routeconfig.StopPinDrawables
import java.time.ZoneId

class TransitConfigProvider : TransitConfigContext {

    companion object {
        val sanDiegoCenter = GeoPoint(32.7150, -117.1625)
        private val defaultCenter = sanDiegoCenter

        /**
         * Used only as the default map center for NCTD buses; every other configuration centers on
         * sanDiegoCenter.
         */
        private val northCountyCenter = GeoPoint(33.1900, -117.3470)

        /**
         * Map lookup in resolveContext goes through these values' equals and hashCode, so a caller
         * must pass a pair equal to one of the five used as keys below.
         */
        val mtsBusType = UnivAgencyAndType("MTS", RouteType.Bus)
        val mtsTrolleyType = UnivAgencyAndType("MTS", RouteType.Tram)
        private val mtsOtherType = UnivAgencyAndType("MTS", RouteType.Other)
        private val sanDiegoBusType = UnivAgencyAndType("SAN", RouteType.Bus)
        val nctdBusType = UnivAgencyAndType("NCTD", RouteType.Bus)
        val nctdCoasterType = UnivAgencyAndType("NCTD", RouteType.Rail)
        val nctdSprinterType = UnivAgencyAndType("NCTD", RouteType.Tram)


        /**
         * Both MTS configurations point at these same three keys, so bus and trolley are given
         * identical storage keys.
         */
        private const val mtsContainerKey = "mtsContainer"
        private const val mtsScheduledKey = "mtsScheduledTimes"
        private const val mtsRealTimeKey = "mtsRealTimes"

        /**
         * Shared by all three NCTD configurations, none of which sets a real-time storage key.
         */
        private const val nctdContainerKey = "nctdContainer"
        private const val nctdScheduledKey = "nctdScheduledTimes"

        /**
         * Visible MTS bus setup with banner news. Every stop pin comes from StopPinDrawables for
         * the stop's own route type, with a fixed chip color.
         */
        private val mtsBusConfig = RouteConfiguration(
            configuration = mtsBusType,
            localStorageKey = mtsContainerKey,
            localScheduledTimesStorageKey = mtsScheduledKey,
            localRealTimesStorageKey = mtsRealTimeKey,
            themeId = com.torravel.sandiegotrolleybus.R.style.MtsBusTheme,
            defaultCenter = sanDiegoCenter,
            defaultZoom = 14f,
            hasLiveRealtimeData = false,
            hasRoutes = true,
            hasAlerts = true,
            hasBannerNews = true,
            logoId = com.torravel.sandiegotrolleybus.R.drawable.app_ic_mts_logo,
            isVisibleForUi = true,
            hasParallelLanes = false,
            stopIconResolver = { stop ->
                IconConfiguration(
                    pinDrawable = StopPinDrawables.forType(stop.agencyAndType.type),
                    pinRectangleChipColorHex = "E71C20")
            }
        )

        /**
         * Unlike the MTS bus entry, it has no real-time key and no banner news, and it centers on
         * northCountyCenter.
         */
        val nctdBusConfig = RouteConfiguration(
            configuration = nctdBusType,
            localStorageKey = nctdContainerKey,
            localScheduledTimesStorageKey = nctdScheduledKey,
            themeId = com.torravel.sandiegotrolleybus.R.style.NctdBusTheme,
            defaultCenter = northCountyCenter,
            defaultZoom = 14f,
            hasLiveRealtimeData = false,
            hasRoutes = true,
            hasAlerts = true,
            hasBannerNews = false,
            logoId = com.torravel.sandiegotrolleybus.R.drawable.app_ic_nctd_logo,
            isVisibleForUi = true,
            hasParallelLanes = false,
            stopIconResolver = { stop->
                IconConfiguration(
                    pinDrawable = StopPinDrawables.forType(stop.agencyAndType.type),
                    pinRectangleChipColorHex = "188C99")
            }
        )

        /**
         * The only configuration with parallel lanes and a route icon resolver. Routes pick a line
         * drawable by humanId: for example, "510" gives the blue-line icon and "520" the orange
         * one, while any other id falls through to green. Stop pins always use the MTS logo.
         */
        private val mtsTrolleyConfig = RouteConfiguration(
            configuration = mtsTrolleyType,
            localStorageKey = mtsContainerKey,
            localScheduledTimesStorageKey = mtsScheduledKey,
            localRealTimesStorageKey = mtsRealTimeKey,
            themeId = com.torravel.sandiegotrolleybus.R.style.MtsTrolleyTheme,
            defaultCenter = sanDiegoCenter,
            defaultZoom = 14f,
            hasLiveRealtimeData = false,
            hasRoutes = true,
            hasAlerts = true,
            hasBannerNews = true,
            logoId = com.torravel.sandiegotrolleybus.R.drawable.app_ic_mts_logo,
            isVisibleForUi = true,
            hasParallelLanes = true,
            routeIconResolver =  { route ->
                IconConfiguration(
                    pinDrawable = when(route.humanId){
                        "510" -> com.torravel.sandiegotrolleybus.R.drawable.app_ic_mts_blue_line
                        "520" -> com.torravel.sandiegotrolleybus.R.drawable.app_ic_mts_orange_line
                        else -> com.torravel.sandiegotrolleybus.R.drawable.app_ic_mts_green_line
                    })
            },
            stopIconResolver = { stop->
                IconConfiguration(
                    pinDrawable = com.torravel.sandiegotrolleybus.R.drawable.app_ic_mts_logo)
            }
        )

        /**
         * Hidden from the UI through isVisibleForUi false, yet still registered in configsByType,
         * so resolveContext returns it; its stops always show the coaster drawable.
         */
        private val nctdCoasterConfig = RouteConfiguration(
            configuration = nctdCoasterType,
            localStorageKey = nctdContainerKey,
            localScheduledTimesStorageKey = nctdScheduledKey,
            themeId = com.torravel.sandiegotrolleybus.R.style.NctdCoasterRailSprinterTramTheme,
            defaultCenter = sanDiegoCenter,
            defaultZoom = 14f,
            hasLiveRealtimeData = false,
            hasRoutes = true,
            hasAlerts = true,
            hasBannerNews = false,
            logoId = com.torravel.sandiegotrolleybus.R.drawable.app_ic_nctd_coaster,
            isVisibleForUi = false,
            hasParallelLanes = false,
            stopIconResolver =  { stop ->
                IconConfiguration(
                    pinDrawable = com.torravel.sandiegotrolleybus.R.drawable.app_ic_nctd_coaster)
            }
        )

        /**
         * Same flags, theme and storage keys as the coaster entry; only the logo and the stop pin
         * differ, and both use the sprinter drawable.
         */
        private val nctdSprinterConfig = RouteConfiguration(
            configuration = nctdSprinterType,
            localStorageKey = nctdContainerKey,
            localScheduledTimesStorageKey = nctdScheduledKey,
            themeId = com.torravel.sandiegotrolleybus.R.style.NctdCoasterRailSprinterTramTheme,
            defaultCenter = sanDiegoCenter,
            defaultZoom = 14f,
            hasLiveRealtimeData = false,
            hasRoutes = true,
            hasAlerts = true,
            hasBannerNews = false,
            logoId = com.torravel.sandiegotrolleybus.R.drawable.app_ic_nctd_sprinter,
            isVisibleForUi = false,
            hasParallelLanes = false,
            stopIconResolver =  { stop ->
                IconConfiguration(
                    pinDrawable = com.torravel.sandiegotrolleybus.R.drawable.app_ic_nctd_sprinter)
            }
        )

        /**
         * associateBy keeps the last configuration for any repeated key, so two entries with equal
         * keys would leave only the later one reachable.
         */
        private val configsByType = listOf(
            mtsBusConfig,
            nctdBusConfig,
            mtsTrolleyConfig,
            nctdCoasterConfig,
            nctdSprinterConfig
        ).associateBy { it.configuration }
    }

    /**
     * A pair absent from the map throws IllegalArgumentException with the pair in its message,
     * rather than returning null.
     */
    override fun resolveContext(configuration: UnivAgencyAndType): RouteConfiguration {
        return configsByType[configuration] ?: throw IllegalArgumentException("Unknown configuration: $configuration")
    }

    /**
     * Declared as a getter, so each read calls ZoneId.of again; the zone id is the same on every
     * read.
     */
    override val timeZone: ZoneId
        get() = ZoneId.of("America/Los_Angeles")

    /**
     * Built anew on each read. It lists the same five pairs as configsByType, in a different
     * order.
     */
    override val agencyConfigs: List<UnivAgencyAndType>
        get() = listOf(mtsBusType, mtsTrolleyType, nctdBusType, nctdCoasterType, nctdSprinterType)
}
