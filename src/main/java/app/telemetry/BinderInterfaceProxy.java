/*
 * Wraps an IBinder and the interface descriptor it was resolved under as an IInterface, and
 * asBinder returns the wrapped binder unchanged.
 */
package app.telemetry;

import android.os.IBinder;
import android.os.IInterface;

public final class BinderInterfaceProxy implements IInterface {

    public final IBinder binder;

    public final String descriptor;

    public BinderInterfaceProxy(IBinder iBinder, String str) {
        this.binder = iBinder;
        this.descriptor = str;
    }

    @Override // android.os.IInterface
    public final IBinder asBinder() {
        return this.binder;
    }
}
