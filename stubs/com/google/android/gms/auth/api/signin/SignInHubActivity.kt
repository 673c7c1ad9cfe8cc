// Stand-in for Google Sign-In's account picker (play-services-auth, not usable here): finishes at
// once with RESULT_OK and a local test account (id "local-account", e-mail "rider@app.example",
// name "Local Rider", id token "local-id-token.local-account"; e-mail and id token only if the
// options asked for them).
package com.google.android.gms.auth.api.signin

import android.app.Activity
import android.content.Intent
import android.os.Bundle

class SignInHubActivity : Activity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val result = Intent()
            .putExtra(SignInExtras.ID, ACCOUNT_ID)
            .putExtra(SignInExtras.DISPLAY_NAME, "Local Rider")
        if (intent.getBooleanExtra(SignInExtras.REQUEST_EMAIL, false)) {
            result.putExtra(SignInExtras.EMAIL, "rider@app.example")
        }
        if (intent.getBooleanExtra(SignInExtras.REQUEST_ID_TOKEN, false)) {
            result.putExtra(SignInExtras.ID_TOKEN, "local-id-token.$ACCOUNT_ID")
        }
        setResult(RESULT_OK, result)
        finish()
    }

    private companion object {
        const val ACCOUNT_ID = "local-account"
    }
}
