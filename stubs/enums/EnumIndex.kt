// Stand-in for Play services measurement's log-level enum ordinal helper (library internal).
package enums

import android.util.Log

object EnumIndex {
    /** Ordinal of an android.util.Log priority in the enum VERBOSE, DEBUG, INFO, WARN, ERROR. */
    fun indexOf(level: Int): Int = level - Log.VERBOSE
}
