// Stand-in for a merged CameraX lambda class: 7 = Futures.transform's function-to-AsyncFunction adapter (target is the function); 8 = PreviewView's surface-provider repost (target is the PreviewView).
package wrappers

import futures.AsyncFunction
import futures.Futures

class CallbackWrapper(val mode: Int, val target: Any) : AsyncFunction {
    @Suppress("UNCHECKED_CAST")
    override fun apply(input: Any?) = Futures.immediate((target as (Any?) -> Any?)(input))
}
