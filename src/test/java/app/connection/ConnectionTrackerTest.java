/*
 * Robolectric tests of ConnectionTracker binding services and keeping a bindings map keyed by the
 * caller's ServiceConnection. ShadowApplication stands in for the bound service, a stopped
 * package, a refused action and a throwing bind or unbind. The main looper must be idled before
 * onServiceConnected arrives. The tests check when an entry is added, kept or dropped, that
 * WrappedServiceConnection skips tracking, and that unbind clears the entry even when the platform
 * call throws.
 */
package app.connection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Binder;
import android.os.IBinder;
import android.os.Looper;
import common.WrappedServiceConnection;
import java.util.concurrent.Executor;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;

@RunWith(RobolectricTestRunner.class)
public class ConnectionTrackerTest {
    private static final ComponentName SERVICE = new ComponentName("com.example.svc", "com.example.svc.Svc");
    /**
     * Executor that runs each task at once on the calling thread.
     */
    private static final Executor DIRECT = Runnable::run;
    private final Application app = RuntimeEnvironment.getApplication();
    private final ShadowApplication shadowApp = shadowOf(app);
    /**
     * A fresh tracker for each test, unlike the shared instance from getInstance, so bindings
     * never carry over between tests.
     */
    private final ConnectionTracker tracker = new ConnectionTracker();

    /**
     * Holds the binder from the latest connect and clears it again on disconnect.
     */
    private static final class Recorder implements ServiceConnection {
        IBinder binder;
        @Override public void onServiceConnected(ComponentName name, IBinder service) { binder = service; }
        @Override public void onServiceDisconnected(ComponentName name) { binder = null; }
    }

    private static Intent intent() {
        return new Intent("com.example.BIND").setComponent(SERVICE);
    }

    @Test
    public void bindConnectsTracksAndUnbindReleases() {
        Binder binder = new Binder();
        // Tells the shadow which binder to hand to connections bound to this component.
        shadowApp.setComponentNameAndServiceForBindService(SERVICE, binder);
        Recorder connection = new Recorder();
        ConnectionTracker shared = ConnectionTracker.getInstance();
        assertSame(shared, ConnectionTracker.getInstance());

        assertTrue(shared.bind(app, "test", intent(), connection, 1, DIRECT));
        // Connection callbacks are posted to the main looper, so the binder is set only after
        // idling.
        shadowOf(Looper.getMainLooper()).idle();
        assertSame(binder, connection.binder);
        // The entry maps the caller's connection to itself.
        assertSame(connection, shared.bindings.get(connection));

        shared.unbind(app, connection);
        assertFalse(shared.bindings.containsKey(connection));
        assertTrue(shadowApp.getUnboundServiceConnections().contains(connection));
    }

    @Test
    public void stoppedPackageIsRefused() {
        PackageInfo info = new PackageInfo();
        info.packageName = SERVICE.getPackageName();
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = info.packageName;
        // With FLAG_STOPPED set on the target package, bind must return false, and neither the
        // tracker nor the shadow records a connection.
        info.applicationInfo.flags = ApplicationInfo.FLAG_STOPPED;
        shadowOf(app.getPackageManager()).installPackage(info);
        Recorder connection = new Recorder();

        assertFalse(tracker.bind(app, "test", intent(), connection, 1, null));
        assertTrue(tracker.bindings.isEmpty());
        assertTrue(shadowApp.getBoundServiceConnections().isEmpty());
    }

    @Test
    public void repeatBindKeepsOneEntryAndFailedBindDropsIt() {
        Recorder connection = new Recorder();
        assertTrue(tracker.bind(app, "test", intent(), connection, 1, null));
        // Binding the same connection twice keeps a single entry for it.
        assertTrue(tracker.bind(app, "test", intent(), connection, 1, null));
        assertEquals(1, tracker.bindings.size());

        // Once the action is declared unbindable, bind returns false and no entry remains for that
        // connection.
        shadowApp.declareActionUnbindable("com.example.BIND");
        Recorder refused = new Recorder();
        assertFalse(tracker.bind(app, "test", intent(), refused, 1, DIRECT));
        assertFalse(tracker.bindings.containsKey(refused));

        // A SecurityException from bindService propagates to the caller, and no entry remains
        // afterwards.
        shadowApp.setThrowInBindService(new SecurityException("denied"));
        Recorder thrown = new Recorder();
        assertThrows(SecurityException.class, () -> tracker.bind(app, "test", intent(), thrown, 1, null));
        assertFalse(tracker.bindings.containsKey(thrown));
    }

    @Test
    public void wrappedConnectionsBindUntrackedAndUnbindDirectly() {
        Binder binder = new Binder();
        shadowApp.setComponentNameAndServiceForBindService(SERVICE, binder);
        Recorder inner = new Recorder();
        WrappedServiceConnection wrapped = new WrappedServiceConnection(inner);

        // A wrapped connection still reaches its inner connection but is never stored in bindings,
        // and unbind passes it straight to the platform.
        assertTrue(tracker.bind(app, "test", intent(), wrapped, 1, DIRECT));
        shadowOf(Looper.getMainLooper()).idle();
        assertSame(binder, inner.binder);
        assertTrue(tracker.bindings.isEmpty());

        tracker.unbind(app, wrapped);
        assertTrue(shadowApp.getUnboundServiceConnections().contains(wrapped));
    }

    @Test
    public void unbindIgnoresListedErrorsAndClearsTheEntry() {
        Recorder tracked = new Recorder();
        assertTrue(tracker.bind(app, "test", intent(), tracked, 1, null));
        // From here on, the shadow's unbindService throws IllegalArgumentException.
        shadowApp.setUnbindServiceShouldThrowIllegalArgument(true);

        // unbind swallows that exception and still removes the entry. Unknown and wrapped
        // connections then go through the same path without throwing.
        tracker.unbind(app, tracked);
        assertTrue(tracker.bindings.isEmpty());
        tracker.unbind(app, new Recorder());
        tracker.unbind(app, new WrappedServiceConnection(new Recorder()));
    }
}
