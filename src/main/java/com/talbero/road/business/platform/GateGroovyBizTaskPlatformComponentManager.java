/*
 * Publishes the Groovy custom code of gate business tasks as platform components of type
 * GATE_BIZTASK_GROOVY, handling Groovy snippets and the gateConfiguration export type. The
 * inherited query is narrowed to tasks that carry custom code, and each matching task is then
 * copied into a component whose subtype combines the stage and form it belongs to.
 */
package com.talbero.road.business.platform;

import com.talbero.argo.business.platform.AbstractArgoPlatformComponentManager;
import com.talbero.framework.portal.query.DomainQuery;
import com.talbero.framework.portal.query.PredicateFactory;
import com.talbero.platform.business.IPlatformComponent;
import com.talbero.platform.business.IPlatformComponentMutator;
import com.talbero.platform.util.CustomizationComponentContentTypeEnum;
import com.talbero.road.RoadField;
import com.talbero.road.business.model.GateBizTask;
import com.talbero.road.business.model.GateConfigStage;
import com.talbero.road.business.model.GateStageBaseType;

/**
 * This class is the platform component manager for {@link GateBizTask} groovy scripts.
 */
public class GateGroovyBizTaskPlatformComponentManager extends AbstractArgoPlatformComponentManager<GateBizTask> {

    public GateGroovyBizTaskPlatformComponentManager() {
        super("GATE_BIZTASK_GROOVY", "GateBizTask");
        setSupportedContentType(CustomizationComponentContentTypeEnum.GROOVY_SNIPPET.name());
        setSupportedExportType("gateConfiguration");
    }

    @Override
    protected DomainQuery createDomainQuery() {
        DomainQuery dq = super.createDomainQuery();
        // Tasks with no custom code are left out of the query, so only tasks that actually hold a
        // script become components.
        dq.addDqPredicate(PredicateFactory.isNotNull(RoadField.BIZTASK_CUSTOM_CODE));
        return dq;
    }

    @Override
    protected IPlatformComponent convertEntityToPlatformComponent(
            GateBizTask inEntity, IPlatformComponentMutator inComponent) {
        inComponent.setBusinessName(inEntity.getId());
        inComponent.setComponentContent(inEntity.getBiztaskCustomCode());
        // The task's included flag becomes the component's enabled state.
        inComponent.setEnabled(inEntity.getBiztaskIsIncluded());
        // Composite key will be set as component subtype for groovy script biz task.
        GateStageBaseType baseType = inEntity.getBizTaskBasetype();
        // The base type, its stage, the stage's gate configuration and the form must all be
        // present, since each is dereferenced without a check.
        GateConfigStage configStage = baseType.getConfigStage();
        // The subtype is the stage id and form id joined by a single space; for example, stage
        // "IN" with form "F1" gives "IN F1".
        inComponent.setComponentSubType(configStage.getStageId() + " " + baseType.getBasetypeForm().getDformId());
        inComponent.setComponentDesc("");
        // Operator scope comes from the gate configuration that owns the stage.
        setOperatorScope(inComponent, configStage.getStageGateConfig().getGateConfigOperator());
        return inComponent;
    }
}
