package com.talbero.road.business.adaptor;

import com.talbero.argo.ArgoPropertyKeys;
import com.talbero.argo.business.model.LocPosition;
import com.talbero.argo.business.model.Yard;
import com.talbero.community.bento.BentoNode;
import com.talbero.community.message.Message;
import com.talbero.framework.FrameworkPropertyKeys;
import com.talbero.framework.business.Roastery;
import com.talbero.framework.util.BizFailure;
import com.talbero.framework.util.BizViolation;
import com.talbero.framework.util.internationalization.UserMessage;
import com.talbero.framework.util.message.MessageLevel;
import com.talbero.inventory.business.moves.IEcHandler;
import com.talbero.inventory.business.moves.MockEcHandler;
import com.talbero.inventory.business.units.Unit;
import com.talbero.road.RoadPropertyKeys;
import com.talbero.road.business.atoms.TranSubTypeEnum;
import com.talbero.road.business.model.Gate;
import com.talbero.road.business.model.TruckTransaction;
import com.talbero.road.business.model.TruckVisitDetails;
import com.talbero.road.business.util.RoadBizUtil;
import com.talbero.road.business.util.TransactionTypeUtil;
import com.talbero.road.business.workflow.IUnitBean;
import com.talbero.road.business.xps.XpsMsgFactory;
import com.talbero.road.business.xps.XpsMsgParser;

import java.util.Iterator;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;

/**
 * Provides work instruction handling and XPS messaging for gate tasks, including support for
 * transaction testing through test keys in the transaction notes.
 *
 */
public abstract class XpsAdaptor extends BaseGateTaskAdaptor {

    /**
     * Each key is found anywhere in the transaction notes. Its value runs from just after the key
     * to the next semicolon, or to the end of the notes.
     */
    public static final String TESTPOSKEY = "QAPOS#";
    public static final String      TESTCTRKEY = "QACTR#";
    public static final String      TESTCHSKEY = "QACHS#";
    public static final String TEST_XAREA_ID = "QAXAREA#";

    /**
     * Creates an XPS message from the truck transaction ({@code tran}) and work instruction action in API_Update message
     * and posts the message to XPS to activate the Work Instruction.
     * If error occurs then BizViolation is thrown.
     * @param  tran Truck Transaction for which actions are pre-populated into XPS API_UPDATE message.
     * @param inTruckPosition String representing a truck postion.
     */

    public static void activateWorkInstruction(final TruckTransaction tran, String inTruckPosition) throws BizViolation {
        IEcHandler ec = getEcHandler(tran);
        Yard yrd = tran.getTranTruckVisit().getTvdtlsGate().getDefaultYard();
        // The work instruction is activated before the operational position is updated. If XPS
        // raises a BizViolation, the position is left unchanged.
        Message msg = XpsMsgFactory.workInstructionUpdateRequest(tran.getTranGkey(), "activate", inTruckPosition);
        ec.workInstructionUpdate(msg, yrd);
        GateTaskHelper.updateOperationalPosId(tran, inTruckPosition);
    }

    /**
     * Sends an assignPosition message to sPARCS for XPS and parses key values from the response. Errors are
     * appended to the message collector.
     * @param tran Truck Transaction for srckey.
     * @param inUnit Unit Entity containing Container ID and target.
     * @param inWorkQueueName Name of Work Queue.
     * @param inTruckPosition String representing a truck postion.
     */
    public static void assignPositionRequest(final TruckTransaction tran, Unit inUnit, String inWorkQueueName, String inTruckPosition) {
        try {
            IEcHandler ec = getEcHandler(tran);
            Yard yrd = tran.getTranTruckVisit().getTvdtlsGate().getDefaultYard();
            Message assignPositionMsg = XpsMsgFactory.assignPositionRequest(tran, inUnit, inWorkQueueName, inTruckPosition);
            Message assignPositionResponse = ec.assignPosition(assignPositionMsg, yrd);
            // Any failure while reading the response is reported as a severe message and does not
            // escape to the caller.
            try {
                BentoNode node = XpsMsgParser.extractNode(assignPositionResponse);
                String mission = node.getString("missionStatement", null);
                String ctrPosId = node.getString("eqPosId", null);
                LocPosition pos = LocPosition.createYardPosition(yrd, ctrPosId, null, inUnit.getBasicLength(), false);
                XpsMsgParser.parseAssignPositionResponse(assignPositionResponse, tran, yrd, inUnit.getBasicLength());
                // A yard position without a slot counts as no assignment and produces a warning
                // instead of the drop-off mission message.
                if (pos != null &&  pos.getPosSlot() != null){
                    RoadBizUtil.appendMessage(MessageLevel.INFO, RoadPropertyKeys.GATE__MISSION_CTR_DROPOFF, inUnit.getUnitId(),mission,pos.getPosLocId());
                 } else {
                    RoadBizUtil.getMessageCollector().appendMessage(MessageLevel.WARNING, RoadPropertyKeys.GATE__UNIT_NO_YARD_POSITION_ASSIGNED,null,new Object[] {inUnit.getUnitId()});
                }

            } catch (Exception e) {
                RoadBizUtil.appendMessage(MessageLevel.SEVERE, RoadPropertyKeys.GATE__ERROR_READING_YARD_POSITION, inUnit.getUnitId(), e.getMessage() != null ? e.getMessage() : "");
            }
        } catch (BizViolation bve) {
            RoadBizUtil.appendExceptionChain(bve);
        } catch (BizFailure bfe) {
            // A generic framework failure is reported as a single severe XPS connection message;
            // other failures keep their own exception chain.
            if (FrameworkPropertyKeys.FAILURE__NAVIS.equals(bfe.getMessageKey())) {
                RoadBizUtil.appendMessage(MessageLevel.SEVERE, ArgoPropertyKeys.XPS_TPC_ERROR);
            } else {
                RoadBizUtil.appendExceptionChain(bfe);
            }
        }
    }

