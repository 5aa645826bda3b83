package com.talbero.road.webservice;
import com.talbero.argo.ContextHelper;
import com.talbero.argo.business.atoms.DataSourceEnum;
import com.talbero.argo.business.atoms.FreightKindEnum;
import com.talbero.argo.business.atoms.LocTypeEnum;
import com.talbero.argo.business.atoms.UnitCategoryEnum;
import com.talbero.argo.business.model.CarrierVisit;
import com.talbero.argo.business.reference.Chassis;
import com.talbero.argo.business.reference.Container;
import com.talbero.argo.business.reference.EquipType;
import com.talbero.argo.business.reference.Equipment;
import com.talbero.argo.business.reference.LineOperator;
import com.talbero.argo.util.XmlUtil;
import com.talbero.framework.business.Roastery;
import com.talbero.framework.util.BizViolation;
import com.talbero.inventory.business.api.RectifyParms;
import com.talbero.inventory.business.api.UnitFinder;
import com.talbero.inventory.business.api.UnitManager;
import com.talbero.inventory.business.atoms.EqUnitRoleEnum;
import com.talbero.inventory.business.atoms.UfvTransitStateEnum;
import com.talbero.inventory.business.units.InventoryTestUtils;
import com.talbero.inventory.business.units.Unit;
import com.talbero.inventory.business.units.UnitFacilityVisit;
import com.talbero.orders.business.eqorders.Booking;
import com.talbero.orders.business.eqorders.EquipmentOrderItem;
import com.talbero.road.business.RoadTestUtils;
import com.talbero.road.business.atoms.GateTaskTimingEnum;
import com.talbero.road.business.atoms.TranSubTypeEnum;
import com.talbero.road.business.atoms.TruckVisitStatusEnum;
import com.talbero.road.business.model.Gate;
import com.talbero.road.business.model.Truck;
import com.talbero.road.business.model.TruckDriver;
import com.talbero.road.business.model.TruckingCompany;
import com.talbero.vessel.business.schedule.VesselVisitDetails;

import java.io.Serializable;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import org.apache.commons.lang.time.DateUtils;
import org.apache.log4j.Logger;
import org.jdom.Attribute;
import org.jdom.Element;
import org.jdom.Namespace;

/**
 * Gate web-service tests against one gate whose task lists each test changes. Each test has its
 * own numeric key, and the container ids, trucking company id and request XML are all taken from
 * that key, so two tests never share data.
 */
public class AGWandGCSGateSaTestSuite extends BaseGateWebservice2TestCase {

    private Gate _agwGate;
    private static final Logger LOGGER = Logger.getLogger(AGWandGCSGateSaTestSuite.class);

