// Stand-in for Play services internals hidden in its AARs (app/telemetry uses it): the options that
// an API client is made with.
package client;

public final class ApiOptions {
}
