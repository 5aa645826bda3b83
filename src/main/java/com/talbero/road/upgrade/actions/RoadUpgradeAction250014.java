/*
 * Repoints gate business tasks away from obsolete truck actions and then deletes those actions,
 * once for each operator. upgradeTask reads every operator key under the global system context.
 * For each operator it runs doUpgradeForScope in one operator-scoped transaction, which walks
 * every gate configuration, stage and task, swaps obsolete actions through setActiveActionForTask,
 * and collects obsolete action keys into a list the caller owns. After that transaction returns,
 * each collected action is loaded and deleted in a transaction of its own under the same operator
 * context.
 */
package com.talbero.road.upgrade.actions;

import com.talbero.argo.ContextHelper;
import com.talbero.argo.business.atoms.ScopeEnum;
import com.talbero.framework.business.Roastery;
import com.talbero.framework.business.atoms.LifeCycleStateEnum;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.persistence.SystemRuntimeException;
import com.talbero.framework.persistence.hibernate.CarinaPersistenceCallback;
import com.talbero.framework.persistence.hibernate.PersistenceTemplate;
import com.talbero.framework.portal.QueryUtils;
import com.talbero.framework.portal.context.UserContextUtils;
import com.talbero.framework.portal.query.DomainQuery;
import com.talbero.framework.portal.query.PredicateFactory;
import com.talbero.framework.util.internationalization.UserMessage;
import com.talbero.framework.util.message.MessageCollector;
import com.talbero.framework.util.message.MessageCollectorFactory;
import com.talbero.road.RoadField;
import com.talbero.road.business.model.GateBizTask;
import com.talbero.road.business.model.GateConfigStage;
import com.talbero.road.business.model.GateConfiguration;
import com.talbero.road.business.model.GateStageTranType;
import com.talbero.road.business.model.GateStageTruckVisitType;
import com.talbero.road.business.model.TruckAction;
import com.talbero.road.portal.GateConfigurationParameterConstants;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;

import org.apache.log4j.Logger;

/**
 * RoadUpgradeAction250014
 * 
 * Point gate tasks at the active truck actions instead of obsolete ones,
 * then delete the obsolete truck actions
 */
public class RoadUpgradeAction250014 extends AbstractRoadUpgradeAction implements GateConfigurationParameterConstants {
    
	
	@Override
	public Integer getBuildNumber() {
		return BUILD_NUMBER;
	}

	@Override
	public MessageCollector upgradeTask() {
        LOGGER.info("Starting " + getClassName());
        // Gathers the messages from every operator's transaction and is returned once all
        // operators are processed.
        final MessageCollector mc = MessageCollectorFactory.createMessageCollector();
        
        // If no operators are found, the loop never runs and an empty collector is returned.
        List<Serializable> oprGkeyList = getScopeGkeys("Operator");
        for (Serializable oprGkey : oprGkeyList) {
            LOGGER.info("Operator: " + oprGkey);
            // Runs the callbacks under a system user context scoped to this operator;
            // doUpgradeForScope filters gate configurations by the thread's operator key.
            PersistenceTemplate ptOperator = new PersistenceTemplate(ContextHelper.getSystemUserContextForScope(ScopeEnum.OPERATOR, oprGkey));
            // Created outside the callback and declared final so the anonymous callback can fill
            // it and the delete loop can read it after the transaction returns; a fresh list per
            // operator keeps one operator's keys out of the next.
            final List<Serializable> obsTrkactGkeys = new ArrayList<Serializable>();
            MessageCollector mcScoped = ptOperator.invoke(new CarinaPersistenceCallback() {
            	@Override
            	protected void doInTransaction() {
            		doUpgradeForScope(obsTrkactGkeys);
            	}
            });
            // Copies this operator's messages into the overall collector so the caller sees the
            // results for every operator.
            for (UserMessage um: mcScoped.getMessages()) {
            	mc.appendMessage(um);
            }
            
            LOGGER.info("Deleting obsolete truck actions");
            // Deletion starts only after the task update transaction has finished, so tasks are
            // repointed first; each action is deleted in a separate transaction.
            for (Serializable trkactGkey: obsTrkactGkeys) {
            	ptOperator.invoke(new CarinaPersistenceCallback() {
                	@Override
                	protected void doInTransaction() {
                      	//Load and delete obsolete truck action
                    	TruckAction trkact = (TruckAction) Roastery.getHibernateApi().load(TruckAction.class, trkactGkey);
                    	Roastery.getHibernateApi().delete(trkact, true);
                	}
                });
            }
            LOGGER.info("Deleted obsolete truck actions");
        }
        LOGGER.info(getClassName() + " finished");
        return mc;
    }
	
