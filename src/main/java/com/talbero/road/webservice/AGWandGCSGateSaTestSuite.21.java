package com.talbero.road.webservice;

import com.talbero.argo.ArgoBizMetafield;
import com.talbero.argo.ContextHelper;
import com.talbero.argo.business.atoms.DataSourceEnum;
import com.talbero.argo.business.atoms.FreightKindEnum;
import com.talbero.argo.business.atoms.LaneTruckStatusEnum;
import com.talbero.argo.business.atoms.UnitCategoryEnum;
import com.talbero.argo.business.model.CarrierVisit;
import com.talbero.argo.business.reference.Chassis;
import com.talbero.argo.business.reference.Container;
import com.talbero.argo.business.reference.EquipType;
import com.talbero.argo.business.reference.Equipment;
import com.talbero.argo.business.reference.LineOperator;
import com.talbero.argo.business.reference.RoutingPoint;
import com.talbero.argo.util.XmlUtil;
import com.talbero.framework.business.Roastery;
import com.talbero.framework.portal.BizRequest;
import com.talbero.framework.portal.BizResponse;
import com.talbero.framework.portal.CrudDelegate;
import com.talbero.framework.portal.CrudOperation;
import com.talbero.framework.portal.FieldChanges;
import com.talbero.framework.util.BizViolation;
import com.talbero.inventory.InventoryConfig;
import com.talbero.inventory.business.api.RectifyParms;
import com.talbero.inventory.business.api.UnitManager;
import com.talbero.inventory.business.atoms.EqUnitRoleEnum;
import com.talbero.inventory.business.atoms.UfvTransitStateEnum;
import com.talbero.inventory.business.units.InventoryTestUtils;
import com.talbero.inventory.business.units.Unit;
import com.talbero.inventory.business.units.UnitFacilityVisit;
import com.talbero.inventory.web.InventoryGuiMetafield;
import com.talbero.orders.business.eqorders.Booking;
import com.talbero.orders.business.eqorders.EquipmentOrderItem;
import com.talbero.road.RoadApptsField;
import com.talbero.road.business.RoadTestUtils;
import com.talbero.road.business.api.RoadManager;
import com.talbero.road.business.appointment.IAppointmentFacade;
import com.talbero.road.business.appointment.model.GateAppointment;
import com.talbero.road.business.atoms.TranStatusEnum;
import com.talbero.road.business.atoms.TranSubTypeEnum;
import com.talbero.road.business.model.Gate;
import com.talbero.road.business.model.GateConfigStage;
import com.talbero.road.business.model.GateLane;
import com.talbero.road.business.model.RoadTestDataManager;
import com.talbero.road.business.model.Truck;
import com.talbero.road.business.model.TruckDriver;
import com.talbero.road.business.model.TruckTransaction;
import com.talbero.road.business.model.TruckingCompany;

import java.io.Serializable;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Objects;
import org.apache.commons.lang.time.DateUtils;
import org.apache.log4j.Logger;
import org.jdom.Attribute;
import org.jdom.Element;
import org.jdom.Namespace;

/**
 * Gate web-service tests. Each test has its own testKey (870, 871, 872), which is passed to the id
 * helpers and getMessageXml, so each test's containers, trucks and XML messages stay separate.
 */
public class AGWandGCSGateSaTestSuite extends BaseGateWebservice2TestCase {

    private Gate _agwGate;
    private static final Logger LOGGER = Logger.getLogger(AGWandGCSGateSaTestSuite.class);

