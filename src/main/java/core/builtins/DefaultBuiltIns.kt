package core.builtins

class DefaultBuiltIns(init: Boolean = true) :
    ji.h_2(ck.f_2("DefaultBuiltIns")) {
    init {
        if (init) {
            // Runs f(false) during construction only when init is true.
            f(false)
        }
    }

    companion object {
        /**
         * The single shared instance, created when the companion is first used.
         */
        private val defaultBuiltIns: DefaultBuiltIns = DefaultBuiltIns(true)

        @JvmStatic
        fun getInstance(): DefaultBuiltIns = defaultBuiltIns
    }
}
