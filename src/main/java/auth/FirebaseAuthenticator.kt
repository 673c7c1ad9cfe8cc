/*
 * Backs the Authenticator interface with Firebase Auth. Simple queries read
 * firebaseAuth.currentUser directly, while anonymous sign-in and token retrieval await Firebase
 * tasks and turn exceptions into Failure messages. Google sign-in spans several calls: signIn
 * stores a CompletableDeferred in pendingSignIn and starts SignInActivity, and the suspended
 * caller resumes only when onSignedIn or onSignInFailed completes that deferred.
 */
package auth

import android.content.Context
import android.content.Intent
import com.alrofen.transit.shared.lib.ui.SignInActivity
import com.alrofen.transit.shared.mvp.domain.entities.User
import com.alrofen.transit.shared.mvp.domain.entities.auth.GoogleUserAccountInfo
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.FirebaseUser
import com.google.firebase.auth.GoogleAuthProvider
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.tasks.await
import presenters.SignInPresenterApi
import result.Failure
import result.Result
import result.Success

/**
 * Authenticator on Firebase Auth: anonymous users, and Google accounts signed in through
 * SignInActivity, which reports back to this object as its SignInPresenterApi.
 */
class FirebaseAuthenticator(
    private val context: Context,
    private val firebaseAuth: FirebaseAuth
) : Authenticator, SignInPresenterApi {

    /**
     * Holds the deferred of the latest signIn call. A new call replaces it, so a later result
     * completes only the newest waiter, and completing an already completed deferred has no
     * effect.
     */
    private var pendingSignIn: CompletableDeferred<Result<User, String>>? = null

    override fun isAuthenticated(): Boolean = firebaseAuth.currentUser != null

    override fun getUserId(): String = firebaseAuth.currentUser?.uid.orEmpty()

    override val user: User?
        get() = firebaseAuth.currentUser?.toUser()

    override suspend fun isSignedOut(): Boolean = firebaseAuth.currentUser?.isAnonymous ?: true

    override suspend fun currentUser(): User? = user

    override suspend fun signIn(): Result<User, String> {
        val pending = CompletableDeferred<Result<User, String>>()
        // The deferred is stored before the activity starts, so the activity's callbacks can find
        // it.
        pendingSignIn = pending
        context.startActivity(Intent(context, SignInActivity::class.java).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
        // Suspends until onSignedIn or onSignInFailed completes the deferred.
        return pending.await()
    }

    override fun onSignedIn(accountInfo: GoogleUserAccountInfo) {
        // Turns the Google token into a Firebase credential, with authToken as the id token and no
        // access token.
        firebaseAuth.signInWithCredential(GoogleAuthProvider.getCredential(accountInfo.authToken, null))
            .addOnCompleteListener { task ->
                val signedIn = if (task.isSuccessful) task.result?.user else null
                // A failed task and a successful task with no user both complete the waiter with
                // the same Failure.
                pendingSignIn?.complete(signedIn?.let { Success(it.toUser()) } ?: Failure("Google sign-in was refused"))
            }
    }

    override fun onSignInFailed() {
        pendingSignIn?.complete(Failure("Google sign-in failed"))
    }

    /**
     * Any exception from the Firebase task becomes a Failure with its localized message, or with a
     * fixed text when that message is null.
     */
    override suspend fun signInAnonymously(): Result<User, String> = try {
        firebaseAuth.signInAnonymously().await().user?.let { Success(it.toUser()) } ?: Failure("No user after sign-in")
    } catch (e: Exception) {
        Failure(e.localizedMessage ?: "Anonymous sign-in failed")
    }

    override suspend fun getToken(): Result<String, String> {
        // With no current user, no Firebase call is made.
        val current = firebaseAuth.currentUser ?: return Failure("Not signed in")
        return try {
            // Passing false does not force a refresh, so Firebase may return a cached token that
            // is still valid.
            current.getIdToken(false).await().token?.let { Success(it) } ?: Failure("No token")
        } catch (e: Exception) {
            Failure(e.localizedMessage ?: "Token refused")
        }
    }

    /**
     * Copies the display name, the e-mail and the photo URI as a string; any of them may be null.
     */
    private fun FirebaseUser.toUser() = User(displayName, email, photoUrl?.toString())
}
