/*
 * Serves the gate appointment API. It turns a gate's quota rule set into the open time slots for a
 * day, picks or creates the persisted slot for a request, checks that an appointment is used
 * inside its slot plus tolerances, and looks up the gate's appointment stage forms and
 * configurable fields. Submitting a gate appointment calls updateApptNbrAndDate through the
 * "appointmentManager" bean, which copies the appointment time and number onto the container's
 * live unit facility visit and sets or clears the unit's routing trucking company. Batch methods
 * query CREATED, LATE or CANCEL appointments and let each one move itself to late, expired or
 * canceled-not-reused. Expired gate appointments feed back into the same unit update.
 */
package com.talbero.road.business.appointment.model;

import com.talbero.argo.ContextHelper;
import com.talbero.argo.business.api.ArgoUtils;
import com.talbero.argo.business.api.ServicesManager;
import com.talbero.argo.business.atoms.EventEnum;
import com.talbero.argo.business.model.Complex;
import com.talbero.argo.business.model.Facility;
import com.talbero.argo.business.reference.Container;
import com.talbero.argo.variform.DynaForm;
import com.talbero.framework.business.Roastery;
import com.talbero.framework.business.atoms.FieldImportanceEnum;
import com.talbero.framework.business.atoms.LifeCycleStateEnum;
import com.talbero.framework.configuration.metafield.providers.IMetafieldDictionaryScopedProvider;
import com.talbero.framework.metafields.IMetafieldDictionary;
import com.talbero.framework.metafields.Metafield;
import com.talbero.framework.metafields.MetafieldIdList;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.persistence.hibernate.CarinaPersistenceCallback;
import com.talbero.framework.persistence.hibernate.PersistenceTemplate;
import com.talbero.framework.portal.Ordering;
import com.talbero.framework.portal.QueryUtils;
import com.talbero.framework.portal.query.DomainQuery;
import com.talbero.framework.portal.query.PredicateFactory;
import com.talbero.framework.query.common.api.QueryResult;
import com.talbero.framework.util.BizFailure;
import com.talbero.framework.util.BizViolation;
import com.talbero.framework.util.ValueHolder;
import com.talbero.framework.util.message.MessageCollector;
import com.talbero.framework.util.message.MessageLevel;
import com.talbero.framework.util.scope.ScopeCoordinates;
import com.talbero.inventory.business.api.UnitFinder;
import com.talbero.inventory.business.units.Unit;
import com.talbero.inventory.business.units.UnitFacilityVisit;
import com.talbero.road.RoadApptsBizMetafield;
import com.talbero.road.RoadApptsField;
import com.talbero.road.RoadApptsPropertyKeys;
import com.talbero.road.RoadConfig;
import com.talbero.road.RoadField;
import com.talbero.road.business.apihandler.AppointmentApiXmlUtil;
import com.talbero.road.business.appointment.api.AppointmentFinder;
import com.talbero.road.business.appointment.api.IAppointmentManager;
import com.talbero.road.business.appointment.api.IGateAppointmentManager;
import com.talbero.road.business.appointment.api.TimeSlotBean;
import com.talbero.road.business.atoms.AppointmentStateEnum;
import com.talbero.road.business.atoms.GateClientTypeEnum;
import com.talbero.road.business.atoms.GeneralTransactionTypeEnum;
import com.talbero.road.business.atoms.TranSubTypeEnum;
import com.talbero.road.business.model.Gate;
import com.talbero.road.business.model.GateConfiguration;
import com.talbero.road.business.model.GateStageTranType;
import com.talbero.road.business.model.GateStageTruckVisitType;
import com.talbero.road.business.model.TruckingCompany;
import com.talbero.road.business.util.RoadBizUtil;
import com.talbero.road.business.util.TransactionTypeUtil;
import com.talbero.road.portal.GateApiConstants;

import java.io.Serializable;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import org.apache.log4j.Logger;
import org.jdom.Element;
import org.jetbrains.annotations.Nullable;

/**
 * Holds no instance state apart from static constants. Every method works through static finders,
 * the Roastery bean registry and the thread's user context.
 */
public class AppointmentManagerImpl implements IAppointmentManager, IGateAppointmentManager, GateApiConstants {

