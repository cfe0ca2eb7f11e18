// Stand-in for Play services code that can't be had here (app/telemetry uses it): the data that a
// telemetry call sends.
package service;

public final class Payload {
}
