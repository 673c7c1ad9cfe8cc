package favorites

import app.config.TransitConfigProvider
import app.transit.data.StopScheduleSource
import app.transit.data.TransitRouteRepository
import auth.Authenticator
import com.torravel.univ.domain.entities.UnivAgencyAndId
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import result.Failure
import result.Success
import testing.AppTest

@RunWith(RobolectricTestRunner::class)
class TransitDataTest : AppTest() {

    private fun signIn() = runBlocking { koinGet<Authenticator>().signInAnonymously() as Success }

    @Test
    fun routesOfASection() = runBlocking {
        signIn()
        val routes = koinGet<TransitRouteRepository>().fetchRoutesForConfigs(listOf(TransitConfigProvider.mtsTrolleyType))
        assertEquals(listOf("510", "520", "530"), (routes as Success).value.map { it.humanId })
    }

    @Test
    fun scheduledTimesOfAStop() = runBlocking {
        signIn()
        val times = koinGet<StopScheduleSource>()
            .fetchStopSchedule(UnivAgencyAndId("MTS_75103"), TransitConfigProvider.mtsTrolleyType) as Success
        assertEquals("MTS_75103", times.value.stopAgencyAndIdString)
        val lines = times.value.stopInRouteScheduledTimesList
        assertEquals(setOf("MTS_510", "MTS_520", "MTS_530"), lines.map { it.routeAgencyAndIdString }.toSet())
        lines.forEach { assertTrue(it.arrivalTimeSecondsSinceMidnightList.zipWithNext().all { (a, b) -> a <= b }) }
    }

    @Test
    fun failingRequestsGiveFailures() = runBlocking {
        val schedule = koinGet<StopScheduleSource>()
        val stop = UnivAgencyAndId("MTS_75103")
        // No user yet: no token, so no request.
        assertTrue(schedule.fetchStopSchedule(stop, TransitConfigProvider.mtsTrolleyType) is Failure)
        signIn()
        val unknown = schedule.fetchStopSchedule(UnivAgencyAndId("MTS_1"), TransitConfigProvider.mtsTrolleyType)
        assertEquals(Failure("getStopRoutesScheduledTimesResult Error Code is 404"), unknown)
    }
}
