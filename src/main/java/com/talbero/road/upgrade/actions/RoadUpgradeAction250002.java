/*
 * Loads every GateLaneDeprecated entity, obsolete ones included, and sets its status in two
 * passes. The first pass clears every status and flushes, so the database holds null statuses
 * before any new value is given. The second pass sets each lane to OPEN, or to CLOSED when its
 * closed flag is TRUE.
 */
package com.talbero.road.upgrade.actions;

import com.talbero.argo.business.atoms.LaneStatusEnum;
import com.talbero.framework.business.Roastery;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.portal.QueryUtils;
import com.talbero.framework.portal.query.DomainQuery;
import com.talbero.framework.portal.query.ObsoletableFilterFactory;
import com.talbero.framework.util.time.CodeTimer;
import com.talbero.road.business.model.GateLaneDeprecated;

import java.util.List;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

public class RoadUpgradeAction250002 extends AbstractRoadUpgradeAction {

    private static final Logger LOGGER = Logger.getLogger(RoadUpgradeAction250002.class);
    private static final Integer BUILD_NUMBER = 250002;

    @Override
    protected void doUpgrade() {
        LOGGER.info(" :Upgrade ROAD " + BUILD_NUMBER + " begin: ");
        CodeTimer ct = new CodeTimer(LOGGER, Level.INFO);
        DomainQuery dq = QueryUtils.createDomainQuery("GateLaneDeprecated");
        dq.setFilter(ObsoletableFilterFactory.createShowAllFilter());
        Roastery.getHibernateApi();
        List<GateLaneDeprecated> lanes = (List<GateLaneDeprecated>) HibernateApi.getInstance().findEntitiesByDomainQuery(dq);
        for(GateLaneDeprecated lane : lanes){
            lane.setDprlaneStatus(null);
        }
        // Comes between the two loops so the null statuses are written out before the new enum
        // values are set on the same entities.
        Roastery.getHibernateApi().flush();

        for(GateLaneDeprecated lane : lanes){
            lane.setDprlaneStatus(LaneStatusEnum.OPEN);
            // Only Boolean.TRUE gives CLOSED; a null or FALSE closed flag leaves the OPEN set on
            // the line above.
            if(Boolean.TRUE.equals(lane.getDprlaneIsClosed())){
                lane.setDprlaneStatus(LaneStatusEnum.CLOSED);
            }
        }
        ct.report("upgradeTask: " + getClass().getSimpleName() + ": completed...");
        LOGGER.info(" :Upgrade ROAD " + BUILD_NUMBER + " end: ");
    }
}
