package analytics

import logging.EventLogger
import java.util.concurrent.CopyOnWriteArrayList

/**
 * The app's analytics: events go to every registered EventLogger (AppInitializer registers a
 * FirebaseEventLogger).
 */
object Analytics {

    private val loggers = CopyOnWriteArrayList<EventLogger>()

    fun registerAnalytics(analytics: EventLogger) {
        loggers += analytics
    }

    fun track(event: String) {
        loggers.forEach { it.log(event) }
    }

    /**
     * The value is appended to the event name: ("aoa_request_fail", "3") logs "aoa_request_fail_3".
     */
    fun track(event: String, value: String) = track("${event}_$value")
}
