package androidx.lifecycle

import adapter.ConsumerHandler
import adapter.Subscription
import android.app.Activity
import android.content.ClipData
import android.content.Context
import android.content.SharedPreferences
import android.graphics.Bitmap
import android.graphics.ImageDecoder
import android.location.Location
import android.net.Uri
import android.os.Bundle
import android.os.Parcel
import android.util.Log
import android.view.ContentInfo
import android.view.MenuItem
import app.flow.internal.LifecycleObserverContinuation
import androidx.appcompat.widget.ActionMenuView
import androidx.appcompat.widget.Toolbar
import androidx.profileinstaller.ProfileInstallReceiver
import apicompat.ContentInfoHelper
import binder.BinderProxyBase
import collectors.ForwardingCollector
import com.google.android.gms.location.LocationAvailability
import common.BackgroundQueue
import common.FusedLocationCallback
import common.LocationServiceChecker
import concurrent.TaskRunner
import consumers.ValueConsumer
import contentinfo.ContentInfoBuilder
import contentinfo.ContentInfoWrapper
import crypto.AlgorithmEngine
import crypto.CipherFactory
import dart.EngineMessenger
import delegates.CompatDelegate
import engine.FailureCallback
import engine.ResultCallback
import errors.ErrorCallback
import errors.ErrorCode
import failures.InvalidStateException
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import flowinternal.CheckedCollector
import flowinternal.FlowBuffer
import imagedecoder.HeaderDecodedListener
import imagedecoder.ImageMetadata
import inject.InstanceFactory
import io.flutter.embedding.engine.renderer.FlutterRenderer
import java.io.File
import java.io.IOException
import java.lang.ref.WeakReference
import java.lang.reflect.Method
import java.lang.reflect.Proxy
import java.nio.ByteBuffer
import java.security.NoSuchAlgorithmException
import java.util.Collections
import java.util.concurrent.CopyOnWriteArrayList
import javax.crypto.NoSuchPaddingException
import kotlin.coroutines.Continuation
import kotlin.coroutines.coroutineContext
import kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED
import kotlin.coroutines.intrinsics.startCoroutineUninterceptedOrReturn
import listeners.ListenerNotifier
import location.FusedLocationClientImpl
import location.LocationServiceProxy
import location.ParcelWriter
import location.StatusCallbackStub
import menu.MenuCallback
import menu.MenuModel
import menuhost.MenuProviderEntry
import menuview.MenuItemClickListener
import messaging.ChannelMessenger
import messaging.MessageHandler
import messaging.QueueOptions
import messaging.ReplyCallback
import org.maplibre.android.geometry.LatLng
import org.maplibre.android.geometry.LatLngBounds
import org.maplibre.android.log.Logger
import persistence.EventSchemaManager
import profiling.InstallDiagnostics
import providers.ValueProvider
import reflect.ClassDescriptor
import remote.RemoteInvocation
import rendering.RendererSurface
import rendering.SurfaceViewHost
import requests.LocationRequestParcel
import tasks.TaskSource

/**
 * Multi-role holder: [e] selects the role and [f] carries the state that role works on.
 */
