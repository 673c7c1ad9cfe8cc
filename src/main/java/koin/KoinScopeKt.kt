/*
 * Picks the Koin scope for an Android component. A component with its own scope uses it; otherwise
 * it falls back to the root scope of its Koin instance or of the global context.
 */
package koin

import android.content.ComponentCallbacks
import org.koin.android.scope.AndroidScopeComponent
import org.koin.core.annotation.KoinInternalApi
import org.koin.core.component.KoinComponent
import org.koin.core.component.KoinScopeComponent
import org.koin.core.context.GlobalContext
import org.koin.core.scope.Scope

/**
 * Branches are tested top-down, so a component that matches several interfaces takes the first
 * match.
 */
@OptIn(KoinInternalApi::class)
internal fun ComponentCallbacks.getKoinScope(): Scope = when (this) {
    is AndroidScopeComponent -> this.scope
    is KoinScopeComponent -> this.scope
    is KoinComponent -> this.getKoin().scopeRegistry.rootScope
    else -> GlobalContext.get().scopeRegistry.rootScope
}
