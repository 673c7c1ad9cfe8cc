/*
 * Maps a route type's int value to its stop pin drawable; Bus and Other share the bus pin.
 */
package routeconfig

import app.transit.model.RouteType
import com.torravel.univ.R

/**
 * The stop pin of each route type.
 */
object StopPinDrawables {
    fun forType(type: Int): Int = when (RouteType.fromValue(type)) {
        RouteType.Tram -> R.drawable.ic_stop_pin_tram
        RouteType.Rail -> R.drawable.ic_stop_pin_rail
        RouteType.Bus, RouteType.Other -> R.drawable.ic_stop_pin_bus
    }
}
