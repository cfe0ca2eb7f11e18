// Stand-in for Play services code that can't be had here (app/telemetry uses it): the options that
// an API client is made with.
package client;

public final class ApiOptions {
}