    public void testToVerifyChassisFields(){
        final Long testKey = 870l;
        String testId = String.valueOf(testKey);
        final String ctrId = getCtrId(testKey, 1);

        final Container[] ctr = new Container[1];
        final String eqType2200 = "2200";

        Date daysAhead3 = DateUtils.addDays(new Date(),3);
        DateFormat df = new SimpleDateFormat("yyyy-MM-dd");
        String daysAhead3ddmmyyyy = df.format(daysAhead3);

        Long appointmentNbr = null;

        // Cleanup runs in its own session before any creation. throwIfError turns any failure into
        // a test failure here.
        sessionForYard1111().invokeRunnable(() -> {
            clearExistingTransactions(testKey);
            clearActiveUnit(ctrId);
        }).throwIfError();


        //creating data before create appointment
        sessionForYard1111().invokeRunnable(()->{

            ctr[0] =Container.findOrCreateContainer(ctrId, eqType2200, DataSourceEnum.TESTING);
            EquipType.findOrCreateEquipType("CHC70");
            createDriver(testId,testId,testId,testId);
            createTruck(testId,testId,testId);

            RoadTestUtils.excludeTask(_agwGate, false, "pregate", TranSubTypeEnum.RE, "CreateContainerVisit");

            // Together with the exclusion above, RE pregate on this gate skips
            // CreateContainerVisit and runs CreateNewChassis.
            RoadTestUtils.includeTask(_agwGate, false, "pregate", TranSubTypeEnum.RE, "CreateNewChassis", (String[][])null);

        }).throwIfError();

        // A failure here is only logged. The assertNotNull after the catch is what fails the test
        // when no appointment number came back. Without it, appointmentNbr.toString() below would
        // throw a NullPointerException instead.
        try {
            Element eResponseAppt = invokeBasicWSOk(getUserContext(), _scopeIds, getMessageXml(testKey, "create-appointment").replace("%date%", daysAhead3ddmmyyyy));
            assertNotNull(eResponseAppt);

            Element eAppointmentResponse = eResponseAppt.getChild("create-appointment-response");
            assertNotNull(eAppointmentResponse);

            appointmentNbr = assertAppointmentNbr(eAppointmentResponse);
        } catch (Exception inException) {
            LOGGER.warn("Exception occurred while creating Appointment:" + inException);
        }
        assertNotNull(appointmentNbr);

        String createTruckVisitAppointment = getMessageXml(testKey, "create-truck-visit-appointment").replace("%date%", daysAhead3ddmmyyyy).replace("%apptNbr%", appointmentNbr.toString());

        Element eResponseAppt = invokeBasicWSOk(getUserContext(), _scopeIds, createTruckVisitAppointment);
        Element eCreateTVAppointmentResponse = assertHasElement(eResponseAppt, "create-truck-visit-appointment-response");
        Element eAppointmentNbr = assertHasElement(eCreateTVAppointmentResponse, "appointment-nbr");
        Long tvapptNbr = XmlUtil.getElementLongValue(eAppointmentNbr);

        // This is a Java assert statement, so it is checked only when the JVM runs with assertions
        // enabled.
        assert (tvapptNbr != null);

        String createTruckVisit = getMessageXml(testKey, "create-truck-visit");
        invokeBasicWSOk(getUserContext(), _scopeIds, createTruckVisit);

        // The transaction references the appointment number from create-appointment, not
        // tvapptNbr. The truck visit must already exist, so this has to run after
        // create-truck-visit.
        String submitTran = getMessageXml(testKey, "submit-transaction").replace("%apptNbr%", appointmentNbr.toString());
        Long tranGkey = postTransaction(testKey, submitTran, false,null);

        sessionForYard1111().invokeRunnable(()->{
            TruckTransaction tran =  TruckTransaction.hydrate(tranGkey);
            assertEquals("Transaction status is not OK", TranStatusEnum.OK, tran.getTranStatus());
        }).throwIfError();

    }

