// Stand-in for lifecycle's CreationExtras.Empty (lifecycle 2.3.1 has no CreationExtras).
package extras

import viewmodel.CreationExtras

class EmptyExtras private constructor() : CreationExtras() {
    companion object {
        @JvmField val INSTANCE = EmptyExtras()
    }
}
