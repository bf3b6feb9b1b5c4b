package host

import android.app.Activity
import android.app.Application
import android.app.DownloadManager
import android.app.Notification
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.location.Location
import android.location.LocationManager
import android.net.ConnectivityManager
import android.net.Uri
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.EditText
import android.widget.TextView
import org.robolectric.RuntimeEnvironment
import org.json.JSONObject
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.io.PrintStream
import java.net.URL
import java.util.concurrent.TimeUnit

/**
 * The host's part of a phone, under Robolectric: launches the manifest's launcher activity, follows
 * every activity the app starts, takes the user's actions one a line and prints the screen after
 * each. It does what Android, the user and the outside world would do, and nothing of the app's.
 *
 * Actions:
 *   tap ID|"text"            click a view by id name (app or android:id) or by its text; dialogs first
 *   type ID TEXT             type into a text field
 *   back                     the back key
 *   js METHOD [ARG...]       the page calls Android.METHOD(ARGS) on the WebView's bridge; a method with one
 *                            parameter takes the rest of the line, else a "double-quoted" argument may hold spaces
 *   link URL                 the user taps a link to URL on the page ($FILES in any action: the app's external files dir);
 *                            the page loaded enters the WebView's history, and fails to load without a network
 *   page-camera              the page asks for the camera (getUserMedia); prints what the app grants
 *   choose-file [multiple]   the page's <input type=file> opens the file chooser; prints what it gets
 *   location LAT LNG         a location fix from the GPS
 *   gps on|off               the GPS switch
 *   network on|off           the device's network
 *   servers off|on           the stub servers can't be reached from the app (off) or can again (on)
 *   push JSON                a push message {"title":..,"body":..,"data":{..}}
 *   tap-notification         open the latest notification
 *   frame FILE               the camera sees the image FILE
 *   grant | deny             answer the pending permission request
 *   result OK|CANCELED [URI...]  the result of the activity last started for a result
 *   install PACKAGE          install another app (com.whatsapp, com.whatsapp.w4b: sharing and WhatsApp links;
 *                            com.android.vending, com.android.dialer, ...)
 *   share-text TEXT | share-image URI   another app shares into this one
 *   download progress PERCENT | download complete | download fail   the system's download manager
 *   update-in-progress       the Play Store has an app update in progress
 *   days-installed N         the app was installed N days ago (app_prefs install_time)
 *   wait MS                  let MS milliseconds pass
 *   launch                   the user opens the app again from the launcher
 *   log TAG                  print the lines the app logged under TAG since the last look
 *   prefs NAME               print the app's shared preferences NAME
 *   shot FILE                write a PNG of the screen
 */
class Host(private val out: PrintStream = System.out) {
    val app: Application = RuntimeEnvironment.getApplication()
    private val stack = ArrayList<ActivityController<out Activity>>()
    private var toastCount = 0
    private var lastUrl: String? = null
    private var permissionRequest: Intent? = null
    private var external: Intent? = null
    private var sender: Any? = null
    private var senderPending = false
    private val logSeen = HashMap<String, Int>()

    val top: Activity? get() = stack.lastOrNull()?.get()

    // A phone has an ANDROID_ID; Robolectric leaves it unset.
    init { android.provider.Settings.Secure.putString(app.contentResolver, android.provider.Settings.Secure.ANDROID_ID, "3f9a1c7e52b04d68") }

    fun open(intent: Intent) {
        start(intent)
        settle()
    }

    fun launch() {
        // Animations take their real time, as on a phone with the default animator scale.
        org.robolectric.shadows.ShadowChoreographer.setPaused(true)
        val main = app.packageManager.getLaunchIntentForPackage(app.packageName)
            ?: Intent(Intent.ACTION_MAIN).setPackage(app.packageName)
        start(main)
        settle()
    }

    fun run(lines: Iterable<String>) {
        for (line in lines) {
            if (line.isBlank() || line.startsWith("#")) continue
            out.println("> $line")
            act(line.trim())
            show()
        }
    }

