/*
 * Transaction-type form of a gate stage type, tied to one GateConfigStage. Before saving, it
 * rejects a second active type with the same form on the same stage. It also deletes transaction
 * types by gkey, detaching each from its stage's collection first. When listing configured tasks,
 * it leaves out the default tasks that the master configuration defines for the stage type and
 * transaction sub type.
 */
package com.talbero.road.business.model;

import com.talbero.framework.business.atoms.LifeCycleStateEnum;
import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.metafields.MetafieldIdList;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.portal.FieldChanges;
import com.talbero.framework.portal.QueryUtils;
import com.talbero.framework.portal.query.DomainQuery;
import com.talbero.framework.portal.query.PredicateFactory;
import com.talbero.framework.util.BizViolation;
import com.talbero.road.RoadField;
import com.talbero.road.RoadPropertyKeys;
import com.talbero.road.business.api.RoadCompoundField;
import com.talbero.road.business.atoms.TranSubTypeEnum;
import com.talbero.road.portal.configuration.GateTasksMasterConfiguration;

import java.io.Serializable;
import java.util.List;

public class GateStageTranType extends GateStageTranTypeHbr {

    /**
     * Validates attribute values before an insert or modification. Reports a violation if another active
     * transaction type with the same form already exists for this stage.
     *
     * @param inChanges The FieldChanges with all the new attribute values.
     * @return A BizViolation, if any attribute values are invalid; otherwise the result of the super validation.
     */
    @Override
    public BizViolation validateChanges(FieldChanges inChanges) {
        // The stage and form are read without null checks, so both must be set before validation.
        BizViolation bv = super.validateChanges(inChanges);
        DomainQuery dq = QueryUtils.createDomainQuery("GateStageTranType")
                .addDqPredicate(PredicateFactory.eq(RoadField.TRANTYPE_STAGE,getTrantypeStage().getStageGkey()))
                .addDqPredicate(PredicateFactory.eq(RoadCompoundField.TRAN_TYPE_FORM_ID, getBasetypeForm().getDformId()))
                .addDqPredicate(PredicateFactory.eq(RoadField.BASETYPE_LIFE_CYCLE_STATE, LifeCycleStateEnum.ACTIVE));
        List results = HibernateApi.getInstance().findEntitiesByDomainQuery(dq);
        MetafieldIdList list = new MetafieldIdList(new MetafieldId[] {RoadCompoundField.TRAN_TYPE_FORM_ID,
                RoadField.TRANTYPE_STAGE, RoadField.BASETYPE_LIFE_CYCLE_STATE});
        // The duplicate check needs both a non-empty query result and a failed isUniqueInClass
        // check. The new violation then replaces any returned by the super validation.
        if (results != null && results.size() > 0 && !isUniqueInClass(list)) {
            bv = BizViolation.create(RoadPropertyKeys.GATE__TRAN_TYPE_ALREADY_EXIST_FOR_STAGE, null, getBasetypeForm().getDformId(),
                    getTrantypeStage().getStageId());
        }

        return bv;
    }

    /**
     * Each type is removed from its stage's transaction collection before deletion. A gkey with no
     * matching row ends the whole loop, so later gkeys in the array are not processed. A null
     * array does nothing.
     */
    public static void deleteTransactionTypes(Serializable[] inTranTypeGkeys) {
        if (inTranTypeGkeys != null) {
            for (int i=0; i < inTranTypeGkeys.length; i++) {
                GateStageTranType tran = (GateStageTranType) HibernateApi.getInstance().get(
                        GateStageTranType.class, inTranTypeGkeys[i]);
                if (tran == null) {
                    return;
                }
                GateConfigStage stage = tran.getTrantypeStage();
                if (stage != null && stage.getStageTransactions() != null) {
                    stage.getStageTransactions().remove(tran);
                }
                HibernateApi.getInstance().delete(tran);
            }
        }
    }

    @Override
    public String getConfigBizTasks() {
        // The form id is read as a transaction sub type, and that type's default task ids are
        // passed as the exclusion list.
        String tranTypeId = getBasetypeForm().getDformId();
        List defaultTaskIds = GateTasksMasterConfiguration.getDefaultBizTaskIdsByStageTypeAndTranType(
                getTrantypeStage().getStageType(), TranSubTypeEnum.getEnum(tranTypeId));
        return getConfigBizTasks(defaultTaskIds);
    }
}
