// Stand-in for Play services code that can't be had here (app/telemetry uses it): a feature that
// a call needs from the service.
package common;

public final class Feature {
}
