package app.telemetry;

import callbacks.OnCallbackAction;

/**
 * Adds nothing to OnCallbackAction; it is used to build the client's ApiDefinition.
 */
public final class TelemetryServiceBase extends OnCallbackAction {
}
