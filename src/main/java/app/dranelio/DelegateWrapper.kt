/*
 * Adapts one target object to many callback interfaces, with each method casting target to the
 * single type it works on, so an instance serves only the callbacks that match what it was built
 * with. The constructors set target to a TaskCompletionSource, a ResultHandler over a
 * ViewModelStore, a ContentInfo builder, or any object passed in; the one taking only an Int
 * leaves it null. The methods cover menu and popup callbacks, window insets, swipe dismissal,
 * ContentInfo building, measurement logging and session tracking, an HTTP update check, and
 * face-detector event logging. A call whose cast does not match target throws ClassCastException.
 */
package app.dranelio

import accessibility.ViewCommand
import app.callbacks.UpdateLauncher
import common.DispatchRunnable
import common.FaceOptionsBuilder
import compat.ContentInfoApi
import androidx.appcompat.view.menu.MenuBuilder
import androidx.appcompat.view.menu.MenuItemImpl
import androidx.appcompat.view.menu.MenuPresenter
import androidx.appcompat.view.menu.SubMenuBuilder
import java.util.concurrent.CountDownLatch
import com.google.android.gms.tasks.TaskCompletionSource
import com.google.android.gms.tasks.OnSuccessListener
import androidx.core.view.OnApplyWindowInsetsListener
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import enums.EnumIndex
import executors.BackgroundExecutor
import extras.EmptyExtras
import logging.EventEnvelope
import menu.CascadingPopup
import menu.PopupInfo
import pager.PageListener
import records.EventRecord
import support.ResultHandler
import util.VersionLookup
import viewcompat.ContentBuilder
import viewcompat.ContentPayload
import viewcompat.PlatformContentPayload
import widget.ActionPresenter
import widget.ItemHoverListener
import widget.ItemListener
import widget.ToolbarMenuCallback

import android.app.ActivityManager
import android.app.Service
import android.content.ClipData
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.SystemClock
import android.text.TextUtils
import android.util.Log
import android.view.ContentInfo
import android.view.MenuItem
import android.view.View

import androidx.appcompat.widget.ActionMenuView
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStore

import com.google.android.gms.internal.mlkit_vision_face_bundled.ClassificationMode
import com.google.android.gms.internal.mlkit_vision_face_bundled.ContourMode
import com.google.android.gms.internal.mlkit_vision_face_bundled.DetectorOptions
import com.google.android.gms.internal.mlkit_vision_face_bundled.FaceDetectorLogger
import com.google.android.gms.internal.mlkit_vision_face_bundled.LandmarkMode
import com.google.android.gms.internal.mlkit_vision_face_bundled.LogEvent
import com.google.android.gms.internal.mlkit_vision_face_bundled.LoggedFaceOptions
import com.google.android.gms.internal.mlkit_vision_face_bundled.PerformanceMode
import com.google.android.gms.internal.mlkit_vision_face_bundled.RecordPayload
import com.google.android.gms.internal.mlkit_vision_face_bundled.s5
import com.google.android.material.behavior.SwipeDismissBehavior
import com.dranelio.app.MainActivity

import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response

import org.json.JSONObject

import java.io.IOException
import java.util.Objects
import java.util.concurrent.TimeUnit

