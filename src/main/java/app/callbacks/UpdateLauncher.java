/*
 * Runnable that, when run, opens UpdateActivity from the stored MainActivity. The update details
 * captured at construction travel as intent extras. The keys latest_version, current_version,
 * update_url, force_update and changelog are what the receiving activity has to read.
 */
package app.callbacks;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.dranelio.app.MainActivity;
import com.dranelio.app.UpdateActivity;

public final class UpdateLauncher implements Runnable {

    public final MainActivity activity;

    public final String latestVersion;
    public final String currentVersion;
    public final String updateUrl;
    public final boolean forceUpdate;
    public final String changelog;

    public UpdateLauncher(MainActivity activity, String latestVersion, String currentVersion, String updateUrl, boolean
                                  forceUpdate, String changelog) {
        this.activity = activity;
        this.latestVersion = latestVersion;
        this.currentVersion = currentVersion;
        this.updateUrl = updateUrl;
        this.forceUpdate = forceUpdate;
        this.changelog = changelog;
    }

    @Override
    public void run() {
        Log.d("UpdateDebug", "Triggering UpdateActivity...");
        // Using the activity as the launching context keeps the new screen in the activity's task,
        // so no new-task flag is needed.
        Intent intent = new Intent(activity, UpdateActivity.class);
        intent.putExtra("latest_version", latestVersion);
        intent.putExtra("current_version", currentVersion);
        intent.putExtra("update_url", updateUrl);
        // Stored as a boolean extra, so the receiver must read it with getBooleanExtra.
        intent.putExtra("force_update", forceUpdate);
        intent.putExtra("changelog", changelog);
        activity.startActivity(intent);
    }
}
