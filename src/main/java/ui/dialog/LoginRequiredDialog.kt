package ui.dialog

import androidx.appcompat.app.AppCompatActivity
import com.afollestad.materialdialogs.MaterialDialog
import resources.Strings

/**
 * Shows a non-cancelable dialog that finishes the activity
 */
public class LoginRequiredDialog {

    /**
     * setActions must run before showExitDialog, or these throw
     * UninitializedPropertyAccessException.
     */
    private lateinit var activity: AppCompatActivity
    private lateinit var showLoginAction: () -> Unit
    private lateinit var hideLoginAction: () -> Unit

    public companion object {
        /** Request code */
        private const val REQUEST_CODE = 4455
    }

    /**
     * Sets the activity and the login actions
     *
     * @param activity [AppCompatActivity]
     * @param showLoginAction OnClickAction
     * @param hideLoginAction OnClickAction
     */
    public fun setActions(
        activity: AppCompatActivity,
        showLoginAction: () -> Unit,
        hideLoginAction: () -> Unit
    ) {
        this.activity = activity
        this.showLoginAction = showLoginAction
        this.hideLoginAction = hideLoginAction
    }

    /**
     * Shows exit dialog
     */
    public fun showExitDialog() {
        // An activity that is already finishing gets no dialog.
        if (!activity.isFinishing) {
            val dialog = MaterialDialog(activity)
            dialog.title(Strings.exitDialogTitle)
            dialog.message(Strings.exitDialogMessage)
            // The only way out of this dialog is finishing the activity.
            dialog.positiveButton(Strings.positiveButton) { activity.finish() }
            dialog.cancelable(false)
            dialog.show()
        }
    }
}
