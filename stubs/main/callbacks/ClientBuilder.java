// Stand-in for Play services internals hidden in its AARs (app/telemetry uses it): the base of an
// API's client builder.
package callbacks;

public class ClientBuilder {
}