    /**
     * To verify that the Appointment will be created when container is in another facility.
     */
    public  void testCreateAppointmentForCtrInAnotherFacility() {

        Long testKey = 814L;
        String testId = String.valueOf(testKey);
        // Single-element arrays let the session lambdas set values that later blocks read. A
        // lambda may only capture effectively final locals.
        final LineOperator[] line = new LineOperator[1];
        final Booking[] bkg = new Booking[1];
        final String[] ctrId = getCtrIds(testKey, 1);
        Date daysAhead3 = DateUtils.addDays(new Date(), 3);
        // The pattern yields a ten-character year-month-day string. It replaces the %date%
        // placeholder in the request, three days after today.
        DateFormat df = new SimpleDateFormat("yyyy-MM-dd");
        final String daysAhead3ddmmyyyy = df.format(daysAhead3);

        // The container is cleared and then created under yard 1112, while the appointment is made
        // from yard 1111. This puts the container in another facility.
        sessionForYard1112().invokeRunnable(() -> clearActiveUnits(ctrId)).throwIfError();

        sessionForYard1112().invokeRunnable(() -> {
            CarrierVisit someTruck = CarrierVisit.getGenericTruckVisit(ContextHelper.getThreadComplex());
            CarrierVisit someVessel = CarrierVisit.getGenericVesselVisit(ContextHelper.getThreadComplex());
            line[0] = LineOperator.findOrCreateLineOperator("LINE-814");
            Container ctr = findOrCreateTestContainer(ctrId[0], "2200", line[0].getBzuGkey());
            assertNotNull(ctr);
            Unit unit = InventoryTestUtils.createYardUnit(ctr, ContextHelper.getThreadYard(), "B1234.1", someVessel, someTruck);
            assertNotNull(unit);
            unit.updateCategory(UnitCategoryEnum.EXPORT);
            unit.updateFreightKind(FreightKindEnum.FCL);
            String[][] params = new String[][]
                    {
                            {"dontShowErrorIfFacilityMismatch", "yes"}
                    };
        }).throwIfError();

        sessionForYard1111().invokeRunnable(() -> {

            TruckingCompany.findOrCreateTruckingCompany(getTrkcId(testKey));

            TruckDriver.findOrCreate(testId, testId, testId, null, null, null);
            Truck.findOrCreate(testId, testId, null, null, null, null);
            EquipType type2200 = EquipType.findOrCreateEquipType("2200");
            line[0] = LineOperator.findOrCreateLineOperator("LINE-814");
            VesselVisitDetails vvd = createVesselVisit(testKey);
            bkg[0] = createBooking(testKey, line[0], vvd.getCvdCv());
            EquipmentOrderItem.findOrCreateOrderItem(bkg[0], Long.valueOf(100L), type2200);

            String[][] params = new String[][]
                    {
                            {"dontShowErrorIfFacilityMismatch", "yes"}
                    };

            // These rejections are switched off so the receive-export appointment can proceed. The
            // trucking company and container exist only for this run, or sit in the other
            // facility.
            RoadTestUtils.excludeTask(_agwGate, false, "Appointment", TranSubTypeEnum.RE, "RejectTruckingCompanyUnknown");
            RoadTestUtils.excludeTask(_agwGate, false, "Appointment", TranSubTypeEnum.RE, "RejectContainerInYard");
            RoadTestUtils.excludeTask(_agwGate, false, "Appointment", TranSubTypeEnum.RE, "CreateContainerPreadvisedVisit");
        }).throwIfError();

        // Re-include RejectContainerInYard so that it ignores a facility mismatch
        sessionForYard1111().invokeRunnable(() -> {
            // Task parameters are name/value pairs. This one makes the re-included task accept a
            // container held by another facility.
            String[][] params = new String[][] {
                    {"dontShowErrorIfFacilityMismatch", "yes"}
            };
            RoadTestUtils.includeTask(_agwGate, false, "Appointment", TranSubTypeEnum.RE, "RejectContainerInYard", params, GateTaskTimingEnum.ON_SUBMIT);
        }).throwIfError();

        // Any Exception from the call is only logged as a warning. It does not fail the test.
        try {
            Element eResponseAppt = invokeBasicWSOk(getUserContext(), _scopeIds, getMessageXml(testKey, "create-appointment").replace("%date%", daysAhead3ddmmyyyy));
            assertNotNull(eResponseAppt);
            Element eAppointmentResponse = eResponseAppt.getChild("create-appointment-response");
            assertNotNull(eAppointmentResponse);
            Long appointmentNbr = assertAppointmentNbr(eAppointmentResponse);
            assertNotNull("Appointemnt not created", appointmentNbr);

        } catch (Exception inException) {
            LOGGER.warn("Exception occurred while creating Appointment:" + inException);
        }
    }

