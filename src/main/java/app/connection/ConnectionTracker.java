/*
 * Binds and unbinds Android services and keeps a process-wide record, in bindings, of the
 * ServiceConnection objects it bound itself. getInstance lazily creates the single tracker. bind
 * refuses components in stopped packages, then either binds a WrappedServiceConnection directly or
 * records the connection before binding and drops the record if binding fails. unbind must get the
 * same connection that was passed to bind: a recorded connection is unbound through its stored
 * entry and then removed, any other connection is unbound directly, and unbind errors are ignored
 * on both paths.
 */
package app.connection;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Log;

import wrapper.AppContextHolder;

import java.util.NoSuchElementException;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executor;

import common.Preconditions;
import common.WrappedServiceConnection;

public final class ConnectionTracker {
    /**
     * Volatile so the unsynchronized first check in getInstance sees a fully built instance, while
     * LOCK makes sure only one instance is ever assigned.
     */
    public static volatile ConnectionTracker connectionTracker = null;
    public static final Object LOCK = new Object();
    public final ConcurrentHashMap bindings = new ConcurrentHashMap();

    public static ConnectionTracker getInstance() {
        if (connectionTracker == null) {
            synchronized (LOCK) {
                if (connectionTracker == null) {
                    connectionTracker = new ConnectionTracker();
                }
            }
        }
        Preconditions.checkNotNull(connectionTracker);
        return connectionTracker;
    }

    public final boolean bind(Context context, String name, Intent intent, ServiceConnection serviceConnection, int flags, Executor executor) {
        ApplicationInfo applicationInfo;
        ComponentName component = intent.getComponent();
        if (component != null) {
            String packageName = component.getPackageName();
            try {
                applicationInfo = AppContextHolder.from(context).context.getPackageManager().getApplicationInfo(packageName, 0);
            } catch (PackageManager.NameNotFoundException unused) {
                applicationInfo = null;
            }
            // A package that cannot be found also yields null and is not treated as stopped. Only
            // an installed package with FLAG_STOPPED set makes bind return false without binding.
            if (applicationInfo != null && (applicationInfo.flags & ApplicationInfo.FLAG_STOPPED) != 0) {
                Log.w("ConnectionTracker", "Attempted to bind to a service in a STOPPED package.");
                return false;
            }
        }
        if (serviceConnection instanceof WrappedServiceConnection) {
            // Wrapped connections skip the bindings map entirely. The Executor overload is used
            // only on Android 10 (Q) and later, and only with a non-null executor.
            return Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && executor != null ? context.bindService(intent, flags, executor, serviceConnection) : context.bindService(intent, serviceConnection, flags);
        }
        // Key and value are the same object, so the warning below fires only when an equal but
        // distinct connection is already registered.
        ServiceConnection existingConnection = (ServiceConnection) bindings.putIfAbsent(serviceConnection, serviceConnection);
        if (existingConnection != null && serviceConnection != existingConnection) {
            Log.w("ConnectionTracker", String.format("Duplicate binding with the same ServiceConnection: %s, %s, %s.", new Object[]{serviceConnection, name, intent.getAction()}));
        }
        try {
            boolean bindService = Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && executor != null ? context.bindService(intent, flags, executor, serviceConnection) : context.bindService(intent, serviceConnection, flags);
            // A false result, like a thrown error below, removes the entry, so a later unbind of
            // this connection takes the direct path.
            if (!bindService) {
                bindings.remove(serviceConnection, serviceConnection);
                return false;
            }
            return bindService;
        } catch (Throwable e) {
            bindings.remove(serviceConnection, serviceConnection);
            throw e;
        }
    }

    public final void unbind(Context context, ServiceConnection serviceConnection) {
        if (!(serviceConnection instanceof WrappedServiceConnection) && this.bindings.containsKey(serviceConnection)) {
            try {
                try {
                    context.unbindService((ServiceConnection) this.bindings.get(serviceConnection));
                    return;
                } catch (IllegalArgumentException | IllegalStateException | NoSuchElementException unused) {
                    return;
                }
            } finally {
                // Runs whether unbindService returned or threw, so a recorded connection is always
                // forgotten after one unbind attempt.
                this.bindings.remove(serviceConnection);
            }
        }
        try {
            context.unbindService(serviceConnection);
        } catch (IllegalArgumentException | IllegalStateException | NoSuchElementException unused) {
        }
    }
}
