/*
 * Exposes whether WhatsApp sharing is available and turns contact button presses into one-off
 * action events for the view to carry out. Both streams are LiveData filled with postValue, so
 * observers receive the values on the main thread.
 */
package app.account

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import app.viewmodel.Event

class ContactViewModel(private val whatsappAvailable: Boolean) : ViewModel() {

    private val _supportModel = MutableLiveData<UiSupportModel>()
    /**
     * Each press posts a new Event wrapper. With postValue, presses that arrive before the main
     * thread runs deliver only the last one.
     */
    private val _actionEvents = MutableLiveData<Event<ContactAction>>()

    init {
        if (whatsappAvailable) {
            _supportModel.postValue(UiSupportModel(isWhatsappAvailable = true))
        } else {
            _supportModel.postValue(UiSupportModel(isWhatsappAvailable = false))
        }
    }

    val supportModel: LiveData<UiSupportModel>
        get() = _supportModel

    val actionEvents: LiveData<Event<ContactAction>>
        get() = _actionEvents

    fun openMtsWebsite() {
        _actionEvents.postValue(Event(ContactAction.OpenMtsWebsite))
    }

    fun shareReportByWhatsApp() {
        _actionEvents.postValue(Event(ContactAction.ShareReportByWhatsApp))
    }

    fun openEmail() {
        _actionEvents.postValue(Event(ContactAction.OpenEmail))
    }

    fun openNctdWebsite() {
        _actionEvents.postValue(Event(ContactAction.OpenNctdWebsite))
    }

    fun openFerryWebsite() {
        _actionEvents.postValue(Event(ContactAction.OpenFerryWebsite))
    }

}
