// The dismiss listeners used here are internal to material-dialogs.
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package app.ui.dialog

import com.afollestad.materialdialogs.MaterialDialog

/**
 * Appends callback to the dialog's dismissListeners and resets the dismiss listener to run the
 * whole list, so earlier callbacks keep firing; returns the same dialog for chaining.
 */
fun MaterialDialog.addOnDismissCallback(callback: (MaterialDialog) -> Unit): MaterialDialog {
    dismissListeners.add(callback)
    setOnDismissListener {
        dismissListeners.invokeAll(this)
    }
    return this
}

/**
 * Calls each callback in list order with the same dialog.
 */
fun List<(MaterialDialog) -> Unit>.invokeAll(dialog: MaterialDialog) {
    this.forEach { it(dialog) }
}
