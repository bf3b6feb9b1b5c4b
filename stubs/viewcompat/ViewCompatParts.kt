// Stand-ins for ContentInfoCompat's API-31 builder internals.
package viewcompat

import android.net.Uri
import android.os.Bundle
import android.view.ContentInfo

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
