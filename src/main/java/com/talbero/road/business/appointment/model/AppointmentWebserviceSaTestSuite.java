package com.talbero.road.business.appointment.model;
import com.talbero.argo.ArgoRefField;
import com.talbero.argo.ContextHelper;
import com.talbero.argo.business.atoms.DataSourceEnum;
import com.talbero.argo.business.atoms.DrayStatusEnum;
import com.talbero.argo.business.atoms.FreightKindEnum;
import com.talbero.argo.business.atoms.UnitCategoryEnum;
import com.talbero.argo.business.model.CarrierVisit;
import com.talbero.argo.business.reference.Container;
import com.talbero.argo.business.reference.EquipType;
import com.talbero.argo.business.reference.LineOperator;
import com.talbero.argo.business.reference.ScopedBizUnit;
import com.talbero.argo.util.XmlUtil;
import com.talbero.framework.business.Roastery;
import com.talbero.framework.util.BizViolation;
import com.talbero.framework.util.LogUtils;
import com.talbero.inventory.InventoryField;
import com.talbero.inventory.business.api.UnitFinder;
import com.talbero.inventory.business.api.UnitManager;
import com.talbero.inventory.business.units.Unit;
import com.talbero.inventory.business.units.UnitFacilityVisit;
import com.talbero.orders.business.eqorders.Booking;
import com.talbero.orders.business.eqorders.EquipmentOrderItem;
import com.talbero.road.business.appointment.BaseAppointmentWebserviceTestCase;
import com.talbero.road.business.atoms.AppointmentStateEnum;
import com.talbero.road.business.atoms.TruckerFriendlyTranSubTypeEnum;
import com.talbero.road.business.model.TruckDriver;
import java.util.Date;
import java.util.List;
import org.apache.log4j.Level;
import org.jdom.Element;

/**
 * Each test creates an appointment through the web service, then usually updates it, and checks
 * the stored GateAppointment. getTestKey(n) gives each test its own key, which drives container
 * ids, message lookup and cleanup.
 */
public class AppointmentWebserviceSaTestSuite extends BaseAppointmentWebserviceTestCase {
    public AppointmentWebserviceSaTestSuite(String inS) {
        super(inS);
    }

    @Override
    protected void setUp() throws Exception {
        super.setUp();
        // Override test specific log level
        LogUtils.setLogLevel(BaseAppointmentWebserviceTestCase.class, Level.DEBUG);
    }

    @Override
    protected void tearDown() throws Exception {
        super.tearDown();
    }

