// Stand-in for Firebase components' ComponentRuntime (library internal): the processDependents lambdas that hand a new provider to its dependents.
package com.google.firebase.components;

import com.google.firebase.inject.Provider;

class ComponentRuntime {
    static void setProvider(OptionalProvider optionalProvider, Provider provider) {
        optionalProvider.set(provider);
    }

    static void addProvider(LazySet lazySet, Provider provider) {
        lazySet.add(provider);
    }
}
