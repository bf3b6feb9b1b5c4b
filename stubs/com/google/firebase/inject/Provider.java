// Stand-in for Firebase components' Provider interface (Firebase is not a dependency).
package com.google.firebase.inject;

public interface Provider<T> {
    T get();
}
