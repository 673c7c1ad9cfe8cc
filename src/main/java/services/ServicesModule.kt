/*
 * Builds the Koin module for app-wide services and the shell's view models. Each single is created
 * on its first lookup and then reused. Each factory gives a new view model on every request, and
 * its get() arguments are resolved by type from the singles here or in other loaded modules.
 */
package services

import app.account.AccountViewModel
import app.account.ContactViewModel
import app.account.MainViewModel
import app.config.TransitConfigProvider
import app.services.CompatibilityChecker
import app.services.PlayServicesCompatibilityChecker
import app.transit.data.TransitConfigContext
import auth.Authenticator
import auth.FirebaseAuthenticator
import com.alrofen.transit.shared.lib.ui.DefaultGeocoderPresenter
import com.alrofen.transit.shared.lib.ui.DefaultPermissionsPresenter
import com.google.firebase.auth.FirebaseAuth
import contracts.GeocoderPresenter
import contracts.PermissionsPresenter
import org.koin.android.ext.koin.androidContext
import org.koin.dsl.module
import time.SystemTimeProvider
import time.TimeProvider

/**
 * The services the other modules' definitions use (agency configurations, sign-in, time), and the
 * app shell's: compatibility check, permission and place-search presenters, the start-up gate's and
 * the account side's view models.
 */
object ServicesModule {
    fun koinModule() = module {
        single<TransitConfigContext> { TransitConfigProvider() }
        single<Authenticator> { FirebaseAuthenticator(androidContext(), FirebaseAuth.getInstance()) }
        single<TimeProvider> { SystemTimeProvider() }
        single<CompatibilityChecker> { PlayServicesCompatibilityChecker(androidContext()) }
        single<GeocoderPresenter> { DefaultGeocoderPresenter(androidContext()) }
        single<PermissionsPresenter> { DefaultPermissionsPresenter(androidContext()) }
        // The four get() calls are resolved by type, so each of MainViewModel's constructor
        // parameter types needs a definition in some loaded module.
        factory { MainViewModel(get(), get(), get(), get()) }
        factory { AccountViewModel(get()) }
        // The boolean must come from parametersOf at the injection site; the lookup cannot supply
        // it.
        factory { (whatsappAvailable: Boolean) -> ContactViewModel(whatsappAvailable) }
    }
}
