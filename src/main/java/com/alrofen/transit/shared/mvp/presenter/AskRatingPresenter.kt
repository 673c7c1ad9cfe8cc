/*
 * Turns answers to a rating prompt into tracked events and provider updates. No and yes both mark
 * the rating answered, yes then asks the view to open the store, and later only tracks the event
 * and runs the caller's action.
 */
package com.alrofen.transit.shared.mvp.presenter

import analytics.Analytics
import rating.AskRatingStatusProvider

class AskRatingPresenter(
    private val view: View,
    private val askRatingStatusProvider: AskRatingStatusProvider,
    private val eventExtraTag: String?
) : AskRatingContract {

    interface View {
        fun showRatePrompt()
        fun openStore()
    }

    override fun onNo() {
        Analytics.track(appendTag("app_rating_no", eventExtraTag))
        askRatingStatusProvider.markRatingAnswered()
    }

    override fun onYes() {
        Analytics.track(appendTag("app_rating_yes", eventExtraTag))
        // Yes and No record the same status; only Yes opens the store here.
        askRatingStatusProvider.markRatingAnswered()

        view.openStore()
    }

    override fun onLater(action: () -> Unit) {
        Analytics.track(appendTag("app_rating_later", eventExtraTag))
        action()
    }

    companion object {
        /**
         * A tag such as "home" turns "app_rating_yes" into "app_rating_yes_home"; a null tag keeps
         * the bare name.
         */
        private fun appendTag(eventName: String, eventExtraTag: String?) =
            eventExtraTag?.let { "${eventName}_$eventExtraTag" } ?: eventName
    }
}
