// Stand-in for Play services code that can't be had here (app/telemetry uses it): a call being
// built. The outer one holds, as its action, the call that carries the payload to send.
package calls;

import service.Payload;

public final class ApiCallAction {
    public ApiCallAction action;
    public Payload payload;

    public ApiCallAction() {
    }

    public ApiCallAction(Payload payload) {
        this.payload = payload;
    }
}
