// Stand-ins for Play services measurement's per-app config and the cached value built from it (library internals).
package com.google.android.gms.internal.measurement

/** An app's config; o() is the number of entries it carries (0: nothing to apply). */
class S0_2(private val entries: Int) {
    fun o(): Int = entries
}

/** The cache entry made from an applied config. */
class v_2(@JvmField val config: S0_2)
