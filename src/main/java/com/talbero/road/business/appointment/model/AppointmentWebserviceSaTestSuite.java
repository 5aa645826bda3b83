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
import com.talbero.argo.business.model.LocPosition;
import com.talbero.argo.business.reference.Accessory;
import com.talbero.argo.business.reference.Chassis;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.inventory.business.api.RectifyParms;
import com.talbero.inventory.business.atoms.UfvTransitStateEnum;
import com.talbero.road.RoadApptsField;
import com.talbero.road.RoadApptsPropertyKeys;
import com.talbero.road.RoadPropertyKeys;
import com.talbero.road.business.atoms.GeneralTransactionTypeEnum;
import com.talbero.xpscache.business.atoms.EquipBasicLengthEnum;
import java.util.Calendar;
import java.util.GregorianCalendar;
import com.talbero.framework.util.message.MessageLevel;
import com.talbero.inventory.business.atoms.DoorDirectionEnum;
import com.talbero.road.business.appointment.api.AppointmentFinder;
import org.apache.log4j.Logger;
import com.talbero.argo.business.api.ServicesManager;
import com.talbero.argo.business.atoms.EventEnum;
import com.talbero.road.business.model.ChassisProfile;
import com.talbero.road.business.model.TruckingCompany;
import java.util.Set;
import com.talbero.argo.business.api.ArgoUtils;
import com.talbero.road.RoadField;
import com.talbero.road.business.model.Gate;
import com.talbero.road.business.model.RoadTestDataManager;
import com.talbero.inventory.business.atoms.UnitVisitStateEnum;
import com.talbero.orders.business.eqorders.EquipmentReceiveOrder;
import com.talbero.road.business.apihandler.tvappointment.UpdateTruckVisitAppointmentHandler;
import org.jdom.Document;
import com.talbero.argo.business.atoms.LocTypeEnum;
import com.talbero.argo.business.reference.RoutingPoint;
import com.talbero.argo.business.reference.Shipper;
import com.talbero.road.business.atoms.AppointmentTypeEnum;
import com.talbero.argo.ArgoPropertyKeys;
import com.talbero.vessel.business.schedule.VesselVisitDetails;
import com.talbero.inventory.business.imdg.Hazards;
import com.talbero.inventory.business.imdg.ImdgClass;
import com.talbero.argo.business.api.IArgoYardUtils;
import com.talbero.argo.business.security.ArgoUser;
import com.talbero.argo.security.ArgoPrivs;
import com.talbero.framework.portal.UserContext;
import com.talbero.road.business.RoadTestUtils;
import com.talbero.road.business.atoms.DriverStatusEnum;
import com.talbero.road.business.atoms.TranSubTypeEnum;
import com.talbero.security.authorization.IPrivilege;
import com.talbero.spatial.business.model.AbstractBin;
import java.io.Serializable;
import java.text.ParseException;
import com.talbero.road.business.atoms.GateTaskTimingEnum;
import com.talbero.road.business.model.TruckTransaction;
import java.util.Iterator;
import com.talbero.framework.persistence.hibernate.CarinaPersistenceCallback;
import com.talbero.framework.util.message.MessageCollector;
import com.talbero.inventory.business.atoms.EqUnitRoleEnum;
import com.talbero.road.business.atoms.TruckVisitStatusEnum;
import com.talbero.road.business.model.TruckingCompanyLine;
import com.talbero.road.business.model.Truck;
import java.util.HashMap;
import java.util.Map;
import com.talbero.argo.business.reference.Equipment;
import com.talbero.framework.portal.BizRequest;
import com.talbero.framework.portal.BizResponse;
import com.talbero.framework.portal.CrudDelegate;
import com.talbero.framework.portal.CrudOperation;
import com.talbero.framework.portal.FieldChanges;
import com.talbero.inventory.InventoryBizMetafield;
import com.talbero.inventory.business.atoms.HazardPackingGroupEnum;
import com.talbero.inventory.business.imdg.HazardItem;
import com.talbero.orders.business.api.OrdersFinder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import org.jetbrains.annotations.Nullable;
import com.talbero.argo.UserArgoField;
import com.talbero.argo.business.atoms.DocTypeUsageEnum;
import com.talbero.argo.business.model.Complex;
import com.talbero.argo.business.model.DocumentType;
import com.talbero.argo.portal.context.ArgoUserContext;
import com.talbero.framework.portal.QueryUtils;
import com.talbero.framework.portal.query.DomainQuery;
import com.talbero.framework.portal.query.PredicateFactory;
import com.talbero.inventory.business.moves.WorkQueue;
import com.talbero.road.business.atoms.GateLaneClassEnum;
import com.talbero.road.business.model.GateConsole;
import com.talbero.road.business.model.GateLane;
import java.util.Collection;
import org.apache.commons.lang.time.DateUtils;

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

	public void testRejectAccessoryNotInYardwhenNoUFVExistsForAcc() {

		final Long testKey = 12876L;
		final String testId = String.valueOf(testKey);
		final String ctrId = "APPT" + testKey + ".1";
		final String ctrNbr = "ARGO0128767";
		final String chsNbr = "CHS00128767";
		final String ctrAccNbr = "ACC00128767";

		startHibernateWithUser(getUserContext());
		Container ctr = findOrCreateTestCtr(ctrNbr, "2200");
		assertNotNull(ctr);
		Accessory ctrAcc = findOrCreateTestAcry(ctrAccNbr);
		assertNotNull(ctrAcc);
		Chassis chs = findOrCreateTestChs(chsNbr);
		assertNotNull(chs);
		// The container's earlier units are purged so that createYardBornUnit starts from a
		// container with no active visit.
		purgeUnit(ContextHelper.getThreadComplex(), ctr);

		UnitManager unitMgr = (UnitManager) Roastery.getBean("unitManager");



		UnitFacilityVisit ufv = null;

		try {
			LocPosition yardPos = LocPosition.createYardPosition(
					ContextHelper.getThreadYard(),
					"B231G.2",
					null,
					EquipBasicLengthEnum.BASIC20,
					false);
			ufv = unitMgr.createYardBornUnit(ctr, yardPos, null);
		} catch (BizViolation inBizViolation) {
			failOnException("", inBizViolation);
		}
		assertNotNull("UFV creation failed ", ufv);

		Unit unit = ufv.getUfvUnit();
		// The category is set before rectifying, so the unit reaches the yard as an import for the
		// PUI appointment that follows.
		unit.setFieldValue(InventoryField.UNIT_CATEGORY,UnitCategoryEnum.IMPORT);


		RectifyParms parms = new RectifyParms();
		parms.setUfvTransitState(UfvTransitStateEnum.S40_YARD);

		try {
			getUnitMngr().rectifyUfv(ufv,  parms);
		} catch (BizViolation inBizViolation) {
			failOnException("testRejectAccessoryNotInYardwhenAccDeparted - Error while rectifying unit :", inBizViolation);
		}

		assertNotNull(unit);

		final Long ufvGkey = ufv.getUfvGkey();


		endHibernate();

		clearGateAppointments(testKey);


		TestGateAppoinmentConfigHandler apptHandler = new TestGateAppoinmentConfigHandler(TruckerFriendlyTranSubTypeEnum.PUI);
		apptHandler.includeTaskForAppointment("RejectAccessoryNotInYard");

		Date date = getDate(1,9,0,0,0).getTime();

		startHibernateWithUser(getUserContext());
		String createAppointment = getMessageXml(testKey,"create-appointment");
		// The accessory is never attached to a unit here, so it has no visit at all. The task must
		// reject with the no-UFV error, not the not-in-yard one.
		submitAppointmentWithErrorMessage(createAppointment, date, null,RoadPropertyKeys.GATE__NO_UFV_EXISTS_FOR_ACC);
		endHibernate();
	}



	public void testRejectAccessoryNotInYardwhenAccDeparted() {

		final Long testKey = 12800L;
		final String testId = String.valueOf(testKey);
		final String ctrId = "APPT" + testKey + ".1";
		final String ctrNbr = "ARGO0128767";
		final String chsNbr = "CHS00128767";
		// This accessory number differs from the one in the no-UFV test. The departed visit
		// created here therefore never becomes the accessory that test expects to have no visit.
		final String ctrAccNbr = "ACC00128700";

		startHibernateWithUser(getUserContext());
		Container ctr = findOrCreateTestCtr(ctrNbr, "2200");
		assertNotNull(ctr);
		Accessory ctrAcc = findOrCreateTestAcry(ctrAccNbr);
		assertNotNull(ctrAcc);
		Chassis chs = findOrCreateTestChs(chsNbr);
		assertNotNull(chs);
		purgeUnit(ContextHelper.getThreadComplex(), ctr);

		UnitManager unitMgr = (UnitManager) Roastery.getBean("unitManager");



		UnitFacilityVisit ufv = null;

		try {
			LocPosition yardPos = LocPosition.createYardPosition(
					ContextHelper.getThreadYard(),
					"B231G.2",
					null,
					EquipBasicLengthEnum.BASIC20,
					false);
			ufv = unitMgr.createYardBornUnit(ctr, yardPos, null);
		} catch (BizViolation inBizViolation) {
			failOnException("", inBizViolation);
		}
		assertNotNull("UFV creation failed ", ufv);

		Unit unit = ufv.getUfvUnit();
		unit.setFieldValue(InventoryField.UNIT_CATEGORY,UnitCategoryEnum.IMPORT);


		RectifyParms parms = new RectifyParms();
		parms.setUfvTransitState(UfvTransitStateEnum.S40_YARD);

		try {
			getUnitMngr().rectifyUfv(ufv,  parms);
		} catch (BizViolation inBizViolation) {
			failOnException("testRejectAccessoryNotInYardwhenAccDeparted - Error while rectifying unit :", inBizViolation);
		}

		assertNotNull(unit);

		final Long ufvGkey = ufv.getUfvGkey();

		try {
			unit.attachAccessory(ctrAcc);

			// The accessory unit is taken while it is attached. After the DISMOUNT detach it is
			// still used to reach the accessory's own active visit.
			Unit accUnit = unit.getAccessoryOnCtr();
			assertNotNull(accUnit);

			unit.detachAccessories("DISMOUNT");

			parms = new RectifyParms();
			parms.setUfvTransitState(UfvTransitStateEnum.S70_DEPARTED);

			try {
				// Only the accessory's visit is moved to departed. The container's visit stays in
				// the yard, so the rejection can only come from the accessory.
				getUnitMngr().rectifyUfv(accUnit.getUnitActiveUfvNowActive(),  parms);
			} catch (BizViolation inBizViolation) {
				failOnException("testRejectAccessoryNotInYardwhenAccDeparted - Error while rectifying unit :", inBizViolation);
			}

		} catch (BizViolation inBizViolation) {
			failOnException("", inBizViolation);
		}



		endHibernate();

		clearGateAppointments(testKey);


		TestGateAppoinmentConfigHandler apptHandler = new TestGateAppoinmentConfigHandler(TruckerFriendlyTranSubTypeEnum.PUI);
		apptHandler.includeTaskForAppointment("RejectAccessoryNotInYard");

		Date date = getDate(1,9,0,0,0).getTime();

		startHibernateWithUser(getUserContext());
		String createAppointment = getMessageXml(testKey,"create-appointment");
		// The accessory has a visit, but it has departed, so the reject-accessory task reports it
		// as not in the yard rather than as having no visit.
		submitAppointmentWithErrorMessage(createAppointment, date, null,RoadPropertyKeys.GATE__ACC_NOT_IN_YARD);
		endHibernate();
	}




	public void testAppointmentWithSameExternalReferenceNbrWhenUnusedApptExists() {

		final Long testKey = 16622L;
		final String testId = String.valueOf(testKey);
		final String ctrId = "APPT" + testKey + ".1";


		startHibernateWithUser(getUserContext());
		// Units left by earlier runs under this id are removed first so that CreateNewContainer
		// can create the container again.
		clearAllUnits(ctrId);
		endHibernate();


		// Earlier appointments for this key are cleared so that any reference-number clash comes
		// only from submissions in this run.
		clearGateAppointments(testKey);

		// These tasks make the appointment create its own container and preadvised visit, which is
		// why each created appointment is expected to have a unit.
		new TestGateAppoinmentConfigHandler(TruckerFriendlyTranSubTypeEnum.DOM)
				.includeTaskForAppointment("CreateNewContainer")
				.includeTaskForAppointment("CreateContainerPreadvisedVisit");


		Date date = getDate(1,9,0,0,0).getTime();

		String createAppointment = getMessageXml(testKey,"External-Reference-1");
		startHibernateWithUser(getUserContext());
		Long apptNbr = getAppointmentNbr(submitAppointment(createAppointment, date));
		assertNotNull(apptNbr);

		GateAppointment appt= getGateAppointment(apptNbr);
		assertNotNull(appt.getGapptUnit());
		String externalReferenceNbr = appt.getGapptReferenceNbr();
		assertNotNull(externalReferenceNbr);
		assertEquals("External Reference Nbr is not same as sent in the xml",testId,externalReferenceNbr);

		assertEquals("Appointment is not in CREATED State",AppointmentStateEnum.CREATED,appt.getApptState());
		endHibernate();

		// This time appt would fail as its the same
		createAppointment = getMessageXml(testKey,"External-Reference-2");
		startHibernateWithUser(getUserContext());
		// The first appointment with this reference is still CREATED, so a second request with the
		// same reference must be refused.
		submitAppointmentWithErrorMessage(createAppointment, date, null,RoadApptsPropertyKeys.GATE__APPOINTMENT_EXIST_FOR_EXTERNAL_REF_NBR);
		endHibernate();




		// This time, reference number would be suffixed with 2 because first appt was in CREATED state
		createAppointment = getMessageXml(testKey,"External-Reference-3");
		startHibernateWithUser(getUserContext());
		apptNbr = getAppointmentNbr(submitAppointment(createAppointment, date));
		assertNotNull(apptNbr);

		appt= getGateAppointment(apptNbr);
		assertNotNull(appt.getGapptUnit());
		externalReferenceNbr = appt.getGapptReferenceNbr();
		assertNotNull(externalReferenceNbr);
		// The accepted copy gets the reference with a suffix, for example 16622 becomes 16622.2.
		String newRefNbr = testId + ".2";
		assertEquals("External Reference Nbr is not same as sent in the xml",newRefNbr,externalReferenceNbr);
		endHibernate();

	}


	public void testAppointmentWithSameExternalReferenceNbrWhenUnusedApptDontExists() {

		final Long testKey = 16623L;
		final String testId = String.valueOf(testKey);
		final String ctrId = "APPT" + testKey + ".1";


		startHibernateWithUser(getUserContext());
		clearAllUnits(ctrId);
		endHibernate();


		clearGateAppointments(testKey);

		new TestGateAppoinmentConfigHandler(TruckerFriendlyTranSubTypeEnum.DOM)
				.includeTaskForAppointment("CreateNewContainer")
				.includeTaskForAppointment("CreateContainerPreadvisedVisit");


		Date date = getDate(1,9,0,0,0).getTime();

		String createAppointment = getMessageXml(testKey,"External-Reference-1");
		startHibernateWithUser(getUserContext());
		Long apptNbr = getAppointmentNbr(submitAppointment(createAppointment, date));
		assertNotNull(apptNbr);

		GateAppointment appt= getGateAppointment(apptNbr);
		assertNotNull(appt.getGapptUnit());
		String externalReferenceNbr = appt.getGapptReferenceNbr();
		assertNotNull(externalReferenceNbr);
		assertEquals("External Reference Nbr is not same as sent in the xml",testId,externalReferenceNbr);

		assertEquals("Appointment is not in CREATED State",AppointmentStateEnum.CREATED,appt.getApptState());
		// Marking the first appointment USED leaves no unused appointment holding the reference.
		// The next request with the same reference is then accepted as is.
		appt.setGapptState(AppointmentStateEnum.USED);
		endHibernate();


		createAppointment = getMessageXml(testKey,"External-Reference-2");
		startHibernateWithUser(getUserContext());
		apptNbr = getAppointmentNbr(submitAppointment(createAppointment, date));
		assertNotNull(apptNbr);

		appt= getGateAppointment(apptNbr);
		assertNotNull(appt.getGapptUnit());
		externalReferenceNbr = appt.getGapptReferenceNbr();
		assertNotNull(externalReferenceNbr);
		// Unlike the CREATED case, no suffix is added: the reference stays exactly testId.
		assertEquals("External Reference Nbr is not same as sent in the xml",testId,externalReferenceNbr);
		endHibernate();
	}


	public void testCreateAppointmentForSpecificTime() throws Exception {

		final Long testKey = 16624L;
		final String testId = String.valueOf(testKey);
		final String ctrId = "APPT" + testKey + ".1";


		startHibernateWithUser(getUserContext());
		clearAllUnits(ctrId);
		endHibernate();


		clearGateAppointments(testKey);

		startHibernateWithUser(getUserContext());
		TruckDriver driver = createDriver(testId,testId,testId,testId);
		assertNotNull(driver);
		endHibernate();

		new TestGateAppoinmentConfigHandler(TruckerFriendlyTranSubTypeEnum.DOM)
				.includeTaskForAppointment("CreateNewContainer")
				.includeTaskForAppointment("CreateContainerPreadvisedVisit");


		Date dateWithTime = getRequestedDateWithTime(1);
		// The slot bounds are checked against the user time zone value. The requested date is
		// compared unconverted.
		Date dateInUserTimeZone = getDateInUserTimeZone(dateWithTime);

		String dateStr = XmlUtil.format(dateWithTime);
		// reqtime is whatever follows the first 11 characters of the formatted date, which is the
		// time part when the text is shaped as date, 'T', time.
		String reqtime = dateStr.substring(11);


		String createAppointment = getMessageXml(testKey,"create-appt-with-time");
		startHibernateWithUser(getUserContext());
		Long apptNbr = getAppointmentNbr(submitAppointmentWithTime(createAppointment, dateWithTime,reqtime));
		assertNotNull(apptNbr);

		GateAppointment appt= getGateAppointment(apptNbr);
		assertNotNull(appt.getGapptUnit());
		assertEquals("Appointment is not in CREATED State",AppointmentStateEnum.CREATED,appt.getApptState());
		assertEquals("Appointment Requested is for a different date",dateWithTime,appt.getGapptRequestedDate());

		AppointmentTimeSlot slot = appt.getGapptTimeSlot();
		assertNotNull(slot);

		Date startDate = slot.getAtslotStartDate();
		Date endDate = slot.getAtslotEndDate();
		assertNotNull(startDate);
		assertNotNull(endDate);

		assertTrue("Appointment created is not for the requested time",isWithinTimeSlot(dateInUserTimeZone,slot));
		endHibernate();
	}


	public void testCreateAppointmentForSpecificTimeByUser() throws Exception
	{
		final Long testKey = 16625L;
		final String testId = String.valueOf(testKey);
		final String ctrId = "APPT" + testKey + ".1";


		startHibernateWithUser(getUserContext());
		clearAllUnits(ctrId);
		endHibernate();


		clearGateAppointments(testKey);

		startHibernateWithUser(getUserContext());
		TruckDriver driver = createDriver(testId,testId,testId,testId);
		assertNotNull(driver);
		endHibernate();

		new TestGateAppoinmentConfigHandler(TruckerFriendlyTranSubTypeEnum.DOM)
				.includeTaskForAppointment("CreateNewContainer")
				.includeTaskForAppointment("CreateContainerPreadvisedVisit");


		Date dateWithTime = getRequestedDateWithTime(1);
		Calendar cal = new GregorianCalendar();
		cal.setTime(dateWithTime);
		// Pinning the time to 10:00:00 keeps the day from getRequestedDateWithTime(1) but makes
		// the requested time the same on every run.
		cal.set(Calendar.HOUR_OF_DAY,10);
		cal.set(Calendar.MINUTE,0);
		cal.set(Calendar.SECOND,0);
		dateWithTime = cal.getTime();
		Date dateInUserTimeZone = getDateInUserTimeZone(dateWithTime);

		String dateStr = XmlUtil.format(dateWithTime);
		String reqtime = dateStr.substring(11);


		String createAppointment = getMessageXml(testKey,"create-appt-with-time");
		startHibernateWithUser(getUserContext());
		Long apptNbr = getAppointmentNbr(submitAppointmentWithTime(createAppointment, dateWithTime,reqtime));
		assertNotNull(apptNbr);

		GateAppointment appt= getGateAppointment(apptNbr);
		assertNotNull(appt.getGapptUnit());
		assertEquals("Appointment is not in CREATED State",AppointmentStateEnum.CREATED,appt.getApptState());
		assertEquals("Appointment Requested is for a different date",dateWithTime,appt.getGapptRequestedDate());

		AppointmentTimeSlot slot = appt.getGapptTimeSlot();
		assertNotNull(slot);

		Date startDate = slot.getAtslotStartDate();
		Date endDate = slot.getAtslotEndDate();
		assertNotNull(startDate);
		assertNotNull(endDate);

		assertTrue("Appointment created is not for the requested time",isWithinTimeSlot(dateInUserTimeZone,slot));
		endHibernate();
	}





	public void testAppointmentForTimeSlotQuotaReached() throws Exception
	{
		final Long testKey = 16626L;
		final String testId = String.valueOf(testKey);
		final String ctrId = "APPT" + testKey + ".1";


		startHibernateWithUser(getUserContext());
		clearAllUnits(ctrId);
		endHibernate();


		clearGateAppointments(testKey);

		startHibernateWithUser(getUserContext());
		AppointmentQuotaRuleSet ruleSet = AppointmentQuotaRuleSet.findAppointmentQuotaRuleSetById("BASEAPPTRULESET");
		assertNotNull(ruleSet);
		Long ruleSetGkey = ruleSet.getArulesetGkey();

		AppointmentQuotaRule rule = AppointmentQuotaRule.findAppointmentQuotaRuleById(ruleSetGkey,"BASEAPPTRULE1");
		assertNotNull(rule);
		Long ruleGkey = rule.getAruleGkey();
		// The quota is read before it is overwritten so that the last step can put it back. A
		// failed assertion before then skips the restore and leaves the quota at 1 for later
		// tests.
		Long quotaBeforeTest = rule.getQuotaForTransactionType(GeneralTransactionTypeEnum.RM);
		// A quota of 1 means the first appointment in the slot uses it up. That is why the slot
		// reports the quota as reached after one booking and the second request is refused.
		rule.setFieldValue(RoadApptsField.ARULE_RCV_MTY_QUOTA,new Long(1));
		HibernateApi.getInstance().update(rule);
		endHibernate();


		startHibernateWithUser(getUserContext());
		TruckDriver driver = createDriver(testId,testId,testId,testId);
		assertNotNull(driver);
		endHibernate();

		new TestGateAppoinmentConfigHandler(TruckerFriendlyTranSubTypeEnum.DOM)
				.includeTaskForAppointment("CreateNewContainer")
				.includeTaskForAppointment("CreateContainerPreadvisedVisit");


		Date dateWithTime = getRequestedDateWithTime(1);
		Calendar cal = new GregorianCalendar();
		cal.setTime(dateWithTime);
		// Fixing the hour also fixes the slot. Both submissions below reuse dateWithTime and
		// reqtime, so the second one asks for the slot the first one filled.
		cal.set(Calendar.HOUR_OF_DAY,16);
		cal.set(Calendar.MINUTE,0);
		cal.set(Calendar.SECOND,0);
		dateWithTime = cal.getTime();
		Date dateInUserTimeZone = getDateInUserTimeZone(dateWithTime);

		String dateStr = XmlUtil.format(dateWithTime);
		// substring(11) drops the first 11 characters of the formatted date. If the text is shaped
		// like 2020-01-01T16:00:00, reqtime is 16:00:00.
		String reqtime = dateStr.substring(11);


		String createAppointment = getMessageXml(testKey,"create-1-appt-with-time");
		startHibernateWithUser(getUserContext());
		Long apptNbr = getAppointmentNbr(submitAppointmentWithTime(createAppointment, dateWithTime,reqtime));
		assertNotNull(apptNbr);

		GateAppointment appt= getGateAppointment(apptNbr);
		assertNotNull(appt.getGapptUnit());
		assertEquals("Appointment is not in CREATED State",AppointmentStateEnum.CREATED,appt.getApptState());
		assertEquals("Appointment Requested is for a different date",dateWithTime,appt.getGapptRequestedDate());

		AppointmentTimeSlot slot = appt.getGapptTimeSlot();
		assertNotNull(slot);

		Date startDate = slot.getAtslotStartDate();
		Date endDate = slot.getAtslotEndDate();
		assertNotNull(startDate);
		assertNotNull(endDate);

		assertTrue("Appointment created is not for the requested time",isWithinTimeSlot(dateInUserTimeZone,slot));
		// One booking against a quota of 1 must already mark the slot full.
		assertTrue("Appointment Quota is not reached, please check",slot.isTranTypeQuotaReached().booleanValue());
		endHibernate();


		String create2Appointment = getMessageXml(testKey,"create-2-appt-with-time");
		startHibernateWithUser(getUserContext());
		// The same date and time as the first booking must now find no free slot.
		submitAppointmentWithErrorMessage(create2Appointment,dateWithTime,reqtime, RoadApptsPropertyKeys.ERROR_NO_SLOTS_FOR_DATE_MESSAGE);
		endHibernate();

		startHibernateWithUser(getUserContext());
		// The rule was loaded in a session that has ended, so it is fetched again by gkey in the
		// new session before being changed.
		rule = (AppointmentQuotaRule)HibernateApi.getInstance().load(AppointmentQuotaRule.class,ruleGkey);
		assertNotNull(rule);
		rule.setFieldValue(RoadApptsField.ARULE_RCV_MTY_QUOTA,quotaBeforeTest);

		endHibernate();

	}

	private static final Logger LOGGER = Logger.getLogger(AppointmentWebserviceSaTestSuite.class);

	public void testAppointmentCreationForRETran() throws Exception {

		// Each test uses its own key, so ids, containers and appointments derived from it never
		// collide between tests.
		final Long TEST_KEY = 16627L;
		final String TEST_ID = String.valueOf(TEST_KEY);
		// Container id derived from the key, e.g. APPT16627.1, so the cleanup below removes units
		// left by an earlier run.
		final String CTR_ID = "APPT" + TEST_KEY + ".1";

		startHibernateWithUser(getUserContext());
		// Units are cleared inside a session, but the gate appointments are cleared only after it
		// ends. The session is then reopened for the setup.
		clearAllUnits(CTR_ID);
		endHibernate();
		clearGateAppointments(TEST_KEY);
		startHibernateWithUser(getUserContext());

		LineOperator line = LineOperator.findOrCreateLineOperator("MSC");
		assertNotNull(line);
		TruckDriver driver = createDriver(TEST_ID, TEST_ID, TEST_ID, TEST_ID);
		assertNotNull(driver);
		EquipType type2200 = EquipType.findOrCreateEquipType("2200");
		Booking bkg = createBooking(TEST_KEY, line);
		// The booking needs an order item of type 2200, because the SelectOrderItemForRcvCtr task
		// picks one for the received container.
		EquipmentOrderItem.findOrCreateOrderItem(bkg, 1000L, type2200);
		// The session is closed before the gate config and messages are prepared, so the setup
		// above is committed first.
		endHibernate();
		// Limits the tasks run for this transaction type to the ones listed; other tasks
		// configured for it are left out of the test.
		TestGateAppoinmentConfigHandler apptHandler = new TestGateAppoinmentConfigHandler(TruckerFriendlyTranSubTypeEnum.DOE);
		apptHandler.includeTaskForAppointment("CreateNewContainer").
				includeTaskForAppointment("SelectOrderItemForRcvCtr").
				includeTaskForAppointment("CreateContainerPreadvisedVisit");
		// The log line below records this value as tomorrow's appointment at 09:00.
		Date date = getDate(1, 9, 0, 0, 0).getTime();
		LOGGER.debug("testAppointmentCreationForRETran: Tomorrow's Appointment date and time : " + date);
		List<org.jdom.Element> msgs = getMessages(TEST_ID);
		startHibernateWithUser(getUserContext());
		// The first message from the test data is the create-appointment request.
		String createAppointment = msgs.get(0).getText();
		Long apptNbr = getAppointmentNbr(submitAppointment(createAppointment,date));
		assertNotNull(apptNbr);
		GateAppointment appt = getGateAppointment(apptNbr);
		assertEquals("Appointment tran type should be drop off export", TruckerFriendlyTranSubTypeEnum.DOE, appt.getGapptTranType());
		assertNotNull("Appointment should refer to the booking", appt.getGapptOrder());
		assertEquals("Freight kind should be full for this appointment", FreightKindEnum.FCL, appt.getGapptFreightKind());
		assertEquals("Equipment type should be 2200 for this appointment", type2200, appt.getGapptCtrEquipType());
		assertNotNull(appt.getGapptUnit());
		String externalReferenceNbr = appt.getGapptReferenceNbr();
		assertNotNull(externalReferenceNbr);
		// The reference number in the request is the test id itself, so the stored value must
		// equal it.
		assertEquals("External Reference Nbr is not same as sent in the xml", TEST_ID, externalReferenceNbr);
		// The request asks for an X-ray, so the flag must come back true.
		assertTrue("Xray required should be same as sent in the xml", appt.getGapptIsXrayRequired());
		endHibernate();
	}

	public void testCheckApptRefNbrInResponse() throws Exception {

		final Long TEST_KEY = 16628L;
		final String TEST_ID = String.valueOf(TEST_KEY);
		final String CTR_ID = "APPT" + TEST_KEY + ".1";

		startHibernateWithUser(getUserContext());
		clearAllUnits(CTR_ID);
		endHibernate();
		clearGateAppointments(TEST_KEY);
		startHibernateWithUser(getUserContext());

		TruckDriver driver = createDriver(TEST_ID, TEST_ID, TEST_ID, TEST_ID);
		assertNotNull(driver);
		endHibernate();
		// A DOM appointment has no booking, so no order item task is included.
		TestGateAppoinmentConfigHandler apptHandler = new TestGateAppoinmentConfigHandler(TruckerFriendlyTranSubTypeEnum.DOM);
		apptHandler.includeTaskForAppointment("CreateNewContainer").
				includeTaskForAppointment("CreateContainerPreadvisedVisit");
		Date dateWithTime = getRequestedDateWithTime(1);

		// Pins the requested time to 10:00:00 so that the slot check below does not depend on when
		// the test runs.
		java.util.Calendar cal = new java.util.GregorianCalendar();
		cal.setTime(dateWithTime);
		cal.set(java.util.Calendar.HOUR_OF_DAY, 10);
		cal.set(java.util.Calendar.MINUTE, 0);
		cal.set(java.util.Calendar.SECOND, 0);
		dateWithTime = cal.getTime();

		// Slots are compared in the user's time zone, while the stored requested date is compared
		// to the unconverted value.
		Date dateInUserTimeZone = getDateInUserTimeZone(dateWithTime);
		String dateStr = XmlUtil.format(dateWithTime);
		// Keeps the text from index 11 on. For a yyyy-MM-ddTHH:mm:ss value this is the time of
		// day, e.g. 10:00:00, which the request sends as a separate field.
		String reqtime = dateStr.substring(11);
		String createAppointment = getMessageXml(TEST_KEY, "create-appointment");
		startHibernateWithUser(getUserContext());
		org.jdom.Element apptNbrElement	= submitAppointmentWithTime(createAppointment, dateWithTime, reqtime);
		apptNbrElement.getNamespace();
		assertNotNull(apptNbrElement);
		Long apptNbr = Long.valueOf(apptNbrElement.getValue());
		// The external reference number comes back as a sibling of the appointment number in the
		// response.
		org.jdom.Element parent = apptNbrElement.getParentElement();
		assertNotNull(parent);
		org.jdom.Element externalRefNbrElement = parent.getChild("external-ref-nbr");
		assertNotNull(externalRefNbrElement);
		String referenceNbr = externalRefNbrElement.getValue();
		GateAppointment appt = getGateAppointment(apptNbr);
		assertNotNull(appt.getGapptUnit());
		assertEquals("External Reference Nbr is not same as sent in the request", TEST_ID, referenceNbr);
		assertEquals("Appointment is not in CREATED State", AppointmentStateEnum.CREATED, appt.getApptState());
		assertEquals("Appointment Requested is for a different date", dateWithTime, appt.getGapptRequestedDate());
		AppointmentTimeSlot slot = appt.getGapptTimeSlot();
		assertNotNull(slot);
		Date startDate = slot.getAtslotStartDate();
		Date endDate = slot.getAtslotEndDate();
		assertNotNull(startDate);
		assertNotNull(endDate);
		// The slot the appointment was booked into must cover the requested time.
		assertTrue("Appointment created is not for the requested time", isWithinTimeSlot(dateInUserTimeZone, slot));
		endHibernate();
	}

	public void testCancelAppointmentUsingInvalidIds() throws Exception {

		final Long TEST_KEY = 16629L;
		final String TEST_ID = String.valueOf(TEST_KEY);

		startHibernateWithUser(getUserContext());
		// The test key doubles as an appointment number that must not exist, so the cancel below
		// has to fail with "does not exist".
		GateAppointment appt = GateAppointment.findGateAppointment(TEST_KEY);
		assertNull(appt);
		endHibernate();
		String cancelAppointmentById = getMessageXml(TEST_KEY, "cancel-appointment-using-nbr");
		cancelAppointmentUsingNbr(cancelAppointmentById, TEST_ID,RoadApptsPropertyKeys.ERROR_APPOINTMENT_FOR_ID_DOES_NOT_EXIST);
		startHibernateWithUser(getUserContext());
		AppointmentFinder af = (AppointmentFinder) Roastery.getBean("appointmentFinder");
		// No CREATED appointment may carry this reference number either, otherwise the second
		// cancel would succeed.
		appt = af.findGateAppointmentByExternalReferenceNbr(TEST_ID, AppointmentStateEnum.CREATED);
		assertNull(appt);
		endHibernate();
		String cancelAppointmentByRefNbr = getMessageXml(TEST_KEY, "cancel-appointment-using-ref-Nbr");
		cancelAppointmentUsingExternalReferenceNbr(cancelAppointmentByRefNbr, TEST_ID,RoadApptsPropertyKeys.ERROR_APPOINTMENT_IN_CREATED_STATE_FOR_REF_NBR_DOES_NOT_EXIST);
	}

	public void testCancelUsedAppointmentUsingReferenceNbr() {
		final Long TEST_KEY = 16630L;
		final String TEST_ID = String.valueOf(TEST_KEY);
		final String CTR_ID = "APPT" + TEST_KEY + ".1";

		startHibernateWithUser(getUserContext());
		clearAllUnits(CTR_ID);
		endHibernate();
		clearGateAppointments(TEST_KEY);
		startHibernateWithUser(getUserContext());

		LineOperator line = LineOperator.findOrCreateLineOperator("MSC");
		assertNotNull(line);
		TruckDriver driver = createDriver(TEST_ID, TEST_ID, TEST_ID, TEST_ID);
		assertNotNull(driver);
		EquipType type2200 = EquipType.findOrCreateEquipType("2200");
		Booking bkg = createBooking(TEST_KEY, line);
		EquipmentOrderItem.findOrCreateOrderItem(bkg, 1000L, type2200);
		endHibernate();
		TestGateAppoinmentConfigHandler apptHandler = new TestGateAppoinmentConfigHandler(TruckerFriendlyTranSubTypeEnum.DOE);
		apptHandler.includeTaskForAppointment("CreateNewContainer").
				includeTaskForAppointment("SelectOrderItemForRcvCtr").
				includeTaskForAppointment("CreateContainerPreadvisedVisit");
		Date date = getDate(1, 9, 0, 0, 0).getTime();

		List<org.jdom.Element> msgs = getMessages(TEST_ID);
		startHibernateWithUser(getUserContext());
		String createAppointment = msgs.get(0).getText();
		Long apptNbr = getAppointmentNbr(submitAppointment(createAppointment,date));
		assertNotNull(apptNbr);
		GateAppointment appt = getGateAppointment(apptNbr);
		assertEquals("Appointment tran type should be drop off export", TruckerFriendlyTranSubTypeEnum.DOE, appt.getGapptTranType());
		assertNotNull("Appointment should refer to the booking", appt.getGapptOrder());
		// This check relies on the booking's order item being chosen by SelectOrderItemForRcvCtr.
		assertNotNull("Appointment should refer to the order item", appt.getGapptOrderItem());
		assertEquals("Freight king should be full for this appointment", FreightKindEnum.FCL, appt.getGapptFreightKind());
		assertEquals("Equipment type should be 2200 for this appointment", type2200, appt.getGapptCtrEquipType());
		assertNotNull(appt.getGapptUnit());
		String externalReferenceNbr = appt.getGapptReferenceNbr();
		assertNotNull(externalReferenceNbr);
		assertEquals("External Reference Nbr is not same as sent in the xml", TEST_ID, externalReferenceNbr);
		// Marking the appointment used takes it out of CREATED. A cancel by reference number only
		// looks for CREATED appointments, so it must now report that none exists.
		try {
			appt.markUsed();
		}
		catch (BizViolation inBizViolation) {
			failOnException("", inBizViolation);
		}
		endHibernate();
		String cancelAppointment = getMessageXml(TEST_KEY, "cancel-appointment-using-ref-Nbr");
		cancelAppointmentUsingExternalReferenceNbr(cancelAppointment, TEST_ID,RoadApptsPropertyKeys.ERROR_APPOINTMENT_IN_CREATED_STATE_FOR_REF_NBR_DOES_NOT_EXIST);
	}

	public void testCancelMultipleAppointmentsByRefNbr() {

		final Long TEST_KEY = 16631L;
		final String TEST_ID = String.valueOf(TEST_KEY);
		// The second create message carries the test id with a ".2" suffix as its reference
		// number.
		final String TEST_ID1 = TEST_ID + ".2";
		final String CTR_ID = "APPT" + TEST_KEY + ".1";

		startHibernateWithUser(getUserContext());
		clearAllUnits(CTR_ID);
		endHibernate();
		clearGateAppointments(TEST_KEY);

		TestGateAppoinmentConfigHandler apptHandler = new TestGateAppoinmentConfigHandler(TruckerFriendlyTranSubTypeEnum.DOM);
		apptHandler.includeTaskForAppointment("CreateNewContainer").
				includeTaskForAppointment("CreateContainerPreadvisedVisit");
		Date date = getDate(1, 9, 0, 0, 0).getTime();
		String createAppointment = getMessageXml(TEST_KEY, "External-Reference-1");
		startHibernateWithUser(getUserContext());
		Long apptNbr = getAppointmentNbr(submitAppointment(createAppointment, date));
		assertNotNull(apptNbr);
		GateAppointment appt = getGateAppointment(apptNbr);
		assertNotNull(appt.getGapptUnit());
		String externalReferenceNbr = appt.getGapptReferenceNbr();
		assertNotNull(externalReferenceNbr);
		assertEquals("External Reference Nbr is not same as sent in the xml", TEST_ID, externalReferenceNbr);
		assertEquals("Appointment is not in CREATED State", AppointmentStateEnum.CREATED, appt.getApptState());
		endHibernate();

		// The first session is closed before the second appointment is created, so each creation
		// is committed on its own.
		String create2ndAppointment = getMessageXml(TEST_KEY, "External-Reference-2");
		startHibernateWithUser(getUserContext());
		Long apptNbr1 = getAppointmentNbr(submitAppointment(create2ndAppointment, date));
		assertNotNull(apptNbr1);
		GateAppointment appt1 = getGateAppointment(apptNbr1);
		assertNotNull(appt1.getGapptUnit());
		String externalReferenceNbr1 = appt1.getGapptReferenceNbr();
		assertNotNull(externalReferenceNbr1);
		assertEquals("External Reference Nbr is not same as sent in the xml", TEST_ID1, externalReferenceNbr1);
		assertEquals("Appointment is not in CREATED State", AppointmentStateEnum.CREATED, appt1.getApptState());
		endHibernate();
		String cancelAppointment = getMessageXml(TEST_KEY, "cancel-appointment-using-ref-Nbr");
		// Both appointments match the reference numbers in the cancel message, so no error key is
		// expected.
		cancelMultipleAppointments(cancelAppointment, null);
		startHibernateWithUser(getUserContext());
		appt = getGateAppointment(apptNbr);
		appt1 = getGateAppointment(apptNbr1);
		assertEquals("Appointment " + apptNbr + " state should be CANCELED",
		             AppointmentStateEnum.CANCEL, appt.getGapptState());
		assertEquals("Appointment " + apptNbr1 + " state should be CANCELED",
		             AppointmentStateEnum.CANCEL, appt1.getGapptState());
		endHibernate();
	}

	public void testCancelMultipleAppointmentsOneErrorAndOneSuccessful() {

		final Long TEST_KEY = 16632L;
		final String TEST_ID = String.valueOf(TEST_KEY);
		final String CTR_ID = "APPT" + TEST_KEY + ".1";

		startHibernateWithUser(getUserContext());
		clearAllUnits(CTR_ID);
		endHibernate();
		clearGateAppointments(TEST_KEY);

		TestGateAppoinmentConfigHandler apptHandler = new TestGateAppoinmentConfigHandler(TruckerFriendlyTranSubTypeEnum.DOM);
		apptHandler.includeTaskForAppointment("CreateNewContainer").
				includeTaskForAppointment("CreateContainerPreadvisedVisit");
		Date date = getDate(1, 9, 0, 0, 0).getTime();
		String createAppointment = getMessageXml(TEST_KEY, "External-Reference-1");
		startHibernateWithUser(getUserContext());
		Long apptNbr = getAppointmentNbr(submitAppointment(createAppointment, date));
		assertNotNull(apptNbr);
		GateAppointment appt = getGateAppointment(apptNbr);
		assertNotNull(appt.getGapptUnit());
		String externalReferenceNbr = appt.getGapptReferenceNbr();
		assertNotNull(externalReferenceNbr);
		assertEquals("External Reference Nbr is not same as sent in the xml", TEST_ID, externalReferenceNbr);
		assertEquals("Appointment is not in CREATED State", AppointmentStateEnum.CREATED, appt.getApptState());
		endHibernate();
		String cancelAppointment = getMessageXml(TEST_KEY, "cancel-appointment-using-ref-Nbr");
		// The cancel message also names a reference number with no CREATED appointment, which
		// raises this error. The appointment that does exist must still be cancelled.
		cancelMultipleAppointments(cancelAppointment,RoadApptsPropertyKeys.ERROR_APPOINTMENT_IN_CREATED_STATE_FOR_REF_NBR_DOES_NOT_EXIST);
		startHibernateWithUser(getUserContext());
		appt = getGateAppointment(apptNbr);
		assertEquals("Appointment " + apptNbr + " state should be CANCELED",
		             AppointmentStateEnum.CANCEL, appt.getGapptState());
		endHibernate();
	}

	public void testCancelMultipleAppointmentsUsingAppointmentNbr() {

		final Long TEST_KEY = 16633L;
		final String TEST_ID = String.valueOf(TEST_KEY);
		// The second appointment's reference number is the test id with a ".2" suffix.
		final String TEST_ID2 = TEST_ID + ".2";
		final String CTR_ID = "APPT" + TEST_KEY + ".1";

		startHibernateWithUser(getUserContext());
		clearAllUnits(CTR_ID);
		endHibernate();
		clearGateAppointments(TEST_KEY);

		TestGateAppoinmentConfigHandler apptHandler = new TestGateAppoinmentConfigHandler(TruckerFriendlyTranSubTypeEnum.DOM);
		apptHandler.includeTaskForAppointment("CreateNewContainer").
				includeTaskForAppointment("CreateContainerPreadvisedVisit");
		Date date = getDate(1, 9, 0, 0, 0).getTime();
		String createAppointment = getMessageXml(TEST_KEY, "create-appointment-1");
		startHibernateWithUser(getUserContext());

		Long apptNbr = getAppointmentNbr(submitAppointment(createAppointment, date));
		assertNotNull(apptNbr);
		GateAppointment appt = getGateAppointment(apptNbr);
		assertNotNull(appt.getGapptUnit());
		String externalReferenceNbr = appt.getGapptReferenceNbr();
		assertNotNull(externalReferenceNbr);
		assertEquals("External Reference Nbr is not same as sent in the xml", TEST_ID, externalReferenceNbr);
		assertEquals("Appointment is not in CREATED State", AppointmentStateEnum.CREATED, appt.getApptState());
		String create2ndAppointment = getMessageXml(TEST_KEY, "create-appointment-2");

		Long apptNbr2 = getAppointmentNbr(submitAppointment(create2ndAppointment, date));
		assertNotNull(apptNbr2);
		GateAppointment appt2 = getGateAppointment(apptNbr2);
		assertNotNull(appt2.getGapptUnit());
		String externalReferenceNbr2 = appt2.getGapptReferenceNbr();
		assertNotNull(externalReferenceNbr2);
		assertEquals("External Reference Nbr is not same as sent in the xml", TEST_ID2, externalReferenceNbr2);
		assertEquals("Appointment is not in CREATED State", AppointmentStateEnum.CREATED, appt2.getApptState());
		// Only the second appointment is marked used; the first stays CREATED and remains
		// cancellable.
		try {
			appt2.markUsed();
		}
		catch (BizViolation inBizViolation) {
			failOnException("", inBizViolation);
		}
		endHibernate();
		String cancelAppointment = getMessageXml(TEST_KEY, "cancel-appointments");
		// The three placeholders are filled in document order, so the first listed appointment
		// gets the number 123456 (absent), the second gets the used appointment and the third gets
		// the open one. Reordering these calls changes which message each entry should raise.
		cancelAppointment = cancelAppointment.replaceFirst("%apptNbr%", "123456");
		cancelAppointment = cancelAppointment.replaceFirst("%apptNbr%", String.valueOf(apptNbr2));
		cancelAppointment = cancelAppointment.replaceFirst("%apptNbr%", String.valueOf(apptNbr));
		LOGGER.debug(cancelAppointment);
		// The response carries a mix of errors and warnings, so this call does not insist on an OK
		// reply.
		org.jdom.Element eResponse = invokeBasicWS(getUserContext(), _scopeIds, cancelAppointment, false, null);
		assertEquals("gate-response", eResponse.getName());
		// The messages hang off the enclosing argo-response, not the gate-response itself.
		org.jdom.Element eParent = eResponse.getParentElement();
		assertNotNull(eParent);
		assertEquals("argo-response", eParent.getName());
		// The used appointment should give a severe message, while the unknown number 123456 only
		// gives a warning.
		assertHasMessage(eParent, RoadApptsPropertyKeys.GATE__CANNOT_CANCEL_APPOINTMENT_STATUS, MessageLevel.SEVERE);
		assertHasMessage(eParent, RoadApptsPropertyKeys.ERROR_APPOINTMENT_FOR_ID_DOES_NOT_EXIST, MessageLevel.WARNING);
		startHibernateWithUser(getUserContext());
		// One entry failing does not roll back the others; the open appointment must still end up
		// cancelled.
		appt = getGateAppointment(apptNbr);
		assertEquals("Appointment " + apptNbr + " state should be CANCELED",
		             AppointmentStateEnum.CANCEL, appt.getGapptState());
		endHibernate();
	}

	public void testTruckPositionAndDoorDirectionInGateAppointment() {
		final Long TEST_KEY = 16634L;
		final String CTR_ID = "APPT" + TEST_KEY + ".1";

		startHibernateWithUser(getUserContext());
		clearAllUnits(CTR_ID);
		endHibernate();
		clearGateAppointments(TEST_KEY);
		// This test also clears truck visit appointments for the key, so earlier runs leave no
		// truck visit data behind.
		clearTruckVisitAppointments(TEST_KEY);

		TestGateAppoinmentConfigHandler apptHandler = new TestGateAppoinmentConfigHandler(TruckerFriendlyTranSubTypeEnum.DOM);
		apptHandler.includeTaskForAppointment("CreateNewContainer").
				includeTaskForAppointment("CreateContainerPreadvisedVisit");
		Date date = getDate(1, 9, 0, 0, 0).getTime();
		startHibernateWithUser(getUserContext());
		String createAppointment = getMessageXml(TEST_KEY, "create-appointment-1");
		Long apptNbr = getAppointmentNbr(submitAppointment(createAppointment, date));
		assertNotNull(apptNbr);
		GateAppointment appt = getGateAppointment(apptNbr);
		assertNotNull(appt.getGapptUnit());
		// The create message sends door direction F and truck position 1, and the stored
		// appointment must keep both.
		DoorDirectionEnum doorDirection = DoorDirectionEnum.getEnum("F");
		assertNotNull(appt.getGapptCtrDoorDirection());
		assertNotNull(appt.getGapptCtrTruckPosition());
		assertEquals("Door direction in the appointment is not the same as sent in the xml", doorDirection, appt.getGapptCtrDoorDirection());
		assertEquals("Truck position in the appointment is not the same as sent in the xml", Integer.valueOf(1), appt.getGapptCtrTruckPosition());
		endHibernate();
	}

	/**
	 * Cancel requests with no appointments element, or no appointment element, must still come
	 * back as a plain gate-response.
	 */
	public void testCancelAppointment() {
		final Long TEST_KEY = 16635L;
		final String CTR_ID = "APPT" + TEST_KEY + ".1";

		startHibernateWithUser(getUserContext());
		clearAllUnits(CTR_ID);
		endHibernate();
		clearGateAppointments(TEST_KEY);

		String cancelAppointment = getMessageXml(TEST_KEY, "cancel-appointment-without-appointments-element");
		org.jdom.Element eResponse = invokeBasicWSOk(getUserContext(), _scopeIds, cancelAppointment);
		assertEquals("gate-response", eResponse.getName());

		cancelAppointment = getMessageXml(TEST_KEY, "cancel-appointment-without-appointment-element");
		eResponse = invokeBasicWSOk(getUserContext(), _scopeIds, cancelAppointment);
		assertEquals("gate-response", eResponse.getName());
	}

	/**
	 * Test creation of truck visit appointment using the register Appointments webservice
	 */
	public void testCreateTruckVisitAppointment() {
		// Each test uses its own key, and that key becomes the driver card id, truck license and
		// truck id. This keeps data from one test from matching appointments made in another.
		Long testKey = 16636L;
		String testId = String.valueOf(testKey);

		Long runNbr = 1293L;
		// Appointments left from an earlier run under this key are removed first, so the CREATED
		// state and reference checks only see what this run creates.
		clearGateAppointments(testKey);
		clearTruckVisitAppointments(testKey);

        // Driver and company setup run in their own session, which is closed before the request is
        // submitted.
        startHibernateWithUser(getUserContext());
        TruckDriver driver = createDriver(testId, testId, testId, testId);
        assertNotNull(driver);

        TruckingCompany truckingCompany = TruckingCompany.findOrCreateTruckingCompany("ACME");
        assertNotNull(truckingCompany);
        
        // The asserts below expect chassis profile id "40" and a total TEU of 2 on the
        // appointment. The profile must exist under that id before the request is submitted.
        ChassisProfile chpro = ChassisProfile.findOrCreate("40", 2, null, null, null, null);
        chpro.setChproHasCenterPins(true);
        endHibernate();

        Date date = getDate(1, 9, 0, 0, 0).getTime();

        startHibernateWithUser(getUserContext());
		String truckVisitAppt = getMessageXml(testKey, "create-tv-appointment");
		Long apptNbr = getTruckVisitAppointmentNbr(submitTruckVisitAppointment(truckVisitAppt, date, null));
        
		assertNotNull(apptNbr);
        
        TruckVisitAppointment tvAppt = TruckVisitAppointment.findTruckVisitAppointment(apptNbr);
		assertNotNull(tvAppt);
        
        assertNotNull(tvAppt.getTruckDriver());
        // The driver, truck license and truck id are expected to be resolved from the message
        // using the values created above, all equal to testId.
        assertEquals("Driver cardId is not " + testId, testId, tvAppt.getTruckDriver().getDriverCardId());
        assertEquals("Truck license is not set", testId, tvAppt.getTruckLicenseNbr());
        assertEquals("Truck Id is not set", testId, tvAppt.getTruckId());
        assertEquals("Trucking company is not set", truckingCompany, tvAppt.getTruckingCompany());
        assertEquals("Reference number is not set in the truck visit appointment", testId, tvAppt.getApptRefNbr());
        assertEquals("Appointment State should be in CREATED state", AppointmentStateEnum.CREATED, tvAppt.getApptState());
        
        // The run number is not set up here. It must come from the request message, and 1293 is
        // the value that message is expected to carry.
        assertEquals("Run nbr should be set from the api", runNbr, tvAppt.getTvapptRunNbr());
        
        assertNotNull("Chassis Profile not set from api", tvAppt.getTvapptChassisProfile());
        assertEquals("Chassis Profile ID", "40", tvAppt.getTvapptChassisProfile().getChproId());
        assertEquals("Chassis Total TEU", Integer.valueOf(2), tvAppt.getTvapptChassisTotalTeu());
        
        ServicesManager sm = (ServicesManager) Roastery.getBean("servicesManager");
        sm.hasEventTypeBeenRecorded(EventEnum.TVAPPT_CREATE, tvAppt);
        
		endHibernate();        
	}

	/**
	 * Test truck visit appointment creation, when appointments exist in CREATED state
	 */
	public void testCreateTruckVisitAppointmentWhenAppointmentsExistsInCreatedState() {
		Long testKey = 16637L;
		String testId = String.valueOf(testKey);

		clearGateAppointments(testKey);
		clearTruckVisitAppointments(testKey);

        startHibernateWithUser(getUserContext());
        TruckDriver driver = createDriver(testId, testId, testId, testId);
        assertNotNull(driver);

        TruckingCompany truckingCompany = TruckingCompany.findOrCreateTruckingCompany("ACME");
        assertNotNull(truckingCompany);

        endHibernate();

        Date date = getDate(2);

        /*
        Create a truck visit appointment with first external reference number
         */
        startHibernateWithUser(getUserContext());
		String truckVisitAppt = getMessageXml(testKey, "create-tv-appointment-1");
		Long apptNbr = getTruckVisitAppointmentNbr(submitTruckVisitAppointment(truckVisitAppt, date, null));
        
		assertNotNull(apptNbr);
        
        TruckVisitAppointment tvAppt = TruckVisitAppointment.findTruckVisitAppointment(apptNbr);
		assertNotNull(tvAppt);
        
        assertNotNull(tvAppt.getTruckDriver());
        assertEquals("Driver cardId is not " + testId, testId, tvAppt.getTruckDriver().getDriverCardId());
        assertEquals("Truck license is not set", testId, tvAppt.getTruckLicenseNbr());
        assertEquals("Truck Id is not set", testId, tvAppt.getTruckId());
        assertEquals("Trucking company is not set", truckingCompany, tvAppt.getTruckingCompany());
        assertEquals("Reference number is not set in the truck visit appointment", testId, tvAppt.getApptRefNbr());
        assertEquals("Appointment State should be in CREATED state", AppointmentStateEnum.CREATED, tvAppt.getApptState());
		endHibernate();

        /*
        Create a truck visit appointment with the same external reference number; this must be rejected
         */
        String create2ndAppointment = getMessageXml(testKey, "create-tv-appt-same-external-number");
        startHibernateWithUser(getUserContext());
        // Reuses the external reference of the appointment created above, so this must fail with
        // the duplicate reference key. The next request differs only in its reference and must
        // succeed, which ties the rejection to the reference number.
        submitTruckVisitAppointmentWithError(create2ndAppointment,
                date, null, RoadApptsPropertyKeys.GATE__APPOINTMENT_EXIST_FOR_EXTERNAL_REF_NBR);
        endHibernate();

        /*
        Create a truck visit appointment with 2nd external reference number
         */
        create2ndAppointment = getMessageXml(testKey, "create-tv-appointment-2");
        startHibernateWithUser(getUserContext());
		apptNbr = getTruckVisitAppointmentNbr(submitTruckVisitAppointment(create2ndAppointment, date, null));
        assertNotNull(apptNbr);
        tvAppt = TruckVisitAppointment.findTruckVisitAppointment(apptNbr);
		assertNotNull(tvAppt);
        String externalReferenceNbr = tvAppt.getTvapptReferenceNbr();
        assertNotNull(externalReferenceNbr);
        // The expected reference is the one sent by the second message, e.g. "16637.2" for this
        // key.
        String newRefNbr = testId + ".2";
        assertEquals("External Reference Nbr is not same as sent in the xml", newRefNbr, externalReferenceNbr);
        endHibernate();
    }

	/**
	 * Test a requested time specific appointment creation
	 */
	public void testCreateTruckVisitAppointmentForSpecificTime() throws Exception {
		Long testKey = 16638L;
		String testId = String.valueOf(testKey);

		clearGateAppointments(testKey);
		clearTruckVisitAppointments(testKey);

        startHibernateWithUser(getUserContext());
        TruckDriver driver = createDriver(testId, testId, testId, testId);
        assertNotNull(driver);

        TruckingCompany truckingCompany = TruckingCompany.findOrCreateTruckingCompany("ACME");
        assertNotNull(truckingCompany);

        endHibernate();

        /*
         * Create a truck visit appointment with given time
         */
        Date dateWithTime = getRequestedDateWithTime(1);
        // The slot check below uses the date converted to the user's time zone, because slot start
        // and end are compared in that zone. The requested date itself is compared unconverted.
        Date dateInUserTimeZone = getDateInUserTimeZone(dateWithTime);
        String dateStr = XmlUtil.format(dateWithTime);
        // Index 11 is where the time of day starts in a date written as yyyy-MM-ddTHH:mm:ss (ten
        // date characters plus the "T"), so reqtime keeps only the time part, e.g. "09:00:00" and
        // anything after it. This relies on XmlUtil.format putting the date first in that layout.
        String reqtime = dateStr.substring(11);
        
        startHibernateWithUser(getUserContext());
		String truckVisitAppt = getMessageXml(testKey, "create-tv-appointment");
		Long apptNbr = getTruckVisitAppointmentNbr(submitTruckVisitAppointment(truckVisitAppt, dateWithTime, reqtime));
        
		assertNotNull(apptNbr);
        
        TruckVisitAppointment tvAppt = TruckVisitAppointment.findTruckVisitAppointment(apptNbr);
		assertNotNull(tvAppt);
        
        assertNotNull(tvAppt.getTruckDriver());
        assertEquals("Driver cardId is not " + testId, testId, tvAppt.getTruckDriver().getDriverCardId());
        assertEquals("Truck license is not set", testId, tvAppt.getTruckLicenseNbr());
        assertEquals("Truck Id is not set", testId, tvAppt.getTruckId());
        assertEquals("Trucking company is not set", truckingCompany, tvAppt.getTruckingCompany());
        assertEquals("Reference number is not set in the truck visit appointment", testId, tvAppt.getApptRefNbr());
        assertEquals("Appointment State should be in CREATED state", AppointmentStateEnum.CREATED, tvAppt.getApptState());

        assertEquals("Appointment Requested is for a different date", dateWithTime, tvAppt.getTvapptRequestedDate());

        AppointmentTimeSlot slot = tvAppt.getTvapptTimeSlot();
        assertNotNull(slot);
        
        Date startDate = slot.getAtslotStartDate();
        Date endDate = slot.getAtslotEndDate();
        assertNotNull(startDate);
        assertNotNull(endDate);

        // The appointment must fall inside a slot that contains the requested time, not just on
        // the requested day.
        assertTrue("Appointment created is not for the requested time", isWithinTimeSlot(dateInUserTimeZone, slot));
		endHibernate();
    }

	/**
	 * Test the linking between the truck visit appointment and the gate appointment using the external reference number 
	 * @throws Exception
	 */
	public void testAssociateAppointmentUsingRefNbr() throws Exception {
		Long testKey = 16639L;
		String testId = String.valueOf(testKey);
        // The container id the gate appointment creates, e.g. "APPT16639.1" for this key. Units
        // with that id are removed first so that creating a new container can succeed again on
        // rerun.
        String ctrId = "APPT" + testKey + ".1";

        startHibernateWithUser(getUserContext());
        // Units are cleared in their own session, before the appointments are cleared.
        clearAllUnits(ctrId);
        endHibernate();

        clearGateAppointments(testKey);
		clearTruckVisitAppointments(testKey);

        startHibernateWithUser(getUserContext());
        LineOperator line = LineOperator.findOrCreateLineOperator("MSC");
        assertNotNull(line);

        TruckDriver driver = createDriver(testId, testId, testId, testId);
        assertNotNull(driver);

        EquipType type2200 = EquipType.findOrCreateEquipType("2200");
        Booking bkg = createBooking(testKey, line);
        // The booking needs an order item of type 2200. The appointment is expected to pick it up
        // and report that equipment type.
        EquipmentOrderItem.findOrCreateOrderItem(bkg, Long.valueOf(1000L), type2200);
        endHibernate();
        
        // The appointment flow is limited to these three tasks for drop off export. The checks
        // below that a unit, an order and an order item are set depend on them.
        TestGateAppoinmentConfigHandler apptHandler = new TestGateAppoinmentConfigHandler(TruckerFriendlyTranSubTypeEnum.DOE);
        apptHandler.
                includeTaskForAppointment("CreateNewContainer").
                includeTaskForAppointment("SelectOrderItemForRcvCtr").
                includeTaskForAppointment("CreateContainerPreadvisedVisit");

        // The gate appointment and the truck visit appointment use the same requested date and
        // time, and both are asserted against it.
        Date dateWithTime = getRequestedDateWithTime(1);
        String dateStr = XmlUtil.format(dateWithTime);
        String reqtime = dateStr.substring(11);

		/*
		send the gate appointment request to web service
		 */
		startHibernateWithUser(getUserContext());
		String createAppointment = getMessageXml(testKey, "create-appointment");
		Long apptNbr = getAppointmentNbr(submitAppointmentWithTime(createAppointment, dateWithTime, reqtime));
		assertNotNull(apptNbr);
		GateAppointment appt = getGateAppointment(apptNbr);

		assertEquals("Appointment tran type should be drop off export", TruckerFriendlyTranSubTypeEnum.DOE, appt.getGapptTranType());
		assertNotNull("Appointment should refer to the booking", appt.getGapptOrder());
		assertNotNull("Appointment should refer to the order item", appt.getGapptOrderItem());
		assertEquals("Freight king should be full for this appointment", FreightKindEnum.FCL, appt.getGapptFreightKind());
		assertEquals("Equipment type should be 2200 for this appointment", type2200, appt.getGapptCtrEquipType());
        assertNotNull(appt.getGapptUnit());
        String externalReferenceNbr = appt.getGapptReferenceNbr();
        assertNotNull(externalReferenceNbr);
        assertEquals("External Reference Nbr is not same as sent in the xml", testId, externalReferenceNbr);

        assertEquals("Appointment Requested is for a different date", dateWithTime, appt.getGapptRequestedDate());

		endHibernate();

		/*
		Send truck visit notification
		 */
		startHibernateWithUser(getUserContext());

		String truckVisitAppt = getMessageXml(testKey, "create-tv-appointment");
        // Puts the gate appointment's external reference into the message, so the truck visit
        // links to it by reference number. replaceFirst reads its pattern as a regex, and
        // "%refNbr%" has no special characters. Only the first placeholder is replaced.
        truckVisitAppt = truckVisitAppt.replaceFirst("%refNbr%", String.valueOf(externalReferenceNbr));
		Long tvApptNbr = getTruckVisitAppointmentNbr(submitTruckVisitAppointment(truckVisitAppt, dateWithTime, reqtime));

		assertNotNull(apptNbr);

        TruckVisitAppointment tvAppt = TruckVisitAppointment.findTruckVisitAppointment(tvApptNbr);
		assertNotNull(tvAppt);
        assertNotNull(tvAppt.getTvapptReferenceNbr());
		// The gate appointment's reference was asserted to be testId as well, so both appointments
		// carry the same reference.
		assertEquals("Reference number is not set in the truck visit appointment", testId, tvAppt.getApptRefNbr());
		assertEquals("Appointment State should be in CREATED state", AppointmentStateEnum.CREATED, tvAppt.getApptState());
        assertEquals("Appointment Requested is for a different date", dateWithTime, tvAppt.getTvapptRequestedDate());

		Set gateAppointmentSet = tvAppt.getTvapptGateApptSet();
        assertNotNull(gateAppointmentSet);
        // Exactly one gate appointment may be linked. More would mean the link matched
        // appointments beyond the one just created.
        assertEquals("One appointment should be associated to truck visit appointment", 1, gateAppointmentSet.size());

        // Fetched again in the current session, because the earlier instance belongs to the
        // session closed above and the set membership check needs this session's object.
        appt = getGateAppointment(apptNbr);
        assertTrue(gateAppointmentSet.contains(appt));

		endHibernate();
	}

	/**
	 * Test the linking between the truck visit appointment and the gate appointment using the appointment number in truck visit appointment
	 * @throws Exception
	 */
	public void testAssociateAppointmentUsingApptNbr() throws Exception {
		Long testKey = 16640L;
        String testId = String.valueOf(testKey);
        String ctrId = "APPT" + testKey + ".1";

        startHibernateWithUser(getUserContext());
        clearAllUnits(ctrId);
        endHibernate();

        clearGateAppointments(testKey);
		clearTruckVisitAppointments(testKey);

        startHibernateWithUser(getUserContext());
        LineOperator line = LineOperator.findOrCreateLineOperator("MSC");
        assertNotNull(line);

        TruckDriver driver = createDriver(testId, testId, testId, testId);
        assertNotNull(driver);

        EquipType type2200 = EquipType.findOrCreateEquipType("2200");
        Booking bkg = createBooking(testKey, line);
        EquipmentOrderItem.findOrCreateOrderItem(bkg, Long.valueOf(1000L), type2200);
        endHibernate();

        TestGateAppoinmentConfigHandler apptHandler = new TestGateAppoinmentConfigHandler(TruckerFriendlyTranSubTypeEnum.DOE);
        apptHandler.
                includeTaskForAppointment("CreateNewContainer").
                includeTaskForAppointment("SelectOrderItemForRcvCtr").
                includeTaskForAppointment("CreateContainerPreadvisedVisit");

        Date dateWithTime = getRequestedDateWithTime(1);
        String dateStr = XmlUtil.format(dateWithTime);
        String reqtime = dateStr.substring(11);

        /*
		send the gate appointment request to web service
		 */
		startHibernateWithUser(getUserContext());
		String createAppointment = getMessageXml(testKey, "create-appointment");
		Long apptNbr = getAppointmentNbr(submitAppointmentWithTime(createAppointment, dateWithTime, reqtime));
		assertNotNull(apptNbr);
		GateAppointment appt = getGateAppointment(apptNbr);

		assertEquals("Appointment tran type should be drop off export", TruckerFriendlyTranSubTypeEnum.DOE, appt.getGapptTranType());
		assertNotNull("Appointment should refer to the booking", appt.getGapptOrder());
		assertNotNull("Appointment should refer to the order item", appt.getGapptOrderItem());
		assertEquals("Freight king should be full for this appointment", FreightKindEnum.FCL, appt.getGapptFreightKind());
		assertEquals("Equipment type should be 2200 for this appointment", type2200, appt.getGapptCtrEquipType());
        assertNotNull(appt.getGapptUnit());
        String externalReferenceNbr = appt.getGapptReferenceNbr();
        assertNotNull(externalReferenceNbr);
        assertEquals("External Reference Nbr is not same as sent in the xml", testId, externalReferenceNbr);
        assertEquals("Appointment Requested is for a different date", dateWithTime, appt.getGapptRequestedDate());
		endHibernate();

		/*
		Send truck visit notification
		 */
		startHibernateWithUser(getUserContext());
		String truckVisitAppt = getMessageXml(testKey, "create-tv-appointment");
        // Puts the gate appointment number into the message, so the link is made by appointment
        // number instead of by reference.
        truckVisitAppt = truckVisitAppt.replaceFirst("%apptNbr%", String.valueOf(apptNbr));
		Long tvApptNbr = getTruckVisitAppointmentNbr(submitTruckVisitAppointment(truckVisitAppt, dateWithTime, reqtime));
		assertNotNull(apptNbr);

        TruckVisitAppointment tvAppt = TruckVisitAppointment.findTruckVisitAppointment(tvApptNbr);
		assertNotNull(tvAppt);
        assertNotNull(tvAppt.getTvapptReferenceNbr());
		assertEquals("Reference number is not set in the truck visit appointment", testId, tvAppt.getApptRefNbr());
		assertEquals("Appointment State should be in CREATED state", AppointmentStateEnum.CREATED, tvAppt.getApptState());
        assertEquals("Appointment Requested is for a different date", dateWithTime, tvAppt.getTvapptRequestedDate());

		Set gateAppointmentSet = tvAppt.getTvapptGateApptSet();
        assertNotNull(gateAppointmentSet);
        assertEquals("One appointment should be associated to truck visit appointment", 1, gateAppointmentSet.size());

        appt = getGateAppointment(apptNbr);
        assertTrue(gateAppointmentSet.contains(appt));

		endHibernate();
	}

	/**
	 * Test that a used gate appointment cannot be associated to a truck visit appointment through its appointment number
	 * @throws Exception
	 */
	public void testAssociateUsedAppointment() throws Exception {
		Long testKey = 16641L;
        String testId = String.valueOf(testKey);
        String ctrId = "APPT" + testKey + ".1";

        startHibernateWithUser(getUserContext());
        clearAllUnits(ctrId);
        endHibernate();

        clearGateAppointments(testKey);
		clearTruckVisitAppointments(testKey);

        startHibernateWithUser(getUserContext());
        LineOperator line = LineOperator.findOrCreateLineOperator("MSC");
        assertNotNull(line);

        TruckDriver driver = createDriver(testId, testId, testId, testId);
        assertNotNull(driver);

        EquipType type2200 = EquipType.findOrCreateEquipType("2200");
        Booking bkg = createBooking(testKey, line);
        EquipmentOrderItem.findOrCreateOrderItem(bkg, Long.valueOf(1000L), type2200);
        endHibernate();

        TestGateAppoinmentConfigHandler apptHandler = new TestGateAppoinmentConfigHandler(TruckerFriendlyTranSubTypeEnum.DOE);
        apptHandler.
                includeTaskForAppointment("CreateNewContainer").
                includeTaskForAppointment("SelectOrderItemForRcvCtr").
                includeTaskForAppointment("CreateContainerPreadvisedVisit");

        Date dateWithTime = getRequestedDateWithTime(1);
        String dateStr = XmlUtil.format(dateWithTime);
        String reqtime = dateStr.substring(11);

        /*
		send the gate appointment request to web service
		 */
		startHibernateWithUser(getUserContext());
		String createAppointment = getMessageXml(testKey, "create-appointment");
		Long apptNbr = getAppointmentNbr(submitAppointmentWithTime(createAppointment, dateWithTime, reqtime));
		assertNotNull(apptNbr);
		GateAppointment appt = getGateAppointment(apptNbr);
        assertNotNull(appt);

		assertEquals("Appointment tran type should be drop off export", TruckerFriendlyTranSubTypeEnum.DOE, appt.getGapptTranType());
		assertNotNull("Appointment should refer to the booking", appt.getGapptOrder());
		assertNotNull("Appointment should refer to the order item", appt.getGapptOrderItem());
		assertEquals("Freight king should be full for this appointment", FreightKindEnum.FCL, appt.getGapptFreightKind());
		assertEquals("Equipment type should be 2200 for this appointment", type2200, appt.getGapptCtrEquipType());
        assertNotNull(appt.getGapptUnit());
        String externalReferenceNbr = appt.getGapptReferenceNbr();
        assertNotNull(externalReferenceNbr);
        assertEquals("External Reference Nbr is not same as sent in the xml", testId, externalReferenceNbr);
        assertEquals("Appointment Requested is for a different date", dateWithTime, appt.getGapptRequestedDate());

        // The used mark must be in place before this session ends, so the truck visit request in
        // the next session sees the gate appointment as used and is rejected with the invalid
        // state key.
        appt.markUsed();

        endHibernate();

        startHibernateWithUser(getUserContext());
		String truckVisitAppt = getMessageXml(testKey, "create-tv-appointment");
        truckVisitAppt = truckVisitAppt.replaceFirst("%apptNbr%", String.valueOf(apptNbr));
		
        // The gate appointment number points to a used appointment, so creating the truck visit
        // appointment must fail with this key.
        submitTruckVisitAppointmentWithError(truckVisitAppt, dateWithTime, reqtime, RoadApptsPropertyKeys.CANNOT_ASSOCIATE_APPT_INVALID_STATE);

		endHibernate();
	}

    /**
     * Test creation of truck visit appointment using the register Appointments webservice
     * When Transaction Appointment Reference number is specified, but no appointments are found to get associated,
     * Truck Visit Appointment creation should fail
     */
    public void testCreateTruckVisitAppointmentWithUnknownTransactionAppointment() {
		Long testKey = 16642L;
		String testId = String.valueOf(testKey);
        String refNbr = "UNKNOWNNUMBER";
        
		clearGateAppointments(testKey);
		clearTruckVisitAppointments(testKey);

        startHibernateWithUser(getUserContext());
        TruckDriver driver = createDriver(testId, testId, testId, testId);
        assertNotNull(driver);

        TruckingCompany truckingCompany = TruckingCompany.findOrCreateTruckingCompany("ACME");
        assertNotNull(truckingCompany);

        endHibernate();

        Date date = getDate(1, 9, 0, 0, 0).getTime();

        startHibernateWithUser(getUserContext());
        AppointmentFinder af = (AppointmentFinder) Roastery.getBean("appointmentFinder");
        // Precondition for the error case: no CREATED gate appointment may carry this reference.
        // If one existed, the truck visit appointment could link to it instead of failing.
        GateAppointment appt = af.findGateAppointmentByExternalReferenceNbr(refNbr, AppointmentStateEnum.CREATED);
        assertNull(appt);
        
		String truckVisitAppt = getMessageXml(testKey, "create-tv-appointment");
        truckVisitAppt = truckVisitAppt.replaceFirst("%refNbr%", refNbr);
		
        // The placeholder holds a reference with no matching CREATED gate appointment, so creation
        // must fail with this key and no truck visit appointment is returned.
        submitTruckVisitAppointmentWithError(truckVisitAppt,
                date, null, RoadApptsPropertyKeys.ERROR_APPOINTMENT_IN_CREATED_STATE_FOR_REF_NBR_DOES_NOT_EXIST);
        
        endHibernate();
	}

    /**
     * In this test we create a Export Appointment. Using the Gate appointment nbr we create a Truck Visit Appointment
     * against a different gate. This Truck Visit Appointment creation should fail.
     */
    public void testCreateTruckVisitAppointmentWithTransactionAppointmentForADiffGate() throws Exception {
        Long testKey = 16643L;
        String testId = String.valueOf(testKey);
        // Container id built from the test key, e.g. 16643 gives "APPT16643.1". Units with this id
        // are cleared so the appointment can create the container afresh.
        String ctrId = "APPT" + testKey + ".1";
        // Gate and truck visit appointments left over from earlier runs with this key are removed
        // first, so lookups and set sizes below see only this run's data.
        clearGateAppointments(testKey);
        clearTruckVisitAppointments(testKey);

        startHibernateWithUser(getUserContext());

        RoadTestDataManager rtm = RoadTestDataManager.getInstance();
        // This gate is the "different gate" in the test name. It gets the BASEAPPTRULESET quota
        // rule set, and it is deleted again at the end of the test.
        Gate anotherGate = rtm.findOrCreateGateWithDefaultStages("DIFF_GATE", "AppointmentCfg.xml");
        AppointmentQuotaRuleSet ruleSet = AppointmentQuotaRuleSet.findAppointmentQuotaRuleSetById("BASEAPPTRULESET");
        anotherGate.updateGateApptRuleSet(ruleSet);
        assertNotNull(anotherGate);
        // The gkey is kept, not the entity, so that the cleanup session at the end can look the
        // gate up again.
        Long gateGkey = anotherGate.getGateGkey();

        clearAllUnits(ctrId);
        endHibernate();

        startHibernateWithUser(getUserContext());

        LineOperator line = LineOperator.findOrCreateLineOperator("MSC");
        assertNotNull(line);
        
        TruckDriver driver = createDriver(testId, testId, testId, testId);
        assertNotNull(driver);

        EquipType type2200 = EquipType.findOrCreateEquipType("2200");
        Booking bkg = createBooking(testKey, line);
        // Booking item for equipment type 2200. The appointment is later expected to carry this
        // same type, this booking and this order item.
        EquipmentOrderItem.findOrCreateOrderItem(bkg, 1000L, type2200);

        endHibernate();

        // The DOE appointment flow is set up with these three tasks before any appointment is
        // submitted. The order item and unit assertions that follow expect them to be part of it.
        TestGateAppoinmentConfigHandler apptHandler = new TestGateAppoinmentConfigHandler(TruckerFriendlyTranSubTypeEnum.DOE);
        apptHandler.includeTaskForAppointment("CreateNewContainer")
                .includeTaskForAppointment("SelectOrderItemForRcvCtr")
                .includeTaskForAppointment("CreateContainerPreadvisedVisit");

        Date dateWithTime = getRequestedDateWithTime(1);
        String dateStr = XmlUtil.format(dateWithTime);
        // Keeps everything after the first 11 characters of the formatted date. For a value laid
        // out as yyyy-MM-ddTHH:mm:ss that leaves HH:mm:ss, so a change in the format shifts this
        // cut.
        String reqtime = dateStr.substring(11);

        startHibernateWithUser(getUserContext());
        String createAppointment = getMessageXml(testKey, "create-appointment");
        Long apptNbr = getAppointmentNbr(submitAppointmentWithTime(createAppointment, dateWithTime, reqtime));
        assertNotNull(apptNbr);

        GateAppointment appt = getGateAppointment(apptNbr);
        assertNotNull(appt);
        assertEquals("Appointment tran type should be drop off export", TruckerFriendlyTranSubTypeEnum.DOE, appt.getGapptTranType());
        assertNotNull("Appointment should refer to the booking", appt.getGapptOrder());
        assertNotNull("Appointment should refer to the order item", appt.getGapptOrderItem());
        assertEquals("Freight king should be full for this appointment", FreightKindEnum.FCL, appt.getGapptFreightKind());
        assertEquals("Equipment type should be 2200 for this appointment", type2200, appt.getGapptCtrEquipType());
        assertNotNull(appt.getGapptUnit());
        String externalReferenceNbr = appt.getGapptReferenceNbr();
        assertNotNull(externalReferenceNbr);
        assertEquals("External Reference Nbr is not same as sent in the xml", testId, externalReferenceNbr);
        // The requested date must match exactly, time of day included, so the date and the reqtime
        // string must both come from dateWithTime.
        assertEquals("Appointment Requested is for a different date", dateWithTime, appt.getGapptRequestedDate());
        endHibernate();

        startHibernateWithUser(getUserContext());
        String truckVisitAppt = getMessageXml(testKey, "create-tv-appointment");
        // replaceFirst takes a regular expression. "%apptNbr%" has no regex metacharacters, so it
        // matches literally, and only its first occurrence in the message is filled in.
        truckVisitAppt = truckVisitAppt.replaceFirst("%apptNbr%", String.valueOf(apptNbr));
        // The gate appointment was created through the create-appointment message. Linking it from
        // this truck visit message must fail with the different-gate error rather than produce a
        // truck visit appointment.
        submitTruckVisitAppointmentWithError(truckVisitAppt, dateWithTime, reqtime, RoadApptsPropertyKeys.GATE__ERROR_CANNOT_ASSOCIATE_APPOINTMENT_DIFFERENT_GATE);
        endHibernate();

        startHibernateWithUser(getUserContext());
        appt = getGateAppointment(apptNbr);
        assertNotNull(appt);

        // A gate appointment in the USED state is left in place. Any other state is deleted, so
        // the appointment number does not carry over into the next run.
        if (!AppointmentStateEnum.USED.equals(appt.getApptState())) {
            HibernateApi.getInstance().delete(appt, true);
        }
        // The gate is fetched again by its gkey because the Gate object loaded earlier belongs to
        // a Hibernate session that has already ended.
        anotherGate = Gate.findGateByGkey(gateGkey);
        assertNotNull(anotherGate);

        // The obsoletable-delete setting is saved, turned off only around the gate delete, and
        // then put back, so later tests see the same setting they started with.
        boolean oldValue = _hibernateApi.getObsoletableDeleteEnabled();
        _hibernateApi.setObsoletableDeleteEnabled(false);
        // Clears the gate's config reference and its yard set so they are not still set when the
        // gate is deleted. A null yard set is skipped rather than cleared.
        anotherGate.setFieldValue(RoadField.GATE_CONFIG, null);
        Set yardSet = anotherGate.getGateYards();
        if (yardSet != null) {
            yardSet.clear();
        }
        ArgoUtils.carefulDelete(anotherGate);
        _hibernateApi.setObsoletableDeleteEnabled(oldValue);

        endHibernate();
    }

    /**
     * In this test we create a Drop Off Appointment. Using the Gate appointment nbr we create a Truck Visit Appointment.
     * Then cancel the Gate Appointment which is associated to Truck Visit Appointment
     */
    public void testCancelGateAppointmentAssociatedToTruckVisit() throws Exception {
        Long testKey = 16644L;
        String testId = String.valueOf(testKey);
        String ctrId = "APPT" + testKey + ".1";

        startHibernateWithUser(getUserContext());
        clearAllUnits(ctrId);
        endHibernate();
        clearGateAppointments(testKey);
        clearTruckVisitAppointments(testKey);

        startHibernateWithUser(getUserContext());

        LineOperator line = LineOperator.findOrCreateLineOperator("MSC");
        assertNotNull(line);

        TruckDriver driver = createDriver(testId, testId, testId, testId);
        assertNotNull(driver);
        
        EquipType type2200 = EquipType.findOrCreateEquipType("2200");
        Booking bkg = createBooking(testKey, line);
        EquipmentOrderItem.findOrCreateOrderItem(bkg, 1000L, type2200);

        endHibernate();

        TestGateAppoinmentConfigHandler apptHandler = new TestGateAppoinmentConfigHandler(TruckerFriendlyTranSubTypeEnum.DOE);
        apptHandler.includeTaskForAppointment("CreateNewContainer")
                .includeTaskForAppointment("SelectOrderItemForRcvCtr")
                .includeTaskForAppointment("CreateContainerPreadvisedVisit");

        Date dateWithTime = getRequestedDateWithTime(1);
        String dateStr = XmlUtil.format(dateWithTime);
        String reqtime = dateStr.substring(11);

        startHibernateWithUser(getUserContext());
        String createAppointment = getMessageXml(testKey, "create-appointment");
        Long apptNbr = getAppointmentNbr(submitAppointmentWithTime(createAppointment, dateWithTime, reqtime));
        assertNotNull(apptNbr);

        GateAppointment appt = getGateAppointment(apptNbr);
        assertEquals("Appointment tran type should be drop off export", TruckerFriendlyTranSubTypeEnum.DOE, appt.getGapptTranType());
        assertNotNull("Appointment should refer to the booking", appt.getGapptOrder());
        assertNotNull("Appointment should refer to the order item", appt.getGapptOrderItem());
        assertEquals("Freight king should be full for this appointment", FreightKindEnum.FCL, appt.getGapptFreightKind());
        assertEquals("Equipment type should be 2200 for this appointment", type2200, appt.getGapptCtrEquipType());
        assertNotNull(appt.getGapptUnit());
        String externalReferenceNbr = appt.getGapptReferenceNbr();
        assertNotNull(externalReferenceNbr);
        assertEquals("External Reference Nbr is not same as sent in the xml", testId, externalReferenceNbr);
        assertEquals("Appointment Requested is for a different date", dateWithTime, appt.getGapptRequestedDate());
        endHibernate();

        startHibernateWithUser(getUserContext());
        String truckVisitAppt = getMessageXml(testKey, "create-tv-appointment");
        truckVisitAppt = truckVisitAppt.replaceFirst("%apptNbr%", String.valueOf(apptNbr));
        Long tvApptNbr = getTruckVisitAppointmentNbr(submitTruckVisitAppointment(truckVisitAppt, dateWithTime, reqtime));
        assertNotNull(tvApptNbr);

        TruckVisitAppointment tvAppt = TruckVisitAppointment.findTruckVisitAppointment(tvApptNbr);
        assertNotNull(tvAppt);
        assertNotNull(tvAppt.getTvapptReferenceNbr());
        assertEquals("Reference number is not set in the truck visit appointment", testId, tvAppt.getApptRefNbr());
        assertEquals("Appointment State should be in CREATED state", AppointmentStateEnum.CREATED, tvAppt.getApptState());
        assertEquals("Appointment Requested is for a different date", dateWithTime, tvAppt.getTvapptRequestedDate());

        Set gateAppointmentSet = tvAppt.getTvapptGateApptSet();
        assertNotNull(gateAppointmentSet);
        assertEquals("One appointment should be associated to truck visit appointment", 1, gateAppointmentSet.size());
        appt = getGateAppointment(apptNbr);
        assertTrue(gateAppointmentSet.contains(appt));
        endHibernate();

        startHibernateWithUser(getUserContext());
        String cancelAppointment = getMessageXml(testKey, "cancel-appointment");
        cancelAppointment = cancelAppointment.replaceFirst("%apptNbr%", String.valueOf(apptNbr));
        // Cancelling a gate appointment that a truck visit appointment holds is expected to be
        // rejected with CANNOT_CANCEL_APPT_ASSOCIATED_TO_TVAPPT.
        cancelMultipleAppointments(cancelAppointment, RoadApptsPropertyKeys.CANNOT_CANCEL_APPT_ASSOCIATED_TO_TVAPPT);
        appt = getGateAppointment(apptNbr);
        gateAppointmentSet = tvAppt.getTvapptGateApptSet();
        // After the rejected cancel, the gate appointment must still belong to the truck visit
        // appointment's set.
        assertTrue("Truck visit should associated to the gate appointment", gateAppointmentSet.contains(appt));
        endHibernate();
    }

    /**
     * In this test we create a Drop Off Export Appointment. Using the Gate appointment nbr we create a Truck Visit Appointment.
     * Then we create a second truck visit appointment with the same gate appointment, which then holds that gate appointment.
     */
    public void testTruckVisitAppointmentWithGateAppointmentAlreadyAssociated() throws Exception {
        Long testKey = 16645L;
        String testId = String.valueOf(testKey);
        String ctrId = "APPT" + testKey + ".1";

        startHibernateWithUser(getUserContext());
        clearAllUnits(ctrId);
        endHibernate();
        clearGateAppointments(testKey);
        clearTruckVisitAppointments(testKey);

        startHibernateWithUser(getUserContext());

        LineOperator line = LineOperator.findOrCreateLineOperator("MSC");
        assertNotNull(line);

        TruckDriver driver = createDriver(testId, testId, testId, testId);
        assertNotNull(driver);

        EquipType type2200 = EquipType.findOrCreateEquipType("2200");
        Booking bkg = createBooking(testKey, line);
        EquipmentOrderItem.findOrCreateOrderItem(bkg, 1000L, type2200);

        endHibernate();

        TestGateAppoinmentConfigHandler apptHandler = new TestGateAppoinmentConfigHandler(TruckerFriendlyTranSubTypeEnum.DOE);
        apptHandler.includeTaskForAppointment("CreateNewContainer")
                .includeTaskForAppointment("SelectOrderItemForRcvCtr")
                .includeTaskForAppointment("CreateContainerPreadvisedVisit");

        Date dateWithTime = getRequestedDateWithTime(1);
        String dateStr = XmlUtil.format(dateWithTime);
        String reqtime = dateStr.substring(11);

        startHibernateWithUser(getUserContext());
        String createAppointment = getMessageXml(testKey, "create-appointment");
        Long apptNbr = getAppointmentNbr(submitAppointmentWithTime(createAppointment, dateWithTime, reqtime));
        assertNotNull(apptNbr);

        GateAppointment appt = getGateAppointment(apptNbr);
        String externalReferenceNbr = appt.getGapptReferenceNbr();
        assertNotNull(externalReferenceNbr);
        assertEquals("External Reference Nbr is not same as sent in the xml", testId, externalReferenceNbr);
        assertEquals("Appointment Requested is for a different date", dateWithTime, appt.getGapptRequestedDate());
        endHibernate();

        startHibernateWithUser(getUserContext());
        // The two truck visit messages use separate templates so that each carries its own
        // reference number. The second one ends in ".2".
        String truckVisitAppt = getMessageXml(testKey, "create-tv-appointment-1");
        truckVisitAppt = truckVisitAppt.replaceFirst("%apptNbr%", String.valueOf(apptNbr));
        Long tvApptNbr = getTruckVisitAppointmentNbr(submitTruckVisitAppointment(truckVisitAppt, dateWithTime, reqtime));
        assertNotNull(tvApptNbr);

        TruckVisitAppointment tvAppt = TruckVisitAppointment.findTruckVisitAppointment(tvApptNbr);
        assertNotNull(tvAppt);
        assertNotNull(tvAppt.getTvapptReferenceNbr());
        assertEquals("Reference number is not set in the truck visit appointment", testId, tvAppt.getApptRefNbr());
        assertEquals("Appointment State should be in CREATED state", AppointmentStateEnum.CREATED, tvAppt.getApptState());
        assertEquals("Appointment Requested is for a different date", dateWithTime, tvAppt.getTvapptRequestedDate());

        Set gateAppointmentSet = tvAppt.getTvapptGateApptSet();
        assertNotNull(gateAppointmentSet);
        assertEquals("One appointment should be associated to truck visit appointment", 1, gateAppointmentSet.size());
        appt = getGateAppointment(apptNbr);
        assertTrue(gateAppointmentSet.contains(appt));
        endHibernate();

        startHibernateWithUser(getUserContext());
        String truckVisitAppt2 = getMessageXml(testKey, "create-tv-appointment-2");
        truckVisitAppt2 = truckVisitAppt2.replaceFirst("%apptNbr%", String.valueOf(apptNbr));
        Long tvApptNbr2 = getTruckVisitAppointmentNbr(submitTruckVisitAppointment(truckVisitAppt2, dateWithTime, reqtime));
        assertNotNull(tvApptNbr2);

        TruckVisitAppointment tvAppt2 = TruckVisitAppointment.findTruckVisitAppointment(tvApptNbr2);
        assertNotNull(tvAppt2);
        assertNotNull(tvAppt2.getTvapptReferenceNbr());
        // The second truck visit appointment's reference number is the test id plus ".2", e.g.
        // "16645.2".
        assertEquals("Reference number is not set in the truck visit appointment", (testId + ".2"), tvAppt2.getApptRefNbr());
        assertEquals("Appointment State should be in CREATED state", AppointmentStateEnum.CREATED, tvAppt2.getApptState());
        assertEquals("Appointment Requested is for a different date", dateWithTime, tvAppt2.getTvapptRequestedDate());

        gateAppointmentSet = tvAppt2.getTvapptGateApptSet();
        assertNotNull(gateAppointmentSet);
        // The gate appointment already held by the first truck visit appointment is accepted again
        // and now appears in the second one's set. The first set is not checked after this.
        assertEquals("One appointment should be associated to truck visit appointment", 1, gateAppointmentSet.size());
        appt = getGateAppointment(apptNbr);
        assertTrue(gateAppointmentSet.contains(appt));
        endHibernate();
    }

    /**
     * In this test we create a Export Appointment. Using the Gate appointment nbr we create a Truck Visit Appointment.
     * Then we cancel this truck visit appointment and check that it no longer holds the gate appointment.
     */
    public void testCancelTruckVisitAppointmentAssociatedToGateAppointment() throws Exception {
        Long testKey = 16646L;
        String testId = String.valueOf(testKey);
        String ctrId = "APPT" + testKey + ".1";

        startHibernateWithUser(getUserContext());
        clearAllUnits(ctrId);
        endHibernate();
        clearGateAppointments(testKey);
        clearTruckVisitAppointments(testKey);

        startHibernateWithUser(getUserContext());

        LineOperator line = LineOperator.findOrCreateLineOperator("MSC");
        assertNotNull(line);

        TruckDriver driver = createDriver(testId, testId, testId, testId);
        assertNotNull(driver);

        EquipType type2200 = EquipType.findOrCreateEquipType("2200");
        Booking bkg = createBooking(testKey, line);
        EquipmentOrderItem.findOrCreateOrderItem(bkg, 1000L, type2200);

        endHibernate();

        TestGateAppoinmentConfigHandler apptHandler = new TestGateAppoinmentConfigHandler(TruckerFriendlyTranSubTypeEnum.DOE);
        apptHandler.includeTaskForAppointment("CreateNewContainer")
                .includeTaskForAppointment("SelectOrderItemForRcvCtr")
                .includeTaskForAppointment("CreateContainerPreadvisedVisit");

        Date dateWithTime = getRequestedDateWithTime(1);
        String dateStr = XmlUtil.format(dateWithTime);
        String reqtime = dateStr.substring(11);

        startHibernateWithUser(getUserContext());
        String createAppointment = getMessageXml(testKey, "create-appointment");
        Long apptNbr = getAppointmentNbr(submitAppointmentWithTime(createAppointment, dateWithTime, reqtime));
        assertNotNull(apptNbr);

        GateAppointment appt = getGateAppointment(apptNbr);
        assertEquals("Appointment Requested is for a different date", dateWithTime, appt.getGapptRequestedDate());
        endHibernate();

        startHibernateWithUser(getUserContext());
        String truckVisitAppt = getMessageXml(testKey, "create-tv-appointment");
        truckVisitAppt = truckVisitAppt.replaceFirst("%apptNbr%", String.valueOf(apptNbr));
        Long tvApptNbr = getTruckVisitAppointmentNbr(submitTruckVisitAppointment(truckVisitAppt, dateWithTime, reqtime));
        assertNotNull(tvApptNbr);

        TruckVisitAppointment tvAppt = TruckVisitAppointment.findTruckVisitAppointment(tvApptNbr);
        assertNotNull(tvAppt);
        assertNotNull(tvAppt.getTvapptReferenceNbr());

        Set gateAppointmentSet = tvAppt.getTvapptGateApptSet();
        assertNotNull(gateAppointmentSet);
        assertEquals("One appointment should be associated to truck visit appointment", 1, gateAppointmentSet.size());
        appt = getGateAppointment(apptNbr);
        assertTrue(gateAppointmentSet.contains(appt));
        endHibernate();

        // The cancel is sent outside any Hibernate session. Passing null as the expected error
        // means the cancel must succeed.
        String cancelAppointment = getMessageXml(testKey, "cancel-tv-appointment");
        cancelAppointment = cancelAppointment.replaceFirst("%apptNbr%", String.valueOf(tvApptNbr));
        cancelMultipleAppointments(cancelAppointment, null);

        startHibernateWithUser(getUserContext());
        tvAppt = TruckVisitAppointment.findTruckVisitAppointment(tvApptNbr);
        assertNotNull(tvAppt);
        // The state is read in a fresh session so that it reflects what the cancel stored.
        assertEquals("Appointment " + tvApptNbr + " state should be CANCELED", AppointmentStateEnum.CANCEL, tvAppt.getTvapptState());
        gateAppointmentSet = tvAppt.getTvapptGateApptSet();
        // A cancelled truck visit appointment may return either a null set or an empty one. Both
        // count as no longer holding the gate appointment.
        if (gateAppointmentSet != null) {
            assertTrue(gateAppointmentSet.isEmpty());
        }
        endHibernate();
    }

    /**
     * In this test we send cancel appointment messages missing either the appointments element or the
     * appointment element. It should not throw any error.
     */
    public void testCancelTruckVisitAppointment() {
        Long testKey = 16647L;
        String ctrId = "APPT" + testKey + ".1";

        startHibernateWithUser(getUserContext());
        clearAllUnits(ctrId);
        endHibernate();
        clearGateAppointments(testKey);
        clearTruckVisitAppointments(testKey);

        String cancelAppointment = getMessageXml(testKey, "cancel-appointment-without-appointments-element");
        // Both messages are missing part of the appointment structure but must still be answered
        // normally. The only check is that the reply's root element is gate-response.
        Element eResponse = invokeBasicWSOk(getUserContext(), _scopeIds, cancelAppointment);
        assertEquals("gate-response", eResponse.getName());

        cancelAppointment = getMessageXml(testKey, "cancel-appointment-without-appointment-element");
        eResponse = invokeBasicWSOk(getUserContext(), _scopeIds, cancelAppointment);
        assertEquals("gate-response", eResponse.getName());
    }

    /**
     * This tests that calls cancelappointment webservice using wrong reference number and wrong appointment nbr. It
     * should throw appropriate error message.
     */
    public void testCancelTruckVisitAppointmentUsingInvalidIds() throws Exception {
        Long testKey = 16648L;
        String testId = String.valueOf(testKey);

        startHibernateWithUser(getUserContext());
        // Precondition: no gate appointment with number 16648 may exist. Otherwise the "does not
        // exist" error expected below would not apply.
        GateAppointment appt = GateAppointment.findGateAppointment(testKey);
        assertNull(appt);
        endHibernate();

        String cancelAppointmentById = getMessageXml(testKey, "cancel-appointment-using-nbr");
        cancelAppointmentUsingNbr(cancelAppointmentById, testId, RoadApptsPropertyKeys.ERROR_APPOINTMENT_FOR_ID_DOES_NOT_EXIST);

        startHibernateWithUser(getUserContext());
        AppointmentFinder af = (AppointmentFinder) Roastery.getBean("appointmentFinder");
        // Only appointments in the CREATED state are searched, which matches the error key
        // expected for the cancel by reference number.
        appt = af.findGateAppointmentByExternalReferenceNbr(testId, AppointmentStateEnum.CREATED);
        assertNull(appt);
        endHibernate();

        String cancelAppointmentByRefNbr = getMessageXml(testKey, "cancel-appointment-using-ref-Nbr");
        cancelAppointmentUsingExternalReferenceNbr(cancelAppointmentByRefNbr, testId, RoadApptsPropertyKeys.ERROR_APPOINTMENT_IN_CREATED_STATE_FOR_REF_NBR_DOES_NOT_EXIST);
    }


        /**
     * Creates a gate appointment and a truck visit appointment, then cancels multiple Truck Visit Appointments by
     * reference number: a refNbr that does not exist gives an error and the refNbr that exists is canceled successfully
     */
    public void testCancelMultipleTruckVisitAppointmentsOneErrorAndOneSuccessful() {

        Long testKey = 16649L;
        String testId = String.valueOf(testKey);
        // For test key 16649 this gives container id "APPT16649.1".
        String ctrId = "APPT" + testKey + ".1";
        startHibernateWithUser(getUserContext());
        // Units are cleared inside a session of their own, and the appointment cleanup runs after
        // that session ends.
        clearAllUnits(ctrId);
        endHibernate();
        clearGateAppointments(testKey);
        clearTruckVisitAppointments(testKey);

        // The task configuration must be in place before the appointment is submitted. Without the
        // container-creation tasks the appointment would get no unit, and the getGapptUnit
        // assertion would fail.
        TestGateAppoinmentConfigHandler apptHandler = new TestGateAppoinmentConfigHandler(TruckerFriendlyTranSubTypeEnum.DOM);
        apptHandler.includeTaskForAppointment("CreateNewContainer").includeTaskForAppointment("CreateContainerPreadvisedVisit");

        Date date = getDate(1, 9, 0, 0, 0).getTime();
        String createAppointment = getMessageXml(testKey, "create-appointment");
        startHibernateWithUser(getUserContext());
        Long apptNbr = getAppointmentNbr(submitAppointment(createAppointment, date));
        assertNotNull(apptNbr);
        GateAppointment appt = getGateAppointment(apptNbr);
        assertNotNull(appt.getGapptUnit());
        String externalReferenceNbr = appt.getGapptReferenceNbr();
        assertNotNull(externalReferenceNbr);
        assertEquals("External Reference Nbr is not same as sent in the xml", testId, externalReferenceNbr);
        assertEquals("Appointment is not in CREATED State", AppointmentStateEnum.CREATED, appt.getApptState());
        endHibernate();

        startHibernateWithUser(getUserContext());

        String truckVisitAppt = getMessageXml(testKey, "create-tv-appointment");
        // The gate appointment number goes into the truck visit request, so the new truck visit
        // appointment is linked to this gate appointment.
        truckVisitAppt = truckVisitAppt.replaceFirst("%apptNbr%", String.valueOf(apptNbr));

        Long tvApptNbr = getTruckVisitAppointmentNbr(submitTruckVisitAppointment(truckVisitAppt, date, null));
        assertNotNull(tvApptNbr);

        TruckVisitAppointment tvAppt = TruckVisitAppointment.findTruckVisitAppointment(tvApptNbr);
        assertNotNull(tvAppt);
        assertNotNull(tvAppt.getTvapptReferenceNbr());

        String cancelAppointment = getMessageXml(testKey, "cancel-truck-visit-appointment-using-ref-Nbr");

        // The cancel request names two reference numbers, and only one of them exists. The
        // expected error belongs to the missing one, while the existing one must still be
        // cancelled. One failing item therefore must not stop the others.
        cancelMultipleAppointments(cancelAppointment, RoadApptsPropertyKeys.ERROR_APPOINTMENT_IN_CREATED_STATE_FOR_REF_NBR_DOES_NOT_EXIST);
        startHibernateWithUser(getUserContext());
        tvAppt = TruckVisitAppointment.findTruckVisitAppointment(tvApptNbr);
        assertNotNull(tvAppt);
        assertEquals("TruckVisit Appointment " + tvApptNbr + " state should be CANCELED", AppointmentStateEnum.CANCEL, tvAppt.getTvapptState());
        appt = getGateAppointment(apptNbr);
        // Cancelling the truck visit appointment must also clear the gate appointment's link to
        // it.
        assertNull(appt.getGapptTruckVisitAppointment());
        endHibernate();
    }

    /**
     * Creates three truck visit appointments and cancels them in one request by appointment number.
     *
     * @throws Exception
     */
    public void testMultipleTruckVisitAppointmentsUsingAppointmentNumber() throws Exception {

        Long testKey = 16650L;
        String testId = String.valueOf(testKey);

        //SETUP
        clearGateAppointments(testKey);
        clearTruckVisitAppointments(testKey);
        startHibernateWithUser(getUserContext());
        TruckDriver driver = createDriver(testId, testId, testId, testId);
        assertNotNull(driver);
        endHibernate();

        Date dateWithTime = getRequestedDateWithTime(1);
        String dateStr = XmlUtil.format(dateWithTime);
        // Everything from index 11 onward is kept. For a "YYYY-MM-DDThh:mm:ss" string this is the
        // time part "hh:mm:ss" after the 'T'.
        String reqtime = dateStr.substring(11);

        //Scenario-1
        startHibernateWithUser(getUserContext());
        String truckVisitAppt1 = getMessageXml(testKey, "create-tv-appointment-1");
        Long tvApptNbr1 = getTruckVisitAppointmentNbr(submitTruckVisitAppointment(truckVisitAppt1, dateWithTime, reqtime));
        assertNotNull(tvApptNbr1);
        TruckVisitAppointment tvAppt1 = TruckVisitAppointment.findTruckVisitAppointment(tvApptNbr1);
        assertNotNull(tvAppt1);
        assertEquals("Reference number is not set in the truck visit appointment", testId, tvAppt1.getApptRefNbr());
        assertEquals("Appointment State should be in CREATED state", AppointmentStateEnum.CREATED, tvAppt1.getApptState());
        assertEquals("Appointment Requested is for a different date", dateWithTime, tvAppt1.getTvapptRequestedDate());

        //Scenario-2
        String truckVisitAppt2 = getMessageXml(testKey, "create-tv-appointment-2");
        Long tvApptNbr2 = getTruckVisitAppointmentNbr(submitTruckVisitAppointment(truckVisitAppt2, dateWithTime, reqtime));
        assertNotNull(tvApptNbr2);
        TruckVisitAppointment tvAppt2 = TruckVisitAppointment.findTruckVisitAppointment(tvApptNbr2);
        assertNotNull(tvAppt2);
        // The second template carries its own reference number, testId + ".2", which is "16650.2".
        assertEquals("Reference number is not set in the truck visit appointment", testId + ".2", tvAppt2.getApptRefNbr());
        assertEquals("Appointment State should be in CREATED state", AppointmentStateEnum.CREATED, tvAppt2.getApptState());
        assertEquals("Appointment Requested is for a different date", dateWithTime, tvAppt2.getTvapptRequestedDate());

        //Scenario-3
        String truckVisitAppt3 = getMessageXml(testKey, "create-tv-appointment-3");
        // This one is submitted with no requested time, so its reference number and requested date
        // are not checked.
        Long tvApptNbr3 = getTruckVisitAppointmentNbr(submitTruckVisitAppointment(truckVisitAppt3, dateWithTime, null));
        assertNotNull(tvApptNbr3);
        TruckVisitAppointment tvAppt3 = TruckVisitAppointment.findTruckVisitAppointment(tvApptNbr3);
        assertNotNull(tvAppt3);
        assertEquals("Appointment State should be in CREATED state", AppointmentStateEnum.CREATED, tvAppt3.getApptState());
        endHibernate();

        //EXERCISE
        startHibernateWithUser(getUserContext());

        String cancelAppointment = getMessageXml(testKey, "cancel-tv-appointment");
        // Each replaceFirst fills the next "%apptNbr%" placeholder in document order. The three
        // calls put appointments 1, 2 and 3 into the template in that order. A placeholder left
        // with no call stays as literal text.
        cancelAppointment = cancelAppointment.replaceFirst("%apptNbr%", String.valueOf(tvApptNbr1));
        cancelAppointment = cancelAppointment.replaceFirst("%apptNbr%", String.valueOf(tvApptNbr2));
        cancelAppointment = cancelAppointment.replaceFirst("%apptNbr%", String.valueOf(tvApptNbr3));

        // A null expected error means every appointment in the request must be cancelled without
        // error.
        cancelMultipleAppointments(cancelAppointment, null);
        //VERIFY
        tvAppt1 = TruckVisitAppointment.findTruckVisitAppointment(tvApptNbr1);
        tvAppt2 = TruckVisitAppointment.findTruckVisitAppointment(tvApptNbr2);
        tvAppt3 = TruckVisitAppointment.findTruckVisitAppointment(tvApptNbr3);

        assertNotNull(tvAppt1);
        assertNotNull(tvAppt2);
        assertNotNull(tvAppt3);
        assertEquals("Appointment " + tvApptNbr1 + " State should be in CANCELED state", AppointmentStateEnum.CANCEL, tvAppt1.getApptState());
        assertEquals("Appointment " + tvApptNbr2 + " State should be in CANCELED state", AppointmentStateEnum.CANCEL, tvAppt2.getApptState());
        assertEquals("Appointment " + tvApptNbr3 + " State should be in CANCELED state", AppointmentStateEnum.CANCEL, tvAppt3.getApptState());

        endHibernate();
    }

    /**
     * Cancelling a truck visit appointment that is in USED state is rejected.
     *
     * @throws Exception
     */
    public void testCancelUsedTruckVisitAppointments() throws Exception {

        Long testKey = 16651L;
        String testId = String.valueOf(testKey);

        //SETUP
        clearGateAppointments(testKey);
        clearTruckVisitAppointments(testKey);
        startHibernateWithUser(getUserContext());
        TruckDriver driver = createDriver(testId, testId, testId, testId);
        assertNotNull(driver);
        endHibernate();

        Date dateWithTime = getRequestedDateWithTime(1);
        String dateStr = XmlUtil.format(dateWithTime);
        String reqtime = dateStr.substring(11);

        //Scenario-1
        startHibernateWithUser(getUserContext());
        String truckVisitAppt1 = getMessageXml(testKey, "create-tv-appointment");
        Long tvApptNbr1 = getTruckVisitAppointmentNbr(submitTruckVisitAppointment(truckVisitAppt1, dateWithTime, reqtime));
        assertNotNull(tvApptNbr1);
        TruckVisitAppointment tvAppt1 = TruckVisitAppointment.findTruckVisitAppointment(tvApptNbr1);
        assertNotNull(tvAppt1);
        assertEquals("Reference number is not set in the truck visit appointment", testId, tvAppt1.getApptRefNbr());
        assertEquals("Appointment State should be in CREATED state", AppointmentStateEnum.CREATED, tvAppt1.getApptState());
        assertEquals("Appointment Requested is for a different date", dateWithTime, tvAppt1.getTvapptRequestedDate());
        // The state is forced straight to USED. The change must be saved before this session ends,
        // so that the cancel request in the next session sees a used appointment.
        tvAppt1.setFieldValue(RoadApptsField.TVAPPT_STATE, AppointmentStateEnum.USED);
        endHibernate();

        //EXERCISE
        startHibernateWithUser(getUserContext());

        String cancelAppointment = getMessageXml(testKey, "cancel-tv-appointment");
        cancelAppointment = cancelAppointment.replaceFirst("%apptNbr%", String.valueOf(tvApptNbr1));

        // A USED truck visit appointment cannot be cancelled, so this status error is expected.
        cancelMultipleAppointments(cancelAppointment, RoadApptsPropertyKeys.GATE__CANNOT_CANCEL_APPOINTMENT_STATUS);
        endHibernate();
    }

    /**
     * Tests a Gate Appointment associated to a Truck Visit Appointment can be updated. The test passes in the appointmentNbr in the update.
     * The method does the following,
     * 1. create a booking
     * 2. create an order item from that booking
     * 3. configure the gate appointment tasks to allow the selection of the order item during gate appiontment
     * 4. create an appointment
     * 5. create a truck visit appointemnt and asscociate with gate appointment
     * 6. update that appointment with an appointemnt number that is passed in the xml
     * 7. verify that the appointment is  updated with the new values sent in the xml
     *
     * @throws Exception
     */
    public void testUpdateGateAppointmentAssociatedToTruckVisit() throws Exception {

        // The two ids below, the booking ids and the container ids are all built from this key.
        Long testKey = getTestKey(52);
        // Values ending "-1" are used when the appointment is created, and values ending "-2" are
        // used by the update. Each assertion after the update checks that a value moved from the
        // first set to the second.
        String testId = String.valueOf(testKey) + "-1";
        String anotherTestId = String.valueOf(testKey) + "-2";
        // Two container ids: the first for the created appointment, the second for the update.
        String[] ctrIds = getCtrIds(testKey, 2);
        clearGateAppointments(testKey);
        clearTruckVisitAppointments(testKey);

        //Setup
        startHibernateWithUser(getUserContext());
        clearAllUnits(ctrIds);
        endHibernate();
        // Cleanup runs in finally, so the units and appointments are removed even if an assertion
        // fails.
        try {
            startHibernateWithUser(getUserContext());
            TruckDriver driver = createDriver(testId, testId, testId, testId);
            TruckDriver driver1 = createDriver(anotherTestId, anotherTestId, anotherTestId, anotherTestId);
            assertNotNull(driver);
            assertNotNull(driver1);
            endHibernate();
            startHibernateWithUser(getUserContext());

            LineOperator line = LineOperator.findOrCreateLineOperator("MSC");
            LineOperator line1 = LineOperator.findOrCreateLineOperator("APP");
            assertNotNull(line);
            EquipType type2200 = EquipType.findOrCreateEquipType("2200");
            EquipType type2000 = EquipType.findOrCreateEquipType("2000");
            Booking bkg = createBooking(testId, line);
            Booking bkg1 = createBooking(anotherTestId, line1);
            assertNotNull(bkg);
            assertNotNull(bkg1);

            bkg.getEqboGkey();
            // The gkey is kept so the booking can be loaded again in a later session. The update's
            // order reference is compared against the booking loaded that way.
            Long bkgGkey1 = bkg1.getEqboGkey();

            // Each booking gets an order item for a different equipment type: 2200 for the first
            // booking, 2000 for the second. The update moves the appointment from the first item
            // to the second.
            EquipmentOrderItem.findOrCreateOrderItem(bkg, Long.valueOf(1000l), type2200);
            EquipmentOrderItem.findOrCreateOrderItem(bkg1, Long.valueOf(1000l), type2000);
            endHibernate();

            // DOE with SelectOrderItemForRcvCtr lets the appointment choose an order item from a
            // booking. The order and order-item assertions depend on this.
            TestGateAppoinmentConfigHandler apptHandler = new TestGateAppoinmentConfigHandler(TruckerFriendlyTranSubTypeEnum.DOE);
            apptHandler.includeTaskForAppointment("CreateNewContainer").includeTaskForAppointment("SelectOrderItemForRcvCtr")
                    .includeTaskForAppointment("CreateContainerPreadvisedVisit");

            Date dateWithTime = getRequestedDateWithTime(1);
            String dateStr = XmlUtil.format(dateWithTime);
            String reqtime = dateStr.substring(11);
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
            assertEquals("External Reference Nbr is not same as sent in the xml", testId, externalReferenceNbr);
            assertEquals("Appointment is not in CREATED State", AppointmentStateEnum.CREATED, appt.getApptState());
            ScopedBizUnit apptLine = appt.getGapptLineOperator();
            assertNotNull(apptLine);
            // The first booking's line is MSC, and after the update it must become APP.
            assertEquals("Appointment line should be ", "MSC", apptLine.getBzuId());
            assertEquals("Container should have been set", ctrIds[0], appt.getGapptCtrId());
            endHibernate();

            startHibernateWithUser(getUserContext());

            String truckVisitAppt = getMessageXml(testKey, "create-tv-appointment");
            truckVisitAppt = truckVisitAppt.replaceFirst("%apptNbr%", String.valueOf(apptNbr));

            Long tvApptNbr = getTruckVisitAppointmentNbr(submitTruckVisitAppointment(truckVisitAppt, dateWithTime, reqtime));
            assertNotNull(tvApptNbr);

            TruckVisitAppointment tvAppt = TruckVisitAppointment.findTruckVisitAppointment(tvApptNbr);
            appt = getGateAppointment(apptNbr);
            assertNotNull(tvAppt);
            // The link must exist before the update. This test checks that a gate appointment tied
            // to a truck visit can still be updated.
            assertEquals("Gate Appointment is not associated to the truck visit appointment", appt.getGapptTruckVisitAppointment(), tvAppt);
            endHibernate();

            startHibernateWithUser(getUserContext());
            // This must match the door direction in the update XML.
            DoorDirectionEnum doorDirection = DoorDirectionEnum.FWD;
            String updateAppointment = getMessageXml(testKey, "update-appointment");
            updateAppointment = updateAppointment.replaceFirst("%apptNbr%", String.valueOf(apptNbr));

            // apptNbr is replaced with the number the update returns, and every later check loads
            // the appointment by that number.
            apptNbr = getAppointmentNbr(updateAppointment(updateAppointment, dateWithTime, reqtime));
            assertNotNull(apptNbr);

            appt = getGateAppointment(apptNbr);
            assertNotNull(appt.getGapptUnit());
            externalReferenceNbr = appt.getGapptReferenceNbr();
            assertNotNull(externalReferenceNbr);
            assertEquals("Appointment tran type should be drop off export", TruckerFriendlyTranSubTypeEnum.DOE, appt.getGapptTranType());
            bkg1 = (Booking) HibernateApi.getInstance().load(Booking.class, bkgGkey1);
            assertEquals("Appointment should refer to the booking", bkg1, appt.getGapptOrder());
            assertNotNull("Appointment should refer to the order item", appt.getGapptOrderItem());
            assertEquals("Freight kind should be full for this appointment", FreightKindEnum.FCL, appt.getGapptFreightKind());
            assertEquals("Equipment type should be 2000 for this appointment", type2000, appt.getGapptCtrEquipType());
            assertEquals("External Reference Nbr is not same as sent in the xml", anotherTestId, externalReferenceNbr);
            assertEquals("Appointment is not in CREATED State", AppointmentStateEnum.CREATED, appt.getApptState());
            apptLine = appt.getGapptLineOperator();
            assertNotNull(apptLine);
            assertEquals("Appointment line should be ", "APP", apptLine.getBzuId());
            assertEquals("TruckId should have been updated", anotherTestId, appt.getGapptTruckId());
            assertEquals("TruckLicense should have been updated", anotherTestId, appt.getGapptTruckLicenseNbr());
            TruckingCompany cmp = appt.getGapptTruckingCompany();
            assertNotNull(cmp);
            assertEquals("Trucking company should have been updated", anotherTestId, cmp.getBzuId());
            assertEquals("Door direction in the appointment is not the same as sent in the xml", doorDirection, appt.getGapptCtrDoorDirection());
            // The truck position sent in the update XML is 1.
            assertEquals("Truck position in the appointment is not the same as sent in the xml", Integer.valueOf(1), appt.getGapptCtrTruckPosition());
            assertEquals("Container should have been updated", ctrIds[1], appt.getGapptCtrId());
            endHibernate();
        } finally {
            clearGateAppointments(testKey);
            clearTruckVisitAppointments(testKey);
            startHibernateWithUser(getUserContext());
            clearAllUnits(ctrIds);
            endHibernate();
        }
    }

    /**
     * The Date and Time of a Gate Appointment associated to a Truck Visit Appointment cannot be updated. The method does the following,
     * 1. create a booking
     * 2. create an order item from that booking
     * 3. configure the gate appointment tasks to allow the selection of the order item during gate appiontment
     * 4. create an appointment
     * 5. create a truck visit appointemnt and asscociate with gate appointment
     * 6. update Date and Time of gate appointment
     * 7. verify that the update is rejected with an error
     *
     * @throws Exception
     */
    public void testUpdateDateAndTimeOfGateAppointmentAssociatedToTruckVisit() throws Exception {

        Long testKey = 16653L;
        String testId = String.valueOf(testKey);

        // For test key 16653 this gives "APPT16653.1", the same id checked against the appointment
        // further down.
        String ctrId = "APPT" + testKey + ".1";

        //Setup
        startHibernateWithUser(getUserContext());
        clearAllUnits(ctrId);
        endHibernate();
        clearGateAppointments(testKey);
        clearTruckVisitAppointments(testKey);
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

        EquipmentOrderItem.findOrCreateOrderItem(bkg, Long.valueOf(1000l), type2200);
        endHibernate();

        TestGateAppoinmentConfigHandler apptHandler = new TestGateAppoinmentConfigHandler(TruckerFriendlyTranSubTypeEnum.DOE);
        apptHandler.includeTaskForAppointment("CreateNewContainer").includeTaskForAppointment("SelectOrderItemForRcvCtr")
                .includeTaskForAppointment("CreateContainerPreadvisedVisit");


        Date dateWithTime = getRequestedDateWithTime(1);
        String dateStr = XmlUtil.format(dateWithTime);
        String reqtime = dateStr.substring(11);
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
        assertEquals("External Reference Nbr is not same as sent in the xml", testId, externalReferenceNbr);
        assertEquals("Appointment is not in CREATED State", AppointmentStateEnum.CREATED, appt.getApptState());
        ScopedBizUnit apptLine = appt.getGapptLineOperator();
        assertNotNull(apptLine);
        assertEquals("Appointment line should be", "MSC", apptLine.getBzuId());
        assertEquals("Container should have been set", "APPT" + testId + ".1", appt.getGapptCtrId());
        endHibernate();

        startHibernateWithUser(getUserContext());

        String truckVisitAppt = getMessageXml(testKey, "create-tv-appointment");
        truckVisitAppt = truckVisitAppt.replaceFirst("%apptNbr%", String.valueOf(apptNbr));

        Long tvApptNbr = getTruckVisitAppointmentNbr(submitTruckVisitAppointment(truckVisitAppt, dateWithTime, reqtime));
        assertNotNull(tvApptNbr);

        TruckVisitAppointment tvAppt = TruckVisitAppointment.findTruckVisitAppointment(tvApptNbr);
        appt = getGateAppointment(apptNbr);
        assertNotNull(tvAppt);
        assertEquals("Gate Appointment is not associated to the truck visit appointment", appt.getGapptTruckVisitAppointment(), tvAppt);
        endHibernate();

        startHibernateWithUser(getUserContext());
        // A day offset of 2 instead of 1 gives a different requested date, so the update tries to
        // move the appointment.
        Date diffDateWithTime = getRequestedDateWithTime(2);
        dateStr = XmlUtil.format(diffDateWithTime);
        reqtime = dateStr.substring(11);
        String updateAppointment = getMessageXml(testKey, "update-appointment");
        updateAppointment = updateAppointment.replaceFirst("%apptNbr%", String.valueOf(apptNbr));
        // The gate appointment is linked to a truck visit appointment, so changing its date and
        // time must be refused with this error.
        submitAppointmentWithErrorMessage(updateAppointment, diffDateWithTime, reqtime, RoadApptsPropertyKeys.GATE__CANNOT_UPDATE_APPT_TIME);
        endHibernate();
    }

	/**
	 * This tests if we are able to replace appointment by creating a new appointment
	 * through update appointment.
	 * <p>
	 *  - create a Booking with an order item
	 *  - Create appointment for this Booking
	 *  - send update Appointment for the same appointment number with new date and time
	 *  - find the new date and time in new appointment
	 *  - verify if new appointment ref Nbr is same as sent in the xml
	 *  - verify if old appointment is in cancelled state
	 * This also tests if transaction type is populated accordingly
	 * @throws Exception
	 */
	public void testUpdateDateAndTimeOfGateAppointment() throws Exception {

		// Each test uses its own key. The key becomes the reference number, the driver ids, the
		// booking and the container id, so tests do not clash. With 16654, ctrId is "APPT16654.1".
		Long testKey = 16654L;
		String testId = String.valueOf(testKey);
		String ctrId = "APPT" + testKey + ".1";

		//clean all up
		startHibernateWithUser(getUserContext());
		// Units and appointments left for this key by an earlier run are removed first. Otherwise
		// the create below would meet existing data and the assertions would not hold.
		clearAllUnits(ctrId);
		endHibernate();

		clearGateAppointments(testKey);
		clearTruckVisitAppointments(testKey);

		//create data
		startHibernateWithUser(getUserContext());
		//create driver
		TruckDriver driver = createDriver(testId,testId, testId, testId);
		assertNotNull(driver);
		endHibernate();

		startHibernateWithUser(getUserContext());
		//create line operator
		LineOperator line = LineOperator.findOrCreateLineOperator("MSC");
		assertNotNull(line);

		EquipType type2200 = EquipType.findOrCreateEquipType("2200");

		Booking bkg = createBooking(testKey, line);
		assertNotNull(bkg);

		EquipmentOrderItem.findOrCreateOrderItem(bkg, 1000L, type2200);

		endHibernate();

		// The tasks listed here determine what the create must produce: a new container, an order
		// item picked from the booking, and a preadvised visit. The unit and order item assertions
		// below depend on them.
		TestGateAppoinmentConfigHandler apptHandler = new TestGateAppoinmentConfigHandler(
				TruckerFriendlyTranSubTypeEnum.DOE);
		apptHandler
				.includeTaskForAppointment("CreateNewContainer")
				.includeTaskForAppointment("SelectOrderItemForRcvCtr")
				.includeTaskForAppointment("CreateContainerPreadvisedVisit");

		// A requested date one day ahead, with a time part. The same Date object is compared with
		// the stored requested date further down.
		Date dateWithTime = getRequestedDateWithTime(1);

		String dateStr = XmlUtil.format(dateWithTime);
		// Keeps everything from index 11 on, which is the part after a 10-character date and one
		// separator. That text is sent as the requested time, alongside the full date.
		String reqtime = dateStr.substring(11);

		startHibernateWithUser(getUserContext());
		//################### Create applintment
		String createAppointment = getMessageXml(testKey, "create-appointment");
		Long apptNbr = getAppointmentNbr(
				submitAppointmentWithTime(createAppointment, dateWithTime, reqtime));

		assertNotNull(apptNbr);

		// Assertions run in the same session as the submit, so the appointment and its related
		// entities can be read directly.
		GateAppointment appt = getGateAppointment(apptNbr);
		assertNotNull(appt.getGapptUnit());
		String externalReferenceNbr = appt.getGapptReferenceNbr();
		assertNotNull(externalReferenceNbr);

		assertEquals("Appointment tran type should be drop off export",
                TruckerFriendlyTranSubTypeEnum.DOE,
				appt.getGapptTranType());
		assertNotNull("Appointment should refer to the booking",
				appt.getGapptOrder());
		assertNotNull("Appointment should refer to the order item",
				appt.getGapptOrderItem());

		assertEquals("Freight kind should be full for this appointment",
				FreightKindEnum.FCL, appt.getGapptFreightKind());

		assertEquals("Equipment type should be 2200 for this appointment", type2200,
				appt.getGapptCtrEquipType());

		assertEquals("External Reference Nbr is not same as sent in the xml",
				testId, externalReferenceNbr);


		assertEquals("Appointment is not in CREATED State", AppointmentStateEnum.CREATED,
				appt.getApptState());

		ScopedBizUnit apptLine = appt.getGapptLineOperator();
		assertNotNull(apptLine);
		assertEquals("Appointment line should be", "MSC", apptLine.getBzuId());

		assertEquals("Container should have been set", "APPT" + testId + ".1", appt.getGapptCtrId());

		assertEquals("Appointment Requested is for a different date",
				dateWithTime, appt.getGapptRequestedDate());

		endHibernate();

		//################UPDATE APPOINTMENT
		startHibernateWithUser(getUserContext());
		// Offset 2 instead of 1, so the new requested date differs from the created one. The date
		// assertion on the new appointment can only pass if the update applied it.
		Date diffDateWithTime = getRequestedDateWithTime(2);

		dateStr = XmlUtil.format(diffDateWithTime);
		reqtime = dateStr.substring(11);

		String updateAppointment = getMessageXml(testKey, "update-appointment");
		
		// String.replaceFirst takes a regular expression; "%apptNbr%" holds no regex
		// metacharacters, so it matches literally, and only its first occurrence in the message is
		// replaced.
		updateAppointment = updateAppointment.replaceFirst("%apptNbr%", String.valueOf(apptNbr));
		
		// A date and time change is expected to produce a new appointment with its own number. The
		// old one is checked for CANCEL at the end of this test.
		Long newApptNbr = getAppointmentNbr(
				updateAppointment(updateAppointment, diffDateWithTime, reqtime));
		assertNotNull(newApptNbr);
		endHibernate();

		startHibernateWithUser(getUserContext());

		GateAppointment newAppt = getGateAppointment(newApptNbr);

		externalReferenceNbr = newAppt.getGapptReferenceNbr();
		assertNotNull(externalReferenceNbr);

		assertEquals("New appointment state should be Created",
				AppointmentStateEnum.CREATED, newAppt.getGapptState());
		
		assertEquals("Appointment tran type should be drop off export",
                TruckerFriendlyTranSubTypeEnum.DOE,
				newAppt.getGapptTranType());

		assertNotNull("Appointment should refer to the booking",
				newAppt.getGapptOrder());

		assertNotNull("Appointment should refer to the order item",
				newAppt.getGapptOrderItem());

		assertEquals("Freight kind should be full for this appointment",
				FreightKindEnum.FCL, newAppt.getGapptFreightKind());

		assertEquals("Equipment type should be 2200 for this appointment", type2200,
				newAppt.getGapptCtrEquipType());

		// The external reference number must carry over unchanged from the replaced appointment to
		// the new one.
		assertEquals("External Reference Nbr is not same as sent in the xml",
				testId, externalReferenceNbr);

		apptLine = newAppt.getGapptLineOperator();
		assertNotNull(apptLine);
		assertEquals("Appointment line should be", "MSC", apptLine.getBzuId());

		assertEquals("Container should have been set", "APPT" + testId + ".1", newAppt.getGapptCtrId());

		assertEquals("Appointment Requested is for a different date",
				diffDateWithTime , newAppt.getGapptRequestedDate());

        // The original appointment is fetched again in this session so that its state reflects the
        // cancel done by the update.
        appt = getGateAppointment(apptNbr);
        assertEquals("Old appointment state should be CANCELED", AppointmentStateEnum.CANCEL, appt.getGapptState());
        endHibernate();
	}

	/**
     * This tests that a used appointment cannot be updated.
	 *  - create a Booking with an order item
	 *  - Create appointment for this Booking
     *  - mark used
	 *  - send update Appointment for the number of the used appointment.
     *  - Verify that the GATE__CANNOT_UPDATE_APPOINTMENT_STATUS error was sent.
     */
	public void testUpdateUsedAppointment(){
		Long testKey = 16655L;
		String testId = String.valueOf(testKey);
		String ctrId = "APPT" + testKey + ".1";

		//clean all up
		startHibernateWithUser(getUserContext());
		clearAllUnits(ctrId);
		endHibernate();

		clearGateAppointments(testKey);

		startHibernateWithUser(getUserContext());
		//create line operator
		LineOperator line = LineOperator.findOrCreateLineOperator("MSC");
		assertNotNull(line);


		TruckDriver driver = createDriver(testId,testId, testId, testId);
		assertNotNull(driver);

		EquipType type2200 = EquipType.findOrCreateEquipType("2200");

		Booking bkg = createBooking(testKey, line);
		EquipmentOrderItem.findOrCreateOrderItem(bkg, 1000L, type2200);
		endHibernate();

		TestGateAppoinmentConfigHandler apptHandler = new TestGateAppoinmentConfigHandler(
                TruckerFriendlyTranSubTypeEnum.DOE);
		apptHandler
				.includeTaskForAppointment("CreateNewContainer")
				.includeTaskForAppointment("SelectOrderItemForRcvCtr")
				.includeTaskForAppointment("CreateContainerPreadvisedVisit");


		//########## Create Appointment
		Date date = getDate(1, 9, 0, 0, 0).getTime();
		// This test reads its create message from the first element returned by getMessages, not
		// from getMessageXml.
		List<Element> msgs = getMessages(testId);

		startHibernateWithUser(getUserContext());
		//################### Create applintment
		String createAppointment = msgs.get(0).getText();
		Long apptNbr = getAppointmentNbr(submitAppointment(createAppointment, date));
		assertNotNull(apptNbr);
		GateAppointment appt = getGateAppointment(apptNbr);
		assertEquals("Appointment tran type should be drop off export",
				TruckerFriendlyTranSubTypeEnum.DOE,
				appt.getGapptTranType());
		assertNotNull("Appointment should refer to the booking",
                appt.getGapptOrder());
		assertNotNull("Appointment should refer to the order item",
				appt.getGapptOrderItem());
		assertEquals("Freight king should be full for this appointment",
				FreightKindEnum.FCL, appt.getGapptFreightKind());
		assertEquals("Equipment type should be 2200 for this appointment", type2200,
				appt.getGapptCtrEquipType());

		assertNotNull(appt.getGapptUnit());

		String externalReferenceNbr = appt.getGapptReferenceNbr();
		assertNotNull(externalReferenceNbr);
		assertEquals("External Reference Nbr is not same as sent in the xml",
				testId, externalReferenceNbr);

		//################### appointment markUsed
		try {
			// Marked used inside the session and committed by the endHibernate below, so the
			// update that follows sees the used state and is rejected.
			appt.markUsed();
		} catch (BizViolation inBizViolation) {
			failOnException("", inBizViolation);
		}
 		endHibernate();

		//################### Update Appointment
		String updateAppointment = getMessageXml(testKey, "update-appointment").replaceFirst("%apptNbr%", String.valueOf(apptNbr));
		Date newdate = getDate(2);
		updateAppointmentWithErrorMessage(updateAppointment, newdate, null, RoadApptsPropertyKeys.GATE__CANNOT_UPDATE_APPOINTMENT_STATUS);
                
    }

    /**
     * This test tries to update nonexistent appointments
     * and verifies if the right errors are sent back: ERROR_APPOINTMENT_FOR_ID_DOES_NOT_EXIST
     * and ERROR_APPOINTMENT_IN_CREATED_STATE_FOR_REF_NBR_DOES_NOT_EXIST
     * For ensuring that, execute the following:
     * - update a nonexistent appointment Nbr
     * - update using a Ref Nbr with no appointment in CREATED state
     * - update a nonexistent truck visit appointment Nbr
     */
    public void testUpdateAppointmentUsingInvalidIds() throws Exception{
        Long testKey = 16656L;
		String testId = String.valueOf(testKey);

        //################# Update nonexistent Appt Nbr
        //verify that gate appointment doesn't exist
        startHibernateWithUser(getUserContext());
        // Precondition: nothing may exist under this key. If a gate or truck visit appointment
        // did, the update below would not return the expected does-not-exist error.
        GateAppointment appt = GateAppointment.findGateAppointment(testKey);
        TruckVisitAppointment tvAppt = TruckVisitAppointment.findTruckVisitAppointment(testKey);
        assertNull(appt);
        assertNull(tvAppt);
        //verify nonexistent appointment, or nonexistent appointment in CREATE status can't be updated

        endHibernate();

        String updateAppointment = getMessageXml(testKey, "update-appointment-using-nbr");
        updateAppointmentWithErrorMessage(updateAppointment, null, null, RoadApptsPropertyKeys.ERROR_APPOINTMENT_FOR_ID_DOES_NOT_EXIST);

        //################# Update appointment using nonexistent Ref Nbr
        startHibernateWithUser(getUserContext());
        AppointmentFinder af = (AppointmentFinder) Roastery.getBean("appointmentFinder");
        // Precondition for the reference number case: no CREATED gate appointment may carry this
        // reference number.
        appt = af.findGateAppointmentByExternalReferenceNbr(testId,AppointmentStateEnum.CREATED);
        assertNull(appt);
        endHibernate();

        String updateAppointmentByRefNbr = getMessageXml(testKey, "update-appointment-using-ref-Nbr");
        updateAppointmentWithErrorMessage(updateAppointmentByRefNbr, null, null, RoadApptsPropertyKeys.ERROR_APPOINTMENT_IN_CREATED_STATE_FOR_REF_NBR_DOES_NOT_EXIST);

        // update a nonexistent truck visit appt
        String updateTVAppointment = getMessageXml(testKey, "update-tv-appointment-using-nbr");
        // A missing truck visit appointment number is expected to return the same error key as a
        // missing gate appointment number.
        updateAppointmentWithErrorMessage(updateTVAppointment, null, null, RoadApptsPropertyKeys.ERROR_APPOINTMENT_FOR_ID_DOES_NOT_EXIST);
    }

	/**
	 * This tests if we are able to change the transaction type
	 * through update appointment. If old transaction type was drop off export and
	 * the updated appointment has to be drop off empty, then the appointment
	 * should refer to the ERO.
	 *
	 *  - create a Booking and an empty ERO with order items
	 *  - Create appointment for this Booking
	 *  - send update Appointment for the same appointment number, but with transaction type as DOM
	 *  - verify that the appointment refers to the ERO and the unit is an empty storage unit.
	 * @throws Exception
	 */
	public void testUpdateTranType() throws Exception {

		Long testKey = 16657L;
		String testId = String.valueOf(testKey);
		String ctrId = "APPT" + testKey + ".1";

		//clean all up
		startHibernateWithUser(getUserContext());
		clearAllUnits(ctrId);
		endHibernate();

		clearGateAppointments(testKey);
		clearTruckVisitAppointments(testKey);

		//create data
		startHibernateWithUser(getUserContext());
		//create driver
		TruckDriver driver = createDriver(testId,testId, testId, testId);
		assertNotNull(driver);
		endHibernate();

		startHibernateWithUser(getUserContext());
		//create line operator
		LineOperator line = LineOperator.findOrCreateLineOperator("MSC");
		assertNotNull(line);

		EquipType type2200 = EquipType.findOrCreateEquipType("2200");

		Booking bkg = createBooking(testKey, line);
		assertNotNull(bkg);
		EquipmentOrderItem.findOrCreateOrderItem(bkg, 1000L, type2200);

		EquipmentReceiveOrder ero = EquipmentReceiveOrder.findOrCreateEquipmentReceiveOrder(
                "ERO" + testId, line, FreightKindEnum.MTY);
		// Only the key is kept because the entity belongs to the session that ends below. It is
		// hydrated again in the next session so that it can be compared with the appointment's
		// order.
		Long eroGkey = ero.getEqboGkey();
		EquipmentOrderItem.findOrCreateOrderItem(ero, 1000L, type2200);

		endHibernate();

		TestGateAppoinmentConfigHandler apptHandler = new TestGateAppoinmentConfigHandler(TruckerFriendlyTranSubTypeEnum.DOE);
		apptHandler
				.includeTaskForAppointment("CreateNewContainer")
				.includeTaskForAppointment("SelectOrderItemForRcvCtr")
				.includeTaskForAppointment("CreateContainerPreadvisedVisit");

		Date dateWithTime = getRequestedDateWithTime(1);

		String dateStr = XmlUtil.format(dateWithTime);
		String reqtime = dateStr.substring(11);

		startHibernateWithUser(getUserContext());
		//################### Create applintment
		String createAppointment = getMessageXml(testKey, "create-appointment");
		Long apptNbr = getAppointmentNbr(
				submitAppointmentWithTime(createAppointment, dateWithTime, reqtime));

		assertNotNull(apptNbr);

		GateAppointment appt = getGateAppointment(apptNbr);
		String externalReferenceNbr = appt.getGapptReferenceNbr();
		assertNotNull(externalReferenceNbr);

		assertEquals("Appointment tran type should be drop off export",
                TruckerFriendlyTranSubTypeEnum.DOE,
				appt.getGapptTranType());
		assertNotNull("Appointment should refer to the booking",
				appt.getGapptOrder());
		assertNotNull("Appointment should refer to the order item",
				appt.getGapptOrderItem());

		assertEquals("Freight kind should be full for this appointment",
				FreightKindEnum.FCL, appt.getGapptFreightKind());

		assertEquals("Equipment type should be 2200 for this appointment", type2200,
				appt.getGapptCtrEquipType());

		assertEquals("External Reference Nbr is not same as sent in the xml",
				testId, externalReferenceNbr);


		assertEquals("Appointment is not in CREATED State", AppointmentStateEnum.CREATED,
				appt.getApptState());

		ScopedBizUnit apptLine = appt.getGapptLineOperator();
		assertNotNull(apptLine);
		assertEquals("Appointment line should be", "MSC", apptLine.getBzuId());

		assertEquals("Container should have been set", "APPT" + testId + ".1", appt.getGapptCtrId());

		Unit unit = appt.getGapptUnit();
		assertNotNull(unit);

		UnitFacilityVisit ufv = unit.getUnitActiveUfvNowActive();
		assertEquals("Unit's category should be EXPORT", UnitCategoryEnum.EXPORT, unit.getUnitCategory());
		assertEquals("UFV's transit state should be ", UfvTransitStateEnum.S20_INBOUND, ufv.getUfvTransitState());
		assertEquals("UFV's unit state should be ", UnitVisitStateEnum.ACTIVE, ufv.getUfvVisitState());

		endHibernate();

		//change transaction  type
		apptHandler = new TestGateAppoinmentConfigHandler(TruckerFriendlyTranSubTypeEnum.DOM);
		apptHandler
				.includeTaskForAppointment("CreateNewContainer")
				.includeTaskForAppointment("CreateContainerPreadvisedVisit");


		//Update transaction type
		startHibernateWithUser(getUserContext());
		// Reloaded in the current session so that the assertEquals against appt.getGapptOrder()
		// compares entities from the same session.
		ero = EquipmentReceiveOrder.hydrate(eroGkey);
		String updateAppointment = getMessageXml(testKey, "update-appointment");
		
		updateAppointment = updateAppointment.replaceFirst("%apptNbr%", String.valueOf(apptNbr));

		updateAppointment(updateAppointment, dateWithTime, reqtime);

		// The same apptNbr is reloaded after the update, so this test requires a transaction-type
		// change to keep the appointment number. A date change, as in
		// testUpdateDateAndTimeOfGateAppointment, yields a new number instead.
		appt = getGateAppointment(apptNbr);
		assertEquals("Appointment tran type should be drop off empty",
				TruckerFriendlyTranSubTypeEnum.DOM,
				appt.getGapptTranType());

		assertEquals("Appointment should refer to the ERO ", ero, appt.getGapptOrder());

		unit = appt.getGapptUnit();
		assertNotNull(unit);
		ufv = unit.getUnitActiveUfvNowActive();
		assertNotNull(ufv);

		// Switching to drop off empty turns the unit into an empty STORAGE unit. The UFV stays
		// inbound and active, as it was for the export unit.
		assertEquals("Unit's category should be Storage", UnitCategoryEnum.STORAGE, unit.getUnitCategory());
		assertEquals("Unit's freight king should be EMPTY", FreightKindEnum.MTY, unit.getUnitFreightKind());
		assertEquals("Appointment freight kind should be MTY", FreightKindEnum.MTY, appt.getGapptFreightKind());
		assertEquals("UFV's transit state should be ", UfvTransitStateEnum.S20_INBOUND, ufv.getUfvTransitState());
		assertEquals("UFV's unit state should be ", UnitVisitStateEnum.ACTIVE, ufv.getUfvVisitState());

		// After the type change, the time slot must be one for the appointment's new general
		// transaction type, not the old one.
		AppointmentTimeSlot slot = appt.getGapptTimeSlot();
		assertNotNull(slot);
		GeneralTransactionTypeEnum tranType = appt.getGeneralTransactionTypeEnum();
		assertEquals("Appointment time slot should be pointing to the right transaction type"
				, tranType, slot.getAtslotTransactionType());

		endHibernate();
	}

	/**
	 * This tests that updating an appointment whose driver was removed
	 * is rejected with the driver required error.
	 * @throws Exception
	 */
	public void testUpdateDriverDetails() throws Exception {

		Long testKey = 16658L;
		String testId = String.valueOf(testKey);
		String ctrId = "APPT" + testKey + ".1";
		// Expected chassis id of the created appointment. Unlike ctrId it is not built from
		// testKey, so it has to be kept in step with the test data by hand.
		String chsId = "APPTCH658.1";

		//clean all up
		startHibernateWithUser(getUserContext());
        clearAllUnits(ctrId);
		endHibernate();

		clearGateAppointments(testKey);

		//create data
		startHibernateWithUser(getUserContext());
		//create driver
		TruckDriver driver = createDriver(testId,testId, testId, testId);
		assertNotNull(driver);
		//create line operator
		LineOperator line = LineOperator.findOrCreateLineOperator("MSC");
		assertNotNull(line);

		EquipType.findOrCreateEquipType("2200");
		EquipType c20 = EquipType.findOrCreateEquipType("C20");

		endHibernate();

		// RejectDriverNotProvided is what makes the driverless update below fail with
		// GATE__DRIVER_REQUIRED.
		TestGateAppoinmentConfigHandler apptHandler = new TestGateAppoinmentConfigHandler(TruckerFriendlyTranSubTypeEnum.DOM);
		apptHandler
				.includeTaskForAppointment("CreateNewContainer")
				.includeTaskForAppointment("RejectDriverNotProvided")
				.includeTaskForAppointment("CreateContainerPreadvisedVisit");

		Date dateWithTime = getRequestedDateWithTime(1);

		String dateStr = XmlUtil.format(dateWithTime);
		String reqtime = dateStr.substring(11);

		startHibernateWithUser(getUserContext());
		//################### Create applintment
		String createAppointment = getMessageXml(testKey, "create-appointment");
		Long apptNbr = getAppointmentNbr(
				submitAppointmentWithTime(createAppointment, dateWithTime, reqtime));

		assertNotNull(apptNbr);

		GateAppointment appt = getGateAppointment(apptNbr);
		String externalReferenceNbr = appt.getGapptReferenceNbr();
		assertNotNull(externalReferenceNbr);
		assertEquals("Appointment tran type should be drop off empty",
                TruckerFriendlyTranSubTypeEnum.DOM,
				appt.getGapptTranType());

		assertEquals("External Reference Nbr is not same as sent in the xml",
				testId, externalReferenceNbr);


		assertEquals("Appointment is not in CREATED State", AppointmentStateEnum.CREATED,
				appt.getApptState());

		ScopedBizUnit apptLine = appt.getGapptLineOperator();
		assertNotNull("Line is null", apptLine);
		assertEquals("Appointment line should be", "MSC", apptLine.getBzuId());
		assertEquals("Container should have been set", "APPT" + testId + ".1", appt.getGapptCtrId());

		// The driver is looked up again by card id in this session so that it can be compared with
		// the appointment's driver.
		driver = TruckDriver.findDriverByCardId(testId);
		assertNotNull(driver);
		assertEquals("Driver should be set in the appointment", driver, appt.getGapptTruckDriver());

		Unit unit = appt.getGapptUnit();
		assertNotNull(unit);
		assertEquals("Chassis id should be set int the appointment", chsId, appt.getGapptChassisId());
		assertEquals("Chassis type should be set int the appointment", c20, appt.getGapptChassisEquipType());

		//remove driver
		appt.setGapptDriverCardId(null);

		// The cleared driver card id is committed here, before the update is sent, so the update
		// sees an appointment without a driver.
		endHibernate();

		//update without driver
		startHibernateWithUser(getUserContext());
		String updateAppointment = getMessageXml(testKey, "update-appointment");
		updateAppointmentWithErrorMessage(updateAppointment, dateWithTime, null, RoadPropertyKeys.GATE__DRIVER_REQUIRED);
		endHibernate();
	}

	/** 
	 * Test creating and Modifying a truck visit appointment  
	 * through a web service call.
	 * 
	 */
	public void testCreateUpdateTruckVisitAppointment()throws Exception{

        Long testKey = 16659L;
        Long anotherTestKey = 166591L;
		String testId = String.valueOf(testKey);
		String anotherTestId = String.valueOf(anotherTestKey);
        
		// Leftover appointments keyed by these numbers are cleared first, so the created
		// appointment and its asserted fields come only from this run.
		clearTruckVisitAppointments(testKey);
		clearTruckVisitAppointments(anotherTestKey);

		startHibernateWithUser(getUserContext());
		TruckDriver driver = createDriver(testId, testId, testId, testId);
		assertNotNull(driver);
		// The update message switches the driver to anotherTestId, so that second driver must
		// already exist before the update is submitted.
		TruckDriver anotherDriver = createDriver(anotherTestId, anotherTestId, anotherTestId, anotherTestId);
		assertNotNull(anotherDriver);
		endHibernate();
		
		Date dateWithTime = getRequestedDateWithTime(1,true);
		String dateStr = XmlUtil.format(dateWithTime);
		// Keeps everything after the first 11 characters, which is the time part if the date is
		// the first 10 characters (as substring(0,10) below assumes) plus one separator.
		String reqtime = dateStr.substring(11); 

		Date date1WeekAhead = getRequestedDateWithTime(8,true);
		String date1WeekAheadStr = XmlUtil.format(date1WeekAhead);			

		startHibernateWithUser(getUserContext());
		String truckVisitAppt = getMessageXml(testKey, "create-tv-appointment");
		// The create message must carry testId for the driver card, truck license, truck id,
		// company and reference number, and testKey as the run number, as asserted below.
		Long apptNbr = getTruckVisitAppointmentNbr(submitTruckVisitAppointment(truckVisitAppt,dateWithTime,reqtime));
		assertNotNull(apptNbr);

		TruckVisitAppointment tvAppt = TruckVisitAppointment.findTruckVisitAppointment(apptNbr);

		assertNotNull(tvAppt);
		assertNotNull(tvAppt.getTruckDriver());
		assertEquals("Driver cardId is not "+ testId,
				testId,
				tvAppt.getTruckDriver().getDriverCardId());
		assertEquals("Truck license is not set",
				testId,
				tvAppt.getTruckLicenseNbr());
		assertEquals("Truck Id is not set",
				testId,
				tvAppt.getTruckId());
		TruckingCompany truckingCompany = tvAppt.getTruckingCompany();
		assertNotNull(truckingCompany);
		assertEquals("Trucking company is not set",
				testId,
				truckingCompany.getBzuId());
		assertEquals("Reference number is not set in the truck visit appointment",
				testId,
				tvAppt.getApptRefNbr());

		assertEquals("Appointment State should be in CREATED state",
				AppointmentStateEnum.CREATED,
				tvAppt.getApptState());

		assertEquals("Run nbr should be set from the api",
				testKey,
				tvAppt.getTvapptRunNbr());
		endHibernate();

		startHibernateWithUser(getUserContext());

		// replaceFirst treats its first argument as a regex; '%' is not special there, and a
		// digits-only replacement has no '$' or '\' to escape.
		truckVisitAppt = getMessageXml(testKey, "update-tv-appointment").replaceFirst("%apptNbr%",String.valueOf(apptNbr));

		// apptNbr is reassigned because the update response may name a different appointment; the
		// final lookup below checks against this updated number.
		apptNbr = getTruckVisitAppointmentNbr(updateTruckVisitAppointment(truckVisitAppt,dateWithTime,reqtime));
		assertNotNull(apptNbr);

		tvAppt = TruckVisitAppointment.findTruckVisitAppointment(apptNbr);

		assertNotNull(tvAppt);

		assertNotNull(tvAppt.getTruckDriver());
		assertEquals("Driver cardId should be updated ",
				anotherTestId,
				tvAppt.getTruckDriver().getDriverCardId());
		assertEquals("Truck license is not set",
				anotherTestId,
				tvAppt.getTruckLicenseNbr());
		assertEquals("Truck Id is not set",
				anotherTestId,
				tvAppt.getTruckId());
		truckingCompany = tvAppt.getTruckingCompany();
		assertNotNull(truckingCompany);
		assertEquals("Trucking company is not set",
				anotherTestId,
				tvAppt.getTruckingCompany().getBzuId());
		assertEquals("Reference number is not set in the truck visit appointment",
				anotherTestId,
				tvAppt.getApptRefNbr());

		// The update keeps the same requested date and time, and the appointment is expected to
		// stay CREATED.
		assertEquals("Appointment State should be in CREATED state",
				AppointmentStateEnum.CREATED,
				tvAppt.getApptState());

		assertEquals("Run nbr should be set from the api",
				anotherTestKey,
				tvAppt.getTvapptRunNbr());
		endHibernate();

		//update request for the 2nd time with edit request uid.
		Document dTvapptRequest = XmlUtil.parse( 
				getMessageXml(testKey, "update-tv-appointment#2")
				.replaceFirst("%apptNbr%", String.valueOf(apptNbr))
				.replaceFirst("%apptDate%", date1WeekAheadStr.substring(0,10))
				.replaceFirst("%apptTime%", reqtime)); 
		Element eTvapptRequest = dTvapptRequest.getRootElement().getChild("update-truck-visit-appointment");

		startHibernateWithUser(getUserContext());

		//make the api call to update the tvappt.
		Element eResponse = new Element("gate-response"); 
		UpdateTruckVisitAppointmentHandler updateTvapptHdlr = new UpdateTruckVisitAppointmentHandler();

		// Calls the handler directly rather than through the web service submit helpers; eResponse
		// collects whatever response content the handler adds.
		TruckVisitAppointment tvappt = updateTvapptHdlr.updateTruckVisitAppointment(eTvapptRequest, eResponse);

		tvappt.getTvapptGkey();

		assertEquals("Requested Date",
				date1WeekAhead,
				tvappt.getTvapptRequestedDate());

		endHibernate();

		// try to find existing truck visit appointment. again. equiv to re-edit
		startHibernateWithUser(getUserContext());
		new Element("gate-response"); 		
		UpdateTruckVisitAppointmentHandler updateTvapptHdlr1 = new UpdateTruckVisitAppointmentHandler();		
		// Looking up again with the same request element must resolve to the appointment already
		// updated, not create or pick another one.
		TruckVisitAppointment tvappt1 = updateTvapptHdlr1.findTruckVisitAppointment(eTvapptRequest);
		assertNotNull("no tvappt found", tvappt1);
		assertEquals("tvappt nbr", apptNbr, tvappt1.getTvapptNbr());

		endHibernate();

	}	


	/**
	 * Test updating a truck visit appointment by replacing exisitng linked gate appointment with the new gate appointment.
	 * This is through a web service call.
	 * 
	 */
	public void testUpdateTruckVisitAppointmentWithNewGateAppointments()throws Exception{

        Long testKey = 16660L;        
		String testId = String.valueOf(testKey);
		// For example, testKey 16660 gives "APPT16660.1".
		String ctrId = "APPT"+testKey+".1";
        
		// Cleanup of external Data at DB level
		startHibernateWithUser(getUserContext());
		// Units are cleared inside a session, before the gate and truck visit appointments are
		// cleared.
		clearAllUnits(ctrId);
		endHibernate();

		clearGateAppointments(testKey);
		clearTruckVisitAppointments(testKey);

		startHibernateWithUser(getUserContext());
		LineOperator line = LineOperator.findOrCreateLineOperator("MSC");
		assertNotNull(line);
		TruckDriver driver = createDriver(testId, testId, testId, testId);
		assertNotNull(driver);
		EquipType.findOrCreateEquipType("2200");
		endHibernate();

		// The task configuration is set before any gate appointment is submitted, so the create
		// messages below run with these tasks included.
		TestGateAppoinmentConfigHandler apptHandler = new TestGateAppoinmentConfigHandler(TruckerFriendlyTranSubTypeEnum.DOM);
		apptHandler.includeTaskForAppointment("CreateNewContainer").includeTaskForAppointment("CreateContainerPreadvisedVisit");

		Date dateWithTime = getRequestedDateWithTime(1);
		String dateStr = XmlUtil.format(dateWithTime);
		String reqtime = dateStr.substring(11);

		startHibernateWithUser(getUserContext());
		String createAppointment = getMessageXml(testKey, "create-appointment-1");
		Long apptNbr1 = getAppointmentNbr(submitAppointmentWithTime(createAppointment,dateWithTime,reqtime));
		assertNotNull(apptNbr1);		
		GateAppointment appt1 = GateAppointment.findGateAppointment(apptNbr1);
		assertNotNull(appt1);

		String createAppointment2 = getMessageXml(testKey, "create-appointment-2");
		Long apptNbr2 = getAppointmentNbr(submitAppointmentWithTime(createAppointment2,dateWithTime,reqtime));
		assertNotNull(apptNbr2);		
		GateAppointment appt2 = GateAppointment.findGateAppointment(apptNbr2);
		assertNotNull(appt2);

		String createAppointment3 = getMessageXml(testKey, "create-appointment-3");
		Long apptNbr3 = getAppointmentNbr(submitAppointmentWithTime(createAppointment3,dateWithTime,reqtime));
		assertNotNull(apptNbr3);		
		GateAppointment appt3 = GateAppointment.findGateAppointment(apptNbr3);
		assertNotNull(appt3);

		endHibernate();

		startHibernateWithUser(getUserContext());
		String truckVisitAppt = getMessageXml(testKey, "create-tv-appointment");
		// Each replaceFirst fills the next %apptNbr% in document order, so the first placeholder
		// links apptNbr1 and the second links apptNbr2.
		truckVisitAppt = truckVisitAppt.replaceFirst("%apptNbr%", String.valueOf(apptNbr1));
		truckVisitAppt = truckVisitAppt.replaceFirst("%apptNbr%", String.valueOf(apptNbr2));

		Long tvApptNbr = getTruckVisitAppointmentNbr(submitTruckVisitAppointment(truckVisitAppt,dateWithTime,reqtime));
		assertNotNull(tvApptNbr);

		TruckVisitAppointment tvAppt = TruckVisitAppointment.findTruckVisitAppointment(tvApptNbr);
		assertNotNull(tvAppt);
		assertEquals("Appointment State should be in CREATED state",
				AppointmentStateEnum.CREATED,
				tvAppt.getApptState());

		Set gateAppointmentSet = tvAppt.getTvapptGateApptSet();
		assertNotNull(gateAppointmentSet);
		// The appointments are reloaded in this session for the contains checks; the earlier
		// instances were loaded in a session that has since ended.
		appt1 = getGateAppointment(apptNbr1);
		appt2 = getGateAppointment(apptNbr2);

		assertEquals("Two appointments should be associated to truck visit appointment",
				2,
				gateAppointmentSet.size());
		assertTrue(gateAppointmentSet.contains(appt1));
		assertTrue(gateAppointmentSet.contains(appt2));

		endHibernate();

		startHibernateWithUser(getUserContext());

		String updateTvAppt = getMessageXml(testKey, "update-tv-appointment");
		// Placeholder order matters: the two gate appointment numbers come first and the truck
		// visit number last. Swapping them would link the wrong appointments.
		updateTvAppt = updateTvAppt.replaceFirst("%apptNbr%", String.valueOf(apptNbr1));
		updateTvAppt = updateTvAppt.replaceFirst("%apptNbr%", String.valueOf(apptNbr3));
		updateTvAppt = updateTvAppt.replaceFirst("%apptNbr%", String.valueOf(tvApptNbr));

		tvApptNbr = getAppointmentNbr(updateTruckVisitAppointment(updateTvAppt, dateWithTime, reqtime));

		tvAppt = TruckVisitAppointment.findTruckVisitAppointment(tvApptNbr);
		assertNotNull(tvAppt);

		gateAppointmentSet = tvAppt.getTvapptGateApptSet();
		assertNotNull(gateAppointmentSet);
		appt1 = getGateAppointment(apptNbr1);
		appt2 = getGateAppointment(apptNbr2);
		appt3 = getGateAppointment(apptNbr3);

		// The linked set is replaced, not appended to: appt2 drops out and appt3 takes its place,
		// so the size stays 2.
		assertEquals("Two appointments should be associated to truck visit appointment",
				2,
				gateAppointmentSet.size());
		assertTrue(gateAppointmentSet.contains(appt1));
		assertTrue(gateAppointmentSet.contains(appt3));
		assertFalse(gateAppointmentSet.contains(appt2));
		endHibernate();
	}	

	
	/**
	 * Test updating date and time of a truck visit  with no gate appointments  
	 * through a web service call.
	 * 
	 */
	public void testUpdateDateAndTimeOfTruckVisitAppointmentWithoutGateAppoinments()throws Exception{

        Long testKey = 16661L;
        
		String testId = String.valueOf(testKey);

		clearTruckVisitAppointments(testKey);

		startHibernateWithUser(getUserContext());
		TruckDriver driver = createDriver(testId, testId, testId, testId);
		assertNotNull(driver);
		endHibernate();

		Date dateWithTime = getRequestedDateWithTime(1);
		String dateStr = XmlUtil.format(dateWithTime);
		String reqtime = dateStr.substring(11);

		startHibernateWithUser(getUserContext());
		String truckVisitAppt = getMessageXml(testKey, "create-tv-appointment");
		Long apptNbr = getTruckVisitAppointmentNbr(submitTruckVisitAppointment(truckVisitAppt,dateWithTime,reqtime));
		assertNotNull(apptNbr);

		TruckVisitAppointment tvAppt = TruckVisitAppointment.findTruckVisitAppointment(apptNbr);
		assertNotNull(tvAppt);
		assertEquals("Appointment Requested is for a different date",
				dateWithTime, 
				tvAppt.getTvapptRequestedDate());
		endHibernate();

		// A different requested day makes the update produce a separate appointment number; the
		// original is then expected to be CANCEL.
		Date anotherDateWithTime = getRequestedDateWithTime(2);
		String anotherDateStr = XmlUtil.format(anotherDateWithTime);
		reqtime = anotherDateStr.substring(11);

		startHibernateWithUser(getUserContext());
		truckVisitAppt = getMessageXml(testKey, "update-tv-appointment").replaceFirst("%apptNbr%",String.valueOf(apptNbr));

		Long newApptNbr = getTruckVisitAppointmentNbr(updateTruckVisitAppointment(truckVisitAppt,anotherDateWithTime,reqtime));
		assertNotNull(newApptNbr);

		TruckVisitAppointment newTvAppt = TruckVisitAppointment.findTruckVisitAppointment(newApptNbr);
		assertNotNull(newTvAppt);
		assertEquals("Appointment Requested is for a different date",
				anotherDateWithTime, 
				newTvAppt.getTvapptRequestedDate());

		assertEquals("Appointment state should be in CREATED",
				AppointmentStateEnum.CREATED,
				newTvAppt.getTvapptState());

		// The original number is looked up again to confirm it was cancelled and not changed in
		// place.
		tvAppt = TruckVisitAppointment.findTruckVisitAppointment(apptNbr);

		assertNotNull(tvAppt);
		assertEquals("Appointment state should be in CANCEL",
				AppointmentStateEnum.CANCEL,
				tvAppt.getTvapptState());

		endHibernate();

	}

	/**
	 * Test updating date and time of a truck visit with gate appointment  
	 * through a web service call.
	 * 
	 */
	public void testUpdateDateAndTimeOfTruckVisitApptWithGateAppoinments()throws Exception{

        Long testKey = 16662L;
        
		String testId = String.valueOf(testKey);

		String ctrId = "APPT"+testKey+".1";
		String ctrId1 = "APPT"+testKey+".2";

		// Cleanup of external Data at DB level
		startHibernateWithUser(getUserContext());
		clearAllUnits(ctrId);
		clearAllUnits(ctrId1);
		endHibernate();

		clearGateAppointments(testKey);
		clearTruckVisitAppointments(testKey);

		startHibernateWithUser(getUserContext());
		LineOperator line = LineOperator.findOrCreateLineOperator("MSC");
		assertNotNull(line);
		TruckDriver driver = createDriver(testId, testId, testId, testId);
		assertNotNull(driver);
		endHibernate();

		TestGateAppoinmentConfigHandler apptHandler = new TestGateAppoinmentConfigHandler(TruckerFriendlyTranSubTypeEnum.DOM);
		apptHandler.includeTaskForAppointment("CreateNewContainer").includeTaskForAppointment("CreateContainerPreadvisedVisit");

		Date dateWithTime = getRequestedDateWithTime(1);
		String dateStr = XmlUtil.format(dateWithTime);
		String reqtime = dateStr.substring(11);

		startHibernateWithUser(getUserContext());
		String createAppointment = getMessageXml(testKey, "create-appointment-1");
		Long apptNbr1 = getAppointmentNbr(submitAppointmentWithTime(createAppointment,dateWithTime,reqtime));
		assertNotNull(apptNbr1);		
		GateAppointment appt1 = GateAppointment.findGateAppointment(apptNbr1);
		assertNotNull(appt1);

		String createAppointment2 = getMessageXml(testKey, "create-appointment-2");
		Long apptNbr2 = getAppointmentNbr(submitAppointmentWithTime(createAppointment2,dateWithTime,reqtime));
		assertNotNull(apptNbr2);		
		GateAppointment appt2 = GateAppointment.findGateAppointment(apptNbr2);
		assertNotNull(appt2);

		// The first placeholder gets apptNbr1 and the second gets apptNbr2, filled in document
		// order.
		String truckVisitAppt = getMessageXml(testKey, "create-tv-appointment").replaceFirst("%apptNbr%", String.valueOf(apptNbr1)).replaceFirst("%apptNbr%", String.valueOf(apptNbr2));
		Long tvApptNbr = getTruckVisitAppointmentNbr(submitTruckVisitAppointment(truckVisitAppt,dateWithTime,reqtime));
		assertNotNull(tvApptNbr);

		TruckVisitAppointment tvAppt = TruckVisitAppointment.findTruckVisitAppointment(tvApptNbr);
		assertNotNull(tvAppt);
		assertEquals("Appointment Requested is for a different date",
				dateWithTime,
				tvAppt.getTvapptRequestedDate());

		Set gateAppointmentSet = tvAppt.getTvapptGateApptSet();
		assertNotNull(gateAppointmentSet);
		appt1 = getGateAppointment(apptNbr1);
		appt2 = getGateAppointment(apptNbr2);

		assertEquals("Two appointment should be associated to truck visit appointment",
				2,
				gateAppointmentSet.size());
		assertTrue(gateAppointmentSet.contains(appt1));
		assertTrue(gateAppointmentSet.contains(appt2));

		endHibernate();

		Date anotherDateWithTime = getRequestedDateWithTime(2);
		String anotherDateStr = XmlUtil.format(anotherDateWithTime);
		reqtime = anotherDateStr.substring(11);

		startHibernateWithUser(getUserContext());
		// Three placeholders in order: the two gate appointment numbers, then the truck visit
		// number being updated.
		truckVisitAppt = getMessageXml(testKey, "update-tv-appointment").replaceFirst("%apptNbr%",String.valueOf(apptNbr1))
		.replaceFirst("%apptNbr%",String.valueOf(apptNbr2)).replaceFirst("%apptNbr%",String.valueOf(tvApptNbr));

		Long newApptNbr = getTruckVisitAppointmentNbr(updateTruckVisitAppointment(truckVisitAppt,anotherDateWithTime,reqtime));
		assertNotNull(newApptNbr);

		TruckVisitAppointment newTvAppt = TruckVisitAppointment.findTruckVisitAppointment(newApptNbr);
		assertNotNull(newTvAppt);
		assertEquals("Appointment Requested is for a different date",
				anotherDateWithTime, 
				newTvAppt.getTvapptRequestedDate());

		assertEquals("Appointment state should be in CREATED",
				AppointmentStateEnum.CREATED,
				newTvAppt.getTvapptState());

		gateAppointmentSet = tvAppt.getTvapptGateApptSet();
		assertNotNull(gateAppointmentSet);
		appt1 = getGateAppointment(apptNbr1);
		appt2 = getGateAppointment(apptNbr2);

		assertEquals("Two appointment should be associated to truck visit appointment",
				2,
				gateAppointmentSet.size());
		assertTrue(gateAppointmentSet.contains(appt1));
		assertTrue(gateAppointmentSet.contains(appt2));

		// After the date change the old truck visit number must be CANCEL, while newApptNbr holds
		// the CREATED replacement.
		tvAppt = TruckVisitAppointment.findTruckVisitAppointment(tvApptNbr);

		assertNotNull(tvAppt);
		assertEquals("Appointment state should be in CANCEL",
				AppointmentStateEnum.CANCEL,
				tvAppt.getTvapptState());

		endHibernate();
	}

	
	/**
	 * Updating the TV Appointment result in exception when ref number does not exist.
	 */	
	public void testUpdateTruckVisitAppointmentForInvalidRefNbr()throws Exception{

        Long testKey = 16663L;
        
		String testId = String.valueOf(testKey);

		clearTruckVisitAppointments(testKey);

		startHibernateWithUser(getUserContext());
		TruckDriver driver = createDriver(testId, testId, testId, testId);
		assertNotNull(driver);
		endHibernate();

		Date dateWithTime = getRequestedDateWithTime(1);
		String dateStr = XmlUtil.format(dateWithTime);
		String reqtime = dateStr.substring(11);

		startHibernateWithUser(getUserContext());
		// No placeholder is filled, so the reference in the message matches no CREATED truck visit
		// appointment and the update must fail with the error key below.
		String truckVisitAppt = getMessageXml(testKey, "update-tv-appointment");
		updateAppointmentWithErrorMessage(truckVisitAppt, dateWithTime, reqtime, 
				RoadApptsPropertyKeys.ERROR_APPOINTMENT_IN_CREATED_STATE_FOR_REF_NBR_DOES_NOT_EXIST);
		endHibernate();
	}

	
	/**
	 * Updating the TV Appointment result in exception when it is trying to associate with an gate appointment
	 * which is not in required state. 
	 * @throws Exception
	 */
	public void testUpdateTruckVisitApptWithInvalidGateAppt()throws Exception{

        Long testKey = 16664L;

		String ctrId = "APPT"+testKey+".1";
		String testId = String.valueOf(testKey);

		// Cleanup of external Data at DB level
		startHibernateWithUser(getUserContext());
		clearAllUnits(ctrId);
		endHibernate();

		clearGateAppointments(testKey);
		clearTruckVisitAppointments(testKey);

		startHibernateWithUser(getUserContext());
		LineOperator line = LineOperator.findOrCreateLineOperator("MSC");
		assertNotNull(line);
		TruckDriver driver = createDriver(testId, testId, testId, testId);
		assertNotNull(driver);
		endHibernate();

		TestGateAppoinmentConfigHandler apptHandler = new TestGateAppoinmentConfigHandler(TruckerFriendlyTranSubTypeEnum.DOM);
		apptHandler.includeTaskForAppointment("CreateNewContainer").includeTaskForAppointment("CreateContainerPreadvisedVisit");

		Date dateWithTime = getRequestedDateWithTime(1);		
		String dateStr = XmlUtil.format(dateWithTime);
		String reqtime = dateStr.substring(11);

		startHibernateWithUser(getUserContext());
		String createAppointment = getMessageXml(testKey, "create-appointment");
		Long apptNbr1 = getAppointmentNbr(submitAppointmentWithTime(createAppointment,dateWithTime,reqtime));
		assertNotNull(apptNbr1);		
		GateAppointment appt1 = getGateAppointment(apptNbr1);
		// Marking the gate appointment used before the session ends puts it in a state that cannot
		// be associated, which the first update below relies on.
		appt1.markUsed();
		endHibernate();

		startHibernateWithUser(getUserContext());
		String truckVisitAppt = getMessageXml(testKey, "create-tv-appointment");
		Long tvApptNbr = getTruckVisitAppointmentNbr(submitTruckVisitAppointment(truckVisitAppt,dateWithTime,reqtime));
		assertNotNull(tvApptNbr);

		TruckVisitAppointment tvAppt = TruckVisitAppointment.findTruckVisitAppointment(tvApptNbr);
		assertNotNull(tvAppt);
		assertEquals("Appointment Requested is for a different date",
				dateWithTime,
				tvAppt.getTvapptRequestedDate());
		endHibernate();

		startHibernateWithUser(getUserContext());
		String updateTvAppt = getMessageXml(testKey, "update-tv-appointment").replaceFirst("%apptNbr%", String.valueOf(apptNbr1)).replaceFirst("%apptNbr%", String.valueOf(tvApptNbr));
		// Linking the used gate appointment must be rejected with the invalid-state error.
		updateAppointmentWithErrorMessage(updateTvAppt, dateWithTime, reqtime,RoadApptsPropertyKeys.CANNOT_ASSOCIATE_APPT_INVALID_STATE);
		endHibernate();

		startHibernateWithUser(getUserContext());
		// The literal equals testKey used as a gate appointment number. The test expects no gate
		// appointment with that number to exist, so the update fails with the id-does-not-exist
		// error.
		updateTvAppt = getMessageXml(testKey, "update-tv-appointment").replaceFirst("%apptNbr%", 
				"16664").replaceFirst("%apptNbr%", 
						String.valueOf(tvApptNbr));
		updateAppointmentWithErrorMessage(updateTvAppt, dateWithTime, reqtime,RoadApptsPropertyKeys.ERROR_APPOINTMENT_FOR_ID_DOES_NOT_EXIST);
		endHibernate();
	}

	/**
	 * Creates a gate appointment, attaches it to a truck visit appointment, then sends an update
	 * for that truck visit appointment. The update must leave the truck visit with no gate
	 * appointments.
	 */
	public void testUpdateTruckVisitApptWithoutGateAppts() throws Exception {
		final Long testKey = 16665L;
    	// Container id built from the key, e.g. 16665 gives "APPT16665.1". The cleanup below uses
    	// the same id.
    	final String ctrId = "APPT" + testKey + ".1";
    	final String testId = String.valueOf(testKey);
    	
    	// Leftover units for the container are removed in their own session before the appointment
    	// cleanup, so each test starts from a fresh state.
    	startHibernateWithUser(getUserContext());
    	clearAllUnits(ctrId);
    	endHibernate();

    	clearGateAppointments(testKey);
    	clearTruckVisitAppointments(testKey);
    	
    	
    	startHibernateWithUser(getUserContext());
    	LineOperator line = LineOperator.findOrCreateLineOperator("MSC");
    	assertNotNull(line);
    	TruckDriver driver = createDriver(testId, testId, testId, testId);
    	assertNotNull(driver);
    	endHibernate();


        TestGateAppoinmentConfigHandler apptHandler = new TestGateAppoinmentConfigHandler(TruckerFriendlyTranSubTypeEnum.DOM);
        apptHandler.includeTaskForAppointment("CreateNewContainer").includeTaskForAppointment("CreateContainerPreadvisedVisit");
		Date dateWithTime = getRequestedDateWithTime(1);
		String dateStr = XmlUtil.format(dateWithTime);
    	// This relies on the formatted string having a ten-character date and one separator before
    	// the time. For a string like "2010-05-04T13:45:00", index 11 starts "13:45:00".
    	String reqtime = dateStr.substring(11); //extract the time part from the dateStr
    	
		startHibernateWithUser(getUserContext());
		String createAppointment = getMessageXml(testKey, "create-appointment");
		Long apptNbr1 = getAppointmentNbr(submitAppointmentWithTime(createAppointment, dateWithTime, reqtime));
		assertNotNull(apptNbr1);
		GateAppointment appt1 = getGateAppointment(apptNbr1);
		endHibernate();

		startHibernateWithUser(getUserContext());
		String truckVisitAppt = getMessageXml(testKey, "create-tv-appointment");
		//replace the %apptNbr% tag with actual appointment number of the gate appointment created before
		truckVisitAppt = truckVisitAppt.replaceFirst("%apptNbr%",String.valueOf(apptNbr1));
    	Long tvApptNbr = getTruckVisitAppointmentNbr(submitTruckVisitAppointment(truckVisitAppt, dateWithTime, reqtime));
    	assertNotNull(tvApptNbr);
    	
		TruckVisitAppointment tvAppt = TruckVisitAppointment.findTruckVisitAppointment(tvApptNbr);
    	assertNotNull(tvAppt);
    	assertEquals("Appointment Requested is for a different date",dateWithTime,tvAppt.getTvapptRequestedDate());
    	Set gappts = tvAppt.getTvapptGateApptSet();
    	assertNotNull(gappts);
    	// Fetched again in this session so that the set check uses an instance loaded here, not
    	// the one from the session ended above.
    	appt1 = getGateAppointment(apptNbr1);
    	assertTrue("The truck visit appointment should have the gate appointment in it",gappts.contains(appt1));
    	endHibernate();

    	startHibernateWithUser(getUserContext());
		String updateTvAppt = getMessageXml(testKey, "update-tv-appointment");
		//replace the %apptNbr% tag with actual appointment number of the truck visit appointment created before
		updateTvAppt = updateTvAppt.replaceFirst("%apptNbr%",String.valueOf(tvApptNbr));
    	// The number returned by the update replaces the earlier one, and the checks below read
    	// that appointment.
    	tvApptNbr = getTruckVisitAppointmentNbr(updateTruckVisitAppointment(updateTvAppt, dateWithTime, reqtime));
    	assertNotNull(tvApptNbr);
    	
		tvAppt = TruckVisitAppointment.findTruckVisitAppointment(tvApptNbr);
    	assertNotNull(tvAppt);
    	gappts = tvAppt.getTvapptGateApptSet();
    	// A null gate appointment set counts as passing, just like an empty one.
    	if(gappts!=null){
    	    assertTrue("TruckVisit appointment should not have any gate appointments associated to it",gappts.isEmpty());
    	}
    	endHibernate();
	}
	
	/**
	 * Test to verify that a gate appointment can be created without specifying a container type
	 *
	 * @throws Exception
	 */
	public void testCreateAppointmentWithNoEquipmentType() throws Exception {
		// Setup matches the other tests. Only the message XML for this key differs, and it leaves
		// out the container type.
		final Long testKey = 16666L;
    	final String ctrId = "APPT" + testKey + ".1";
    	final String testId = String.valueOf(testKey);
    	
    	startHibernateWithUser(getUserContext());
    	clearAllUnits(ctrId);
    	endHibernate();

    	clearGateAppointments(testKey);
    	clearTruckVisitAppointments(testKey);
    	
    	
    	startHibernateWithUser(getUserContext());
    	LineOperator line = LineOperator.findOrCreateLineOperator("MSC");
    	assertNotNull(line);
    	TruckDriver driver = createDriver(testId, testId, testId, testId);
    	assertNotNull(driver);
    	
    	endHibernate();


        TestGateAppoinmentConfigHandler apptHandler = new TestGateAppoinmentConfigHandler(TruckerFriendlyTranSubTypeEnum.DOM);
        apptHandler.includeTaskForAppointment("CreateNewContainer").includeTaskForAppointment("CreateContainerPreadvisedVisit");
		Date dateWithTime = getRequestedDateWithTime(1);
		String dateStr = XmlUtil.format(dateWithTime);
    	String reqtime = dateStr.substring(11); //extract the time part from the dateStr
    	
		startHibernateWithUser(getUserContext());
		String createAppointment = getMessageXml(testKey, "create-appointment");
		Long apptNbr = getAppointmentNbr(submitAppointmentWithTime(createAppointment, dateWithTime, reqtime));
		assertNotNull(apptNbr);
		GateAppointment appt = getGateAppointment(apptNbr);
		assertNotNull(appt);
		EquipType eqType = appt.getGapptCtrEquipType();
		// With no type in the request, the appointment must carry no equipment type rather than a
		// default one.
		assertNull(eqType);
		endHibernate();

	}


    /**
     * Tests cancel of a gate appointment
     * @throws Exception
     */
    public void testCreateAndCancelAppointment() throws Exception{
    	// The appointment here creates its own unit, so cancelling it is expected to remove that
    	// unit.
    	final Long testKey = 16667L;
    	final String ctrId = "APPT" + testKey + ".1";
    	final String testId = String.valueOf(testKey);
    	
    	startHibernateWithUser(getUserContext());
    	clearAllUnits(ctrId);
    	endHibernate();

    	clearGateAppointments(testKey);
    	clearTruckVisitAppointments(testKey);
    	
    	
    	startHibernateWithUser(getUserContext());
    	LineOperator line = LineOperator.findOrCreateLineOperator("MSC");
    	assertNotNull(line);
    	TruckDriver driver = createDriver(testId, testId, testId, testId);
    	assertNotNull(driver);
    	endHibernate();


        TestGateAppoinmentConfigHandler apptHandler = new TestGateAppoinmentConfigHandler(TruckerFriendlyTranSubTypeEnum.DOM);
        apptHandler.includeTaskForAppointment("CreateNewContainer").includeTaskForAppointment("CreateContainerPreadvisedVisit");
		Date dateWithTime = getRequestedDateWithTime(1);
		String dateStr = XmlUtil.format(dateWithTime);
    	String reqtime = dateStr.substring(11); //extract the time part from the dateStr
    	
		startHibernateWithUser(getUserContext());
		String createAppointment = getMessageXml(testKey, "create-appointment");
		Long apptNbr = getAppointmentNbr(submitAppointmentWithTime(createAppointment, dateWithTime, reqtime));
		assertNotNull(apptNbr);
		GateAppointment appt = getGateAppointment(apptNbr);
		assertNotNull(appt);
		// The unit must exist before the cancel, otherwise the check after the cancel would pass
		// trivially.
		assertNotNull(appt.getGapptUnit());
		
		String cancelAppointment = getMessageXml(testKey, "cancel-appointment");
		cancelAppointmentUsingNbr(cancelAppointment,String.valueOf(apptNbr),null);
		endHibernate();

		startHibernateWithUser(getUserContext());
		Container ctr = Container.findContainer(ctrId);
    	assertNotNull(ctr);
		UnitFinder uf = (UnitFinder) Roastery.getBean("unitFinder");
		// Looked up in a new session so that the result reflects the committed cancel.
		Unit  unit = uf.findAttachedUnit(ContextHelper.getThreadComplex(), ctr);
		// The unit created by the appointment must be gone once the appointment is cancelled.
		assertNull(unit);
		endHibernate();
    }

    /**
     * Tests cancel of a gate appointment which created using a pre-advised unit
     * @throws Exception
     */
    public void testCreateAndCancelAppointmentButUnitPreadvised() throws Exception{
    	// Same flow as the cancel test above, but the unit is preadvised before the appointment is
    	// made.
    	final Long testKey = 16668L;
    	final String ctrId = "APPT" + testKey + ".1";
    	final String testId = String.valueOf(testKey);
    	
    	startHibernateWithUser(getUserContext());
    	clearAllUnits(ctrId);
    	endHibernate();

    	clearGateAppointments(testKey);
    	clearTruckVisitAppointments(testKey);
    	
    	
    	startHibernateWithUser(getUserContext());
    	LineOperator line = LineOperator.findOrCreateLineOperator("MSC");
    	assertNotNull(line);
    	TruckDriver driver = createDriver(testId, testId, testId, testId);
    	assertNotNull(driver);
        EquipType type2200 = EquipType.findOrCreateEquipType("2200");
		Booking bkg = createBooking(testKey, line);
		EquipmentOrderItem.findOrCreateOrderItem(bkg, 1000L, type2200);
        // The container uses type "2200", the same type as the booking's order item created just
        // above.
        Container ctr = Container.findOrCreateContainer(ctrId, "2200", DataSourceEnum.TESTING);
        assertNotNull(ctr);
		// This unit exists before any appointment. The cancel below must not remove it.
		findOrCreatePreadvisedRoadUnit(ctr);
    	sleep(10);
    	endHibernate();

        TestGateAppoinmentConfigHandler apptHandler = new TestGateAppoinmentConfigHandler(TruckerFriendlyTranSubTypeEnum.DOM);
        apptHandler.includeTaskForAppointment("CreateNewContainer").includeTaskForAppointment("CreateContainerPreadvisedVisit");
		Date dateWithTime = getRequestedDateWithTime(1);
		String dateStr = XmlUtil.format(dateWithTime);
    	String reqtime = dateStr.substring(11); //extract the time part from the dateStr
    	
		startHibernateWithUser(getUserContext());
		String createAppointment = getMessageXml(testKey, "create-appointment");
		Long apptNbr = getAppointmentNbr(submitAppointmentWithTime(createAppointment, dateWithTime, reqtime));
		assertNotNull(apptNbr);
		GateAppointment appt = getGateAppointment(apptNbr);
		assertNotNull(appt);
		assertNotNull(appt.getGapptUnit());		
		
		String cancelAppointment = getMessageXml(testKey, "cancel-appointment");
		cancelAppointmentUsingNbr(cancelAppointment,String.valueOf(apptNbr),null);
		endHibernate();

		startHibernateWithUser(getUserContext());
		ctr = Container.findContainer(ctrId);
    	assertNotNull(ctr);
		UnitFinder uf = (UnitFinder) Roastery.getBean("unitFinder");
    	Unit unit = uf.findAttachedUnit(ContextHelper.getThreadComplex(), ctr);
		// Unlike the previous test, the preadvised unit must still be attached after the cancel.
		assertNotNull(unit);
		endHibernate();
    }
		
    /**
     * Gate appointment: rule set based on tc group
     * @throws Exception
     */
	public void testCreateApptForNonMemberAfterCreatingApptForMemberTruckingCompany() throws Exception {
		// Only TC1 is put in the priority group. TC2 is the non-member.
		final Long testKey = 16669L;

		final String ctrId = "APPT" + testKey + ".1";
        final String testId = String.valueOf(testKey);
        final String truckingCompany1 = "TC1" + testId;
        final String truckingCompany2 = "TC2" + testId;

		startHibernateWithUser(getUserContext());
		clearAllUnits(ctrId);
		endHibernate();
		clearGateAppointments(testKey);

		// Priority groups are cleared so that only the group created below affects the quota
		// check.
		clearAllPriorityGroups();

		startHibernateWithUser(getUserContext());

		AppointmentPriorityGroup apg = AppointmentPriorityGroup.findOrCreatePriorityGroup(testId);
		apg.setApgrpGuarantee(50L);
		apg.setApgrpGuaranteeExpiration(5L);
		HibernateApi.getInstance().saveOrUpdate(apg);

		TruckingCompany tc1 = TruckingCompany.findOrCreateTruckingCompany(truckingCompany1);
		TruckingCompany tc2 = TruckingCompany.findOrCreateTruckingCompany(truckingCompany2);
		assertNotNull(tc1);
		assertNotNull(tc2);
		tc1.getBzuGkey();
		tc2.getBzuGkey();
		// TC1 becomes a member of the group at this test's gate.
		TruckCoGatePriorityGroup tcGpg = TruckCoGatePriorityGroup.findOrCreateTruckCoGatePriorityGroup(apg,tc1,_gate);
		assertNotNull(tcGpg);
		endHibernate();

        startHibernateWithUser(getUserContext());
        AppointmentQuotaRuleSet ruleSet = AppointmentQuotaRuleSet.findAppointmentQuotaRuleSetById("BASEAPPTRULESET");
        assertNotNull(ruleSet);
        AppointmentQuotaRule rule = AppointmentQuotaRule.
               findAppointmentQuotaRuleById(ruleSet.getArulesetGkey(), "BASEAPPTRULE1");
        assertNotNull(rule);
        Long gapptRuleGkey = rule.getAruleGkey();
        GateAppointmentQuotaRule gapptRule = GateAppointmentQuotaRule.hydrate(gapptRuleGkey);
        assertNotNull(gapptRule);
        // The rule set is shared, so the original values are kept here and written back in the
        // finally block.
        Long originalTotalQuota = gapptRule.getAruleTotalQuota();
        Boolean originalPriorityGroupMaxValue = gapptRule.getGarulePriorityGroupMaxValue();
        // A total quota of 2 matches the two appointments submitted below for the same requested
        // time.
        gapptRule.setAruleTotalQuota(2L);
        gapptRule.setGarulePriorityGroupMaxValue(Boolean.TRUE);
        HibernateApi.getInstance().saveOrUpdate(gapptRule);
        endHibernate();

        Date dateWithTime = getRequestedDateWithTime(5);
        String dateStr = XmlUtil.format(dateWithTime);
        String reqtime = dateStr.substring(11); //extract the time part from the dateStr

        try {
            startHibernateWithUser(getUserContext());
            //submitting one gate appointment for trucking company TC1...this should be fine since
            //its the first gate appointment created
            String createAppointment = getMessageXml(testKey, "create-appointment-tc1");
            Long apptNbr1 = getAppointmentNbr(submitAppointmentWithTime(createAppointment, dateWithTime, reqtime));
            assertNotNull(apptNbr1);

            //submitting a gate appointment for TC2 (not in the member list)
            String createAppointment2 = getMessageXml(testKey, "create-appointment-tc2");
            Long apptNbr2 = getAppointmentNbr(submitAppointmentWithTime(createAppointment2, dateWithTime, reqtime));
            assertNotNull(apptNbr2);
            endHibernate();
        } finally {
            startHibernateWithUser(getUserContext());
            gapptRule = GateAppointmentQuotaRule.hydrate(gapptRuleGkey);
            assertNotNull(gapptRule);
            gapptRule.setAruleTotalQuota(originalTotalQuota);
            gapptRule.setGarulePriorityGroupMaxValue(originalPriorityGroupMaxValue);
            HibernateApi.getInstance().saveOrUpdate(gapptRule);
            endHibernate();
        }

	}

    /**
     * TV: Rule set based on tc group
     * @throws Exception
     */
	public void testCreateTVApptForNonMemberAfterCreatingTVApptForMemberTruckingCompany() throws Exception {
		// No container is involved, so only truck visit appointments and priority groups are
		// cleared.
		final Long testKey = 16670L;

        final String testId = String.valueOf(testKey);
        final String truckingCompany1 = "TC1" + testId;
        final String truckingCompany2 = "TC2" + testId;

        //first clear all truck visit appointments for that particular test key

        clearTruckVisitAppointments(testKey);
        clearAllPriorityGroups();

		startHibernateWithUser(getUserContext());

		AppointmentPriorityGroup apg = AppointmentPriorityGroup.findOrCreatePriorityGroup(testId);
		apg.setApgrpGuarantee(50L);
		apg.setApgrpGuaranteeExpiration(5L);
		HibernateApi.getInstance().saveOrUpdate(apg);

		TruckingCompany tc1 = TruckingCompany.findOrCreateTruckingCompany(truckingCompany1);
		TruckingCompany tc2 = TruckingCompany.findOrCreateTruckingCompany(truckingCompany2);
		assertNotNull(tc1);
		assertNotNull(tc2);
		tc1.getBzuGkey();
		tc2.getBzuGkey();
		TruckCoGatePriorityGroup tcGpg = TruckCoGatePriorityGroup.findOrCreateTruckCoGatePriorityGroup(apg,tc1,_gate);
		assertNotNull(tcGpg);
		endHibernate();

        startHibernateWithUser(getUserContext());
        AppointmentQuotaRuleSet ruleSet = AppointmentQuotaRuleSet.findAppointmentQuotaRuleSetById("BASEAPPTRULESET");
        assertNotNull(ruleSet);
        AppointmentQuotaRule rule = AppointmentQuotaRule.
               findAppointmentQuotaRuleById(ruleSet.getArulesetGkey(), "TruckVisitApptRule", AppointmentTypeEnum.TRUCK_VISIT_APPT);
        assertNotNull(rule);
        Long tvRuleGkey = rule.getAruleGkey();
        TruckVisitAppointmentQuotaRule tvRule = TruckVisitAppointmentQuotaRule.hydrate(tvRuleGkey);
        assertNotNull(tvRule);
        // Kept so the finally block can restore the shared rule.
        Long originalTotalQuota = tvRule.getTvaruleQuota();
        Boolean originalPriorityGroupMaxValue = tvRule.getTvarulePriorityGroupMaxTrucks();
        // A quota of 2 matches the two truck visit appointments submitted below for the same
        // requested time.
        tvRule.setTvaruleQuota(2L);
        tvRule.setTvarulePriorityGroupMaxTrucks(Boolean.TRUE);
        HibernateApi.getInstance().saveOrUpdate(tvRule);
        endHibernate();

        Date dateWithTime = getRequestedDateWithTime(3);
        String dateStr = XmlUtil.format(dateWithTime);
        String reqtime = dateStr.substring(11); //extract the time part from the dateStr

        try {
            startHibernateWithUser(getUserContext());
            //submitting one truck visit appointment for trucking company TC1...this should be fine since
            //its the first truck visit appointment created
            String createAppointment = getMessageXml(testKey, "create-tv-appointment-tc1");
            Long apptNbr1 = getAppointmentNbr(submitTruckVisitAppointment(createAppointment, dateWithTime, reqtime));
            assertNotNull(apptNbr1);

            //submitting a truck visit appointment for TC2 (not in the member list)
            String createAppointment2 = getMessageXml(testKey, "create-tv-appointment-tc2");
            Long apptNbr2 = getAppointmentNbr(submitTruckVisitAppointment(createAppointment2, dateWithTime, reqtime));
            assertNotNull(apptNbr2);
            endHibernate();
        } finally {
            startHibernateWithUser(getUserContext());
            tvRule = TruckVisitAppointmentQuotaRule.hydrate(tvRuleGkey);
            assertNotNull(tvRule);
            tvRule.setTvaruleQuota(originalTotalQuota);
            tvRule.setTvarulePriorityGroupMaxTrucks(originalPriorityGroupMaxValue);
            HibernateApi.getInstance().saveOrUpdate(tvRule);
            endHibernate();
        }

	}

    /**
     * Tests that the routing info in the booking gets prepopulated in the appointment
     * @throws Exception
     */
    public void testPopulateRoutingInfoFromBookingForRETran() throws Exception{
    	final Long testKey = 16671L;
    	final String testId = String.valueOf(testKey);
    	final String ctrId = "APPT" + testKey + ".1";
        // Both ports use the same id and code, so hkg and adl resolve to the same routing point.
        final String pod1 = "HKG";
        final String pod1Unloc = "CNHKG";
        final String pod2 = "HKG";
        final String pod2Unloc = "CNHKG";
        String shipperId = "SH" + testId;
        String consigneeId = "CN" + testId;

    	
    	startHibernateWithUser(getUserContext());
    	clearAllUnits(ctrId);
    	endHibernate();

    	clearGateAppointments(testKey);
    	
    	
    	startHibernateWithUser(getUserContext());
    	LineOperator line = LineOperator.findOrCreateLineOperator("MSC");
    	assertNotNull(line);
    	TruckDriver driver = createDriver(testId, testId, testId, testId);
    	assertNotNull(driver);

        Booking bkg = null;
        RoutingPoint hkg = RoutingPoint.findOrCreateRoutingPoint(pod1, pod1Unloc);
        RoutingPoint adl = RoutingPoint.findOrCreateRoutingPoint(pod2, pod2Unloc);
        assertNotNull(hkg);
        assertNotNull(adl);
        CarrierVisit vslVisit = CarrierVisit.findOrCreateGenericCv(ContextHelper.getThreadComplex(), LocTypeEnum.VESSEL);
        assertNotNull(vslVisit);
        Long vslVisitGkey = vslVisit.getCvGkey();
        ScopedBizUnit shipper = Shipper.findOrCreateShipper(shipperId, shipperId);
        ScopedBizUnit consignee = Shipper.findOrCreateShipper(consigneeId, consigneeId);
        //create new booking or reuse old booking
        String bkgNbr = getPrefix() + "-" + String.valueOf(testKey);
        try {
            // An existing booking with the same number, line and vessel visit is reused. A rerun
            // therefore does not try to create a duplicate booking.
            bkg = Booking.findBookingByUniquenessCriteria(bkgNbr, line, vslVisit);
            if (bkg == null) {
                bkg = Booking.create(bkgNbr, line, vslVisit, FreightKindEnum.FCL,
                        ContextHelper.getThreadFacility().getFcyRoutingPoint(), hkg, adl);
            }
        } catch (BizViolation bve) {
            // A violation on lookup or create fails the test instead of passing a null booking on.
            failOnException(bve);
        }
        assertNotNull(bkg);
        // Runs for a reused booking too, so shipper and consignee always match the ids checked
        // below.
        bkg.updateShipperAndConsigneeId(shipperId, consigneeId);
        EquipType type2200 = EquipType.findOrCreateEquipType("2200");
        EquipmentOrderItem.findOrCreateOrderItem(bkg, 1000L, type2200);
    	endHibernate();

        // The drop-off export handler includes the order item selection task. That task is what
        // links the appointment to the booking.
        TestGateAppoinmentConfigHandler apptHandler = new TestGateAppoinmentConfigHandler(TruckerFriendlyTranSubTypeEnum.DOE);
        apptHandler.includeTaskForAppointment("CreateNewContainer").includeTaskForAppointment("SelectOrderItemForRcvCtr").includeTaskForAppointment("CreateContainerPreadvisedVisit");
		Date dateWithTime = getRequestedDateWithTime(2);
		
		String dateStr = XmlUtil.format(dateWithTime);
    	String reqtime = dateStr.substring(11); //extract the time part from the dateStr

    	// The first message for this key is the create request. Unlike the other tests, it is read
    	// directly rather than through getMessageXml.
    	List<Element> msgs = getMessages(testId);
    	
		startHibernateWithUser(getUserContext());
		String createAppointment = msgs.get(0).getText();
		Long apptNbr = getAppointmentNbr(submitAppointmentWithTime(createAppointment, dateWithTime, reqtime));
		assertNotNull(apptNbr);
		GateAppointment appt = getGateAppointment(apptNbr);
		assertEquals("Appointment tran type should be drop off export", TruckerFriendlyTranSubTypeEnum.DOE , appt.getGapptTranType());
		assertNotNull("Appointment should refer to the booking",appt.getGapptOrder());
		// Routing points and shippers are fetched again in this session so that the equality
		// checks compare against instances loaded here.
		hkg = RoutingPoint.findRoutingPoint(pod1);
		adl = RoutingPoint.findRoutingPoint(pod2);
		shipper = Shipper.findShipper(shipperId);
		consignee = Shipper.findShipper(consigneeId);
		assertEquals("Port of Discharge1 should be set in the appointment",hkg, appt.getGapptPod1());
		assertEquals("Port of Discharge2 should be set in the appointment",adl, appt.getGapptPod2());
		// The expected load port is the facility routing point that was given as the load port
		// when the booking was created.
		assertEquals("Port of loading should be set in the appointment",ContextHelper.getThreadFacility().getFcyRoutingPoint(), appt.getGapptPol());
		// Rehydrated by key because the visit loaded earlier belongs to a session that has ended.
		vslVisit = CarrierVisit.hydrate(vslVisitGkey);
		assertEquals("Vessel visit should be set in the appointment",vslVisit, appt.getGapptVesselVisit());
		assertEquals("Shipper should be set in the appointment",shipper, appt.getGapptShipper());
		assertEquals("Consignee should be set in the appointment",consignee, appt.getGapptConsignee());
		endHibernate();
    }
	  /**
	   * Creates a drop-off-export appointment with no booking. A message with an invalid vessel
	   * visit id must be rejected. A valid message must then copy the vessel visit, all four
	   * discharge ports, the load port, origin, destination, shipper and consignee onto the
	   * appointment. The appointment finder must return exactly that one appointment for the
	   * visit.
	   */
	  public void testCreateREApptWithoutBooking() throws Exception{
		  Long testKey =16672L;
		  	String testId = String.valueOf(testKey);
			String ctrId = "APPT" + testKey + ".1";
			String pod1 = "HKG";
			String pod1Unloc="CN"+pod1;
			String pod2 = "ADL";
			String pod2Unloc="CN"+pod2;
			String optionalPod1="PT1";
			String optionalPod1Unloc="AU"+optionalPod1;
			String optionalPod2="PT2";
			String optionalPod2Unloc="AU"+optionalPod2;

			String shipperId = "SH" + testId;
			String consigneeId = "CN" + testId;

			// Units for the container id are cleared inside a session that is ended before
			// clearGateAppointments runs. A new session is then opened for the setup data.
			startHibernateWithUser(getUserContext());
			clearAllUnits(ctrId);
			endHibernate();
			clearGateAppointments(testKey);
			startHibernateWithUser(getUserContext());

			LineOperator line = LineOperator.findOrCreateLineOperator("MSC");
			assertNotNull(line);
			TruckDriver driver = createDriver(testId, testId, testId, testId);
			assertNotNull(driver);

			CarrierVisit cv = createVesselVisitDetails(line, testId);
			assertNotNull(cv);
			Long cvGkey = cv.getCvGkey();

            RoutingPoint hkg = RoutingPoint.findOrCreateRoutingPoint(pod1, pod1Unloc);
            RoutingPoint adl = RoutingPoint.findOrCreateRoutingPoint(pod2, pod2Unloc);
            RoutingPoint opt1 = RoutingPoint.findOrCreateRoutingPoint(optionalPod1, optionalPod1Unloc);
            RoutingPoint opt2 = RoutingPoint.findOrCreateRoutingPoint(optionalPod2, optionalPod2Unloc);

            assertNotNull(hkg);
            assertNotNull(adl);
            assertNotNull(opt1);
            assertNotNull(opt2);
			ScopedBizUnit shipper = Shipper.findOrCreateShipper(shipperId,
					shipperId);
			ScopedBizUnit consignee = Shipper.findOrCreateShipper(consigneeId,
					consigneeId);
			assertNotNull(shipper);
			assertNotNull(consignee);
			// Setup data is created in its own session, which ends before the handler is
			// configured and any message is submitted.
			endHibernate();

			// The DOE tasks are set before any submission in this test, so both the rejected and
			// the accepted appointment run under them.
			TestGateAppoinmentConfigHandler apptHandler = new TestGateAppoinmentConfigHandler(TruckerFriendlyTranSubTypeEnum.DOE);
			apptHandler.includeTaskForAppointment("CreateNewContainer")
			.includeTaskForAppointment("CreateContainerPreadvisedVisit");

			Date dateWithTime = getRequestedDateWithTime(2);
			String dateStr = XmlUtil.format(dateWithTime);
			// substring(11) drops the first 11 characters. For a value shaped like
			// yyyy-MM-ddTHH:mm:ss, that leaves HH:mm:ss, which is passed as the requested time.
			String reqtime = dateStr.substring(11);

			startHibernateWithUser(getUserContext());
			// This message is expected to fail vessel visit validation, so it must not produce an
			// appointment.
			String createAppointment = getMessageXml(testKey, "create-appt-invalid-vessel-id");
			submitAppointmentWithErrorMessage(createAppointment, dateWithTime, reqtime,
					RoadPropertyKeys.GATE__INVALID_VESSEL_VISIT_ID);
			endHibernate();

			startHibernateWithUser(getUserContext());
			// References from the earlier session are looked up again, so the equality checks
			// below compare entities loaded in this session.
			String pol = ContextHelper.getThreadFacility().getFcyRoutingPoint().getPointId();
            hkg = RoutingPoint.findRoutingPoint(pod1);
            adl = RoutingPoint.findRoutingPoint(pod2);
            opt1 = RoutingPoint.findRoutingPoint(optionalPod1);
            opt2 = RoutingPoint.findRoutingPoint(optionalPod2);

			shipper = Shipper.findShipper(shipperId);
			consignee = Shipper.findShipper(consigneeId);
			assertNotNull(hkg);
			assertNotNull(adl);
			assertNotNull(opt1);
			assertNotNull(opt2);
			assertNotNull(shipper);
			assertNotNull(consignee);

			createAppointment = getMessageXml(testKey, "create-appt");
			// replaceFirst substitutes only the first %pol% placeholder, using the facility's
			// routing point id.
			createAppointment = createAppointment.replaceFirst("%pol%", pol);
			Long apptNbr = getAppointmentNbr(submitAppointmentWithTime(createAppointment, dateWithTime, reqtime));

			assertNotNull(apptNbr);
			GateAppointment appt = getGateAppointment(apptNbr);
			assertEquals("Appointment tran type should be drop off export", TruckerFriendlyTranSubTypeEnum.DOE,
					appt.getGapptTranType());

			// The vessel visit is rehydrated by gkey in this session before it is compared with
			// the appointment's visit.
			cv = (CarrierVisit) CarrierVisit.hydrate(cvGkey);
			assertEquals("Vessel visit should be set in the appointment", cv, appt.getGapptVesselVisit());
			assertEquals("Port of Discharge1 should be set in the appointment", hkg, appt.getGapptPod1());
			assertEquals("Port of Discharge2 should be set in the appointment", adl, appt.getGapptPod2());
			assertEquals("Optional Port of Discharge1 should be set in the appointment", opt1, appt.getGapptPod1Optional());
			assertEquals("Optional Port of Discharge2 should be set in the appointment", opt2, appt.getGapptPod2Optional());
			assertEquals("Port of loading should be set in the appointment", ContextHelper.getThreadFacility()
					.getFcyRoutingPoint(), appt.getGapptPol());
			assertEquals("Origin should be set in the appointment", "OAKLAND", appt.getGapptOrigin());
			assertEquals("Destination should be set in the appointment", "India", appt.getGapptDestination());
			assertEquals("Shipper should be set in the appointment", shipper, appt.getGapptShipper());
			assertEquals("Consignee should be set in the appointment", consignee, appt.getGapptConsignee());
			endHibernate();

			startHibernateWithUser(getUserContext());
			cv = (CarrierVisit) CarrierVisit.hydrate(cvGkey);
			VesselVisitDetails vvd = VesselVisitDetails.resolveVvdFromCv(cv);

			AppointmentFinder af = (AppointmentFinder) Roastery.getBean("appointmentFinder");
			// Passing null for the other two arguments is expected to give the whole result for
			// the vessel visit. One result means the rejected submission left nothing behind.
			List<GateAppointment> appts = af.findAppointmentsForVesselVisit(vvd, null, null);
			assertFalse(appts.isEmpty());
			assertEquals("One appointment should be returned", 1, appts.size());
			endHibernate();
	  }

      /**
       * Each message carries one invalid value: load port, discharge port, shipper or consignee.
       * Each must be rejected with its matching error key. All four run in one session with the
       * same requested time.
       */
      public void testCreateApptWithoutBookingInvalidValues() throws Exception {
            Long testKey = 16673L;
          String testId = String.valueOf(testKey);

        clearGateAppointments(testKey);
        startHibernateWithUser(getUserContext());
        LineOperator line = LineOperator.findOrCreateLineOperator("MSC");
        assertNotNull(line);

        CarrierVisit cv = createVesselVisitDetails(line, testId);
        assertNotNull(cv);
        endHibernate();

          Date dateWithTime = getRequestedDateWithTime(2);
          String dateStr = XmlUtil.format(dateWithTime);
          String reqtime = dateStr.substring(11);

        startHibernateWithUser(getUserContext());
        String createAppointment = getMessageXml(testKey, "create-appt-invalid-POL");
        submitAppointmentWithErrorMessage(createAppointment, dateWithTime, reqtime,
            ArgoPropertyKeys.ROUTING_POINT_NOT_FOUND);

        createAppointment = getMessageXml(testKey, "create-appt-invalid-POD");
        submitAppointmentWithErrorMessage(createAppointment, dateWithTime, reqtime,
            ArgoPropertyKeys.ROUTING_POINT_NOT_FOUND);

        createAppointment = getMessageXml(testKey, "create-appt-invalid-shipper");
        submitAppointmentWithErrorMessage(createAppointment, dateWithTime, reqtime,
            RoadPropertyKeys.GATE__ERROR_UNKNOWN_SHIPPER);

       createAppointment = getMessageXml(testKey, "create-appt-invalid-consignee");
        submitAppointmentWithErrorMessage(createAppointment, dateWithTime, reqtime,
            RoadPropertyKeys.GATE__ERROR_UNKNOWN_CONSIGNEE);


        endHibernate();
    }

      /**
       * An appointment, and then a truck visit appointment, are created on the default path. An
       * update that changes the gate must be rejected with GATE__CANNOT_UPDATE_APPT_GATE. The
       * extra gate and the appointment are removed at the end.
       */
      public void testUpdateAppointmentGate() throws Exception {

            Long testKey = 16675L;
          String testId = String.valueOf(testKey);
          String ctrId = "APPT" + testKey + ".1";


        clearGateAppointments(testKey);
          clearTruckVisitAppointments(testKey);

        startHibernateWithUser(getUserContext());

        RoadTestDataManager rtm = RoadTestDataManager.getInstance();
        // A second gate, with default stages and the base quota rule set, gives the update
        // messages a different gate to move to.
        Gate anotherGate = rtm.findOrCreateGateWithDefaultStages("DIFF_GATE", "AppointmentCfg.xml");
          AppointmentQuotaRuleSet ruleSet = AppointmentQuotaRuleSet.findAppointmentQuotaRuleSetById("BASEAPPTRULESET");
          anotherGate.updateGateApptRuleSet(ruleSet);
          assertNotNull(anotherGate);

        // Only the gkey is kept, because the gate is looked up again in a later session for
        // cleanup.
        Long gateGkey = anotherGate.getGateGkey();

        clearAllUnits(ctrId);

        endHibernate();
        startHibernateWithUser(getUserContext());

        LineOperator line = LineOperator.findOrCreateLineOperator("MSC");
        assertNotNull(line);
        TruckDriver driver = createDriver(testId, testId, testId, testId);
        assertNotNull(driver);

        endHibernate();

        TestGateAppoinmentConfigHandler apptHandler = new TestGateAppoinmentConfigHandler(TruckerFriendlyTranSubTypeEnum.DOE);
        apptHandler.includeTaskForAppointment("CreateNewContainer")
            .includeTaskForAppointment("CreateContainerPreadvisedVisit");

          Date dateWithTime = getRequestedDateWithTime(1);
          String dateStr = XmlUtil.format(dateWithTime);
          String reqtime = dateStr.substring(11);

        startHibernateWithUser(getUserContext());
        String createAppointment = getMessageXml(testKey, "create-appointment");
        Long apptNbr = getAppointmentNbr(submitAppointmentWithTime(createAppointment, dateWithTime, reqtime));
        assertNotNull(apptNbr);
        GateAppointment appt = getGateAppointment(apptNbr);
         assertNotNull(appt);

        String updateAppointment = getMessageXml(testKey, "update-appointment");
        // The update targets the appointment just created, through the %apptNbr% placeholder.
        updateAppointment = updateAppointment.replaceFirst("%apptNbr%", String.valueOf(apptNbr));
        submitAppointmentWithErrorMessage(updateAppointment, dateWithTime, reqtime,
            RoadApptsPropertyKeys.GATE__CANNOT_UPDATE_APPT_GATE);

        endHibernate();

        startHibernateWithUser(getUserContext());

        String truckVisitAppt = getMessageXml(testKey, "create-tv-appointment");
        Long tvApptNbr = getAppointmentNbr(submitTruckVisitAppointment(truckVisitAppt, dateWithTime, reqtime));
        assertNotNull(tvApptNbr);

        String updateTvAppointment = getMessageXml(testKey, "update-tv-appointment");
        // The truck visit update is bound to the new truck visit appointment number through
        // %tvApptNbr%.
        updateTvAppointment = updateTvAppointment.replaceFirst("%tvApptNbr%", String.valueOf(tvApptNbr));
        submitAppointmentWithErrorMessage(updateTvAppointment, dateWithTime, reqtime,
            RoadApptsPropertyKeys.GATE__CANNOT_UPDATE_APPT_GATE);

        endHibernate();
        startHibernateWithUser(getUserContext());

        appt = getGateAppointment(apptNbr);
        assertNotNull(appt);

        // The appointment is deleted only when it is not in the USED state.
        if (!AppointmentStateEnum.USED.equals(appt.getApptState())) {
            HibernateApi.getInstance().delete(appt, true);
        }

        anotherGate = Gate.findGateByGkey(gateGkey);
        assertNotNull(anotherGate);
        // The current obsoletable-delete flag is saved and turned off while the gate is deleted.
        // It is restored right after, so later work in this session sees the old setting.
        boolean oldValue = _hibernateApi.getObsoletableDeleteEnabled();
        _hibernateApi.setObsoletableDeleteEnabled(false);
        // The gate's config and yard links are cleared before carefulDelete removes the gate.
        anotherGate.setFieldValue(RoadField.GATE_CONFIG, null);
        Set yardSet = anotherGate.getGateYards();
        if (yardSet != null){
            yardSet.clear();
        }
        ArgoUtils.carefulDelete(anotherGate);
        _hibernateApi.setObsoletableDeleteEnabled(oldValue);

        endHibernate();

    }


	/**
	 * Creates an appointment against a booking, then updates it with a message carrying no
	 * booking. The update must clear the order and replace the vessel visit, both discharge ports,
	 * the shipper and the consignee. The load port stays the facility's routing point.
	 */
	public void testCreateRETranWithBookingUpdateWithoutBooking() throws Exception {

		Long testKey = 16674L;
		String testId = String.valueOf(testKey);
		String ctrId = "APPT" + testKey + ".1";

		String podOne = "HKG";
		String podOneUnLoc = "CN" + podOne;
		// Both discharge ports use HKG, so hkg and adl resolve to the same routing point. POD1 and
		// POD2 are both expected to equal it.
		String podTwo = "HKG";
		String podTwoUnloc = "CN" + podTwo;

		String shipperStringId = "SH" + testId;
		String consigneeStringId = "CN" + testId;

		startHibernateWithUser(getUserContext());

		clearAllUnits(ctrId);
		endHibernate();

            clearGateAppointments(testKey);
            startHibernateWithUser(getUserContext());

            LineOperator line = LineOperator.findOrCreateLineOperator("MSC");
            assertNotNull(line);
            TruckDriver driver = createDriver(testId, testId, testId, testId);
            assertNotNull(driver);

            Booking bkg = null;

            RoutingPoint hkg = RoutingPoint.findOrCreateRoutingPoint(podOne, podOneUnLoc);
            RoutingPoint adl = RoutingPoint.findOrCreateRoutingPoint(podTwo, podTwoUnloc);

            assertNotNull(hkg);
            assertNotNull(adl);

            // The booking is tied to the complex's generic vessel visit. The update later moves
            // the appointment to a separate visit created by createVesselVisitDetails.
            CarrierVisit vslVisit = CarrierVisit.findOrCreateGenericCv(ContextHelper.getThreadComplex(),
					LocTypeEnum.VESSEL);
			assertNotNull(vslVisit);

			Long vslVisitGkey = vslVisit.getCvGkey();
            ScopedBizUnit shipper = Shipper.findOrCreateShipper(shipperStringId, shipperStringId);
            ScopedBizUnit consignee = Shipper.findOrCreateShipper(consigneeStringId, consigneeStringId);
            assertNotNull(shipper);
            assertNotNull(consignee);

            // The booking number is prefix + "-" + testKey. An existing booking with the same line
            // and visit is reused instead of being created again.
            String bkgNbr = getPrefix() + "-" + String.valueOf(testKey);
            try {
                bkg = Booking.findBookingByUniquenessCriteria(bkgNbr, line, vslVisit);
                if (bkg == null) {
                    bkg = Booking.create(bkgNbr, line, vslVisit, FreightKindEnum.FCL,
						ContextHelper.getThreadFacility().getFcyRoutingPoint(), hkg, adl);
                }
            } catch (BizViolation bve) {
				failOnException(bve);
			}
			assertNotNull(bkg);
			// Shipper and consignee are set on the booking by id. The appointment is then expected
			// to carry the same shipper and consignee.
			bkg.updateShipperAndConsigneeId(shipperStringId, consigneeStringId);

			EquipType type2200 = EquipType.findOrCreateEquipType("2200");
			// Adds an order item of type 2200 with quantity 1000 to the booking. The
			// SelectOrderItemForRcvCtr task is included below.
			EquipmentOrderItem.findOrCreateOrderItem(bkg, Long.valueOf(1000), type2200);

		endHibernate();

		TestGateAppoinmentConfigHandler apptHandler = new TestGateAppoinmentConfigHandler(TruckerFriendlyTranSubTypeEnum.DOE);
		apptHandler.includeTaskForAppointment("CreateNewContainer")
				.includeTaskForAppointment("SelectOrderItemForRcvCtr")
				.includeTaskForAppointment("CreateContainerPreadvisedVisit");

        Date dateWithTime = getRequestedDateWithTime(2);
        String dateStr = XmlUtil.format(dateWithTime);
        String reqtime = dateStr.substring(11);

        startHibernateWithUser(getUserContext());

		String createAppointment = getMessageXml(testKey, "create-appt-with-booking");

        Long apptNbr = getAppointmentNbr(submitAppointmentWithTime(createAppointment, dateWithTime, reqtime));
		assertNotNull(apptNbr);
		GateAppointment appt = getGateAppointment(apptNbr);
		assertEquals("Appointment tran type should be drop off export", TruckerFriendlyTranSubTypeEnum.DOE,
				appt.getGapptTranType());
		assertNotNull("Appointment should refer to the booking", appt.getGapptOrder());

        hkg = RoutingPoint.findRoutingPoint(podOne);
        adl = RoutingPoint.findRoutingPoint(podTwo);
        shipper = Shipper.findShipper(shipperStringId);
        consignee = Shipper.findShipper(consigneeStringId);

		assertEquals("Port of Discharge1 should be set in the appointment", hkg, appt.getGapptPod1());
		assertEquals("Port of Discharge2 should be set in the appointment", adl, appt.getGapptPod2());
		assertEquals("Port of loading should be set in the appointment", ContextHelper.getThreadFacility()
                .getFcyRoutingPoint(), appt.getGapptPol());
		vslVisit = (CarrierVisit) CarrierVisit.hydrate(vslVisitGkey);
		assertEquals("Vessel visit should be set in the appointment", vslVisit, appt.getGapptVesselVisit());
		assertEquals("Shipper should be set in the appointment", shipper, appt.getGapptShipper());
		assertEquals("Consignee should be set in the appointment", consignee, appt.getGapptConsignee());
		endHibernate();

		startHibernateWithUser(getUserContext());

		// The ".1" suffix makes the update's shipper and consignee differ from those set at
		// creation, so the assertions show the values were replaced.
		String shipperString1 = shipperStringId + ".1";
		String consigneeString1 = consigneeStringId + ".1";

		String newPod1 = "CHN";
		String newPod1Unloc = "TN" + newPod1;
		String newPod2 = "CHM";
		String newPod2Unloc = "TN" + newPod2;

		// A new vessel visit for the update, distinct from the generic visit on the booking.
		CarrierVisit cv = createVesselVisitDetails(line, testId);
		assertNotNull(cv);
		Long cvGkey = cv.getCvGkey();

		RoutingPoint podOne1 = RoutingPoint.findOrCreateRoutingPoint(newPod1, newPod1Unloc);
		RoutingPoint podtwo2 = RoutingPoint.findOrCreateRoutingPoint(newPod2, newPod2Unloc);

		assertNotNull(podOne1);
		assertNotNull(podtwo2);
        ScopedBizUnit shipper1 = Shipper.findOrCreateShipper(shipperString1, shipperString1);
		ScopedBizUnit consignee1 = Shipper.findOrCreateShipper(consigneeString1, consigneeString1);
		assertNotNull(shipper1);
		assertNotNull(consignee1);
		String pol = ContextHelper.getThreadFacility().getFcyRoutingPoint().getPointId();

		String updateAppointment = getMessageXml(testKey, "update-appt");
		updateAppointment = updateAppointment.replaceFirst("%pol%", pol);
		// Both placeholders are filled before submission: %pol% with the facility point id and
		// %apptNbr% with the appointment being updated.
		updateAppointment = updateAppointment.replaceFirst("%apptNbr%", String.valueOf(apptNbr));

		// apptNbr is reassigned from the update response, and the checks below read the
		// appointment by that number.
		apptNbr = getAppointmentNbr(updateAppointment(updateAppointment, dateWithTime, reqtime));

		assertNotNull(apptNbr);
		appt = getGateAppointment(apptNbr);

		cv = (CarrierVisit) CarrierVisit.hydrate(cvGkey);

		// The update message has no booking, so the appointment's order must now be null.
		assertNull("Booking information should be removed from the appointment", appt.getGapptOrder());
		assertEquals("Vessel visit should be set in the appointment", cv, appt.getGapptVesselVisit());
		assertEquals("Port of Discharge1 should be set in the appointment", podOne1, appt.getGapptPod1());
		assertEquals("Port of Discharge2 should be set in the appointment", podtwo2, appt.getGapptPod2());
			assertEquals("Port of loading should be set in the appointment", ContextHelper.getThreadFacility()
					.getFcyRoutingPoint(), appt.getGapptPol());
			assertEquals("Shipper should be set in the appointment", shipper1, appt.getGapptShipper());
			assertEquals("Consignee should be set in the appointment", consignee1, appt.getGapptConsignee());

			endHibernate();
		}

    /**
     * Test Desc: A common scenario is where the available total quota + available truck unit quota is reached
     *            and a PG member creates an appointment even though the available PG quota is left.
     *            This leads to a scenario where a non PG member is unable to book an appointment.
     */

    public void testCreateApptForNonMemberWithNullGuaranteeExpiration() throws Exception {
        // Ids derive from the key. For 16676 the container is "APPT16676.1" and the companies are
        // "TC116676" and "TC216676".
        Long testKey = 16676L;
        String ctrId = "APPT" + testKey + ".1";
        String testId = String.valueOf(testKey);

        String truckingCompany1 = "TC1" + testId;
        String truckingCompany2 = "TC2" + testId;
        startHibernateWithUser(getUserContext());
        clearAllUnits(ctrId);
        endHibernate();

        // Done outside a session, after the unit cleanup has been committed.
        clearGateAppointments(testKey);
        // Removes every priority group, not only this test's group, so membership checks see only
        // the group set up below.
        clearAllPriorityGroups();

        startHibernateWithUser(getUserContext());
        AppointmentPriorityGroup apg = AppointmentPriorityGroup.findOrCreatePriorityGroup(testId);
        // The group's guarantee is saved in the same session that links the first company. Both
        // are committed together at the next endHibernate.
        apg.setApgrpGuarantee(50L);
        HibernateApi.getInstance().saveOrUpdate(apg);

        TruckingCompany tc1 = TruckingCompany.findOrCreateTruckingCompany(truckingCompany1);
        TruckingCompany tc2 = TruckingCompany.findOrCreateTruckingCompany(truckingCompany2);

        assertNotNull(tc1);
        assertNotNull(tc2);
        tc1.getBzuGkey();
        tc2.getBzuGkey();

        // Add the first trucking company to the priority group at this gate.
        TruckCoGatePriorityGroup tcGpg = TruckCoGatePriorityGroup.findOrCreateTruckCoGatePriorityGroup(apg, tc1, _gate);

        assertNotNull(tcGpg);
        endHibernate();

        startHibernateWithUser(getUserContext());
        AppointmentQuotaRuleSet ruleSet = AppointmentQuotaRuleSet.findAppointmentQuotaRuleSetById("BASEAPPTRULESET");
        assertNotNull(ruleSet);
        AppointmentQuotaRule rule = AppointmentQuotaRule.findAppointmentQuotaRuleById(ruleSet.getArulesetGkey(), "BASEAPPTRULE1");
        assertNotNull(rule);
        Long gapptRuleGkey = rule.getAruleGkey();
        GateAppointmentQuotaRule gapptRule = GateAppointmentQuotaRule.hydrate(gapptRuleGkey);
        assertNotNull(gapptRule);

        // Keep the shared BASEAPPTRULE1 values so the finally block can put them back. Without
        // that, later tests would run against a total quota of 2 and the changed priority-group
        // flag.
        Long originalTotalQuota = gapptRule.getAruleTotalQuota();
        Boolean originalPriorityGroupMaxValue = gapptRule.getGarulePriorityGroupMaxValue();

        // A total quota of 2 with the priority-group max flag on is what makes the second booking
        // below hit the quota-reached rule. The second booking comes from a company outside the
        // group.
        gapptRule.setAruleTotalQuota(2L);
        gapptRule.setGarulePriorityGroupMaxValue(true);

        HibernateApi.getInstance().saveOrUpdate(gapptRule);
        endHibernate();

        Date dateWithTime = getDate(4, 9, 30, 0, 0).getTime();
        String dateStr = XmlUtil.format(dateWithTime);
        // Takes the formatted date-time from index 11 on. This assumes the text starts with an
        // 11-character date prefix, leaving the time of day as the requested time.
        String reqtime = dateStr.substring(11);

        // The try only starts once the rule change is committed, so the restore in finally runs
        // even when a submission or assertion fails.
        try {
            startHibernateWithUser(getUserContext());
            // create first appointment.
            String createAppointment = getMessageXml(testKey, "create-appointment-non-pg-tc-1");
            submitAppointmentWithTime(createAppointment, dateWithTime, reqtime);

            String create2Appointment = getMessageXml(testKey, "create-appointment-non-pg-tc-2");
            // The second company is not in the priority group and must be refused with exactly
            // this error key. A successful booking or any other error fails the test.
            submitAppointmentWithErrorMessage(create2Appointment, dateWithTime, reqtime,
                                            RoadApptsPropertyKeys.ERROR_UN_PRIORITY_QUOTA_REACHED_OTHER_TC_NOT_ALLOWED_TO_BOOK_APPOINTMENT);
        } finally {
	        startHibernateWithUser(getUserContext());
	        gapptRule = GateAppointmentQuotaRule.hydrate(gapptRuleGkey);
	        assertNotNull(gapptRule);
	        gapptRule.setAruleTotalQuota(originalTotalQuota);
	        gapptRule.setGarulePriorityGroupMaxValue(originalPriorityGroupMaxValue);

	        HibernateApi.getInstance().saveOrUpdate(gapptRule);
	        endHibernate();
        }
    }

    /**
     * With use-entire-duration on and no total quota, the request must be rejected for lack of
     * slots. The same request must succeed once a quota of 2 is set.
     */
    public void testCreateApptUseEntireDuration() throws Exception {
        Long testKey = 16677L;
        String ctrId = "APPT" + testKey + ".1";
        String testId = String.valueOf(testKey);

        startHibernateWithUser(getUserContext());
        clearAllUnits(ctrId);
        endHibernate();

        clearGateAppointments(testKey);

        startHibernateWithUser(getUserContext());
        createDriver(testId, testId, testId, testId);

        createTruck(testId, testId, testId);

        endHibernate();
        startHibernateWithUser(getUserContext());
        AppointmentQuotaRuleSet ruleSet = AppointmentQuotaRuleSet.findAppointmentQuotaRuleSetById("BASEAPPTRULESET");
        assertNotNull(ruleSet);
        AppointmentQuotaRule rule = AppointmentQuotaRule.findAppointmentQuotaRuleById(ruleSet.getArulesetGkey(), "BASEAPPTRULE1");
        assertNotNull(rule);
        Long gapptRuleGkey = rule.getAruleGkey();
        GateAppointmentQuotaRule gapptRule = GateAppointmentQuotaRule.hydrate(gapptRuleGkey);
        assertNotNull(gapptRule);
        Long originalTotalQuota = gapptRule.getAruleTotalQuota();
        // Both values are restored in finally, including a null total quota, so the rule ends as
        // it was found.
        Boolean originalUseEntireDuration = gapptRule.getGaruleUseEntireDuration();
        // A null total quota is the state that must yield APPT__NO_SLOTS_EXIST_FOR_DATE on the
        // first submission.
        gapptRule.setAruleTotalQuota(null);
        gapptRule.setGaruleUseEntireDuration(true);
        HibernateApi.getInstance().saveOrUpdate(gapptRule);

        endHibernate();

        Date dateWithTime = getRequestedDateWithTime(3);

        String dateStr = XmlUtil.format(dateWithTime);
        String reqtime = dateStr.substring(11);
        try {
            startHibernateWithUser(getUserContext());
            // create first appointment.  But this time the range duration does not have slots
            String createAppointment = getMessageXml(testKey, "create-appointment");
            submitAppointmentWithErrorMessage(createAppointment, dateWithTime, reqtime, RoadApptsPropertyKeys.APPT__NO_SLOTS_EXIST_FOR_DATE);
            gapptRule = GateAppointmentQuotaRule.hydrate(gapptRuleGkey);
            assertNotNull(gapptRule);
            // There is no saveOrUpdate here. The resubmission relies on the quota change on the
            // hydrated rule being committed when the session ends on the next line.
            gapptRule.setAruleTotalQuota(2L);
            endHibernate();
            startHibernateWithUser(getUserContext());
            // appointment now being made with the slots
            Long apptNbr = getAppointmentNbr(submitAppointmentWithTime(createAppointment, dateWithTime, reqtime));
            GateAppointment gappt = GateAppointment.findGateAppointment(apptNbr);
            assertNotNull(gappt);
            assertEquals("Appointment not in created state", AppointmentStateEnum.CREATED, gappt.getGapptState());
            endHibernate();
        } finally {
            startHibernateWithUser(getUserContext());
            gapptRule = GateAppointmentQuotaRule.hydrate(gapptRuleGkey);
            assertNotNull(gapptRule);
            gapptRule.setAruleTotalQuota(originalTotalQuota);
            gapptRule.setGaruleUseEntireDuration(originalUseEntireDuration);
            HibernateApi.getInstance().saveOrUpdate(gapptRule);
            endHibernate();
        }
    }

    // Ensures that updating the appointment's container number also updates the appointment's unit.
    public void testUpdateContainerNbr() throws Exception {
        Long testKey = 16678L;
        String testId = String.valueOf(testKey);
        String ctrId = "APPT" + testKey + ".1";
        // The update message switches the appointment to this second container, "APPT16678.2" for
        // this key. Both ids are cleared up front so the update must create a fresh unit.
        String ctrId1 = "APPT" + testKey + ".2";

        String[] ctrs = {ctrId, ctrId1};

        startHibernateWithUser(getUserContext());
        clearAllUnits(ctrs);
        endHibernate();

        clearGateAppointments(testKey);
        clearTruckVisitAppointments(testKey);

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

        EquipmentOrderItem.findOrCreateOrderItem(bkg, 1000L, type2200);
        endHibernate();

        TestGateAppoinmentConfigHandler apptHandler = new TestGateAppoinmentConfigHandler(TruckerFriendlyTranSubTypeEnum.DOE);
        apptHandler.includeTaskForAppointment("CreateNewContainer")
                .includeTaskForAppointment("SelectOrderItemForRcvCtr")
                .includeTaskForAppointment("CreateContainerPreadvisedVisit");

        Date dateWithTime = getRequestedDateWithTime(1);
        String dateStr = XmlUtil.format(dateWithTime);
        String reqtime = dateStr.substring(11);

        startHibernateWithUser(getUserContext());

        String createAppointment = getMessageXml(testKey, "create-appointment");

        Long apptNbr = getAppointmentNbr(submitAppointmentWithTime(createAppointment, dateWithTime, reqtime));

        assertNotNull(apptNbr);
        GateAppointment appt = getGateAppointment(apptNbr);

        String externalReferenceNbr = appt.getGapptReferenceNbr();
        assertNotNull(externalReferenceNbr);
        assertEquals("Appointment tran type should be drop off export", TruckerFriendlyTranSubTypeEnum.DOE, appt.getGapptTranType());
        assertEquals("Appointment is not in CREATED State", AppointmentStateEnum.CREATED, appt.getApptState());
        assertEquals("Container should have been set", ctrId, appt.getGapptCtrId());
        Unit unit = appt.getGapptUnit();
        assertNotNull(unit);
        assertEquals("Unit's category should be EXPORT", UnitCategoryEnum.EXPORT, unit.getUnitCategory());
        assertEquals("Unit id should be same as container id", ctrId, unit.getUnitId());

        endHibernate();
        // The update runs with a task list that leaves out SelectOrderItemForRcvCtr. Only
        // new-container creation and the preadvised visit are kept.
        apptHandler = new TestGateAppoinmentConfigHandler(TruckerFriendlyTranSubTypeEnum.DOE);
        apptHandler.includeTaskForAppointment("CreateNewContainer")
                .includeTaskForAppointment("CreateContainerPreadvisedVisit");

        startHibernateWithUser(getUserContext());

        // Now update the appointment with the different container number.

        String updateAppointment = getMessageXml(testKey, "update-appointment");
        // replaceFirst treats its first argument as a regex. "%" has no special meaning there, so
        // this is a literal match, and only the first occurrence is replaced.
        updateAppointment = updateAppointment.replaceFirst("%apptNbr%",
                String.valueOf(apptNbr));


        updateAppointment(updateAppointment, dateWithTime, reqtime);

        appt = getGateAppointment(apptNbr);
		assertEquals("Container should have be updated", ctrId1, appt.getGapptCtrId());
		unit = appt.getGapptUnit();
		assertNotNull(unit);
		// The unit must follow the new container id, not just the appointment's container field.
		assertEquals("Unit id should be updated with the new container id", ctrId1, unit.getUnitId());
		endHibernate();

    }

    // Ensures that door direction and truck position are copied to the gate appointment when it is associated with a truck visit appointment
    public void testUpdateTruckPosAndDoorDirectionWhileAssociation() throws Exception {
        Long testKey = 16679L;
        String testId = String.valueOf(testKey);
        String ctrId = "APPT" + testKey + ".1";

        startHibernateWithUser(getUserContext());
        clearAllUnits(ctrId);
        endHibernate();

        clearGateAppointments(testKey);
        clearTruckVisitAppointments(testKey);

        startHibernateWithUser(getUserContext());

        LineOperator line = LineOperator.findOrCreateLineOperator("MSC");
        assertNotNull(line);

        TruckDriver driver = createDriver(testId, testId, testId, testId);

        assertNotNull(driver);

        EquipType type2200 = EquipType.findOrCreateEquipType("2200");

        Booking bkg = createBooking(testKey, line);

        EquipmentOrderItem.findOrCreateOrderItem(bkg, 1000L, type2200);

        endHibernate();

        TestGateAppoinmentConfigHandler apptHandler = new TestGateAppoinmentConfigHandler(TruckerFriendlyTranSubTypeEnum.DOE);
        apptHandler.includeTaskForAppointment("CreateNewContainer")
                .includeTaskForAppointment("SelectOrderItemForRcvCtr")
                .includeTaskForAppointment("CreateContainerPreadvisedVisit");

        Date dateWithTime = getRequestedDateWithTime(1);
        String dateStr = XmlUtil.format(dateWithTime);
        String reqtime = dateStr.substring(11);

        startHibernateWithUser(getUserContext());

        String createAppointment = getMessageXml(testKey, "create-appointment");

        Long apptNbr = getAppointmentNbr(submitAppointmentWithTime(createAppointment, dateWithTime, reqtime));

        assertNotNull(apptNbr);

        GateAppointment appt = getGateAppointment(apptNbr);
        assertEquals("Appointment tran type should be drop off export", TruckerFriendlyTranSubTypeEnum.DOE, appt.getGapptTranType());

        String externalReferenceNbr = appt.getGapptReferenceNbr();
        assertNotNull(externalReferenceNbr);

        assertEquals("External Reference Nbr is not same as sent in the xml", testId, externalReferenceNbr);
        assertEquals("Appointment Requested is for a different date", dateWithTime, appt.getGapptRequestedDate());

		// Door direction and truck position start empty. They must only be filled when the truck
		// visit appointment links this gate appointment.
		assertNull(appt.getGapptCtrDoorDirection());
		assertNull(appt.getGapptCtrTruckPosition());

        endHibernate();
        startHibernateWithUser(getUserContext());
        String truckVisitAppt = getMessageXml(testKey, "create-tv-appointment");
        // The truck visit message names the gate appointment by its external reference number, and
        // that is how the two get associated.
        truckVisitAppt = truckVisitAppt.replaceFirst("%refNbr%",
                String.valueOf(externalReferenceNbr));

        Long tvApptNbr = getTruckVisitAppointmentNbr(submitTruckVisitAppointment(truckVisitAppt, dateWithTime, reqtime));
        assertNotNull(apptNbr);

        TruckVisitAppointment tvAppt = TruckVisitAppointment.findTruckVisitAppointment(tvApptNbr);
        assertNotNull(tvAppt);
        assertNotNull(tvAppt.getTvapptReferenceNbr());

        assertEquals("Reference number is not set in the truck visit appointment", testId, tvAppt.getApptRefNbr());
        assertEquals("Appointment State should be in CREATED state", AppointmentStateEnum.CREATED, tvAppt.getApptState());
        assertEquals("Appointment Requested is for a different date", dateWithTime, tvAppt.getTvapptRequestedDate());

        Set gateAppointmentSet = tvAppt.getTvapptGateApptSet();

        assertNotNull(gateAppointmentSet);
        // Exactly one gate appointment must be linked. A duplicate link or a missing link both
        // fail here.
        assertEquals("One appointment should be associated to truck visit appointment", 1, gateAppointmentSet.size());

        // The appointment is reloaded so the door direction and truck position written during
        // association are read, not the values held from before.
        appt = getGateAppointment(apptNbr);
        assertTrue(gateAppointmentSet.contains(appt));

        // "F" and position 1 are the values the truck visit message carries for this container.
        DoorDirectionEnum doorDirection = DoorDirectionEnum.getEnum("F");
        assertNotNull(appt.getGapptCtrDoorDirection());
        assertNotNull(appt.getGapptCtrTruckPosition());

        assertEquals("Door direction in the appointment is not the same as sent in the xml", doorDirection, appt.getGapptCtrDoorDirection());
        assertEquals("Truck position in the appointment is not the same as sent in the xml", Integer.valueOf(1), appt.getGapptCtrTruckPosition());

        endHibernate();
    }

    // Checks the appointment's line operator when the appointment is created without and with a booking line.
    public void testAppointmentCreationWithAndWithoutBookingLine() throws Exception {

        Long testKey = 16680L;
        String testId = String.valueOf(testKey);
        String ctrId = "APPT" + testKey + ".1";

        startHibernateWithUser(getUserContext());
        clearAllUnits(ctrId);
        endHibernate();

        clearGateAppointments(testKey);

        startHibernateWithUser(getUserContext());

        LineOperator line = LineOperator.findOrCreateLineOperator("MSC");
        // "APP" is created but not expected on either appointment here. Both must carry the
        // booking's line, "MSC".
        LineOperator appline = LineOperator.findOrCreateLineOperator("APP");

        assertNotNull(line);
        assertNotNull(appline);

        TruckDriver driver = createDriver(testId, testId, testId, testId);

        assertNotNull(driver);

        EquipType type2200 = EquipType.findOrCreateEquipType("2200");


        Booking bkg = createBooking(testKey, line);

        EquipmentOrderItem.findOrCreateOrderItem(bkg, 1000L, type2200);

        endHibernate();

        TestGateAppoinmentConfigHandler apptHandler = new TestGateAppoinmentConfigHandler(TruckerFriendlyTranSubTypeEnum.DOE);

        apptHandler.includeTaskForAppointment("CreateNewContainer")
                .includeTaskForAppointment("SelectOrderItemForRcvCtr")
                .includeTaskForAppointment("CreateContainerPreadvisedVisit");

        Date dateWithTime = getRequestedDateWithTime(1);
        String dateStr = XmlUtil.format(dateWithTime);
        String reqtime = dateStr.substring(11);
        getMessages(testId);

        startHibernateWithUser(getUserContext());

        String createAppointment = getMessageXml(testKey, "create-appointment-without-booking-line");

        Long apptNbr = getAppointmentNbr(submitAppointmentWithTime(createAppointment, dateWithTime, reqtime));

        assertNotNull(apptNbr);

        GateAppointment appt = getGateAppointment(apptNbr);
        // The message without a booking line yields a drop-off-empty appointment. The line then
        // comes from the container.
        assertEquals("Appointment tran type should be drop off empty", TruckerFriendlyTranSubTypeEnum.DOM, appt.getGapptTranType());
        assertEquals("Equipment type should be 2200 for this appointment", type2200, appt.getGapptCtrEquipType());
        assertEquals("Appointment should refer to the line from the container", line, appt.getGapptLineOperator());
        endHibernate();

        startHibernateWithUser(getUserContext());

        // Second appointment with booking line in it.
        String createREAppointment = getMessageXml(testKey, "create-appointment-with-booking-line");

        Long reApptNbr = getAppointmentNbr(submitAppointmentWithTime(createREAppointment, dateWithTime, reqtime));

        assertNotNull(reApptNbr);

        GateAppointment reAppt = getGateAppointment(reApptNbr);
        assertEquals("Appointment tran type should be drop off export", TruckerFriendlyTranSubTypeEnum.DOE, reAppt.getGapptTranType());

        assertNotNull("Appointment should refer to the booking", reAppt.getGapptOrder());
        assertEquals("Equipment type should be 2200 for this appointment", type2200, reAppt.getGapptCtrEquipType());
        assertEquals("Appointment should refer to the line from the booking element", line, reAppt.getGapptLineOperator());
        endHibernate();
    }

    /**
     * A drop-off-export appointment tied to a booking is updated to drop-off-empty without a
     * booking. The order reference must be dropped and the line must switch to the container's
     * line, "APP".
     */
    public void testCreateREApptWithBookingLineAndUpdateItToRMWithoutBooking() throws Exception {
        Long testKey = 16681L;
        String testId = String.valueOf(testKey);
        String ctrId = "APPT" + testKey + ".1";

        startHibernateWithUser(getUserContext());
        clearAllUnits(ctrId);
        endHibernate();

        clearGateAppointments(testKey);

        startHibernateWithUser(getUserContext());

        LineOperator line = LineOperator.findOrCreateLineOperator("MSC");
        // "APP" must exist before the update so the container's line can be resolved to it.
        LineOperator appline = LineOperator.findOrCreateLineOperator("APP");

        assertNotNull(line);
        assertNotNull(appline);

        TruckDriver driver = createDriver(testId, testId, testId, testId);

        assertNotNull(driver);

        EquipType type2200 = EquipType.findOrCreateEquipType("2200");


        Booking bkg = createBooking(testKey, line);

        EquipmentOrderItem.findOrCreateOrderItem(bkg, 1000L, type2200);

        endHibernate();

        TestGateAppoinmentConfigHandler apptHandler = new TestGateAppoinmentConfigHandler(TruckerFriendlyTranSubTypeEnum.DOE);

        apptHandler.includeTaskForAppointment("CreateNewContainer")
                .includeTaskForAppointment("SelectOrderItemForRcvCtr")
                .includeTaskForAppointment("CreateContainerPreadvisedVisit");

        Date dateWithTime = getRequestedDateWithTime(1);
        String dateStr = XmlUtil.format(dateWithTime);
        String reqtime = dateStr.substring(11);


        startHibernateWithUser(getUserContext());

        String createAppointment = getMessageXml(testKey, "create-re-appointment");

        Long reApptNbr = getAppointmentNbr(submitAppointmentWithTime(createAppointment, dateWithTime, reqtime));

        assertNotNull(reApptNbr);

        GateAppointment reAppt = getGateAppointment(reApptNbr);
        assertEquals("Appointment tran type should be drop off export", TruckerFriendlyTranSubTypeEnum.DOE, reAppt.getGapptTranType());

        assertNotNull("Appointment should refer to the booking", reAppt.getGapptOrder());
        assertEquals("Equipment type should be 2200 for this appointment", type2200, reAppt.getGapptCtrEquipType());
        assertEquals("Appointment should refer to the line from the booking element", line, reAppt.getGapptLineOperator());
        endHibernate();

        // Now change appointment type to RM without booking now. This would change line operator to the appts line.
        TestGateAppoinmentConfigHandler rmApptHandler = new TestGateAppoinmentConfigHandler(TruckerFriendlyTranSubTypeEnum.DOM);

        // The drop-off-empty update uses no order-item selection task, in line with the booking
        // being removed.
        rmApptHandler.includeTaskForAppointment("CreateNewContainer")
                .includeTaskForAppointment("CreateContainerPreadvisedVisit");


        startHibernateWithUser(getUserContext());

        String createRMAppointment = getMessageXml(testKey, "update-appointment-to-rm");

        Long rmApptNbr = getAppointmentNbr(updateAppointment(createRMAppointment, dateWithTime, reqtime));

        assertNotNull(rmApptNbr);

        GateAppointment rmAppt = getGateAppointment(rmApptNbr);
        assertEquals("Appointment tran type should be drop off empty", TruckerFriendlyTranSubTypeEnum.DOM, rmAppt.getGapptTranType());

        // After the update the booking reference must be cleared, not kept from the earlier export
        // appointment.
        assertNull("Appointment should not be refer to the booking", rmAppt.getGapptOrder());
        assertEquals("Appointment should refer to the line from the container", appline, rmAppt.getGapptLineOperator());
        endHibernate();

    }

	/**
	 * Test the method AppointmentFinder::findAppointmentsForVesselVisit
	 */
	public void testFindAppointmentForVesselVisitDetails() throws Exception {
		// Each test uses its own key, so container ids, appointments and message files do not
		// collide with other tests. Rerunning is safe because the data for the key is cleared
		// before it is created again.
		final Long testKey = 16682L;
		final String testId = String.valueOf(testKey);
		// Yields "16682.1". It is used as the id of a second vessel visit that gets no
		// appointments.
		final String anotherTestId = testKey + ".1";

		// Yields "APPT16682.1". This unit is removed first, so the create-container tasks start
		// from an empty state.
		final String ctrId = "APPT" + testKey + ".1";

		final String pod1 = "HKG";
		final String pod1Unloc = "CNHKG";
		final String pod2 = "ADL";
		final String pod2Unloc = "CNADL";
		final String optionalPod1 = "PT1";
		final String optionalPod1Unloc = "AUPT1";
		final String optionalPod2 = "PT2";
		final String optionalPod2Unloc = "AUPT2";

		startHibernateWithUser(getUserContext());
		clearAllUnits(ctrId);
		endHibernate();

		// Stale appointments for this key would inflate the counts asserted below.
		clearGateAppointments(testKey);

		startHibernateWithUser(getUserContext());

		LineOperator line = LineOperator.findOrCreateLineOperator("MSC");
		assertNotNull(line);

		Shipper shipper = Shipper.findOrCreateShipperByIdOrName("SH" + testKey);
		assertNotNull(shipper);
		Shipper consignee = Shipper.findOrCreateShipperByIdOrName("CN" + testKey);
		assertNotNull(consignee);

		RoutingPoint hkg = RoutingPoint.findOrCreateRoutingPoint(pod1, pod1Unloc);
		assertNotNull(hkg);
		RoutingPoint adl = RoutingPoint.findOrCreateRoutingPoint(pod2, pod2Unloc);
		assertNotNull(adl);

		RoutingPoint opt1 = RoutingPoint.findOrCreateRoutingPoint(optionalPod1, optionalPod1Unloc);
		assertNotNull(opt1);
		RoutingPoint opt2 = RoutingPoint.findOrCreateRoutingPoint(optionalPod2, optionalPod2Unloc);
		assertNotNull(opt2);

		//Create Driver
		TruckDriver driver = createDriver(testId, testId, testId, testId);
		assertNotNull(driver);

		//Create vessel visit details
		CarrierVisit cv = createVesselVisitDetails(line, testId);
		// The second visit is the negative case: filtering by it must return nothing, even though
		// three appointments exist for the first visit.
		CarrierVisit anotherCv = createVesselVisitDetails(line, anotherTestId);
		assertNotNull(cv);
		assertNotNull(anotherCv);

		// Only the gkeys are kept across sessions. The entities are hydrated again after each
		// endHibernate instead of reusing objects from a closed session.
		final Long cvGkey = cv.getCvGkey();
		final Long anotherCvGkey = anotherCv.getCvGkey();

		endHibernate();

		//Set up test context and test event and config handler
		TestGateAppoinmentConfigHandler apptHandler = new TestGateAppoinmentConfigHandler(TruckerFriendlyTranSubTypeEnum.DOE);
		//Configure the appointment handler to include the given task under certain events
		apptHandler.includeTaskForAppointment("CreateNewContainer").
				includeTaskForAppointment("CreateContainerPreadvisedVisit");

		Date dateWithTime = getRequestedDateWithTime(2);
		String dateStr = XmlUtil.format(dateWithTime);
		// Keeps the formatted text from character 11 on, which is sent as the requested time. All
		// three appointments share the same date and time.
		String reqtime = dateStr.substring(11);

		startHibernateWithUser(getUserContext());
		String createAppointment = getMessageXml(testKey, "create-appt-1");

		String create2Appointment = getMessageXml(testKey, "create-appt-2");

		String create3Appointment = getMessageXml(testKey, "create-appt-3");

		Long apptNbr = getAppointmentNbr(submitAppointmentWithTime(createAppointment, dateWithTime, reqtime));

		Long apptNbr2 = getAppointmentNbr(submitAppointmentWithTime(create2Appointment, dateWithTime, reqtime));

		Long apptNbr3 = getAppointmentNbr(submitAppointmentWithTime(create3Appointment, dateWithTime, reqtime));

		assertNotNull(apptNbr);
		assertNotNull(apptNbr2);
		assertNotNull(apptNbr3);

		GateAppointment appt = getGateAppointment(apptNbr);
		GateAppointment appt2 = getGateAppointment(apptNbr2);
		GateAppointment appt3 = getGateAppointment(apptNbr3);

		cv = CarrierVisit.hydrate(cvGkey);
		// The visit is re-read in this session before comparing, so equality is checked against an
		// attached instance.
		assertEquals("Vessel visit should be set in the appointment", cv, appt.getGapptVesselVisit());
		assertEquals("Vessel visit should be set in the appointment", cv, appt2.getGapptVesselVisit());
		assertEquals("Vessel visit should be set in the appointment", cv, appt3.getGapptVesselVisit());

		endHibernate();

		startHibernateWithUser(getUserContext());

		AppointmentFinder af = (AppointmentFinder) Roastery.getBean("appointmentFinder");
		// With no vessel visit the finder must return an empty list, not null and not every
		// appointment.
		List<GateAppointment> appts = af.findAppointmentsForVesselVisit(null, null, null);
		assertTrue(appts.isEmpty());

		anotherCv = CarrierVisit.hydrate(anotherCvGkey);
		VesselVisitDetails anotherVvd = VesselVisitDetails.resolveVvdFromCv(anotherCv);
		appts = af.findAppointmentsForVesselVisit(anotherVvd, null, null);
		assertTrue(appts.isEmpty());

		cv = CarrierVisit.hydrate(cvGkey);
		VesselVisitDetails vvd = VesselVisitDetails.resolveVvdFromCv(cv);

		TruckerFriendlyTranSubTypeEnum[] subTypes = {TruckerFriendlyTranSubTypeEnum.PUI, TruckerFriendlyTranSubTypeEnum.DOM};
		// The handler was built for DOE, so filtering on PUI and DOM must match none of the three
		// appointments.
		appts = af.findAppointmentsForVesselVisit(vvd, subTypes, null);
		assertTrue("No appointments should be returned", appts.isEmpty());

		AppointmentStateEnum[] canceledAppts = {AppointmentStateEnum.CANCEL};
		// Nothing has been cancelled yet, so a CANCEL-only filter returns nothing.
		appts = af.findAppointmentsForVesselVisit(vvd, null, canceledAppts);
		assertTrue("No appointments should be returned", appts.isEmpty());

		// Null sub-type and state arrays mean no filtering on those fields, so all three
		// appointments come back.
		appts = af.findAppointmentsForVesselVisit(vvd, null, null);
		assertFalse(appts.isEmpty());
		assertEquals("Three appointments should be returned", 3, appts.size());

		AppointmentStateEnum[] createdAppts = {AppointmentStateEnum.CREATED};
		appts = af.findAppointmentsForVesselVisit(vvd, null, createdAppts);
		assertFalse(appts.isEmpty());
		assertEquals("Three appointments should be returned", 3, appts.size());

		appt3 = getGateAppointment(apptNbr3);
		// The cancel is made durable by the endHibernate below. The next session then sees only
		// two CREATED appointments.
		appt3.setGapptState(AppointmentStateEnum.CANCEL);

		endHibernate();

		startHibernateWithUser(getUserContext());

		// A new session needs the visit and its details resolved again from the stored gkey.
		cv = CarrierVisit.hydrate(cvGkey);
		vvd = VesselVisitDetails.resolveVvdFromCv(cv);
		appts = af.findAppointmentsForVesselVisit(vvd, null, createdAppts);
		assertFalse(appts.isEmpty());
		assertEquals("Two appointments should be returned", 2, appts.size());

		endHibernate();
	}

	/**
	 * Test that truck positions 1 to 9 sent in the xml are stored in the gate appointment
	 */
	public void testUptoNineTruckPositionInGateAppointment() {

		final Long testKey = 16683L;

		final String ctrId1 = "APPT" + testKey + ".1";
		final String ctrId2 = "APPT" + testKey + ".2";
		final String ctrId3 = "APPT" + testKey + ".3";
		final String ctrId4 = "APPT" + testKey + ".4";
		final String ctrId5 = "APPT" + testKey + ".5";
		final String ctrId6 = "APPT" + testKey + ".6";
		final String ctrId7 = "APPT" + testKey + ".7";
		final String ctrId8 = "APPT" + testKey + ".8";
		final String ctrId9 = "APPT" + testKey + ".9";

		final String[] ctrIds = {ctrId1, ctrId2, ctrId3, ctrId4, ctrId5, ctrId6, ctrId7, ctrId8, ctrId9};


		startHibernateWithUser(getUserContext());
		clearAllUnits(ctrIds);
		endHibernate();

		clearGateAppointments(testKey);

		clearTruckVisitAppointments(testKey);

		//Set up test context and test event and config handler
		TestGateAppoinmentConfigHandler apptHandler = new TestGateAppoinmentConfigHandler(TruckerFriendlyTranSubTypeEnum.DOM);
		//Configure the appointment handler to include the given task under certain events
		apptHandler.includeTaskForAppointment("CreateNewContainer").
				includeTaskForAppointment("CreateContainerPreadvisedVisit");

		// All nine appointments use the same requested date, and only the message file differs per
		// iteration.
		Date date = getDate(1, 9, 0, 0, 0).getTime();

		startHibernateWithUser(getUserContext());
		// Runs i = 1..9, reading "create-appointment-1" through "create-appointment-9". Each
		// message is expected to carry truck position i.
		for (int i = 1; i < 10; i++) {
			String createAppointment = getMessageXml(testKey, "create-appointment-" + i);
			Long apptNbr = getAppointmentNbr(submitAppointment(createAppointment, date));
			GateAppointment appt = getGateAppointment(apptNbr);
			// The unit exists only because the CreateNewContainer task was included in the handler
			// above.
			assertNotNull(appt.getGapptUnit());
			assertNotNull(appt.getGapptCtrTruckPosition());
			assertEquals("Truck position in the appointment is not the same as sent in the xml", Integer.valueOf(i), appt.getGapptCtrTruckPosition());
		}
		endHibernate();
	}


	/**
	 * Test creating a PUI gate appointment where the pin nbr does not match
	 */
	public void testRejectPinNbrMismatch() throws Exception {
		final Long testKey = 16685L;
		final String ctrNbr = getCtrId(testKey, 1);
		final String[] ctrIds = {ctrNbr};

		startHibernateWithUser(getUserContext());
		clearAllUnits(ctrIds);
		endHibernate();
		clearGateAppointments(testKey);
		clearTruckVisitAppointments(testKey);

		startHibernateAtYard1111();
		try {
			final String diffPin = "DIFFPIN";
			LineOperator line = LineOperator.findOrCreateLineOperator("MSC");
			// Marks the line as using pin numbers, so pin checks apply to units of this line.
			line.setFieldValue(ArgoRefField.LINEOP_USE_PIN_NBR, Boolean.TRUE);
			Container ctr = Container.findOrCreateContainer(ctrNbr, DataSourceEnum.TESTING);
			// An import FCL unit in the yard is what the PUI appointment below refers to.
			createYardUnit("testCreateApptPinMismatch", null, ctrNbr, "2200", UnitCategoryEnum.IMPORT, FreightKindEnum.FCL);
			UnitFinder uf = (UnitFinder) Roastery.getBean("unitFinder");
			Unit unit = uf.findAttachedUnit(ContextHelper.getThreadComplex(), ctr);
			// Assigning the line ties the unit to the pin rule set on the line just above.
			unit.setFieldValue(InventoryField.UNIT_LINE_OPERATOR, line);
			UnitManager unitMgr = (UnitManager) Roastery.getBean("unitManager");
			// Stores a pin on the unit, so the submitted appointment can be checked against it.
			unitMgr.updatePinNbr(unit, diffPin);
		} catch (BizViolation e) {
			// Any setup error fails the test here instead of surfacing later as a misleading
			// rejection result.
			fail("Exception encountered while reservation: " + e.getMessage());
		} catch (Exception e) {
			fail("Exception encountered while reservation: " + e.getMessage());
		}
		endHibernate();

		TestGateAppoinmentConfigHandler apptHandler = new TestGateAppoinmentConfigHandler(TruckerFriendlyTranSubTypeEnum.PUI);
		//Configure the appointment handler to include the given task under certain events
		apptHandler.includeTaskForAppointment("RejectPinNbrMismatch");

		Date dateWithTime = getRequestedDateWithTime(2);
		String dateStr = XmlUtil.format(dateWithTime);
		String reqtime = dateStr.substring(11);

		startHibernateWithUser(getUserContext());
		String createAppointment = getMessageXml(testKey, "create-appointment");
		// The submission must fail with GATE__PIN_NBR_MISMATCH, and no appointment number is read.
		submitAppointmentWithErrorMessage(createAppointment, dateWithTime, reqtime, RoadPropertyKeys.GATE__PIN_NBR_MISMATCH);

		endHibernate();
	}

	/**
	 * Test creating a PUI gate appointment where the pin nbr is not assigned but supposed to be
	 */
	public void testRejectPinNbrNotAssigned() throws Exception {
		final Long testKey = 16686L;
		final String ctrNbr = getCtrId(testKey, 1);
		final String[] ctrIds = {ctrNbr};

		startHibernateWithUser(getUserContext());
		clearAllUnits(ctrIds);
		endHibernate();
		clearGateAppointments(testKey);
		clearTruckVisitAppointments(testKey);

		startHibernateAtYard1111();
		try {
			final String diffPin = "DIFFPIN";
			LineOperator line = LineOperator.findOrCreateLineOperator("MSC");
			line.setFieldValue(ArgoRefField.LINEOP_USE_PIN_NBR, Boolean.TRUE);
			Container ctr = Container.findOrCreateContainer(ctrNbr, DataSourceEnum.TESTING);
			createYardUnit("testCreateApptPinMismatch", null, ctrNbr, "2200", UnitCategoryEnum.IMPORT, FreightKindEnum.FCL);
			UnitFinder uf = (UnitFinder) Roastery.getBean("unitFinder");
			Unit unit = uf.findAttachedUnit(ContextHelper.getThreadComplex(), ctr);
			unit.setFieldValue(InventoryField.UNIT_LINE_OPERATOR, line);
			UnitManager bean = (UnitManager) Roastery.getBean("unitManager");
		} catch (BizViolation e) {
			fail("Exception encountered while reservation: " + e.getMessage());
		} catch (Exception e) {
			fail("Exception encountered while reservation: " + e.getMessage());
		}
		// Unlike testRejectPinNbrMismatch, no pin is stored on the unit before the appointment is
		// submitted.
		endHibernate();

		TestGateAppoinmentConfigHandler apptHandler = new TestGateAppoinmentConfigHandler(TruckerFriendlyTranSubTypeEnum.PUI);
		//Configure the appointment handler to include the given task under certain events
		apptHandler.includeTaskForAppointment("RejectPinNbrNotAssigned");

		Date dateWithTime = getRequestedDateWithTime(2);
		String dateStr = XmlUtil.format(dateWithTime);
		String reqtime = dateStr.substring(11);

		startHibernateWithUser(getUserContext());
		String createAppointment = getMessageXml(testKey, "create-appointment");
		// The submission must fail with GATE__PIN_NBR_NOT_ASSIGNED.
		submitAppointmentWithErrorMessage(createAppointment, dateWithTime, reqtime, RoadPropertyKeys.GATE__PIN_NBR_NOT_ASSIGNED);

		endHibernate();
	}

	/**
	 * Test creating a PUI gate appointment where the pin nbr not entered
	 */
	public void testRejectPinNbrNotEntered() throws Exception {
		final Long testKey = 16687L;
		final String ctrNbr = getCtrId(testKey, 1);
		final String[] ctrIds = {ctrNbr};

		startHibernateWithUser(getUserContext());
		clearAllUnits(ctrIds);
		endHibernate();
		clearGateAppointments(testKey);
		clearTruckVisitAppointments(testKey);

		startHibernateAtYard1111();
		try {
			final String diffPin = "DIFFPIN";
			LineOperator line = LineOperator.findOrCreateLineOperator("MSC");
			line.setFieldValue(ArgoRefField.LINEOP_USE_PIN_NBR, Boolean.TRUE);
			Container ctr = Container.findOrCreateContainer(ctrNbr, DataSourceEnum.TESTING);
			createYardUnit("testCreateApptPinMismatch", null, ctrNbr, "2200", UnitCategoryEnum.IMPORT, FreightKindEnum.FCL);
			UnitFinder uf = (UnitFinder) Roastery.getBean("unitFinder");
			Unit unit = uf.findAttachedUnit(ContextHelper.getThreadComplex(), ctr);
			unit.setFieldValue(InventoryField.UNIT_LINE_OPERATOR, line);
			UnitManager unitMgr = (UnitManager) Roastery.getBean("unitManager");
			// The unit does hold a pin here. The expected error concerns the pin in the submitted
			// message.
			unitMgr.updatePinNbr(unit, diffPin);
		} catch (BizViolation e) {
			fail("Exception encountered while reservation: " + e.getMessage());
		} catch (Exception e) {
			fail("Exception encountered while reservation: " + e.getMessage());
		}
		endHibernate();

		TestGateAppoinmentConfigHandler apptHandler = new TestGateAppoinmentConfigHandler(TruckerFriendlyTranSubTypeEnum.PUI);
		//Configure the appointment handler to include the given task under certain events
		apptHandler.includeTaskForAppointment("RejectPinNbrNotEntered");

		Date dateWithTime = getRequestedDateWithTime(2);
		String dateStr = XmlUtil.format(dateWithTime);
		String reqtime = dateStr.substring(11);

		startHibernateWithUser(getUserContext());
		String createAppointment = getMessageXml(testKey, "create-appointment");
		// The submission must fail with GATE__PIN_NBR_NOT_ENTERED.
		submitAppointmentWithErrorMessage(createAppointment, dateWithTime, reqtime, RoadPropertyKeys.GATE__PIN_NBR_NOT_ENTERED);

		endHibernate();
	}

	/**
	 * Test rejection of a truck visit appointment with an unknown trucking company
	 */
	public void testRejectUnknownTruckingCompany() throws Exception {
		final Long testKey = 16688L;

		clearGateAppointments(testKey);
		clearTruckVisitAppointments(testKey);

		Date dateWithTime = getRequestedDateWithTime(2);
		String dateStr = XmlUtil.format(dateWithTime);
		String reqtime = dateStr.substring(11);

		//Set up test context and test event and config handler
		TestGateAppoinmentConfigHandler tvApptHandler = new TestGateAppoinmentConfigHandler();
		//Configure the appointment handler to include the given task under certain events
		tvApptHandler.includeTruckVisitAppointmentTask("RejectTruckingCompanyUnknown");

		startHibernateWithUser(getUserContext());
		String truckVisitAppt = getMessageXml(testKey, "create-tv-appointment");
		// The truck visit appointment must be rejected with GATE__TRUCKING_COMPANY_UNKNOWN.
		submitTruckVisitAppointmentWithError(truckVisitAppt, dateWithTime, reqtime, RoadPropertyKeys.GATE__TRUCKING_COMPANY_UNKNOWN);
		endHibernate();
	}


	/**
	 * Test Rejection if there are no transactions in the TV for creating a TV appointment
	 */
	public void testRejectTvaIfNotAssociatedToTransactions() throws Exception {
		final Long testKey = 16689L;

		clearGateAppointments(testKey);
		clearTruckVisitAppointments(testKey);

		Date dateWithTime = getDate(2, 9, 0, 0, 0).getTime();
		String dateStr = XmlUtil.format(dateWithTime);
		String reqtime = dateStr.substring(11);

		//Set up test context and test event and config handler
		TestGateAppoinmentConfigHandler tvApptHandler = new TestGateAppoinmentConfigHandler();
		//Configure the appointment handler to include the given task under certain events
		tvApptHandler.includeTruckVisitAppointmentTask("RejectTvaIfNotAssociatedToTransactions");

		startHibernateWithUser(getUserContext());
		String truckVisitAppt = getMessageXml(testKey, "create-tv-appointment");
		// With no transactions behind it, the truck visit appointment must be rejected with
		// GATE__TV_APPT_HAS_NO_TRANS.
		submitTruckVisitAppointmentWithError(truckVisitAppt, dateWithTime, reqtime, RoadPropertyKeys.GATE__TV_APPT_HAS_NO_TRANS);
		endHibernate();
	}

	/**
	 * Test Rejection of updating the TV Appointment if it is not associated to the transaction.
	 * 
	 */
	public void testRejectTvaIfNotAssociatedToTransactionsWhileUpdating() throws Exception {
		final Long testKey = 16690L;
		// Two container ids, one for each transaction appointment created below.
		final String[] ctrIds = getCtrIds(testKey, 2);

		startHibernateWithUser(getUserContext());
		clearAllUnits(ctrIds);
		endHibernate();

		clearGateAppointments(testKey);
		clearTruckVisitAppointments(testKey);

		//Set up test context and test event and config handler
		TestGateAppoinmentConfigHandler apptHandler = new TestGateAppoinmentConfigHandler(TruckerFriendlyTranSubTypeEnum.DOM);
		//Configure the appointment handler to include the given task under certain events
		apptHandler.includeTaskForAppointment("CreateNewContainer").
				includeTaskForAppointment("CreateContainerPreadvisedVisit").
				excludeTaskForAppointment("RejectTruckingCompanyUnknown");

		Date dateWithTime = getRequestedDateWithTime(2);
		String dateStr = XmlUtil.format(dateWithTime);
		String reqtime = dateStr.substring(11);

		//Create two transactions
		Long[] apptNbrs = new Long[3];
		startHibernateWithUser(getUserContext());
		for (int i = 1; i < 3; i++) {
			String createAppointment = getMessageXml(testKey, "create-appointment-" + i);
			apptNbrs[i] = getAppointmentNbr(submitAppointmentWithTime(createAppointment, dateWithTime, reqtime));
		}
		endHibernate();

		//Set up test context and test event and config handler
		TestGateAppoinmentConfigHandler tvApptHandler = new TestGateAppoinmentConfigHandler();
		//Configure the appointment handler to include the given task under certain events
		tvApptHandler.includeTruckVisitAppointmentTask("RejectTvaIfNotAssociatedToTransactions");

		//Create Truck visit appointment
		startHibernateWithUser(getUserContext());
		String truckVisitAppt = getMessageXml(testKey, "create-tv-appointment");
		// Creation must succeed here. Only the later update is expected to fail under the same
		// task.
		submitTruckVisitAppointment(truckVisitAppt, dateWithTime, reqtime);
		endHibernate();

		//Try to update truck visit appointment
		startHibernateWithUser(getUserContext());
		String updateTruckVisitAppt = getMessageXml(testKey, "update-tv-appointment");
		// The update must be rejected with GATE__TV_APPT_HAS_NO_TRANS, even though the original
		// create was accepted.
		updateAppointmentWithErrorMessage(updateTruckVisitAppt, dateWithTime, reqtime, RoadPropertyKeys.GATE__TV_APPT_HAS_NO_TRANS);
		endHibernate();
	}

	public void testAssociateAppointmentAlreadyAssociatedToDiffTVAppt() throws Exception {
		// The key is unique to each test (16691 to 16696). It selects the message files and names
		// the containers, so the tests do not share data.
		Long key = 16691L;
		String id = String.valueOf(key);
		String ctrId = "APPT" + key + ".1";

		//Clean up Units that could exists for the last test
		startHibernateWithUser(getUserContext());
		clearAllUnits(ctrId);
		endHibernate();
		//Clean up GateApppointment
		clearGateAppointments(key);
		//Clean up TruckVisit Appointment
		clearTruckVisitAppointments(key);
		
		startHibernateWithUser(getUserContext());
		LineOperator line = LineOperator.findOrCreateLineOperator("MSC");
		assertNotNull(line);
		TruckDriver driver = createDriver(id, id, id, id);
		assertNotNull(driver);
		EquipType.findOrCreateEquipType("2200");
		endHibernate();

		//Setup gate task so that we can easily test
		TestGateAppoinmentConfigHandler apptHandler = new TestGateAppoinmentConfigHandler(TruckerFriendlyTranSubTypeEnum.DOM);

		// Only these gate tasks run for DOM appointments in this test, which keeps the create path
		// predictable.
		apptHandler.includeTaskForAppointment("CreateNewContainer").
				includeTaskForAppointment("CreateContainerPreadvisedVisit");
		// Set requested date with time 
		Date dateWithTime = this.getRequestedDateWithTime(1);
		//truncate onlt concerned with time part of date

		String dateStr = XmlUtil.format(dateWithTime);
		// Keeps everything from index 11 on, so it assumes the formatted value starts with an
		// 11-character date prefix. A shorter string throws StringIndexOutOfBoundsException.
		String reqtime = dateStr.substring(11);

		//*********** SA Appointment xml messages start here.***************************************//
		//Test create appointment with tv_apptNbr
		startHibernateWithUser(getUserContext());
		String createAppointment = getMessageXml(key, "create-appointment-1");
		Long apptKey = getAppointmentNbr(submitAppointmentWithTime(createAppointment, dateWithTime, reqtime));
		assertNotNull(apptKey);
		GateAppointment appointment1 = GateAppointment.findGateAppointment(apptKey);
		assertNotNull(appointment1);

		//Test create truck visit appointment with tv_apptNbr
		startHibernateWithUser(getUserContext());
		String truckVisitAppt1XML = getMessageXml(key, "create-tv-appointment-1");
		// The gate appointment created above is expected to be linked automatically to this truck
		// visit appointment through the shared tv_apptNbr.
		Long tvApptKey = getTruckVisitAppointmentNbr(submitTruckVisitAppointment(truckVisitAppt1XML, dateWithTime, reqtime));
		assertNotNull(tvApptKey);
		TruckVisitAppointment tvAppt = TruckVisitAppointment.findTruckVisitAppointment(tvApptKey);
		assertNotNull(tvAppt);
		assertEquals("Appointment State should be in CREATED state", AppointmentStateEnum.CREATED, tvAppt.getApptState());
		Set gApptSet = tvAppt.getTvapptGateApptSet();
		assertNotNull(gApptSet);
		// The gate appointment is fetched again in this session so the set membership check
		// compares against a current instance.
		appointment1 = getGateAppointment(apptKey);
		assertEquals("One appointments should be associated to truck visit appointment", 1, gApptSet.size());
		assertTrue(gApptSet.contains(appointment1));
		endHibernate();

		//Test create another truck visit appointment with tv_appt_nbr
		startHibernateWithUser(getUserContext());
		String truckVisitAppt2XML = getMessageXml(key, "create-tv-appointment-2");
		// A second truck visit appointment with the same tv_appt_nbr must take over the gate
		// appointment already linked to the first one.
		Long tvApptKey2 = getTruckVisitAppointmentNbr(submitTruckVisitAppointment(truckVisitAppt2XML, dateWithTime, reqtime));
		TruckVisitAppointment tvAppt2 = TruckVisitAppointment.findTruckVisitAppointment(tvApptKey2);
		assertNotNull(tvAppt2);
		gApptSet = tvAppt2.getTvapptGateApptSet();
		assertNotNull(gApptSet);
		appointment1 = getGateAppointment(apptKey);
		// The set holds exactly the one appointment, so the association moved to the second truck
		// visit appointment rather than being copied.
		assertEquals("One appointments should be associated to truck visit appointment", 1, gApptSet.size());
		assertTrue(gApptSet.contains(appointment1));
		endHibernate();
	}

	public void testRejectDeliverOOGQuota() throws Exception {
		Long key = 16692L;
		String ctrNbr = getCtrId(key, 1);
		String ctrNbr2 = getCtrId(key, 2);
		String[] ctrNbrs = { ctrNbr, ctrNbr2 };

		//Clean up Units that could exists for the last test
		startHibernateWithUser(getUserContext());
		clearAllUnits(ctrNbrs);
		endHibernate();
		//Clean up GateApppointment
		clearGateAppointments(key);
		//Clean up TruckVisit Appointment
		clearTruckVisitAppointments(key);

		// The quota is overwritten with 1 in the setup session and must be put back in the finally
		// block below. Otherwise later tests on the same gate would see a quota of 1. The saved
		// value may be null, and writing null back restores that state too.
		Long initialDlvOOGValue = null;
		Long ruleGkey = null;
		AppointmentQuotaRule rule = null;
		startHibernateWithUser(getUserContext());
		// fail() throws an error, not an Exception, so it escapes these catch blocks. A setup
		// failure therefore skips endHibernate and never reaches the restore block below.
		try {
			AppointmentQuotaRuleSet ruleSet = AppointmentQuotaRuleSet.findRulesetForGate(_gate.getGateGkey());
			rule = AppointmentQuotaRule.findAppointmentQuotaRuleById(ruleSet.getArulesetGkey(), "BASEAPPTRULE1");
			ruleGkey = rule.getAruleGkey();
			initialDlvOOGValue = rule.getAruleDlvOogQuota();
			// With the delivery OOG quota at 1, the first appointment below fills it and the
			// second must be rejected with ERROR_OOG_DELIVER_QUOTA_REACHED.
			rule.setAruleDlvOogQuota(1L);
			Container ctr = Container.findOrCreateContainer(ctrNbr, DataSourceEnum.TESTING);
			Container ctr2 = Container.findOrCreateContainer(ctrNbr2, DataSourceEnum.TESTING);
			createYardUnit("testRejectDeliverOOGQuota", null, ctrNbr, "2200", UnitCategoryEnum.IMPORT, FreightKindEnum.FCL);
			createYardUnit("testRejectDeliverOOGQuota", null, ctrNbr2, "2200", UnitCategoryEnum.IMPORT, FreightKindEnum.FCL);

			UnitFinder uf = (UnitFinder) Roastery.getBean("unitFinder");
			Unit unit = uf.findAttachedUnit(ContextHelper.getThreadComplex(), ctr);
			// Both units get OOG values, so each delivery appointment counts against the OOG
			// quota.
			unit.updateOog(5L, 6L, 7L, 8L, 0L);

			Unit unit2 = uf.findAttachedUnit(ContextHelper.getThreadComplex(), ctr2);
			unit2.updateOog(1L, 2L, 3L, 4L, 0L);
		} catch (BizViolation e) {
			fail("Exception encountered while reservation: " + e.getMessage());
		} catch (Exception ex) {
			fail("Exception encountered while reservation: " + ex.getMessage());
		}
		endHibernate();

		try {
			// Set requested date with time 
			Date dateWithTime = this.getRequestedDateWithTime(2);
			//truncate only concerned with time part of date

			String dateStr = XmlUtil.format(dateWithTime);
			String reqtime = dateStr.substring(11);

			//*********** SA Appointment xml messages start here.***************************************//
			//Test create appointment 1

			String createAppointment1 = getMessageXml(key, "create-appointment-1");
			// No assertion here; the first appointment only needs to use up the quota of 1.
			submitAppointmentWithTime(createAppointment1, dateWithTime, reqtime);

			//Test create appointment 2
			String createAppointment2 = getMessageXml(key, "create-appointment-2");
			submitAppointmentWithErrorMessage(createAppointment2, dateWithTime, reqtime, RoadApptsPropertyKeys.ERROR_OOG_DELIVER_QUOTA_REACHED);
		} finally {
			// Restore rules
			startHibernateWithUser(getUserContext());
			// The rule is loaded again by gkey in a fresh session because the instance read during
			// setup belongs to the earlier session.
			rule = (AppointmentQuotaRule) HibernateApi.getInstance().load(AppointmentQuotaRule.class, ruleGkey);
			rule.setAruleDlvOogQuota(initialDlvOOGValue);
			HibernateApi.getInstance().saveOrUpdate(rule);
			endHibernate();
		}
	}

	public void testRejectDeliverHazardQuota() throws Exception {
		Long key = 16693L;
		String ctrNbr = getCtrId(key, 1);
		String ctrNbr2 = getCtrId(key, 2);
		String[] ctrNbrs = { ctrNbr, ctrNbr2 };

		//Clean up Units that could exists for the last test
		startHibernateWithUser(getUserContext());
		clearAllUnits(ctrNbrs);
		endHibernate();
		//Clean up GateApppointment
		clearGateAppointments(key);
		//Clean up TruckVisit Appointment
		clearTruckVisitAppointments(key);

		Long initialDlvHazValue = null;
		Long ruleGkey = null;
		AppointmentQuotaRule rule = null;

		startHibernateWithUser(getUserContext());
		try {
			AppointmentQuotaRuleSet ruleSet = AppointmentQuotaRuleSet.findRulesetForGate(_gate.getGateGkey());
			rule = AppointmentQuotaRule.findAppointmentQuotaRuleById(ruleSet.getArulesetGkey(), "BASEAPPTRULE1");
			ruleGkey = rule.getAruleGkey();
			initialDlvHazValue = rule.getAruleDlvHazQuota();
			// With the delivery hazard quota at 1, only the first of the two hazardous deliveries
			// fits.
			rule.setAruleDlvHazQuota(1L);
			Container ctr = Container.findOrCreateContainer(ctrNbr, DataSourceEnum.TESTING);
			Container ctr2 = Container.findOrCreateContainer(ctrNbr2, DataSourceEnum.TESTING);
			createYardUnit("testRejectDeliverHazardQuota", null, ctrNbr, "2200", UnitCategoryEnum.IMPORT, FreightKindEnum.FCL);
			createYardUnit("testRejectDeliverHazardQuota", null, ctrNbr2, "2200", UnitCategoryEnum.IMPORT, FreightKindEnum.FCL);

			// Each unit gets its own Hazards entity, carrying the same IMDG 4.1 item, rather than
			// sharing one instance. This makes both units hazardous for the quota count.
			Hazards hazards = Hazards.createHazardsEntity();
			hazards.addHazardItem(ImdgClass.IMDG_41, "1432");
			UnitFinder uf = (UnitFinder) Roastery.getBean("unitFinder");
			Unit unit = uf.findAttachedUnit(ContextHelper.getThreadComplex(), ctr);
			unit.attachHazards(hazards);

			hazards = Hazards.createHazardsEntity();
			hazards.addHazardItem(ImdgClass.IMDG_41, "1432");
			Unit unit2 = uf.findAttachedUnit(ContextHelper.getThreadComplex(), ctr2);
			unit2.attachHazards(hazards);

		} catch (BizViolation e) {
			fail("Exception encountered while reservation: " + e.getMessage());
		} catch (Exception ex) {
			fail("Exception encountered while reservation: " + ex.getMessage());
		}
		endHibernate();

		try {
			// Set requested date with time 
			Date dateWithTime = this.getRequestedDateWithTime(2);
			//truncate onlt concerned with time part of date

			String dateStr = XmlUtil.format(dateWithTime);
			String reqtime = dateStr.substring(11);

			//*********** SA Appointment xml messages start here.***************************************//
			//Test create appointment 1

			String createAppointment1 = getMessageXml(key, "create-appointment-1");
			submitAppointmentWithTime(createAppointment1, dateWithTime, reqtime);
			//Test create appointment 2
			String createAppointment2 = getMessageXml(key, "create-appointment-2");
			submitAppointmentWithErrorMessage(createAppointment2, dateWithTime, reqtime, RoadApptsPropertyKeys.ERROR_HZRD_DELIVER_QUOTA_REACHED);

		} finally {
			// Restore rules
			startHibernateWithUser(getUserContext());
			rule = (AppointmentQuotaRule) HibernateApi.getInstance().load(AppointmentQuotaRule.class, ruleGkey);
			rule.setAruleDlvHazQuota(initialDlvHazValue);
			HibernateApi.getInstance().saveOrUpdate(rule);
			endHibernate();
		}
	}

	public void testRejectDeliver20Quota() throws Exception {
		Long key = 16694L;
		String ctrNbr = getCtrId(key, 1);
		String ctrNbr2 = getCtrId(key, 2);
		String[] ctrNbrs = { ctrNbr, ctrNbr2 };

		//Clean up Units that could exists for the last test
		startHibernateWithUser(getUserContext());
		clearAllUnits(ctrNbrs);
		endHibernate();
		//Clean up GateApppointment
		clearGateAppointments(key);
		//Clean up TruckVisit Appointment
		clearTruckVisitAppointments(key);

		Long initialDlv20Value = null;
		AppointmentQuotaRule rule = null;
		Long ruleGkey = null;
		startHibernateWithUser(getUserContext());
		try {
			AppointmentQuotaRuleSet ruleSet = AppointmentQuotaRuleSet.findRulesetForGate(_gate.getGateGkey());
			rule = AppointmentQuotaRule.findAppointmentQuotaRuleById(ruleSet.getArulesetGkey(), "BASEAPPTRULE1");
			ruleGkey = rule.getAruleGkey();
			initialDlv20Value = rule.getAruleDlv20Quota();
			// A delivery 20 quota of 1 lets the first appointment for these 2200 units through and
			// rejects the second.
			rule.setAruleDlv20Quota(1L);

			// Line operator for MSC line
			LineOperator line = LineOperator.findOrCreateLineOperator("MSC");
			createBooking(key, line);
			Container.findOrCreateContainer(ctrNbr, DataSourceEnum.TESTING);
			Container.findOrCreateContainer(ctrNbr2, DataSourceEnum.TESTING);
			createYardUnit("testRejectDeliver20Quota", key, ctrNbr, "2200", UnitCategoryEnum.IMPORT, FreightKindEnum.FCL);
			createYardUnit("testRejectDeliver20Quota", key, ctrNbr2, "2200", UnitCategoryEnum.IMPORT, FreightKindEnum.FCL);
		} catch (BizViolation e) {
			fail("Exception encountered while reservation: " + e.getMessage());
		} catch (Exception ex) {
			fail("Exception encountered while reservation: " + ex.getMessage());
		}
		endHibernate();

		try {
			// Set requested date with time 
			Date dateWithTime = getRequestedDateWithTime(3);
			//truncate onlt concerned with time part of date

			String dateStr = XmlUtil.format(dateWithTime);
			String reqtime = dateStr.substring(11);

			//*********** SA Appointment xml messages start here.***************************************//
			//Test create appointment 1

			String createAppointment1 = getMessageXml(key, "create-appointment-1");
			// The first appointment uses up the quota; the second one must then be refused.
			submitAppointmentWithTime(createAppointment1, dateWithTime, reqtime);
			//Test create appointment 2
			String createAppointment2 = getMessageXml(key, "create-appointment-2");
			submitAppointmentWithErrorMessage(createAppointment2, dateWithTime, reqtime, RoadApptsPropertyKeys.ERROR_20_DELIVER_QUOTA_REACHED);
		} finally {
			// Restore rules
			startHibernateWithUser(getUserContext());
			rule = (AppointmentQuotaRule) HibernateApi.getInstance().load(AppointmentQuotaRule.class, ruleGkey);
			rule.setAruleDlv20Quota(initialDlv20Value);
			HibernateApi.getInstance().saveOrUpdate(rule);
			endHibernate();
		}
	}

	public void testRejectDeliver20QuotaWhileUpdating() throws Exception {
		Long key = 16695L;
		String ctrNbr = getCtrId(key, 1);
		String ctrNbr2 = getCtrId(key, 2);
		String[] ctrNbrs = { ctrNbr, ctrNbr2 };

		//Clean up Units that could exists for the last test
		startHibernateWithUser(getUserContext());
		clearAllUnits(ctrNbrs);
		endHibernate();
		//Clean up GateApppointment
		clearGateAppointments(key);
		//Clean up TruckVisit Appointment
		clearTruckVisitAppointments(key);

		Long initialDlv20Value = null;
		Long ruleGkey = null;
		AppointmentQuotaRule rule = null;
		startHibernateWithUser(getUserContext());
		try {
			AppointmentQuotaRuleSet ruleSet = AppointmentQuotaRuleSet.findRulesetForGate(_gate.getGateGkey());
			rule = AppointmentQuotaRule.findAppointmentQuotaRuleById(ruleSet.getArulesetGkey(), "BASEAPPTRULE1");
			ruleGkey = rule.getAruleGkey();
			initialDlv20Value = rule.getAruleDlv20Quota();
			// With the quota at 1, the update below must fail with ERROR_20_DELIVER_QUOTA_REACHED.
			rule.setAruleDlv20Quota(1L);
			// Line operator for MSC line
			LineOperator line = LineOperator.findOrCreateLineOperator("MSC");
			createRailOrder(key, line);
			Container.findOrCreateContainer(ctrNbr, DataSourceEnum.TESTING);
			Container.findOrCreateContainer(ctrNbr2, DataSourceEnum.TESTING);
			UnitFacilityVisit ufv1 = createYardUnit("testRejectDeliver20Quota", key, ctrNbr, "2200", UnitCategoryEnum.STORAGE, FreightKindEnum.MTY);
			UnitFacilityVisit ufv2 = createYardUnit("testRejectDeliver20Quota", key, ctrNbr2, "2200", UnitCategoryEnum.STORAGE, FreightKindEnum.MTY);
			// Both empties are set to the same line operator as the rail order created above.
			ufv1.getUfvUnit().getUnitPrimaryUe().getUeEquipmentState().upgradeEquipmentOperator(line, DataSourceEnum.TESTING);
			ufv2.getUfvUnit().getUnitPrimaryUe().getUeEquipmentState().upgradeEquipmentOperator(line, DataSourceEnum.TESTING);

		} catch (BizViolation e) {
			fail("Exception encountered while reservation: " + e.getMessage());
		} catch (Exception ex) {
			fail("Exception encountered while reservation: " + ex.getMessage());
		}
		endHibernate();

		try {
			// Set requested date with time 
			Date dateWithTime = getRequestedDateWithTime(4);
			//truncate onlt concerned with time part of date

			String dateStr = XmlUtil.format(dateWithTime);
			String reqtime = dateStr.substring(11);

			//*********** SA Appointment xml messages start here.***************************************//
			//Test create appointments one is to be updated into other
			String createAppointment1 = getMessageXml(key, "create-appointment-1");
			// Both creates are expected to succeed; only the update that follows must hit the
			// quota.
			Long apptNbr1 = getAppointmentNbr(submitAppointmentWithTime(createAppointment1, dateWithTime, reqtime));

			String createAppointment2 = getMessageXml(key, "create-appointment-2");
			Long apptNbr2 = getAppointmentNbr(submitAppointmentWithTime(createAppointment2, dateWithTime, reqtime));

			String updateAppt = getMessageXml(key, "update-appointment");
			// Only the first %apptNbr% placeholder is replaced, so the update message is aimed at
			// the second appointment.
			updateAppt = updateAppt.replaceFirst("%apptNbr%", String.valueOf(apptNbr2));
			updateAppointmentWithErrorMessage(updateAppt, dateWithTime, reqtime, RoadApptsPropertyKeys.ERROR_20_DELIVER_QUOTA_REACHED);

			startHibernateWithUser(getUserContext());
			// After the update is rejected, appointment 1 must still point at the order whose
			// number is the test key.
			GateAppointment gappt1 = GateAppointment.findGateAppointment(apptNbr1, Boolean.TRUE);
			assertNotNull("Appointment 1 Order", gappt1.getGapptOrder());
			assertEquals("Appointment 1 Order #", String.valueOf(key), gappt1.getGapptOrder().getEqboNbr());
			endHibernate();

		} finally {
			// Restore rules
			startHibernateWithUser(getUserContext());
			rule = (AppointmentQuotaRule) HibernateApi.getInstance().load(AppointmentQuotaRule.class, ruleGkey);
			rule.setAruleDlv20Quota(initialDlv20Value);
			HibernateApi.getInstance().saveOrUpdate(rule);
			endHibernate();
		}
	}

	public void testUpdateCtrNbrForDI() throws Exception {
		Long key = 16696L ;
		String ctrNbr = getCtrId(key, 1);
		String[] ctrIds = { ctrNbr };

		//Clean up Units that could exists for the last test
		startHibernateWithUser(getUserContext());
		clearAllUnits(ctrIds);
		endHibernate();
		//Clean up GateApppointment
		clearGateAppointments(key);
		//Clean up TruckVisit Appointment
		clearTruckVisitAppointments(key);
		
		startHibernateAtYard1111();
		try {
			// Line operator for MSC line
			LineOperator line = LineOperator.findOrCreateLineOperator("MSC");
			Container ctr = Container.findOrCreateContainer(ctrNbr, DataSourceEnum.TESTING);
			createYardUnit("testUpdateCtrNbrForDI", null, ctrNbr, "2200", UnitCategoryEnum.IMPORT, FreightKindEnum.FCL);

			UnitFinder uf = (UnitFinder) Roastery.getBean("unitFinder");
			Unit unit = uf.findAttachedUnit(ContextHelper.getThreadComplex(), ctr);
			// The unit is given the line operator used by the PUI appointment message.
			unit.setFieldValue(InventoryField.UNIT_LINE_OPERATOR, line);

			UnitManager bean = (UnitManager) Roastery.getBean("unitManager");
		} catch (BizViolation e) {
			fail("Exception encountered while reservation: " + e.getMessage());
		} catch (Exception ex) {
			fail("Exception encountered while reservation: " + ex.getMessage());
		}
		endHibernate();

		//Setup gate task so that we can easily test
		new TestGateAppoinmentConfigHandler(TruckerFriendlyTranSubTypeEnum.PUI);

		// Set requested date with time 
		Date dateWithTime = this.getRequestedDateWithTime(1);
		//truncate onlt concerned with time part of date

		String dateStr = XmlUtil.format(dateWithTime);
		String reqtime = dateStr.substring(11);

		//*********** Create SA Appointment
		startHibernateWithUser(getUserContext());
		//Test create appointment with matching PUI_ctr_Nbr
		String createAppointment = getMessageXml(key, "create-appointment");
		// The create message carries a container number that matches the yard unit, so the
		// appointment must come back with that unit attached.
		Long apptKey = getAppointmentNbr(submitAppointmentWithTime(createAppointment, dateWithTime, reqtime));
		assertNotNull(apptKey);
		GateAppointment appointment1 = getGateAppointment(apptKey);
		Unit unit = appointment1.getGapptUnit();
		assertNotNull(unit);
		endHibernate();

		//update SA Appointment with no PUI_ctr_nbr 
		startHibernateWithUser(getUserContext());
		String updateAppt = getMessageXml(key, "update-appointment");
		// The update message has no container number, so the appointment's unit is expected to be
		// cleared.
		apptKey = getAppointmentNbr(updateAppointment(updateAppt, dateWithTime, reqtime));
		appointment1 = getGateAppointment(apptKey);
		unit = appointment1.getGapptUnit();
		assertNull(unit);
		endHibernate();
	}

	/**
	 * Test appointment rejection in PUI for yard block quota being exceeded
	 */
	public void testRejectApptQuotaForYardBlockExceededForPUI() {
		Long testKey = 16697L;
		String testId = String.valueOf(testKey);
		String ctrId1 = "APPT" + testKey + ".1";
		String ctrId2 = "APPT" + testKey + ".2";
		// This stays null until the block quota is saved, so the finally block deletes a quota
		// only when this run created one.
		Long yrdBlkGkey = null;
		String yardPos = "DB90";

		// Units left from an earlier run are cleared before appointments, in a separate session.
		startHibernateWithUser(getUserContext());
		clearAllUnits(ctrId1);
		clearAllUnits(ctrId2);
		endHibernate();

		clearGateAppointments(testKey);
		try {
			startHibernateWithUser(getUserContext());

			AppointmentQuotaRuleSet ruleSet = AppointmentQuotaRuleSet.findAppointmentQuotaRuleSetById("BASEAPPTRULESET");
			assertNotNull(ruleSet);
			final Long ruleSetGkey = ruleSet.getArulesetGkey();
			AppointmentQuotaRule rule = AppointmentQuotaRule.findAppointmentQuotaRuleById(ruleSetGkey, "BASEAPPTRULE1");
			assertNotNull(rule);

			AbstractBin yardBinModel = getYrd1111().getYrdBinModel();
			IArgoYardUtils argoYardUtils = (IArgoYardUtils)Roastery.getBean("argoYardUtils");
			AbstractBin yardStack = argoYardUtils.findYardStackFromPositionId(yardBinModel, yardPos);
			assertNotNull("Yard Stack is null", yardStack);
			// The quota is attached to the stack's ancestor at bin level 2, and both units are
			// moved into this one stack, so both appointments count against the same block.
			AbstractBin yardBlockBin = yardStack != null ? yardStack.findAncestorBinAtLevel(2L) : null;
			assertNotNull(yardBlockBin);

			GateApptYardBlockQuota yrdBlockQuota = new GateApptYardBlockQuota();
			yrdBlockQuota.setGapptybqQuotaRule(rule);
			yrdBlockQuota.setGapptybqYrdBlock(yardBlockBin);
			yrdBlockQuota.setGapptybqYardBlockName(yardBlockBin.getAbnName());
			// With an allotment of 1, the first appointment fills the block and the second one
			// must be rejected.
			yrdBlockQuota.setGapptybqQuota(1L); // YB allotment is 1 unit
			_hibernateApi.save(yrdBlockQuota);
			yrdBlkGkey = yrdBlockQuota.getGapptybqGkey();

			// Both units are empty imports of the same type, so both qualify for a PUI
			// appointment.
			createYardUnit("testRejectApptQuotaForYardBlockExceeded", null, ctrId1,
			               "2200", UnitCategoryEnum.IMPORT, FreightKindEnum.MTY);
			createYardUnit("testRejectApptQuotaForYardBlockExceeded", null, ctrId2,
			               "2200", UnitCategoryEnum.IMPORT, FreightKindEnum.MTY);

			endHibernate();

			// Move the units to the chosen yard and position

			startHibernateAtYard1111();
			UnitFacilityVisit ufv = reloadUfvById(ctrId1);
			assertNotNull(ufv);
			Serializable ufvGkey1 = ufv.getUfvGkey();
			ufv = reloadUfvById(ctrId2);
			assertNotNull(ufv);
			Serializable ufvGkey2 = ufv.getUfvGkey();
			endHibernate();

			// The units are moved after the earlier session has ended, in a separate step per
			// unit, so the yard position is stored before any appointment is checked against the
			// block.
			recordYardMove(ctrId1, ufvGkey1, yardPos);
			recordYardMove(ctrId2, ufvGkey2, yardPos);

			// The handler enables the quota rejection task for PUI appointments before any message
			// is submitted.
			TestGateAppoinmentConfigHandler apptHandler = new TestGateAppoinmentConfigHandler(
					TruckerFriendlyTranSubTypeEnum.PUI);
			apptHandler
					.includeTaskForAppointment("RejectApptQuotaForYardBlockExceeded");

			Date date = getDate(2);
			Date dateWithTime = null;
			try {
				dateWithTime = getRequestedDateWithTime(1);
			} catch (ParseException e1) {
				LOGGER.error(e1);
			}
			String dateStr = XmlUtil.format(dateWithTime);

			// Keep only the time part for the web service
			String reqtime = dateStr.substring(11);

			// This loads the message fixtures for this test key, which getMessageXml reads from.
			getMessages(testId);
			// submit the first message
			startHibernateWithUser(getUserContext());
			String createAppointment1 = getMessageXml(testKey, "create-appointment-1");
			Long apptNbr = getAppointmentNbr(submitAppointmentWithTime(createAppointment1, date, reqtime));
			assertNotNull(apptNbr);

			GateAppointment appt = getGateAppointment(apptNbr);
			// The appointment must be tied to the yard unit, or it would not count against the
			// unit's yard block.
			assertNotNull(appt.getGapptUnit());
			endHibernate();

			// submit the second message
			startHibernateWithUser(getUserContext());
			String createAppointment2 = getMessageXml(testKey, "create-appointment-2");
			// Expect error response due to exceeding the yard block quota
			submitAppointmentWithErrorMessage(createAppointment2, date, reqtime,
			                                  RoadApptsPropertyKeys.YARD_BLOCK_QUOTA_REACHED);
			endHibernate();
		} finally {
			// Only the quota row is removed here. Units and appointments for this key are cleared
			// at the start of the next run.
			if (yrdBlkGkey != null) {
				startHibernateAtYard1111();
				GateApptYardBlockQuota quota = (GateApptYardBlockQuota) HibernateApi.getInstance().load(
						GateApptYardBlockQuota.class, yrdBlkGkey);
				ArgoUtils.carefulDelete(quota);
				endHibernate();
			}
		}
	}

	/**
	 * Test appointment rejection in PUI for yard block quota being exceeded
	 */
	public void testRejectApptQuotaForYardBlockExceededForUsers() {
		Long testKey = 14059L;
		String testId = String.valueOf(testKey);
		String ctrId1 = "APPT" + testKey + ".1";
		String ctrId2 = "APPT" + testKey + ".2";
		// The values are held in one-element arrays because the session lambdas below can only
		// capture effectively final locals but must set them.
		final Long[] yrdBlkGkey = {null};
		String yardPos = "DB90";
		String user1 = "USER12";
		String user2 = "USER22";

		sessionForYard1111().invokeRunnable(() -> {
				clearAllUnits(ctrId1);
				clearAllUnits(ctrId2);
		}).throwIfError();
		
		clearGateAppointments(testKey);
		try {
			sessionForYard1111().invokeRunnable(() -> {

				AppointmentQuotaRuleSet ruleSet = AppointmentQuotaRuleSet.findAppointmentQuotaRuleSetById("BASEAPPTRULESET");
				assertNotNull(ruleSet);
				final Long ruleSetGkey = ruleSet.getArulesetGkey();
				AppointmentQuotaRule rule = AppointmentQuotaRule.findAppointmentQuotaRuleById(ruleSetGkey, "BASEAPPTRULE1");
				assertNotNull(rule);
				// The rule total of 6 is above the two requests made here, so the expected
				// rejection comes from the block allotment of 1.
				rule.setAruleTotalQuota(6L);

				AbstractBin yardBinModel = getYrd1111().getYrdBinModel();
				IArgoYardUtils argoYardUtils = (IArgoYardUtils)Roastery.getBean("argoYardUtils");
				AbstractBin yardStack = argoYardUtils.findYardStackFromPositionId(yardBinModel, yardPos);
				assertNotNull("Yard Stack is null", yardStack);
				AbstractBin yardBlockBin = yardStack != null ? yardStack.findAncestorBinAtLevel(2L) : null;
				assertNotNull(yardBlockBin);

				GateApptYardBlockQuota yrdBlockQuota = new GateApptYardBlockQuota();
				yrdBlockQuota.setGapptybqQuotaRule(rule);
				yrdBlockQuota.setGapptybqYrdBlock(yardBlockBin);
				yrdBlockQuota.setGapptybqYardBlockName(yardBlockBin.getAbnName());
				yrdBlockQuota.setGapptybqQuota(1L); // YB allotment is 1 unit
				_hibernateApi.save(yrdBlockQuota);
				yrdBlkGkey[0] = yrdBlockQuota.getGapptybqGkey();

				createYardUnit("testRejectApptQuotaForYardBlockExceeded", null, ctrId1,
				               "2200", UnitCategoryEnum.IMPORT, FreightKindEnum.MTY);
				createYardUnit("testRejectApptQuotaForYardBlockExceeded", null, ctrId2,
				               "2200", UnitCategoryEnum.IMPORT, FreightKindEnum.MTY);
			}).throwIfError();

			final Serializable[] ufvGkey1 = new Serializable[1];
			final Serializable[] ufvGkey2 = new Serializable[1];

			sessionForYard1111().invokeRunnable(() -> {
				UnitFacilityVisit ufv = reloadUfvById(ctrId1);
				assertNotNull(ufv);
				ufvGkey1[0] = ufv.getUfvGkey();
				ufv = reloadUfvById(ctrId2);
				assertNotNull(ufv);
				ufvGkey2[0] = ufv.getUfvGkey();
			}).throwIfError();

			recordYardMove(ctrId1, ufvGkey1[0], yardPos);
			recordYardMove(ctrId2, ufvGkey2[0], yardPos);

			TestGateAppoinmentConfigHandler apptHandler = new TestGateAppoinmentConfigHandler(
					TruckerFriendlyTranSubTypeEnum.PUI);
			apptHandler
					.includeTaskForAppointment("RejectApptQuotaForYardBlockExceeded");

			Date date = getDate(2);
			Date dateWithTime = null;
			try {
				dateWithTime = getRequestedDateWithTime(1);
			} catch (ParseException e1) {
				LOGGER.error(e1);
			}
			String dateStr = XmlUtil.format(dateWithTime);

			// Keep only the time part for the web service
			final String reqtime = dateStr.substring(11);

			final GateAppointment[] appt = new GateAppointment[1];
			getMessages(testId);
			// submit the first message
			final Long[] apptNbr = new Long[2];
			// The two users belong to different trucking companies, and the second request is
			// still rejected, so the block quota is counted across companies.
			final UserContext[] userContext = {null, null};
			final Serializable[] roleGkey = {null};
			final TruckingCompany[] company = {null, null};

			sessionForYard1111().invokeRunnable(() -> {
				company[0] = TruckingCompany.findOrCreateTruckingCompany("ATOC1");
				assertNotNull("Trucking company atoc should not be null", company[0]);
				company[1] = TruckingCompany.findOrCreateTruckingCompany("GTOC1");
				assertNotNull("Trucking company gtoc should not be null", company[1]);
			}).throwIfError();
			roleGkey[0] = createRoleAndPrivilegs("REGISTER",
												 new IPrivilege[]{ArgoPrivs.APPOINTMENT_ADD, ArgoPrivs.APPOINTMENT_DELETE, ArgoPrivs.APPOINTMENT_EDIT, ArgoPrivs.APPOINTMENT_VIEW});
			assertNotNull("Role should not be null", roleGkey[0]);
			userContext[0] = createUser(user1, roleGkey[0], company[0]);
			userContext[1] = createUser(user2, roleGkey[0], company[1]);

			// This checks that both users exist and are linked to a company before any appointment
			// is submitted under them.
			sessionForYard1111().invokeRunnable(() -> {
				ArgoUser user = ArgoUser.findArgoUser(user1);
				assertNotNull("User1 should not be null", user);
				assertNotNull("Company should not be null", user.getArgouserCompanyBizUnit());
				user = ArgoUser.findArgoUser(user2);
				assertNotNull("User2 should not be null", user);
				assertNotNull("Company should not be null", user.getArgouserCompanyBizUnit());
			}).throwIfError();

			// The session is opened with this user's context and the user is also set explicitly,
			// so the appointment is created as that user.
			sessionForYard1111(userContext[0]).invokeRunnable(() -> {
				setUser(userContext[0]);
				// setup the first message
				String createAppointment1 = getMessageXml(testKey, "create-appointment-1");
				apptNbr[0] = getAppointmentNbr(submitAppointmentWithTime(createAppointment1, date, reqtime));
				assertNotNull(apptNbr[0]);

				appt[0] = getGateAppointment(apptNbr[0]);
				assertNotNull(appt[0].getGapptUnit());
			}).throwIfError();

			sessionForYard1111(userContext[1]).invokeRunnable(() -> {

				setUser(userContext[1]);
				// setup the second message
				String createAppointment2 = getMessageXml(testKey, "create-appointment-2");
				// Expect error response due to exceeding the yard block quota
				submitAppointmentWithErrorMessage(createAppointment2, date, reqtime,
				                                  RoadApptsPropertyKeys.YARD_BLOCK_QUOTA_REACHED);
			}).throwIfError();
		
		} finally {
			if (yrdBlkGkey[0] != null) {
				sessionForYard1111().invokeRunnable(() -> {
					GateApptYardBlockQuota quota = (GateApptYardBlockQuota) HibernateApi.getInstance().load(
							GateApptYardBlockQuota.class, yrdBlkGkey[0]);
					ArgoUtils.carefulDelete(quota);
				}).throwIfError();
			}
		}
	}

	/**
	 * Expects the appointment request to be rejected because its transaction type is not
	 * supported.
	 */
	public void testUnknownTransactionType() throws Exception {
		Long testKey = getTestKey(99);
		String[] ctrIds = getCtrIds(testKey, 1);

		clearGateAppointments(testKey);
		startHibernateWithUser(getUserContext());
		clearAllUnits(ctrIds);
		endHibernate();

		try {

			//register an appointment
			startHibernateWithUser(getUserContext());
			// The instance is not kept. Only the constructor's effect is needed.
			new TestGateAppoinmentConfigHandler(
					TruckerFriendlyTranSubTypeEnum.PUI);
			Date dateWithTime = getRequestedDateWithTime(1);
			String dateStr = XmlUtil.format(dateWithTime);
			// Keep only the time part for the web service
			String reqtime = dateStr.substring(11);
			String createAppointment = getMessageXml(testKey, "create-appointment");
			submitAppointmentWithErrorMessage(createAppointment, dateWithTime, reqtime, RoadPropertyKeys.GATE__UNSUPPORTED_TRANSACTION_TYPE);
			endHibernate();
		}
		finally {
			// The cleanup repeats the setup cleanup, so this key leaves no appointments or units
			// behind.
			clearGateAppointments(testKey);
			startHibernateWithUser(getUserContext());
			clearAllUnits(ctrIds);
			endHibernate();
		}
	}
	
	/**
	 * Tests correct integration of the eqId field setup in Appointment>Container via SubmitTransaction web service
	 * This test case is specifically used for "OK" transactions
	 */
	@SuppressWarnings("unchecked")
	public void testMissingCtrIdInApptIntegratedIntoOkTransactionFromSubmitTranApi() throws Exception {
		Long testKey = 14045L;
		int forTomorrow = 1;

		String ctrNbr = getCtrId(testKey, 1);

		// Clean up existing data first
		clearGateAppointments(testKey);
		startHibernateWithUser(getUserContext());
		clearExistingTransactions(testKey);
		clearExistingTruckVisit(testKey);
		endHibernate();

		// The truck visit date is tomorrow at 9:00, and the appointment time string is 9:30 on the
		// same day.
		Date dateWithTime = getDate(forTomorrow, 9, 0, 0, 0).getTime();
		Date apptDateWithTime = getDate(forTomorrow, 9, 30, 0, 0).getTime();
		String apptDateWithTimeStr = XmlUtil.format(apptDateWithTime);
		String apptTime = apptDateWithTimeStr.substring(11);

		// The appointment is created without a container id. The container number is supplied only
		// later, by the submit-transaction message.
		String createAppointment = getMessageXml(testKey, "create-appointment");
		Long apptNbr = getAppointmentNbr(submitAppointmentWithTime(createAppointment, dateWithTime, apptTime));
		assertNotNull(apptNbr);

		// Load the appointment
		startHibernateWithUser(getUserContext());
		// The result is discarded. This only checks that the appointment can be loaded.
		getGateAppointment(apptNbr);
		endHibernate();

		String createTruckVisit = getMessageXml(testKey, "create-truck-visit");
		Element eGateResponse = invokeBasicWSOk(getUserContext(), _scopeIds, createTruckVisit);
		assertEquals("gate-response", eGateResponse.getName());
		Element eCreateTruckVisitResponse = eGateResponse.getChild("create-truck-visit-response");
		assertNotNull("CreateTruckVisitResponse", eCreateTruckVisitResponse);

		String submitTransaction = getMessageXml(testKey, "submit-transaction");
		// These placeholders in the fixture are filled with the new appointment number and the
		// expected container id.
		submitTransaction = submitTransaction.replace("%apptNbr%", apptNbr.toString());
		submitTransaction = submitTransaction.replace("%ctrNbr%", ctrNbr);

		eGateResponse = invokeBasicWSOk(getUserContext(), _scopeIds, submitTransaction);
		assertEquals("gate-response", eGateResponse.getName());
		Element eSubmitTransactionResponse = eGateResponse.getChild("submit-transaction-response");
		assertNotNull("SubmitTransactionResponse", eSubmitTransactionResponse);
		Element eTruckTransactions = eSubmitTransactionResponse.getChild("truck-transactions");
		assertNotNull("truck-transactions", eTruckTransactions);
		Element eTruckTransaction = eTruckTransactions.getChild("truck-transaction");
		assertNotNull("truck-transaction", eTruckTransaction);
		String tranStatus = eTruckTransaction.getAttribute("status").getValue();
		assertEquals(tranStatus, "OK");
		Element eContainer = eTruckTransaction.getChild("container");
		assertNotNull("container", eContainer);
		// The eqid returned on the transaction must equal the id sent with the transaction, which
		// shows it was merged into the appointment's container.
		String tranCtrNbr = eContainer.getAttribute("eqid").getValue();
		assertTrue("Container nbr is integrated into OK transaction", ctrNbr.equals(tranCtrNbr));
	}

	/**
	 * Tests correct integration of the eqId field setup in Appointment>Container via SubmitTransaction web service
	 * This test case is specifically used for "TROUBLE" transactions
	 */
	@SuppressWarnings("unchecked")
	public void testMissingCtrIdInApptIntegratedIntoTroubleTransactionFromSubmitTranApi() throws Exception {
		Long testKey = 14046L;
		int forTomorrow = 1;

		String ctrNbr = getCtrId(testKey, 1);

		// Clean up existing data first
		clearGateAppointments(testKey);
		startHibernateWithUser(getUserContext());
		clearExistingTransactions(testKey);
		clearExistingTruckVisit(testKey);
		endHibernate();

		Date dateWithTime = getDate(forTomorrow, 9, 0, 0, 0).getTime();
		Date apptDateWithTime = getDate(forTomorrow, 9, 30, 0, 0).getTime();
		String apptDateWithTimeStr = XmlUtil.format(apptDateWithTime);
		String apptTime = apptDateWithTimeStr.substring(11);

		String createAppointment = getMessageXml(testKey, "create-appointment");
		Long apptNbr = getAppointmentNbr(submitAppointmentWithTime(createAppointment, dateWithTime, apptTime));
		assertNotNull(apptNbr);

		// Load the appointment
		startHibernateWithUser(getUserContext());
		getGateAppointment(apptNbr);
		endHibernate();

		String createTruckVisit = getMessageXml(testKey, "create-truck-visit");
		Element eGateResponse = invokeBasicWSOk(getUserContext(), _scopeIds, createTruckVisit);
		assertEquals("gate-response", eGateResponse.getName());
		Element eCreateTruckVisitResponse = eGateResponse.getChild("create-truck-visit-response");
		assertNotNull("CreateTruckVisitResponse", eCreateTruckVisitResponse);

		// Put the truck driver in a banned status so we're guaranteed to get a TROUBLE transaction on truck transaction submits
		startHibernateWithUser(getUserContext());
		// The test key is used for all three driver identifiers, and the driver is found or
		// created before being banned.
		TruckDriver trkDriver = TruckDriver.findOrCreate(testKey.toString(), testKey.toString(), testKey.toString(), null, null, null);
		trkDriver.setDriverStatus(DriverStatusEnum.BANNED);
		_hibernateApi.save(trkDriver);
		endHibernate();

		// Include the banned driver task in the gate so that we will get a TROUBLE transaction
		String inStageId = "InStage";
		String taskId = "RejectDriverBanned";
		startHibernateWithUser(getUserContext());
		// Adding the banned driver task to the in-stage for RE transactions turns the submitted
		// transaction into TROUBLE rather than OK.
		RoadTestUtils.includeTask(_gate, false, inStageId, TranSubTypeEnum.RE, taskId, (String[][]) null);
		endHibernate();

		String submitTransaction = getMessageXml(testKey, "submit-transaction");
		submitTransaction = submitTransaction.replace("%apptNbr%", apptNbr.toString());
		submitTransaction = submitTransaction.replace("%ctrNbr%", ctrNbr);

		eGateResponse = invokeBasicWSOk(getUserContext(), _scopeIds, submitTransaction);
		assertEquals("gate-response", eGateResponse.getName());
		Element eSubmitTransactionResponse = eGateResponse.getChild("submit-transaction-response");
		assertNotNull("SubmitTransactionResponse", eSubmitTransactionResponse);
		Element eTruckTransactions = eSubmitTransactionResponse.getChild("truck-transactions");
		assertNotNull("truck-transactions", eTruckTransactions);
		Element eTruckTransaction = eTruckTransactions.getChild("truck-transaction");
		assertNotNull("truck-transaction", eTruckTransaction);
		String tranStatus = eTruckTransaction.getAttribute("status").getValue();
		// The container id must be carried into the transaction even when its status is TROUBLE.
		assertEquals(tranStatus, "TROUBLE");
		Element eContainer = eTruckTransaction.getChild("container");
		assertNotNull("container", eContainer);
		String tranCtrNbr = eContainer.getAttribute("eqid").getValue();
		assertTrue("Container nbr is integrated into TROUBLE transaction", ctrNbr.equals(tranCtrNbr));
	}

    public void testMissingCtrIdsInApptsIntegratedIntoOkTransactionsFromSubmitMultiTranApi() throws Exception {
        // Missing container ids in the appointments are integrated into OK transactions.
        // Verifies that the container numbers passed to the Receive transactions
        // are integrated into the OK transactions returned.
        final Long testKey = 14047L;
        final String ctrNbr1 = getCtrId(testKey, 1); // this is for export container
        final String ctrNbr2 = getCtrId(testKey, 2); // this is for empty container
        final int forTomorrow = 1;

        clearGateAppointments(testKey);

        startHibernateWithUser(getUserContext());
        clearExistingTransactions(testKey);
        clearExistingTruckVisit(testKey);
        endHibernate();

        final Date dateWithTime1 = getDate(forTomorrow, 9, 0, 0, 0).getTime();
        final Date dateWithTime2 = getDate(forTomorrow, 9, 0, 0, 0).getTime();
        final Date apptDateWithTime1 = getDate(forTomorrow, 9, 30, 0, 0).getTime();
        final String apptDateWithTimeStr1 = XmlUtil.format(apptDateWithTime1);
        // Drops the first 11 characters, which in an XML date-time laid out as yyyy-MM-ddTHH:mm:ss
        // are the date and the 'T' separator. That leaves only the time of day, sent as the
        // appointment time, e.g. 09:30:00.
        final String apptTime1 = apptDateWithTimeStr1.substring(11);
        final Date apptDateWithTime2 = getDate(forTomorrow, 9, 30, 0, 0).getTime();
        final String apptDateWithTimeStr2 = XmlUtil.format(apptDateWithTime2);
        final String apptTime2 = apptDateWithTimeStr2.substring(11);

        // create-appointment1 for Receive export container(Cuscar)
        String createAppointment1 = getMessageXml(testKey, "create-appointment1");
        Long apptNbr1 = getAppointmentNbr(submitAppointmentWithTime(createAppointment1, dateWithTime1, apptTime1));
        assertNotNull(apptNbr1);

        // this removes RejectContainerRequired task from appointment stage for Receive transaction
        // this will create appointment for Receive empty container(Booking)
        final String apptStageId = "appointment";
        // This exclusion must run after appointment1 and before appointment2 is submitted.
        // Appointment1 is created with the task still configured, and the RM (empty receive)
        // appointment is only expected to get a number once the task is gone.
        final String taskId = "RejectContainerRequired";

        startHibernateWithUser(getUserContext());
        // Exclude RejectContainerRequired task at appointment stage for Receive transaction
        RoadTestUtils.excludeTask(_gate, false, apptStageId, TranSubTypeEnum.RM, taskId);
        endHibernate();

        // create-appointment2 for receive empty container(Booking)
        String createAppointment2 = getMessageXml(testKey, "create-appointment2");
        Long apptNbr2 = getAppointmentNbr(submitAppointmentWithTime(createAppointment2, dateWithTime2, apptTime2));
        assertNotNull(apptNbr2);

        startHibernateWithUser(getUserContext());
        // assert appointment1
        getGateAppointment(apptNbr1);
        // assert appointment2
        getGateAppointment(apptNbr2);
        endHibernate();

        // create truck visit
        String createTruckVisit = getMessageXml(testKey, "create-truck-visit");
        Element eGateResponse = invokeBasicWSOk(getUserContext(), _scopeIds, createTruckVisit);
        assertEquals("gate-response", eGateResponse.getName());
        Element eCreateTruckVisitResponse = eGateResponse.getChild("create-truck-visit-response");
        assertNotNull("CreateTruckVisitResponse", eCreateTruckVisitResponse);

        // Every placeholder must appear in the template as written. String.replace leaves an
        // unmatched placeholder in the XML unchanged, so the server would receive the literal
        // %...% text.
        String submitMultipleTransactions = getMessageXml(testKey, "submit-multiple-transactions")
                .replace("%apptNbr1%", apptNbr1.toString())
                .replace("%apptNbr2%", apptNbr2.toString())
                .replace("%ctrNbr1%", ctrNbr1)
                .replace("%ctrNbr2%", ctrNbr2);
        eGateResponse = invokeBasicWSOk(getUserContext(), _scopeIds, submitMultipleTransactions);
        assertEquals("gate-response", eGateResponse.getName());
        Element eSubmitMultipleTransactionsResponse = eGateResponse.getChild("submit-multiple-transactions-response");
        assertNotNull("SubmitMultipleTransactionsResponse", eSubmitMultipleTransactionsResponse);

        // assert OK response for both transactions
        Element eTruckTransactions = eSubmitMultipleTransactionsResponse.getChild("truck-transactions");
        assertNotNull("truck-transactions", eTruckTransactions);
        // If truck-transactions has no children, this loop runs no assertions at all.
        List<Element> eTruckTrans = eTruckTransactions.getChildren();
        Iterator<Element> eleItr = eTruckTrans.iterator();
        while (eleItr.hasNext()) {
            Element eTruckTransaction = eleItr.next();
            assertNotNull("truck-transaction", eTruckTransaction);
            // JDOM returns null for a missing attribute, so a response without status, tran-type
            // or eqid ends the test with a NullPointerException instead of an assertion failure.
            String tranStatus = eTruckTransaction.getAttribute("status").getValue();
            assertEquals(tranStatus, "OK");
            String tranType = eTruckTransaction.getAttribute("tran-type").getValue();

            Element eContainer = eTruckTransaction.getChild("container");
            assertNotNull("container", eContainer);
            String tranCtrNbr = eContainer.getAttribute("eqid").getValue();

            // check if the valid container numbers are integrated into the OK transactions
            if ("DOE".equals(tranType)) {
                assertTrue("Container nbr is integrated into receive OK export transaction", ctrNbr1.equals(tranCtrNbr));
            } else {
                assertTrue("Container nbr is integrated into receive OK empty transaction", ctrNbr2.equals(tranCtrNbr));
            }

        }
    }

    /**
     * Same flow as the OK case, but a banned driver and the RejectDriverBanned task make both
     * transactions come back as TROUBLE. The container ids must still be carried into them.
     */
    public void testMissingCtrIdsInApptsIntegratedIntoTroubleTransactionsFromSubmitMultiTranApi() throws Exception {
        // Missing container ids in the appointments are integrated into TROUBLE transactions.
        // Verifies that the container numbers passed to the Receive transactions
        // are integrated into the TROUBLE transactions returned.
        final Long testKey = 14048L;
        final String ctrNbr1 = getCtrId(testKey, 1); // this is for export container
        final String ctrNbr2 = getCtrId(testKey, 2); // this is for empty container
        final int forTomorrow = 1;

        clearGateAppointments(testKey);

        startHibernateWithUser(getUserContext());
        clearExistingTransactions(testKey);
        clearExistingTruckVisit(testKey);
        endHibernate();

        final Date dateWithTime1 = getDate(forTomorrow, 9, 0, 0, 0).getTime();
        final Date dateWithTime2 = getDate(forTomorrow, 9, 0, 0, 0).getTime();
        // Both requested and appointment times are 9:00 here, unlike the 9:30 appointment time in
        // the OK variant.
        final Date apptDateWithTime1 = getDate(forTomorrow, 9, 0, 0, 0).getTime();
        final String apptDateWithTimeStr1 = XmlUtil.format(apptDateWithTime1);
        final String apptTime1 = apptDateWithTimeStr1.substring(11);
        final Date apptDateWithTime2 = getDate(forTomorrow, 9, 0, 0, 0).getTime();
        final String apptDateWithTimeStr2 = XmlUtil.format(apptDateWithTime2);
        final String apptTime2 = apptDateWithTimeStr2.substring(11);

        // create-appointment1 for Receive export container(Cuscar)
        String createAppointment1 = getMessageXml(testKey, "create-appointment1");
        Long apptNbr1 = getAppointmentNbr(submitAppointmentWithTime(createAppointment1, dateWithTime1, apptTime1));
        assertNotNull(apptNbr1);

        // this removes RejectContainerRequired task from appointment stage for Receive transaction
        // this will create appointment for Receive empty container(Booking)
        final String apptStageId = "appointment";
        final String taskId1 = "RejectContainerRequired";

        startHibernateWithUser(getUserContext());
        // Exclude RejectContainerRequired task from appointment stage for Receive transaction
        RoadTestUtils.excludeTask(_gate, false, apptStageId, TranSubTypeEnum.RM, taskId1);
        endHibernate();

        // create-appointment2 for receive empty container(Booking)
        String createAppointment2 = getMessageXml(testKey, "create-appointment2");
        Long apptNbr2 = getAppointmentNbr(submitAppointmentWithTime(createAppointment2, dateWithTime2, apptTime2));
        assertNotNull(apptNbr2);

        startHibernateWithUser(getUserContext());
        // assert appointment1
        getGateAppointment(apptNbr1);
        // assert appointment2
        getGateAppointment(apptNbr2);
        endHibernate();

        // create truck visit
        String createTruckVisit = getMessageXml(testKey, "create-truck-visit");
        Element eGateResponse = invokeBasicWSOk(getUserContext(), _scopeIds, createTruckVisit);
        assertEquals("gate-response", eGateResponse.getName());
        Element eCreateTruckVisitResponse = eGateResponse.getChild("create-truck-visit-response");
        assertNotNull("CreateTruckVisitResponse", eCreateTruckVisitResponse);

        // The driver must be saved, and the task included, before submit-multiple-transactions is
        // sent. Otherwise the InStage rejection cannot apply and the transactions would not be
        // TROUBLE.
        startHibernateWithUser(getUserContext());
        // create driver with banned status for "InStage" gate trouble transaction
        final TruckDriver trkDriver = TruckDriver.findOrCreate(testKey.toString(),
                testKey.toString(), testKey.toString(), null, null, null);
        trkDriver.setDriverStatus(DriverStatusEnum.BANNED);
        _hibernateApi.save(trkDriver);
        endHibernate();

        final String inStageId = "InStage";
        final String taskId2 = "RejectDriverBanned";

        // The task is included for both RE and RM. With only one of them, just one transaction
        // would be expected to turn TROUBLE, and the status assertion in the loop would fail for
        // the other.
        startHibernateWithUser(getUserContext());
        // Add RejectDriverBanned task in "InStage" gate for appointment based receive export transaction
        RoadTestUtils.includeTask(_gate, false, inStageId, TranSubTypeEnum.RE, taskId2, (String[][]) null);
        // Add RejectDriverBanned task in "InStage" gate for appointment based receive empty transaction
        RoadTestUtils.includeTask(_gate, false, inStageId, TranSubTypeEnum.RM, taskId2, (String[][]) null);
        endHibernate();

        String submitMultipleTransactions = getMessageXml(testKey, "submit-multiple-transactions")
                .replace("%apptNbr1%", apptNbr1.toString())
                .replace("%apptNbr2%", apptNbr2.toString())
                .replace("%ctrNbr1%", ctrNbr1)
                .replace("%ctrNbr2%", ctrNbr2);
        eGateResponse = invokeBasicWSOk(getUserContext(), _scopeIds, submitMultipleTransactions);
        assertEquals("gate-response", eGateResponse.getName());
        Element eSubmitMultipleTransactionsResponse = eGateResponse.getChild("submit-multiple-transactions-response");
        assertNotNull("SubmitMultipleTransactionsResponse", eSubmitMultipleTransactionsResponse);

        // assert TROUBLE response for both transactions
        Element eTruckTransactions = eSubmitMultipleTransactionsResponse.getChild("truck-transactions");
        assertNotNull("truck-transactions", eTruckTransactions);
        List<Element> eTruckTrans = eTruckTransactions.getChildren();
        Iterator<Element> eleItr = eTruckTrans.iterator();
        while (eleItr.hasNext()) {
            Element eTruckTransaction = eleItr.next();
            assertNotNull("truck-transaction", eTruckTransaction);
            String tranStatus = eTruckTransaction.getAttribute("status").getValue();
            assertEquals(tranStatus, "TROUBLE");
            String tranType = eTruckTransaction.getAttribute("tran-type").getValue();

            Element eContainer = eTruckTransaction.getChild("container");
            assertNotNull("container", eContainer);
            String tranCtrNbr = eContainer.getAttribute("eqid").getValue();

            // check if the valid container numbers are integrated into the TROUBLE transactions
            if ("DOE".equals(tranType)) {
                assertTrue("Container nbr is integrated into receive TROUBLE export transaction", ctrNbr1.equals(tranCtrNbr));
            } else {
                assertTrue("Container nbr is integrated into receive TROUBLE empty transaction", ctrNbr2.equals(tranCtrNbr));
            }

        }
    }

    /**
     * Sends submit-transaction with the container id but no appointment number. The transaction
     * must still end up linked to the appointment created for that container.
     */
    public void testApptIntegratedIntoOkTransactionFromSubmitTranApiWithoutApptInfo() throws Exception {
        // Appointment integrated from creation into the transaction if appointment info is not sent.
        // Verifies also if the submit-transaction-response is working as expected.
        // Case for only one Receive Transaction
        final Long testKey = 14049L;
        final int forTomorrow = 1;
        final String ctrNbr = getCtrId(testKey, 1);

        clearGateAppointments(testKey);

        startHibernateWithUser(getUserContext());
        clearExistingTransactions(testKey);
        clearExistingTruckVisit(testKey);
        endHibernate();

        final Date dateWithTime = getDate(forTomorrow, 9, 0, 0, 0).getTime();
        final Date apptDateWithTime = getDate(forTomorrow, 9, 30, 0, 0).getTime();
        final String apptDateWithTimeStr = XmlUtil.format(apptDateWithTime);
        final String apptTime = apptDateWithTimeStr.substring(11);

        // create-appointment for Receive export container(Cuscar)
        String createAppointment = getMessageXml(testKey, "create-appointment").replace("%ctrNbr%", ctrNbr);
        Long apptNbr = getAppointmentNbr(submitAppointmentWithTime(createAppointment, dateWithTime, apptTime));
        assertNotNull(apptNbr);

        // assert appointment
        startHibernateWithUser(getUserContext());
        getGateAppointment(apptNbr);
        endHibernate();

        startHibernateWithUser(getUserContext());
        // The second argument asks for the gate to be found by id "APPT GATE". This is a different
        // gate object from the _gate field used elsewhere.
        Gate gate = Gate.findGateById("APPT GATE", true);
        // Exclude ReadGateAppointment (pre-stage) task from "InStage" gate for Receive export container(Cuscar) transaction
        RoadTestUtils.excludeTask(gate, false, "InStage", "ReadGateAppointment (pre-stage)", GateTaskTimingEnum.PRE_STAGE);
        // Add ReadGateAppointment (pre-stage) task back to "InStage" gate for Receive export container(Cuscar) transaction
        RoadTestUtils.includeTask(gate, false, "InStage", "ReadGateAppointment (pre-stage)", (String[][]) null, GateTaskTimingEnum.PRE_STAGE);
        endHibernate();

        // create truck visit
        String createTruckVisit = getMessageXml(testKey, "create-truck-visit");
        Element eGateResponse = invokeBasicWSOk(getUserContext(), _scopeIds, createTruckVisit);
        assertEquals("gate-response", eGateResponse.getName());
        Element eCreateTruckVisitResponse = eGateResponse.getChild("create-truck-visit-response");
        assertNotNull("CreateTruckVisitResponse", eCreateTruckVisitResponse);

        // submit-transaction for receive
        String submitTransaction = getMessageXml(testKey, "submit-transaction").replace("%ctrNbr%", ctrNbr);

        eGateResponse = invokeBasicWSOk(getUserContext(), _scopeIds, submitTransaction);
        assertEquals("gate-response", eGateResponse.getName());
        Element eSubmitTransactionResponse = eGateResponse.getChild("submit-transaction-response");
        assertNotNull("SubmitTransactionResponse", eSubmitTransactionResponse);

        // assert OK response
        Element eTruckTransactions = eSubmitTransactionResponse.getChild("truck-transactions");
        assertNotNull("truck-transactions", eTruckTransactions);
        Element eTruckTransaction = eTruckTransactions.getChild("truck-transaction");
        assertNotNull("truck-transaction", eTruckTransaction);
        String tranStatus = eTruckTransaction.getAttribute("status").getValue();
        assertEquals(tranStatus, "OK");
        // getLongValue throws a JDOM DataConversionException if tran-key is not numeric. The test
        // declares throws Exception, so that surfaces as a test error.
        final Long tranGkey = eTruckTransaction.getAttribute("tran-key").getLongValue();
        startHibernateWithUser(getUserContext());
        // Loads the stored transaction to check what the server persisted, not just what the
        // response XML says.
        final TruckTransaction tran = (TruckTransaction)HibernateApi.getInstance().load(TruckTransaction.class, tranGkey);
        assertTrue(TranSubTypeEnum.RE.equals(tran.getTranSubType()));
        // The request carried no appointment number, so a match here shows the appointment was
        // looked up and attached on the server.
        assertTrue(apptNbr.toString().equals(tran.getTranAppointmentNbr()));
    }

    /**
     * Two-transaction version of the test above: no appointment numbers are substituted into the
     * submit message. Each returned transaction must carry both its container id and the
     * appointment created for that container.
     */
    public void testApptsIntegratedIntoOkTransactionsFromSubmitMultiTranApiWithoutApptInfo() throws Exception {
        // Appointments integrated from creation into the transactions if appointment info is not sent.
        // Verifies also if the submit-multiple-transactions-response is working as expected.
        // Case for two Receive Transactions, i.e. receive export, receive empty
        final Long testKey = 14050L;
        final String ctrNbr1 = getCtrId(testKey, 1); // this is for export container
        final String ctrNbr2 = getCtrId(testKey, 2); // this is for empty container
        final int forTomorrow = 1;

        clearGateAppointments(testKey);

        startHibernateWithUser(getUserContext());
        clearExistingTransactions(testKey);
        clearExistingTruckVisit(testKey);
        endHibernate();

        // Requested times come from getRequestedDateWithTime rather than getDate as in the other
        // tests. The appointment times are still tomorrow at 9:30.
        final Date dateWithTime1 = getRequestedDateWithTime(forTomorrow);
        final Date dateWithTime2 = getRequestedDateWithTime(forTomorrow);

        startHibernateWithUser(getUserContext());
        final Date apptDateWithTime1 = getDate(forTomorrow, 9, 30, 0, 0).getTime();
        final String apptDateWithTimeStr1 = XmlUtil.format(apptDateWithTime1);
        final String apptTime1 = apptDateWithTimeStr1.substring(11);
        final Date apptDateWithTime2 = getDate(forTomorrow, 9, 30, 0, 0).getTime();
        final String apptDateWithTimeStr2 = XmlUtil.format(apptDateWithTime2);
        final String apptTime2 = apptDateWithTimeStr2.substring(11);
        endHibernate();


        // create-appointment1 for Receive export container(Cuscar)
        String createAppointment1 = getMessageXml(testKey, "create-appointment1")
                .replace("%ctrNbr1%", ctrNbr1);
        Long apptNbr1 = getAppointmentNbr(submitAppointmentWithTime(createAppointment1, dateWithTime1, apptTime1));
        assertNotNull(apptNbr1);

        // this removes RejectContainerRequired task from appointment stage for Receive transaction
        // this will create appointment for Receive empty container(Booking)
        final String apptStageId = "appointment";
        final String taskId = "RejectContainerRequired";

        startHibernateWithUser(getUserContext());
        // Exclude RejectContainerRequired task at appointment stage for Receive transaction
        RoadTestUtils.excludeTask(_gate, false, apptStageId, TranSubTypeEnum.RM, taskId);
        endHibernate();

        // create-appointment2 for receive empty container(Booking)
        String createAppointment2 = getMessageXml(testKey, "create-appointment2")
                .replace("%ctrNbr2%", ctrNbr2);
        Long apptNbr2 = getAppointmentNbr(submitAppointmentWithTime(createAppointment2, dateWithTime2, apptTime2));
        assertNotNull(apptNbr2);

        startHibernateWithUser(getUserContext());
        // assert appointment1
        getGateAppointment(apptNbr1);
        // assert appointment2
        getGateAppointment(apptNbr2);
        endHibernate();

        startHibernateWithUser(getUserContext());
        Gate gate = Gate.findGateById("APPT GATE", true);
        // Exclude ReadGateAppointment (pre-stage) task from "InStage" gate for Receive export container(Cuscar) transaction
        RoadTestUtils.excludeTask(gate, false, "InStage", "ReadGateAppointment (pre-stage)", GateTaskTimingEnum.PRE_STAGE);
        // Add ReadGateAppointment (pre-stage) task back to "InStage" gate for Receive export container(Cuscar) transaction
        RoadTestUtils.includeTask(gate, false, "InStage", "ReadGateAppointment (pre-stage)", (String[][]) null, GateTaskTimingEnum.PRE_STAGE);
        endHibernate();

        // create truck visit
        String createTruckVisit = getMessageXml(testKey, "create-truck-visit");
        Element eGateResponse = invokeBasicWSOk(getUserContext(), _scopeIds, createTruckVisit);
        assertEquals("gate-response", eGateResponse.getName());
        Element eCreateTruckVisitResponse = eGateResponse.getChild("create-truck-visit-response");
        assertNotNull("CreateTruckVisitResponse", eCreateTruckVisitResponse);

        // Only container placeholders are filled in here. Leaving out the appointment numbers is
        // the condition this test checks.
        String submitMultipleTransactions = getMessageXml(testKey, "submit-multiple-transactions")
                .replace("%ctrNbr1%", ctrNbr1)
                .replace("%ctrNbr2%", ctrNbr2);
        eGateResponse = invokeBasicWSOk(getUserContext(), _scopeIds, submitMultipleTransactions);
        assertEquals("gate-response", eGateResponse.getName());
        Element eSubmitMultipleTransactionsResponse = eGateResponse.getChild("submit-multiple-transactions-response");
        assertNotNull("SubmitMultipleTransactionsResponse", eSubmitMultipleTransactionsResponse);

        // assert OK response for both transactions
        Element eTruckTransactions = eSubmitMultipleTransactionsResponse.getChild("truck-transactions");
        assertNotNull("truck-transactions", eTruckTransactions);
        List<Element> eTruckTrans = eTruckTransactions.getChildren();
        Iterator<Element> eleItr = eTruckTrans.iterator();
        while (eleItr.hasNext()) {
            Element eTruckTransaction = eleItr.next();
            assertNotNull("truck-transaction", eTruckTransaction);
            String tranStatus = eTruckTransaction.getAttribute("status").getValue();
            assertEquals(tranStatus, "OK");
            String tranType = eTruckTransaction.getAttribute("tran-type").getValue();
            // The appointment number is read as a string and compared with apptNbr1/apptNbr2 in
            // their toString form, so formatting must match exactly.
            String apptNbr = eTruckTransaction.getAttribute("appointment-nbr").getValue();

            Element eContainer = eTruckTransaction.getChild("container");
            assertNotNull("container", eContainer);
            String tranCtrNbr = eContainer.getAttribute("eqid").getValue();

            // check if the valid container numbers with their appt numbers are integrated into the OK transactions
            if ("DOE".equals(tranType)) {
                assertTrue("Container nbr is integrated into receive OK export transaction", ctrNbr1.equals(tranCtrNbr));
                assertTrue("Appointment nbr is integrated into receive OK export transaction", apptNbr1.toString().equals(apptNbr));
            } else {
                assertTrue("Container nbr is integrated into receive OK empty transaction", ctrNbr2.equals(tranCtrNbr));
                assertTrue("Appointment nbr is integrated into receive OK empty transaction", apptNbr2.toString().equals(apptNbr));
            }

        }
    }

    /**
     * Submits three appointments on the same date: one expected to get no appointment number, and
     * two expected to get one. The first is the validation-only request.
     */
    public void testAppointmentValidationOnly() throws Exception {
        // Appointment with validation only
        final Long testKey = 14051L;
        final String testId = String.valueOf(testKey);
        final String ctrNbr1 = getCtrId(testKey, 1); // this is for export container
        final String ctrNbr2 = getCtrId(testKey, 2); // this is for empty container to be a booking
        final String ctrNbr3 = getCtrId(testKey, 2); // this is for leftover empty container

        startHibernateWithUser(getUserContext());
        // Units for all three container ids are removed before the appointments are made, so
        // leftovers from earlier runs cannot change the outcome.
        clearAllUnits(ctrNbr1);
        clearAllUnits(ctrNbr2);
        clearAllUnits(ctrNbr3);
        endHibernate();
        clearGateAppointments(testKey);

        startHibernateWithUser(getUserContext());
        // Reference data for the empty receive: line MSC, a driver keyed by testId, and a booking
        // for that line with an order item of equipment type 2200.
        LineOperator line = LineOperator.findOrCreateLineOperator("MSC");
        assertNotNull(line);
        TruckDriver driver = createDriver(testId, testId, testId, testId);
        assertNotNull(driver);

        EquipType type2200 = EquipType.findOrCreateEquipType("2200");
        Booking bkg = createBooking(testKey, line);
        EquipmentOrderItem.findOrCreateOrderItem(bkg, 1000L, type2200);
        endHibernate();

        // configure appointment tasks for DOE
        TestGateAppoinmentConfigHandler apptHandler = new TestGateAppoinmentConfigHandler(TruckerFriendlyTranSubTypeEnum.DOE);
        apptHandler.includeTaskForAppointment("CreateNewContainer")
                .includeTaskForAppointment("SelectOrderItemForRcvCtr")
                .includeTaskForAppointment("CreateContainerPreadvisedVisit");

        final Date date = getDate(1, 9, 0, 0, 0).getTime(); // get tomorrow 9am

        getMessages(testId);

        // appointment1 for cuscar which is export container to be validation only
        startHibernateWithUser(getUserContext());
        String createAppointment1 = getMessageXml(testKey, "create-appointment1").replace("%ctrNbr1%", ctrNbr1);
        // A null appointment number is the expected result for the validation-only export request.
        // A non-null value fails the test.
        Long apptNbr = getAppointmentNbr(submitAppointment(createAppointment1, date));
        assertNull(apptNbr);

        // appointment2 for booking which is empty container to be validated OK
        String createAppointment2 = getMessageXml(testKey, "create-appointment2").replace("%ctrNbr2%", ctrNbr2);
        // The same date as appointment1 is reused, and this one is expected to produce an
        // appointment number.
        apptNbr = getAppointmentNbr(submitAppointment(createAppointment2, date));
        assertNotNull(apptNbr);

        // appointment3 for the leftover container
        String createAppointment3 = getMessageXml(testKey, "create-appointment3").replace("%ctrNbr3%", ctrNbr3);
        // The leftover-container appointment is expected to succeed as well. All three submissions
        // run inside one Hibernate session, closed after the last assertion.
        apptNbr = getAppointmentNbr(submitAppointment(createAppointment3, date));
        assertNotNull(apptNbr);
        endHibernate();
    }

    /**
     *    Tests Reject Duplicate Transaction at SA
     *
     *    1. Create driver
     *    2. Send create-appointment
     *    3. Check the bare chassis flag of the appointment
     *    4. Send duplicate appointment
     *    5. Validate if duplicate appointment is rejected
     *
     * @throws Exception
     */
    public void testRejectDuplicateTransactionAppointmentForRC() throws Exception {
        Long testKey = 14052L;
        String testId = String.valueOf(testKey);

        // For key 14052 this gives "APPT14052.1". Units under this id are cleared so the run does
        // not depend on earlier data.
        String chsId = "APPT" + testKey + ".1";
        // Leftover appointments from an earlier run are removed first. Without this, even the
        // first submission could be rejected as a duplicate.
        clearGateAppointments(testKey);

        startHibernateWithUser(getUserContext());
        clearAllUnits(chsId);
        endHibernate();

        startHibernateWithUser(getUserContext());
        TruckDriver driver = createDriver(testId, testId, testId, testId);
        assertNotNull(driver);
        endHibernate();

        startHibernateWithUser(getUserContext());
        // findOrCreate lets reruns reuse the same line and equipment type instead of failing on
        // existing ones.
        LineOperator line = LineOperator.findOrCreateLineOperator("MSC");
        assertNotNull(line);
        EquipType.findOrCreateEquipType("C20");
        endHibernate();

        TestGateAppoinmentConfigHandler apptHandler = new TestGateAppoinmentConfigHandler(TruckerFriendlyTranSubTypeEnum.DOC);
        // The task must be included before any appointment is submitted. Otherwise the duplicate
        // would be accepted and the test would check nothing.
        apptHandler.includeTaskForAppointment("RejectDuplicateTranAppointment");

        // An offset of 1 asks for the next day, as later tests name this value forTomorrow.
        Date dateWithTime = getRequestedDateWithTime(1);
        String dateStr = XmlUtil.format(dateWithTime);
        // Everything from index 11 on is sent as the requested time. This relies on the formatted
        // string starting with an 11-character date prefix.
        String reqtime = dateStr.substring(11);

        startHibernateWithUser(getUserContext());
        String createAppointment = getMessageXml(testKey, "create-appointment");
        Long apptNbr = getAppointmentNbr(submitAppointmentWithTime(createAppointment, dateWithTime, reqtime));
        assertNotNull(apptNbr);

        GateAppointment appt = getGateAppointment(apptNbr);
        assertNotNull(appt.isBareChassis());

        startHibernateWithUser(getUserContext());
        createAppointment = getMessageXml(testKey, "create-appointment");
        // The second submission reuses the same message and requested time as the first. It must
        // be rejected with DUPLICATE_APPT only because the first appointment already exists and
        // the duplicate-rejection task was included before either submission.
        submitAppointmentWithErrorMessage(createAppointment, dateWithTime, reqtime, RoadApptsPropertyKeys.DUPLICATE_APPT);

    }
    
    /**
     * Creates a bundle unit, followed by the delivery appointment for PUI, and verifies
     * that no truck transaction is created at appointment creation.
     *
     * @throws Exception
     */
    public void testTranCreationApptForBundlePUI() throws Exception {

        Long testKey = 16701L;
        String ctrNbr1 = getCtrId(testKey, 1);
        String ctrNbr2 = getCtrId(testKey, 2);

        clearGateAppointments(testKey);

        startHibernateWithUser(getUserContext());
        clearActiveUnit(ctrNbr1);
        endHibernate();

        /** Create Bundle Unit */
        startHibernateAtYard1111();
        try {
            LineOperator line = LineOperator.findOrCreateLineOperator("MSC");
            Container.findOrCreateContainer(ctrNbr1, DataSourceEnum.TESTING);

            createBooking(testKey, line);
            UnitFacilityVisit yardUfv = createYardUnit(
                    "testTranCreationApptForBundlePUI",
                    null,
                    ctrNbr1,
                    "2200",
                    UnitCategoryEnum.IMPORT,
                    FreightKindEnum.FCL);

            Unit yardUnit = yardUfv.getUfvUnit();
            yardUnit.updateLineOperator(line);

            Container ctr2 = Container.findOrCreateContainer(ctrNbr2, DataSourceEnum.TESTING);
            UnitFacilityVisit bundleUfv = createYardUnit(
                    "testTranCreationApptForBundlePUI",
                    null,
                    ctrNbr2,
                    "2200",
                    UnitCategoryEnum.IMPORT,
                    FreightKindEnum.FCL);

            Unit bundleUnit = bundleUfv.getUfvUnit();
            bundleUnit.updateLineOperator(line);

            // Attaching the second container as PAYLOAD is what makes the first unit a bundle. The
            // assertion below checks that before the appointment is made.
            yardUnit.attachEquipment(ctr2, EqUnitRoleEnum.PAYLOAD, false);
            assertTrue(yardUnit.isUnitBundled());

        } catch (BizViolation biz) {
            fail("Exception encountered while reservation: " + biz.getMessage());
        } catch (Exception e) {
            fail("Exception encountered while reservation: " + e.getMessage());
        }

        endHibernate();

        /*
        Appt and Transaction for the PUI
         */

        //enabling PUI appointment config.
        new TestGateAppoinmentConfigHandler(TruckerFriendlyTranSubTypeEnum.PUI);

        Date dateWithTime = getRequestedDateWithTime(1);
        String dateStr = XmlUtil.format(dateWithTime);
        String reqtime = dateStr.substring(11);

        startHibernateWithUser(getUserContext());
        String createAppointment = getMessageXml(testKey, "create-appointment");
        Long apptNbr = getAppointmentNbr(submitAppointmentWithTime(createAppointment, dateWithTime, reqtime));
        assertNotNull(apptNbr);

        //Check if Delivery appointment has unit details
        GateAppointment appt = getGateAppointment(apptNbr);
        // The appointment must resolve to a unit, here the bundled yard unit created above.
        assertNotNull(appt.getGapptUnit());

        //Check if create-appt has created the transaction
        TruckTransaction tran = TruckTransaction.findLatestTruckTransactionByCtrNbr(ctrNbr1, null, null);
        // A null result shows that creating the PUI appointment made no truck transaction for the
        // bundle's main container.
        assertNull(tran);

        endHibernate();

    }

    /**
     * Test the behavior of Appointment creation for DOC tran when trucking company has expired insurance,
     * using the 'RejectTruckingCompanyExpiredInsurance' task.
     *
     * @throws Exception
     *
     */

    public void testAppointmentTruckingCompanyExpiredInsuranceForRC() throws Exception {

        final Long testKey = 14053L;
        final String testId = String.valueOf(testKey);
        final String chsId = "APPT" + testKey + ".1";

        startHibernateWithUser(getUserContext());
        clearAllUnits(chsId);
        endHibernate();

        MessageCollector mc = sessionForYard1111().invoke(new CarinaPersistenceCallback() {
            @Override
            protected void doInTransaction() {
                Calendar cal = Calendar.getInstance();
                cal.setTime(new Date());
                // Rolling back 30 days from now puts the expiration in the past. Calendar carries
                // the change across month and year boundaries.
                cal.add(Calendar.DATE, -30);
                Date dateBefore30Days = cal.getTime();
                createTruck(testId, testId, testId);
                TruckingCompany trkCompany = TruckingCompany.findOrCreateTruckingCompany(testId);
                // The expiration is set on the trucking company itself. The
                // RejectTruckingCompanyExpiredInsurance task is what turns that into a rejection.
                trkCompany.setFieldValue(RoadField.TRKC_INSURANCE_EXPIRATION, dateBefore30Days);
                HibernateApi.getInstance().saveOrUpdate(trkCompany);
            }

        });
        // Setup must have committed cleanly. Otherwise a later rejection could come from missing
        // data rather than the expired insurance.
        assertTrueResponseSuccess(mc);

        //enabling DOC tran created.
        TestGateAppoinmentConfigHandler apptHandler = new TestGateAppoinmentConfigHandler(TruckerFriendlyTranSubTypeEnum.DOC);
        apptHandler.includeTaskForAppointment("RejectTruckingCompanyExpiredInsurance");

        // An offset of 0 requests an appointment for today, unlike the tomorrow offset used
        // elsewhere.
        final Date dateWithTime = getRequestedDateWithTime(0);
        String dateStr = XmlUtil.format(dateWithTime);
        final String reqtime = dateStr.substring(11);

        sessionForYard1111().invoke(new CarinaPersistenceCallback() {
            @Override
            protected void doInTransaction() {
                String createAppointment = getMessageXml(testKey, "create-appointment");
                submitAppointmentWithErrorMessage(createAppointment, dateWithTime, reqtime, RoadPropertyKeys.GATE__TRKC_INSURANCE_EXPIRED);

            }

        });

    }

    /**
     * Test the behavior of Appointment creation when trucking company line has expired insurance for DOC and DOM tran types,
     * using the 'RejectTruckingCompanyLineExpiredInsurance' task.
     *
     */

    public void testAppointmentTruckingCompanyLineValidation() throws Exception {

        final Long testKey = 14054L;
        final String testId = String.valueOf(testKey);
        final String chsId = "APPT" + testKey + ".1";
        // For key 14054 this gives "LINE14054". The agreement then links only this test's line and
        // trucking company.
        final String lineId = "LINE" + testId;

        startHibernateWithUser(getUserContext());
        clearAllUnits(chsId);
        endHibernate();

        MessageCollector mc = sessionForYard1111().invoke(new CarinaPersistenceCallback() {
            @Override
            protected void doInTransaction() {
                Calendar cal = Calendar.getInstance();
                cal.setTime(new Date());
                cal.add(Calendar.DATE, -30);
                Date dateBefore30Days = cal.getTime();
                LineOperator line = LineOperator.findOrCreateLineOperator(lineId);
                createTruck(testId, testId, testId);
                TruckingCompany trkCompany = TruckingCompany.findOrCreateTruckingCompany(testId);
                // Insurance expiry is set on the line agreement, not on the company. Only the
                // line-level task should reject here.
                TruckingCompanyLine trkcLine = TruckingCompanyLine.findOrCreateTruckingCompanyLineAgreement(line, trkCompany);
                trkcLine.setFieldValue(RoadField.TRKCLINE_INSURANCE_EXPIRATION_DATE, dateBefore30Days);
                HibernateApi.getInstance().saveOrUpdate(trkcLine);

            }

        });
        assertTrueResponseSuccess(mc);

        final Date dateWithTime = getRequestedDateWithTime(0);
        String dateStr = XmlUtil.format(dateWithTime);
        final String reqtime = dateStr.substring(11);

        //Test scenario for DOC create appointment.

        TestGateAppoinmentConfigHandler apptHandler = new TestGateAppoinmentConfigHandler(TruckerFriendlyTranSubTypeEnum.DOC);
        apptHandler.includeTaskForAppointment("RejectTruckingCompanyLineExpiredInsurance");


        mc = sessionForYard1111().invoke(new CarinaPersistenceCallback() {
            @Override
            protected void doInTransaction() {
                String createAppointment = getMessageXml(testKey, "create-appointment1");
                submitAppointmentWithErrorMessage(createAppointment, dateWithTime, reqtime, RoadPropertyKeys.TRUCKING_COMPANY_LINE_EXPIRED_INSURANCE);

            }

        });
        assertTrueResponseSuccess(mc);

        //Test scenario for DOM create appointment.

        apptHandler = new TestGateAppoinmentConfigHandler(TruckerFriendlyTranSubTypeEnum.DOM);
        apptHandler.includeTaskForAppointment("RejectTruckingCompanyLineExpiredInsurance");

        sessionForYard1111().invoke(new CarinaPersistenceCallback() {
            @Override
            protected void doInTransaction() {
                // This is a different message from the DOC case, so each type is driven by its own
                // request.
                String createAppointment = getMessageXml(testKey, "create-appointment2");
                submitAppointmentWithErrorMessage(createAppointment, dateWithTime, reqtime, RoadPropertyKeys.TRUCKING_COMPANY_LINE_EXPIRED_INSURANCE);

            }

        });

    }

    /**
     * Creates an appointment and a truck visit, then submits transactions naming the appointment.
     * Checks that each returned transaction is OK and carries the expected container and chassis
     * ids.
     */
    public void testVerifyChassisDetailsForDMTran() throws Exception {

        final Long testKey = 14055L;
        final GateAppointment appt[] = new GateAppointment[1];
        String ctrNbr = getCtrId(testKey, 1);
        String chsNbr = getChsId(testKey, 1);
        int forTomorrow = 1;

        clearGateAppointments(testKey);
        // Setup failures stop the test here instead of surfacing later as misleading assertion
        // failures.
        sessionForYard1111().throwIfError().invoke(new CarinaPersistenceCallback() {
            @Override
            protected void doInTransaction() {
                clearExistingTransactions(testKey);
                clearExistingTruckVisit(testKey);
            }
        });

        Date dateWithTime = getRequestedDateWithTime(forTomorrow);

        // The appointment time comes from a fixed time on the same day offset, so it does not
        // follow the current clock.
        Date apptDateWithTime = getDate(forTomorrow, 9, 30, 0, 0).getTime();
        String apptDateWithTimeStr = XmlUtil.format(apptDateWithTime);
        String apptTime = apptDateWithTimeStr.substring(11);

        String createAppointment1 = getMessageXml(testKey, "create-appointment")
                .replace("%ctrNbr1%", ctrNbr);
        Long apptNbr = getAppointmentNbr(submitAppointmentWithTime(createAppointment1, dateWithTime, apptTime));
        assertNotNull(apptNbr);

        String createTruckVisit = getMessageXml(testKey, "create-truck-visit");
        Element eGateResponse = invokeBasicWSOk(getUserContext(), _scopeIds, createTruckVisit);
        assertEquals("gate-response", eGateResponse.getName());
        Element eCreateTruckVisitResponse = eGateResponse.getChild("create-truck-visit-response");
        assertNotNull("CreateTruckVisitResponse", eCreateTruckVisitResponse);

        // Placeholders are replaced so the transactions point at this run's container, chassis and
        // appointment number.
        String submitMultipleTransactions = getMessageXml(testKey, "submit-multiple-transactions")
                .replace("%ctrNbr1%", ctrNbr)
                .replace("%apptNbr1%", apptNbr.toString())
                .replace("%chsNbr1%", chsNbr);

        eGateResponse = invokeBasicWSOk(getUserContext(), _scopeIds, submitMultipleTransactions);

        assertEquals("gate-response", eGateResponse.getName());
        Element eSubmitMultipleTransactionsResponse = eGateResponse.getChild("submit-multiple-transactions-response");
        assertNotNull("SubmitMultipleTransactionsResponse", eSubmitMultipleTransactionsResponse);

        Element eTruckTransactions = eSubmitMultipleTransactionsResponse.getChild("truck-transactions");
        assertNotNull("truck-transactions", eTruckTransactions);

        List<Element> eTruckTrans = eTruckTransactions.getChildren();
        Iterator<Element> eleItr = eTruckTrans.iterator();
        // Every returned transaction must pass. An empty list passes without any check.
        while (eleItr.hasNext()) {

            Element eTruckTransaction = eleItr.next();
            assertNotNull("truck-transaction", eTruckTransaction);
            // A missing status attribute makes getAttribute return null. The test then ends with a
            // NullPointerException rather than an assertion failure.
            String tranStatus = eTruckTransaction.getAttribute("status").getValue();
            assertEquals(tranStatus, "OK");
            eTruckTransaction.getAttribute("tran-type").getValue();
            Element eContainer = eTruckTransaction.getChild("container");
            assertNotNull("container", eContainer);
            String tranCtrNbr = eContainer.getAttribute("eqid").getValue();
            Element eChassis = eTruckTransaction.getChild("chassis");
            assertNotNull("chassis", eChassis);
            String tranChsNbr = eChassis.getAttribute("eqid").getValue();
            assertTrue("Container is not udpated in transaction", ctrNbr.equals(tranCtrNbr));
            assertTrue("Chassis is not udpated in transaction", chsNbr.toString().equals(tranChsNbr));

        }
    }

    /**
     * Validate if Haz IMO Details are referred from PreAdvise or not and validate by truck visit transaction/truck id/
     *
     * @throws Exception
     */
    public void testVerifyHazardsWithIMODetails() throws Exception {

        Long testKey = 14056L;
        String ctrNbr = getCtrId(testKey, 1);
        int forTomorrow = 1;

        clearData(testKey, ctrNbr);

        //clearing the existing truck-visit and booking for the test key
        sessionForYard1111().invokeRunnable(() -> {
            clearExistingTruckVisit(testKey);
            // The booking number follows the test key 14056. The booking is purged so
            // caseDataInitialize builds a fresh one.
            purgeBooking("APPT-14056", "MSC");
        }).throwIfError();
        // The stage handler is set up before any process-truck message is run through its stages.
        stageHandlerInitialize();

        //create bookings and units and Gate appointment and Truck visit appointment
        Date dateWithTime = getRequestedDateWithTime(forTomorrow);

        Date apptDateWithTime = getDate(forTomorrow, 9, 30, 0, 0).getTime();
        String apptDateWithTimeStr = XmlUtil.format(apptDateWithTime);
        String apptTime = apptDateWithTimeStr.substring(11);
        Serializable bookingGkey = caseDataInitialize(testKey);

        //Add HAZ to AppReference
        addHazToBookingOrItem(testKey, bookingGkey, null, null);

        //create Gate appointment and Truck visit appointment
        Long apptNbr = createAppointment(testKey, ctrNbr, dateWithTime, apptTime);
        Long tvApptNbr = createTruckVisitAppointment(testKey, apptNbr, dateWithTime);

        String processTruck = getMessageXml(testKey, "process-truck@InStage1");
        processTruck = processTruck.replaceFirst("%tvApptNbr%", String.valueOf(tvApptNbr));
        Element eResponse = processTruck(processTruck, TruckVisitStatusEnum.OK);
        // Each check passes its own case number, 1 through 11, in the order of the scenarios.
        assertHazIMODetails(eResponse, 1);
        // Data is cleared after each scenario, because the next one reuses the same container
        // number.
        clearData(testKey,ctrNbr);

        //Add HAZ to AppReference by submit-transaction1
        apptNbr = createAppointment(testKey, ctrNbr, dateWithTime, apptTime);
        tvApptNbr = createTruckVisitAppointment(testKey, apptNbr, dateWithTime);

        String submitTransaction1 = getMessageXml(testKey, "submit-transaction1").replace("%apptNbr%", apptNbr.toString());
        eResponse = invokeBasicWSOk(getUserContext(), _scopeIds, submitTransaction1);
        assertNotNull(eResponse.getChildren());
        // The first child of the response is taken as the submit-transaction result.
        Element subTranResponse = (Element)eResponse.getChildren().get(0);
        assertHazIMODetails(subTranResponse, 2);
        clearData(testKey, ctrNbr);

        //Add HAZ to AppReference by submit-transaction2
        apptNbr = createAppointment(testKey, ctrNbr, dateWithTime, apptTime);
        tvApptNbr = createTruckVisitAppointment(testKey, apptNbr, dateWithTime);

        String submitTransaction2 = getMessageXml(testKey, "submit-transaction2").replace("%apptNbr%", apptNbr.toString());
        eResponse = invokeBasicWSOk(getUserContext(), _scopeIds, submitTransaction2);
        assertNotNull(eResponse.getChildren());
        subTranResponse = (Element)eResponse.getChildren().get(0);
        assertHazIMODetails(subTranResponse, 3);
        clearData(testKey, ctrNbr);

        // Add HAZ to AppReference Class at Booking Level
        addHazToBookingOrItem(testKey, bookingGkey, ImdgClass.IMDG_11, null);

        //create Gate appointment and Truck visit appointment
        apptNbr = createAppointment(testKey, ctrNbr, dateWithTime, apptTime);
        tvApptNbr = createTruckVisitAppointment(testKey, apptNbr, dateWithTime);

        processTruck = getMessageXml(testKey, "process-truck@InStage1");
        processTruck = processTruck.replaceFirst("%tvApptNbr%", String.valueOf(tvApptNbr));
        eResponse = processTruck(processTruck, TruckVisitStatusEnum.OK);
        assertHazIMODetails(eResponse, 4);
        clearData(testKey,ctrNbr);

        //Add HAZ to AppReference Class by submit-transaction1
        apptNbr = createAppointment(testKey, ctrNbr, dateWithTime, apptTime);
        tvApptNbr = createTruckVisitAppointment(testKey, apptNbr, dateWithTime);

        submitTransaction1 = getMessageXml(testKey, "submit-transaction1").replace("%apptNbr%", apptNbr.toString());
        eResponse = invokeBasicWSOk(getUserContext(), _scopeIds, submitTransaction1);
        assertNotNull(eResponse.getChildren());
        subTranResponse = (Element)eResponse.getChildren().get(0);
        assertHazIMODetails(subTranResponse, 5);
        clearData(testKey, ctrNbr);

        //Add HAZ to AppReference Class by submit-transaction2
        apptNbr = createAppointment(testKey, ctrNbr, dateWithTime, apptTime);
        tvApptNbr = createTruckVisitAppointment(testKey, apptNbr, dateWithTime);

        submitTransaction2 = getMessageXml(testKey, "submit-transaction2").replace("%apptNbr%", apptNbr.toString());
        eResponse = invokeBasicWSOk(getUserContext(), _scopeIds, submitTransaction2);
        assertNotNull(eResponse.getChildren());
        subTranResponse = (Element)eResponse.getChildren().get(0);
        assertHazIMODetails(subTranResponse, 6);
        clearData(testKey, ctrNbr);

        // Add HAZ to AppReference Class at Booking Item Level
        addHazToBookingOrItem(testKey, bookingGkey, null, ImdgClass.IMDG_13);

        //create Gate appointment and Truck visit appointment
        apptNbr = createAppointment(testKey, ctrNbr, dateWithTime, apptTime);
        tvApptNbr = createTruckVisitAppointment(testKey, apptNbr, dateWithTime);
        eResponse = processTruck(processTruck, TruckVisitStatusEnum.OK);
        assertHazIMODetails(eResponse, 7);
        clearData(testKey, ctrNbr);

        //Add HAZ to AppReference Class by submit-transaction1
        apptNbr = createAppointment(testKey, ctrNbr, dateWithTime, apptTime);
        tvApptNbr = createTruckVisitAppointment(testKey, apptNbr, dateWithTime);

        submitTransaction1 = getMessageXml(testKey, "submit-transaction1").replace("%apptNbr%", apptNbr.toString());
        eResponse = invokeBasicWSOk(getUserContext(), _scopeIds, submitTransaction1);
        assertNotNull(eResponse.getChildren());
        subTranResponse = (Element)eResponse.getChildren().get(0);
        assertHazIMODetails(subTranResponse, 8);
        clearData(testKey, ctrNbr);

        //Add HAZ to AppReference Class by submit-transaction2
        apptNbr = createAppointment(testKey, ctrNbr, dateWithTime, apptTime);
        tvApptNbr = createTruckVisitAppointment(testKey, apptNbr, dateWithTime);

        submitTransaction2 = getMessageXml(testKey, "submit-transaction2").replace("%apptNbr%", apptNbr.toString());
        eResponse = invokeBasicWSOk(getUserContext(), _scopeIds, submitTransaction2);
        subTranResponse = (Element)eResponse.getChildren().get(0);
        assertHazIMODetails(subTranResponse, 9);
        clearData(testKey, ctrNbr);

        // The booking collected hazards in earlier steps. Purging it and rebuilding it below
        // starts the last two cases from a booking that holds only the hazards added there.
        sessionForYard1111().invokeRunnable(() -> {
            purgeBooking("APPT-14056", "MSC");
        }).throwIfError();
        //submitTransaction to check if IMO details are available for bookingNbr.
        bookingGkey = caseDataInitialize(testKey);
        // A preadvised unit with its own hazard exists before the booking hazards are added. These
        // cases therefore rely on the booking number rather than an appointment.
        createPreadviseUnitUfvWithHazard(ctrNbr);
        addHazToBookingOrItem(testKey, bookingGkey, ImdgClass.IMDG_31, ImdgClass.IMDG_51);
        String submitTransaction3 = getMessageXml(testKey, "submit-transaction3");
        eResponse = invokeBasicWSOk(getUserContext(), _scopeIds, submitTransaction3);
        subTranResponse = (Element)eResponse.getChildren().get(0);
        assertHazIMODetails(subTranResponse, 10);
        clearData(testKey, ctrNbr);

        sessionForYard1111().invokeRunnable(() -> {
            purgeBooking("APPT-14056", "MSC");
        }).throwIfError();
        //submitTransaction to check if IMO details are available for bookingNbr.
        bookingGkey = caseDataInitialize(testKey);
        createPreadviseUnitUfvWithHazard(ctrNbr);
        addHazToBookingOrItem(testKey, bookingGkey, ImdgClass.IMDG_31, ImdgClass.IMDG_51);
        // This reuses the variable but sends the submit-transaction4 message.
        submitTransaction3 = getMessageXml(testKey, "submit-transaction4");
        eResponse = invokeBasicWSOk(getUserContext(), _scopeIds, submitTransaction3);
        subTranResponse = (Element)eResponse.getChildren().get(0);
        assertHazIMODetails(subTranResponse, 11);

    }

    public  void testTruckCoGuaranteeValidation() throws Exception {

        LogUtils.setLogLevel(BaseAppointmentWebserviceTestCase.class, Level.DEBUG);
        LogUtils.setLogLevel(AppointmentWebserviceSaTestSuite.class, Level.DEBUG);

        final Long testKey = 14057l;

        // The container ids come out as "APPT14057.1" to "APPT14057.3".
        final String ctrId1 = "APPT" + testKey + ".1";
        final String ctrId2 = "APPT" + testKey + ".2";
        final String ctrId3 = "APPT" + testKey + ".3";

        final String testId = String.valueOf(testKey);

        // The company ids come out as "TC114057" to "TC414057".
        final String truckingCompany1 = "TC1" + testId;
        final String truckingCompany2 = "TC2" + testId;
        final String truckingCompany3 = "TC3" + testId;
        final String truckingCompany4 = "TC4" + testId;
        // These are one-element arrays because the session lambdas can only capture effectively
        // final locals. The arrays let values set inside one runnable be read in a later one,
        // including the finally block.
        final Long[] gapptRuleGkey = new Long[1];
        final Long[] originalTotalQuota = new Long[1];
        final Boolean[] originalPriorityGroupMaxValue = new Boolean[1];

        final String apptStageId = "appointment";
        final String taskId1 = "RejectContainerRequired";

        /*** Data initialization */
        sessionForYard1111().invokeRunnable(() -> {
            // Units, appointments, priority groups and the booking are removed first, so a rerun
            // starts from the same state whatever an earlier run left behind.
            clearAllUnits(ctrId1);
            clearAllUnits(ctrId2);
            clearAllUnits(ctrId3);
        }).throwIfError();
        clearGateAppointments(testKey);
        clearAllPriorityGroups();
        sessionForYard1111().invokeRunnable(() -> purgeBooking("APPT-" + testKey, "MSC")).throwIfError();
        sessionForYard1111().invokeRunnable(() -> {
            caseDataInitialize(testKey);

            // Both priority groups get the same guarantee and expiration. The groups differ only
            // in which trucking companies are attached to them below.
            AppointmentPriorityGroup apg = AppointmentPriorityGroup.findOrCreatePriorityGroup("1" + testId);
            apg.setApgrpGuarantee(50l);
            apg.setApgrpGuaranteeExpiration(5l);
            HibernateApi.getInstance().saveOrUpdate(apg);

            AppointmentPriorityGroup apg1 = AppointmentPriorityGroup.findOrCreatePriorityGroup("2" + testId);
            apg1.setApgrpGuarantee(50l);
            apg1.setApgrpGuaranteeExpiration(5l);
            HibernateApi.getInstance().saveOrUpdate(apg1);

            TruckingCompany tc1 = TruckingCompany.findOrCreateTruckingCompany(truckingCompany1);
            TruckingCompany tc2 = TruckingCompany.findOrCreateTruckingCompany(truckingCompany2);
            TruckingCompany tc3 = TruckingCompany.findOrCreateTruckingCompany(truckingCompany3);
            TruckingCompany tc4 = TruckingCompany.findOrCreateTruckingCompany(truckingCompany4);
            assertNotNull(tc1);
            assertNotNull(tc2);
            assertNotNull(tc3);
            assertNotNull(tc4);
            tc1.getBzuGkey();
            tc2.getBzuGkey();
            tc3.getBzuGkey();
            tc4.getBzuGkey();

            // tc1 and tc2 share the first group and tc3 is in the second group. tc4 is never
            // attached to any group.
            TruckCoGatePriorityGroup tcGpg1 = TruckCoGatePriorityGroup.findOrCreateTruckCoGatePriorityGroup(apg, tc1, _gate);
            assertNotNull(tcGpg1);

            TruckCoGatePriorityGroup tcGpg2 = TruckCoGatePriorityGroup.findOrCreateTruckCoGatePriorityGroup(apg, tc2, _gate);
            assertNotNull(tcGpg2);

            TruckCoGatePriorityGroup tcGpg3 = TruckCoGatePriorityGroup.findOrCreateTruckCoGatePriorityGroup(apg1, tc3, _gate);
            assertNotNull(tcGpg3);

        }).throwIfError();

        sessionForYard1111().invokeRunnable(() -> {
            // The rule set and rule are found by fixed ids, not by the test key. Changes made to
            // them are therefore seen by other tests unless they are restored.
            final AppointmentQuotaRuleSet ruleSet = AppointmentQuotaRuleSet.findAppointmentQuotaRuleSetById("BASEAPPTRULESET");
            assertNotNull(ruleSet);

            final AppointmentQuotaRule rule = AppointmentQuotaRule.findAppointmentQuotaRuleById(ruleSet.getArulesetGkey(), "BASEAPPTRULE1");
            assertNotNull(rule);
            //Setting quotas
            rule.setFieldValue(RoadApptsField.ARULE_RCV_FULL_QUOTA, new Long(4));
            rule.setFieldValue(RoadApptsField.ARULE_DLV_FULL_QUOTA, new Long(4));
            rule.setFieldValue(RoadApptsField.ARULE_RCV_MTY_QUOTA, new Long(4));
            rule.setFieldValue(RoadApptsField.ARULE_DLV_MTY_QUOTA, new Long(4));
            rule.setFieldValue(RoadApptsField.ARULE_RCV_CHASSIS_QUOTA, new Long(4));
            //Enabling the all days to include all delv/rcv
            rule.setAruleIncludesMonday(Boolean.TRUE);
            rule.setAruleIncludesTuesday(Boolean.TRUE);
            rule.setAruleIncludesTuesday(Boolean.TRUE);
            rule.setAruleIncludesWednesday(Boolean.TRUE);
            rule.setAruleIncludesThursday(Boolean.TRUE);
            rule.setAruleIncludesFriday(Boolean.TRUE);
            rule.setAruleIncludesSaturday(Boolean.TRUE);
            rule.setAruleIncludesSunday(Boolean.TRUE);
            gapptRuleGkey[0] = rule.getAruleGkey();

            final GateAppointmentQuotaRule gapptRule = GateAppointmentQuotaRule.hydrate((gapptRuleGkey[0]));
            assertNotNull(gapptRule);

            //backup original values
            originalTotalQuota[0] = gapptRule.getAruleTotalQuota();
            originalPriorityGroupMaxValue[0] = gapptRule.getGarulePriorityGroupMaxValue();

            // The total quota matches the per-type quotas of 4. Together with the priority-group
            // max flag, this is what makes the later submissions in the same slot succeed or be
            // rejected.
            gapptRule.setAruleTotalQuota(4l);
            gapptRule.setGarulePriorityGroupMaxValue(Boolean.TRUE);
            HibernateApi.getInstance().saveOrUpdate(gapptRule);

        }).throwIfError();

        // The first argument is a day offset, as in the named forToday and forTomorrow values in
        // the next test. So this is 09:30 two days ahead.
        final Date dateWithTime = getDate(2, 9, 30, 0, 0).getTime();
        final String dateStr = XmlUtil.format(dateWithTime);
        // This keeps everything from index 11 on. It relies on the formatted string starting with
        // the 11-character date-and-separator prefix, so that only the time of day is left.
        final String reqtime = dateStr.substring(11);
        // The try opens only after the backup runnable succeeded. So when the finally runs, the
        // gkey and the original values have already been captured.
        try {
            sessionForYard1111().invokeRunnable(() -> {
                // All submissions use the same date and time, so each outcome depends on the
                // bookings made before it. Reordering these steps changes which ones are expected
                // to fail.
                String createAppointment;

                //Invalid case: Euipment belonging to other trucking company can't be booked by particular trucking company
                //Booking tc1 in apn group apn1 (guav 50 exp- 5)
                createAppointment = getMessageXml(testKey, ("create-appointment-tc1"));
                submitAppointmentWithErrorMessage(createAppointment, dateWithTime, reqtime, RoadApptsPropertyKeys.ERROR_OTHER_TC_NOT_ALLOWED_TO_BOOK_APPOINTMENT);
                //Enabling trucks for tc2 - auto booking by tc2 within allowed quota for all time slots
                createAppointment = getMessageXml(testKey, ("create-appointment-tc2"));
                Long apptNbr1 = getAppointmentNbr(submitAppointmentWithTime(createAppointment, dateWithTime, reqtime));
                assertNotNull(apptNbr1);

                //Enabling trucks for tc3 - auto booking by tc3 within allowed quota for all time slots
                createAppointment = getMessageXml(testKey, ("create-appointment-tc3"));
                Long apptNbr2 = getAppointmentNbr(submitAppointmentWithTime(createAppointment, dateWithTime, reqtime));
                assertNotNull(apptNbr2);

                //Invalid Case: Other than booked trking company can't book appointment, after full quota of all priority groups
                createAppointment = getMessageXml(testKey, ("create-appointment-tc4"));
                submitAppointmentWithErrorMessage(createAppointment, dateWithTime, reqtime, RoadApptsPropertyKeys.ERROR_PRIORITY_QUOTA_REACHED_TO_TC_REMAING_QUOTA_RESERVED_OTHER_TC);

                //Invalid Case: Other than booked trking company can't book appointment, after full quota of all priority groups
                createAppointment = getMessageXml(testKey, ("create-appointment-tc5"));
                submitAppointmentWithErrorMessage(createAppointment, dateWithTime, reqtime, RoadApptsPropertyKeys.ERROR_PRIORITY_QUOTA_REACHED_TO_TC_REMAING_QUOTA_RESERVED_OTHER_TC);

                //Enabling trucks for tc6 - auto booking by tc6 within allowed quota for all time slots
                createAppointment = getMessageXml(testKey, ("create-appointment-tc6"));
                Long apptNbr3 = getAppointmentNbr(submitAppointmentWithTime(createAppointment, dateWithTime, reqtime));
                assertNotNull(apptNbr3);
            }).throwIfError();
        } finally {
            // The quota and flag are restored even when an assertion above fails, so the shared
            // rule does not stay at the test values.
            sessionForYard1111().invokeRunnable(() -> {
                final GateAppointmentQuotaRule gapptRule = GateAppointmentQuotaRule.hydrate((gapptRuleGkey[0]));
                assertNotNull(gapptRule);

                //Restore original values
                gapptRule.setAruleTotalQuota(originalTotalQuota[0]);
                gapptRule.setGarulePriorityGroupMaxValue(originalPriorityGroupMaxValue[0]);
                HibernateApi.getInstance().saveOrUpdate(gapptRule);
            }).throwIfError();

        }

    }

    /**
     * Verifies that the DI transaction of a truck visit appointment keeps its DI sub type
     * after the yard submission and the outgate record scan.
     */
    public void testVerifyUpdateTranTypeOfDITranInOutgateStage() throws Exception {

        final Long testKey = 14058l;
        final String ctrNbr = getCtrId(testKey, 1);
        final String ctrNbr1 = getCtrId(testKey, 2);

        // These are day offsets passed to the date helpers.
        final int forTomorrow = 1;
        final int forToday = 0;

        final String eqType = "2230";
        final EquipType[] type2200 = new EquipType[1];
        final LineOperator[] apl = new LineOperator[1];
        final String[] testKeyStr = new String[1];
        final Long[] tranGkey = new Long[1];
        final Long[] tranGkey1 = new Long[1];

        //Data Prepration for truck/equipment/squence appointment/rejection
        clearData(testKey, ctrNbr);
        clearData(testKey, ctrNbr1);
        clearGateAppointments(testKey);
        clearTruckVisitAppointments(testKey);
        sessionForYard1111().invokeRunnable(() -> {
            clearExistingTransactions(testKey);
            clearExistingTruckVisit(testKey);
        }).throwIfError();

        sessionForYard1111().invokeRunnable(() -> {
            createNITGate();
        }).throwIfError();

        // Create trucks, visits, and some containers
        sessionForYard1111().invokeRunnable(() -> {

            testKeyStr[0] = testKey.toString();
            type2200[0] = EquipType.findOrCreateEquipType(eqType);
            apl[0] = LineOperator.findOrCreateLineOperator("APL");
            TruckDriver driver = createDriver(testKeyStr[0], testKeyStr[0], testKeyStr[0], testKeyStr[0]);
            assertNotNull(driver);

            TruckingCompany truckingCompany = TruckingCompany.findOrCreateTruckingCompany(testKeyStr[0]);
            truckingCompany.addLineAgreement(apl[0], true);
            assertNotNull(truckingCompany);
            Truck.findOrCreate(testKeyStr[0], null, truckingCompany, null, true);
        }).throwIfError();

        sessionForYard1111().invokeRunnable(() -> {
            //Create Containers at yard
            createYardUnit("testVerifyUpdateTranTypeOfDITranInOutgateStage", testKey, ctrNbr, eqType, UnitCategoryEnum.IMPORT, FreightKindEnum.FCL);
            // The second container is only advised, as an empty storage unit. It serves the RM
            // appointment, while the first is an import full unit already in the yard.
            adviseContainer(ctrNbr1, type2200[0], "APL", UnitCategoryEnum.STORAGE, FreightKindEnum.MTY);
        }).throwIfError();


        final Date dateWithTime = getRequestedDateWithTime(forToday);
        final Date apptDateWithTime = getDate(forToday, 9, 30, 0, 0).getTime();
        final String apptDateWithTimeStr = XmlUtil.format(apptDateWithTime);
        final String apptTime = apptDateWithTimeStr.substring(11);

        final Date dateWithTime1 = getRequestedDateWithTime(forTomorrow);
        final Date apptDateWithTime1 = getDate(forTomorrow, 9, 30, 0, 0).getTime();
        final String apptDateWithTimeStr1 = XmlUtil.format(apptDateWithTime1);
        final String apptTime1 = apptDateWithTimeStr1.substring(11);

        //APPOINTMENTS
        final Long apptNbrDI = createAppointmentWithWarn(testKey, ctrNbr, dateWithTime, apptTime, "create-appointment-DI");

        final Long apptNbrRM = createAppointment(testKey, ctrNbr1, dateWithTime, apptTime, "create-appointment-RM");

        // One truck visit appointment groups the DI and RM appointments. The ingate message is
        // tied to this one through its number.
        final Long tvApptNbr = createTruckVisitAppointment(testKey, apptNbrDI, apptNbrRM, dateWithTime, "create-tv-appointment1");

        // A second RM appointment with no container id is made for the next day under its own
        // truck visit appointment. It is not part of the visit processed below.
        final Long apptNbrRMNextDay = createAppointment(testKey, "", dateWithTime1, apptTime1, "create-appointment1-RM");
        createTruckVisitAppointment(testKey, apptNbrRMNextDay, null, dateWithTime1, "create-tv-appointment2");

        //TRUCK CHECK-IN
        String processTruck = getMessageXml(testKey, "process-truck@Ingate");
        // The message file holds a placeholder that is replaced with the truck visit appointment
        // number created above.
        processTruck = processTruck.replaceFirst("%tvApptNbr%", String.valueOf(tvApptNbr));
        Element eResponse = processTruck(processTruck, TruckVisitStatusEnum.OK);
        final Element tranElement = getTruckTransactionsElement(eResponse);
        final Element eTran1 = getTruckTransactionElement(tranElement, 0);
        final Element eTran2 = getTruckTransactionElement(tranElement, 1);
        final Long getTranGkey = getTranGkey(eTran1);
        final Long getTranGkey1 = getTranGkey(eTran2);
        // If a gkey is missing, its string stays null and Long.valueOf fails here. The test then
        // stops before the yard submission.
        final String tranGkeyStr = (getTranGkey != null) ? getTranGkey.toString() : null;
        final String tranGkeyStr1 = (getTranGkey1 != null) ? getTranGkey1.toString() : null;
        tranGkey[0] = Long.valueOf(tranGkeyStr).longValue();
        tranGkey1[0] = Long.valueOf(tranGkeyStr1).longValue();

        //TRANSACTION SUBMISSION
        String submitTransactionYrad = getMessageXml(testKey, "submit-transaction-yard").replaceFirst("%tranGkey1%", tranGkeyStr);
        submitTransactionYrad = submitTransactionYrad.replaceFirst("%tranGkey2%", tranGkeyStr1);
        eResponse = invokeBasicWSOk(getUserContext(), _scopeIds, submitTransactionYrad);

        //OUTGATE SCAN -RECORD-SCAN
        final String recordScanXml = getMessageXml(testKey, "record-scan-outgate");
        recordScan(recordScanXml);

        // Verify the transaction type
        sessionForYard1111().invokeRunnable(() -> {
            final TruckTransaction transaction = TruckTransaction.hydrate(tranGkey[0]);
            final TruckTransaction transaction1 = TruckTransaction.hydrate(tranGkey1[0]);
            // Nothing here relies on the order of the transactions in the response. Whichever one
            // has the import container assigned is checked for the DI sub type.
            if (ctrNbr.equalsIgnoreCase(transaction.getTranCtrNbrAssigned())) {
                assertEquals("Transaction type wrongly updated ", TranSubTypeEnum.DI, transaction.getTranSubType());
            } else if (ctrNbr.equalsIgnoreCase(transaction1.getTranCtrNbrAssigned())) {
                assertEquals("Transaction type wrongly updated ", TranSubTypeEnum.DI, transaction1.getTranSubType());
            }
        }).throwIfError();
    }

    public void testRejectUnitNotPreadvisedToEro() {
        final Long testKey = 14060l;

        String.valueOf(testKey);

        final String ctrId = "APPT" + testKey + ".1";
        clearGateAppointments(testKey);

        // The handler sets up the task list for DOM appointments. The included tasks decide which
        // rejection the submission is expected to produce.
        TestGateAppoinmentConfigHandler apptHandler = new TestGateAppoinmentConfigHandler(TruckerFriendlyTranSubTypeEnum.DOM);
        apptHandler.includeTaskForAppointment("CreateNewContainer");
        apptHandler.includeTaskForAppointment("CreateContainerPreadvisedVisit");
        apptHandler.includeTaskForAppointment("RejectIfERORequired");

        final Date date = getDate(1, 9, 0, 0, 0).getTime();

        sessionForYard1111().invokeRunnable(() -> {

            final String createAppointment;

            createAppointment = getMessageXml(testKey, ("create-appointment-1"));
            // No requested time is passed here, unlike the quota test.
            submitAppointmentWithErrorMessage(createAppointment, date, null, RoadPropertyKeys.GATE__ERO_REQUIRED);
        }).throwIfError();

    }

    /**
     * No order is linked to the unit when it is preadvised, and the ERO is created separately.
     * With order details validation turned on, the expected result is the
     * not-preadvised-against-order error rather than an ERO-required one.
     */
    public void testRejectUnitNotPreadvisedToAnyOrderWithParam() {
        final Long testKey = 14061l;

        final String testId = String.valueOf(testKey);

        final String ctrId = "APPT" + testKey + ".1";
        clearGateAppointments(testKey);

        TestGateAppoinmentConfigHandler apptHandler = new TestGateAppoinmentConfigHandler(TruckerFriendlyTranSubTypeEnum.DOM);
        apptHandler.includeTaskForAppointment("CreateNewContainer");
        apptHandler.includeTaskForAppointment("RejectIfERORequired");
        apptHandler.includeTaskForAppointment("ReadUnitPreadvised");
        Map params = new HashMap<>();
        params.put("validateOrderDetails", "YES");
        // The parameter is passed only to this task.
        apptHandler.includeTaskForAppointment("RejectOrderNotMatchingPreadvise", params);

        final Date date = getDate(1, 9, 0, 0, 0).getTime();

        sessionForYard1111().invokeRunnable(() -> {

            UnitFacilityVisit ufv = null;
            Unit unit = null;
            try {
                final Container newCtr1 = findOrCreateTestContainer(ctrId, "2200");

                CarrierVisit someTruck = CarrierVisit.getGenericTruckVisit(ContextHelper.getThreadComplex());
                CarrierVisit someVessel = CarrierVisit.getGenericVesselVisit(ContextHelper.getThreadComplex());
                UnitManager um = (UnitManager) Roastery.getBean("unitManager");
                // The unit is preadvised as an empty storage unit through the generic truck and
                // vessel visits, with no order attached.
                ufv = um.findOrCreatePreadvisedUnit(ContextHelper.getThreadFacility(), newCtr1.getEqIdFull(), newCtr1.getEqEquipType(), UnitCategoryEnum.STORAGE, FreightKindEnum.MTY, null, someTruck, someVessel, DataSourceEnum.TESTING, null);
                unit = ufv.getUfvUnit();
            } catch (BizViolation e) {
                fail("Exception encountered while reservation: " + e.getMessage());
            } catch (Exception ex) {
                fail("Exception encountered while reservation: " + ex.getMessage());
            }
        }).throwIfError();

        //Create ERO
        sessionForYard1111().invokeRunnable(() -> {
            LineOperator line = LineOperator.findOrCreateLineOperator("MSC");
            // The ERO is for line MSC, empty freight and type 2200, the same type as the test
            // container. It exists before the appointment is submitted.
            EquipmentReceiveOrder ero = EquipmentReceiveOrder.findOrCreateEquipmentReceiveOrder("ERO" + testId, line, FreightKindEnum.MTY);
            EquipType type2200 = EquipType.findOrCreateEquipType("2200");
            EquipmentOrderItem.findOrCreateOrderItem(ero, 1000l, type2200);
        }).throwIfError();

        sessionForYard1111().invokeRunnable(() -> {

            final String createAppointment;

            createAppointment = getMessageXml(testKey, ("create-appointment-1"));
            submitAppointmentWithErrorMessage(createAppointment, date, null, RoadPropertyKeys.GATE__UNIT_NOT_PREADVISED_AGAINST_ORDER);
        }).throwIfError();
    }

    /**
     * This uses the same task set and expected error as testRejectUnitNotPreadvisedToEro, under
     * its own test key.
     */
    public void testRejectEroRequiredForEmptyEro() {
        final Long testKey = 14062l;

        String.valueOf(testKey);

        final String ctrId = "APPT" + testKey + ".1";
        clearGateAppointments(testKey);

        TestGateAppoinmentConfigHandler apptHandler = new TestGateAppoinmentConfigHandler(TruckerFriendlyTranSubTypeEnum.DOM);
        apptHandler.includeTaskForAppointment("CreateNewContainer");
        apptHandler.includeTaskForAppointment("CreateContainerPreadvisedVisit");
        apptHandler.includeTaskForAppointment("RejectIfERORequired");

        final Date date = getDate(1, 9, 0, 0, 0).getTime();

        sessionForYard1111().invokeRunnable(() -> {

            final String createAppointment;

            createAppointment = getMessageXml(testKey, ("create-appointment-1"));
            submitAppointmentWithErrorMessage(createAppointment, date, null, RoadPropertyKeys.GATE__ERO_REQUIRED);
        }).throwIfError();

    }


    //Test to verify the appointment is rejected when no order is found for the line
    public void testRejectOrderNotFound() {
        final Long testKey = 14063l;

        String.valueOf(testKey);

        final String ctrId = "APPT" + testKey + ".1";
        clearGateAppointments(testKey);

        TestGateAppoinmentConfigHandler apptHandler = new TestGateAppoinmentConfigHandler(TruckerFriendlyTranSubTypeEnum.DOM);
        apptHandler.includeTaskForAppointment("CreateNewContainer");
        apptHandler.includeTaskForAppointment("CreateContainerPreadvisedVisit");
        apptHandler.includeTaskForAppointment("RejectIfERORequired");
        // With RejectOrderNotFound added to the same tasks as the ERO-required tests, this
        // submission is expected to give the order-not-found-for-line error instead.
        apptHandler.includeTaskForAppointment("RejectOrderNotFound");

        final Date date = getDate(1, 9, 0, 0, 0).getTime();

        sessionForYard1111().invokeRunnable(() -> {

            final String createAppointment;

            createAppointment = getMessageXml(testKey, ("create-appointment-1"));
            submitAppointmentWithErrorMessage(createAppointment, date, null, RoadPropertyKeys.GATE__ORDER_NOT_FOUND_FOR_LINE);
        }).throwIfError();
    }

	protected OrdersFinder _ordersFinder = (OrdersFinder) Roastery.getBean("ordersFinder");

	public void testRejectUnknownTruckingCompanyErrorMessage() throws Exception {
		Long testKey = 14064L;
		String errorMessage = "Trucking Company with Id 14064TC is unknown";
		String messageText = "message-text";

		clearGateAppointments(testKey);
		clearTruckVisitAppointments(testKey);

		Date dateWithTime = getRequestedDateWithTime(2);
		String dateStr = XmlUtil.format(dateWithTime);
		// Drops the first 11 characters, the width of a yyyy-MM-dd date plus one separator. The
		// rest fills %apptTime% below.
		String reqtime = dateStr.substring(11);

		TestGateAppoinmentConfigHandler tvApptHandler = new TestGateAppoinmentConfigHandler();
		tvApptHandler.includeTruckVisitAppointmentTask("RejectTruckingCompanyUnknown");

		sessionForYard1111().invokeRunnable(() -> {

			String truckVisitAppt = getMessageXml(testKey, "create-tv-appointment");

			// If the date is null, %apptDate% stays in the request as literal text.
			if (dateWithTime != null) {
				SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
				String date = df.format(dateWithTime);
				truckVisitAppt = truckVisitAppt.replace("%apptDate%", date);
			}

			truckVisitAppt = truckVisitAppt.replace("%apptTime%", reqtime);

			Element eResponse = invokeBasicWS(getUserContext(), _scopeIds, truckVisitAppt, false, null);
			assertEquals("gate-response", eResponse.getName());
			Element eParent = eResponse.getParentElement();
			assertNotNull(eParent);
			assertEquals("argo-response", eParent.getName());
			// The request must fail with a SEVERE unknown-trucking-company message. Its
			// message-text is then compared word for word, so any change to the message wording
			// breaks this test.
			assertHasMessage(eParent, RoadPropertyKeys.GATE__TRUCKING_COMPANY_UNKNOWN, MessageLevel.SEVERE);

			Element eMessage = getMessageElement(eParent, RoadPropertyKeys.GATE__TRUCKING_COMPANY_UNKNOWN, MessageLevel.SEVERE);

			String msgId = XmlUtil.getAttributeStringValue(eMessage, messageText, eParent.getNamespace());

			assertEquals(errorMessage, msgId);
		})
				.throwIfError();

	}


	/**
	 * Creates a preadvised import FCL unit for a 2200 container on the generic truck and vessel
	 * visits, carrying one 4.1 hazard item. Any exception becomes a test failure instead of
	 * escaping the session.
	 */
	private void createPreadviseUnitUfvWithHazard(String inCtrNbr) {
		sessionForYard1111().invokeRunnable(() -> {
			try {

				Container newCtr1 = findOrCreateTestContainer(inCtrNbr, "2200");


				CarrierVisit someTruck = CarrierVisit.getGenericTruckVisit(ContextHelper.getThreadComplex());
				CarrierVisit someVessel = CarrierVisit.getGenericVesselVisit(ContextHelper.getThreadComplex());

				UnitManager um = (UnitManager) Roastery.getBean("unitManager");

				UnitFacilityVisit ufv = um.findOrCreatePreadvisedUnit(ContextHelper.getThreadFacility(),
						newCtr1.getEqIdFull(),
						newCtr1.getEqEquipType(),
						UnitCategoryEnum.IMPORT,
						FreightKindEnum.FCL,
						null,
						someTruck, someVessel, DataSourceEnum.TESTING, null);

				Unit unit = ufv.getUfvUnit();

				Hazards hazards = Hazards.createHazardsEntity();
				hazards.addHazardItem(createHazardItem(hazards, "4.1", ImdgClass.IMDG_41));
				unit.attachHazards(hazards);
			} catch (BizViolation e) {
				fail("Exception encountered while reservation: " + e.getMessage());
			} catch (Exception ex) {
				fail("Exception encountered while reservation: " + ex.getMessage());
			}
		})
				.throwIfError();
	}
	/**
	 * Creates a booking for line MSC and returns only its primary key, so later sessions reload
	 * the booking by key.
	 */
	private Serializable caseDataInitialize(Long inTestKey) {

		// A one-element holder, because the lambda can only capture effectively final locals.
		Serializable[] bookingGkey = new Serializable[1];

		sessionForYard1111().invokeRunnable(() -> {

			LineOperator line = LineOperator.findOrCreateLineOperator("MSC");
			Booking bkg = createBooking(inTestKey, line);
			assertNotNull(bkg);
			bookingGkey[0] = bkg.getPrimaryKey();
		}).throwIfError();

		return bookingGkey[0];
	}

	/**
	 * Does nothing when the booking key is null. Otherwise it ensures an order item of type 2200
	 * with quantity 1000. Each non-null class is attached as its own Hazards entity, one at
	 * booking level and one at item level, and both can be set at once. The class key is used both
	 * as the hazard class id and as secondary IMO1.
	 */
	private void addHazToBookingOrItem(Long inTestKey,
									   Serializable inBookingGkey,
									   ImdgClass inImdgClassForBkgLevel,
									   ImdgClass inImdgClassForBkgItemLevel) {

		sessionForYard1111().invokeRunnable(() -> {

			if (inBookingGkey != null) {
				EquipType type2200 = EquipType.findOrCreateEquipType("2200");
				Booking bkg = (Booking) HibernateApi.getInstance().load(Booking.class, (Long) inBookingGkey);
				assertNotNull(bkg);

				EquipmentOrderItem item = EquipmentOrderItem.findOrCreateOrderItem(bkg, 1000L, type2200);
				assertNotNull(item);

				if ((inImdgClassForBkgLevel != null) || (inImdgClassForBkgItemLevel != null)) {

					if(inImdgClassForBkgLevel != null) {
						Hazards hazards = Hazards.createHazardsEntity();
						hazards.addHazardItem(createHazardItem(hazards, inImdgClassForBkgLevel.getKey(), inImdgClassForBkgLevel));
						bkg.attachHazards(hazards);
					}
					if(inImdgClassForBkgItemLevel != null) {
						Hazards hazards = Hazards.createHazardsEntity();
						hazards.addHazardItem(createHazardItem(hazards, inImdgClassForBkgItemLevel.getKey(), inImdgClassForBkgItemLevel));
						item.attachHazards(hazards);
					}
				}
			}
		}).throwIfError();
	}

	private void stageHandlerInitialize() {
		TestGateAppoinmentConfigHandler apptHandler =
				new TestGateAppoinmentConfigHandler(TruckerFriendlyTranSubTypeEnum.DOE);
		apptHandler.includeTaskForAppointment("CreateNewContainer")
				.includeTaskForAppointment("CreateContainerPreadvisedVisit")
				.includeTaskForAppointment("ReadAdvisedHazards")
				.includeTaskForAppointment("ApplyContainerHazards");

		TestGateAppoinmentConfigHandler stageHandler =
				new TestGateAppoinmentConfigHandler("InStage", TruckerFriendlyTranSubTypeEnum.DOE);
		stageHandler.includeTaskForTran("MergeOrderHazards").includeTaskForTran("ApplyContainerHazards");
	}

	/**
	 * Removes appointments, the container's unit (only if the container exists) and the test's
	 * transactions, so a rerun starts from the same state.
	 */
	private void clearData(Long inTestKey, String inCtrNbr) {
		clearGateAppointments(inTestKey);
		clearTruckVisitAppointments(inTestKey);
		sessionForYard1111().invokeRunnable(() -> {
			Container ctr = Container.findContainer(inCtrNbr);
			if(ctr != null){
				purgeUnit(ContextHelper.getThreadComplex(), ctr);
			}
		}).throwIfError();
		sessionForYard1111().invokeRunnable(() -> {
			clearExistingTransactions(inTestKey);
		}).throwIfError();
	}

	/**
	 * Collects secondary IMO1/IMO2 keys from two places: the stored unit hazards of the first
	 * transaction and the container hazards in the response XML. It then checks them against the
	 * expected set for inCase. Checks use contains, so extra keys pass. An inCase outside 1 to 11
	 * asserts only the container count.
	 */
	private void assertHazIMODetails(Element inElement, int inCase) {
		ArrayList hazIMOs1 = new ArrayList();
		ArrayList hazIMOs2 = new ArrayList();
		ArrayList unitHazIMOs1 = new ArrayList();
		ArrayList unitHazIMOs2 = new ArrayList();

		Element tranElement = getTruckTransactionsElement(inElement);
		Element eTran = getTruckTransactionElement(tranElement, 0);
		Long getTranGkey = getTranGkey(eTran);
		// A one-element holder so the lambda can hand out the unit's hazard item list.
		List[] unitHazItem = new List[1];

		sessionForYard1111().invokeRunnable(() -> {
			TruckTransaction tran =
					(TruckTransaction) HibernateApi.getInstance().load(TruckTransaction.class, getTranGkey);
			assertNotNull(tran);

			UnitFacilityVisit ufv = tran.getTranUfv();

			if (ufv!= null && ufv.getUfvUnit() != null && ufv.getUfvUnit().getUnitGoods() != null) {
				Hazards unitHazards = ufv.getUfvUnit().getUnitGoods().getGdsHazards();
				if (unitHazards != null) {
					List unitHazItems = unitHazards.getHzrdItems();
					for(int j=0;j<unitHazItems.size();j++) {
						if(unitHazItems != null && ((HazardItem)unitHazItems.get(j)).getHzrdiSecondaryIMO1() != null) {
							unitHazIMOs1.add(((HazardItem)unitHazItems.get(j)).getHzrdiSecondaryIMO1().getKey());
						}
						if(unitHazItems != null && ((HazardItem)unitHazItems.get(j)).getHzrdiSecondaryIMO2() != null) {
							unitHazIMOs2.add(((HazardItem)unitHazItems.get(j)).getHzrdiSecondaryIMO2().getKey());
						}
					}
					// Set whenever the unit has a Hazards entity, even if its item list is empty.
					unitHazItem[0]=unitHazItems;
				}
			}

			List<Element> eContainers = eTran.getChildren("container");
			// Exactly one container element is expected per transaction.
			assertEquals("Container element count", 1, eContainers.size());
			Element eContainer = eContainers.get(0);

			List eHazards = eContainer.getChildren("hazards");
			// Only the first hazards element is read; a missing one leaves both XML lists empty.
			if (!eHazards.isEmpty()) {
				Element eHazard = (Element) eHazards.get(0);
				List hazard = eHazard.getChildren("hazard");
				for (int i = 0; i < hazard.size(); i++) {
					Element haz = (Element) eHazard.getChildren("hazard").get(i);
					if (haz != null) {
						if (haz.getAttributeValue("secondary-imo-1") != null) {
							hazIMOs1.add(haz.getAttributeValue("secondary-imo-1"));
						}
						if (haz.getAttributeValue("secondary-imo-2") != null) {
							hazIMOs2.add(haz.getAttributeValue("secondary-imo-2"));
						}
					}
				}
			}
			// Cases 1 and 2 need no IMO1 in the XML and no Hazards entity on the unit at all. An
			// empty Hazards entity would still fail the second check.
			if (inCase == 1 || inCase == 2) {
				assertTrue("Hazardous IMO1 is not matched", hazIMOs1.isEmpty());
				assertTrue("Unit Hazardous IMO1 is not matched", unitHazItem[0] == null);
			} else if (inCase == 3) {
				assertTrue("Hazardous IMO1 is not matched", hazIMOs1.contains("1.2"));
				assertTrue("Hazardous IMO2 is not matched", hazIMOs2.contains("1.4"));
				assertTrue("Unit Hazardous IMO1 is not matched", unitHazIMOs1.contains("1.2"));
				assertTrue("Unit Hazardous IMO2 is not matched", unitHazIMOs2.contains("1.4"));
			} else if (inCase == 4 || inCase == 5) {
				assertTrue("Hazardous IMO1 is not matched", hazIMOs1.contains("1.1"));
				assertTrue("Unit Hazardous IMO1 is not matched", unitHazIMOs1.contains("1.1"));
			} else if (inCase == 6) {
				assertTrue("Hazardous IMO1 is not matched", hazIMOs1.contains("1.1"));
				assertTrue("Hazardous IMO1 is not matched", hazIMOs1.contains("1.2"));
				assertTrue("Hazardous IMO2 is not matched", hazIMOs2.contains("1.4"));
				assertTrue("Unit Hazardous IMO1 is not matched", unitHazIMOs1.contains("1.1"));
				assertTrue("Unit Hazardous IMO1 is not matched", unitHazIMOs1.contains("1.2"));
				assertTrue("Unit Hazardous IMO2 is not matched", unitHazIMOs2.contains("1.4"));
			} else if (inCase == 7 || inCase == 8) {
				assertTrue("Hazardous IMO1 is not matched", hazIMOs1.contains("1.1"));
				assertTrue("Hazardous IMO1 is not matched", hazIMOs1.contains("1.3"));
				assertTrue("Unit Hazardous IMO1 is not matched", unitHazIMOs1.contains("1.1"));
				assertTrue("Unit Hazardous IMO1 is not matched", unitHazIMOs1.contains("1.3"));
			} else if (inCase == 9) {
				assertTrue("Hazardous IMO1 is not matched", hazIMOs1.contains("1.1"));
				assertTrue("Hazardous IMO1 is not matched", hazIMOs1.contains("1.2"));
				assertTrue("Hazardous IMO1 is not matched", hazIMOs1.contains("1.3"));
				assertTrue("Hazardous IMO2 is not matched", hazIMOs2.contains("1.4"));
				assertTrue("Unit Hazardous IMO1 is not matched", unitHazIMOs1.contains("1.1"));
				assertTrue("Unit Hazardous IMO1 is not matched", unitHazIMOs1.contains("1.2"));
				assertTrue("Unit Hazardous IMO1 is not matched", unitHazIMOs1.contains("1.3"));
				assertTrue("Unit Hazardous IMO2 is not matched", unitHazIMOs2.contains("1.4"));
			} else if (inCase == 10) {
				assertTrue("Hazardous IMO1 is not matched", hazIMOs1.contains("3.1"));
				assertTrue("Hazardous IMO1 is not matched", hazIMOs1.contains("5.1"));
				assertTrue("Unit Hazardous IMO1 is not matched", unitHazIMOs1.contains("3.1"));
				assertTrue("Unit Hazardous IMO1 is not matched", unitHazIMOs1.contains("5.1"));
			} else if (inCase == 11) {
				assertTrue("Hazardous IMO1 is not matched", hazIMOs1.contains("3.1"));
				assertTrue("Hazardous IMO1 is not matched", hazIMOs1.contains("5.1"));
				assertTrue("Hazardous IMO1 is not matched", hazIMOs1.contains("6.1"));
				assertTrue("Hazardous IMO2 is not matched", hazIMOs2.contains("6.2"));
				assertTrue("Unit Hazardous IMO1 is not matched", unitHazIMOs1.contains("3.1"));
				assertTrue("Unit Hazardous IMO1 is not matched", unitHazIMOs1.contains("5.1"));
				assertTrue("Unit Hazardous IMO1 is not matched", unitHazIMOs1.contains("6.1"));
				assertTrue("Unit Hazardous IMO2 is not matched", unitHazIMOs2.contains("6.2"));
			}
		}).throwIfError();
	}

	private static HazardItem createHazardItem(Hazards inHazards, String inImdgClassId, ImdgClass inImdgClass) {

		try {
			HazardItem hzi = inHazards.addHazardItem(inImdgClassId, "UN");

			hzi.setFieldValue(InventoryField.HZRDI_QUANTITY, new Long(3));
			hzi.setFieldValue(InventoryField.HZRDI_PACKAGE_TYPE, "PKG");
			hzi.setFieldValue(InventoryField.HZRDI_PROPER_NAME, "MSC");
			hzi.setFieldValue(InventoryField.HZRDI_EMERGENCY_TELEPHONE, "510-267");
			hzi.setFieldValue(InventoryField.HZRDI_PACKING_GROUP, HazardPackingGroupEnum.I);
			hzi.setFieldValue(InventoryField.HZRDI_LTD_QTY, Boolean.TRUE);
			hzi.setFieldValue(InventoryField.HZRDI_WEIGHT, new Double(500.00));
			hzi.setFieldValue(InventoryField.HZRDI_SECONDARY_I_M_O1, inImdgClass);

			HibernateApi.getInstance().save(hzi);
			return hzi;
		} catch (BizViolation bizv) {
			LOGGER.error("Problem in adding hazard item", bizv);
		}
		return null;

	}
	/**
	 * Deletes every booking with this number for the line. An unknown line id deletes nothing.
	 */
	private void purgeBooking(String inEqoNbr, String inLineId) {
		LineOperator line = LineOperator.findLineOperatorById(inLineId);
		if (line != null) {
			List<Booking> bkglst = _ordersFinder.findBookingByNbrAndLine(inEqoNbr, line);
			for (Booking bkg : bkglst) {
				if (bkg != null) {
					ArgoUtils.carefulDelete(bkg);
				}
			}
		}
	}
	/**
	 * Fills %ctrNbr1%; the overload below fills %ctrNbr% in the message named by inMsgId.
	 */
	private Long createAppointment(Long inTestKey, String inCtrNbr, Date inDateWithTime, String inApptTime) {
		String createAppointment1 = getMessageXml(inTestKey, "create-appointment");
		createAppointment1 = createAppointment1.replace("%ctrNbr1%", inCtrNbr);
		Long apptNbr = getAppointmentNbr(submitAppointmentWithTime(createAppointment1, inDateWithTime, inApptTime));
		assertNotNull(apptNbr);
		return apptNbr;
	}

	private Long createAppointment(Long inTestKey, String inCtrNbr, Date inDateWithTime, String inApptTime, String inMsgId) {
		String createAppointment1 = getMessageXml(inTestKey, inMsgId);
		createAppointment1 = createAppointment1.replace("%ctrNbr%", inCtrNbr);
		Long apptNbr = getAppointmentNbr(submitAppointmentWithTime(createAppointment1, inDateWithTime, inApptTime));
		assertNotNull(apptNbr);
		return apptNbr;
	}
	/**
	 * Fills the time and date placeholders itself and accepts a response at WARNING level. A null
	 * date leaves %apptDate% as literal text. The appointment number is read straight from
	 * create-appointment-response/appointment-nbr.
	 */
	private Long createAppointmentWithWarn(Long inTestKey, String inCtrNbr, Date inDateWithTime, String inApptTime, String inMsgId) {
		String createAppointment1 = getMessageXml(inTestKey, inMsgId);
		createAppointment1 = createAppointment1.replace("%ctrNbr%", inCtrNbr);
		if(createAppointment1 != null) {
			createAppointment1 = createAppointment1.replace("%apptTime%", inApptTime);
		}
		if (inDateWithTime != null) {
			SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
			String date = df.format(inDateWithTime);
			createAppointment1 = createAppointment1.replace("%apptDate%", date);
		}
		Element eGateResponse = invokeBasicWS(getUserContext(), _scopeIds, createAppointment1, MessageLevel.WARNING, null, true);
		Element eCreateAppointmentResponse = assertHasElement(eGateResponse, "create-appointment-response");
		Element eAppointmentNbr = assertHasElement(eCreateAppointmentResponse, "appointment-nbr");
		Long apptNbr = XmlUtil.getElementLongValue(eAppointmentNbr);
		assertNotNull(apptNbr);
		return apptNbr;
	}

	/**
	 * replaceFirst takes a regex and changes only the first match. These placeholders hold no
	 * regex metacharacters, so they match literally. A null number leaves its placeholder in
	 * place.
	 */
	private Long createTruckVisitAppointment(Long inTestKey, Long inApptNbr1, Long inApptNbr2, Date inDateWithTime,String inMsgId) {
		String truckVisitAppt = getMessageXml(inTestKey, inMsgId);
		if (inApptNbr1 != null) {
			truckVisitAppt = truckVisitAppt.replaceFirst("%apptNbr1%", String.valueOf(inApptNbr1));
		}
		if (inApptNbr2 != null) {
			truckVisitAppt = truckVisitAppt.replaceFirst("%apptNbr2%", String.valueOf(inApptNbr2));
		}
		Long tvApptNbr = getTruckVisitAppointmentNbr(submitTruckVisitAppointment(truckVisitAppt, inDateWithTime, null));
		assertNotNull(tvApptNbr);
		return tvApptNbr;
	}
	private Long createTruckVisitAppointment(Long inTestKey, Long inApptNbr, Date inDateWithTime) {
		String truckVisitAppt = getMessageXml(inTestKey, "create-tv-appointment");
		// A null inApptNbr is inserted as the text "null", since String.valueOf(Object) returns
		// that for null.
		truckVisitAppt = truckVisitAppt.replaceFirst("%apptNbr%", String.valueOf(inApptNbr));
		Long tvApptNbr = getTruckVisitAppointmentNbr(submitTruckVisitAppointment(truckVisitAppt, inDateWithTime, null));
		assertNotNull(tvApptNbr);
		return tvApptNbr;
	}

	/**
	 * Returns null when the equipment or its attached unit is not found. Otherwise it returns the
	 * unit's newest visit at the thread facility.
	 */
	@Nullable
	private UnitFacilityVisit reloadUfvById(String inPrimaryEqId) {
		Equipment eq = Equipment.findEquipment(inPrimaryEqId);
		if (eq == null) {
			return null;
		}
		Unit unit = getFndr().findAttachedUnit(ContextHelper.getThreadComplex(), eq);
		if (unit == null) {
			return null;
		}
		return unit.getUfvForFacilityNewest(ContextHelper.getThreadFacility());
	}
	private UnitFinder getFndr() {
		Object bean = Roastery.getBean("unitFinder");
		return (UnitFinder)bean;
	}

	/* Records a yard move of the given unit facility visit to the given yard position */
	private void recordYardMove(String inCtrId1,
								Serializable inUfvGkey,
								String inYardPos)
	{
		// The container id goes in UNIT_DIGITS and the target slot in UNIT_YARD_SLOT. The visit is
		// selected by inUfvGkey and the request runs as invRecordYardMove. Any unsuccessful
		// response fails the test.
		FieldChanges fcs = new FieldChanges();
		BizRequest req = new BizRequest(getTestUserContextAtYrd1111());
		fcs.setFieldChange(InventoryBizMetafield.UNIT_DIGITS, inCtrId1);
		fcs.setFieldChange(InventoryBizMetafield.UNIT_YARD_SLOT, inYardPos);
		CrudOperation crudOperation = new CrudOperation(null, 1,
				"UnitFacilityVisit", fcs, new Object[]{inUfvGkey});
		req.addCrudOperation(crudOperation);
		BizResponse response = CrudDelegate.executeBizRequest(req, "invRecordYardMove");
		assertTrueResponseSuccess(response);

	}
    private static final String DATE_FORMAT = "yyyy-MM-dd";
    private static final String APPOINTMENT_TIME = "%apptTime%";
    private static final String APPOINTMENT_DATE = "%apptDate%";
    private static final String MSG_CREATE_TV_APPOINTMENT = "create-tv-appointment";
    private static final String ARGO_RESPONSE = "argo-response";
    private static final String GATE_RESPONSE = "gate-response";
    private static final String API_MESSAGES = "AppointmentTest-messages.xml";
    private static final String PREFIX = "APPT";
    private static final String RULE_SET_ID = "BASEAPPTRULESET";
    private static final String RULE_ID = "BASEAPPTRULE1";
    private static final String TVRULE_ID = "TruckVisitApptRule";
    private static final String APPT_GATE_ID = "APPT GATE";
    private static final String APPT_GATE_CONFIGURATION = "AppointmentCfg.xml";
    private static final String MSC_LINE_ID = "MSC";
    private static final String APP_LINE_ID = "APP";
    private static final String TRUCKING_COMPANY_ID = "ACME";
    private static final String NIT_GATE_APPT_CONFIGURATION = "NitGateCfg.xml";
    private static final String NIT_APPT_GATE_ID = "NIT GATE";
    private static final String MSG_CREATE_APPOINTMENT = "create-appointment";
    private static final String RESPONSE_SUFFIX = "-response";
    private static final String APPOINTMENT_NBR = "appointment-nbr";

    protected Gate _nitGate;
    private GateLane _pregateLane1;
    private GateLane _outLane1;

	private String _console1 = "CON31";

	UnitManager _umgr = (UnitManager) Roastery.getBean("unitManager");
    UnitFinder _unitFinder = (UnitFinder)Roastery.getBean("unitFinder");

	@Override
	protected String getPrefix() {
		return PREFIX;
	}

	@Override
	protected String getApiMessagesFilename() {
		return API_MESSAGES;
	}

	@Override
	protected void configSettings() {
	}

	/**
	 * Deletes every priority group on _gate together with the trucking-company links that point to
	 * it, each inside a user-scoped Hibernate session.
	 */
	private void clearAllPriorityGroups() {
		startHibernateWithUser(getUserContext());
		final Set<AppointmentPriorityGroup> apgSet =
				AppointmentPriorityGroup.findPriorityGroupsByGate(_gate);
		if (apgSet == null || apgSet.isEmpty()) {
			return;
		}
		for (final AppointmentPriorityGroup apg : apgSet) {
			// The TruckCoGatePriorityGroup rows referencing this group are deleted before the
			// group, so no link is left pointing at a removed group.
			DomainQuery dq = QueryUtils.createDomainQuery("TruckCoGatePriorityGroup")
				.addDqPredicate(PredicateFactory.eq(RoadApptsField.TGPGRP_PRIORITY_GROUP, apg.getApgrpGkey()));
			final List<TruckCoGatePriorityGroup> tcgpList =
					HibernateApi.getInstance().findEntitiesByDomainQuery(dq);
			if (tcgpList != null && !tcgpList.isEmpty()) {
				for (final TruckCoGatePriorityGroup tcgp : tcgpList) {
					ArgoUtils.carefulDelete(tcgp);
				}
			}
			ArgoUtils.carefulDelete(apg);
		}
		endHibernate();
	}

    /**
     * Both ends of the slot are inclusive: in a slot from 08:00 to 08:30, a request at 08:00 or at
     * 08:30 counts as inside.
     */
    private boolean isWithinTimeSlot(Date inRequestedDate, AppointmentTimeSlot inSlot) {
        Date startDate = inSlot.getAtslotStartDate();
        Date endDate = inSlot.getAtslotEndDate();
        return inRequestedDate.equals(startDate) ||
                inRequestedDate.equals(endDate)   ||
                (inRequestedDate.after(startDate) &&
                 inRequestedDate.before(endDate));
    }

    /**
     * Purges every unit in the complex that uses this equipment, so a test can create a fresh unit
     * for it.
     */
    private void purgeUnit(Complex inComplex, Equipment inEq) {
        Collection unitList = getUnitFndr().findAllUnitsUsingEq(inComplex, inEq);
        for (Object anUnitList : unitList) {
            Unit unit = (Unit) anUnitList;
            getUnitMngr().purgeUnit(unit);
        }
    }

    private UnitManager getUnitMngr() {
        return (UnitManager)Roastery.getBean("unitManager");
    }

    private UnitFinder getUnitFndr() {
        return (UnitFinder)Roastery.getBean("unitFinder");
    }

	@Override
	protected List<String> getExpectedStageIds() {
		return null;
	}

	@Override
	protected void createAppointmentTimeSlots() {
		// The rule set must exist before the clears and creates, because the rule methods look it
		// up by RULE_SET_ID.
		createAppointmentQuotaRuleSet();
		clearAppointmentsForRule(RULE_SET_ID, RULE_ID);
		clearTruckVisitAppointmentsForRule(RULE_SET_ID, TVRULE_ID);

		createAppointmentQuotaRule();
		createTruckVisitAppointmentQuotaRule();
	}

	protected void createAppointmentQuotaRuleSet() {
		AppointmentQuotaRuleSet.findOrCreateAppointmentQuotaRuleSet(RULE_SET_ID,
				"BaseApptSaTestSuite");
	}

	protected void createAppointmentQuotaRule() {
		// Rule is effective from 10 days ago until 20 days from now
		final Date currentDate = ArgoUtils.timeNow();

		// The effective window runs from 10 days before now to 20 days after now, 30 days in all,
		// so any appointment date a test picks near today falls inside it.
		final Date effectiveStartDate = DateUtils.addDays(currentDate, -10);
		final Date effectiveEndDate = DateUtils.addDays(currentDate, 20);

		// The calendar starts at the current instant in the thread user's timezone; zeroing the
		// time fields gives today 00:00:00.000, and the next block gives today 23:59:00.000.
		GregorianCalendar calendar = new GregorianCalendar(ContextHelper.getThreadUserTimezone());
		calendar.set(Calendar.HOUR_OF_DAY, 0);
		calendar.set(Calendar.MINUTE, 0);
		calendar.set(Calendar.MILLISECOND, 0);
		calendar.set(Calendar.SECOND, 0);
		final Date startTime = calendar.getTime();

		calendar.set(Calendar.HOUR_OF_DAY, 23);
		calendar.set(Calendar.MINUTE, 59);
		calendar.set(Calendar.MILLISECOND, 0);
		calendar.set(Calendar.SECOND, 0);
		final Date endTime = calendar.getTime();

		AppointmentQuotaRuleSet quotaRuleSet =
				AppointmentQuotaRuleSet.findAppointmentQuotaRuleSetById(RULE_SET_ID);

		AppointmentQuotaRule rule = AppointmentQuotaRule.findOrCreateAppointmentQuotaRule(quotaRuleSet,
				RULE_ID, AppointmentWebserviceSaTestSuite.class.getSimpleName(),
				startTime, endTime, 15L, 30L, 0L, null, AppointmentTypeEnum.CTR_APPT);

		// Appointments already in the USED state are kept; every other appointment booked against
		// the rule is deleted so each run starts from an empty quota.
		for (Serializable gappt1 : rule.findAllAssociatedAppointments()) {
			GateAppointment gappt = (GateAppointment)HibernateApi.getInstance().load(GateAppointment.class, gappt1);
			if(!AppointmentStateEnum.USED.equals(gappt.getApptState())) {
				//delete the unused appointments of the rule
				Roastery.getHibernateApi().delete(gappt);
			}
		}
		// The deletes are flushed before the rule's fields change, so the rule update is written
		// after the appointment rows are gone.
		Roastery.getHibernateApi().flush();
		rule.setFieldValue(RoadApptsField.ARULE_EFFECT_START_DATE, effectiveStartDate);
		rule.setFieldValue(RoadApptsField.ARULE_EFFECT_END_DATE, effectiveEndDate);

		// Full, empty and chassis quotas are kept high
		rule.setFieldValue(RoadApptsField.ARULE_RCV_FULL_QUOTA, new Long(100));
		rule.setFieldValue(RoadApptsField.ARULE_DLV_FULL_QUOTA, new Long(100));
		rule.setFieldValue(RoadApptsField.ARULE_RCV_MTY_QUOTA, new Long(100));
		rule.setFieldValue(RoadApptsField.ARULE_DLV_MTY_QUOTA, new Long(100));
		rule.setFieldValue(RoadApptsField.ARULE_RCV_CHASSIS_QUOTA, new Long(100));

		// Cargo quotas stay at 30 while the full, empty and chassis quotas are 100, so cargo is
		// the first category a test can exhaust.
		rule.setFieldValue(RoadApptsField.ARULE_DLV_CARGO_QUOTA, new Long(30));
		rule.setFieldValue(RoadApptsField.ARULE_RCV_CARGO_QUOTA, new Long(30));

		rule.setAruleIncludesMonday(Boolean.TRUE);
		rule.setAruleIncludesTuesday(Boolean.TRUE);
		rule.setAruleIncludesTuesday(Boolean.TRUE);
		rule.setAruleIncludesWednesday(Boolean.TRUE);
		rule.setAruleIncludesThursday(Boolean.TRUE);
		rule.setAruleIncludesFriday(Boolean.TRUE);
		rule.setAruleIncludesSaturday(Boolean.TRUE);
		rule.setAruleIncludesSunday(Boolean.TRUE);

		rule.setAruleDlv20Quota(null);
		rule.setAruleDlv40Quota(null);
		rule.setAruleDlvHazQuota(null);
		rule.setAruleDlvOogQuota(null);

		rule.setAruleTotalQuota(new Long(400));

		((GateAppointmentQuotaRule)rule).setGaruleUseEntireDuration(false);
		((GateAppointmentQuotaRule)rule).setGarulePriorityGroupMaxValue(false);

		Roastery.getHibernateApi().update(rule);
	}

	private void createTruckVisitAppointmentQuotaRule() {
		final Date currentDate = ArgoUtils.timeNow();

		final Date effectiveStartDate = DateUtils.addDays(currentDate, -10);
		final Date effectiveEndDate = DateUtils.addDays(currentDate, 20);

		GregorianCalendar calendar = new GregorianCalendar(ContextHelper.getThreadUserTimezone());
		calendar.set(Calendar.HOUR_OF_DAY, 0);
		calendar.set(Calendar.MINUTE, 0);
		calendar.set(Calendar.MILLISECOND, 0);
		calendar.set(Calendar.SECOND, 0);
		final Date startTime = calendar.getTime();

		calendar.set(Calendar.HOUR_OF_DAY, 23);
		calendar.set(Calendar.MINUTE, 59);
		calendar.set(Calendar.MILLISECOND, 0);
		calendar.set(Calendar.SECOND, 0);
		final Date endTime = calendar.getTime();

		AppointmentQuotaRuleSet quotaRuleSet =
				AppointmentQuotaRuleSet.findAppointmentQuotaRuleSetById(RULE_SET_ID);

		AppointmentQuotaRule rule = AppointmentQuotaRule.findAppointmentQuotaRuleById(
				quotaRuleSet.getArulesetGkey(), TVRULE_ID, AppointmentTypeEnum.TRUCK_VISIT_APPT);

		// A missing rule is created; an existing one keeps its USED appointments, and the rest are
		// deleted and flushed, as for the container rule.
		if (rule == null) {
			rule = AppointmentQuotaRule.createAppointmentQuotaRule(quotaRuleSet,
					TVRULE_ID,
					"TruckVisitAppointmentWebserviceSaTestSuite",
					startTime, endTime, 15L, 30L, 0L, null, AppointmentTypeEnum.TRUCK_VISIT_APPT);
		} else {
			// Delete the unused appointments associated to the existing rule
			final TruckVisitAppointmentQuotaRule tvapptRule =
					TruckVisitAppointmentQuotaRule.resolveTvaQuotoRuleFromApptQuotaRule(rule);

			for (Serializable tvappt1 : tvapptRule.findAllAssociatedAppointments()) {
                TruckVisitAppointment tvappt = (TruckVisitAppointment)HibernateApi.getInstance().load(TruckVisitAppointment.class, tvappt1);
                if(!AppointmentStateEnum.USED.equals(tvappt.getApptState())) {
					Roastery.getHibernateApi().delete(tvappt);
				}
			}
			Roastery.getHibernateApi().flush();
		}

		// The rule is resolved to its truck-visit form in both branches, so TVARULE_QUOTA below
		// can be set.
		rule = TruckVisitAppointmentQuotaRule.resolveTvaQuotoRuleFromApptQuotaRule(rule);

		rule.setFieldValue(RoadApptsField.ARULE_EFFECT_START_DATE, effectiveStartDate);
		rule.setFieldValue(RoadApptsField.ARULE_EFFECT_END_DATE, effectiveEndDate);

		// Full and empty quotas are 30 here and cargo is 100, the reverse of the container rule;
		// the overall truck-visit quota is set to 1000.
		rule.setFieldValue(RoadApptsField.ARULE_RCV_FULL_QUOTA, new Long(30));
		rule.setFieldValue(RoadApptsField.ARULE_DLV_FULL_QUOTA, new Long(30));
		rule.setFieldValue(RoadApptsField.ARULE_RCV_MTY_QUOTA, new Long(30));
		rule.setFieldValue(RoadApptsField.ARULE_DLV_MTY_QUOTA, new Long(30));

		rule.setFieldValue(RoadApptsField.ARULE_RCV_CARGO_QUOTA, new Long(100));
		rule.setFieldValue(RoadApptsField.ARULE_DLV_CARGO_QUOTA, new Long(100));

		rule.setAruleIncludesMonday(Boolean.TRUE);
		rule.setAruleIncludesTuesday(Boolean.TRUE);
		rule.setAruleIncludesTuesday(Boolean.TRUE);
		rule.setAruleIncludesWednesday(Boolean.TRUE);
		rule.setAruleIncludesThursday(Boolean.TRUE);
		rule.setAruleIncludesFriday(Boolean.TRUE);
		rule.setAruleIncludesSaturday(Boolean.TRUE);
		rule.setAruleIncludesSunday(Boolean.TRUE);

		rule.setFieldValue(RoadApptsField.TVARULE_QUOTA, new Long(1000));

		Roastery.getHibernateApi().update(rule);
	}

	@Override
	public void createGate() throws BizViolation {
		LOGGER.info("Create Appointment Stages and Gate");

		RoadTestDataManager rtm = RoadTestDataManager.getInstance();

		_gate = rtm.findOrCreateGateWithDefaultStages(APPT_GATE_ID, APPT_GATE_CONFIGURATION);

		// The rule set is looked up by id, so createAppointmentQuotaRuleSet must have run before
		// this method.
		final AppointmentQuotaRuleSet ruleSet = AppointmentQuotaRuleSet.findAppointmentQuotaRuleSetById(RULE_SET_ID);

		_gate.updateGateApptRuleSet(ruleSet);
		assertNotNull(_gate);
	}

	private void createNITGate() {
		RoadTestDataManager rtm = RoadTestDataManager.getInstance();

		_nitGate = rtm.findOrCreateGateWithDefaultStages(NIT_APPT_GATE_ID, NIT_GATE_APPT_CONFIGURATION);

		final AppointmentQuotaRuleSet ruleSet = AppointmentQuotaRuleSet.findAppointmentQuotaRuleSetById(RULE_SET_ID);

		_nitGate.setFieldValue(RoadField.GATE_APPT_RULE_SET, ruleSet);

		_pregateLane1 = rtm.findOrCreateGateLane(_nitGate, "1008", GateLaneClassEnum.IN);
		// Trucks entering through this pregate lane are not required to hold an appointment.
		_pregateLane1.setGatelnNeedsAppointment(false);

		_outLane1 = rtm.findOrCreateGateLane(_nitGate, "2011", GateLaneClassEnum.OUT);

		com.talbero.road.business.reference.Console cons = com.talbero.road.business.reference.Console.findOrCreateConsole(_console1);

		assertNotNull(cons);
		// The lane selection is cleared and the external console id is set to the console id, so
		// reruns start from the same console state.
		cons.updateHwLaneSelected(null);
		cons.updateHwconsoleIdExternal(_console1);
		GateConsole gc = GateConsole.findGateConsole(cons.getHwGkey(), _nitGate.getGateGkey());
		// A gate console is created only when none yet links this console to the NIT gate, so
		// repeated setup does not add duplicates.
		if (gc == null ) {
			gc = GateConsole.createGateConsole(cons, _nitGate);
		}
        ((ArgoUserContext)ContextHelper.getThreadUserContext()).setConsoleGkey(cons.getPrimaryKey());

        // Each document type gets its default layout, so tickets of that type can be produced
        // during gate processing.
        DocumentType trblDocType = DocumentType.findOrCreateDocumentType("TROUBLE", "Trouble Ticket",DocTypeUsageEnum.TROUBLE);
        trblDocType.setDefaultLayout();

        DocumentType dropoffDocType = DocumentType.findOrCreateDocumentType("DROPOFF", "Dropoff Ticket",DocTypeUsageEnum.ANY);
        dropoffDocType.setDefaultLayout();

        DocumentType pickupDocType = DocumentType.findOrCreateDocumentType("PICKUP", "Pickup Ticket",DocTypeUsageEnum.ANY);
        pickupDocType.setDefaultLayout();

        DocumentType infoDocType = DocumentType.findOrCreateDocumentType("INFO", "Info Ticket",DocTypeUsageEnum.ANY);
        infoDocType.setDefaultLayout();

        DocumentType rotDocType = DocumentType.findOrCreateDocumentType("ROT", "ROT Ticket",DocTypeUsageEnum.ANY);
        rotDocType.setDefaultLayout();

        DocumentType eirDocType = DocumentType.findOrCreateDocumentType("EIR", "EIR",DocTypeUsageEnum.ANY);
        eirDocType.setDefaultLayout();

		WorkQueue.findOrCreateWorkQueue(ContextHelper.getThreadYard().getYrdGkey(), (long) 1);
	}

    /**
     * Creates the user at yard 1111, links it to the trucking company and assigns it to the role,
     * in that order, since the company link and the role both need the user to exist.
     */
    public UserContext createUser(final String inUserId,
                                  Serializable inRoleGkey,
                                  final TruckingCompany inTrck) {
        createUserAtYrd1111(inUserId);
		// The company link is written in its own yard-1111 transaction, so it is persisted before
		// the user context is authenticated.
		sessionForYard1111().invoke(new CarinaPersistenceCallback() {
            protected void doInTransaction() {
                ArgoUser user = ArgoUser.findArgoUser(inUserId);
                user.setFieldValue(UserArgoField.ARGOUSER_COMPANY_BIZ_UNIT, inTrck);
            }
        });
        assignUserToRole(inUserId, inRoleGkey);

        // The returned context is scoped to yard 1111's scope coordinate.
        return getAuthenticatedUserContext(inUserId, inUserId, getTestUserContextAtYrd1111().getScopeCoordinate());
    }
}
