/*
 * Holds a fixed set of singleton weather icons, each keyed by a string id. Lookup by id searches
 * only the list that toList builds, so an icon left out of that list can never be found by its id.
 */
package com.torravel.weather.domain.entities

sealed class Icon(val id: String) {

    object ClearSkyDay : Icon("clearSkyDay")
    object ClearSkyNight : Icon("clearSkyNight")
    object FewCloudsNight : Icon("fewCloudsNight")
    object FewCloudsDay : Icon("fewCloudsDay")
    object Cloudy : Icon("cloudy")
    object ThunderStorm : Icon("thunderstorm")
    object Rain : Icon("rain")
    object Sleet : Icon("sleet")
    object Snow : Icon("snow")
    object Fog : Icon("fog")
    object Windy : Icon("windy")
    object Undefined : Icon("undefined")

    companion object {

        /**
         * A null id, or one that matches no icon, gives Undefined rather than null.
         */
        fun getIconFromId(id: String?): Icon {
            id ?: return Undefined
            // The match is exact and case-sensitive, so "rain" gives Rain, but "Rain" or
            // "thunderStorm" gives Undefined.
            return toList().find { it.id == id } ?: Undefined
        }

        fun toList(): List<Icon> =
            listOf(
                ClearSkyDay,
                ClearSkyNight,
                FewCloudsDay,
                FewCloudsNight,
                Cloudy,
                ThunderStorm,
                Rain,
                Sleet,
                Snow,
                Fog,
                Windy,
                Undefined
            )
    }
}