open class d0_2 : Flow<Any?>, ListenerNotifier, RendererSurface, ResultCallback, FailureCallback, RemoteInvocation,
    io.flutter.plugin.editing.b_2, ContentInfoBuilder, ChannelMessenger, MenuCallback, MenuItemClickListener,
    InstanceFactory, InstallDiagnostics, AlgorithmEngine {
    /**
     * Selects the role of the instance. The constructors below set it to 23, 5, 2, 14 or 28, or
     * take it from the caller. Both collect and k only test whether it equals 2; every other role
     * is treated as an upstream Flow there.
     */
    @JvmField
    val e: Int

    /**
     * Holds the state for the role. Each method casts it to the type its role expects, so calling
     * a method on an instance built for another role fails with a ClassCastException at that cast.
     */
    @JvmField
    val f: Any?

    constructor(context: Context) {
        // Role 23 keeps the app-id preferences and clears them when they look restored from a
        // backup.
        e = 23
        f = context.getSharedPreferences("com.google.android.gms.appid", Context.MODE_PRIVATE)
        // The no-backup directory is excluded from Android backup. A missing marker file combined
        // with non-empty preferences is therefore treated as a restore onto a new install.
        val noBackupFilesDir = context.noBackupFilesDir
        val file = File(noBackupFilesDir, "com.google.android.gms.appid-no-backup")
        if (!file.exists()) {
            try {
                // createNewFile returns false if the file appeared after the exists check. In that
                // case nothing is cleared, so only the call that creates the marker can wipe the
                // preferences.
                if (file.createNewFile()) {
                    // Locks on this, the same lock taken for the clear below, so the emptiness
                    // check and the clear use one monitor.
                    val empty = synchronized(this) {
                        (f as SharedPreferences).all.isEmpty()
                    }
                    // Empty preferences, as on a first install, need no clearing and produce no
                    // log line.
                    if (!empty) {
                        Log.i("FirebaseMessaging", "App restored, clearing state")
                        // commit writes synchronously, so the cleared state is on disk before the
                        // constructor returns.
                        synchronized(this) {
                            (f as SharedPreferences).edit().clear().commit()
                        }
                    }
                }
            } catch (ex: IOException) {
                // The failure is only logged when debug logging is enabled for this tag. The
                // preferences are then left untouched.
                if (Log.isLoggable("FirebaseMessaging", Log.DEBUG)) {
                    Log.d("FirebaseMessaging", "Error creating file in no backup dir: " + ex.message)
                }
            }
        }
    }

    companion object {
        @JvmStatic
        fun u(location: Location?): d0_2 {
            val locations = ArrayList<Location>()
            if (location != null) {
                locations.add(location)
            }
            return d0_2(locations)
        }
    }

    fun A(cameraMode: Int) {
        // Unlike the role 28 constructor, this needs f to hold the component itself, not a
        // WeakReference to it.
        val component = f as org.maplibre.android.location.t_2
        component.k.h(component.a.d.d(), cameraMode == 36)
    }

    override fun makeBackgroundTaskQueue(options: QueueOptions?): BackgroundQueue? {
        return (f as EngineMessenger).makeBackgroundTaskQueue(options)
    }

    /**
     * Builds one Binder transaction. The request parcelable, the callback binder and a null string
     * are written in this order, which the receiving side must read back the same way.
     */
    override fun accept(client: Any?, completion: Any?) {
        val taskCompletion = completion as TaskSource
        val gmsClient: com.google.android.gms.common.internal.a_2 = client as FusedLocationClientImpl
        val request = f as LocationRequestParcel
        val service: BinderProxyBase = gmsClient.i() as LocationServiceProxy
        // The task completion travels inside the callback stub, so the remote reply, not this
        // method, finishes the task.
        val callback = StatusCallbackStub(0, taskCompletion)
        val parcel: Parcel = service.obtainParcel()
        ParcelWriter.writeParcelable(parcel, request)
        parcel.writeStrongBinder(callback)
        parcel.writeString(null)
        // The transaction code is passed as is; no reply parcel is read here.
        service.transact(parcel, 63)
    }

    override fun onFailure(exception: Exception) {
        // Only logs. The location component is not updated on failure.
        Logger.e("Mbgl-LocationComponent", "Failed to obtain last location update", exception)
    }

    override fun build(): ContentInfoWrapper {
        // The platform ContentInfo is built once per call and wrapped behind CompatDelegate.
        return ContentInfoWrapper(CompatDelegate((f as ContentInfo.Builder).build()))
    }

    override fun onSuccess(result: d0_2) {
        // The component is held weakly. If it has been collected, the result is dropped silently.
        val component = (f as WeakReference<*>).get() as org.maplibre.android.location.t_2?
        if (component != null) {
            // Passes only the first location of the result, or null when its list is empty.
            component.p(result.y(), true)
        }
    }

    override fun onMenuItemSelected(menu: MenuModel?, item: MenuItem?): Boolean {
        // Returns false straight away when the menu view has no click listener.
        val clickListener: MenuItemClickListener? = (f as ActionMenuView).D
        if (clickListener != null) {
            @Suppress("UNCHECKED_CAST")
            val menuProviders =
                ((clickListener as d0_2).f as Toolbar).K.g as CopyOnWriteArrayList<MenuProviderEntry>
            // Providers are asked in list order and the first one that handles the item wins.
            // Iterating a CopyOnWriteArrayList walks a snapshot, so providers added or removed
            // during the loop do not throw.
            for (provider in menuProviders) {
                if (provider.host.handleMenuItemSelected()) {
                    return true
                }
            }
        }
        return false
    }

    override fun send(channel: String?, message: ByteBuffer?, callback: ReplyCallback?) {
        (f as EngineMessenger).send(channel, message, callback)
    }

    override fun detachFromRenderer() {
        // Hides the view by alpha, then unregisters the display listener before the renderer
        // reference is dropped. After that, the old renderer could no longer be reached.
        val host = f as SurfaceViewHost
        host.view.setAlpha(0.0f)
        val renderer = host.renderer
        if (renderer != null) {
            renderer.removeIsDisplayingFlutterUiListener(host.displayListener)
        }
        host.renderer = null
    }

    override fun notifyListener(listener: Any?) {
        val callback = listener as FusedLocationCallback
        val availability = f as LocationAvailability
        // Holds the callback's monitor so the check and the error report for one callback do not
        // interleave with other calls locked on it.
        synchronized(callback) {
            // availability codes of 1000 and above mean no location is available
            if (!(availability.h < 1000) && !LocationServiceChecker.isLocationServiceEnabled(callback.context)) {
                val errorCallback: ErrorCallback? = callback.client.errorCallback
                // Without an error callback the condition is ignored.
                if (errorCallback != null) {
                    errorCallback.onError(ErrorCode.locationServicesDisabled)
                }
            }
        }
    }

    override fun get(): Any? {
        // Each call builds a new EventSchemaManager over the provider's context; nothing is cached
        // here.
        val context = (f as ValueProvider).get() as Context
        return EventSchemaManager(EventSchemaManager.SCHEMA_VERSION, context, "com.google.android.datatransport.events")
    }

    override fun resume() {
        // Re-registers the display listener on whatever renderer attachToRenderer stored. With
        // none attached, this does nothing.
        val host = f as SurfaceViewHost
        val renderer = host.renderer
        if (renderer != null) {
            renderer.addIsDisplayingFlutterUiListener(host.displayListener)
        }
    }

    override fun setMessageHandler(channel: String?, handler: MessageHandler?) {
        (f as EngineMessenger).setMessageHandler(channel, handler, null)
    }

    @Throws(NoSuchAlgorithmException::class, NoSuchPaddingException::class)
    override fun getInstance(algorithm: String?): Any? {
        // The second argument is passed as null; whatever CipherFactory throws for an unknown
        // algorithm or padding propagates.
        return (f as CipherFactory).getInstance(algorithm, null)
    }

    override suspend fun collect(collector: FlowCollector<Any?>) {
        // Role 2 runs the stored suspend block against a checked wrapper of the collector. All
        // other roles forward to f as an upstream Flow.
        when (e) {
            2 -> {
                // The wrapper captures the collecting coroutine's context, taken at the moment
                // collect is called.
                val checkedCollector = CheckedCollector(collector, coroutineContext)
                try {
                    @Suppress("UNCHECKED_CAST")
                    (f as suspend (FlowCollector<Any?>) -> Unit).invoke(checkedCollector)
                } finally {
                    // Runs on normal return and on exceptions alike, so the wrapper is always
                    // released once the block ends.
                    checkedCollector.releaseIntercepted()
                }
            }
            else -> {
                (f as Flow<Any?>).collect(ForwardingCollector(collector, 0))
            }
        }
    }

    /**
     * collect in the form LifecycleObserverContinuation re-enters: with the sign bit set the frame
     * is resumed at its label, and pendingChannel keeps the checked collector while the block is
     * suspended, so it is released once the block ends or throws.
     */
    fun k(collector: Any?, continuation: Continuation<Any?>): Any? {
        val frame: LifecycleObserverContinuation
        // A frame with the sign bit set is this method's own continuation being resumed. Clearing
        // the bit leaves the plain label for the switch below.
        if (continuation is LifecycleObserverContinuation && (continuation.labelBits and Int.MIN_VALUE) != 0) {
            continuation.labelBits -= Int.MIN_VALUE
            frame = continuation
        } else {
            // A fresh frame wraps the caller's continuation and starts at label 0.
            frame = LifecycleObserverContinuation(this, continuation)
        }
        val pending: FlowBuffer
        when (frame.labelBits) {
            0 -> {
                // Non-2 roles start the upstream collect directly on the caller's continuation and
                // return its result, either a value or COROUTINE_SUSPENDED, without using the
                // frame.
                if (e != 2) {
                    val upstream: suspend FlowCollector<Any?>.() -> Unit = (f as Flow<Any?>)::collect
                    @Suppress("UNCHECKED_CAST")
                    return upstream.startCoroutineUninterceptedOrReturn(
                        ForwardingCollector(collector as FlowCollector<Any?>, 0), continuation)
                }
                @Suppress("UNCHECKED_CAST")
                val checkedCollector = CheckedCollector(collector as FlowCollector<Any?>, frame.context)
                pending = checkedCollector
                try {
                    // Stored before the block starts, so label 1 can find and release the same
                    // wrapper after a suspension.
                    frame.pendingChannel = checkedCollector
                    frame.labelBits = 1
                    @Suppress("UNCHECKED_CAST")
                    val block = f as suspend FlowCollector<Any?>.() -> Unit
                    // If the block finishes without suspending, control falls through to the
                    // release at the end of the method.
                    if (block.startCoroutineUninterceptedOrReturn(checkedCollector, frame) === COROUTINE_SUSPENDED) {
                        return COROUTINE_SUSPENDED
                    }
                } catch (ex: Throwable) {
                    checkedCollector.releaseIntercepted()
                    throw ex
                }
            }
            // Label 1 is reached only when the block suspended and the frame was resumed.
            1 -> {
                pending = frame.pendingChannel
                try {
                    // resultValue is the raw value of the block's Result: wrapped back, a failure
                    // is rethrown here.
                    Result.success(frame.resultValue).getOrThrow()
                } catch (ex: Throwable) {
                    pending.releaseIntercepted()
                    throw ex
                }
            }
            else -> throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
        }
        // Shared completion path for both the immediate and the resumed case. The wrapper is
        // released exactly once before returning Unit.
        pending.releaseIntercepted()
        return Unit
    }

    override fun send(channel: String?, message: ByteBuffer?) {
        (f as EngineMessenger).send(channel, message, null)
    }

    override fun onDiagnosticReceived() {
        Log.d("ProfileInstaller", "DIAGNOSTIC_PROFILE_IS_COMPRESSED")
    }

    override fun onResultReceived(code: Int, data: Any?) {
        // Codes 9, 0 and any other unlisted value map to an empty message.
        val message = when (code) {
            1 -> "RESULT_INSTALL_SUCCESS"
            2 -> "RESULT_ALREADY_INSTALLED"
            3 -> "RESULT_UNSUPPORTED_ART_VERSION"
            4 -> "RESULT_NOT_WRITABLE"
            5 -> "RESULT_DESIRED_FORMAT_UNSUPPORTED"
            6 -> "RESULT_BASELINE_PROFILE_NOT_FOUND"
            7 -> "RESULT_IO_EXCEPTION"
            8 -> "RESULT_PARSE_EXCEPTION"
            10 -> "RESULT_INSTALL_SKIP_FILE_SUCCESS"
            11 -> "RESULT_DELETE_SKIP_FILE_SUCCESS"
            else -> ""
        }
        // Codes 6, 7 and 8 are logged as errors with data as the throwable, so data must then be a
        // Throwable or null. For example, code 7 logs RESULT_IO_EXCEPTION via Log.e; code 1 logs
        // via Log.d.
        if (code != 6 && code != 7 && code != 8) {
            Log.d("ProfileInstaller", message)
        } else {
            Log.e("ProfileInstaller", message, data as Throwable?)
        }
        (f as ProfileInstallReceiver).setResultCode(code)
    }

    override fun onMenuModeChange(menu: MenuModel?) {
        // Forwards only when the menu view has a mode-change callback set; otherwise the change is
        // ignored.
        val callback = (f as ActionMenuView).y
        if (callback != null) {
            callback.onMenuModeChange(menu)
        }
    }

    override fun setLinkUri(uri: Uri?) {
        // Like setFlags and setExtras, this mutates the builder held in f, so it must run before
        // build().
        ContentInfoHelper.setLinkUri(f as ContentInfo.Builder, uri)
    }

    override fun setMessageHandler(channel: String?, handler: MessageHandler?, taskQueue: BackgroundQueue?) {
        (f as EngineMessenger).setMessageHandler(channel, handler, taskQueue)
    }

    override fun setFlags(flags: Int) {
        ContentInfoHelper.setFlags(f as ContentInfo.Builder, flags)
    }

    override fun attachToRenderer(renderer: FlutterRenderer?) {
        // Moves the display listener off the previous renderer but does not add it to the new one.
        // resume() adds it, so attach is expected to come before resume.
        val host = f as SurfaceViewHost
        val previous = host.renderer
        if (previous != null) {
            previous.removeIsDisplayingFlutterUiListener(host.displayListener)
        }
        host.renderer = renderer
    }

    override fun setExtras(bundle: Bundle?) {
        ContentInfoHelper.setExtras(f as ContentInfo.Builder, bundle)
    }

    fun t(): LatLngBounds {
        // Computes the bounding box of the collected points, filled through z().
        @Suppress("UNCHECKED_CAST")
        val points = f as ArrayList<LatLng>
        // Fewer than two points throws InvalidStateException instead of returning a degenerate
        // box.
        if (points.size < 2) {
            throw InvalidStateException(
                androidx.datastore.preferences.protobuf.c_2.f(points.size, "Cannot create a LatLngBounds from ", " items"),
                0
            )
        }
        val size = points.size
        // South starts at 90 and north at -90, so the first point sets both; west and east start
        // at the extreme doubles for the same reason.
        var south = 90.0
        var west = Double.MAX_VALUE
        var east = -Double.MAX_VALUE
        var index = 0
        var north = -90.0
        while (index < size) {
            val point = points[index]
            index++
            val latitude = point.latitude
            val longitude = point.longitude
            south = Math.min(south, latitude)
            west = Math.min(west, longitude)
            north = Math.max(north, latitude)
            east = Math.max(east, longitude)
        }
        // Example: points (10, 20) and (-5, 40) give north 10, east 40, south -5, west 20, passed
        // in that argument order.
        return LatLngBounds(north, east, south, west)
    }

    /**
     * Registers a window-layout listener through reflection and returns a Subscription that can
     * remove it.
     */
    fun v(target: Any, clazz: ClassDescriptor, activity: Activity, consumer: ValueConsumer): Subscription {
        val args = arrayOfNulls<Any>(2)
        args[0] = activity
        val handler = ConsumerHandler(clazz, consumer)
        val parameterTypes = arrayOfNulls<Class<*>>(2)
        parameterTypes[0] = Activity::class.java
        val proxyInterfaces = arrayOfNulls<Class<*>>(1)
        // Consumer is loaded through f's class loader, so f must be a ClassLoader and the proxy
        // must implement the Consumer type that target's methods declare.
        val loader = f as ClassLoader
        proxyInterfaces[0] = loader.loadClass("java.util.function.Consumer")
        // Calls on the proxy are routed to ConsumerHandler, which receives clazz and consumer.
        val listener = Proxy.newProxyInstance(loader, proxyInterfaces, handler)
        parameterTypes[1] = loader.loadClass("java.util.function.Consumer")
        args[1] = listener
        // Throws if target lacks a public addWindowLayoutInfoListener(Activity, Consumer); the
        // reflective call itself runs with the activity and proxy as arguments.
        target.javaClass.getMethod("addWindowLayoutInfoListener", *parameterTypes).invoke(target, *args)
        val consumerClass = loader.loadClass("java.util.function.Consumer")
        val removeMethod: Method = target.javaClass.getMethod("removeWindowLayoutInfoListener", consumerClass)
        // Keeps the very same proxy instance, so removal passes the identical listener object that
        // was added.
        return Subscription(removeMethod, target, listener)
    }

    fun w(buffer: ByteBuffer, metadata: ImageMetadata?): Bitmap? {
        val source = ImageDecoder.createSource(buffer)
        return try {
            // The header listener receives this instance. Decoding failures that throw IOException
            // are logged and turned into a null bitmap.
            ImageDecoder.decodeBitmap(source, HeaderDecodedListener(this))
        } catch (ex: IOException) {
            Log.e("FlutterImageDecoderImplDefault", "Failed to decode image", ex)
            null
        }
    }

    fun y(): Location? {
        // Expects the role 5 list; an empty list yields null.
        val locations = f as List<*>
        if (locations.isEmpty()) {
            return null
        }
        return locations[0] as Location
    }

    @Suppress("UNCHECKED_CAST")
    fun z(point: LatLng) {
        (f as ArrayList<LatLng>).add(point)
    }

    constructor(locations: ArrayList<Location>) {
        e = 5
        // Wraps the caller's list without copying it, so later changes the caller makes to that
        // list show through, while this view itself rejects writes.
        f = Collections.unmodifiableList(locations)
    }

    constructor(e: Int, f: Any?) {
        this.e = e
        this.f = f
    }

    constructor(block: suspend (FlowCollector<Any?>) -> Unit) {
        e = 2
        f = block
    }

    constructor(e: Int) {
        this.e = e
        // Role 11 holds an h0_2 built with TaskRunner.INSTANCE. Every other value gets an empty
        // LatLng list for z() and t().
        f = when (e) {
            11 -> io.flutter.view.h0_2(TaskRunner.INSTANCE)
            else -> ArrayList<LatLng>()
        }
    }

    constructor(clip: ClipData, source: Int) {
        e = 14
        // Role 14 keeps a platform ContentInfo builder for the setters and build().
        f = ContentInfoHelper.createBuilder(clip, source)
    }

    constructor(component: org.maplibre.android.location.t_2) {
        e = 28
        // Role 28 holds the component weakly, so this callback does not keep it alive; onSuccess
        // reads it back.
        f = WeakReference(component)
    }
}
