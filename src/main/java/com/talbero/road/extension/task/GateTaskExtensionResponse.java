package com.talbero.road.extension.task;

import com.talbero.extension.handler.AbstractExtensionResponse;

/**
 * The response of a gate task extension. It holds no data beyond the status and messages that every
 * extension response has.
 */
public class GateTaskExtensionResponse extends AbstractExtensionResponse {
}
