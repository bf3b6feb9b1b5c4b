// Stand-in for datatransport's EventInternal (EventRecord) and TransportContext (library internals).
package events

class EventRecord(val payload: Any? = null)

class TransportContext(val backendName: String)
