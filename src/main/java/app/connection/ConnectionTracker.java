/*
 * Binds and unbinds Android services, refusing to bind to a package marked stopped and ignoring
 * the errors that unbinding can raise. Binding checks an explicit component's package first, then
 * uses the executor-based bindService overload on API 29 and later.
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

import com.google.android.gms.common.wrappers.Wrappers;

import java.util.NoSuchElementException;
import java.util.concurrent.Executor;

public final class ConnectionTracker {
    public static volatile ConnectionTracker instance;
    public static final Object lock = new Object();

    public final boolean bindService(Context context, String str, Intent intent, ServiceConnection connection, Executor executor) {
        ComponentName component = intent.getComponent();
        // An implicit intent has no component, so the stopped-package check is skipped and binding
        // goes ahead.
        if (component != null) {
            String packageName = component.getPackageName();
            try {
                // If the package is not found, the exception is ignored and binding is still
                // attempted.
                if ((Wrappers.packageManager(context).getApplicationInfo(packageName, 0).flags & ApplicationInfo.FLAG_STOPPED) != 0) {
                    Log.w("ConnectionTracker", "Attempted to bind to a service in a STOPPED package.");
                    return false;
                }
            } catch (PackageManager.NameNotFoundException unused) {
            }
        }
        // Both branches pass the same flag value; a null executor falls back to the older overload
        // even on API 29 and later.
        return (Build.VERSION.SDK_INT < 29 || executor == null) ? context.bindService(intent, connection, 4225) : context.bindService(intent, 4225, executor, connection);
    }

    public final void unbindService(Context context, ServiceConnection connection) {
        // Unbinding a connection that is not bound throws, and those exceptions are swallowed, so
        // a repeated call does nothing.
        try {
            context.unbindService(connection);
        } catch (IllegalArgumentException | IllegalStateException | NoSuchElementException unused) {
        }
    }
}
