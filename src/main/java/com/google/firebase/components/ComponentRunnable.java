package com.google.firebase.components;

import com.google.firebase.events.Event;
import com.google.firebase.inject.Provider;

import java.util.Map;

public final class ComponentRunnable implements Runnable {
    public final int id;
    public final Object target;
    public final Object argument;

    public ComponentRunnable(Object target, int id, Object argument) {
        this.id = id;
        this.target = target;
        this.argument = argument;
    }

    @Override
    public final void run() {
        // The id picks the static call that gets target and argument. Ids other than 0 and 1 go to
        // EventBus.deliver, and target and argument must match the casts for that id.
        switch (id) {
            case 0:
                ComponentRuntime.setProvider((OptionalProvider) target, (Provider) argument);
                return;
            case 1:
                ComponentRuntime.addProvider((LazySet) target, (Provider) argument);
                return;
            default:
                EventBus.deliver((Map.Entry) target, (Event) argument);
                return;
        }
    }
}
