// Stand-in for a menu provider entry of a menu host (library internal; the MenuItem argument is dropped as merged).
package host

class MenuProviderEntry(@JvmField val owner: Owner) {
    fun interface Owner {
        fun dispatchItemSelected(): Boolean
    }
}
