/*
 * Models a delay record between an origin, which is either a gate stage or an exchange area, and a
 * destination exchange area. Validation first applies any pending field changes on top of the
 * current values. It then chains violations for conflicting origins, for an origin equal to the
 * destination, and for duplicate origin–destination pairs. Static finders look records up by
 * destination, by origin and destination, or by either end, and findOrCreate builds and saves a
 * record for a destination when none exists.
 */
package com.talbero.road.business.model;

import com.talbero.framework.metafields.MetafieldIdList;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.portal.FieldChange;
import com.talbero.framework.portal.FieldChanges;
import com.talbero.framework.portal.QueryUtils;
import com.talbero.framework.portal.query.DomainQuery;
import com.talbero.framework.portal.query.PredicateFactory;
import com.talbero.framework.util.BizViolation;
import com.talbero.road.RoadDeprecatedField;
import com.talbero.road.RoadPropertyKeys;

import java.io.Serializable;
import java.util.List;

import org.apache.commons.lang.ObjectUtils;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@Deprecated
public class ExchangeAreaDelayDeprecated extends ExchangeAreaDelayDeprecatedHbr {

	public ExchangeAreaDelayDeprecated() {
		super();
		// New records start with a delay of 0 rather than null.
		setXchdlyDelay(0L);
	}

	/**
	 * Validate.
	 */
	@Override
	public BizViolation validateChanges(FieldChanges inChanges) {
		// Further violations are chained onto whatever the parent validation returned, so none of
		// them replaces an earlier one.
		BizViolation bv = super.validateChanges(inChanges);

		// Each value is taken from the pending change when one exists, otherwise from the current
		// field, so validation sees the record as it will be after the change.
		GateExchangeAreaDeprecated destXchArea = getXchdlyToXcharea();
		FieldChange fc = inChanges.getFieldChange(RoadDeprecatedField.XCHDLY_TO_XCHAREA);
		if (fc != null) {
			destXchArea = (GateExchangeAreaDeprecated) fc.getNewValue();
		}
		// Without a destination there is nothing to compare, so only the parent's result is
		// returned.
		if(destXchArea == null) {
			return bv;
		}
		String destXchAreaId = destXchArea.getXchareaId();

		GateConfigStage originGateStage = getXchdlyFromGateStage();
		fc = inChanges.getFieldChange(RoadDeprecatedField.XCHDLY_FROM_GATE_STAGE);
		if (fc != null) {
			originGateStage = (GateConfigStage) fc.getNewValue();
		}
		GateExchangeAreaDeprecated originXchArea = getXchdlyFromXcharea();
		fc = inChanges.getFieldChange(RoadDeprecatedField.XCHDLY_FROM_XCHAREA);
		if (fc != null) {
			originXchArea = (GateExchangeAreaDeprecated) fc.getNewValue();
		}

		// An origin may be a gate stage or an exchange area, but not both at once.
		if (originGateStage != null && originXchArea != null) {
			bv = BizViolation.create(RoadPropertyKeys.ROAD_BOTH_ORIG_EXCHANGE_AREA_AND_GATE_STAGE_CANNOT_BE_NON_NULL, bv);
		}

		// destXchArea is non-null here, so a missing origin exchange area never triggers this
		// violation.
		if (ObjectUtils.equals(destXchArea, originXchArea)) {
			bv = BizViolation.create(RoadPropertyKeys.ROAD_ORIGIN_AND_DEST_EXCHANGE_AREAS_MAY_NOT_BE_THE_SAME, bv);
		}

		// Uniqueness constraints based on what the user selected
		if (originGateStage != null) {
			// Uniqueness is checked with isUniqueInClass over the pair of gate-stage origin and
			// destination. The message reports the stage id and the destination id.
			MetafieldIdList idList = new MetafieldIdList();
			idList.add(RoadDeprecatedField.XCHDLY_FROM_GATE_STAGE);
			idList.add(RoadDeprecatedField.XCHDLY_TO_XCHAREA);
			if (!isUniqueInClass(idList)) {
				bv = BizViolation.create(RoadPropertyKeys.ROAD_DELAY_FACTOR_ALREADY_DEFINED, bv, originGateStage.getStageId(), destXchAreaId);
			}
		}
		if (originXchArea != null) {
			// The same check is made for an exchange-area origin. When both origins are set, both
			// checks run and both violations can be added.
			String originXchAreaId = originXchArea.getXchareaId();
			MetafieldIdList idList = new MetafieldIdList();
			idList.add(RoadDeprecatedField.XCHDLY_FROM_XCHAREA);
			idList.add(RoadDeprecatedField.XCHDLY_TO_XCHAREA);
			if (!isUniqueInClass(idList)) {
				bv = BizViolation.create(RoadPropertyKeys.ROAD_DELAY_FACTOR_ALREADY_DEFINED, bv, originXchAreaId, destXchAreaId);
			}
		}
		return bv;
	}


