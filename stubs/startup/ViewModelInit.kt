// Stand-in for loader's LoaderManagerImpl.LoaderViewModel (library internal): the ViewModel its factory builds.
package startup

import androidx.lifecycle.ViewModel

class ViewModelInit : ViewModel()
