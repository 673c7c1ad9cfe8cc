/*
 * Observes the update options a screen's UpdateCheck publishes and turns each one into UI while
 * lifecycleOwner is active. The three available cases show an indefinite snackbar whose action
 * opens Google Play or a URL. The three forced cases show a dialog that cannot be cancelled.
 * Errors and the up-to-date case are only logged. Each emission is handled on its own, so a
 * repeated emission shows another snackbar or dialog.
 */
package update

import android.app.Activity
import android.content.Context
import android.view.View
import androidx.lifecycle.LifecycleOwner
import com.alrofen.common.updater.mvp.domain.UpdateOptions
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.google.android.material.snackbar.Snackbar
import com.torravel.sandiegotrolleybus.R
import logging.Logger
import support.util.openInGooglePlay
import support.util.openUrl
import updatecheck.UpdateCheck

/**
 * Offers the updates a screen's [UpdateCheck] finds: an available update as a snackbar on the
 * screen's root view, a forced one as a dialog that only lets the user update.
 */
class UpdateHelper {

    fun setupUpdateChecks(
        context: Context,
        snackbarRootView: View,
        checkUpdateViewModel: UpdateCheck,
        lifecycleOwner: LifecycleOwner
    ) {
        checkUpdateViewModel.getUpdateOptions().observe(lifecycleOwner) { options ->
            when (options) {
                is UpdateOptions.AvailableGooglePlay -> showSnackbar(snackbarRootView) { context.openInGooglePlay(options.packageName, "") }
                is UpdateOptions.AvailableExternal -> showSnackbar(snackbarRootView) { context.openUrl(options.url) }
                is UpdateOptions.AvailableWeb -> showSnackbar(snackbarRootView) { context.openUrl(options.url) }
                is UpdateOptions.ForceGooglePlay -> showForcedDialog(context) { context.openInGooglePlay(options.packageName, "") }
                is UpdateOptions.ForceExternal -> showForcedDialog(context) { context.openUrl(options.url) }
                is UpdateOptions.ForceWeb -> showForcedDialog(context) { context.openUrl(options.url) }
                is UpdateOptions.Error -> Logger.e("Update check failed", options.error)
                UpdateOptions.UpToDate -> Logger.d("App is up to date")
            }
        }
    }

    /**
     * LENGTH_INDEFINITE keeps the snackbar until its action is used or it is dismissed or
     * replaced.
     */
    private fun showSnackbar(rootView: View, update: () -> Unit) {
        Snackbar.make(rootView, R.string.main_update_available, Snackbar.LENGTH_INDEFINITE)
            .setAction(R.string.main_update_action) { update() }
            .show()
    }

    /**
     * The only way out is the update button, which opens the store or page and closes the app.
     */
    private fun showForcedDialog(context: Context, update: () -> Unit) {
        // setCancelable(false) blocks the back button and taps outside the dialog. finish runs
        // only when context is an Activity; otherwise the screen stays open after the store or
        // page opens.
        MaterialAlertDialogBuilder(context)
            .setTitle(R.string.main_update_forced_title)
            .setMessage(R.string.main_update_forced_message)
            .setCancelable(false)
            .setPositiveButton(R.string.main_update_action) { _, _ ->
                update()
                (context as? Activity)?.finish()
            }
            .show()
    }
}