    /**
     * Marks any XPS connection error messages as severe.
     * @return true if such a message was found
     */
    public static boolean markXpsTPCErrorAsSevere() {

        // Every matching message is raised to severe, not just the first one.
        boolean hadXpsConnectionError = false;
        for (UserMessage um : RoadBizUtil.getMessageCollector().getMessages()) {
            if (ArgoPropertyKeys.XPS_TPC_ERROR.equals(um.getMessageKey())) {
                hadXpsConnectionError = true;
                um.setSeverity(MessageLevel.SEVERE);
            }
        }
        return hadXpsConnectionError;
    }

    /*
     * Use this method to get an object the respects the EcHandler interface.  In TEST MODE it will simulate
     * ECHandler responses, otherwise in NON test mode it will return a normal Naturalized Ec bean.
     */
    public static IEcHandler getEcHandler(IUnitBean inTran) {
        // Get regular EC
        IEcHandler ec = (IEcHandler) Roastery.getBean("ecHandler");

        // A test position key swaps in a mock handler. If the key has no value, the transaction's
        // container position is used instead.
        if (hasTestPosition(inTran)) {
            ec = new MockEcHandler();
            String testPosId = getTestPosition(inTran);
            if (StringUtils.isEmpty(testPosId) && inTran.getTranCtrPosition() != null) {
                testPosId = inTran.getTranCtrPosition().getPosLocId();
            }
            ((MockEcHandler) ec).setTestPosId(testPosId);
        }

        // A matching key reuses the mock created for an earlier key, so its settings are carried
        // over. The chassis key applies only to bare-chassis transactions; otherwise the container
        // key is checked.
        if (inTran.isBareChassis() && hasTestChassis(inTran)) {
            if (!(ec instanceof MockEcHandler)) ec = new MockEcHandler();
            ((MockEcHandler) ec).setTestEqId(getTestEqId(inTran, TESTCHSKEY));
        } else if (hasTestContainer(inTran)) {
            if (!(ec instanceof MockEcHandler)) ec = new MockEcHandler();
            ((MockEcHandler) ec).setTestEqId(getTestEqId(inTran, TESTCTRKEY));
        }

        
        // In test mode, pass the test exchange area, unit and work instruction flag to the mock handler
		
        if (ec instanceof MockEcHandler) {
                ((MockEcHandler) ec).setTestExchangeAreaId(getTestId(inTran, TEST_XAREA_ID));
                ((MockEcHandler) ec).setUnit(inTran.getTranUnit());
                ((MockEcHandler) ec).setCreateWi(getCreateTestWi(inTran));


        }
        return ec;
    }

    /**
     * Returns the first mock handler found among the visit's transactions. Otherwise it returns
     * the handler for the last transaction, or the regular bean when the visit has no
     * transactions.
     */
    public static IEcHandler getEcHandler(TruckVisitDetails inTvdtls){
        IEcHandler ec = (IEcHandler) Roastery.getBean("ecHandler");
        Iterator trans = inTvdtls.getTvdtlsTruckTrans().iterator();
        while (trans.hasNext()){
            TruckTransaction tran = (TruckTransaction) trans.next();
            ec = getEcHandler(tran);
            if (ec instanceof MockEcHandler){
                break;
            }
        }
        return ec;
    }

    /**
     * Always returns a mock handler, whatever the transaction notes contain.
     */
    public static IEcHandler getNoXpsEcHandler(TruckTransaction inTran, String inDefaultPosId){
        IEcHandler ec = new MockEcHandler();
        ((MockEcHandler) ec).setTestPosId(inDefaultPosId);
        ((MockEcHandler) ec).setUnit(inTran.getTranUnit());
        return ec;
    }

