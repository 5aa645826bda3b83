/*
 * Checks whether any cargo lot of the transaction's BL item is in a yard of the gate's facility,
 * and adds a severe message when none is. Transactions without a BL or a BL item are not checked.
 * Lots without a position, or whose position is not a yard, never count as present.
 */
package com.talbero.road.business.adaptor.breakbulk;

import com.talbero.argo.business.atoms.LocTypeEnum;
import com.talbero.argo.business.model.Facility;
import com.talbero.argo.business.model.LocPosition;
import com.talbero.cargo.business.model.BillOfLading;
import com.talbero.cargo.business.model.BlItem;
import com.talbero.cargo.business.model.CargoLot;
import com.talbero.framework.util.BizViolation;
import com.talbero.framework.util.message.MessageLevel;
import com.talbero.road.RoadPropertyKeys;
import com.talbero.road.business.adaptor.BaseGateTaskAdaptor;
import com.talbero.road.business.model.TruckTransaction;
import com.talbero.road.business.util.RoadBizUtil;
import com.talbero.road.business.workflow.TransactionAndVisitHolder;

import java.util.Iterator;
import java.util.List;

/**
 * Rejects the transaction when none of the cargo lots of its BL item is in the yard of the gate's facility.
 */
public class RejectCargoRequestedNotAtFacility extends BaseGateTaskAdaptor {

    public static final String BEAN_ID = "rejectCargoRequestedNotAtFacility";

    @Override
    public void execute(final TransactionAndVisitHolder inOutDao ) throws BizViolation {
        final TruckTransaction tran = inOutDao.getTran();
        if (tran != null) {
            BillOfLading tranBl = tran.getTranBl();
            if (tranBl == null) {
                return;
            }
            BlItem tranBlItem = tran.getTranBlItem();
            if (tranBlItem == null) {
                return;
            }
            // The list comes from the BL item and is scanned once by checkCargoLotAtFacility.
            List blCargoLots = tranBlItem.getCargoLotsForBlItem();
            checkCargoLotAtFacility(blCargoLots, tran);
        }
    }

    // This method is to check Cargo lots are existing at particular Facility or not
    private void checkCargoLotAtFacility(List inCargoLots, TruckTransaction inTran){
        // The flag starts false, so a BL item with no lots at all is reported as not at the
        // facility.
        Boolean cargoLotsExistAtFacility = false ;
        Facility gateFacility = inTran.getGate().getGateFacility();
        // The loop does not stop at the first match; the outcome is the same, because the flag
        // only ever changes from false to true.
        for(Iterator cargoLotsItr  = inCargoLots.iterator(); cargoLotsItr.hasNext();) {
            CargoLot cargoLot = (CargoLot)cargoLotsItr.next();
            LocPosition cargoLotPosition = cargoLot.getLotPosition();
            // Lots at non-yard locations are ignored even if they belong to the gate's facility.
            if (cargoLotPosition != null && cargoLotPosition.getPosLocType().equals(LocTypeEnum.YARD)) {
                Facility cargoLotFacility = cargoLotPosition.resolveFacility();
                // A yard position that resolves to no facility counts as absent.
                if(cargoLotFacility != null && gateFacility.equals(cargoLotFacility)){
                    cargoLotsExistAtFacility = true;
                }
            }
        }
        // The rejection is a severe message in the collector rather than an exception, so execute
        // completes normally.
        if(!cargoLotsExistAtFacility){
            RoadBizUtil.getMessageCollector().appendMessage(MessageLevel.SEVERE, RoadPropertyKeys.GATE__CARGO_REQUESTED_NOT_AT_THE_FACILITY, null, null);
        }
    }
}