	/**
	 * Builds the open slots of one day for a gate, keyed and sorted by slot start. The result
	 * merges the available slots of every quota rule that applies to that day. With
	 * inErrorOnNoSlots set, it throws instead of returning an empty map. In that case the message
	 * tells apart three cases: no rules for the day, rules with no slots, and slots that are all
	 * full. The full-slots message lists each slot's usage. In update mode the caller's current
	 * slot is kept in the result even when its quota is already reached.
	 */
	@Override
	public Map<Date, TimeSlotBean> getOpenTimeSlotsForDate(Serializable inGateGkey,
														   TranSubTypeEnum inTransType,
														   Date inRequestedDateTime,
														   Boolean inErrorOnNoSlots,
														   Serializable inCurrentSlotGkey,
														   Serializable inTrkcGkey) throws BizViolation {

		// The general transaction type picks the per-type appointment count of a persisted slot
		// and the per-type quota of a rule when the usage text is built.
		GeneralTransactionTypeEnum genTranType = TransactionTypeUtil.getGeneralTranTypeEnum(inTransType);
		// A gate without a quota rule set can never offer slots, so this is a hard error even when
		// inErrorOnNoSlots is false.
		AppointmentQuotaRuleSet ruleSet = AppointmentQuotaRuleSet.findRulesetForGate(inGateGkey);
		if (ruleSet == null) {
			Gate gate = Gate.findGateByGkey(inGateGkey);
			throw BizViolation.create(RoadApptsPropertyKeys.ERROR_GATE_HAS_NO_QUOTA_RULE, null, gate.getGateId());
		}

		// A null transaction type means the caller asks for truck visit slots, so truck visit
		// quota rules are read instead of gate appointment rules.
		boolean isTvRuleType = (inTransType == null);
		String quotaRuleEntityName = isTvRuleType ? "TruckVisitAppointmentQuotaRule" :
				"GateAppointmentQuotaRule";

		// The date is rendered in the user's time zone only for the error messages below; the rule
		// lookup itself takes the raw Date.
		DateFormat df = DateFormat.getDateInstance(DateFormat.MEDIUM);
		df.setTimeZone(ContextHelper.getThreadUserTimezone());
		String requestedDateStr = df.format(inRequestedDateTime);
		List<AppointmentQuotaRule> rules = ruleSet.findQuotaRulesForDay(inRequestedDateTime, quotaRuleEntityName);
		if (inErrorOnNoSlots && rules.isEmpty()) {
			if (isTvRuleType) {
				throw BizViolation.create(RoadApptsPropertyKeys.APPT__NO_TV_RULES_FOR_DATE,null, requestedDateStr);
			} else {
				throw BizViolation.create(RoadApptsPropertyKeys.APPT__NO_RULES_FOR_DATE,null, requestedDateStr);
			}
		}

		// The priority group is only resolved when a trucking company is given; otherwise apg
		// stays null and the rules compute slots without it.
		Gate gate = Gate.findGateByGkey(inGateGkey);
		AppointmentPriorityGroup apg = null;
		if (inTrkcGkey != null) {
			TruckingCompany trkCo = TruckingCompany.load(inTrkcGkey);
			apg = AppointmentPriorityGroup.findPriorityGroup(gate, trkCo);
		}
		// Stays null until the first slot is seen, which lets the loop open the text with "(" and
		// separate later entries with ", ".
		StringBuilder slotUsage = null;
		DateFormat tf = new SimpleDateFormat("HH:mm");
		boolean slotsExist = false;
		// A TreeMap keeps the slots ordered by start date. getAppointmentTimeSlot depends on this
		// order when it takes the first value as the earliest open slot.
		Map<Date, TimeSlotBean> combinedSlots = new TreeMap<Date, TimeSlotBean>();
		for (AppointmentQuotaRule rule : rules) {
			Map<Date, TimeSlotBean> allSlotsForRule =
					rule.getSlotsForDate(inTransType, inRequestedDateTime, apg, inGateGkey);
			// slotsExist records that some rule produced slots at all, even if all of them turn
			// out to be full. It selects which error is raised further down.
			if (!allSlotsForRule.isEmpty()) {
				slotsExist = true;
				for (TimeSlotBean slot : allSlotsForRule.values()) {
					if (slotUsage != null) {
						slotUsage.append(", ");
					} else {
						slotUsage = new StringBuilder("(");
					}
					// A slot that was never booked has no persisted row yet, so its count falls
					// back to 0.
					AppointmentTimeSlot persistedSlot = AppointmentTimeSlot.findAppointmentTimeSlot(slot.getQuotaRuleGkey(), slot.getStartDate(), slot.getEndDate(), genTranType);
					Long apptCount = persistedSlot != null ? persistedSlot.getApptCount().longValue() : 0L;
					// Each entry reads "start count/quota". For example, a rule with quota 5 and
					// slots at 08:00 (3 booked) and 09:00 (5 booked) yields "(08:00 3/5, 09:00
					// 5/5)" after the closing parenthesis is added.
					String thisSlotUsage = tf.format(slot.getStartDate()) + " " + apptCount + "/" +
							rule.getQuotaForTransactionType(TransactionTypeUtil.getGeneralTranTypeEnum(inTransType));
					slotUsage.append(thisSlotUsage);
				}
			}
			// The usage text covers every slot, but only the slots that still have room enter the
			// result. If two rules produce a slot with the same start date, the later rule's entry
			// replaces the earlier one in the map.
			combinedSlots.putAll(AppointmentQuotaRule.filterAvailableSlotsForDate(allSlotsForRule));
		}

		if (slotUsage != null) {
			slotUsage.append(")");
		} else {
			slotUsage = new StringBuilder("");
		}

		// At this point slotsExist true with an empty result means every slot was full, so the
		// usage text is attached to explain why.
		if (inErrorOnNoSlots && (combinedSlots == null || combinedSlots.isEmpty())) {
			if (slotsExist) {
				throw BizViolation.create(RoadApptsPropertyKeys.APPT__NO_AVAILABLE_SLOTS_FOR_DATE, null, requestedDateStr, slotUsage);
			} else {
				throw BizViolation.create(RoadApptsPropertyKeys.APPT__NO_SLOTS_EXIST_FOR_DATE, null, requestedDateStr);
			}
		}

		// Update mode: the appointment already holds a slot. That slot must stay selectable even
		// if its own booking is what filled it.
		if (inCurrentSlotGkey != null) {
			AppointmentTimeSlot slot = (AppointmentTimeSlot)Roastery.getHibernateApi().load(AppointmentTimeSlot.class, inCurrentSlotGkey);
			// A fresh Date with the same millisecond value is used as the lookup key against the
			// map's Date keys.
			Date startDate = new Date(slot.getAtslotStartDate().getTime());
			TimeSlotBean slotBean = combinedSlots.get(startDate);
			// No open slot starts at that time, which here means the current slot is full. A bean
			// flagged as quota-reached is added under its own start date so validation still finds
			// it.
			if (slotBean == null) {
				// The current slot has quota reached, so add it to the returned list for transaction validation.
				LOGGER.debug("Adding additional entry for current slot in update mode.");
				slotBean = slot.getTimeSlotBeanQuotaReached();
				combinedSlots.put(slotBean.getStartDate(), slotBean);
			} else if (!slotBean.isSameTimeSlot(slot)) {
				slotBean.setEndDate(slot.getAtslotEndDate());
				slotBean.setSlotGkey(inCurrentSlotGkey);
			}
		}
		return combinedSlots;
	}

	/**
	 * Same as the full overload, with no XML response element and no trucking company.
	 */
	@Override
	public AppointmentTimeSlot getAppointmentTimeSlot(Serializable inGateGkey,
													  TranSubTypeEnum inTransType,
													  Date inRequestedDateTime,
													  Serializable inCurrentSlotGkey,
													  Boolean inExactTime) throws BizViolation {
		return getAppointmentTimeSlot(inGateGkey, inTransType, inRequestedDateTime, inCurrentSlotGkey, inExactTime, null);
	}

	/**
	 * Same as the full overload, with no trucking company, so no priority group is applied.
	 */
	@Override
	public AppointmentTimeSlot getAppointmentTimeSlot(Serializable inGateGkey,
													  TranSubTypeEnum inTransType,
													  Date inRequestedDateTime,
													  Serializable inCurrentSlotGkey,
													  Boolean inExactTime,
													  Element inOutResponse) throws BizViolation{
		return getAppointmentTimeSlot(inGateGkey, inTransType, inRequestedDateTime, inCurrentSlotGkey, inExactTime, inOutResponse, null);
	}

