// Stand-in for fragment's FragmentManagerViewModel (library internal; its factory builds it with true).
package models

import androidx.lifecycle.ViewModel

class CreationViewModel(@JvmField val stateAutomaticallySaved: Boolean) : ViewModel()
