/*
 * Wraps appointment lookups and checks as static calls, and each call is independent with no
 * shared state. Each method builds a BizRequest from the caller's UserContext, sets named
 * parameters, runs it through executeBizRequest under a service name, then casts the response's
 * return value, an attribute or its messages to the expected type. The two getTimeslotOpenings
 * overloads chain, with the shorter one forwarding a null trucking company key. The two validation
 * methods return nothing and instead copy the response's messages into the caller's collector.
 */
package com.talbero.road.presentation.appointment;

import com.talbero.framework.metafields.MetafieldIdList;
import com.talbero.framework.portal.BizRequest;
import com.talbero.framework.portal.BizResponse;
import com.talbero.framework.portal.CrudDelegate;
import com.talbero.framework.portal.UserContext;
import com.talbero.framework.util.MetafieldUserMessage;
import com.talbero.framework.util.ValueHolder;
import com.talbero.framework.util.message.MessageCollector;
import com.talbero.road.RoadApptsField;
import com.talbero.road.RoadField;
import com.talbero.road.business.appointment.api.TimeSlotBean;
import com.talbero.road.business.atoms.TranSubTypeEnum;
import com.talbero.road.business.atoms.TruckerFriendlyTranSubTypeEnum;

import java.io.Serializable;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * Proxy class for appointment related service requests.
 *
 */
public class AppointmentDelegate extends CrudDelegate {

	public static Map<Date, TimeSlotBean> getTimeslotOpenings(UserContext inUserContext,
															  Date inRequestedDate,
															  Serializable inGateGkey,
															  TruckerFriendlyTranSubTypeEnum inTranType,
															  Serializable inPrimarySlotGkey) {
		
		// Forwards null as the trucking company key, so the full overload still sets that
		// parameter, with a null value.
		return getTimeslotOpenings(inUserContext, inRequestedDate, inGateGkey, inTranType, inPrimarySlotGkey, null);
	}	

	@SuppressWarnings("unchecked")
	public static Map<Date, TimeSlotBean> getTimeslotOpenings(UserContext inUserContext,
															  Date inRequestedDate,
															  Serializable inGateGkey,
															  TruckerFriendlyTranSubTypeEnum inTranType,
															  Serializable inPrimarySlotGkey,
															  Serializable inTruckCoGkey) {
		BizRequest req = new BizRequest(inUserContext);
		req.setParameter("RequestedDate", inRequestedDate);
		req.setParameter("RequestedGateGkey", inGateGkey);
		req.setParameter(RoadApptsField.GAPPT_TIME_SLOT.getFieldId(), inPrimarySlotGkey);
		// The trucker-facing type is translated to the internal TranSubTypeEnum before sending.
		// When it is null, no "TransactionType" parameter is set at all, whereas the other keys
		// are set even when their values are null.
		if (inTranType != null) {
			TranSubTypeEnum internalTranType = inTranType.getInternalTranSubTypeEnum();
			req.setParameter("TransactionType", internalTranType);
		}
		req.setParameter(RoadApptsField.GAPPT_TRUCKING_COMPANY.getFieldId(), inTruckCoGkey);
		BizResponse response = executeBizRequest(req, "rodApptGetTimeslotOpenings");
        // Unchecked cast: a result that is not a Map throws ClassCastException here, while keys or
        // values of the wrong type only fail when the entries are read.
        Map<Date, TimeSlotBean> openingsMap = (Map<Date, TimeSlotBean>) response.getReturnValue();
		return openingsMap;        				
	}
	
	public static String getBlockNameForYardBlockQuota(UserContext inUserContext,
			  										   Serializable yardBlockGkey) {
		BizRequest req = new BizRequest(inUserContext);
		req.setParameter(RoadApptsField.GAPPTYBQ_YRD_BLOCK.getFieldId(), yardBlockGkey);
		BizResponse response = executeBizRequest(req, "rodApptGetBlockNameForYardBlockQuota");
		
        String blockName = (String) response.getReturnValue();
        return blockName; 
	}
	
	public static boolean isQuotaExistsForSameYardBlock(UserContext inUserContext,
														Serializable inQuotaRuleGkey,
														Serializable inYardBlockGkey) {
		BizRequest req = new BizRequest(inUserContext);
		req.setParameter(RoadApptsField.GAPPTYBQ_QUOTA_RULE.getFieldId(), inQuotaRuleGkey);
		req.setParameter(RoadApptsField.GAPPTYBQ_YRD_BLOCK.getFieldId(), inYardBlockGkey);
		BizResponse response = executeBizRequest(req, "rodApptIsQuotaExistsForSameYardBlock");
		
		// The answer comes from the BLOCK_EXISTS attribute, not the return value. Unboxing a
		// missing attribute throws NullPointerException.
		boolean isBlckExists = (Boolean)response.getAttribute("BLOCK_EXISTS");
		return isBlckExists; 
	}
	
