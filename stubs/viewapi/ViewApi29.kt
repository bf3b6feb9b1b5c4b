// Stand-ins for androidx.transition's ViewUtils Api29Impl helpers (library internals): the API 29 transition alpha and matrix calls.
package viewapi

import android.graphics.Matrix
import android.view.View

object AlphaUtils {
    fun getAlpha(view: View): Float = view.transitionAlpha

    fun setAlpha(view: View?, alpha: Float) {
        view!!.transitionAlpha = alpha
    }
}

object MatrixUtils {
    fun transformToGlobal(view: View, matrix: Matrix) = view.transformMatrixToGlobal(matrix)

    fun transformToLocal(view: View, matrix: Matrix) = view.transformMatrixToLocal(matrix)
}