class DelegateWrapper : EventReporter, OnSuccessListener<Any?>, OnApplyWindowInsetsListener, ViewCommand, Callback, PageListener,
    ItemHoverListener, MenuPresenter.Callback, MenuBuilder.Callback, ItemListener, ContentBuilder {
    @JvmField
    var target: Any? = null

    constructor() {
        target = TaskCompletionSource<Any?>()
    }

    constructor(target: Any?) {
        this.target = target
    }

    constructor(store: ViewModelStore, factory: ViewModelProvider.Factory) {
        target = ResultHandler(store, factory, EmptyExtras.INSTANCE)
    }

    constructor(clip: ClipData, source: Int) {
        target = ContentInfoApi.newBuilder(clip, source)
    }

    constructor(source: Int)

    companion object {
        @JvmStatic
        fun fromCode(code: String?): DelegateWrapper {
            // Only a one-character code goes through ConsentSettings.statusFromCode; a null, empty
            // or longer code such as "ab" gives UNINITIALIZED.
            val status = if (!TextUtils.isEmpty(code) && code!!.length <= 1) {
                ConsentSettings.statusFromCode(code[0])
            } else {
                ConsentStatus.UNINITIALIZED
            }
            return DelegateWrapper(status)
        }
    }

    /**
     * Needs the no-argument constructor; that constructor's TaskCompletionSource task is given a
     * null result.
     */
    fun completeWithNull() {
        (target as TaskCompletionSource<Any?>).task.setResult(null)
    }

    /**
     * The key is the default-key prefix plus the qualified class name, so every call for the same
     * class passes ResultHandler.obtain the same key; local and anonymous classes have no
     * qualified name and are rejected.
     */
    fun getOrCreateViewModel(modelClass: Class<*>): ViewModel {
        val kClass = modelClass.kotlin
        val canonicalName = kClass.qualifiedName
            ?: throw IllegalArgumentException("Local and anonymous classes can not be ViewModels")
        val handler = target as ResultHandler
        return handler.obtain(kClass, "androidx.lifecycle.ViewModelProvider.DefaultKey:$canonicalName")
    }

    override fun onCloseMenu(menu: MenuBuilder, allMenusAreClosing: Boolean) {
        // Closing a submenu also closes its parent's root menu, with false passed to close; the
        // presenter's callback, if one is set, is then told in every case.
        if (menu is SubMenuBuilder) menu.parentMenu.rootMenu().close(false)
        (target as ActionPresenter).callback?.onCloseMenu(menu, allMenusAreClosing)
    }

    override fun onOpenSubMenu(subMenu: MenuBuilder): Boolean {
        val presenter = target as ActionPresenter
        // The presenter's own menu is refused; any other menu must be a SubMenuBuilder, and the
        // answer comes from the presenter callback, or false when none is set.
        if (subMenu === presenter.menu) {
            return false
        }
        (subMenu as SubMenuBuilder).item
        val callback = presenter.callback
        return callback?.onOpenSubMenu(subMenu) ?: false
    }

    override fun onItemHoverEnter(menu: MenuBuilder, item: MenuItemImpl) {
        val popup = target as CascadingPopup
        // Removes every pending callback first, so only the task from the latest hover can remain.
        popup.handler.removeCallbacksAndMessages(null)
        val showingMenus = popup.showingMenus
        val size = showingMenus.size
        var i = 0
        // Linear search by identity; i ends as the hovered menu's index, or -1 when that menu is
        // not showing, in which case nothing is posted.
        while (true) {
            if (i >= size) {
                i = -1
                break
            }
            if (menu === showingMenus[i].menu) {
                break
            }
            i++
        }
        if (i == -1) {
            return
        }
        // nextInfo is the popup after the hovered one, or null when it is the last; with three
        // showing menus and a hover on index 1 it is showingMenus[2].
        i++
        val nextInfo: PopupInfo? = if (i < showingMenus.size) showingMenus[i] else null
        // The hovered menu is the message token for the post 200 ms ahead, so onItemHoverExit can
        // remove just this task.
        val task = DispatchRunnable(this, nextInfo, item, menu, 8)
        // Open the next cascading menu after a short delay
        popup.handler.postAtTime(task, menu, SystemClock.uptimeMillis() + 200L)
    }

    /**
     * Target must be a CountDownLatch; each success releases one count, whatever the result.
     */
    override fun onSuccess(result: Any?) {
        (target as CountDownLatch).countDown()
    }

    override fun onApplyWindowInsets(view: View, insets: WindowInsetsCompat): WindowInsetsCompat {
        val layout = target as CoordinatorLayout
        // Nothing happens when the insets equal the last stored ones, so repeated identical
        // dispatches do not trigger layout.
        if (!Objects.equals(layout.lastInsets, insets)) {
            layout.lastInsets = insets
            val hasTopInset = insets.systemWindowInsetTop() > 0
            layout.drawStatusBarBackground = hasTopInset
            // Drawing is turned off only when there is no top inset to paint and no background; a
            // top inset of 0 with a null background gives setWillNotDraw(true).
            layout.setWillNotDraw(!hasTopInset && layout.background == null)
            val impl = insets.impl
            if (!impl.isConsumed()) {
                val childCount = layout.childCount
                for (i in 0 until childCount) {
                    val child = layout.getChildAt(i)
                    if (child.fitsSystemWindows && (child.layoutParams as CoordinatorLayout.LayoutParams).behavior != null && impl.isConsumed()) {
                        break
                    }
                }
            }
            // Layout is requested on every change, and the same insets object is returned.
            layout.requestLayout()
        }
        return insets
    }

    @Suppress("UNCHECKED_CAST")
    override fun perform(view: View): Boolean {
        val behavior = target as SwipeDismissBehavior<View>
        if (behavior.canSwipeDismissView(view)) {
            // The view moves by its full width: by -width for start-to-end in RTL or end-to-start
            // in LTR, otherwise by +width; an LTR view set to end-to-start moves left.
            val isRtl = view.layoutDirection == View.LAYOUT_DIRECTION_RTL
            val direction = behavior.swipeDirection
            // Slide the view out towards its swipe direction
            ViewCompat.offsetLeftAndRight(
                view,
                if (direction == SwipeDismissBehavior.SWIPE_DIRECTION_START_TO_END && isRtl || direction == SwipeDismissBehavior.SWIPE_DIRECTION_END_TO_START && !isRtl) -view.width else view.width
            )
            // The view becomes fully transparent; true is returned only when the behaviour allows
            // this view to be dismissed.
            view.alpha = 0.0f
            return true
        }
        return false
    }

    override fun build(): ContentPayload {
        // Wraps the platform ContentInfo built from target; this method, setExtras, setLinkUri and
        // setFlags all need the ClipData constructor.
        return ContentPayload(PlatformContentPayload((target as ContentInfo.Builder).build()))
    }

    override fun onMenuItemSelected(menu: MenuBuilder, item: MenuItem): Boolean {
        val listener = (target as ActionMenuView).menuItemClickListener
        if (listener != null) {
            // Each menu provider of the toolbar's menu host is asked in order, and the loop stops
            // at the first whose owner's dispatchItemSelected returns true; false comes back when
            // there is no listener or no provider handles it.
            val iterator = (listener as ToolbarMenuCallback).toolbar.menuHostHelper.menuProviders.iterator()
            do {
                if (!iterator.hasNext()) {
                    return false
                }
            } while (!iterator.next().owner.dispatchItemSelected())
            return true
        }
        return false
    }

    override fun onStateChanged(state: Int) {}

    override fun setExtras(bundle: Bundle?) {
        ContentInfoApi.setExtras(target as ContentInfo.Builder, bundle)
    }

    override fun onItemSelected(position: Int) {}

    override fun setLinkUri(uri: Uri?) {
        ContentInfoApi.setLinkUri(target as ContentInfo.Builder, uri)
    }

    override fun onScrolled(position: Int, offset: Float) {}

    override fun onMenuModeChange(menu: MenuBuilder) {
        (target as ActionMenuView).menuBuilderCallback?.onMenuModeChange(menu)
    }

    fun logEvent(level: Int, message: String, objects: List<Any?>, toService: Boolean, isInternal: Boolean) {
        // The level is mapped through EnumIndex into LogLevelSwitch.levels: 1 is debug, 4 is
        // verbose, and 2 and 3 are error and warning, where toService picks the service channel,
        // otherwise isInternal picks the internal channel over the external one; any other value
        // logs as info.
        val levelIndex = LogLevelSwitch.levels[EnumIndex.indexOf(level)]
        val component = target as MeasurementComponent
        val channel = when (levelIndex) {
            1 -> component.logger().debug
            2 -> if (toService) component.logger().serviceError
            else if (!isInternal) component.logger().externalError
            else component.logger().error
            3 -> if (toService) component.logger().serviceWarning
            else if (!isInternal) component.logger().externalWarning
            else component.logger().warning
            4 -> component.logger().verbose
            else -> component.logger().info
        }
        // One, two or three objects use the matching argument form; zero or more than three log
        // only the message and drop the objects.
        val size: Int = objects.size
        if (size == 1) channel.logArg(objects[0], message)
        else if (size == 2) channel.logArgPair(objects[0], objects[1], message)
        else if (size != 3) channel.log(message)
        else channel.logArgTriple(message, objects[0], objects[1], objects[2])
    }

    override fun onFailure(call: Call, e: IOException) {
        Log.e("UpdateCheck", "Failed to check update", e)
    }

    override fun onResponse(call: Call, response: Response) {
        // The whole body is read as one string; a null body is logged and nothing else happens.
        val jsonString = response.body?.string()
        Log.d("UpdateDebug", "Server Response: $jsonString")

        if (jsonString != null) {
            val activity = target as MainActivity
            try {
                val json = JSONObject(jsonString)
                // Missing fields take the defaults shown, and an absent update_url becomes empty,
                // which the check below treats as no update.
                val serverVersionCode = json.optInt("version_code", 1)
                val serverVersionName = json.optString("version_name", "1.0")
                val updateUrl = json.optString("update_url", "")
                val isForceUpdate = json.optBoolean("force_update", false)
                val changelog = json.optString("changelog", "\u2022 Performance improvements\n\u2022 Bug fixes")

                val packageInfo = activity.packageManager.getPackageInfo(activity.packageName, 0)
                // longVersionCode exists from API 28; toInt keeps only its low 32 bits.
                val currentVersionCode = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                    packageInfo.longVersionCode.toInt()
                } else {
                    packageInfo.versionCode
                }
                val currentVersionName = packageInfo.versionName
                Log.d("UpdateDebug", "Local: $currentVersionCode ($currentVersionName) | Server: $serverVersionCode ($serverVersionName)")

                // Only a strictly higher server code with a URL shows the prompt, and it is posted
                // to the UI thread because OkHttp callbacks run off the main thread; server 12
                // against local 11 prompts, 11 against 11 does not.
                if (serverVersionCode > currentVersionCode && updateUrl.isNotEmpty()) {
                    activity.runOnUiThread(UpdateLauncher(activity, serverVersionName, currentVersionName, updateUrl, isForceUpdate, changelog))
                }
            } catch (e: Exception) {
                // JSON errors and a failed package lookup both end here and are only logged.
                Log.e("UpdateCheck", "Error parsing update JSON", e)
            }
        }
    }

    /**
     * Removes only callbacks posted with this menu as token, which cancels the delayed open
     * scheduled in onItemHoverEnter.
     */
    override fun onItemHoverExit(menu: MenuBuilder, item: MenuItemImpl) {
        (target as CascadingPopup).handler.removeCallbacksAndMessages(menu)
    }

    fun checkForegroundSession() {
        val session = target as SessionComponent
        session.checkOnWorkerThread()
        val prefs = session.prefs()
        // Only an expired session matters here: a start is marked pending and begins at once if
        // the process is in the foreground, otherwise it waits for handleSessionEnd.
        if (prefs.isSessionExpired(System.currentTimeMillis())) {
            session.prefs().startPending.set(true)
            val runningAppProcessInfo = ActivityManager.RunningAppProcessInfo()
            ActivityManager.getMyMemoryState(runningAppProcessInfo)
            if (runningAppProcessInfo.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                session.logger().verbose.log("Detected application was in foreground")
                startSession(System.currentTimeMillis())
            }
        }
    }

    fun startSession(timestamp: Long) {
        val session = target as SessionComponent
        session.checkOnWorkerThread()
        val hub = session.hub as MeasurementHub
        // Nothing is recorded while the hub is inactive, and startPending stays as it was.
        if (!hub.isActive()) {
            return
        }
        session.prefs().lastActivity.set(timestamp)

        session.logger().verbose.logArg(SystemClock.elapsedRealtime(), "Session started, time")
        // The session id is the timestamp in whole seconds, so 12345 ms gives 12; it is set as the
        // _sid user property, saved, and sent with the _s event.
        val sessionId = timestamp / 1000L
        session.events().setUserProperty(timestamp, sessionId, "auto", "_sid")
        session.prefs().sessionId.set(sessionId)
        session.prefs().startPending.set(false)
        val bundle = Bundle()
        bundle.putLong("_sid", sessionId)

        session.events().logEvent("auto", "_s", bundle, timestamp)
        val referrer = session.prefs().referrer.get()
        // An _ssr event carries the stored referrer as _ffr only when one is saved.
        if (!TextUtils.isEmpty(referrer)) {
            val referrerBundle = Bundle()
            referrerBundle.putString("_ffr", referrer)
            session.events().logEvent("auto", "_ssr", referrerBundle, timestamp)
        }
    }

    fun handleSessionEnd(timestamp: Long, flag: Boolean) {
        val session = target as SessionComponent
        session.checkOnWorkerThread()
        session.checkInitialized()
        // Expiry is checked before lastActivity is overwritten below; an expired session is timed
        // out and marked pending, and any pending start begins with this timestamp.
        if (session.prefs().isSessionExpired(timestamp)) {
            session.prefs().startPending.set(true)
            (session.hub as MeasurementHub).sessions().onSessionTimeout()
        }
        session.prefs().lastActivity.set(timestamp)

        if (session.prefs().startPending.get()) {
            startSession(timestamp)
        }
    }

    override fun setFlags(flags: Int) {
        ContentInfoApi.setFlags(target as ContentInfo.Builder, flags)
    }

    override fun report(origin: String?, name: String?, bundle: Bundle?) {
        val empty = TextUtils.isEmpty(origin)
        val dispatcher = target as EventDispatcher
        // Only a null or empty origin is accepted and anything else throws; the bundle is
        // dispatched as an auto-origin _err event stamped with the current time.
        if (!empty) {
            throw IllegalStateException("Unexpected call on client side")
        }
        dispatcher.dispatchEvent("auto", "_err", bundle, true, true, System.currentTimeMillis())
    }

    fun loadFaceDetector(
        detectorOptions: DetectorOptions, event: LogEvent, performanceMode: s5) {
        // Each mode option equal to 2 selects the all or accurate setting and any other value
        // selects the none or fast one; minimum face size and tracking are copied unchanged.
        val faceOptionsBuilder = FaceOptionsBuilder().also { builder ->
            // Classification
            builder.classificationMode = when (detectorOptions.classificationMode) {
                2 -> ClassificationMode.ALL_CLASSIFICATIONS
                else -> ClassificationMode.NO_CLASSIFICATIONS
            }

            // Landmarks
            builder.landmarkMode = when (detectorOptions.landmarkMode) {
                2 -> LandmarkMode.ALL_LANDMARKS
                else -> LandmarkMode.NO_LANDMARKS
            }

            // Contours
            builder.contourMode = when (detectorOptions.contourMode) {
                2 -> ContourMode.ALL_CONTOURS
                else -> ContourMode.NO_CONTOURS
            }

            // Performance
            builder.performanceMode = when (detectorOptions.performanceMode) {
                2 -> PerformanceMode.ACCURATE
                else -> PerformanceMode.FAST
            }

            builder.minFaceSize = detectorOptions.minFaceSize
            builder.trackingEnabled = detectorOptions.trackingEnabled
        }

        // Build the detector options
        val builtOptions = LoggedFaceOptions(faceOptionsBuilder)
        // eventKind is 1 only for the create event and 0 for every other event.
        val eventKind = if (event == LogEvent.OPTIONAL_MODULE_FACE_DETECTION_CREATE) 1 else 0
        val logger = target as FaceDetectorLogger
        val lastLogged = logger.lastLogTimes
        val elapsedRealtime = SystemClock.elapsedRealtime()
        // Log each event type at most once every 30 seconds
        if (lastLogged[event] == null || elapsedRealtime - (lastLogged[event] as Long) > TimeUnit.SECONDS.toMillis(30L)) {
            // The time is stored before sending, so with a last log at 10000 ms a call at 40000 ms
            // is skipped, because 30000 is not over 30000, and one at 40001 ms is sent.
            lastLogged[event] = elapsedRealtime
            val handler = ResultHandler(19, false)
            val record = EventRecord(13, false)
            record.options = builtOptions
            record.mode = performanceMode
            handler.payload = RecordPayload(record)
            val envelope = EventEnvelope(handler, eventKind)
            val versionResult = logger.libraryVersion
            // The version comes from the logger's version task when it has succeeded, otherwise
            // from VersionLookup by library name, and the envelope is then sent on the background
            // executor.
            val version = if (versionResult.isSuccessful()) versionResult.getResult() as String else VersionLookup.shared.versionFor(logger.libraryName)
            BackgroundExecutor.INSTANCE.execute(DispatchRunnable(logger, envelope, event, version, 7))
        }
    }

    fun getAppMeasurement(): MeasurementLogger {
        // Target must be the Service; the logger of the hub obtained for it is returned after
        // ensureInitialized.
        val logger = MeasurementHub.getInstance(target as Service, null, null).logger
        MeasurementHub.ensureInitialized(logger)
        return logger
    }
}
