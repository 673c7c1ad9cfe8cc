package app.koin

import org.koin.core.KoinApplication
import org.koin.core.error.KoinAppAlreadyStartedException

/**
 * Starts the global KoinApplication.
 * Returns a KoinApplication instance.
 * @see KoinManagerImpl to read error cases & contract
 */
@Throws(KoinAppAlreadyStartedException::class)
fun startKoin(appDeclaration: KoinApplication.() -> Unit): KoinApplication =
    KoinManagerImpl.startApplication(appDeclaration)
