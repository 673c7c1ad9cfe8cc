package ui.dialog

import android.app.Activity
import android.content.Intent
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import com.google.android.gms.common.GoogleApiAvailability
import resources.Strings

/**
 * Updates users with google play status
 */
public class PlayServicesChecker {

    public companion object {
        /** Request code for google play services [checkAvailability]*/
        private const val REQUEST_CODE = 2015
    }

    /**
     * setup must run before checkAvailability or the result handlers.
     */
    public lateinit var activity: AppCompatActivity
    public lateinit var successAction: () -> Unit

    /**
     * Sets the activity and the success action
     *
     * @param activity [AppCompatActivity]
     * @param onUserFixedCompatibility OnClickAction
     */
    public fun setup(
        activity: AppCompatActivity,
        onUserFixedCompatibility: () -> Unit
    ) {
        this.activity = activity
        this.successAction = onUserFixedCompatibility
    }

    /**
     * Verifies the availability of google play services
     */
    public fun checkAvailability() {
        val googleAPI = GoogleApiAvailability.getInstance()

        val result = googleAPI.isGooglePlayServicesAvailable(activity)
        // A result of 0 runs successAction straight away with no dialog.
        if (result != 0) {
            // A non-resolvable error runs nothing: neither successAction nor the error path.
            if (googleAPI.isUserResolvableError(result)) {
                // Passing REQUEST_CODE lets the caller recognise the reply through
                // isResolutionRequest and route it to onActivityResult.
                googleAPI.showErrorDialogFragment(activity, result, REQUEST_CODE)
            }
        } else {
            successAction()
        }
    }

    /**
     * Validates the [requestCode] with self request
     *
     * @return true if [requestCode] is this checker's request code. Otherwise, false
     */
    public fun isResolutionRequest(requestCode: Int): Boolean =
        REQUEST_CODE == requestCode

    /**
     * Shows error message to the user
     */
    public fun showErrorAndFinish() {
        Toast.makeText(activity, activity.getString(Strings.playServicesError), Toast.LENGTH_LONG)
            .show()
        // The toast is shown first and the activity finished after it.
        activity.finish()
    }

    /**
     * Handles the result of the resolution request
     */
    public fun onActivityResult(resultCode: Int, data: Intent?) {
        // Only RESULT_OK counts as fixed; a cancel or any other code shows the error and finishes.
        if (resultCode == Activity.RESULT_OK) {
            successAction()
        } else {
            showErrorAndFinish()
        }
    }
}
