// Stand-in for lifecycle's SavedStateHandlesVM (library internal): the ViewModel its factory builds.
package androidx.lifecycle

class SavedStateHandlesVM : ViewModel()
