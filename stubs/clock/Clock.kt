// Stand-in for datatransport's Clock interface (library internal; datatransport is not a dependency).
package clock

interface Clock {
    fun now(): Long
}