	/**
	 * Resolves the persisted slot for a requested time. It throws when the day has no open slot,
	 * or, with inExactTime, when no open slot covers the requested time.
	 */
	@Override
	public AppointmentTimeSlot getAppointmentTimeSlot(Serializable inGateGkey,
													  TranSubTypeEnum inTransType,
													  Date inRequestedDateTime,
													  Serializable inCurrentSlotGkey,
													  Boolean inExactTime,
													  Element inOutResponse,
													  Serializable inTrkcGkey) throws BizViolation {

		// The open-slot lookup below passes true for inErrorOnNoSlots, so it throws rather than
		// return an empty map. The first-element access further down always has at least one slot
		// to read.
		Date appointmentDate = inRequestedDateTime;
		// Check if the appointment is within the allowed range of an available timeslot.

		Map<Date, TimeSlotBean> slots = getOpenTimeSlotsForDate(inGateGkey, inTransType, inRequestedDateTime, true, inCurrentSlotGkey, inTrkcGkey);

		TimeSlotBean slotBean;
		if (!inExactTime) {
			// Don't need an exact match, just take the first available which by default comes in order sorted by start date
			slotBean = (TimeSlotBean)slots.values().toArray()[0];
		} else {
			slotBean = getExactTimeSlot(slots, appointmentDate);
			if (slotBean == null) {
				// When used directly it is expected that the inOutResponse variable is defined
				if (inOutResponse != null) {
					for (TimeSlotBean bean : slots.values()) {
						Element availableSlots = new Element("available-slots");
						availableSlots.setAttribute("slot-start", AppointmentApiXmlUtil.getDateFormattedForXml(bean.getStartDate()));
						availableSlots.setAttribute("slot-end", AppointmentApiXmlUtil.getDateFormattedForXml(bean.getEndDate()));
						inOutResponse.addContent(availableSlots);
					}
				}
				throw BizViolation.create(RoadApptsPropertyKeys.ERROR_NO_SLOTS_FOR_DATE_MESSAGE, null);
			}
		}
		Serializable slotGkey = slotBean.getSlotGkey();
		AppointmentTimeSlot slot;
		// A slot bean without a key comes from a rule and has no row yet. The rule is loaded so
		// that findOrCreateAppointmentTimeSlot can return a row for that start, end and
		// transaction type, creating one if needed.
		if (slotGkey == null) {
			Serializable quotaRuleGkey = slotBean.getQuotaRuleGkey();
			AppointmentQuotaRule rule = (AppointmentQuotaRule)HibernateApi.getInstance().load(AppointmentQuotaRule.class, quotaRuleGkey);
			slot = AppointmentTimeSlot.findOrCreateAppointmentTimeSlot(rule, slotBean.getStartDate(), slotBean.getTransactionType(), slotBean.getEndDate());
		} else {
			slot = (AppointmentTimeSlot)HibernateApi.getInstance().load(AppointmentTimeSlot.class, slotGkey);
		}
		return slot;
	}

	/**
	 * Returns the first slot, in map order, whose range contains the requested time, counting both
	 * ends as inside. Because slots are visited by ascending start, a time on a shared boundary
	 * goes to the earlier slot. For example, with 08:00-09:00 and 09:00-10:00 a request at 09:00
	 * matches the end of the first and returns it. Returns null when no slot covers the time.
	 */
	@Nullable
	private TimeSlotBean getExactTimeSlot(Map<Date, TimeSlotBean> inSlots, Date inRequestedDate) {
		Collection<TimeSlotBean> slotbeans = inSlots.values();
		for (TimeSlotBean bean : slotbeans) {
			if (inRequestedDate.equals(bean.getStartDate()) || inRequestedDate.equals(bean.getEndDate())) {
				return bean;
			}
			if (inRequestedDate.after(bean.getStartDate()) && inRequestedDate.before(bean.getEndDate())) {
				return bean;
			}
		}
		return null;
	}

	/**
	 * Gets the form fields to be used with an appointment for the given transaction type for the given gate.
	 * @param inGateGkey The gate in question
	 * @param inTransType The transaction type (e.g. delivery)
	 * @return An array of fields involved in this gate/transactions use of appointment
	 */
	@Override
	public ValueHolder[] getAppointmentTransTypeFormFields(Serializable inGateGkey, TranSubTypeEnum inTransType) throws BizViolation {
		// Throws when the gate lacks an appointment stage or a configuration for this transaction
		// type, so the form access below always has a stage.
		GateStageTranType transTypeConf = getAppointmentGateStageTranType(inGateGkey, inTransType);
		DynaForm dynaForm = transTypeConf.getBasetypeForm();
		return dynaForm.getDynaFieldVao();
	}

	/**
	 * Gets the form fields to be used when guiding drivers through entry of truckvisit data when making an appointment
	 * for the given gate.
	 * @param inGateGkey The gate in question
	 * @return An array of fields involved in this gate/transactions use of appointment
	 */
	@Override
	public ValueHolder[] getAppointmentTvFormFields(Serializable inGateGkey) throws BizViolation {
		// Throws when the gate lacks an appointment stage or a truck visit configuration, so the
		// form access below always has a stage.
		GateStageTruckVisitType tvTypeConf = getAppointmentGateStageTvType(inGateGkey);
		DynaForm dynaForm = tvTypeConf.getBasetypeForm();
		return dynaForm.getDynaFieldVao();
	}

	/**
	 * Looks up and returns the appointment gate stage for given gate and transaction type.
	 * @param inGateGkey The gate in q
	 * @param inTransType The tran sub type we are working with
	 * @return Appointment gate stage for tran sub type
	 */
	@Override
	public GateStageTranType getAppointmentGateStageTranType(Serializable inGateGkey, TranSubTypeEnum inTransType) throws BizViolation {
		GateConfigAppointmentStage apptConfig = getAppointmentStageConfigByGate(inGateGkey);
		// The stage keeps one configuration per transaction type, looked up by the enum's key. A
		// missing entry is logged and turned into a violation naming the gate and type.
		GateStageTranType transTypeConf = apptConfig.getTranTypeById(inTransType.getKey());
		if (transTypeConf == null) {
			String gateId = getGateId(inGateGkey);
			LOGGER.error("No GateStageTranType defined for gate " + gateId
					+ " and transaction type " + inTransType);
			throw BizViolation.create(RoadApptsPropertyKeys.ERROR_GATE_HAS_NO_APPOINTMENT_CONFIG_FOR_TRANS_TYPE, null, gateId, inTransType);
		}
		return transTypeConf;
	}

	/**
	 * Looks up and returns the truck visit appointment gate stage for given gate.
	 * @param inGateGkey The gate in q
	 * @return Appointment gate stage for the gate
	 */
	@Override
	public GateStageTruckVisitType getAppointmentGateStageTvType(Serializable inGateGkey) throws BizViolation {
		GateConfigAppointmentStage apptConfig = getAppointmentStageConfigByGate(inGateGkey);
		GateStageTruckVisitType tvTypeConf = apptConfig.getStageTruckVisitConfiguration();
		if (tvTypeConf == null) {
			String gateId = getGateId(inGateGkey);
			LOGGER.error("No GateStageTruckVisitType defined for gate " + gateId);
			throw BizViolation.create(RoadApptsPropertyKeys.ERROR_GATE_HAS_NO_APPOINTMENT_CONFIG, null, gateId);
		}
		return tvTypeConf;
	}

	/**
	 * Walks from the gate key to its gate configuration, then to that configuration's appointment
	 * stage. A null key is a programming error and raises BizFailure. A missing configuration or
	 * stage is a business violation carrying the gate id. That id is null when the gate itself
	 * cannot be found.
	 */
	@Override
	public GateConfigAppointmentStage getAppointmentStageConfigByGate(Serializable inGateGkey) throws BizViolation {
		if (inGateGkey == null) {
			throw BizFailure.create("getAppointmentStageConfigByGate called with gate gkey null. Can not proceed!");
		}
		GateConfiguration gateConfig = Gate.findGateConfigForGateGkey(inGateGkey);
		if (gateConfig == null) {
			String gateId = getGateId(inGateGkey);
			LOGGER.error("No GateConfiguration defined for gate " + gateId);
			throw BizViolation.create(RoadApptsPropertyKeys.ERROR_GATE_HAS_NO_GATE_CONFIGURATION, null, gateId);
		}
		GateConfigAppointmentStage appointmentStage = gateConfig.getGateAppointmentStage();
		if (appointmentStage == null) {
			String gateId = getGateId(inGateGkey);
			LOGGER.error("No GateConfigAppointmentStage defined for gate " + gateId);
			throw BizViolation.create(RoadApptsPropertyKeys.ERROR_GATE_HAS_NO_APPOINTMENT_CONFIG, null, gateId);
		}
		return appointmentStage;
	}

