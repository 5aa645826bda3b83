/*
 * For each gate configuration, loaded one by one from its gkey, every IN and OUT stage gets its
 * allowed-stages set filled from its single allow-stage id or its allow-any flag. The allow-any
 * flag gives all other IN and OUT stages of the same configuration and replaces what was there
 * before. Otherwise the stage named by the allow id is added to the stages already allowed. A
 * stage is never added to its own set, and the set is written only when it is not empty.
 */
package com.talbero.road.upgrade.actions;

import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.portal.Ordering;
import com.talbero.framework.portal.QueryUtils;
import com.talbero.framework.portal.query.DomainQuery;
import com.talbero.road.RoadField;
import com.talbero.road.business.atoms.GateStageTypeEnum;
import com.talbero.road.business.model.GateConfigStage;
import com.talbero.road.business.model.GateConfiguration;

import java.io.Serializable;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.apache.log4j.Logger;

public class RoadUpgradeAction250007 extends AbstractRoadUpgradeAction {
    private static final Logger LOGGER = Logger.getLogger(RoadUpgradeAction250007.class);
    /**
     * getBuildNumber returns this value.
     */
    private static final Integer BUILD_NUMBER = 250007;

    @Override
    public Integer getBuildNumber() {
        return BUILD_NUMBER;
    }

    @Override
    protected void doUpgrade() {

        LOGGER.warn("Starting:" + getClassName());
        // all gate configurations
        Serializable[] gateConfigGkeys = getGateConfigurationGkeys();
        LOGGER.info("Found total of " + gateConfigGkeys.length + "gate configurations");
        List gateConfigGkeyList = Arrays.asList(gateConfigGkeys);
        Iterator<Serializable> gateConfigsListItr = gateConfigGkeyList.iterator();
        while (gateConfigsListItr.hasNext()) {
            Serializable gateConfigGkey = gateConfigsListItr.next();
            // Configurations are loaded one at a time from the primary keys found first, not all
            // fetched as entities in one query.
            GateConfiguration gateCfg = (GateConfiguration) HibernateApi.getInstance().load(GateConfiguration.class.getName(), gateConfigGkey);
            Set<GateConfigStage> gateConfigStages = gateCfg.getGateConfigStages();
            Set<GateConfigStage> allowedStages = null;
            for (GateConfigStage gcs : gateConfigStages) {
                // update only IN and OUT stages
                if (GateStageTypeEnum.IN.equals(gcs.getStageType()) || GateStageTypeEnum.OUT.equals(gcs.getStageType())) {
                    String allowableStageId = gcs.getStageAllowStageId();
                    // A null allow-any flag counts as false.
                    Boolean allowAnyStage = (!(gcs.getStageAllowAnyStage() == null)) ? gcs.getStageAllowAnyStage().booleanValue() : false;
                    if (allowAnyStage) {
                        // Example: a configuration with IN stages A and B and OUT stage C gives
                        // stage A, when its flag is set, the allowed set {B, C}, whatever it held
                        // before.
                        allowedStages = new HashSet<GateConfigStage>();
                        Set<GateConfigStage> otherGateConfigStages = getOtherInOutStagesForGateConfig(gcs.getStageId(), gateConfigStages);
                        allowedStages.addAll(otherGateConfigStages);
                    } else {
                        // With no flag and no allow id, allowedStages stays null and the stage is
                        // not changed.
                        if (allowableStageId != null) {
                            // The stage with the allow id is looked up in this same configuration;
                            // "N/A" is passed as given.
                            GateConfigStage allowableStage = GateConfigStage.findGateConfigStage(allowableStageId, gateCfg, "N/A");
                            allowedStages = new HashSet<GateConfigStage>();
                            Set<GateConfigStage> alreadyAllowedstages = gcs.getStageStagesAllowed();
                            if (!(alreadyAllowedstages == null) && !alreadyAllowedstages.isEmpty()) {
                                allowedStages.addAll(alreadyAllowedstages);
                            }
                            if (!(allowableStage == null)) {
                                // A stage whose allow id is its own id keeps only its earlier
                                // allowed stages.
                                if (!allowableStageId.equals(gcs.getStageId())) {
                                    allowedStages.add(allowableStage);
                                }
                            }
                        }
                    }
                    // An empty result, for example the only IN or OUT stage in a configuration
                    // with the flag set, leaves the existing value as it is.
                    if (!(allowedStages == null) && !allowedStages.isEmpty()) {
                        gcs.setStageStagesAllowed(allowedStages);
                    }
                }
                // Reset for each stage because allowedStages is declared outside the loop; without
                // this, an IN or OUT stage with no flag and no id would be given the previous
                // stage's set.
                allowedStages = null;
            }
        }
        LOGGER.warn("Ending:" + getClassName());
    }

    /**
     * Gives every IN or OUT stage in the set except the current one. Ids are compared ignoring
     * case, so a stage whose id differs from the current id only in case is also left out. A stage
     * with a null id is kept, since equalsIgnoreCase(null) returns false.
     */
    private Set<GateConfigStage> getOtherInOutStagesForGateConfig(String inCurrentStageId, Set<GateConfigStage> inGateConfigStages ){
        Set<GateConfigStage> otherInOutGateConfigStages = new HashSet<GateConfigStage>();
        for(GateConfigStage gcs : inGateConfigStages){
            if((GateStageTypeEnum.IN.equals(gcs.getStageType()) || GateStageTypeEnum.OUT.equals(gcs.getStageType()))
                    && !inCurrentStageId.equalsIgnoreCase(gcs.getStageId())){
                otherInOutGateConfigStages.add(gcs);
            }
        }
        return otherInOutGateConfigStages;
    }

    /**
     * Gets only the gkeys of all gate configurations, in ascending order, with scoping turned off
     * for the query.
     */
    private Serializable[] getGateConfigurationGkeys() {
        // get all gate configurations' gkey
        DomainQuery dq = QueryUtils.createDomainQuery("GateConfiguration")
                .addDqField(RoadField.GATE_CONFIG_GKEY)
                .addDqOrdering(Ordering.asc(RoadField.GATE_CONFIG_GKEY));
        dq.setScopingEnabled(false);
        Serializable[] gateConfigs = HibernateApi.getInstance().findPrimaryKeysByDomainQuery(dq);
        return gateConfigs;
    }
}
