// Stand-in for Play services internals hidden in its AARs (app/telemetry uses it): takes the calls
// that clients queue on its handler (message 4) and runs them there, in order.
package dispatch;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.atomic.AtomicInteger;

public final class CallDispatcher {
    public final AtomicInteger callSequence = new AtomicInteger();
    public final Handler handler;

    public CallDispatcher(Looper looper) {
        handler = new Handler(looper, message -> {
            if (message.what != 4) {
                return false;
            }
            ((QueuedCallMessage) message.obj).call.run();
            return true;
        });
    }
}
