package com.talbero.road;
import com.talbero.argo.ContextHelper;
import com.talbero.argo.business.atoms.LocTypeEnum;
import com.talbero.argo.business.atoms.UnitCategoryEnum;
import com.talbero.argo.business.model.CarrierVisit;
import com.talbero.argo.business.reference.CarrierItinerary;
import com.talbero.argo.business.reference.CarrierService;
import com.talbero.argo.business.reference.Commodity;
import com.talbero.argo.business.reference.Container;
import com.talbero.argo.business.reference.EquipType;
import com.talbero.argo.business.reference.Group;
import com.talbero.argo.business.reference.LineOperator;
import com.talbero.argo.business.reference.RoutingPoint;
import com.talbero.argo.business.reference.ScopedBizUnit;
import com.talbero.framework.business.Roastery;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.portal.BizRequest;
import com.talbero.framework.portal.BizResponse;
import com.talbero.framework.portal.CrudOperation;
import com.talbero.framework.portal.FieldChanges;
import com.talbero.framework.portal.UserContext;
import com.talbero.framework.util.BizViolation;
import com.talbero.framework.util.message.MessageLevel;
import com.talbero.inventory.InventoryField;
import com.talbero.inventory.business.api.UnitFinder;
import com.talbero.inventory.business.units.Unit;
import com.talbero.inventory.business.units.UnitFacilityVisit;
import com.talbero.orders.OrdersField;
import com.talbero.orders.business.api.OrdersFinder;
import com.talbero.orders.business.eqorders.Booking;
import com.talbero.orders.business.eqorders.EquipmentDeliveryOrder;
import com.talbero.orders.business.eqorders.EquipmentOrderItem;
import com.talbero.orders.presentation.OrdersDelegate;
import com.talbero.road.business.RoadBaseTestCase;
import com.talbero.road.business.RoadFacade;
import com.talbero.road.business.RoadTestUtils;
import com.talbero.road.business.appointment.AppointmentTestUtils;
import com.talbero.road.business.appointment.IAppointmentFacade;
import com.talbero.road.business.appointment.model.AppointmentQuotaRule;
import com.talbero.road.business.appointment.model.AppointmentQuotaRuleSet;
import com.talbero.road.business.appointment.model.GateAppointment;
import com.talbero.road.business.atoms.GateTaskTimingEnum;
import com.talbero.road.business.atoms.TranStatusEnum;
import com.talbero.road.business.atoms.TranSubTypeEnum;
import com.talbero.road.business.atoms.TruckerFriendlyTranSubTypeEnum;
import com.talbero.road.business.model.Gate;
import com.talbero.road.business.model.TruckDriver;
import com.talbero.road.business.model.TruckTransaction;
import com.talbero.road.business.model.TruckVisitDetails;
import com.talbero.road.business.model.TruckingCompany;
import com.talbero.vessel.business.atoms.StowageSchemeEnum;
import com.talbero.vessel.business.atoms.VesselTypeEnum;
import com.talbero.vessel.business.operation.Vessel;
import com.talbero.vessel.business.operation.VesselClass;
import com.talbero.vessel.business.schedule.VesselVisitDetails;

import java.io.Serializable;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

public class RoadTransactionsSaTestSuite extends RoadBaseTestCase {
    private RoadFacade _roadFacade;
    private UserContext _user;

