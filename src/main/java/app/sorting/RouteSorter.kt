package app.sorting

import com.torravel.univ.domain.entities.UnivRoute

/**
 * Orders routes by their public number ("7" before "215"); names that are not numbers follow, in
 * text order.
 */
class RouteSorter : Comparator<UnivRoute> by compareBy<UnivRoute>({ it.humanId.toIntOrNull() ?: Int.MAX_VALUE }, { it.humanId })
