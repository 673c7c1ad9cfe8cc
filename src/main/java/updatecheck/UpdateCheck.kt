package updatecheck

import androidx.lifecycle.LiveData
import com.alrofen.common.updater.mvp.domain.UpdateOptions

/**
 * A screen's source of update offers, observed by update.UpdateHelper.
 */
interface UpdateCheck {
    fun getUpdateOptions(): LiveData<UpdateOptions>
}
