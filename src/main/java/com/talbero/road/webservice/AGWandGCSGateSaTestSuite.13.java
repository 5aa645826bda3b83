package com.talbero.road.webservice;
import com.talbero.argo.ContextHelper;
import com.talbero.argo.business.api.IEvent;
import com.talbero.argo.business.api.ServicesManager;
import com.talbero.argo.business.atoms.DataSourceEnum;
import com.talbero.argo.business.atoms.EventEnum;
import com.talbero.argo.business.atoms.FreightKindEnum;
import com.talbero.argo.business.atoms.UnitCategoryEnum;
import com.talbero.argo.business.model.CarrierVisit;
import com.talbero.argo.business.model.Facility;
import com.talbero.argo.business.model.Yard;
import com.talbero.argo.business.reference.Container;
import com.talbero.argo.business.reference.EquipType;
import com.talbero.argo.business.reference.Equipment;
import com.talbero.argo.business.reference.LineOperator;
import com.talbero.argo.business.reference.RoutingPoint;
import com.talbero.framework.business.Roastery;
import com.talbero.framework.portal.BizRequest;
import com.talbero.framework.portal.BizResponse;
import com.talbero.framework.portal.CrudOperation;
import com.talbero.framework.portal.FieldChanges;
import com.talbero.framework.util.ValueHolder;
import com.talbero.framework.util.ValueObject;
import com.talbero.framework.util.message.MessageLevel;
import com.talbero.inventory.InventoryField;
import com.talbero.inventory.business.api.UnitField;
import com.talbero.inventory.business.api.UnitManager;
import com.talbero.inventory.business.atoms.EqUnitRoleEnum;
import com.talbero.inventory.business.atoms.UfvTransitStateEnum;
import com.talbero.inventory.business.units.InventoryTestUtils;
import com.talbero.inventory.business.units.Unit;
import com.talbero.inventory.business.units.UnitFacilityVisit;
import com.talbero.inventory.web.InventoryGuiMetafield;
import com.talbero.orders.business.eqorders.Booking;
import com.talbero.orders.business.eqorders.EquipmentOrderItem;
import com.talbero.road.RoadBizMetafield;
import com.talbero.road.RoadField;
import com.talbero.road.business.RoadTestUtils;
import com.talbero.road.business.api.RoadManager;
import com.talbero.road.business.appointment.model.GateAppointment;
import com.talbero.road.business.atoms.TranSubTypeEnum;
import com.talbero.road.business.model.Gate;
import com.talbero.road.business.model.Truck;
import com.talbero.road.business.model.TruckDriver;
import com.talbero.road.business.model.TruckTransaction;
import com.talbero.road.business.model.TruckingCompany;
import com.talbero.road.presentation.RoadDelegate;
import com.talbero.services.business.event.EventFieldChange;

import java.io.Serializable;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.util.Date;
import java.util.Objects;
import java.util.Set;
import org.apache.commons.lang.time.DateUtils;
import org.apache.log4j.Logger;
import org.jdom.Element;

/**
 * Gate web service tests that run against the gate held in _agwGate. Each test step runs in its
 * own sessionForYard1111 session, and entities are re-read by gkey in every later session.
 */
public class AGWandGCSGateSaTestSuite extends BaseGateWebservice2TestCase {

    private Gate _agwGate;
    private static final Logger LOGGER = Logger.getLogger(AGWandGCSGateSaTestSuite.class);