    public void testVerifyDeleteForDepartedThrough(){
        final Long testKey = 871l;
        String testId = String.valueOf(testKey);
        final LineOperator[] line = new LineOperator[1];
        final String[] ctrIds = getCtrIds(testKey, 3);
        // Lambdas can only capture effectively final locals. Single-element arrays let one session
        // store keys that later sessions read.
        final Serializable[] masterGkey = new Serializable[1];
        final Serializable[] slaveGkey = new Serializable[1];
        final Serializable[] chsUfvGkey = new Serializable[1];
        final Serializable[] chsUnitGkey = new Serializable[1];
        // Each cleanup step runs and commits in a separate session, in this order.
        sessionForYard1111().invokeRunnable(()->{
            clearExistingTransactions(testKey);
        }).throwIfError();
        sessionForYard1111().invokeRunnable(()->{
            clearExistingTruckVisit(testKey);
        }).throwIfError();

        sessionForYard1111().invokeRunnable(()->{
            clearActiveUnits(ctrIds);
        }).throwIfError();

        sessionForYard1111().invokeRunnable(()->{
            TruckingCompany.findOrCreateTruckingCompany(getTrkcId(testKey));
            TruckDriver.findOrCreate(testId, testId, testId, null, null, null);
            Truck.findOrCreate(testId,testId,null,null,null,null);

            assertNotNull("Gate Not found", _agwGate);
            line[0] = LineOperator.findOrCreateLineOperator("MSK");
            Equipment masterEquipment = InventoryTestUtils.createContainer(ctrIds[0],"2200");
            Equipment slaveEquipment = InventoryTestUtils.createContainer(ctrIds[1],"2200");
            InventoryTestUtils.createContainer(ctrIds[2],"2200");

            Chassis.findOrCreateChassis("CHS1", "C20", DataSourceEnum.TESTING);

            UnitFacilityVisit ufvMaster = InventoryTestUtils.createInYardUfv(masterEquipment, "K13.2");
            masterGkey[0] = ufvMaster.getUfvGkey();
            UnitFacilityVisit ufvSlave = InventoryTestUtils.createInYardUfv(slaveEquipment, "K11.2");
            slaveGkey[0] = ufvSlave.getPrimaryKey();
            // For DM, SelectEmptyContainer is skipped at pregate and RejectTransactionNotConfirmed
            // at confirmation. For TC, PlaceContainerOnTruck runs at outgate.
            RoadTestUtils.excludeTask(_agwGate, false, "pregate", TranSubTypeEnum.DM, "SelectEmptyContainer");
            RoadTestUtils.excludeTask(_agwGate, false, "confirmation", TranSubTypeEnum.DM, "RejectTransactionNotConfirmed");
            RoadTestUtils.includeTask(_agwGate, false, "outgate", TranSubTypeEnum.TC, "PlaceContainerOnTruck", (String[][]) null);
        }).throwIfError();

        // Attaching runs in its own session, after the session that created the yard visits has
        // committed. The slave box goes on as PAYLOAD and the chassis as CARRIAGE. The chassis
        // visit key is read from the active visit of the unit returned by the attach.
        sessionForYard1111().invokeRunnable(()->{
            UnitFacilityVisit ufvMaster = UnitFacilityVisit.hydrate(masterGkey[0]);
            Unit masterUnit = ufvMaster.getUfvUnit();
            assertNotNull(masterUnit);

            Equipment slave = Container.findContainer(ctrIds[1]);
            Unit slaveUnit = masterUnit.attachEquipment(slave, EqUnitRoleEnum.PAYLOAD,Boolean.TRUE);
            assertNotNull(slaveUnit);

            Equipment chassis = Chassis.findChassis("CHS1");
            Unit chsUnit = masterUnit.attachEquipment(chassis, EqUnitRoleEnum.CARRIAGE, false, true,true, true);
            assertNotNull(chsUnit);
            chsUfvGkey[0] = chsUnit.getUnitActiveUfvNowActive().getPrimaryKey();
        }).throwIfError();

        String processTruck = getMessageXml(testKey, "process-truck@pregate");
        Element eResponse = invokeBasicWSOk(getUserContext(), _scopeIds, processTruck);
        assertEquals("gate-response", eResponse.getName());
        Element eProcessTruckResponse = eResponse.getChild("process-truck-response");
        Namespace ns = eProcessTruckResponse.getNamespace();
        assertNotNull("<process-truck-response>", eProcessTruckResponse);
        Element eTruckVisit = eProcessTruckResponse.getChild("truck-visit", ns);
        assertNotNull("<truck-visit> is missing", eTruckVisit);
        Attribute eTruckVisitKey = eTruckVisit.getAttribute("tv-key");
        assertNotNull("<process-truck-response> is missing", eTruckVisitKey);
        // The parsed value is discarded. The parse still fails the test with NumberFormatException
        // if tv-key is not numeric.
        new Long(eTruckVisitKey.getValue());

        Element eTransactions = eProcessTruckResponse.getChild("truck-transactions");

        List<Element> transactionElements = eTransactions.getChildren("truck-transaction");
        // Index 1 takes the second truck-transaction. The pregate response must list at least two,
        // or get(1) throws IndexOutOfBoundsException.
        Element eTransaction = transactionElements.get(1);

        Long tranGkey = XmlUtil.getAttributeLongValue(eTransaction, "tran-key", ns);

        // The stages are posted in gate order: inspection, yard, outgate, then confirmation. Each
        // call only has to succeed; the responses are not inspected.
        processTruck = getMessageXml(testKey, "process-truck@inspection");
        eResponse = invokeBasicWSOk(getUserContext(), _scopeIds, processTruck);
        processTruck = getMessageXml(testKey, "process-truck@yard");
        eResponse = invokeBasicWSOk(getUserContext(), _scopeIds, processTruck);
        processTruck = getMessageXml(testKey, "process-truck@outgate");
        eResponse = invokeBasicWSOk(getUserContext(), _scopeIds, processTruck);
        processTruck = getMessageXml(testKey, "process-truck@confirmation");
        eResponse = invokeBasicWSOk(getUserContext(), _scopeIds, processTruck);
        final String[] unitId = new String[1];
        sessionForYard1111().invokeRunnable(()->{
            UnitFacilityVisit masterUfv = UnitFacilityVisit.hydrate(masterGkey[0]);
            assertNotNull(masterUfv);

            UnitFacilityVisit slaveUfv = UnitFacilityVisit.hydrate(slaveGkey[0]);
            slaveUfv.getUfvUnit();

            UnitFacilityVisit chassisUfv = UnitFacilityVisit.hydrate(chsUfvGkey[0]);
            assertNotNull(chassisUfv);
        }).throwIfError();

        sessionForYard1111().invokeRunnable(()->{
            TruckTransaction transaction = TruckTransaction.hydrate(tranGkey);
            // The unit id is captured before cancelling so the last session can check that no
            // active unit with that id remains.
            unitId[0] = transaction.getTranUnit().getUnitId();
            RoadManager rodManager = (RoadManager) Roastery.getBean("roadManager");
            rodManager.cancelTruckTransaction(transaction, null, false);
        }).throwIfError();

        // A fresh session hydrates the transaction again, so the status checked is the one stored
        // by the cancel.
        sessionForYard1111().invokeRunnable(()->{
            TruckTransaction transaction = TruckTransaction.hydrate(tranGkey);
            assertNotNull( transaction);
            assertTrue("transaction status is not updated properly", TranStatusEnum.CANCEL.equals(transaction.getTranStatus()));
            assertNull(findActiveUnit(unitId[0]));
        }).throwIfError();
    }

