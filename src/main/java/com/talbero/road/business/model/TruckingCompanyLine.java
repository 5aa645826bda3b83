package com.talbero.road.business.model;

import com.talbero.argo.ContextHelper;
import com.talbero.argo.business.atoms.BizRoleEnum;
import com.talbero.argo.business.reference.LineOperator;
import com.talbero.argo.business.reference.ScopedBizUnit;
import com.talbero.argo.business.security.BizFieldList;
import com.talbero.argo.business.security.ISecurable;
import com.talbero.framework.business.atoms.LifeCycleStateEnum;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.persistence.IObsoleteable;
import com.talbero.framework.portal.FieldChange;
import com.talbero.framework.portal.FieldChanges;
import com.talbero.framework.portal.QueryUtils;
import com.talbero.framework.portal.query.DomainQuery;
import com.talbero.framework.portal.query.PredicateFactory;
import com.talbero.framework.util.BizViolation;
import com.talbero.road.RoadField;
import com.talbero.road.RoadPropertyKeys;
import com.talbero.road.business.atoms.TranSubTypeEnum;
import com.talbero.road.business.util.RoadBizUtil;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.Nullable;

/**
 * 
 * Represents relation between a trucking company and the line operator
 * it is acting on behalf of.
 */
public class TruckingCompanyLine extends TruckingCompanyLineHbr implements IObsoleteable, ISecurable {


	// -------------------- Constructors -----------------------

	public TruckingCompanyLine() {
		super();
		// A new agreement starts ACTIVE, so isLineAgreementActive is true and
		// findActiveTrukcingCompanyLinesForLine includes it until it is made obsolete.
		setTrkclineLifeCycleState(LifeCycleStateEnum.ACTIVE);
	}


	// ------------------------ Properties ---------------------

	/**
	 * Sets the trkclineLifeCycleState
	 *
	 * @param inLifeCycleState The trkclineLifeCycleState
	 */
	public void setLifeCycleState(LifeCycleStateEnum inLifeCycleState) {
		setTrkclineLifeCycleState(inLifeCycleState);
	}

	/**
	 * Returns the trkclineLifeCycleState.
	 *
	 * @return the life cycle state
	 */
	public LifeCycleStateEnum getLifeCycleState() {
		return getTrkclineLifeCycleState();
	}

	public boolean isAgreementExpired() {
		// The result is true only when a date is set and it falls before today's calendar day.
		boolean expired = true;

		if (getTrkclineExpirationDate() != null) {
			// A new SimpleDateFormat is made on each call. The class is not thread-safe, so it
			// must not be shared across threads without synchronization.
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
			String trkcLineExpirationDate = sdf.format(getTrkclineExpirationDate());
			String date = sdf.format(RoadBizUtil.getDate());
			// Comparing day strings keeps the whole expiration day valid. Example: an expiration
			// at 08:00 checked at 15:00 on the same day gives equal strings, so the agreement is
			// not expired. Both dates are formatted in the default time zone.
			if (trkcLineExpirationDate.equals(date) || getTrkclineExpirationDate().after(RoadBizUtil.getDate())) {
				expired = false;
			}
		} else {
			//In case if expiration date is null, the agreement will not expire
			expired=false;
		}

		return expired;
	}

	/**
	 * inTranSubType must not be null, because equals is called on it. An empty restriction set
	 * gives false.
	 */
	public boolean isMoveRestricted(final TranSubTypeEnum inTranSubType) {
		
		boolean restricted = false;
		Set restrictions = getTrkclineRestrictions();

		for (Iterator iterator = restrictions.iterator(); iterator.hasNext();) {
			TruckingCompanyLineRestriction restriction = (TruckingCompanyLineRestriction) iterator.next();
			// Obsolete restrictions are ignored, so only ACTIVE ones can block a move.
			if(!restriction.isRestrictionActive()) {
				continue;
			}
			TranSubTypeEnum restrictedType = restriction.getTlrTranSubType();
			if (inTranSubType.equals(restrictedType)) {
				restricted = true;
				break;
			}
		}

		return restricted;
	}

