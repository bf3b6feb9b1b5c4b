// Stand-in for datatransport's TransportBackend (library internal).
package delivery

import events.EventRecord

fun interface DecoratingBackend {
    fun decorate(event: EventRecord): EventRecord
}
