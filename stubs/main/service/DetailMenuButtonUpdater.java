// Stand-in for Play services code that can't be had here (app/telemetry uses it): the base of a
// client of a Play services service, with what a subclass says about its service. The service
// can't be reached here, so it never connects.
package service;

import android.content.Context;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Looper;

import common.Feature;
import dispatch.ConnectionListener;

public abstract class DetailMenuButtonUpdater {
    public DetailMenuButtonUpdater(Context context, Looper looper, int serviceId, GraphicsLayerLambda settings, ConnectionListener connected, ConnectionListener failed) {
    }

    public abstract int getMinimumVersion();

    public abstract IInterface createServiceInterface(IBinder binder);

    public abstract Feature[] getApiFeatures();

    public abstract Bundle getServiceExtras();

    public abstract String getServiceDescriptor();

    public abstract String getStartServiceAction();

    public abstract boolean usesServiceLookup();
}