	/**
	 * Looks up and returns the appointment quota rule set for given gate.
	 * @param inGateGkey The gate in q
	 * @return Appointment quota rule set for the gate
	 */
	@Override
	public AppointmentQuotaRuleSet getAppointmentQuotaRuleSetByGate(Serializable inGateGkey) {
		// Returns null, not an error, when no gate has this key; only a null key is treated as a
		// failure.
		if (inGateGkey == null) {
			throw BizFailure.create("getAppointmentQuotaRuleSetByGate called with gate gkey null. Can not proceed!");
		}
		Gate gate = Gate.findGateByGkey(inGateGkey);
		if(gate != null) {
			return gate.getGateApptRuleSet();
		}

		return null;
	}

	/**
	 * Returns the built-in appointment fields followed by the enabled custom metafields of the
	 * "unit" group. Custom fields whose importance is NOT_USED are left out. The custom fields
	 * come from the metafield dictionary of the current user's scope, so the list can differ
	 * between scopes.
	 */
	@Override
	public MetafieldIdList getConfigurableAppointmentFields() {
		MetafieldIdList metafieldIds = new MetafieldIdList();
		metafieldIds.add(RoadApptsField.GAPPT_ORDER);
		metafieldIds.add(RoadApptsField.GAPPT_ORDER_ITEM);
		metafieldIds.add(RoadApptsField.GAPPT_FREIGHT_KIND);
		metafieldIds.add(RoadApptsField.GAPPT_CTR_ACCESSORY_ID);
		metafieldIds.add(RoadApptsField.GAPPT_CTR_EQUIP_TYPE);
		metafieldIds.add(RoadApptsField.GAPPT_CTR_ID);
		metafieldIds.add(RoadApptsField.GAPPT_CTR_GROSS_WEIGHT);
		metafieldIds.add(RoadApptsField.GAPPT_CTR_SEAL_NBR1);
		metafieldIds.add(RoadApptsField.GAPPT_CTR_SEAL_NBR2);
		metafieldIds.add(RoadApptsField.GAPPT_CTR_SEAL_NBR3);
		metafieldIds.add(RoadApptsField.GAPPT_CTR_SEAL_NBR4);
		metafieldIds.add(RoadApptsField.GAPPT_IS_XRAY_REQUIRED);
		metafieldIds.add(RoadApptsField.GAPPT_CHASSIS_ACCESSORY_ID);
		metafieldIds.add(RoadApptsField.GAPPT_CHASSIS_EQUIP_TYPE);
		metafieldIds.add(RoadApptsField.GAPPT_CHASSIS_ID);
		metafieldIds.add(RoadApptsField.GAPPT_CHS_IS_OWNERS);
		metafieldIds.add(RoadApptsField.GAPPT_IMPORT_RELEASE_NBR);
		metafieldIds.add(RoadApptsField.GAPPT_TRUCK_ID);
		metafieldIds.add(RoadApptsField.GAPPT_NOTES);
		metafieldIds.add(RoadApptsField.GAPPT_AGENT1);
		metafieldIds.add(RoadApptsField.GAPPT_AGENT2);
		metafieldIds.add(RoadApptsField.GAPPT_CTR_DOOR_DIRECTION);
		metafieldIds.add(RoadApptsField.GAPPT_CTR_TRUCK_POSITION);
		metafieldIds.add(RoadApptsField.GAPPT_VESSEL_VISIT);
		metafieldIds.add(RoadApptsField.GAPPT_POL);
		metafieldIds.add(RoadApptsField.GAPPT_POD1);
		metafieldIds.add(RoadApptsField.GAPPT_POD2);
		metafieldIds.add(RoadApptsField.GAPPT_POD1_OPTIONAL);
		metafieldIds.add(RoadApptsField.GAPPT_POD2_OPTIONAL);
		metafieldIds.add(RoadApptsField.GAPPT_ORIGIN);
		metafieldIds.add(RoadApptsField.GAPPT_DESTINATION);
		metafieldIds.add(RoadApptsField.GAPPT_SHIPPER);
		metafieldIds.add(RoadApptsField.GAPPT_CONSIGNEE);
		metafieldIds.add(RoadApptsBizMetafield.GAPPT_PIN_NBR);
		metafieldIds.add(RoadApptsBizMetafield.GAPPT_EQO_NBR);
		metafieldIds.add(RoadApptsField.GAPPT_CTR_V_G_M_ENTITY);
		metafieldIds.add(RoadApptsField.GAPPT_CTR_V_G_M_WEIGHT);
		metafieldIds.add(RoadApptsField.GAPPT_UNIT_CATEGORY);
		metafieldIds.add(RoadApptsField.GAPPT_IS_HAZ);
		metafieldIds.add(RoadApptsField.GAPPT_IMPORT_DELIVERY_ORDER);
		metafieldIds.add(RoadApptsBizMetafield.GAPPT_BL_NBR);
		metafieldIds.add(RoadApptsField.GAPPT_BL);
		metafieldIds.add(RoadApptsField.GAPPT_BL_ITEM);
		metafieldIds.add(RoadApptsField.GAPPT_BL_ITEM_QTY);
		metafieldIds.add(RoadApptsField.GAPPT_CARGO_SERVICE_ORDER);
		metafieldIds.add(RoadApptsField.GAPPT_CARGO_SERVICE_ORDER_ITEM);
		metafieldIds.add(RoadApptsField.GAPPT_PACKAGE_TYPE);
		metafieldIds.add(RoadApptsField.GAPPT_TOTAL_VOLUME_CM3);
		metafieldIds.add(RoadApptsField.GAPPT_COMMODITY);
		metafieldIds.add(RoadApptsField.GAPPT_QTY);
		metafieldIds.add(RoadApptsField.GAPPT_UNIT);
		metafieldIds.add(RoadApptsBizMetafield.GAPPT_LOT_QTY);
		metafieldIds.add(RoadApptsBizMetafield.GAPPT_DO_ITEM_QTY);
		metafieldIds.add(RoadApptsBizMetafield.GAPPT_UNIT_ID);
		metafieldIds.add(RoadApptsField.GAPPT_BLITEM_BULK_UNIT_ENUM);
		if(LOGGER.isDebugEnabled()) {
			LOGGER.debug("Amount of fields defined is " + metafieldIds.getSize() + "; " + metafieldIds.toString());
		}

		IMetafieldDictionaryScopedProvider mfdp= (IMetafieldDictionaryScopedProvider)Roastery.getBean("MetafieldDictionaryProvider");
		ScopeCoordinates scopeCoordinates = ContextHelper.getThreadUserContext().getScopeCoordinate();
		IMetafieldDictionary mfd = mfdp.getMetafieldDictionary(scopeCoordinates);
		// The raw Set holds Metafield objects, hence the cast in the loop below.
		Set group = mfd.getEnabledCustomedMetafields("unit");
		for (Object aGroup : group) {
			Metafield mf = (Metafield) aGroup;
			if (!mf.getImportance().equals(FieldImportanceEnum.NOT_USED)) {
				metafieldIds.add(mf.getMetafieldId());
			}
		}

		return metafieldIds;
	}

