// Stand-in for Play services code that can't be had here (app/telemetry uses it): the key that an
// API's clients are found under.
package common;

public final class ApiKey {
}
