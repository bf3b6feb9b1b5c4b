/*
 * Requests runtime permissions for an activity, dropping POST_NOTIFICATIONS below API 33, the
 * level that added it. A null or empty entry throws IllegalArgumentException before anything is
 * requested. If nothing is dropped, the array is used as is. If every entry is dropped, no request
 * is made. Otherwise the remaining entries are copied, in order, into a shorter array. On API 23
 * and up the request goes to PermissionApi23; below that, a PermissionRequestRunnable is posted to
 * the main looper.
 */
package app.notify;

import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import androidx.appcompat.app.AppCompatActivity;

import androidx.core.content.ContextCompat;

import dispatch.PermissionRequestRunnable;

import java.util.Arrays;
import java.util.HashSet;

public abstract class PermissionRequester extends ContextCompat {
    public static void requestPermissions(AppCompatActivity activity, String[] permissions, int requestCode) {
        // Holds the indices of entries to drop. Duplicate POST_NOTIFICATIONS entries each add
        // their own index.
        HashSet skipped = new HashSet();
        int i = 0;
        while (i < permissions.length) {
            if (!TextUtils.isEmpty(permissions[i])) {
                // POST_NOTIFICATIONS is left out below API 33
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
                    if (TextUtils.equals(permissions[i], "android.permission.POST_NOTIFICATIONS")) {
                        skipped.add(Integer.valueOf(i));
                    }
                }
                i++;
            } else {
                throw new IllegalArgumentException("Permission request for permissions " + Arrays.toString(permissions) + " must not contain null or empty values");
            }
        }
        int size = skipped.size();
        // When nothing was skipped, filtered is the original array itself, so both branches below
        // pass the same entries.
        String[] filtered = size > 0 ? new String[permissions.length - size] : permissions;
        if (size <= 0) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                PermissionApi23.requestPermissions(activity, permissions, requestCode);
                return;
            } else {
                new Handler(Looper.getMainLooper()).post(new PermissionRequestRunnable(filtered, activity, requestCode, 1));
                return;
            }
        }
        // Every entry was dropped, for example only POST_NOTIFICATIONS on API 32, so the method
        // returns without a request or any callback.
        if (size == permissions.length) {
            return;
        }
        int next = 0;
        // Example below API 33: [CAMERA, POST_NOTIFICATIONS, RECORD_AUDIO] gives skipped {1} and a
        // filtered length of 2. The loop fills it as [CAMERA, RECORD_AUDIO].
        for (int j = 0; j < permissions.length; j++) {
            if (!skipped.contains(Integer.valueOf(j))) {
                filtered[next] = permissions[j];
                next++;
            }
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            PermissionApi23.requestPermissions(activity, filtered, requestCode);
        } else {
            new Handler(Looper.getMainLooper()).post(new PermissionRequestRunnable(filtered, activity, requestCode, 1));
        }
    }
}