    /**
     * Uses a delivery order with one item of quantity 2 on a gate with the
     * "RejectAppointmentOrderItemTallyExceeded" appointment task. A first appointment is created for the item,
     * a delivery transaction is linked to it and the item tally is set to 1; then a second appointment is
     * submitted for the same item.
     */
    public void testRejectAppointmentOrderItemQtyExceededForDelivery() {
        // Test data common for APPOINTMENT section
        String ctrId1 = "APTU1234177";
        String ctrId2 = "APTU1234388";
        String trkId = "RET05";
        String trkCmpyId = "ACME";
        String edoNbr = "EDOLGK10";
        String drvLic = "LGKDR";
        String trkLic = "LGKTRK";

        // Declare variables
        Unit unit = null;
        UnitFacilityVisit ufv = null;
        Serializable gApptGkey = null;
        TruckingCompany trkCmpy = null;
        EquipmentDeliveryOrder edo = null;
        Gate gate = null;
        Serializable gateGkey = null;
        Serializable[] edoGkey = new Serializable[1];
        Serializable[] eqoiGkey = new Serializable[1];
        TruckingCompany tc = null;
        TruckDriver driver = null;
        Serializable tranGkey = null;


        String eqTypeStr = "2200";

        // Test data specific for DELIVERY order
        String ruleSetId = "MRRLSET002";
        String ruleId = "MRRLEID002";

        // Leftover units, appointments and DM transactions from earlier runs are removed first, so
        // reruns start from the same state.
        purgeUnit(ctrId1);
        purgeUnit(ctrId2);
        purgeAppointmentsForUser();
        cancelTransaction(ctrId1, TranSubTypeEnum.DM);

        //creating truck
        createTruck(trkId);
        //creating container
        createContainer(ctrId1);

        // Starting as Yard 1111
        startHibernateAtYard1111();

        // Retrieving container
        Container ctr = Container.findContainer(ctrId1);
        assertNotNull(ctr);

        //creating/finding eqtype
        EquipType eqType = EquipType.findOrCreateEquipType(eqTypeStr);

        //finding trucking company
        trkCmpy = TruckingCompany.findTruckingCompany(trkCmpyId);
        assertNotNull(trkCmpy);

        //Getting the delivery order
        edo = getEDO(edoNbr);
        assertNotNull(edo);

        // The order item has quantity 2. Line 339 later sets its tally to 1, leaving one unit open
        // when the second appointment is submitted.
        EquipmentOrderItem eqoi = EquipmentOrderItem.findOrCreateOrderItem(edo, 2L, eqType);
        edoGkey[0] = edo.getEqboGkey();
        eqoiGkey[0] = eqoi.getEqboiGkey();

        // Creating trucking company
        tc = TruckingCompany.findOrCreateTruckingCompany(trkId);
        // Creating driver for previous trucking company
        driver = TruckDriver.findOrCreate(drvLic, drvLic, drvLic, tc, null, null);

        endHibernate();     // Done with the set up.

        /**
         *
         * Preparing for Appt Quota settings and set all appts available
         *
         */
        // Preparing Appointments.

        // Creating appointment Quota settings
        Calendar calendar = new GregorianCalendar(getTestUserContextAtYrd1111().getTimeZone());
        // Calendar months are zero-based, so month 0 is January. The effective window runs from
        // 2009-01-01 00:00 to 2009-01-29 00:00 in the yard's time zone.
        calendar.set(Calendar.YEAR, 2009);
        calendar.set(Calendar.MONTH, 0);
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        // A new GregorianCalendar starts at the current instant, so every field left unset would
        // keep today's value. Zeroing seconds and milliseconds keeps the built dates exact and the
        // same on every run.
        calendar.set(Calendar.MILLISECOND, 0);
        calendar.set(Calendar.SECOND, 0);
        Date effectStartDate = calendar.getTime();
        calendar.set(Calendar.DAY_OF_MONTH, 29);
        Date effectEndDate = calendar.getTime();

        Calendar time = new GregorianCalendar(getTestUserContextAtYrd1111().getTimeZone());
        // The date part is pinned to 1970-01-01, so the two values differ only by time of day:
        // 09:00 and, after line 173, 11:00.
        time.set(Calendar.YEAR, 1970);
        time.set(Calendar.MONTH, 0);
        time.set(Calendar.DAY_OF_MONTH, 1);
        time.set(Calendar.HOUR_OF_DAY, 9);
        time.set(Calendar.MINUTE, 0);
        time.set(Calendar.MILLISECOND, 0);
        time.set(Calendar.SECOND, 0);

        Date startTimeDate = time.getTime();
        time.set(Calendar.HOUR_OF_DAY, 11);

        Date endTimeDate = time.getTime();

        // Requested date and time
        Calendar requestedDate = new GregorianCalendar(getTestUserContextAtYrd1111().getTimeZone());
        // The requested time is 2009-01-15 14:30, inside the rule's effective window of 2009-01-01
        // to 2009-01-29.
        requestedDate.set(Calendar.YEAR, 2009);
        requestedDate.set(Calendar.MONTH, 0);
        requestedDate.set(Calendar.DAY_OF_MONTH, 15);
        requestedDate.set(Calendar.HOUR_OF_DAY, 14);
        requestedDate.set(Calendar.MINUTE, 30);
        requestedDate.set(Calendar.MILLISECOND, 0);
        requestedDate.set(Calendar.SECOND, 0);

        // Expected Start Slot
        Calendar expectedDate = new GregorianCalendar(getTestUserContextAtYrd1111().getTimeZone());
        // The expected slot is 2009-01-15 09:00 to 09:59. The end is the same calendar with the
        // minute moved to 59.
        expectedDate.set(Calendar.YEAR, 2009);
        expectedDate.set(Calendar.MONTH, 0);
        expectedDate.set(Calendar.DAY_OF_MONTH, 15);
        expectedDate.set(Calendar.HOUR_OF_DAY, 9);
        expectedDate.set(Calendar.MINUTE, 0);
        expectedDate.set(Calendar.MILLISECOND, 0);
        expectedDate.set(Calendar.SECOND, 0);

        Date expectedStartDate = expectedDate.getTime();
        expectedDate.set(Calendar.MINUTE, 59);

        Date expectedEndDate = expectedDate.getTime();

        AppointmentQuotaRuleSet quotaRuleSet = null;
        AppointmentQuotaRule rule = null;

        startHibernateAtYard1111();


        // Creating rule set
        quotaRuleSet = AppointmentQuotaRuleSet.findOrCreateAppointmentQuotaRuleSet(ruleSetId, "RuleSetId created");

        // Creating rule with quota
        rule = AppointmentQuotaRule.findOrCreateAppointmentQuotaRule(quotaRuleSet, ruleId, "RuleSetQuota created",
                startTimeDate, endTimeDate, 15L, 60L, 0L, null);

        rule.setFieldValue(RoadApptsField.ARULE_EFFECT_START_DATE, effectStartDate);
        rule.setFieldValue(RoadApptsField.ARULE_EFFECT_END_DATE, effectEndDate);

        /**
         * Full quota settings: All appointments slots are available for available days and times
         */
        rule.setFieldValue(RoadApptsField.ARULE_RCV_FULL_QUOTA, new Long(10));
        rule.setFieldValue(RoadApptsField.ARULE_DLV_FULL_QUOTA, new Long(10));
        rule.setFieldValue(RoadApptsField.ARULE_DLV_MTY_QUOTA, new Long(10));
        // The field changes only reach the database through this update, before the session ends.
        Roastery.getHibernateApi().update(rule);
        // Only the gkey crosses sessions. Entities are reloaded by key in later sessions.
        Serializable ruleGkey = rule.getAruleGkey();
        endHibernate();
        // Open existing gate with association to the appointment quota rule set
        startHibernateAtYard1111();

        // The gate is tied to the rule set with id "APPT_CTR_RULE". The rule created above reaches
        // the appointments only through ruleGkey.
        quotaRuleSet = AppointmentQuotaRuleSet.findAppointmentQuotaRuleSetById("APPT_CTR_RULE");
        gate = AppointmentTestUtils.findOrCreateGateWithApptGateConfig(quotaRuleSet, "MG", "APPOINTMENT", "AppointmentGateConfig");
        gateGkey = gate.getGateGkey();
        endHibernate();

        //Include the order item tally exceeded rejection task
        startHibernateAtYard1111();
        // The gate is reloaded in this session because the instance from the previous session is
        // no longer attached.
        gate = (Gate) HibernateApi.getInstance().load(Gate.class, gateGkey);
        // With ON_SUBMIT timing the tally check runs inside submitGateAppointment, so the second
        // submission below is what exercises it.
        RoadTestUtils.includeApptTask(gate,
                false,   // isInGate,
                "APPOINTMENT",// pTaskId
                TranSubTypeEnum.DM,   // pTranType
                "RejectAppointmentOrderItemTallyExceeded",    // rejectionType
                null,    // pSequenceNamePairs
                GateTaskTimingEnum.ON_SUBMIT);
        gateGkey = gate.getGateGkey();
        endHibernate();


        // Real test begins from here

        // Creating 1st appointment
        startHibernateAtYard1111();
        // The line operator is found again in each session that needs it, rather than reused
        // across sessions.
        ScopedBizUnit lop = findOrcreateLineOperator();
        FieldChanges changes = new FieldChanges();
        changes.setFieldChange(RoadApptsField.GAPPT_GATE, gateGkey);
        changes.setFieldChange(RoadApptsField.GAPPT_TRAN_TYPE, TruckerFriendlyTranSubTypeEnum.PUM);
        changes.setFieldChange(RoadApptsField.GAPPT_REQUESTED_DATE, requestedDate.getTime());
        changes.setFieldChange(RoadApptsField.GAPPT_CTR_ID, ctrId1);
        changes.setFieldChange(RoadApptsField.GAPPT_LINE_OPERATOR, lop.getBzuGkey()); // Serializable
        changes.setFieldChange(RoadApptsField.GAPPT_ORDER, edo.getEqboGkey());
        changes.setFieldChange(RoadApptsField.GAPPT_ORDER_ITEM, eqoi.getEqboiGkey());
        changes.setFieldChange(RoadApptsField.GAPPT_CTR_EQUIP_TYPE, eqType.getEqtypGkey()); // Serializable

        // Rule and slot are passed explicitly, so the appointment books the 09:00 to 09:59 slot of
        // the quota rule created above.
        changes.setFieldChange(RoadApptsBizMetafield.GAPPT_RULE_GKEY, ruleGkey);
        changes.setFieldChange(RoadApptsBizMetafield.GAPPT_SLOT_START_DATE, expectedStartDate);
        changes.setFieldChange(RoadApptsBizMetafield.GAPPT_SLOT_END_DATE, expectedEndDate);

        BizRequest req = new BizRequest(_user);
        CrudOperation crud = new CrudOperation(null, 1, "GateAppointment", changes, null);
        req.addCrudOperation(crud);

        BizResponse res = new BizResponse();

        try {
            IAppointmentFacade apptFacade =
                    (IAppointmentFacade) Roastery.getBean("appointmentFacade");
            apptFacade.submitGateAppointment(req, res);
            // This key is kept so the appointment can be hydrated in a later session to read its
            // number.
            gApptGkey = res.getCreatedPrimaryKey();
        } catch (BizViolation inBizViolation) {
            failOnException("failed on exception", inBizViolation);
        }
        // failOnException covers a thrown BizViolation. This assertion also catches failures that
        // are only reported in the response.
        assertTrueResponseSuccess("No exception expected", res);
        endHibernate();

        // Preparing for appointments and transactions
        startHibernateAtYard1111();

        // New trucking company
        TruckingCompany trkc = createTruckingCompany("ACR");

        // Assigning truck to Gate MG
        TruckVisitDetails tvdtls = createTv(trkc, gate, trkLic);

        // Creating unit
        CarrierVisit someVessel = CarrierVisit.getGenericVesselVisit(ContextHelper.getThreadComplex());
        try {
            ctr = findOrCreateTestContainer(ctrId1, eqTypeStr);
            // The unit is placed in the yard at Y54.4, outbound on the truck visit's carrier visit
            // and inbound on the generic vessel visit.
            unit = createYardUnit(ctr, ContextHelper.getThreadYard(), "Y54.4", someVessel, tvdtls.getCvdCv());
            unit.setFieldValue(InventoryField.UNIT_CATEGORY, UnitCategoryEnum.IMPORT);
            ufv = unit.getUnitActiveUfvNowActive();

            Group unitGroup = Group.findOrCreateGroup("ICD");
            assertNotNull("Group not created ", unitGroup);
            unit.getUnitRouting().setRtgGroup(unitGroup);
        }
        catch (BizViolation e) {
            fail("Exception encountered while reservation: " + e.getMessage());
        } catch (Exception ex) {
            fail("Exception encountered while reservation: " + ex.getMessage());
        }

        // Saving unit changes by hand
        HibernateApi.getInstance().save(unit);

        Container ctnr = Container.findContainer(ctrId1);
        assertNotNull("unable to find the container ", ctnr);

        // Creating a delivery transaction for the unit
        TruckTransaction tranDlv = TruckTransaction.create(tvdtls, TranSubTypeEnum.DI);
        tranDlv.setTranUnit(ufv.getUfvUnit());
        tranDlv.setTranStageId("office");
        assertNotNull(tranDlv);
        // The transaction gkey is read while the session is open, so the next session can reload
        // the transaction.
        tranGkey = tranDlv.getTranGkey();
        endHibernate();

        // Linking the transaction to the 1st appointment and counting one item as delivered
        startHibernateAtYard1111();

        // To simulate appointments ok
        TruckTransaction tran = (TruckTransaction) _hibernateApi.load(TruckTransaction.class, tranGkey);
        assertNotNull(tran);
        GateAppointment gateAppointment = GateAppointment.hydrate(gApptGkey);
        // Copying the first appointment's number onto the transaction, with status OK, links the
        // transaction to that appointment.
        tran.setFieldValue(RoadField.TRAN_APPOINTMENT_NBR, gateAppointment.getApptNbr().toString());
        tran.setFieldValue(RoadField.TRAN_STATUS, TranStatusEnum.OK);
        HibernateApi.getInstance().update(tran);
        // The flush writes the transaction changes before the order item tally is changed in the
        // same session.
        HibernateApi.getInstance().flush();

        eqoi = (EquipmentOrderItem) HibernateApi.getInstance().get(EquipmentOrderItem.class, eqoiGkey[0]);
        // A tally of 1 against a quantity of 2 marks one unit of the item as already counted.
        eqoi.setFieldValue(OrdersField.EQOI_TALLY, new Long(1));
        HibernateApi.getInstance().update(eqoi);

        endHibernate();

        // Creating 2nd appointment

        startHibernateAtYard1111();
        lop = findOrcreateLineOperator();
        changes = new FieldChanges();
        changes.setFieldChange(RoadApptsField.GAPPT_GATE, gateGkey);
        changes.setFieldChange(RoadApptsField.GAPPT_TRAN_TYPE, TruckerFriendlyTranSubTypeEnum.PUM);
        changes.setFieldChange(RoadApptsField.GAPPT_REQUESTED_DATE, requestedDate.getTime());
        // The second appointment uses a different container but the same order and order item, so
        // the item's tally check applies to it.
        changes.setFieldChange(RoadApptsField.GAPPT_CTR_ID, ctrId2);
        changes.setFieldChange(RoadApptsField.GAPPT_LINE_OPERATOR, lop.getBzuGkey()); // Serializable
        changes.setFieldChange(RoadApptsField.GAPPT_ORDER, edo.getEqboGkey());
        changes.setFieldChange(RoadApptsField.GAPPT_ORDER_ITEM, eqoi.getEqboiGkey());
        changes.setFieldChange(RoadApptsField.GAPPT_CTR_EQUIP_TYPE, eqType.getEqtypGkey()); // Serializable

        changes.setFieldChange(RoadApptsBizMetafield.GAPPT_RULE_GKEY, ruleGkey);
        changes.setFieldChange(RoadApptsBizMetafield.GAPPT_SLOT_START_DATE, expectedStartDate);
        changes.setFieldChange(RoadApptsBizMetafield.GAPPT_SLOT_END_DATE, expectedEndDate);

        req = new BizRequest(_user);
        crud = new CrudOperation(null, 1, "GateAppointment", changes, null);
        req.addCrudOperation(crud);

        res = new BizResponse();

        try {
            IAppointmentFacade apptFacade =
                    (IAppointmentFacade) Roastery.getBean("appointmentFacade");
            apptFacade.submitGateAppointment(req, res);
        } catch (BizViolation inBizViolation) {
            failOnException("failed on exception", inBizViolation);
        }

        // The test expects the second appointment to be accepted, with one unit of the item still
        // open.
        assertTrueResponseSuccess("No exception expected", res);
        endHibernate();
    }