    /**
     * Creates a drop-off export appointment against a booking, then updates it and
     * verifies that the chassis is no longer flagged as the owner's.
     */
    public void testDOFUpdateAppointmentForDOE() throws Exception {
        Long testKey = getTestKey(1);
        String testId = String.valueOf(testKey);
        // Container id built from the key, e.g. key 16620 gives "APPT16620.1". The assertion at
        // 118 expects the same form.
        String ctrId = "APPT" + testKey + ".1";

        // Appointments and units left by an earlier run are cleared first so the create call does
        // not meet leftovers for this key.
        clearGateAppointments(testKey);
        clearTruckVisitAppointments(testKey);

        // Each setup step runs in its own session opened by startHibernateWithUser and closed by
        // endHibernate, so each step's data is in place before the next one starts.
        startHibernateWithUser(getUserContext());
        clearAllUnits(ctrId);
        endHibernate();

        startHibernateWithUser(getUserContext());
        TruckDriver driver = createDriver(testId, testId, testId, testId);
        assertNotNull(driver);
        endHibernate();

        startHibernateWithUser(getUserContext());
        LineOperator line = LineOperator.findOrCreateLineOperator("MSC");
        assertNotNull(line);

        EquipType type2200 = EquipType.findOrCreateEquipType("2200");

        Booking bkg = createBooking(testKey, line);
        assertNotNull(bkg);

        bkg.getEqboGkey();
        // Order item for equipment type 2200 with quantity 1000. The appointment is expected to
        // pick up this item and its type (see 108 and 110).
        EquipmentOrderItem.findOrCreateOrderItem(bkg, 1000L, type2200);
        endHibernate();

        // Tasks are included in this order on the DOE configuration before any request is sent.
        TestGateAppoinmentConfigHandler apptHandler = new TestGateAppoinmentConfigHandler(TruckerFriendlyTranSubTypeEnum.DOE);

        apptHandler.includeTaskForAppointment("CreateNewContainer")
                .includeTaskForAppointment("SelectOrderItemForRcvCtr").includeTaskForAppointment("CreateContainerPreadvisedVisit");

        Date dateWithTime = getRequestedDateWithTime(1);

        String dateStr = XmlUtil.format(dateWithTime);
        // substring(11) drops the first 11 characters, so this relies on the formatted date having
        // a fixed-width date prefix before the time.
        String reqtime = dateStr.substring(11);   // time part of the formatted date

        startHibernateWithUser(getUserContext());
        String createAppointment = getMessageXml(testKey, "create-appointment");

        Long apptNbr = getAppointmentNbr(submitAppointmentWithTime(createAppointment, dateWithTime, reqtime));
        assertNotNull(apptNbr);

        GateAppointment appt = getGateAppointment(apptNbr);
        assertNotNull(appt.getGapptUnit());
        String externalReferenceNbr = appt.getGapptReferenceNbr();

        assertNotNull(externalReferenceNbr);
        assertEquals("Appointment tran type should be drop off export", TruckerFriendlyTranSubTypeEnum.DOE, appt.getGapptTranType());
        assertNotNull("Appointment should refer to the booking", appt.getGapptOrder());
        assertNotNull("Appointment should refer to the order item", appt.getGapptOrderItem());
        assertEquals("Freight kind should be full for this appointment", FreightKindEnum.FCL, appt.getGapptFreightKind());
        assertEquals("Equipment type should be 2200 for this appointment", type2200, appt.getGapptCtrEquipType());
        // The create message is expected to carry the test id as its external reference number.
        assertEquals("External Reference Nbr is not same as sent in the xml", testId, externalReferenceNbr);
        assertEquals("Appointment is not in CREATED State", AppointmentStateEnum.CREATED, appt.getApptState());
        // The create message sets chassis-is-owners to true. The update below must clear it, and
        // the assertion at 138 depends on this one having passed first.
        assertTrue("Appointment does not specify chassis is owners", appt.getGapptChsIsOwners());

        ScopedBizUnit apptLine = appt.getGapptLineOperator();
        assertNotNull(apptLine);
        assertEquals("Appointment line should be ", "MSC", apptLine.getBzuId());
        assertEquals("Container should have been set", "APPT" + testId + ".1", appt.getGapptCtrId());

        endHibernate();

        startHibernateWithUser(getUserContext());
        // Now try to update the appointment
        String updateAppointment = getMessageXml(testKey, "update-appointment");

        // replaceFirst treats its first argument as a regex. '%' is not special there, so it
        // matches literally, but only the first placeholder is replaced. The update must carry the
        // number returned by the create call above.
        updateAppointment = updateAppointment.replaceFirst("%apptNbr%", String.valueOf(apptNbr));

        // apptNbr is reassigned from the update response, so the checks below read whatever
        // appointment the update reports, not the one created earlier.
        apptNbr = getAppointmentNbr(updateAppointment(updateAppointment, dateWithTime, reqtime));

        assertNotNull(apptNbr);

        appt = getGateAppointment(apptNbr);
        assertNotNull(appt.getGapptUnit());
        externalReferenceNbr = appt.getGapptReferenceNbr();

        assertNotNull(externalReferenceNbr);
        assertEquals("Appointment tran type should be drop off export", TruckerFriendlyTranSubTypeEnum.DOE, appt.getGapptTranType());
        assertFalse("Appointment should not specify chassis is owners", appt.getGapptChsIsOwners());

        endHibernate();
    }

