package shell

import android.app.Activity
import android.view.View
import com.torravel.sandiegotrolleybus.R
import com.torravel.sandiegotrolleybus.app.ui.main.MainActivity
import kotlinx.coroutines.runBlocking
import repository.GdprRepository
import testing.AppTest

/** Starts the app as the user does and waits for what the screen shows. */
abstract class ShellTest : AppTest() {

    /** A returning user: signed in before, consent notice already answered. */
    protected fun returningUser() = runBlocking {
        koinGet<GdprRepository>().saveGdprNoticeDirectAcceptation(signIn())
    }

    /** The launcher intent, as the home screen sends it. */
    protected fun launch(): MainActivity = started(app.packageManager.getLaunchIntentForPackage(app.packageName)!!)

    protected fun MainActivity.launchReady(): MainActivity = also {
        waitUntil("Ready") { requireViewById<View>(R.id.bottomBar).visibility == View.VISIBLE }
    }

    protected fun Activity.click(id: Int) {
        requireViewById<View>(id).performClick()
        idleMainLooper()
    }
}