	@Override
	public MetafieldIdList getConfigurableAppointmentTvFields() {
		MetafieldIdList metafieldIds = new MetafieldIdList();
		metafieldIds.add(RoadApptsField.TVAPPT_TRUCK_DRIVER);
		metafieldIds.add(RoadApptsField.TVAPPT_TRUCK_ID);
		metafieldIds.add(RoadApptsField.TVAPPT_TRUCK_LICENSE_NBR);
		metafieldIds.add(RoadApptsField.TVAPPT_TRUCKING_COMPANY);
		metafieldIds.add(RoadApptsField.TVAPPT_CHASSIS_PROFILE);
		metafieldIds.add(RoadApptsField.TVAPPT_CHASSIS_TOTAL_TEU);
		metafieldIds.add(RoadApptsField.TVAPPT_NOTES);
		return metafieldIds;
	}

	/**
	 * Lists the ids of other active gates that share the given appointment rule set. When
	 * inGateGkey is given, that gate is excluded. Returns null rather than an empty array when no
	 * gate matches.
	 */
	@Override
	public String[] getAdditionalGateIdsUsingAppointmentRuleSet(Serializable inApptRuleSetGkey, Serializable inGateGkey) {
		DomainQuery query = QueryUtils.createDomainQuery("Gate")
			.addDqPredicate(PredicateFactory.eq(RoadField.GATE_APPT_RULE_SET, inApptRuleSetGkey))
			.addDqPredicate(PredicateFactory.eq(RoadField.GATE_LIFE_CYCLE_STATE, LifeCycleStateEnum.ACTIVE))
			.addDqField(RoadField.GATE_ID);

		// Without a gate key no exclusion is applied, so every active gate on the rule set is
		// returned.
		if(inGateGkey != null) {
			query.addDqPredicate(PredicateFactory.ne(RoadField.GATE_GKEY, inGateGkey));
		}

		QueryResult queryResult = Roastery.getHibernateApi().findValuesByDomainQuery(query);

		String[] gateIds = null;

		int count = queryResult.getCurrentResultCount();
		if(count > 0){
			Iterator iterator = queryResult.getIterator();
			// The array is sized from the result count, and each row holds only the GATE_ID field
			// added as the single query field.
			gateIds = new String[count];
			int i = 0;
			while(iterator.hasNext()) {
				Object[] result = (Object[])iterator.next();
				gateIds[i] = (String)result[0]; //I'm expecting only gate id here
				i++;
			}
		}
		return gateIds;
	}

	@Override
	public GateAppointment getAppointmentById(Long inAppointmentId) {
		GateAppointment appointment = null;
		if(inAppointmentId != null) {
			appointment = GateAppointment.findGateAppointment(inAppointmentId);
		}
		return appointment;
	}

	@Override
	public GateAppointment validateAppointmentTime(Long inAppointmentId) throws BizViolation {
		GateAppointment appointment = getAppointmentById(inAppointmentId);
		if (appointment == null) {
			return null;
		}
		validateAppointmentTime(appointment);
		return appointment;
	}

	@Override
	public void validateAppointmentTime(IAppointment inAppointment) throws BizViolation {
		AppointmentTimeSlot timeSlot = inAppointment.getTimeSlot();
		AppointmentPriorityGroup apg = inAppointment.findPriorityGroup();
		Long startSlack = getStartSlack(apg, timeSlot);
		Long endSlack = getEndSlack(apg, timeSlot);
		long slackMillis = startSlack * 60 * 1000;
		long endSlackMillis = endSlack * 60 * 1000;
		Date startDate = timeSlot.getAtslotStartDate();
		Date endDate = timeSlot.getAtslotEndDate();
		Date now = ArgoUtils.timeNow();
		long startTimeWithSlack = startDate.getTime() - slackMillis;
		long endTimeWithSlack = endDate.getTime() + endSlackMillis;
		// Message parameters: 0 appointment number, 1 slot start, 2 slot end, 3 the slack that was
		// exceeded, 4 current time. Slot 3 is filled only once the failing side is known.
		Object[] params = new Object[5];
		params[0] = inAppointment.getApptNbr();
		params[1] = ContextHelper.formatTimestamp(startDate);
		params[2] = ContextHelper.formatTimestamp(endDate);
		params[4] = ContextHelper.formatTimestamp(now);
		if (startTimeWithSlack > now.getTime()) {
			params[3] = startSlack;
			throw BizViolation.create(RoadApptsPropertyKeys.ERROR_APPOINTMENT_TIME_NOT_YET_REACHED, (Throwable) null, null, null, params);
		}
		if (endTimeWithSlack < now.getTime()) {
			params[3] = endSlack;
			throw BizViolation.create(RoadApptsPropertyKeys.ERROR_APPOINTMENT_TIME_PASSED, (Throwable) null, null, null, params);
		}
	}

	/**
	 * Gives the gate id for messages, or null when no gate has this key, so error paths can still
	 * build their message.
	 */
	@Nullable
	private static String getGateId(Serializable inGateGkey) {
		Gate gate = (Gate) Roastery.getHibernateApi().get(Gate.class, inGateGkey);
		String gateId = null;
		if (gate != null) {
			gateId = gate.getGateId();
		}
		return gateId;
	}

	@Override
	public void clearReferencesToUnit(Unit inUnit) {
		AppointmentFinder af = (AppointmentFinder)Roastery.getBean( "appointmentFinder" );
		LOGGER.warn( "clearReferencesToUnit: Clearing all references to: " + inUnit );
		List<GateAppointment> apptsList = af.findAppointmentsByUnit(inUnit);
		Iterator itr = apptsList.iterator();
		while (itr.hasNext()) {
			GateAppointment appt = (GateAppointment)itr.next();
			appt.clearReferenceToUnit();
		}
	}

	@Override
	public void submitGateAppointment(GateAppointment inGateAppointment, boolean inIsInsert, String inOldCtrId, boolean inGapptSlotUpdated, GateClientTypeEnum inClientType) throws BizViolation {
		inGateAppointment.submit(inClientType, null);
		sendAppointmentNotice(inGateAppointment, inIsInsert, inOldCtrId, inGapptSlotUpdated);
	}

