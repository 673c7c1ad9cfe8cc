package routeconfig

/**
 * Up to three drawable layers of a route or stop icon, bottom first; tints are hex colours without
 * '#'. A data class, so equal params share one cached bitmap.
 */
data class RouteIconParams(
    val firstLayerRes: Int?,
    val secondLayerRes: Int?,
    val thirdLayerRes: Int,
    val firstLayerTint: String? = null,
    val secondLayerTint: String? = null,
    val thirdLayerTint: String? = null,
)
