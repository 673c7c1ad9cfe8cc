package weatherholder

import com.alrofen.transit.shared.mvp.presenter.AskRatingContract
import com.alrofen.transit.shared.mvp.presenter.AskRatingPresenter
import rating.AskRatingStatusProvider

/**
 * Back on the weather screen: while the user has not answered the rating prompt, back shows it;
 * otherwise, and after "later", the screen closes. The answers are handled by [AskRatingPresenter].
 */
class WeatherHolderPresenter(
    private val view: View,
    private val askRatingStatusProvider: AskRatingStatusProvider,
) : AskRatingContract by AskRatingPresenter(RatePromptView(view), askRatingStatusProvider, "weather") {

    interface View : AskRatingContract.View {
        fun finishScreen()
    }

    /** The rating presenter's view: the prompt, and the store after a "yes". */
    private class RatePromptView(private val view: View) : AskRatingPresenter.View {
        override fun showRatePrompt() = view.showRatePrompt()
        override fun openStore() = view.openStore()
    }

    fun onBackPressed() =
        if (askRatingStatusProvider.shouldAskRating()) view.showRatePrompt() else view.finishScreen()

    fun onRateLaterPressed() = view.finishScreen()
}
