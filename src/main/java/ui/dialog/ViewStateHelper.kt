package ui.dialog

import com.alrofen.transit.shared.databinding.SharedRetryBinding
import support.util.hideView
import support.util.showView

/**
 * Shows the shared retry view in place of a screen's content, and wires its retry button.
 */
class ViewStateHelper {

    private var retryBinding: SharedRetryBinding? = null

    fun bindRetry(binding: SharedRetryBinding, onRetry: () -> Unit) {
        retryBinding = binding
        binding.retryButton.setOnClickListener { onRetry() }
    }

    fun showError() {
        retryBinding?.sharedRetryRoot?.showView()
    }

    fun showContent() {
        retryBinding?.sharedRetryRoot?.hideView()
    }
}
