/*
 * Splash screen that animates its logo, app name, tagline and progress bar into view. It then
 * continues through an ActionRunnable that runs when the progress bar's fade ends. The animations
 * target alpha 1 (0.6 for the tagline), scale 1 and translation 0, so motion shows only if the
 * layout starts these views faded, scaled or offset. It also shows the installed version name read
 * from the package manager.
 */
package com.dranelio.app;

import app.tasks.ActionRunnable;

import android.os.Bundle;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AnticipateOvershootInterpolator;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

public final class SplashActivity extends AppCompatActivity {

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        ImageView logo = findViewById(R.id.splashLogo);
        TextView appName = findViewById(R.id.splashAppName);
        TextView tagline = findViewById(R.id.splashTagline);
        ProgressBar progress = findViewById(R.id.splashProgress);

        // The start delays stagger the sequence: the logo runs from 0 to 1000 ms, the name from
        // 400 to 1200 ms and the tagline from 600 to 1400 ms.
        logo.animate()
                .alpha(1f)
                .scaleX(1f)
                .scaleY(1f)
                .setDuration(1000)
                .setInterpolator(new AnticipateOvershootInterpolator())
                .start();

        appName.animate()
                .alpha(1f)
                .translationY(0)
                .setDuration(800)
                .setStartDelay(400)
                .setInterpolator(new AccelerateDecelerateInterpolator())
                .start();

        tagline.animate()
                .alpha(0.6f)
                .translationY(0)
                .setDuration(800)
                .setStartDelay(600)
                .setInterpolator(new AccelerateDecelerateInterpolator())
                .start();

        // Runs from 1000 to 1500 ms, after the logo settles. Only when this fade ends does
        // ActionRunnable run with 18 and this activity.
        progress.animate()
                .alpha(1f)
                .setDuration(500)
                .setStartDelay(1000)
                .withEndAction(new ActionRunnable(18, this))
                .start();

        // Dynamic version
        TextView version = findViewById(R.id.splashVersion);
        try {
            // Reads the installed versionName of this app's own package. Flag 0 requests no extra
            // package details.
            String versionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
            version.setText("Version " + versionName);
        } catch (android.content.pm.PackageManager.NameNotFoundException e) {
            // The checked NameNotFoundException is rethrown as an unchecked RuntimeException,
            // which ends onCreate with a crash.
            throw new RuntimeException(e);
        }
    }
}
