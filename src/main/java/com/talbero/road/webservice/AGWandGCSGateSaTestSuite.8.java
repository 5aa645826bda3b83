package com.talbero.road.webservice;
import com.talbero.argo.business.atoms.DataSourceEnum;
import com.talbero.argo.business.atoms.LocTypeEnum;
import com.talbero.argo.business.model.CarrierVisit;
import com.talbero.argo.business.reference.Chassis;
import com.talbero.argo.business.reference.Container;
import com.talbero.argo.business.reference.Equipment;
import com.talbero.argo.business.reference.LineOperator;
import com.talbero.argo.util.XmlUtil;
import com.talbero.framework.util.BizViolation;
import com.talbero.inventory.business.api.RectifyParms;
import com.talbero.inventory.business.atoms.EqUnitRoleEnum;
import com.talbero.inventory.business.atoms.UfvTransitStateEnum;
import com.talbero.inventory.business.units.InventoryTestUtils;
import com.talbero.inventory.business.units.Unit;
import com.talbero.inventory.business.units.UnitFacilityVisit;
import com.talbero.road.business.RoadTestUtils;
import com.talbero.road.business.atoms.TranSubTypeEnum;
import com.talbero.road.business.model.Gate;
import com.talbero.road.business.model.Truck;
import com.talbero.road.business.model.TruckDriver;
import com.talbero.road.business.model.TruckingCompany;

import java.io.Serializable;
import java.util.List;
import org.jdom.Attribute;
import org.jdom.Element;
import org.jdom.Namespace;

/**
 * Gate web service tests that attach a payload container and a chassis to a master container, run
 * a truck through the gate stages from pregate to confirmation, then rectify one unit visit and
 * check time-outs, positions, outbound visits and combo membership.
 */
public class AGWandGCSGateSaTestSuite extends BaseGateWebservice2TestCase {

    private Gate _agwGate;