    public void testVerifyTruckClearedFromLaneMonitorAfterOutgate() {
        final Long testKey = 872l;
        String.valueOf(testKey);
        final LineOperator[] line = new LineOperator[1];
        final String[] ctrIds = getCtrIds(testKey, 1);

        cleanupData(testKey, ctrIds);

        sessionForYard1111().invokeRunnable(() -> {
            CarrierVisit ibCv = CarrierVisit.getGenericTruckVisit(ContextHelper.getThreadComplex());
            CarrierVisit obCv = CarrierVisit.getGenericVesselVisit(ContextHelper.getThreadComplex());
            assertNotNull(ContextHelper.getThreadYard());
            Container ctr1 = findOrCreateTestContainer(ctrIds[0], "2200");
            // The unit is created in the yard with the generic truck visit inbound and the generic
            // vessel visit outbound. Its category is then set to IMPORT.
            Unit unit1 = InventoryTestUtils.createYardUnit(ctr1, ContextHelper.getThreadYard(), "B1234.1", ibCv, obCv);
            assertNotNull(unit1);
            unit1.updateCategory(UnitCategoryEnum.IMPORT);
            CarrierVisit vv = CarrierVisit.findOrCreateVesselVisit(Objects.requireNonNull(ContextHelper.getThreadFacility()), "VV-872");
            EquipType type2200 = EquipType.findOrCreateEquipType("2200");
            RoutingPoint rp = RoutingPoint.findOrCreateRoutingPoint("OAK", "USOAK");
            Booking bkg = Booking.findOrCreateBooking("AGW-872", LineOperator.findOrCreateLineOperator("LINE-872"), vv, FreightKindEnum.FCL, rp, null, null, UnitCategoryEnum.EXPORT);
            EquipmentOrderItem.findOrCreateOrderItem(bkg, 1000L, type2200);
            // For DI, SelectImportContainer is skipped at pregate.
            RoadTestUtils.excludeTask(_agwGate, false, "pregate", TranSubTypeEnum.DI, "SelectImportContainer");
        }).throwIfError();

        postCreateTv(testKey, "create-truck-visit");

        // From the second submission on, each message carries the gkey returned by the one before.
        // tranGkey is overwritten each time, so these calls must stay in this order. stage-done is
        // posted after submissions 1, 2 and 4 only.
        String submitTran = getMessageXml(testKey, "submit-transaction1");
        Long tranGkey = submitTransaction(testKey, submitTran);
        postStageDone(testKey, "stage-done1");

        submitTran = getMessageXml(testKey, "submit-transaction2").replace("%tranGkey%", tranGkey.toString());
        tranGkey = submitTransaction(testKey, submitTran);
        postStageDone(testKey, "stage-done2");

        submitTran = getMessageXml(testKey, "submit-transaction3").replace("%tranGkey%", tranGkey.toString());
        tranGkey = submitTransaction(testKey, submitTran);

        submitTran = getMessageXml(testKey, "submit-transaction4").replace("%tranGkey%", tranGkey.toString());
        tranGkey = submitTransaction(testKey, submitTran);
        postStageDone(testKey, "stage-done4");

        String recordScan = getMessageXml(testKey, "record-scan@confirmation");
        Element eResponse = invokeBasicWSOk(getUserContext(), _scopeIds, recordScan);
        assertEquals("gate-response", eResponse.getName());

        Element erecordScanResponse = eResponse.getChild("record-scan-response");
        assertNotNull(erecordScanResponse);

        // _agwGate is reassigned here, and the lane lookup below uses its gkey. The confirmation
        // stage is set to check that all transactions are done before the fifth submission.
        sessionForYard1111().invokeRunnable(() -> {
            RoadTestDataManager rtm = RoadTestDataManager.getInstance();
            _agwGate = rtm.findOrCreateGateWithDefaultStages("AGW-M", "AGW-M.xml");

            for (Object obj : _agwGate.getGateConfig().getGateConfigStages()) {
                GateConfigStage stage = (GateConfigStage) obj;
                if ("confirmation".equals(stage.getStageId())) {
                    stage.setStageCheckIfAllDone(Boolean.TRUE);
                }
            }
            RoadTestUtils.excludeTask(_agwGate, false, "confirmation", TranSubTypeEnum.DI, "RejectTransactionNotConfirmed");
        }).throwIfError();

        submitTran = getMessageXml(testKey, "submit-transaction5").replace("%tranGkey%", tranGkey.toString());
        tranGkey = submitTransaction(testKey, submitTran);

        // After the final submission, lane O1 must hold no truck visit and no carrier visit, and
        // its status must be EMPTY.
        sessionForYard1111().invokeRunnable(() -> {
            GateLane lane = GateLane.findGateLane("O1", _agwGate.getGateGkey());
            assertNotNull(lane);
            assertNull(lane.getGatelnTruckVisit());
            assertEquals("Lane Status", LaneTruckStatusEnum.EMPTY, lane.getLaneTruckStatus());
            assertNull("Truck In Lane", lane.getLaneCarrierVisit());
        }).throwIfError();
    }

