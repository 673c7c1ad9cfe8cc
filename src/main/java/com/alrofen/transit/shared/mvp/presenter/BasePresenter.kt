/*
 * Gives presenters a main-thread coroutine scope bound to one job, plus RxJava disposable groups,
 * all ended together by destroy.
 */
package com.alrofen.transit.shared.mvp.presenter

import io.reactivex.disposables.CompositeDisposable
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job

abstract class BasePresenter(private val baseView: BaseView) : CoroutineScope {
    interface BaseView

    private val job = Job()
    override val coroutineContext: CoroutineContext get() = Dispatchers.Main + job

    private val disposables = CompositeDisposable()
    /**
     * Subclasses add their subscriptions here; once destroy has run, anything added is disposed
     * immediately.
     */
    fun getDisposables() = disposables

    private val loadDisposables = CompositeDisposable()

    fun destroy() {
        loadDisposables.dispose()
        disposables.dispose()
        job.cancel()
    }

    fun disposeLoading() {
        loadDisposables.clear()
    }

    /**
     * Hook for subclasses; destroy does not call it.
     */
    open fun onCleared() {
        // Do nothing
    }
}
