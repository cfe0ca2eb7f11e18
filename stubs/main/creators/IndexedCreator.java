// Stand-in for Play services internals hidden in its AARs (app/ipc uses it): the creator of the
// parcelable kind that its index names; app/ipc uses 18, ParcelableBinder. Read back, it holds
// the binder that was written, so parcelling it again hands on the same binder.
package creators;

import android.os.IBinder;
import android.os.Parcel;
import android.os.Parcelable;

import app.ipc.ParcelableBinder;

public final class IndexedCreator implements Parcelable.Creator<ParcelableBinder> {
    public final int index;

    public IndexedCreator(int index) {
        this.index = index;
    }

    @Override
    public ParcelableBinder createFromParcel(Parcel parcel) {
        IBinder binder = parcel.readStrongBinder();
        ParcelableBinder read = new ParcelableBinder();
        read.binderInterface = () -> binder;
        return read;
    }

    @Override
    public ParcelableBinder[] newArray(int size) {
        return new ParcelableBinder[size];
    }
}
