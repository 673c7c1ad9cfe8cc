/*
 * Holds the selected tab as LiveData, starting on FavoritesTab. selectTab checks at compile time
 * that every Tab subtype is handled before publishing the new value.
 */
package app.ui.tabs

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.alrofen.transit.shared.mvp.domain.entities.exhaustive

class TabViewModel : ViewModel() {

    private val selectedTab = MutableLiveData<Tab>()

    init {
        // FavoritesTab is the default before any selection is made.
        selectedTab.value = Tab.FavoritesTab
    }

    fun getSelectedTab(): LiveData<Tab> {
        return selectedTab
    }

    fun selectTab(newTab: Tab) {
        // Makes sure every known tab is handled
        when (newTab) {
            Tab.FavoritesTab -> Unit
            Tab.StopsMapTab -> Unit
            Tab.RoutesListTab -> Unit
        }.exhaustive
        selectedTab.value = newTab
    }
}
