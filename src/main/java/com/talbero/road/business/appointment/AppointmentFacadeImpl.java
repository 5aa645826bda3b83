/*
 * Handles gate appointment and truck visit appointment requests from the portal. Each method reads
 * request parameters or the first CRUD operation from a BizRequest. It then passes the work to the
 * appointmentManager bean, to appointment entity methods or to Hibernate domain queries, and
 * writes a return value, CRUD result, query result, attribute or message into the BizResponse. The
 * class keeps no fields and looks up beans on each call, so calls share nothing but the thread's
 * user context and the persistence session. Submitting a gate appointment follows a fixed order:
 * load or create the appointment, take out field changes that need special handling, apply the
 * rest, run the pre-submit handler, submit through the manager, record an update event, then run
 * the post-submit handler. The start and launch methods schedule recurring Quartz jobs for a
 * facility or an operator.
 */
package com.talbero.road.business.appointment;

import com.talbero.argo.ContextHelper;
import com.talbero.argo.business.api.IArgoYardUtils;
import com.talbero.argo.business.atoms.EventEnum;
import com.talbero.argo.business.model.Facility;
import com.talbero.argo.business.model.Operator;
import com.talbero.argo.business.reference.ArgoScope;
import com.talbero.framework.business.Roastery;
import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.metafields.MetafieldIdFactory;
import com.talbero.framework.metafields.MetafieldIdList;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.portal.BizRequest;
import com.talbero.framework.portal.BizResponse;
import com.talbero.framework.portal.CrudOperation;
import com.talbero.framework.portal.CrudResult;
import com.talbero.framework.portal.FieldChanges;
import com.talbero.framework.portal.QuartzClusterUtil;
import com.talbero.framework.portal.QueryUtils;
import com.talbero.framework.portal.UserContext;
import com.talbero.framework.portal.context.UserContextUtils;
import com.talbero.framework.portal.query.DomainQuery;
import com.talbero.framework.portal.query.PredicateFactory;
import com.talbero.framework.quartz.QuartzJobDetail;
import com.talbero.framework.quartz.triggers.TriggerHelper;
import com.talbero.framework.query.common.api.QueryResult;
import com.talbero.framework.query.common.impl.QueryResultImpl;
import com.talbero.framework.util.BizFailure;
import com.talbero.framework.util.BizViolation;
import com.talbero.framework.util.BizWarning;
import com.talbero.framework.util.ValueHolder;
import com.talbero.framework.util.ValueObject;
import com.talbero.framework.util.message.MessageCollector;
import com.talbero.framework.util.message.MessageLevel;
import com.talbero.framework.util.scope.ScopeCoordinates;
import com.talbero.inventory.business.units.Unit;
import com.talbero.road.RoadApptsBizMetafield;
import com.talbero.road.RoadApptsField;
import com.talbero.road.RoadApptsPropertyKeys;
import com.talbero.road.RoadConfig;
import com.talbero.road.RoadField;
import com.talbero.road.RoadPropertyKeys;
import com.talbero.road.business.adaptor.appointment.AppointmentEventExtractJob;
import com.talbero.road.business.appointment.api.IAppointmentEventExtractor;
import com.talbero.road.business.appointment.api.IAppointmentManager;
import com.talbero.road.business.appointment.api.TimeSlotBean;
import com.talbero.road.business.appointment.model.GateAppointment;
import com.talbero.road.business.appointment.model.IAppointment;
import com.talbero.road.business.appointment.model.TruckVisitAppointment;
import com.talbero.road.business.appointment.util.AppointmentUtils;
import com.talbero.road.business.atoms.AppointmentStateEnum;
import com.talbero.road.business.atoms.GateClientTypeEnum;
import com.talbero.road.business.atoms.TranSubTypeEnum;
import com.talbero.road.business.atoms.TruckerFriendlyTranSubTypeEnum;
import com.talbero.road.business.model.AutoCanceledNotReusedAppointmentJob;
import com.talbero.road.business.model.AutoExpireAppointmentJob;
import com.talbero.road.business.model.AutoLateAppointmentJob;
import com.talbero.road.business.model.Gate;
import com.talbero.road.extension.ui.GateAppointmentExtensionContext;
import com.talbero.road.extension.ui.GateAppointmentInterceptionHandler;
import com.talbero.road.portal.IAppointmentBizFacade;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

/**
 * One object serves both facade interfaces; because it has no fields, every method gets all its
 * input from the request, its arguments or the thread context.
 */
public class AppointmentFacadeImpl implements IAppointmentFacade, IAppointmentBizFacade {

	@Override
	public void getTimeslotOpenings (BizRequest inRequest, BizResponse inOutResponse) throws BizViolation {
		// The gate, date and transaction type are read under plain string keys, while the slot and
		// trucking company use field ids, so callers must send both kinds of names.
		Date requestedDateTime = (Date) inRequest.getParameterValue("RequestedDate");
		Serializable gateGkey = (Serializable) inRequest.getParameterValue("RequestedGateGkey");
		Serializable slotGkey = (Serializable) inRequest.getParameterValue(RoadApptsField.GAPPT_TIME_SLOT.getFieldId());
		TranSubTypeEnum transType = (TranSubTypeEnum) inRequest.getParameterValue("TransactionType");

		Serializable truckCoGkey = (Serializable) inRequest.getParameterValue(RoadApptsField.GAPPT_TRUCKING_COMPANY.getFieldId());

		IAppointmentManager appMgr = (IAppointmentManager) Roastery.getBean("appointmentManager");
		// The manager returns a map keyed by slot date; it is cast to Serializable as it stands,
		// so a map implementation that is not serializable would fail here with a
		// ClassCastException.
		Map<Date, TimeSlotBean> openings = appMgr.getOpenTimeSlotsForDate(gateGkey, transType, requestedDateTime, false, slotGkey, truckCoGkey);
		inOutResponse.setReturnValue((Serializable)openings);
	}

