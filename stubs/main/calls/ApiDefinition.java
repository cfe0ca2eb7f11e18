// Stand-in for Play services internals hidden in its AARs (app/telemetry uses it): the definition
// of an API, its client builder and its key.
package calls;

import callbacks.ClientBuilder;
import common.ApiKey;

public final class ApiDefinition {
    public final ClientBuilder builder;
    public final ApiKey key;

    public ApiDefinition(ClientBuilder builder, ApiKey key) {
        this.builder = builder;
        this.key = key;
    }
}
