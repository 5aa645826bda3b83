/*
 * Gate task that marks the transaction's unit as an empty storage unit by setting its category to
 * STORAGE and its freight kind to MTY. It does nothing when the holder has no transaction or the
 * transaction has no unit.
 */
package com.talbero.road.business.adaptor.chassis;

import com.talbero.argo.business.atoms.FreightKindEnum;
import com.talbero.argo.business.atoms.UnitCategoryEnum;
import com.talbero.inventory.business.units.Unit;
import com.talbero.road.business.adaptor.BaseGateTaskAdaptor;
import com.talbero.road.business.model.TruckTransaction;
import com.talbero.road.business.workflow.TransactionAndVisitHolder;

/**
 * Set unit freight kind - MTY and category - STORAGE for the unit of the transaction.
 *
 */
public class ApplyBareChassisEmptyGoods extends BaseGateTaskAdaptor {

	public static final String  BEAN_ID = "ApplyBareChassisEmptyGoods";
	@Override
	public void execute(TransactionAndVisitHolder inOutDao) {
		TruckTransaction tran = inOutDao.getTran();
		if (tran!=null) {
			Unit unit = tran.getTranUnit();
			if(unit!=null){		  
				unit.updateCategory(UnitCategoryEnum.STORAGE);
				unit.updateFreightKind(FreightKindEnum.MTY); 
				}
			}
		}		
}
