package com.talbero.road.extension.gos;

import com.talbero.extension.handler.AbstractExtensionResponse;

/**
 * A business function extension response holds data from an executed extension.
 */
public class GosAdaptorExtensionResponse extends AbstractExtensionResponse
{

	/**
	 * Holds the client details an interceptor supplies. It stays null until setGosClient is
	 * called.
	 */
	GosClient _gosClient;

	public GosClient getGosClient() {
		return _gosClient;
	}

	public void setGosClient(GosClient _gosClient) {
		this._gosClient = _gosClient;
	}

}
