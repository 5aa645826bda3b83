/*
 * Provides dynamic privileges for gate configuration stages on top of the framework's query-based
 * privilege manager. The base query selects active, non-appointment stages that have a gate
 * configuration and a menu id, and subclasses supply each privilege's name, description and key
 * prefix. getPrivilegeName turns a stage into a name through the subclass, and preProcessInsert
 * fills in name, description and operator scope for EDIT actions. Privilege ids are handled only
 * when their key starts with the subclass prefix.
 */
package com.talbero.road.business.security;

import com.talbero.argo.business.model.Operator;
import com.talbero.framework.business.atoms.LifeCycleStateEnum;
import com.talbero.framework.persistence.Entity;
import com.talbero.framework.portal.QueryUtils;
import com.talbero.framework.portal.query.DomainQuery;
import com.talbero.framework.portal.query.PredicateFactory;
import com.talbero.framework.util.internationalization.PropertyKey;
import com.talbero.framework.util.scope.ScopeCoordinates;
import com.talbero.road.RoadField;
import com.talbero.road.business.atoms.GateStageTypeEnum;
import com.talbero.road.business.model.GateConfigStage;
import com.talbero.security.authorization.IMutablePrivilege;
import com.talbero.security.authorization.entity.AbstractQueryBasedPrivilegeManager;
import com.talbero.security.authorization.privilege.IPrivilegeId;
import com.talbero.security.business.entity.ISecurableEntity;

import java.io.Serializable;

public abstract class AbstractGateDynamicPrivilegeManager extends AbstractQueryBasedPrivilegeManager {
    private static final String EDIT = "EDIT";   // Configuration edit authority.

    /**
     * Only securable entities wrapping a GateConfigStage are handled.
     */
    protected boolean supports(ISecurableEntity inEntity) {
        return inEntity.getEntity() instanceof GateConfigStage;
    }

    /**
     * Returns an unfiltered query containing all the entity types that
     * this privilege manager supports.
     *
     */
    @Override
    protected DomainQuery getDomainQuery() {
        // Stages without a gate configuration or menu id, appointment stages and stages that are
        // not active are filtered out, so they get no privilege.
        DomainQuery dq = QueryUtils.createDomainQuery("GateConfigStage")
                .addDqPredicate(PredicateFactory.isNotNull(RoadField.STAGE_GATE_CONFIG))
                .addDqPredicate(PredicateFactory.isNotNull(RoadField.STAGE_MENU_ID))
                .addDqPredicate(PredicateFactory.not(PredicateFactory.eq(RoadField.STAGE_TYPE, GateStageTypeEnum.APPT)))
                .addDqPredicate(PredicateFactory.eq(RoadField.STAGE_LIFE_CYCLE_STATE, LifeCycleStateEnum.ACTIVE));

        return dq;
    }

    @Override
    protected boolean supports(IPrivilegeId inPrivilegeId) {
        String priv = inPrivilegeId.getKey();
        // Matching is by prefix only; for example GateConfigStage.MG does not start with Gate.
        // because its fifth character is C, so keys of the two subclasses never match each other's
        // prefix.
        return priv.startsWith(getPrefix());
    }

    @Override
    protected String getPrivilegeName(Entity inEntity, String inAction) {
        // Any entity other than a stage gets a null name.
        if (inEntity instanceof GateConfigStage) {
            GateConfigStage stage = (GateConfigStage) inEntity;
            return getName(stage);
        }
        return null;
    }

    @Override
    protected void preProcessInsert(final IMutablePrivilege inPrivilege, Entity inEntity, String inAction) {
        GateConfigStage stage = (GateConfigStage) inEntity;
        // Only the EDIT action gets a name, description and scope, with the same key used for both
        // name and description; other actions are left unchanged. Scope is the owning operator's
        // primary key, and it is set only when the gate configuration has an operator.
        if (EDIT.equals(inAction)) {
            PropertyKey desc = getDescription(stage);
            inPrivilege.setNameKey(desc);
            inPrivilege.setDescriptionKey(desc);
            Operator op = stage.getStageGateConfig().getGateConfigOperator();
            if (op != null) {
                inPrivilege.setScopeCoordinates(new ScopeCoordinates(new Serializable[]{op.getPrimaryKey()}));
            }
        }
    }

    protected abstract PropertyKey getDescription(GateConfigStage inStage);

    protected abstract String getPrefix();

    protected abstract String getName(GateConfigStage inStage);

}
