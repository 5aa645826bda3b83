/*
 * Departs units for the truck visit's active outbound transactions that are due at the current
 * gate and not in TROUBLE status. Break-bulk transactions depart every unit found on the truck
 * visit's carrier visit for the transaction's BL item. Other transactions depart only the
 * transaction's own unit, and only once the transaction is COMPLETE; the unit's newest facility
 * visit then gets an S70_DEPARTED time-out through updateOtherPrimaryUnitComboUfvTimeOut. Errors
 * become collected messages per transaction, so one failure does not stop the rest of the loop.
 */
package com.talbero.road.business.adaptor.unit;

import com.talbero.argo.business.api.ArgoUtils;
import com.talbero.argo.business.model.CarrierVisit;
import com.talbero.cargo.business.api.CargoManager;
import com.talbero.framework.business.Roastery;
import com.talbero.framework.util.BizFailure;
import com.talbero.framework.util.BizViolation;
import com.talbero.framework.util.message.MessageLevel;
import com.talbero.inventory.business.atoms.UfvTransitStateEnum;
import com.talbero.inventory.business.atoms.UnitVisitStateEnum;
import com.talbero.inventory.business.units.Unit;
import com.talbero.inventory.business.units.UnitFacilityVisit;
import com.talbero.road.RoadPropertyKeys;
import com.talbero.road.business.adaptor.BaseGateTaskAdaptor;
import com.talbero.road.business.atoms.TranStatusEnum;
import com.talbero.road.business.model.TruckTransaction;
import com.talbero.road.business.util.RoadBizUtil;
import com.talbero.road.business.util.TransactionTypeUtil;
import com.talbero.road.business.workflow.TransactionAndVisitHolder;

import java.util.Iterator;
import java.util.List;

public class DepartUnit extends BaseGateTaskAdaptor {

    public static final String BEAN_ID = "departUnit";

    @Override
    public void execute(TransactionAndVisitHolder inDao) {
        Iterator<TruckTransaction> itr = inDao.getTv().getActiveTransactions(TransactionTypeUtil.OUTBOUND_CLASSES).iterator();
        while (itr.hasNext()) {
            TruckTransaction tran = itr.next();
            // Only transactions whose next gate is this task's gate are processed; a transaction
            // not yet at this gate is left for a later pass.
            if (inDao.getGate().equals(tran.getNextGate()) &&
                !TranStatusEnum.TROUBLE.equals(tran.getTranStatus())) {
                try {
                    if (tran.isBreakBulk()) {
                        CargoManager cargoMgr = (CargoManager) Roastery.getBean("cargoManager");
                        CarrierVisit tvCv = inDao.getTv().getCvdCv();
                        // A truck visit with no carrier visit skips the break-bulk transaction
                        // with no message.
                        if (tvCv != null) {
                            List<Unit> unitsOnTruck = cargoMgr.findUnitsOnTruck(tvCv.getCvGkey(), tran.getTranBlItem());
                            // An empty result raises a SEVERE message carrying the transaction
                            // number, and no unit departs for that transaction.
                            if (unitsOnTruck.isEmpty()) {
                                RoadBizUtil.getMessageCollector()
                                        .appendMessage(MessageLevel.SEVERE, RoadPropertyKeys.GATE__BREAKBULK_UNIT_NOT_FOUND_TO_DEPART, null,
                                                new String[]{tran.getTranNbr().toString()});
                            } else {
                                for (Unit unit : unitsOnTruck) {
                                    UnitVisitStateEnum visitState = unit.getUnitVisitState();
                                    // A null visit state or one already DEPARTED is skipped, so a
                                    // unit is never delivered out twice.
                                    if (visitState != null && !UnitVisitStateEnum.DEPARTED.equals(visitState)) {
                                        unit.deliverOutOfFacility(tran.getTranFacility());
                                    }
                                }
                            }
                        }
                    } else {
                        if (tran.getTranUnit() != null && (TranStatusEnum.COMPLETE.equals(tran.getTranStatus()))) {

                            Unit unit = tran.getTranUnit();
                            UnitFacilityVisit ufv = null;
                            ufv = unit.getUfvForFacilityNewest(tran.getTranFacility());
                            UnitVisitStateEnum visitState = unit.getUnitVisitState();
                            if (visitState != null && !UnitVisitStateEnum.DEPARTED.equals(visitState)) {
                                tran.getTranUnit().deliverOutOfFacility(tran.getTranFacility());
                            }
                            // The time-out is stamped only when the visit has none yet, so a
                            // repeated run keeps the first departure time.
                            if (ufv != null && ufv.getUfvTimeOut() == null) {
                                ufv.updateOtherPrimaryUnitComboUfvTimeOut(UfvTransitStateEnum.S70_DEPARTED, ArgoUtils.timeNow());
                            }
                        }
                    }
                } catch (BizViolation bve) {
                    RoadBizUtil.appendExceptionChain(bve);
                } catch (Exception e) {
                    // Any non-business exception is reported as a failure built from its message
                    // text only.
                    RoadBizUtil.getMessageCollector().appendMessage(BizFailure.create(e.getMessage()));
                }
            }
        }
    }
}