    /**
     * Returns the primary keys of every entity of the named type, read under the unscoped system
     * user context; the list is filled inside the callback, so it is final and returned after
     * invoke completes.
     */
    private List<Serializable> getScopeGkeys(final String inScopeEntity) {
        final List<Serializable> gkeyList = new ArrayList<Serializable>();
        PersistenceTemplate ptGlobal = new PersistenceTemplate(UserContextUtils.getSystemUserContext());
        ptGlobal.invoke(new CarinaPersistenceCallback() {
            @Override
            protected void doInTransaction() {
                DomainQuery dq = QueryUtils.createDomainQuery(inScopeEntity);
                gkeyList.addAll(Arrays.asList(HibernateApi.getInstance().findPrimaryKeysByDomainQuery(dq)));
            }
        });
        return gkeyList;
    }

	/**
	 * Direct calls are refused; the work runs only through upgradeTask, which supplies an
	 * operator-scoped context.
	 */
	@Override
	public void doUpgrade() {
		throw new SystemRuntimeException(
				"Upgrade can only be called with facility context");
	}
    
	/**
	 * Must run inside a transaction with an operator context. Tasks are updated in place, while
	 * obsolete action keys are only appended to inObsTrkactGkeys and are deleted later by the
	 * caller.
	 */
	@SuppressWarnings("unchecked")
	protected void doUpgradeForScope(final List<Serializable> inObsTrkactGkeys) {
		LOGGER.info("Starting truck action updates");
		
		//Correct any tasks running against non-active actions
		//All the GateBizTasks associated with this operator
	    DomainQuery dqConfig = 
	    	QueryUtils.createDomainQuery("GateConfiguration")
	    		.addDqPredicate(PredicateFactory.eq(RoadField.GATE_CONFIG_OPERATOR,
	    				ContextHelper.getThreadOperatorKey()));
	    List<GateConfiguration> gateConfigs =  HibernateApi.getInstance().findEntitiesByDomainQuery(dqConfig);
	    
	    //Config count
	    LOGGER.info("configs: " + gateConfigs.size());
	    
	    for (GateConfiguration config: gateConfigs) {
	    	LOGGER.info("config: " + config.getGateConfigId());
	    	Set<GateConfigStage> stages = config.getGateConfigStages();
	    	
	    	//Stage count
	    	LOGGER.info("stages: " + stages.size());
	    	for (GateConfigStage stage: stages) {
	    		GateStageTruckVisitType stageTvConfig = stage.getStageTruckVisitConfiguration();
	    		// Stages without a truck visit configuration are skipped here; their transaction
	    		// type configurations are still processed below.
	    		if (stageTvConfig != null) {
    				Set<GateBizTask> tasks = stageTvConfig.getBasetypeBizTasks();
    				for (GateBizTask task: tasks) {		
    			    	//Correct inactive actions for the task
    					setActiveActionForTask(task);
    				}
	    		}
		    	Set<GateStageTranType> stageTts = stage.getStageTransactions();
	    		for (GateStageTranType stageTtConfig: stageTts) {
    				Set<GateBizTask> tasks = stageTtConfig.getBasetypeBizTasks();
    				for (GateBizTask task: tasks) {		
    			    	//Correct inactive actions for the task
    					setActiveActionForTask(task);
    				}
	    		}
	    	}
	    }
	    
	    
	    //Obsolete truck actions, deleted later in their own transactions
	    DomainQuery dq = 
    	QueryUtils.createDomainQuery("TruckAction");
	    // Selects the same OBSOLETE life-cycle state that setActiveActionForTask tests for.
	    dq.addDqPredicate(PredicateFactory.eq(RoadField.TRKACT_LIFE_CYCLE_STATE,
			LifeCycleStateEnum.OBSOLETE));

	    inObsTrkactGkeys.addAll(Arrays.asList(HibernateApi.getInstance().findPrimaryKeysByDomainQuery(dq)));
	}
    
    /**
     * If the task's truck action is obsolete, replace it with the truck action currently found under the same id.
     * @param inTask
     */
    private void setActiveActionForTask(GateBizTask inTask) {
		// Tasks with no truck action key are left unchanged.
		Long trkactGkey = inTask.getTruckActionGkey();
    	if (trkactGkey != null) {
        	TruckAction trkact = (TruckAction)Roastery.getHibernateApi().load(TruckAction.class, trkactGkey);
        	if (LifeCycleStateEnum.OBSOLETE.equals(trkact.getLifeCycleState())) {
	    		// Looks up a replacement by the obsolete action's id; actions in any other state
	    		// keep their current reference.
	    		TruckAction trkactActive = TruckAction.findById(trkact.getTrkactId());
	    		inTask.setBiztaskTruckActionOnFail(trkactActive);
        	}
    	}
    }
    
	private static final Logger LOGGER = Logger.getLogger(RoadUpgradeAction250014.class);
    /**
     * Build number returned by getBuildNumber.
     */
    private static final Integer BUILD_NUMBER = 250014;
	
}
