// Stand-in for Firebase Auth (not served here): what a provider hands to FirebaseAuth.signInWithCredential.
package com.google.firebase.auth

import android.net.Uri

class AuthCredential internal constructor(
    internal val idToken: String?,
    internal val email: String?,
    internal val displayName: String?,
    internal val photoUrl: Uri?,
)
