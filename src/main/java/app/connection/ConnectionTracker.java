package app.connection;

import binding.BoundServiceConnection;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Log;

import packages.PackageManagerProvider;

import java.util.NoSuchElementException;
import java.util.concurrent.Executor;

/**
 * Binds and unbinds services, refusing to bind to packages that are stopped.
 */
public final class ConnectionTracker {
    public static volatile ConnectionTracker instance;
    public static final Object lock = new Object();

    public final boolean bindService(Context context, String str, Intent intent, BoundServiceConnection connection, Executor executor) {
        ComponentName component = intent.getComponent();
        if (component != null) {
            String packageName = component.getPackageName();
            "com.google.android.gms".equals(packageName);
            try {
                // 0x200000 is ApplicationInfo.FLAG_STOPPED
                if ((PackageManagerProvider.forContext(context).context.getPackageManager().getApplicationInfo(packageName, 0).flags & 2097152) != 0) {
                    Log.w("ConnectionTracker", "Attempted to bind to a service in a STOPPED package.");
                    return false;
                }
            } catch (PackageManager.NameNotFoundException unused) {
            }
        }
        if (executor == null) {
            executor = null;
        }
        // 4225 is the flag set passed to bindService; the Executor overload is only used from API
        // 29 and only when an executor is given, otherwise callbacks arrive through the plain
        // overload.
        return (Build.VERSION.SDK_INT < 29 || executor == null) ? context.bindService(intent, connection, 4225) : context.bindService(intent, 4225, executor, connection);
    }

    /**
     * Unbinding a connection that is not bound or already gone throws; those errors are swallowed
     * so repeated unbinds do nothing.
     */
    public final void unbindService(Context context, BoundServiceConnection connection) {
        try {
            context.unbindService(connection);
        } catch (IllegalArgumentException | IllegalStateException | NoSuchElementException unused) {
        }
    }
}
