/*
 * Shared logic for rail and vessel pre-advise stages on a gate configuration. It checks that a
 * configuration holds at most one stage of each type, and its static helpers find, create or
 * find-or-create stages. The helpers query the concrete entity chosen from the stage type and
 * persist new or changed stages at once.
 */
package com.talbero.road.business.preadvise;

import com.talbero.framework.business.Roastery;
import com.talbero.framework.portal.FieldChanges;
import com.talbero.framework.portal.QueryUtils;
import com.talbero.framework.portal.query.DomainQuery;
import com.talbero.framework.portal.query.PredicateFactory;
import com.talbero.framework.util.BizFailure;
import com.talbero.framework.util.BizViolation;
import com.talbero.road.RoadField;
import com.talbero.road.RoadPropertyKeys;
import com.talbero.road.business.atoms.GateStageTypeEnum;
import com.talbero.road.business.model.GateConfigStage;
import com.talbero.road.business.model.GateConfiguration;

public class GateConfigPreadviseStage extends GateConfigPreadviseStageHbr {



    /*
     * Only one pre-advise stage of a given type is allowed per gate configuration; if the configuration already holds
     * another stage of this type, a violation is added.
     */
    @Override
    public BizViolation validateChanges(FieldChanges inChanges) {
        BizViolation bv = super.validateChanges(inChanges);
        GateConfiguration cfg = getStageGateConfig();
        GateConfigStage stage = cfg.getStageByType(getStageType());
        // Gkeys are compared so a stage being edited does not conflict with itself. A violation
        // arises only when the stage found for this type has a different gkey.
        if (stage != null && !stage.getStageGkey().equals(getStageGkey())) {
            // Any earlier violation is chained into the new one, so neither is lost.
            bv = BizViolation.create(RoadPropertyKeys.ERROR_ONLY_ONE_PREADVISE_STAGE_PER_GATE_CONFIG_ALLOWED, bv, cfg.getGateConfigId(), stage.getStageId());
        }
        return bv;
    }

    public static GateConfigPreadviseStage findOrCreateGateConfigPreadviseStage(String inPreadvStageId, GateConfiguration inGateConfig, String inDescription, GateStageTypeEnum inStageType) {
        // An invalid type fails here, before any query runs.
        verifyIfPreadviseStageType(inStageType);
        GateConfigPreadviseStage preadvStage = findGateConfigPreadviseStage(inPreadvStageId, inGateConfig, inStageType);
        if (preadvStage == null) {
            preadvStage = createGateConfigPreadviseStage(inPreadvStageId, inGateConfig, inDescription, inStageType);
        } else {
            // An existing stage keeps its id and configuration, and only its description is
            // replaced and updated.
            preadvStage.setStageDescription(inDescription);
            Roastery.getHibernateApi().update(preadvStage);
        }
        return preadvStage;
    }

    public static GateConfigPreadviseStage createGateConfigPreadviseStage(String inPreadvStageId, GateConfiguration inGateConfig, String inDescription, GateStageTypeEnum inStageType) {
        // A null configuration fails before the type check, because its gkey is needed for the
        // query.
        if (inGateConfig == null) {
            throw BizFailure.create("Method createGateConfigPreadviseStage called with null value for inGateConfig paramtere; can not proceed");
        }
        verifyIfPreadviseStageType(inStageType);
        GateConfigPreadviseStage pdvStage;
        // The subclass constructors set the stage type, so only the id, description and
        // configuration are set after this.
        if (GateStageTypeEnum.PREADVVES.equals(inStageType)) {
            pdvStage = new GateConfigPreadviseVesselStage(false);
        } else {
            pdvStage = new GateConfigPreadviseRailStage(false);
        }
        pdvStage.setStageId(inPreadvStageId);
        pdvStage.setStageDescription(inDescription);
        pdvStage.setStageGateConfig(inGateConfig);
        // The stage is saved at once, so it is persistent before it is returned.
        Roastery.getHibernateApi().save(pdvStage);
        return pdvStage;
    }

    public static GateConfigPreadviseStage findGateConfigPreadviseStage(GateConfiguration inGateConfig, GateStageTypeEnum inStageType) {
        if (inGateConfig == null) {
            throw BizFailure.create("null inGateConfig");
        }
        verifyIfPreadviseStageType(inStageType);
        DomainQuery dq = QueryUtils.createDomainQuery(getEntityId(inStageType))
                .addDqPredicate(PredicateFactory.eq(RoadField.STAGE_GATE_CONFIG, inGateConfig.getGateConfigGkey()));
        // At most one stage per configuration and type is expected. A null result means none
        // exists.
        return (GateConfigPreadviseStage) Roastery.getHibernateApi().getUniqueEntityByDomainQuery(dq);
    }

    public static GateConfigPreadviseStage findGateConfigPreadviseStage(String inPreadvStageId, GateConfiguration inGateConfig, GateStageTypeEnum inStageType) {
        if (inGateConfig == null) {
            throw BizFailure.create("Method findGateConfigPreadviseStage called with null value for inGateConfig paramtere; can not proceed");
        }
        verifyIfPreadviseStageType(inStageType);
        // This overload narrows the match by stage id as well as configuration.
        DomainQuery dq = QueryUtils.createDomainQuery(getEntityId(inStageType))
                .addDqPredicate(PredicateFactory.eq(RoadField.STAGE_ID, inPreadvStageId))
                .addDqPredicate(PredicateFactory.eq(RoadField.STAGE_GATE_CONFIG, inGateConfig.getGateConfigGkey()));
        return (GateConfigPreadviseStage) Roastery.getHibernateApi().getUniqueEntityByDomainQuery(dq);
    }

    /**
     * Any type other than PREADVVES maps to the rail entity. This holds because callers verify the
     * type first.
     */
    private static String getEntityId(GateStageTypeEnum inStageType) {
        if (GateStageTypeEnum.PREADVVES.equals(inStageType)) {
            return "GateConfigPreadviseVesselStage";
        }
        return "GateConfigPreadviseRailStage";
    }

    private static void verifyIfPreadviseStageType(GateStageTypeEnum inStageType) {
        // A null type also fails, because both equals checks return false for it.
        if (!GateStageTypeEnum.PREADVRAIL.equals(inStageType) && !GateStageTypeEnum.PREADVVES.equals(inStageType)) {
            throw BizFailure.create("invalid pre-advise stageType " + inStageType);
        }
    }
}
