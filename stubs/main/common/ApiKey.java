// Stand-in for Play services internals hidden in its AARs (app/telemetry uses it): the key that an
// API's clients are found under.
package common;

public final class ApiKey {
}
