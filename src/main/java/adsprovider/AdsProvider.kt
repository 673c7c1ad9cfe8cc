package adsprovider

/**
 * An ad format the app shows on its own once initialised.
 */
interface AdsProvider {
    fun initialize()
}
