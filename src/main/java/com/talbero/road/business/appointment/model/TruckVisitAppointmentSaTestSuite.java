package com.talbero.road.business.appointment.model;
import com.talbero.argo.ContextHelper;
import com.talbero.argo.business.api.ServicesManager;
import com.talbero.argo.business.atoms.EventEnum;
import com.talbero.argo.business.atoms.FreightKindEnum;
import com.talbero.argo.business.atoms.UnitCategoryEnum;
import com.talbero.argo.business.model.CarrierVisit;
import com.talbero.argo.business.reference.EquipType;
import com.talbero.argo.business.reference.LineOperator;
import com.talbero.argo.business.reference.RoutingPoint;
import com.talbero.framework.business.Roastery;
import com.talbero.framework.persistence.hibernate.CarinaPersistenceCallback;
import com.talbero.framework.portal.BizResponse;
import com.talbero.framework.portal.FieldChanges;
import com.talbero.framework.util.BizViolation;
import com.talbero.inventory.business.atoms.UfvTransitStateEnum;
import com.talbero.inventory.business.units.Routing;
import com.talbero.inventory.business.units.Unit;
import com.talbero.inventory.business.units.UnitFacilityVisit;
import com.talbero.orders.business.eqorders.Booking;
import com.talbero.orders.business.eqorders.EquipmentOrderItem;
import com.talbero.road.RoadApptsBizMetafield;
import com.talbero.road.RoadApptsField;
import com.talbero.road.RoadApptsPropertyKeys;
import com.talbero.road.business.api.RoadManager;
import com.talbero.road.business.appointment.api.TimeSlotBean;
import com.talbero.road.business.atoms.GateClientTypeEnum;
import com.talbero.road.business.atoms.GeneralTransactionTypeEnum;
import com.talbero.road.business.atoms.TruckerFriendlyTranSubTypeEnum;
import com.talbero.road.business.model.Gate;
import com.talbero.road.business.model.GateConfiguration;
import com.talbero.road.business.model.Truck;
import com.talbero.road.business.model.TruckDriver;
import com.talbero.road.business.model.TruckVisitDetails;
import com.talbero.road.business.model.TruckingCompany;

import java.io.Serializable;
import java.util.Date;

import junit.framework.Test;
import junit.framework.TestSuite;
import org.testng.annotations.AfterTest;

/**
 * Tests for truck visit appointments: creating them, linking gate appointments to them directly
 * and through the API, keeping VGM data when a gate appointment is created, and creating an
 * autogate truck visit for an appointment.
 */
public class TruckVisitAppointmentSaTestSuite extends BaseTruckVisitAppointmentTestCase {
    private static Serializable _equipTypeGkey = null;
    private static Serializable _truckingCoGkey = null;

    public TruckVisitAppointmentSaTestSuite(String inS) {
        super(inS);
    }

    public static Test suite() {
        return new TestSuite(TruckVisitAppointmentSaTestSuite.class);
    }

    @Override
    @AfterTest
    protected void tearDown() throws Exception {
        super.tearDown();
        _timeSlotBean = null;
    }

    // Truck Visit Appointment tests
    public void testCreateTruckVisitApptNewSlot() {
        // A one-element array lets the anonymous callback read the gkey, because inner classes may
        // only capture final locals.
        final Serializable[] tvApptGkey = new Serializable[1];
        tvApptGkey[0] = createTruckVisitAppointment(getTruckVisitApptFcs(null));//no gate appointments
        sessionForYard1111().invoke(new CarinaPersistenceCallback() {
            protected void doInTransaction() {
                TruckVisitAppointment tvAppt = (TruckVisitAppointment) _hibernateApi.load(
                        TruckVisitAppointment.class, tvApptGkey[0]);
                Long tvApptNbr = tvAppt.getTvapptNbr();
                assertNotNull("No tvAppt id", tvApptNbr);
                assertEquals("Wrong tvGate", getGate(), tvAppt.getTvapptGate());
                AppointmentTimeSlot slot = tvAppt.getTvapptTimeSlot();
                assertNotNull("No slot associated", slot);
                assertEquals("Wrong slot transtype", GeneralTransactionTypeEnum.TV, slot.getAtslotTransactionType());
            }
        });
    }

