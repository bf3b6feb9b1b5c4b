// Stand-in for ActivityCompat.requestPermissions' pre-API-23 runnable (library internal): reports the current grant state of each permission.
package dispatch;

import android.app.Activity;
import android.content.pm.PackageManager;

public final class PermissionRequestRunnable implements Runnable {
    private final String[] permissions;
    private final Activity activity;
    private final int requestCode;
    private final int mode;

    public PermissionRequestRunnable(String[] permissions, Activity activity, int requestCode, int mode) {
        this.permissions = permissions;
        this.activity = activity;
        this.requestCode = requestCode;
        this.mode = mode;
    }

    @Override
    public void run() {
        int[] grantResults = new int[permissions.length];
        PackageManager packageManager = activity.getPackageManager();
        String packageName = activity.getPackageName();
        for (int i = 0; i < permissions.length; i++) {
            grantResults[i] = packageManager.checkPermission(permissions[i], packageName);
        }
        activity.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
}
