// Stand-in for lifecycle's CreationExtras (lifecycle 2.3.1 has none): the extras handed to a ViewModel factory.
package viewmodel

open class CreationExtras
