package app.callbacks

/**
 * Callbacks for an index changing or being long-pressed; both receive the index.
 */
interface IntListener : Listener {

  fun onIndexChanged(index: Int)

  fun onIndexLongPressed(index: Int)
}
