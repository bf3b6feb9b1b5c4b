// The code's names for real androidx.core view classes (ViewCompat, WindowInsetsCompat, OnApplyWindowInsetsListener), and stand-ins for ContentInfoCompat's API-31 builder internals.
package viewcompat

import android.net.Uri
import android.os.Bundle
import android.view.ContentInfo

typealias ViewHelper = androidx.core.view.ViewCompat
typealias WindowInsetsWrapper = androidx.core.view.WindowInsetsCompat
typealias InsetsListener = androidx.core.view.OnApplyWindowInsetsListener

/** ContentInfoCompat.BuilderCompat */
interface ContentBuilder {
    fun build(): ContentPayload
    fun setExtras(bundle: Bundle?)
    fun setLinkUri(uri: Uri?)
    fun setFlags(flags: Int)
}

/** ContentInfoCompat over its platform implementation. */
class ContentPayload(@JvmField val compat: PlatformContentPayload)

/** ContentInfoCompat.Compat31Impl */
class PlatformContentPayload(@JvmField val info: ContentInfo)
