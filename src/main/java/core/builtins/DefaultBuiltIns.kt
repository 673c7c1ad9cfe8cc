/*
 * Provides a KotlinBuiltIns backed by its own lock-based storage manager, with a shared instance
 * available through getInstance.
 */
package core.builtins

import kotlin.reflect.jvm.internal.impl.builtins.KotlinBuiltIns
import kotlin.reflect.jvm.internal.impl.storage.LockBasedStorageManager

class DefaultBuiltIns(init: Boolean = true) :
    KotlinBuiltIns(LockBasedStorageManager("DefaultBuiltIns")) {
    init {
        if (init) {
            // Runs createBuiltInsModule(false) during construction only when init is true.
            createBuiltInsModule(false)
        }
    }

    companion object {
        /**
         * Created with init true when the companion is first initialized, so the shared instance
         * already has its built-ins module.
         */
        private val defaultBuiltIns: DefaultBuiltIns = DefaultBuiltIns(true)

        @JvmStatic
        fun getInstance(): DefaultBuiltIns = defaultBuiltIns
    }
}
