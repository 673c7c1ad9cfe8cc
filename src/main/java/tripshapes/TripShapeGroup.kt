package tripshapes

import com.torravel.univ.domain.entities.UnivRoute
import com.torravel.univ.domain.entities.UnivUiStop

/**
 * A route with the shapes of its trips, each with the stops it serves in order.
 */
data class TripShapeGroup(
    val route: UnivRoute,
    val shapes: List<TripShape>,
)

data class TripShape(
    val points: List<ShapePoint>,
    val stops: List<UnivUiStop>,
)

data class ShapePoint(val lat: Double, val lng: Double)
