package com.talbero.road.webservice;
import com.talbero.argo.ContextHelper;
import com.talbero.argo.business.atoms.CarrierVisitPhaseEnum;
import com.talbero.argo.business.atoms.DataSourceEnum;
import com.talbero.argo.business.atoms.LaneTruckStatusEnum;
import com.talbero.argo.business.atoms.UnitCategoryEnum;
import com.talbero.argo.business.model.CarrierVisit;
import com.talbero.argo.business.reference.Container;
import com.talbero.argo.business.reference.EquipType;
import com.talbero.argo.webservice.ArgoWebServicesFacade;
import com.talbero.argo.webservice.IArgoWebService;
import com.talbero.argo.webservice.types.v1_0.GenericInvokeResponseWsType;
import com.talbero.argo.webservice.types.v1_0.ResponseType;
import com.talbero.framework.business.Roastery;
import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.portal.BizRequest;
import com.talbero.framework.portal.BizResponse;
import com.talbero.framework.portal.CrudOperation;
import com.talbero.framework.portal.FieldChanges;
import com.talbero.framework.util.message.MessageLevel;
import com.talbero.inventory.business.api.UnitFinder;
import com.talbero.inventory.business.api.UnitManager;
import com.talbero.inventory.business.units.Unit;
import com.talbero.inventory.business.units.UnitFacilityVisit;
import com.talbero.road.RoadField;
import com.talbero.road.RoadPropertyKeys;
import com.talbero.road.business.api.RoadManager;
import com.talbero.road.business.atoms.GateClientTypeEnum;
import com.talbero.road.business.atoms.TranStatusEnum;
import com.talbero.road.business.atoms.TruckVisitStatusEnum;
import com.talbero.road.business.model.Gate;
import com.talbero.road.business.model.GateLane;
import com.talbero.road.business.model.RoadTestConstants;
import com.talbero.road.business.model.TruckTransaction;
import com.talbero.road.business.model.TruckVisitDetails;
import com.talbero.road.business.model.TruckingCompany;
import com.talbero.road.business.reference.CancelReason;
import com.talbero.road.business.workflow.GateConfigFactory;
import com.talbero.road.business.workflow.TruckActionsHolder;
import com.talbero.road.portal.PrintRequestList;
import com.talbero.road.portal.configuration.CachedGateConfiguration;
import com.talbero.road.portal.configuration.CachedGateStage;
import com.talbero.road.presentation.RoadDelegate;
import java.util.Date;
import java.util.List;
import org.apache.commons.lang.exception.ExceptionUtils;
import org.jdom.Element;

/**
 * Tests for gate web service requests.
 */
public class GateWebserviceSaTestSuite extends BaseGateWebservice2TestCase implements RoadTestConstants,IGateWebserviceTestHelper{



