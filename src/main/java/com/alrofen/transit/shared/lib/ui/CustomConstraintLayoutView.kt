/*
 * A ConstraintLayout base that forwards the host lifecycle to its presenter once it is registered
 * as an observer. On resume it calls onCleared, on pause it calls disposeLoading, and on destroy
 * it calls destroy. Separately, it calls onViewAttached on the first window attach only.
 */
package com.alrofen.transit.shared.lib.ui

import android.content.Context
import android.util.AttributeSet
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent
import com.alrofen.transit.shared.mvp.presenter.BasePresenter

abstract class CustomConstraintLayoutView : ConstraintLayout, LifecycleObserver, BasePresenter.BaseView {

  protected constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : super(context, attrs, defStyleAttr)

  private var runOnAttach = true
  private var skipResume = false

  abstract fun onViewAttached()

  abstract val basePresenter: BasePresenter

  @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
  @Suppress("unused")
  fun onActivityResume() {
    // skipResume swallows exactly one resume, then resets, so the next resume clears the presenter
    // again.
    if (skipResume) {
      skipResume = false
    } else {
      basePresenter.onCleared()
    }
  }

  @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
  @Suppress("unused")
  fun onActivityPause() {
    basePresenter.disposeLoading()
  }

  @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
  @Suppress("unused")
  fun onActivityDestroy() {
    basePresenter.destroy()
  }

  override fun onAttachedToWindow() {
    super.onAttachedToWindow()

    // The flag starts set and is cleared first, so onViewAttached runs once, on the first attach.
    if (runOnAttach) {
      runOnAttach = false
      onViewAttached()
    }
  }
}
