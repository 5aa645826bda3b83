/*
 * Moves each 40-foot container on a truck to an even truck position, at whichever level the gate
 * workflow is working. The public two-argument execute runs any custom code first and only falls
 * back to the built-in logic when that code gave no response. It then picks the first level
 * present: gate appointment, truck visit appointment, transaction, or else the truck visit. Each
 * picked object is turned into a collection of containers-on-truck and handed to the shared
 * alignment loop. The truck visit appointment level is not supported and only adds a SEVERE
 * message. The one-argument execute always fails, so callers must use the form with custom code.
 */
package com.talbero.road.business.adaptor.chassisprofile;

import com.talbero.framework.FrameworkPropertyKeys;
import com.talbero.framework.util.BizFailure;
import com.talbero.framework.util.message.MessageLevel;
import com.talbero.road.RoadPropertyKeys;
import com.talbero.road.business.adaptor.BaseGateTaskAdaptor;
import com.talbero.road.business.adaptor.ICustomizableGateTaskAdaptor;
import com.talbero.road.business.appointment.model.GateAppointment;
import com.talbero.road.business.appointment.model.TruckVisitAppointment;
import com.talbero.road.business.model.IContainerOnTruck;
import com.talbero.road.business.model.TruckTransaction;
import com.talbero.road.business.model.TruckVisitDetails;
import com.talbero.road.business.util.RoadBizUtil;
import com.talbero.road.business.workflow.TransactionAndVisitHolder;
import com.talbero.xpscache.business.atoms.EquipBasicLengthEnum;

import java.util.Collection;
import java.util.HashSet;

public class Align40sToTruckPositions extends BaseGateTaskAdaptor implements ICustomizableGateTaskAdaptor {

    public static final String BEAN_ID = "align40sToTruckPositions";

    public void execute(TransactionAndVisitHolder inDao, String inCustomCode) {
        RoadBizUtil.callCustomCode(inDao, inCustomCode, BEAN_ID);
        // An empty custom code response means the custom code did not take over. Because of the
        // order of the checks, an appointment wins over a transaction when both are present.
        if (inDao.getCustomCodeResponse().isEmpty()) {
            if (inDao.hasAppointment()) {
                execute(inDao.getAppt());
            } else if (inDao.hasTruckVisitAppointment()) {
                execute(inDao.getTvAppt());
            } else if (inDao.hasTransaction()) {
                execute(inDao.getTran());
            } else {
                execute(inDao.getTv());
            }
        }
    }

    private void execute(GateAppointment inGappt) {
        Collection<IContainerOnTruck> ctrsOnTruck = new HashSet<IContainerOnTruck>();
        ctrsOnTruck.add(inGappt);
        align40sToTruckPositions(ctrsOnTruck);
    }

    private void execute(TruckVisitAppointment inTvappt) {
        RoadBizUtil.appendMessage(MessageLevel.SEVERE,
                RoadPropertyKeys.WF__TASK_NOT_SUPPORTED_AT_LEVEL, getClass().getSimpleName());
    }

    private void execute(TruckTransaction inTran) {
        Collection<IContainerOnTruck> ctrsOnTruck = new HashSet<IContainerOnTruck>();
        ctrsOnTruck.add(inTran);
        align40sToTruckPositions(ctrsOnTruck);
    }

    private void execute(TruckVisitDetails inTvdtls) {
        // The raw cast passes the visit's active transactions straight to the loop, so every
        // active transaction on the visit is aligned.
        align40sToTruckPositions((Collection) inTvdtls.getActiveTransactions());
    }

    /**
     * Only containers with a known position whose length comes back as 40-foot are changed. An odd
     * position is raised by one, so 1 becomes 2 and 3 becomes 4. Even positions and all other
     * lengths are left as they are.
     */
    private static void align40sToTruckPositions(Collection<IContainerOnTruck> inCtrsOnTruck) {
        for (IContainerOnTruck ctrOnTruck : inCtrsOnTruck) {
            if (ctrOnTruck.getPositionOnTruck() != null &&
                    EquipBasicLengthEnum.BASIC40.equals(ctrOnTruck.getEqLength(EquipBasicLengthEnum.BASIC40))) {
                int pot = ctrOnTruck.getPositionOnTruck();
                if (pot%2 != 0) {
                    pot++;
                    ctrOnTruck.setPositionOnTruck(pot);
                }
            }
        }
    }

    public void execute(TransactionAndVisitHolder inOutDao) {
        // Always throws a system failure, because this task needs the custom code argument.
        throw BizFailure.create(FrameworkPropertyKeys.FAILURE__SYSTEM, null);
    }
}
