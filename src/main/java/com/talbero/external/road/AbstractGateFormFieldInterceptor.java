/*
 * Gives a default gate form field interceptor in which all three methods return one shared map
 * that starts empty. Values one caller puts into it are therefore seen by the others.
 */
package com.talbero.external.road;

import com.talbero.external.framework.AbstractExtensionCallback;
import com.talbero.framework.metafields.MetafieldId;
import com.talbero.road.extension.ui.GateFormFieldExtensionContext;

import java.util.HashMap;
import java.util.Map;

public class AbstractGateFormFieldInterceptor extends AbstractExtensionCallback implements EGateFormFieldInterceptor {

  /**
   * Shared by every call on this instance and never cleared here.
   */
  private Map<MetafieldId, Object> _metafieldIdObjectMap = new HashMap<MetafieldId, Object>();

    public Map<MetafieldId, Object> execute(GateFormFieldExtensionContext inExtensionContext) {
	    return _metafieldIdObjectMap;
    }

	@Override
	public Map<MetafieldId, Object> executeAction(GateFormFieldExtensionContext inExtensionContext) {
		return _metafieldIdObjectMap;
	}

	@Override
	public Map<MetafieldId, Object> getMetafieldIdObjectMap() {
		return _metafieldIdObjectMap;
	}
}
