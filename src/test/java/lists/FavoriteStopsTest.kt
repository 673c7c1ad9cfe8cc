/*
 * Drives the favourite stop lists through their dialogs. A stop added through FavoritesRepository
 * shows in the trolley section and in the all-favourites screen. It can be renamed and deleted
 * from a long-press sheet, and it opens its stop screen with its agency's theme. nextDialog and
 * chooseOnFirst wait on Robolectric's latest dialog; each takes the dialog shown before, so a
 * dialog that is still open is not mistaken for the new one.
 */
package lists

import android.app.Dialog
import android.view.View
import android.widget.EditText
import androidx.recyclerview.widget.RecyclerView
import app.transit.data.FavoritesRepository
import app.transit.data.FavoritesRepository.FavoriteResult
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.WhichButton
import com.afollestad.materialdialogs.actions.getActionButton
import com.afollestad.materialdialogs.customview.getCustomView
import com.torravel.sandiegotrolleybus.R
import com.torravel.sandiegotrolleybus.app.ui.mtstrolley.MtsTrolleySectionActivity
import com.torravel.univ.domain.entities.UnivAgencyAndId
import com.torravel.univ.domain.entities.UnivFavorite
import com.torravel.univ.lib.ui.DefaultSecondLevelActivity
import com.torravel.univ.lib.ui.allfavs.AllFavsActivity
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import result.Success
import testing.AppTest

@RunWith(RobolectricTestRunner::class)
class FavoriteStopsTest : AppTest() {

    private val trolleyStop = UnivFavorite(UnivAgencyAndId("MTS_75103"), 0, null)
    private val busStop = UnivFavorite(UnivAgencyAndId("NCTD_21001"), 3, null)

    /**
     * Signs in on every call, so the favourite is stored for the user whose id signIn gives;
     * returns the repository's result.
     */
    private fun addFavorite(favorite: UnivFavorite) = runBlocking { koinGet<FavoritesRepository>().addFavorite(signIn(), favorite) }

    /** The dialog shown after [previous], once it is up. */
    private fun nextDialog(previous: Dialog?): MaterialDialog {
        // A dialog counts only if it is a different object from previous and is showing; with
        // previous null, any showing dialog counts.
        waitUntil("a dialog") { ShadowDialog.getLatestDialog().let { it !== previous && it?.isShowing == true } }
        return ShadowDialog.getLatestDialog() as MaterialDialog
    }

    /** Long-presses the first favourite of [list] and picks [choice] on its sheet; gives the dialog that follows. */
    private fun chooseOnFirst(list: RecyclerView, previous: Dialog?, choice: Int): MaterialDialog {
        list.findViewHolderForAdapterPosition(0)!!.itemView.performLongClick()
        val sheet = nextDialog(previous)
        // The choice is a view id inside the sheet's custom view, such as R.id.editRoot or
        // R.id.deleteRoot.
        sheet.getCustomView().requireViewById<View>(choice).performClick()
        return nextDialog(sheet)
    }

    @Test
    fun favouriteStopsAreListedRenamedAndDeleted() {
        addFavorite(trolleyStop)
        val activity = startedBy<MtsTrolleySectionActivity>(MtsTrolleySectionActivity::start)
        val list = activity.requireViewById<RecyclerView>(R.id.favoritesRv)
        waitUntil("the favourite") { list.adapter!!.itemCount == 1 }
        // Rows show the stop code, a dash and the stop name.
        assertTrue(texts(list).contains("75103 - 12th & Imperial Transit Center"))

        val rename = chooseOnFirst(list, null, R.id.editRoot)
        rename.getCustomView().requireViewById<EditText>(R.id.custom_name_et).setText("Home")
        rename.getActionButton(WhichButton.POSITIVE).performClick()
        waitUntil("the new name") { texts(list).contains("Home") }
        // Added again, the stop keeps its stored favourite.
        assertEquals(Success(FavoriteResult.Exists(trolleyStop.copy(customName = "Home"))), addFavorite(trolleyStop))

        // The rename dialog was the latest one, so it is passed as previous; that makes the wait
        // hold out for the new sheet.
        chooseOnFirst(list, rename, R.id.deleteRoot).getActionButton(WhichButton.POSITIVE).performClick()
        waitUntil("no favourite") { list.adapter!!.itemCount == 0 }
        // With no favourites left, the screen shows its help view.
        assertTrue(activity.requireViewById<View>(R.id.noFavoritesHelpRootLl).isShown)
    }

    @Test
    fun allFavouritesListsTheStopsOfEveryAgency() {
        addFavorite(busStop)
        addFavorite(trolleyStop)
        val activity = startedBy<AllFavsActivity>(AllFavsActivity::start)
        val list = activity.requireViewById<RecyclerView>(R.id.favoritesRv)
        waitUntil("both favourites") { list.adapter!!.itemCount == 2 }
        val shown = texts(list)
        assertTrue(shown.toString(), shown.containsAll(listOf("75103 - 12th & Imperial Transit Center", "21001 - Oceanside Transit Center")))

        // Position 1 holds the NCTD bus stop even though it was added first, as the assertions
        // below expect.
        list.findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        idleMainLooper()
        val stopScreen = shadowOf(activity).nextStartedActivity
        assertEquals(DefaultSecondLevelActivity::class.java.name, stopScreen.component!!.className)
        // The stop screen gets the theme of the stop's agency, here NctdBusTheme, along with the
        // stop as JSON.
        assertEquals(R.style.NctdBusTheme, stopScreen.getIntExtra("theme_res_id", 0))
        assertTrue(stopScreen.getStringExtra("ui_stop_json")!!.contains("NCTD_21001"))

        // This renames the stop at position 0, which is the trolley stop.
        val rename = chooseOnFirst(list, null, R.id.editRoot)
        rename.getCustomView().requireViewById<EditText>(R.id.custom_name_et).setText("Work")
        rename.getActionButton(WhichButton.POSITIVE).performClick()
        waitUntil("the new name") { texts(list).contains("Work") }
        chooseOnFirst(list, rename, R.id.deleteRoot).getActionButton(WhichButton.POSITIVE).performClick()
        waitUntil("one favourite") { list.adapter!!.itemCount == 1 }
    }
}
