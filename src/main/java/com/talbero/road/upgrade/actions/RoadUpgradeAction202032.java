/*
 * Rewrites every gate business task's id so that its first character is upper case, saving each
 * task back through Hibernate. The logger is held at INFO while the loop runs and its previous
 * level is set back afterwards.
 */
package com.talbero.road.upgrade.actions;

import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.portal.QueryUtils;
import com.talbero.framework.portal.query.DomainQuery;
import com.talbero.road.business.model.GateBizTask;

import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Level;

/*****
 *
 * This upgrade action updates the taskId column in the road_gate_biz_task table to capitalize its first character.
 *
 */
 

public class RoadUpgradeAction202032 extends AbstractRoadUpgradeAction {
	
	@Override
    protected void doUpgrade() {
        Level previousLevel = LOGGER.getLevel();
        LOGGER.setLevel(Level.INFO);
        
        LOGGER.info("RoadUpgradeAction202032: update the taskId to capitalize its first character in road_gate_biz_task");

        // Loads every GateBizTask with no filter, so ids that already start in upper case are
        // saved again unchanged.
        List<GateBizTask> gateBizTasks = getAllBizTasks();
        for (GateBizTask task : gateBizTasks) {
         	// Null list entries are skipped.
         	if(task != null) {
         		// For example, "assignExchangeLane" becomes "AssignExchangeLane". Only the first
         		// character changes, and a null id stays null.
         		String validTaskId = StringUtils.capitalize(task.getBiztaskId());

         		task.setBiztaskId(validTaskId);
         		HibernateApi.getInstance().save(task);
         	}
 		}

 		LOGGER.info("RoadUpgradeAction202032: successfully updated the taskId");
        // Reached only when the loop completes.
        LOGGER.setLevel(previousLevel);
    }
	
    private List<GateBizTask> getAllBizTasks() {
        DomainQuery dqGateBizTask = QueryUtils.createDomainQuery("GateBizTask");
        return HibernateApi.getInstance().findEntitiesByDomainQuery(dqGateBizTask);
    }

}
