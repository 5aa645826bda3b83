/*
 * Rewrites stored query metadata that refers to the field path "laneGate" so it uses "gatelnGate"
 * instead. This covers the ordering string of each saved query and the metafield of each saved
 * predicate.
 */
package com.talbero.road.upgrade.actions;

import java.util.List;

import com.talbero.framework.SimpleSavedQueryField;
import com.talbero.framework.business.Roastery;
import com.talbero.framework.portal.QueryUtils;
import com.talbero.framework.portal.query.DomainQuery;
import com.talbero.framework.query.business.SavedPredicate;
import com.talbero.framework.query.business.SimpleSavedQuery;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;

public class RoadUpgradeAction300112 extends AbstractRoadUpgradeAction {


	@Override
	protected void doUpgrade() {
		DomainQuery dq = QueryUtils.createDomainQuery("SimpleSavedQuery");
		for (SimpleSavedQuery qry : (List<SimpleSavedQuery>) Roastery.getHibernateApi().findEntitiesByDomainQuery(dq)) {
			String oldRef = qry.getFieldString(SimpleSavedQueryField.QUERY_ORDERING);
			// Null strings and strings without "laneGate" are left untouched.
			if(oldRef != null && oldRef.contains("laneGate")) {
				// Every occurrence is replaced, so "laneGate.gateId" becomes "gatelnGate.gateId".
				String newRef = StringUtils.replace(oldRef, "laneGate", "gatelnGate");
				qry.setFieldValue(SimpleSavedQueryField.QUERY_ORDERING, newRef);
			}
		}

		DomainQuery dq2 = QueryUtils.createDomainQuery("SavedPredicate");
		for (SavedPredicate prdct : (List<SavedPredicate>) Roastery.getHibernateApi().findEntitiesByDomainQuery(dq2)) {
			String oldRef = prdct.getPrdctMetafield();
			if(oldRef != null && oldRef.contains("laneGate")) {
				String newRef = StringUtils.replace(oldRef, "laneGate", "gatelnGate");
				// The predicate is updated through the PRDCT_METAFIELD constant of
				// SimpleSavedQueryField.
				prdct.setFieldValue(SimpleSavedQueryField.PRDCT_METAFIELD, newRef);
			}
		}

	}

	private static final Logger LOGGER = Logger.getLogger(RoadUpgradeAction300112.class);


}
