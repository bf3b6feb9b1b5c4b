// Stand-in for loader's LoaderManagerImpl.LoaderViewModel (library internal): the ViewModel its factory builds.
package loader

import androidx.lifecycle.ViewModel

class LoaderViewModel : ViewModel()