    /**
     * Deletes through the rodDeleteGateAppointment request and asserts that the message collector
     * reports success.
     */
    private void deleteAppointmentBizRequest(Long inApptGkey){
        BizRequest request = new BizRequest(getTestUserContextAtYrd1111());
        request.setParameter(RoadApptsField.GAPPT_GKEY.toString(),inApptGkey);
        BizResponse response = CrudDelegate.executeBizRequest(request,"rodDeleteGateAppointment");
        assertTrueResponseSuccess(response.getMessageCollector());
    }


    /**
     * Creates a preadvised unit on the generic truck and vessel visits, backdates it, and moves it
     * to the requested transit state. Returns the visit gkey.
     */
    private Long createPreadvisedUfv(String inTestId, String inCtrIds, UnitCategoryEnum inCategoryEnum, FreightKindEnum inFreightKindEnum, UfvTransitStateEnum inUfvTransitStateEnum){
        final UnitFacilityVisit[] ufv = new UnitFacilityVisit[1];
        final Long[] ufvGkey = new Long[1];

        sessionForYard1111().invokeRunnable(()->{
            CarrierVisit someTruck = CarrierVisit.getGenericTruckVisit(ContextHelper.getThreadComplex());
            CarrierVisit someVessel = CarrierVisit.getGenericVesselVisit(ContextHelper.getThreadComplex());
            EquipType type2200 = EquipType.findOrCreateEquipType("2200");
            LineOperator line = LineOperator.findOrCreateLineOperator("LINE-" + inTestId);
            UnitManager um = (UnitManager) Roastery.getBean("unitManager");
            ufv[0] = um.findOrCreatePreadvisedUnit(
                    ContextHelper.getThreadFacility(), inCtrIds, type2200, inCategoryEnum, inFreightKindEnum, line, someTruck, someVessel, DataSourceEnum.TESTING, null);
            assertNotNull(ufv[0]);
            Date now = new Date();
            Date twoHrsBefore = DateUtils.addHours(now, -2);
            // The unit's create time is set two hours before now. For example, a call at 10:00
            // stores 08:00.
            ufv[0].getUfvUnit().setFieldValue(InventoryGuiMetafield.UNIT_CREATE_TIME, twoHrsBefore);

            RectifyParms parms = new RectifyParms();
            parms.setUfvTransitState(inUfvTransitStateEnum);
            // A BizViolation from rectify is only printed. The gkey is still returned, even when
            // the transit state was not applied.
            try {
                ufv[0].rectify(parms);
            } catch (BizViolation inBizViolation) {
                inBizViolation.printStackTrace();
            }
            ufvGkey[0] = ufv[0].getUfvGkey();
        }).throwIfError();
        return ufvGkey[0];
    }