	@Override
	public void getAppointmentTransTypeFormFields (BizRequest inRequest, BizResponse inOutResponse) throws BizViolation {
		// Uses the same string keys for gate and transaction type as getTimeslotOpenings.
		Serializable gateGkey = (Serializable) inRequest.getParameterValue("RequestedGateGkey");
		TranSubTypeEnum transType = (TranSubTypeEnum) inRequest.getParameterValue("TransactionType");

		// Call the API to get form fields the current user wishes to use when creating the appointment.
		IAppointmentManager appMgr = (IAppointmentManager) Roastery.getBean("appointmentManager");
		// The form field descriptions come back as an array and go into the response unchanged.
		ValueHolder[] fieldsVh = appMgr.getAppointmentTransTypeFormFields(gateGkey, transType);
		inOutResponse.setReturnValue(fieldsVh);
	}

	@Override
	public void getAppointmentTvFormFields (BizRequest inRequest, BizResponse inOutResponse) throws BizViolation {
		Serializable gateGkey = (Serializable) inRequest.getParameterValue("RequestedGateGkey");

		// Call the API to get form fields the current user wishes to use when creating the appointment.
		IAppointmentManager appMgr = (IAppointmentManager) Roastery.getBean("appointmentManager");
		// Unlike the transaction-type variant, only the gate decides which truck visit form fields
		// come back.
		ValueHolder[] fieldsVh = appMgr.getAppointmentTvFormFields(gateGkey);
		inOutResponse.setReturnValue(fieldsVh);
	}

	@Override
	public void getConfigurableAppointmentFields (BizRequest inRequest, BizResponse inOutResponse) throws BizViolation {
		// Call the API to get the configurable appointment fields.
		IAppointmentManager appMgr = (IAppointmentManager) Roastery.getBean("appointmentManager");
		MetafieldIdList configurableFields = appMgr.getConfigurableAppointmentFields();
		inOutResponse.setReturnValue(configurableFields);
	}

	@Override
	public void getConfigurableAppointmentTvFields (BizRequest inRequest, BizResponse inOutResponse) throws BizViolation {
		// Call the API to get the configurable truck visit appointment fields.
		IAppointmentManager appMgr = (IAppointmentManager) Roastery.getBean("appointmentManager");
		MetafieldIdList configurableFields = appMgr.getConfigurableAppointmentTvFields();
		inOutResponse.setReturnValue(configurableFields);
	}

	@Override
	public void getAdditionalGateIdsUsingAppointmentRuleSet (BizRequest inRequest, BizResponse inOutResponse) throws BizViolation {
		IAppointmentManager appMgr = (IAppointmentManager) Roastery.getBean("appointmentManager");
		// Both keys are read under gate field ids, and the manager gets the rule set together with
		// the current gate.
		Serializable apptRuleSetGkey = (Serializable) inRequest.getParameterValue(RoadField.GATE_APPT_RULE_SET.getFieldId());
		Serializable gateGkey = (Serializable) inRequest.getParameterValue(RoadField.GATE_GKEY.getFieldId());
		String[] gateIds = appMgr.getAdditionalGateIdsUsingAppointmentRuleSet(apptRuleSetGkey, gateGkey);
		inOutResponse.setReturnValue(gateIds);
	}

	@Override
	public void getBlockNameForYardBlockQuota (BizRequest inRequest, BizResponse inOutResponse) throws BizViolation {
		// The yard utilities bean is looked up by name on each call, like the appointment manager
		// elsewhere.
		IArgoYardUtils yardUtils = (IArgoYardUtils) Roastery.getBean("argoYardUtils");
		Serializable yardBlockGkey = (Serializable) inRequest.getParameterValue(RoadApptsField.GAPPTYBQ_YRD_BLOCK.getFieldId());
		QueryResult result = yardUtils.findNameforYardBlock(yardBlockGkey);
		// Only row 0 of the query result is read, so one block name is returned for each block
		// key.
		String yardBlockName = (String) result.getValue(0, MetafieldIdFactory.valueOf("abnName"));
		inOutResponse.setReturnValue(yardBlockName);
	}

	@Override
	public void isQuotaExistsForSameYardBlock (BizRequest inRequest, BizResponse inOutResponse) throws BizViolation {
		Serializable yardBlockGkey = (Serializable) inRequest.getParameterValue(RoadApptsField.GAPPTYBQ_YRD_BLOCK.getFieldId());
		Serializable quotaRuleGkey = (Serializable) inRequest.getParameterValue(RoadApptsField.GAPPTYBQ_QUOTA_RULE.getFieldId());
		// Counts quota rows that match both the quota rule and the yard block; a count of 1 or
		// more means the block already has a quota under this rule.
		DomainQuery dq = QueryUtils.createDomainQuery("GateApptYardBlockQuota")
				.addDqPredicate(PredicateFactory.eq(RoadApptsField.GAPPTYBQ_QUOTA_RULE, quotaRuleGkey))
				.addDqPredicate(PredicateFactory.eq(RoadApptsField.GAPPTYBQ_YRD_BLOCK, yardBlockGkey));
		boolean isExists = HibernateApi.getInstance().findCountByDomainQuery(dq) > 0;
		// The answer goes into the "BLOCK_EXISTS" attribute rather than the return value, so
		// callers must read that attribute.
		inOutResponse.setAttribute("BLOCK_EXISTS", isExists);
	}

	@Override
	public void validateAppointmentSupportedByConfig (BizRequest inRequest, BizResponse inOutResponse) throws BizViolation {
		IAppointmentManager appMgr = (IAppointmentManager) Roastery.getBean("appointmentManager");
		Serializable apptGkey = (Serializable) inRequest.getParameterValue(RoadApptsField.GAPPT_GKEY.getFieldId());
		// The appointment is loaded by key, and its trucker-friendly transaction type is mapped to
		// the internal type that the gate configuration is keyed on.
		GateAppointment appointment = (GateAppointment) Roastery.getHibernateApi().load(GateAppointment.class, apptGkey);
		TruckerFriendlyTranSubTypeEnum truckerFriendlyTT = appointment.getGapptTranType();
		TranSubTypeEnum transType = truckerFriendlyTT.getInternalTranSubTypeEnum();
		Gate gate = appointment.getGapptGate();
		try {
			// The return value is ignored; the call serves only as a check that the gate has a
			// stage set up for this transaction type.
			appMgr.getAppointmentGateStageTranType(gate.getGateGkey(), transType);
		} catch (BizViolation inBizViolation) {
			// The manager's violation is replaced by one that names the gate id and both forms of
			// the transaction type, so the original message does not reach the caller.
			throw BizViolation.create(RoadApptsPropertyKeys.ERROR_VALIDATE_APPT_GATE_HAS_NO_APPOINTMENT_CONFIG_FOR_TRANS_TYPE, null,
									  gate.getGateId(), truckerFriendlyTT, transType);
		}

		// Checked only after the stage configuration passes, so a gate that lacks both reports the
		// missing configuration first.
		if (gate.getGateApptRuleSet() == null) {
			throw BizViolation.create(RoadApptsPropertyKeys.ERROR_VALIDATE_APPT_GATE_HAS_NO_APPOINTMENT_QUOTA_RULES, null,
					gate.getGateId(), truckerFriendlyTT, transType);
		}
	}

