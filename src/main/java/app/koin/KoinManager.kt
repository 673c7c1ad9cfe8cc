package app.koin

import org.koin.core.Koin
import org.koin.core.KoinApplication
import org.koin.core.error.KoinAppAlreadyStartedException

/**
 * Allows to start Koin once and only once - and interact with KoinApplication
 */
interface KoinManager{
    /**
     * Starts Koin - should only be allowed once per application.
     * Throws if Koin was already started
     */
    @Throws(KoinAppAlreadyStartedException::class)
    fun startApplication(appDeclaration: KoinApplication.() -> Unit): KoinApplication

    /**
     * Gets the container associated with a started Koin Appliation, otherwise, Illegal State Exception
     */
    fun get(): Koin
}
