/*
 * Gate task that, for a whole truck visit, adds one to the trip count of each distinct pooled
 * chassis used by the visit's transactions. It first gathers the chassis and keeps only the pooled
 * ones without duplicates. It then increments each chassis's equipment state for the complex
 * operator.
 */
package com.talbero.road.business.adaptor.chassis;

import com.talbero.argo.ContextHelper;
import com.talbero.argo.business.model.Complex;
import com.talbero.argo.business.reference.Chassis;
import com.talbero.argo.business.reference.ScopedBizUnit;
import com.talbero.framework.business.Roastery;
import com.talbero.inventory.business.api.PoolFinder;
import com.talbero.inventory.business.pools.Pool;
import com.talbero.inventory.business.units.EquipmentState;
import com.talbero.road.business.adaptor.BaseGateTaskAdaptor;
import com.talbero.road.business.model.TruckTransaction;
import com.talbero.road.business.model.TruckVisitDetails;
import com.talbero.road.business.workflow.TransactionAndVisitHolder;
import com.talbero.road.portal.GateConfigurationParameterConstants;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * Increment the trip count of each pooled chassis of the truck visit's transactions.
 *
 */
public class IncrementChassisTripCount extends BaseGateTaskAdaptor implements GateConfigurationParameterConstants{

	public static final String  BEAN_ID = "incrementChassisTripCount";

	@Override
	public void execute(TransactionAndVisitHolder inOutDao) {
		TruckVisitDetails tvdtls = inOutDao.getTv();
		Set trans =  tvdtls.getTvdtlsTruckTrans();
		Iterator it = trans.iterator();
		List<Chassis> chassisList = new ArrayList<Chassis>();
		for (;it.hasNext();) {
			TruckTransaction tran = (TruckTransaction)it.next();
            Chassis tranChassis = tran.getTranChassis();
            // A transaction that has only a chassis number still counts, because the chassis is
            // looked up by that number. A transaction with neither is skipped.
            if (tranChassis == null && tran.getTranChsNbr() != null) {
                tranChassis = Chassis.findChassis(tran.getTranChsNbr());
            }
			// The contains check stops double counting. For example, two transactions on chassis A
			// raise A's count by one, not two.
			if (tranChassis != null && isChassisPooled(tranChassis) && !chassisList.contains(tranChassis)) {
				chassisList.add(tranChassis);
			}
		}
		Iterator itChs = chassisList.iterator();
		for(;itChs.hasNext();){
			Chassis chassis = (Chassis)itChs.next();
			EquipmentState eqState = EquipmentState.findEquipmentState(chassis, ContextHelper.getThreadComplex().getCpxOperator());
			// A chassis with no equipment state for the complex operator is skipped.
			if (eqState != null) {
				eqState.incrementTripCount();
			}
		}
	}
	
	/**
	 * A chassis counts as pooled when the pool finder returns a shared pool for it in the current
	 * complex under the chassis's equipment operator.
	 */
	private boolean isChassisPooled(Chassis inChassis) {
		PoolFinder poolFinder = (PoolFinder)Roastery.getBean("poolFinder");
		ScopedBizUnit line = inChassis.getEquipmentOperator();
        final Complex complex = ContextHelper.getThreadComplex();
		Pool pool = poolFinder.findSharedPool(complex, inChassis, line);
		if (pool != null) {
			return true;
		}else {
			return false;
		}
	}
}
