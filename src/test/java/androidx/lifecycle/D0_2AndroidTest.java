/*
 * Robolectric tests that build d0_2 through its Android-facing constructors, each around real or
 * shadowed framework objects, and check the side effects on those objects. Prefs, files, receivers
 * and logs all go through the application context in the field, so they stay inside Robolectric's
 * sandbox for the test. The logged helper turns ShadowLog entries into "priority message
 * [throwable message]" strings, so the installer test can compare the whole log in order.
 * deliverInstallResult runs an ordered broadcast, which lets the code passed to the installer
 * callback be compared with the result that the final receiver sees.
 */
package androidx.lifecycle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import adapter.Subscription;
import android.app.Activity;
import android.content.ClipData;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Looper;
import android.os.Bundle;
import android.util.Log;
import android.view.ContentInfo;
import android.view.View;
import androidx.profileinstaller.ProfileInstallReceiver;
import com.google.android.gms.location.LocationAvailability;
import common.FusedLocationCallback;
import errors.ErrorCode;
import io.flutter.embedding.engine.renderer.FlutterRenderer;
import io.flutter.embedding.engine.renderer.FlutterUiDisplayListener;
import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.function.Consumer;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLog;
import persistence.EventSchemaManager;
import providers.ValueProvider;
import rendering.SurfaceViewHost;
import reflect.ClassDescriptor;

