// Stand-in for fragment's FragmentManagerViewModel (library internal; its factory builds it with true).
package models

import androidx.lifecycle.ViewModel

class FragmentManagerViewModel(@JvmField val stateAutomaticallySaved: Boolean) : ViewModel()
