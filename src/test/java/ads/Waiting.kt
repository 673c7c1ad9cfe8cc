package ads

import android.os.Looper
import java.time.Duration
import kotlinx.coroutines.DelicateCoroutinesApi
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async
import kotlinx.coroutines.runBlocking
import org.robolectric.Shadows.shadowOf

/** Runs the main looper, its clock 50 ms further each step, until [done] (at most 10 s of it). */
fun waitUntil(done: () -> Boolean) {
    repeat(200) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
        if (done()) return
        Thread.sleep(5)
    }
    throw AssertionError("Not reached in time")
}

/** Runs [block] on IO while the main looper runs, as the purchases callbacks come on it. */
@OptIn(DelicateCoroutinesApi::class)
fun <T> awaitOnIo(block: suspend () -> T): T {
    val result = GlobalScope.async(Dispatchers.IO) { block() }
    waitUntil { result.isCompleted }
    return runBlocking { result.await() }
}
