/*
 * Compares the PIN entered on a truck transaction with the PIN the terminal expects and appends a
 * SEVERE GATE__PIN_NBR_MISMATCH message on a difference. For breakbulk deliveries the expected PIN
 * comes from the cargo service order, falling back to the bill of lading only when the order has
 * no PIN or there is no order. For other transactions the check runs only when the line operator's
 * use-PIN flag is true, and then compares against the unit routing PIN. A null transaction is
 * ignored.
 */
package com.talbero.road.business.adaptor.unit;

import com.talbero.argo.business.reference.LineOperator;
import com.talbero.cargo.business.model.BillOfLading;
import com.talbero.framework.util.message.MessageLevel;
import com.talbero.inventory.business.units.Unit;
import com.talbero.orders.business.serviceorders.CargoServiceOrder;
import com.talbero.road.RoadPropertyKeys;
import com.talbero.road.business.adaptor.BaseGateTaskAdaptor;
import com.talbero.road.business.model.TruckTransaction;
import com.talbero.road.business.util.RoadBizUtil;
import com.talbero.road.business.workflow.TransactionAndVisitHolder;

import org.apache.commons.lang.StringUtils;

public class RejectPinNbrMismatch extends BaseGateTaskAdaptor {

    public static final String BEAN_ID        = "rejectPinNbrMismatch";

    public void execute(TransactionAndVisitHolder inDao) {

        TruckTransaction tran =  inDao.getTran();
        if(tran != null) {
            if(tran.isBreakbulkDelivery()){
                CargoServiceOrder tranDo = tran.getTranCargoServiceOrder();
                BillOfLading tranBl =  tran.getTranBl();
                // Each PIN is read null-safely so the branches below can decide precedence on null
                // alone.
                String doPin = tranDo != null ? tranDo.getCrgsoPin() : null;
                String blPin = tranBl != null ? tranBl.getBlPin() : null;
                String tranPin = tran.getTranPinNbr();
                Boolean mismatchDetacted = false;
                // A missing entered PIN is not reported here; RejectPinNbrNotEntered reports that
                // case.
                if(tranPin != null){
                    if(tranDo != null){
                        // When the order carries a PIN, only it is compared. With order PIN "A",
                        // B/L PIN "B" and entered "B", a mismatch is still reported.
                        if(doPin != null){
                            if(!tranPin.equals(doPin)){ // PIN mismatch
                                mismatchDetacted = true;
                            }
                        } else if(blPin != null && !tranPin.equals(blPin)) { // PIN mismatch
                            mismatchDetacted = true;
                        }
                    } else if(tranBl != null){
                        if(blPin != null && !tranPin.equals(blPin)){ // PIN mismatch
                            mismatchDetacted = true;
                        }
                    }
                    if(mismatchDetacted){
                        RoadBizUtil.getMessageCollector().appendMessage(
                                MessageLevel.SEVERE,
                                RoadPropertyKeys.GATE__PIN_NBR_MISMATCH,
                                null,
                                new Object[] {StringUtils.stripToEmpty(tran.getTranPinNbr()) });
                    }
                }
            }
            else{
                LineOperator line = tran.getTranLine();
                if(line != null){
                    if(checkLineOperatorForPinBasedDelivery(line)) {
                        Unit unit = tran.getTranUnit();
                        if(unit != null && unit.getUnitRouting() != null) {
                            String unitPinNbr = unit.getUnitRouting().getRtgPinNbr();
                            // A null unit PIN never flags. A set unit PIN with no entered PIN does
                            // flag, because equals(null) is false, and stripToEmpty then shows an
                            // empty PIN in the message.
                            if(unitPinNbr != null && !unitPinNbr.equals(tran.getTranPinNbr())){
                                RoadBizUtil.getMessageCollector().appendMessage(
                                        MessageLevel.SEVERE,
                                        RoadPropertyKeys.GATE__PIN_NBR_MISMATCH,
                                        null,
                                        new Object[] {StringUtils.stripToEmpty(tran.getTranPinNbr()) });
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * A null use-PIN flag is treated as false, so PIN checks stay off unless the operator
     * explicitly enables them.
     */
    private boolean checkLineOperatorForPinBasedDelivery(LineOperator inLineOperator) {
        if(inLineOperator != null && inLineOperator.getLineopUsePinNbr() != null) {
            return inLineOperator.getLineopUsePinNbr();
        }
        return false;
    }

}
