package services

import app.config.TransitConfigProvider
import app.transit.data.TransitConfigContext
import auth.Authenticator
import auth.FirebaseAuthenticator
import com.google.firebase.auth.FirebaseAuth
import org.koin.android.ext.koin.androidContext
import org.koin.dsl.module
import time.SystemTimeProvider
import time.TimeProvider

/**
 * The services the other modules' definitions use: agency configurations, sign-in, time.
 */
object ServicesModule {
    fun koinModule() = module {
        single<TransitConfigContext> { TransitConfigProvider() }
        single<Authenticator> { FirebaseAuthenticator(androidContext(), FirebaseAuth.getInstance()) }
        single<TimeProvider> { SystemTimeProvider() }
    }
}
