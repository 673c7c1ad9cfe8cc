package com.alrofen.transit.shared.mvp.presenter

interface AskRatingContract {
    fun onNo()
    fun onYes()
    /**
     * The follow-up comes as a callback rather than as a view method.
     */
    fun onLater(action: () -> Unit)

    /**
     * The screen that asks for the rating: shows the prompt, and after a "yes" opens the store.
     */
    interface View {
        fun showRatePrompt()
        fun openStore()
    }
}