	/**
	 * Looks in TruckingCompanyLine table to see if any entries exist for the
	 * specified line. Returns true if at least one agreement exist
	 *
	 * @param inLine trucking agreement with this line
	 * @return true if agreements exist
	 */
	public static boolean lineHasAgreements(ScopedBizUnit inLine) {
		// Any agreement counts here, obsolete ones included, because the query does not filter on
		// life cycle state.
		Long lineBizUnitGkey = inLine.getBzuGkey();
		DomainQuery dq = QueryUtils.createDomainQuery("TruckingCompanyLine").
			addDqPredicate(PredicateFactory.eq(RoadField.TRKCLINE_LINE, lineBizUnitGkey));
		return (HibernateApi.getInstance().existsByDomainQuery(dq));
	}

	/**
	 * Gets the TrukcingCompanyLine between a trucking company  and a line
	 * @param inTrkc trucking company
	 * @param inLine line
	 * @return Trucking company dtl for a line.
	 */
	public static TruckingCompanyLine findTrukcingCompanyLineForLine(TruckingCompany inTrkc, ScopedBizUnit inLine) {
		DomainQuery dq = QueryUtils.createDomainQuery("TruckingCompanyLine").
			addDqPredicate(PredicateFactory.eq(RoadField.TRKCLINE_TRKCO, inTrkc.getBzuGkey())).
			addDqPredicate(PredicateFactory.eq(RoadField.TRKCLINE_LINE, inLine.getBzuGkey()));

		// At most one agreement is expected for each trucking company and line pair.
		return (TruckingCompanyLine) HibernateApi.getInstance().getUniqueEntityByDomainQuery(dq);
	}

	/**
	 * Gets all the TrukcingCompanyLine related to a line
	 * @param inLine line
	 * @return List of Trucking company associated with specified line.
	 */
	public static List findTrukcingCompanyLinesForLine(ScopedBizUnit inLine) {
		DomainQuery dq = QueryUtils.createDomainQuery("TruckingCompanyLine").
			addDqPredicate(PredicateFactory.eq(RoadField.TRKCLINE_LINE, inLine.getBzuGkey()));

		return HibernateApi.getInstance().findEntitiesByDomainQuery(dq);
	}

	/**
	 * Gets all the active TrukcingCompanyLine related to a line
	 * @param inLine line
	 * @return List of Trucking company associated with specified line.
	 */
	public static List findActiveTrukcingCompanyLinesForLine(ScopedBizUnit inLine) {
		DomainQuery dq = QueryUtils.createDomainQuery("TruckingCompanyLine").
			addDqPredicate(PredicateFactory.eq(RoadField.TRKCLINE_LINE, inLine.getBzuGkey())).
			addDqPredicate(PredicateFactory.eq(RoadField.TRKCLINE_LIFE_CYCLE_STATE, LifeCycleStateEnum.ACTIVE));

		return HibernateApi.getInstance().findEntitiesByDomainQuery(dq);
	}


	/**
	 * Fails if Agreement Exists for a trucking company and line.
	 */
	@Override
	public BizViolation validateChanges(FieldChanges inChanges) {
		BizViolation bv = super.validateChanges(inChanges);

		// The duplicate check runs only when the line or trucking company changes, both are set,
		// and the update comes from a human user.
		if (inChanges.hasFieldChange(RoadField.TRKCLINE_LINE) || inChanges.hasFieldChange(RoadField.TRKCLINE_TRKCO)) {
			if (getTrkclineTrkco() != null && getTrkclineLine() != null) {
				// Only fail if update is from human user.
				if (ContextHelper.isUpdateFromHumanUser()) {
					// An obsolete agreement being restored to active is not reported as a duplicate
					boolean isRecoverObsolete = false;
					if (inChanges.hasFieldChange(RoadField.TRKCLINE_LIFE_CYCLE_STATE)) {
						FieldChange fc = inChanges.getFieldChange(RoadField.TRKCLINE_LIFE_CYCLE_STATE);
						LifeCycleStateEnum prevState = (LifeCycleStateEnum)fc.getPriorValue();
						if (prevState != null && LifeCycleStateEnum.OBSOLETE.equals(prevState) && LifeCycleStateEnum.ACTIVE.equals(this.getLifeCycleState())) {
							isRecoverObsolete = true;
						}
					}
					if (!isRecoverObsolete) {
						if (getTrkclineTrkco().getLineAgreementForTruckingCompany(getTrkclineLine()) != null) {
							// The new violation is chained onto any violation from the superclass.
							// Its message arguments are the trucking company id and the line id.
							bv = BizViolation.createFieldViolation(RoadPropertyKeys.GATE__TRKC_LINE_AGREEMENT_EXISTS, bv, null, getTrkclineTrkco().getBzuId(), getTrkclineLine().getBzuId());
						}
					}
				}
			}
		}

		return bv;
	}