	@Override
	public void submitGateAppointment (BizRequest inRequest, BizResponse inOutResponse) throws BizViolation {
		// These three values go to the manager at submit time: whether this is a new appointment,
		// the container id before this edit, and whether the slot moved and a replacement
		// appointment was created.
		Boolean isInsert = false;
		String oldCtrId = null;
		Boolean gapptSlotUpdated = false;

		// Only the first CRUD operation in the request is used; any others are ignored.
		Iterator crudIterator = inRequest.getCrudOperationIterator();
		CrudOperation crud = null;

		if (crudIterator.hasNext()) {
			crud = (CrudOperation)crudIterator.next();
		}
		// The assert runs only when assertions are enabled; otherwise a request with no CRUD
		// operation fails on the next line with a NullPointerException.
		assert (crud != null);
		FieldChanges fcs = crud.getFieldChanges();
		// A missing key means the form is creating a new appointment.
		Long apptGkey = (Long) inRequest.getParameterValue(RoadApptsField.GAPPT_GKEY.getFieldId());

		// Make copy of field chanes to be used for recording event later
		FieldChanges apptFieldChanges = new FieldChanges(fcs);

		//
		// Retrieve or create new gapptToUpdate
		//
		GateAppointment ga = null;
		// The copy made just above holds every change the user sent, including those removed
		// further down, so the update event can still report them.
		if (apptGkey == null) {
			ga = new GateAppointment();
			isInsert = true;
		} else {
			// Only appointments still in CREATED state may be edited; any other state raises a
			// violation carrying the appointment number and its current state.
			ga = (GateAppointment) HibernateApi.getInstance().load(GateAppointment.class, apptGkey);
			// Throw exception if appointment not in CREATED status
			if (!AppointmentStateEnum.CREATED.equals(ga.getApptState())) {
				throw BizViolation.create(RoadApptsPropertyKeys.GATE__CANNOT_UPDATE_APPOINTMENT_STATUS, null, new Object[]{ga.getApptNbr()}, ga.getApptState());
			}

			// Cancel previous appointment only if slot start date changed.
			if (fcs.hasFieldChange(RoadApptsBizMetafield.GAPPT_SLOT_START_DATE)) {
				// Changes the slot only when the instant really differs. For example, 08:00 to
				// 09:00 cancels and replaces the appointment, while 08:00 to 08:00 leaves the same
				// appointment in place.
				Date startDate = (Date) fcs.getFieldChange(RoadApptsBizMetafield.GAPPT_SLOT_START_DATE).getNewValue();
				if (ga.getSlotStartDate().compareTo(startDate) != 0) {
					// The old appointment's unit reference is cleared before it is cancelled, and
					// ga then points to the replacement that cancelCreateNewAppt returns.
					ga.clearReferenceToUnit();
					ga = (GateAppointment) ga.cancelCreateNewAppt();
					// Create as a new appt (with a new nbr), since it is being updated with a new time
					fcs.removeFieldChange(RoadApptsField.GAPPT_GKEY);
					fcs.removeFieldChange(RoadApptsField.GAPPT_NBR);
					gapptSlotUpdated = true;
				}
			}

			// Upated or new equipment id
			if (fcs.hasFieldChange(RoadApptsField.GAPPT_CTR_ID)) {
				// The prior container id is kept for the manager, and the change is removed so the
				// generic apply step does not set it a second time. New appointments skip this
				// branch, so for them oldCtrId stays null and the id flows through the generic
				// apply.
				oldCtrId = ga.getGapptCtrId();
				String newEqId = (String) fcs.getFieldChange(RoadApptsField.GAPPT_CTR_ID).getNewValue();
				ga.updateGapptContainerId(newEqId);
				fcs.removeFieldChange(RoadApptsField.GAPPT_CTR_ID);
			}

		}

		// Update Appt Reference Number
		if ( fcs.hasFieldChange(RoadApptsField.GAPPT_REFERENCE_NBR) ) {
			// Runs for both new and existing appointments, through the dedicated update method
			// instead of the generic apply.
			String refNbr = (String) fcs.getFieldChange(RoadApptsField.GAPPT_REFERENCE_NBR).getNewValue();
			ga.updateReferenceNumber(refNbr);
			fcs.removeFieldChange(RoadApptsField.GAPPT_REFERENCE_NBR);
		}

		// The slot start change is not removed earlier, so whenever it is present its value is
		// also stored as the requested date, even when the slot did not actually move.
		if (fcs.hasFieldChange(RoadApptsBizMetafield.GAPPT_SLOT_START_DATE)) {
			// Store the slot start date as the requested date of the appointment
			Date startDate = (Date) fcs.getFieldChange(RoadApptsBizMetafield.GAPPT_SLOT_START_DATE).getNewValue();
			fcs.setFieldChange(RoadApptsField.GAPPT_REQUESTED_DATE, startDate);
		}

		// PIN number
		if (fcs.hasFieldChange(RoadApptsBizMetafield.GAPPT_PIN_NBR)) {
			// The PIN is set directly and its change removed; the event copy still holds it, which
			// is why the excluded list further down drops it again.
			String pinNbr = (String) fcs.getFieldChange(RoadApptsBizMetafield.GAPPT_PIN_NBR).getNewValue();
			ga.setPinNumber(pinNbr);
			//remove the field change to avoid triggering more than one event of PIN Number change.
			fcs.removeFieldChange(RoadApptsBizMetafield.GAPPT_PIN_NBR);
		}

		// Must run before the field changes are applied, so that flex values the user cleared
		// reach the entity as empty strings.
		updateUnitUfvFlexFields(fcs);

		//Order Number
		if (fcs.hasFieldChange(RoadApptsBizMetafield.GAPPT_EQO_NBR)) {
			// Any linked order entity is cleared and only the order number is kept.
			String gapptOrderNbr = (String) fcs.getFieldChange(RoadApptsBizMetafield.GAPPT_EQO_NBR).getNewValue();
			ga.setGapptOrder(null);
			ga.setGapptOrderNbr(gapptOrderNbr);
			//remove the field change, that will be handle explicitly.
			fcs.removeFieldChange(RoadApptsBizMetafield.GAPPT_EQO_NBR);
		}

		//BL Number
		if (fcs.hasFieldChange(RoadApptsBizMetafield.GAPPT_BL_NBR)) {
			// Stored directly on the appointment instead of through the generic apply.
			String gapptBlNbr = (String) fcs.getFieldChange(RoadApptsBizMetafield.GAPPT_BL_NBR).getNewValue();

			//Setting BL Number persistent field
			ga.setGapptBlNbr(gapptBlNbr);

			//remove the field change to avoid triggering more than one event of BL Number change.
			fcs.removeFieldChange(RoadApptsBizMetafield.GAPPT_BL_NBR);
		}

		//Unit visit
		if (fcs.hasFieldChange(RoadApptsBizMetafield.GAPPT_UNIT_ID)) {
			// A null unit id skips this block, so the change stays in place and the generic apply
			// handles it.
			String unitId = (String) fcs.getFieldChange(RoadApptsBizMetafield.GAPPT_UNIT_ID).getNewValue();
			if (unitId != null) {
				//Setting UNIT ID persistent field
				ga.setGapptUnitId(unitId);

				// The unit is looked up from the remaining field changes; when none is found, the
				// unit id is still stored but no unit is linked.
				Unit unit = AppointmentUtils.findBreakBulkUnit(fcs);

				if (unit != null) {
					ga.setGapptUnit(unit);
				}
				//remove the field change, that will be handle explicitly.
				fcs.removeFieldChange(RoadApptsBizMetafield.GAPPT_UNIT_ID);

			}
		}


		//
		// Check for updated field values and update gapptToUpdate
		//
		ga.applyFieldChanges(fcs);

		//
		// Set additional pre-save values in gapptToUpdate
		//
		GateAppointmentExtensionContext extCtx = new GateAppointmentExtensionContext(inRequest.getUserContext(), ga, true);
		// Call the API to submit the appointment
		IAppointmentManager appMgr = (IAppointmentManager) Roastery.getBean("appointmentManager");

		// Pre-Submit Event
		GateAppointmentInterceptionHandler.getHandler().invoke(extCtx);

		// After this call the update event is recorded under apptGkey, the key from the request:
		// no event for a new appointment, and the original appointment when the slot moved and a
		// replacement was made.
		appMgr.submitGateAppointment(ga, isInsert, oldCtrId, gapptSlotUpdated, GateClientTypeEnum.CLERK);

		// Creating Event for Appointment Update
		recordApptUpdateEvent(apptGkey, apptFieldChanges);

		// Post-Submit Event
		extCtx.setPreIntercept(false);
		// The same context object serves both handler calls; only the pre-intercept flag tells the
		// handler which phase it is in.
		GateAppointmentInterceptionHandler.getHandler().invoke(extCtx);

		// Return CRUD result back to framework
		CrudResult result = new CrudResult();
		// ga may be the replacement created when the slot moved, so the key returned is the one
		// for the appointment that now holds the booking.
		result.setNewInstanceKey(ga.getGapptGkey());
		inOutResponse.addCrudResult(result);

	}

