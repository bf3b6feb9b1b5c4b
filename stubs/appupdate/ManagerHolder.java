// Stand-in for Play In-App Updates' component holder (AppUpdateManagerFactory's singleton).
package appupdate;

public class ManagerHolder {
    public static UpdateComponent instance;
}