    public void testAssociateGateApptToTVAppt() {
        final Serializable[] gateApptGkey = new Serializable[3];
        gateApptGkey[0] = createGateAppointment(getGateApptFcs(TruckerFriendlyTranSubTypeEnum.PUM, getDate(3, 14, 30, 0, 0).getTime()));
        gateApptGkey[1] = createGateAppointment(getGateApptFcs(TruckerFriendlyTranSubTypeEnum.DOM, getDate(3, 15, 30, 0, 0).getTime()));
        gateApptGkey[2] = createGateAppointment(getGateApptFcs(TruckerFriendlyTranSubTypeEnum.PUC, getDate(3, 16, 30, 0, 0).getTime()));
        final Serializable[] tvApptGkey = new Serializable[1];
        tvApptGkey[0] = createTruckVisitAppointment(getTruckVisitApptFcs(null));//no gate appointments
        //associate the appointments
        startHibernateAtYard1111();
        GateAppointment gappt1 = (GateAppointment) _hibernateApi.load(GateAppointment.class, gateApptGkey[0]);
        GateAppointment gappt2 = (GateAppointment) _hibernateApi.load(GateAppointment.class, gateApptGkey[1]);
        GateAppointment gappt3 = (GateAppointment) _hibernateApi.load(GateAppointment.class, gateApptGkey[2]);
        TruckVisitAppointment tva = (TruckVisitAppointment) _hibernateApi.load(
                TruckVisitAppointment.class, tvApptGkey[0]);
        GateAppointment[] gappts = new GateAppointment[]{gappt1, gappt2, gappt3};
        try {
            tva.associateGateAppointments(gappts, GateClientTypeEnum.CLERK, null);
        } catch (BizViolation inBizViolation) {
            failOnException("", inBizViolation);
        }
        endHibernate();
        //now verify the associations
        sessionForYard1111().invoke(new CarinaPersistenceCallback() {
            protected void doInTransaction() {
                TruckVisitAppointment truckVisitAppointment = (TruckVisitAppointment)
                        _hibernateApi.load(TruckVisitAppointment.class, tvApptGkey[0]);
                for (Serializable aGateApptGkey : gateApptGkey) {
                    GateAppointment gateAppointment =
                            (GateAppointment) _hibernateApi.load(GateAppointment.class, aGateApptGkey);
                    assertEquals(truckVisitAppointment, gateAppointment.getGapptTruckVisitAppointment());
                }
            }
        });

    }

