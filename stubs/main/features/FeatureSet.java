// Stand-in for Play services code that can't be had here (app/telemetry uses it): the features
// that the telemetry service offers.
package features;

import common.Feature;

public final class FeatureSet {
    public static final Feature telemetry = new Feature();
    public static final Feature[] telemetryFeatures = {telemetry};
}
