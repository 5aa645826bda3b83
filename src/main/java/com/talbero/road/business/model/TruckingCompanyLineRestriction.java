/*
 * Persists one transaction sub-type restriction under a trucking company line agreement. Each
 * restriction is created ACTIVE, and TruckingCompanyLine.isMoveRestricted counts it only while it
 * stays ACTIVE. Validation keeps each pair of agreement and sub-type unique, and
 * findOrCreateTruckingCompanyLineRestriction reuses an existing row for that pair before it saves
 * a new one.
 */
package com.talbero.road.business.model;

import com.talbero.framework.business.atoms.LifeCycleStateEnum;
import com.talbero.framework.metafields.MetafieldIdList;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.persistence.IObsoleteable;
import com.talbero.framework.portal.FieldChanges;
import com.talbero.framework.portal.QueryUtils;
import com.talbero.framework.portal.query.DomainQuery;
import com.talbero.framework.portal.query.PredicateFactory;
import com.talbero.framework.util.BizViolation;
import com.talbero.road.RoadField;
import com.talbero.road.RoadPropertyKeys;
import com.talbero.road.business.atoms.TranSubTypeEnum;

/**
 *
 * Represents a transaction sub-type move restriction for a trucking company
 * line. An instance of this class represents a restriction for one
 * transaction sub-type.
 */
public class TruckingCompanyLineRestriction extends TruckingCompanyLineRestrictionHbr implements IObsoleteable {


    /**
     * Constructor, nothing special for this one.
     */
    public TruckingCompanyLineRestriction() {
        // Starting ACTIVE makes a new restriction block its sub-type at once; setting it OBSOLETE
        // later makes isMoveRestricted skip it.
        setTlrLifeCycleState(LifeCycleStateEnum.ACTIVE);
    }

    /*
     * (non-Javadoc)
     * @see IObsoleteable#setLifeCycleState(LifeCycleStateEnum)
     */
    public void setLifeCycleState(LifeCycleStateEnum inLifeCycleState) {
        setTlrLifeCycleState(inLifeCycleState);
    }

    /*
     * (non-Javadoc)
     * @see IObsoleteable#getLifeCycleState()
     */
    public LifeCycleStateEnum getLifeCycleState() {
        return getTlrLifeCycleState();
    }

    @Override
    public BizViolation validateChanges(FieldChanges inChanges) {
        BizViolation bv = super.validateChanges(inChanges);

        // The pair of agreement and sub-type must not occur on another restriction; adding the
        // same sub-type twice to one agreement fails, and the violation names that sub-type.
        MetafieldIdList uniqueFields =  new MetafieldIdList();
        uniqueFields.add(RoadField.TLR_TRUCKING_COMPANY_LINE);
        uniqueFields.add(RoadField.TLR_TRAN_SUB_TYPE);
        if (!isUniqueInClass(uniqueFields)) {
            bv = BizViolation.createFieldViolation(RoadPropertyKeys.GATE__RESTRICTION_NOT_UNIQUE, bv, null, getTlrTranSubType());
        }
        return bv;
    }

    protected static TruckingCompanyLineRestriction findOrCreateTruckingCompanyLineRestriction( TruckingCompanyLine inTrkcLine, TranSubTypeEnum inTranSubTypeEnum) {
        // The lookup runs first, so a repeated call for the same agreement and sub-type returns
        // the stored restriction instead of saving a second one, which validateChanges would
        // reject.
        TruckingCompanyLineRestriction tlr = findTruckingCompanyLineRestriction(inTrkcLine, inTranSubTypeEnum);
        if(tlr == null ) {
            tlr = createTruckCompanyLineRestriction(inTrkcLine, inTranSubTypeEnum);
        }
        return tlr;
    }


    private static TruckingCompanyLineRestriction findTruckingCompanyLineRestriction(TruckingCompanyLine inTrkcLine, TranSubTypeEnum inTranSubTypeEnum) {
        DomainQuery dq = QueryUtils.createDomainQuery("TruckingCompanyLineRestriction")
            .addDqPredicate(PredicateFactory.eq(RoadField.TLR_TRUCKING_COMPANY_LINE, inTrkcLine.getTrkclineGkey()))
            .addDqPredicate(PredicateFactory.eq(RoadField.TLR_TRAN_SUB_TYPE, inTranSubTypeEnum));
        // getUniqueEntityByDomainQuery expects at most one match, which the uniqueness rule in
        // validateChanges keeps true.
        return (TruckingCompanyLineRestriction) HibernateApi.getInstance().getUniqueEntityByDomainQuery(dq);
    }

    private static TruckingCompanyLineRestriction createTruckCompanyLineRestriction( TruckingCompanyLine inTrkcLine, TranSubTypeEnum inTranSubTypeEnum) {
        TruckingCompanyLineRestriction tlr = new TruckingCompanyLineRestriction();
        tlr.setTlrTruckingCompanyLine(inTrkcLine);
        tlr.setTlrTranSubType(inTranSubTypeEnum);
        HibernateApi.getInstance().saveOrUpdate(tlr); //NOSONAR
        return tlr;
    }

    public boolean isRestrictionActive() {
        // A null state counts as inactive here.
        return LifeCycleStateEnum.ACTIVE == getLifeCycleState();
    }
}