    public void testVGMUpdateViaAppt() {


        final String gateConfigFile = "GatePreadviceUnitAppointment.xml";
        final String gateName = "BMUT";
        final String ctrId = "ELAU0004007";
        final String vgmVerifier = "TEST";
        final Double vgmWt = 4000d;
        final Double grossWt = 4000d;


        startHibernateAtYard1111();
        // Removes any unit with this container id left by an earlier run, so makeUfv creates the
        // only unit with this id.
        purgeUnitsByEqId(ctrId);
        endHibernate();

        //create a UFV at S10_ADVISED only with the ctrId specified
        final Serializable[] unitGkey = new Serializable[1];

        sessionForYard1111().invoke(new CarinaPersistenceCallback() {
            protected void doInTransaction() {
                UnitFacilityVisit ufv;
                // Setup basic import ufv
                try {
                    // The unit is only advised here, not in the yard, so the appointment is made
                    // for a unit that has not yet arrived.
                    ufv = makeUfv(ctrId, UfvTransitStateEnum.S10_ADVISED);
                    Unit unit = ufv.getUfvUnit();
                    unit.updateLineOperator(getTestLineOp1());
                    unit.updateCategory(UnitCategoryEnum.IMPORT);
                    // Gross weight and VGM weight are both 4000 kg, so the appointment's gross
                    // weight below matches the unit's VGM.
                    unit.updateGoodsAndCtrWtKg(grossWt);
                    unit.updateVerifiedGrossMassWtKg(vgmWt);
                    unit.updateVerifiedEntity(vgmVerifier);
                    unitGkey[0] = unit.getUnitGkey();

                    Routing routing = unit.getUnitRouting();
                    // Sets the first port of discharge to this facility, which matches the IMPORT
                    // category set above.
                    routing.setRtgPOD1(ContextHelper.getThreadFacility().getFcyRoutingPoint());
                } catch (BizViolation inBizViolation) {
                    failOnException("", inBizViolation);
                }


            }
        });

        // load context
        startHibernateAtYard1111();
        // Every find-or-create call reuses existing reference data if present, so repeated runs do
        // not fail on duplicates.
        CarrierVisit cv = CarrierVisit.findOrCreateVesselVisit(ContextHelper.getThreadFacility(), "NEKVESID");
        assertNotNull("CarrierVisit not found", cv);
        RoutingPoint pol = RoutingPoint.findOrCreateRoutingPoint("HKG", "CNHKG");
        RoutingPoint pod = RoutingPoint.findOrCreateRoutingPoint("LYT", "NZLYT");
        LineOperator line = LineOperator.findOrCreateLineOperator("NIKLINE");
        assertNotNull("LineOperator not found", line);
        TruckingCompany trkc = TruckingCompany.findOrCreateTruckingCompany("NEKTRUCK");
        assertNotNull("TruckingCompany not found", trkc);
        TruckDriver driver = TruckDriver.findOrCreate("NEKLIC", "NEKLIC", "NEKLIC", trkc, null, null);
        assertNotNull("TruckDriver not found", driver);
        endHibernate();

        // create the context
        Serializable bkgGkey = null;
        Serializable equipTypeGkey = null;
        startHibernateAtYard1111();
        try {
            Booking booking = Booking.findOrCreateBooking("NEKABK", line, cv, FreightKindEnum.FCL, pol, pod, null);
            assertNotNull("Booking not found", booking);

            EquipType eqtype = EquipType.findOrCreateEquipType("2200");
            equipTypeGkey = eqtype.getEqtypGkey();
            EquipmentOrderItem eoi = EquipmentOrderItem.findOrCreateOrderItem(booking, 10l, eqtype);
            assertNotNull("EquipmentOrderItem not found", eoi);

            // Only gkeys are kept across the session boundary; the entities are used again only
            // through these keys in the field changes.
            bkgGkey = booking.getEqboGkey();
        } catch (BizViolation inBv) {
            fail("failed booking" + inBv);
        }
        endHibernate();

        sessionForYard1111().invoke(new CarinaPersistenceCallback() {
            protected void doInTransaction() {
                // create new gate configuration
                String xmlStr = loadFileAsStringFromClasspath(gateConfigFile);
                assert (xmlStr != null);
                GateConfiguration gateConfig = GateConfiguration.findOrCreateGateConfigById(gateName, xmlStr);
                assertNotNull("GateConfiguration not found", gateConfig);
                Gate.findOrCreateGateById("BMUT", "BMUT", gateConfig);

            }
        });

        // Attaches the quota rule set to the gate that the gate appointment below names.
        startHibernateAtYard1111();
        AppointmentQuotaRuleSet appRuleSet = getQuotaRuleSet();
        Gate apptGate = Gate.findGateById("BMUT");
        apptGate.updateGateApptRuleSet(appRuleSet);
        endHibernate();

        //create a gate appointment for the container
        FieldChanges changes = getGateApptFcs(TruckerFriendlyTranSubTypeEnum.DOE, getDate(3, 12, 30, 0, 0).getTime());
        startHibernateAtYard1111();
        changes.setFieldChange(RoadApptsField.GAPPT_GATE, apptGate.getGateGkey());
        changes.setFieldChange(RoadApptsField.GAPPT_LINE_OPERATOR, line.getBzuGkey());
        changes.setFieldChange(RoadApptsField.GAPPT_TRUCKING_COMPANY, trkc.getBzuGkey());
        changes.setFieldChange(RoadApptsField.GAPPT_TRUCK_DRIVER, driver.getDriverGkey());
        changes.setFieldChange(RoadApptsField.GAPPT_ORDER, bkgGkey);
        changes.setFieldChange(RoadApptsField.GAPPT_CTR_ID, ctrId);
        changes.setFieldChange(RoadApptsField.GAPPT_CTR_EQUIP_TYPE, equipTypeGkey);
        changes.setFieldChange(RoadApptsField.GAPPT_CTR_GROSS_WEIGHT, grossWt);
        changes.setFieldChange(RoadApptsField.GAPPT_IS_XRAY_REQUIRED, Boolean.FALSE);
        endHibernate();

        // create the gate appointment via the API
        BizResponse response = createGateAppointmentViaApi(changes);

        assertTrueResponseSuccess("Appointment not Created", response);


        startHibernateAtYard1111();
        //load the unit and verify that the VGM weight and verifier are set
        Unit unit = reloadUnit(unitGkey[0]);
        assertNotNull("VGM Weight is Null", unit.getUnitGoodsAndCtrWtKgVerfiedGross());
        assertNotNull("VGM Verifier is Null", unit.getUnitVgmEntity());
        endHibernate();


    }


