/*
 * Shows the offline screen. Its retry button tests the active network again and, once one is
 * usable, reopens MainActivity and closes this screen. While the test fails, each tap leaves the
 * screen as it is.
 */
package com.dranelio.app

import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Build
import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AppCompatActivity

class NoInternetActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_no_internet)

        findViewById<View>(R.id.btnRetry).setOnClickListener {
            // Same test as MainActivity's; offline, the screen stays.
            if (isConnected()) {
                // FLAG_ACTIVITY_CLEAR_TOP closes any activities above an existing MainActivity in
                // this task, so retrying does not pile a new portal on top of old screens.
                startActivity(Intent(this, MainActivity::class.java).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP))
                finish()
            }
        }
    }

    private fun isConnected(): Boolean {
        val connectivityManager = getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // On API 23 and later only the transport type is checked. A network that has Wi-Fi,
        // cellular or ethernet counts as connected, any other transport alone counts as offline,
        // and no active network gives false.
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            val capabilities = connectivityManager.activeNetwork?.let { connectivityManager.getNetworkCapabilities(it) }
            capabilities?.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) == true ||
                    capabilities?.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) == true ||
                    capabilities?.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET) == true
        } else {
            // Older releases use NetworkInfo.isConnected instead; a null active network gives
            // false here as well.
            connectivityManager.activeNetworkInfo?.isConnected == true
        }
    }
}