	/**
	 * In validation-only mode the submit runs inside its own persistence transaction. Its errors
	 * are collected as messages instead of thrown, and no unit update is sent. Otherwise it
	 * behaves like the five-argument overload.
	 */
	@Override
	public void submitGateAppointment(final GateAppointment inGateAppointment, boolean inIsInsert, String inOldCtrId, boolean inGapptSlotUpdated, final GateClientTypeEnum inClientType, final boolean inIsValidationOnly) throws BizViolation {
		// The anonymous callback below can only capture final variables, hence these copies of the
		// parameters.
		final GateAppointment gateAppointment = inGateAppointment;
		final Boolean isValidationOnly = inIsValidationOnly;
		final GateClientTypeEnum clientTypeEnum = inClientType;
		if (inIsValidationOnly) {
			PersistenceTemplate pt = new PersistenceTemplate(ContextHelper.getThreadUserContext());
			MessageCollector mc = pt.invoke(new CarinaPersistenceCallback() {
				protected void doInTransaction() {
					MessageCollector threadMessageCollector = ContextHelper.getThreadMessageCollector();
					try {
						gateAppointment.submit(clientTypeEnum, null, isValidationOnly);
						// The success marker is only added when the thread's collector has no
						// error after the submit. The check after the transaction relies on this
						// marker.
						if (!threadMessageCollector.hasError()) {
							RoadBizUtil.getMessageCollector().appendMessage(MessageLevel.SEVERE, RoadApptsPropertyKeys.GATE__APPOINTMENT_VALIDATION_SUCCESSFUL, null, null);
						}
					} catch (Exception bv) {
						LOGGER.info(bv);
						threadMessageCollector.registerExceptions(bv);
					}
				}
			});
			// Without the success marker, the messages gathered inside the transaction are copied
			// to the caller's collector. On success they are not copied.
			if (!mc.containsMessage(RoadApptsPropertyKeys.GATE__APPOINTMENT_VALIDATION_SUCCESSFUL)) {
				ArgoUtils.appendMessagesToCollector(mc.getMessages());
			}
		} else {
			inGateAppointment.submit(inClientType, null, inIsValidationOnly);
			sendAppointmentNotice(inGateAppointment, inIsInsert, inOldCtrId, inGapptSlotUpdated);
		}
	}

	/**
	 * Skipped entirely when APPT_TIME_ON_TV_ATTACH is on for the user, since the unit is then
	 * updated when the truck visit is attached. The update is made through the
	 * "appointmentManager" bean rather than a direct call on this instance.
	 */
	private void sendAppointmentNotice(GateAppointment inGateAppointment, boolean inIsInsert, String inOldCtrId, boolean inGapptSlotUpdated) {
		//don't update Unit appointment date if set to Time On TV Attach, it should be updated on TV attach
		if (!RoadConfig.APPT_TIME_ON_TV_ATTACH.isOn(ContextHelper.getThreadUserContext())) {
			IAppointmentManager appMgr = (IAppointmentManager) Roastery.getBean("appointmentManager");
			if (inIsInsert) {
				appMgr.updateApptNbrAndDate(inGateAppointment.getGapptGkey(), null, false, "INSERTED");
			} else if (inOldCtrId != null || inGapptSlotUpdated) {
				appMgr.updateApptNbrAndDate(inGateAppointment.getGapptGkey(), inOldCtrId, inGapptSlotUpdated, "UPDATED");
			}
		}
	}

	@Override
	public void submitTruckVisitAppointment(TruckVisitAppointment inTruckVisitAppointment, GateAppointment[] inGateAppointments, GateClientTypeEnum inClientType) throws BizViolation {
		inTruckVisitAppointment.submit(inGateAppointments, inClientType, null);
	}