    /**
     * Builds the export data for one test id. For id "871" this gives vessel visit "VV-871", line
     * "LINE-871" and booking "AGW-871", with an order item of quantity 1000 for type 2200.
     */
    private void createBasicData(String inTestId, String inCtrId){
        sessionForYard1111().invokeRunnable(()->{
            // This setting is turned off before the container's operator and owner fields are
            // written, in the same session.
            setSetting(InventoryConfig.SECURITY_ENFORCE_EQ_STATE_MODIFY, Boolean.FALSE);
            CarrierVisit vv = CarrierVisit.findOrCreateVesselVisit(Objects.requireNonNull(ContextHelper.getThreadFacility()), "VV-" + inTestId);
            EquipType type2200 = EquipType.findOrCreateEquipType("2200");
            RoutingPoint rp = RoutingPoint.findOrCreateRoutingPoint("OAK", "USOAK");
            LineOperator line = LineOperator.findOrCreateLineOperator("LINE-" + inTestId);
            Container ctr = Container.findOrCreateContainer(inCtrId, "2200", DataSourceEnum.TESTING);
            ctr.setFieldValue(ArgoBizMetafield.EQUIPMENT_OPERATOR, line.getBzuGkey());
            ctr.setFieldValue(ArgoBizMetafield.EQUIPMENT_OWNER, line.getBzuGkey());

            Booking bkg = Booking.findOrCreateBooking("AGW-" + inTestId, line, vv, FreightKindEnum.FCL, rp, null, null, UnitCategoryEnum.EXPORT);
            EquipmentOrderItem.findOrCreateOrderItem(bkg, 1000L, type2200);
            createDriver(inTestId, inTestId, inTestId, inTestId);
            createTruck(inTestId, inTestId, inTestId);

            // These task changes apply to RE transactions in the Appointment stage of this gate.
            RoadTestUtils.includeTask(_agwGate, false, "Appointment", TranSubTypeEnum.RE, "CreateNewContainer", (String[][]) null);
            RoadTestUtils.includeTask(_agwGate, false, "Appointment", TranSubTypeEnum.RE, "CreateContainerPreadvisedVisit", (String[][]) null);
            RoadTestUtils.excludeTask(_agwGate, false, "Appointment", TranSubTypeEnum.RE, "RejectUnitServiceRules");
        }).throwIfError();
    }

    /**
     * Cancels through the appointment facade with a CRUD operation on GateAppointment. The changes
     * set the container id to null and carry the appointment gkey. A BizViolation fails the test;
     * the response is not inspected.
     */
    private void cancelAppointmentBizRequest( GateAppointment inGateAppointment) {
        Long gapptGkey = inGateAppointment.getGapptGkey();
        FieldChanges changes = new FieldChanges();
        changes.setFieldChange(RoadApptsField.GAPPT_CTR_ID, null);

        changes.setFieldChange(RoadApptsField.GAPPT_GKEY, gapptGkey);
        BizRequest req = new BizRequest(ContextHelper.getThreadUserContext());

        // The gkey is passed both in the constructor and as the primary-key array.
        CrudOperation crud = new CrudOperation(gapptGkey, 2, "GateAppointment", changes, null);
        crud.setPrimaryKeys(new Serializable[]{gapptGkey});
        req.addCrudOperation(crud);

        BizResponse response = new BizResponse();
        try {
            IAppointmentFacade apptFacade = (IAppointmentFacade) Roastery.getBean("appointmentFacade");
            apptFacade.cancelAppointment(req, response);
        } catch (BizViolation inBizViolation) {
            failOnException("", inBizViolation);
        }
    }


}
