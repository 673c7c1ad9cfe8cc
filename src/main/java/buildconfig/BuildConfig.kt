package buildconfig

/**
 * Build flags of the app.
 */
object BuildConfig {
    /** Ads are shown to users without premium. */
    const val ADS_ENABLED = true

    /** Ads come from Google's test ad units instead of the app's own units. */
    const val SHOW_TEST_ADS = true
}
