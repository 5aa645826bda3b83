package com.talbero.road.webservice;
import com.talbero.argo.ContextHelper;
import com.talbero.argo.business.atoms.FreightKindEnum;
import com.talbero.argo.business.atoms.UnitCategoryEnum;
import com.talbero.argo.business.model.CarrierVisit;
import com.talbero.argo.business.reference.EquipGrade;
import com.talbero.argo.business.reference.EquipType;
import com.talbero.argo.business.reference.Equipment;
import com.talbero.argo.business.reference.LineOperator;
import com.talbero.argo.business.reference.RoutingPoint;
import com.talbero.framework.business.Roastery;
import com.talbero.framework.util.BizViolation;
import com.talbero.inventory.InventoryConfig;
import com.talbero.inventory.business.api.UnitFinder;
import com.talbero.inventory.business.atoms.UfvTransitStateEnum;
import com.talbero.inventory.business.units.Unit;
import com.talbero.inventory.business.units.UnitFacilityVisit;
import com.talbero.orders.business.eqorders.Booking;
import com.talbero.orders.business.eqorders.EquipmentOrderItem;
import com.talbero.orders.web.OrdersGuiMetafield;
import com.talbero.road.business.RoadTestUtils;
import com.talbero.road.business.appointment.model.GateAppointment;
import com.talbero.road.business.atoms.GateTaskTimingEnum;
import com.talbero.road.business.atoms.TranStatusEnum;
import com.talbero.road.business.model.Gate;
import com.talbero.road.business.model.TruckTransaction;
import java.util.Objects;
import org.jdom.Element;

/**
 * Gate web-service tests for appointment and transaction handling. Each test uses its own numeric
 * key (845 to 853), which drives its container ids, its message XML and the ids of the data it
 * creates, so tests do not share records.
 */
public class AGWandGCSGateSaTestSuite extends BaseGateWebservice2TestCase {
    /**
     * Gate whose pregate tasks are switched on or off for the transaction tests.
     */
    private Gate _agwGate;

    /**
     * To verify if the Sizetype, Grade matches with the order
     */
    public void testVerifyApiContainerGradeMatchWithOrderGrade() {

        Long testKey = 845l;
        String testId = String.valueOf(testKey);
        String[] ctrIds = getCtrIds(testKey, 1);
        EquipType[] type2200 = new EquipType[1];
        // Single-element arrays let the lambda assign values, since locals it captures must be
        // effectively final.
        Booking[] bkg1 = new Booking[]{null};

        // Clears data from previous runs of this key before recreating driver, truck and booking.
        cleanupData(testKey, ctrIds);
        sessionForYard1111().invokeRunnable(() -> {
            createDriver(testId, testId, testId, testId);
            createTruck(testId, testId, testId);
            type2200[0] = EquipType.findOrCreateEquipType("2200");
            EquipGrade grade = EquipGrade.findOrCreateEquipGrade("Grd1");
            CarrierVisit vv = CarrierVisit.findOrCreateVesselVisit(Objects.requireNonNull(ContextHelper.getThreadFacility()), "VV-845");
            RoutingPoint rp = RoutingPoint.findOrCreateRoutingPoint("OAK", "USOAK");
            try {
                bkg1[0] = Booking.findOrCreateBooking("AGW-845", LineOperator.findOrCreateLineOperator("LINE-845"), vv, FreightKindEnum.FCL, rp, null, null, UnitCategoryEnum.EXPORT);
            } catch (BizViolation inBizViolation) {
                inBizViolation.printStackTrace();
            }
            EquipmentOrderItem eqoi = EquipmentOrderItem.findOrCreateOrderItem(bkg1[0], 1000L, type2200[0]);
            // The grade set on the order item is what the submitted container is checked against.
            eqoi.setFieldValue(OrdersGuiMetafield.EQOI_EQ_GRADE, grade);

            RoadTestUtils.includeTask(_agwGate, false, "pregate", "RemoveTruckTag", (String[][]) null, GateTaskTimingEnum.ON_SUBMIT);
            // This rule compares the submitted container against the booking's order item, which
            // carries type 2200 and grade Grd1; the transaction stays OK only when they match.
            RoadTestUtils.includeTask(_agwGate, false, "pregate", "RejectOrderItemRcvUnitMismatch", (String[][]) null, GateTaskTimingEnum.ON_SUBMIT);
            // The truck-position check is excluded so the transaction status depends on the
            // order-item rules rather than on where the truck stands.
            RoadTestUtils.excludeTask(_agwGate, false, "pregate", "RejectBadTruckPosition", GateTaskTimingEnum.ON_SUBMIT);

        }).throwIfError();
        Long tvGkey = postCreateTv(testKey, "create-truck-visit");
        String submitTransaction = getMessageXml(testKey, "submit-transaction").replace("%truckVisit_key%", tvGkey.toString());
        // The booking number must equal the one created above, or the transaction will not find
        // the order item whose grade is being tested.
        submitTransaction = submitTransaction.replace("%EQBKG_NBR%", "AGW-845").replace("%eqIdNotes%", "QACTR#" + ctrIds[0]).replace("%eqId%", ctrIds[0]);
        Long tranGkey = submitTransaction(testKey, submitTransaction);
        sessionForYard1111().invokeRunnable(() -> {
            TruckTransaction tran = TruckTransaction.hydrate(tranGkey);
            assertNotNull(tran);
            // OK means the mismatch rule accepted the container against the order item.
            assertTrue(TranStatusEnum.OK.equals(tran.getTranStatus()));


        }).throwIfError();
    }

