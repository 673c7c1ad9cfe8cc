/*
 * Resolves a Koin-managed ViewModel for an Android component by looking it up in that component's
 * Koin scope.
 */
package app.koin

import android.content.ComponentCallbacks
import androidx.lifecycle.ViewModel
import koin.getKoinScope
import org.koin.androidx.viewmodel.ViewModelOwner
import org.koin.androidx.viewmodel.scope.getViewModel
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier
import kotlin.reflect.KClass

fun <T : ViewModel> ComponentCallbacks.viewModelFor(
    qualifier: Qualifier?,
    clazz: KClass<T>,
    owner: () -> ViewModelOwner,
    parameters: (() -> ParametersHolder)?
): T {
    // The qualifier, owner and parameter factory pass straight through, so the owner lambda
    // decides which store keeps the ViewModel.
    return getKoinScope().getViewModel(qualifier, owner, clazz, parameters = parameters)
}
