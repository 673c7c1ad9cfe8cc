// Stand-in for Firebase Auth (not served here): makes credentials from a Google Sign-In result.
package com.google.firebase.auth

object GoogleAuthProvider {
    @JvmStatic
    fun getCredential(idToken: String?, accessToken: String?): AuthCredential {
        require(idToken != null || accessToken != null) { "Must specify an idToken or an accessToken" }
        return AuthCredential(idToken)
    }
}
