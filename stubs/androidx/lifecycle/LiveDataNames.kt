// R8 names for lifecycle's LiveData (w) and MutableLiveData (y_2) (the real classes).
package androidx.lifecycle

typealias w = LiveData<Any?>
typealias y_2 = MutableLiveData<Any?>
