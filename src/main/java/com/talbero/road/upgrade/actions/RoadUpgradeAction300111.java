/*
 * Renames the gate business task RejectDriverHasOtherActiveTruckVisit to
 * RejectGosTvKeyMismatchForDriver and sets its description to the new id as well. All of this
 * happens in one system-context transaction.
 */
package com.talbero.road.upgrade.actions;

import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.persistence.hibernate.CarinaPersistenceCallback;
import com.talbero.framework.persistence.hibernate.PersistenceTemplate;
import com.talbero.framework.portal.QueryUtils;
import com.talbero.framework.portal.context.UserContextUtils;
import com.talbero.framework.portal.query.DomainQuery;
import com.talbero.framework.portal.query.PredicateFactory;
import com.talbero.framework.upgrade.AbstractUpgradeAction;
import com.talbero.framework.util.message.MessageCollector;
import com.talbero.road.RoadField;
import com.talbero.road.business.model.GateBizTask;

import java.util.List;

import org.apache.log4j.Logger;

public class RoadUpgradeAction300111 extends AbstractUpgradeAction {

	/**
	 * Reads the instance field set at construction.
	 */
	public Integer getBuildNumber() {
		return _buildNumber;
	}

	public MessageCollector upgradeTask() {
		LOGGER.info("Upgrade action 300111 begin");
		PersistenceTemplate cb = new PersistenceTemplate(UserContextUtils.getSystemUserContext());
		MessageCollector messageCollector = cb.invoke(new CarinaPersistenceCallback() {

			protected void doInTransaction() {
				DomainQuery dq = QueryUtils.createDomainQuery("GateBizTask");
				// The query already filters on the old id, and compareTaskId checks it again
				// before each rename.
				dq.addDqPredicate(PredicateFactory.in(RoadField.BIZTASK_ID, new String[] { "RejectDriverHasOtherActiveTruckVisit" }));
				List tasks = HibernateApi.getInstance().findEntitiesByDomainQuery(dq);
				if (tasks != null) {
					for (int i = 0; i < tasks.size(); i++) {
						GateBizTask task = (GateBizTask) tasks.get(i);
						if (task.compareTaskId("RejectDriverHasOtherActiveTruckVisit")) {
							task.setBiztaskId("RejectGosTvKeyMismatchForDriver");
							task.setBiztaskDescription("RejectGosTvKeyMismatchForDriver");
						}
					}
				}
			}
		});
		// The transaction's messages are logged and also returned to the caller.
		LOGGER.info("At the end of upgrade action 300111 : " + messageCollector);

		return messageCollector;
	}

	private Integer _buildNumber = new Integer(300111);
	private static final Logger LOGGER = Logger.getLogger(RoadUpgradeAction300111.class);
}
