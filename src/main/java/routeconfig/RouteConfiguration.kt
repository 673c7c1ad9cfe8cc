package routeconfig

import androidx.annotation.DrawableRes
import androidx.annotation.StyleRes
import com.alrofen.transit.shared.mvp.domain.entities.location.GeoPoint
import com.torravel.univ.domain.entities.UnivAgencyAndType
import com.torravel.univ.domain.entities.UnivRoute
import com.torravel.univ.domain.entities.UnivUiStop

/**
 * How the app shows one agency configuration, and where its data lives: the storage keys are the
 * backend paths of its network container, scheduled times and real times (none: no real-time
 * feed).
 */
class RouteConfiguration(
    val configuration: UnivAgencyAndType,
    val localStorageKey: String,
    val localScheduledTimesStorageKey: String,
    val localRealTimesStorageKey: String? = null,
    @StyleRes val themeId: Int,
    val defaultCenter: GeoPoint,
    val defaultZoom: Float,
    val hasLiveRealtimeData: Boolean,
    val hasRoutes: Boolean,
    val hasAlerts: Boolean,
    val hasBannerNews: Boolean,
    @DrawableRes val logoId: Int,
    val isVisibleForUi: Boolean,
    val hasParallelLanes: Boolean,
    /** A route's own logo; without it routes show a badge in their colour. */
    val routeIconResolver: ((UnivRoute) -> IconConfiguration)? = null,
    val stopIconResolver: (UnivUiStop) -> IconConfiguration,
    val hasShapes: Boolean = true,
    val showHumanId: Boolean = true,
    val shapeId: String? = null,
    /** Routes open on their trip-shapes screen. */
    val hasModelTrips: Boolean = true,
    /** Routes open on their posters screen when they have no trip shapes. */
    val hasRouteDetails: Boolean = true,
) {
    val shouldUseCustomLogo: Boolean
        get() = routeIconResolver != null

    fun iconParamsMapper(): ((UnivRoute) -> RouteIconParams)? =
        routeIconResolver?.let { resolver -> { route -> resolver(route).toRouteIconParams() } }

    fun iconSpecFor(): (UnivUiStop) -> RouteIconParams = { stop -> stopIconResolver(stop).toRouteIconParams() }

    /** The route's colour, hex without '#'. */
    fun colorHexOf(route: UnivRoute): String = route.colorHex
}
