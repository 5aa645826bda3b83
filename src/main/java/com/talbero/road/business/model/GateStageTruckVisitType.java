/*
 * Rejects saving a truck visit type for a stage when an active truck visit type already exists for
 * that stage and the stage field is not unique in the class; otherwise it returns whatever the
 * inherited validation produced.
 */
package com.talbero.road.business.model;

import com.talbero.framework.business.atoms.LifeCycleStateEnum;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.portal.FieldChanges;
import com.talbero.framework.portal.QueryUtils;
import com.talbero.framework.portal.query.DomainQuery;
import com.talbero.framework.portal.query.PredicateFactory;
import com.talbero.framework.util.BizViolation;
import com.talbero.road.RoadField;
import com.talbero.road.RoadPropertyKeys;

import java.util.List;

//-----------------------------------------------------------------------------
/**
 * Truck visit type entity associated with a GateConfigStage.
 *
 */
public class GateStageTruckVisitType extends GateStageTruckVisitTypeHbr {

    //-----------------------------------------------------------------------------
    /**
     * Validate changes, rejecting a second truck visit type for a stage that already has an active one.
     */
    @Override
    public BizViolation validateChanges( FieldChanges inChanges) {

        // Inherited checks run first; their result is returned unless the duplicate test below
        // replaces it.
        BizViolation bv = super.validateChanges(inChanges);
        // getTvtypeStage() is dereferenced here, so the stage must be set before validation runs.
        DomainQuery dq = QueryUtils.createDomainQuery("GateStageTruckVisitType")
                .addDqPredicate(PredicateFactory.eq(RoadField.TVTYPE_STAGE, getTvtypeStage().getStageGkey()))
                .addDqPredicate(PredicateFactory.eq(RoadField.BASETYPE_LIFE_CYCLE_STATE, LifeCycleStateEnum.ACTIVE));
        List results = HibernateApi.getInstance().findEntitiesByDomainQuery(dq);
        // Two conditions must both hold: at least one active row exists for the stage, and
        // isUniqueInClass reports another row sharing the stage.
        if (results != null && results.size() > 0 && !isUniqueInClass(RoadField.TVTYPE_STAGE)) {
            // null is passed as the prior violation, so the returned violation holds only this
            // message, with the stage id as its parameter.
            bv = BizViolation.create(RoadPropertyKeys.GATE__TVTYPE_ALREADY_EXIST_FOR_STAGE, null, getTvtypeStage().getStageId());
        }
        return bv;

    }
}
