// Stand-in for Play services internals hidden in its AARs (app/telemetry uses it): a call being
// built. The outer one holds, as its action, the call that carries the payload to send.
package calls;

import com.google.android.gms.common.internal.TelemetryData;

public final class ApiCallAction {
    public ApiCallAction action;
    public TelemetryData payload;

    public ApiCallAction() {
    }

    public ApiCallAction(TelemetryData payload) {
        this.payload = payload;
    }
}
