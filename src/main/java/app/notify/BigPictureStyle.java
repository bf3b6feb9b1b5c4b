/*
 * Notification style whose apply wraps the builder from the context in a platform
 * Notification.BigPictureStyle. It copies in the stored picture and an optional large-icon
 * override, choosing calls by API level. The bigLargeIconSet flag decides whether the large icon
 * is touched at all. When the flag is set, a null bigLargeIcon clears the large icon. getClassName
 * reports the AndroidX compat class name for this style.
 */
package app.notify;

import app.tasks.NotificationStyle;
import app.tasks.StyleBuilderContext;

import android.app.Notification;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;

import androidx.core.graphics.drawable.IconCompat;

public final class BigPictureStyle extends NotificationStyle {
    public IconCompat bigLargeIcon;
    public IconCompat picture;
    /**
     * When false, apply leaves the builder's large icon unchanged, whatever bigLargeIcon holds.
     */
    public boolean bigLargeIconSet = false;

    @Override
    public final void apply(StyleBuilderContext styleBuilderContext) {
        // Passing the builder to the constructor attaches this style to it, so later calls on
        // bigPicture shape the posted notification. The big content title is cleared to null.
        Notification.BigPictureStyle bigPicture = new Notification.BigPictureStyle(styleBuilderContext.builder).setBigContentTitle(null);
        IconCompat pictureIcon = this.picture;
        Context context = styleBuilderContext.context;
        // From API 31 any icon type is passed on. Below 31, only a bitmap icon is used, and other
        // types leave no picture.
        if (pictureIcon != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                Api31Impl.setBigPictureIcon(bigPicture, pictureIcon.toIcon(context));
            } else if (pictureIcon.getType() == IconCompat.TYPE_BITMAP) {
                bigPicture = bigPicture.bigPicture(this.picture.getBitmap());
            }
        }
        if (this.bigLargeIconSet) {
            IconCompat largeIcon = this.bigLargeIcon;
            if (largeIcon == null) {
                bigPicture.bigLargeIcon((Bitmap) null);
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                Api23Impl.setBigLargeIcon(bigPicture, largeIcon.toIcon(context));
            } else if (largeIcon.getType() == IconCompat.TYPE_BITMAP) {
                bigPicture.bigLargeIcon(this.bigLargeIcon.getBitmap());
            } else {
                bigPicture.bigLargeIcon((Bitmap) null);
            }
        }
        // On API 31 and up, the picture is hidden in the collapsed view and no content description
        // is set.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            Api31Impl.showBigPictureWhenCollapsed(bigPicture, false);
            Api31Impl.setContentDescription(bigPicture, null);
        }
    }

    @Override
    public final String getClassName() {
        return "androidx.core.app.NotificationCompat$BigPictureStyle";
    }
}
