/*
 * Drives MainViewModel's start-up checks with fakes for compatibility and anonymous sign-in, and
 * checks how launched activities react to the error states. The view model cases record every
 * emitted AppState and compare the full list, so any extra intermediate state fails. The launch
 * cases replace Koin singletons with override modules before launch, because the activity gets its
 * dependencies from Koin.
 */
package shell

import app.account.MainViewModel
import app.services.CompatibilityChecker
import app.services.CompatibilityChecker.CompatibilityResult
import auth.Authenticator
import auth.FirebaseAuthenticator
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.WhichButton
import com.afollestad.materialdialogs.actions.getActionButton
import com.alrofen.transit.shared.mvp.domain.entities.AppState
import com.alrofen.transit.shared.mvp.domain.entities.AppState.AppNotCompatible
import com.alrofen.transit.shared.mvp.domain.entities.AppState.AppNotCompatibleButResolvable
import com.alrofen.transit.shared.mvp.domain.entities.AppState.GdprPending
import com.alrofen.transit.shared.mvp.domain.entities.AppState.UnableToAnonymousSignIn
import com.google.firebase.auth.FirebaseAuth
import com.torravel.sandiegotrolleybus.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.loadKoinModules
import org.koin.dsl.module
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import result.Failure

/** The start-up gate's order (the chain runs as the view model is made) and its error states. */
@RunWith(RobolectricTestRunner::class)
class GateTest : ShellTest() {

    private fun compatibility(result: CompatibilityResult) = object : CompatibilityChecker {
        override suspend fun check() = result
    }

    /**
     * Every member except signInAnonymously is delegated to a real FirebaseAuthenticator.
     */
    private fun offlineAuthenticator(): Authenticator =
        object : Authenticator by FirebaseAuthenticator(app, FirebaseAuth.getInstance()) {
            override suspend fun signInAnonymously() = Failure("offline")
        }

    /**
     * observeForever needs no lifecycle owner, and it appends each state to the returned list as
     * it arrives.
     */
    private fun MainViewModel.states() = mutableListOf<AppState>().also { seen -> observeAppState().observeForever { seen += it } }

    @Test
    fun eachGateStopsTheStartOrLetsItThrough() {
        val notCompatible = MainViewModel(koinGet(), compatibility(CompatibilityResult.NotCompatible), koinGet(), koinGet()).states()
        waitUntil { notCompatible.lastOrNull() == AppNotCompatible }
        // Failed compatibility ends the chain at once, with no sign-in or consent state after it.
        assertEquals(listOf(AppNotCompatible), notCompatible)

        val offline = MainViewModel(offlineAuthenticator(), compatibility(CompatibilityResult.Compatible), koinGet(), koinGet()).states()
        waitUntil { offline.lastOrNull() == UnableToAnonymousSignIn }
        // Compatibility passes, but the failed sign-in is the only state emitted.
        assertEquals(listOf(UnableToAnonymousSignIn), offline)

        val resolvable = MainViewModel(koinGet(), compatibility(CompatibilityResult.UserResolvable), koinGet(), koinGet())
        val states = resolvable.states()
        waitUntil { states.lastOrNull() == AppNotCompatibleButResolvable }
        // After the reset, the chain runs again and continues to the consent step.
        resolvable.resetCompatibility()
        waitUntil { states.lastOrNull() == GdprPending }
        assertEquals(listOf(AppNotCompatibleButResolvable, GdprPending), states)
    }

    @Test
    fun errorStatesCloseTheApp() {
        // override = true replaces the definition that is already loaded. It must happen before
        // launch.
        loadKoinModules(module(override = true) { single<CompatibilityChecker> { compatibility(CompatibilityResult.NotCompatible) } })
        val incompatible = launch()
        waitUntil("finish") { incompatible.isFinishing }
        assertEquals(incompatible.getString(R.string.main_play_services_error), ShadowToast.getTextOfLatestToast())

        loadKoinModules(module(override = true) {
            single<CompatibilityChecker> { compatibility(CompatibilityResult.Compatible) }
            // Both checks are replaced, because the earlier NotCompatible override would otherwise
            // still apply.
            single { offlineAuthenticator() }
        })
        val offline = launch()
        waitUntil("exit dialog") { ShadowDialog.getLatestDialog()?.isShowing == true }
        (ShadowDialog.getLatestDialog() as MaterialDialog).getActionButton(WhichButton.POSITIVE).performClick()
        // The positive button of the exit dialog finishes the activity.
        assertTrue(offline.isFinishing)
    }
}