	@Override
	public void updateApptNbrAndDate(Long inGapptGkey, String inOldCtrId, boolean inGapptSlotUpdated, String inApptEventStr) {
		Facility facility = ContextHelper.getThreadFacility();
		// Without a thread facility the thread's complex is used; otherwise the facility's own
		// complex scopes the unit search.
		Complex complex = facility == null ? ContextHelper.getThreadComplex() : facility.getFcyComplex();
		if (inGapptGkey != null) {
			GateAppointment gateAppt = GateAppointment.hydrate(inGapptGkey);
			String ctrId = gateAppt.getGapptCtrId();
			if (ctrId != null) {
				Container gapptCtr = Container.findContainer(ctrId);

				if (gapptCtr != null) {
					UnitFinder unitFinder = (UnitFinder) Roastery.getBean("unitFinder");
					Unit gapptUnit = unitFinder.findActiveUnit(complex, gapptCtr);

					// For a receival, the container may not yet have an active unit in the
					// complex. The unit linked to the appointment is used instead, but only if it
					// has an active unit facility visit.
					if (gapptUnit == null && gateAppt.isReceival() && gateAppt.getGapptUnit() != null &&
							(gateAppt.getGapptUnit().getUnitActiveUfvNowActive() != null)) {
						gapptUnit = gateAppt.getGapptUnit();
					}

					if (gapptUnit != null) {
						UnitFacilityVisit gapptUfv = gapptUnit.getUfvForFacilityLiveOnly(facility);
						if (gapptUfv != null) {

							Date gapptStartDate = gateAppt.getTimeSlot().getAtslotStartDate();
							Long gapptNbr = gateAppt.getGapptNbr();
							if (inApptEventStr.equalsIgnoreCase("INSERTED")) {

								// The routing trucking company is only filled in when the unit has
								// routing and no company yet. An existing company is never
								// replaced. The recorded UNIT_TRK_CO_APPT_UPDATE event marks that
								// the appointment set it; removeTruckingCompanyFromUnit checks
								// that mark before clearing it.
								if (gateAppt.getTruckingCompany() != null && gapptUnit.getUnitRouting() != null && gapptUnit.getUnitRouting().getRtgTruckingCompany() == null) {
									gateAppt.recordEvent(EventEnum.UNIT_TRK_CO_APPT_UPDATE, null, null, null);
									gapptUnit.setUnitRtgTruckingCompany(gateAppt.getGapptTruckingCompany(), "Appointment " + inApptEventStr.toLowerCase());
								}
								
								if(gapptNbr!=null && gapptStartDate!=null) {
									gapptUnit.updateApptDetailsToUnitEvent(gapptNbr, gapptStartDate, "Appointment details " + inApptEventStr.toLowerCase());
								}
								gapptUfv.updateAppointmentTime(gapptStartDate);
								gapptUfv.updateAppointmentNbr(gapptNbr);
							} else if (inApptEventStr.equalsIgnoreCase("UPDATED")) {
								// When the container changed, the old container's live visit loses
								// its appointment time and number before the new container's visit
								// receives them.
								if (inOldCtrId != null || inGapptSlotUpdated) {
									Container gapptOldCtr = Container.findContainer(inOldCtrId);
									if (gapptOldCtr != null) {
										Unit gapptOldCtrUnit = unitFinder.findActiveUnit(complex, gapptOldCtr);
										if (gapptOldCtrUnit != null) {
											UnitFacilityVisit gapptOldCtrUfv = gapptOldCtrUnit.getUfvForFacilityLiveOnly(facility);
											if (gapptOldCtrUfv != null) {
												gapptOldCtrUfv.updateAppointmentTime(null);
												gapptOldCtrUfv.updateAppointmentNbr(null);
											}
										}
									}
									gapptUfv.updateAppointmentTime(gapptStartDate);
									gapptUfv.updateAppointmentNbr(gapptNbr);
								}
							} else if (inApptEventStr.equalsIgnoreCase("DELETED")
									|| inApptEventStr.equalsIgnoreCase("CANCELED")
									|| inApptEventStr.equalsIgnoreCase("CLOSED")) {
								//if there is another open Gappt for the same cntr, update the ufv appt date and nbr with the earliest one
								// if not, just null out the ufv appt date
								DomainQuery dq = QueryUtils.createDomainQuery("GateAppointment")
										.addDqPredicate(PredicateFactory.eq(RoadApptsField.GAPPT_CTR_ID, ctrId))
										.addDqPredicate(PredicateFactory.ne(RoadApptsField.GAPPT_GKEY, inGapptGkey))
										.addDqPredicate(PredicateFactory.in(RoadApptsField.GAPPT_STATE, new Object[]{AppointmentStateEnum.CREATED, AppointmentStateEnum.LATE}))
										.addDqOrdering(Ordering.asc(RoadApptsField.GAPPT_REQUESTED_DATE));

								List<GateAppointment> gapptsForCtr = (List<GateAppointment>) Roastery.getHibernateApi().findEntitiesByDomainQuery(dq);

								if (gapptsForCtr.isEmpty()) {
									gapptUfv.updateAppointmentTime(null);
									gapptUfv.updateAppointmentNbr(null);
								} else {
									GateAppointment firstRemainingGappt = gapptsForCtr.get(0);
									gapptStartDate = firstRemainingGappt.getTimeSlot().getAtslotStartDate();
									gapptNbr = firstRemainingGappt.getGapptNbr();
									gapptUfv.updateAppointmentTime(gapptStartDate);
									gapptUfv.updateAppointmentNbr(gapptNbr);
								}
							} else if (inApptEventStr.equalsIgnoreCase("EXPIRED")) {
								// Same search as for deleted appointments, but only the time is
								// replaced from the earliest remaining appointment. The number
								// already on the visit is left as it is.
								DomainQuery dq = QueryUtils.createDomainQuery("GateAppointment")
										.addDqPredicate(PredicateFactory.eq(RoadApptsField.GAPPT_CTR_ID, ctrId))
										.addDqPredicate(PredicateFactory.ne(RoadApptsField.GAPPT_GKEY, inGapptGkey))
										.addDqPredicate(PredicateFactory.in(RoadApptsField.GAPPT_STATE, new Object[]{AppointmentStateEnum.CREATED, AppointmentStateEnum.LATE}))
										.addDqOrdering(Ordering.asc(RoadApptsField.GAPPT_REQUESTED_DATE));

								List<GateAppointment> gapptsForCtr = (List<GateAppointment>) Roastery.getHibernateApi().findEntitiesByDomainQuery(dq);

								if (gapptsForCtr.isEmpty()) {
									gapptUfv.updateAppointmentTime(null);
									gapptUfv.updateAppointmentNbr(null);
								} else {
									GateAppointment firstRemainingGappt = gapptsForCtr.get(0);
									gapptStartDate = firstRemainingGappt.getTimeSlot().getAtslotStartDate();
									gapptUfv.updateAppointmentTime(gapptStartDate);
								}
							} else if (inApptEventStr.equalsIgnoreCase("TV_ASSOCIATED") || inApptEventStr.equalsIgnoreCase("USED")) {
								gapptUfv.updateAppointmentTime(gapptStartDate);
								gapptUfv.updateAppointmentNbr(gapptNbr);
							} else if (inApptEventStr.equalsIgnoreCase("TV_DISASSOCIATED")) {
								gapptUfv.updateAppointmentTime(null);
								gapptUfv.updateAppointmentNbr(null);
							}
							// Flushes the visit changes at once, before the trucking company step
							// below runs its own queries.
							Roastery.getHibernateApi().flush();
						}
					}

					// Any of these four ending events may remove the trucking company the
					// appointment put on the unit. This check sits outside the live-visit branch,
					// so it runs whenever the container was found.
					if ("DELETED".equalsIgnoreCase(inApptEventStr) || "CANCELED".equalsIgnoreCase(inApptEventStr) ||
							"CLOSED".equalsIgnoreCase(inApptEventStr) || "EXPIRED".equalsIgnoreCase(inApptEventStr)) {
						removeTruckingCompanyFromUnit(gateAppt, gapptCtr, facility, inApptEventStr);
					}
				}
			}
		}
	}

	/**
	 * Clears the unit's routing trucking company only when three things hold: no other CREATED or
	 * LATE appointment exists for the unit's id, the appointment has a trucking company, and the
	 * appointment recorded UNIT_TRK_CO_APPT_UPDATE, which happens when an insert set the company.
	 * Unlike updateApptNbrAndDate, the unit is always searched in the thread's complex.
	 */
	private void removeTruckingCompanyFromUnit(GateAppointment inGateAppt, Container inGateApptContainer, Facility inFacility, String inApptEventStr) {
		Complex complex = ContextHelper.getThreadComplex();
		if (inGateApptContainer != null) {
			UnitFinder unitFinder = (UnitFinder) Roastery.getBean("unitFinder");
			Unit gapptUnit = unitFinder.findActiveUnit(complex, inGateApptContainer);
			if (gapptUnit == null && inGateAppt.isReceival() && inGateAppt.getGapptUnit() != null &&
					(inGateAppt.getGapptUnit().getUnitActiveUfvNowActive() != null)) {
				gapptUnit = inGateAppt.getGapptUnit();
			}
			if (gapptUnit != null) {
				UnitFacilityVisit gapptUfv = gapptUnit.getUfvForFacilityLiveOnly(inFacility);
				if (gapptUfv != null) {
					List<GateAppointment> otherAppointmentsForCtr = getOtherAppointmentsForCtr(inGateAppt, gapptUfv.getUfvUnit().getUnitId());
					if(otherAppointmentsForCtr.isEmpty()){
						if(gapptUfv.getUfvUnit() != null && inGateAppt.getTruckingCompany() != null) {
							ServicesManager srvcMgr = (ServicesManager) Roastery.getBean("servicesManager");
							if(srvcMgr.hasEventTypeBeenRecorded(EventEnum.UNIT_TRK_CO_APPT_UPDATE, inGateAppt)) {
								gapptUfv.getUfvUnit().setUnitRtgTruckingCompany(null, "Appointment " + inApptEventStr.toLowerCase());
							}
						}
					}
				}
			}
		}
	}