    public void testCreateTruckVisitApptViaAPI() {
        final Serializable[] gateApptGkey = new Serializable[1];
        gateApptGkey[0] = createGateAppointment(getGateApptFcs(TruckerFriendlyTranSubTypeEnum.PUM, getDate(3, 9, 30, 0, 0).getTime()));
        // The truck visit appointment is created through the API with the gate appointment gkey.
        // The check below reaches it from the gate appointment, which shows that the API made the
        // link.
        assertTrueResponseSuccess(createTruckVisitAppointmentViaApi(getTruckVisitApptFcs(gateApptGkey)));
        //load and verify
        sessionForYard1111().invoke(new CarinaPersistenceCallback() {
            protected void doInTransaction() {
                GateAppointment gappt = (GateAppointment) _hibernateApi.load(GateAppointment.class, gateApptGkey[0]);
                TruckVisitAppointment tvAppt = gappt.getGapptTruckVisitAppointment();
                Long tvApptNbr = tvAppt.getTvapptNbr();
                assertNotNull("No tvAppt id", tvApptNbr);
                assertEquals("Wrong tvGate", getGate(), tvAppt.getTvapptGate());
                AppointmentTimeSlot slot = tvAppt.getTvapptTimeSlot();
                assertNotNull("No slot associated", slot);
                assertEquals("Wrong slot transtype", GeneralTransactionTypeEnum.TV, slot.getAtslotTransactionType());
            }
        });

    }


    public void testAssociateGateApptToTVApptViaApi() {
        final Serializable[] gateApptGkey = new Serializable[3];
        gateApptGkey[0] = createGateAppointment(getGateApptFcs(TruckerFriendlyTranSubTypeEnum.PUM, getDate(3, 14, 30, 0, 0).getTime()));
        gateApptGkey[1] = createGateAppointment(getGateApptFcs(TruckerFriendlyTranSubTypeEnum.DOM, getDate(3, 15, 30, 0, 0).getTime()));
        gateApptGkey[2] = createGateAppointment(getGateApptFcs(TruckerFriendlyTranSubTypeEnum.PUC, getDate(3, 16, 30, 0, 0).getTime()));
        final Serializable[] tvApptGkey = new Serializable[1];
        tvApptGkey[0] = createTruckVisitAppointment(getTruckVisitApptFcs(null));//no gate appointments
        //associate the appointments
        for (Serializable aGateApptGkey : gateApptGkey) {
            BizResponse response = associateGateApptToTruckVisitApptViaApi(aGateApptGkey, tvApptGkey[0]);
            assertTrueResponseSuccess(response);
        }
        //now verify the associations
        sessionForYard1111().invoke(new CarinaPersistenceCallback() {
            protected void doInTransaction() {
                // hydrate is used to load both sides by gkey inside the new transaction.
                TruckVisitAppointment truckVisitAppointment =
                        TruckVisitAppointment.hydrate(tvApptGkey[0]);
                for (Serializable aGateApptGkey : gateApptGkey) {
                    GateAppointment gateAppointment =
                            GateAppointment.hydrate(aGateApptGkey);
                    assertEquals(truckVisitAppointment, gateAppointment.getGapptTruckVisitAppointment());
                }
            }
        });

    }


