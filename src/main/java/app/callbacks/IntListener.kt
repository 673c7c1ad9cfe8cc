package app.callbacks

/**
 * Callbacks for an index changing or being reset; both receive the index.
 */
interface IntListener : Listener {

  fun onIndexChanged(index: Int)

  fun onIndexReset(index: Int)
}
