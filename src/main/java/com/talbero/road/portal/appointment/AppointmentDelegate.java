package com.talbero.road.portal.appointment;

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
 * The AppointmentDelegate for the web portal
 * 
 */
public class AppointmentDelegate extends CrudDelegate {
	/**
	 * Returns a Map of timeslot openings for a given date, gate and transaction type.
	 * @param inUserContext
	 * @param inRequestedDate - openings required for the requested date
	 * @param inGateGkey
	 * @param inTranType
	 * @param inPrimarySlotGkey - Optional parameter. If given, include check for greater quota on this slot
	 */
	public static Map<Date,TimeSlotBean> getTimeslotOpenings(UserContext inUserContext, Date inRequestedDate, Serializable inGateGkey, TruckerFriendlyTranSubTypeEnum inTranType, Serializable inPrimarySlotGkey) {
		// Passes no trucking company, so the restricted quota check for a single truck company is
		// left out of the openings.
		return getTimeslotOpenings(inUserContext, inRequestedDate, inGateGkey, inTranType, inPrimarySlotGkey, null);
	}

	/**
	 * Returns a Map of timeslot openings for a given date, gate and transaction type.
	 * @param inUserContext
	 * @param inRequestedDate - openings required for the requested date
	 * @param inGateGkey
	 * @param inTranType
	 * @param inPrimarySlotGkey - Optional parameter. If given, include check for greater quota on this slot
	 * @param inTruckCoGkey - Optional parameter. If given, include check for restricted quota for this TC
	 */
	public static Map<Date,TimeSlotBean> getTimeslotOpenings(UserContext inUserContext, Date inRequestedDate, Serializable inGateGkey, TruckerFriendlyTranSubTypeEnum inTranType, Serializable inPrimarySlotGkey, Serializable inTruckCoGkey) {
		BizRequest req = new BizRequest(inUserContext);
		req.setParameter("RequestedDate", inRequestedDate);
		req.setParameter("RequestedGateGkey", inGateGkey);
		// The primary slot key is set even when it is null, so this parameter is always on the
		// request.
		req.setParameter(RoadApptsField.GAPPT_TIME_SLOT.getFieldId(), inPrimarySlotGkey);
		// The transaction type is optional here. When it is null, no TransactionType parameter is
		// sent at all, whereas the slot and truck company keys are sent as null. The portal enum
		// is converted to the internal TranSubTypeEnum before it is sent.
		if(inTranType != null) {
			TranSubTypeEnum internalTranType = inTranType.getInternalTranSubTypeEnum();
			req.setParameter("TransactionType", internalTranType);
		}
		req.setParameter(RoadApptsField.GAPPT_TRUCKING_COMPANY.getFieldId(), inTruckCoGkey);

		BizResponse response = executeBizRequest(req, "rodApptGetTimeslotOpenings");
		// The cast to a generic Map is unchecked. A map holding other key or value types fails
		// only where an entry is used, not here.
		Map<Date, TimeSlotBean> openingsMap = (Map<Date, TimeSlotBean>) response.getReturnValue();

        return openingsMap;
	}


	public static String getBlockNameForYardBlockQuota(UserContext inUserContext, Serializable inYardBlockGkey) {
		BizRequest req = new BizRequest(inUserContext);
		req.setParameter(RoadApptsField.GAPPTYBQ_YRD_BLOCK.getFieldId(), inYardBlockGkey);
		BizResponse response = executeBizRequest(req, "rodApptGetBlockNameForYardBlockQuota");
		String blockName = (String) response.getReturnValue();
        return blockName;
	}


	public static boolean isQuotaExistsForSameYardBlock(UserContext inUserContext, Serializable inQuotaRuleGkey, Serializable inYardBlockGkey) {
		BizRequest req = new BizRequest(inUserContext);
		req.setParameter(RoadApptsField.GAPPTYBQ_QUOTA_RULE.getFieldId(), inQuotaRuleGkey);
		req.setParameter(RoadApptsField.GAPPTYBQ_YRD_BLOCK.getFieldId(), inYardBlockGkey);
		// The answer comes from the BLOCK_EXISTS response attribute, not from the return value.
		BizResponse response = executeBizRequest(req, "rodApptIsQuotaExistsForSameYardBlock");
		// Unboxing to boolean means a response without BLOCK_EXISTS throws NullPointerException
		// instead of returning false.
		return (Boolean) response.getAttribute("BLOCK_EXISTS");
	}


