/*
 * Notification action built from a title and pending intent. It starts enabled and visible, with
 * an empty extras bundle and the app's ic_notification_action drawable as its icon.
 */
package app.notify;

import android.app.PendingIntent;
import android.os.Bundle;

import androidx.core.graphics.drawable.IconCompat;

import com.dranelio.app.R;

public final class NotificationAction {
    public final CharSequence title;
    public final PendingIntent actionIntent;
    public final Bundle extras;
    public boolean enabled;
    public int iconResId;
    public IconCompat icon;
    public final boolean visible;

    public NotificationAction(String title, PendingIntent pendingIntent) {
        IconCompat iconCompat = IconCompat.createWithResource(null, "", R.drawable.ic_notification_action);
        Bundle bundle = new Bundle();
        this.enabled = true;
        this.icon = iconCompat;
        // The type check guards getResId. For any icon that is not a resource, iconResId keeps its
        // default of 0.
        if (iconCompat.getType() == IconCompat.TYPE_RESOURCE) {
            this.iconResId = iconCompat.getResId();
        }
        // The title is not stored as given but passed through CharSequenceCompat.toCharSequence.
        this.title = CharSequenceCompat.toCharSequence(title);
        this.actionIntent = pendingIntent;
        this.extras = bundle;
        this.visible = true;
        this.enabled = true;
    }
}
