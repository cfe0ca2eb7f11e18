package app.telemetry;

import android.content.Context;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Looper;

import common.Feature;

import dispatch.ConnectionListener;

import features.FeatureSet;

import service.DetailMenuButtonUpdater;
import service.GraphicsLayerLambda;
import service.ServiceSettings;

public final class TelemetryServiceClient extends DetailMenuButtonUpdater {

    public final ServiceSettings serviceSettings;

    public TelemetryServiceClient(Context context, Looper looper, GraphicsLayerLambda callback, ServiceSettings callbackHandler, ConnectionListener clientCallbacks, ConnectionListener connectionCallbacks) {
        // 270 is passed through to the base class unchanged; its meaning is defined there.
        super(context, looper, 270, callback, clientCallbacks, connectionCallbacks);
        this.serviceSettings = callbackHandler;
    }

    @Override // service.DetailMenuButtonUpdater
    public final int getMinimumVersion() {
        // The base class receives this as the lowest accepted service version.
        return 203400000;
    }

    @Override // service.DetailMenuButtonUpdater
    public final IInterface createServiceInterface(IBinder iBinder) {
        // A null binder means there is no service interface to wrap.
        if (iBinder == null) {
            return null;
        }
        String str = "com.google.android.gms.common.internal.service.IClientTelemetryService";
        // An object of the matching type is returned directly when the binder lives in this
        // process; otherwise a proxy is made over the remote binder.
        IInterface localInterface = iBinder.queryLocalInterface(str);
        if (localInterface instanceof BinderInterfaceProxy) {
            return (BinderInterfaceProxy) localInterface;
        }
        return new BinderInterfaceProxy(iBinder, str);
    }

    @Override // service.DetailMenuButtonUpdater
    public final Feature[] getApiFeatures() {
        return FeatureSet.telemetryFeatures;
    }

    @Override // service.DetailMenuButtonUpdater
    public final Bundle getServiceExtras() {
        // Throws NullPointerException if no settings were supplied, even though the returned
        // bundle is always empty.
        this.serviceSettings.getClass();
        return new Bundle();
    }

    @Override // service.DetailMenuButtonUpdater
    public final String getServiceDescriptor() {
        // Must match the string used in createServiceInterface, or local lookup and the remote
        // descriptor disagree.
        return "com.google.android.gms.common.internal.service.IClientTelemetryService";
    }

    @Override // service.DetailMenuButtonUpdater
    public final String getStartServiceAction() {
        return "com.google.android.gms.common.telemetry.service.START";
    }

    @Override // service.DetailMenuButtonUpdater
    public final boolean usesServiceLookup() {
        return true;
    }
}
