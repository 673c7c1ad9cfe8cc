/*
 * String resource ids for the shared dialogs, held as plain Int vals. Callers pass them to
 * setText, dialog builders or getString, so no text is read here.
 */
package resources

/**
 * Texts of the shared dialogs (sign-in exit, Play services, location, rating), as string resources.
 */
object Strings {
    val exitDialogTitle = R.string.main_exit_dialog_title
    val exitDialogMessage = R.string.main_exit_dialog_message
    /**
     * Generic confirm and cancel labels, not tied to any one of the dialogs.
     */
    val positiveButton = R.string.ok
    val negativeButton = R.string.cancel
    val settingsButton = R.string.main_settings
    val laterButton = R.string.main_later
    val noButton = R.string.main_no_thanks
    val locationFoundMessage = R.string.main_location_found
    val locationNotFoundMessage = R.string.main_location_not_found
    val appSettingsMessage = R.string.main_location_settings_message
    val playServicesError = R.string.main_play_services_error
    val rateDialogTitle = R.string.main_rate_title
    val rateDialogMessage = R.string.main_rate_message
}
