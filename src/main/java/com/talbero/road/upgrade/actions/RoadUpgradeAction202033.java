/*
 * Renames gate business tasks with the id "RejectAppointmentForDifferentDriver" to
 * "RejectAppointmentNotMatchingTVAppointmentDriver" and sets their description to the same text.
 * The query and the edits run inside one system-user persistence transaction. The collector
 * returned by that transaction is logged and returned as the action's result.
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

/*****
 *
 * This upgrade action goes through all the GateBizTasks that contain task id : "RejectAppointmentForDifferentDriver"
 * It will change the task id & task description to the "RejectAppointmentNotMatchingTVAppointmentDriver"
 *
 */
 

public class RoadUpgradeAction202033 extends AbstractUpgradeAction {

    private Integer _buildNumber = new Integer(202033);
    private static final Logger LOGGER = Logger.getLogger(RoadUpgradeAction202033.class);
    
    public Integer getBuildNumber() {
 		return _buildNumber;
 	}
    
    /**
     * Checks all the GateBizTasks and change the task id for all the tasks with the id : "RejectAppointmentForDifferentDriver".
     */
    
    public MessageCollector upgradeTask() {

        PersistenceTemplate cb = new PersistenceTemplate(UserContextUtils.getSystemUserContext());
        MessageCollector messageCollector = cb.invoke(new CarinaPersistenceCallback() {

            protected void doInTransaction() {

                DomainQuery dq = QueryUtils.createDomainQuery("GateBizTask");
                
                String [] taskIds = {"RejectAppointmentForDifferentDriver"};
                // The IN predicate limits the query to the one old id, so tasks with any other id
                // are never loaded.
                dq.addDqPredicate(PredicateFactory.in(RoadField.BIZTASK_ID,taskIds));
                
                List tasks = HibernateApi.getInstance().findEntitiesByDomainQuery(dq);
                // A null result is treated as no matching tasks.
                if (tasks != null) {
                	for(int i = 0; i < tasks.size(); i++){
                			
                		GateBizTask task = (GateBizTask) tasks.get(i);
                		// Checks the id again on each loaded task before changing it; only tasks
                		// that pass are modified.
                		if(task.compareTaskId("RejectAppointmentForDifferentDriver")) {
                			task.setBiztaskId("RejectAppointmentNotMatchingTVAppointmentDriver");
                			// The description is overwritten with the new id text, replacing
                			// whatever description the task had before.
                			task.setBiztaskDescription("RejectAppointmentNotMatchingTVAppointmentDriver");
                		}
                			
                	}
                }
            }
        });
		
        // Logged whether or not the transaction reported problems.
        LOGGER.info("At the end of upgrade action 202033 : " + messageCollector);
        return messageCollector;

    }
    
}
