package app.transit.model

/**
 * GTFS route_type of a route or configuration; [value] is the number stored in
 * UnivAgencyAndType.type and UnivRoute.type.
 */
enum class RouteType(val value: Int) {
    Tram(0),
    Rail(2),
    Bus(3),
    Other(-1);

    companion object {
        /**
         * Any number without an entry, -1 included, gives Other.
         */
        fun fromValue(value: Int): RouteType = values().firstOrNull { it.value == value } ?: Other
    }
}
