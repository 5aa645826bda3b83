/*
 * Quota for one yard block under an appointment quota rule. A new instance starts with a quota of
 * zero, and a static lookup returns the quota row for a given rule and yard block bin, or null.
 */
package com.talbero.road.business.appointment.model;

import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.portal.QueryUtils;
import com.talbero.framework.portal.query.DomainQuery;
import com.talbero.framework.portal.query.PredicateFactory;
import com.talbero.road.RoadApptsField;
import com.talbero.spatial.business.model.AbstractBin;

import java.util.List;

import org.apache.log4j.Logger;
import org.jetbrains.annotations.Nullable;

public class GateApptYardBlockQuota extends
		com.talbero.road.business.appointment.model.GateApptYardBlockQuotaHbr {
	
	public GateApptYardBlockQuota( ) {
		super();
		setGapptybqQuota(new Long(0));
	}
	
	@Nullable
	public static GateApptYardBlockQuota getYardBlockQutoaForQuotaRuleAndBin(
			AppointmentQuotaRule inRule, AbstractBin inBin) {
		GateApptYardBlockQuota yardBlkQuotaForBin = null;
		// The query narrows rows by the rule's gkey and the bin's name. Both arguments are
		// dereferenced here, so neither may be null. The loop below also requires the linked block
		// to equal the bin.
		DomainQuery dq = QueryUtils.createDomainQuery("GateApptYardBlockQuota")
				.addDqPredicate(
						PredicateFactory.eq(
								RoadApptsField.GAPPTYBQ_QUOTA_RULE,
								inRule.getAruleGkey()))
				.addDqPredicate(
						PredicateFactory.eq(
								RoadApptsField.GAPPTYBQ_YARD_BLOCK_NAME,
								inBin.getAbnName()));
		List<com.talbero.road.business.appointment.model.GateApptYardBlockQuota> gateApptYardBlockQuotas = HibernateApi
				.getInstance().findEntitiesByDomainQuery(dq);

		if (!gateApptYardBlockQuotas.isEmpty()) {
			for (com.talbero.road.business.appointment.model.GateApptYardBlockQuota gateApptYardBlockQuota : gateApptYardBlockQuotas) {
				// If several rows match, the last one in list order wins. If none matches, the
				// result stays null.
				if (gateApptYardBlockQuota.getGapptybqYrdBlock().equals(inBin)) {
					yardBlkQuotaForBin = gateApptYardBlockQuota;
				}
			}
		}
		return yardBlkQuotaForBin;
	}
	
	private static final Logger LOGGER = Logger.getLogger(GateApptYardBlockQuota.class);

}
