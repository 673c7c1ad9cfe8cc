package app.weather.map

/**
 * None carries data; each state is a single object.
 */
sealed class WidgetActionState {
    object NotificationTurnedOff : WidgetActionState()
    object NotificationTurnedOn : WidgetActionState()
    object HelpPressed : WidgetActionState()
}
