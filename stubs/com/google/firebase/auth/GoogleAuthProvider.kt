// Stand-in for Firebase Auth (not served here): makes credentials from a Google Sign-In result. The id
// token is opaque here; the account's e-mail, name and photo, which Firebase would read from the
// token, are optional parameters of this stand-in.
package com.google.firebase.auth

import android.net.Uri

object GoogleAuthProvider {
    @JvmStatic
    fun getCredential(
        idToken: String?,
        accessToken: String?,
        email: String? = null,
        displayName: String? = null,
        photoUrl: Uri? = null,
    ): AuthCredential {
        require(idToken != null || accessToken != null) { "Must specify an idToken or an accessToken" }
        return AuthCredential(idToken, email, displayName, photoUrl)
    }
}
