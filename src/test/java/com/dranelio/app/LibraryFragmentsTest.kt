/*
 * Runs small library classes under Robolectric, one group per test. Each is given hand-built
 * collaborators, such as a Binder that records transaction codes, MutableLiveData, latches and a
 * direct executor, and the test asserts on the state left behind. The context, the measurement hub
 * and the executor fields are shared by the tests in a class instance.
 */
package com.dranelio.app

import adapters.ScheduleCallback
import android.Manifest.permission.CAMERA
import android.Manifest.permission.POST_NOTIFICATIONS
import android.app.Notification
import android.app.NotificationManager
import android.content.ClipData
import android.content.Context
import android.content.Intent
import android.graphics.*
import android.net.Uri
import android.os.*
import android.util.Log
import android.util.Size
import android.view.*
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.view.menu.*
import androidx.appcompat.widget.ActionMenuView
import androidx.concurrent.futures.CallbackToFutureAdapter
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.content.res.ResourcesCompat
import androidx.core.graphics.Insets
import androidx.core.graphics.drawable.IconCompat
import androidx.core.view.WindowInsetsCompat
import androidx.lifecycle.*
import api.ListenerKey
import app.callbacks.DispatchRunnable
import app.dranelio.*
import app.flags.ConfigFactory
import app.notify.*
import app.tasks.CameraEventData
import app.tasks.CameraInfoBase
import app.tasks.CameraStateObserver
import app.tasks.CameraStatus
import app.tasks.CaptureCallback
import app.tasks.MultiTaskRunnable
import app.tasks.StyleBuilderContext
import app.tasks.SwitchTaskRunnable
import app.tasks.UseCaseState
import app.tasks.CameraInternalState as CamState
import camera.OutputConfig
import camera.SurfaceRequest
import camera2.Camera2CameraImpl
import camera2.Camera2CameraControlImpl
import com.google.android.gms.dynamite.DynamiteModule
import com.google.android.gms.internal.measurement.*
import com.google.android.gms.internal.mlkit_vision_face_bundled.*
import com.google.android.gms.location.zzo
import com.google.android.gms.tasks.TaskCompletionSource
import com.google.android.gms.tasks.Tasks
import com.google.android.material.behavior.SwipeDismissBehavior
import com.google.android.material.sidesheet.SideSheetBehavior
import common.SerialExecutor
import delivery.DecoratingBackend
import events.EventRecord
import events.TransportContext
import executors.BackgroundExecutor
import extras.EmptyExtras
import futures.SurfaceListFuture
import host.BroadcastHandler
import host.MenuProviderEntry
import kotlin.jvm.internal.ClassReference
import location.ListenerHolder
import location.LocationClient
import location.LocationServiceProxy
import menu.CascadingPopup
import menu.PopupInfo
import models.FragmentManagerViewModel
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import preview.InternalState
import preview.StreamStateObserver
import processing.GlRenderer
import processing.SurfaceOutput
import processing.SurfaceProcessor
import scheduling.SynchronizationGuard
import serial.SequentialExecutor
import loader.LoaderViewModel
import support.ExecutorProvider
import transport.TransportScheduler
import widget.ActionPresenter
import widget.ToolbarMenuCallback
import java.lang.ref.WeakReference
import java.time.Duration
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import java.util.concurrent.TimeoutException

/** The library fragments, each group run against its stand-ins. */
@RunWith(RobolectricTestRunner::class)
class LibraryFragmentsTest {
    private val ctx: Context = RuntimeEnvironment.getApplication()
    /**
     * The hub's logs are checked with last() or takeLast, and the session count is compared with
     * its value at the start, so those checks hold however much was logged before.
     */
    private val hub = MeasurementHub.getInstance(ctx, null, null)
    /**
     * Tasks given to this executor have run by the time execute returns, which the
     * SequentialExecutor check relies on.
     */
    private val direct = ExecutorProvider.directExecutor()

