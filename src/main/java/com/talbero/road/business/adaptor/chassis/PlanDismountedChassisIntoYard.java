package com.talbero.road.business.adaptor.chassis;

import com.talbero.argo.ArgoPropertyKeys;
import com.talbero.argo.business.model.LocPosition;
import com.talbero.argo.business.model.Yard;
import com.talbero.argo.business.reference.Chassis;
import com.talbero.community.message.Message;
import com.talbero.framework.FrameworkPropertyKeys;
import com.talbero.framework.util.BizFailure;
import com.talbero.framework.util.BizViolation;
import com.talbero.framework.util.MetafieldUserMessage;
import com.talbero.framework.util.TransactionParms;
import com.talbero.framework.util.message.MessageCollector;
import com.talbero.framework.util.message.MessageCollectorFactory;
import com.talbero.framework.util.message.MessageLevel;
import com.talbero.inventory.business.moves.IEcHandler;
import com.talbero.inventory.business.units.Unit;
import com.talbero.road.RoadPropertyKeys;
import com.talbero.road.business.adaptor.GateTaskHelper;
import com.talbero.road.business.adaptor.XpsAdaptor;
import com.talbero.road.business.model.TruckTransaction;
import com.talbero.road.business.util.RoadBizUtil;
import com.talbero.road.business.workflow.TransactionAndVisitHolder;
import com.talbero.road.business.xps.XpsMsgFactory;
import com.talbero.road.business.xps.XpsMsgParser;
import com.talbero.road.portal.GateConfigurationParameterConstants;
import com.talbero.xpscache.business.atoms.EquipBasicLengthEnum;

import java.util.Map;

import org.apache.commons.lang.exception.ExceptionUtils;
import org.apache.log4j.Logger;

/**
 * Plans a yard position for the dismounted chassis
 */
public class PlanDismountedChassisIntoYard extends XpsAdaptor implements GateConfigurationParameterConstants {

    public static final String BEAN_ID = "planDismountedChassisIntoYard";

    public PlanDismountedChassisIntoYard() {
    }

