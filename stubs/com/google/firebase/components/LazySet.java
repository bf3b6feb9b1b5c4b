// Stand-in for Firebase components' LazySet (library internal): a set of providers resolved when read.
package com.google.firebase.components;

import com.google.firebase.inject.Provider;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

class LazySet<T> implements Provider<Set<T>> {
    private final Set<Provider<T>> providers = Collections.newSetFromMap(new java.util.concurrent.ConcurrentHashMap<>());

    void add(Provider<T> provider) {
        providers.add(provider);
    }

    @Override
    public Set<T> get() {
        Set<T> values = new HashSet<>();
        for (Provider<T> provider : providers) {
            values.add(provider.get());
        }
        return Collections.unmodifiableSet(values);
    }
}
