/*
 * Shared routine that assigns scanned equipment ids of one class to the truck visit's active
 * outbound transactions of that class. The scanned ids come from the scan set, each paired with
 * the chassis it was on. Matching runs in three passes that share outstandingTransactions: by
 * equipment id, by order or characteristics, and finally randomly. The second pass uses a unit,
 * equipment or id holder for each scan. Subclasses pick the class by calling execute with
 * container or chassis.
 */
package com.talbero.road.business.adaptor.scan;

import com.talbero.argo.ContextHelper;
import com.talbero.argo.business.atoms.EquipClassEnum;
import com.talbero.argo.business.reference.Equipment;
import com.talbero.framework.business.Roastery;
import com.talbero.framework.util.BizViolation;
import com.talbero.inventory.business.api.UnitFinder;
import com.talbero.inventory.business.units.Unit;
import com.talbero.road.business.adaptor.BaseGateTaskAdaptor;
import com.talbero.road.business.atoms.GateClientTypeEnum;
import com.talbero.road.business.model.ScanSet;
import com.talbero.road.business.model.TruckTransaction;
import com.talbero.road.business.model.UnitOrIdHolder;
import com.talbero.road.business.util.TransactionTypeUtil;
import com.talbero.road.business.util.TransactionUnitMatcher;
import com.talbero.road.business.workflow.TransactionAndVisitHolder;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * This CodeExtension will assign scanned equipment ids, from a scanset, to pickup transactions of a truck visit.
 */
public abstract class AssignScannedEquipmentNbrsToPickups extends BaseGateTaskAdaptor {

    /**
     * eqNbrsToAssign maps each scanned id to the chassis number it was on; an empty map returns
     * before any transaction is cleared or matched.
     */
    protected void execute(TransactionAndVisitHolder inTvTran, EquipClassEnum inEqClass) throws BizViolation {
        Map<String, String> eqNbrsToAssign = ScanSet.getScannedEqIdsWithChassis(inTvTran.getScanSetKey(), inEqClass);
        if (eqNbrsToAssign.isEmpty()) {
            return;
        }
        Set<TruckTransaction> activeObTransactions = inTvTran.getTv().getActiveTransactions(TransactionTypeUtil.OUTBOUND_CLASSES);

        Set<TruckTransaction> activeObForEqClass = new LinkedHashSet<TruckTransaction>();

        // Keeps only transactions whose subtype maps to the requested class; the LinkedHashSet
        // keeps them in the order the visit returned them.
        for (TruckTransaction tran : activeObTransactions) {
            if (inEqClass.equals(TransactionTypeUtil.getEqClassEnum(tran.getTranSubType()))) {
                activeObForEqClass.add(tran);
            }
        }

        // clearAssignedUnits gets all active outbound transactions, not just the filtered set,
        // with the class passed alongside. Clerk clients keep their existing assignments.
        if (!GateClientTypeEnum.CLERK.equals(inTvTran.getGateClientType())) {
            // If scanning is not for clerk operation, we will consider this the impetus for reassignment.
            TransactionUnitMatcher.clearAssignedUnits(activeObTransactions, inEqClass);
        }

        List<TruckTransaction> outstandingTransactions = new ArrayList<TruckTransaction>();
        TransactionUnitMatcher.matchByEqId(activeObForEqClass, eqNbrsToAssign, outstandingTransactions);

        UnitFinder uf = (UnitFinder)Roastery.getBean("unitFinder");

        Set<UnitOrIdHolder> unitsScanned = new HashSet<UnitOrIdHolder>();
        // Known equipment with an active unit in the thread's complex gives a unit holder, and
        // known equipment without one gives an equipment holder. An unknown id gives an id holder
        // with a null type. Each holder carries the on-chassis number from the scan.
        for (Map.Entry<String,String> eqNbrAndChassis : eqNbrsToAssign.entrySet()) {
            String eqNbr = eqNbrAndChassis.getKey();
            String onChsNbr = eqNbrAndChassis.getValue();
            Equipment eq = Equipment.findEquipment(eqNbr);
            UnitOrIdHolder unitOrIdHolder;
            if (eq != null) {
                Unit unit = uf.findActiveUnit(ContextHelper.getThreadComplex(), eq);
                if (unit != null) {
                    unitOrIdHolder =  new UnitOrIdHolder( unit );
                } else {
                    unitOrIdHolder = new UnitOrIdHolder( eq );
                }
            } else {
                unitOrIdHolder = new UnitOrIdHolder( eqNbr, null );
            }
            unitOrIdHolder.setOnChassisNbr(onChsNbr);
            unitsScanned.add( unitOrIdHolder );
        }
        TransactionUnitMatcher.matchByOrderOrCharacteristics(unitsScanned, outstandingTransactions);

        // Random matching runs after the id and characteristics passes, on the same holders and
        // the same shared outstandingTransactions list.
        TransactionUnitMatcher.matchRandomly(unitsScanned, outstandingTransactions);
    }
}
