// Stand-in for Firebase Auth (not served here): signs in locally, anonymously or with a Google
// credential, and keeps the current user in memory for the life of the process. Tasks are returned
// already complete.
package com.google.firebase.auth

import android.net.Uri
import android.util.Base64
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import java.security.MessageDigest
import java.util.UUID
import org.json.JSONObject

class FirebaseAuth private constructor() {
    @Volatile
    var currentUser: FirebaseUser? = null
        private set

    /** Keeps the current anonymous user, as Firebase does; otherwise makes a new one with a random uid current. */
    @Synchronized
    fun signInAnonymously(): Task<AuthResult> {
        val user = currentUser?.takeIf { it.isAnonymous }
            ?: FirebaseUser(UUID.randomUUID().toString().replace("-", "").take(28), isAnonymous = true)
        return signedIn(user)
    }

    /**
     * Makes current the Google user of [credential]; its uid is the same for the same id token, and
     * its e-mail, name and photo come from the token's claims when it is a JSON web token.
     */
    @Synchronized
    fun signInWithCredential(credential: AuthCredential): Task<AuthResult> {
        val idToken = credential.idToken
        if (idToken.isNullOrEmpty()) return Tasks.forException(IllegalArgumentException("The credential has no id token"))
        val uid = MessageDigest.getInstance("SHA-256").digest(idToken.toByteArray())
            .joinToString("") { "%02x".format(it) }.take(28)
        val claims = runCatching {
            JSONObject(String(Base64.decode(idToken.split('.')[1], Base64.URL_SAFE or Base64.NO_PADDING or Base64.NO_WRAP)))
        }.getOrNull()
        fun claim(name: String) = claims?.optString(name)?.takeIf { it.isNotEmpty() }
        return signedIn(FirebaseUser(uid, false, claim("name"), claim("email"), claim("picture")?.let(Uri::parse)))
    }

    @Synchronized
    fun signOut() {
        currentUser = null
    }

    private fun signedIn(user: FirebaseUser): Task<AuthResult> {
        currentUser = user
        return Tasks.forResult(object : AuthResult {
            override val user = user
        })
    }

    companion object {
        private val instance = FirebaseAuth()

        @JvmStatic
        fun getInstance(): FirebaseAuth = instance
    }
}
