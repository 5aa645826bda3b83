/*
 * Flags a unit's recorded gross weight as SEVERE when it falls outside a band around its advised
 * weight. Half the band's width is the task parameter bookingWeightTolerance. The holder overload
 * unwraps the truck transaction and hands it to the IUnitBean overload, which does all the work. A
 * missing parameter, unit, gross weight or advised weight ends the check without a message.
 */
package com.talbero.road.business.adaptor.container;

import com.talbero.framework.util.BizViolation;
import com.talbero.framework.util.message.MessageLevel;
import com.talbero.inventory.business.units.Unit;
import com.talbero.road.RoadPropertyKeys;
import com.talbero.road.business.adaptor.BaseGateTaskAdaptor;
import com.talbero.road.business.adaptor.IGateTaskUnitAdaptor;
import com.talbero.road.business.model.TruckTransaction;
import com.talbero.road.business.util.RoadBizUtil;
import com.talbero.road.business.workflow.IUnitBean;
import com.talbero.road.business.workflow.TransactionAndVisitHolder;
import com.talbero.road.portal.GateConfigurationParameterConstants;

/**
 * Rejects a container when it's gross weight is out of the bookingWeightTolerance limits
 * Based on the parameter
 * */
public class RejectContainerOverBookingWeightTolerance extends BaseGateTaskAdaptor implements IGateTaskUnitAdaptor,
                                                                                              GateConfigurationParameterConstants {
	public static final String BEAN_ID = "rejectContainerOverBookingWeightTolerance";
    /**
     * Runs the booking weight tolerance check for the transaction of the holder.
     *
     * @param inHolder
     */
    public void execute(TransactionAndVisitHolder inHolder) throws BizViolation {

        // A holder without a transaction is skipped silently.
        TruckTransaction tran = inHolder.getTran();
        if (tran != null) {
            execute(tran);
        }
    }

    /**
     * Execute the business logic using the unit bean abstraction.  This will be used by both
     * streams.
     * @param inTran
     */
    public void execute(IUnitBean inTran) throws BizViolation {
        // When no tolerance value is obtained from the task parameters, the check is not
        // configured and nothing is enforced.
        Double bookingWeightTolerance = RoadBizUtil.getDoubleParam(inTran.getBizTaskParm(), "bookingWeightTolerance");
        if(bookingWeightTolerance == null){
            return;
        }
        Unit unit = inTran.getTranUnit();
        if(unit == null){
            return;
        }

        Double grossWeight = unit.getUnitGoodsAndCtrWtKg();
        if(grossWeight == null){
            return;
        }

        Double advisedWeight = unit.getUnitGoodsAndCtrWtKgAdvised();
        if(advisedWeight == null){
            return;
        }

        // Both bounds are reached by plain addition and subtraction. For example, advised 20000
        // with tolerance 500 gives the band 19500 to 20500.
        Double lowerBound = advisedWeight - bookingWeightTolerance,
               upperBound = advisedWeight + bookingWeightTolerance;

        // The comparisons are strict, so the bounds themselves pass. With the band above, a gross
        // of 20500 is accepted and 20600 is flagged.
        if(grossWeight.compareTo(lowerBound) < 0|| grossWeight.compareTo(upperBound) >0){
            // The message arguments are gross weight, lower bound and upper bound, in that order.
            RoadBizUtil.getMessageCollector().appendMessage(MessageLevel.SEVERE,
                    RoadPropertyKeys.GATE__CONTAINER_GROSS_WEIGHT_OVER_BOOKING_TOLERANCE,
                    null,
                    new Object[]{grossWeight,lowerBound,upperBound});
        }
    }

}
