/*
 * Notification style whose apply attaches a platform BigTextStyle holding bigText, with no big
 * content title, to the context's builder. getClassName reports the AndroidX compat class name.
 */
package app.notify;

import app.tasks.NotificationStyle;
import app.tasks.StyleBuilderContext;

import android.app.Notification;

public final class BigTextStyle extends NotificationStyle {
    public CharSequence bigText;

    @Override
    public final void apply(StyleBuilderContext styleBuilderContext) {
        new Notification.BigTextStyle(styleBuilderContext.builder).setBigContentTitle(null).bigText(this.bigText);
    }

    @Override
    public final String getClassName() {
        return "androidx.core.app.NotificationCompat$BigTextStyle";
    }
}
