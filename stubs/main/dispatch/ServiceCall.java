// Stand-in for Play services internals hidden in its AARs (app/telemetry uses it): a call to the
// service with the features it needs. There is no service here: sending hands back the payload
// that the call's action carries.
package dispatch;

import calls.ApiCallAction;
import com.google.android.gms.common.Feature;

public final class ServiceCall {
    public final ApiCallAction builder;
    public final Feature[] features;

    public ServiceCall(ApiCallAction builder, Feature[] features) {
        this.builder = builder;
        this.features = features;
    }

    public Object send() {
        return builder.action.payload;
    }
}
