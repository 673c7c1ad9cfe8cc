/*
 * Asks the user for one runtime permission named in the start intent and reports the answer to the
 * injected presenter's listener. If the system says a rationale is due, a dialog explains the
 * permission first. Confirming launches the request, and declining counts as cancelled. Every
 * answer sets resultReported before finish. onPause then reports cancelled only when the activity
 * finishes with no answer yet, for example after back, so the listener hears once.
 */
package com.alrofen.transit.shared.lib.ui

import android.Manifest
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.view.WindowManager.LayoutParams
import androidx.activity.result.contract.ActivityResultContracts.RequestPermission
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import contracts.PermissionsPresenter
import logging.Logger
import org.koin.android.ext.android.inject
import presenters.PermissionsPresenterApi
import resources.PermissionMessageIds

class PermissionsActivity : AppCompatActivity() {

  private val presenter: PermissionsPresenter by inject()
  /**
   * Throws if the activity was started without the extra, so start() is the expected entry point.
   */
  private val permission by lazy { this.intent.getStringExtra(PERMISSION_EXTRA)!! }

  /**
   * Both location permissions share one message, and any other permission gets the default text.
   */
  private val permissionMessageRes: Int
    get() =
      when (permission) {
        Manifest.permission.CAMERA -> PermissionMessageIds.CAMERA_MESSAGE
        Manifest.permission.ACCESS_FINE_LOCATION -> PermissionMessageIds.LOCATION_MESSAGE
        Manifest.permission.ACCESS_COARSE_LOCATION -> PermissionMessageIds.LOCATION_MESSAGE
        else -> PermissionMessageIds.DEFAULT_MESSAGE
      }

  /** Set once the listener has had its answer, so finishing does not report a second one. */
  private var resultReported = false

  /**
   * Registered as a property initializer because AndroidX requires registration before the
   * activity is started.
   */
  private val permissionLauncher =
    registerForActivityResult(
      RequestPermission(),
      ::onPermissionResult
    )

  private fun requestPermission() {
    permissionLauncher.launch(permission)
  }

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    window.addFlags(LayoutParams.FLAG_NOT_TOUCHABLE)
    Logger.debug("PermissionsActivity created")

    // This returns true after an earlier denial that did not block further prompts, and only then
    // is the dialog shown.
    if (ActivityCompat.shouldShowRequestPermissionRationale(this, permission))
      showRationaleDialog()
    else
      requestPermission()
  }

  override fun onDestroy() {
    super.onDestroy()
    Logger.debug("PermissionsActivity Destroyed")
  }

  override fun onNewIntent(intent: Intent?) {
    super.onNewIntent(intent)
    Logger.debug("PermissionsActivity OnNewIntent called")
  }

  override fun onPause() {
    super.onPause()
    Logger.debug("onPause Permissions Activity")
    if (this.isFinishing && !resultReported) (presenter as PermissionsPresenterApi).listener()?.onCancelled()
  }

  override fun onResume() {
    super.onResume()
    Logger.debug("onResume Permissions Activity")
  }

  /**
   * A denial is reported through onCancelled, because the listener has no separate denied
   * callback.
   */
  private fun onPermissionResult(isGranted: Boolean) {
    if (isGranted) (presenter as PermissionsPresenterApi).listener()?.onAccepted() else (presenter as PermissionsPresenterApi).listener()?.onCancelled()
    resultReported = true
    this.finish()
  }

  private fun showRationaleDialog() {
    MaterialAlertDialogBuilder(this)
      .setMessage(permissionMessageRes)
      .setPositiveButton(PermissionMessageIds.POSITIVE_BUTTON, this::onRationaleConfirmed)
      .setNegativeButton(PermissionMessageIds.NEGATIVE_BUTTON, this::onRationaleDeclined)
      .show()
  }

  /**
   * Confirming takes the same path as a request made without a rationale.
   */
  private fun onRationaleConfirmed(di: DialogInterface, i: Int) =
    requestPermission()

  private fun onRationaleDeclined(di: DialogInterface, i: Int) {
    (presenter as PermissionsPresenterApi).listener()?.onCancelled()
    resultReported = true
    this.finish()
  }

  companion object {
    private const val PERMISSION_EXTRA = "PERMISSION_EXTRA"

    /** Asks the user for [permission]; the answer goes to the PermissionsPresenter's listener. */
    fun start(context: Context, permission: String) {
      // NEW_TASK lets callers start this from a non-activity Context.
      context.startActivity(
        Intent(context, PermissionsActivity::class.java)
          .putExtra(PERMISSION_EXTRA, permission)
          .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
      )
    }
  }
}
