package updatecheck

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.alrofen.common.updater.mvp.domain.UpdateOptions
import updater.Updater

/**
 * Asks [updater] for the update options and publishes each answer.
 */
class UpdateChecker(private val updater: Updater) {

    private val options = MutableLiveData<UpdateOptions>()

    val updateOptions: LiveData<UpdateOptions>
        get() = options

    suspend fun checkForUpdates() {
        options.postValue(updater.getUpdateOptionsResult())
    }
}
