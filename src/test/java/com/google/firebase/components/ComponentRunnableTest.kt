/*
 * Runs ComponentRunnable with each of the kinds 0, 1 and 2 and checks what each one hands on. Kind
 * 0 sets the provider into an OptionalProvider, and kind 1 adds its value to a LazySet. Kind 2
 * calls a map entry's event handler with the event.
 */
package com.google.firebase.components

import com.google.firebase.events.Event
import com.google.firebase.events.EventHandler
import com.google.firebase.inject.Provider
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Test

/** ComponentRunnable hands a provider to its dependents (0, 1) or an event to a subscriber. */
class ComponentRunnableTest {
    @Test
    fun handsProvidersAndEventsOn() {
        val provider = Provider { "v" }
        val optional = OptionalProvider<String>()
        ComponentRunnable(optional, 0, provider).run()
        assertEquals("v", optional.get())
        val set = LazySet<String>()
        ComponentRunnable(set, 1, provider).run()
        assertEquals(setOf("v"), set.get())
        val event = Event(String::class.java, "x")
        var got: Event<*>? = null
        // Only the entry's handler is checked; it must receive the very Event passed in.
        ComponentRunnable(mapOf(EventHandler<Any> { got = it } to Any()).entries.first(), 2, event).run()
        assertSame(event, got)
    }
}
