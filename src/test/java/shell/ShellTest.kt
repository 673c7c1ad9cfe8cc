package shell

import android.app.Activity
import android.content.Intent
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import auth.Authenticator
import com.torravel.sandiegotrolleybus.R
import com.torravel.sandiegotrolleybus.app.ui.main.MainActivity
import kotlinx.coroutines.runBlocking
import org.junit.Assert.fail
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import repository.GdprRepository
import testing.AppTest
import java.time.Duration

/** Starts the app as the user does and waits for what the screen shows. */
abstract class ShellTest : AppTest() {

    protected val app get() = RuntimeEnvironment.getApplication()

    /** Lets the main looper run and the screen draw (which runs MotionLayout's transitions) until [condition]. */
    protected fun Activity.waitUntil(what: String, condition: () -> Boolean) {
        repeat(300) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            window.decorView.draw(Canvas())
            if (condition()) return
            Thread.sleep(10)
        }
        fail("Timed out waiting for $what")
    }

    /** A returning user: signed in before, consent notice already answered. */
    protected fun returningUser() = runBlocking {
        val authenticator = koinGet<Authenticator>()
        authenticator.signInAnonymously()
        koinGet<GdprRepository>().saveGdprNoticeDirectAcceptation(authenticator.getUserId())
    }

    /** The launcher intent, as the home screen sends it. */
    protected fun launch(): MainActivity {
        val intent = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        return Robolectric.buildActivity(MainActivity::class.java, intent).setup().get()
    }

    protected fun MainActivity.launchReady(): MainActivity = also {
        waitUntil("Ready") { requireViewById<View>(R.id.bottomBar).visibility == View.VISIBLE }
    }

    protected fun Activity.texts(): List<String> {
        val texts = mutableListOf<String>()
        fun collect(view: View) {
            if (view is TextView && view.isShown) texts += view.text.toString()
            if (view is ViewGroup) for (i in 0 until view.childCount) collect(view.getChildAt(i))
        }
        collect(window.decorView)
        return texts
    }

    protected fun Activity.click(id: Int) {
        requireViewById<View>(id).performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    protected fun nextStarted(): Intent? = shadowOf(app).nextStartedActivity
}
