/*
 * Checks that the cargo quantity requested on a truck transaction is available. Without a BL
 * nothing is checked, and a BL without an item is reported as not found. At the OUT stage, the
 * requested quantity is compared with the cargo quantity of the transaction's unit. At other
 * stages, the available quantity is the service order item's ordered quantity or, if there is
 * none, the sum of the item's yard lot quantities. A requested quantity that is missing, zero or
 * too large adds a severe message.
 */
package com.talbero.road.business.adaptor.breakbulk;

import com.talbero.cargo.business.model.BillOfLading;
import com.talbero.cargo.business.model.BlItem;
import com.talbero.cargo.business.model.CargoLot;
import com.talbero.framework.util.BizViolation;
import com.talbero.framework.util.message.MessageLevel;
import com.talbero.road.RoadPropertyKeys;
import com.talbero.road.business.adaptor.BaseGateTaskAdaptor;
import com.talbero.road.business.atoms.GateStageTypeEnum;
import com.talbero.road.business.model.TruckTransaction;
import com.talbero.road.business.util.RoadBizUtil;
import com.talbero.road.business.workflow.TransactionAndVisitHolder;

import java.util.Iterator;
import java.util.Set;

public class RejectCargoRequestedNotFound extends BaseGateTaskAdaptor {

	public static final String BEAN_ID = "rejectCargoRequestedNotFound";

	@Override
	public void execute(final TransactionAndVisitHolder inOutDao) throws BizViolation {
		final TruckTransaction tran = inOutDao.getTran();
        Double tranBlQtyMoved = null;
        Double blItemCrgLotsRemainingQty = null;
        GateStageTypeEnum gateStage = null;
		if (tran != null) {
            // A missing stage or stage type leaves gateStage null, which falls into the non OUT
            // branch.
            if (tran.getStage() != null && tran.getStage().getStageType() != null) {
                gateStage = tran.getStage().getStageType();
            }
            BillOfLading tranBl = tran.getTranBl();
            if (tranBl == null) {
                return;
            }
            BlItem tranBlItem = tran.getTranBlItem();
            if (tranBlItem == null) {
                RoadBizUtil.getMessageCollector().appendMessage(MessageLevel.SEVERE, RoadPropertyKeys.GATE__CARGO_REQUESTED_NOT_FOUND, null, null);
                return;
            }
            if (GateStageTypeEnum.OUT.equals(gateStage)) {
                if (tran.getTranUnit() != null) {
                    blItemCrgLotsRemainingQty = tran.getTranUnit().getUnitCargoQuantity();
                    // A unit with zero cargo quantity is reported as not found, and the requested
                    // quantity is then not checked.
                    if (blItemCrgLotsRemainingQty == 0) {
                        RoadBizUtil.getMessageCollector().appendMessage(MessageLevel.SEVERE, RoadPropertyKeys.GATE__CARGO_REQUESTED_NOT_FOUND, null, null);
                    } else {
                        tranBlQtyMoved = tran.getTranBlItemQtyMoved();
                        if (tranBlQtyMoved == null) {
                            RoadBizUtil.getMessageCollector().appendMessage(MessageLevel.SEVERE, RoadPropertyKeys.GATE__CARGO_REQUESTED_MOVE_QTY_REQUIRED, null, null);
                        } else if ((tranBlQtyMoved > 0) && tranBlQtyMoved > blItemCrgLotsRemainingQty) {
                            RoadBizUtil.getMessageCollector().appendMessage(MessageLevel.SEVERE, RoadPropertyKeys.GATE__CARGO_REQUESTED_QTY_NOT_FOUND, null, null);
                        }
                    }
                } else {
                    RoadBizUtil.getMessageCollector().appendMessage(MessageLevel.SEVERE, RoadPropertyKeys.GATE__CARGO_UNIT_REQUIRED, null, null);
                }
            } else {
                Double totalQty = 0.0;
                if(tran.getTranCargoServiceOrderItem() != null) {
                    // When a service order item exists, its ordered quantity replaces the lot sum
                    // entirely.
                    totalQty = tran.getTranCargoServiceOrderItem().getCrgsoiQtyOrdered();
                }else {
                    Set lots = tranBlItem.getBlitemLots();
                    if(lots != null) {
                        Iterator it = lots.iterator();
                        while (it.hasNext()) {
                            CargoLot lot = (CargoLot) it.next();
                            // Only yard lots with a nonzero quantity are added; for example, yard
                            // lots of 5 and 3 and a truck lot of 4 give a total of 8.
                            if (lot.getLotPosition() != null && lot.getLotPosition().isYardPosition() && lot.getLotQuantity()!= 0.0) {
                                totalQty += lot.getLotQuantity();
                            }
                        }
                    }
                }
                    blItemCrgLotsRemainingQty = totalQty;
                    tranBlQtyMoved = tran.getTranBlItemQtyMoved();
                    // With a total of 8 and a request of 10, the message receives 10, the item
                    // label and 8; a total of 0 adds the message even when no quantity was
                    // entered.
                    if (blItemCrgLotsRemainingQty == 0 || (tranBlQtyMoved != null && tranBlQtyMoved > 0 && tranBlQtyMoved > blItemCrgLotsRemainingQty)) {
                        appendMessageCollector(tran.getTranBlItemQtyMoved(), blItemCrgLotsRemainingQty, tranBlItem);
                    }
                    // This check is independent of the previous one, so a zero total together with
                    // a null request adds both messages.
                    if (tranBlQtyMoved == null || (tranBlQtyMoved.doubleValue() == 0.0)) {
                        RoadBizUtil.getMessageCollector().appendMessage(MessageLevel.SEVERE, RoadPropertyKeys.GATE__CARGO_REQUESTED_MOVE_QTY_REQUIRED, null, null);
                    }
            }
		}
	}

    /**
     * The item is labelled by its number, or by its sequence when it has no number; the message
     * arguments are, in order, the requested quantity, that label and the remaining quantity.
     */
    private void appendMessageCollector(final Double inQtyMoved, final Double inRemainingQty, BlItem inBlItem){
        String blItemDetail = null;
        if (inBlItem.getBlitemNbr() != null) {
            blItemDetail = NUMBER + inBlItem.getBlitemNbr();
        } else {
            blItemDetail = SEQENCE + inBlItem.getBlitemSeq();
        }
        RoadBizUtil.getMessageCollector().appendMessage(MessageLevel.SEVERE, RoadPropertyKeys.GATE__CARGO_ITEM_REQUESTED_QTY_NOT_FOUND, null,
                new Object[]{inQtyMoved, blItemDetail, inRemainingQty});
    }

    /**
     * Prefixes for the item label passed into the quantity not found message.
     */
    private static String NUMBER = "Number ";
    private static String SEQENCE = "Sequence ";
}