	public static ValueHolder[] getGateAppointmentTTFormFields(UserContext inUserContext, 
			   												   Serializable inGateGkey,
			   												   TruckerFriendlyTranSubTypeEnum inTransactionType) {
	    BizRequest req = new BizRequest(inUserContext);
	    req.setParameter("RequestedGateGkey", inGateGkey);
	    // There is no null check here, unlike getTimeslotOpenings, so a null inTransactionType
	    // throws NullPointerException before any request is sent.
	    TranSubTypeEnum internalTranType = inTransactionType.getInternalTranSubTypeEnum();
		req.setParameter("TransactionType", internalTranType);	    
	    BizResponse response = executeBizRequest(req, "rodApptGetAppointmentTransTypeFormFields");
	    ValueHolder[] fields = (ValueHolder[]) response.getReturnValue();
	    return fields;	
	}
	
	public static ValueHolder[] getGateAppointmentTvFormFields(UserContext inUserContext, 
			   												   Serializable inGateGkey) {
	    BizRequest req = new BizRequest(inUserContext);
	    req.setParameter("RequestedGateGkey", inGateGkey);
	    BizResponse response = executeBizRequest(req, "rodApptGetAppointmentTvTypeFormFields");
	    ValueHolder[] fields = (ValueHolder[]) response.getReturnValue();
	    return fields;	
	}
	
	/**
	 * Getting all the configurable appointment fields.
	 *
	 * @param inUserContext
	 */
	public static MetafieldIdList getAllConfigurableAppointmentFields(UserContext inUserContext) {
		// The request carries only the user context, with no parameters.
		BizRequest req = new BizRequest(inUserContext);
		BizResponse response = executeBizRequest(req, "rodApptGetConfigurableAppointmentFields");
		MetafieldIdList fields = (MetafieldIdList) response.getReturnValue();
		return fields;
	}
	
	public static  String[] getAdditionalGateIdsUsingAppointmentRuleSet(UserContext inUserContext, 
			   												   Serializable inApptRuleGkey,
			   												   Serializable inGateGkey) {
	    BizRequest req = new BizRequest(inUserContext);
	    // The gate and rule set keys are sent under RoadField ids rather than the string keys that
	    // other gate lookups use.
	    req.setParameter(RoadField.GATE_GKEY.getFieldId(), inGateGkey);
	    req.setParameter(RoadField.GATE_APPT_RULE_SET.getFieldId(), inApptRuleGkey);
	    BizResponse response = executeBizRequest(req, "rodApptGetAdditionalGateIdsUsingAppointmentRuleSet");
	    return (String[]) response.getReturnValue();	
	}	
	
	public static void validateAppointmentGateConfiguration(UserContext inUserContext,
            												Serializable inAppointmentKey,
            												MessageCollector inOutMessageCollector){
		
		BizRequest req = new BizRequest(inUserContext);
	    req.setParameter(RoadApptsField.GAPPT_GKEY.getFieldId(), inAppointmentKey);
	    BizResponse response = executeBizRequest(req, "rodApptValidateAppointmentSupportedByConfig");
	    
	    // The raw list is read in order, and each element is cast to MetafieldUserMessage and
	    // appended. A null list leaves the collector untouched. An element of another type throws
	    // ClassCastException partway through, after the earlier messages have already been
	    // appended.
	    List messages = response.getMessages();
	    if (messages != null) {
	    	for (int i=0; i < messages.size(); i++) {
				MetafieldUserMessage userMessage = (MetafieldUserMessage) messages.get(i);
				inOutMessageCollector.appendMessage(userMessage);
	    	}
	    }		
	}
	
	public static void validateTvAppointmentGateConfiguration(UserContext inUserContext,
            												  Serializable inTvAppointmentKey,
            												  MessageCollector inOutMessageCollector){
		
		BizRequest req = new BizRequest(inUserContext);
	    // Follows the same flow as validateAppointmentGateConfiguration, but sends the key under
	    // TVAPPT_GKEY to a different service name.
	    req.setParameter(RoadApptsField.TVAPPT_GKEY.getFieldId(), inTvAppointmentKey);
	    BizResponse response = executeBizRequest(req, "rodTvApptValidateAppointmentSupportedByConfig");
	    
	    List messages = response.getMessages();
	    if (messages != null) {
	    	for (int i=0; i < messages.size(); i++) {
				MetafieldUserMessage userMessage = (MetafieldUserMessage) messages.get(i);
				inOutMessageCollector.appendMessage(userMessage);
	    	}
	    }		
	}

}
