// Stand-in for Play services code that can't be had here (app/telemetry uses it): a queued call as
// the dispatcher receives it, with the call sequence and the client it came from.
package dispatch;

import client.ApiClient;

public final class WorkInfoObserver {
    public final QueuedCall call;
    public final int sequence;
    public final ApiClient client;

    public WorkInfoObserver(QueuedCall call, int sequence, ApiClient client) {
        this.call = call;
        this.sequence = sequence;
        this.client = client;
    }
}