	/**
	 * Reuses the given field changes and rewrites some of them in place; it returns nothing.
	 */
	private void updateUnitUfvFlexFields(FieldChanges inFieldChanges) {
		MetafieldIdList fieldList = inFieldChanges.getFieldIds();
		Iterator iterator = fieldList.iterator();
		while (iterator.hasNext()) {
			MetafieldId metafieldId = (MetafieldId) iterator.next();
			// Matching is case-sensitive on the field id text. For example, a field containing
			// "Flex" with prior value "A" and new value null is rewritten to "", while any id
			// containing "Date" is left as it is.
			if (metafieldId.getFieldId().contains("Flex") && !metafieldId.getFieldId().contains("Date")) {
				// Force UNIT field change for the UFV Flex fields even if it's set to Null.
				if (inFieldChanges.hasFieldChange(metafieldId) &&
						inFieldChanges.getFieldChange(metafieldId).getPriorValue() != null &&
						inFieldChanges.getFieldChange(metafieldId).getNewValue() == null) {
					// Specifying the empty string to ensure that DAO will treat the new value as NULL.
					inFieldChanges.setFieldChange(metafieldId, "");
				}
			}
		}
	}

	@Override
	public void submitTruckVisitAppointment (BizRequest inRequest, BizResponse inOutResponse) throws BizViolation {
		// As with gate appointments, only the first CRUD operation is read, and the assert guards
		// it only when assertions are enabled.
		Iterator crudIterator = inRequest.getCrudOperationIterator();
		CrudOperation crud = null;

		if (crudIterator.hasNext()) {
			crud = (CrudOperation)crudIterator.next();
		}
		assert (crud != null);
		FieldChanges fcs = crud.getFieldChanges();
		Long tvApptGkey = (Long) inRequest.getParameterValue(RoadApptsField.TVAPPT_GKEY.getFieldId());

		// A null key creates a new truck visit appointment, and a key updates the existing one;
		// the entity method does the work.
		TruckVisitAppointment tva = TruckVisitAppointment.createOrUpdateTruckVisitAppointment(tvApptGkey, fcs, GateClientTypeEnum.CLERK, null);
		// The caller gets the appointment number as the return value and a value object carrying
		// the primary key as the result.
		inOutResponse.setReturnValue(tva.getTvapptNbr());
		ValueObject vao = new ValueObject("TruckVisitAppointment");
		vao.setEntityPrimaryKey(tva.getPrimaryKey());
		inOutResponse.setResult(vao);
	}

