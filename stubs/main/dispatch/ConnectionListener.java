// Stand-in for Play services code that can't be had here (app/telemetry uses it): a listener for
// a service client's connection.
package dispatch;

public interface ConnectionListener {
}