    public void testVerifyUfvTimeOutAndRectifyPayloadOutboundVisit() {

        // Each test uses its own key (818, 819, 820). The key names the trucking company, driver,
        // truck and container IDs and selects the stored gate messages, so the tests do not share
        // records.
        final Long testKey = 818l;
        final String testId = String.valueOf(testKey);
        final LineOperator[] line = new LineOperator[1];
        // Two IDs: index 0 becomes the master container and index 1 the payload attached to it.
        final String[] ctrIds = getCtrIds(testKey, 2);
        // Lambdas may only capture effectively final locals, so these one-element arrays carry
        // keys out of one session's runnable into the next. Later sessions hydrate by key instead
        // of reusing entity objects built in an earlier session.
        Serializable[] masterGkey = {null};
        Serializable[] slaveGkey = {null};
        Serializable[] chsUfvGkey = {null};
        Serializable[] chsUnitGkey = {null};
        String vvId = "NVSISVV";


        // Leftovers from an earlier run with the same key are removed first, each step in its own
        // session. throwIfError stops the test at the first cleanup that fails.
        sessionForYard1111().invokeRunnable(() -> clearExistingTransactions(testKey)).throwIfError();
        sessionForYard1111().invokeRunnable(() -> clearExistingTruckVisit(testKey)).throwIfError();
        sessionForYard1111().invokeRunnable(() -> clearActiveUnits(ctrIds)).throwIfError();

        sessionForYard1111().invokeRunnable(() ->
        {
            TruckingCompany.findOrCreateTruckingCompany(getTrkcId(testKey));
            TruckDriver.findOrCreate(testId, testId, testId, null, null, null);
            Truck.findOrCreate(testId, testId, null, null, null, null);
            assertNotNull("Gate Not found", _agwGate);
            line[0] = LineOperator.findOrCreateLineOperator("MSK");
            Equipment masterEquipment = InventoryTestUtils.createContainer(ctrIds[0], "2200");
            Equipment slaveEquipment = InventoryTestUtils.createContainer(ctrIds[1], "2200");
            Chassis.findOrCreateChassis("CHS818", "C20", DataSourceEnum.TESTING);
            UnitFacilityVisit ufvMaster = InventoryTestUtils.createInYardUfv(masterEquipment, "K13.2");
            // The master key comes from getUfvGkey and the slave key from getPrimaryKey. Both are
            // later passed to hydrate.
            masterGkey[0] = ufvMaster.getUfvGkey();
            UnitFacilityVisit ufvSlave = InventoryTestUtils.createInYardUfv(slaveEquipment, "K11.2");
            slaveGkey[0] = ufvSlave.getPrimaryKey();
            // The DM task exclusions for pregate and confirmation are set up here, before any gate
            // message is sent.
            RoadTestUtils.excludeTask(_agwGate, false, "pregate", TranSubTypeEnum.DM, "SelectEmptyContainer");
            RoadTestUtils.excludeTask(_agwGate, false, "confirmation", TranSubTypeEnum.DM, "RejectTransactionNotConfirmed");
        }).throwIfError();

        sessionForYard1111().invokeRunnable(() ->
        {
            UnitFacilityVisit ufvMaster = UnitFacilityVisit.hydrate(masterGkey[0]);
            Unit masterUnit = ufvMaster.getUfvUnit();
            assertNotNull(masterUnit);
            Equipment slave = Container.findContainer(ctrIds[1]);
            // This attaches the second container as payload of the master. The returned unit
            // belongs to the payload.
            Unit slaveUnit = masterUnit.attachEquipment(slave, EqUnitRoleEnum.PAYLOAD, Boolean.TRUE);
            assertNotNull(slaveUnit);
            Equipment chassis = Chassis.findChassis("CHS818");
            // The chassis is attached as carriage to the same master. Its active visit key is kept
            // so the chassis time-out and position can be checked after the gate flow.
            Unit chsUnit = masterUnit.attachEquipment(chassis, EqUnitRoleEnum.CARRIAGE, false, true, true, true);
            assertNotNull(chsUnit);
            chsUfvGkey[0] = chsUnit.getUnitActiveUfvNowActive().getPrimaryKey();
        }).throwIfError();


        // The five stages are sent in this fixed order, and each must return a successful
        // response. Only the pregate response is examined; the later calls overwrite eResponse.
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
        // The tv-key text is parsed as a Long, so a non-numeric value throws
        // NumberFormatException.
        final Long ptTvKey = new Long(eTruckVisitKey.getValue());
        Element eTransactions = eProcessTruckResponse.getChild("truck-transactions");
        List<Element> transactionElements = eTransactions.getChildren("truck-transaction");
        // This assumes at least one truck transaction. An empty list throws
        // IndexOutOfBoundsException here.
        Element eTransaction = transactionElements.get(0);
        Long tranKey = XmlUtil.getAttributeLongValue(eTransaction, "tran-key", ns);
        processTruck = getMessageXml(testKey, "process-truck@inspection");
        eResponse = invokeBasicWSOk(getUserContext(), _scopeIds, processTruck);
        processTruck = getMessageXml(testKey, "process-truck@yard");
        eResponse = invokeBasicWSOk(getUserContext(), _scopeIds, processTruck);
        processTruck = getMessageXml(testKey, "process-truck@outgate");
        eResponse = invokeBasicWSOk(getUserContext(), _scopeIds, processTruck);
        processTruck = getMessageXml(testKey, "process-truck@confirmation");
        eResponse = invokeBasicWSOk(getUserContext(), _scopeIds, processTruck);

        sessionForYard1111().invokeRunnable(() ->
        {
            // The vessel visit is created only after the gate flow and is passed to rectify as the
            // outbound carrier visit. The identifier matches vvId.
            CarrierVisit visit = createTestVesselVisit("NVSISVV", "MSK");
            UnitFacilityVisit masterUfv = UnitFacilityVisit.hydrate(masterGkey[0]);
            assertNotNull(masterUfv);
            // After confirmation all three visits must already have a time-out. This is the
            // starting state the rectify below is measured against.
            assertNotNull("master ufv time out is null", masterUfv.getUfvTimeOut());
            UnitFacilityVisit slaveUfv = UnitFacilityVisit.hydrate(slaveGkey[0]);
            assertNotNull("slave ufv time out is Null", slaveUfv.getUfvTimeOut());
            Unit slaveUnit = slaveUfv.getUfvUnit();
            UnitFacilityVisit chassisUfv = UnitFacilityVisit.hydrate(chsUfvGkey[0]);
            assertNotNull(chassisUfv);
            assertNotNull("chassis ufv time out is null", chassisUfv.getUfvTimeOut());
            final RectifyParms parms = new RectifyParms();
            parms.setUfvTransitState(UfvTransitStateEnum.S70_DEPARTED);
            parms.setObCv(visit);
            parms.setExplicitDetach(Boolean.TRUE);
            try {
                // With S70_DEPARTED and explicit detach, only the payload is expected to move to a
                // vessel position and leave its combo. The master and chassis stay on the truck
                // and keep their time-outs.
                slaveUfv.rectify(parms);
            } catch (BizViolation bv) {
                failOnException("", bv);
            }
            assertNotNull(masterUfv.getUfvTimeOut());
            assertNotNull(slaveUfv.getUfvTimeOut());
            assertNotNull(chassisUfv.getUfvTimeOut());
            assertEquals(LocTypeEnum.TRUCK, masterUfv.getUfvUnit().findCurrentPosition().getPosLocType());
            // slaveUnit was read before rectify, so this checks that same unit after the change.
            assertEquals(LocTypeEnum.VESSEL, slaveUnit.findCurrentPosition().getPosLocType());
            assertEquals(LocTypeEnum.TRUCK, chassisUfv.getUfvUnit().findCurrentPosition().getPosLocType());
            // A null combo means the payload no longer belongs to the master's combo after the
            // explicit detach.
            assertNull(slaveUnit.getUnitCombo());
        }).throwIfError();
    }

