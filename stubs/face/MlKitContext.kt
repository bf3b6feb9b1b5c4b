// Stand-in for ML Kit's MlKitContext (not served): one instance of each component, made on first use.
package face

class MlKitContext private constructor() {
    private val components = HashMap<Class<*>, Any>()

    @Synchronized
    fun get(type: Class<*>): Any = components.getOrPut(type) { type.getDeclaredConstructor().newInstance() }

    companion object {
        private val instance = MlKitContext()

        @JvmStatic
        fun getInstance() = instance
    }
}