	@Override
	public void submitTruckVisitAssociatedAppt (BizRequest inRequest, BizResponse inOutResponse) throws BizViolation {
		Iterator crudIterator = inRequest.getCrudOperationIterator();
		CrudOperation crud = null;

		if (crudIterator.hasNext()) {
			crud = (CrudOperation)crudIterator.next();
		}
		assert (crud != null);
		FieldChanges fcs = crud.getFieldChanges();

		// Build the list of appointments that user has selected for this truck visit
		Long gapptGkey = null;
		// The chosen gate appointment key comes from a field change rather than a request
		// parameter.
		if (fcs.hasFieldChange(RoadApptsBizMetafield.TVAPPT_GATE_APPOINTMENT)) {
			gapptGkey = (Long)fcs.getFieldChange(RoadApptsBizMetafield.TVAPPT_GATE_APPOINTMENT).getNewValue();
		}
		GateAppointment gateAppt = null;
		// When the change is absent or null, gateAppt stays null, and a one-element array holding
		// null is passed to associate.
		if (gapptGkey != null) {
			gateAppt = (GateAppointment) HibernateApi.getInstance().load(GateAppointment.class, gapptGkey);
		}

		Long tvApptGkey = (Long) inRequest.getParameterValue(RoadApptsField.TVAPPT_GKEY.getFieldId());
		TruckVisitAppointment tva = (TruckVisitAppointment) HibernateApi.getInstance().load(TruckVisitAppointment.class, tvApptGkey);

		// The state check comes after both loads; a truck visit appointment that is not CREATED is
		// rejected before any association is made.
		if (!AppointmentStateEnum.CREATED.equals(tva.getApptState())) {
			throw BizViolation.create(RoadApptsPropertyKeys.GATE__CANNOT_UPDATE_APPOINTMENT_STATUS, null, new Object[]{tva.getApptNbr()}, tva.getApptState());
		}

		tva.associateGateAppointments(new GateAppointment[]{gateAppt}, GateClientTypeEnum.CLERK, null);
	}

	@Override
	public void validateTvAppointmentSupportedByConfig (BizRequest inRequest, BizResponse inOutResponse) throws BizViolation {
		IAppointmentManager appMgr = (IAppointmentManager) Roastery.getBean("appointmentManager");
		// Mirrors the gate appointment check, but uses the truck visit stage and passes no
		// transaction type.
		Serializable apptGkey = (Serializable) inRequest.getParameterValue(RoadApptsField.TVAPPT_GKEY.getFieldId());
		TruckVisitAppointment appointment = (TruckVisitAppointment) Roastery.getHibernateApi().load(TruckVisitAppointment.class, apptGkey);
		Gate gate = appointment.getTvapptGate();
		try {
			// Used only as a check; any violation becomes one that names the gate id.
			appMgr.getAppointmentGateStageTvType(gate.getGateGkey());
		} catch (BizViolation inBizViolation) {
			throw BizViolation.create(RoadApptsPropertyKeys.ERROR_VALIDATE_TV_APPT_GATE_HAS_NO_APPOINTMENT_CONFIG_FOR_TV_TYPE, null,
									  gate.getGateId(), null);
		}

		if (gate.getGateApptRuleSet() == null) {
			throw BizViolation.create(RoadApptsPropertyKeys.ERROR_VALIDATE_TV_APPT_GATE_HAS_NO_APPOINTMENT_QUOTA_RULES, null,
					gate.getGateId(), null);
		}

	}

	@Override
	public void disassociateGateApptsFromTva (BizRequest inRequest, BizResponse inOutResponse) throws BizViolation {
		Serializable tvApptGkey = (Serializable) inRequest.getParameterValue(RoadApptsField.TVAPPT_GKEY.getFieldId());

		Iterator crudIterator = inRequest.getCrudOperationIterator();
		CrudOperation crud = null;
		FieldChanges fcs = null;

		// Unlike the other CRUD handlers, a missing operation is allowed here; it simply produces
		// an empty result.
		if (crudIterator.hasNext()) {
			crud = (CrudOperation)crudIterator.next();
		}

		if (crud != null) {
			fcs = crud.getFieldChanges();
		}

		List<ValueObject> vaos = new ArrayList<ValueObject>();

		if (fcs != null && fcs.hasFieldChange(RoadApptsBizMetafield.TVAPPT_GATE_APPOINTMENT)) {
			// The new value of this change must be an array of gate appointment keys; each one is
			// loaded in order into the matching slot of gappts.
			Serializable [] gapptGkeys = (Serializable [])fcs.getFieldChange(RoadApptsBizMetafield.TVAPPT_GATE_APPOINTMENT).getNewValue();

			GateAppointment[] gappts = new GateAppointment[gapptGkeys.length];

			for (int i=0; i<gapptGkeys.length; i++) {
				GateAppointment gateAppt = (GateAppointment) HibernateApi.getInstance().load(GateAppointment.class, gapptGkeys[i]);
				gappts[i] = gateAppt;
			}

			// The truck visit appointment is loaded only when there is something to detach, and
			// its refreshed value object becomes the single result row.
			TruckVisitAppointment tva = (TruckVisitAppointment) Roastery.getHibernateApi().load(TruckVisitAppointment.class, tvApptGkey);
			tva.disassociateGateAppointments(gappts);

			vaos.add(tva.getValueObject());
		}

		// Return merge result into QueryResult and return into bizResponse
		inOutResponse.setQueryResult(new QueryResultImpl(vaos));

	}

	@Override
	public void extractAppointmentEvents (BizRequest inRequest, BizResponse inOutResponse) throws BizViolation {
		// Assumes the request holds at least one CRUD operation; the iterator throws if it is
		// empty.
		CrudOperation crudOperation = (CrudOperation)inRequest.getCrudOperationIterator().next();
		Serializable[] apptGkeys = (Serializable[]) crudOperation.getPrimaryKeys();
		// The CRUD result is added before extraction runs, so it is in the response even if
		// extraction throws.
		CrudResult result = new CrudResult(crudOperation.getKey());
		inOutResponse.addCrudResult(result);

		IAppointmentEventExtractor aee = (IAppointmentEventExtractor) Roastery.getBean("appointmentEventExtractor");
		// The class name in the operation tells the extractor which appointment entity the keys
		// belong to.
		int extractCount = aee.extractAppointmentEvents(crudOperation.getClassName(), apptGkeys);

		// The message receives the extracted count and the requested count as longs; for example 7
		// and 10 for seven events extracted from ten selected appointments.
		Object[] parms = new Object[2];
		parms[0] = (long) extractCount;
		parms[1] = (long) apptGkeys.length;
		inOutResponse.appendMessage(MessageLevel.INFO, RoadApptsPropertyKeys.GAPPT_EVENT_EXTRACT_SUCCESS, "", parms);
	}

