// Stand-in for Firebase components' EventHandler interface (Firebase is not a dependency).
package com.google.firebase.events;

public interface EventHandler<T> {
    void handle(Event<T> event);
}
