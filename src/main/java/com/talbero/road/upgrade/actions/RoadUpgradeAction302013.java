/*
 * Copies each GateApptYardBlockQuota's yard block abnName into its yard block name field and saves
 * each quota with saveOrUpdate. The run is timed with a CodeTimer and logged at start and end.
 */
package com.talbero.road.upgrade.actions;

import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.metafields.MetafieldIdFactory;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.portal.QueryUtils;
import com.talbero.framework.portal.query.DomainQuery;
import com.talbero.framework.util.time.CodeTimer;
import com.talbero.road.RoadApptsField;
import com.talbero.road.business.appointment.model.GateApptYardBlockQuota;

import java.util.List;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

public class RoadUpgradeAction302013 extends AbstractRoadUpgradeAction {

	@Override
	protected void doUpgrade() {
		LOGGER.info(" :Upgrade " + BUILD_NUMBER + " begin: ");

		CodeTimer ct = new CodeTimer(LOGGER, Level.INFO);

		// The query selects only the gkey field, but findEntitiesByDomainQuery returns the quota
		// entities themselves.
		DomainQuery dq = QueryUtils.createDomainQuery("GateApptYardBlockQuota").addDqField(RoadApptsField.GAPPTYBQ_GKEY);
		List<GateApptYardBlockQuota> gateApptYardBlockQuotas =
				(List<GateApptYardBlockQuota>) HibernateApi.getInstance().findEntitiesByDomainQuery(dq);

		for (GateApptYardBlockQuota quota : gateApptYardBlockQuotas) {
			// Each quota must have a yard block: getAbnName is called on the result of
			// getGapptybqYrdBlock without a null check.
			quota.setFieldValue(RoadApptsField.GAPPTYBQ_YARD_BLOCK_NAME, quota.getGapptybqYrdBlock().getAbnName());
			// Each quota is saved on its own right after its name is set.
			HibernateApi.getInstance().saveOrUpdate(quota);
		}

		ct.report("upgradeTask: RoadUpgradeAction302013: completed...");
		LOGGER.info(" :Upgrade " + BUILD_NUMBER + " end: ");

	}
	/**
	 * Compound metafield id that reaches the yard block's abnName through GAPPTYBQ_YRD_BLOCK.
	 */
	public static MetafieldId GAPPTYBQ_YRD_BLOCK_NAME = MetafieldIdFactory.getCompoundMetafieldId(RoadApptsField.GAPPTYBQ_YRD_BLOCK, MetafieldIdFactory.valueOf("abnName"));

	private static final Logger LOGGER = Logger.getLogger(RoadUpgradeAction302013.class);
	private static final Integer BUILD_NUMBER = 302013;
}
