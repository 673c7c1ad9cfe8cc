/*
 * Serves as the View of AskRatingPresenter. showRatePrompt shows a rating dialog whose three
 * buttons and whose cancel each report the user's choice back to the presenter, and openStore
 * sends the user to this app's store listing. Both read the context, presenter and later action
 * that setup stores.
 */
package ui.dialog

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.callbacks.onCancel
import com.alrofen.transit.shared.mvp.presenter.AskRatingContract
import com.alrofen.transit.shared.mvp.presenter.AskRatingPresenter
import resources.Strings

/**
 * Shows the rating dialog
 */
public class RateAppDialog : AskRatingPresenter.View {

    /**
     * setup must run before openStore or showRatePrompt, or reading these throws
     * UninitializedPropertyAccessException.
     */
    public lateinit var context: Context
    public lateinit var presenter: AskRatingContract
    /**
     * Passed to presenter.onLater both by the later button and when the dialog is cancelled.
     */
    public lateinit var onAskLaterAction: () -> Unit

    /**
     * Sets up actions
     *
     * @param context [Context]
     * @param presenter [AskRatingContract]
     * @param onAskLaterAction OnClickAction
     */
    public fun setup(
        context: Context,
        presenter: AskRatingContract,
        onAskLaterAction: () -> Unit
    ) {
        this.context = context
        this.presenter = presenter
        this.onAskLaterAction = onAskLaterAction
    }

    override fun openStore() {
        // Removing ".debug" makes a debug build open the release listing. For example,
        // "com.example.app.debug" becomes "com.example.app". Every occurrence is removed, not just
        // a suffix.
        val uri = Uri
            .parse("market://details?id=${context.packageName.replace(".debug", "")}")
        val goToMarket = Intent(Intent.ACTION_VIEW, uri)
        // NEW_DOCUMENT together with MULTIPLE_TASK opens the store in a new task of its own.
        // NO_HISTORY drops it from history once the user leaves it.
        goToMarket.addFlags(
            Intent.FLAG_ACTIVITY_NO_HISTORY or
                    Intent.FLAG_ACTIVITY_MULTIPLE_TASK or
                    Intent.FLAG_ACTIVITY_NEW_DOCUMENT
        )
        // When no app handles the market scheme, startActivity throws ActivityNotFoundException
        // and the web listing is tried instead, without these flags. A failure there is not
        // caught.
        try {
            context.startActivity(goToMarket)
        } catch (e: ActivityNotFoundException) {
            context.startActivity(
                Intent(
                    Intent.ACTION_VIEW,
                    Uri.parse(
                        "http://play.google.com/store/apps/details?id=" +
                                context.packageName.replace(".debug", "")
                    )
                )
            )
        }
    }

    override fun showRatePrompt() {
        MaterialDialog(context)
            .title(Strings.rateDialogTitle)
            .message(Strings.rateDialogMessage)
            .positiveButton(Strings.positiveButton) {
                presenter.onYes()
            }
            .neutralButton(Strings.laterButton) {
                presenter.onLater(onAskLaterAction)
            }
            .negativeButton(Strings.noButton) {
                presenter.onNo()
            }
            .onCancel {
                // Dismissing the dialog by back press or by tapping outside counts the same as
                // tapping the later button.
                presenter.onLater(onAskLaterAction)
            }
            .show()
    }
}
