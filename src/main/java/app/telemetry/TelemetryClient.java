package app.telemetry;

import android.content.Context;
import android.os.Handler;

import calls.ApiCallAction;
import calls.ApiDefinition;

import client.ApiClient;
import client.ApiOptions;

import common.ApiKey;
import common.Feature;

import dispatch.CallDispatcher;
import dispatch.QueuedCall;
import dispatch.ServiceCall;
import dispatch.WorkInfoObserver;

import features.FeatureSet;

import service.Payload;

import tasks.DetailMenuButtonUpdater;
import tasks.GraphicsLayerLambda;

public final class TelemetryClient extends ApiClient {
    /**
     * Built once when the class loads, so every TelemetryClient shares the same definition object.
     */
    public static final ApiDefinition clientSettings;

    static {
        ApiKey settingsAdapter = new ApiKey();
        TelemetryServiceBase builder = new TelemetryServiceBase();
        clientSettings = new ApiDefinition(builder, settingsAdapter);
    }

    public final DetailMenuButtonUpdater enqueueRequest(Payload options) {
        ApiCallAction callBuilder = new ApiCallAction();
        // The call carries only the telemetry feature.
        Feature[] interceptors = {FeatureSet.telemetry};
        callBuilder.action = new ApiCallAction(options);
        ServiceCall servicePipe = new ServiceCall(callBuilder, interceptors);
        GraphicsLayerLambda callback = new GraphicsLayerLambda();
        CallDispatcher dispatcher = apiManager;
        // Throws NullPointerException here if apiManager is null, before anything is queued.
        dispatcher.getClass();
        QueuedCall task = new QueuedCall(servicePipe, callback, taskOptions);
        Handler handler = dispatcher.handler;
        // Message 4 hands the queued call over to the dispatcher's handler thread.
        handler.sendMessage(handler.obtainMessage(4, new WorkInfoObserver(task, dispatcher.callSequence.get(), this)));
        // The returned task is the callback's, so callers observe completion through the callback
        // rather than the queued call.
        return callback.task;
    }

    public TelemetryClient(Context context, ApiDefinition api, ApiOptions binder) {
        super(context, api, binder);
    }
}
