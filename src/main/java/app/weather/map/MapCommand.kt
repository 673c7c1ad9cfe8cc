/*
 * The sole map command shows an expanded map at a string latitude and longitude.
 */
package app.weather.map

sealed class MapCommand {
    data class ShowExpandedMap(val lat: String, val lng: String) : MapCommand()
}