    /**
     * Creates a truck visit and a receive-empty transaction for one container, then cancels it
     * through the web service by container number. It tries an unknown reason code first and
     * expects status "3", then a known code and expects "0". Last, it checks that the transaction
     * is CANCEL and carries that reason.
     */
    public void testCancelTruckTransactionWithEqId() {
        String driverName = "CTTEQ";
        String driverLicNbr = "CTTEQ050";
        String batNbr = "5786";
        String gateId = "MG";
        String stageId = "office";
        String ctrNbr = "CTTEQ00100";
        String tranNotes = "QAPOS#123";
        String ctrTypId = "4200";
        String typReceiveEmpty = "RM";
        String cancelReasonCode = "TESTING";
        String cancelReasonDesc = "TESTING";
        String invalidCancelReason = "DOESNOTEXIST";

        // Cleanup runs in its own session before any setup, so a rerun doesn't leave an active
        // unit or an earlier truck visit with this bat number in place for the same container.
        startHibernateWithUser(getUserContext());
        Container ctr = Container.findContainer(ctrNbr);
        if (ctr != null) {
            UnitFinder uf = (UnitFinder) Roastery.getBean("unitFinder");
            Unit unit = uf.findActiveUnit(ContextHelper.getThreadComplex(), ctr);
            if (unit != null) {
                unit.purge();
            }
        }
        List existingTvs = TruckVisitDetails.findTruckVisitsByFields(
                new MetafieldId[]{RoadField.TVDTLS_BAT_NBR}, new Object[]{batNbr}, 0);
        for (TruckVisitDetails tvdtls : (List<TruckVisitDetails>) existingTvs) {
            tvdtls.cancelTruckVisitAndTransactions();
        }
        endHibernate();

        startHibernateWithUser(getUserContext());
        Gate.findGateById(gateId);
        TruckingCompany truckingCompany = TruckingCompany.findOrCreateTruckingCompany("ACME");
        // findOrCreate makes sure the valid reason code exists before the second cancel call. Its
        // gkey is kept because the session closes next and the reason is reloaded by key for the
        // final comparison.
        CancelReason cancelReason = CancelReason.findOrCreate(cancelReasonCode, cancelReasonDesc);
        assertNotNull(cancelReason);
        Long cancelReasonGkey = cancelReason.getCrGkey();
        endHibernate();

        FieldChanges fields = new FieldChanges();
        fields.setFieldChange(RoadField.TVDTLS_BAT_NBR, batNbr);
        fields.setFieldChange(RoadField.TVDTLS_DRIVER_LICENSE_NBR, driverLicNbr);
        fields.setFieldChange(RoadField.TVDTLS_DRIVER_NAME, driverName);
        // truckingCompany is used after its session ended; only its gkey is read here.
        fields.setFieldChange(RoadField.TVDTLS_TRK_COMPANY, truckingCompany.getBzuGkey());

        BizRequest req = new BizRequest(getUserContext());
        // A null key with the entity name makes this a create. The new row's key comes back from
        // getCreatedPrimaryKey.
        CrudOperation crud = new CrudOperation(null, 1, "TruckVisitDetails", fields, null);
        req.addCrudOperation(crud);
        // Gate and next stage go in as request parameters, not field changes.
        req.setParameter(RoadField.TVDTLS_NEXT_STAGE_ID.getFieldId(), stageId);
        req.setParameter(RoadField.GATE_ID.getFieldId(), gateId);

        BizResponse response = RoadDelegate.executeBizRequest(req, "rodCreateTruckVisit");

        // Success is judged by the absence of SEVERE messages plus a non-null created key.
        assertFalse(response.getMessageCount(MessageLevel.SEVERE) > 0);
        Long tvdtlsGkey = (Long) response.getCreatedPrimaryKey();
        assertNotNull(tvdtlsGkey);

        FieldChanges fieldChanges = new FieldChanges();
        fieldChanges.setFieldChange(RoadField.TRAN_CTR_NBR, ctrNbr);
        fieldChanges.setFieldChange(RoadField.TRAN_CTR_TYPE_ID, ctrTypId);
        fields.setFieldChange(RoadField.TRAN_TRKC_ID,truckingCompany.getBzuId());
        fieldChanges.setFieldChange(RoadField.TRAN_SUB_TYPE, typReceiveEmpty);
        fieldChanges.setFieldChange(RoadField.TRAN_NOTES, tranNotes);
        // Ties the transaction to the truck visit just created, by its gkey.
        fieldChanges.setFieldChange(RoadField.TRAN_TRUCK_VISIT, tvdtlsGkey);
        BizRequest request = new BizRequest(getUserContext());
        CrudOperation crudOperation = new CrudOperation(null, 1, "TruckTransaction", fieldChanges, null);
        request.addCrudOperation(crudOperation);
        request.setParameter(RoadField.TRAN_STAGE_ID.getFieldId(), stageId);
        request.setParameter(RoadField.GATE_ID.getFieldId(), gateId);
        response = RoadDelegate.executeBizRequest(request, "rodSubmitTransaction");

        assertFalse(response.getMessageCount(MessageLevel.SEVERE) > 0);
        Long tranGkey = (Long) response.getCreatedPrimaryKey();
        assertNotNull("Create Truck Transaction failed", tranGkey);
        String.valueOf(tranGkey);

        // Try cancel Transaction with invalid cancel reason
        String xml = "<gate><cancel-transaction><truck-transaction ctr-nbr=\"" + ctrNbr + "\" " +
                "cancel-reason=\"" + invalidCancelReason + "\"/></cancel-transaction></gate>";
        // The cancel request names the transaction only by container number, so it relies on the
        // cleanup above leaving this as the one transaction for ctrNbr. The valid cancel that
        // follows relies on this rejected call having left the transaction open.
        IArgoWebService ws = new ArgoWebServicesFacade(getUserContext());
        GenericInvokeResponseWsType wsResponse = ws.genericInvoke(getScopeCoordinates(), xml);
        ResponseType commonResponse = wsResponse.getCommonResponse();
        // The server's first message is the assertion text, so a failure shows why the status
        // differed.
        assertEquals(get1stMessage(commonResponse), "3", commonResponse.getStatus());


        // Now cancel Transaction with valid cancel reason

        xml = "<gate><cancel-transaction><truck-transaction ctr-nbr=\"" + ctrNbr + "\" " +
                "cancel-reason=\"" + cancelReasonCode + "\"/></cancel-transaction></gate>";

        ws = new ArgoWebServicesFacade(getUserContext());
        wsResponse = ws.genericInvoke(getScopeCoordinates(), xml);
        commonResponse = wsResponse.getCommonResponse();
        assertEquals(get1stMessage(commonResponse), "0", commonResponse.getStatus());

        startHibernateWithUser(getUserContext());
        // Reloaded by key in a fresh session. The cancel reason is compared as an entity, not by
        // code.
        TruckTransaction truckTransaction = (TruckTransaction) Roastery.getHibernateApi().load(TruckTransaction.class, tranGkey);
        cancelReason = (CancelReason) Roastery.getHibernateApi().load(CancelReason.class, cancelReasonGkey);
        assertNotNull(cancelReason);
        assertTrue(TranStatusEnum.CANCEL.equals(truckTransaction.getTranStatus()));
        assertEquals(cancelReason, truckTransaction.getTranCancelReason());
        endHibernate();
    }