	@Override
	public void cancelAppointment (BizRequest inRequest, BizResponse inOutResponse) throws BizViolation {
		CrudOperation crudOperation = (CrudOperation)inRequest.getCrudOperationIterator().next();
		CrudResult result = new CrudResult(crudOperation.getKey());
		inOutResponse.addCrudResult(result);
		// The entity class name chooses the type: exactly "GateAppointment" loads gate
		// appointments, and any other value loads truck visit appointments.
		String entityName = crudOperation.getClassName();
		FieldChanges changes = crudOperation.getFieldChanges();
		String notes = null;
		IAppointmentManager appMgr = (IAppointmentManager) Roastery.getBean("appointmentManager");

		// Notes are optional; without the field change, null is passed to each cancellation.
		if (changes.hasFieldChange(RoadApptsBizMetafield.APPT_CANCEL_NOTES)) {
			notes = (String)changes.getFieldChange(RoadApptsBizMetafield.APPT_CANCEL_NOTES).getNewValue();
		}

		Object[] keys = crudOperation.getPrimaryKeys();
		Class apptClass = entityName.equals("GateAppointment") ? GateAppointment.class : TruckVisitAppointment.class;
		for (Object key : keys) {
			IAppointment appt = (IAppointment) HibernateApi.getInstance().load(apptClass, (Serializable) key);
			try {
				// A violation on one appointment is registered in the response and the loop goes
				// on, so the other selected appointments are still cancelled.
				appt.cancelAppointment(notes);
				// In case of GATEAPPT, set gapptNbr to null on cancellation of appointment.
				// Only if "Appt time on TV Attach" GO is off
				if (entityName.equals("GateAppointment") && !RoadConfig.APPT_TIME_ON_TV_ATTACH.isOn(ContextHelper.getThreadUserContext())) {
					// Only gate appointments have their number and date cleared, and only while
					// the APPT_TIME_ON_TV_ATTACH setting is off for the thread's user context.
					appMgr.updateApptNbrAndDate(appt.getApptGkey(), null, false, "CANCELED");
				}
			} catch (BizViolation bv) {
				inOutResponse.registerExceptions(bv);
			}
		}
	}

	@Override
	public void closeAppointment (BizRequest inRequest, BizResponse inOutResponse) throws BizViolation {
		CrudOperation crudOperation = (CrudOperation)inRequest.getCrudOperationIterator().next();
		CrudResult result = new CrudResult(crudOperation.getKey());
		inOutResponse.addCrudResult(result);
		String entityName = crudOperation.getClassName();
		FieldChanges changes = crudOperation.getFieldChanges();
		String notes = null;
		IAppointmentManager appMgr = (IAppointmentManager) Roastery.getBean("appointmentManager");
		// Same pattern as cancelAppointment, but it reads the close notes field.
		if (changes.hasFieldChange(RoadApptsBizMetafield.APPT_CLOSE_NOTES)) {
			notes = (String)changes.getFieldChange(RoadApptsBizMetafield.APPT_CLOSE_NOTES).getNewValue();
		}

		Object[] keys = crudOperation.getPrimaryKeys();
		Class apptClass = entityName.equals("GateAppointment") ? GateAppointment.class : TruckVisitAppointment.class;

		for (Object key : keys) {
			IAppointment appt = (IAppointment) HibernateApi.getInstance().load(apptClass, (Serializable) key);

			try {
				// A violation is collected per appointment, as in cancellation, so one failure
				// does not stop the rest from closing.
				appt.closeAppointment(notes);
				// In case of GATEAPPT, set gapptNbr to null on closure of appointment.
				// Only if "Appt time on TV Attach" GO is off
				if (entityName.equals("GateAppointment") && !RoadConfig.APPT_TIME_ON_TV_ATTACH.isOn(ContextHelper.getThreadUserContext())) {
					// Clears the number with the "CLOSED" label under the same configuration
					// condition as cancellation.
					appMgr.updateApptNbrAndDate(appt.getApptGkey(), null, false, "CLOSED");
				}
			} catch (BizViolation bv) {
				inOutResponse.registerExceptions(bv);
			}
		}
	}

	/**
	 * Starts the auto expire appointment job: <b>AUTO EXPIRE APPOINTMENT</b>
	 *
	 * @param inRequest With the user context of the job.
	 * @throws BizFailure if the job is run from a non facility context.
	 */
	@Override
	public void startAutoExpireAppointmentJob (BizRequest inRequest, BizResponse inOutResponse) throws BizViolation {
		Facility facility = ContextHelper.getThreadFacility();
		// The job is tied to a facility, so a caller in a scope without a facility is refused with
		// a failure rather than a violation.
		if (facility == null) {
			throw BizFailure.create("user must be logged-in at the facility level to invoke AutoExpireAppointment");
		}
		String node = QuartzClusterUtil.getClusterExecutionNode(inRequest);

		// The facility path name is appended with no separator, which gives each facility its own
		// job name.
		String fullJobName = "AUTO EXPIRE APPOINTMENT" + facility.getFcyPathName();

		QuartzJobDetail qj = new QuartzJobDetail(fullJobName, AutoExpireAppointmentJob.class);
		qj.setJobParm("FACILITY_KEY", facility.getFcyGkey());
		// The setting is in minutes and the trigger takes milliseconds; for example 5 minutes
		// becomes 5 × 60000 = 300000 ms.
		long repeatInterval = RoadConfig.AUTO_EXPIRE_APPOINTMENT_JOB_FREQUENCY_IN_MINUTES.getValue(ContextHelper.getThreadUserContext()) * (60*1000L);
		qj.setTrigger(TriggerHelper.makeSecondlyTriggerInMillis(fullJobName, "DEFAULT", repeatInterval));
		// Clustering is optional here: a blank node name leaves the job unclustered.
		if (!StringUtils.isBlank(node)) {
			qj.setJobClustered(true);
			qj.setExecutionNode(node);
		}
		qj.fire();
		// A warning rather than an error tells the user the job started for this facility.
		BizViolation bw = BizWarning.create(RoadPropertyKeys.GATE__AUTO_EXPIRE_APPOINTMENT_STARTED, null, facility.getFcyPathName());
		inOutResponse.registerExceptions(bw);
	}

