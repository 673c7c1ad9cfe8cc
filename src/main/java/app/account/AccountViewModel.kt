/*
 * Exposes the account screen's sign-in state and its navigation requests to a UI observer as
 * LiveData. When created, it asks the Authenticator whether a user is signed in. Pressing sign-in
 * moves the state to Loading and then to UserSignedIn or SignedOut, depending on the result. The
 * show* methods only post an AccountEvent wrapped in Event for the UI to act on.
 */
package app.account

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import auth.Authenticator
import logging.Logger
import result.Failure
import result.Success
import app.viewmodel.Event
import com.alrofen.transit.shared.mvp.domain.entities.User
import kotlinx.coroutines.launch

class AccountViewModel(private val authenticator: Authenticator) : ViewModel() {

  sealed class AccountState {
    data class UserSignedIn(val user: User) : AccountState()
    object SignedOut : AccountState()
    object Loading : AccountState()
  }

  sealed class AccountEvent {
    object ShowSignInFailed : AccountEvent()
    object ShowSupport : AccountEvent()
    object ShowPrivacySettings : AccountEvent()
    object ShowShareApp : AccountEvent()
    object ShowOssLicenses : AccountEvent()
    object ShowDataSources : AccountEvent()
    object ShowDeveloperPage : AccountEvent()
  }

  /**
   * Starts as Loading, so observers get a value before the init check finishes.
   */
  private val state = MutableLiveData<AccountState>(AccountState.Loading)
  private val events = MutableLiveData<Event<AccountEvent>>()

  fun getState(): LiveData<AccountState> = state
  fun getEvents(): LiveData<Event<AccountEvent>> = events

  init {
    updateSignedInStatus()
  }

  /**
   * If the authenticator is not signed out but currentUser() returns null, no branch sets the
   * state, so it stays at its previous value, Loading at startup.
   */
  private fun updateSignedInStatus() {
    viewModelScope.launch {
      if (authenticator.isSignedOut()) {
        state.value = AccountState.SignedOut
      } else {
        val currentUser = authenticator.currentUser()
        if (currentUser != null) {
          state.value = AccountState.UserSignedIn(currentUser)
        }
      }
    }
  }

  fun showDeveloperPage() {
    events.value = Event(AccountEvent.ShowDeveloperPage)
  }

  fun showOssLicenses() {
    events.value = Event(AccountEvent.ShowOssLicenses)
  }

  fun showShareApp() {
    events.value = Event(AccountEvent.ShowShareApp)
  }

  fun showDataSources() {
    events.value = Event(AccountEvent.ShowDataSources)
  }

  fun onSignInPressed() {
    viewModelScope.launch {
      // Set before signIn() suspends, so the UI can show progress; each press launches its own
      // sign-in.
      state.value = AccountState.Loading
      when (val result = authenticator.signIn()) {
        is Success<User> -> state.value = AccountState.UserSignedIn(result.value)
        is Failure -> {
          // The failure is logged, the state falls back to SignedOut, and then an event is posted
          // so the UI can report the failure.
          Logger.log(result.value)
          state.value = AccountState.SignedOut
          events.value = Event(AccountEvent.ShowSignInFailed)
        }
      }
    }
  }

  fun showSupport() {
    events.value = Event(AccountEvent.ShowSupport)
  }

  fun showPrivacySettings() {
    events.value = Event(AccountEvent.ShowPrivacySettings)
  }

}
