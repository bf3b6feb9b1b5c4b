// Stand-in for an unidentified AndroidX listener and its source (library internals).
package navigation

import appcompat.BaseActivity

interface ImageSource

class ImageSink(val source: ImageSource, val activity: BaseActivity)
