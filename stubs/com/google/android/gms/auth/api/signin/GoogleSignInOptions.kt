// Stand-in for Google Sign-In (play-services-auth, not usable here): what the sign-in asks for
// (an id token, the e-mail address).
package com.google.android.gms.auth.api.signin

class GoogleSignInOptions private constructor(
    internal val isIdTokenRequested: Boolean,
    internal val isEmailRequested: Boolean,
) {
    class Builder(options: GoogleSignInOptions) {
        private var idTokenRequested = options.isIdTokenRequested
        private var emailRequested = options.isEmailRequested

        fun requestIdToken(serverClientId: String) = apply { idTokenRequested = true }

        fun requestEmail() = apply { emailRequested = true }

        fun build() = GoogleSignInOptions(idTokenRequested, emailRequested)
    }

    companion object {
        @JvmField
        val DEFAULT_SIGN_IN = GoogleSignInOptions(isIdTokenRequested = false, isEmailRequested = false)
    }
}