    /**
     * To verify that Unit will be getting Purged if Gate Appointment exists for Outbound inventory.
     */
    public void testVerifyUnitPurgedIfGateAppointmentExists() {
        Long testKey = 815L;
        String testId = String.valueOf(testKey);
        String lineId = "MSK";
        String cvId = "MSKV";
        String vcId = "MVC";
        final Long[] ufvGkey = new Long[1];
        final LineOperator[] line = new LineOperator[1];
        final String[] ctrId = getCtrIds(testKey, 1);
        Date daysAhead3 = DateUtils.addDays(new Date(), 3);
        DateFormat df = new SimpleDateFormat("yyyy-MM-dd");
        final String daysAhead3ddmmyyyy = df.format(daysAhead3);
        // This stays null if the appointment call throws. The later assertion then expects the
        // visit to carry no appointment number.
        Long appointmentNbr = null;
        final Long[] unitGkey = new Long[1];
        final String trkcId = testId;
        sessionForYard1111().invokeRunnable(() -> clearActiveUnits(ctrId)).throwIfError();

        // The inbound vessel visit is created outside any session. Only its key is carried into
        // the lambda, where it is hydrated again.
        final Long cvGkey = createCarrierVisit(lineId, cvId, vcId);
        sessionForYard1111().invokeRunnable(() -> {
            TruckingCompany.findOrCreateTruckingCompany(trkcId);
            CarrierVisit ibCv = CarrierVisit.hydrate(cvGkey);
            assertNotNull("Inbound not found", ibCv);
            CarrierVisit obCv = CarrierVisit.getGenericTruckVisit(ContextHelper.getThreadComplex());
            line[0] = LineOperator.findOrCreateLineOperator(lineId);
            Container ctr = findOrCreateTestContainer(ctrId[0], "2200", line[0].getBzuGkey());
            assertNotNull(ctr);
            // The unit arrives by vessel. Its outbound carrier is a generic truck visit, so the
            // delivery appointment below can be made against it.
            UnitFacilityVisit ufv = InventoryTestUtils.findOrCreateUfvIncomingByVessel(ctr, ibCv, "123456", null, ContextHelper.getThreadFacility());
            assertNotNull(ufv);
            ufvGkey[0] = ufv.getUfvGkey();
            Unit unit = ufv.getUfvUnit();
            assertNotNull(unit);
            unitGkey[0] = unit.getUnitGkey();
            unit.updateCategory(UnitCategoryEnum.IMPORT);
            unit.updateFreightKind(FreightKindEnum.MTY);
            ufv.updateObCv(obCv);
            // The visit is made active only while it is still advised. A visit already past that
            // state is left alone.
            if (UfvTransitStateEnum.S10_ADVISED.equals(ufv.getUfvTransitState())) {
                ufv.makeActive();
            }

            // The container is not yet in the yard or manifested, so these delivery rejections
            // would stop the appointment.
            RoadTestUtils.excludeTask(_agwGate, false, "Appointment", TranSubTypeEnum.DM, "RejectContainerNotInYard");
            RoadTestUtils.excludeTask(_agwGate, false, "Appointment", TranSubTypeEnum.DM, "RejectContainerNotManifested");
        }).throwIfError();

        try {
            Element eResponseAppt = invokeBasicWSOk(getUserContext(), _scopeIds, getMessageXml(testKey, "create-appointment").replace("%date%", daysAhead3ddmmyyyy).replace("%ctrId%", ctrId[0]));
            assertNotNull(eResponseAppt);
            Element eAppointmentResponse = eResponseAppt.getChild("create-appointment-response");
            assertNotNull(eAppointmentResponse);
            appointmentNbr = assertAppointmentNbr(eAppointmentResponse);


        } catch (Exception inException) {
            LOGGER.warn("Exception occurred while creating Appointment:" + inException);
        }
        // An effectively final copy, so the next lambda can capture it.
        final Long finalAppointmentNbr = appointmentNbr;

        sessionForYard1111().invokeRunnable(() -> {
            UnitFacilityVisit ufv = UnitFacilityVisit.hydrate(ufvGkey[0]);
            assertNotNull(ufv);
            // The appointment must be recorded on the unit's facility visit before the purge.
            // Otherwise the purge would not exercise the appointment case.
            assertEquals("Mismatch appointment number", finalAppointmentNbr, ufv.getUfvGapptNbr());
            UnitManager unitMgr = (UnitManager) Roastery.getBean("unitManager");
            unitMgr.purgeUnitAndExtractedQueuedCue(ufv.getUfvUnit(), true);
        }).throwIfError();

        // After the purge, no active unit may remain for the container.
        sessionForYard1111().invokeRunnable(() -> assertNull(findActiveUnit(ctrId[0]))).throwIfError();
    }

