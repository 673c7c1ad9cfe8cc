/*
 * Implements IntListener by ignoring both the click and the long-press callbacks.
 */
package app.callbacks

class NoOpIntListener : IntListener {

  override fun onIndexClicked(index: Int) {
    // no-op
  }

  override fun onIndexLongPressed(index: Int) {
    // no-op
  }
}