    /**
     * Checks that cancelling an RE transaction for a bundle returns both units, the primary and
     * the payload, from S30_ECIN to S20_INBOUND.
     */
    @SuppressWarnings("SpellCheckingInspection")
    public void testVerifyBothUnitTStateAfterCancelBundleTran() {

        //################ ARRANGE ################
        final Long testKey = 838L;
        final String testId = String.valueOf(testKey);
        // Two container ids are derived from testKey. Index 0 becomes the primary unit and index 1
        // the payload attached at the "attach slave" step.
        final String[] ctrIds = getCtrIds(testKey, 2);

        // One-element arrays let the lambdas passed to invokeRunnable store values that later
        // steps read. Captured locals must be effectively final, so plain reassignment is not
        // possible.
        final Booking[] bkg = new Booking[1];


        final Long[] unit1Gkey = {null};
        final Long[] unit2Gkey = {null};

        Element eResponseAppt = null;

        String tranGkey = null;

        final Date daysAhead3 = DateUtils.addDays(new Date(), 3);
        final DateFormat df = new SimpleDateFormat("yyyy-MM-dd");
        df.format(daysAhead3);
        final String driverName = "Bob";
        final String driverLicNbr = "LC1000";
        final String batNbr = "5555";

        final TruckingCompany[] trkc = new TruckingCompany[1];
        final EquipType[] type2200 = new EquipType[1];

        final Unit[] unit1 = new Unit[1];
        final Unit[] unit2 = new Unit[1];


        // Cleanup runs before setup so a rerun with the same testKey starts without leftover
        // transactions, truck visits or active units. throwIfError stops the test at the first
        // failing step.
        sessionForYard1111().invokeRunnable(() -> {
            clearExistingTransactions(testKey);
        }).throwIfError();

        sessionForYard1111().invokeRunnable(() -> {
            clearExistingTruckVisit(testKey);
        }).throwIfError();

        sessionForYard1111().invokeRunnable(() -> {
            clearActiveUnits(ctrIds);
        }).throwIfError();

        sessionForYard1111().invokeRunnable(() -> {

            trkc[0] = TruckingCompany.findOrCreateTruckingCompany(getTrkcId(testKey));

            TruckDriver.findOrCreate(testId, testId, testId, null, null, null);
            Truck.findOrCreate(testId, testId, null, null, null, null);

            // _agwGate must already be set here, because the truck visit and transaction requests
            // below read its gate id.
            assertNotNull("Gate Not found", _agwGate);

            type2200[0] = EquipType.findOrCreateEquipType("2200");
            bkg[0] = createBooking(testKey, LineOperator.findOrCreateLineOperator("MSK"));

            // Both containers use type 2200, so the booking gets an order item of that type.
            EquipmentOrderItem.findOrCreateOrderItem(bkg[0], 100L, type2200[0]);

        }).throwIfError();

        sessionForYard1111().invokeRunnable(() -> {

            CarrierVisit someTruck = CarrierVisit.getGenericTruckVisit(ContextHelper.getThreadComplex());
            CarrierVisit someVessel = CarrierVisit.getGenericVesselVisit(ContextHelper.getThreadComplex());
            assertNotNull(ContextHelper.getThreadYard());

            Container ctr1 = findOrCreateTestContainer(ctrIds[0], "2200");
            assertNotNull(ctr1);

            Container ctr2 = findOrCreateTestContainer(ctrIds[1], "2200");
            assertNotNull(ctr2);

            UnitManager um = (UnitManager) Roastery.getBean("unitManager");

            // create the primary unit
            UnitFacilityVisit ufv1 = um.findOrCreatePreadvisedUnit(
                    ContextHelper.getThreadFacility(), ctr1.getEqIdFull(), ctr1.getEqEquipType(),
                    UnitCategoryEnum.EXPORT, FreightKindEnum.FCL, null, someTruck, someVessel, DataSourceEnum.TESTING,
                    null);

            assertNotNull(ufv1);
            unit1[0] = ufv1.getUfvUnit();

            LocalDate now = LocalDate.now();
            Date oneDaysBefore = java.sql.Date.valueOf(now.minusDays(1L));

            assertNotNull(unit1[0]);

            unit1[0].setFieldValue(InventoryField.UNIT_CREATE_TIME, oneDaysBefore);

            unit1Gkey[0] = unit1[0].getUnitGkey();

            unit1[0].setFieldValue(UnitField.UNIT_PRIMARY_EQ_SAFE_WEIGHT_KG, 25000.00);


            UnitFacilityVisit ufv2 = um.findOrCreatePreadvisedUnit(ContextHelper.getThreadFacility(), ctr2.getEqIdFull(),
                    ctr2.getEqEquipType(), UnitCategoryEnum.EXPORT, FreightKindEnum.FCL, null, someTruck,
                    someVessel, DataSourceEnum.TESTING, null);

            assertNotNull(ufv2);
            unit2[0] = ufv2.getUfvUnit();
            assertNotNull(unit2[0]);

            unit2[0].setFieldValue(InventoryField.UNIT_CREATE_TIME, oneDaysBefore);

            unit2Gkey[0] = unit2[0].getUnitGkey();

            unit2[0].setFieldValue(UnitField.UNIT_PRIMARY_EQ_SAFE_WEIGHT_KG, 25000.00);

        }).throwIfError();

        // attach slave
        sessionForYard1111().invokeRunnable(() -> {

            // The unit is re-hydrated by gkey instead of reusing the object loaded in the previous
            // session.
            unit1[0] = Unit.hydrate(unit1Gkey[0]);
            Equipment slave = Container.findContainer(ctrIds[1]);
            // Attaching container 2 as PAYLOAD turns unit 1 into a bundle with role PRIMARY, which
            // the next session asserts.
            unit1[0].attachEquipment(slave, EqUnitRoleEnum.PAYLOAD, Boolean.TRUE);

        }).throwIfError();

        // verify bundle attach
        sessionForYard1111().invokeRunnable(() -> {
            unit1[0] = Unit.hydrate(unit1Gkey[0]);
            assertNotNull(unit1);
            assertTrue(unit1[0].getUnitIsBundle());
            assertTrue(EqUnitRoleEnum.PRIMARY.equals(unit1[0].getUnitEqRole()));

            unit2[0] = Unit.hydrate(unit2Gkey[0]);
            assertNotNull(unit2[0]);
            assertTrue(EqUnitRoleEnum.PAYLOAD.equals(unit2[0].getUnitEqRole()));
        }).throwIfError();


        // create Truck Visit

        FieldChanges fields = new FieldChanges();
        fields.setFieldChange(RoadField.TVDTLS_BAT_NBR, testId);
        fields.setFieldChange(RoadField.TVDTLS_DRIVER_LICENSE_NBR, testId);
        fields.setFieldChange(RoadField.TVDTLS_DRIVER_NAME, testId);
        fields.setFieldChange(RoadField.TVDTLS_DRIVER_CARD_ID, testId);
        fields.setFieldChange(RoadField.TVDTLS_TRUCK_LICENSE_NBR, testId);
        fields.setFieldChange(RoadField.TVDTLS_TRK_COMPANY, trkc[0].getBzuGkey());

        BizRequest req = new BizRequest(getUserContext());
        CrudOperation crud = new CrudOperation(null, 1, "TruckVisitDetails", fields, null);
        req.addCrudOperation(crud);
        // The next stage "pregate" and the gate id send the truck visit to this gate's pregate
        // stage.
        req.setParameter(RoadField.TVDTLS_NEXT_STAGE_ID.getFieldId(), "pregate");
        req.setParameter(RoadField.GATE_ID.getFieldId(), _agwGate.getGateId());


        BizResponse response = RoadDelegate.executeBizRequest(req, "rodCreateTruckVisit");
        // Only SEVERE messages fail the step; lower levels are allowed.
        assertFalse(response.getMessageCount(MessageLevel.SEVERE) > 0);

        // This key links the transaction below to the truck visit through TRAN_TRUCK_VISIT.
        final Long tvdtlsGkey = (Long) response.getCreatedPrimaryKey();
        assertNotNull(tvdtlsGkey);

        // Bundle Transaction
        fields = new FieldChanges();
        fields.setFieldChange(RoadField.TRAN_TRUCK_VISIT, tvdtlsGkey);
        // Only the primary unit is named in TRAN_UNIT. The payload is passed as a single bundle
        // entry of container number and type, not as a transaction of its own.
        fields.setFieldChange(RoadField.TRAN_SUB_TYPE, TranSubTypeEnum.RE);
        fields.setFieldChange(RoadField.TRAN_UNIT, unit1[0].getUnitGkey());

        ValueObject tranbndlevao = new ValueObject("TruckTransactionBundle");
        tranbndlevao.setFieldValue(RoadField.TRANBUNDLE_EQUIP_TYPE, type2200[0]);
        tranbndlevao.setFieldValue(RoadField.TRANBUNDLE_NBR, ctrIds[1]);
        ValueHolder[] bndlevh = {tranbndlevao};
        fields.setFieldChange(RoadBizMetafield.T_TRAN_BNDLE_VAO, bndlevh);

        req = new BizRequest(getTestUserContextAtYrd1111());
        crud = new CrudOperation(null, 1, "TruckTransaction", fields, null);
        req.addCrudOperation(crud);
        req.setParameter(RoadField.TRAN_STAGE_ID.getFieldId(), "pregate");
        req.setParameter(RoadField.GATE_ID.getFieldId(), _agwGate.getGateId());

        response = RoadDelegate.executeBizRequest(req, "rodSubmitTransaction");
        // The response is not checked for SEVERE messages here; a missing key shows up as the
        // assertion in the cancel session.
        final Serializable tranGkey1 = response.getCreatedPrimaryKey();

        sessionForYard1111().invokeRunnable(() -> {
            unit1[0] = Unit.hydrate(unit1Gkey[0]);
            assertNotNull(unit1[0]);
            assertTrue(unit1[0].getUnitIsBundle());
            assertTrue(EqUnitRoleEnum.PRIMARY.equals(unit1[0].getUnitEqRole()));
            assertNotNull(unit1[0].getUnitActiveUfvNowActive());
            // After pregate submission both units must be S30_ECIN, including the payload, which
            // was given only through the bundle entry.
            assertTrue(UfvTransitStateEnum.S30_ECIN.equals(unit1[0].getUnitActiveUfvNowActive().getUfvTransitState()));

            unit2[0] = Unit.hydrate(unit2Gkey[0]);
            assertNotNull(unit2[0]);
            assertTrue(EqUnitRoleEnum.PAYLOAD.equals(unit2[0].getUnitEqRole()));
            assertNotNull(unit2[0].getUnitActiveUfvNowActive());
            assertTrue(UfvTransitStateEnum.S30_ECIN.equals(unit2[0].getUnitActiveUfvNowActive().getUfvTransitState()));
        }).throwIfError();

        // cancel the bundle transaction
        sessionForYard1111().invokeRunnable(() -> {
            assertNotNull(tranGkey1);
            final TruckTransaction transaction = TruckTransaction.hydrate(tranGkey1);
            RoadManager manager = (RoadManager) Roastery.getBean("roadManager");
            // The cancel runs in its own session, so the following session reads the state it left
            // behind.
            manager.cancelTruckTransaction(transaction, null, false);
        }).throwIfError();

        // validate transit state for both units
        sessionForYard1111().invokeRunnable(() -> {

            unit1[0] = Unit.hydrate(unit1Gkey[0]);

            assertNotNull(unit1[0]);
            assertTrue(unit1[0].getUnitIsBundle());
            assertTrue(EqUnitRoleEnum.PRIMARY.equals(unit1[0].getUnitEqRole()));
            assertNotNull(unit1[0].getUnitActiveUfvNowActive());
            // Cancelling must roll both units back to S20_INBOUND, not just the unit named on the
            // transaction.
            assertTrue(UfvTransitStateEnum.S20_INBOUND.equals(unit1[0].getUnitActiveUfvNowActive().getUfvTransitState()));

            unit2[0] = Unit.hydrate(unit2Gkey[0]);
            assertNotNull(unit2[0]);
            assertTrue(EqUnitRoleEnum.PAYLOAD.equals(unit2[0].getUnitEqRole()));
            assertNotNull(unit2[0].getUnitActiveUfvNowActive());
            assertTrue(UfvTransitStateEnum.S20_INBOUND.equals(unit2[0].getUnitActiveUfvNowActive().getUfvTransitState()));
        }).throwIfError();
    }

