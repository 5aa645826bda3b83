/*
 * Renumbers the stages of each gate configuration so that APPT stages get order 0 and the other
 * stages get consecutive orders starting at 1. One PersistenceTemplate callback, run with the
 * system user context, does all the work: it loads every configuration, queries that
 * configuration's stages in a fixed sort and sets the new order on each loaded stage entity. The
 * collector that invoke hands back is logged and returned as the result.
 */
package com.talbero.road.upgrade.actions;

import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.persistence.hibernate.CarinaPersistenceCallback;
import com.talbero.framework.persistence.hibernate.PersistenceTemplate;
import com.talbero.framework.portal.Ordering;
import com.talbero.framework.portal.QueryUtils;
import com.talbero.framework.portal.context.UserContextUtils;
import com.talbero.framework.portal.query.DomainQuery;
import com.talbero.framework.portal.query.PredicateFactory;
import com.talbero.framework.upgrade.AbstractUpgradeAction;
import com.talbero.framework.util.message.MessageCollector;
import com.talbero.road.RoadField;
import com.talbero.road.business.atoms.GateStageTypeEnum;
import com.talbero.road.business.model.GateConfigStage;
import com.talbero.road.business.model.GateConfiguration;

import java.util.Iterator;
import java.util.List;

import org.apache.log4j.Logger;

/**
 * Upgrade action which moves stages of APPOINTMENT type to the top of the stage list.
 */
public class RoadUpgradeAction3032  extends AbstractUpgradeAction {

    private Integer _buildNumber = new Integer(3032);

    public Integer getBuildNumber() {
        return _buildNumber;
    }

    public MessageCollector upgradeTask() {
        LOGGER.info("Upgrade 3032 begin : ");

        PersistenceTemplate cb = new PersistenceTemplate(UserContextUtils.getSystemUserContext());

        // All reads and order changes happen inside doInTransaction, and the method waits for
        // invoke to finish before logging the end.
        MessageCollector messageCollector = cb.invoke(new CarinaPersistenceCallback() {
            protected void doInTransaction() {

                DomainQuery dqConfigs = QueryUtils.createDomainQuery("GateConfiguration");
                // The query has no predicate, so the stages of every configuration for every
                // operator are renumbered.
                List configs = HibernateApi.getInstance().findEntitiesByDomainQuery(dqConfigs);
                Iterator itConfig = configs.iterator();
                while (itConfig.hasNext()) {
                    GateConfiguration config = (GateConfiguration) itConfig.next();
                    LOGGER.info("Upgrade 3032 opertor/config " + config.getGateConfigOperator().getOprId() + "/" + config.getGateConfigId());
                    // Stages are sorted by existing order, then by type, then by gkey, so the
                    // numbering keeps the stage sequence and is repeatable. For example, non-APPT
                    // stages of one type with orders 2, 5 and 5 become 1, 2 and 3, and the lower
                    // gkey takes the tie.
                    DomainQuery dqStages = QueryUtils.createDomainQuery("GateConfigStage")
                            .addDqPredicate(PredicateFactory.eq(RoadField.STAGE_GATE_CONFIG, config.getGateConfigGkey()))
                            .addDqOrdering(Ordering.asc(RoadField.STAGE_ORDER))
                            .addDqOrdering(Ordering.asc(RoadField.STAGE_TYPE))
                            .addDqOrdering(Ordering.asc(RoadField.STAGE_GKEY));
                    List stages = HibernateApi.getInstance().findEntitiesByDomainQuery(dqStages);
                    Iterator itStage = stages.iterator();
                    // The counter starts again at 1 for each configuration, so numbering is kept
                    // per configuration and is not shared across them.
                    long nextOrder = 1L;
                    while (itStage.hasNext()) {
                        GateConfigStage stage = (GateConfigStage) itStage.next();
                        // Example: sorted stages A (order 1, other type), B (order 2, APPT) and C
                        // (order 3, other type) end as A=1, B=0, C=2. B now sorts ahead of every
                        // other stage, and if there are several APPT stages they all share 0.
                        if(GateStageTypeEnum.APPT.equals(stage.getStageType())) {
                            LOGGER.error("        3032 stage " + stage.getStageId() + " changed " + stage.getStageOrder() + " to " + 0);
                            stage.setStageOrder(new Long(0L));
                        } else {
                            LOGGER.info("        3032 stage " + stage.getStageId() + " changed " + stage.getStageOrder() + " to " + nextOrder);
                            stage.setStageOrder(new Long(nextOrder));
                            // Only non-APPT stages advance the counter, so their orders stay
                            // gap-free once the APPT stages are taken out of the sequence.
                            nextOrder++;
                        }

                    }
                }
            }

        });

        LOGGER.info("Upgrade 3032 end : " + messageCollector);
        return messageCollector;
    }

    private static final Logger LOGGER = Logger.getLogger(RoadUpgradeAction3032.class);
}
