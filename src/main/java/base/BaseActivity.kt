package base

import androidx.appcompat.app.AppCompatActivity
import com.alrofen.transit.shared.mvp.presenter.BasePresenter

/**
 * Activity with an optional presenter, destroyed with the activity.
 */
abstract class BaseActivity : AppCompatActivity() {

    open val basePresenter: BasePresenter?
        get() = null

    override fun onDestroy() {
        basePresenter?.destroy()
        super.onDestroy()
    }
}
