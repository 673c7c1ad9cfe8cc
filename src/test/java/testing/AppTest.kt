package testing

import android.app.Activity
import android.content.ContentProvider
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.work.testing.WorkManagerTestInitHelper
import auth.Authenticator
import backend.BackendServer
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.SupportMapFragment
import com.google.firebase.auth.FirebaseAuth
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Before
import org.junit.BeforeClass
import org.koin.core.context.GlobalContext
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import result.Success
import java.time.Duration

/**
 * Base of the tests that run the app as it starts: AppInitializer (from the manifest) starts Koin
 * with the app's modules, and the backend replacement (stubs/backend) answers on this machine,
 * where -Dbackend.url points the app.
 */
abstract class AppTest {

    protected inline fun <reified T : Any> koinGet(): T = GlobalContext.get().get()

    protected val app get() = RuntimeEnvironment.getApplication()

    protected fun idleMainLooper() = shadowOf(Looper.getMainLooper()).idle()

    protected fun idleFor(seconds: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds))

    /** What the app last started from its own context, as the presenters of the shared screens do. */
    protected fun nextStarted(): Intent = shadowOf(app).nextStartedActivity

    /** Signs in anonymously, as the start-up gate does; gives the user's id. */
    protected fun signIn(): String = runBlocking {
        koinGet<Authenticator>().run { signInAnonymously() as Success; getUserId() }
    }

    /**
     * WorkManager's test instance goes first: the manifest's WorkManagerInitializer then keeps it, as
     * the real WorkManager can be initialised only once in the process and each test starts the app anew.
     */
    @Before
    fun startApp() {
        WorkManagerTestInitHelper.initializeTestWorkManager(RuntimeEnvironment.getApplication())
        startManifestProviders()
    }

    @After
    fun stopApp() {
        stopKoin()
        // androidx.startup remembers what it initialised in a static; the next test's app starts anew.
        androidx.startup.AppInitializer::class.java.getDeclaredField("sInstance").apply { isAccessible = true }.set(null, null)
        FirebaseAuth.getInstance().signOut()
    }

    companion object {
        /**
         * Creates the content providers of the manifest, as the device does when it starts the
         * app: androidx.startup's InitializationProvider runs AppInitializer.
         */
        fun startManifestProviders() {
            val app = RuntimeEnvironment.getApplication()
            app.packageManager.getPackageInfo(app.packageName, PackageManager.GET_PROVIDERS).providers.orEmpty().forEach {
                @Suppress("UNCHECKED_CAST")
                Robolectric.setupContentProvider(Class.forName(it.name) as Class<ContentProvider>, it.authority)
            }
        }

        /** Lets the main looper run, its clock 50 ms further each step, and the app's network calls, until [value] gives non-null. */
        fun <T : Any> awaitValue(what: String = "a value", value: () -> T?): T {
            repeat(500) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
                value()?.let { return it }
                Thread.sleep(10)
            }
            throw AssertionError("Timed out waiting for $what")
        }

        fun waitUntil(what: String = "the condition", condition: () -> Boolean) {
            awaitValue(what) { true.takeIf { condition() } }
        }

        /** Builds the activity [intent] names, as the device does when a screen starts another. */
        @Suppress("UNCHECKED_CAST")
        fun <T : Activity> started(intent: Intent): T =
            Robolectric.buildActivity(Class.forName(intent.component!!.className) as Class<T>, intent).setup().get()

        /** Starts a screen as its callers do, from an activity. */
        fun <T : Activity> startedBy(start: (Activity) -> Unit): T {
            val caller = Robolectric.buildActivity(Activity::class.java).setup().get()
            start(caller)
            return started(shadowOf(caller).nextStartedActivity)
        }

        /** The texts shown under [view], laid out first so that lists bind their rows. */
        fun texts(view: View): List<String> {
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

        /** The stand-in map of the SupportMapFragment with [id] in [fragment]. */
        fun googleMapOf(fragment: Fragment, id: Int): GoogleMap {
            var map: GoogleMap? = null
            (fragment.childFragmentManager.findFragmentById(id) as SupportMapFragment).getMapAsync { map = it }
            return awaitValue("the map") { map }
        }

        private val backendUrl: String by lazy {
            val server = BackendServer.start()
            "http://localhost:${server.address.port}".also { System.setProperty("backend.url", it) }
        }

        @BeforeClass
        @JvmStatic
        fun startBackend() {
            backendUrl
        }
    }
}
