// Stand-in for Firebase components' EventBus (library internal): the publish lambda that hands an event to one subscriber.
package com.google.firebase.components;

import com.google.firebase.events.Event;
import com.google.firebase.events.EventHandler;

import java.util.Map;

class EventBus {
    static void deliver(Map.Entry<EventHandler<Object>, ?> entry, Event<Object> event) {
        entry.getKey().handle(event);
    }
}
