// Stand-in for merged AndroidX activity-result contracts: the id picks the real ActivityResultContracts one.
package contracts

import android.content.Context
import android.content.Intent
import androidx.activity.result.contract.ActivityResultContract
import androidx.activity.result.contract.ActivityResultContracts

@Suppress("UNCHECKED_CAST")
class ResultContract(id: Int) : ActivityResultContract<Any?, Any?>() {
    private val contract = when (id) {
        1 -> ActivityResultContracts.GetContent()
        2 -> ActivityResultContracts.RequestMultiplePermissions()
        3 -> ActivityResultContracts.RequestPermission()
        4 -> ActivityResultContracts.StartActivityForResult()
        5 -> ActivityResultContracts.StartIntentSenderForResult()
        else -> ActivityResultContracts.TakePicture()
    } as ActivityResultContract<Any?, Any?>

    override fun createIntent(context: Context, input: Any?): Intent = contract.createIntent(context, input)

    override fun parseResult(resultCode: Int, intent: Intent?): Any? = contract.parseResult(resultCode, intent)

    override fun getSynchronousResult(context: Context, input: Any?): ActivityResultContract.SynchronousResult<Any?>? =
        contract.getSynchronousResult(context, input)
}
