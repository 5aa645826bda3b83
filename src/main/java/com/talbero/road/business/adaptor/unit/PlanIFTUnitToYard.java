/*
 * Asks the equipment-control handler to plan a yard position for an IFT unit and reports the
 * result as gate messages. The holder-level execute passes its transaction to the IUnitBean
 * execute. That method skips the work when a severe error is already recorded or there is no unit.
 * Otherwise it builds the request with XpsMsgFactory, sends it together with the gate's default
 * yard, and parses any response into the transaction with XpsMsgParser. When a container position
 * results, it reports that position at INFO level. Errors raised inside the request are turned
 * into messages rather than thrown.
 */
package com.talbero.road.business.adaptor.unit;

import com.talbero.argo.ArgoPropertyKeys;
import com.talbero.argo.business.model.LocPosition;
import com.talbero.argo.business.model.Yard;
import com.talbero.community.message.Message;
import com.talbero.framework.FrameworkPropertyKeys;
import com.talbero.framework.util.BizFailure;
import com.talbero.framework.util.BizViolation;
import com.talbero.framework.util.message.MessageLevel;
import com.talbero.inventory.business.moves.IEcHandler;
import com.talbero.inventory.business.units.Unit;
import com.talbero.road.RoadPropertyKeys;
import com.talbero.road.business.adaptor.IGateTaskUnitAdaptor;
import com.talbero.road.business.adaptor.XpsAdaptor;
import com.talbero.road.business.model.TruckTransaction;
import com.talbero.road.business.util.RoadBizUtil;
import com.talbero.road.business.workflow.IUnitBean;
import com.talbero.road.business.workflow.TransactionAndVisitHolder;
import com.talbero.road.business.xps.XpsMsgFactory;
import com.talbero.road.business.xps.XpsMsgParser;
import com.talbero.road.portal.GateConfigurationParameterConstants;

import org.apache.commons.lang.exception.ExceptionUtils;
import org.apache.log4j.Logger;

/**
 * GATE - Plan IFT unit to Yard
 */
public class PlanIFTUnitToYard extends XpsAdaptor implements IGateTaskUnitAdaptor, GateConfigurationParameterConstants {

    @Override
    public void execute(TransactionAndVisitHolder inOutDao) throws BizViolation {
        TruckTransaction tran = inOutDao.getTran();

        if (tran != null) {
            execute(tran);
        }
    }

    @Override
    public void execute(IUnitBean inTran) throws BizViolation {
        // An earlier severe error stops planning, so no request is sent.
        if (RoadBizUtil.hasSevereErrorOccured()) {
            return;
        }

        Unit unit = inTran.getTranUnit();

        if (unit != null) {
            try {
                Message planIFTUnitToYardMsg = XpsMsgFactory.planIFTUnitToYard(inTran);
                // The request payload is logged at debug level before it is sent.
                LOGGER.debug(planIFTUnitToYardMsg.getData());

                IEcHandler ec = getEcHandler(inTran);
                Yard yrd = inTran.getGate().getDefaultYard();
                Message planIFTUnitToYardResponse = ec.planIFTUnitToYard(planIFTUnitToYardMsg, yrd);
                // Called whether or not a response came back.
                markXpsTPCErrorAsSevere();
                // A null response leaves the transaction unchanged and adds no message.
                if (planIFTUnitToYardResponse != null) {
                    try {
                        XpsMsgParser.parsePlanIFTUnitInYardResponse(planIFTUnitToYardResponse, inTran, yrd, unit.getBasicLength());

                        // The position is read from the transaction after parsing, so the INFO
                        // message appears only when a container position is set.
                        LocPosition pos = inTran.getTranCtrPosition();
                        if (pos != null) {
                            RoadBizUtil.getMessageCollector().appendMessage(MessageLevel.INFO, RoadPropertyKeys.IFT_UNIT_PLANNED_TO_POSITION, null, new Object[]{pos});
                        }
                    } catch (BizViolation bv) {
                        // Parse violations are reported as SEVERE with their own message key and
                        // parameters.
                        LOGGER.debug("Caught BizViolation in parsePlanIFTUnitInYardResponse ", bv);
                        RoadBizUtil.getMessageCollector().appendMessage(MessageLevel.SEVERE, bv.getMessageKey(), bv.getMessage(), bv.getParms());
                    } catch (Exception e) {
                        LOGGER.debug("Caught exception in parsePlanIFTUnitInYardResponse ", e);
                        // Other parse failures are reported with the equipment number and the
                        // exception message, or an empty string when there is none.
                        RoadBizUtil.appendMessage(MessageLevel.SEVERE, RoadPropertyKeys.GATE__ERROR_READING_YARD_POSITION,
                                inTran.getEqNbr(), e.getMessage() != null ? e.getMessage() : "");
                    }
                }
            } catch (BizViolation bve) {
                RoadBizUtil.appendExceptionChain(bve);
            } catch (BizFailure bfe) {
                // A BizFailure carrying FAILURE__NAVIS is reported as an XPS TPC error with no
                // parameters; any other failure is chained as is.
                if (FrameworkPropertyKeys.FAILURE__NAVIS.equals(bfe.getMessageKey())) {
                    RoadBizUtil.getMessageCollector().appendMessage(MessageLevel.SEVERE, ArgoPropertyKeys.XPS_TPC_ERROR, null, null);
                } else {
                    RoadBizUtil.appendExceptionChain(bfe);
                }
            } catch (Exception e) {
                // Unexpected exceptions log a full stack trace and report the task name
                // "PlanIFTUnitToYard" with the exception message.
                LOGGER.error(ExceptionUtils.getStackTrace(e));
                RoadBizUtil.getMessageCollector().appendMessage(MessageLevel.SEVERE, RoadPropertyKeys.GATE__ERROR_IN_TASK, null,
                                                                new String[]{"PlanIFTUnitToYard", e.getMessage()});
            }
        }
    }

    private static final Logger LOGGER = Logger.getLogger(PlanIFTUnitToYard.class);

    public static final String BEAN_ID = "planIFTUnitToYard";

}
