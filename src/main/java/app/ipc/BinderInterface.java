package app.ipc;

import android.os.IInterface;

/**
 * The interface of the binder that a ParcelableBinder writes for itself.
 */
public interface BinderInterface extends IInterface {
}