    /**
     * Raises need-assistance on lane L3 of gate MG and expects status "0" with the lane set to
     * ASSIST. A lane id the gate doesn't have must then give status "3". No truck visit with the
     * given keys is created here; the checks concern only the lane.
     */
    public void testNeedAssistance() {
        String gateId = "MG";
        String stageId = "office";
        String laneId = "L3";
        String xml = "<gate>" +
                "<need-assistance>" +
                "<gate-id>" + gateId + "</gate-id>" +
                "<stage-id>" + stageId + "</stage-id>" +
                "<lane-id>" + laneId + "</lane-id>" +
                "<truck-visit gos-tv-key=\"62402\" tv-key=\"1000\"/>" +
                "</need-assistance>" +
                "</gate>";

        IArgoWebService ws = new ArgoWebServicesFacade(getUserContext());
        GenericInvokeResponseWsType wsResponse = ws.genericInvoke(getScopeCoordinates(), xml);
        ResponseType commonResponse = wsResponse.getCommonResponse();
        assertEquals(get1stMessage(commonResponse), "0", commonResponse.getStatus());

        startHibernateWithUser(getUserContext());
        Gate gate = Gate.findGateById(gateId);
        // The lane is looked up by id within this gate's gkey.
        GateLane gateLane = GateLane.findGateLane(laneId, gate.getGateGkey());
        assertNotNull(gateLane);
        assertTrue(LaneTruckStatusEnum.ASSIST.equals(gateLane.getLaneTruckStatus()));
        endHibernate();

        String invalidLaneId = "L99";
        xml = "<gate>" +
                "<need-assistance>" +
                "<gate-id>" + gateId + "</gate-id>" +
                "<stage-id>" + stageId + "</stage-id>" +
                "<lane-id>" + invalidLaneId + "</lane-id>" +
                "<truck-visit gos-tv-key=\"62402\" tv-key=\"1000\"/>" +
                "</need-assistance>" +
                "</gate>";

        // An exception counts as a failure with its full stack trace, so an unknown lane has to be
        // reported through the response status, not thrown.
        try {
            ws = new ArgoWebServicesFacade(getUserContext());
            wsResponse = ws.genericInvoke(getScopeCoordinates(), xml);
            commonResponse = wsResponse.getCommonResponse();
            assertEquals(get1stMessage(commonResponse), "3", commonResponse.getStatus());
        } catch (Exception e) {
            fail(ExceptionUtils.getFullStackTrace(e));
        }
    }


