/*
 * Migrates gate business tasks inside a persistence callback run with the system user context. It
 * loads every GateBizTask whose id is one of three reject-hold ids. The container equipment hold
 * task is renamed to RejectUnitServiceRules, and the accessory and goods hold tasks are deleted.
 * The message collector returned by the template's invoke is logged and handed back to the caller.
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

public class RoadUpgradeAction4075 extends AbstractUpgradeAction {

    public Integer getBuildNumber() {
        return _buildNumber;
    }


    public MessageCollector upgradeTask() {
        PersistenceTemplate cb = new PersistenceTemplate(UserContextUtils.getSystemUserContext());
        MessageCollector messageCollector = (MessageCollector) cb.invoke(new CarinaPersistenceCallback() {
            protected void doInTransaction() {

                /**
                 * Need to perform a DomainQuery to pull Tasks and remove them.
                 */
                DomainQuery dq = QueryUtils.createDomainQuery("GateBizTask");
                // The in-predicate limits the query to the three ids that the loop below handles,
                // so no other task reaches the branches.
                dq.addDqPredicate(PredicateFactory.in(RoadField.BIZTASK_ID, new String[]{"RejectContainerEquipmentHold", "RejectAccessoryEquipmentHold",  "RejectContainerGoodsHold"}));
                List tasks = HibernateApi.getInstance().findEntitiesByDomainQuery(dq);

                // A null result skips the loop entirely, and an empty list simply runs no
                // iterations.
                if (tasks != null){
                    for (int i = 0; i < tasks.size(); i++){
                        GateBizTask task = (GateBizTask) tasks.get(i);
                        // For this id the task entity is kept and only its id and description are
                        // overwritten, whereas tasks with the other two ids are removed outright.
                        if (task.compareTaskId("RejectContainerEquipmentHold")){
                            // Changing over to use the RejectUnitServiceRules Task
                            task.setBiztaskId("RejectUnitServiceRules");
                            task.setBiztaskDescription("RejectUnitServiceRules");
                        } else if (task.compareTaskId("RejectAccessoryEquipmentHold")){
                            // Deletion uses getHibernateApi() from inside the same callback that
                            // performs the rename.
                            getHibernateApi().delete(task);

                        } else if (task.compareTaskId("RejectContainerGoodsHold")) {
                            getHibernateApi().delete(task);
                        }
                    }
                }
            }});

        LOGGER.info("At the end of upgrade action 4075 : " + messageCollector);
        return messageCollector;
    }

    private Integer _buildNumber = new Integer(4075);
    private static final Logger LOGGER = Logger.getLogger(RoadUpgradeAction4075.class);

}
