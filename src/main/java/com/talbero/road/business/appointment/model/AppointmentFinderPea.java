/*
 * Looks up gate appointments and truck visit appointments by building a "GateAppointment" or
 * "TruckVisitAppointment" domain query from the arguments and running it through the Hibernate
 * API. Depending on the method, the query returns entity lists, one unique entity, or raw column
 * values that are then loaded by key. The reference-number lookups chain through
 * findGateAppointmentsByFields, and the id-or-reference lookup adds checks for ambiguous and
 * required results that raise BizViolation. The oldest-cancelled lookups read only key and
 * trucking company columns, pick a row that favours the given company, and then load that entity.
 * The class holds no fields, so calls share no state and need no order.
 */
package com.talbero.road.business.appointment.model;

import com.talbero.argo.ContextHelper;
import com.talbero.argo.business.model.LocPosition;
import com.talbero.framework.business.Roastery;
import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.portal.Ordering;
import com.talbero.framework.portal.QueryUtils;
import com.talbero.framework.portal.query.DomainQuery;
import com.talbero.framework.portal.query.Junction;
import com.talbero.framework.portal.query.PredicateFactory;
import com.talbero.framework.query.common.api.QueryResult;
import com.talbero.framework.util.BizViolation;
import com.talbero.inventory.business.units.Unit;
import com.talbero.inventory.business.units.UnitFacilityVisit;
import com.talbero.orders.business.eqorders.EquipmentOrderItem;
import com.talbero.road.RoadApptsField;
import com.talbero.road.RoadApptsPropertyKeys;
import com.talbero.road.business.api.RoadCompoundField;
import com.talbero.road.business.appointment.api.AppointmentFinder;
import com.talbero.road.business.atoms.AppointmentStateEnum;
import com.talbero.road.business.atoms.TranSubTypeEnum;
import com.talbero.road.business.atoms.TruckerFriendlyTranSubTypeEnum;
import com.talbero.road.business.model.Gate;
import com.talbero.road.business.model.TruckingCompany;
import com.talbero.road.business.util.TransactionTypeUtil;
import com.talbero.spatial.business.model.AbstractBin;
import com.talbero.vessel.business.schedule.VesselVisitDetails;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class AppointmentFinderPea implements AppointmentFinder {

	/**
	 * A null visit returns an empty list without querying. The vessel filter compares against the
	 * carrier visit gkey, reached through getCvdCv. The type and state filters are added only when
	 * their arrays are non-null and non-empty, so an empty array means no restriction rather than
	 * no match.
	 */
	@Override
	public List<GateAppointment> findAppointmentsForVesselVisit(VesselVisitDetails inVesselVisitDetails, TruckerFriendlyTranSubTypeEnum[] inTranTypes, AppointmentStateEnum[] inApptStates) {
		List<GateAppointment> appList = new ArrayList<>();
		if (inVesselVisitDetails == null) {
			return appList;
		}

		DomainQuery dq = QueryUtils.createDomainQuery("GateAppointment")
				.addDqPredicate(PredicateFactory.eq(RoadApptsField.GAPPT_VESSEL_VISIT, inVesselVisitDetails.getCvdCv().getCvGkey()));

		if (inTranTypes != null && inTranTypes.length > 0) {
			dq.addDqPredicate(PredicateFactory.in(RoadApptsField.GAPPT_TRAN_TYPE, inTranTypes));
		}

		if (inApptStates != null && inApptStates.length > 0) {
			dq.addDqPredicate(PredicateFactory.in(RoadApptsField.GAPPT_STATE, inApptStates));
		}

		// Results are copied into the ArrayList made at the start, so the caller always gets that
		// list back.
		appList.addAll(HibernateApi.getInstance().findEntitiesByDomainQuery(dq));
		return appList;
	}

	/**
	 * A null reference number returns null, not an empty list. Otherwise the lookup delegates with
	 * no transaction type filter, and the state is filtered only when inState is non-null.
	 */
	@Nullable
	@Override
	public List<GateAppointment> findGateAppointmentsByExternalReferenceNbr(String inExternalReferenceNbr, AppointmentStateEnum inState) {
		List<GateAppointment> appts = null;
		if (inExternalReferenceNbr == null) {
			return appts;
		}

		Map<MetafieldId, Object> queryFields = new HashMap<>();
		queryFields.put(RoadApptsField.GAPPT_REFERENCE_NBR, inExternalReferenceNbr);
		appts = findGateAppointmentsByFields(queryFields, null, inState);
		return appts;
	}

	/**
	 * Finds CREATED appointments of the given type for the order item. inEqoi must be non-null
	 * because its primary key is read.
	 */
	@Override
	public List<GateAppointment> findApptsForOrderItem(EquipmentOrderItem inEqoi, TruckerFriendlyTranSubTypeEnum inTruckFriendlyTranType, String inUnitId, String inApptNbr) {
		DomainQuery dq = QueryUtils.createDomainQuery("GateAppointment")
								   .addDqPredicate(PredicateFactory.eq(RoadApptsField.GAPPT_TRAN_TYPE, inTruckFriendlyTranType))
								   .addDqPredicate(PredicateFactory.eq(RoadApptsField.GAPPT_STATE, AppointmentStateEnum.CREATED))
								   .addDqPredicate(PredicateFactory.eq(RoadApptsField.GAPPT_ORDER_ITEM, inEqoi.getPrimaryKey()));

		if (inUnitId != null) {
			// The isNull branch keeps appointments with no container id alongside those whose
			// container id differs from inUnitId.
			Junction disjunction = PredicateFactory.disjunction()
												   .add(PredicateFactory.ne(RoadApptsField.GAPPT_CTR_ID, inUnitId))
												   .add(PredicateFactory.isNull(RoadApptsField.GAPPT_CTR_ID));
			dq.addDqPredicate(disjunction);
		}

		if (inApptNbr != null) {
			// Drops the appointment whose number equals inApptNbr; with a null inApptNbr every
			// number is kept.
			dq.addDqPredicate(PredicateFactory.ne(RoadApptsField.GAPPT_NBR, inApptNbr));
		}
		List<GateAppointment> appList = (List<GateAppointment>) HibernateApi.getInstance().findEntitiesByDomainQuery(dq);
		// A null query result becomes an empty list, so callers can iterate without a check.
		if (appList == null)  appList = new ArrayList<>();
		return appList;
	}


	/**
	 * Matches the user id from the current thread's user context against the creator field and
	 * orders the newest creation first.
	 */
	@Override
	public List<GateAppointment> findGateAppointmentsForUser() {
		DomainQuery dq = QueryUtils.createDomainQuery("GateAppointment")
								   .addDqPredicate(PredicateFactory.eq(RoadApptsField.GAPPT_CREATOR, ContextHelper.getThreadUserContext().getUserId()))
								   .addDqOrdering(Ordering.desc(RoadApptsField.GAPPT_CREATED));
		return (List<GateAppointment>) HibernateApi.getInstance().findEntitiesByDomainQuery(dq);
	}

	/**
	 * Returns an appointment only when exactly one matches. Zero and several matches both give
	 * null, so the caller cannot tell ambiguity from absence. A null reference number returns null
	 * without querying.
	 */
	@Nullable
	@Override
	public GateAppointment findGateAppointmentByExternalReferenceNbr(String inExternalReferenceNbr, AppointmentStateEnum inState) {
		GateAppointment appt = null;
		if (inExternalReferenceNbr == null) {
			return appt;
		}

		Map<MetafieldId, Object> queryFields = new HashMap<>();
		queryFields.put(RoadApptsField.GAPPT_REFERENCE_NBR, inExternalReferenceNbr);
		List<GateAppointment> appts = findGateAppointmentsByFields(queryFields, null, inState);

		if (appts != null && appts.size() == 1) {
			appt = appts.get(0);
		}
		return appt;
	}

	/**
	 * Each map entry becomes its own equality predicate, and all of them must hold, so an empty
	 * map adds no field filter. inQueryFields must be non-null because it is iterated. Results
	 * come in ascending requested-date order. The type and state filters are added only when their
	 * arguments are non-null.
	 */
	@Override
	public List<GateAppointment> findGateAppointmentsByFields(Map<MetafieldId, Object> inQueryFields, TruckerFriendlyTranSubTypeEnum[] inTransactionTypes,
															  AppointmentStateEnum inState) {
		DomainQuery dq = QueryUtils.createDomainQuery("GateAppointment").addDqOrdering(Ordering.asc(RoadApptsField.GAPPT_REQUESTED_DATE));
		for (Map.Entry<MetafieldId, Object> entry : inQueryFields.entrySet()) {
			dq.addDqPredicate(PredicateFactory.eq(entry.getKey(), entry.getValue()));
		}
		if (inTransactionTypes != null) {
			addTransactionTypesPredicate(dq, inTransactionTypes);
		}
		if (inState != null) {
			addAppointmentStatePredicate(dq, inState);
		}
		return (List<GateAppointment>) HibernateApi.getInstance().findEntitiesByDomainQuery(dq);
	}

	/**
	 * Adds two checks on top of the list lookup, in this order. More than one match raises the
	 * multiple-appointments violation, but only when inState is CREATED. No match, or a null from
	 * a null reference, raises the does-not-exist violation when inIsRequired is true.
	 * inIsRequired is unboxed, so it must not be null.
	 */
	@Nullable
	@Override
	public List<GateAppointment> findGateAppointmentsByExternalReferenceNbr(String inExternalReferenceNbr,
                                                                            AppointmentStateEnum inState, Boolean inIsRequired) throws BizViolation {
		List<GateAppointment> appts = findGateAppointmentsByExternalReferenceNbr(inExternalReferenceNbr, inState);
		// For example, two CREATED appointments with reference "R1" throw here, while the same two
		// found with a null inState are returned as a list.
		if (appts != null && appts.size() > 1 && AppointmentStateEnum.CREATED.equals(inState)) {
			throw BizViolation.create(RoadApptsPropertyKeys.GATE__MULTIPLE_APPOINTMENTS_EXIST,
					null, inExternalReferenceNbr);
		}
		if (inIsRequired && (appts == null || appts.isEmpty())) {
			throw BizViolation.create(RoadApptsPropertyKeys.ERROR_APPOINTMENT_IN_CREATED_STATE_FOR_REF_NBR_DOES_NOT_EXIST,
					null, inExternalReferenceNbr);
		}

		return appts;
	}

	/**
	 * Matches by gate gkey, type and state, and matches the equipment id against a field chosen by
	 * the transaction type. getUniqueEntityByDomainQuery is used, so the filters are expected to
	 * match at most one row.
	 */
	@SuppressWarnings("unchecked")
	@Nullable
	@Override
	public GateAppointment findAppointmentByEquipmentId(Gate inGate, String inEqId, TruckerFriendlyTranSubTypeEnum inTranType,
                                                        AppointmentStateEnum inState) {
		DomainQuery dq = QueryUtils.createDomainQuery("GateAppointment")
								   .addDqPredicate(PredicateFactory.eq(RoadApptsField.GAPPT_TRAN_TYPE, inTranType))
								   .addDqPredicate(PredicateFactory.eq(RoadApptsField.GAPPT_STATE, inState))
								   .addDqPredicate(PredicateFactory.eq(RoadApptsField.GAPPT_GATE, inGate.getGateGkey()));
		// DOC and PUC appointments are matched on chassis id; every other type is matched on
		// container id.
		if (!(TruckerFriendlyTranSubTypeEnum.DOC.equals(inTranType) || TruckerFriendlyTranSubTypeEnum.PUC.equals(inTranType))) {
			dq.addDqPredicate(PredicateFactory.eq(RoadApptsField.GAPPT_CTR_ID, inEqId));
		} else {
			dq.addDqPredicate(PredicateFactory.eq(RoadApptsField.GAPPT_CHASSIS_ID, inEqId));
		}
		return (GateAppointment) Roastery.getHibernateApi().getUniqueEntityByDomainQuery(dq);
	}

	/**
	 * Works like findAppointmentByEquipmentId and also requires the truck license number to match.
	 */
	@SuppressWarnings("unchecked")
	@Nullable
	@Override
	public GateAppointment findAppointmentByEquipmentIdAndTruckLic(Gate inGate, String inEqId, TruckerFriendlyTranSubTypeEnum inTranType, String inTruckLicNbr,
                                                                   AppointmentStateEnum inState) {
		DomainQuery dq = QueryUtils.createDomainQuery("GateAppointment")
								   .addDqPredicate(PredicateFactory.eq(RoadApptsField.GAPPT_TRAN_TYPE, inTranType))
								   .addDqPredicate(PredicateFactory.eq(RoadApptsField.GAPPT_TRUCK_LICENSE_NBR, inTruckLicNbr))
								   .addDqPredicate(PredicateFactory.eq(RoadApptsField.GAPPT_STATE, inState))
								   .addDqPredicate(PredicateFactory.eq(RoadApptsField.GAPPT_GATE, inGate.getGateGkey()));
		if (!(TruckerFriendlyTranSubTypeEnum.DOC.equals(inTranType) || TruckerFriendlyTranSubTypeEnum.PUC.equals(inTranType))) {
			dq.addDqPredicate(PredicateFactory.eq(RoadApptsField.GAPPT_CTR_ID, inEqId));
		} else {
			dq.addDqPredicate(PredicateFactory.eq(RoadApptsField.GAPPT_CHASSIS_ID, inEqId));
		}
		return (GateAppointment) Roastery.getHibernateApi().getUniqueEntityByDomainQuery(dq);
	}

	/**
	 * When several appointments match, the one with the earliest requested date is returned. The
	 * result list is used without a null check.
	 */
	@SuppressWarnings({"unchecked", "ConstantConditions"})
	@Nullable
	@Override
	public GateAppointment findAppointmentByContainerId(String inEqId, TruckerFriendlyTranSubTypeEnum[] inTranTypes, AppointmentStateEnum inState) {
		DomainQuery dq = QueryUtils.createDomainQuery("GateAppointment")
								   .addDqPredicate(PredicateFactory.in(RoadApptsField.GAPPT_TRAN_TYPE, inTranTypes))
								   .addDqPredicate(PredicateFactory.eq(RoadApptsField.GAPPT_STATE, inState))
								   .addDqPredicate(PredicateFactory.eq(RoadApptsField.GAPPT_CTR_ID, inEqId))
								   .addDqOrdering(Ordering.asc(RoadApptsField.GAPPT_REQUESTED_DATE));
		List<GateAppointment> appointments = Roastery.getHibernateApi().findEntitiesByDomainQuery(dq);
		GateAppointment appointment;
		// With no match the method returns null.
		if (!appointments.isEmpty()) {
			appointment = appointments.get(0);
		} else {
			appointment = null;
		}
		return appointment;
	}

	/**
	 * Here the gate is matched by gate id through a compound field, not by gate gkey. When
	 * inSubType is non-null, it is mapped to its trucker-friendly type through TransactionTypeUtil
	 * and added as a filter. When inSubType is null, no type filter is added and the other
	 * predicates stay the same.
	 */
	@SuppressWarnings("unchecked")
	@Nullable
	@Override
	public List<GateAppointment> findAppointmentsForContainerTranType(String inEquipmentId, String inGateId, TranSubTypeEnum inSubType,
                                                                   AppointmentStateEnum inState) {
		DomainQuery dq = QueryUtils.createDomainQuery("GateAppointment");
		if (inSubType != null) {
			TruckerFriendlyTranSubTypeEnum truckerFriendlyTranType = TransactionTypeUtil.getTruckerFriendlyTranSubTypeEnum(inSubType);
			dq.addDqPredicate(PredicateFactory.eq(RoadCompoundField.GATE_APPT_GATE_ID, inGateId))
			  .addDqPredicate(PredicateFactory.eq(RoadApptsField.GAPPT_STATE, inState))
			  .addDqPredicate(PredicateFactory.eq(RoadApptsField.GAPPT_CTR_ID, inEquipmentId))
			  .addDqPredicate(PredicateFactory.eq(RoadApptsField.GAPPT_TRAN_TYPE, truckerFriendlyTranType));
		} else {
			dq.addDqPredicate(PredicateFactory.eq(RoadCompoundField.GATE_APPT_GATE_ID, inGateId))
			  .addDqPredicate(PredicateFactory.eq(RoadApptsField.GAPPT_STATE, inState))
			  .addDqPredicate(PredicateFactory.eq(RoadApptsField.GAPPT_CTR_ID, inEquipmentId));
		}

		return Roastery.getHibernateApi().findEntitiesByDomainQuery(dq);
	}

	/**
	 * A null unit returns an empty list without querying; otherwise appointments are matched by
	 * unit gkey.
	 */
	@Override
	public List<GateAppointment> findAppointmentsByUnit(Unit inUnit) {

		List<GateAppointment> appts;
		if (inUnit != null) {
			final DomainQuery dq = QueryUtils.createDomainQuery("GateAppointment")
											 .addDqPredicate(PredicateFactory.eq(RoadApptsField.GAPPT_UNIT, inUnit.getUnitGkey()));
			appts = (List<GateAppointment>) Roastery.getHibernateApi().findEntitiesByDomainQuery(dq);
		} else {
			appts = new ArrayList<>();
		}
		return appts;
	}

	/**
	 * Collects CREATED appointments for the truck at the gate across the given slots. A null slot
	 * array returns an empty list, and an empty array never enters the loop.
	 */
	@Override
	public List<GateAppointment> findOpenAppointmentsForTruck(Gate inGate, String inTruckIdOrLicenseNbr, AppointmentTimeSlot[] inTimeSlots,
                                                              TruckerFriendlyTranSubTypeEnum[] inTransactionTypes) {
		List<GateAppointment> appointments = new ArrayList<>();

		int timeSlotsSearched = 0;
		if (inTimeSlots != null) {
			// timeSlotsSearched is still zero here, so this starts as the full slot count.
			int timeSlotsToSearch = inTimeSlots.length - timeSlotsSearched;
			// Break query into chunks of at most 1000 time slots
			while (timeSlotsToSearch > 0) {
				// For example, 2500 slots run as batches of 1000, 1000 and 500, starting at
				// offsets 0, 1000 and 2000.
				int searchCount = timeSlotsToSearch > 1000 ? 1000 : timeSlotsToSearch;
				Long[] slotGkeys = new Long[searchCount];
				for (int i = 0; i < searchCount; i++) {
					slotGkeys[i] = inTimeSlots[timeSlotsSearched + i].getAtslotGkey();
				}

				DomainQuery dq = QueryUtils.createDomainQuery("GateAppointment")
										   .addDqPredicate(PredicateFactory.in(RoadApptsField.GAPPT_TRAN_TYPE, inTransactionTypes))
										   .addDqPredicate(PredicateFactory.in(RoadApptsField.GAPPT_TIME_SLOT, slotGkeys))
										   .addDqPredicate(PredicateFactory.eq(RoadApptsField.GAPPT_STATE, AppointmentStateEnum.CREATED))
										   .addDqPredicate(PredicateFactory.eq(RoadApptsField.GAPPT_TRUCK_LICENSE_NBR, inTruckIdOrLicenseNbr))
										   .addDqPredicate(PredicateFactory.eq(RoadApptsField.GAPPT_GATE, inGate.getGateGkey()));
				// Batch results are appended in batch order and not re-sorted or de-duplicated.
				appointments.addAll(Roastery.getHibernateApi().findEntitiesByDomainQuery(dq));

				// Both counters move by the batch size, so the loop ends once every slot has been
				// sent in exactly one batch.
				timeSlotsToSearch -= searchCount;
				timeSlotsSearched += searchCount;
			}
		}
		return appointments;
	}

    /**
     * Unlike the overload above, this version is not limited by gate, time slot or transaction
     * type. A null id returns an empty list without querying.
     */
    @Override
    public List<GateAppointment> findOpenAppointmentsForTruck(String inTruckIdOrLicenseNbr) {
		List<GateAppointment> appointments;
		if (inTruckIdOrLicenseNbr != null) {
			DomainQuery dq = QueryUtils.createDomainQuery("GateAppointment")
									   .addDqPredicate(PredicateFactory.eq(RoadApptsField.GAPPT_STATE, AppointmentStateEnum.CREATED))
									   .addDqPredicate(PredicateFactory.eq(RoadApptsField.GAPPT_TRUCK_LICENSE_NBR, inTruckIdOrLicenseNbr));
			appointments = Roastery.getHibernateApi().findEntitiesByDomainQuery(dq);
		} else {
			appointments = new ArrayList<>();
		}
		return appointments;
    }

	/**
	 * A null or empty number collection returns an empty list without querying. A null states
	 * array leaves the state unrestricted.
	 */
	@Override
	public List<GateAppointment> findAppointmentsByNbr(Collection<Long> inApptNbrs, AppointmentStateEnum[] inStates) {
		List<GateAppointment> gappts;
		if (inApptNbrs != null && !inApptNbrs.isEmpty()) {
			DomainQuery dq = QueryUtils.createDomainQuery("GateAppointment")
									   .addDqPredicate(PredicateFactory.in(RoadApptsField.GAPPT_NBR, inApptNbrs));
			if (inStates != null) {
				dq.addDqPredicate(PredicateFactory.in(RoadApptsField.GAPPT_STATE, inStates));
			}
			gappts = Roastery.getHibernateApi().findEntitiesByDomainQuery(dq);
		} else {
			gappts = new ArrayList<>();
		}
		return gappts;
    }

	/**
	 * The appointment number takes precedence, and the reference number is used only when the
	 * number is null. The reference path forces the CREATED state, so the three-argument lookup
	 * throws on several matches, and any list that comes back holds at most one appointment. When
	 * both arguments are null, the method returns null and inIsRequired is not checked.
	 */
	@Nullable
	@Override
	public GateAppointment findGateAppointmentByIdOrReferenceNbr(Long inApptNbr, String inReferenceNbr, Boolean inIsRequired) throws BizViolation {
		GateAppointment appointment = null;
		if (inApptNbr != null) {
			appointment = GateAppointment.findGateAppointment(inApptNbr, inIsRequired);
		} else if (inReferenceNbr != null) {
			List<GateAppointment> appts = findGateAppointmentsByExternalReferenceNbr(inReferenceNbr, AppointmentStateEnum.CREATED, inIsRequired);
			if (appts != null && !appts.isEmpty()) {
				appointment = appts.get(0);
			}
		}
		return appointment;
	}

	/**
	 * Delegates to the static lookup on GateAppointment.
	 */
	@Nullable
	@Override
	public GateAppointment findOldestCanceledGateAppointment(AppointmentTimeSlot inTimeSlot, TruckingCompany inTrkCo) {
		return GateAppointment.findOldestCanceledGateAppointment(inTimeSlot, inTrkCo);
	}

	/**
	 * Reads only key and trucking company columns for reused cancelled appointments in the slot,
	 * ordered oldest cancel date first. The oldest row is the default, and when there are several
	 * rows the first one owned by inTrkCo replaces it. For example, with rows A (company 7) and B
	 * (company 9), inTrkCo 9 yields B and inTrkCo 5 yields A. A null inTrkCo keeps the oldest row.
	 * The chosen key is then loaded as the entity.
	 */
	@SuppressWarnings({"unchecked", "ConstantConditions"})
	@Nullable
	@Override
	public GateAppointment findOldestCanceledReusedGateAppointment(AppointmentTimeSlot inTimeSlot, TruckingCompany inTrkCo) {
		GateAppointment gappt;
		DomainQuery dq = QueryUtils.createDomainQuery("GateAppointment")
								   .addDqField(RoadApptsField.GAPPT_GKEY)
								   .addDqField(RoadApptsField.GAPPT_TRUCKING_COMPANY)
								   .addDqPredicate(PredicateFactory.eq(RoadApptsField.GAPPT_TIME_SLOT, inTimeSlot.getPrimaryKey()))
								   .addDqPredicate(PredicateFactory.eq(RoadApptsField.GAPPT_STATE, AppointmentStateEnum.CANCEL))
								   .addDqPredicate(PredicateFactory.eq(RoadApptsField.GAPPT_IS_REUSED, Boolean.TRUE))
								   .addDqOrdering(Ordering.asc(RoadApptsField.GAPPT_CANCEL_DATE));
		QueryResult result = HibernateApi.getInstance().findValuesByDomainQuery(dq);

		// No matching rows gives null before any row is read.
		if (result.getTotalResultCount() == 0) {
			return null;
		}

		Serializable gapptGkey = (Serializable) result.getValue(0, RoadApptsField.GAPPT_GKEY);
		// A single row skips the company search and uses that row.
		if (result.getTotalResultCount() > 1) {
			Serializable gapptTrkcoGkey = (inTrkCo == null ? null : inTrkCo.getBzuGkey());
			for (int i = 0; i < result.getTotalResultCount(); i++) {
				Serializable trkCoGkey = (Serializable) result.getValue(i, RoadApptsField.GAPPT_TRUCKING_COMPANY);
				if (gapptTrkcoGkey != null && gapptTrkcoGkey.equals(trkCoGkey)) {
					gapptGkey = (Serializable) result.getValue(i, RoadApptsField.GAPPT_GKEY);
					break;
				}
			}
		}

		gappt = (GateAppointment) HibernateApi.getInstance().load(GateAppointment.class, gapptGkey);

		return gappt;
	}

	/**
	 * Uses the same oldest-first, company-preferred selection as the reused gate lookup, but only
	 * for cancelled truck visit appointments that are not reused.
	 */
	@SuppressWarnings({"unchecked", "ConstantConditions"})
	@Nullable
	@Override
	public TruckVisitAppointment findOldestCanceledTruckVisitAppointment(AppointmentTimeSlot inTimeSlot, TruckingCompany inTrkCo) {
		TruckVisitAppointment tvAppt;
		DomainQuery dq = QueryUtils.createDomainQuery("TruckVisitAppointment")
								   .addDqField(RoadApptsField.TVAPPT_GKEY)
								   .addDqField(RoadApptsField.TVAPPT_TRUCKING_COMPANY)
								   .addDqPredicate(PredicateFactory.eq(RoadApptsField.TVAPPT_TIME_SLOT, inTimeSlot.getPrimaryKey()))
								   .addDqPredicate(PredicateFactory.eq(RoadApptsField.TVAPPT_STATE, AppointmentStateEnum.CANCEL))
								   .addDqPredicate(PredicateFactory.disjunction()
																   .add(PredicateFactory.isNull(RoadApptsField.TVAPPT_IS_REUSED))
																   .add(PredicateFactory.eq(RoadApptsField.TVAPPT_IS_REUSED, Boolean.FALSE)))
								   .addDqOrdering(Ordering.asc(RoadApptsField.TVAPPT_CANCEL_DATE));

		QueryResult result = HibernateApi.getInstance().findValuesByDomainQuery(dq);

		if (result.getTotalResultCount() == 0) {
			return null;
		}

		Serializable tvapptGkey = null;
		if (result.getTotalResultCount() != 1) {
			// Default to the oldest one when no appointment of the given trucking company is found
			tvapptGkey = (Serializable) result.getValue(0, RoadApptsField.TVAPPT_GKEY);
			Serializable tvapptTrkcoGkey = (inTrkCo == null ? null : inTrkCo.getBzuGkey());
			for (int i = 0; i < result.getTotalResultCount(); i++) {
				Serializable trkCoGkey = (Serializable) result.getValue(i, RoadApptsField.TVAPPT_TRUCKING_COMPANY);
				if (tvapptTrkcoGkey != null && tvapptTrkcoGkey.equals(trkCoGkey)) {
					tvapptGkey = (Serializable) result.getValue(i, RoadApptsField.TVAPPT_GKEY);
					break;
				}
			}
		} else {
			// A single row is used whatever its trucking company.
			tvapptGkey = (Serializable) result.getValue(0, RoadApptsField.TVAPPT_GKEY);
		}
		tvAppt = (TruckVisitAppointment) HibernateApi.getInstance().load(TruckVisitAppointment.class, tvapptGkey);

		return tvAppt;
	}

	/**
	 * Chooses the search by slot kind: truck visit slots use the truck visit search, and all other
	 * slots use findOldestCanceledGateAppointment, which delegates to GateAppointment and not to
	 * the reused lookup.
	 */
	@Nullable
	@Override
	public IAppointment findOldestCanceledAppointment(AppointmentTimeSlot inTimeSlot, TruckingCompany inTrkCo) {
		return inTimeSlot.isTvSlot() ? findOldestCanceledTruckVisitAppointment(inTimeSlot, inTrkCo) :
					   findOldestCanceledGateAppointment(inTimeSlot, inTrkCo);
	}

	/**
	 * Counts an appointment against the rule only in the states listed below, so CANCEL
	 * appointments are left out. The slot is matched by its gkey and the rule by its gkey through
	 * a compound field.
	 */
	@Override
	public List<GateAppointment> findAppointmentsByQuotaRule(AppointmentQuotaRule inAppointmentQuotaRule, @NotNull AppointmentTimeSlot inApptTimeSlot) {
		Object[] allowedStates = new Object[]{AppointmentStateEnum.CREATED, AppointmentStateEnum.EXPIRED, AppointmentStateEnum.LATE, AppointmentStateEnum.USED, AppointmentStateEnum.USEDLATE};
		DomainQuery dq = QueryUtils.createDomainQuery("GateAppointment")
				.addDqPredicate(PredicateFactory.in(RoadApptsField.GAPPT_STATE, allowedStates))
				.addDqPredicate(PredicateFactory.eq(RoadApptsField.GAPPT_TIME_SLOT, inApptTimeSlot.getAtslotGkey()))
				.addDqPredicate(PredicateFactory.eq(RoadCompoundField.GAPPT_QUOTA_RULE, inAppointmentQuotaRule.getAruleGkey()));
		return (List<GateAppointment>) HibernateApi.getInstance().findEntitiesByDomainQuery(dq);
	}

	/**
	 * Applies the same state, slot and rule filters, with the slot given as a key. It keeps only
	 * appointments with a unit and then filters them in memory by yard location.
	 */
	@Override
	public List<GateAppointment> findAppointmentsByQuotaRule(AppointmentQuotaRule inAppointmentQuotaRule, AbstractBin inBin, Serializable inApptSlotKey) {
		Object[] allowedStates = new Object[]{AppointmentStateEnum.CREATED, AppointmentStateEnum.EXPIRED, AppointmentStateEnum.LATE, AppointmentStateEnum.USED, AppointmentStateEnum.USEDLATE};
		DomainQuery dq = QueryUtils.createDomainQuery("GateAppointment")
				.addDqPredicate(PredicateFactory.in(RoadApptsField.GAPPT_STATE, allowedStates))
				.addDqPredicate(PredicateFactory.eq(RoadApptsField.GAPPT_TIME_SLOT, inApptSlotKey))
				.addDqPredicate(PredicateFactory.eq(RoadCompoundField.GAPPT_QUOTA_RULE, inAppointmentQuotaRule.getAruleGkey()))
				.addDqPredicate(PredicateFactory.isNotNull(RoadApptsField.GAPPT_UNIT));

		// Instance security is bypassed on this query.
		dq.setBypassInstanceSecurity(true);
		List<GateAppointment> allAppts = (List<GateAppointment>) HibernateApi.getInstance().findEntitiesByDomainQuery(dq);

		List<GateAppointment> validAppts = new ArrayList<>();
		if (!allAppts.isEmpty()) {
			for (GateAppointment appt : allAppts) {
				Unit unit = appt.getGapptUnit();
				if (unit != null) {
					UnitFacilityVisit ufv = unit.getUnitActiveUfvNowActive();
					if (ufv != null) {
						LocPosition lastKnownPos = ufv.getUfvLastKnownPosition();
						if (lastKnownPos != null) {
							AbstractBin bin = lastKnownPos.getPosBin();
							if (bin != null) {
								// Takes the level-2 ancestor of the bin the unit was last known to
								// be in. A null at any step from unit to visit, position, bin or
								// ancestor drops the appointment. The match compares bin names,
								// not bin identity, and inBin must be non-null once any
								// appointment reaches the comparison.
								AbstractBin yardBlockBin = bin.findAncestorBinAtLevel(2L);
								if (yardBlockBin != null && yardBlockBin.getAbnName().equals(inBin.getAbnName())) {
									validAppts.add(appt);
								}
							}
						}
					}
				}
			}
		}
		return validAppts;
	}

	/**
	 * Returns the same query it was given so calls can be chained; the shown callers ignore the
	 * return value.
	 */
	private static DomainQuery addTransactionTypesPredicate(DomainQuery inQuery, TruckerFriendlyTranSubTypeEnum[] inTransactionTypes) {
		inQuery.addDqPredicate(PredicateFactory.in(RoadApptsField.GAPPT_TRAN_TYPE, inTransactionTypes));
		return inQuery;
	}

	/**
	 * Adds a single-state equality filter and returns the same query instance.
	 */
	private static DomainQuery addAppointmentStatePredicate(DomainQuery inQuery, AppointmentStateEnum inStateEnum) {
		inQuery.addDqPredicate(PredicateFactory.eq(RoadApptsField.GAPPT_STATE, inStateEnum));
		return inQuery;
	}
}
