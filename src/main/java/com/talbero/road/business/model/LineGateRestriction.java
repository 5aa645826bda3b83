/*
 * Records that a line operator is barred from one gate transaction subtype. New instances start
 * ACTIVE, and the IObsoleteable accessors map onto lgrLifeCycleState. Validation rejects a second
 * row with the same line and subtype. isTransactionRestrictedForLine answers with an existence
 * query that counts ACTIVE rows only, so a restriction set obsolete stops blocking without being
 * deleted.
 */
package com.talbero.road.business.model;

import com.talbero.argo.business.reference.LineOperator;
import com.talbero.argo.business.reference.ScopedBizUnit;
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

//-----------------------------------------------------------------------------
/**
 * Restrict a Line from certain Gate Transactions.
 *
 */
public class LineGateRestriction extends LineGateRestrictionHbr implements IObsoleteable {

    public LineGateRestriction() {
        // Starting ACTIVE means a freshly created restriction takes effect in
        // isTransactionRestrictedForLine without a separate state change.
        this.setLgrLifeCycleState(LifeCycleStateEnum.ACTIVE);
    }

    public void setLifeCycleState(LifeCycleStateEnum inLifeCycleState) {
        // IObsoleteable accessors delegate to the persisted field, so making a row obsolete
        // through the interface changes the stored state.
        this.setLgrLifeCycleState(inLifeCycleState);
    }

    public LifeCycleStateEnum getLifeCycleState() {
        return this.getLgrLifeCycleState();
    }

    /**
     * Validate changes, including a duplicate test using the entity key fields.
     */
    public BizViolation validateChanges(FieldChanges inChanges) {

        BizViolation bv = super.validateChanges(inChanges);

        // Check for a duplicate (using entity key).
        MetafieldIdList uniqueFields = new MetafieldIdList();
        // Uniqueness covers the line and subtype pair: one line may hold restrictions for several
        // subtypes, but only one row per subtype.
        uniqueFields.add(RoadField.LGR_LINE);
        uniqueFields.add(RoadField.LGR_TRAN_SUB_TYPE);
        if (!isUniqueInClass(uniqueFields)) {

            // The inherited violation is chained as the prior one, and the subtype is the message
            // parameter.
            bv = BizViolation.createFieldViolation(
                    RoadPropertyKeys.GATE__RESTRICTION_NOT_UNIQUE, bv, null, getLgrTranSubType());
        }

        return bv;
    }
    public static boolean isTransactionRestrictedForLine(ScopedBizUnit inLine, TranSubTypeEnum inTran){
        // inLine must be non-null; only its gkey is used in the query.
        Long lineBizUnitGkey = inLine.getBzuGkey();
        DomainQuery dq = QueryUtils.createDomainQuery("LineGateRestriction")
            .addDqPredicate(PredicateFactory.eq(RoadField.LGR_LINE, lineBizUnitGkey))
            .addDqPredicate(PredicateFactory.eq(RoadField.LGR_TRAN_SUB_TYPE, inTran))
            .addDqPredicate(PredicateFactory.eq(RoadField.LGR_LIFE_CYCLE_STATE,  LifeCycleStateEnum.ACTIVE));

        // True when at least one matching ACTIVE row exists; no row is loaded.
        return HibernateApi.getInstance().existsByDomainQuery(dq);
    }

    /**
     * Uses nothing from the instance it is called on; the new row starts ACTIVE from the
     * constructor and is saved immediately.
     */
    public LineGateRestriction createLineGateRestriction(LineOperator inLine, TranSubTypeEnum inTran){
        LineGateRestriction lgr = new LineGateRestriction();
        lgr.setLgrLine(inLine);
        lgr.setLgrTranSubType(inTran);
        HibernateApi.getInstance().save(lgr);
        return lgr;
    }
}
