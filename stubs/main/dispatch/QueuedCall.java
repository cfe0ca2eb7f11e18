// Stand-in for Play services code that can't be had here (app/telemetry uses it): a call waiting
// for the dispatcher. Run, it sends the call and completes the callback's task with the result.
package dispatch;

import client.ApiOptions;
import tasks.GraphicsLayerLambda;

public final class QueuedCall {
    public final ServiceCall call;
    public final GraphicsLayerLambda callback;
    public final ApiOptions options;

    public QueuedCall(ServiceCall call, GraphicsLayerLambda callback, ApiOptions options) {
        this.call = call;
        this.callback = callback;
        this.options = options;
    }

    public void run() {
        callback.setResult(call.send());
    }
}
