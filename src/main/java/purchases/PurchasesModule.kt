package purchases

import org.koin.dsl.module

/**
 * Definitions of the premium purchases.
 */
object PurchasesModule {
    fun koinModule() = module { }
}
