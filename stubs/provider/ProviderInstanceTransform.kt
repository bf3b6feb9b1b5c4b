// Stand-in for CameraX's ProcessCameraProvider.getInstance transform (a lambda class): the provider with CameraX and the context set.
package provider

import android.content.Context

class ProviderInstanceTransform(private val context: Context) : (Any?) -> Any? {
    override fun invoke(cameraX: Any?): Any? {
        val provider = CameraProvider.instance
        provider.cameraX = cameraX
        provider.context = context.applicationContext
        return provider
    }
}
