package rating

/**
 * Keeps whether the app may still ask the user to rate it.
 */
interface AskRatingStatusProvider {
    /** The user answered; the prompt is not shown again. */
    fun markRatingAnswered()

    /** True until the user has answered the prompt. */
    fun shouldAskRating(): Boolean
}