    /**
     * Looks up the unit finder bean.
     * @return the unit finder
     */
    private UnitFinder getUnitFndr() {
        Object bean = Roastery.getBean("unitFinder");
        return (UnitFinder) bean;
    }


    /**
     * Find or create an itinerary calling at LAX, OAK, DUR, SIN and HKG.
     * @return CarrierItinerary the carrier itinerary; may be newly created
     */
    protected CarrierItinerary getCarrierItinerary(String inId) {
        // The itinerary is built only when none exists with this id. An existing itinerary is
        // returned as it is, whatever its calls.
        CarrierItinerary itinerary = CarrierItinerary.findCarrierItinerary(inId);
        if (itinerary == null) {
            itinerary = CarrierItinerary.createCarrierItinerary(inId, null);

            RoutingPoint p = RoutingPoint.findOrCreateRoutingPoint("LAX", "USLAX");
            itinerary.addCarrierCall(p.getPointId(), "1" /* call # */, "0", new String[]{p.getPointId(), p.getPointId()});
            p = RoutingPoint.findOrCreateRoutingPoint("LAX", "USLAX");
            itinerary.addCarrierCall(p.getPointId(), "1" /* call # */, "0", new String[]{p.getPointId(), p.getPointId()});
            p = RoutingPoint.findOrCreateRoutingPoint("OAK", "USOAK");
            itinerary.addCarrierCall(p.getPointId(), "1" /* call # */, "0", new String[]{p.getPointId(), p.getPointId()});
            p = RoutingPoint.findOrCreateRoutingPoint("DUR", "ZADUR");
            itinerary.addCarrierCall(p.getPointId(), "1" /* call # */, "0", new String[]{p.getPointId(), p.getPointId()});
            p = RoutingPoint.findOrCreateRoutingPoint("SIN", "SGSIN");
            itinerary.addCarrierCall(p.getPointId(), "1" /* call # */, "0", new String[]{p.getPointId(), p.getPointId()});
            p = RoutingPoint.findOrCreateRoutingPoint("HKG", "HKHKG");
            itinerary.addCarrierCall(p.getPointId(), "1" /* call # */, "0", new String[]{p.getPointId(), p.getPointId()});

            // Only a newly built itinerary is saved here.
            _hibernateApi.saveOrUpdate(itinerary);
        }
        return itinerary;
    }

