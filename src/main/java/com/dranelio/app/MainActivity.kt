package com.dranelio.app

import app.tasks.MultiTaskRunnable
import app.tasks.SwitchTaskRunnable

import playcore.ContextModule
import playcore.PlayCoreLogger

import adapters.ConsumerAdapter
import adapters.ReceiverCompat

import contracts.ResultContract

import appupdate.ManagerHolder
import appupdate.UpdateComponent
import appupdate.UpdateManager
import appupdate.UpdateInternal
import appupdate.UpdateRequest

import errors.TaskException

import listeners.CompletionListener

import review.ReviewFlowTask
import review.ReviewService

import codes.ReviewErrors

import com.google.android.gms.tasks.Tasks

import actions.ActivityRunnable

import app.dranelio.DelegateWrapper

import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.TaskExecutors
import com.google.android.gms.tasks.TaskCompletionSource

import location.LocationRunnable

import android.Manifest
import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.location.LocationManager
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.provider.Settings
import android.util.Log
import android.webkit.CookieManager
import android.webkit.JavascriptInterface
import android.webkit.ValueCallback
import android.webkit.WebSettings
import android.webkit.WebView
import android.widget.ProgressBar
import android.widget.Toast

import androidx.core.content.FileProvider

import app.callbacks.MainActivityCallback
import app.callbacks.DialogClickListener
import app.callbacks.WebViewTask
import app.callbacks.MainActivityAction
import app.callbacks.MainReceiver
import app.callbacks.MainWebViewClient
import app.callbacks.MainWebChromeClient
import app.callbacks.ActivityResultHandler

import com.google.android.gms.common.api.Status
import com.google.android.gms.internal.measurement.Q1
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationServices
import com.google.android.gms.location.LocationSettingsRequest
import com.google.android.gms.location.Priority
import com.google.firebase.messaging.FirebaseMessaging

import app.notify.PermissionRequester

import androidx.core.content.ContextCompat

import androidx.appcompat.app.AppCompatActivity

import java.io.File
import java.util.Locale
import java.util.concurrent.TimeUnit

import okhttp3.OkHttpClient
import okhttp3.Request

import org.json.JSONObject

class MainActivity : AppCompatActivity() {
    fun requestInAppReview() {
        // Falls back to the activity when applicationContext is null.
        val reviewService = ReviewService(applicationContext ?: this)
        val reviewManager = Q1(reviewService)
        val service = reviewManager.held as ReviewService
        val logger = ReviewService.logger
        logger.log("requestInAppReview (%s)", service.packageName)
        val reviewFlowTask: Task<Any?>
        if (service.client == null) {
            if (Log.isLoggable("PlayCore", Log.ERROR)) {
                Log.e(
                    "PlayCore",
                    PlayCoreLogger.formatMessage(
                        logger.prefix,
                        "Play Store app is either not installed or not the official version",
                        arrayOfNulls<Any>(0)
                    )
                )
            }
            val errorMessages = ReviewErrors.messages
            // If no message is registered for code -1, the detail is left empty and the formatted
            // error ends after the colon.
            val errorDetail = if (!errorMessages.containsKey(-1)) "" else
                errorMessages[-1] + " (https://developer.android.com/reference/com/google/android/play/core/review/model/ReviewErrorCode.html#" +
                        ReviewErrors.anchors[-1] + ")"
            val message = String.format(Locale.getDefault(), "Review Error(%d): %s", -1, errorDetail)
            reviewFlowTask = Tasks.forException(TaskException(Status(-1, message, null)))
        } else {
            val source = TaskCompletionSource<Any?>()
            val client = service.client
            val request = ReviewFlowTask(service, source, source, 0)
            synchronized(client.lock) {
                client.pendingSources.add(source)
                source.task.addOnCompleteListener(Q1(client, 15, source))
            }
            synchronized(client.lock) {
                // getAndIncrement counts every request. A previous value above zero only means a
                // connection already exists, so this branch just logs.
                if (client.connectionCount.getAndIncrement() > 0) {
                    val clientLogger = client.logger
                    if (Log.isLoggable("PlayCore", Log.DEBUG)) {
                        Log.d(
                            "PlayCore",
                            PlayCoreLogger.formatMessage(
                                clientLogger.prefix,
                                "Already connected to the service.",
                                arrayOfNulls<Any>(0)
                            )
                        )
                    }
                }
            }
            client.getHandler().post(ReviewFlowTask(client, source, request, 1))
            reviewFlowTask = source.task
        }
        reviewFlowTask.addOnCompleteListener(CompletionListener(reviewManager, 4, this))
    }

