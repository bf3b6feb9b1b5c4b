// Stand-in for emoji2's DefaultEmojiCompatConfig (not served): a config exists only when an emoji font provider is installed.
package common

import android.content.Context
import android.content.Intent
import emoji.FontRequestMetadataLoader

object FontConfigFactory {
    class Config(val metadataLoader: Any)

    @JvmStatic
    fun create(context: Context): Config? {
        val info = context.packageManager.queryIntentContentProviders(Intent("androidx.content.action.LOAD_EMOJI_FONT"), 0)
            .firstOrNull() ?: return null
        return Config(FontRequestMetadataLoader(context, info.providerInfo.authority))
    }
}