    @Suppress("UNCHECKED_CAST")
    private fun completer(): Pair<CallbackToFutureAdapter.Completer<Any?>, java.util.concurrent.Future<Any>> {
        var c: Any? = null
        // getFuture runs the resolver before it returns, so c is already set when it is cast
        // below. "t" is only the future's debug tag.
        val f = CallbackToFutureAdapter.getFuture<Any> { c = it; "t" }
        return c as CallbackToFutureAdapter.Completer<Any?> to f
    }

    @Test
    fun transitionViewUtils() {
        val v = View(ctx)
        val u = TransitionViewUtils(v)
        // Sets the view's bounds directly to left 1, top 2, right 11 and bottom 22.
        u.setLeftTopRightBottom(v, 1, 2, 11, 22)
        assertEquals(Rect(1, 2, 11, 22), Rect(v.left, v.top, v.right, v.bottom))
        u.setTransitionAlpha(v, 0.5f)
        assertEquals(0.5f, u.getTransitionAlpha(v), 0f)
        u.setTransitionVisibility(v, View.INVISIBLE)
        assertEquals(View.INVISIBLE, v.visibility)
        val m = Matrix()
        // The view has no parent, so mapping to global coordinates only moves it by its left and
        // top: the origin maps to (1, 2). transformMatrixToLocal then undoes that and gives the
        // identity.
        u.transformMatrixToGlobal(v, m)
        val p = floatArrayOf(0f, 0f).also { m.mapPoints(it) }
        assertArrayEquals(floatArrayOf(1f, 2f), p, 0f)
        u.transformMatrixToLocal(v, m)
        assertTrue(m.isIdentity)
        // get() on an instance built from a view gives false.
        assertEquals(false, u.get())
        // The value is set through the class, so it is reset to 0 right after the check to keep it
        // from reaching later code.
        h3_2.R.value = 4294967297L
        assertEquals(1, TransitionViewUtils(18).get())
        h3_2.R.value = 0L
        // The KClass-and-extras overload of create builds the view model, while the Class-only
        // overload throws UnsupportedOperationException.
        assertTrue(u.create(ClassReference(SavedStateHandlesVM::class.java), EmptyExtras.INSTANCE) is SavedStateHandlesVM)
        assertThrows(UnsupportedOperationException::class.java) { u.create(SavedStateHandlesVM::class.java) }
        // now() is read before elapsedRealtime, so it can be no greater.
        assertTrue(u.now() <= SystemClock.elapsedRealtime())
    }

