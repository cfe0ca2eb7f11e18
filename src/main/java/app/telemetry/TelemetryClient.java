/*
 * Sends telemetry data through a shared call dispatcher. The static block builds the ApiDefinition
 * once, from a TelemetryClientBuilder and an ApiKey. enqueueRequest wraps the data in a
 * ServiceCall that declares the telemetry feature. It pairs that call with a TaskCompletionSource
 * and posts both to the dispatcher's handler. The caller gets the source's task, which travels
 * inside the queued call.
 */
package app.telemetry;

import android.content.Context;
import android.os.Handler;

import calls.ApiCallAction;
import calls.ApiDefinition;

import client.ApiClient;
import client.ApiOptions;

import com.google.android.gms.common.Feature;
import com.google.android.gms.common.internal.TelemetryData;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

import common.ApiKey;

import dispatch.CallDispatcher;
import dispatch.QueuedCall;
import dispatch.QueuedCallMessage;
import dispatch.ServiceCall;

import features.FeatureSet;

public final class TelemetryClient extends ApiClient {
    public static final ApiDefinition apiDefinition;

    static {
        ApiKey key = new ApiKey();
        TelemetryClientBuilder builder = new TelemetryClientBuilder();
        apiDefinition = new ApiDefinition(builder, key);
    }

    public final Task<Object> enqueueRequest(TelemetryData data) {
        ApiCallAction callBuilder = new ApiCallAction();
        Feature[] features = {FeatureSet.telemetry};
        callBuilder.action = new ApiCallAction(data);
        ServiceCall call = new ServiceCall(callBuilder, features);
        TaskCompletionSource<Object> completionSource = new TaskCompletionSource<>();
        CallDispatcher dispatcher = apiManager;
        // getClass() only forces a null check, so a null apiManager throws NullPointerException
        // here, before anything is queued.
        dispatcher.getClass();
        // taskOptions and apiManager are not declared in this class, so they come from ApiClient.
        // Every queued call carries the same taskOptions.
        QueuedCall queuedCall = new QueuedCall(call, completionSource, taskOptions);
        // The dispatcher's current callSequence value is read at posting time and travels in the
        // message with this client.
        Handler handler = dispatcher.handler;
        // Message 4 hands the queued call over to the dispatcher's handler thread.
        handler.sendMessage(handler.obtainMessage(4, new QueuedCallMessage(queuedCall, dispatcher.callSequence.get(), this)));
        // The returned task is the completion source's, so callers observe completion through it
        // rather than the queued call.
        return completionSource.getTask();
    }

    public TelemetryClient(Context context, ApiDefinition api, ApiOptions options) {
        super(context, api, options);
    }
}
