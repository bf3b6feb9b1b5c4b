// Stand-in for the shared library-version lookup (Play services basement's LibraryVersion, which it asks).
package util

import com.google.android.gms.common.internal.LibraryVersion

class VersionLookup {
    fun versionFor(library: String): String = LibraryVersion.getInstance().getVersion(library)

    companion object {
        @JvmField val shared = VersionLookup()
    }
}
