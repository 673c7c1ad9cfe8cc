package app.weather.map

/**
 * Failed carries no error detail; each state is a single object.
 */
sealed class WidgetActionState {
    object Idle : WidgetActionState()
    object Refreshing : WidgetActionState()
    object Failed : WidgetActionState()
}
