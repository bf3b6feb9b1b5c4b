// Stand-in for emoji2's EmojiCompat.MetadataRepoLoaderCallback (not served).
package emoji

abstract class MetadataRepoLoaderCallback {
    abstract fun onFailed(throwable: Throwable?)
}