    public void testGateApptToTVApptViaApi() {
        final Serializable[] gateApptGkey = new Serializable[3];

        final String gateConfigFile = "MLP_AUTOGATE.xml";
        String ctrId = getUniqueId("PAU", 7);
        String gateName = "MLP_AUTOGATE";
        final String truckCo = "RTCU";
        final Serializable[] trkDriverGkey = new Serializable[1];
        final Serializable[] trkcGkey = new Serializable[1];
        final Serializable[] trkIdGkey = new Serializable[1];
        final Serializable[] tvGkey = new Serializable[1];
        final String driverId = "DTST1001";
        final String truckId = "TTST1001";

        // Create truck company, driver and truck
        sessionForYard1111().invokeRunnable(() -> {
            TruckingCompany trkc = TruckingCompany.findOrCreateTruckingCompany(truckCo);
            trkcGkey[0] = trkc.getBzuGkey();
            TruckDriver trkdriver = TruckDriver.findOrCreate("DN", "DL", "DC", trkc, null, null);
            trkDriverGkey[0] = trkdriver.getDriverGkey();
            Truck trk = Truck.findOrCreate("TTST1001", "TTST1001", null, null, trkdriver, trkc);
            trkIdGkey[0] = trk.getTruckGkey();
        }).throwIfError();


        // Create Gate configuration

        sessionForYard1111().invokeRunnable(() -> {
            String xmlStr = loadFileAsStringFromClasspath(gateConfigFile);
            assert (xmlStr != null);
            GateConfiguration gateConfig = GateConfiguration.findOrCreateGateConfigById(gateName, xmlStr);
            assertNotNull("GateConfiguration not found", gateConfig);
            Gate gate = Gate.findOrCreateGateById(gateName, gateName, gateConfig);
        }).throwIfError();


        //Add gate Appointment rule set to AutoGate
        sessionForYard1111().invokeRunnable(() -> {
            AppointmentQuotaRuleSet appRuleSet = getQuotaRuleSet();
            Gate autoGate = Gate.findGateById(gateName);
            // The rule set is only attached when the gate has none, so an existing rule set on the
            // gate is kept if the test runs again.
            if (autoGate.getGateApptRuleSet() == null) {
                autoGate.updateGateApptRuleSet(appRuleSet);
            }
        }).throwIfError();

        // Create gate appointment
        gateApptGkey[1] = createGateAppointment(getGateApptFcs(TruckerFriendlyTranSubTypeEnum.DOE, getDate(3, 15, 30, 0, 0).getTime()));

        // Create Truck Visit Appointment
        final Serializable[] tvApptGkey = new Serializable[1];
        tvApptGkey[0] = createTruckVisitAppointment(getTruckVisitApptFcs(null));

        // Associate gate appointment with tva
        BizResponse associateResp = associateGateApptToTruckVisitApptViaApi(gateApptGkey[1], tvApptGkey[0]);
        assertTrueResponseSuccess(associateResp);

        // verify association
        sessionForYard1111().invokeRunnable(() -> {
            TruckVisitAppointment truckVisitAppointment = TruckVisitAppointment.hydrate(tvApptGkey[0]);
            GateAppointment gateAppointment = GateAppointment.hydrate(gateApptGkey[1]);
            assertEquals(truckVisitAppointment, gateAppointment.getGapptTruckVisitAppointment());
        }).throwIfError();

        // Create truck visit at the autogate
        sessionForYard1111().invokeRunnable(() -> {
            RoadManager roadMgr = (RoadManager) Roastery.getBean("roadManager");
            Truck trk = Truck.hydrate(trkIdGkey[0]);
            TruckingCompany trkc = TruckingCompany.findTruckingCompany(truckCo);
            TruckVisitDetails tvdtls = null;
            try {
                // Creates the visit at the autogate ingate with the truck, trucking company and
                // driver ids created at the start of this test.
                tvdtls = roadMgr.createTruckVisit("MLP_AUTOGATE", "ingate", null, null, (Long) null,
                        "TTST1001", "TAN", "TTST1001", "TTST1001", trkc.getBzuGkey(), "DTST1001", "DTST1001", null, null, null, GateClientTypeEnum.AUTOGATE, null);
                tvGkey[0] = tvdtls.getCvdGkey();
            } catch (BizViolation violation) {
            }
        }).throwIfError();

        // verify that no ITZ done event was recorded
        sessionForYard1111().invokeRunnable(() -> {
            TruckVisitDetails tvd = TruckVisitDetails.hydrate(tvGkey[0]);
            ServicesManager svcManager = (ServicesManager) Roastery.getBean("servicesManager");
            assertFalse(svcManager.hasEventTypeBeenRecorded(EventEnum.TV_ITZ_DONE, tvd));
        }).throwIfError();
    }

