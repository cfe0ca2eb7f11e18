package app.ipc;

import android.os.Binder;
import android.os.IBinder;

/**
 * The binder that stands for a ParcelableBinder in the processes it is parcelled to.
 */
public final class BinderStub extends Binder implements BinderInterface {
    /**
     * The ParcelableBinder this stub stands for; set once, when the stub is built.
     */
    public final ParcelableBinder receiver;

    public BinderStub(ParcelableBinder receiver) {
        this.receiver = receiver;
    }

    @Override // android.os.IInterface
    public IBinder asBinder() {
        return this;
    }
}