    /**
     * Find or create a vessel service with the given id
     * @return CarrierService the carrier service; may be newly created
     */
    protected CarrierService getVslService(String inServiceId, String inServiceName, CarrierItinerary inItinerary) {
        // An existing service is returned unchanged. The name and itinerary are used only when
        // creating one.
        CarrierService service = CarrierService.findCarrierService(inServiceId);
        if (service == null) {
            service = CarrierService.createCarrierService(inServiceId, inServiceName, LocTypeEnum.VESSEL, inItinerary);
        }
        return service;
    }

    /**
     * Search for the Order Item based on the EquipType, creating it if none is found.
     *
     * @param inBooking the order to search for items
     * @param inQuantity quantity of container
     * @param inEqType to use for search criteria
     * @return the order item that matches the equipment type
     */
    private EquipmentOrderItem findOrCreateEquipmentOrderItem(Booking inBooking, Long inQuantity, EquipType inEqType) {
        // inQuantity is used only when a new item is created. An existing item keeps its own
        // quantity.
        EquipmentOrderItem eqoi = getOrdersFndr().findEqoItemByEqType(inBooking, inEqType);
        if (eqoi == null) {
            eqoi = EquipmentOrderItem.createOrderItem(inBooking, inQuantity, inEqType);
        }

        return eqoi;
    }