    @Test
    fun configFactoryAndCache() {
        val codes = ArrayList<Int>()
        // The Binder records each transaction code in arrival order. Its return value is that of
        // add, which is true.
        val proxy = LocationServiceProxy(object : Binder() {
            override fun onTransact(code: Int, data: Parcel, reply: Parcel?, flags: Int) = codes.add(code)
        })
        val client = LocationClient(proxy)
        val f = ConfigFactory(10)
        // ConfigFactory(10) and ConfigFactory(0) each send one transaction, and these become the
        // first two codes: 67, then 95.
        f.execute(client, TaskCompletionSource<Boolean>())
        ConfigFactory(0).execute(client, TaskCompletionSource<Boolean>())
        val key = ListenerKey("l", "t")
        val holder = ListenerHolder("l")
        val unknown = TaskCompletionSource<Boolean>()
        // For a key that is not in client.listeners, removal with false completes with false and
        // sends no transaction.
        f.removeListener(client, key, false, unknown)
        assertFalse(unknown.task.result)
        client.listeners.put(key, holder)
        val known = TaskCompletionSource<Boolean>()
        // Once the holder is registered, removal with false completes with true and clears the
        // holder's listener, again without a transaction.
        f.removeListener(client, key, false, known)
        assertTrue(known.task.result)
        assertNull(holder.transport.listenerHolder().listener)
        // Asking the service leaves the task to its callback: transaction 89 with the feature, 59 without.
        for (c in listOf(LocationClient(proxy, setOf(zzo.zzj)), client)) {
            c.listeners.put(key, holder)
            val t = TaskCompletionSource<Boolean>()
            f.removeListener(c, key, true, t)
            assertFalse(t.task.isComplete)
        }
        // Only four transactions reached the Binder: the two execute calls, then 89 with the
        // feature set and 59 without. Removals with false never call it.
        assertEquals(listOf(67, 95, 89, 59), codes)
        val versions = object : DynamiteModule.VersionPolicy.IVersions {
            var local = 3
            override fun zza(c: Context, id: String) = local
            override fun zzb(c: Context, id: String, b: Boolean) = 2
        }
        // With the local version 3 above the remote 2, selectModule answers -1. With the local
        // version at 0, it answers 1.
        assertEquals(-1, f.selectModule(ctx, "m", versions).selection)
        versions.local = 0
        assertEquals(1, f.selectModule(ctx, "m", versions).selection)
        // map returns its argument unchanged, and then gives null for a null result.
        assertSame(key, f.map(key))
        assertNull(f.then(Tasks.forResult(null)))
        // ConfigFactory(5) builds a FragmentManagerViewModel with stateAutomaticallySaved set,
        // while the Class-only create gives a LoaderViewModel.
        assertTrue((ConfigFactory(5).create(SavedStateHandlesVM::class.java, EmptyExtras.INSTANCE) as FragmentManagerViewModel).stateAutomaticallySaved)
        assertTrue(f.create(SavedStateHandlesVM::class.java) is LoaderViewModel)
        assertEquals(0L, ConfigFactory(15).get())
        // ConfigCache builds an app's value from its stored config; none without entries.
        val owner = MeasurementComponent(hub)
        // AppConfig(0) counts as a config without entries and yields null, just like a name that
        // was never stored. An empty name throws IllegalArgumentException.
        val cfg = AppConfig(2)
        owner.metadata["app"] = cfg
        owner.metadata["empty"] = AppConfig(0)
        assertSame(cfg, (owner.cache.get("app") as CachedConfig).config)
        assertNull(owner.cache.get("empty"))
        assertNull(owner.cache.get("other"))
        assertThrows(IllegalArgumentException::class.java) { owner.cache.get("") }
    }

