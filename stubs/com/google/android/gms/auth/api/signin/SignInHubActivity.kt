// Stand-in for Google Sign-In's account picker (play-services-auth, not usable here): finishes at
// once with RESULT_OK and a local test account (id "local-account", e-mail "rider@app.example",
// name "Local Rider", no photo; e-mail and id token only if the options asked for them). The id token is a
// JSON web token whose unsigned claims carry the account's id, e-mail and name, as Google's does.
package com.google.android.gms.auth.api.signin

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.util.Base64

class SignInHubActivity : Activity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val result = Intent()
            .putExtra(SignInExtras.ID, ACCOUNT_ID)
            .putExtra(SignInExtras.DISPLAY_NAME, NAME)
        if (intent.getBooleanExtra(SignInExtras.REQUEST_EMAIL, false)) {
            result.putExtra(SignInExtras.EMAIL, EMAIL)
        }
        if (intent.getBooleanExtra(SignInExtras.REQUEST_ID_TOKEN, false)) {
            val claims = """{"sub":"$ACCOUNT_ID","email":"$EMAIL","name":"$NAME"}"""
            result.putExtra(SignInExtras.ID_TOKEN, encode("""{"alg":"none"}""") + "." + encode(claims) + ".")
        }
        setResult(RESULT_OK, result)
        finish()
    }

    private fun encode(text: String) =
        Base64.encodeToString(text.toByteArray(), Base64.URL_SAFE or Base64.NO_WRAP or Base64.NO_PADDING)

    private companion object {
        const val ACCOUNT_ID = "local-account"
        const val EMAIL = "rider@app.example"
        const val NAME = "Local Rider"
    }
}
