// Stand-in for NotificationCompat.BigPictureStyle.Api23Impl (library internal): the API-23 large-icon call on the platform style.
package app.notify;

import android.app.Notification;
import android.graphics.drawable.Icon;

final class Api23Impl {
    static void setBigLargeIcon(Notification.BigPictureStyle style, Icon icon) {
        style.bigLargeIcon(icon);
    }
}
