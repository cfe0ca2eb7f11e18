/*
 * Lets an object cross a process boundary as a binder that refers back to it, not as copied
 * fields. writeToParcel builds one BinderStub around this object and writes that stub's binder
 * into the parcel.
 */
package app.ipc;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

public class ParcelableBinder implements Parcelable {
    /**
     * Parcelable requires a public static CREATOR field, and reading is delegated to
     * IndexedCreator.
     */
    public static final Parcelable.Creator<ParcelableBinder> CREATOR = new creators.IndexedCreator(18);

    public BinderInterface binderInterface;

    public void onResultReceived(int resultCode, Bundle resultData) {
    }

    @Override // android.os.Parcelable
    public final int describeContents() {
        return 0;
    }

    @Override // android.os.Parcelable
    public final void writeToParcel(Parcel parcel, int flags) {
        // The lock stops two threads that parcel at once from each building a stub and sending
        // different binders for one object.
        synchronized (this) {
            // The binder is created lazily on first write and reused afterwards.
            if (this.binderInterface == null) {
                this.binderInterface = new BinderStub(this);
            }
            parcel.writeStrongBinder(this.binderInterface.asBinder());
        }
    }
}
