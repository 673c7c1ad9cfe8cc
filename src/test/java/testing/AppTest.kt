package testing

import android.content.ContentProvider
import android.content.pm.PackageManager
import android.os.Looper
import androidx.work.testing.WorkManagerTestInitHelper
import backend.BackendServer
import com.google.firebase.auth.FirebaseAuth
import org.junit.After
import org.junit.Before
import org.junit.BeforeClass
import org.koin.core.context.GlobalContext
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * Base of the tests that run the app as it starts: AppInitializer (from the manifest) starts Koin
 * with the app's modules, and the backend replacement (stubs/backend) answers on this machine,
 * where -Dbackend.url points the app.
 */
abstract class AppTest {

    protected inline fun <reified T : Any> koinGet(): T = GlobalContext.get().get()

    protected fun idleMainLooper() = shadowOf(Looper.getMainLooper()).idle()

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