    /**
     * Creates a drop-off import appointment for a preadvised dray-in unit, then updates it.
     */
    public void testDOFUpdateAppointmentForDOI() throws Exception {
        Long testKey = getTestKey(2);
        String ctrNbr = getCtrId(testKey, 1);

        startHibernateWithUser(getUserContext());
        clearActiveUnit(ctrNbr);
        endHibernate();
        clearGateAppointments(testKey);
        clearTruckVisitAppointments(testKey);

        AppointmentQuotaRule rule = null;
        UnitFacilityVisit ufv = null;
        Unit unit = null;
        startHibernateWithUser(getUserContext());
        try {
            Container newCtr1 = findOrCreateTestContainer(ctrNbr, "2200");
            CarrierVisit someTruck  = CarrierVisit.getGenericTruckVisit(ContextHelper.getThreadComplex());
            CarrierVisit someVessel = CarrierVisit.getGenericVesselVisit(ContextHelper.getThreadComplex());
            UnitManager um = (UnitManager)Roastery.getBean("unitManager");
            // Preadvised import FCL unit on the generic truck and vessel visits of the thread
            // complex, created in the current facility.
            ufv = um.findOrCreatePreadvisedUnit(ContextHelper.getThreadFacility(),newCtr1.getEqIdFull(), newCtr1.getEqEquipType(), UnitCategoryEnum.IMPORT, FreightKindEnum.FCL, null, someTruck, someVessel, DataSourceEnum.TESTING,null);
            unit = ufv.getUfvUnit();
            // The unit is marked DRAYIN in the same session that creates it, before the drop-off
            // import appointment is requested.
            unit.updateDrayStatus(DrayStatusEnum.DRAYIN);

        } catch (BizViolation ex) {
            fail("Exception encountered while reservation: " + ex.getMessage());
        }
        catch (Exception ex) {
            fail("Exception encountered while reservation: " + ex.getMessage());
        }
        endHibernate();


        startHibernateWithUser(getUserContext());

        Date dateWithTime = getRequestedDateWithTime(1);

        String dateStr = XmlUtil.format(dateWithTime);
        String reqtime = dateStr.substring(11);   // time part of the formatted date

        Long apptNbr = getAppointmentNbr(submitAppointmentWithTime(getMessageXml(testKey, "create-appointment"),
                dateWithTime, reqtime));

        String updateAppointment = getMessageXml(testKey, "update-appointment");

        updateAppointment = updateAppointment.replaceFirst("%apptNbr%", String.valueOf(apptNbr));

        apptNbr = getAppointmentNbr(updateAppointment(updateAppointment, dateWithTime, reqtime));

        assertNotNull(apptNbr);
        endHibernate();
    }



    /**
     * Creates a pick-up import appointment for a yard unit, then updates it and checks the unit is kept.
     */
    public void testPUFUpdateAppointmentForPUI() throws Exception {
        Long testKey = getTestKey(3);
        String ctrNbr = getCtrId(testKey, 1);

        clearGateAppointments(testKey);

        startHibernateWithUser(getUserContext());
        clearActiveUnit(ctrNbr);
        endHibernate();

        // Setup runs in the session opened by startHibernateAtYard1111 rather than the user
        // session used elsewhere.
        startHibernateAtYard1111();
        try {
            LineOperator line = LineOperator.findOrCreateLineOperator("MSC");
            // The line is set to use PIN numbers, and the yard unit is assigned to this line at
            // 222.
            line.setFieldValue(ArgoRefField.LINEOP_USE_PIN_NBR, Boolean.TRUE);
            Container ctr = Container.findOrCreateContainer(ctrNbr, DataSourceEnum.TESTING);
            createYardUnit("testPUFUpdateApptForPUI", null, ctrNbr, "2200", UnitCategoryEnum.IMPORT, FreightKindEnum.FCL);

            UnitFinder uf = (UnitFinder)Roastery.getBean("unitFinder");
            Unit unit = uf.findAttachedUnit(ContextHelper.getThreadComplex(), ctr);
            unit.setFieldValue(InventoryField.UNIT_LINE_OPERATOR, line);
        } catch (BizViolation ex) {
            fail("Exception encountered while reservation: " + ex.getMessage());
        } catch (Exception ex) {
            fail("Exception encountered while reservation: " + ex.getMessage());
        }

        endHibernate();

        // The handler is only constructed and never given extra tasks, unlike the drop-off tests.
        // Its reference is not kept.
        new TestGateAppoinmentConfigHandler(TruckerFriendlyTranSubTypeEnum.PUI);

        Date dateWithTime = getRequestedDateWithTime(1);

        String dateStr = XmlUtil.format(dateWithTime);
        String reqtime = dateStr.substring(11);   // time part of the formatted date

        startHibernateWithUser(getUserContext());

        String createAppointment = getMessageXml(testKey, "create-appointment");

        Long apptNbr = getAppointmentNbr(submitAppointmentWithTime(createAppointment, dateWithTime, reqtime));
        assertNotNull(apptNbr);

        GateAppointment appt = getGateAppointment(apptNbr);
        assertNotNull(appt.getGapptUnit());


        endHibernate();

        startHibernateWithUser(getUserContext());
        // Now try to update the appointment
        String updateAppointment = getMessageXml(testKey, "update-appointment");
        updateAppointment = updateAppointment.replaceFirst("%apptNbr%", String.valueOf(apptNbr));

        apptNbr = getAppointmentNbr(updateAppointment(updateAppointment, dateWithTime, reqtime));
        assertNotNull(apptNbr);

        appt = getGateAppointment(apptNbr);
        assertNotNull(appt.getGapptUnit());

        endHibernate();

    }

