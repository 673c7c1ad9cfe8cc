package adsprovider

import android.content.Context

/**
 * What the ads remember across app starts, in the app's shared preferences.
 */
class AdsLocalDataStorageProvider(context: Context) {
    private val preferences = context.getSharedPreferences("ads", Context.MODE_PRIVATE)

    /** When an app-open ad was last shown, in epoch milliseconds; 0 when never. */
    var lastShownTimeMillis: Long
        get() = preferences.getLong(LAST_SHOWN_TIME_MILLIS, 0L)
        set(value) = preferences.edit().putLong(LAST_SHOWN_TIME_MILLIS, value).apply()

    private companion object {
        const val LAST_SHOWN_TIME_MILLIS = "last_shown_time_millis"
    }
}
