/*
 * Sends event names to Firebase Analytics only when analytics is enabled, fetching the Firebase
 * instance on first use and shortening each name before logging it without parameters.
 */
package analytics

import android.content.Context
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.analytics.ktx.analytics
import com.google.firebase.ktx.Firebase
import logging.EventLogger

/**
 * Firebase Analytics implementation of event logger
 *
 * @param areAnalyticsEnabled [Boolean]
 */
public class FirebaseEventLogger(
    context: Context,
    private val areAnalyticsEnabled: Boolean = true
) : EventLogger {

    /**
     * The instance is resolved on first read of firebaseAnalytics, so a logger with analytics
     * disabled never touches Firebase.
     */
    private val analyticsLazy: Lazy<FirebaseAnalytics> =
        lazy { Firebase.analytics }

    private val firebaseAnalytics: FirebaseAnalytics
        get() = analyticsLazy.value

    /**
     * A 45-character name keeps its first 40 characters.
     */
    private fun String.truncateEventName(length: Int): String =
        if (this.length > length) this.take(length) else this

    override fun log(eventName: String) {
        if (areAnalyticsEnabled) {
            // Event names are cut to at most 40 characters
            firebaseAnalytics.logEvent(
                eventName.truncateEventName(40), null
            )
        }
    }
}