	/**
	 * Returns the CREATED or LATE appointments for this container id other than the given one,
	 * earliest requested date first. The result is empty when there are none.
	 */
	List<GateAppointment> getOtherAppointmentsForCtr(GateAppointment inGateAppt, String inCtrId) {
		DomainQuery dq = QueryUtils.createDomainQuery("GateAppointment")
				.addDqPredicate(PredicateFactory.eq(RoadApptsField.GAPPT_CTR_ID, inCtrId))
				.addDqPredicate(PredicateFactory.ne(RoadApptsField.GAPPT_GKEY, inGateAppt.getGapptGkey()))
				.addDqPredicate(PredicateFactory.in(RoadApptsField.GAPPT_STATE, new Object[]{AppointmentStateEnum.CREATED, AppointmentStateEnum.LATE}))
				.addDqOrdering(Ordering.asc(RoadApptsField.GAPPT_REQUESTED_DATE));

		List<GateAppointment> gapptsForCtr = (List<GateAppointment>) Roastery.getHibernateApi().findEntitiesByDomainQuery(dq);
		return gapptsForCtr;
	}

	@Override
	@Deprecated
	public void updateDeliveryApptTime(Long inGapptGkey, String inOldCtrId, boolean inGapptSlotUpdated, String inApptEventStr) {
		updateApptNbrAndDate(inGapptGkey, inOldCtrId, inGapptSlotUpdated, inApptEventStr);
	}

	@Override
	public void expireLateAppointments() {
		List<GateAppointment> apptList = new ArrayList<GateAppointment>();
		DomainQuery dq = QueryUtils.createDomainQuery("GateAppointment")
				.addDqPredicate(PredicateFactory.in(RoadApptsField.GAPPT_STATE,
						new AppointmentStateEnum[]{AppointmentStateEnum.CREATED, AppointmentStateEnum.LATE}));
		apptList.addAll(HibernateApi.getInstance().findEntitiesByDomainQuery(dq));
		expireAppointments(apptList);


		List<TruckVisitAppointment> tvapptList = new ArrayList<TruckVisitAppointment>();
		dq = QueryUtils.createDomainQuery("TruckVisitAppointment")
				.addDqPredicate(PredicateFactory.in(RoadApptsField.TVAPPT_STATE,
						new AppointmentStateEnum[]{AppointmentStateEnum.CREATED, AppointmentStateEnum.LATE}));
		tvapptList.addAll(HibernateApi.getInstance().findEntitiesByDomainQuery(dq));
		expireTvAppointments(tvapptList);
	}

    @Override
    public void markAppointmentsAsLateIfAfterEndDate() {
		List<GateAppointment> apptList = new ArrayList<GateAppointment>();
		DomainQuery dq = QueryUtils.createDomainQuery("GateAppointment")
				.addDqPredicate(PredicateFactory.eq(RoadApptsField.GAPPT_STATE, AppointmentStateEnum.CREATED));
		apptList.addAll(HibernateApi.getInstance().findEntitiesByDomainQuery(dq));
		markApptLate(apptList);
		List<TruckVisitAppointment> tapptList = new ArrayList<TruckVisitAppointment>();
		dq = QueryUtils.createDomainQuery("TruckVisitAppointment")
				.addDqPredicate(PredicateFactory.eq(RoadApptsField.TVAPPT_STATE, AppointmentStateEnum.CREATED));
		tapptList.addAll(HibernateApi.getInstance().findEntitiesByDomainQuery(dq));
		markTvapptLate(tapptList);
	}

	@Override
	public void markAppointmentsAsCanceledNotReusedIfAfterLateTolerance() {
		List<GateAppointment> apptList = new ArrayList<GateAppointment>();
		DomainQuery dq = QueryUtils.createDomainQuery("GateAppointment")
				.addDqPredicate(PredicateFactory.eq(RoadApptsField.GAPPT_STATE, AppointmentStateEnum.CANCEL))
				.addDqPredicate(PredicateFactory.isNull(RoadApptsField.GAPPT_IS_REUSED));
		apptList.addAll(HibernateApi.getInstance().findEntitiesByDomainQuery(dq));
		markApptCanceledNotReused(apptList);
		List<TruckVisitAppointment> tvapptList = new ArrayList<TruckVisitAppointment>();
		dq = QueryUtils.createDomainQuery("TruckVisitAppointment")
				.addDqPredicate(PredicateFactory.eq(RoadApptsField.TVAPPT_STATE, AppointmentStateEnum.CANCEL))
				.addDqPredicate(PredicateFactory.isNull(RoadApptsField.TVAPPT_IS_REUSED));
		tvapptList.addAll(HibernateApi.getInstance().findEntitiesByDomainQuery(dq));
		markTvapptCanceledNotReused(tvapptList);
	}

	private void expireAppointments(List<GateAppointment> inApptList) {
		IAppointmentManager appMgr = (IAppointmentManager) Roastery.getBean("appointmentManager");
		for (GateAppointment appt : inApptList) {
			appt.expire();
			// expire() may leave the appointment unchanged, so the unit is only updated for
			// appointments that really became expired.
			if(appt.isExpired()) {
				appMgr.updateApptNbrAndDate(appt.getGapptGkey(), null, false, "EXPIRED");
			}
		}
	}

	private void expireTvAppointments(List<TruckVisitAppointment> inApptList) {
		for (TruckVisitAppointment appt : inApptList) {
			appt.expire();
		}
	}

	private void markApptLate(List<GateAppointment> inApptList) {
		for (GateAppointment appt : inApptList) {
			appt.markLateIfAfterEndDate();
		}
	}

	private void markTvapptLate(List<TruckVisitAppointment> inApptList) {
		for (TruckVisitAppointment appt : inApptList) {
			appt.markLateIfAfterEndDate();
		}
	}

	private void markApptCanceledNotReused(List<GateAppointment> inApptList) {
		for (GateAppointment appt : inApptList) {
			appt.markCanceledNotReusedIfAfterLateTolerance();
		}
	}

	private void markTvapptCanceledNotReused(List<TruckVisitAppointment> inApptList) {
		for (TruckVisitAppointment appt : inApptList) {
			appt.markCanceledNotReusedIfAfterLateTolerance();
		}
	}

	/**
	 * A priority group's early tolerance replaces the slot's start slack completely. A group whose
	 * tolerance is null gives 0, not the slot's value. For example, a slot slack of 20 with a
	 * group tolerance of null yields 0.
	 */
	private long getStartSlack(AppointmentPriorityGroup inApg, AppointmentTimeSlot inSlot) {
		Long startSlack = inApg == null ? inSlot.getStartSlackTimeMin() : inApg.getApgrpEarlyTolerance();
		return startSlack == null ? 0 : startSlack;
	}

	/**
	 * Same rule as the start slack: the group's late tolerance wins over the slot's end slack, and
	 * null becomes 0.
	 */
	private long getEndSlack(AppointmentPriorityGroup inApg, AppointmentTimeSlot inSlot) {
		Long endSlack = inApg == null ? inSlot.getEndSlackTimeMin() : inApg.getApgrpLateTolerance();
		return endSlack == null ? 0 : endSlack;
	}

	private static final Logger LOGGER = Logger.getLogger(AppointmentManagerImpl.class);
	/**
	 * Names the metafield group that getConfigurableAppointmentFields reads custom fields from.
	 */
	private static final String UNIT_CATEGORY = "unit";

}