    /**
     * Business logic for planning of chassis after dismounting from container during XPS plan transaction.
     *
     * @param inOutDao - holds the object references in and out the gate workflow
     */
    public void execute(TransactionAndVisitHolder inOutDao) {

        // Planning is skipped once any earlier task has recorded a severe error.
        if (!RoadBizUtil.haveNoSevereErrors()) {
            return;
        }

        TruckTransaction tran = inOutDao.getTran();
        // Both values may be absent from the holder; they are passed on to the XPS request and
        // position update as read.
        String workQueueName = (String) inOutDao.get("workQueue");
        String truckPosition = (String) inOutDao.get("truckPosition");

        if (tran == null) {
            return;
        }
		Unit unit = tran.getTranUnit();
		if (unit == null) {
			return;
		}

        MessageCollector mc = RoadBizUtil.getMessageCollector();
        MessageCollector mcXps = MessageCollectorFactory.createMessageCollector();

        LocPosition ctrPos = tran.getTranCtrPosition();
        Chassis chs = tran.getTranChassis();
        // Only a non-wheeled container position with a chassis that is not the trucker's is
        // planned. A null owner flag also returns, because only an explicit FALSE passes.
        if (ctrPos == null || ctrPos.isWheeled() || !Boolean.FALSE.equals(tran.getTranChsIsOwners()) || chs == null) {
        	return;
        }
        
        try {
            // Dismount the chassis from the unit; the chassis unit is used for plan and place position
            Unit chsUnit = unit.dismount();
            inOutDao.setDismountedChassisUnit(chsUnit);
			Message adviseUnitMsg = XpsMsgFactory.adviseUnitRequest(inOutDao, chsUnit);
			Message assignPositionMsg = XpsMsgFactory.assignDismountedChsPositionRequest(inOutDao, workQueueName);
			IEcHandler ec = getEcHandler(tran);
			Yard yrd = inOutDao.getGate().getDefaultYard();
	
			Message assignPositionResponse;
	
			// The messageCollector is switched to a separate one so that XPS messages can be
			// evaluated before adding them to gate's messageCollector.
			TransactionParms.getBoundParms().setMessageCollector(mcXps);
			try {
	
				ec.adviseUnit(adviseUnitMsg, yrd);
				// Messages collected so far are added to the Gates message collector by the loop below.
				TransactionParms.getBoundParms().setMessageCollector(mcXps);
				assignPositionResponse = ec.assignPosition(assignPositionMsg, yrd);
			} finally {
				// Restores the gate collector even if an XPS call throws, so later messages never
				// land in mcXps.
				TransactionParms.getBoundParms().setMessageCollector(mc);
			}
	
			// Each response message is appended to Gate's message collector.
			// XPS TPC ERROR is collected as special reference, it will be checked later.
			MetafieldUserMessage xpsFailureMsg = null;
			// Only the first XPS_TPC_ERROR is kept for the fallback check; any further ones are
			// dropped.
			for (MetafieldUserMessage msg : mcXps.<MetafieldUserMessage>getMessages()) {
				if (ArgoPropertyKeys.XPS_TPC_ERROR.equals(msg.getMessageKey())) {
					if (xpsFailureMsg == null) {
						xpsFailureMsg = msg;
					}
				} else {
					RoadBizUtil.getMessageCollector().appendMessage(msg);
				}
			}
	
			// If XPSFailure message found, check if there is default position set to be used
			// as ultimate fail-safe mechanism of placing the unit in the yard!
			if (xpsFailureMsg != null) {
				Map<String, Object> params = inOutDao.getParameters();
				String defaultPosId = (String) params.get("defaultPositionId");
				// The default position is used only for receivals with a non-empty
				// defaultPositionId; otherwise the failure is made severe.
				if (defaultPosId != null && defaultPosId.length() > 0 && tran.isReceival()) {
					// advise and assign again using the default position
					ec = getNoXpsEcHandler(tran, defaultPosId);
					ec.adviseUnit(adviseUnitMsg, yrd);
					assignPositionResponse = ec.assignPosition(assignPositionMsg, yrd);
	
					LOGGER.warn("XPS is down. Using DefaultPositionId for container position.");
					RoadBizUtil.getMessageCollector().appendMessage(MessageLevel.WARNING, RoadPropertyKeys.GATE__UNIT_ASSIGNED_TO_DEFAULT_POSITION, null, new String[]{defaultPosId});
				} else {
					xpsFailureMsg.setSeverity(MessageLevel.SEVERE);
					// The severe message carries the container unit id and stops later tasks that
					// check for severe errors.
					mc.appendMessage(MessageLevel.SEVERE, ArgoPropertyKeys.XPS_TPC_ERROR_POSITION, null, new String[]{unit.getUnitId()});
				}
			}
	
			// parse response from XPS and set operational position ID for IGATE
			// used for later updates to XPS
			handlePositionResponse(assignPositionResponse, inOutDao, truckPosition, yrd, chsUnit.getBasicLength());
	
        } catch (BizViolation bizv) {
            RoadBizUtil.appendExceptionChain(bizv);
        } catch (BizFailure bfe) {
            // A generic framework failure from XPS is reported as a severe XPS_TPC_ERROR instead
            // of its exception chain.
            if (FrameworkPropertyKeys.FAILURE__NAVIS.equals(bfe.getMessageKey())) {
                RoadBizUtil.getMessageCollector().appendMessage(MessageLevel.SEVERE, ArgoPropertyKeys.XPS_TPC_ERROR, null, null);
            } else {
                RoadBizUtil.appendExceptionChain(bfe);
            }
        } catch (Exception e) {
           	LOGGER.error(ExceptionUtils.getStackTrace(e));
           	RoadBizUtil.getMessageCollector().appendMessage(MessageLevel.SEVERE, RoadPropertyKeys.GATE__ERROR_IN_TASK, null, new String[] {"PlanUnitIntoYardForXps", e.getMessage()});
        }
    }

	/**
	 * The parser stores the chassis position on the transaction. A missing position or slot
	 * becomes a severe message, and parse failures become messages rather than being thrown.
	 */
	private static void handlePositionResponse(Message inAssignPositionResponse, TransactionAndVisitHolder inOutDao, String inTruckPosition, Yard inYard, EquipBasicLengthEnum inEqLength) {
		TruckTransaction tran = inOutDao.getTran();
		if(inAssignPositionResponse != null) {
			try {
		        XpsMsgParser.parseDismountedChsAssignPositionResponse(inAssignPositionResponse, inOutDao, inYard, inEqLength);
		        LocPosition pos = tran.getTranChsPosition();
		        // Check if the chassis was assigned a yard position or not. If not then set message
		        if (pos == null || pos.getPosSlot() == null) {
		        	RoadBizUtil.getMessageCollector().appendMessage(MessageLevel.SEVERE, RoadPropertyKeys.GATE__UNIT_NO_YARD_POSITION_ASSIGNED, null, new String[] {tran.getTranChsNbr()});
		        }
				// Runs even when no slot was assigned.
				GateTaskHelper.updateOperationalPosId(tran, inTruckPosition, inOutDao);
			} catch (BizViolation bv) {
				RoadBizUtil.getMessageCollector().appendMessage(MessageLevel.SEVERE, bv.getMessageKey(), bv.getMessage(),
					bv.getParms());
			} catch (Exception e) {
				// An exception with no message is reported with an empty string.
				RoadBizUtil.appendMessage(MessageLevel.SEVERE, RoadPropertyKeys.GATE__ERROR_READING_YARD_POSITION, tran.getEqNbr(), e
						.getMessage() != null ? e.getMessage() : "");
			}
		}
	}

    /** A Log4J logger */
    private static final Logger LOGGER = Logger.getLogger(PlanDismountedChassisIntoYard.class);
}
