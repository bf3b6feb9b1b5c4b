// Stand-in for androidx.core's NotificationCompatBuilder (library internal): the platform builder and context a style applies to.
package app.tasks;

import android.app.Notification;
import android.content.Context;

public class StyleBuilderContext {
    public final Notification.Builder builder;
    public final Context context;

    public StyleBuilderContext(Context context, Notification.Builder builder) {
        this.context = context;
        this.builder = builder;
    }
}
