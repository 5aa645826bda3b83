package com.talbero.road.business.adaptor.order;

import com.talbero.framework.util.BizViolation;
import com.talbero.inventory.business.units.Unit;
import com.talbero.road.RoadPropertyKeys;
import com.talbero.road.business.adaptor.BaseGateTaskAdaptor;
import com.talbero.road.business.model.TruckTransaction;
import com.talbero.road.business.util.RoadBizUtil;
import com.talbero.road.business.workflow.IBizTaskParm;
import com.talbero.road.business.workflow.TransactionAndVisitHolder;
import com.talbero.road.portal.GateConfigurationParameterConstants;

/**
 * Rejects the equipment grade encountered at gate ( on unit/ue level, not EDO Level) 
 * If unit not seen at gate(or before the gate task in trouble pass), skip checking until later.
 * If the order item has no grade and the checkEmptyEdoFlag parameter is YES, the empty EDO grade check is applied.
 * 
 */
public class RejectEqGradeNotMatchingBooking extends BaseGateTaskAdaptor implements GateConfigurationParameterConstants {

	public static final String BEAN_ID = "rejectEqGradeNotMatchingBooking";

	@Override
	public void execute(TransactionAndVisitHolder inDao) {
		TruckTransaction tran = inDao.getTran();
    	Unit unit = inDao.getTran().getTranUnit();
    	if (unit != null) {
			try {
				// Read inside the try, so an invalid parameter value becomes a chained violation
				// instead of aborting the task.
				Boolean checkEmptyEdoFlag = RejectEqGradeNotMatchingBooking.getCheckEmptyEdoFlagParamValue(inDao);
				// Exactly one check runs, in this order: the empty EDO grade when the item has no
				// grade id and the flag is YES, then the transaction grade, then the order item's
				// own validation.
				if(tran.getEqoItemGradeId() == null && checkEmptyEdoFlag){
					tran.checkEmptyEdoGrade(unit.getUnitPrimaryUe());
				}
				else if (tran.getTranEqGrade() != null) {
					tran.checkUnitEquipmentGrade(unit.getUnitPrimaryUe());
				} else {
					if (tran.getTranEqoItem() != null) {
						tran.getTranEqoItem().validateUnitEquipmentGrade(unit.getUnitPrimaryUe());
					}
				}
			} catch (BizViolation bizViolation) {
				RoadBizUtil.appendExceptionChain(bizViolation);
			}
        }
    }

    /**
     * Accepts YES or NO, case-insensitive. Null or empty means NO. Any other value throws
     * GATE__TASK_INVALID_PARAMETER listing the allowed values.
     */
    private static Boolean getCheckEmptyEdoFlagParamValue(IBizTaskParm inTaskParm) throws BizViolation {
        Boolean returnValue = false;
        String valueNo="NO";
        String valueYes="YES";

        String value = (String) inTaskParm.get("checkEmptyEdoFlag");
        if (value==null || value.isEmpty()) {
			value=valueNo;
		}
        if(!value.equalsIgnoreCase(valueNo) && !value.equalsIgnoreCase(valueYes)){
            throw BizViolation.create(RoadPropertyKeys.GATE__TASK_INVALID_PARAMETER, null, value,"RejectEqGradeNotMatchingBooking.inCheckEmptyEdoFlag", "NO,YES");
        }
        if(value.equalsIgnoreCase(valueYes)){
            returnValue = true;
        }
        return returnValue;
    }
}
