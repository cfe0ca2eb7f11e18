// Stand-in for Play services code that can't be had here (app/telemetry uses it): the options of
// the telemetry service client.
package service;

public final class ServiceSettings {
}
