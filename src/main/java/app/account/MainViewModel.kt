/*
 * Drives app startup as a chain of coroutine steps in viewModelScope: a compatibility check, then
 * sign-in, then a GDPR check, then the final checks, with each step launching the next. Progress
 * and failures are published as AppState values, starting at Initializing. The signed-in user and
 * the selected tab are kept in their own LiveData. Update and compatibility checks are delegated
 * to the composed checker objects, and the view reacts by observing the app state and the selected
 * tab.
 */
package app.account

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import auth.Authenticator
import app.services.CompatibilityChecker
import com.alrofen.common.updater.mvp.domain.UpdateOptions
import com.alrofen.transit.shared.mvp.domain.entities.AppState
import com.alrofen.transit.shared.mvp.domain.entities.User
import gdpr.dependencies.GdprProvider
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import result.Failure
import result.Success
import updatecheck.UpdateCheck
import updatecheck.UpdateChecker
import updater.Updater
import viewmodel.ComposedCheckCompatibilityViewModel

class MainViewModel(
    private val authenticator: Authenticator,
    private val compatibilityChecker: CompatibilityChecker,
    private val gdprProvider: GdprProvider,
    private val updateProvider: Updater
) : ViewModel(), UpdateCheck {

    private val compatibilityViewModel = ComposedCheckCompatibilityViewModel(compatibilityChecker)
    private val updateChecker = UpdateChecker(updateProvider)
    /**
     * Starts at Initializing and stays there until a step of the chain sets a final or waiting
     * state.
     */
    private val appState = MutableLiveData<AppState>(AppState.Initializing)
    private val user = MutableLiveData<User>()
    private val selectedTab = MutableLiveData<Tab>()

    init {
        checkAppCompatibilityState()
    }

    private fun checkAppCompatibilityState() {
        viewModelScope.launch {
            checkCompatibility(
                onCompatible = {
                    checkUserState()
                },
                onUserResolvable = {
                    appState.value = AppState.AppNotCompatibleButResolvable
                },
                onNotCompatible = {
                    appState.value = AppState.AppNotCompatible
                }
            )
        }
    }

    private fun checkGdprStatusState() {
        viewModelScope.launch {
            // GdprPending halts the chain here; retryFinalChecks is the public way to resume it
            // with the final checks.
            if (gdprProvider.shouldShowGdprNotice(authenticator.getUserId())) {
                appState.value = AppState.GdprPending
            } else {
                doFinalChecks()
            }
        }
    }

    private fun checkUserState() {
        viewModelScope.launch {
            // An already authenticated user skips anonymous sign-in; the cast assumes
            // authenticator.user holds a User.
            if (authenticator.isAuthenticated()) {
                this@MainViewModel.user.value = authenticator.user as User
                checkGdprStatusState()
                return@launch
            }

            // A result that is neither Success nor Failure sets no state, which leaves appState at
            // Initializing.
            val anon = authenticator.signInAnonymously()
            if (anon is Success<*>) {
                this@MainViewModel.user.value = anon.value as User?
                checkGdprStatusState()
            }

            if (anon is Failure<*>) {
                appState.value = AppState.UnableToAnonymousSignIn
            }

        }
    }

    private fun doFinalChecks() {
        viewModelScope.launch {
            // Holds back Ready for 2000 ms; the coroutine is cancelled if the ViewModel is cleared
            // during the wait.
            delay(2000L)
            appState.value = AppState.Ready
            // Resets the tab to HomeTab every time the final checks finish, including after a
            // retry.
            selectedTab.value = Tab.HomeTab
            checkForUpdates()
        }
    }

    fun observeAppState(): LiveData<AppState> = appState

    fun observeSelectedTab(): LiveData<Tab> = selectedTab

    /**
     * Each call launches a separate coroutine, so repeated calls each set Ready and HomeTab after
     * their own delay.
     */
    fun retryFinalChecks() {
        doFinalChecks()
    }

    fun selectTab(newTab: Tab) {
        selectedTab.value = newTab
    }

    sealed class Tab(val tag: String) {
        object HomeTab : Tab("HomeTab")
        object AdminTab : Tab("AdminTab")
        object PremiumTab : Tab("PremiumTab")
        object ShareTab : Tab("ShareTab")
    }

    override fun getUpdateOptions(): LiveData<UpdateOptions> {
        return updateChecker.updateOptions
    }

    suspend fun checkForUpdates() {
        updateChecker.checkForUpdates()
    }

    suspend fun checkCompatibility(
        onCompatible: () -> Unit,
        onUserResolvable: suspend () -> Unit,
        onNotCompatible: suspend () -> Unit
    ) {
        compatibilityViewModel.checkCompatibility(onCompatible, onUserResolvable, onNotCompatible)

    }

    fun resetCompatibility() {
        compatibilityViewModel.invokeOnCompatible()
    }

}
