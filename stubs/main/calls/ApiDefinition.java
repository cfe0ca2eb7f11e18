// Stand-in for Play services code that can't be had here (app/telemetry uses it): the definition
// of an API, its client builder and its key.
package calls;

import callbacks.OnCallbackAction;
import common.ApiKey;

public final class ApiDefinition {
    public final OnCallbackAction builder;
    public final ApiKey key;

    public ApiDefinition(OnCallbackAction builder, ApiKey key) {
        this.builder = builder;
        this.key = key;
    }
}
