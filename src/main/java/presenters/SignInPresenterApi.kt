package presenters

import com.alrofen.transit.shared.mvp.domain.entities.auth.GoogleUserAccountInfo

/**
 * Receives the outcome of SignInActivity's Google sign-in.
 */
interface SignInPresenterApi {
    fun onSignedIn(accountInfo: GoogleUserAccountInfo)
    fun onSignInFailed()
}