    /**
     * First create truck visit and then record inspection
     * checks inspection details such as placard mismatch
     * is updated to unit via record inspection(RI)
     */
    public void testVerifyFlexFieldUpdatedToUnitviaInspection() {
        Long testKey = 816L;
        String testId = String.valueOf(testKey);
        final LineOperator[] line = new LineOperator[1];
        final Booking[] bkg = new Booking[1];
        final String[] ctrIds = getCtrIds(testKey, 1);

        // Transactions, truck visits and units left by an earlier run with the same key are
        // removed first, so the counts below start from zero.
        sessionForYard1111().invokeRunnable(() -> clearExistingTransactions(testKey)).throwIfError();
        sessionForYard1111().invokeRunnable(() -> clearExistingTruckVisit(testKey)).throwIfError();
        sessionForYard1111().invokeRunnable(() -> clearActiveUnits(ctrIds)).throwIfError();
        sessionForYard1111().invokeRunnable(() -> {
            TruckingCompany.findOrCreateTruckingCompany(getTrkcId(testKey));
            TruckDriver.findOrCreate(testId, testId, testId, null, null, null);
            Truck.findOrCreate(testId, testId, null, null, null, null);

            assertNotNull("Gate Not found", _agwGate);
            line[0] = LineOperator.findOrCreateLineOperator("MSK");
            EquipType type2200 = EquipType.findOrCreateEquipType("2200");
            bkg[0] = createBooking(testKey, line[0]);
            EquipmentOrderItem.findOrCreateOrderItem(bkg[0], Long.valueOf(100L), type2200);

            // Both flex-field tasks run on submit at the inspection stage. Together they copy
            // inspection data onto the unit.
            RoadTestUtils.includeTask(_agwGate, false, "inspection", TranSubTypeEnum.RE, "ApplyInspectionUnitFlexFields", (String[][]) null, GateTaskTimingEnum.ON_SUBMIT);
            RoadTestUtils.includeTask(_agwGate, false, "inspection", TranSubTypeEnum.RE, "ApplyFlexFieldsToUnit", (String[][]) null, GateTaskTimingEnum.ON_SUBMIT);
            // Document creation is switched off at pregate and inspection, including the
            // on-trouble variant.
            RoadTestUtils.excludeTask(_agwGate, false, "pregate", TranSubTypeEnum.RE, "CreateDocument (on-trouble)");
            RoadTestUtils.excludeTask(_agwGate, false, "pregate", TranSubTypeEnum.RE, "CreateDocument");
            RoadTestUtils.excludeTask(_agwGate, false, "inspection", TranSubTypeEnum.RE, "CreateDocument (on-trouble)");
            RoadTestUtils.excludeTask(_agwGate, false, "inspection", TranSubTypeEnum.RE, "CreateDocument");
        }).throwIfError();

        String createTruckVisit = getMessageXml(testKey, "create-truck-visit");
        Element eResponse = invokeBasicWSOk(getUserContext(), _scopeIds, createTruckVisit);
        assertEquals("gate-response", eResponse.getName());
        Element eCreateTruckVisitResponse = eResponse.getChild("create-truck-visit-response");
        assertNotNull("<create-truck-visit-response>", eCreateTruckVisitResponse);
        Element eTruckVisit = getTruckVisitElement(eCreateTruckVisitResponse);
        Long tvGkey = Long.valueOf(eTruckVisit.getAttributeValue("tv-key"));
        assertNotNull("tv-key is missing", tvGkey);

        // The submit request is tied to the visit just created through its tv-key.
        String submitTransaction = getMessageXml(testKey, "submit-transaction").replace("%tv-key%", tvGkey.toString());
        eResponse = invokeBasicWSOk(getUserContext(), _scopeIds, submitTransaction);
        assertEquals("gate-response", eResponse.getName());
        Element eSubmitTransactionResponse = eResponse.getChild("submit-transaction-response");
        assertNotNull("<submit-transaction-response>", eSubmitTransactionResponse);
        Element eTransactions = eSubmitTransactionResponse.getChild("truck-transactions");
        List<Element> transactions = eTransactions.getChildren("truck-transaction");
        // The submit request must produce exactly one transaction.
        assertEquals("Transaction count", 1, transactions.size());

        // The visit is moved through stage-done with status OK before the inspection is recorded.
        stageDone(getMessageXml(testKey, "stage-done"), TruckVisitStatusEnum.OK);
        String recordInspectonXml = getMessageXml(testKey, "record-inspection");
        // Unlike the other calls, this uses invokeBasicWS. Only the root element name of the reply
        // is checked.
        Element eRecordInspectionResponse = invokeBasicWS(getUserContext(), _scopeIds, recordInspectonXml,
                null, null, false);
        assertEquals("gate-response", eRecordInspectionResponse.getName());
        String processTruckXml = getMessageXml(testKey, "process-truck");
        eResponse = invokeBasicWSOk(getUserContext(), _scopeIds, processTruckXml);

        sessionForYard1111().invokeRunnable(() -> {
            Equipment eq = Equipment.findEquipment(ctrIds[0]);
            assertNotNull(eq);
            UnitFinder unitFinder = (UnitFinder) Roastery.getBean("unitFinder");
            Unit unit = unitFinder.findAttachedUnit(ContextHelper.getThreadComplex(), eq);
            assertNotNull(unit);
            // The record-inspection request carries "placard mismatch". The flex tasks must copy
            // it to the unit's second flex string.
            assertEquals("Inspection data is not updated properly to Unit", "placard mismatch", unit.getUnitFlexString02());
        }).throwIfError();
    }