    /**
     * Creating a gate appointment for an empty storage unit must record UNIT_TRUCKER_ASSIGNED with
     * the trucking company going from null to a value. Cancelling it must record a later event
     * going from that value back to null.
     */
    @SuppressWarnings("SpellCheckingInspection")
    public void testVerifyTruckingCoEventOnUnitWhenApptCreateOrCancel() {

        //################ ARRANGE ################
        final Long testKey = 839L;
        final String testId = String.valueOf(testKey);
        final String[] ctrIds = getCtrIds(testKey, 1);
        final Date daysAhead3 = DateUtils.addDays(new Date(), 3);
        final DateFormat df = new SimpleDateFormat("yyyy-MM-dd");
        // This is the date three days after the run date in yyyy-MM-dd form. It is substituted for
        // %date% in the create-appointment request XML.
        final String daysAhead3ddmmyyyy = df.format(daysAhead3);
        final Long[] unitGkey = new Long[1];
        final String eventTypeId = "UNIT_TRUCKER_ASSIGNED";
        Element eResponseAppt;
        Long appointmentNbr = null;

        //################ ACT ################
        cleanupData(testKey, ctrIds);

        sessionForYard1111().invokeRunnable(() -> {

            final EquipType type2200 = EquipType.findOrCreateEquipType("2200");
            final LineOperator lineOp = LineOperator.findOrCreateLineOperator("LGK");

            final CarrierVisit ibCv = CarrierVisit.getGenericTruckVisit(ContextHelper.getThreadComplex());
            final CarrierVisit obCv = CarrierVisit.getGenericVesselVisit(ContextHelper.getThreadComplex());
            final Facility fcy = ContextHelper.getThreadFacility();

            assertNotNull(fcy);
            assertNotNull(ContextHelper.getThreadFacility());

            CarrierVisit.findOrCreateVesselVisit(fcy, "CVSID");
            final RoutingPoint rp = RoutingPoint.findOrCreateRoutingPoint("OAK", "USOAK");
            // requireNonNull fails at once if the thread has no facility, instead of passing null
            // into vessel visit creation.
            final CarrierVisit vv = CarrierVisit.findOrCreateVesselVisit(Objects.requireNonNull(ContextHelper.getThreadFacility()), "VV-839");
            final Booking bkg = Booking.findOrCreateBooking("AGW-839", lineOp, vv, FreightKindEnum.FCL,
                    rp, null, null, UnitCategoryEnum.EXPORT);

            EquipmentOrderItem.findOrCreateOrderItem(bkg, 1000L, type2200);
            createDriver(testId, testId, testId, testId);
            createTruck(testId, testId, testId);

            final Container ctr = Container.findOrCreateContainer(ctrIds[0], "2200", DataSourceEnum.TESTING);
            final Yard yrd = ContextHelper.getThreadYard();

            assertNotNull(yrd);

            final Unit unit = InventoryTestUtils.createYardUnit(ctr, yrd, "B1235.1", ibCv, obCv);
            unit.updateCategory(UnitCategoryEnum.STORAGE);
            // The unit is made an empty storage unit, which matches the DM transaction type whose
            // Appointment tasks are excluded below.
            unit.updateFreightKind(FreightKindEnum.MTY);
            unit.updateRemarks("QACTR#AGWU839.1");

            assertNotNull(unit);
            unit.getUnitRouting().setRtgPinNbr(testId);

            unitGkey[0] = unit.getUnitGkey();
            // These two tasks are excluded from the Appointment stage for DM at this gate, so
            // their rules cannot reject the appointment for this empty unit.
            RoadTestUtils.excludeTask(_agwGate, false, "Appointment", TranSubTypeEnum.DM, "RejectUnitServiceRules");
            RoadTestUtils.excludeTask(_agwGate, false, "Appointment", TranSubTypeEnum.DM, "RejectEmptyContainerDepartingByVessel");

        }).throwIfError();

        // Create Appointment
        try {
            // invokeBasicWSOk sends the request for this testKey with the computed date filled in.
            eResponseAppt = invokeBasicWSOk(getUserContext(), _scopeIds, getMessageXml(testKey, "create-appointment").replace("%date%", daysAhead3ddmmyyyy));
            assertNotNull(eResponseAppt);
            Element eAppointmentResponse = eResponseAppt.getChild("create-appointment-response");
            assertNotNull(eAppointmentResponse);

            appointmentNbr = assertAppointmentNbr(eAppointmentResponse);
            assertNotNull(appointmentNbr);
        } catch (Exception inException) {
            // A failure here is only logged and appointmentNbr stays null. The test then fails at
            // the appointment lookup rather than here.
            LOGGER.warn("Exception occurred while creating Appointment:" + inException);
        }

        // A final copy is needed so the lambda below can capture the appointment number.
        final Long finalAppointmentNbr = appointmentNbr;

        sessionForYard1111().invokeRunnable(() -> {
            Unit unit = Unit.hydrate(unitGkey[0]);
            assertNotNull(unit);

            ServicesManager servicesMgr = (ServicesManager) Roastery.getBean("servicesManager");
            IEvent event = servicesMgr.getMostRecentEvent(EventEnum.UNIT_TRUCKER_ASSIGNED, unit);
            assertNotNull("Trucking Company assinged event is not recorded", event);

            Set<EventFieldChange> evntFcs = event.getFieldChanges();
            // Only the trucking company field change is checked. If the event has no such change,
            // the loop asserts nothing.
            for (EventFieldChange efc : evntFcs) {
                // Verify there is change in Trucking Company
                if (InventoryGuiMetafield.RTG_TRUCKING_COMPANY.getFieldId().equals(efc.getEvntfcMetafieldId())) {
                    assertNull(efc.getEvntfcPrevVal());
                    assertNotNull(efc.getEvntfcNewVal());
                }
            }

            GateAppointment gateAppointment = GateAppointment.findGateAppointment(finalAppointmentNbr);
            assertNotNull(gateAppointment);

            // Cancel Appointment
            cancelAppointmentBizRequest(gateAppointment);

            unit = Unit.hydrate(unitGkey[0]);
            assertNotNull(unit);

            // The most recent event must now be the one written by the cancel, with a non-null
            // previous value and a null new value.
            event = servicesMgr.getMostRecentEvent(EventEnum.UNIT_TRUCKER_ASSIGNED, unit);
            assertNotNull("Trucking Company assinged event is not recorded", event);

            evntFcs = event.getFieldChanges();
            for (EventFieldChange efc : evntFcs) {
                // Verify the change in Truck Company is recorded and value is set to Null
                if (InventoryGuiMetafield.RTG_TRUCKING_COMPANY.getFieldId().equals(efc.getEvntfcMetafieldId())) {
                    assertNotNull(efc.getEvntfcPrevVal());
                    assertNull(efc.getEvntfcNewVal());
                }
            }

        }).throwIfError();
    }

}