    lateinit var webView: WebView
    lateinit var progressBar: ProgressBar

    var photoPath: String? = null
    var filePathCallback: ValueCallback<Array<Uri>>? = null
    var cameraImageUri: Uri? = null
    val httpClient = OkHttpClient()
    val versionCheckUrl = "https://portal.example/api/version_check.php"
    private val locationReceiver = MainReceiver(this, 2)
    private val fcmReceiver = MainReceiver(this, 0)
    private val providersReceiver = MainReceiver(this, 1)


    /**
     * Every launcher is registered while the activity is being constructed. ActivityResultRegistry
     * rejects registration once the activity has reached STARTED, so none of these can move into
     * onCreate or later.
     */
    val pickImageLauncher = registerForActivityResult(ResultContract(3), MainActivityCallback(this, 4))

    init {
        registerForActivityResult(ResultContract(2), MainActivityCallback(this, 5))
    }

    val captureImageLauncher = registerForActivityResult(ResultContract(6), MainActivityCallback(this, 6))
    val filePickerLauncher = registerForActivityResult(ResultContract(1), MainActivityCallback(this, 7))
    val cameraPermissionLauncher = registerForActivityResult(ResultContract(4), MainActivityCallback(this, 8))
    private val permissionLauncher = registerForActivityResult(ResultContract(2), MainActivityCallback(this, 9))
    val settingsLauncher = registerForActivityResult(ResultContract(5), MainActivityCallback(this, 10))
    private val notificationLauncher = registerForActivityResult(ResultContract(4), MainActivityCallback(this, 0))