    /**
     * Creates a pick-up export appointment for a forwarded yard unit, then updates it and checks the unit is kept.
     */
    public void testPUFUpdateAppointmentForPUE() throws Exception {
        Long testKey = getTestKey(4);
        String ctrNbr = getCtrId(testKey, 1);

        clearGateAppointments(testKey);

        startHibernateWithUser(getUserContext());
        clearActiveUnit(ctrNbr);
        endHibernate();

        startHibernateAtYard1111();
        try {
            LineOperator line = LineOperator.findOrCreateLineOperator("MSC");
            line.setFieldValue(ArgoRefField.LINEOP_USE_PIN_NBR, Boolean.TRUE);
            Container ctr = Container.findOrCreateContainer(ctrNbr, DataSourceEnum.TESTING);
            createYardUnit("testPUFUpdateAppointmentForPUE", null, ctrNbr, "2200", UnitCategoryEnum.EXPORT, FreightKindEnum.FCL);

            UnitFinder uf = (UnitFinder)Roastery.getBean("unitFinder");
            Unit unit = uf.findAttachedUnit(ContextHelper.getThreadComplex(), ctr);
            unit.setFieldValue(InventoryField.UNIT_LINE_OPERATOR, line);
            // The export unit is set to dray status FORWARD before the pick-up export appointment
            // is made.
            unit.setFieldValue(InventoryField.UNIT_DRAY_STATUS, DrayStatusEnum.FORWARD);
        } catch (BizViolation ex) {
            fail("Exception encountered while reservation: " + ex.getMessage());
        } catch (Exception ex) {
            fail("Exception encountered while reservation: " + ex.getMessage());
        }
        endHibernate();

        // The handler is only constructed, as in the PUI test. No extra tasks are included.
        new TestGateAppoinmentConfigHandler(TruckerFriendlyTranSubTypeEnum.PUE);

        // This test requests a different date offset from the other tests, which use 1.
        Date dateWithTime = getRequestedDateWithTime(2);

        String dateStr = XmlUtil.format(dateWithTime);
        String reqtime = dateStr.substring(11);   // time part of the formatted date

        startHibernateWithUser(getUserContext());

        String createAppointment = getMessageXml(testKey, "create-appointment");

        Long apptNbr = getAppointmentNbr(submitAppointmentWithTime(createAppointment, dateWithTime, reqtime));
        assertNotNull(apptNbr);

        GateAppointment appt = getGateAppointment(apptNbr);
        assertNotNull(appt.getGapptUnit());


        endHibernate();

        startHibernateWithUser(getUserContext());
        // Now try to update the appointment
        String updateAppointment = getMessageXml(testKey, "update-appointment");
        updateAppointment = updateAppointment.replaceFirst("%apptNbr%", String.valueOf(apptNbr));

        apptNbr = getAppointmentNbr(updateAppointment(updateAppointment, dateWithTime, reqtime));
        assertNotNull(apptNbr);

        appt = getGateAppointment(apptNbr);
        assertNotNull(appt.getGapptUnit());

        endHibernate();
    }

