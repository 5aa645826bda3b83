/*
 * Renames a gate business task on every truck visit type whose stage type is IN. For each such
 * type, any task whose id matches TASK_ID, ignoring case, gets " (validation)" appended to its id
 * and its description is set to the same text. The task array is written back only for types where
 * a task changed. The work is timed with a CodeTimer and bracketed by begin and end log lines.
 */
package com.talbero.road.upgrade.actions;

import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.portal.QueryUtils;
import com.talbero.framework.portal.query.DomainQuery;
import com.talbero.framework.portal.query.PredicateFactory;
import com.talbero.framework.util.ValueHolder;
import com.talbero.framework.util.ValueObject;
import com.talbero.framework.util.time.CodeTimer;
import com.talbero.road.RoadField;
import com.talbero.road.business.api.RoadCompoundField;
import com.talbero.road.business.atoms.GateStageTypeEnum;
import com.talbero.road.business.model.GateStageTruckVisitType;
import com.talbero.road.portal.GateConfigurationParameterConstants;

import java.util.List;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

public class RoadUpgradeAction300113 extends AbstractRoadUpgradeAction implements GateConfigurationParameterConstants {

	/* (non-Javadoc)
	 * @see com.talbero.road.upgrade.actions.AbstractRoadUpgradeAction#doUpgrade()
	 */
	@Override
	protected void doUpgrade() {
		LOGGER.info(" :Upgrade " + BUILD_NUMBER + " begin: ");

		CodeTimer ct = new CodeTimer(LOGGER, Level.INFO);

		// The in-predicate holds one value, so only truck visit types of stage type IN are loaded.
		DomainQuery dq = QueryUtils.createDomainQuery("GateStageTruckVisitType")
			.addDqPredicate(PredicateFactory.in(RoadCompoundField.TV_TYPE_STAGE_TYPE, new Object[]{GateStageTypeEnum.IN} ));

		List<GateStageTruckVisitType> truckVisitTypes = (List<GateStageTruckVisitType>)HibernateApi.getInstance().findEntitiesByDomainQuery(dq);

		for (GateStageTruckVisitType tvType : truckVisitTypes) {
			ValueHolder[] bizTasks = tvType.getGateBizTasks();
			// A null task array is treated as empty, so the loop does nothing and the type is not
			// written back.
			if (bizTasks == null) {
				bizTasks = new ValueHolder[0];
			}

			Boolean updateTasks = false;
			for (int i = 0; i < bizTasks.length; i++) {
				// Each element is cast to ValueObject and edited in place, so the same array
				// carries the change into setGateBizTasks.
				ValueObject bizTaskVao = (ValueObject )bizTasks[i];
				String bizTaskId = (String )bizTaskVao.getFieldValue(RoadField.BIZTASK_ID);
				// Example: "assignScannedContainerNbrsToAppointments" matches and becomes
				// "assignScannedContainerNbrsToAppointments (validation)", keeping its own casing.
				// Once renamed it no longer equals TASK_ID, so a second run changes nothing.
				if (bizTaskId != null && bizTaskId.equalsIgnoreCase(TASK_ID)) {
					updateTasks = true;
					bizTaskVao.setFieldValue(RoadField.BIZTASK_ID, bizTaskId + " (validation)");
					// The description is built from the old id, not from the old description.
					bizTaskVao.setFieldValue(RoadField.BIZTASK_DESCRIPTION, bizTaskId + " (validation)");
				}
			}
			// The setter is called only when at least one task was renamed.
			if (updateTasks) {
				tvType.setGateBizTasks(bizTasks);	
			}
		}

		ct.report("upgradeTask: RoadUpgradeAction300113: completed...");
		LOGGER.info(" :Upgrade " + BUILD_NUMBER + " end: ");
	}
	
	private static final Logger LOGGER = Logger.getLogger(RoadUpgradeAction300113.class);

	private static final String TASK_ID = "AssignScannedContainerNbrsToAppointments";

	private static final Integer BUILD_NUMBER	= 300113;

}
