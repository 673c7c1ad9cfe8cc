package app.koin

import org.koin.core.Koin
import org.koin.core.KoinApplication
import org.koin.core.error.KoinAppAlreadyStartedException

/**
 * Use to start Koin. Allows a maximum of one Koin Application at a single time.
 */
object KoinManagerImpl : KoinManager {

    // Global state of the single started application
    private var container: Koin? = null
    private var application: KoinApplication? = null

    /**
     * @throws KoinAppAlreadyStartedException - You can only start one Koin Application at a single time.
     */
    @Throws(KoinAppAlreadyStartedException::class)
    private fun register(application: KoinApplication) {
        // The check uses container, so a second start throws before the first application is
        // overwritten.
        if (container != null)
            throw KoinAppAlreadyStartedException("A Koin Application has already been started")
        this.application = application
        container = application.koin
    }

    /**
     * Starts a Koin Application as a global application.
     * Returns the Application instance.
     * @throws KoinAppAlreadyStartedException - You can only start one Koin Application at a single time.
     *
     * @see register
     */
    @Throws(KoinAppAlreadyStartedException::class)
    override fun startApplication(appDeclaration: KoinApplication.() -> Unit): KoinApplication =
        synchronized(this){
            // Registration comes before appDeclaration runs, so get() already works inside the
            // declaration. If the declaration throws, the application stays registered and later
            // starts still fail.
            KoinApplication.init().also { koinApplication ->
                register(koinApplication)
                appDeclaration(koinApplication)
                koinApplication.createEagerInstances()
            }
        }

    /**
     * Gets Koin container from the registered Koin Application instance.
     *
     * Throws IllegalStateException if no Koin Application is available
     */
    override fun get(): Koin {
        return container ?: throw IllegalStateException("KoinApplication has not been started")
    }
}
