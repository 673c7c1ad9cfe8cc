/*
 * Models three notification states, where only the enabled state carries a location name.
 */
package app.weather.map

sealed class NotificationState {

    object NotificationHidden : NotificationState()

    data class NotificationEnabled(val locationName: String) : NotificationState()

    object NotificationDisabled : NotificationState()
}
