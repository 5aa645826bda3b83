package com.talbero.road.business.reference;

import com.talbero.framework.business.atoms.LifeCycleStateEnum;
import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.persistence.IObsoleteable;
import com.talbero.framework.portal.FieldChanges;
import com.talbero.framework.portal.QueryUtils;
import com.talbero.framework.portal.query.DomainQuery;
import com.talbero.framework.portal.query.PredicateFactory;
import com.talbero.framework.util.BizFailure;
import com.talbero.framework.util.BizViolation;
import com.talbero.road.RoadField;
import com.talbero.road.RoadPropertyKeys;

import java.util.List;

import org.jetbrains.annotations.Nullable;

/**
 * New instances start ACTIVE, and every lookup in this class filters on ACTIVE. A code set
 * obsolete by a delete therefore drops out of all lookups, but its row stays.
 */
public class CancelReason extends CancelReasonHbr implements IObsoleteable {

	public CancelReason() {
		setCrLifeCycleState(LifeCycleStateEnum.ACTIVE);
	}

	// --------------------------------------------------------
	// public functions

	/**
	 * Returns a scope field independent instance of CancelReason by looking up, or
	 * creating if required.
	 *
	 * @param inReasonCode	Cancel Reason code
	 * @param inDescription        CancelReason description
	 * @return CancelReason		The new CancelReason or the persistent version
	 */
	public static CancelReason findOrCreate(String inReasonCode, String inDescription) {
		CancelReason cancelReason;

		// Only ACTIVE rows match here. If the same code exists only as OBSOLETE, a new ACTIVE row
		// with that code is created beside it.
		cancelReason = findCancelReasonCode(inReasonCode);

		if (cancelReason == null) {
			cancelReason = create(inReasonCode, inDescription);
		}

		return cancelReason;
	}

	/**
	 * Does a create so you don't have to use the new operator, followed by set calls.
	 * Bad: "CancelReason ror = new CancelReason(); ror.setCrCode("whatever"); saveOrUpdate(ror);
	 * Good: CancelReason ror = CancelReason.create("whatever", "description");
	 *
	 * @return CancelReason		The new CancelReason
	 */
	public static CancelReason create(String inReasonCode, String inDescription) {
		// The constructor has already set ACTIVE, so the saved row is visible at once to
		// findCancelReasonCode and getAllCodes.
		CancelReason reason = new CancelReason();
		reason.setCrCode(inReasonCode);
		reason.setCrDescription(inDescription);

		HibernateApi.getInstance().saveOrUpdate(reason);
		return reason;
	}


	/**
	 * This method finds an instance of the specified cancel reason code
	 *
	 * @param inReasonCode lookup key
	 * @return CancelReason      The appropriate CancelReason or null.
	 */
	@Nullable
	public static CancelReason findCancelReasonCode(String inReasonCode) {
		// Matches both code and ACTIVE state. An obsolete row with the same code is never
		// returned.
		DomainQuery dq = QueryUtils.createDomainQuery("CancelReason")
				.addDqPredicate(PredicateFactory.eq(RoadField.CR_CODE, inReasonCode))
				.addDqPredicate(PredicateFactory.eq(RoadField.CR_LIFE_CYCLE_STATE, LifeCycleStateEnum.ACTIVE));
		return (CancelReason) HibernateApi.getInstance().getUniqueEntityByDomainQuery(dq);
	}

	/**
	 * This method finds an instance of the specified cancel reason code
	 *
	 * @param inReasonCode lookup key
	 * @return CancelReason      The appropriate CancelReason or null. If required {@code true}
	 * and not found throws exception.
	 */
	@Nullable
	public static CancelReason findCancelReasonCode(String inReasonCode, boolean inRequired) {
		CancelReason cancelReason;

		cancelReason = findCancelReasonCode(inReasonCode);
		// With inRequired false this behaves exactly like the one-argument lookup and may return
		// null.
		if (cancelReason == null && inRequired) {
			throw BizFailure.create(RoadPropertyKeys.GATE_CANCEL_REASON_CODE_INVALID, null, inReasonCode);
		}

		return cancelReason;
	}

	/**
	 * Returns the cancelReason codes available.
	 *
	 * @return List Of BizEntity entity.
	 */
	public static List getAllCodes() {

		// Obsolete codes are left out, so pick lists show only codes still in use.
		DomainQuery dq = QueryUtils.createDomainQuery("CancelReason")
				.addDqPredicate(PredicateFactory.eq(RoadField.CR_LIFE_CYCLE_STATE, LifeCycleStateEnum.ACTIVE));

		HibernateApi api = HibernateApi.getInstance();

		return api.findEntitiesByDomainQuery(dq);
	}

	// ------------------------------------------------
	// CancelReason.BizEntity overrides

	public void preProcessInsert(FieldChanges inOutMoreChanges) {
		super.preProcessInsert(inOutMoreChanges);
	}

	/**
	 * Perform validation on the entity, and if it is not valid, return a violation
	 * representing the situation.
	 *
	 * @param inChanges The specific field update we are applying in this update action
	 * @return a violation, or null if the validation was successful
	 */
	public BizViolation validateChanges(FieldChanges inChanges) {
		return super.validateChanges(inChanges);
	}

	public MetafieldId getScopeFieldId() {
		return RoadField.CR_SCOPE;
	}

	public MetafieldId getNaturalKeyField() {
		return RoadField.CR_CODE;
	}

	/**
	 * Returns the raw code, which is null until setCrCode has been called.
	 */
	public String toString() {
		return getCrCode();
	}

	public void setLifeCycleState(LifeCycleStateEnum inLifeCycleState) {
		setCrLifeCycleState(inLifeCycleState);
	}

	public LifeCycleStateEnum getLifeCycleState() {
		return getCrLifeCycleState();
	}

	public BizViolation validateDeletion() {
		BizViolation bv = super.validateDeletion();

		// A code referenced by any TruckTransaction cannot be deleted. That violation is chained
		// in front of any violation from the superclass.
		if (cancelReasonHasTransactions()) {
			BizViolation fieldv = BizViolation.createFieldViolation(
					RoadPropertyKeys.ROAD_CANNOT_DELETE_CANCEL_REASON_REFERENCED_BY_TRAN, null, null);
			if (fieldv != null) {
				bv = fieldv.appendToChain(bv);
			}
		}
		return bv;
	}

	private boolean cancelReasonHasTransactions() {
		// Loads every referencing transaction only to test whether the list is empty.
		DomainQuery dq = QueryUtils.createDomainQuery("TruckTransaction")
				.addDqPredicate(PredicateFactory.eq(RoadField.TRAN_CANCEL_REASON, getCrGkey()));

		HibernateApi api = HibernateApi.getInstance();
		List trans = api.findEntitiesByDomainQuery(dq);
		return !trans.isEmpty();
	}
	//
	// ------------------------------------------------------------
	//

	private static final String RECT_UFV_CANCEL_TRANSACTION = "RECT_CANCEL_TRN";
	private static final String RECT_UFV_CANCEL_TRANSACTION_DESC = "Rectifying Unit Cancels gate transaction.";


	/**
	 * The match is exact and case-sensitive against the fixed code.
	 */
	public boolean isUfvRectify() {
		return RECT_UFV_CANCEL_TRANSACTION.equals(getCrCode());
	}

	/**
	 * Creates the fixed code on first use, so callers get an ACTIVE row even on a fresh database.
	 */
	public static CancelReason ufvRectify() {
		return CancelReason.findOrCreate(RECT_UFV_CANCEL_TRANSACTION, RECT_UFV_CANCEL_TRANSACTION_DESC);
	}
}
