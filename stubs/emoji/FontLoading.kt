// Stand-in for emoji2 internals (not served): EmojiCompatInitializer's loader and callback, EmojiCompat.MetadataRepoLoader and FontRequestEmojiCompatConfig's metadata loader.
package emoji

import android.content.Context
import java.util.concurrent.Executor
import java.util.concurrent.ThreadPoolExecutor

interface MetadataRepoLoader {
    fun load(callback: FontLoadCallback)
}

/** The font-request metadata loader of a font provider's authority; load keeps the callback the fetched font goes to. */
class FontRequestMetadataLoader(val context: Context, val authority: String) : MetadataRepoLoader {
    val lock = Any()
    var executor: Executor? = null
    var callback: FontLoadCallback? = null
        private set

    override fun load(callback: FontLoadCallback) {
        synchronized(lock) { this.callback = callback }
    }
}

class BackgroundDefaultLoader(context: Context) {
    val context: Context = context.applicationContext
}

/** Passes the outcome on, then shuts the loading executor down. */
class FontLoadCallback(val callback: MetadataRepoLoaderCallback, val executor: ThreadPoolExecutor) : MetadataRepoLoaderCallback() {
    override fun onFailed(throwable: Throwable?) {
        try {
            callback.onFailed(throwable)
        } finally {
            executor.shutdown()
        }
    }
}