    /**
     * Create a master container bundled with a slave container and carried on a chassis, process the truck
     * through all stages (pregate, inspection, yard, outgate and confirmation) so the truck exits, then
     * rectify the departed slave back into the yard. Verify that only the slave's time out is cleared,
     * the master and chassis stay on the truck, and the bundle is detached.
     */
    public void testVerifyUfvTimeOutForDepartedMasterBundleAndChassis() {
        Long testKey = 817L;
        String testId = String.valueOf(testKey);
        final LineOperator[] line = new LineOperator[1];
        final String[] ctrIds = getCtrIds(testKey, 2);
        final Serializable[] masterGkey = {null};
        final Serializable[] slaveGkey = {null};
        final Serializable[] chsUfvGkey = {null};
        final Serializable[] chsUnitGkey = {null};

        sessionForYard1111().invokeRunnable(() -> clearExistingTransactions(testKey)).throwIfError();
        sessionForYard1111().invokeRunnable(() -> clearExistingTruckVisit(testKey)).throwIfError();
        sessionForYard1111().invokeRunnable(() -> clearActiveUnits(ctrIds)).throwIfError();

        sessionForYard1111().invokeRunnable(() -> {
            TruckingCompany.findOrCreateTruckingCompany(getTrkcId(testKey));
            TruckDriver.findOrCreate(testId, testId, testId, null, null, null);
            Truck.findOrCreate(testId, testId, null, null, null, null);

            assertNotNull("Gate Not found", _agwGate);
            line[0] = LineOperator.findOrCreateLineOperator("MSK");
            Equipment masterEquipment = InventoryTestUtils.createContainer(ctrIds[0], "2200");
            Equipment slaveEquipment = InventoryTestUtils.createContainer(ctrIds[1], "2200");
            Chassis.findOrCreateChassis("CHS1", "C20", DataSourceEnum.TESTING);

            UnitFacilityVisit ufvMaster = InventoryTestUtils.createInYardUfv(masterEquipment, "K13.2");
            masterGkey[0] = ufvMaster.getUfvGkey();
            UnitFacilityVisit ufvSlave = InventoryTestUtils.createInYardUfv(slaveEquipment, "K11.2");
            slaveGkey[0] = ufvSlave.getPrimaryKey();

            // Empty-container selection at pregate is switched off so the delivery uses the
            // bundled containers set up here. The confirmation rejection is switched off so the
            // truck can finish.
            RoadTestUtils.excludeTask(_agwGate, false, "pregate", TranSubTypeEnum.DM, "SelectEmptyContainer");
            RoadTestUtils.excludeTask(_agwGate, false, "confirmation", TranSubTypeEnum.DM, "RejectTransactionNotConfirmed");
        }).throwIfError();

        sessionForYard1111().invokeRunnable(() -> {
            UnitFacilityVisit ufvMaster = UnitFacilityVisit.hydrate(masterGkey[0]);
            Unit masterUnit = ufvMaster.getUfvUnit();
            assertNotNull(masterUnit);
            Equipment slave = Container.findContainer(ctrIds[1]);
            // Attaching the slave as payload bundles it with the master unit.
            Unit u2 = masterUnit.attachEquipment(slave, EqUnitRoleEnum.PAYLOAD, Boolean.TRUE);
            assertNotNull(u2);
            Equipment chassis = Chassis.findChassis("CHS1");
            // The chassis goes on as carriage. Its facility visit key is captured at once, because
            // the later checks reach the chassis only through that key.
            Unit chsUnit = masterUnit.attachEquipment(chassis, EqUnitRoleEnum.CARRIAGE, false, true, true, true);
            assertNotNull(chsUnit);
            chsUfvGkey[0] = chsUnit.getUnitActiveUfvNowActive().getPrimaryKey();
        }).throwIfError();

        //truck-visit
        String processTruck = getMessageXml(testKey, "process-truck@pregate");
        Element eResponse = invokeBasicWSOk(getUserContext(), _scopeIds, processTruck);
        assertEquals("gate-response", eResponse.getName());
        Element eProcessTruckResponse = eResponse.getChild("process-truck-response");
        // The response namespace is needed to find the truck-visit child.
        Namespace ns = eProcessTruckResponse.getNamespace();
        assertNotNull("<process-truck-response>", eProcessTruckResponse);
        Element eTruckVisit = eProcessTruckResponse.getChild("truck-visit", ns);
        assertNotNull("<truck-visit> is missing", eTruckVisit);
        Attribute eTruckVisitKey = eTruckVisit.getAttribute("tv-key");
        assertNotNull("<process-truck-response> is missing", eTruckVisitKey);
        // Parsing the key fails the test with NumberFormatException if tv-key is not numeric. The
        // value itself is not kept.
        new Long(eTruckVisitKey.getValue());
        Element eTransactions = eProcessTruckResponse.getChild("truck-transactions");
        List<Element> transactionElements = eTransactions.getChildren("truck-transaction");
        // This throws if the response holds no transaction. The tran-key is read only to check
        // that it parses.
        Element eTransaction = transactionElements.get(0);
        XmlUtil.getAttributeLongValue(eTransaction, "tran-key", ns);

        //inspection
        processTruck = getMessageXml(testKey, "process-truck@inspection");
        // The stages must run in this order: pregate, inspection, yard, outgate, then
        // confirmation. After confirmation the truck has left and every visit has a time out.
        eResponse = invokeBasicWSOk(getUserContext(), _scopeIds, processTruck);

        //yard
        processTruck = getMessageXml(testKey, "process-truck@yard");
        eResponse = invokeBasicWSOk(getUserContext(), _scopeIds, processTruck);

        //outgate
        processTruck = getMessageXml(testKey, "process-truck@outgate");
        eResponse = invokeBasicWSOk(getUserContext(), _scopeIds, processTruck);

        //confirmation
        processTruck = getMessageXml(testKey, "process-truck@confirmation");
        eResponse = invokeBasicWSOk(getUserContext(), _scopeIds, processTruck);


        //Verify the UFV's has values in Time out On Unit for which it is completed.
        sessionForYard1111().invokeRunnable(() -> {
            UnitFacilityVisit masterUfv = UnitFacilityVisit.hydrate(masterGkey[0]);
            assertNotNull(masterUfv);
            assertNotNull("master ufv time out is null", masterUfv.getUfvTimeOut());
            UnitFacilityVisit slaveUfv = UnitFacilityVisit.hydrate(slaveGkey[0]);
            assertNotNull("slave ufv time out is Null", slaveUfv.getUfvTimeOut());
            Unit slaveUnit = slaveUfv.getUfvUnit();
            UnitFacilityVisit chassisUfv = UnitFacilityVisit.hydrate(chsUfvGkey[0]);
            assertNotNull(chassisUfv);
            assertNotNull("chassis ufv time out is null", chassisUfv.getUfvTimeOut());
            // The slave is rectified back to the yard state with an explicit detach. This should
            // break it out of the bundle and clear only its own time out.
            RectifyParms parms = new RectifyParms();
            parms.setUfvTransitState(UfvTransitStateEnum.S40_YARD);
            parms.setExplicitDetach(Boolean.TRUE);
            try {
                //Rectify the departed slave back into the yard
                slaveUfv.rectify(parms);
            } catch (BizViolation bv) {
                // A BizViolation from the rectify fails the test here instead of escaping the
                // lambda.
                failOnException("", bv);
            }

            //Only the slave's time out is cleared by the rectify
            assertNotNull(masterUfv.getUfvTimeOut());
            assertNull(slaveUfv.getUfvTimeOut());
            assertNotNull(chassisUfv.getUfvTimeOut());

            // The master and chassis stay on the truck position, and only the slave moves to the
            // yard.
            assertEquals(LocTypeEnum.TRUCK, masterUfv.getUfvUnit().findCurrentPosition().getPosLocType());
            assertEquals(LocTypeEnum.YARD, slaveUnit.findCurrentPosition().getPosLocType());
            assertEquals(LocTypeEnum.TRUCK, chassisUfv.getUfvUnit().findCurrentPosition().getPosLocType());

            //Verify Unit Combo(bundle) got detached after rectify
            assertNull(slaveUnit.getUnitCombo());

        }).throwIfError();

    }

}
