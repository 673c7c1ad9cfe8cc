package routeconfig

/**
 * A map pin: its drawable and, when set, the chip colour it is tinted with (hex without '#').
 */
data class IconConfiguration(
    val pinDrawable: Int,
    val pinRectangleChipColorHex: String? = null,
) {
    fun toRouteIconParams() = RouteIconParams(null, null, pinDrawable, thirdLayerTint = pinRectangleChipColorHex)
}