    /**
     * Builds gate appointment field changes for an available slot at the given gate. The test
     * fails with the "no available slots" message if no slot is found for the date and sub-type.
     */
    private FieldChanges getGateApptFcs(TruckerFriendlyTranSubTypeEnum inTranSubTypeEnum, Date inRequestedDate,
                                        Gate inGate, String inCtrId) {
        TimeSlotBean selectedSlot = getTimeSlotBean(inRequestedDate, inGate.getGateGkey(), inTranSubTypeEnum, null);
        assertNotNull(getMessageTranslator().getMessage(
                RoadApptsPropertyKeys.APPT__NO_AVAILABLE_SLOTS_FOR_DATE, new Object[]{inRequestedDate}), selectedSlot);

        FieldChanges changes = getGateApptBasicFcs(inTranSubTypeEnum, inRequestedDate);

        startHibernateAtYard1111();
        // Slot start and end come from the selected slot, so the appointment lands in a slot that
        // was reported as available.
        changes.setFieldChange(RoadApptsBizMetafield.GAPPT_SLOT_START_DATE, selectedSlot.getStartDate());
        changes.setFieldChange(RoadApptsBizMetafield.GAPPT_SLOT_END_DATE, selectedSlot.getEndDate());
        changes.setFieldChange(RoadApptsField.GAPPT_CTR_ID, inCtrId);
        changes.setFieldChange(RoadApptsField.GAPPT_CTR_EQUIP_TYPE, _equipTypeGkey);
        // Truck position is always "1", one container on the truck.
        changes.setFieldChange(RoadApptsField.GAPPT_CTR_TRUCK_POSITION, "1");
        endHibernate();
        return changes;
    }


    /**
     * Builds the field changes for a truck visit appointment at the given gate, in an available
     * time slot on the requested date.
     *
     * @param inApptGkeys gate appointment gkeys to associate, or null to not associate.
     * @return the field changes for the truck visit appointment
     */
    private FieldChanges getTruckVisitApptFcs(Serializable[] inApptGkeys, Gate inGate) {
        // Every truck visit appointment from this helper asks for the same fixed date and time, so
        // slot capacity on that date is shared between tests.
        Date requestedDate = getDate(3, 9, 30, 0, 0).getTime();
        // The null sub-type asks for a slot that is not tied to any gate transaction sub-type, as
        // a truck visit slot needs.
        TimeSlotBean selectedSlot = getTimeSlotBean(requestedDate, inGate.getGateGkey(), null, null);
        assertNotNull(getMessageTranslator().getMessage(
                RoadApptsPropertyKeys.APPT__NO_AVAILABLE_SLOTS_FOR_DATE, new Object[]{requestedDate}), selectedSlot);

        FieldChanges changes = new FieldChanges();
        changes.setFieldChange(RoadApptsField.TVAPPT_GATE, inGate.getGateGkey());
        changes.setFieldChange(RoadApptsField.TVAPPT_REQUESTED_DATE, requestedDate);
        // The rule gkey comes from the truck visit quota day rule, although the key is the gate
        // appointment metafield.
        changes.setFieldChange(RoadApptsBizMetafield.GAPPT_RULE_GKEY, _tvapptQuotaDayRule.getAruleGkey());
        changes.setFieldChange(RoadApptsBizMetafield.GAPPT_SLOT_START_DATE, selectedSlot.getStartDate());
        changes.setFieldChange(RoadApptsBizMetafield.GAPPT_SLOT_END_DATE, selectedSlot.getEndDate());
        // A null array leaves the gate appointment field unset, so the truck visit appointment is
        // created with no gate appointments.
        if (inApptGkeys != null) {
            changes.setFieldChange(RoadApptsBizMetafield.TVAPPT_GATE_APPOINTMENT, inApptGkeys);
        }
        // Each truck visit appointment uses the same truck licence number.
        changes.setFieldChange(RoadApptsField.TVAPPT_TRUCK_LICENSE_NBR, "LC_NFRM81");
        changes.setFieldChange(RoadApptsField.TVAPPT_TRUCKING_COMPANY, _truckingCoGkey);
        return changes;
    }
}
