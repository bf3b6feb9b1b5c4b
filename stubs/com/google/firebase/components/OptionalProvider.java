// Stand-in for Firebase components' OptionalProvider (library internal): a provider whose delegate is set once it becomes available.
package com.google.firebase.components;

import com.google.firebase.inject.Provider;

class OptionalProvider<T> implements Provider<T> {
    private volatile Provider<T> delegate;

    void set(Provider<T> provider) {
        if (delegate != null) {
            throw new IllegalStateException("provide() can be called only once.");
        }
        delegate = provider;
    }

    @Override
    public T get() {
        Provider<T> provider = delegate;
        return provider == null ? null : provider.get();
    }
}
