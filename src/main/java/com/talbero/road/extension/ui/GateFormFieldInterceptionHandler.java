/*
 * Runs the custom gate form field interceptor and returns its MetafieldId-to-value map in a
 * GateFormFieldExtensionResponse. The extension looked up is always the one named
 * CustomGateFormFieldInterceptor of the GATE_UI_FIELD_INTERCEPTOR type from RoadExtensionTypes;
 * safeInvoke then calls execute when the context names a metafield and executeAction when it does
 * not. Callers get the handler as the bean gateFormFieldInterceptionHandler.
 */
package com.talbero.road.extension.ui;

import com.talbero.extension.handler.business.AbstractExtensionHandler;
import com.talbero.extension.invocation.dynamiccode.IExtension;
import com.talbero.extension.type.ExtensionTypeIdFactory;
import com.talbero.extension.type.IExtensionTypeId;
import com.talbero.external.road.EGateFormFieldInterceptor;
import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.portal.context.PortalApplicationContext;
import com.talbero.road.business.util.RoadBizUtil;
import com.talbero.road.extension.RoadExtensionTypes;

import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class GateFormFieldInterceptionHandler extends AbstractExtensionHandler<GateFormFieldExtensionContext, EGateFormFieldInterceptor, GateFormFieldExtensionResponse>
		implements IGateFormFieldInterceptionHandler {

	public static final IExtensionTypeId GATE_UI_FIELD_INTERCEPTOR = ExtensionTypeIdFactory.valueOf("GATE_UI_FIELD_INTERCEPTOR");
	private static final String CUSTOM_GATE_FORM_FIELD_INTERCEPTOR = "CustomGateFormFieldInterceptor";

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected void safeInvoke(GateFormFieldExtensionContext inContext, EGateFormFieldInterceptor inInterceptor, GateFormFieldExtensionResponse inResponse) {
		Map<MetafieldId, Object> metafieldIdObjectMap = null;
		// Both branches store the interceptor's result as returned, so a null map from either call
		// leaves the response map null, and a call that throws never reaches the setter.
		if(inContext.getMetafieldId() != null) {
			metafieldIdObjectMap = inInterceptor.execute(inContext);
			inResponse.setMetafieldIdObjectMap(metafieldIdObjectMap);
		} else {
			metafieldIdObjectMap = inInterceptor.executeAction(inContext);
			inResponse.setMetafieldIdObjectMap(metafieldIdObjectMap);
		}
	}

	/**
	 * {@inheritDoc}
	 */
	@Nullable
	@Override
	protected IExtension getCodeExtension(GateFormFieldExtensionContext inContext, GateFormFieldExtensionResponse inResponse) {
		// The response argument is ignored; the result depends only on the user context plus the
		// fixed name and type.
		return RoadBizUtil.findExtension(inContext.getUserContext(), CUSTOM_GATE_FORM_FIELD_INTERCEPTOR, RoadExtensionTypes.GATE_UI_FIELD_INTERCEPTOR);
	}

	/**
	 * {@inheritDoc}
	 */
	@NotNull
	@Override
	protected GateFormFieldExtensionResponse createExtensionResponse() {
		return new GateFormFieldExtensionResponse();
	}

	public static IGateFormFieldInterceptionHandler getHandler() {
		return (IGateFormFieldInterceptionHandler) PortalApplicationContext.getBean("gateFormFieldInterceptionHandler");
	}
}