    /**
     * When the key is absent or has an empty value, the transaction's equipment number is used;
     * the result is null if both are missing.
     */
    private static String getTestEqId(IUnitBean inTran, String inTestKey) {
        String testEqId = getTestId(inTran, inTestKey);
        if (StringUtils.isEmpty(testEqId) && inTran.getEqNbr() != null) {
            testEqId = inTran.getEqNbr();
        }
        return  testEqId;
    }

    /**
     * The presence of CREATEWI# anywhere in the notes sets the flag; no value is read after it.
     */
    private static boolean getCreateTestWi(IUnitBean inTran) {
        return inTran.getTranNotes() != null && inTran.getTranNotes().contains("CREATEWI#");
    }

    /**
     * Has the passed transaction been assigned a test position on creation?
     * @param inTran    transaction to check
     * @return  true, if has a test position, false otherwise
     */
    public static boolean hasTestPosition(IUnitBean inTran) {
        return inTran.getTranNotes() != null && inTran.getTranNotes().contains(TESTPOSKEY);
    }

    protected static boolean hasTestContainer(IUnitBean inTran) {
        return inTran.getTranNotes() != null && inTran.getTranNotes().contains(TESTCTRKEY);
    }

    protected static boolean hasTestChassis(IUnitBean inTran) {
        return inTran.getTranNotes() != null && inTran.getTranNotes().contains(TESTCHSKEY);
    }

    /**
     * Should only be used after checking hasTestPosition(IUnitBean inTran)
     */
    public static String getTestPosition(IUnitBean inTran) {
        return getTestId(inTran, TESTPOSKEY);
    }

    /**
     * Only the first occurrence of the key counts. For example, notes "X
     * QACTR#ABCU1234567;QAPOS#Y1" with key QACTR# give "ABCU1234567", and a key at the very end
     * gives "".
     */
    private static String getTestId(IUnitBean inTran, String inTestKey) {
        String testId = null;
        if (inTran.getTranNotes() != null) {
            int keyPos = inTran.getTranNotes().indexOf(inTestKey);
            if (keyPos != -1) {
                testId = inTran.getTranNotes().substring(keyPos + inTestKey.length());
                int testPosEnd = testId.indexOf(59); // semi-colon
                if (testPosEnd != -1) {
                    testId = testId.substring(0, testPosEnd);
                }
            }
        }
        return testId;
    }

    /**
     * UK and TC subtypes are excluded from XPS work-instruction cancellation.
     */
    protected static boolean xpsIgnoreTransactionType(IUnitBean inTran) {
        return (TranSubTypeEnum.UK.equals(inTran.getTranSubType()) ||
                TranSubTypeEnum.TC.equals(inTran.getTranSubType()));
    }

    /**
     * returns true if the passed String starts with a valid test key
     *
     * @param inString the string to check
     * @return true if starts with valid tes key
     */
    public static boolean hasTestKey(String inString) {
        // Only the start of the string is checked, and the exchange area key does not count as a
        // test key.
        return inString != null && (inString.startsWith(TESTPOSKEY) ||
                inString.startsWith(TESTCTRKEY) ||
                inString.startsWith(TESTCHSKEY));
    }

    /**
     * Generate a test key from the passed in container number
     *
     * @param inEqNbr   container number, can be null
     * @return the generated test key
     */
    public static String generateTestKey(final String inEqNbr) {
        // For example, "ABCU1234567" gives "QACTR#ABCU1234567;QACHS#ABCU1234567;QAPOS#1234567",
        // because the position is the last 7 characters. Shorter numbers are used whole, and null
        // becomes "unknown".
        String eqNbr = (inEqNbr != null) ? inEqNbr : "unknown";
        String pos;
        if (eqNbr.length() >= 7) pos = eqNbr.substring(eqNbr.length() - 7); else {
            pos = eqNbr;
        }
        return TESTCTRKEY + eqNbr + ";" + TESTCHSKEY + eqNbr + ";" + TESTPOSKEY + pos;
    }

    /**
        Cancels any active Work Instructions against the container for this transaction, for both container and
        chassis if specified.
     */
    public static void cancelWorkInstructionForTransaction(TruckTransaction inTran, Gate inGate) {
        // XPS errors are only logged, so a failed cancellation never stops the caller.
        if (!XpsAdaptor.xpsIgnoreTransactionType(inTran)){
            try {
                IEcHandler ec = getEcHandler(inTran);
                Message msg = XpsMsgFactory.workInstructionUpdateRequest(inTran.getTranGkey(), "cancel");
                ec.workInstructionUpdate(msg, inGate.getDefaultYard() );
            } catch (BizViolation e) {
                LOGGER.error("Error from SPARCS while cancelling " + TransactionTypeUtil.getTransactionClass(inTran.getTranSubType()).getKey() + " " + inTran.getTranNbr() + ", ctr " + inTran.getTranCtrNbr() + " Error = " + e.getMessage());
            }
        }
    }
    private static final Logger LOGGER = Logger.getLogger(XpsAdaptor.class);

}
