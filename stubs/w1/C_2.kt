// Stand-in for the R8 name of Play services' Preconditions (b = checkArgument); it calls the real one in play-services-basement.
package w1

import com.google.android.gms.common.internal.Preconditions

object C_2 {
    fun b(expression: Boolean, message: String) = Preconditions.checkArgument(expression, message)
}
