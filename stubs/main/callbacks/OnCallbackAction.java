// Stand-in for Play services code that can't be had here (app/telemetry uses it): the base of an
// API's client builder.
package callbacks;

public class OnCallbackAction {
}
