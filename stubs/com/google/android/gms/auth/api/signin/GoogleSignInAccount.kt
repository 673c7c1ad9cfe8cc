// Stand-in for Google Sign-In (play-services-auth, not usable here): the signed-in Google account.
// email is set only if requested with requestEmail(), idToken only if requested with requestIdToken().
package com.google.android.gms.auth.api.signin

import android.net.Uri

class GoogleSignInAccount internal constructor(
    val id: String?,
    val email: String?,
    val idToken: String?,
    val displayName: String?,
    val photoUrl: Uri?,
)
