package app.koin.core

internal class ScopeRegistry(
    private val koin: sl.a_2
) {

    companion object {
        // "_" identifies the root scope
        val rootScopeQualifier: bm.c_2 = bm.b_2.a("_")
    }

    private val definedIds: HashSet<bm.a_2> = hashSetOf()
    private val scopes: MutableMap<String, dm.a_2> = hm.a_2.e()
    val rootScope: dm.a_2 = dm.a_2(rootScopeQualifier, "_", true, koin)

    /**
     * The root scope is registered before any module loads.
     */
    init {
        definedIds.add(rootScope.h())
        scopes[rootScope.d()] = rootScope
    }

    private fun registerModule(module: zl.a_2) {
        val qualifiers = module.d()
        // Qualifiers repeated across modules are kept once, since definedIds is a set.
        definedIds.addAll(qualifiers)
    }

    fun loadModules(modules: List<zl.a_2>) {
        modules.forEach { module ->
            registerModule(module)
        }
    }
}
