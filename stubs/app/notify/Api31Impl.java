// Stand-in for NotificationCompat.BigPictureStyle.Api31Impl (library internal): API-31 calls on the platform style.
package app.notify;

import android.app.Notification;
import android.graphics.drawable.Icon;

final class Api31Impl {
    static void setBigPictureIcon(Notification.BigPictureStyle style, Icon icon) {
        style.bigPicture(icon);
    }

    static void showBigPictureWhenCollapsed(Notification.BigPictureStyle style, boolean show) {
        style.showBigPictureWhenCollapsed(show);
    }

    static void setContentDescription(Notification.BigPictureStyle style, CharSequence description) {
        style.setContentDescription(description);
    }
}
