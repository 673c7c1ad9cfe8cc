// Stand-in for Google Play services availability (play-services-base, not usable here): this host
// always "has" Play services, so the check answers ConnectionResult.SUCCESS (the real
// ConnectionResult from play-services-basement). The error dialog is a plain AlertDialog.
package com.google.android.gms.common

import android.app.Activity
import android.app.AlertDialog
import android.content.Context

class GoogleApiAvailability private constructor() {

    fun isGooglePlayServicesAvailable(context: Context): Int = ConnectionResult.SUCCESS

    /** True for the codes the user can fix (install, update or enable Play services). */
    fun isUserResolvableError(errorCode: Int): Boolean = errorCode in setOf(
        ConnectionResult.SERVICE_MISSING,
        ConnectionResult.SERVICE_VERSION_UPDATE_REQUIRED,
        ConnectionResult.SERVICE_DISABLED,
        ConnectionResult.SERVICE_INVALID,
    )

    /** Shows a plain dialog for a user-resolvable [errorCode] and returns true; false otherwise. No result comes back for [requestCode]. */
    fun showErrorDialogFragment(activity: Activity, errorCode: Int, requestCode: Int): Boolean {
        if (!isUserResolvableError(errorCode)) return false
        AlertDialog.Builder(activity)
            .setTitle("Google Play services")
            .setMessage("Google Play services is not available (error $errorCode).")
            .setPositiveButton(android.R.string.ok, null)
            .show()
        return true
    }

    companion object {
        private val instance = GoogleApiAvailability()

        @JvmStatic
        fun getInstance(): GoogleApiAvailability = instance
    }
}
