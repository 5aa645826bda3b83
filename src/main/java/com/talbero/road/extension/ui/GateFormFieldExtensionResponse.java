package com.talbero.road.extension.ui;

import com.talbero.extension.handler.AbstractExtensionResponse;
import com.talbero.framework.metafields.MetafieldId;

import java.util.Map;

/**
 * A business function extension response holds data from an executed extension.
 */
public class GateFormFieldExtensionResponse extends AbstractExtensionResponse
{
	/**
	 * The MetafieldId and Object map to be returned.
	 */
	private Map<MetafieldId, Object> _metafieldIdObjectMap;

	/**
	 * Null until the handler stores the interceptor's result. It stores whatever execute or
	 * executeAction returned, including null.
	 */
	public Map<MetafieldId, Object> getMetafieldIdObjectMap() {
		return _metafieldIdObjectMap;
	}

	public void setMetafieldIdObjectMap(Map<MetafieldId, Object> inMetafieldIdObjectMap) {
		_metafieldIdObjectMap = inMetafieldIdObjectMap;
	}
}