    private OrdersFinder getOrdersFndr() {
        Object bean = Roastery.getBean("ordersFinder");
        return (OrdersFinder) bean;
    }


    /**
     * Preadvises an export container against a booking, then submits an RE truck transaction that
     * references that booking, and expects no severe message.
     */
    public void testCreateTruckTransactionWithDocumentForCAP() throws Exception {
        startHibernateAtYard1111();
        // The container is purged in its own session before setup starts.
        purgeUnit("CAPC0101011");
        endHibernate();
        startHibernateAtYard1111();
        LineOperator line = LineOperator.findOrCreateLineOperator("FST");
        TruckingCompany tc = findOrcreateTruckingCompany();
        TruckVisitDetails tvd = createTruckVisit("MG", "office");
        Commodity comm = Commodity.findOrCreateCommodity("ALUM");

        String vslId = "CAPV";
        String lloydsId = "CAPX";
        String callSign = "CAPL";
        String vslClsId = "CAPS";
        String vvId = "CAPID";
        String bkgNbr = "CAP000001";

        VesselClass vslClass = VesselClass.findOrCreateVesselClass(vslClsId, vslClsId, VesselTypeEnum.CELL);
        Vessel vsl = Vessel.findOrCreateVessel(vslId, lloydsId, callSign, vslId, vslClass, line,StowageSchemeEnum.UNKNOWN);
        CarrierItinerary crrItnry = CarrierItinerary.findOrCreateCarrierItinerary("testItern", null);
        RoutingPoint rPoint = ContextHelper.getThreadFacility().getFcyRoutingPoint();
        // The itinerary calls at this facility's routing point first, then at LYT.
        crrItnry.addCarrierCall(rPoint.getPointId(), "1", new String[]{rPoint.getPointId()});
        crrItnry.addCarrierCall("LYT", "2", new String[]{"LYT"});
        VesselVisitDetails vvd = VesselVisitDetails.findOrCreateVesselVisitDetails(ContextHelper.getThreadFacility(),
                vvId, vsl, getVslService1(), crrItnry, "UIB", "UOB", "1");

        // Only gkeys are kept past endHibernate. The preadvise and later sessions work from them.
        Long cvGkey = vvd.getCvdCv().getCvGkey();
        Long rpgkey = rPoint.getPointGkey();
        Long rpgkey2 = getRoutingPoint2().getPointGkey();
        endHibernate();

        FieldChanges input = getUserInputForExportPreadvise("CAPC0101011", "2200", bkgNbr, cvGkey, line.getBzuId(), LocTypeEnum.TRUCK,
                new Double("9000"), rpgkey, rpgkey2);

        // The preadvise runs between sessions under the yard user context. The booking it refers
        // to is looked up afterwards by number, line and visit.
        BizResponse response = OrdersDelegate.preadviseAgainstGateContainerForOrderItem(getTestUserContextAtYrd1111(), input);
        assertFalse(response.hasRequestFailed());

        startHibernateAtYard1111();

        CarrierVisit cv = (CarrierVisit) _hibernateApi.load(CarrierVisit.class, cvGkey);
        Long bkgGkey = (Long) Booking.findBookingGkeyByUniquenessCriteria(bkgNbr, line, cv);
        // The line is found again in this session before its order-item-not-unique flag is set to
        // true, ahead of the transaction submit.
        line = LineOperator.findOrCreateLineOperator("FST");
        line.updateLineopOrderItemNotUnique(Boolean.TRUE);
        endHibernate();

        startHibernateAtYard1111();
        FieldChanges fields = new FieldChanges();
        fields.setFieldChange(RoadField.TRAN_CTR_NBR, "CAPC0101011");
        // "RE" is the transaction subtype and "OFFICE" on line 506 is the status, both passed as
        // strings.
        fields.setFieldChange(RoadField.TRAN_SUB_TYPE, "RE");
        tc.getBzuGkey().toString();
        fields.setFieldChange(RoadField.TRAN_TRKC_ID, tc.getBzuId());
        fields.setFieldChange(RoadField.TRAN_CTR_OWNER, tc);
        fields.setFieldChange(RoadField.TRAN_CTR_TYPE_ID, "2200");
        // TRAN_EQO takes the booking gkey found after the preadvise.
        fields.setFieldChange(RoadField.TRAN_EQO, bkgGkey);
        fields.setFieldChange(RoadField.TRAN_STATUS, "OFFICE");
        fields.setFieldChange(RoadField.TRAN_NOTES, "QAPOS#123");
        fields.setFieldChange(RoadField.TRAN_TRUCK_VISIT, tvd.getPrimaryKey());
        fields.setFieldChange(RoadField.TRAN_SEAL_NBR1, "Seal1");
        fields.setFieldChange(RoadField.TRAN_CTR_GROSS_WEIGHT, "93882");
        fields.setFieldChange(RoadField.TRAN_COMMODITY_CODE, comm.getCmdyId());
        fields.setFieldChange(RoadField.TRAN_CREATED, getDate());
        fields.setFieldChange(RoadField.TRAN_CREATOR, _user.getUserId());

        BizRequest req = new BizRequest(_user);
        CrudOperation crud = new CrudOperation(null, 1, "TruckTransaction", fields, null);
        req.addCrudOperation(crud);
        // Stage and gate go in as request parameters rather than as transaction fields.
        req.setParameter(RoadField.TRAN_STAGE_ID.getFieldId(), "office");
        req.setParameter(RoadField.GATE_ID.getFieldId(), "MG");

        response = new BizResponse();
        _roadFacade.submitTransaction(req, response);

        displayResponse(response);

        endHibernate();
        // Only SEVERE messages fail the test. Lower-level messages in the response are allowed.
        assertFalse("RE transaction failed", response.containsMessageLevel(MessageLevel.SEVERE));
    }
}
