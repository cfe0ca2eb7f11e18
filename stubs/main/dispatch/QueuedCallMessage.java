// Stand-in for Play services internals hidden in its AARs (app/telemetry uses it): a queued call as
// the dispatcher receives it, with the call sequence and the client it came from.
package dispatch;

import client.ApiClient;

public final class QueuedCallMessage {
    public final QueuedCall call;
    public final int sequence;
    public final ApiClient client;

    public QueuedCallMessage(QueuedCall call, int sequence, ApiClient client) {
        this.call = call;
        this.sequence = sequence;
        this.client = client;
    }
}
