/*
 * Renumbers the stages of every gate configuration in one transaction under the system user
 * context. Stages are read in their current order. APPT stages get order 0, and all others get 1,
 * 2, 3 and so on. The message collector returned by the persistence template is logged and
 * returned.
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

public class RoadUpgradeAction3026 extends AbstractUpgradeAction {

	public Integer getBuildNumber() {
		return _buildNumber;
	}

	public MessageCollector upgradeTask() {
		LOGGER.info("Upgrade 3026 begin : ");
		// The system user context lets the query see every gate configuration.
		PersistenceTemplate cb = new PersistenceTemplate(UserContextUtils.getSystemUserContext());

		MessageCollector messageCollector = (MessageCollector) cb.invoke(new CarinaPersistenceCallback() {
			protected void doInTransaction() {
				DomainQuery dqConfigs = QueryUtils.createDomainQuery("GateConfiguration");
				List configs = HibernateApi.getInstance().findEntitiesByDomainQuery(dqConfigs);
				Iterator itConfig = configs.iterator();
				while (itConfig.hasNext()) {
					GateConfiguration config = (GateConfiguration) itConfig.next();
					RoadUpgradeAction3026.LOGGER.info("Upgrade 3026 opertor/config " + config.getGateConfigOperator().getOprId() + "/" + config.getGateConfigId());
					// Sorting by order, then type, then gkey keeps the stage sequence and gives a
					// repeatable one when stages share an order value.
					DomainQuery dqStages = QueryUtils.createDomainQuery("GateConfigStage").addDqPredicate(PredicateFactory.eq(RoadField.STAGE_GATE_CONFIG, config.getGateConfigGkey())).addDqOrdering(Ordering.asc(RoadField.STAGE_ORDER)).addDqOrdering(Ordering.asc(RoadField.STAGE_TYPE)).addDqOrdering(Ordering.asc(RoadField.STAGE_GKEY));

					List stages = HibernateApi.getInstance().findEntitiesByDomainQuery(dqStages);
					Iterator itStage = stages.iterator();
					// Numbering starts again at 1 for each configuration.
					long nextOrder = 1L;
					while (itStage.hasNext()) {
						GateConfigStage stage = (GateConfigStage) itStage.next();
						// APPT stages take order 0 and do not use up a number. Example: A (order
						// 1, IN), B (order 2, APPT), C (order 5, OUT) become A=1, B=0, C=2.
						if (GateStageTypeEnum.APPT.equals(stage.getStageType())) {
							RoadUpgradeAction3026.LOGGER.error("        3026 stage " + stage.getStageId() + " changed " + stage.getStageOrder() + " to " + 0);
							stage.setStageOrder(new Long(0L));
						} else {
							RoadUpgradeAction3026.LOGGER.info("        3026 stage " + stage.getStageId() + " changed " + stage.getStageOrder() + " to " + nextOrder);
							stage.setStageOrder(new Long(nextOrder));
							nextOrder += 1L;
						}
					}
				}
			}
		});

		// The collector comes from the persistence template's invoke; the callback itself adds no
		// messages.
		LOGGER.info("Upgrade 3026 end : " + messageCollector);
		return messageCollector;
	}

	/**
	 * Build number reported through getBuildNumber.
	 */
	private Integer _buildNumber = new Integer(3026);
	private static final Logger LOGGER = Logger.getLogger(RoadUpgradeAction3026.class);
}