	public Serializable getTrkclineRestrictionTableKey() {
		return getTrkclineGkey();
	}

	public boolean isLineAgreementActive() {
		return LifeCycleStateEnum.ACTIVE == getLifeCycleState();
	}

	public boolean isCreditExpired() {
		// Unlike the other expiry checks, this one compares full timestamps. A credit date earlier
		// today at 08:00 is already expired at 15:00. A null date never expires.
		Date date = getTrkclineCreditExpirationDate();
		return (date != null && date.before(RoadBizUtil.getDate()));
	}

	public boolean isInsuranceExpired() {
		// The same day-string rule as isAgreementExpired applies. A null date means the insurance
		// never expires.
		boolean expired = true;

		if (getTrkclineInsuranceExpirationDate() != null) {
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
			String trkcLineInsuranceExpirationDate = sdf.format(getTrkclineInsuranceExpirationDate());
			String date = sdf.format(RoadBizUtil.getDate());
			if (trkcLineInsuranceExpirationDate.equals(date) || getTrkclineInsuranceExpirationDate().after(RoadBizUtil.getDate())) {
				expired = false;
			}
		} else {
			//In case if insurance expiration date is null, the insurance will not expire
			expired=false;
		}

		return expired;
	}

	/*
	 * (non-Javadoc)
	 * @see ISecurable#getBizFieldList
	 */
	public BizFieldList getBizFieldList() {
		// Binds the trucking company field to the HAULIER role and the line field to the LINEOP
		// role for ISecurable.
		BizFieldList list = new BizFieldList();
		list.add(RoadField.TRKCLINE_TRKCO, BizRoleEnum.HAULIER);
		list.add(RoadField.TRKCLINE_LINE, BizRoleEnum.LINEOP);
		return list;
	}

	/**
	 * Finds or creates a TruckingCompanyLineAgreement between a trucking company and a line.
	 *
	 * @param inLine - line that is linked to the new agreement
	 * @param inTrkc - trucking company that is linked to the agreement
	 * @return the pre-existing or new TruckingCompanyLine
	 */
	public static TruckingCompanyLine findOrCreateTruckingCompanyLineAgreement(LineOperator inLine, TruckingCompany inTrkc) {

		// An existing agreement is returned whatever its life cycle state, so an obsolete one is
		// reused and stays obsolete instead of a new one being created.
		TruckingCompanyLine trkcLine = findAgreementForLineAndTruckingCompany(inLine, inTrkc);

		if (trkcLine == null) {
			trkcLine = createTruckingCompanyLineAgreement(inLine, inTrkc);
		}

		return trkcLine;
	}

	/**
	 * Creates a TruckingCompanyLineAgreement between a trucking company and a line
	 *
	 * @param inLine - line that is linked to the new agreement
	 * @param inTrkc - trucking company that is linked to the agreement
	 * @return trkcLIne created
	 */
	public static TruckingCompanyLine createTruckingCompanyLineAgreement(LineOperator inLine, TruckingCompany inTrkc) {
		TruckingCompanyLine trkcLine = new TruckingCompanyLine();
		trkcLine.setTrkclineLine(inLine);
		trkcLine.setTrkclineTrkco(inTrkc);
		HibernateApi.getInstance().saveOrUpdate(trkcLine); //NOSONAR
		return trkcLine;
	}

	public static TruckingCompanyLine hydrate(Serializable inPrimaryKey) {
		return (TruckingCompanyLine) HibernateApi.getInstance().load(TruckingCompanyLine.class, inPrimaryKey);
	}

	@Nullable
	private static TruckingCompanyLine findAgreementForLineAndTruckingCompany(ScopedBizUnit inLine, TruckingCompany inTrkc){
		Long lineBizUnitGkey = inLine.getBzuGkey();
		DomainQuery dq = QueryUtils.createDomainQuery("TruckingCompanyLine").
		addDqPredicate(PredicateFactory.eq(RoadField.TRKCLINE_LINE, lineBizUnitGkey)).
		addDqPredicate(PredicateFactory.eq(RoadField.TRKCLINE_TRKCO, inTrkc.getBzuGkey()));
		// If several agreements match, the first returned is used, and the query sets no ordering.
		List list =  HibernateApi.getInstance().findEntitiesByDomainQuery(dq);
		// Returns the first matching agreement, if any.
		return !list.isEmpty() ? (TruckingCompanyLine)list.get(0) : null;
	}

}
