/*
 * Checks that the widget configuration view model for the NCTD bus type fails to load without a
 * user and, once signed in, lists only that agency's stops with their routes.
 */
package app.favorites

import app.config.TransitConfigProvider
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.koin.core.parameter.parametersOf
import org.robolectric.RobolectricTestRunner
import testing.AppTest

@RunWith(RobolectricTestRunner::class)
class UnivWidgetConfigViewModelTest : AppTest() {

    private fun loadedState(): UnivWidgetConfigViewModel.UiState {
        // Asked from Koin, with the agency type as its parameter, on every call.
        val viewModel = GlobalContext.get().get<UnivWidgetConfigViewModel> { parametersOf(TransitConfigProvider.nctdBusType) }
        // Waits past Idle, so the value returned is the first other state the load reaches.
        return awaitValue("the stops") { viewModel.state.value.takeIf { it != UnivWidgetConfigViewModel.UiState.Idle } }
    }

    @Test
    fun loadsTheStopsOfItsAgency() {
        assertEquals(UnivWidgetConfigViewModel.UiState.Error, loadedState())

        signIn()
        val stops = (loadedState() as UnivWidgetConfigViewModel.UiState.Success).uiStops
        assertTrue(stops.all { it.agencyAndType == TransitConfigProvider.nctdBusType })
        val transitCenter = stops.single { it.stop.agencyAndIdString == "NCTD_21001" }
        // Compared as sets, so the order of the routes does not matter.
        assertEquals(setOf("101", "302"), transitCenter.routes.map { it.humanId }.toSet())
    }
}