    @Test
    fun delegateWrapper() {
        // Code "1" maps to GRANTED, and a code it does not know, such as "10", maps to
        // UNINITIALIZED.
        assertEquals(ConsentStatus.GRANTED, DelegateWrapper.fromCode("1").target)
        assertEquals(ConsentStatus.UNINITIALIZED, DelegateWrapper.fromCode("10").target)
        // The no-argument wrapper holds a TaskCompletionSource, and completeWithNull makes its
        // task succeed.
        DelegateWrapper().run { completeWithNull(); assertTrue((target as TaskCompletionSource<*>).task.isSuccessful) }
        val vms = DelegateWrapper(ViewModelStore(), ViewModelProvider.NewInstanceFactory())
        // The same store and class return the same instance, not a new one.
        assertSame(vms.getOrCreateViewModel(LoaderViewModel::class.java), vms.getOrCreateViewModel(LoaderViewModel::class.java))
        val latch = CountDownLatch(1)
        // onSuccess counts the latch down once, from 1 to 0.
        DelegateWrapper(latch).onSuccess(null)
        assertEquals(0L, latch.count)
        // Menus: presenter callbacks, the delayed submenu on hover, the toolbar's providers, mode changes.
        val menu = MenuBuilder(ctx)
        val sub = menu.addSubMenu("s") as SubMenuBuilder
        val item = sub.item as MenuItemImpl
        val seen = ArrayList<Any>()
        val presenter = ActionPresenter()
        presenter.menu = sub
        presenter.callback = object : MenuPresenter.Callback {
            override fun onCloseMenu(m: MenuBuilder, all: Boolean) { seen.add(m) }
            override fun onOpenSubMenu(m: MenuBuilder) = seen.add(m)
        }
        val pw = DelegateWrapper(presenter)
        // Opening the submenu returns false while the presenter's menu is that submenu, and true
        // once it is the root menu. The callback sees sub on that open and again on the close,
        // giving [sub, sub].
        assertFalse(pw.onOpenSubMenu(sub))
        presenter.menu = menu
        assertTrue(pw.onOpenSubMenu(sub))
        pw.onCloseMenu(sub, true)
        assertEquals(listOf(sub, sub), seen)
        var clicks = 0
        item.setOnMenuItemClickListener { clicks++; true }
        val hover = DelegateWrapper(CascadingPopup().apply { showingMenus.add(PopupInfo(menu, null)) })
        // The hover opens the item after a delay of at most 200 ms. Leaving before it fires
        // cancels it, so the first round gives 0 clicks and entering alone gives 1.
        hover.onItemHoverEnter(menu, item)
        hover.onItemHoverExit(menu, item)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200))
        assertEquals(0, clicks)
        hover.onItemHoverEnter(menu, item)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200))
        assertEquals(1, clicks)
        val amv = ActionMenuView(ctx)
        val aw = DelegateWrapper(amv)
        val toolbar = ToolbarMenuCallback.ToolbarHost()
        amv.setOnMenuItemClickListener(ToolbarMenuCallback(toolbar))
        // With no menu providers the selection returns false. A provider that returns true makes
        // it true.
        assertFalse(aw.onMenuItemSelected(menu, item))
        toolbar.menuHostHelper.menuProviders.add(MenuProviderEntry { true })
        assertTrue(aw.onMenuItemSelected(menu, item))
        amv.setMenuCallbacks(null, object : MenuBuilder.Callback {
            override fun onMenuItemSelected(m: MenuBuilder, i: MenuItem) = false
            override fun onMenuModeChange(m: MenuBuilder) { seen.add(m) }
        })
        // onMenuModeChange is passed to the MenuBuilder.Callback set on the ActionMenuView, which
        // adds menu to seen.
        aw.onMenuModeChange(menu)
        assertSame(menu, seen.last())
        // Views: insets on a CoordinatorLayout, a swipe-dismissed view slides out.
        val cl = CoordinatorLayout(ctx)
        // The 24-pixel top inset is returned unchanged and kept as lastInsets. Afterwards
        // willNotDraw is false.
        val insets = WindowInsetsCompat.Builder().setSystemWindowInsets(Insets.of(0, 24, 0, 0)).build()
        assertSame(insets, DelegateWrapper(cl).onApplyWindowInsets(cl, insets))
        assertSame(insets, cl.lastInsets)
        assertFalse(cl.willNotDraw())
        val sv = View(ctx).apply { layout(0, 0, 100, 10) }
        // perform moves a view that is 100 pixels wide and starts at left 0 to left 100, its
        // width, and fades its alpha to 0.
        assertTrue(DelegateWrapper(SwipeDismissBehavior<View>()).perform(sv))
        assertEquals(100, sv.left)
        assertEquals(0f, sv.alpha, 0f)
        val clip = ClipData.newPlainText("l", "t")
        val uri = Uri.parse("https://portal.example/x")
        // The builder keeps the clip, the link and the flags it was given. build().compat.info
        // exposes them.
        val info = DelegateWrapper(clip, ContentInfo.SOURCE_CLIPBOARD).run {
            setLinkUri(uri); setFlags(ContentInfo.FLAG_CONVERT_TO_PLAIN_TEXT); setExtras(Bundle()); build().compat.info
        }
        assertSame(clip, info.clip)
        assertEquals(uri, info.linkUri)
        assertEquals(ContentInfo.FLAG_CONVERT_TO_PLAIN_TEXT, info.flags)
        // Measurement: log levels, session timeout and start, error report, the service's logger.
        DelegateWrapper(MeasurementComponent(hub)).run {
            // Arguments are joined as "msg: a, b, c", and with none only the message is logged.
            // The ERROR call with its first flag set lands in serviceError.
            logEvent(Log.DEBUG, "d", listOf(1), false, false)
            logEvent(Log.ERROR, "e", listOf(1, 2, 3), true, false)
            logEvent(Log.WARN, "w", emptyList(), false, true)
        }
        assertEquals("d: 1", hub.logger.debug.messages.last())
        assertEquals("e: 1, 2, 3", hub.logger.serviceError.messages.last())
        assertEquals("w", hub.logger.warning.messages.last())
        val session = SessionComponent(hub)
        session.prefs().referrer.set("ref")
        val timeouts = hub.sessions().timeouts
        // A session end after 3,600,000 ms raises the timeout count by one and logs "_s" then
        // "_ssr". The session id is 3600, the time in seconds, both as the _s event's "_sid" and
        // as a user property. startPending ends up false.
        DelegateWrapper(session).handleSessionEnd(3_600_000L, false)
        assertEquals(timeouts + 1, hub.sessions().timeouts)
        val logged = session.events().logged
        assertEquals(listOf("_s", "_ssr"), logged.map { it.first })
        assertEquals(3600L, logged[0].second.getLong("_sid"))
        assertEquals(3600L, session.events().userProperties["_sid"])
        assertFalse(session.prefs().startPending.get())
        val dispatcher = EventDispatcher()
        val b = Bundle()
        // With a null app id the report goes out as "_err" with the same bundle. With an app id it
        // throws IllegalStateException.
        DelegateWrapper(dispatcher).report(null, "x", b)
        assertEquals("_err" to b, dispatcher.dispatched.single())
        assertThrows(IllegalStateException::class.java) { DelegateWrapper(dispatcher).report("app", "x", b) }
        // Wrapping the messaging service returns the hub's logger as its app measurement.
        assertSame(hub.logger, DelegateWrapper(Robolectric.setupService(PortalMessagingService::class.java)).getAppMeasurement())
        // Face detector options are logged once per 30 s on the background executor.
        val logger = FaceDetectorLogger(Tasks.forResult("1.2"), "face")
        // Two identical loads within 30 s produce a single send.
        repeat(2) { DelegateWrapper(logger).loadFaceDetector(DetectorOptions(2, 1, 2, 1, true, 0.1f), LogEvent.OPTIONAL_MODULE_FACE_DETECTION_CREATE, s5()) }
        val flushed = CountDownLatch(1)
        // A latch is queued on the same executor and awaited for up to 5 s, which lets the queued
        // logging run before logger.sent is read.
        BackgroundExecutor.INSTANCE.execute { flushed.countDown() }
        assertTrue(flushed.await(5, TimeUnit.SECONDS))
        // The one record has kind 1 and the version "1.2" taken from the task. The numeric options
        // given to DetectorOptions come out as these enum values.
        val sent = logger.sent.single()
        assertEquals(1, sent.eventKind)
        assertEquals("1.2", sent.version)
        val options = sent.handler.payload!!.record.options!!
        assertEquals(listOf(ClassificationMode.ALL_CLASSIFICATIONS, LandmarkMode.NO_LANDMARKS, PerformanceMode.ACCURATE), listOf(options.classificationMode, options.landmarkMode, options.performanceMode))
    }

    @Test
    fun appBroadcastReceiver() {
        val receiver = AppBroadcastReceiver(hub)
        // A null intent, a missing action and an unknown action each log a different warning, in
        // that order. The TRIGGERS_AVAILABLE action logs at verbose level.
        listOf(null, Intent(), Intent("x")).forEach { receiver.onReceive(ctx, it) }
        assertEquals(listOf("null intent", "null action", "unknown action").map { "App receiver called with $it" }, hub.logger.warning.messages.takeLast(3))
        receiver.onReceive(ctx, Intent("com.google.android.gms.measurement.TRIGGERS_AVAILABLE"))
        assertEquals("App receiver notified triggers are available", hub.logger.verbose.messages.last())
        var handled = 0
        // In mode 2 the receiver passes any intent, even one with no action, to the handler once.
        AppBroadcastReceiver(2, BroadcastHandler { handled++ }).onReceive(ctx, Intent())
        assertEquals(1, handled)
    }

    @Test
    fun notifyStylesActionsAndPermissions() {
        val text = Notification.Builder(ctx, "c")
        // Applying the style writes the big text into the built notification's EXTRA_BIG_TEXT.
        BigTextStyle().apply { bigText = "long text" }.apply(StyleBuilderContext(ctx, text))
        assertEquals("long text", text.build().extras.getCharSequence(Notification.EXTRA_BIG_TEXT).toString())
        val picture = Notification.Builder(ctx, "c")
        BigPictureStyle().apply {
            this.picture = IconCompat.createWithBitmap(Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888))
            bigLargeIconSet = true
        }.apply(StyleBuilderContext(ctx, picture))
        val extras = picture.build().extras
        // The 4 by 4 bitmap comes back as EXTRA_PICTURE. The getBoolean default of true means the
        // check fails if the collapsed-show extra is missing; with bigLargeIconSet it must be
        // false.
        assertEquals(4, extras.getParcelable(Notification.EXTRA_PICTURE, Bitmap::class.java)!!.width)
        assertFalse(extras.getBoolean(Notification.EXTRA_SHOW_BIG_PICTURE_WHEN_COLLAPSED, true))
        val action = NotificationAction("Open", null)
        // With a null icon the action still has this fixed resource id, which is checked exactly.
        assertEquals(2131165316, action.iconResId)
        assertEquals("Open", action.title)
        assertSame(ctx.getSystemService(NotificationManager::class.java), NotificationServiceHolder(ctx).notificationManager)
        assertTrue(FlagHolder(true).enabled)
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        // The permissions and request code 7 are passed through unchanged, while an empty
        // permission name makes the call throw IllegalArgumentException.
        PermissionRequester.requestPermissions(activity, arrayOf(CAMERA, POST_NOTIFICATIONS), 7)
        val asked = shadowOf(activity).lastRequestedPermission
        assertEquals(7, asked.requestCode)
        assertArrayEquals(arrayOf(CAMERA, POST_NOTIFICATIONS), asked.requestedPermissions)
        assertThrows(IllegalArgumentException::class.java) { PermissionRequester.requestPermissions(activity, arrayOf(CAMERA, ""), 8) }
    }

    @Test
    fun dispatchRunnableFontAndSideSheet() {
        var reason = 0
        DispatchRunnable(object : ResourcesCompat.FontCallback() {
            override fun onFontRetrieved(t: Typeface) {}
            override fun onFontRetrievalFailed(r: Int) { reason = r }
        }, -3, 1).run()
        // Mode 1 calls onFontRetrievalFailed with the reason given, here -3.
        assertEquals(-3, reason)
        val sheet = SideSheetBehavior<View>()
        sheet.viewRef = WeakReference(null)
        // Mode 2 sets the state to 5 only when viewRef holds a view. With an empty reference it
        // stays 0.
        DispatchRunnable(sheet, 5, 2).run()
        assertEquals(0, sheet.state)
        sheet.viewRef = WeakReference(View(ctx))
        DispatchRunnable(sheet, 5, 2).run()
        assertEquals(5, sheet.state)
    }

    @Test
    fun taskRunnersLibraryCases() {
        // CameraX: surface-list timeout, stream-state observer, surface processor, capture callbacks, camera use cases.
        val (c0, f0) = completer()
        val list = SurfaceListFuture()
        // Mode 0 cancels the list future and fails the completer. f0.get wraps the failure, so its
        // cause is the TimeoutException.
        SwitchTaskRunnable(SerialExecutor(), list, c0, 0).run()
        assertTrue(list.listFuture.isCancelled)
        assertTrue(runCatching { f0.get() }.exceptionOrNull()?.cause is TimeoutException)
        val live = MutableLiveData<Any?>()
        val info = CameraInfoBase()
        val stream = StreamStateObserver(info)
        val observer = CameraStateObserver(stream, direct)
        // Mode 1 attaches the observer to the LiveData. OPEN starts the flow, and CLOSED stops it
        // and sets the state back to IDLE.
        SwitchTaskRunnable(Q1(live), null, observer, 1).run()
        live.value = CameraStatus(CamState.OPEN)
        assertTrue(stream.flowStarted)
        // The keys are copied before the loop, so callbacks that change the map do not disturb the
        // iteration. Completing every session capture callback moves the stream to STREAMING.
        info.sessionCaptureCallbacks.keys.toList().forEach { it.onCaptureCompleted(CameraEventData()) }
        assertEquals(InternalState.STREAMING, stream.state)
        live.value = CameraStatus(CamState.CLOSED)
        assertFalse(stream.flowStarted)
        assertEquals(InternalState.IDLE, stream.state)
        // Mode 2 removes the observer, which leaves the LiveData with no observers.
        MultiTaskRunnable(Q1(live), 2, observer).run()
        assertFalse(live.hasObservers())
        val proc = SurfaceProcessor(Handler(Looper.getMainLooper()))
        val (c4, f4) = completer()
        // Mode 4 completes the completer at once, so f4 is already done.
        SwitchTaskRunnable(proc, OutputConfig(), c4, 4).run()
        assertTrue(f4.isDone)
        val out = SurfaceOutput(Surface(SurfaceTexture(0)))
        // The output surface is registered with the processor, and its renderer marks it
        // NO_OUTPUT_SURFACE.
        MultiTaskRunnable(proc, 4, out).run()
        assertSame(out.surface, proc.outputSurfaces[out])
        assertSame(GlRenderer.NO_OUTPUT_SURFACE, proc.renderer.outputSurfaces[out.surface])
        val request = SurfaceRequest(Size(640, 480))
        // Mode 6 creates one input surface and provides it to the request.
        MultiTaskRunnable(proc, 6, request).run()
        assertEquals(1, proc.inputSurfaceCount)
        assertNotNull(request.surface)
        val registry = Camera2CameraControlImpl()
        val callback = CaptureCallback()
        // Mode 10 registers the callback with its executor. MultiTaskRunnable mode 21 then removes
        // it from both maps.
        SwitchTaskRunnable(registry, direct, callback, 10).run()
        assertSame(direct, registry.captureCallbacks.executors[callback])
        MultiTaskRunnable(registry, 21, callback).run()
        assertTrue(registry.captureCallbacks.callbacks.isEmpty() && registry.captureCallbacks.executors.isEmpty())
        val camera = Camera2CameraImpl()
        val (c26, f26) = completer()
        // Mode 26 completes the future with false.
        MultiTaskRunnable(camera, 26, c26).run()
        assertEquals(false, f26.get())
        camera.attachInfo.attachStates["u"] = UseCaseState(true, false)
        // Mode 28 with use-case id "u" removes its attach state and updates the session once.
        MultiTaskRunnable(camera, 28, "u").run()
        assertTrue(camera.attachInfo.attachStates.isEmpty())
        assertEquals(1, camera.sessionUpdates)
        // Serial executor, datatransport scheduling, lifecycle observer.
        val order = ArrayList<Int>()
        // Both tasks have run, in order, when the run block returns.
        SequentialExecutor(direct).run { execute { order.add(1) }; execute { order.add(2) } }
        assertEquals(listOf(1, 2), order)
        val scheduler = TransportScheduler(mapOf("b" to DecoratingBackend { it }), SynchronizationGuard())
        val event = EventRecord("p")
        val outcomes = ArrayList<String?>()
        // Backend "b" accepts the event and reports a null error. The unregistered "none" reports
        // its message, and single() shows it recorded nothing.
        SwitchTaskRunnable(scheduler, TransportContext("b"), ScheduleCallback { outcomes.add(it?.message) }, event).run()
        SwitchTaskRunnable(scheduler, TransportContext("none"), ScheduleCallback { outcomes.add(it?.message) }, event).run()
        assertSame(event, scheduler.events.single().second)
        assertEquals(listOf(null, "Transport backend 'none' is not registered"), outcomes)
        lateinit var lifecycle: LifecycleRegistry
        // lateinit lets the owner lambda return the registry that is being built from it.
        lifecycle = LifecycleRegistry(LifecycleOwner { lifecycle })
        lifecycle.currentState = Lifecycle.State.STARTED
        val events = ArrayList<Lifecycle.Event>()
        // An observer added to a lifecycle that is already STARTED is caught up with ON_CREATE,
        // then ON_START.
        MultiTaskRunnable(LifecycleEventObserver { _, e -> events.add(e) }, 99, lifecycle).run()
        assertEquals(listOf(Lifecycle.Event.ON_CREATE, Lifecycle.Event.ON_START), events)
    }
}
