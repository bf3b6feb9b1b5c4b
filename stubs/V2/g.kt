// Stand-in for ML Kit's MlKitContext under its R8 name (not served): one instance of each component, made on first use.
package V2

class g private constructor() {
    private val components = HashMap<Class<*>, Any>()

    @Synchronized
    fun a(type: Class<*>): Any = components.getOrPut(type) { type.getDeclaredConstructor().newInstance() }

    companion object {
        private val instance = g()

        @JvmStatic
        fun c() = instance
    }
}
