package app.ui.dialog

import app.ui.list.ListScreen

fun ListScreen.addOnDismissCallback(callback: (ListScreen) -> Unit): ListScreen {
    dismissCallbacks.add(callback)
    // Each call adds its callback and replaces the dismiss listener, which then runs every
    // collected callback in the order added.
    setOnDismissListener {
        dismissCallbacks.invokeAll(this)
    }
    return this
}

fun List<(ListScreen) -> Unit>.invokeAll(dialog: ListScreen) {
    this.forEach { it(dialog) }
}