    fun act(line: String) {
        val words = line.replace("\$FILES", app.getExternalFilesDir(null)!!.path).split(Regex("\\s+"), limit = 2)
        val rest = words.getOrElse(1) { "" }
        when (words[0]) {
            "tap" -> click(rest)
            "type" -> rest.split(" ", limit = 2).let { (find(it[0]) as EditText).setText(it.getOrElse(1) { "" }) }
            "back" -> top?.onBackPressed()
            "js" -> js(rest)
            "link" -> link(rest)
            "choose-file" -> chooseFile(rest == "multiple")
            "page-camera" -> pageCamera()
            "location" -> rest.split(" ").let { fix(it[0].toDouble(), it[1].toDouble()) }
            "gps" -> gps(rest == "on")
            "network" -> network(rest == "on")
            "servers" -> StubServers.reachable(rest == "on")
            "push" -> push(JSONObject(rest))
            "tap-notification" -> tapNotification()
            "frame" -> camera.Device.show(BitmapFactory.decodeFile(rest))
            "grant" -> answerPermission(true)
            "deny" -> answerPermission(false)
            "result" -> result(rest)
            "install" -> install(rest)
            "share-text" -> start(Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, rest).setPackage(app.packageName))
            "share-image" -> start(Intent(Intent.ACTION_SEND).setType("image/jpeg").putExtra(Intent.EXTRA_STREAM, Uri.parse(rest)).setPackage(app.packageName))
            "download" -> download(rest)
            "update-in-progress" -> playcore.PlayStore.updateInProgress = true
            "days-installed" -> app.getSharedPreferences("app_prefs", Context.MODE_PRIVATE).edit()
                .putLong("install_time", System.currentTimeMillis() - TimeUnit.DAYS.toMillis(rest.toLong())).commit()
            "wait" -> pass(rest.toLong())
            "launch" -> launch()
            "log" -> org.robolectric.shadows.ShadowLog.getLogsForTag(rest).let { lines ->
                lines.drop(logSeen.put(rest, lines.size) ?: 0).forEach { out.println("  log: ${it.msg}${it.throwable?.let { t -> " / $t" } ?: ""}") } }
            "prefs" -> out.println("  prefs: ${app.getSharedPreferences(rest, Context.MODE_PRIVATE).all.toSortedMap()}")
            "shot" -> shot(File(rest))
            else -> out.println("? unknown action ${words[0]}")
        }
        settle()
    }

    // ---------------- activities ----------------

    private fun start(intent: Intent) {
        val component = intent.component ?: app.packageManager.resolveActivity(intent, 0)?.activityInfo
            ?.takeIf { it.packageName == app.packageName }?.let { android.content.ComponentName(it.packageName, it.name) }
        if (intent.action == PackageManager.ACTION_REQUEST_PERMISSIONS) {
            permissionRequest = intent
            out.println("asks permissions: ${intent.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES)!!.joinToString()}")
            return
        }
        if (component == null || component.packageName != app.packageName) {
            external = intent
            out.println("started outside the app: ${describe(intent)}")
            return
        }
        @Suppress("UNCHECKED_CAST")
        val cls = Class.forName(component.className) as Class<out Activity>
        // FLAG_ACTIVITY_SINGLE_TOP with the same activity on top: Android hands that one the intent.
        if (intent.flags and Intent.FLAG_ACTIVITY_SINGLE_TOP != 0 && top?.javaClass == cls && top?.isFinishing == false)
            return run { stack.last().pause().newIntent(intent).resume() }
        stack.lastOrNull()?.let { if (!it.get().isFinishing) it.pause().stop() }
        stack.add(Robolectric.buildActivity(cls, intent.setComponent(component)).setup())
    }

    /** Runs what is due on the main thread, lets the app's background work land, follows started activities. */
    fun settle() {
        repeat(6) {
            shadowOf(Looper.getMainLooper()).idleFor(25, TimeUnit.MILLISECONDS)
            Thread.sleep(25)
            follow()
        }
    }

    private fun follow() {
        while (true) {
            val intent = shadowOf(app).nextStartedActivity ?: break
            start(intent)
        }
        top?.let { shadowOf(it).lastIntentSenderRequest }?.takeIf { it !== sender }?.let {
            sender = it
            senderPending = true
            external = null
            out.println("started an intent sender for a result: ${describe(it.fillInIntent ?: Intent())}")
        }
        while (stack.isNotEmpty() && stack.last().get().isFinishing) {
            stack.removeAt(stack.size - 1).pause().stop().destroy()
            stack.lastOrNull()?.restart()?.resume()
        }
    }

    fun pass(ms: Long) {
        var left = ms
        while (left > 0) {
            val step = minOf(left, 100)
            shadowOf(Looper.getMainLooper()).idleFor(step, TimeUnit.MILLISECONDS)
            Thread.sleep(20)
            follow()
            left -= step
        }
    }

    // ---------------- the user ----------------

    private fun roots(): List<View> = listOfNotNull(dialog()?.window?.decorView, top?.window?.decorView)

    /** The dialog on screen: the latest one showing whose activity is on top. */
    private fun dialog() = ShadowDialog.getShownDialogs().lastOrNull { it.isShowing && activityOf(it.context) === top }

    private fun activityOf(context: Context?): Activity? = context as? Activity ?: (context as? android.content.ContextWrapper)?.let { activityOf(it.baseContext) }

    fun find(name: String): View? {
        val text = name.removeSurrounding("\"").takeIf { name.startsWith("\"") }
        for (root in roots()) {
            if (text != null) views(root).firstOrNull { it is TextView && it.isShown && it.text.toString() == text }?.let { return it }
            else {
                val id = app.resources.getIdentifier(name, "id", app.packageName).takeIf { it != 0 }
                    ?: app.resources.getIdentifier(name, "id", "android")
                if (id != 0) root.findViewById<View>(id)?.let { return it }
            }
        }
        return null
    }

    private fun click(name: String) {
        val view = find(name)
        if (view == null) out.println("no view $name") else view.performClick()
    }

    private fun js(call: String) {
        val name = call.substringBefore(" ")
        val rest = call.substringAfter(" ", "")
        val web = webView()
            ?: return out.println("no WebView on screen")
        val bridge = shadowOf(web).getJavascriptInterface("Android")
        val methods = bridge.javaClass.methods.filter { it.name == name }
        // A method with one parameter takes the rest of the line; else a double-quoted argument may hold spaces.
        val words = if (methods.any { it.parameterCount == 1 }) listOf(rest)
            else Regex("\"([^\"]*)\"|\\S+").findAll(rest).map { it.groups[1]?.value ?: it.value }.toList()
        val method = methods.first { it.parameterCount == words.size }
        val args = method.parameterTypes.mapIndexed { i, type ->
            val word = words[i]
            if (type == Int::class.javaPrimitiveType) word.toInt() else word.takeIf { it != "null" }
        }
        method.invoke(bridge, *args.toTypedArray())
    }

    private fun chooseFile(multiple: Boolean) {
        val web = webView()
            ?: return out.println("no WebView on screen")
        val params = object : android.webkit.WebChromeClient.FileChooserParams() {
            override fun getMode() = if (multiple) MODE_OPEN_MULTIPLE else MODE_OPEN
            override fun getAcceptTypes() = arrayOf("*/*")
            override fun isCaptureEnabled() = false
            override fun getTitle(): CharSequence? = null
            override fun getFilenameHint(): String? = null
            override fun createIntent() = Intent(Intent.ACTION_GET_CONTENT)
        }
        shadowOf(web).webChromeClient.onShowFileChooser(web, android.webkit.ValueCallback<Array<Uri>?> {
            out.println("  page's file chooser got: ${it?.joinToString()}")
        }, params)
    }

    private fun pageCamera() {
        val web = webView()
            ?: return out.println("no WebView on screen")
        shadowOf(web).webChromeClient.onPermissionRequest(object : android.webkit.PermissionRequest() {
            override fun getOrigin() = Uri.parse(web.url)
            override fun getResources() = arrayOf(RESOURCE_VIDEO_CAPTURE)
            override fun grant(resources: Array<String>) = out.println("  page's camera request granted: ${resources.joinToString()}")
            override fun deny() = out.println("  page's camera request denied")
        })
    }

    private fun link(url: String) {
        val web = webView()
            ?: return out.println("no WebView on screen")
        if (!web.webViewClient.shouldOverrideUrlLoading(web, mainFrame(url))) web.loadUrl(url)
    }

    private fun answerPermission(granted: Boolean) {
        val activity = top ?: return
        val request = permissionRequest ?: return out.println("no permission request pending")
        permissionRequest = null
        val permissions = request.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES)!!
        if (granted) shadowOf(app).grantPermissions(*permissions) else shadowOf(app).denyPermissions(*permissions)
        val results = IntArray(permissions.size) { if (granted) PackageManager.PERMISSION_GRANTED else PackageManager.PERMISSION_DENIED }
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, Intent()
            .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, permissions)
            .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, results))
    }

    private fun result(rest: String) {
        val activity = top ?: return
        val words = rest.split(" ").filter { it.isNotEmpty() }
        val code = if (words.firstOrNull() == "OK") Activity.RESULT_OK else Activity.RESULT_CANCELED
        val uris = words.drop(1).map(Uri::parse)
        val data = when {
            uris.size == 1 -> Intent().setData(uris[0])
            uris.size > 1 -> Intent().apply {
                clipData = android.content.ClipData.newRawUri("", uris[0]).also { clip -> uris.drop(1).forEach { clip.addItem(android.content.ClipData.Item(it)) } }
            }
            else -> null
        }
        val request = external
        val fromSender = senderPending
        external = null
        senderPending = false
        when {
            request != null -> shadowOf(activity).receiveResult(request, code, data)
            fromSender -> shadowOf(activity).callOnActivityResult(shadowOf(activity).lastIntentSenderRequest.requestCode, code, data)
            else -> out.println("no activity was started for a result")
        }
    }

    // ---------------- the device and the world ----------------

    private val locationManager get() = app.getSystemService(Context.LOCATION_SERVICE) as LocationManager

    private fun fix(lat: Double, lng: Double) {
        val location = Location(LocationManager.GPS_PROVIDER).apply {
            latitude = lat; longitude = lng; accuracy = 5f; time = System.currentTimeMillis()
            elapsedRealtimeNanos = android.os.SystemClock.elapsedRealtimeNanos()
        }
        shadowOf(locationManager).simulateLocation(location)
    }

    fun gps(on: Boolean) {
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, on)
    }

    fun network(on: Boolean) {
        val cm = app.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        shadowOf(cm).setDefaultNetworkActive(on)
        if (!on) shadowOf(cm).setActiveNetworkInfo(null)
        else shadowOf(cm).setActiveNetworkInfo(org.robolectric.shadows.ShadowNetworkInfo.newInstance(
            android.net.NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, android.net.NetworkInfo.State.CONNECTED))
    }

    fun install(pkg: String) {
        shadowOf(app.packageManager).installPackage(PackageInfo().apply {
            packageName = pkg
            applicationInfo = android.content.pm.ApplicationInfo().apply { packageName = pkg }
        })
        val view = { scheme: String -> android.content.IntentFilter(Intent.ACTION_VIEW).apply { addCategory(Intent.CATEGORY_DEFAULT); addDataScheme(scheme) } }
        val filters = when (pkg) {
            // WhatsApp takes shares and opens its links: whatsapp:, and https on wa.me and api.whatsapp.com.
            "com.whatsapp", "com.whatsapp.w4b" -> listOf(
                android.content.IntentFilter(Intent.ACTION_SEND).apply { addDataType("text/plain"); addDataType("image/*") },
                view("whatsapp"), view("https").apply { addDataAuthority("wa.me", null); addDataAuthority("api.whatsapp.com", null) })
            "com.android.vending" -> listOf(view("market"))
            "com.android.dialer" -> listOf(view("tel"))
            else -> return
        }
        val component = android.content.ComponentName(pkg, "$pkg.Main")
        shadowOf(app.packageManager).addActivityIfNotPresent(component)
        filters.forEach { shadowOf(app.packageManager).addIntentFilterForActivity(component, it) }
    }

    private fun push(message: JSONObject) {
        val intent = Intent("com.google.firebase.MESSAGING_EVENT")
        message.optJSONObject("data")?.let { data -> data.keys().forEach { intent.putExtra(it, data.getString(it)) } }
        message.optString("title").takeIf { it.isNotEmpty() }?.let { intent.putExtra("gcm.notification.title", it) }
        message.optString("body").takeIf { it.isNotEmpty() }?.let { intent.putExtra("gcm.notification.body", it) }
        Robolectric.buildService(com.dranelio.app.PortalMessagingService::class.java, intent).create().startCommand(0, 1)
    }

    private fun tapNotification() {
        val nm = app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        val notification: Notification = shadowOf(nm).allNotifications.maxByOrNull { it.`when` } ?: return out.println("no notification")
        start(shadowOf(notification.contentIntent).savedIntent)
    }

    private fun download(rest: String) {
        val dm = app.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager
        val id = dm.query(DownloadManager.Query()).use { c -> generateSequence { if (c.moveToNext()) c.getLong(0) else null }.maxOrNull() }
        val request = id?.let { shadowOf(dm).getRequest(it) } ?: return out.println("no download")
        val shadow = shadowOf(request)
        val words = rest.split(" ")
        when (words[0]) {
            "progress" -> {
                shadow.totalSize = 1000; shadow.bytesSoFar = words[1].toLong() * 10
                shadow.status = DownloadManager.STATUS_RUNNING
            }
            "fail" -> shadow.status = DownloadManager.STATUS_FAILED
            "complete" -> {
                val bytes = URL(shadow.uri.toString()).readBytes()
                File(shadow.destination.path!!).apply { parentFile?.mkdirs() }.writeBytes(bytes)
                shadow.totalSize = bytes.size.toLong(); shadow.bytesSoFar = bytes.size.toLong()
                shadow.status = DownloadManager.STATUS_SUCCESSFUL
                app.sendBroadcast(Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id))
            }
        }
    }

    // ---------------- the screen ----------------

    fun texts(root: View?): List<String> = if (root == null) emptyList() else
        views(root).filter { it is TextView && it.isShown && it.text.isNotEmpty() && it.getGlobalVisibleRect(android.graphics.Rect()) }.map { (it as TextView).text.toString() }

    fun show() {
        val activity = top
        out.println("  activity: ${activity?.javaClass?.simpleName}")
        out.println("  texts: ${texts(activity?.window?.decorView).joinToString(" | ")}")
        dialog()?.let {
            out.println("  dialog: ${texts(it.window?.decorView).joinToString(" | ")}")
        }
        if (ShadowToast.shownToastCount() != toastCount) {
            toastCount = ShadowToast.shownToastCount()
            out.println("  toast: ${ShadowToast.getTextOfLatestToast()}")
        }
        val web = webView()
        if (web != null) {
            val shadow = shadowOf(web)
            if (web.url != lastUrl) { lastUrl = web.url; out.println("  url: $lastUrl") }
            (shadow as PageWebView).scripts.apply { forEach { out.println("  script: $it") }; clear() }
        }
    }

    fun shot(file: File) {
        val root = dialog()?.window?.decorView ?: top?.window?.decorView ?: return
        val base = top!!.window.decorView
        val bitmap = Bitmap.createBitmap(maxOf(base.width, 1), maxOf(base.height, 1), Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        base.draw(canvas)
        if (root !== base) {
            canvas.translate((base.width - root.width) / 2f, (base.height - root.height) / 2f)
            root.draw(canvas)
        }
        file.absoluteFile.parentFile?.mkdirs()
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        out.println("  wrote ${file.path}")
    }

    private fun webView() = top?.let { views(it.window.decorView).firstOrNull { v -> v is WebView } } as WebView?

    private fun views(root: View): List<View> =
        listOf(root) + if (root is ViewGroup) (0 until root.childCount).flatMap { views(root.getChildAt(it)) } else emptyList()

    private fun describe(intent: Intent): String = buildString {
        append(intent.action)
        intent.data?.let { append(" ").append(it) }
        intent.type?.let { append(" type=").append(it) }
        intent.`package`?.let { append(" package=").append(it) }
        intent.extras?.keySet()?.forEach { append(" ").append(it).append("=").append(printable(intent.extras!!.get(it))) }
    }

    private fun printable(value: Any?): Any? = when (value) {
        is Intent -> "{${describe(value)}}"
        is Array<*> -> value.joinToString(prefix = "[", postfix = "]") { printable(it).toString() }
        else -> value
    }
}