/** d0_2 roles that work on Android objects. */
@RunWith(RobolectricTestRunner.class)
public class D0_2AndroidTest {
    /**
     * Robolectric supplies the application for the running test, and every test here reaches the
     * framework through it.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Each entry becomes its priority, a space and the message, plus a space and the throwable's
     * message only when one was attached. For example, an ERROR entry "RESULT_IO_EXCEPTION" logged
     * with IOException("disk") becomes "6 RESULT_IO_EXCEPTION disk".
     */
    private List<String> logged(String tag) {
        List<String> messages = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            messages.add(item.type + " " + item.msg + (item.throwable == null ? "" : " " + item.throwable.getMessage()));
        }
        return messages;
    }

    @Test
    public void firebaseIdStoreWipedOnceAfterRestore() {
        // Seeds the prefs file with an entry, so the first construction has something to wipe.
        SharedPreferences prefs = context.getSharedPreferences("com.google.android.gms.appid", 0);
        prefs.edit().putString("restored", "x").commit();
        // The first construction runs while the no-backup marker file is absent: it must empty the
        // store and create the marker.
        new d0_2(context);
        assertTrue(prefs.getAll().isEmpty());
        assertTrue(new File(context.getNoBackupFilesDir(), "com.google.android.gms.appid-no-backup").exists());
        // The second construction finds the marker, so the new entry must survive, which is what
        // limits the wipe to once.
        prefs.edit().putString("fresh", "y").commit();
        new d0_2(context);
        assertEquals("y", prefs.getString("fresh", null));
    }

    @Test
    public void locationListGivesFirstLocation() {
        Location location = new Location("gps");
        // assertSame compares references, so a copied Location would fail here. The null case
        // expects null back rather than an exception.
        assertSame(location, d0_2.u(location).y());
        assertNull(d0_2.u(null).y());
    }

    @Test
    public void rendererListenerMovesOnResume() {
        // An empty anonymous listener is enough, because the test only checks this object's
        // presence in the renderers' listener sets.
        FlutterUiDisplayListener listener = new FlutterUiDisplayListener() { };
        SurfaceViewHost host = new SurfaceViewHost(new View(context), listener);
        d0_2 surface = new d0_2(0, host);
        FlutterRenderer first = new FlutterRenderer();
        FlutterRenderer second = new FlutterRenderer();
        surface.attachToRenderer(first);
        surface.resume();
        assertTrue(first.displayListeners.contains(listener));
        // Switching renderers while attached takes the listener off the old renderer and does not
        // put it on the new one. The listener reaches the new renderer only after the following
        // resume.
        surface.attachToRenderer(second);
        assertTrue(first.displayListeners.isEmpty());
        assertTrue(second.displayListeners.isEmpty());
        surface.resume();
        assertTrue(second.displayListeners.contains(listener));
        // Detaching must remove the listener from the current renderer, drop the host's renderer
        // reference and leave the view at alpha 0.
        surface.detachFromRenderer();
        assertTrue(second.displayListeners.isEmpty());
        assertNull(host.renderer);
        assertEquals(0f, host.view.getAlpha(), 0f);
    }

    @Test
    public void contentInfoBuilderSetsEachPart() {
        ClipData clip = ClipData.newPlainText("label", "text");
        // Clip and source go to the constructor; flags, link and extras are set one by one before
        // build.
        d0_2 builder = new d0_2(clip, ContentInfo.SOURCE_CLIPBOARD);
        Uri link = Uri.parse("https://example.com/a");
        Bundle extras = new Bundle();
        extras.putString("k", "v");
        builder.setFlags(ContentInfo.FLAG_CONVERT_TO_PLAIN_TEXT);
        builder.setLinkUri(link);
        builder.setExtras(extras);
        // build() returns a compat wrapper, and the test reaches through compat.info to the
        // platform ContentInfo to check each part was carried over.
        ContentInfo info = builder.build().compat.info;
        assertSame(clip, info.getClip());
        assertEquals(ContentInfo.SOURCE_CLIPBOARD, info.getSource());
        assertEquals(ContentInfo.FLAG_CONVERT_TO_PLAIN_TEXT, info.getFlags());
        assertEquals(link, info.getLinkUri());
        assertEquals("v", info.getExtras().getString("k"));
    }

    @Test
    public void locationAvailabilityReportsDisabledServices() {
        List<ErrorCode> errors = new ArrayList<>();
        FusedLocationCallback.Client client = new FusedLocationCallback.Client();
        client.errorCallback = errors::add;
        FusedLocationCallback callback = new FusedLocationCallback(context, client);
        // The shadow reports location services as off. The test expects this condition, together
        // with this availability value, to produce exactly one locationServicesDisabled error.
        shadowOf((LocationManager) context.getSystemService(Context.LOCATION_SERVICE)).setLocationEnabled(false);
        new d0_2(0, new LocationAvailability(1000)).notifyListener(callback);
        assertEquals(Collections.singletonList(ErrorCode.locationServicesDisabled), errors);
    }

    @Test
    public void locationAvailabilityQuietWhenAvailableOrEnabled() {
        List<ErrorCode> errors = new ArrayList<>();
        FusedLocationCallback.Client client = new FusedLocationCallback.Client();
        client.errorCallback = errors::add;
        FusedLocationCallback callback = new FusedLocationCallback(context, client);
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(manager).setLocationEnabled(false);
        // Services off but a different availability value: no error is expected.
        new d0_2(0, new LocationAvailability(999)).notifyListener(callback);
        shadowOf(manager).setLocationEnabled(true);
        // Same availability value as the failing case, but services on: still no error.
        new d0_2(0, new LocationAvailability(1000)).notifyListener(callback);
        // With the error callback cleared, even the case that reports an error above must neither
        // add anything nor throw.
        client.errorCallback = null;
        shadowOf(manager).setLocationEnabled(false);
        new d0_2(0, new LocationAvailability(1000)).notifyListener(callback);
        assertTrue(errors.isEmpty());
    }

    @Test
    public void eventStoreFactoryUsesProvidedContext() {
        // The ValueProvider wraps the context. get() must return an EventSchemaManager holding
        // that same context, the fixed events store name and the current schema version.
        EventSchemaManager store = (EventSchemaManager) new d0_2(0, new ValueProvider(0, context)).get();
        assertSame(context, store.context);
        assertEquals("com.google.android.datatransport.events", store.name);
        assertEquals(EventSchemaManager.SCHEMA_VERSION, store.schemaVersion);
    }

    /** Stands in for the window extension's layout component. */
    public static final class LayoutComponent {
        /**
         * Listeners are kept in registration order in a plain list, so removal matches the same
         * object that was added. The test can also invoke the first entry directly.
         */
        final List<Object> listeners = new ArrayList<>();
        Activity activity;

        public void addWindowLayoutInfoListener(Activity activity, Consumer<Object> listener) {
            this.activity = activity;
            listeners.add(listener);
        }

        public void removeWindowLayoutInfoListener(Consumer<Object> listener) {
            listeners.remove(listener);
        }
    }

    @Test
    @SuppressWarnings("unchecked")
    public void windowLayoutListenerProxyPassesValuesAndUnregisters() {
        Activity activity = Robolectric.buildActivity(Activity.class).get();
        LayoutComponent component = new LayoutComponent();
        List<Object> received = new ArrayList<>();
        // Built on the test's own class loader, which can load LayoutComponent and the other test
        // classes.
        d0_2 loader = new d0_2(0, getClass().getClassLoader());
        Subscription subscription = loader.v(component, new ClassDescriptor(String.class), activity, received::add);
        assertSame(activity, component.activity);
        ((Consumer<Object>) component.listeners.get(0)).accept("layout");
        assertEquals(Collections.singletonList("layout"), received);
        // Disposing must pass the very listener object that was registered to
        // removeWindowLayoutInfoListener, leaving the list empty.
        subscription.dispose();
        assertTrue(component.listeners.isEmpty());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void imageDecodedOrFailureLogged() throws IOException {
        // The method-level NATIVE graphics mode lets Robolectric decode images for real. The
        // bundled PNG must therefore decode, while four arbitrary bytes must give null.
        d0_2 decoder = new d0_2(0, null);
        byte[] png = Files.readAllBytes(Paths.get("src/main/res/drawable/ic_stat_garrinor.png"));
        assertNotNull(decoder.w(ByteBuffer.wrap(png), null));
        assertNull(decoder.w(ByteBuffer.wrap(new byte[] {1, 2, 3, 4}), null));
        // Only the failed decode logs, exactly once, under the decoder's tag and with a fixed
        // message.
        assertEquals(1, ShadowLog.getLogsForTag("FlutterImageDecoderImplDefault").size());
        assertEquals("Failed to decode image", ShadowLog.getLogsForTag("FlutterImageDecoderImplDefault").get(0).msg);
    }

    /** Reports one installer result while an ordered broadcast is delivered; returns the final result code. */
    private int deliverInstallResult(int code, Object data) {
        // The installer callback runs inside an ordered broadcast, so any result code it sets is
        // carried on to the final receiver.
        ProfileInstallReceiver receiver = new ProfileInstallReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                new d0_2(0, this).onResultReceived(code, data);
            }
        };
        // RECEIVER_NOT_EXPORTED keeps the receiver private to the app while still receiving this
        // app's own broadcast.
        context.registerReceiver(receiver, new IntentFilter("install"), Context.RECEIVER_NOT_EXPORTED);
        // A one-element array lets the anonymous final receiver write the result. It stays -1 if
        // that receiver never runs.
        int[] result = {-1};
        context.sendOrderedBroadcast(new Intent("install"), null, new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                result[0] = getResultCode();
            }
        }, null, 0, null, null);
        // Ordered broadcasts are delivered on the main looper: idling it runs the registered
        // receiver and then the final one before the result is read.
        shadowOf(Looper.getMainLooper()).idle();
        // Unregistering stops later calls in the same test from delivering to this receiver as
        // well.
        context.unregisterReceiver(receiver);
        return result[0];
    }

    @Test
    public void profileInstallerResultsLoggedAndPassedOn() {
        // Each code must come back unchanged as the broadcast result, whether data is null or an
        // exception.
        assertEquals(1, deliverInstallResult(1, null));
        assertEquals(7, deliverInstallResult(7, new IOException("disk")));
        assertEquals(99, deliverInstallResult(99, null));
        new d0_2(0, new ProfileInstallReceiver()).onDiagnosticReceived();
        // Expected log, in order: success at debug, the IO exception at error with its message
        // appended, code 99 as a debug entry with an empty message, and the diagnostic at debug.
        assertEquals(Arrays.asList(Log.DEBUG + " RESULT_INSTALL_SUCCESS", Log.ERROR + " RESULT_IO_EXCEPTION disk",
                Log.DEBUG + " ", Log.DEBUG + " DIAGNOSTIC_PROFILE_IS_COMPRESSED"), logged("ProfileInstaller"));
    }
}
