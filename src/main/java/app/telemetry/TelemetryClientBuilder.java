package app.telemetry;

import callbacks.ClientBuilder;

/**
 * Adds nothing to ClientBuilder; it is used to build the client's ApiDefinition.
 */
public final class TelemetryClientBuilder extends ClientBuilder {
}
