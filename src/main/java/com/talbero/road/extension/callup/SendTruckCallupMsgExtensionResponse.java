package com.talbero.road.extension.callup;

import com.talbero.extension.handler.AbstractExtensionResponse;

/**
 * The response of a send truck callup message extension. It holds no data beyond the status and
 * messages that every extension response has.
 */
public class SendTruckCallupMsgExtensionResponse extends AbstractExtensionResponse {
}