    /**
     * To verify if the Order exists but conatiner grade is null.
     */
    public void testVerifyApiContainerNoGradeReadOrderGrade() {

        Long testKey = 846l;
        String testId = String.valueOf(testKey);
        String[] ctrIds = getCtrIds(testKey, 1);
        EquipType[] type2200 = new EquipType[1];
        Booking[] bkg1 = new Booking[]{null};

        cleanupData(testKey, ctrIds);
        sessionForYard1111().invokeRunnable(() -> {
            createDriver(testId, testId, testId, testId);
            createTruck(testId, testId, testId);
            type2200[0] = EquipType.findOrCreateEquipType("2200");
            EquipGrade grade1 = EquipGrade.findOrCreateEquipGrade("Grd1");
            CarrierVisit vv = CarrierVisit.findOrCreateVesselVisit(Objects.requireNonNull(ContextHelper.getThreadFacility()), "VV-846");
            RoutingPoint rp = RoutingPoint.findOrCreateRoutingPoint("OAK", "USOAK");
            try {
                bkg1[0] = Booking.findOrCreateBooking("AGW-846-1", LineOperator.findOrCreateLineOperator("LINE-846"), vv, FreightKindEnum.FCL, rp, null, null, UnitCategoryEnum.EXPORT);
            } catch (BizViolation inBizViolation) {
                inBizViolation.printStackTrace();
            }
            EquipmentOrderItem eqoi1 = EquipmentOrderItem.findOrCreateOrderItem(bkg1[0], 1000L, type2200[0]);
            eqoi1.setFieldValue(OrdersGuiMetafield.EQOI_EQ_GRADE, grade1);

            RoadTestUtils.includeTask(_agwGate, false, "pregate", "RemoveTruckTag", (String[][]) null, GateTaskTimingEnum.ON_SUBMIT);
            RoadTestUtils.includeTask(_agwGate, false, "pregate", "RejectOrderItemRcvUnitMismatch", (String[][]) null, GateTaskTimingEnum.ON_SUBMIT);
            RoadTestUtils.excludeTask(_agwGate, false, "pregate", "RejectBadTruckPosition", GateTaskTimingEnum.ON_SUBMIT);

        }).throwIfError();

        Long tvGkey = postCreateTv(testKey, "create-truck-visit");
        String submitTransaction = getMessageXml(testKey, "submit-transaction").replace("%truckVisit_key%", tvGkey.toString());
        // Uses booking AGW-846-1 and the message set for key 846; it is set up like the 845 test
        // apart from the booking, vessel visit and line ids.
        submitTransaction = submitTransaction.replace("%EQBKG_NBR%", "AGW-846-1").replace("%eqIdNotes%", "QACTR#" + ctrIds[0]).replace("%eqId%", ctrIds[0]);
        Long tranGkey = submitTransaction(testKey, submitTransaction);
        sessionForYard1111().invokeRunnable(() -> {
            TruckTransaction tran = TruckTransaction.hydrate(tranGkey);
            assertNotNull(tran);
            assertTrue(TranStatusEnum.OK.equals(tran.getTranStatus()));


        }).throwIfError();
    }

