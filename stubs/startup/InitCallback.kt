// Stand-in for emoji2's EmojiCompat.MetadataRepoLoaderCallback (not served).
package startup

abstract class InitCallback {
    abstract fun onFailed(throwable: Throwable?)
}
