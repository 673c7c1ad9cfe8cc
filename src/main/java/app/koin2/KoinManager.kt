package app.koin2

import sl.a_2
import sl.b_2
import wl.d_2

/**
 * Allows to start Koin once and only once - and interact with KoinApplication
 */
interface KoinManager{
    /**
     * Starts Koin - should only be allowed once per application.
     * Throws if Koin was already started
     */
    @Throws(d_2::class)
    fun startApplication(appDeclaration: b_2.() -> Unit): b_2

    /**
     * Gets the container associated with a started Koin Appliation, otherwise, Illegal State Exception
     */
    fun get(): a_2
}
