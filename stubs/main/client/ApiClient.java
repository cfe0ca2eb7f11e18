// Stand-in for Play services internals hidden in its AARs (app/telemetry uses it): the base of an
// API client. Its calls go to a dispatcher that runs them on the main thread.
package client;

import android.content.Context;

import calls.ApiDefinition;
import dispatch.CallDispatcher;

public class ApiClient {
    public final CallDispatcher apiManager;
    public final ApiOptions taskOptions;

    public ApiClient(Context context, ApiDefinition api, ApiOptions options) {
        this.apiManager = new CallDispatcher(context.getMainLooper());
        this.taskOptions = options;
    }
}
