package com.talbero.road.business.adaptor.container;

import com.talbero.framework.business.atoms.MassUnitEnum;
import com.talbero.framework.metafields.DefaultMetafieldAwareNumber;
import com.talbero.framework.util.BizViolation;
import com.talbero.framework.util.message.MessageLevel;
import com.talbero.framework.util.unit.MassUnit;
import com.talbero.framework.util.unit.UnitUtils;
import com.talbero.inventory.business.units.Unit;
import com.talbero.road.RoadField;
import com.talbero.road.RoadPropertyKeys;
import com.talbero.road.business.adaptor.BaseGateTaskAdaptor;
import com.talbero.road.business.adaptor.IGateTaskUnitAdaptor;
import com.talbero.road.business.model.TruckTransaction;
import com.talbero.road.business.util.RoadBizUtil;
import com.talbero.road.business.workflow.IUnitBean;
import com.talbero.road.business.workflow.TransactionAndVisitHolder;
import com.talbero.road.portal.GateConfigurationParameterConstants;

import org.apache.commons.lang.StringUtils;

/**
 * Rejects a container whose gross weight exceeds the configured maximum terminal weight.
 */
public class RejectContainerOverTerminalWeight extends BaseGateTaskAdaptor implements IGateTaskUnitAdaptor,
																					  GateConfigurationParameterConstants {

	/**
	 * Global reference of transaction and visit holder.
	 * Using in execute(IUnitBean inTran) method. 
	 */
	private TransactionAndVisitHolder _tranHolder = null;
    public static final String BEAN_ID = "rejectContainerOverTerminalWeight";

    /**
     * Runs the terminal weight check for the transaction of the holder.
     *
     * @param inHolder
     */
    public synchronized void execute(TransactionAndVisitHolder inHolder) throws BizViolation {

        TruckTransaction tran = inHolder.getTran();
        if (tran != null) {
        	// The holder is kept so the unit-bean overload reads measuredUnit from it. It is
        	// cleared afterwards, so later calls on the same instance do not see it.
        	_tranHolder = inHolder;
        	try {
                execute(tran);
        	} finally {
        		_tranHolder = null;
        	}
        }
    }

    /**
     * Execute the business logic using the unit bean abstraction.  This will be used by both
     * streams.
     * @param inTran
     */
    public synchronized void execute(IUnitBean inTran) throws BizViolation {

    	Unit unit = inTran.getTranUnit();
    	
    	// The transaction's gross weight wins over the unit's. A missing or zero weight skips the
    	// check.
    	Double grossWeight = 0d;
    	if(inTran.getTranCtrGrossWeight() != null){
    		grossWeight = inTran.getTranCtrGrossWeight();
    	}
    	else if(unit != null) {
    		grossWeight = unit.getUnitGoodsAndCtrWtKg();
    	}
    	if(grossWeight == null || grossWeight == 0d){
    		return;
    	}
    	
    	
        Double maxTerminalWeight = RoadBizUtil.getDoubleParam(inTran.getBizTaskParm(), "maxTerminalWeight");
        String measuredUnit = null;
        if(_tranHolder != null){
        	measuredUnit = (String)_tranHolder.get("measuredUnit");
        }
        else{
        	// Without a holder, the measured unit comes from the task parameters.
        	measuredUnit = (String)inTran.getBizTaskParm().get("measuredUnit");
        }
        
        if(maxTerminalWeight == null){
        	return;
        }
        
        Double maxTerminalWeightKg = null;
        String maxTerminalWgtStr = null;
        // With a measured unit, the limit is converted to kilograms for the comparison, but the
        // message shows the configured value and unit. Without one, the limit is taken as
        // kilograms, so 30000 shows as "30000.0 kg".
        if(!StringUtils.isEmpty(measuredUnit)){
	        MassUnit massUnit = MassUnitEnum.getEnum(measuredUnit);
	        maxTerminalWeightKg = (Double)UnitUtils.convertTo(maxTerminalWeight, massUnit, MassUnitEnum.KILOGRAMS);
	        maxTerminalWgtStr = maxTerminalWeight + " " + measuredUnit;
	    } else{
        	maxTerminalWeightKg = maxTerminalWeight;
        	maxTerminalWgtStr = maxTerminalWeight.toString() + " kg";
        }
        
        // Gross weight is compared as kilograms, and only a value strictly above the limit is
        // flagged.
        if(grossWeight.compareTo(maxTerminalWeightKg) > 0){
        	DefaultMetafieldAwareNumber number = new DefaultMetafieldAwareNumber(RoadField.TRAN_CTR_GROSS_WEIGHT, new Double(grossWeight));
        	RoadBizUtil.getMessageCollector().appendMessage(MessageLevel.SEVERE,
        		RoadPropertyKeys.GATE__CONTAINER_OVER_TERMINAL_WEIGHT,
        		null, new Object[]{number,maxTerminalWgtStr});
        }
    }

}
