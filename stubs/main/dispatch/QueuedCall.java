// Stand-in for Play services internals hidden in its AARs (app/telemetry uses it): a call waiting
// for the dispatcher. Run, it sends the call and completes the task of its completion source.
package dispatch;

import client.ApiOptions;
import com.google.android.gms.tasks.TaskCompletionSource;

public final class QueuedCall {
    public final ServiceCall call;
    public final TaskCompletionSource<Object> callback;
    public final ApiOptions options;

    public QueuedCall(ServiceCall call, TaskCompletionSource<Object> callback, ApiOptions options) {
        this.call = call;
        this.callback = callback;
        this.options = options;
    }

    public void run() {
        callback.setResult(call.send());
    }
}
