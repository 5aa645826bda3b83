package com.talbero.road.business.adaptor.truckvisit;

import com.talbero.argo.business.model.Lane;
import com.talbero.framework.business.Roastery;
import com.talbero.framework.util.BizViolation;
import com.talbero.road.business.adaptor.BaseGateTaskAdaptor;
import com.talbero.road.business.api.RoadManager;
import com.talbero.road.business.reference.Console;
import com.talbero.road.business.util.RoadBizUtil;
import com.talbero.road.business.workflow.TransactionAndVisitHolder;

/**
 * This task sets the lane of the hardware selected lane of the gate console object to null.
 */
public class DetachConsoleFromLane extends BaseGateTaskAdaptor {
    public static final String BEAN_ID = "detachConsoleFromLane";

    @Override
    public void execute(TransactionAndVisitHolder inDao) throws BizViolation {
        clearTruckAndLaneFromConsole(inDao);
    }

    /**
     * Unselects the currently assigned lane from the console. This action also clears the truck
     * from that lane.
     */
    private void clearTruckAndLaneFromConsole(TransactionAndVisitHolder inDao) {
        Console gateConsole = inDao.getGateConsole();
        // With no console or no selected lane, nothing is cleared or changed.
        if (gateConsole != null) {
            Lane lane = gateConsole.getHwLaneSelected();
            if (lane != null) {
                try {

                    RoadManager manager = (RoadManager) Roastery.getBean("roadManager");
                    // The truck is cleared before the lane is unselected. If clearing throws, the
                    // console keeps its selected lane, and the error goes to the message chain
                    // instead of out of execute.
                    manager.clearTruckFromLane(lane.getLaneGkey());
                    gateConsole.updateHwLaneSelected(null);

                } catch (BizViolation bv) {
                    RoadBizUtil.appendExceptionChain(bv);
                }
            }
        }
    }

}
