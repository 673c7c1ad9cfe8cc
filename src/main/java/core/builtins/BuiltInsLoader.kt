package core.builtins

import java.util.ServiceLoader
import mi.g0_2
import mi.k0_2

/**
 * Creates the package fragment provider for built-ins; the implementation is looked up via [ServiceLoader].
 */
interface BuiltInsLoader {
    fun createPackageFragmentProvider(
        storageManager: ck.n_2,
        moduleDescriptor: g0_2,
        classDescriptorFactories: Iterable<oi.b_2>,
        platformDependentDeclarationFilter: oi.c_2,
        additionalClassPartsProvider: oi.a_2,
        isFallback: Boolean
    ): k0_2

    companion object {
        /**
         * With PUBLICATION the initializer may run on several threads at once; the first value
         * stored wins. If it throws, nothing is stored and the next getLoader call tries again.
         */
        private val loader: Lazy<BuiltInsLoader> = lazy(LazyThreadSafetyMode.PUBLICATION) {
            val loader = ServiceLoader.load(
                BuiltInsLoader::class.java,
                BuiltInsLoader::class.java.classLoader
            )
            // If several implementations are registered, the first one found is used.
            loader.firstOrNull() ?: throw IllegalStateException(
                "No BuiltInsLoader implementation was found. " +
                        "Please ensure that the META-INF/services/ is not stripped from your application " +
                        "and that the Java virtual machine is not running under a security manager"
            )
        }

        fun getLoader(): BuiltInsLoader = loader.value
    }
}
