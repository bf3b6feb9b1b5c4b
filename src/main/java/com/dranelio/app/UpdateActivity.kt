/*
 * Shows an update offer built from intent extras: the versions, the changelog, the download url
 * and the force flag. The Update and Close buttons get UpdateClickListener modes 0 and 1, and a
 * mode-1 AppBroadcastReceiver listens for DownloadManager's download-complete broadcast while the
 * activity exists. The listeners and the receiver are given this activity, whose views, updateUrl
 * and downloadId are public.
 */
package com.dranelio.app

import android.app.DownloadManager
import android.content.IntentFilter
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import app.callbacks.UpdateClickListener
import app.dranelio.AppBroadcastReceiver

class UpdateActivity : AppCompatActivity() {

    lateinit var btnUpdateNow: Button
    lateinit var progressContainer: View
    lateinit var progressIndicator: ProgressBar
    lateinit var percentText: TextView
    lateinit var statusText: TextView
    var updateUrl: String = ""
    /**
     * Holds -1L until something stores a download id here.
     */
    var downloadId: Long = -1L

    /**
     * Created together with the activity. It is registered in onCreate and removed in onDestroy,
     * so each registration has exactly one matching removal.
     */
    private val downloadReceiver = AppBroadcastReceiver(1, this)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_update)

        btnUpdateNow = findViewById(R.id.btnUpdateNow)
        progressContainer = findViewById(R.id.progressContainer)
        progressIndicator = findViewById(R.id.progressIndicator)
        percentText = findViewById(R.id.percentText)
        statusText = findViewById(R.id.statusText)

        // A missing url becomes an empty string, not null.
        updateUrl = intent.getStringExtra("update_url") ?: ""
        // A missing version extra shows as "Current version: null", because string templates print
        // null as "null".
        findViewById<TextView>(R.id.currentVersionText).text = "Current version: ${intent.getStringExtra("current_version")}"
        findViewById<TextView>(R.id.latestVersionText).text = "Latest version: ${intent.getStringExtra("latest_version")}"
        findViewById<TextView>(R.id.changelogText).text = intent.getStringExtra("changelog")

        btnUpdateNow.setOnClickListener(UpdateClickListener(this, 0))
        val btnClose = findViewById<View>(R.id.btnClose)
        btnClose.setOnClickListener(UpdateClickListener(this, 1))
        // With force_update true the Close button is removed from the layout, so Update is the
        // only button left.
        if (intent.getBooleanExtra("force_update", false)) {
            btnClose.visibility = View.GONE
        }

        // Registered here and not in onStart, so a completed download is still heard while the
        // activity is stopped but not yet destroyed.
        registerReceiver(downloadReceiver, IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE))
    }

    override fun onDestroy() {
        super.onDestroy()
        // unregisterReceiver throws IllegalArgumentException for a receiver that is not
        // registered, so this relies on the registration made in onCreate.
        unregisterReceiver(downloadReceiver)
    }
}