	/**
	 * Starts the auto late appointment job: <b>AUTO LATE APPOINTMENT</b>
	 *
	 * @param inRequest With the user context of the job.
	 * @throws BizFailure if the job is run from a non facility context.
	 */
	@Override
	public void startAutoLateAppointmentJob (BizRequest inRequest, BizResponse inOutResponse) throws BizViolation {
		Facility facility = ContextHelper.getThreadFacility();
		// Same facility requirement as the auto-expire job.
		if (facility == null) {
			throw BizFailure.create("user must be logged-in at the facility level to invoke AutoLateAppointment");
		}
		String node = QuartzClusterUtil.getClusterExecutionNode(inRequest);

		String fullJobName = "AUTO LATE APPOINTMENT" + facility.getFcyPathName();

		QuartzJobDetail qj = new QuartzJobDetail(fullJobName, AutoLateAppointmentJob.class);
		qj.setJobParm("FACILITY_KEY", facility.getFcyGkey());
		// For example, a setting of 10 minutes gives a repeat interval of 600000 ms.
		long repeatInterval = RoadConfig.AUTO_LATE_APPOINTMENT_JOB_FREQUENCY_IN_MINUTES.getValue(ContextHelper.getThreadUserContext()) * (60*1000L);
		qj.setTrigger(TriggerHelper.makeSecondlyTriggerInMillis(fullJobName, "DEFAULT", repeatInterval));
		if (!StringUtils.isBlank(node)) {
			qj.setJobClustered(true);
			qj.setExecutionNode(node);
		}
		qj.fire();
		BizViolation bw = BizWarning.create(RoadPropertyKeys.GATE__AUTO_LATE_APPOINTMENT_STARTED, null, facility.getFcyPathName());
		// As with auto-expire, the start is reported as a warning.
		inOutResponse.registerExceptions(bw);
	}


	@Override
	public void launchEventBillingExtractJob (BizRequest inRequest, BizResponse inOutResponse) throws BizViolation {
		UserContext userCt = inRequest.getUserContext();
		ScopeCoordinates scope = userCt.getScopeCoordinate();
		int scopeDepth = scope.getDepth();
		// Second level scope should be Operator. One level added first.
		if(scopeDepth >= ScopeCoordinates.SCOPE_LEVEL_1.intValue()) {
			// The job's user context keeps only the first two scope levels of the caller, so the
			// job runs at that narrower scope.
			ScopeCoordinates sc = new ScopeCoordinates(new Long[]{
					(Long)scope.getScopeLevelCoord(ScopeCoordinates.SCOPE_LEVEL_1.intValue()),
					(Long)scope.getScopeLevelCoord(ScopeCoordinates.SCOPE_LEVEL_2.intValue())});
			UserContext uc = UserContextUtils.createUserContext(userCt.getUserGkey(), userCt.getUserId(), sc);
			Serializable opScope = scope.getScopeLevelCoord(ArgoScope.OPERATOR.intValue());
			// The operator is fetched using the OPERATOR scope coordinate, and its id names and
			// describes the job.
			Operator operator = (Operator)Roastery.getHibernateApi().get(Operator.class, opScope);
			String jobName = "Appointment Event Billing Extract for " + operator.getOprId();
			String node = QuartzClusterUtil.getClusterExecutionNode(inRequest);
			QuartzJobDetail qj = new QuartzJobDetail(jobName,AppointmentEventExtractJob.class);
			long repeatMinutes = RoadConfig.BILLING_EXTRACT_FREQUENCY_IN_MINUTES.getValue(inRequest.getUserContext());
			// For example, a frequency of 15 minutes gives 1000 × 60 × 15 = 900000 ms between
			// runs.
			qj.setTrigger(TriggerHelper.makeSecondlyTriggerInMillis(jobName, "DEFAULT", 1000L * 60L * repeatMinutes));
			qj.setJobParm("QuartzUserContext", uc);
			qj.setJobParm("Appointment Event Billing Extract", jobName);
			qj.setDescription("Running at " + operator.getOprId());
			// Unlike the facility jobs, a node name is required here; the check comes after the
			// job is built but before it is fired, so nothing is scheduled without one.
			if (StringUtils.isBlank(node)) {
				throw BizViolation.create(RoadApptsPropertyKeys.BILLING_APPOINTMENT_EVENT_EXTRACT_NODE_NAME_IS_REQUIRED, null);
			}else{
				qj.setJobClustered(true);
				qj.setExecutionNode(node);
			}
			qj.fire();
		} else {
			throw BizViolation.create(RoadApptsPropertyKeys.BILLING_APPOINTMENT_EVENT_EXTRACT_OTHER_THAN_OPERATOR_LEVEL, null);
		}
	}

	/**
	 * Starts the auto expire not reused canceled gate appointment job: <b>AUTO CANCELED NOT REUSED APPOINTMENT</b>
	 *
	 * @param inRequest With the user context of the job.
	 * @throws BizFailure if the job is run from a non facility context.
	 */
	@Override
	public void startAutoCanceledNotReusedAppointmentJob ( BizRequest inRequest, BizResponse inOutResponse ) throws BizViolation {
		Facility facility = ContextHelper.getThreadFacility( );
		if ( facility == null ) {
			// Same facility requirement and naming pattern as the other auto jobs.
			throw BizFailure.create( "user must be logged-in at the facility level to invoke AutoCanceledNotReusedAppointmentJob" );
		}
		String node = QuartzClusterUtil.getClusterExecutionNode( inRequest );

		String fullJobName = "AUTO CANCELED NOT REUSED APPOINTMENT" + facility.getFcyPathName();

		QuartzJobDetail qj = new QuartzJobDetail( fullJobName, AutoCanceledNotReusedAppointmentJob.class );
		qj.setJobParm( "FACILITY_KEY", facility.getFcyGkey() );
		// For example, a setting of 30 minutes gives 1800000 ms.
		long repeatInterval = RoadConfig.AUTO_CANCELED_NOT_REUSED_APPOINTMENT_JOB_FREQUENCY_IN_MINUTES.getValue( ContextHelper.getThreadUserContext() ) * ( 60 * 1000L );
		qj.setTrigger( TriggerHelper.makeSecondlyTriggerInMillis( fullJobName, "DEFAULT", repeatInterval ) );
		// A blank node name leaves the job unclustered.
		if ( !StringUtils.isBlank( node ) ) {
			qj.setJobClustered( true );
			qj.setExecutionNode( node );
		}
		qj.fire( );
		BizViolation bw = BizWarning.create( RoadPropertyKeys.GATE__AUTO_CANCELED_NOT_REUSED_APPOINTMENT_STARTED, null, facility.getFcyPathName( ) );
		inOutResponse.registerExceptions( bw );
	}