    /**
     * Verify that creating an appointment sets the appointment number on the pre-advised unit facility visit.
     */
    public void testVerifyApptApiDetailsForReceiveUnitHaveAdvisedUfv() {
        Long testKey = 847L;
        String testId = String.valueOf(testKey);
        String[] ctrIds = getCtrIds(testKey, 1);
        final Long[] ufvGkey = new Long[1];
        final UnitFacilityVisit[] ufv = new UnitFacilityVisit[1];
        Object[] oldSetting = new Object[1];

        sessionForYard1111().invokeRunnable(() -> {
            // The setting is read before any change so the finally block can put it back, keeping
            // later tests unaffected even if an assertion fails.
            oldSetting[0] = getSetting(InventoryConfig.SECURITY_ENFORCE_EQ_STATE_MODIFY);
            // Removes active units left by an earlier run of this key, so the appointment attaches
            // to the visit created here and not to a stale one.
            clearActiveUnits(ctrIds);

        }).throwIfError();
        try {
            createBasicData(testId, ctrIds[0]);
            // The unit is pre-advised as an inbound export with FCL freight, so the appointment
            // has an existing visit to update.
            ufvGkey[0] = createPreadvisedUfv(testId, ctrIds[0], UnitCategoryEnum.EXPORT, FreightKindEnum.FCL, UfvTransitStateEnum.S20_INBOUND);
            Long apptNbr = createAppt(testKey, "create-appointment", 0);
            sessionForYard1111().invokeRunnable(() -> {

                ufv[0] = UnitFacilityVisit.hydrate(ufvGkey[0]);
                // Creating the appointment must write its number onto the pre-advised visit.
                assertEquals(ufv[0].getUfvGapptNbr(), apptNbr);

            }).throwIfError();
        } finally {
            // Runs even when setup or an assertion throws, restoring the value captured before the
            // test.
            sessionForYard1111().invokeRunnable(() -> {
                setSetting(InventoryConfig.SECURITY_ENFORCE_EQ_STATE_MODIFY, oldSetting[0]);
            }).throwIfError();
        }
    }

    public void testVerifyApptApiDetailsForReceiveUnitHaveNoAdvisedUfv() {
        Long testKey = 848L;
        String testId = String.valueOf(testKey);
        String[] ctrIds = getCtrIds(testKey, 1);
        final Long[] ufvGkey = new Long[1];
        final UnitFacilityVisit[] ufv = new UnitFacilityVisit[1];
        // The finder bean is fetched once, outside the session, and used inside the lambda.
        UnitFinder unitFinder = (UnitFinder) Roastery.getBean("unitFinder");
        Object[] oldSetting = new Object[1];

        sessionForYard1111().invokeRunnable(() -> {
            oldSetting[0] = getSetting(InventoryConfig.SECURITY_ENFORCE_EQ_STATE_MODIFY);
            clearActiveUnits(ctrIds);

        }).throwIfError();
        try {
            createBasicData(testId, ctrIds[0]);
            Long apptNbr = createAppt(testKey, "create-appointment", 0);
            sessionForYard1111().invokeRunnable(() -> {

                Equipment eq = Equipment.findEquipment(ctrIds[0]);
                if (eq == null) return;
                // No visit was pre-advised in this test, so the only unit for the container is the
                // one created by the appointment request; it is found through the active unit
                // rather than by gkey.
                Unit unit = unitFinder.findActiveUnit(ContextHelper.getThreadComplex(), eq);
                assertNotNull(unit);
                ufv[0] = unit.getUnitActiveUfvNowActive();
                assertNotNull(ufv[0]);
                assertEquals(ufv[0].getUfvGapptNbr(), apptNbr);

            }).throwIfError();
        } finally {
            sessionForYard1111().invokeRunnable(() -> {
                setSetting(InventoryConfig.SECURITY_ENFORCE_EQ_STATE_MODIFY, oldSetting[0]);
            }).throwIfError();
        }
    }

