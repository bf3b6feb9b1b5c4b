// Stand-in for ActivityCompat.Api23Impl.requestPermissions (library internal): asks the activity on API 23 and up.
package app.notify;

import android.app.Activity;

final class PermissionApi23 {
    static void requestPermissions(Activity activity, String[] permissions, int requestCode) {
        activity.requestPermissions(permissions, requestCode);
    }
}
