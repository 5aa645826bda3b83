/*
 * First a SQL update sets status to 'OPEN' on every road_gate_lanes row whose status is not
 * 'CLOSED'. Then every GateLaneDeprecated entity is loaded, obsolete ones included, and its lane
 * status key is copied into the truck status. The SQL update runs before the entities are queried.
 */
package com.talbero.road.upgrade.actions;

import com.talbero.argo.business.atoms.LaneTruckStatusEnum;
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

public class RoadUpgradeAction250001 extends AbstractRoadUpgradeAction {

    private static final Logger LOGGER = Logger.getLogger(RoadUpgradeAction250001.class);
    private static final Integer BUILD_NUMBER = 250001;

    @Override
    protected void doUpgrade() {
        LOGGER.info(" :Upgrade ROAD " + BUILD_NUMBER + " begin: ");
        CodeTimer ct = new CodeTimer(LOGGER, Level.INFO);
        
        // In SQL a NULL status fails the <> test, so rows with no status are not set to OPEN and
        // keep NULL.
        String updateQueryString = "update road_gate_lanes set status = 'OPEN' where status <> 'CLOSED'";
        _dbHelper.updateForObject(updateQueryString);
        DomainQuery dq = QueryUtils.createDomainQuery("GateLaneDeprecated");
        // With the show-all filter, obsolete lanes are also loaded and updated.
        dq.setFilter(ObsoletableFilterFactory.createShowAllFilter());
        Roastery.getHibernateApi();
        List<GateLaneDeprecated> lanes = (List<GateLaneDeprecated>) HibernateApi.getInstance().findEntitiesByDomainQuery(dq);
        for(GateLaneDeprecated lane : lanes){
            // A lane that has a status gets the truck status enum with the same key, for example
            // OPEN leads to getEnum("OPEN").
            if(lane.getDprlaneStatus() != null){
                String laneTruckStatus = lane.getDprlaneStatus().getKey();
                if(laneTruckStatus != null){
                    lane.setDprlaneTruckStatus(LaneTruckStatusEnum.getEnum(laneTruckStatus));
                }
            } else {
                // A lane with no status, such as a row left NULL by the update above, gets EMPTY
                // as its truck status.
                lane.setDprlaneTruckStatus(LaneTruckStatusEnum.EMPTY);
            }
        }
        ct.report("upgradeTask: " + getClass().getSimpleName() + ": completed...");
        LOGGER.info(" :Upgrade ROAD " + BUILD_NUMBER + " end: ");
    }
}
