package app.koin2

import hm.a_2
import sl.b_2
import wl.d_2

/**
 * Starts the global KoinApplication.
 * Returns a KoinApplication instance.
 * @see KoinManagerImpl to read error cases & contract
 */
@Throws(d_2::class)
fun startKoin(appDeclaration: b_2.() -> Unit): b_2 =
    a_2.a().startApplication(appDeclaration)
