// Stand-in for Play In-App Review's service client (host: the Play Store); it has a connection only when the Play Store is installed.
package review;

import android.content.Context;

import playcore.PlayConnection;
import playcore.PlayCoreLogger;
import playcore.PlayStore;

public class ReviewService {
    public static final PlayCoreLogger logger = new PlayCoreLogger("ReviewService");

    public final String packageName;

    public final PlayConnection client;

    public ReviewService(Context context) {
        packageName = context.getPackageName();
        client = PlayStore.isInstalled(context) ? new PlayConnection(logger) : null;
    }
}
