// Stand-in for Firebase Auth (not served here): a locally signed-in user. Its id token is an opaque
// local string "local.<uid>.<issue time in ms>", not a JWT.
package com.google.firebase.auth

import android.net.Uri
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks

class FirebaseUser internal constructor(
    val uid: String,
    val isAnonymous: Boolean,
    val displayName: String? = null,
    val email: String? = null,
    val photoUrl: Uri? = null,
) {
    private var token = newToken()

    /** The user's token, issued anew when [forceRefresh] is set. */
    @Synchronized
    fun getIdToken(forceRefresh: Boolean): Task<GetTokenResult> {
        if (forceRefresh) token = newToken()
        return Tasks.forResult(GetTokenResult(token))
    }

    private fun newToken() = "local.$uid.${System.currentTimeMillis()}"
}