	/**
	 * Find or Create.
	 */
	public static ExchangeAreaDelayDeprecated findOrCreateExchangeAreaDelayByDestExchangeArea(@NotNull GateExchangeAreaDeprecated inDestXchArea) {
		// Only the destination is matched, so an existing record for that destination is returned
		// whatever its origin. Either way, the result is saved before returning.
		ExchangeAreaDelayDeprecated result = findExchangeAreaDelayByDestExchangeArea(inDestXchArea);
		if (result == null) {
			result = new ExchangeAreaDelayDeprecated();
			result.setXchdlyToXcharea(inDestXchArea);
		}
		HibernateApi.getInstance().save(result);
		return result;
	}


	/**
	 * Find the delay record by origin and destination exchange area.
	 */
	@Nullable
	public static ExchangeAreaDelayDeprecated findExchangeAreaDelay(@NotNull GateExchangeAreaDeprecated inSrcXchArea, @NotNull GateExchangeAreaDeprecated inDestXchArea) {
		// Matches on the gkeys of both areas, and getUniqueEntityByDomainQuery expects at most one
		// match.
		DomainQuery dq = QueryUtils.createDomainQuery("ExchangeAreaDelayDeprecated")
				.addDqPredicate(PredicateFactory.eq(RoadDeprecatedField.XCHDLY_FROM_XCHAREA, inSrcXchArea.getXchareaGkey()))
				.addDqPredicate(PredicateFactory.eq(RoadDeprecatedField.XCHDLY_TO_XCHAREA, inDestXchArea.getXchareaGkey()));
		return (ExchangeAreaDelayDeprecated) HibernateApi.getInstance().getUniqueEntityByDomainQuery(dq);
	}


	/**
	 * This finds the delay record by dest exchange area, only.  The result must be unique.
	 */
	@Nullable
	public static ExchangeAreaDelayDeprecated findExchangeAreaDelayByDestExchangeArea(@NotNull GateExchangeAreaDeprecated inDestXchArea) {
		DomainQuery dq = QueryUtils.createDomainQuery("ExchangeAreaDelayDeprecated")
				.addDqPredicate(PredicateFactory.eq(RoadDeprecatedField.XCHDLY_TO_XCHAREA, inDestXchArea.getXchareaGkey()));
		return (ExchangeAreaDelayDeprecated) HibernateApi.getInstance().getUniqueEntityByDomainQuery(dq);
	}


	/**
	 * Find the entities related to this exchange area, either by destination or origin.
	 */
	public static List<ExchangeAreaDelayDeprecated> findExchangeAreaDelaysForExchangeArea(@NotNull GateExchangeAreaDeprecated inXchArea) {
		// The disjunction returns records where the given area is either the origin or the
		// destination.
		DomainQuery dq = QueryUtils.createDomainQuery("ExchangeAreaDelayDeprecated")
				.addDqPredicate(PredicateFactory.disjunction().add(PredicateFactory.eq(RoadDeprecatedField.XCHDLY_FROM_XCHAREA, inXchArea.getXchareaGkey())).
						add(PredicateFactory.eq(RoadDeprecatedField.XCHDLY_TO_XCHAREA, inXchArea.getXchareaGkey())));
		return HibernateApi.getInstance().findEntitiesByDomainQuery(dq);
	}


	/**
	 * standard hydrate
	 */
	public static ExchangeAreaDelayDeprecated hydrate(@NotNull Serializable inGkey) {
		// Loads the record by its primary key through HibernateApi.
		return (ExchangeAreaDelayDeprecated) HibernateApi.getInstance().load(ExchangeAreaDelayDeprecated.class, inGkey);
	}
}
