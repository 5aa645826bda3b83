/*
 * Sets the truck-visit-required flag to true on every out stage where it is still null. Within one
 * PersistenceTemplate transaction under the system user context, all GateConfigStage entities are
 * loaded and edited in place; no save call is made here. Stages whose flag is already true or
 * false, and all non-out stages, keep their value.
 */
package com.talbero.road.upgrade.actions;

import com.talbero.framework.business.Roastery;
import com.talbero.framework.persistence.hibernate.CarinaPersistenceCallback;
import com.talbero.framework.persistence.hibernate.PersistenceTemplate;
import com.talbero.framework.portal.QueryUtils;
import com.talbero.framework.portal.context.UserContextUtils;
import com.talbero.framework.portal.query.DomainQuery;
import com.talbero.framework.upgrade.AbstractUpgradeAction;
import com.talbero.framework.util.message.MessageCollector;
import com.talbero.road.business.model.GateConfigStage;

import java.util.List;

import org.apache.log4j.Logger;

/**
 * Marks out stages without a truck-visit-required setting as requiring a truck visit.
 *
 */
public class RoadUpgradeAction109040 extends AbstractUpgradeAction {

    public Integer getBuildNumber() {
        // Reads the digits after the first "UpgradeAction" in the simple class name:
        // RoadUpgradeAction109040 has it at index 4, plus 13 characters gives 17, so the result is
        // 109040.
        int buildNbrPos = getClassName().indexOf("UpgradeAction") + "UpgradeAction".length();
        return Integer.valueOf(getClassName().substring(buildNbrPos));
    }

    public MessageCollector upgradeTask() {
        LOGGER.warn("Starting " + getClassName());
        PersistenceTemplate cb = new PersistenceTemplate(UserContextUtils.getSystemUserContext());

        MessageCollector mc = cb.invoke(new CarinaPersistenceCallback() {
            protected void doInTransaction() {

                DomainQuery dqStages = QueryUtils.createDomainQuery("GateConfigStage");
                // Unfiltered query: every stage is loaded and the test below does the selection.
                List<GateConfigStage> stageList = Roastery.getHibernateApi().findEntitiesByDomainQuery(dqStages);

                for (GateConfigStage gateConfigStage : stageList) {
                    //Do this only for out stages
                    if (gateConfigStage.isOutStage() && gateConfigStage.getStageIsTruckVisitRequired() == null) {
                        gateConfigStage.setStageIsTruckVisitRequired(Boolean.TRUE);
                    }
                }

            }
        });
        LOGGER.warn(getClassName() + " finished");
        return mc;
    }

    private String getClassName() {
        return this.getClass().getName().substring(this.getClass().getName().lastIndexOf('.') + 1);
    }

    private static final Logger LOGGER = Logger.getLogger(RoadUpgradeAction109040.class);
}
