// Stand-in for Play services code that can't be had here (app/telemetry uses it): the settings of
// a service client.
package service;

public final class GraphicsLayerLambda {
}