	/**
	 * Returns the form fields from facility appointments for a given gate and transaction type.
	 * @param inUserContext
	 * @param inGateGkey
	 * @param inTransactionType
	 */
	public static ValueHolder[] getGateAppointmentTTFormFields(UserContext inUserContext, Serializable inGateGkey, TruckerFriendlyTranSubTypeEnum inTransactionType) {
		BizRequest req = new BizRequest(inUserContext);
		req.setParameter("RequestedGateGkey", inGateGkey);
		// Unlike getTimeslotOpenings, the transaction type is required here. A null
		// inTransactionType throws NullPointerException before any request is sent.
		TranSubTypeEnum internalTranType = inTransactionType.getInternalTranSubTypeEnum();
		req.setParameter("TransactionType", internalTranType);

		BizResponse response = executeBizRequest(req, "rodApptGetAppointmentTransTypeFormFields");
		return (ValueHolder[])response.getReturnValue();
	}

	/**
	 * Returns the form fields for 'appttv' appointments for a given gate.
	 * @param inUserContext
	 * @param inGateGkey
	 */
	public static ValueHolder[] getGateAppointmentTvFormFields(UserContext inUserContext, Serializable inGateGkey) {
		BizRequest req = new BizRequest(inUserContext);
		req.setParameter("RequestedGateGkey", inGateGkey);

		BizResponse response = executeBizRequest(req, "rodApptGetAppointmentTvTypeFormFields");
		return (ValueHolder[])response.getReturnValue();
	}

	/**
	 * This API retrieves all the configurable appointment fields.
	 *
	 * @param inUserContext -
	 * @return - Returns the list of configurable appointment metafields
	 */
	public static MetafieldIdList getAllConfigurableAppointmentFields(UserContext inUserContext) {
		BizRequest req = new BizRequest(inUserContext);

		BizResponse response = executeBizRequest(req, "rodApptGetConfigurableAppointmentFields");
		return (MetafieldIdList) response.getReturnValue();
	}

	/**
	 * Returns the list of gate ids which uses the passed appointment rule set.
	 *
	 * @param inUserContext  - the User Context
	 * @param inApptRuleGkey - appointment rule set Gkey
	 * @return String array of Gate IDs which uses the appointment rule set
	 */
	public static String[] getAdditionalGateIdsUsingAppointmentRuleSet(UserContext inUserContext, Serializable inApptRuleGkey, Serializable inGateGkey) {
		BizRequest req = new BizRequest(inUserContext);
		req.setParameter(RoadField.GATE_GKEY.getFieldId(), inGateGkey);
		req.setParameter(RoadField.GATE_APPT_RULE_SET.getFieldId(), inApptRuleGkey);
		BizResponse response = executeBizRequest(req, "rodApptGetAdditionalGateIdsUsingAppointmentRuleSet");
		return (String[]) response.getReturnValue();
	}

	/**
	 * Validates that the appointment is supported by the gate configuration.
	 *
	 * @param inUserContext            - UserContext
	 * @param inAppointmentKey         - Appointment Key
	 * @param inOutMessageCollector    - Message Collector
	 */
	public static void validateAppointmentGateConfiguration(UserContext inUserContext, Serializable inAppointmentKey, MessageCollector inOutMessageCollector) {
		BizRequest req = new BizRequest(inUserContext);
		req.setParameter(RoadApptsField.GAPPT_GKEY.getFieldId(), inAppointmentKey);

		// The outcome is reported only through the response messages, which are appended to the
		// caller's collector. A null message list adds nothing.
		BizResponse response = executeBizRequest(req, "rodApptValidateAppointmentSupportedByConfig");
		List messages = response.getMessages();
		if (messages != null) {
			for (Object message : messages) {
				// Every message must be a MetafieldUserMessage, or this cast throws
				// ClassCastException.
				MetafieldUserMessage userMessage = (MetafieldUserMessage) message;
				inOutMessageCollector.appendMessage(userMessage);
			}
		}
	}

	/**
	 * Validates that the TV appointment is supported by the gate configuration.
	 *
	 * @param inUserContext            - UserContext
	 * @param inTvAppointmentKey       - TV Appointment Key
	 * @param inOutMessageCollector    - Message Collector
	 */
	public static void validateTvAppointmentGateConfiguration(UserContext inUserContext, Serializable inTvAppointmentKey, MessageCollector inOutMessageCollector) {
		BizRequest req = new BizRequest(inUserContext);
		req.setParameter(RoadApptsField.TVAPPT_GKEY.getFieldId(), inTvAppointmentKey);

		// Works the same as validateAppointmentGateConfiguration, but the key goes under the TV
		// appointment field and a separate task runs.
		BizResponse response = executeBizRequest(req, "rodTvApptValidateAppointmentSupportedByConfig");
		List messages = response.getMessages();
		if (messages != null) {
			for (Object message : messages) {
				MetafieldUserMessage userMessage = (MetafieldUserMessage) message;
				inOutMessageCollector.appendMessage(userMessage);
			}
		}
	}
}
