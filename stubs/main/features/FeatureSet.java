// Stand-in for Play services internals hidden in its AARs (app/telemetry uses it): the features
// that the telemetry service offers.
package features;

import com.google.android.gms.common.Feature;

public final class FeatureSet {
    public static final Feature telemetry = new Feature("telemetry", 1L);
    public static final Feature[] telemetryFeatures = {telemetry};
}
