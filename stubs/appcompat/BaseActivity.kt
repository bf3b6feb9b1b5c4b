// Stand-in for an unidentified AndroidX activity-level listener list (library internal).
package appcompat

open class BaseActivity {
    val callbacks = ArrayList<Any?>()
}
