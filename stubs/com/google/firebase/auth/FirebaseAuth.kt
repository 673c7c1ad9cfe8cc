// Stand-in for Firebase Auth (not served here): signs in locally, anonymously or with a Google
// credential, and keeps the current user in memory for the life of the process. Tasks are returned
// already complete.
package com.google.firebase.auth

import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import java.security.MessageDigest
import java.util.UUID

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

    /** Makes current the Google user of [credential]; its uid is the same for the same id token. */
    @Synchronized
    fun signInWithCredential(credential: AuthCredential): Task<AuthResult> {
        val idToken = credential.idToken
        if (idToken.isNullOrEmpty()) return Tasks.forException(IllegalArgumentException("The credential has no id token"))
        val uid = MessageDigest.getInstance("SHA-256").digest(idToken.toByteArray())
            .joinToString("") { "%02x".format(it) }.take(28)
        return signedIn(FirebaseUser(uid, false, credential.displayName, credential.email, credential.photoUrl))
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