    /**
     * The first notify-resume uses the gkey of the visit created here as tv-key and expects "0".
     * The second uses a fixed tv-key and expects "3". That only holds while no truck visit has
     * gkey 5800089.
     */
    public void testNotifyResume() {
        String driverName = "TIM";
        String driverLicNbr = "LC1000";
        String batNbr = "6666";
        String gateId = "MG";
        String stageId = "office";

        startHibernateWithUser(getUserContext());
        TruckingCompany truckingCompany = TruckingCompany.findOrCreateTruckingCompany("ACME");
        endHibernate();

        FieldChanges fields = new FieldChanges();
        fields.setFieldChange(RoadField.TVDTLS_BAT_NBR, batNbr);
        fields.setFieldChange(RoadField.TVDTLS_DRIVER_LICENSE_NBR, driverLicNbr);
        fields.setFieldChange(RoadField.TVDTLS_DRIVER_NAME, driverName);
        fields.setFieldChange(RoadField.TVDTLS_TRK_COMPANY, truckingCompany.getBzuGkey());

        BizRequest req = new BizRequest(getUserContext());
        CrudOperation crud = new CrudOperation(null, 1, "TruckVisitDetails", fields, null);
        req.addCrudOperation(crud);
        req.setParameter(RoadField.TVDTLS_NEXT_STAGE_ID.getFieldId(), stageId);
        req.setParameter(RoadField.GATE_ID.getFieldId(), gateId);

        BizResponse response = RoadDelegate.executeBizRequest(req, "rodCreateTruckVisit");

        assertFalse(response.getMessageCount(MessageLevel.SEVERE) > 0);
        Long tvdtlsGkey = (Long) response.getCreatedPrimaryKey();
        assertNotNull(tvdtlsGkey);

        String xml = "<gos> <notify-resume><truck-visit gos-tv-key=\"624093573762\" tv-key=\"" + tvdtlsGkey + "\"/>" +
                "<truck-transactions><truck-transaction tran-key=\"4\">" +
                "<container eqid=\"NYKU16543321\" />" +
                "</truck-transaction></truck-transactions>" +
                "</notify-resume></gos>";

        IArgoWebService ws = new ArgoWebServicesFacade(getUserContext());
        GenericInvokeResponseWsType wsResponse = ws.genericInvoke(getScopeCoordinates(), xml);
        ResponseType commonResponse = wsResponse.getCommonResponse();
        assertEquals(get1stMessage(commonResponse), "0", commonResponse.getStatus());

        // try notify resume with invalid tvkey
        xml = "<gos> <notify-resume><truck-visit gos-tv-key=\"624093573762\" tv-key=\"5800089\"/>" +
                "<truck-transactions><truck-transaction tran-key=\"4\">" +
                "<container eqid=\"NYKU16543321\" />" +
                "</truck-transaction></truck-transactions>" +
                "</notify-resume></gos>";
        try {
            ws = new ArgoWebServicesFacade(getUserContext());
            wsResponse = ws.genericInvoke(getScopeCoordinates(), xml);
            commonResponse = wsResponse.getCommonResponse();
            assertEquals(get1stMessage(commonResponse), "3", commonResponse.getStatus());
        } catch (Exception e) {

            fail(ExceptionUtils.getFullStackTrace(e));
        }
    }

