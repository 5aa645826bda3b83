/*
 * Sets the hold-truck flag on the gate failure truck action, once for each operator. upgradeTask
 * reads every operator key under the global system context. It then runs doUpgradeForScope in an
 * operator-scoped transaction for each operator and gathers each transaction's messages into the
 * one collector it returns.
 */
package com.talbero.road.upgrade.actions;

import com.talbero.argo.ContextHelper;
import com.talbero.argo.business.atoms.ScopeEnum;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.persistence.SystemRuntimeException;
import com.talbero.framework.persistence.hibernate.CarinaPersistenceCallback;
import com.talbero.framework.persistence.hibernate.PersistenceTemplate;
import com.talbero.framework.portal.QueryUtils;
import com.talbero.framework.portal.context.UserContextUtils;
import com.talbero.framework.portal.query.DomainQuery;
import com.talbero.framework.util.internationalization.UserMessage;
import com.talbero.framework.util.message.MessageCollector;
import com.talbero.framework.util.message.MessageCollectorFactory;
import com.talbero.road.business.atoms.TruckActionEnum;
import com.talbero.road.business.model.TruckAction;
import com.talbero.road.portal.GateConfigurationParameterConstants;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.log4j.Logger;

/**
 * RoadUpgradeAction250018
 * 
 * Set hold truck flag on gate failure actions
 * 
 * 250018
 * 
 * 
 */
public class RoadUpgradeAction250018 extends AbstractRoadUpgradeAction implements GateConfigurationParameterConstants {
    
	
	@Override
	public Integer getBuildNumber() {
		return BUILD_NUMBER;
	}

	@Override
	public MessageCollector upgradeTask() {
        LOGGER.warn("Starting " + getClassName());
        // Gathers the messages from every operator's transaction; it stays empty if there are no
        // operators.
        final MessageCollector mc = MessageCollectorFactory.createMessageCollector();
        
        List<Serializable> oprGkeyList = getScopeGkeys("Operator");
        for (Serializable oprGkey : oprGkeyList) {
            // Each operator gets its own system context, so the lookup in doUpgradeForScope runs
            // once per operator scope.
            PersistenceTemplate ptOperator = new PersistenceTemplate(ContextHelper.getSystemUserContextForScope(ScopeEnum.OPERATOR, oprGkey));
            MessageCollector mcScoped = ptOperator.invoke(new CarinaPersistenceCallback() {
            	@Override
            	protected void doInTransaction() {
            		doUpgradeForScope();
            	}
            });
            for (UserMessage um: mcScoped.getMessages()) {
            	mc.appendMessage(um);
            }
            
        }
        LOGGER.warn(getClassName() + " finished");
        return mc;
    }
	
    /**
     * Reads all primary keys of the named entity type under the unscoped system context; the list
     * is filled in the callback and returned after invoke completes.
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
	 * Direct calls are refused; the flag is only set through upgradeTask's per-operator
	 * transactions.
	 */
	@Override
	public void doUpgrade() {
		throw new SystemRuntimeException(
				"Upgrade can only be called with facility context");
	}
    
	/**
	 * Must run inside a transaction. The action is looked up by the gate failure enum key, and if
	 * none is found in this scope nothing changes. The flag is set on the loaded entity with no
	 * explicit save, relying on the surrounding transaction. Running it again leaves the flag
	 * true.
	 */
	protected void doUpgradeForScope() {
		TruckAction trkact = TruckAction.findById(TruckActionEnum.GATE_FAILURE.getKey());
	    if (trkact != null) {
	    	trkact.setTrkactHoldTruck(true);
	    }
	}
	
	private static final Logger LOGGER = Logger.getLogger(RoadUpgradeAction250018.class);
    private static final Integer BUILD_NUMBER = 250018;
}
