/*
 * Runs Google sign-in, requesting the email and an ID token for the web client id looked up by
 * resource name. A successful account becomes a GoogleUserAccountInfo and is passed to the
 * injected Authenticator, cast to SignInPresenterApi. Any failure or non-OK result calls
 * onSignInFailed instead. The activity finishes after whatever result arrives.
 */
package com.alrofen.transit.shared.lib.ui

import android.content.Intent
import android.os.Bundle
import android.view.WindowManager.LayoutParams
import androidx.appcompat.app.AppCompatActivity
import com.alrofen.transit.shared.mvp.domain.entities.auth.GoogleUserAccountInfo
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.GoogleSignInOptions
import com.google.android.gms.common.api.ApiException
import auth.Authenticator
import logging.Logger
import org.koin.android.ext.android.inject
import presenters.SignInPresenterApi

class SignInActivity : AppCompatActivity() {

  private val presenter: Authenticator by inject()
  /**
   * Ensures only the first sign-in result reaches the presenter.
   */
  private var resultHandled = false
  private fun startSignIn() {
    // The client id is resolved at runtime, so a missing default_web_client_id string makes
    // getIdentifier return 0 and getString throw.
    val gso = GoogleSignInOptions
      .Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
      .requestEmail()
      .requestIdToken(
        getString(
          resources.getIdentifier(
            "default_web_client_id", "string", packageName
          )
        )
      )
      .build()
    val googleSignInClient = GoogleSignIn.getClient(this, gso)
    val intent = googleSignInClient.signInIntent
    startActivityForResult(intent, RC_SIGN_IN)
  }

  override fun onActivityResult(requestCode: Int, resultCode: Int, intent: Intent?) {
    if (requestCode == RC_SIGN_IN && !resultHandled) {
      resultHandled = true
      if (resultCode == RESULT_OK) {
        val task = GoogleSignIn.getSignedInAccountFromIntent(intent)
        if (task.isSuccessful) {
          // id and email are asserted non-null, and email is present because requestEmail was set.
          // A missing value would throw here rather than report a failure.
          val signInAccount = task.result!!
          val accountInfo = GoogleUserAccountInfo(
            id = signInAccount.id!!,
            email = signInAccount.email!!,
            photoUrl = signInAccount.photoUrl?.toString(),
            authToken = signInAccount.idToken
          )
          Logger.debug("successful Google sign in")
          (presenter as SignInPresenterApi).onSignedIn(accountInfo)
        } else {
          val e = task.exception
          Logger.error(
            "failed Google sign in ${e?.localizedMessage}",
            e,
          )
          (presenter as SignInPresenterApi).onSignInFailed()
        }
      } else {
        // getResult rethrows the stored ApiException so its status code can be named in the log.
        try {
          GoogleSignIn.getSignedInAccountFromIntent(intent).getResult(ApiException::class.java)
        } catch (e: ApiException) {
          val message = when (e.statusCode) {
            12500 -> "SIGN_IN_FAILED"
            12501 -> "SIGN_IN_CANCELLED"
            12502 -> "SIGN_IN_CURRENTLY_IN_PROGRESS"
            else -> "Unknown error"
          }
          Logger.error(
            "failed Google sign in with Status Code and Message: ${e.statusCode} $message",
            e
          )
        }
        (presenter as SignInPresenterApi).onSignInFailed()
      }
    } else {
      super.onActivityResult(requestCode, resultCode, intent)
    }
    // Also runs for unrelated request codes and repeat results, so the activity always closes
    // after its first result.
    finish()
  }

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    window.addFlags(LayoutParams.FLAG_NOT_TOUCHABLE)
    startSignIn()
  }

  override fun onDestroy() {
    super.onDestroy()
    Logger.debug("Sign In Activity Destroyed")
  }

  companion object {
    private const val RC_SIGN_IN = 3345
  }
}
