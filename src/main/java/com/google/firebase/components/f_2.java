package com.google.firebase.components;

import com.google.firebase.events.Event;
import com.google.firebase.inject.Provider;

import java.util.Map;

public final class f_2 implements Runnable {
    public final int i;
    public final Object k;
    public final Object j;

    public f_2(Object obj, int id, Object obj2) {
        this.i = id;
        this.k = obj;
        this.j = obj2;
    }

    @Override
    public final void run() {
        // The id picks the static call that gets k and j. Ids other than 0 and 1 go to EventBus.a,
        // and k and j must match the casts for that id.
        switch (i) {
            case 0:
                ComponentRuntime.b((OptionalProvider) k, (Provider) j);
                return;
            case 1:
                ComponentRuntime.d((LazySet) k, (Provider) j);
                return;
            default:
                EventBus.a((Map.Entry) k, (Event) j);
                return;
        }
    }
}
