package rating

import android.content.SharedPreferences

/**
 * The rating prompt's status, kept in [preferences]: the prompt is asked until the user answers it.
 */
class AskRatingPreferences(private val preferences: SharedPreferences) : AskRatingStatusProvider {

    override fun markRatingAnswered() = preferences.edit().putBoolean(RATING_ANSWERED, true).apply()

    override fun shouldAskRating() = !preferences.getBoolean(RATING_ANSWERED, false)

    private companion object {
        const val RATING_ANSWERED = "RATING_ANSWERED"
    }
}
