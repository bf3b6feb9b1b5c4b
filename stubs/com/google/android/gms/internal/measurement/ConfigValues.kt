// Stand-ins for Play services measurement's per-app config and the cached value built from it (library internals).
package com.google.android.gms.internal.measurement

/** An app's config; entryCount() is the number of entries it carries (0: nothing to apply). */
class AppConfig(private val entries: Int) {
    fun entryCount(): Int = entries
}

/** The cache entry made from an applied config. */
class CachedConfig(@JvmField val config: AppConfig)
