// The module scopes read here are internal to Koin.
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package app.koin.core

import org.koin.core.Koin
import org.koin.core.module.Module
import org.koin.core.qualifier.Qualifier
import org.koin.core.qualifier.StringQualifier
import org.koin.core.qualifier._q
import org.koin.core.scope.Scope
import org.koin.mp.KoinPlatformTools

internal class ScopeRegistry(
    private val koin: Koin
) {

    companion object {
        // "_" identifies the root scope
        val rootScopeQualifier: StringQualifier = _q("_")
    }

    /**
     * Qualifiers of every scope seen so far; as a set it keeps a qualifier declared by several
     * modules only once.
     */
    private val definedIds: HashSet<Qualifier> = hashSetOf()
    private val scopes: MutableMap<String, Scope> = KoinPlatformTools.safeHashMap()
    /**
     * The root scope is built with the registry, and init stores it under its id and qualifier
     * before any module loads.
     */
    val rootScope: Scope = Scope(rootScopeQualifier, "_", true, koin)

    init {
        definedIds.add(rootScope.scopeQualifier)
        scopes[rootScope.id] = rootScope
    }

    private fun registerModule(module: Module) {
        val qualifiers = module.scopes
        definedIds.addAll(qualifiers)
    }

    /**
     * Only records each module's scope qualifiers; no Scope is created here, so the scopes map
     * holds just the root.
     */
    fun loadModules(modules: List<Module>) {
        modules.forEach { module ->
            registerModule(module)
        }
    }
}
