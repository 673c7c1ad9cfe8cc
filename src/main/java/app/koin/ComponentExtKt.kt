package app.koin

import android.content.ComponentCallbacks
import androidx.lifecycle.ViewModel
import koin.a
import rl.c
import kotlin.reflect.KClass

/**
 * Generic over T, so callers get the requested ViewModel type without casting.
 */
fun <T : ViewModel> ComponentCallbacks.viewModelFor(
    qualifier: bm.a_2?,
    clazz: KClass<T>,
    owner: () -> ol.a_2,
    parameters: (() -> am.a_2)?
): T {
    return a().c(qualifier, owner, clazz, parameters = parameters)
}