	@Override
	public Boolean isCancelOrCloseAllowedForGateAppointment(UserContext inUserContext, MessageCollector inMessageCollector, Serializable[] inApptGkeys) {
		// Between 1 and 1000 keys are accepted; an empty array, a null array or more than 1000
		// keys returns false without a query.
		if (inApptGkeys != null && inApptGkeys.length != 0  && inApptGkeys.length <= 1000) {
			// Allowed only if every selected appointment is in CREATED state
			AppointmentStateEnum[] created = {AppointmentStateEnum.CREATED};
			DomainQuery dq = QueryUtils.createDomainQuery("GateAppointment")
					.addDqPredicate(PredicateFactory.in(RoadApptsField.GAPPT_STATE, created))
					.addDqPredicate(PredicateFactory.in(RoadApptsField.GAPPT_GKEY, inApptGkeys));
			// True only when every key matches a CREATED appointment; for example, with 3 keys of
			// which 2 are CREATED, the count is 2, which is not 3, so the answer is false.
			return HibernateApi.getInstance().findCountByDomainQuery(dq) == inApptGkeys.length;
		}
		return false;
	}

	@Override
	public Boolean isCancelOrCloseAllowedForTVAppointment(UserContext inUserContext, MessageCollector inMessageCollector, Serializable[] inApptGkeys) {
		// Same limits and counting rule as the gate appointment check, applied to truck visit
		// appointments.
		if (inApptGkeys != null && inApptGkeys.length != 0 && inApptGkeys.length <= 1000) {
			// Allowed only if every selected appointment is in CREATED state
			AppointmentStateEnum[] created = {AppointmentStateEnum.CREATED};
			DomainQuery dq = QueryUtils.createDomainQuery("TruckVisitAppointment")
					.addDqPredicate(PredicateFactory.in(RoadApptsField.TVAPPT_STATE, created))
					.addDqPredicate(PredicateFactory.in(RoadApptsField.TVAPPT_GKEY, inApptGkeys));
			return HibernateApi.getInstance().findCountByDomainQuery(dq) == inApptGkeys.length;
		}
		return false;
	}

	@Override
	public void associateTruckVisitAppointment(BizRequest inRequest, BizResponse inOutResponse) throws BizViolation {
		CrudOperation crudOperation = (CrudOperation)inRequest.getCrudOperationIterator().next();
		FieldChanges fcs = crudOperation.getFieldChanges();
		// Only the first primary key is used; the truck visit appointment key comes from the field
		// change.
		Serializable gapptGkey = (Serializable) crudOperation.getPrimaryKeys()[0];
		Serializable tvapptGkey = (Serializable) fcs.getFieldChange(RoadApptsBizMetafield.GAPPT_VISIT_APPOINTMENT).getNewValue();
		TruckVisitAppointment tvappt = TruckVisitAppointment.hydrate(tvapptGkey);
		GateAppointment gappt = GateAppointment.hydrate(gapptGkey);
		// One gate appointment is attached, and the client type is recorded as CLERK.
		tvappt.associateGateAppointments(new GateAppointment[]{gappt}, GateClientTypeEnum.CLERK, null);
	}

	@Override
	public void disassociateTruckVisitAppointment(BizRequest inRequest, BizResponse inOutResponse) throws BizViolation {
		CrudOperation crudOperation = (CrudOperation)inRequest.getCrudOperationIterator().next();
		Serializable[] primaryKeys = (Serializable[]) crudOperation.getPrimaryKeys();
		// Every selected gate appointment is loaded in key order and then detached through the
		// static method, so no truck visit key is needed.
		GateAppointment[] gappts = new GateAppointment[primaryKeys.length];
		for(int i=0;i<primaryKeys.length;i++){
			gappts[i] = GateAppointment.hydrate(primaryKeys[i]);
		}
		TruckVisitAppointment.disassociateTv(gappts);
	}


	/**
	 * Records an event to track changes on the appointment.
	 * 
	 * @param inApptGkey
	 * @param inChanges
	 */
	private void recordApptUpdateEvent(Long inApptGkey, FieldChanges inChanges) {
		// New appointments arrive here with a null key and get no update event.
		if(inApptGkey != null) {
			GateAppointment appointment = GateAppointment.hydrate(inApptGkey);
			
			// Another copy is made so that removing the excluded fields leaves the caller's
			// changes unchanged.
			FieldChanges trackFieldChanges = new FieldChanges(inChanges);
			
			MetafieldIdList metafieldList = getExcludedMetafieldList();
			
			for(MetafieldId metafield : metafieldList) {
				if(trackFieldChanges.hasFieldChange(metafield)) {
					trackFieldChanges.removeFieldChange(metafield);
				}
			}
			
			// An event is recorded only when at least one tracked field remains; for example, a
			// form that changed only the PIN records nothing.
			if(trackFieldChanges.getFieldChangeCount() > 0) {
				appointment.recordEvent(EventEnum.APPT_UPDATE, trackFieldChanges, null, null);
			}
			
		}
	}
	
	/**
	 * Function that returns list of field not to track from Form
	 * @return the fields excluded from the update event
	 */
	private MetafieldIdList getExcludedMetafieldList() {
		// The list is built again on each call and names the slot helper, rule and PIN fields,
		// which never appear in the update event.
		MetafieldIdList list = new MetafieldIdList();
		list.add(RoadApptsBizMetafield.GAPPT_RULE_GKEY);
		list.add(RoadApptsBizMetafield.GAPPT_TIME_SLOT_OPENINGS);
		list.add(RoadApptsBizMetafield.GAPPT_SLOT_END_DATE);
		list.add(RoadApptsBizMetafield.GAPPT_PIN_NBR);
		return list;
	}
	
}
