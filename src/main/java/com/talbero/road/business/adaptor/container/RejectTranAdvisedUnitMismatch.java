package com.talbero.road.business.adaptor.container;

import com.talbero.argo.ContextHelper;
import com.talbero.argo.business.reference.Container;
import com.talbero.framework.business.Roastery;
import com.talbero.framework.util.BizViolation;
import com.talbero.framework.util.message.MessageLevel;
import com.talbero.inventory.business.api.UnitFinder;
import com.talbero.inventory.business.atoms.UfvTransitStateEnum;
import com.talbero.inventory.business.atoms.UnitVisitStateEnum;
import com.talbero.inventory.business.units.Unit;
import com.talbero.inventory.business.units.UnitFacilityVisit;
import com.talbero.road.RoadPropertyKeys;
import com.talbero.road.business.adaptor.BaseGateTaskAdaptor;
import com.talbero.road.business.atoms.TranSubTypeEnum;
import com.talbero.road.business.model.TruckTransaction;
import com.talbero.road.business.util.RoadBizUtil;
import com.talbero.road.business.workflow.TransactionAndVisitHolder;

import java.util.Collection;
import java.util.Iterator;

/**
 * A opuc task to determine if the unit which is being pre-advised matches with the event that is being executed, the event can be executed on unit else error message is shown to the user.
 *
 */
public class RejectTranAdvisedUnitMismatch extends BaseGateTaskAdaptor {

    public static String BEAN_ID = "rejectTranAdvisedUnitMismatch";

    /**
     * Default constructor
     */
    public RejectTranAdvisedUnitMismatch() {
    }

    /**
     * To execute the task.
     *
     * @param inDao input TransactionAndVisitHolder instance
     * @throws BizViolation Throws BizViolation exception
     */
    public void execute(TransactionAndVisitHolder inDao) throws BizViolation {
        TruckTransaction tran = inDao.getTran();

        if (tran == null) { // If Truck transaction is null then nothing to be done
            return;
        }

        TranSubTypeEnum subType = tran.getTranSubType();

        Container ctr = tran.getTranContainer();
        if (ctr == null) { // If container is null then nothing to be done
            return;
        }
        //To get the List of units using equipment
        UnitFinder unitFinder = (UnitFinder) Roastery.getBean("unitFinder");
        // Every unit using this container in the thread's complex is checked, so several advised
        // or active units can each add a message.
        Collection unitList = unitFinder.findAllUnitsUsingEq(ContextHelper.getThreadComplex(), ctr);

        for (final Iterator iterator = unitList.iterator(); iterator.hasNext(); ) {
            Unit unit = (Unit)iterator.next();
            // Units with no category are skipped, since the category name is a message argument.
            if(unit != null && unit.getUnitCategory() !=null){
                // Only advised or active units are considered; units in any other visit state are
                // ignored.
                if ((UnitVisitStateEnum.ADVISED.equals(unit.getUnitVisitState())) || (UnitVisitStateEnum.ACTIVE.equals(unit.getUnitVisitState()))) {
                    UnitFacilityVisit ufv = unit.getUfvForFacilityNewest(ContextHelper.getThreadFacility());

                    // Receival type of transaction.

                    if (tran.isReceival() && (!tran.isAdvisedUnitCompatible(subType, unit) && (ufv != null && ufv.isTransitStateAtMost(UfvTransitStateEnum.S20_INBOUND)))) {

                        RoadBizUtil.getMessageCollector().appendMessage(MessageLevel.SEVERE, RoadPropertyKeys.GATE__UNIT_PREADVISED_TRAN_TYPE_MISMATCH, null, new String[]{ctr.getEqIdFull(), unit.getUnitCategory().getName(), subType.getName()});
                    }
                }
            }

        }

    }
}