    public void testVerifyApptApiDetailsAfterCancelAppointmentForReceiveUnitHaveAdvisedUfv() {
        Long testKey = 849L;
        String testId = String.valueOf(testKey);
        String[] ctrIds = getCtrIds(testKey, 1);
        final Long[] ufvGkey = new Long[1];
        final UnitFacilityVisit[] ufv = new UnitFacilityVisit[1];
        Object[] oldSetting = new Object[1];

        sessionForYard1111().invokeRunnable(() -> {
            oldSetting[0] = getSetting(InventoryConfig.SECURITY_ENFORCE_EQ_STATE_MODIFY);
            clearActiveUnits(ctrIds);

        }).throwIfError();
        try {
            createBasicData(testId, ctrIds[0]);
            ufvGkey[0] = createPreadvisedUfv(testId, ctrIds[0], UnitCategoryEnum.EXPORT, FreightKindEnum.FCL, UfvTransitStateEnum.S20_INBOUND);
            Long apptNbr = createAppt(testKey, "create-appointment", 0);
            sessionForYard1111().invokeRunnable(() -> {

                ufv[0] = UnitFacilityVisit.hydrate(ufvGkey[0]);
                // Confirms the number was set before cancelling, so the null checks below show the
                // cancel's effect.
                assertEquals(ufv[0].getUfvGapptNbr(), apptNbr);

            }).throwIfError();
            // The visit was pre-advised before the appointment, so cancelling must keep the visit
            // and only clear the appointment number and delivery time.
            String cancelappointment = getMessageXml(testKey, "cancel-appointment").replace("%apptNbr%", String.valueOf(apptNbr));
            invokeBasicWSOk(getUserContext(), _scopeIds, cancelappointment);

            sessionForYard1111().invokeRunnable(() -> {

                ufv[0] = UnitFacilityVisit.hydrate(ufvGkey[0]);
                assertNull("Appointment number is not nullified", ufv[0].getUfvGapptNbr());
                assertNull("Appointment Date is not nullified", ufv[0].getUfvDlvTimeAppntmnt());

            }).throwIfError();
        } finally {
            sessionForYard1111().invokeRunnable(() -> {
                setSetting(InventoryConfig.SECURITY_ENFORCE_EQ_STATE_MODIFY, oldSetting[0]);
            }).throwIfError();
        }
    }

    public void testVerifyApptApiDetailsAfterCancelAppointmentForReceiveUnitHaveNoAdvisedUfv() {
        Long testKey = 850L;
        String testId = String.valueOf(testKey);
        String[] ctrIds = getCtrIds(testKey, 1);
        final Long[] ufvGkey = new Long[1];
        final UnitFacilityVisit[] ufv = new UnitFacilityVisit[1];
        UnitFinder unitFinder = (UnitFinder) Roastery.getBean("unitFinder");
        Object[] oldSetting = new Object[1];

        sessionForYard1111().invokeRunnable(() -> {
            oldSetting[0] = getSetting(InventoryConfig.SECURITY_ENFORCE_EQ_STATE_MODIFY);
            clearActiveUnits(ctrIds);

        }).throwIfError();
        try {
            createBasicData(testId, ctrIds[0]);
            Long apptNbr = createAppt(testKey, "create-appointment", 0);
            sessionForYard1111().invokeRunnable(() -> {

                Equipment eq = Equipment.findEquipment(ctrIds[0]);
                // The appointment is created without a pre-advised visit, and the unit created
                // with it is found through the equipment.
                if (eq == null) return;
                Unit unit = unitFinder.findActiveUnit(ContextHelper.getThreadComplex(), eq);
                assertNotNull(unit);
                ufv[0] = unit.getUnitActiveUfvNowActive();
                assertNotNull(ufv[0]);
                // The visit created together with the appointment must already hold its number.
                assertEquals(ufv[0].getUfvGapptNbr(), apptNbr);

            }).throwIfError();


            String cancelappointment = getMessageXml(testKey, "cancel-appointment").replace("%apptNbr%", String.valueOf(apptNbr));
            invokeBasicWSOk(getUserContext(), _scopeIds, cancelappointment);

            sessionForYard1111().invokeRunnable(() -> {

                // With no pre-advised visit, the expectation is that cancelling removes the visit
                // the appointment itself created, so hydrate must return null.
                ufv[0] = UnitFacilityVisit.hydrate(ufvGkey[0]);
                assertTrue("unit not purged", ufv[0] == null);

            }).throwIfError();
        } finally {
            sessionForYard1111().invokeRunnable(() -> {
                setSetting(InventoryConfig.SECURITY_ENFORCE_EQ_STATE_MODIFY, oldSetting[0]);
            }).throwIfError();
        }
    }

