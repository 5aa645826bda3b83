/*
 * Plans a yard move for a container swapped at the gate. It runs only when the transaction's
 * assigned container number differs from the entered one, or when no number was entered. It finds
 * the active unit for the assigned container and can put that unit in a routing group. It then
 * advises the unit to the equipment-control handler against the gate's default yard and requests a
 * position using the holder's work queue and truck position. Errors from the advise step are added
 * to the RoadBizUtil message chain instead of being thrown, so the position request still runs.
 */
package com.talbero.road.business.adaptor.container;

import com.talbero.argo.ArgoPropertyKeys;
import com.talbero.argo.ContextHelper;
import com.talbero.argo.business.model.Yard;
import com.talbero.argo.business.reference.Container;
import com.talbero.argo.business.reference.Group;
import com.talbero.community.message.Message;
import com.talbero.framework.FrameworkPropertyKeys;
import com.talbero.framework.business.Roastery;
import com.talbero.framework.util.BizFailure;
import com.talbero.framework.util.BizViolation;
import com.talbero.framework.util.message.MessageLevel;
import com.talbero.inventory.business.api.UnitFinder;
import com.talbero.inventory.business.moves.IEcHandler;
import com.talbero.inventory.business.units.Unit;
import com.talbero.road.business.adaptor.XpsAdaptor;
import com.talbero.road.business.model.TruckTransaction;
import com.talbero.road.business.util.RoadBizUtil;
import com.talbero.road.business.workflow.TransactionAndVisitHolder;
import com.talbero.road.business.xps.XpsMsgFactory;
import com.talbero.road.portal.GateConfigurationParameterConstants;

import org.apache.log4j.Logger;

public class PlanSwappedContainerToYard extends XpsAdaptor implements GateConfigurationParameterConstants {

    public final static String BEAN_ID = "planSwappedContainerToYard";

    @Override
    public void execute(TransactionAndVisitHolder inOutDao) throws BizViolation {
        // Stops early when an earlier step has already recorded a severe error, or when the holder
        // has no transaction to plan.
        if (RoadBizUtil.hasSevereErrorOccured() || (inOutDao.getTran() == null)) {
            
            return;
        }
        
        String workQueueName = (String) inOutDao.get("workQueue");
        String truckPosition = (String) inOutDao.get("truckPosition");
        TruckTransaction tran = inOutDao.getTran();
        String ctrNbr = tran.getTranCtrNbr();
        
		String ctrNbrAssigned = tran.getTranCtrNbrAssigned();
		// Example: entered "A" and assigned "B" goes ahead, entered null and assigned "B" goes
		// ahead, and entered "B" and assigned "B" does nothing.
		if (ctrNbrAssigned != null
				&& ((ctrNbr != null && !ctrNbr.equals(ctrNbrAssigned)) || ctrNbr == null)) {
			UnitFinder unitFinder = (UnitFinder) Roastery.getBean("unitFinder");
			Container ctrAssigned = Container.findContainer(ctrNbrAssigned);
			// The unit lookup is scoped to the current thread's complex. If there is no active
			// unit, both the advise and the position request are skipped.
			Unit unit = unitFinder.findActiveUnit(ContextHelper.getThreadComplex(), ctrAssigned);
			if (unit != null) {
				try {
					IEcHandler ec = getEcHandler(tran);
					Yard yrd = inOutDao.getGate().getDefaultYard();
					String groupId = (String) inOutDao.get("rejectGroup");
					// A missing or empty rejectGroup leaves the unit's routing group as it is. A
					// non-empty id finds the group or creates it.
					if (groupId != null && !groupId.isEmpty()) {
						Group group = Group.findOrCreateGroup(groupId);
						if (group != null) {
							unit.getUnitRouting().setRtgGroup(group);
						}
					}

					Message adviseUnitMsg = XpsMsgFactory.adviseUnitRequest(inOutDao);
					ec.adviseUnit(adviseUnitMsg, yrd);					
				} catch (BizViolation bve) {
					RoadBizUtil.appendExceptionChain(bve);
				} catch (BizFailure bfe) {
					// One specific failure key is reported as a severe XPS_TPC_ERROR message, and
					// any other failure is appended as its full exception chain.
					if (FrameworkPropertyKeys.FAILURE__NAVIS.equals(bfe.getMessageKey())) {
						RoadBizUtil.appendMessage(MessageLevel.SEVERE, ArgoPropertyKeys.XPS_TPC_ERROR);
					} else {
						RoadBizUtil.appendExceptionChain(bfe);
					}
				}
				// Runs after the try block, so the position is requested even when the advise step
				// failed.
				assignPositionRequest(tran, unit, workQueueName, truckPosition);
			}
		}
	}
    
    private static final Logger LOGGER = Logger.getLogger(PlanSwappedContainerToYard.class);
}