    /**
     * Test trouble when scan matches unexpected outgate input
     */
    public void testProcessTruckAtOutgate() {
        String ctrReceive = "QTOZ1265025";
        String ctrDeliver = "QTOZ1265030";
        String truckId = "TESTTQTOZ";
        Long gosTvKey = 3L;


        // Clean up existing transactions, truck visits, units
        startHibernateWithUser(getUserContext());
        // Transactions, truck visits and units for both containers and the truck id are cleared in
        // one session so reruns start from nothing.
        clearExistingTransactions(ctrReceive);
        clearExistingTransactions(ctrDeliver);

        List<TruckVisitDetails> tvs = TruckVisitDetails.findTruckVisitByTruckId(truckId, 1);
        for (TruckVisitDetails tvdtls : tvs) {
            clearTruckVisit(tvdtls);
        }

        deleteUnitsForContainer(ctrReceive);
        deleteUnitsForContainer(ctrDeliver);
        endHibernate();

        Long tvGkey = null;
        Long tranRMGkey = null;
        Long tranDIGkey = null;

        // Create equipment types & yard unit
        try{
        // Both equipment types must exist first: "4200" for the yard container created next,
        // "2200" for the RM transaction.
        startHibernateWithUser(getUserContext());
        EquipType.findOrCreateEquipType("4200");
        EquipType.findOrCreateEquipType("2200");
        endHibernate();

        startHibernateWithUser(getUserContext());
        // Create a Yard Unit
        Container ctr = Container.findOrCreateContainer(ctrDeliver, "4200", DataSourceEnum.TESTING);
        UnitManager umgr = (UnitManager) Roastery.getBean("unitManager");
        // ctrDeliver is put in the yard as an IMPORT unit so the DI transaction has a unit to
        // deliver. ctrReceive gets no unit, since it arrives as a receive empty.
        UnitFacilityVisit ufv = umgr.createYardBornUnit(ContextHelper.getThreadFacility(), ctr,
                "PTOG", GateWebserviceSaTestSuite.class.getSimpleName());
        ufv.getUfvUnit().updateCategory(UnitCategoryEnum.IMPORT);
        endHibernate();

        // Create a truck visit
        startHibernateWithUser(getUserContext());
        TruckingCompany trkc = TruckingCompany.findOrCreateTruckingCompany("ACME");
        Long trkcGkey = trkc.getBzuGkey();
        RoadManager roadMgr = (RoadManager) Roastery.getBean("roadManager");
        // Gate "ONE", stage INGATE and license "TESTTQTOZ" must match the gate, stage and
        // license-nbr used in the XML requests below.
        TruckVisitDetails tvdtls = roadMgr.createTruckVisit("ONE", "INGATE", null, null, (Long)null, "TESTTQTOZ", null,
                "TESTTQTOZ", "ACME", trkcGkey, null, "TEST-DRVR",
                gosTvKey, null , new FieldChanges(), GateClientTypeEnum.AUTOGATE,null);
        CarrierVisit cv = tvdtls.getCvdCv();
        // The carrier visit is set to ARRIVED directly.
        cv.setCvVisitPhase(CarrierVisitPhaseEnum.ARRIVED);
        endHibernate();
        // Only the gkey is carried out of this session; later sessions reload the visit by it.
        tvGkey = tvdtls.getCvdGkey();

        // Truck conducts a RECEIVE MT at the ingate stage

        startHibernateWithUser(getUserContext());
        Gate gate = Gate.findGateById("ONE");
        // Stages come from the gate configuration; both transactions are submitted at the INGATE
        // stage.
        CachedGateConfiguration cfg = GateConfigFactory.getGateConfiguration(gate, false, true);
        CachedGateStage inGate = cfg.getStage("INGATE", true);
        TruckVisitDetails tv = TruckVisitDetails.findTVActiveByGkey(tvGkey);

        FieldChanges nonTranChanges = new FieldChanges();

        FieldChanges rmChanges = new FieldChanges();
        rmChanges.setFieldChange(RoadField.TRAN_CTR_NBR, ctrReceive);
        rmChanges.setFieldChange(RoadField.TRAN_SUB_TYPE, "RM");
        rmChanges.setFieldChange(RoadField.TRAN_TRKC_ID, "ACME");
        rmChanges.setFieldChange(RoadField.TRAN_CTR_OWNER_ID, "line-id");
        rmChanges.setFieldChange(RoadField.TRAN_CTR_TYPE_ID, "2200");
        rmChanges.setFieldChange(RoadField.TRAN_NOTES, "QAPOS#PTOG");
        // Both transactions name OUTGATE as next stage, which the assertions after stage-done
        // check for the transactions and the visit.
        rmChanges.setFieldChange(RoadField.TRAN_NEXT_STAGE_ID, "OUTGATE");
        RoadManager roadMgr1 = (RoadManager) Roastery.getBean("roadManager");
        PrintRequestList printRequestList = new PrintRequestList();
        TruckTransaction tranRM = roadMgr1.submitTransaction(gate, inGate, tv, Boolean.FALSE, rmChanges, nonTranChanges, printRequestList, (TruckActionsHolder) null, GateClientTypeEnum.CLERK,null);
        // A rejected submit stops the test here, before the missing transaction's gkey is read.
        failOnError();
        tranRMGkey = tranRM.getTranGkey();
        endHibernate();


        startHibernateWithUser(getUserContext());
        // Truck conducts a DELIVER IMPORT at the ingate stage, to be completed at the outgate
        Gate gateOne = Gate.findGateById("ONE");
        CachedGateConfiguration config = GateConfigFactory.getGateConfiguration(gateOne, false, true);
        CachedGateStage ingate = config.getStage("INGATE", true);
        TruckVisitDetails tvdtls1 = TruckVisitDetails.findTVActiveByGkey(tvGkey);

        FieldChanges diChanges = new FieldChanges();
        diChanges.setFieldChange(RoadField.TRAN_CTR_NBR_ASSIGNED, ctrDeliver);
        diChanges.setFieldChange(RoadField.TRAN_SUB_TYPE, "DI");
        diChanges.setFieldChange(RoadField.TRAN_TRKC_ID, "ACME");
        diChanges.setFieldChange(RoadField.TRAN_NOTES, "QACTR#QTOZ1265030");
        diChanges.setFieldChange(RoadField.TRAN_NEXT_STAGE_ID, "OUTGATE");
        printRequestList = new PrintRequestList();
        TruckTransaction tranDI = roadMgr1.submitTransaction(gateOne, ingate, tvdtls1, Boolean.FALSE, diChanges, nonTranChanges, printRequestList, (TruckActionsHolder) null, GateClientTypeEnum.CLERK,null);
        failOnError();
        tranDIGkey = tranDI.getTranGkey();
        }catch(Exception e)
        {
            failOnException(e);
        }finally {
        // Closes the session opened for the DI submit even when setup fails.
        endHibernate();
        }

        // Send truck to outgate with scan status 0

        try {
            // First outgate scan carries only ctrDeliver, the container the DI transaction expects
            // to leave with. It is sent before stage-done.
            String xml = "<gate><process-truck scan-status=\"0\" scan-set-id=\"138765429\"><gate-id>ONE</gate-id>" +
                    "<stage-id>OUTGATE</stage-id><lane-id>OUT.1</lane-id>" +
                    "<truck license-nbr=\"TESTTQTOZ\"/>" +
                    "<equipment>" +
                    "<container eqid=\"QTOZ1265030\"/>" +
                    "</equipment>" +
                    "<timestamp>2007-10-01T17:49:22</timestamp>" +
                    "</process-truck>" +
                    "</gate>";
            invokeArgoWS(xml, false);
        } catch (Exception e) {
                failOnException(e);
        }

        // Advance truck visit to OUTGATE
        try {
            // stage-done at INGATE moves the visit on to OUTGATE.
            String xml = "<gate><stage-done><gate-id>ONE</gate-id>" +
                    "<stage-id>INGATE</stage-id><lane-id>IN.1</lane-id>" +
                    "<truck license-nbr=\"TESTTQTOZ\"/>" +
                    "</stage-done></gate>";
            invokeArgoWS(xml, true);
        } catch (Exception e) {
                failOnException(e);
        }

        // Mark the RM transaction as handled
        startHibernateWithUser(getUserContext());
        TruckTransaction tranRM = TruckTransaction.loadByGkey(tranRMGkey);
        tranRM.setTranHandled(new Date());
        endHibernate();

        startHibernateWithUser(getUserContext());
        TruckTransaction tranRM1 = TruckTransaction.loadByGkey(tranRMGkey);
        TruckTransaction tranDI = TruckTransaction.loadByGkey(tranDIGkey);
        TruckVisitDetails tvdtls = TruckVisitDetails.findTruckVisitByGkey(tvGkey);

        // Before the faulty scan, both transactions and the visit must be OK and point at OUTGATE.
        assertTransactionOK(tranRM1);
        assertTransactionOK(tranDI);
        assertEquals("Truck Visit Status", TruckVisitStatusEnum.OK.getKey(), tvdtls.getTvdtlsStatus().getKey());
        assertEquals("Transaction RM next stage", "OUTGATE", tranRM1.getTranNextStageId());
        assertEquals("Transaction DI next stage", "OUTGATE", tranDI.getTranNextStageId());
        assertEquals("Truck Visit next stage", "OUTGATE", tvdtls.getTvdtlsNextStageId());
        endHibernate();

        // Now test trouble when truck/scan-set has an unexpected equipment

        try {
            // Same scan set, now also carrying ctrReceive. That container was received at ingate
            // and is not expected to leave, so the visit must go to TROUBLE with a SEVERE
            // UNEXPECTED_EQUIPMENT_SCANNED message on its element.
            String xml = "<gate><process-truck scan-status=\"0\" scan-set-id=\"138765429\"><gate-id>ONE</gate-id>" +
                    "<stage-id>OUTGATE</stage-id><lane-id>OUT.1</lane-id>" +
                    "<truck license-nbr=\"TESTTQTOZ\"/>" +
                    "<equipment>" +
                    "<container eqid=\"QTOZ1265030\"/>" +
                    "<container eqid=\"QTOZ1265025\"/>" +
                    "</equipment>" +
                    "<timestamp>2007-10-01T17:49:22</timestamp>" +
                    "</process-truck>" +
                    "</gate>";
            Element eResponse = processTruck(xml, TruckVisitStatusEnum.TROUBLE);
            Element eTruckVisit = getTruckVisitElement(eResponse);
            assertHasMessage(eTruckVisit, RoadPropertyKeys.UNEXPECTED_EQUIPMENT_SCANNED, MessageLevel.SEVERE);
        } catch (Exception e) {
                failOnException(e);
        }

    }



}