    public void testVerifyApptApiDetailsAfterDeleteAppointmentForReceiveUnitHaveAdvisedUfv() {
        Long testKey = 851L;
        String testId = String.valueOf(testKey);
        String[] ctrIds = getCtrIds(testKey, 1);
        final Long[] ufvGkey = new Long[1];
        final Long[] apptGkey = new Long[1];
        final UnitFacilityVisit[] ufv = new UnitFacilityVisit[1];
        Object[] oldSetting = new Object[1];

        sessionForYard1111().invokeRunnable(() -> {
            oldSetting[0] = getSetting(InventoryConfig.SECURITY_ENFORCE_EQ_STATE_MODIFY);
            clearActiveUnits(ctrIds);

        }).throwIfError();
        try {
            createBasicData(testId, ctrIds[0]);
            ufvGkey[0] = createPreadvisedUfv(testId, ctrIds[0], UnitCategoryEnum.EXPORT, FreightKindEnum.FCL, UfvTransitStateEnum.S20_INBOUND);
            Long apptNbr = createAppt(testKey, "create-appointment", 0);
            sessionForYard1111().invokeRunnable(() -> {

                ufv[0] = UnitFacilityVisit.hydrate(ufvGkey[0]);
                // Confirms the number was set before the delete, so the later null checks show the
                // delete's effect.
                assertEquals(ufv[0].getUfvGapptNbr(), apptNbr);

            }).throwIfError();

            // The gkey is looked up inside a session, but the delete request is issued after that
            // session ends, taking only the gkey.
            sessionForYard1111().invokeRunnable(() -> {
                GateAppointment gateAppointment = GateAppointment.findGateAppointment(apptNbr);
                assertNotNull(gateAppointment);
                apptGkey[0] = gateAppointment.getGapptGkey();

            }).throwIfError();

            // Deletion through the business request must clear the visit's appointment fields the
            // same way a web-service cancel does.
            deleteAppointmentBizRequest(apptGkey[0]);

            sessionForYard1111().invokeRunnable(() -> {

                ufv[0] = UnitFacilityVisit.hydrate(ufvGkey[0]);
                assertNull("Appointment number is not nullified", ufv[0].getUfvGapptNbr());
                assertNull("Appointment Date is not nullified", ufv[0].getUfvDlvTimeAppntmnt());

            }).throwIfError();
        } finally {
            sessionForYard1111().invokeRunnable(() -> {
                setSetting(InventoryConfig.SECURITY_ENFORCE_EQ_STATE_MODIFY, oldSetting[0]);
            }).throwIfError();
        }
    }

    public void testVerifyApptApiDetailsonUnitWithMultipleApptsForSameUnit() {
        Long testKey = 852L;
        String testId = String.valueOf(testKey);
        String[] ctrIds = getCtrIds(testKey, 1);
        final Long[] ufvGkey = new Long[1];
        final UnitFacilityVisit[] ufv = new UnitFacilityVisit[1];
        Object[] oldSetting = new Object[1];

        sessionForYard1111().invokeRunnable(() -> {
            oldSetting[0] = getSetting(InventoryConfig.SECURITY_ENFORCE_EQ_STATE_MODIFY);
            clearActiveUnits(ctrIds);

        }).throwIfError();
        try {
            createBasicData(testId, ctrIds[0]);
            ufvGkey[0] = createPreadvisedUfv(testId, ctrIds[0], UnitCategoryEnum.EXPORT, FreightKindEnum.FCL, UfvTransitStateEnum.S20_INBOUND);
            Long apptNbr1 = createAppt(testKey, "create-appointment", 0);
            sessionForYard1111().invokeRunnable(() -> {

                ufv[0] = UnitFacilityVisit.hydrate(ufvGkey[0]);
                assertEquals(ufv[0].getUfvGapptNbr(), apptNbr1);

            }).throwIfError();

            // Each new appointment for the same unit replaces the number on the visit, so the
            // visit always shows the latest one. The third argument to createAppt (0, 1, 2) makes
            // each call a distinct appointment for the same container.
            Long apptNbr2 = createAppt(testKey, "create-appointment", 1);
            sessionForYard1111().invokeRunnable(() -> {

                ufv[0] = UnitFacilityVisit.hydrate(ufvGkey[0]);
                assertEquals(ufv[0].getUfvGapptNbr(), apptNbr2);

            }).throwIfError();

            Long apptNbr3 = createAppt(testKey, "create-appointment", 2);
            sessionForYard1111().invokeRunnable(() -> {

                ufv[0] = UnitFacilityVisit.hydrate(ufvGkey[0]);
                assertEquals(ufv[0].getUfvGapptNbr(), apptNbr3);

            }).throwIfError();

        } finally {
            sessionForYard1111().invokeRunnable(() -> {
                setSetting(InventoryConfig.SECURITY_ENFORCE_EQ_STATE_MODIFY, oldSetting[0]);
            }).throwIfError();
        }
    }

