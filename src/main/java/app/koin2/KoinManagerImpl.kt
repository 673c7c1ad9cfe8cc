package app.koin2

import sl.a_2
import sl.b_2
import wl.d_2

/**
 * Use to start Koin. Allows a maximum of one Koin Application at a single time.
 */
object KoinManagerImpl : KoinManager {

    // Global state of the single started application
    private var container: a_2? = null
    private var application: b_2? = null

    /**
     * @throws d_2 - You can only start one Koin Application at a single time.
     */
    @Throws(d_2::class)
    private fun register(application: b_2) {
        // The check uses container, so a second start throws before the first application is
        // overwritten.
        if (container != null)
            throw d_2("A Koin Application has already been started")
        this.application = application
        container = application.c()
    }

    /**
     * Starts a Koin Application as a global application.
     * Returns the Application instance.
     * @throws d_2 - You can only start one Koin Application at a single time.
     *
     * @see register
     */
    @Throws(d_2::class)
    override fun startApplication(appDeclaration: b_2.() -> Unit): b_2 =
        synchronized(this){
            // Registration comes before appDeclaration runs, so get() already works inside the
            // declaration. If the declaration throws, the application stays registered and later
            // starts still fail.
            b_2.a().also { koinApplication ->
                register(koinApplication)
                appDeclaration(koinApplication)
                koinApplication.b()
            }
        }

    /**
     * Gets Koin container from the registered Koin Application instance.
     *
     * Throws IllegalStateException if no Koin Application is available
     */
    override fun get(): a_2 {
        return container ?: throw IllegalStateException("KoinApplication has not been started")
    }
}
