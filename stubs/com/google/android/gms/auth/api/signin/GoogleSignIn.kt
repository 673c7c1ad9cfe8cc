// Stand-in for Google Sign-In (play-services-auth, not usable here): the client's sign-in Intent
// opens the stand-in SignInHubActivity, which answers at once with a local test account;
// getSignedInAccountFromIntent reads it back from the result Intent as a completed real Task
// (play-services-tasks), failing with ApiException(Status(12501)) (sign-in cancelled) when the
// Intent carries no account.
package com.google.android.gms.auth.api.signin

import android.app.Activity
import android.content.Context
import android.content.Intent
import com.google.android.gms.common.api.ApiException
import com.google.android.gms.common.api.Status
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks

object GoogleSignIn {
    @JvmStatic
    fun getClient(activity: Activity, options: GoogleSignInOptions) = GoogleSignInClient(activity, options)

    @JvmStatic
    fun getSignedInAccountFromIntent(data: Intent?): Task<GoogleSignInAccount> {
        val id = data?.getStringExtra(SignInExtras.ID)
            ?: return Tasks.forException(ApiException(Status(SIGN_IN_CANCELLED)))
        return Tasks.forResult(
            GoogleSignInAccount(
                id = id,
                email = data.getStringExtra(SignInExtras.EMAIL),
                idToken = data.getStringExtra(SignInExtras.ID_TOKEN),
                displayName = data.getStringExtra(SignInExtras.DISPLAY_NAME),
                photoUrl = null,
            )
        )
    }

    private const val SIGN_IN_CANCELLED = 12501
}

class GoogleSignInClient internal constructor(private val context: Context, private val options: GoogleSignInOptions) {
    val signInIntent: Intent
        get() = Intent(context, SignInHubActivity::class.java)
            .putExtra(SignInExtras.REQUEST_ID_TOKEN, options.isIdTokenRequested)
            .putExtra(SignInExtras.REQUEST_EMAIL, options.isEmailRequested)
}

/** Extras of the stand-in's sign-in request and result Intents. */
internal object SignInExtras {
    const val REQUEST_ID_TOKEN = "gms.signin.requestIdToken"
    const val REQUEST_EMAIL = "gms.signin.requestEmail"
    const val ID = "gms.signin.id"
    const val EMAIL = "gms.signin.email"
    const val ID_TOKEN = "gms.signin.idToken"
    const val DISPLAY_NAME = "gms.signin.displayName"
}
