package ui.dialog

import com.alrofen.transit.shared.databinding.SharedRetrievingDataProgressBinding
import support.util.hideView
import support.util.showView

/**
 * Show common progress controller
 */
public class ProgressViewController {

    /**
     * setup must run before any other method, or this throws UninitializedPropertyAccessException.
     */
    private lateinit var binding: SharedRetrievingDataProgressBinding

    /**
     * Sets the binding
     *
     * @param binding [SharedRetrievingDataProgressBinding]
     */
    public fun setup(binding: SharedRetrievingDataProgressBinding) {
        this.binding = binding
    }

    /**
     * Hides the views
     */
    public fun hideAll() = with(binding) {
        // Hides the text and both bars together.
        progressTv.hideView()
        indeterminatePb.hideView()
        determinatePb.hideView()
    }


    /**
     * Sets progress
     *
     * @param progress number
     */
    public fun setProgress(progress: Int) {
        // Shown only after showDeterminate; the value stays on the bar while it is hidden.
        binding.determinatePb.progress = progress
    }

    /**
     * Shows determinate progress
     */
    public fun showDeterminate() = with(binding) {
        // Each show method leaves exactly one bar visible with the text, so modes switch without
        // calling hideAll in between.
        progressTv.showView()
        indeterminatePb.hideView()
        determinatePb.showView()
    }

    /**
     * Shows indeterminate progress
     */
    public fun showIndeterminate() = with(binding) {
        progressTv.showView()
        indeterminatePb.showView()
        determinatePb.hideView()
    }
}
