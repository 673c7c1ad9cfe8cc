package lists

import android.app.Activity
import android.content.Context
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import auth.Authenticator
import kotlinx.coroutines.runBlocking
import org.junit.Assert.fail
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import result.Success
import testing.AppTest
import java.time.Duration

/** What the tests of the lists and section screens share: sign-in, starting a screen, waiting, reading it. */
abstract class ListsTest : AppTest() {

    protected fun signIn(): String = runBlocking {
        koinGet<Authenticator>().run { signInAnonymously() as Success; getUserId() }
    }

    /** Starts a screen as its caller does, from an activity, and builds the activity it asked for. */
    @Suppress("UNCHECKED_CAST")
    protected fun <T : Activity> launch(start: (Context) -> Unit): T {
        val caller = Robolectric.buildActivity(Activity::class.java).setup().get()
        start(caller)
        val intent = shadowOf(caller).nextStartedActivity
        return Robolectric.buildActivity(Class.forName(intent.component!!.className) as Class<T>, intent).setup().get()
    }

    /** Lets the main looper run, its clock advancing with real time, until [condition] holds. */
    protected fun waitUntil(what: String, condition: () -> Boolean) {
        repeat(400) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10))
            if (condition()) return
            Thread.sleep(10)
        }
        fail("timed out waiting for $what")
    }

    /** The texts shown under [view], laid out first so that lists bind their rows. */
    protected fun texts(view: View): List<String> {
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
        view.layout(0, 0, 1080, 1920)
        val found = mutableListOf<String>()
        fun collect(v: View) {
            if (v is TextView && v.isShown) found += v.text.toString()
            if (v is ViewGroup) for (i in 0 until v.childCount) collect(v.getChildAt(i))
        }
        collect(view)
        return found
    }
}