    override fun onBackPressed() {
        // Back first walks the WebView history and asks before exiting only when there is no page
        // left to go back to.
        if (webView.canGoBack()) {
            webView.goBack()
        } else {
            AlertDialog.Builder(this,R.style.FullscreenDialog)
                .setTitle("Exit Campus Portal")
                .setMessage("Are you sure you want to exit the app?")
                .setPositiveButton("Exit", DialogClickListener(this, 0))
                .setNegativeButton("Stay", null)
                .setCancelable(true)
                .show()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Check internet
        val connectivityManager = getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // On API 23+ only Wi-Fi, cellular or Ethernet transports count as online. An active
        // network on any other transport is treated as offline.
        val isConnected = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            val network = connectivityManager.activeNetwork
            val capabilities = network?.let { connectivityManager.getNetworkCapabilities(it) }
            capabilities?.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) == true ||
                    capabilities?.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) == true ||
                    capabilities?.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET) == true
        } else {
            connectivityManager.activeNetworkInfo?.isConnected == true
        }




        // This returns before setContentView, so webView stays uninitialized. onDestroy relies on
        // that to skip unregistering.
        if (!isConnected) {
            startActivity(Intent(this, NoInternetActivity::class.java))
            finish()
            return
        }

        // If connected -> continue normal flow

        // Track install time
        val sharedPref = getSharedPreferences("app_prefs", Context.MODE_PRIVATE)
        val installTime = sharedPref.getLong("install_time", 0L)
        val hasRated = sharedPref.getBoolean("has_rated", false)

        // A stored value of 0 means no launch has been recorded yet. The review prompt is
        // therefore never requested on the first launch.
        if (installTime == 0L) {
            // First launch -> store timestamp
            sharedPref.edit().putLong("install_time", System.currentTimeMillis()).apply()
        } else {
            // toDays truncates. After 47 hours this gives 1, so there is no prompt; it reaches 2
            // only at 48 hours.
            val daysInstalled = TimeUnit.MILLISECONDS.toDays(System.currentTimeMillis() - installTime)
            if (daysInstalled >= 2 && !hasRated) {
                requestInAppReview()
            }
        }

        setContentView(R.layout.activity_main)

        webView = findViewById(R.id.webview)
        progressBar = findViewById(R.id.progressBar)

        // WebView clients
        webView.webViewClient = MainWebViewClient(this)
        webView.webChromeClient = MainWebChromeClient(this)

        val settings: WebSettings = webView.settings
        settings.javaScriptEnabled = true
        settings.domStorageEnabled = true
        settings.databaseEnabled = true
        settings.allowFileAccess = true
        settings.allowContentAccess = true
        settings.mediaPlaybackRequiresUserGesture = false





        // Page scripts reach this bridge as the global object "Android".
        webView.addJavascriptInterface(JsBridge(), "Android")
        checkVersion()

        // Ask for missing permissions, otherwise go straight to the location settings check
        val permissions = arrayListOf(
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.CAMERA
        )
        // POST_NOTIFICATIONS exists only from API 33, so it is requested only there.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            permissions.add(Manifest.permission.POST_NOTIFICATIONS)
        }
        val missingPermissions = permissions.filter {
            ContextCompat.checkSelfPermission(this, it) != PackageManager.PERMISSION_GRANTED
        }
        // The location settings check is started here only when every permission is already
        // granted.
        if (missingPermissions.isNotEmpty()) {
            permissionLauncher.launch(missingPermissions.toTypedArray())
        } else {
            requestLocationSettings()
        }
        handleIntent(intent)

       FirebaseMessaging.getInstance().token
            .addOnCompleteListener(MainActivityCallback(this,2))

        // ---------------- Device ID ----------------
        val deviceId = Settings.Secure.getString(contentResolver, Settings.Secure.ANDROID_ID)

        val cookieManager = CookieManager.getInstance()
        cookieManager.setAcceptCookie(true)
        cookieManager.setAcceptThirdPartyCookies(webView, true)

        // Max-Age 31536000 seconds is 365 days × 86400, so the device_id cookie lasts one year.
        val cookieValue = "device_id=$deviceId; Domain=portal.example; Path=/; Max-Age=31536000"
        cookieManager.setCookie("portal.example", cookieValue)
        // Writes the cookie to persistent storage now, instead of waiting for the CookieManager's
        // own sync.
        cookieManager.flush()

        Log.d("DeviceID", "Set cookie: $cookieValue")

        // ---------------- Broadcast Receivers ----------------
        val locationFilter = IntentFilter("LocationUpdate")
        val fcmFilter = IntentFilter("com.dranelio.app.FCM_MESSAGE")
        val providerFilter = IntentFilter(LocationManager.PROVIDERS_CHANGED_ACTION)

        // ---------------- Register Receivers ----------------
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            ReceiverCompat.registerReceiver(this, locationReceiver, locationFilter)
            ReceiverCompat.registerReceiver(this, fcmReceiver, fcmFilter)
            registerReceiver(providersReceiver, providerFilter)
        } else {
            registerReceiver(locationReceiver, locationFilter)
            registerReceiver(fcmReceiver, fcmFilter)
            registerReceiver(providersReceiver, providerFilter)
        }

    }

    override fun onDestroy() {
        super.onDestroy()

        // Receivers are only registered once onCreate got past the connectivity check
        if (!::webView.isInitialized) return

        unregisterReceiver(locationReceiver)
        unregisterReceiver(fcmReceiver)
        unregisterReceiver(providersReceiver)
    }

    override fun onResume() {
        super.onResume()

        // Create or get the update manager
        val component = synchronized(ManagerHolder::class.java) {
            if (ManagerHolder.instance == null) {
                ManagerHolder.instance = UpdateComponent(ContextModule(getApplicationContext() ?: this, false))
            }
            ManagerHolder.instance
        }
        val updateManager = component.managerProvider.get() as UpdateManager
        val appPackageName = updateManager.context.packageName
        val logger = UpdateInternal.logger
        val service = updateManager.service
        val connection = service.connection

        // Request the update info, or fail right away when the service is unavailable
        val appUpdateInfoTask: Task<Any?>
        if (connection == null) {
            if (Log.isLoggable("PlayCore", Log.ERROR)) {
                Log.e("PlayCore", PlayCoreLogger.formatWithArgs(logger.prefix, "onError(%d)", arrayOf<Any>(-9)))
            }
            appUpdateInfoTask = Tasks.forException(TaskException(-9))
        } else {
            logger.log("requestUpdateInfo(%s)", appPackageName)
            val source = TaskCompletionSource<Any?>()
            val request = UpdateRequest(service, source, appPackageName, source)
            connection.getHandler().post(UpdateRequest(connection, source, source, request))
            appUpdateInfoTask = source.task
        }

        val listener = ActivityResultHandler(updateManager, this)

        // The listener is dispatched on the main thread, so it may touch views.
        appUpdateInfoTask.addOnSuccessListener(
            TaskExecutors.MAIN_THREAD,
            ConsumerAdapter(12, listener)
        )
    }


    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        handleIntent(intent)
    }

    private fun handleIntent(intent: Intent?) {
        val urlFromNotification = intent?.getStringExtra("url")

        // A notification URL is loaded only when it points at the portal host. Any other URL falls
        // through to the share handling below instead of being opened.
        if (!urlFromNotification.isNullOrEmpty() && isPortalUrl(urlFromNotification)) {
            webView.post (
                WebViewTask(this ,urlFromNotification , 0)
            )
            return
        }

        if (intent?.action == Intent.ACTION_SEND) {

            if (intent.type == "text/plain") {
                // EXTRA_TEXT may be missing, in which case null is posted.
                val text = intent.getStringExtra(Intent.EXTRA_TEXT)
                webView.post(
                    WebViewTask(this, text, 1)
                )
                return
            }


            if (intent.type?.startsWith("image/") == true) {

                // uri is null when EXTRA_STREAM is absent, and it is passed on unchanged.
                val uri =
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
                        intent.getParcelableExtra(Intent.EXTRA_STREAM, Uri::class.java)
                    else
                        @Suppress("DEPRECATION")
                        intent.getParcelableExtra<Uri>(Intent.EXTRA_STREAM)

                webView.post(MultiTaskRunnable(this, 15, uri))
            }
        }
    }





    private fun isPortalUrl(url: String): Boolean {
        val uri = Uri.parse(url)
        val scheme = uri.scheme?.lowercase(Locale.ROOT) ?: return false
        if (scheme != "https" && scheme != "http") return false
        val host = uri.host?.lowercase(Locale.ROOT) ?: return false
        val portalHost = Uri.parse(versionCheckUrl).host?.lowercase(Locale.ROOT) ?: return false
        // Accepts the portal host itself or any subdomain of it. The leading dot stops a
        // look-alike host from matching: "a.portal.example" passes, but "myportal.example" does
        // not, even though it ends with the same text.
        return host == portalHost || host.endsWith(".$portalHost")
    }

    fun openLoginPage() {
        webView.loadUrl("https://portal.example/login.php")

        // The notification permission is requested with code 102 after the login page starts
        // loading, and only on API 33+ when it is not yet granted.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU &&
            ContextCompat.checkSelfPermission(this, Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED) {
            PermissionRequester.requestPermissions(
                this,
                arrayOf(Manifest.permission.POST_NOTIFICATIONS),
                102
            )
        }
    }

    fun checkVersion() {
        val url = "$versionCheckUrl?app=parent-staff"
        val request = Request.Builder().url(url).build()

        // enqueue is asynchronous, so onCreate does not wait for the version check.
        httpClient.newCall(request).enqueue(DelegateWrapper(this))
    }

    fun requestLocationSettings() {
        // 5000 is the desired update interval in milliseconds.
        val locationRequest = LocationRequest.Builder(Priority.PRIORITY_HIGH_ACCURACY, 5000)
            .build()

        val locationSettingsRequestBuilder = LocationSettingsRequest.Builder()
            .addLocationRequest(locationRequest)
        val settingsClient = LocationServices.getSettingsClient(this)
        val task = settingsClient.checkLocationSettings(locationSettingsRequestBuilder.build())

        task.addOnSuccessListener(
            TaskExecutors.MAIN_THREAD,
            ConsumerAdapter(13, ActivityResultHandler(this, 1))
        )

        task.addOnFailureListener(MainActivityCallback(this,1))
    }
    fun sendEventToWeb(event: String, data: JSONObject?) {
        webView.post (
            SwitchTaskRunnable(data, event, this, 7)
        )
    }
    fun createImageFile(): File? {
        // The timestamp has one-second resolution. createTempFile adds its own random part to the
        // name, so two photos taken in the same second still get separate files.
        val timeStamp = java.text.SimpleDateFormat("yyyyMMdd_HHmmss", java.util.Locale.getDefault())
            .format(java.util.Date())
        // getExternalFilesDir can return null. createTempFile then falls back to the system temp
        // directory.
        val storageDir = getExternalFilesDir(Environment.DIRECTORY_PICTURES)
        // Returns null if the file cannot be created. photoPath is updated only when creation
        // succeeds.
        return try {
            File.createTempFile("JPEG_${timeStamp}_", ".jpg", storageDir).apply {
                photoPath = absolutePath
            }
        } catch (e: Exception) {
            null
        }
    }

    /**
     * WebView calls these methods on a background thread, not the UI thread, so each one hops to
     * the UI thread before doing any work.
     */
    inner class JsBridge {

        @JavascriptInterface
        fun openCamera() {
            runOnUiThread(MainActivityAction(this@MainActivity, 1))
        }

        @JavascriptInterface
        fun pickFromGallery() {
            runOnUiThread(MainActivityAction(this@MainActivity, 5))
        }

        @JavascriptInterface
        fun getLocation() {
                  runOnUiThread( LocationRunnable(0, this@MainActivity) )
        }

        @JavascriptInterface
        fun startLocation() {
            runOnUiThread( LocationRunnable(1, this@MainActivity))
        }

        @JavascriptInterface
        fun stopLocation() {
            runOnUiThread( LocationRunnable(2, this@MainActivity))
        }

        @JavascriptInterface
        fun getFcmToken() {
            runOnUiThread(MainActivityAction(this@MainActivity, 4))
        }

        @JavascriptInterface
        fun askForRating() {
            runOnUiThread(MainActivityAction(this@MainActivity, 3))
        }

        @JavascriptInterface
        fun checkForUpdates() {
            runOnUiThread(MainActivityAction(this@MainActivity, 2))
        }
        @JavascriptInterface
        fun shareData(jsonString: String) {
            runOnUiThread(WebViewTask(jsonString, this@MainActivity))
        }

        @JavascriptInterface
        fun openNativeAttendance(teacherId: String, userRole: Int) {
            runOnUiThread(ActivityRunnable(this@MainActivity, teacherId, userRole, 3))
        }
        @JavascriptInterface
        fun shareWhatsApp(text: String, base64Image: String?) {
            runOnUiThread(SwitchTaskRunnable(this@MainActivity, text, base64Image, 8))
        }
    }

    fun showToast(msg: String?) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show()
    }
    companion object{
        fun shareContent(
            activity: MainActivity,
            text: String,
            imagePath: String?
        ) {
            val intent = Intent(Intent.ACTION_SEND)
            intent.type = if (imagePath != null) "image/*" else "text/plain"
            intent.putExtra(Intent.EXTRA_TEXT, text)

            if (imagePath != null) {
                // The authority string must match the FileProvider declared for the app, or
                // getUriForFile throws.
                val uri = FileProvider.getUriForFile(
                    activity,
                    "com.dranelio.app.fileprovider",
                    File(imagePath)
                )
                intent.putExtra(Intent.EXTRA_STREAM, uri)
                // The receiving app needs this grant to read the content URI.
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            }

            activity.startActivity(Intent.createChooser(intent, "Share via"))
        }

    }
}