    /**
     * Verify that an update of a receive appointment can leave it without a unit,
     * and that a later update can attach a container again.
     */
    public void testUpdateCtrNbrForRE() throws Exception {
        Long testKey = getTestKey(5);

        String ctrNbr = getCtrId(testKey, 1);
        String[] ctrIds = new String[]{ctrNbr};

        startHibernateWithUser(getUserContext());
        clearAllUnits(ctrIds);
        endHibernate();

        clearGateAppointments(testKey);
        clearTruckVisitAppointments(testKey);

        startHibernateAtYard1111();
        LineOperator line = LineOperator.findOrCreateLineOperator("MSC");
        EquipType type2200 = EquipType.findOrCreateEquipType("2200");
        Booking bkg = createBooking(testKey, line);
        EquipmentOrderItem.findOrCreateOrderItem(bkg, 1000L, type2200);
        findOrCreateTestContainer(ctrNbr, "2200");
        endHibernate();


        // CreateNewContainer is left out here, unlike the first DOE test, because setup already
        // created the container at 353.
        TestGateAppoinmentConfigHandler apptHandler = new TestGateAppoinmentConfigHandler(TruckerFriendlyTranSubTypeEnum.DOE);
        apptHandler.includeTaskForAppointment("SelectOrderItemForRcvCtr")
                .includeTaskForAppointment("CreateContainerPreadvisedVisit");

        Date dateWithTime = getRequestedDateWithTime(1);

        String dateStr = XmlUtil.format(dateWithTime);
        String reqtime = dateStr.substring(11);   // time part of the formatted date

        startHibernateWithUser(getUserContext());
        String createAppointment = getMessageXml(testKey, "create-appointment");

        Long apptNbr = getAppointmentNbr(submitAppointmentWithTime(createAppointment, dateWithTime, reqtime));
        assertNotNull(apptNbr);

        GateAppointment appt = getGateAppointment(apptNbr);
        Unit unit = appt.getGapptUnit();
        assertNotNull(unit);
        endHibernate();


        startHibernateWithUser(getUserContext());
        // Now try to update the appointment
        String updateAppointment = getMessageXml(testKey, "update-appointment");

        // Unlike the other update tests, the update message is sent as read, with no %apptNbr%
        // substitution. The second update at 392 is sent the same way.
        apptNbr = getAppointmentNbr(updateAppointment(updateAppointment, dateWithTime, reqtime));

        appt = getGateAppointment(apptNbr);
        unit = appt.getGapptUnit();
        // The first update message leaves the receive appointment with no unit. The next block
        // then checks that a unit can be attached again.
        assertNull(unit);              // Verify the unit has gone away.
        endHibernate();

        startHibernateWithUser(getUserContext());
        // now try again with a container.
        String updateAppointment1 = getMessageXml(testKey, "update-appointment-1");
        // A second update with "update-appointment-1" should attach a container, so the unit is
        // expected again.
        apptNbr = getAppointmentNbr(updateAppointment(updateAppointment1, dateWithTime, reqtime));

        appt = getGateAppointment(apptNbr);
        unit = appt.getGapptUnit();
        assertNotNull(unit);
        endHibernate();
    }

    /**
     * Verify that an appointment can be created with a booking and without a container.
     */
    public void testAppointmentCreationWithBookingOnly() throws Exception {
        final Long testKey = getTestKey(6);
        final String testId = String.valueOf(testKey);
        final String ctrId = "APPT" + testKey + ".1";

        startHibernateWithUser(getUserContext());
        clearAllUnits(ctrId);
        endHibernate();


        clearGateAppointments(testKey);

        try {
            startHibernateWithUser(getUserContext());
            LineOperator line = LineOperator.findOrCreateLineOperator(getLineId(testKey));
            assertNotNull(line);

            TruckDriver driver = createDriver(testId, testId, testId, testId);
            assertNotNull(driver);

            EquipType type2200 = EquipType.findOrCreateEquipType("2200");

            Booking bkg = createBooking(testKey, line);
            final String bkgNbr = bkg.getEqboNbr();
            EquipmentOrderItem.findOrCreateOrderItem(bkg, 1000L, type2200);

            // The booking's line id must be "LINE-" plus the test id, which ties
            // getLineId(testKey) to that form. The response check at 456 relies on it.
            assertEquals("booking line", "LINE-" + testId, bkg.getEqoLine().getBzuId());

            endHibernate();


            // Setup gate
            TestGateAppoinmentConfigHandler apptHandler = new TestGateAppoinmentConfigHandler(TruckerFriendlyTranSubTypeEnum.DOE);
            apptHandler.includeTaskForAppointment("CreateNewContainer")
                    .includeTaskForAppointment("SelectOrderItemForRcvCtr")
                    .includeTaskForAppointment("CreateContainerPreadvisedVisit");
            Date dateWithTime = getRequestedDateWithTime(1);

            String dateStr = XmlUtil.format(dateWithTime);
            String reqtime = dateStr.substring(11);   // time part of the formatted date

            // Create the appointment
            getMessages(testId);
            startHibernateWithUser(getUserContext());

            // callWS is used instead of submitAppointmentWithTime so the whole response element is
            // kept and its <booking> child can be checked. String.replace substitutes every
            // %apptTime% literally.
            Element eCreateAppointmentResponse = callWS("create-appointment", setAppointmentDate(
                    getMessageXml(testKey, "create-appointment-with-booking-only"), dateWithTime).replace("%apptTime%", reqtime));

            Element eAppointment = eCreateAppointmentResponse.getChild("appointment-nbr");
            Long apptNbr = getAppointmentNbr(eAppointment);
            Element eBooking = eCreateAppointmentResponse.getChild("booking");
            assertNotNull("<booking>", eBooking);
            // The booking number in the response is expected as "APPT-" plus the test id.
            assertAttributeEquals(eBooking, "booking-nbr", "APPT-" + testId);
            assertAttributeEquals(eBooking, "line", "LINE-" + testId);
            assertNotNull(apptNbr);

            GateAppointment appt = getGateAppointment(apptNbr);

            assertNotNull("Line operator", appt.getGapptLineOperator());
            assertEquals("Line ID", getLineId(testKey), appt.getGapptLineOperator().getBzuId());

            assertNotNull("Eq Order", appt.getGapptOrder());
            // The appointment must point at the same booking that was created in setup.
            assertEquals("Eq Order", bkgNbr, appt.getGapptOrder().getEqboNbr());


            endHibernate();
        } finally {
            // Cleanup
            startHibernateWithUser(getUserContext());
            clearAllUnits(ctrId);
            endHibernate();

            clearGateAppointments(testKey);

        }
    }

