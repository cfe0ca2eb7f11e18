/*
 * Connects to the client telemetry service through the GmsClient base class. The overrides give
 * the service descriptor, the start action, the offered features, dynamic lookup and a minimum APK
 * version. createServiceInterface turns the connected binder into an IInterface. The logging
 * options are stored, but they are only null-checked while the request extras are built, and those
 * extras are an empty Bundle.
 */
package app.telemetry;

import android.content.Context;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Looper;

import com.google.android.gms.common.Feature;
import com.google.android.gms.common.api.internal.ConnectionCallbacks;
import com.google.android.gms.common.api.internal.OnConnectionFailedListener;
import com.google.android.gms.common.internal.ClientSettings;
import com.google.android.gms.common.internal.GmsClient;
import com.google.android.gms.common.internal.TelemetryLoggingOptions;

import features.FeatureSet;

public final class TelemetryServiceClient extends GmsClient<IInterface> {

    public final TelemetryLoggingOptions loggingOptions;

    public TelemetryServiceClient(Context context, Looper looper, ClientSettings clientSettings, TelemetryLoggingOptions loggingOptions, ConnectionCallbacks connectionCallbacks, OnConnectionFailedListener connectionFailedListener) {
        // The fixed integer and both connection listeners go straight to GmsClient, and this class
        // keeps only the logging options.
        super(context, looper, 270, clientSettings, connectionCallbacks, connectionFailedListener);
        this.loggingOptions = loggingOptions;
    }

    @Override // com.google.android.gms.common.internal.BaseGmsClient
    public final int getMinApkVersion() {
        // Reported to the base client as the lowest service APK version this client accepts.
        return 203400000;
    }

    @Override // com.google.android.gms.common.internal.BaseGmsClient
    public final IInterface createServiceInterface(IBinder iBinder) {
        // A null binder yields a null interface rather than a proxy around null.
        if (iBinder == null) {
            return null;
        }
        String str = "com.google.android.gms.common.internal.service.IClientTelemetryService";
        // queryLocalInterface returns an object only when the binder lives in this process. A
        // local BinderInterfaceProxy is reused. Any other result, such as null for a remote binder
        // or a local object of another type, gets a new proxy.
        IInterface localInterface = iBinder.queryLocalInterface(str);
        if (localInterface instanceof BinderInterfaceProxy) {
            return (BinderInterfaceProxy) localInterface;
        }
        return new BinderInterfaceProxy(iBinder, str);
    }

    @Override // com.google.android.gms.common.internal.BaseGmsClient
    public final Feature[] getApiFeatures() {
        return FeatureSet.telemetryFeatures;
    }

    @Override // com.google.android.gms.common.internal.BaseGmsClient
    public final Bundle getGetServiceRequestExtraArgs() {
        // getClass() only null-checks the options, so null options throw NullPointerException
        // here.
        this.loggingOptions.getClass();
        return new Bundle();
    }

    @Override // com.google.android.gms.common.internal.BaseGmsClient
    public final String getServiceDescriptor() {
        // This is the same descriptor string that createServiceInterface passes to
        // queryLocalInterface.
        return "com.google.android.gms.common.internal.service.IClientTelemetryService";
    }

    @Override // com.google.android.gms.common.internal.BaseGmsClient
    public final String getStartServiceAction() {
        return "com.google.android.gms.common.telemetry.service.START";
    }

    @Override // com.google.android.gms.common.internal.BaseGmsClient
    public final boolean getUseDynamicLookup() {
        return true;
    }
}