    /**
     * This follows the same flow as the departed test, but the payload is rectified back to the
     * yard.
     */
    public void testRectifyPayloadObVisitAndTransitState() {

        final Long testKey = 819l;
        final String testId = String.valueOf(testKey);
        final LineOperator[] line = new LineOperator[1];
        final String[] ctrIds = getCtrIds(testKey, 2);
        Serializable[] masterGkey = {null};
        Serializable[] slaveGkey = {null};
        Serializable[] chsUfvGkey = {null};
        Serializable[] chsUnitGkey = {null};
        String vvId = "VASITYVV";

        sessionForYard1111().invokeRunnable(() -> clearExistingTransactions(testKey)).throwIfError();
        sessionForYard1111().invokeRunnable(() -> clearExistingTruckVisit(testKey)).throwIfError();
        sessionForYard1111().invokeRunnable(() -> clearActiveUnits(ctrIds)).throwIfError();

        sessionForYard1111().invokeRunnable(() ->
        {
            TruckingCompany.findOrCreateTruckingCompany(getTrkcId(testKey));
            TruckDriver.findOrCreate(testId, testId, testId, null, null, null);
            Truck.findOrCreate(testId, testId, null, null, null, null);
            assertNotNull("Gate Not found", _agwGate);
            line[0] = LineOperator.findOrCreateLineOperator("MSK");
            Equipment masterEquipment = InventoryTestUtils.createContainer(ctrIds[0], "2200");
            Equipment slaveEquipment = InventoryTestUtils.createContainer(ctrIds[1], "2200");
            Chassis.findOrCreateChassis("CHS819", "C20", DataSourceEnum.TESTING);
            UnitFacilityVisit ufvMaster = InventoryTestUtils.createInYardUfv(masterEquipment, "K14.2");
            masterGkey[0] = ufvMaster.getUfvGkey();
            UnitFacilityVisit ufvSlave = InventoryTestUtils.createInYardUfv(slaveEquipment, "K19.2");
            slaveGkey[0] = ufvSlave.getPrimaryKey();
            RoadTestUtils.excludeTask(_agwGate, false, "pregate", TranSubTypeEnum.DM, "SelectEmptyContainer");
            RoadTestUtils.excludeTask(_agwGate, false, "confirmation", TranSubTypeEnum.DM, "RejectTransactionNotConfirmed");
        }).throwIfError();

        sessionForYard1111().invokeRunnable(() ->
        {
            UnitFacilityVisit ufvMaster = UnitFacilityVisit.hydrate(masterGkey[0]);
            Unit masterUnit = ufvMaster.getUfvUnit();
            assertNotNull(masterUnit);
            Equipment slave = Container.findContainer(ctrIds[1]);
            Unit slaveUnit = masterUnit.attachEquipment(slave, EqUnitRoleEnum.PAYLOAD, Boolean.TRUE);
            assertNotNull(slaveUnit);
            Equipment chassis = Chassis.findChassis("CHS819");
            Unit chsUnit = masterUnit.attachEquipment(chassis, EqUnitRoleEnum.CARRIAGE, false, true, true, true);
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
        final Long ptTvKey = new Long(eTruckVisitKey.getValue());
        Element eTransactions = eProcessTruckResponse.getChild("truck-transactions");
        List<Element> transactionElements = eTransactions.getChildren("truck-transaction");
        Element eTransaction = transactionElements.get(0);
        Long tranKey = XmlUtil.getAttributeLongValue(eTransaction, "tran-key", ns);
        processTruck = getMessageXml(testKey, "process-truck@inspection");
        eResponse = invokeBasicWSOk(getUserContext(), _scopeIds, processTruck);
        processTruck = getMessageXml(testKey, "process-truck@yard");
        eResponse = invokeBasicWSOk(getUserContext(), _scopeIds, processTruck);
        processTruck = getMessageXml(testKey, "process-truck@outgate");
        eResponse = invokeBasicWSOk(getUserContext(), _scopeIds, processTruck);
        processTruck = getMessageXml(testKey, "process-truck@confirmation");
        eResponse = invokeBasicWSOk(getUserContext(), _scopeIds, processTruck);

        sessionForYard1111().invokeRunnable(() ->
        {
            CarrierVisit visit = createTestVesselVisit("VASITYVV", "MSK");
            UnitFacilityVisit masterUfv = UnitFacilityVisit.hydrate(masterGkey[0]);
            assertNotNull(masterUfv);
            assertNotNull("master ufv time out is null", masterUfv.getUfvTimeOut());
            UnitFacilityVisit slaveUfv = UnitFacilityVisit.hydrate(slaveGkey[0]);
            assertNotNull("slave ufv time out is Null", slaveUfv.getUfvTimeOut());
            Unit slaveUnit = slaveUfv.getUfvUnit();
            UnitFacilityVisit chassisUfv = UnitFacilityVisit.hydrate(chsUfvGkey[0]);
            assertNotNull(chassisUfv);
            assertNotNull("chassis ufv time out is null", chassisUfv.getUfvTimeOut());
            final RectifyParms parms = new RectifyParms();
            parms.setUfvTransitState(UfvTransitStateEnum.S40_YARD);
            parms.setObCv(visit);
            parms.setExplicitDetach(Boolean.TRUE);
            try {
                // The setup matches the departed case, but with S40_YARD. The payload's time-out
                // is expected to be cleared and its position moved to the yard, while the master
                // and chassis remain timed out on the truck.
                slaveUfv.rectify(parms);
            } catch (BizViolation bv) {
                failOnException("", bv);
            }
            assertNotNull(masterUfv.getUfvTimeOut());
            assertNull(slaveUfv.getUfvTimeOut());
            assertNotNull(chassisUfv.getUfvTimeOut());
            assertEquals(LocTypeEnum.TRUCK, masterUfv.getUfvUnit().findCurrentPosition().getPosLocType());
            assertEquals(LocTypeEnum.YARD, slaveUnit.findCurrentPosition().getPosLocType());
            assertEquals(LocTypeEnum.TRUCK, chassisUfv.getUfvUnit().findCurrentPosition().getPosLocType());
            assertNull(slaveUnit.getUnitCombo());

        }).throwIfError();
    }

    /**
     * This follows the same flow, but the master is rectified to the yard instead of the payload.
     */
    public void testRectifyPrimaryUnitObVisitAndTransitState() {
        final Long testKey = 820l;
        final String testId = String.valueOf(testKey);
        final LineOperator[] line = new LineOperator[1];
        final String[] ctrIds = getCtrIds(testKey, 2);
        Serializable[] masterGkey = {null};
        Serializable[] slaveGkey = {null};
        Serializable[] chsUfvGkey = {null};
        Serializable[] chsUnitGkey = {null};
        String vvId = "TANIYVV";

        sessionForYard1111().invokeRunnable(() -> clearExistingTransactions(testKey)).throwIfError();
        sessionForYard1111().invokeRunnable(() -> clearExistingTruckVisit(testKey)).throwIfError();
        sessionForYard1111().invokeRunnable(() -> clearActiveUnits(ctrIds)).throwIfError();

        sessionForYard1111().invokeRunnable(() ->
        {
            TruckingCompany.findOrCreateTruckingCompany(getTrkcId(testKey));
            TruckDriver.findOrCreate(testId, testId, testId, null, null, null);
            Truck.findOrCreate(testId, testId, null, null, null, null);
            assertNotNull("Gate Not found", _agwGate);
            line[0] = LineOperator.findOrCreateLineOperator("MSK");
            Equipment masterEquipment = InventoryTestUtils.createContainer(ctrIds[0], "2200");
            Equipment slaveEquipment = InventoryTestUtils.createContainer(ctrIds[1], "2200");
            Chassis.findOrCreateChassis("CHS820", "C20", DataSourceEnum.TESTING);
            UnitFacilityVisit ufvMaster = InventoryTestUtils.createInYardUfv(masterEquipment, "K17.2");
            masterGkey[0] = ufvMaster.getUfvGkey();
            UnitFacilityVisit ufvSlave = InventoryTestUtils.createInYardUfv(slaveEquipment, "K9.2");
            slaveGkey[0] = ufvSlave.getPrimaryKey();
            RoadTestUtils.excludeTask(_agwGate, false, "pregate", TranSubTypeEnum.DM, "SelectEmptyContainer");
            RoadTestUtils.excludeTask(_agwGate, false, "confirmation", TranSubTypeEnum.DM, "RejectTransactionNotConfirmed");
        }).throwIfError();

        sessionForYard1111().invokeRunnable(() ->
        {
            UnitFacilityVisit ufvMaster = UnitFacilityVisit.hydrate(masterGkey[0]);
            Unit masterUnit = ufvMaster.getUfvUnit();
            assertNotNull(masterUnit);
            Equipment slave = Container.findContainer(ctrIds[1]);
            Unit slaveUnit = masterUnit.attachEquipment(slave, EqUnitRoleEnum.PAYLOAD, Boolean.TRUE);
            assertNotNull(slaveUnit);
            Equipment chassis = Chassis.findChassis("CHS820");
            Unit chsUnit = masterUnit.attachEquipment(chassis, EqUnitRoleEnum.CARRIAGE, false, true, true, true);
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
        final Long ptTvKey = new Long(eTruckVisitKey.getValue());
        Element eTransactions = eProcessTruckResponse.getChild("truck-transactions");
        List<Element> transactionElements = eTransactions.getChildren("truck-transaction");
        Element eTransaction = transactionElements.get(0);
        Long tranKey = XmlUtil.getAttributeLongValue(eTransaction, "tran-key", ns);
        processTruck = getMessageXml(testKey, "process-truck@inspection");
        eResponse = invokeBasicWSOk(getUserContext(), _scopeIds, processTruck);
        processTruck = getMessageXml(testKey, "process-truck@yard");
        eResponse = invokeBasicWSOk(getUserContext(), _scopeIds, processTruck);
        processTruck = getMessageXml(testKey, "process-truck@outgate");
        eResponse = invokeBasicWSOk(getUserContext(), _scopeIds, processTruck);
        processTruck = getMessageXml(testKey, "process-truck@confirmation");
        eResponse = invokeBasicWSOk(getUserContext(), _scopeIds, processTruck);

        sessionForYard1111().invokeRunnable(() ->
        {
            CarrierVisit visit = createTestVesselVisit("TANIYVV", "MSK");
            UnitFacilityVisit masterUfv = UnitFacilityVisit.hydrate(masterGkey[0]);
            assertNotNull(masterUfv);
            assertNotNull("master ufv time out is null", masterUfv.getUfvTimeOut());
            UnitFacilityVisit slaveUfv = UnitFacilityVisit.hydrate(slaveGkey[0]);
            assertNotNull("slave ufv time out is Null", slaveUfv.getUfvTimeOut());
            Unit slaveUnit = slaveUfv.getUfvUnit();
            UnitFacilityVisit chassisUfv = UnitFacilityVisit.hydrate(chsUfvGkey[0]);
            assertNotNull(chassisUfv);
            assertNotNull("chassis ufv time out is null", chassisUfv.getUfvTimeOut());
            final RectifyParms parms = new RectifyParms();
            parms.setUfvTransitState(UfvTransitStateEnum.S40_YARD);
            parms.setObCv(visit);
            try {
                // This rectifies the master rather than the payload, and without explicit detach.
                // The assertions below expect every time-out cleared, all three units in the yard,
                // the payload sharing the master's outbound visit, and both units still in one
                // combo.
                masterUfv.rectify(parms);
            } catch (BizViolation bv) {
                failOnException("", bv);
            }
            assertNull(masterUfv.getUfvTimeOut());
            assertNull(slaveUfv.getUfvTimeOut());
            assertNull(chassisUfv.getUfvTimeOut());
            Unit masterUnit = masterUfv.getUfvUnit();
            assertEquals(LocTypeEnum.YARD, masterUnit.findCurrentPosition().getPosLocType());
            assertEquals(LocTypeEnum.YARD, slaveUnit.findCurrentPosition().getPosLocType());
            assertEquals(LocTypeEnum.YARD, chassisUfv.getUfvUnit().findCurrentPosition().getPosLocType());
            // Rectifying the master with an outbound visit is expected to give the payload the
            // same outbound visit.
            assertEquals(masterUnit.getOutboundCv(), slaveUnit.getOutboundCv());
            assertNotNull(masterUnit.getUnitCombo());
            assertNotNull(slaveUnit.getUnitCombo());
            // Matching combo keys show the payload stayed grouped with the master instead of being
            // split off.
            assertEquals(masterUnit.getUnitCombo().getUcGkey(), slaveUnit.getUnitCombo().getUcGkey());
        }).throwIfError();


    }
}