 /**
     * Verify that a drop-off empty appointment is created with a unit.
     */
    public void testAppointmentCreation() {
        // A fixed key is used here instead of getTestKey. The messages and container id are looked
        // up by this key.
        final Long testKey = 16620L;
        final String testId = String.valueOf(testKey);
        final String ctrId = "APPT" + testKey + ".1";

        startHibernateWithUser(getUserContext());
        clearAllUnits(ctrId);
        endHibernate();

        clearGateAppointments(testKey);

        // Setup gate
          TestGateAppoinmentConfigHandler apptHandler = new TestGateAppoinmentConfigHandler(TruckerFriendlyTranSubTypeEnum.DOM);
            apptHandler.includeTaskForAppointment("CreateNewContainer")
              .includeTaskForAppointment("CreateContainerPreadvisedVisit");
            Date date = getDate(1, 9, 0, 0, 0).getTime();


        // Create the appointment
        final List<Element> msgs = getMessages(testId);
        startHibernateWithUser(getUserContext());
            // The first message stored for this test id is taken as the create request. If no
            // message is stored, get(0) throws.
            String createAppointment = msgs.get(0).getText();
            Long apptNbr = getAppointmentNbr(submitAppointment(createAppointment, date));
            assertNotNull(apptNbr);

            GateAppointment appt = getGateAppointment(apptNbr);
            assertNotNull(appt.getGapptUnit());
        endHibernate();
    }



    /**
     * Verify that a created appointment keeps the external reference number sent in the request.
     */
    public void testAppointmentCreationWithExternalReferenceNbr() {
        // A fixed key, as in testAppointmentCreation. Its stored message must carry the test id as
        // its external reference.
        final Long testKey = 16621L;
        final String testId = String.valueOf(testKey);
        final String ctrId = "APPT" + testKey + ".1";

        startHibernateWithUser(getUserContext());
        clearAllUnits(ctrId);
        endHibernate();

        clearGateAppointments(testKey);

        // Setup gate
        TestGateAppoinmentConfigHandler apptHandler = new TestGateAppoinmentConfigHandler(TruckerFriendlyTranSubTypeEnum.DOM);
        apptHandler.includeTaskForAppointment("CreateNewContainer")
                .includeTaskForAppointment("CreateContainerPreadvisedVisit");
        Date date = getDate(1, 9, 0, 0, 0).getTime();


        // Create the appointment
        final List<Element> msgs = getMessages(testId);
        startHibernateWithUser(getUserContext());
        String createAppointment = msgs.get(0).getText();
        Long apptNbr = getAppointmentNbr(submitAppointment(createAppointment, date));
        assertNotNull(apptNbr);

        GateAppointment appt = getGateAppointment(apptNbr);
        assertNotNull(appt.getGapptUnit());
        String externalReferenceNbr = appt.getGapptReferenceNbr();

        assertNotNull(externalReferenceNbr);
        assertEquals("External Reference Nbr is not same as sent in the xml", testId, externalReferenceNbr);


        endHibernate();
    }
}
