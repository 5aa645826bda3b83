package com.talbero.external.road;

import com.talbero.external.framework.EExtensionCallback;
import com.talbero.framework.metafields.MetafieldId;
import com.talbero.road.extension.ui.GateFormFieldExtensionContext;

import java.util.Map;

/**
 * {@link #execute} is used to format the form on click of the check status button.
 * {@link #executeAction} is used when apt book is this extension will be called
 * {@link #getMetafieldIdObjectMap} is used act as a holder of the metafied id parms;
 * METAFIELD_TYPE_SELECTED - On this parm the valid values are 1. STATUS_IMPORT 2. STATUS_EXPORT 3. STATUS_SHIFTER
 * METAFIELD_FIELD_ID_STRING - On this map we require following mfids with value 
 these are given as example and we can add new mfids
 <code>
 RoadBizMetafield.AGO_FACILITY_STATUS_URL
 RoadBizMetafield.PACORE_SHIFTER_STATUS_URL
 RoadBizMetafield.PACORE_STATUS_URL
 RoadBizMetafield.TRACE_SHIFTER_STATUS_URL
 RoadBizMetafield.TRACE_STATUS_URL
 </code>
 Along with above mfids we have to send one more mfids with value 
 ApplicationConstants.BLANK
 ApplicationConstants.AGO
 ApplicationConstants.TRACE
 ApplicationConstants.PACORE 
 using this by default will be used and we can set status with an action 
 */
public interface EGateFormFieldInterceptor extends EExtensionCallback {

	/**
	 * Builds the check status form from the context. The reply is a map keyed by metafield id,
	 * like the other two methods.
	 */
	Map<MetafieldId, Object> execute(GateFormFieldExtensionContext inExtensionContext);

	/**
	 * Takes the same context as execute. It answers in the same keyed form when the appointment
	 * action runs.
	 */
	Map<MetafieldId, Object> executeAction(GateFormFieldExtensionContext inExtensionContext);

	/**
	 * Holder of the selected status type and the status URL metafield ids described above. It
	 * takes no context, so the values do not depend on a particular form.
	 */
	Map<MetafieldId, Object> getMetafieldIdObjectMap();

}