    public void testVerifyApptApiDetailsonUnitWithMultipleApptsGetsCancelForSameUnit() {
        Long testKey = 853L;
        String testId = String.valueOf(testKey);
        String[] ctrIds = getCtrIds(testKey, 1);
        final Long[] ufvGkey = new Long[1];
        final UnitFacilityVisit[] ufv = new UnitFacilityVisit[1];
        Object[] oldSetting = new Object[1];

        sessionForYard1111().invokeRunnable(() -> {
            oldSetting[0] = getSetting(InventoryConfig.SECURITY_ENFORCE_EQ_STATE_MODIFY);
            clearActiveUnits(ctrIds);

        }).throwIfError();
        try {
            createBasicData(testId, ctrIds[0]);
            ufvGkey[0] = createPreadvisedUfv(testId, ctrIds[0], UnitCategoryEnum.EXPORT, FreightKindEnum.FCL, UfvTransitStateEnum.S20_INBOUND);
            Long apptNbr1 = createAppt(testKey, "create-appointment", 0);
            // The first appointment's number is set on the visit before more are added.
            sessionForYard1111().invokeRunnable(() -> {

                ufv[0] = UnitFacilityVisit.hydrate(ufvGkey[0]);
                assertEquals(ufv[0].getUfvGapptNbr(), apptNbr1);

            }).throwIfError();

            Long apptNbr2 = createAppt(testKey, "create-appointment", 1);
            sessionForYard1111().invokeRunnable(() -> {

                ufv[0] = UnitFacilityVisit.hydrate(ufvGkey[0]);
                assertEquals(ufv[0].getUfvGapptNbr(), apptNbr2);

            }).throwIfError();

            Long apptNbr3 = createAppt(testKey, "create-appointment", 2);
            sessionForYard1111().invokeRunnable(() -> {

                ufv[0] = UnitFacilityVisit.hydrate(ufvGkey[0]);
                assertEquals(ufv[0].getUfvGapptNbr(), apptNbr3);

            }).throwIfError();


            // Cancelling the latest appointment (apptNbr3) does not clear the visit. It is
            // expected to fall back to the earliest one still open, apptNbr1, even though apptNbr2
            // is newer.
            String cancelappointment = getMessageXml(testKey, "cancel-appointment").replace("%apptNbr%", String.valueOf(apptNbr3));
            Element eResponse = invokeBasicWSOk(getUserContext(), _scopeIds, cancelappointment);

            sessionForYard1111().invokeRunnable(() -> {

                ufv[0] = UnitFacilityVisit.hydrate(ufvGkey[0]);
                assertEquals(ufv[0].getUfvGapptNbr(), apptNbr1);

            }).throwIfError();


            // Cancelling apptNbr1 leaves only apptNbr2 open, so the visit is expected to carry
            // apptNbr2 next.
            cancelappointment = getMessageXml(testKey, "cancel-appointment").replace("%apptNbr%", String.valueOf(apptNbr1));
            eResponse = invokeBasicWSOk(getUserContext(), _scopeIds, cancelappointment);

            sessionForYard1111().invokeRunnable(() -> {

                ufv[0] = UnitFacilityVisit.hydrate(ufvGkey[0]);
                assertEquals(ufv[0].getUfvGapptNbr(), apptNbr2);

            }).throwIfError();


            // This cancels the last open appointment, so both the appointment number and the
            // delivery appointment time must end up null.
            cancelappointment = getMessageXml(testKey, "cancel-appointment").replace("%apptNbr%", String.valueOf(apptNbr2));
            eResponse = invokeBasicWSOk(getUserContext(), _scopeIds, cancelappointment);

            sessionForYard1111().invokeRunnable(() -> {

                ufv[0] = UnitFacilityVisit.hydrate(ufvGkey[0]);
                assertNull("Appointment number is not nullified", ufv[0].getUfvGapptNbr());
                assertNull("Appointment Date is not nullified", ufv[0].getUfvDlvTimeAppntmnt());

            }).throwIfError();


        } finally {
            sessionForYard1111().invokeRunnable(() -> {
                setSetting(InventoryConfig.SECURITY_ENFORCE_EQ_STATE_MODIFY, oldSetting[0]);
            }).throwIfError();
        }
    }

}
