package auth

import com.alrofen.transit.shared.mvp.domain.entities.User
import result.Result

/**
 * The signed-in user of the app: an anonymous one, or a Google account.
 */
interface Authenticator {

    /** True when a user, anonymous or not, is signed in. */
    fun isAuthenticated(): Boolean

    /** The signed-in user's id; empty when nobody is signed in. */
    fun getUserId(): String

    val user: User?

    /** True unless a Google account is signed in (an anonymous user counts as signed out). */
    suspend fun isSignedOut(): Boolean

    suspend fun currentUser(): User?

    /** Signs in with a Google account. */
    suspend fun signIn(): Result<User, String>

    suspend fun signInAnonymously(): Result<User, String>

    /** The token that the backend calls send as Bearer. */
    suspend fun getToken(): Result<String, String>
}
