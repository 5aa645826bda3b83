package com.talbero.road.business.interfacilitytransfer;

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

import org.jetbrains.annotations.Nullable;

/**
 * IFT-type stage of a gate configuration. The constructors fix the stage type to IFT, and the
 * static lookups and creators reject any other type.
 */
public class GateConfigIFTStage extends GateConfigIFTStageHbr {
    public GateConfigIFTStage() {
        this(true);
    }

    /**
     * Constructor for GateConfigIFTStage which allows control over validation of StageId for the created stage. This is
     * provided for clients who need to create instances where the stageId has specific meaning.
     *
     * @param inValidateStageId True if and only if the instance being contructed is subject to validation of the StageId
     *                          property.
     */
    public GateConfigIFTStage(final boolean inValidateStageId) {
        this.setStageType(GateStageTypeEnum.IFT);
        _validateStageId = inValidateStageId;
    }

    /**
     * @see com.talbero.road.business.model.GateConfigStage#validateChanges(com.talbero.framework.portal.FieldChanges)
     */
    @Override
    public BizViolation validateChanges(FieldChanges inChanges) {
        // Rule: a gate configuration holds at most one IFT stage. The violation from super is kept
        // and chained under the new one.
        BizViolation bv = super.validateChanges(inChanges);
        GateConfiguration cfg = this.getStageGateConfig();
        // A match with a different gkey means another IFT stage already exists on this
        // configuration. Finding this stage itself, or finding none, adds no violation.
        GateConfigStage stage = cfg.getStageByType(this.getStageType());
        if (stage != null) {
            if (!stage.getStageGkey().equals(this.getStageGkey())) {
                bv = BizViolation.create(RoadPropertyKeys.ERROR_ONLY_ONE_INTERFACILITY_FORM_PER_GATE_CONFIG_ALLOWED,
                        bv, cfg.getGateConfigId(), stage.getStageId());
            }
        }
        return bv;
    }

    public static GateConfigIFTStage createGateConfigIFTStage(final String inIFTStageId,
                                                              final GateConfiguration inGateConfig,
                                                              final String inDescription,
                                                              final GateStageTypeEnum inStageType) {
        if (inGateConfig == null) {
            throw BizFailure.create("Method createGateConfigPreadviseStage called with null value for inGateConfig paramtere; can not proceed");
        } else {
            verifyIfIFTStageType(inStageType);
            // Stage id validation is off because the caller supplies the id directly, e.g.
            // 'ifts_1'.
            GateConfigIFTStage iftStage = new GateConfigIFTStage(false);
            iftStage.setStageId(inIFTStageId);
            iftStage.setStageDescription(inDescription);
            iftStage.setStageGateConfig(inGateConfig);
            // Saved at once, so a later lookup in the same session can find it.
            Roastery.getHibernateApi().save(iftStage);
            return iftStage;
        }
    }

    @Nullable
    public static GateConfigIFTStage findGateConfigIFTStage(final GateConfiguration inGateConfig, final GateStageTypeEnum inStageType) {
        if (inGateConfig == null) {
            throw BizFailure.create("null inGateConfig");
        }
        verifyIfIFTStageType(inStageType);
        // Filters on the gate configuration only, not on stage id. A unique result relies on the
        // one-IFT-stage rule checked in validateChanges.
        DomainQuery dq = QueryUtils.createDomainQuery(getEntityId())
                .addDqPredicate(PredicateFactory.eq(RoadField.STAGE_GATE_CONFIG, inGateConfig.getGateConfigGkey()));
        return (GateConfigIFTStage) Roastery.getHibernateApi().getUniqueEntityByDomainQuery(dq);
    }


    public static GateConfigIFTStage findGateConfigIFTStage(final String inIFTStageId,
                                                            final GateConfiguration inGateConfig,
                                                            final GateStageTypeEnum inStageType) {
        if (inGateConfig == null) {
            throw BizFailure.create("Method findGateConfigIFTStage called with null value for inGateConfig " +
                    "paramtere; can not proceed");
        } else {
            verifyIfIFTStageType(inStageType);
            // Matches on both stage id and gate configuration. An IFT stage with another id on the
            // same configuration is not returned.
            DomainQuery dq = QueryUtils.createDomainQuery(getEntityId())
                    .addDqPredicate(PredicateFactory.eq(RoadField.STAGE_ID, inIFTStageId))
                    .addDqPredicate(PredicateFactory.eq(RoadField.STAGE_GATE_CONFIG, inGateConfig.getGateConfigGkey()));

            return (GateConfigIFTStage) Roastery.getHibernateApi().getUniqueEntityByDomainQuery(dq);
        }
    }

    /**
     * Find the gate config wizard inter-facility transfer (IFT) stage for a given gate configuration.
     *
     * @param inGateConfig The gate configuration for which the IFT stage is wanted.
     * @return A reference to the IFT stage, if one is found. otherwise, null.
     */
    @Nullable
    public static GateConfigIFTStage findGateConfigIFTStage(final GateConfiguration inGateConfig) {
        return findGateConfigIFTStage(inGateConfig, GateStageTypeEnum.IFT);
    }

    private static String getEntityId() {
        return "GateConfigIFTStage";
    }

    private static void verifyIfIFTStageType(final GateStageTypeEnum inStageType) {
        if (!GateStageTypeEnum.IFT.equals(inStageType)) {
            throw BizFailure.create("invalid IFT stageType " + inStageType);
        }
    }

    /**
     * Makes sure that there is an IFT stage for a given Gate Config. If one is not
     * found then a new one is created with the passed in arguments.
     *
     * @param inIFTStageId  stage id like 'ifts_1'
     * @param inGateConfig  gate configuration object
     * @param inDescription description of this stage.
     * @return GateConfigIFTStage instance
     */

    public static GateConfigIFTStage findOrCreateGateConfigIFTStage(
            final String inIFTStageId,
            final GateConfiguration inGateConfig,
            final String inDescription) {
        return findOrCreateGateConfigIFTStage(inIFTStageId, inGateConfig, inDescription, GateStageTypeEnum.IFT);
    }

    private static GateConfigIFTStage findOrCreateGateConfigIFTStage(
            final String inIFTStageId,
            final GateConfiguration inGateConfig, final String inDescription,
            final GateStageTypeEnum inStageType) {
        verifyIfIFTStageType(inStageType);
        GateConfigIFTStage iftStage = findGateConfigIFTStage(inIFTStageId, inGateConfig, inStageType);
        if(iftStage == null) {
            iftStage = createGateConfigIFTStage(inIFTStageId, inGateConfig, inDescription, inStageType);
        }
        else{
            // An existing stage keeps its id and configuration. Only the description is
            // overwritten and the stage re-saved.
            iftStage.setStageDescription(inDescription);
            Roastery.getHibernateApi().update(iftStage);
        }
        return iftStage;
    }
}
