package logging

/**
 * A backend of analytics.Analytics that records named events.
 */
interface EventLogger {
    fun log(eventName: String)
}
