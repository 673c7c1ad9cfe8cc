package app.callbacks

/**
 * Callbacks for an item index being clicked or long-pressed; both receive the index.
 */
interface IntListener : Listener {

  fun onIndexClicked(index: Int)

  fun onIndexLongPressed(index: Int)
}
