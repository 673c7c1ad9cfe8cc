// Stand-in for Google Sign-In (play-services-auth, not usable here): what the sign-in asks for
// (an id token for a server client id, the e-mail address).
package com.google.android.gms.auth.api.signin

class GoogleSignInOptions private constructor(
    val serverClientId: String?,
    val isIdTokenRequested: Boolean,
    internal val isEmailRequested: Boolean,
) {
    class Builder(options: GoogleSignInOptions) {
        private var serverClientId = options.serverClientId
        private var idTokenRequested = options.isIdTokenRequested
        private var emailRequested = options.isEmailRequested

        fun requestIdToken(serverClientId: String) = apply {
            this.serverClientId = serverClientId
            idTokenRequested = true
        }

        fun requestEmail() = apply { emailRequested = true }

        fun build() = GoogleSignInOptions(serverClientId, idTokenRequested, emailRequested)
    }

    companion object {
        @JvmField
        val DEFAULT_SIGN_IN = GoogleSignInOptions(null, isIdTokenRequested = false, isEmailRequested = false)
    }
}
