package favorites

import app.config.TransitConfigProvider
import app.transit.data.FavoritesRepository
import app.transit.data.FavoritesRepository.FavoriteResult
import auth.Authenticator
import com.torravel.univ.domain.entities.UnivAgencyAndId
import com.torravel.univ.domain.entities.UnivFavorite
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.fail
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import result.Success
import testing.AppTest
import java.util.concurrent.CopyOnWriteArrayList

@RunWith(RobolectricTestRunner::class)
class FavoritesTest : AppTest() {

    private val seen = CopyOnWriteArrayList<List<UnivFavorite>>()

    private fun awaitFavorites(expected: Set<UnivFavorite>) {
        repeat(200) {
            idleMainLooper()
            if (seen.lastOrNull()?.toSet() == expected) return
            Thread.sleep(10)
        }
        fail("expected $expected, observed ${seen.lastOrNull()}")
    }

    @Test
    fun favoritesAreAddedRenamedRemovedAndObserved() = runBlocking {
        val authenticator = koinGet<Authenticator>()
        authenticator.signInAnonymously() as Success
        val uid = authenticator.getUserId()
        val favorites = koinGet<FavoritesRepository>()
        val configs = listOf(TransitConfigProvider.mtsTrolleyType, TransitConfigProvider.nctdBusType)
        @Suppress("OPT_IN_USAGE")
        val observer = GlobalScope.launch(Dispatchers.IO) {
            favorites.observeFavorites(uid, configs).collect { seen += (it as Success).value }
        }
        awaitFavorites(emptySet())

        val trolleyStop = UnivFavorite(UnivAgencyAndId("MTS_75103"), 0, null)
        val busStop = UnivFavorite(UnivAgencyAndId("NCTD_21001"), 3, null)
        assertEquals(Success(FavoriteResult.NoFavorite), favorites.addFavorite(uid, trolleyStop))
        assertEquals(Success(FavoriteResult.NoFavorite), favorites.addFavorite(uid, busStop))
        awaitFavorites(setOf(trolleyStop, busStop))
        assertEquals(Success(FavoriteResult.Exists(trolleyStop)), favorites.addFavorite(uid, trolleyStop))

        val renamed = trolleyStop.copy(customName = "Home")
        favorites.updateFavorite(uid, renamed)
        awaitFavorites(setOf(renamed, busStop))

        favorites.removeFavorite(uid, renamed)
        awaitFavorites(setOf(busStop))
        observer.cancel()
    }
}
