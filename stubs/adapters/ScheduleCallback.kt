// Stand-in for datatransport's TransportScheduleCallback (library internal).
package adapters

fun interface ScheduleCallback {
    fun onSchedule(error: Exception?)
}
