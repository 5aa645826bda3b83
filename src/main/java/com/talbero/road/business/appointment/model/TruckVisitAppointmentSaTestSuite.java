/*
 * Exercises gate appointments and truck visit appointments against a yard context, from creation
 * through association, use, cancel, close, transaction creation and purge. Each test builds
 * reference data first (trucking companies, drivers, trucks, bookings, units, gate configurations
 * and quota rule sets), then creates appointments either directly on the entities or through
 * biz-request APIs. It then reloads the entities by gkey in a new persistence callback and asserts
 * their state, links, recorded events or the rejection key. Tests that change shared settings,
 * such as the quota day rules _gapptQuotaDayRule and _tvapptQuotaDayRule, complex config values or
 * business-task include and exclude flags, set them back in finally blocks or at the end. Values
 * cross into and out of callbacks and lambdas through one-element arrays, because Java lets them
 * capture only effectively final locals.
 */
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
import com.talbero.argo.test.ArgoTestUtil;
import com.talbero.road.RoadField;
import com.talbero.road.RoadPropertyKeys;
import com.talbero.road.business.atoms.TrkcStatusEnum;
import com.talbero.argo.business.api.ArgoUtils;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.portal.BizRequest;
import com.talbero.framework.portal.CrudDelegate;
import com.talbero.framework.portal.CrudOperation;
import com.talbero.framework.util.ValueObject;
import com.talbero.road.RoadBizMetafield;
import com.talbero.road.business.atoms.IncludeExcludeEnum;
import com.talbero.road.business.model.GateConfigStage;
import com.talbero.road.business.model.GateStageTranType;
import com.talbero.road.business.model.IGateTask;
import java.util.Calendar;
import java.util.List;
import java.util.Set;
import org.apache.commons.lang.ObjectUtils;
import com.talbero.argo.business.atoms.DataSourceEnum;
import com.talbero.argo.business.reference.Commodity;
import com.talbero.argo.business.reference.ScopedBizUnit;
import com.talbero.cargo.InventoryCargoField;
import com.talbero.cargo.business.model.BillOfLading;
import com.talbero.cargo.business.model.BlItem;
import com.talbero.cargo.business.model.PackageType;
import com.talbero.cargo.business.model.ProductType;
import com.talbero.framework.metafields.MetafieldId;
import com.talbero.road.business.appointment.api.AppointmentFinder;
import com.talbero.road.business.atoms.TruckVisitStatusEnum;
import com.talbero.road.business.model.TruckTransaction;
import junit.framework.TestCase;
import com.talbero.argo.business.atoms.BizRoleEnum;
import com.talbero.argo.business.atoms.LogicalEntityEnum;
import com.talbero.argo.business.reference.Agent;
import com.talbero.argo.business.reference.Container;
import com.talbero.framework.util.message.MessageCollector;
import com.talbero.road.business.adaptor.appointment.UpdateAppointmentStateToUsed;
import com.talbero.road.business.atoms.AppointmentStateEnum;
import com.talbero.services.ServicesField;
import com.talbero.services.business.atoms.ServiceRuleTypeEnum;
import com.talbero.services.business.rules.EventType;
import com.talbero.services.business.rules.FlagType;
import com.talbero.services.business.rules.HoldPermissionView;
import com.talbero.services.business.rules.ServiceTestUtils;
import org.hibernate.util.EqualsHelper;
import com.talbero.argo.business.atoms.DocTypeUsageEnum;
import com.talbero.argo.business.model.DocumentType;
import com.talbero.road.business.adaptor.document.CreateDocument;
import com.talbero.road.business.api.RoadCompoundField;
import com.talbero.road.business.atoms.TranSubTypeEnum;
import com.talbero.road.business.atoms.UpdateGapptTimesRuleEnum;
import com.talbero.road.business.util.RoadBizUtil;
import com.talbero.road.business.workflow.TransactionAndVisitHolder;
import com.talbero.framework.portal.CrudBizDelegate;
import com.talbero.road.business.BaseMatsonTaskTestCase;
import java.util.Map;
import com.talbero.argo.business.extract.ChargeableAppointmentEvent;
import com.talbero.argo.util.XmlUtil;
import com.talbero.inventory.business.api.InventoryCargoManager;
import com.talbero.inventory.business.units.ImportDeliveryOrder;
import com.talbero.road.business.atoms.TransactionClassEnum;
import com.talbero.road.business.model.Document;
import java.io.StringReader;
import java.util.HashMap;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;
import com.talbero.argo.ArgoRefField;
import com.talbero.argo.business.reference.Group;
import com.talbero.inventory.business.api.UnitField;
import com.talbero.argo.ArgoConfig;
import com.talbero.argo.business.atoms.VentUnitEnum;
import com.talbero.argo.business.reference.ArgoScope;
import com.talbero.framework.configuration.ConfigProvider;
import com.talbero.framework.portal.QueryUtils;
import com.talbero.framework.portal.UserContext;
import com.talbero.framework.portal.query.DomainQuery;
import com.talbero.framework.portal.query.PredicateFactory;
import com.talbero.road.RoadArchiveApptsField;
import com.talbero.road.RoadConfig;
import java.sql.Timestamp;

public class TruckVisitAppointmentSaTestSuite extends BaseTruckVisitAppointmentTestCase {
    /**
     * Static, so one value is shared by every instance of the suite; the four-argument
     * getGateApptFcs reads it as the container equipment type.
     */
    private static Serializable _equipTypeGkey = null;
    /**
     * Static and shared across instances; the two-argument getTruckVisitApptFcs reads it as the
     * trucking company of every truck visit appointment it builds.
     */
    private static Serializable _truckingCoGkey = null;

    /**
     * JUnit 3 style constructor: the test method name is passed up so the framework can run that
     * one method.
     */
    public TruckVisitAppointmentSaTestSuite(String inS) {
        super(inS);
    }

    /**
     * A JUnit 3 TestSuite built from the class collects every public void method whose name starts
     * with test, so donottestPopulateValidTvaByLicenseNbr below is never run through this suite.
     */
    public static Test suite() {
        return new TestSuite(TruckVisitAppointmentSaTestSuite.class);
    }

    /**
     * Base cleanup runs first, then _timeSlotBean is cleared so a slot chosen in one test is not
     * found still set in the next.
     */
    @Override
    @AfterTest
    protected void tearDown() throws Exception {
        super.tearDown();
        _timeSlotBean = null;
    }

    // Truck Visit Appointment tests
    public void testCreateTruckVisitApptNewSlot() {
        // Creates a truck visit appointment with no gate appointments, then checks that it was
        // given a number, is bound to getGate(), and holds a time slot whose transaction type is
        // TV rather than a gate-appointment type.
        final Serializable[] tvApptGkey = new Serializable[1];
        tvApptGkey[0] = createTruckVisitAppointment(getTruckVisitApptFcs(null));//no gate appointments
        // The gkey reaches the anonymous callback through a final one-element array, since
        // anonymous classes may only read effectively final locals; the same pattern carries
        // values in and out of callbacks throughout the suite.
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
        // Three gate appointments of different subtypes (PUM, DOM, PUC) are booked an hour apart,
        // at 14:30, 15:30 and 16:30 of the same getDate day, before all three are attached to one
        // truck visit appointment.
        final Serializable[] gateApptGkey = new Serializable[3];
        gateApptGkey[0] = createGateAppointment(getGateApptFcs(TruckerFriendlyTranSubTypeEnum.PUM, getDate(3, 14, 30, 0, 0).getTime()));
        gateApptGkey[1] = createGateAppointment(getGateApptFcs(TruckerFriendlyTranSubTypeEnum.DOM, getDate(3, 15, 30, 0, 0).getTime()));
        gateApptGkey[2] = createGateAppointment(getGateApptFcs(TruckerFriendlyTranSubTypeEnum.PUC, getDate(3, 16, 30, 0, 0).getTime()));
        final Serializable[] tvApptGkey = new Serializable[1];
        tvApptGkey[0] = createTruckVisitAppointment(getTruckVisitApptFcs(null));//no gate appointments
        //associate the appointments
        startHibernateAtYard1111();
        // Association is done on the entities themselves in a manually opened session rather than
        // through the API. startHibernateAtYard1111 and endHibernate bracket all four loads and
        // the associate call, and the session is closed before verification so the check reads the
        // stored state in a new callback.
        GateAppointment gappt1 = (GateAppointment) _hibernateApi.load(GateAppointment.class, gateApptGkey[0]);
        GateAppointment gappt2 = (GateAppointment) _hibernateApi.load(GateAppointment.class, gateApptGkey[1]);
        GateAppointment gappt3 = (GateAppointment) _hibernateApi.load(GateAppointment.class, gateApptGkey[2]);
        TruckVisitAppointment tva = (TruckVisitAppointment) _hibernateApi.load(
                TruckVisitAppointment.class, tvApptGkey[0]);
        GateAppointment[] gappts = new GateAppointment[]{gappt1, gappt2, gappt3};
        try {
            // CLERK is the client type and the third argument is null; a BizViolation from the
            // association is turned into a test failure by failOnException instead of propagating.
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
                // Every gate appointment must point back at the same truck visit appointment.
                // assertEquals compares loaded entities, so a gate appointment left unassociated
                // fails with a null actual value.
                for (Serializable aGateApptGkey : gateApptGkey) {
                    GateAppointment gateAppointment =
                            (GateAppointment) _hibernateApi.load(GateAppointment.class, aGateApptGkey);
                    assertEquals(truckVisitAppointment, gateAppointment.getGapptTruckVisitAppointment());
                }
            }
        });

    }

    /**
     * Books a drop-off export gate appointment for a container whose advised import unit already
     * carries a verified gross mass and verifier, then checks that both VGM values are still on
     * the unit after the API creates the appointment. Vessel visit, routing points, line, trucking
     * company, driver, booking, gate configuration and quota rule set are each built in their own
     * session beforehand, in the order the appointment field changes need them.
     */
    public void testVGMUpdateViaAppt() {


        // The gate name BMUT must match both the gate created from
        // GatePreadviceUnitAppointment.xml and the gate whose rule set is updated;
        // testAppointmentCreateContainerPreadvisedVisitBizTask uses the same file, gate and
        // container id.
        final String gateConfigFile = "GatePreadviceUnitAppointment.xml";
        final String gateName = "BMUT";
        final String ctrId = "ELAU0004007";
        final String vgmVerifier = "TEST";
        // VGM weight and goods-and-container weight are both 4000 kg, and the appointment's gross
        // weight is set from the same 4000, so no weight sent with the appointment differs from
        // the unit's.
        final Double vgmWt = 4000d;
        final Double grossWt = 4000d;


        // Any unit for this fixed container id is purged first, so makeUfv below begins from no
        // earlier visit when the test is rerun.
        startHibernateAtYard1111();
        purgeUnitsByEqId(ctrId);
        endHibernate();

        //create a UFV at S10_ADVISED only with the ctrId specified
        final Serializable[] unitGkey = new Serializable[1];

        sessionForYard1111().invoke(new CarinaPersistenceCallback() {
            protected void doInTransaction() {
                UnitFacilityVisit ufv;
                // Setup basic import ufv
                try {
                    // makeUfv leaves the visit at S10_ADVISED. The unit is then given a line
                    // operator, the IMPORT category, and the verified mass and verifier entity
                    // that the final assertions read back.
                    ufv = makeUfv(ctrId, UfvTransitStateEnum.S10_ADVISED);
                    Unit unit = ufv.getUfvUnit();
                    unit.updateLineOperator(getTestLineOp1());
                    unit.updateCategory(UnitCategoryEnum.IMPORT);
                    unit.updateGoodsAndCtrWtKg(grossWt);
                    unit.updateVerifiedGrossMassWtKg(vgmWt);
                    unit.updateVerifiedEntity(vgmVerifier);
                    unitGkey[0] = unit.getUnitGkey();

                    // POD1 is set to the current facility's own routing point, so the import unit
                    // is routed to this facility.
                    Routing routing = unit.getUnitRouting();
                    routing.setRtgPOD1(ContextHelper.getThreadFacility().getFcyRoutingPoint());
                } catch (BizViolation inBizViolation) {
                    failOnException("", inBizViolation);
                }


            }
        });

        // load context
        startHibernateAtYard1111();
        // Each record here is looked up or created by a fixed id, so reruns reuse the same vessel
        // visit, routing points, line, trucking company and driver. Each is checked for null
        // because later field changes read their gkeys.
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
            // The booking is FCL from HKG to LYT on the vessel visit above and gets an order item
            // with equipment type 2200 and quantity argument 10. The booking and equipment-type
            // gkeys are kept for the appointment field changes.
            Booking booking = Booking.findOrCreateBooking("NEKABK", line, cv, FreightKindEnum.FCL, pol, pod, null);
            assertNotNull("Booking not found", booking);

            EquipType eqtype = EquipType.findOrCreateEquipType("2200");
            equipTypeGkey = eqtype.getEqtypGkey();
            EquipmentOrderItem eoi = EquipmentOrderItem.findOrCreateOrderItem(booking, 10l, eqtype);
            assertNotNull("EquipmentOrderItem not found", eoi);

            bkgGkey = booking.getEqboGkey();
        } catch (BizViolation inBv) {
            // A BizViolation while building the booking ends the test through fail, because
            // nothing after this can run without a booking gkey.
            fail("failed booking" + inBv);
        }
        endHibernate();

        sessionForYard1111().invoke(new CarinaPersistenceCallback() {
            protected void doInTransaction() {
                // create new gate configuration
                String xmlStr = loadFileAsStringFromClasspath(gateConfigFile);
                // The Java assert fires only when the JVM runs with assertions enabled, whereas
                // the following assertNotNull always checks.
                assert (xmlStr != null);
                GateConfiguration gateConfig = GateConfiguration.findOrCreateGateConfigById(gateName, xmlStr);
                assertNotNull("GateConfiguration not found", gateConfig);
                Gate.findOrCreateGateById("BMUT", "BMUT", gateConfig);

            }
        });

        startHibernateAtYard1111();
        // The gate is looked up again by id in a new session and given the suite's quota rule set
        // before any appointment is booked for it.
        AppointmentQuotaRuleSet appRuleSet = getQuotaRuleSet();
        Gate apptGate = Gate.findGateById("BMUT");
        apptGate.updateGateApptRuleSet(appRuleSet);
        endHibernate();

        //create a gate appointment for the container
        FieldChanges changes = getGateApptFcs(TruckerFriendlyTranSubTypeEnum.DOE, getDate(3, 12, 30, 0, 0).getTime());
        // getGateApptFcs has already chosen an available DOE slot for 12:30. In this session the
        // gate, line, trucking company, driver, booking, container and equipment type are
        // overwritten with the gkeys of the records built above.
        startHibernateAtYard1111();
        changes.setFieldChange(RoadApptsField.GAPPT_GATE, apptGate.getGateGkey());
        changes.setFieldChange(RoadApptsField.GAPPT_LINE_OPERATOR, line.getBzuGkey());
        changes.setFieldChange(RoadApptsField.GAPPT_TRUCKING_COMPANY, trkc.getBzuGkey());
        changes.setFieldChange(RoadApptsField.GAPPT_TRUCK_DRIVER, driver.getDriverGkey());
        // GAPPT_ORDER takes the booking gkey and GAPPT_CTR_EQUIP_TYPE the equipment-type gkey, not
        // their ids; X-ray is set to false explicitly.
        changes.setFieldChange(RoadApptsField.GAPPT_ORDER, bkgGkey);
        changes.setFieldChange(RoadApptsField.GAPPT_CTR_ID, ctrId);
        changes.setFieldChange(RoadApptsField.GAPPT_CTR_EQUIP_TYPE, equipTypeGkey);
        changes.setFieldChange(RoadApptsField.GAPPT_CTR_GROSS_WEIGHT, grossWt);
        changes.setFieldChange(RoadApptsField.GAPPT_IS_XRAY_REQUIRED, Boolean.FALSE);
        endHibernate();

        // create the gate appointment via the API
        BizResponse response = createGateAppointmentViaApi(changes);

        assertTrueResponseSuccess("Appointment not Created", response);


        // The unit is reloaded by gkey. Both getters returning non-null shows that creating the
        // appointment did not clear the VGM weight and verifier set during setup.
        startHibernateAtYard1111();
        //load the unit and verify that the VGM weight and verifier are set
        Unit unit = reloadUnit(unitGkey[0]);
        assertNotNull("VGM Weight is Null", unit.getUnitGoodsAndCtrWtKgVerfiedGross());
        assertNotNull("VGM Verifier is Null", unit.getUnitVgmEntity());
        endHibernate();


    }


    /**
     * Creates one PUM gate appointment, then a truck visit appointment through the API with that
     * gate appointment in its field changes. The response gives no gkey, so the check reaches the
     * truck visit appointment through the gate appointment's back reference, which also proves the
     * two were linked.
     */
    public void testCreateTruckVisitApptViaAPI() {
        final Serializable[] gateApptGkey = new Serializable[1];
        gateApptGkey[0] = createGateAppointment(getGateApptFcs(TruckerFriendlyTranSubTypeEnum.PUM, getDate(3, 9, 30, 0, 0).getTime()));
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
        // Same setup as testAssociateGateApptToTVAppt, but each gate appointment is attached with
        // its own API request, so all three separate requests must succeed.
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
                // hydrate loads by primary key inside this callback, in the role
                // _hibernateApi.load plays in the direct-association test.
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


    /**
     * Drives a gate appointment through a truck visit appointment into an autogate ingate visit,
     * and checks that no TV_ITZ_DONE event is recorded on the resulting truck visit. Setup runs in
     * order: trucking company RTCU with a driver and truck TTST1001, then the MLP_AUTOGATE gate
     * from its XML configuration, then its quota rule set. The appointment, the association and
     * the visit follow, each in its own step.
     */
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
            // The company, driver and truck are created together, with the truck linked to that
            // driver and company; all three gkeys leave the lambda through one-element arrays.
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
            // The rule set is attached only when the gate has none, so a rule set already on
            // MLP_AUTOGATE from an earlier run is kept as it is.
            AppointmentQuotaRuleSet appRuleSet = getQuotaRuleSet();
            Gate autoGate = Gate.findGateById(gateName);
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
            // createTruckVisit is called for gate MLP_AUTOGATE at stage ingate, with the truck id
            // TTST1001 in several positions, the RTCU gkey, driver DTST1001 and the AUTOGATE
            // client type; the resulting visit's gkey is kept for the event check.
            RoadManager roadMgr = (RoadManager) Roastery.getBean("roadManager");
            Truck trk = Truck.hydrate(trkIdGkey[0]);
            TruckingCompany trkc = TruckingCompany.findTruckingCompany(truckCo);
            TruckVisitDetails tvdtls = null;
            try {
                tvdtls = roadMgr.createTruckVisit("MLP_AUTOGATE", "ingate", null, null, (Long) null,
                        "TTST1001", "TAN", "TTST1001", "TTST1001", trkc.getBzuGkey(), "DTST1001", "DTST1001", null, null, null, GateClientTypeEnum.AUTOGATE, null);
                tvGkey[0] = tvdtls.getCvdGkey();
            } catch (BizViolation violation) {
            }
        }).throwIfError();

        // verify that no ITZ done event was recorded
        sessionForYard1111().invokeRunnable(() -> {
            // The visit is reloaded by gkey and the servicesManager bean is asked whether
            // TV_ITZ_DONE was recorded against it; the test passes only when it was not.
            TruckVisitDetails tvd = TruckVisitDetails.hydrate(tvGkey[0]);
            ServicesManager svcManager = (ServicesManager) Roastery.getBean("servicesManager");
            assertFalse(svcManager.hasEventTypeBeenRecorded(EventEnum.TV_ITZ_DONE, tvd));
        }).throwIfError();
    }

    /**
     * Builds gate-appointment field changes for a given gate and container. A free slot on the
     * requested date for the subtype is chosen first and must not be null, failing with the
     * translated no-available-slots message. The basic field changes then get that slot's start
     * and end, the container id, the shared _equipTypeGkey and truck position 1.
     */
    private FieldChanges getGateApptFcs(TruckerFriendlyTranSubTypeEnum inTranSubTypeEnum, Date inRequestedDate,
                                        Gate inGate, String inCtrId) {
        TimeSlotBean selectedSlot = getTimeSlotBean(inRequestedDate, inGate.getGateGkey(), inTranSubTypeEnum, null);
        assertNotNull(getMessageTranslator().getMessage(
                RoadApptsPropertyKeys.APPT__NO_AVAILABLE_SLOTS_FOR_DATE, new Object[]{inRequestedDate}), selectedSlot);

        FieldChanges changes = getGateApptBasicFcs(inTranSubTypeEnum, inRequestedDate);

        startHibernateAtYard1111();
        // The slot start and end from the chosen TimeSlotBean are sent as business metafields, so
        // the appointment asks for exactly that slot rather than only a requested date.
        changes.setFieldChange(RoadApptsBizMetafield.GAPPT_SLOT_START_DATE, selectedSlot.getStartDate());
        changes.setFieldChange(RoadApptsBizMetafield.GAPPT_SLOT_END_DATE, selectedSlot.getEndDate());
        changes.setFieldChange(RoadApptsField.GAPPT_CTR_ID, inCtrId);
        changes.setFieldChange(RoadApptsField.GAPPT_CTR_EQUIP_TYPE, _equipTypeGkey);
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
        // The requested date is always 09:30 of the getDate day, whatever gate is passed, and the
        // slot lookup is made with a null transaction subtype.
        Date requestedDate = getDate(3, 9, 30, 0, 0).getTime();
        TimeSlotBean selectedSlot = getTimeSlotBean(requestedDate, inGate.getGateGkey(), null, null);
        assertNotNull(getMessageTranslator().getMessage(
                RoadApptsPropertyKeys.APPT__NO_AVAILABLE_SLOTS_FOR_DATE, new Object[]{requestedDate}), selectedSlot);

        FieldChanges changes = new FieldChanges();
        changes.setFieldChange(RoadApptsField.TVAPPT_GATE, inGate.getGateGkey());
        changes.setFieldChange(RoadApptsField.TVAPPT_REQUESTED_DATE, requestedDate);
        // The truck visit appointment quota day rule's gkey goes under GAPPT_RULE_GKEY, and the
        // slot under the GAPPT_SLOT_START_DATE and GAPPT_SLOT_END_DATE metafields, the same keys
        // used for gate appointments.
        changes.setFieldChange(RoadApptsBizMetafield.GAPPT_RULE_GKEY, _tvapptQuotaDayRule.getAruleGkey());
        changes.setFieldChange(RoadApptsBizMetafield.GAPPT_SLOT_START_DATE, selectedSlot.getStartDate());
        changes.setFieldChange(RoadApptsBizMetafield.GAPPT_SLOT_END_DATE, selectedSlot.getEndDate());
        // A null array leaves TVAPPT_GATE_APPOINTMENT out of the changes, which yields a truck
        // visit appointment with no gate appointments. A non-null array is set as given, so an
        // empty one would still be sent.
        if (inApptGkeys != null) {
            changes.setFieldChange(RoadApptsBizMetafield.TVAPPT_GATE_APPOINTMENT, inApptGkeys);
        }
        // Every call uses license LC_NFRM81 and the shared _truckingCoGkey; tests that need a
        // particular company or driver override these afterwards, for example through
        // getConfigurableTruckVisitApptFcs.
        changes.setFieldChange(RoadApptsField.TVAPPT_TRUCK_LICENSE_NBR, "LC_NFRM81");
        changes.setFieldChange(RoadApptsField.TVAPPT_TRUCKING_COMPANY, _truckingCoGkey);
        return changes;
    }

	/**
	 * Checks the RejectTruckingCompanyUnknown task in three rounds on days 3, 4 and 5 of getDate.
	 * With the task included and the default trucking company, creation fails with
	 * GATE__TRUCKING_COMPANY_UNKNOWN. With the task excluded, a new request succeeds. With the
	 * task included again and company RTCU supplied, the request succeeds. Each round books its
	 * own PUM gate appointment and a truck visit appointment on that round's day.
	 */
	public void testRejectTruckingCompanyUnknownForTva() {
		final Serializable[] gateApptGkey = new Serializable[1];
		gateApptGkey[0] = createGateAppointment(getGateApptFcs(TruckerFriendlyTranSubTypeEnum.PUM,
				getDate(3, 9, 30, 0, 0).getTime()));
		FieldChanges tvaFcs1 = getTruckVisitApptFcs(gateApptGkey);
		// The include and exclude calls surround each request, and the final line excludes the
		// task again once the last round has passed.
		includeBusinessTask("RejectTruckingCompanyUnknown");
		BizResponse br = createTruckVisitAppointmentViaApi(tvaFcs1);
		assertResponseFailed(br, RoadPropertyKeys.GATE__TRUCKING_COMPANY_UNKNOWN);
		// accepted once the rule is disabled
		gateApptGkey[0] = createGateAppointment(getGateApptFcs(TruckerFriendlyTranSubTypeEnum.PUM,
				getDate(4, 9, 30, 0, 0).getTime()));
		// This overload takes the requested date, so the truck visit appointment is sought on day
		// 4, the same day as its new gate appointment.
		FieldChanges tvaFcs2 = getTruckVisitApptFcs(gateApptGkey, getDate(4, 9, 30, 0, 0).getTime());
		excludeBusinessTask("RejectTruckingCompanyUnknown");
		br = createTruckVisitAppointmentViaApi(tvaFcs2);
		assertTrueResponseSuccess(br);

		//set the truckingCompanyGkey with an active one
		final  Serializable[] trkcGkey = new Serializable[1];
		sessionForYard1111().invoke(new CarinaPersistenceCallback() {
			@Override
			protected void doInTransaction() {
				TruckingCompany trkc = TruckingCompany.findOrCreateTruckingCompany("RTCU");
				trkcGkey[0] = trkc.getBzuGkey();
			}
		});
		// enable the rule again and use a known trucking company
		gateApptGkey[0] = createGateAppointment(getGateApptFcs(TruckerFriendlyTranSubTypeEnum.PUM,
				getDate(5, 9, 30, 0, 0).getTime()));
		FieldChanges tvaFcs3 = getTruckVisitApptFcs(gateApptGkey, getDate(5, 9, 30, 0, 0).getTime());
		// make sure to use a good truckingCompany
		includeBusinessTask("RejectTruckingCompanyUnknown");
		// getConfigurableTruckVisitApptFcs layers the RTCU gkey and the note NOTES onto tvaFcs3;
		// the other three arguments are null.
		br = createTruckVisitAppointmentViaApi(getConfigurableTruckVisitApptFcs(tvaFcs3,
				trkcGkey[0], null, null, "NOTES", null));
		assertTrueResponseSuccess(br);
		excludeBusinessTask("RejectTruckingCompanyUnknown");
	}

	/**
	 * Same three rounds as testRejectTruckingCompanyUnknownForTva, with PUB gate appointments in
	 * place of PUM, so the rule is also checked for that subtype.
	 */
	public void testRejectTruckingCompanyUnknownForTvaPUB() {
		final Serializable[] gateApptGkey = new Serializable[1];
		gateApptGkey[0] = createGateAppointment(getGateApptFcs(TruckerFriendlyTranSubTypeEnum.PUB,
				getDate(3, 9, 30, 0, 0).getTime()));
		FieldChanges tvaFcs1 = getTruckVisitApptFcs(gateApptGkey);
		includeBusinessTask("RejectTruckingCompanyUnknown");
		BizResponse br = createTruckVisitAppointmentViaApi(tvaFcs1);
		assertResponseFailed(br, RoadPropertyKeys.GATE__TRUCKING_COMPANY_UNKNOWN);
		// accepted once the rule is disabled
		gateApptGkey[0] = createGateAppointment(getGateApptFcs(TruckerFriendlyTranSubTypeEnum.PUB,
				getDate(4, 9, 30, 0, 0).getTime()));
		FieldChanges tvaFcs2 = getTruckVisitApptFcs(gateApptGkey, getDate(4, 9, 30, 0, 0).getTime());
		excludeBusinessTask("RejectTruckingCompanyUnknown");
		br = createTruckVisitAppointmentViaApi(tvaFcs2);
		assertTrueResponseSuccess(br);

		//set the truckingCompanyGkey with an active one
		final  Serializable[] trkcGkey = new Serializable[1];
		sessionForYard1111().invoke(new CarinaPersistenceCallback() {
			@Override
			protected void doInTransaction() {
				TruckingCompany trkc = TruckingCompany.findOrCreateTruckingCompany("RTCU");
				trkcGkey[0] = trkc.getBzuGkey();
			}
		});
		// enable the rule again and use a known trucking company
		gateApptGkey[0] = createGateAppointment(getGateApptFcs(TruckerFriendlyTranSubTypeEnum.PUB,
				getDate(5, 9, 30, 0, 0).getTime()));
		FieldChanges tvaFcs3 = getTruckVisitApptFcs(gateApptGkey, getDate(5, 9, 30, 0, 0).getTime());
		// make sure to use a good truckingCompany
		includeBusinessTask("RejectTruckingCompanyUnknown");
		br = createTruckVisitAppointmentViaApi(getConfigurableTruckVisitApptFcs(tvaFcs3,
				trkcGkey[0], null, null, "NOTES", null));
		assertTrueResponseSuccess(br);
		excludeBusinessTask("RejectTruckingCompanyUnknown");
	}

	/**
	 * With RejectDriverUnknown included, a truck visit appointment carrying the card id UNKNDRV is
	 * refused with GATE__DRIVER_UNKNOWN_CARD_ID. The same field changes, now given RTCU and a
	 * driver created as DN, DL, DC, must then be accepted.
	 */
	public void testRejectDriverUnknownForTva() {
		final Serializable[] gateApptGkey = new Serializable[1];
		final String driverCardId = "UNKNDRV";
		gateApptGkey[0] = createGateAppointment(getGateApptFcs(TruckerFriendlyTranSubTypeEnum.PUM,
				getDate(3, 9, 30, 0, 0).getTime()));
		final FieldChanges tvaFcs = getTruckVisitApptFcs(gateApptGkey);
		includeBusinessTask("RejectDriverUnknown");
		// rejected for an unknown driver card id
		tvaFcs.setFieldChange(RoadApptsField.TVAPPT_DRIVER_CARD_ID, driverCardId);
		// The card id was written into tvaFcs itself, so the second request is built from changes
		// that still hold UNKNDRV along with the created driver's gkey.
		BizResponse br = createTruckVisitAppointmentViaApi(tvaFcs);
		assertResponseFailed(br, RoadPropertyKeys.GATE__DRIVER_UNKNOWN_CARD_ID);
		// good if it has a valid driver
		final Serializable[] trkDriverGkey = new Serializable[1];
		final Serializable[] trkcGkey = new Serializable[1];
		sessionForYard1111().invoke(new CarinaPersistenceCallback() {
			@Override
			protected void doInTransaction() {
				TruckingCompany trkc = TruckingCompany.findOrCreateTruckingCompany("RTCU");
				trkcGkey[0] = trkc.getBzuGkey();
				TruckDriver trkdriver = TruckDriver.findOrCreate("DN", "DL", "DC", trkc, null,
						null);
				trkDriverGkey[0] = trkdriver.getDriverGkey();
			}
		});
		// The gate appointment gkey from the refused first request is sent again in this second
		// one.
		br = createTruckVisitAppointmentViaApi(getConfigurableTruckVisitApptFcs(tvaFcs,
				trkcGkey[0], null, null, "NOTES", trkDriverGkey[0]));
		assertTrueResponseSuccess(br);
		excludeBusinessTask("RejectDriverUnknown");
	}

	/**
	 * PUB version of testRejectDriverUnknownForTva, with the same two requests and expected
	 * outcomes.
	 */
	public void testRejectDriverUnknownForTvaPUB() {
		final Serializable[] gateApptGkey = new Serializable[1];
		final String driverCardId = "UNKNDRV";
		gateApptGkey[0] = createGateAppointment(getGateApptFcs(TruckerFriendlyTranSubTypeEnum.PUB,
				getDate(3, 9, 30, 0, 0).getTime()));
		final FieldChanges tvaFcs = getTruckVisitApptFcs(gateApptGkey);
		includeBusinessTask("RejectDriverUnknown");
		// rejected for an unknown driver card id
		tvaFcs.setFieldChange(RoadApptsField.TVAPPT_DRIVER_CARD_ID, driverCardId);
		BizResponse br = createTruckVisitAppointmentViaApi(tvaFcs);
		assertResponseFailed(br, RoadPropertyKeys.GATE__DRIVER_UNKNOWN_CARD_ID);
		// good if it has a valid driver
		final Serializable[] trkDriverGkey = new Serializable[1];
		final Serializable[] trkcGkey = new Serializable[1];
		sessionForYard1111().invoke(new CarinaPersistenceCallback() {
			@Override
			protected void doInTransaction() {
				TruckingCompany trkc = TruckingCompany.findOrCreateTruckingCompany("RTCU");
				trkcGkey[0] = trkc.getBzuGkey();
				TruckDriver trkdriver = TruckDriver.findOrCreate("DN", "DL", "DC", trkc, null,
						null);
				trkDriverGkey[0] = trkdriver.getDriverGkey();
			}
		});
		br = createTruckVisitAppointmentViaApi(getConfigurableTruckVisitApptFcs(tvaFcs,
				trkcGkey[0], null, null, "NOTES", trkDriverGkey[0]));
		assertTrueResponseSuccess(br);
		excludeBusinessTask("RejectDriverUnknown");
	}

	/**
	 * RTCU is marked BANNED before the first request and set back to OK before the retry, with
	 * RejectTruckingCompanyBanned included for both. The first request must fail with
	 * GATE__TRKC_BANNED, and the identical totalFcs must then succeed.
	 */
	public void testRejectTruckingCompanyBanned() {
		final Serializable[] gateApptGkey = new Serializable[1];
		gateApptGkey[0] = createGateAppointment(getGateApptFcs(TruckerFriendlyTranSubTypeEnum.PUM,
				getDate(3, 9, 30, 0, 0).getTime()));
		assertNotNull(gateApptGkey[0]);
		final FieldChanges basicFcs = getTruckVisitApptFcs(gateApptGkey);
		final Serializable[] trkcGkey = new Serializable[1];
		sessionForYard1111().invoke(new CarinaPersistenceCallback() {
			@Override
			protected void doInTransaction() {
				TruckingCompany trkc = TruckingCompany.findOrCreateTruckingCompany("RTCU");
				trkc.setFieldValue(RoadField.TRKC_STATUS, TrkcStatusEnum.BANNED);
				trkcGkey[0] = trkc.getBzuGkey();
			}
		});
		includeBusinessTask("RejectTruckingCompanyBanned");
		FieldChanges totalFcs = getConfigurableTruckVisitApptFcs(basicFcs, trkcGkey[0],
				null, null, "NOTES", null);
		BizResponse br = createTruckVisitAppointmentViaApi(totalFcs);
		assertResponseFailed(br, RoadPropertyKeys.GATE__TRKC_BANNED);
		// succeeds once the trucking company is OK again
		startHibernateAtYard1111();
		// The company is loaded by gkey in a hand-opened session and set to OK. The session ends
		// before the second API request is made.
		TruckingCompany trkc = (TruckingCompany) _hibernateApi.load(TruckingCompany.class,
				trkcGkey[0]);
		trkc.setFieldValue(RoadField.TRKC_STATUS, TrkcStatusEnum.OK);
		endHibernate();
		br = createTruckVisitAppointmentViaApi(totalFcs);
		assertTrueResponseSuccess(br);
		excludeBusinessTask("RejectTruckingCompanyBanned");
	}

	/**
	 * Same as testRejectTruckingCompanyBanned for a PUB gate appointment, except that the reset to
	 * OK runs in a persistence callback instead of a startHibernateAtYard1111/endHibernate pair.
	 */
	public void testRejectTruckingCompanyBannedPUB() {
		final Serializable[] gateApptGkey = new Serializable[1];
		gateApptGkey[0] = createGateAppointment(getGateApptFcs(TruckerFriendlyTranSubTypeEnum.PUB,
				getDate(3, 9, 30, 0, 0).getTime()));
		assertNotNull(gateApptGkey[0]);
		final FieldChanges basicFcs = getTruckVisitApptFcs(gateApptGkey);
		final Serializable[] trkcGkey = new Serializable[1];
		sessionForYard1111().invoke(new CarinaPersistenceCallback() {
			@Override
			protected void doInTransaction() {
				TruckingCompany trkc = TruckingCompany.findOrCreateTruckingCompany("RTCU");
				trkc.setFieldValue(RoadField.TRKC_STATUS, TrkcStatusEnum.BANNED);
				trkcGkey[0] = trkc.getBzuGkey();
			}
		});
		includeBusinessTask("RejectTruckingCompanyBanned");
		FieldChanges totalFcs = getConfigurableTruckVisitApptFcs(basicFcs, trkcGkey[0], null,
				null, "NOTES", null);
		BizResponse br = createTruckVisitAppointmentViaApi(totalFcs);
		assertResponseFailed(br, RoadPropertyKeys.GATE__TRKC_BANNED);
		// succeeds once the trucking company is OK again
		sessionForYard1111().invoke(new CarinaPersistenceCallback() {
			@Override
			protected void doInTransaction() {
				TruckingCompany trkc = (TruckingCompany) TruckVisitAppointmentSaTestSuite.this._hibernateApi.load(TruckingCompany.class,
						trkcGkey[0]);
				trkc.setFieldValue(RoadField.TRKC_STATUS, TrkcStatusEnum.OK);
			}
		});
		br = createTruckVisitAppointmentViaApi(totalFcs);
		assertTrueResponseSuccess(br);
		excludeBusinessTask("RejectTruckingCompanyBanned");
	}

	/**
	 * With RejectDriverNotProvided included, the default truck visit appointment changes name no
	 * driver and fail with GATE__DRIVER_REQUIRED. Adding RTCU and the DN/DL/DC driver to the same
	 * changes makes them pass.
	 */
	public void testRejectDriverNotProvided() {
		final Serializable[] gateApptGkey = new Serializable[1];
		gateApptGkey[0] = createGateAppointment(getGateApptFcs(TruckerFriendlyTranSubTypeEnum.PUM,
				getDate(3, 9, 30, 0, 0).getTime()));
		final FieldChanges tvaFcs = getTruckVisitApptFcs(gateApptGkey);
		includeBusinessTask("RejectDriverNotProvided");
		// rejected if no driver is provided
		BizResponse br = createTruckVisitAppointmentViaApi(tvaFcs);
		assertResponseFailed(br, RoadPropertyKeys.GATE__DRIVER_REQUIRED);
		// good if it has a valid driver
		final Serializable[] trkDriverGkey = new Serializable[1];
		final Serializable[] trkcGkey = new Serializable[1];
		sessionForYard1111().invoke(new CarinaPersistenceCallback() {
			@Override
			protected void doInTransaction() {
				TruckingCompany trkc = TruckingCompany.findOrCreateTruckingCompany("RTCU");
				trkcGkey[0] = trkc.getBzuGkey();
				TruckDriver trkdriver = TruckDriver.findOrCreate("DN", "DL", "DC", trkc, null,
						null);
				trkDriverGkey[0] = trkdriver.getDriverGkey();
			}
		});
		br = createTruckVisitAppointmentViaApi(getConfigurableTruckVisitApptFcs(tvaFcs,
				trkcGkey[0], null, null, "NOTES", trkDriverGkey[0]));
		assertTrueResponseSuccess(br);
		excludeBusinessTask("RejectDriverNotProvided");
	}

	/**
	 * PUB version of testRejectDriverNotProvided, with the same failing and passing requests.
	 */
	public void testRejectDriverNotProvidedPUB() {
		final Serializable[] gateApptGkey = new Serializable[1];
		gateApptGkey[0] = createGateAppointment(getGateApptFcs(TruckerFriendlyTranSubTypeEnum.PUB,
				getDate(3, 9, 30, 0, 0).getTime()));
		final FieldChanges tvaFcs = getTruckVisitApptFcs(gateApptGkey);
		includeBusinessTask("RejectDriverNotProvided");
		// rejected if no driver is provided
		BizResponse br = createTruckVisitAppointmentViaApi(tvaFcs);
		assertResponseFailed(br, RoadPropertyKeys.GATE__DRIVER_REQUIRED);
		// good if it has a valid driver
		final Serializable[] trkDriverGkey = new Serializable[1];
		final Serializable[] trkcGkey = new Serializable[1];
		sessionForYard1111().invoke(new CarinaPersistenceCallback() {
			@Override
			protected void doInTransaction() {
				TruckingCompany trkc = TruckingCompany.findOrCreateTruckingCompany("RTCU");
				trkcGkey[0] = trkc.getBzuGkey();
				TruckDriver trkdriver = TruckDriver.findOrCreate("DN", "DL", "DC", trkc, null,
						null);
				trkDriverGkey[0] = trkdriver.getDriverGkey();
			}
		});
		br = createTruckVisitAppointmentViaApi(getConfigurableTruckVisitApptFcs(tvaFcs,
				trkcGkey[0], null, null, "NOTES", trkDriverGkey[0]));
		assertTrueResponseSuccess(br);
		excludeBusinessTask("RejectDriverNotProvided");
	}

	/**
	 * Gives a newly made driver a suspension date and expects RejectDriverSuspended to refuse the
	 * truck visit appointment with GATE__DRIVER_SUSPENDED. It then clears the date to null and
	 * expects the identical request to succeed.
	 */
	public void testRejectDriverSuspended() {
		final Serializable[] gateApptGkey = new Serializable[1];
		gateApptGkey[0] = createGateAppointment(getGateApptFcs(TruckerFriendlyTranSubTypeEnum.PUM,
				getDate(3, 9, 30, 0, 0).getTime()));
		final Serializable[] trkDriverGkey = new Serializable[1];
		final Serializable[] trkcGkey = new Serializable[1];
		Date banDate = getEffectiveDate(-1);
		startHibernateAtYard1111();
		// The company and driver ids come from ArgoTestUtil.getUniqueId, not from the fixed RTCU
		// and DN/DL/DC that other tests share, so the suspension set here lands on a driver of its
		// own.
		TruckingCompany trkc = TruckingCompany.findOrCreateTruckingCompany(ArgoTestUtil
				.getUniqueId("RTCU", 4));
		trkcGkey[0] = trkc.getBzuGkey();
		String id1 = ArgoTestUtil.getUniqueId("DN", 4);
		String id2 = ArgoTestUtil.getUniqueId("DL", 4);
		TruckDriver trkdriver = TruckDriver.findOrCreate(id1, id2, "DC", trkc, null, null);
		// The suspension is stored as a date in DRIVER_SUSPENDED and the driver saved explicitly;
		// setting the field back to null later is what lifts it.
		trkdriver.setFieldValue(RoadField.DRIVER_SUSPENDED, banDate);
		_hibernateApi.save(trkdriver);
		trkDriverGkey[0] = trkdriver.getDriverGkey();
		endHibernate();
		// Now, Driver has been set suspended
		FieldChanges tvaFcs = getTruckVisitApptFcs(gateApptGkey);
		includeBusinessTask("RejectDriverSuspended");
		BizResponse br = createTruckVisitAppointmentViaApi(getConfigurableTruckVisitApptFcs(tvaFcs,
				trkcGkey[0], null, null, "NOTES", trkDriverGkey[0]));
		assertResponseFailed(br, RoadPropertyKeys.GATE__DRIVER_SUSPENDED);
		startHibernateAtYard1111();
		// The driver is loaded again by gkey in a new session before the field is cleared, since
		// the instance from the first session belongs to a session that has ended.
		trkdriver = (TruckDriver) _hibernateApi.load(TruckDriver.class, trkDriverGkey[0]);
		trkdriver.setFieldValue(RoadField.DRIVER_SUSPENDED, null);
		endHibernate();
		br = createTruckVisitAppointmentViaApi(getConfigurableTruckVisitApptFcs(tvaFcs,
				trkcGkey[0], null, null, "NOTES", trkDriverGkey[0]));
		assertTrueResponseSuccess(br);
		excludeBusinessTask("RejectDriverSuspended");
	}

	public void testRejectDriverSuspendedPUB() {
		final Serializable[] gateApptGkey = new Serializable[1];
		gateApptGkey[0] = createGateAppointment(getGateApptFcs(TruckerFriendlyTranSubTypeEnum.PUB,
				getDate(3, 9, 30, 0, 0).getTime()));
		final Serializable[] trkDriverGkey = new Serializable[1];
		final Serializable[] trkcGkey = new Serializable[1];
		// Entity references are held in one-element arrays as well as gkeys, because both
		// callbacks below assign them.
		final TruckingCompany[] trkc = new TruckingCompany[1];
		final TruckDriver[] trkdriver = new TruckDriver[1];

		final Date banDate = getEffectiveDate(-1);
		sessionForYard1111().invoke(new CarinaPersistenceCallback() {
			@Override
			protected void doInTransaction() {
				trkc[0] = TruckingCompany.findOrCreateTruckingCompany(ArgoTestUtil
						.getUniqueId("RTCU", 4));
				trkcGkey[0] = trkc[0].getBzuGkey();
				String id1 = ArgoTestUtil.getUniqueId("DN", 4);
				String id2 = ArgoTestUtil.getUniqueId("DL", 4);
				trkdriver[0] = TruckDriver.findOrCreate(id1, id2, "DC", trkc[0], null, null);
				trkdriver[0].setFieldValue(RoadField.DRIVER_SUSPENDED, banDate);
				TruckVisitAppointmentSaTestSuite.this._hibernateApi.save(trkdriver[0]);
				trkDriverGkey[0] = trkdriver[0].getDriverGkey();
			}
		});

		// Now, Driver has been set suspended
		FieldChanges tvaFcs = getTruckVisitApptFcs(gateApptGkey);
		includeBusinessTask("RejectDriverSuspended");
		BizResponse br = createTruckVisitAppointmentViaApi(getConfigurableTruckVisitApptFcs(tvaFcs,
				trkcGkey[0], null, null, "NOTES", trkDriverGkey[0]));
		assertResponseFailed(br, RoadPropertyKeys.GATE__DRIVER_SUSPENDED);
		sessionForYard1111().invoke(new CarinaPersistenceCallback() {
			@Override
			protected void doInTransaction() {
				trkdriver[0] = (TruckDriver) TruckVisitAppointmentSaTestSuite.this._hibernateApi.load(TruckDriver.class, trkDriverGkey[0]);
				trkdriver[0].setFieldValue(RoadField.DRIVER_SUSPENDED, null);
			}
		});
		br = createTruckVisitAppointmentViaApi(getConfigurableTruckVisitApptFcs(tvaFcs,
				trkcGkey[0], null, null, "NOTES", trkDriverGkey[0]));
		assertTrueResponseSuccess(br);
		excludeBusinessTask("RejectDriverSuspended");
	}

	/**
	 * Associates three gate appointments with a truck visit appointment through the API, deletes
	 * the truck visit appointment with _crudDelegate.requestDelete, then checks that every gate
	 * appointment still loads, so deleting the parent must leave its gate appointments in place.
	 */
	public void testDeleteTVADisassociatesGAppt() {
		final Serializable[] gateApptGkey = new Serializable[3];
		// create in out and oog gate appts
		gateApptGkey[0] = createGateAppointment(getGateApptFcs(TruckerFriendlyTranSubTypeEnum.PUM, getDate(3, 14, 30, 0, 0).getTime()));
		gateApptGkey[1] = createGateAppointment(getGateApptFcs(TruckerFriendlyTranSubTypeEnum.DOM, getDate(3, 15, 30, 0, 0).getTime()));
		gateApptGkey[2] = createGateAppointment(getGateApptFcs(TruckerFriendlyTranSubTypeEnum.PUC, getDate(3, 16, 30, 0, 0).getTime()));
		// create tva
		final Serializable[] tvApptGkey = new Serializable[1];
		tvApptGkey[0] = createTruckVisitAppointment(getTruckVisitApptFcs(null));
		// associate all three gappts to above tva
		for (Serializable aGateApptGkey : gateApptGkey) {
			// Each association is its own API request, and each must succeed before the links are
			// checked.
			assertTrueResponseSuccess(associateGateApptToTruckVisitApptViaApi(aGateApptGkey, tvApptGkey[0]));
		}
		// verify that all three are now hooked up with a tva
		sessionForYard1111().invoke(new CarinaPersistenceCallback() {
			protected void doInTransaction() {
				TruckVisitAppointment truckVisitAppointment = (TruckVisitAppointment) _hibernateApi.load(TruckVisitAppointment.class, tvApptGkey[0]);
				for (Serializable aGateApptGkey : gateApptGkey) {
					GateAppointment gateAppointment = (GateAppointment) _hibernateApi.load(GateAppointment.class, aGateApptGkey);
					assertEquals(truckVisitAppointment, gateAppointment.getGapptTruckVisitAppointment());
				}
			}
		});
		// delete the tva
		_crudDelegate.requestDelete(getTestUserContextAtYrd1111(), "TruckVisitAppointment", tvApptGkey[0]);
		// now when i load the same gappts they should be there.which means the association is broken
		sessionForYard1111().invoke(new CarinaPersistenceCallback() {
			protected void doInTransaction() {
				for (Serializable aGateApptGkey : gateApptGkey) {
					GateAppointment gateAppointment = (GateAppointment) _hibernateApi.load(GateAppointment.class, aGateApptGkey);
					assertNotNull(gateAppointment);
				}
			}
		});
	}

	/**
	 * Not collected by suite(), since its name does not start with test. It deletes every truck
	 * visit appointment found for the user, then creates two for license ARG0-18749, at 14:30 and
	 * 12:30. findEarliestTva by that license must return the 14:30 one while it is alone and the
	 * 12:30 one once both exist.
	 */
	public void donottestPopulateValidTvaByLicenseNbr() {
		// Delete previous TruckVisitAppointment to get fixed result
		sessionForYard1111().invoke(new CarinaPersistenceCallback() {
			protected void doInTransaction() {
				// Clearing all the user's truck visit appointments first means findEarliestTva
				// compares only the two created here; the null and empty checks skip the loop when
				// there are none.
				List<TruckVisitAppointment> tvaList = TruckVisitAppointment.findTruckVisitAppointmentsForUser();
				if (tvaList != null && !tvaList.isEmpty()) {
					for (TruckVisitAppointment tva : tvaList) {
						ArgoUtils.carefulDelete(tva);
					}
				}
			}
		});
		String trkLicenseId = "ARG0-18749";
		String notes = "ARGO-18749";
		final Serializable[] gateApptGkey = new Serializable[2];
		// create in out gate appts
		gateApptGkey[0] = createGateAppointment(getGateApptFcs(TruckerFriendlyTranSubTypeEnum.PUM, getDate(3, 14, 30, 0, 0).getTime()));
		gateApptGkey[1] = createGateAppointment(getGateApptFcs(TruckerFriendlyTranSubTypeEnum.DOM, getDate(3, 15, 30, 0, 0).getTime()));
		// create tva for 14.30
		Date tvaRequestedDate = getDate(3, 14, 30, 0, 0).getTime();
		// Each truck visit appointment gets a gate appointment of its own; the first gets the
		// 14:30 PUM one.
		FieldChanges tvaFcs = getTruckVisitApptFcs(new Serializable[] { gateApptGkey[0] }, tvaRequestedDate);
		BizResponse br = createTruckVisitAppointmentViaApi(getConfigurableTruckVisitApptFcs(tvaFcs, null, null, trkLicenseId, notes, null));
		assertTrueResponseSuccess(br);
		Serializable tvApptNbr1 = br.getReturnValue();
		startHibernateAtYard1111();
		TruckVisitAppointment tva = TruckVisitAppointment.findTruckVisitAppointment((Long) tvApptNbr1);
		assert (tva != null) : "TruckVisitAppointment with Nbr " + tvApptNbr1 + " is null";
		assertEquals(tva, TruckVisitAppointment.findEarliestTva(null, null, trkLicenseId, null));
		endHibernate();

		// create tva for 12.30
		Calendar newRequestedDate = getDate(3, 12, 30, 0, 0);
		tvaFcs = getTruckVisitApptFcs(new Serializable[] { gateApptGkey[1] }, newRequestedDate.getTime());
		// The requested date is set again after the builder, so the second appointment asks for
		// 12:30. Because 12:30 comes before 14:30, it becomes the earliest for the license.
		tvaFcs.setFieldChange(RoadApptsField.TVAPPT_REQUESTED_DATE, newRequestedDate.getTime());
		br = createTruckVisitAppointmentViaApi(getConfigurableTruckVisitApptFcs(tvaFcs, null, null, trkLicenseId, notes, null));
		assertTrueResponseSuccess(br);
		Serializable tvApptNbr2 = br.getReturnValue();

		startHibernateAtYard1111();
		TruckVisitAppointment tva2 = TruckVisitAppointment.findTruckVisitAppointment((Long) tvApptNbr2);
		assert (tva2 != null) : "TruckVisitAppointment with Nbr " + tvApptNbr2 + " is null";
		assertEquals(tva2, TruckVisitAppointment.findEarliestTva(null, null, trkLicenseId, null));
		endHibernate();
	}

	/**
	 * Imports TESTNIQA.xml through the rodImportGateConfiguration request, then inspects the
	 * stored NIQA configuration. On every active out stage, each active transaction type's
	 * configured tasks must read PositionTruckVisit, and every non-system task must convert to a
	 * value object whose BIZTASK_SELECT is INCLUDE.
	 */
	public void testIncludeExcludeWithOldCfg() {
		String fileAsString = loadFileAsStringFromClasspath("TESTNIQA.xml");
		BizRequest req = new BizRequest(getTestUserContextAtYrd1111());
		FieldChanges fcs = new FieldChanges();
		fcs.setFieldChange(RoadBizMetafield.GATE_CONFIGURATION_XML, fileAsString);
		// The XML travels as the GATE_CONFIGURATION_XML business metafield on a single
		// GateConfiguration crud operation with no gkey.
		CrudOperation crud = new CrudOperation(null, 1, "GateConfiguration", fcs, null);
		req.addCrudOperation(crud);
		BizResponse response = CrudDelegate.executeBizRequest(req, "rodImportGateConfiguration");
		assertTrueResponseSuccess(response);
		startHibernateAtYard1111();
		GateConfiguration cfg = GateConfiguration.findGateConfigurationById("NIQA");
		for (Object gateStage1 : cfg.getActiveStages()) {
			GateConfigStage gateStage = (GateConfigStage) gateStage1;
			if (gateStage.isOutStage()) {
				for (Object tranType1 : gateStage.getActiveTransactionTypes()) {
					GateStageTranType tranTypeDI = (GateStageTranType) tranType1;
					assertEquals("PositionTruckVisit", tranTypeDI.getConfigBizTasks());
					for (Object cachedBizTask1 : tranTypeDI.getAllBizTasks()) {
						IGateTask bizTask = (IGateTask) cachedBizTask1;
						// System tasks are skipped, so only tasks that are not system tasks must
						// report INCLUDE.
						if (!bizTask.isSystemTask()) {
							ValueObject vao = convertBizTasksToValueHolder(bizTask);
							assertEquals(IncludeExcludeEnum.INCLUDE, vao.getFieldValue(RoadBizMetafield.BIZTASK_SELECT));

						}
					}
				}
			}
		}
		endHibernate();
	}

	/**
	 * Attaches one gate appointment to a truck visit appointment and detaches it through
	 * disassociateTruckVisitApptFromGateAppt. The truck visit appointment's set must then be empty
	 * while the gate appointment still exists, and the freed gate appointment must attach to a
	 * second truck visit appointment.
	 */
	public void testDetachApptFromTvaMustNotDeleteAppt() {
		// create 1 gappt and 1 tvappt
		final Serializable[] gateApptGkey = new Serializable[1];
		gateApptGkey[0] = createGateAppointment(getGateApptFcs(TruckerFriendlyTranSubTypeEnum.PUM, getDate(3, 9, 30, 0, 0).getTime()));
		sessionForYard1111().invoke(new CarinaPersistenceCallback() {
			protected void doInTransaction() {
				GateAppointment gappt = (GateAppointment) _hibernateApi.load(GateAppointment.class, gateApptGkey[0]);
				assertNotNull(gappt);
			}
		});
		// create tva
		final Serializable[] tvApptGkey = new Serializable[2];
		tvApptGkey[0] = createTruckVisitAppointment(getTruckVisitApptFcs(null));
		// associate the gate appt
		BizResponse associateResp = associateGateApptToTruckVisitApptViaApi(gateApptGkey[0], tvApptGkey[0]);
		assertTrueResponseSuccess(associateResp);
		// disassociate
		BizResponse disassociateResponse = disassociateTruckVisitApptFromGateAppt(tvApptGkey[0], gateApptGkey);
		assertTrueResponseSuccess(disassociateResponse);
		sessionForYard1111().invoke(new CarinaPersistenceCallback() {
			protected void doInTransaction() {
				TruckVisitAppointment tva = (TruckVisitAppointment) _hibernateApi.load(TruckVisitAppointment.class, tvApptGkey[0]);
				Set<GateAppointment> gapptSet = tva.getTvapptGateApptSet();
				assertTrue(gapptSet.isEmpty());
				// gate appt must also exist
				GateAppointment gappt = (GateAppointment) _hibernateApi.load(GateAppointment.class, gateApptGkey[0]);
				assertNotNull(gappt);
			}
		});
		// add that gappt to another tva
		tvApptGkey[1] = createTruckVisitAppointment(getTruckVisitApptFcs(null));
		assertTrueResponseSuccess(associateGateApptToTruckVisitApptViaApi(gateApptGkey[0], tvApptGkey[1]));
		sessionForYard1111().invoke(new CarinaPersistenceCallback() {
			protected void doInTransaction() {
				TruckVisitAppointment tva = TruckVisitAppointment.hydrate(tvApptGkey[1]);
				GateAppointment gappt = (GateAppointment) _hibernateApi.load(GateAppointment.class, gateApptGkey[0]);
				Set<GateAppointment> gapptSet = tva.getTvapptGateApptSet();
				// Every gate appointment in the second truck visit appointment's set must equal
				// the moved one; ObjectUtils.equals compares them as entities.
				for (GateAppointment tvaGappt : gapptSet) {
					assertTrue(ObjectUtils.equals(tvaGappt, gappt));
				}
			}
		});
	}

	/**
	 * Associates three gate appointments, all booked for the 09:30 slot, directly on the entity,
	 * then disassociates them in a later callback and checks that the truck visit appointment's
	 * set ends up empty.
	 */
	public void testDisAssociateGateApptToTVAppt() {
		// create in out and oog gate appts
		final Serializable[] gateApptGkey = new Serializable[3];
		gateApptGkey[0] = createGateAppointment(getGateApptFcs(TruckerFriendlyTranSubTypeEnum.PUM, getDate(3, 9, 30, 0, 0).getTime()));
		gateApptGkey[1] = createGateAppointment(getGateApptFcs(TruckerFriendlyTranSubTypeEnum.DOM, getDate(3, 9, 30, 0, 0).getTime()));
		gateApptGkey[2] = createGateAppointment(getGateApptFcs(TruckerFriendlyTranSubTypeEnum.PUC, getDate(3, 9, 30, 0, 0).getTime()));
		final Serializable[] tvApptGkey = new Serializable[1];
		tvApptGkey[0] = createTruckVisitAppointment(getTruckVisitApptFcs(null));
		sessionForYard1111().invoke(new CarinaPersistenceCallback() {
			protected void doInTransaction() {
				// The quota rule, the gate and each appointment are loaded and asserted non-null
				// before association, so a missing fixture fails at its own assertion.
				AppointmentQuotaRule rule = (AppointmentQuotaRule) _hibernateApi.load(AppointmentQuotaRule.class, _gapptQuotaDayRule.getAruleGkey());
				assertNotNull(rule);
				Gate gate = (Gate) _hibernateApi.load(Gate.class, getGate().getGateGkey());
				assertNotNull(gate);
				GateAppointment gappt1 = (GateAppointment) _hibernateApi.load(GateAppointment.class, gateApptGkey[0]);
				assertNotNull(gappt1);
				GateAppointment gappt2 = (GateAppointment) _hibernateApi.load(GateAppointment.class, gateApptGkey[1]);
				assertNotNull(gappt2);
				GateAppointment gappt3 = (GateAppointment) _hibernateApi.load(GateAppointment.class, gateApptGkey[2]);
				assertNotNull(gappt3);
				TruckVisitAppointment tva = (TruckVisitAppointment) _hibernateApi.load(TruckVisitAppointment.class, tvApptGkey[0]);
				assertNotNull(tva);
				GateAppointment[] gappts = { gappt1, gappt2, gappt3 };
				try {
					tva.associateGateAppointments(gappts, GateClientTypeEnum.CLERK, null);
				} catch (BizViolation inBizViolation) {
					failOnException("", inBizViolation);
				}
			}
		});

		sessionForYard1111().invoke(new CarinaPersistenceCallback() {
			protected void doInTransaction() {
				TruckVisitAppointment truckVisitAppointment = (TruckVisitAppointment) _hibernateApi.load(TruckVisitAppointment.class, tvApptGkey[0]);
				for (Serializable aGateApptGkey : gateApptGkey) {
					GateAppointment gateAppointment = (GateAppointment) _hibernateApi.load(GateAppointment.class, aGateApptGkey);
					assertEquals(truckVisitAppointment, gateAppointment.getGapptTruckVisitAppointment());
				}
			}
		});

		sessionForYard1111().invoke(new CarinaPersistenceCallback() {
			protected void doInTransaction() {
				TruckVisitAppointment truckVisitAppointment = (TruckVisitAppointment) _hibernateApi.load(TruckVisitAppointment.class, tvApptGkey[0]);
				// The array is filled in gkey order, and the whole array is passed to
				// disassociateGateAppointments in one call.
				GateAppointment[] gappts = new GateAppointment[gateApptGkey.length];
				for (int i = 0; i < gateApptGkey.length; i++) {
					GateAppointment gateAppt = (GateAppointment) HibernateApi.getInstance().load(GateAppointment.class, gateApptGkey[i]);
					gappts[i] = gateAppt;
				}
				try {
					truckVisitAppointment.disassociateGateAppointments(gappts);
				} catch (BizViolation inBizViolation) {
					failOnException("", inBizViolation);
				}
			}
		});
		sessionForYard1111().invoke(new CarinaPersistenceCallback() {
			protected void doInTransaction() {
				TruckVisitAppointment truckVisitAppointment = (TruckVisitAppointment) _hibernateApi.load(TruckVisitAppointment.class, tvApptGkey[0]);
				assertTrue(truckVisitAppointment.getTvapptGateApptSet().isEmpty());
			}
		});
	}

	/**
	 * Like testDisAssociateGateApptToTVAppt, but the appointments are at 09:30, 10:30 and 11:30,
	 * and the disassociation goes through the API with the whole gkey array in one request.
	 */
	public void testDisAssociateGateApptToTVApptViaApi() {
		final Serializable[] gateApptGkey = new Serializable[3];
		// create in out and oog gate appts
		gateApptGkey[0] = createGateAppointment(getGateApptFcs(TruckerFriendlyTranSubTypeEnum.PUM, getDate(3, 9, 30, 0, 0).getTime()));
		gateApptGkey[1] = createGateAppointment(getGateApptFcs(TruckerFriendlyTranSubTypeEnum.DOM, getDate(3, 10, 30, 0, 0).getTime()));
		gateApptGkey[2] = createGateAppointment(getGateApptFcs(TruckerFriendlyTranSubTypeEnum.PUC, getDate(3, 11, 30, 0, 0).getTime()));
		final Serializable[] tvApptGkey = new Serializable[1];
		// create tva
		tvApptGkey[0] = createTruckVisitAppointment(getTruckVisitApptFcs(null));
		// associate gate appointments to above truck visit appt
		sessionForYard1111().invoke(new CarinaPersistenceCallback() {
			protected void doInTransaction() {
				GateAppointment gappt1 = GateAppointment.hydrate(gateApptGkey[0]);
				GateAppointment gappt2 = GateAppointment.hydrate(gateApptGkey[1]);
				GateAppointment gappt3 = GateAppointment.hydrate(gateApptGkey[2]);
				TruckVisitAppointment tva = TruckVisitAppointment.hydrate(tvApptGkey[0]);
				GateAppointment[] gappts = { gappt1, gappt2, gappt3 };
				try {
					tva.associateGateAppointments(gappts, GateClientTypeEnum.CLERK, null);
				} catch (BizViolation inBizViolation) {
					failOnException("", inBizViolation);
				}
			}
		});
		// verify associations
		sessionForYard1111().invoke(new CarinaPersistenceCallback() {
			protected void doInTransaction() {
				TruckVisitAppointment truckVisitAppointment = (TruckVisitAppointment) _hibernateApi.load(TruckVisitAppointment.class, tvApptGkey[0]);
				for (Serializable aGateApptGkey : gateApptGkey) {
					GateAppointment gateAppointment = (GateAppointment) _hibernateApi.load(GateAppointment.class, aGateApptGkey);
					assertEquals(truckVisitAppointment, gateAppointment.getGapptTruckVisitAppointment());
				}
			}
		});
		// disassociate gate appointments from the above truck visit appt via the API
		BizResponse response = disassociateTruckVisitApptFromGateAppt(tvApptGkey[0], gateApptGkey);
		assertTrueResponseSuccess(response);
		sessionForYard1111().invoke(new CarinaPersistenceCallback() {
			protected void doInTransaction() {
				TruckVisitAppointment truckVisitAppointment = (TruckVisitAppointment) _hibernateApi.load(TruckVisitAppointment.class, tvApptGkey[0]);
				assertTrue(truckVisitAppointment.getTvapptGateApptSet().isEmpty());
			}
		});

	}

    //Validations of an Container PREADVISED appointment
    public void testAppointmentCreateContainerPreadvisedVisitBizTask() {
        // Builds the same BMUT gate, booking, line, trucking company and driver as
        // testVGMUpdateViaAppt, but with no unit for the container, and checks that a DOE gate
        // appointment for it can still be created through the API.
        String gateConfigFile = "GatePreadviceUnitAppointment.xml";
        String gateName = "BMUT";
        String ctrId = "ELAU0004007";
        startHibernateAtYard1111();
        // The purge leaves container ELAU0004007 with no unit at all, which is the case this test
        // covers.
        purgeUnitsByEqId(ctrId);
        endHibernate();

        //CarrierVisit
        startHibernateAtYard1111();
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

        Serializable bkgGkey = null;
        Serializable equipTypeGkey = null;
        //Booking
        startHibernateAtYard1111();
        try {
            Booking booking = Booking.findOrCreateBooking("NEKABK", line, cv, FreightKindEnum.FCL, pol, pod, null);
            assertNotNull("Booking not found", booking);
            EquipType eqtype = EquipType.findOrCreateEquipType("2200");
            equipTypeGkey = eqtype.getEqtypGkey();
            // Long.valueOf(10) is the same order-item argument that testVGMUpdateViaAppt passes as
            // 10l.
            EquipmentOrderItem eoi = EquipmentOrderItem.findOrCreateOrderItem(booking, Long.valueOf(10), eqtype);
            assertNotNull("EquipmentOrderItem not found", eoi);
            bkgGkey = booking.getEqboGkey();
        } catch ( BizViolation inBv ) {
            fail("failed booking" + inBv);
        }
        endHibernate();

        //GateConfig and Gate
        sessionForYard1111().invoke(new CarinaPersistenceCallback() {
            @Override
            protected void doInTransaction() {
                String xmlStr = loadFileAsStringFromClasspath(gateConfigFile);
                assert (xmlStr != null);
                GateConfiguration gateConfig = GateConfiguration.findOrCreateGateConfigById(gateName, xmlStr);
                TestCase.assertNotNull("GateConfiguration not found", gateConfig);
                Gate.findOrCreateGateById(gateName, gateName, gateConfig);
            }
        });
        startHibernateAtYard1111();
        AppointmentQuotaRuleSet appRuleSet = getQuotaRuleSet();
        Gate apptGate = Gate.findGateById(gateName);
        apptGate.updateGateApptRuleSet(appRuleSet);
        endHibernate();

        Date apptDttm = getDate(3,12,30,0,0).getTime();
        FieldChanges changes = getGateApptFcs(TruckerFriendlyTranSubTypeEnum.DOE, apptDttm);
        startHibernateAtYard1111();
        //Link the gate, line operator, trucking company, driver, booking and container
        changes.setFieldChange(RoadApptsField.GAPPT_GATE, apptGate.getGateGkey());
        changes.setFieldChange(RoadApptsField.GAPPT_LINE_OPERATOR, line.getBzuGkey());
        changes.setFieldChange(RoadApptsField.GAPPT_TRUCKING_COMPANY, trkc.getBzuGkey());
        changes.setFieldChange(RoadApptsField.GAPPT_TRUCK_DRIVER, driver.getDriverGkey());
        changes.setFieldChange(RoadApptsField.GAPPT_ORDER, bkgGkey);
        changes.setFieldChange(RoadApptsField.GAPPT_CTR_ID, ctrId);
        changes.setFieldChange(RoadApptsField.GAPPT_CTR_EQUIP_TYPE, equipTypeGkey);
        changes.setFieldChange(RoadApptsField.GAPPT_CTR_GROSS_WEIGHT, Double.valueOf(12344));
        changes.setFieldChange(RoadApptsField.GAPPT_IS_XRAY_REQUIRED, false);
        endHibernate();

        BizResponse response = createGateAppointmentViaApi(changes);
        assertTrueResponseSuccess("Appointment not Created", response);
    }

    /**
     * Creates a truck visit appointment with three gate appointments, trucking company CTBT, a
     * driver and a license number. It then calls
     * rodCreateTruckTransactionsForTruckVisitAppointment at gate TV_APPT_GATE, stage Ingate, and
     * compares the returned truck visit details with the appointment data.
     */
    public void testPopulateTransFromTvAppt() {
        sessionForYard1111().invoke(new CarinaPersistenceCallback() {
            @Override
            protected void doInTransaction() {
                // All truck visit appointments and gate appointments found for the user are
                // deleted first, using the appointmentFinder bean for gate appointments, so only
                // the ones created here are present.
                List<TruckVisitAppointment> tvaList = TruckVisitAppointment.findTruckVisitAppointmentsForUser();
                if (tvaList != null && !tvaList.isEmpty()) {
                    for (TruckVisitAppointment tva : tvaList) {
                        ArgoUtils.carefulDelete(tva);
                    }
                }
                AppointmentFinder af = (AppointmentFinder) Roastery.getBean("appointmentFinder");
                List<GateAppointment> gapptList = af.findGateAppointmentsForUser();
                if (gapptList != null && !gapptList.isEmpty()) {
                    for (GateAppointment ga : gapptList) {
                        ArgoUtils.carefulDelete(ga);
                    }
                }
            }
        });

        String trkLicNbr = "DPWTRKLIC";
        Serializable[] gateApptGkey = new Serializable[3];
        Serializable[] tvApptGkey = new Serializable[1];
        //Step 1: Create gate appointments
        gateApptGkey[0] = createGateAppointment(getGateApptFcs(TruckerFriendlyTranSubTypeEnum.PUM, getDate(3, 11, 30, 0, 0).getTime()));
        // The DOM drop-off is at 10:30 and the two pick-ups are at 11:30; all three gkeys go into
        // the truck visit appointment changes.
        gateApptGkey[1] = createGateAppointment(getGateApptFcs(TruckerFriendlyTranSubTypeEnum.DOM, getDate(3, 10, 30, 0, 0).getTime()));
        gateApptGkey[2] = createGateAppointment(getGateApptFcs(TruckerFriendlyTranSubTypeEnum.PUC, getDate(3, 11, 30, 0, 0).getTime()));

        //Step 2: Create Application payload to create TruckVisitAppointment
        FieldChanges tvaFcs = getTruckVisitApptFcs(gateApptGkey);

        //Create TruckVisitAppointment
        Serializable[] trkDriverGkey = new Serializable[1];
        Serializable[] trkcGkey = new Serializable[1];
        String driverName = "NT";
        String driverCardId = "CT";
        String driverLicNbr = "DT";

        String trkcCmpId = "CTBT";
        //Trucking company and driver for TruckVisitAppointment
        sessionForYard1111().invoke(new CarinaPersistenceCallback() {
            @Override
            protected void doInTransaction() {
                TruckingCompany trkc = TruckingCompany.findOrCreateTruckingCompany(trkcCmpId);
                trkcGkey[0] = trkc.getBzuGkey();
                // findOrCreate takes name, license and card id in that order here (NT, DT and CT),
                // which the later assertions match against TVDTLS_DRIVER_NAME,
                // TVDTLS_DRIVER_LICENSE_NBR and TVDTLS_DRIVER_CARD_ID.
                TruckDriver trkdriver = TruckDriver.findOrCreate(driverName, driverLicNbr, driverCardId, trkc, null, null);
                trkDriverGkey[0] = trkdriver.getDriverGkey();
            }
        });
        BizResponse br = createTruckVisitAppointmentViaApi(getConfigurableTruckVisitApptFcs(tvaFcs, trkcGkey[0], null, trkLicNbr, "NOTES", trkDriverGkey[0]));
        assertTrueResponseSuccess(br);

        //Derive TruckVisitAppointment and assert that the TruckVisitAppointment is assigned to all the Appointment
        sessionForYard1111().invoke(new CarinaPersistenceCallback() {
            @Override
            protected void doInTransaction() {
                // The truck visit appointment gkey is not taken from the API response; it is found
                // through the first gate appointment, and the next callback checks that all three
                // point to it.
                GateAppointment gappt1 = (GateAppointment) _hibernateApi.load(GateAppointment.class, gateApptGkey[0]);
                TruckVisitAppointment tva = gappt1.getGapptTruckVisitAppointment();
                tvApptGkey[0] = tva.getTvapptGkey();
            }
        });

        sessionForYard1111().invoke(new CarinaPersistenceCallback() {
            @Override
            protected void doInTransaction() {
                TruckVisitAppointment truckVisitAppointment = (TruckVisitAppointment) _hibernateApi.load(TruckVisitAppointment.class, tvApptGkey[0]);
                for (Serializable aGateApptGkey : gateApptGkey) {
                    GateAppointment gateAppointment = (GateAppointment) _hibernateApi.load(GateAppointment.class, aGateApptGkey);
                    TestCase.assertEquals(truckVisitAppointment, gateAppointment.getGapptTruckVisitAppointment());
                }
            }
        });

        startHibernateAtYard1111();
        TruckVisitAppointment tva = (TruckVisitAppointment) _hibernateApi.load(TruckVisitAppointment.class, tvApptGkey[0]);
        Long tvaNbr = tva.getTvapptNbr();
        // These metafield ids are sent as the reqFields parameter and are the fields of the truck
        // visit details checked below.
        MetafieldId[] mfIdList = { RoadField.TVDTLS_TRUCK_LICENSE_NBR,
                RoadField.TVDTLS_DRIVER_LICENSE_NBR,
                RoadField.TVDTLS_DRIVER_CARD_ID,
                RoadField.TVDTLS_DRIVER_NAME,
                RoadField.TVDTLS_STATUS
        };
        endHibernate();

        //Populate TruckVisitDetails from TruckVisitAppointment
        BizRequest req = new BizRequest(getTestUserContextAtYrd1111());
        // Gate, stage and appointment number are passed as parameters keyed by the field ids'
        // string forms; the appointment number stays a Long.
        req.setParameter("reqFields", mfIdList);
        req.setParameter(RoadField.GATE_ID.toString(), "TV_APPT_GATE");
        req.setParameter(RoadField.STAGE_ID.toString(), "Ingate");
        req.setParameter(RoadField.TVDTLS_TV_APPOINTMENT_NBR.toString(), tvaNbr);
        BizResponse response = CrudDelegate.executeBizRequest(req, "rodCreateTruckTransactionsForTruckVisitAppointment");
        ValueObject vao = response.getValueObject("TruckVisitDetails");
        // The field comparisons run only when the response holds a TruckVisitDetails value object,
        // and the status must then be OK.
        if(vao != null) {
            assertEquals(trkLicNbr, vao.getFieldValue(RoadField.TVDTLS_TRUCK_LICENSE_NBR));
            assertEquals(driverLicNbr, vao.getFieldValue(RoadField.TVDTLS_DRIVER_LICENSE_NBR));
            assertEquals(driverCardId, vao.getFieldValue(RoadField.TVDTLS_DRIVER_CARD_ID));
            assertEquals(driverName, vao.getFieldValue(RoadField.TVDTLS_DRIVER_NAME));
            assertEquals(TruckVisitStatusEnum.OK, vao.getFieldValue(RoadField.TVDTLS_STATUS));
        }
    }

    /**
     * Attaches a bill of lading and one of its items to a DOB gate appointment, runs the truck
     * visit appointment through rodCreateTruckTransactionsForTruckVisitAppointment, and checks
     * that the transaction made for that gate appointment carries the same bill of lading, the
     * same item and the same item quantity.
     */
    public void testPopulateTransFromBBTvAppt() {
        String blNbr = ArgoTestUtil.getUniqueId("BLMSC",3);
        String driverName = "NT";
        String driverCardId = "CT";
        String driverLicNbr = "DT";

        String trkLicNbr = "DPWTRKLIC";
        String trkcCmpId = "CTBT";

        //Step1: Create GateAppointment
        Serializable gateApptGkey = createGateAppointment(getGateApptFcs(TruckerFriendlyTranSubTypeEnum.DOB, getDate(3, 14, 30, 0, 0).getTime()));

        //Step1.1:Create Bill of Lading
        Serializable gateApptBlGkey = (Serializable) sessionForYard1111().invokeCallable(() -> {
            // invokeCallable hands back the lambda's value through getResult, so the bill of
            // lading's primary key comes out of the session directly rather than through an array.
            ScopedBizUnit scopedBizUnit = LineOperator.createLineOperator("MSC");
            assertNotNull(scopedBizUnit);
            CarrierVisit carrierVisit = CarrierVisit.getGenericVesselVisit(ContextHelper.getThreadComplex());
            // The bill of lading is EXPORT on the complex's generic vessel visit with data source
            // TESTING; it is saved and flushed before its primary key is returned.
            BillOfLading gateApptBl = BillOfLading.findOrCreateBillOfLading(blNbr, scopedBizUnit, UnitCategoryEnum.EXPORT, carrierVisit, DataSourceEnum.TESTING);
            assertNotNull(gateApptBl);
            _hibernateApi.save(gateApptBl);
            flushHibernate();
            return gateApptBl.getPrimaryKey();
        }).getResult();

        //Step1.2:Create BlItem for BillOfLading
        Serializable gateApptBlItemGkey = (Serializable) sessionForYard1111().invokeCallable(() -> {
            BillOfLading gateApptBl = BillOfLading.hydrate(gateApptBlGkey);
            assertNotNull(gateApptBl);
            ProductType prdt = ProductType.findOrCreateProductType("FRUITS", "Fruits", "FRUITS");
            FieldChanges fc = new FieldChanges();
            // The item has quantity 2000, total weight 2000 kg, package volume 1 cm3 and product
            // type FRUITS; the quantity of 2000 is what the final assertion compares on the
            // transaction's item.
            fc.setFieldChange(InventoryCargoField.BLITEM_QUANTITY, Double.valueOf(2000));
            fc.setFieldChange(InventoryCargoField.BLITEM_PACKAGE_VOLUME_CM3, Double.valueOf(1));
            fc.setFieldChange(InventoryCargoField.BLITEM_WEIGHT_TOTAL_KG, Double.valueOf(2000));
            fc.setFieldChange(InventoryCargoField.BLITEM_PRODUCT_TYPE, prdt);
            BlItem gateApptBlItem = BlItem.createBlItem(gateApptBl, Commodity.findOrCreateCommodity("APPLE"), PackageType.findOrCreatePackageType("PALATTE", "Palette Package"), false, fc);
            assertNotNull(gateApptBlItem);
            _hibernateApi.save(gateApptBl);
            _hibernateApi.save(gateApptBlItem);
            flushHibernate();
            return gateApptBlItem.getPrimaryKey();
        }).getResult();

        //Attach BillOfLading and BlItem to GateAppointment
        sessionForYard1111().invokeCallable(() -> {
            // A Callable must return a value, hence return null in blocks that only change data;
            // the result of this call is not read.
            GateAppointment gateAppointment = GateAppointment.hydrate(gateApptGkey);
            assertNotNull(gateAppointment);
            BillOfLading gateApptBl = BillOfLading.hydrate(gateApptBlGkey);
            assertNotNull(gateApptBl);
            gateAppointment.setGapptBl(gateApptBl);
            BlItem gateBlItem = BlItem.hydrate(gateApptBlItemGkey);
            assertNotNull(gateBlItem);
            gateAppointment.setGapptBlItem(gateBlItem);
            return null;
        });

        //Step 2: Create Application payload to create TruckVisitAppointment
        Serializable[] trkcGkey = {null};
        // Array initialisers with a single null element act as holders that the lambda can write
        // into.
        Serializable[] trkDriverGkey = {null};

        //Trucking company and driver for TruckVisitAppointment
        sessionForYard1111().invokeCallable(() -> {
            TruckingCompany trkc = TruckingCompany.findOrCreateTruckingCompany(trkcCmpId);
            trkcGkey[0] = trkc.getBzuGkey();
            TruckDriver trkdriver = TruckDriver.findOrCreate(driverName, driverLicNbr, driverCardId, trkc, null, null);
            trkDriverGkey[0] = trkdriver.getDriverGkey();
            return null;
        });

        FieldChanges tvaFcs = getTruckVisitApptFcs(new Serializable[]{gateApptGkey});

        //Create TruckVisitAppointment
        BizResponse br = createTruckVisitAppointmentViaApi(getConfigurableTruckVisitApptFcs(tvaFcs, trkcGkey[0], null, trkLicNbr, "NOTES", trkDriverGkey[0]));
        assertTrueResponseSuccess(br);

        //Derive TruckVisitAppointment
        Serializable tvApptGkey = (Serializable) sessionForYard1111().invokeCallable(() -> {
            GateAppointment gappt1 = (GateAppointment) _hibernateApi.load(GateAppointment.class, gateApptGkey);
            TruckVisitAppointment tva = gappt1.getGapptTruckVisitAppointment();
            return tva.getTvapptGkey();
        }).getResult();

        //Populate TruckVisitDetails from TruckVisitAppointment
        Long[] tvaNbr = {null};
        Long[] gateApptNbr = {null};
        // A two-dimensional array lets the lambda hand back a whole MetafieldId array through
        // element 0.
        MetafieldId[][] mfIdList = {null};
        sessionForYard1111().invokeCallable(() -> {
            TruckVisitAppointment tva = (TruckVisitAppointment) _hibernateApi.load(TruckVisitAppointment.class, tvApptGkey);
            tvaNbr[0] = tva.getTvapptNbr();
            // get is used for the gate appointment; Hibernate's get returns null for a missing
            // row, whereas load may return a proxy.
            GateAppointment gateAppointment = (GateAppointment) _hibernateApi.get(GateAppointment.class, gateApptGkey);
            gateApptNbr[0] = gateAppointment.getApptNbr();
            mfIdList[0] = new MetafieldId[]{RoadField.TVDTLS_TRUCK_LICENSE_NBR,
                    RoadField.TVDTLS_DRIVER_LICENSE_NBR,
                    RoadField.TVDTLS_DRIVER_CARD_ID,
                    RoadField.TVDTLS_DRIVER_NAME,
                    RoadField.TVDTLS_STATUS
            };
            return null;
        });
        BizRequest req = new BizRequest(getTestUserContextAtYrd1111());
        req.setParameter("reqFields", mfIdList[0]);
        req.setParameter(RoadField.GATE_ID.toString(), "TV_APPT_GATE");
        req.setParameter(RoadField.STAGE_ID.toString(), "Ingate");
        req.setParameter(RoadField.TVDTLS_TV_APPOINTMENT_NBR.toString(), tvaNbr[0]);
        // The response of this request is not checked. Success is judged by finding the
        // transaction afterwards by gate appointment number, passed as a String.
        CrudDelegate.executeBizRequest(req, "rodCreateTruckTransactionsForTruckVisitAppointment");

        //Assert if transaction is created with BillOfLading and BlItem
        sessionForYard1111().invokeCallable(() -> {
            TruckTransaction transaction = TruckTransaction.findTransactionByGateAppointmentNbr(String.valueOf(gateApptNbr[0]));
            assertNotNull(transaction);
            BillOfLading gateApptBl = BillOfLading.hydrate(gateApptBlGkey);
            assertNotNull(gateApptBl);
            assertEquals(gateApptBl, transaction.getTranBl());
            BlItem gateApptBlItem = BlItem.hydrate(gateApptBlItemGkey);
            assertNotNull(gateApptBlItem);
            assertEquals(gateApptBlItem, transaction.getTranBlItem());
            assertEquals(gateApptBlItem.getBlitemQuantity(), transaction.getTranBlItem().getBlitemQuantity());
            return null;
        });
    }

	/**
	 * Applies a SIMPLE_HOLD to an advised import unit through a flag type linked to a
	 * hold/permission view, then books a PUM gate appointment for the same container. The gate
	 * appointment's unit must report the same applied hold-or-permission view as the unit itself.
	 * The flag type is deleted at the end.
	 */
	public void testHoldOrPermViewOnUnitForAssociatedGateAppt() {
		String ctrId = getUniqueId("AHPU", 7);
		final String eventId = getUniqueId("APT_HPV_EVNT", 3);
		final String flagTypeId = getUniqueId("APT_HPV", 4);
		final String serviceRuleId = getUniqueId("APT_HPV_SRVC_RLE", 4);
		final String hpvId = getUniqueId("HPV_ID", 4);
		final Serializable[] unitGkey = new Serializable[1];

		sessionForYard1111().invoke(new CarinaPersistenceCallback() {
			protected void doInTransaction() {
				try {
					UnitFacilityVisit ufv = makeUfv(ctrId, UfvTransitStateEnum.S10_ADVISED);
					Unit unit = ufv.getUfvUnit();
					unit.updateLineOperator(getTestLineOp1());
					unit.updateCategory(UnitCategoryEnum.IMPORT);
					unitGkey[0] = unit.getUnitGkey();
					// Make sure the unit has a POD.
					Routing routing = unit.getUnitRouting();
					routing.setRtgPOD1(ContextHelper.getThreadFacility().getFcyRoutingPoint());
				} catch (BizViolation inBizViolation) {
					failOnException("",inBizViolation);
				}
			}
		});

		final Serializable[] hpvGkey = new Serializable[1];
		MessageCollector mc = sessionForYard1111().invoke(new CarinaPersistenceCallback() {
			protected void doInTransaction() {
				// The view is looked up by id and created only when absent; its gkey is kept for
				// the next session.
				HoldPermissionView hpv = HoldPermissionView.findHoldPermissionView(hpvId);
				if (hpv == null) {
				 hpv = HoldPermissionView.createHoldPermissionView(hpvId);
				}
				assertNotNull(hpv);
				hpvGkey[0] = hpv.getHpvGkey();
			}
		});
		assertTrueResponseSuccess(mc);

		mc = sessionForYard1111().invoke(new CarinaPersistenceCallback() {
			protected void doInTransaction() {
				HoldPermissionView hpv = (HoldPermissionView) _hibernateApi.load(HoldPermissionView.class, hpvGkey[0]);
				assertNotNull(hpv);
				// The event type and the flag type both apply to UNIT. The flag type is tied to
				// that event and to the view, and a SIMPLE_HOLD service rule is built from them.
				EventType testEventType = EventType.findOrCreateEventType(eventId, eventId, LogicalEntityEnum.UNIT, null);
				FlagType holdOrPermFlagType = ServiceTestUtils.findOrCreateFlagType(flagTypeId, "flag", true, LogicalEntityEnum.UNIT);
				holdOrPermFlagType.setFieldValue(ServicesField.FLGTYP_APPLY_EVENT_TYPE, testEventType);
				holdOrPermFlagType.setFieldValue(ServicesField.FLGTYP_HOLD_PERM_VIEW, hpv);
				ServiceTestUtils.findOrCreateServiceRule(serviceRuleId, ServiceRuleTypeEnum.SIMPLE_HOLD, null, null, testEventType, holdOrPermFlagType);
			}
		});
		assertTrueResponseSuccess(mc);

		mc = sessionForYard1111().invoke(new CarinaPersistenceCallback() {
			protected void doInTransaction() {
				try {
					ServicesManager sm = (ServicesManager) Roastery.getBean("servicesManager");
					Unit unit = reloadUnit(unitGkey[0]);
					// applyHold is called by flag type id with the other three arguments null.
					// Each MessageCollector returned by invoke is asserted successful, so a failed
					// setup step stops the test there.
					sm.applyHold(flagTypeId, unit, null, null, null);
				} catch (BizViolation inBizViolation) {
					failOnException("",inBizViolation);
				}
			}
		});
		assertTrueResponseSuccess(mc);

		// verify for gate appointment
		FieldChanges changes = getGateApptFcs(TruckerFriendlyTranSubTypeEnum.PUM, getDate(3, 9, 30, 0, 0).getTime());
		changes.setFieldChange(RoadApptsField.GAPPT_CTR_ID, ctrId);
		BizResponse br = createGateAppointmentViaApi(changes);
		assertTrueResponseSuccess(br);

		final Serializable[] gateApptGkey = new Serializable[1];
		gateApptGkey[0] = br.getCreatedPrimaryKey();
		sessionForYard1111().invoke(
				new CarinaPersistenceCallback() {
					protected void doInTransaction() {
						GateAppointment gappt = (GateAppointment)_hibernateApi.load(GateAppointment.class, gateApptGkey[0]);
						assertNotNull(gappt);
						// The gate appointment's unit and the reloaded unit must each have a
						// non-null view string, and the two are then compared with
						// EqualsHelper.equals.
						Unit gUnit = gappt.getGapptUnit();
						assertNotNull(gUnit);
						String gateUnitHpv = gUnit.getUnitAppliedHoldOrRequiredPermView();
						assertNotNull(gateUnitHpv);

						Unit unit = reloadUnit(unitGkey[0]);
						assertNotNull(unit);
						String unitHpv = unit.getUnitAppliedHoldOrRequiredPermView();
						assertNotNull(unitHpv);

						assertTrue(EqualsHelper.equals(gateUnitHpv,unitHpv));
					}
				});

		sessionForYard1111().invoke(
				new CarinaPersistenceCallback() {
					protected void doInTransaction() {
						// Cleanup removes only the flag type; the event type, service rule, view
						// and unit remain.
						FlagType flag = FlagType.findFlagType(flagTypeId);
						ArgoUtils.carefulDelete(flag);
					}
				});
	}

	/**
	 * Covers a DOE gate appointment for a container that exists as equipment but has no unit.
	 * Without a booking the request must fail with GATE__BKG_REQUIRED. With booking BKG22933 on
	 * voyage CV22933 it must succeed, and a unit for the container must exist afterwards.
	 */
	public void testCreateContainerPreadvisedVisitNPE() {
		final String ctrId = "CTRU2293301";

		// A gate appointment is made for a container that has no active unit yet.
		startHibernateAtYard1111();
		purgeUnitsByEqId(ctrId);
		endHibernate();

		sessionForYard1111().invoke(new CarinaPersistenceCallback() {
			protected void doInTransaction() {
				// The container is created with type 2200 and a line id, after any unit for it was
				// purged, so only the equipment record exists.
				Container ctr = findOrCreateTestCtr(ctrId, "2200", "MAT");
				assertNotNull(ctr);
			}
		});

		// Attempts to create an appointment for the container without providing a booking should fail.
		FieldChanges changes = getGateApptFcs(TruckerFriendlyTranSubTypeEnum.DOE, getDate(3, 9, 30, 0, 0).getTime());
		changes.setFieldChange(RoadApptsField.GAPPT_CTR_ID, ctrId);
		BizResponse br = createGateAppointmentViaApi(changes);
		assertResponseFailed(br, RoadPropertyKeys.GATE__BKG_REQUIRED);

		// The booking ID is BKG22933 and the voyage CV22933.
		final String bkgNbr = "BKG22933";
		final String cvId = "CV22933";

		final Serializable[] bkgGkey = new Serializable[1];
		sessionForYard1111().invoke(new CarinaPersistenceCallback() {
			protected void doInTransaction() {
				Booking bkg = getBooking(bkgNbr, cvId);
				assertNotNull(bkg);
				bkgGkey[0] = bkg.getEqboGkey();
			}
		});

		// The same field changes are sent again with only the booking gkey added.
		changes.setFieldChange(RoadApptsField.GAPPT_ORDER, bkgGkey[0]);
		br = createGateAppointmentViaApi(changes);
		assertTrueResponseSuccess(br);

		// The appointment should have created a unit for the container.
		startHibernateAtYard1111();
		Unit unit = reloadUnitById(ctrId);
		assertNotNull(unit);
		endHibernate();
	}

	/**
	 * Books a DOE gate appointment naming two agents, then checks that both agents are set on the
	 * gate appointment and on the unit created for the container, each in the position it was
	 * given.
	 */
	public void testCreateGateAppointmentAssociatingAgentsWithUnits() {

		final String ctrId = getUniqueId("GAAU", 7);

		// The booking ID is BKG22462 and the voyage GAAV09.
		final String bkgNbr = "BKG22462";
		final String cvId = "GAAV09";

		final String agentIdOne = getUniqueId("AG_ONE", 7);
		final String agentIdTwo = getUniqueId("AG_TWO", 7);

		// First delete the units and agents if they are already there.
		sessionForYard1111().invoke(new CarinaPersistenceCallback() {
			protected void doInTransaction() {
				// Units for the container and both agents are removed first; the agents are then
				// recreated in a separate session whose MessageCollector must report success.
				purgeUnitsByEqId(ctrId);
				for (String agentId : new String[] {agentIdOne, agentIdTwo}) {
					Agent agent = (Agent)ScopedBizUnit.findScopedBizUnit(agentId, BizRoleEnum.AGENT);
					ArgoUtils.carefulDelete(agent);
		        }
			}
		});

		MessageCollector mc = sessionForYard1111().invoke(new CarinaPersistenceCallback() {
			protected void doInTransaction() {
				for (String agentId : new String[] {agentIdOne, agentIdTwo}) {
					// The agent id is passed as both id and name, which is why findAgentByName
					// finds them by the id later.
					Agent.findOrCreateAgent(agentId, agentId);
		        }
			}
		});
		assertTrueResponseSuccess(mc);

		final Serializable[] bkgGkey = new Serializable[1];
		sessionForYard1111().invoke(new CarinaPersistenceCallback() {
			protected void doInTransaction() {
				Booking bkg = getBooking(bkgNbr, cvId);
				assertNotNull(bkg);
				bkgGkey[0] = bkg.getEqboGkey();
			}
		});

		final Serializable[] eqTypeGkey = new Serializable[1];
		sessionForYard1111().invoke(new CarinaPersistenceCallback() {
			protected void doInTransaction() {
				EquipType eqType = EquipType.findOrCreateEquipType("2200");
				eqTypeGkey[0] = eqType.getEqtypGkey();
			}
		});

		// The agents are read in a plain session to obtain their gkeys for the field changes.
		startHibernateAtYard1111();
		Agent agentOne = Agent.findAgentByName(agentIdOne);
		Agent agentTwo = Agent.findAgentByName(agentIdTwo);
		endHibernate();

		FieldChanges changes = getGateApptFcs(TruckerFriendlyTranSubTypeEnum.DOE, getDate(3, 9, 30, 0, 0).getTime());
		changes.setFieldChange(RoadApptsField.GAPPT_CTR_ID, ctrId);
		changes.setFieldChange(RoadApptsField.GAPPT_CTR_EQUIP_TYPE, eqTypeGkey[0]);
		changes.setFieldChange(RoadApptsField.GAPPT_AGENT1, agentOne.getBzuGkey());
		changes.setFieldChange(RoadApptsField.GAPPT_AGENT2, agentTwo.getBzuGkey());
		changes.setFieldChange(RoadApptsField.GAPPT_ORDER, bkgGkey[0]);
		BizResponse br = createGateAppointmentViaApi(changes);
		assertTrueResponseSuccess(br);

		final Serializable[] gateApptGkey = new Serializable[1];
		gateApptGkey[0] = br.getCreatedPrimaryKey();

		// Verify the agents are on the unit and the gate appointment
		sessionForYard1111().invoke(new CarinaPersistenceCallback() {
			protected void doInTransaction() {
				Unit unitToVerify = reloadUnitById(ctrId);
				Agent agent1 = Agent.findAgentByName(agentIdOne);
				Agent agent2 = Agent.findAgentByName(agentIdTwo);
		
				// Agent 1 and agent 2 must match on the unit and then on the appointment, each
				// compared with EqualsHelper.equals.
				assertTrue(EqualsHelper.equals(agent1, unitToVerify.getUnitAgent1()));
				assertTrue(EqualsHelper.equals(agent2, unitToVerify.getUnitAgent2()));
		
				GateAppointment gappt = (GateAppointment)_hibernateApi.load(GateAppointment.class, gateApptGkey[0]);
		
				assertTrue(EqualsHelper.equals(agent1, gappt.getGapptAgent1()));
				assertTrue(EqualsHelper.equals(agent2, gappt.getGapptAgent2()));
			}
		});
	}

	/**
	 * Checks lifecycle events at creation: APPT_CREATE on a gate appointment, and TVAPPT_CREATE
	 * both on a truck visit appointment made with no gate appointment and on one made with the
	 * gate appointment.
	 */
	public void testLifeCycleEventOnAppointment() {
		final GateAppointment gappt = createGateAppointmentViaApi();
		final TruckVisitAppointment tva = createTruckVisitAppointmentViaApi();

		// This response is ignored; the second truck visit appointment is reached through the gate
		// appointment's back reference in the callback.
		createTruckVisitAppointmentViaApi(getTruckVisitApptFcs(new Serializable[] { gappt.getGapptGkey() }));

		sessionForYard1111().invoke(new CarinaPersistenceCallback() {
			protected void doInTransaction() {
				GateAppointment appt = GateAppointment.hydrate(gappt.getGapptGkey());
				assertTrue(sm().hasEventTypeBeenRecorded(EventEnum.APPT_CREATE, appt));
				assertTrue(sm().hasEventTypeBeenRecorded(EventEnum.TVAPPT_CREATE, TruckVisitAppointment.hydrate(tva.getTvapptGkey())));
				assertTrue(sm().hasEventTypeBeenRecorded(EventEnum.TVAPPT_CREATE, appt.getGapptTruckVisitAppointment()));
			}
		});
	}

	/**
	 * Cancels a gate appointment through the API, checks the recorded action and event, then
	 * expects a second cancel to fail with GATE__CANNOT_CANCEL_APPOINTMENT_STATUS.
	 */
	public void testCancelGateAppointment() {
		GateAppointment gappt = createGateAppointmentViaApi();

		BizResponse response = executeAppointmentCancelRequest(false, gappt.getGapptGkey());
		assertTrueResponseSuccess(response);
		// Across this suite the first flag is true for a truck visit appointment and false for a
		// gate appointment, and the second is true when a cancel is verified and false for a
		// close.
		verifyActionAndEvent(false, true , gappt.getGapptGkey());
		// Canceling an appointment that has already been canceled should fail.
		response = executeAppointmentCancelRequest(false, gappt.getGapptGkey());
		assertResponseFailed(response, RoadApptsPropertyKeys.GATE__CANNOT_CANCEL_APPOINTMENT_STATUS);
	}

	/**
	 * Close counterpart of testCancelGateAppointment: the first close succeeds, and a second must
	 * fail with GATE__CANNOT_CLOSE_APPOINTMENT_STATUS.
	 */
	public void testCloseGateAppointment() {
		GateAppointment gappt = createGateAppointmentViaApi();

		BizResponse response = executeAppointmentCloseRequest(false, gappt.getGapptGkey());
		assertTrueResponseSuccess(response);
		verifyActionAndEvent(false, false , gappt.getGapptGkey());
		// Closing an appointment that has already been closed should fail.
		response = executeAppointmentCloseRequest(false, gappt.getGapptGkey());
		assertResponseFailed(response, RoadApptsPropertyKeys.GATE__CANNOT_CLOSE_APPOINTMENT_STATUS);
	}

	/**
	 * A gate appointment attached to a truck visit appointment can be neither cancelled nor closed
	 * on its own, so each request must fail with the key for the associated case.
	 */
	public void testCancelAndCloseGApptAssociatedWithTva() {
		GateAppointment gappt = createGateAppointmentViaApi();

		createTruckVisitAppointmentViaApi(getTruckVisitApptFcs(new Serializable[] { gappt.getGapptGkey() }));
		BizResponse response1 = executeAppointmentCancelRequest(false, gappt.getGapptGkey());
		assertResponseFailed(response1, RoadApptsPropertyKeys.CANNOT_CANCEL_APPT_ASSOCIATED_TO_TVAPPT);

		response1 = executeAppointmentCloseRequest(false, gappt.getGapptGkey());
		assertResponseFailed(response1, RoadApptsPropertyKeys.CANNOT_CLOSE_APPT_ASSOCIATED_TO_TVAPPT);
	}

	/**
	 * Verify the scenario when a GateAppointment is marked as used
	 * GAPPT_STATE is USED
	 */
	public void testVerifyGateAppointmentUsedState() {
		// Runs the updateAppointmentStateToUsed adapter bean on a holder that getDao builds for
		// the gate appointment and a container id, then expects state USED and an APPT_USED event.
		// The update and the check are in separate callbacks, so the check reads a freshly
		// hydrated appointment.
		String ctrId = getUniqueId("UASU", 7);
		final GateAppointment gappt = createGateAppointmentViaApi();
		sessionForYard1111().invoke(new CarinaPersistenceCallback() {
			protected void doInTransaction() {
				GateAppointment appt = GateAppointment.hydrate(gappt.getGapptGkey());
				UpdateAppointmentStateToUsed adapter = (UpdateAppointmentStateToUsed)Roastery.getBean("updateAppointmentStateToUsed");
				adapter.execute(getDao(appt, ctrId));
			}
		});
		sessionForYard1111().invoke(new CarinaPersistenceCallback() {
			protected void doInTransaction() {
				GateAppointment appt = GateAppointment.hydrate(gappt.getGapptGkey());
				assertTrue("Appointment state has not been updated", AppointmentStateEnum.USED.equals(appt.getGapptState()));
				assertTrue(sm().hasEventTypeBeenRecorded(EventEnum.APPT_USED, appt));
			}
		});
	}

	/**
	 * Verify the scenario when the GateAppointments of a TruckVisitAppointment are marked as used one by one
	 * GAPPT_STATE is USED for each appointment marked used
	 * The TruckVisitAppointment becomes USED only once all its gate appointments are used.
	 */
	public void testVerifyAppointmentUsedStateForGapptAndTva() {
		// The adapter runs once per gate appointment, each time in its own callback, and the state
		// is checked after each run. After the first run one of the two is used and the truck
		// visit appointment must not be USED; after the second, both are, and TVAPPT_USED must be
		// recorded as well.
		String ctrId = getUniqueId("UASU", 7);
		final GateAppointment gappt1 = createGateAppointmentViaApi();
		final GateAppointment gappt2 = createGateAppointmentViaApi();
		createTruckVisitAppointmentViaApi(getTruckVisitApptFcs(new Serializable[] { gappt1.getGapptGkey(), gappt2.getGapptGkey() }));
		sessionForYard1111().invoke(new CarinaPersistenceCallback() {
			protected void doInTransaction() {
				GateAppointment appt = GateAppointment.hydrate(gappt1.getGapptGkey());
				UpdateAppointmentStateToUsed adapter = (UpdateAppointmentStateToUsed)Roastery.getBean("updateAppointmentStateToUsed");
				adapter.execute(getDao(appt, ctrId));
			}
		});
		sessionForYard1111().invoke(new CarinaPersistenceCallback() {
			protected void doInTransaction() {
				GateAppointment appt1 = GateAppointment.hydrate(gappt1.getGapptGkey());
				assertTrue("Appointment state has not been updated", AppointmentStateEnum.USED.equals(appt1.getGapptState()));
				assertTrue(sm().hasEventTypeBeenRecorded(EventEnum.APPT_USED, appt1));
				TruckVisitAppointment tva = appt1.getGapptTruckVisitAppointment();
				assertFalse("Appointment state has been updated unexpectedly", AppointmentStateEnum.USED.equals(tva.getTvapptState()));
			}
		});
		sessionForYard1111().invoke(new CarinaPersistenceCallback() {
			protected void doInTransaction() {
				GateAppointment appt2 = GateAppointment.hydrate(gappt2.getGapptGkey());
				UpdateAppointmentStateToUsed adapter = (UpdateAppointmentStateToUsed)Roastery.getBean("updateAppointmentStateToUsed");
				adapter.execute(getDao(appt2, ctrId));
			}
		});
		sessionForYard1111().invoke(new CarinaPersistenceCallback() {
			protected void doInTransaction() {
				GateAppointment appt2 = GateAppointment.hydrate(gappt2.getGapptGkey());
				assertTrue("Appointment state has not been updated", AppointmentStateEnum.USED.equals(appt2.getGapptState()));
				assertTrue(sm().hasEventTypeBeenRecorded(EventEnum.APPT_USED, appt2));
				TruckVisitAppointment tva = appt2.getGapptTruckVisitAppointment();
				assertTrue("Appointment state has not been updated", AppointmentStateEnum.USED.equals(tva.getTvapptState()));
				assertTrue(sm().hasEventTypeBeenRecorded(EventEnum.TVAPPT_USED, tva));
			}
		});
	}

	/**
	 * Truck visit appointment version of testCancelGateAppointment: the first cancel succeeds and
	 * a repeat must fail with GATE__CANNOT_CANCEL_APPOINTMENT_STATUS.
	 */
	public void testCancelTruckVisitAppointment() {
		TruckVisitAppointment tva = createTruckVisitAppointmentViaApi();

		BizResponse response = executeAppointmentCancelRequest(true, tva.getTvapptGkey());
		assertTrueResponseSuccess(response);
		verifyActionAndEvent(true, true , tva.getTvapptGkey());
		// Canceling an appointment that has already been canceled should fail.
		response = executeAppointmentCancelRequest(true, tva.getTvapptGkey());
		assertResponseFailed(response, RoadApptsPropertyKeys.GATE__CANNOT_CANCEL_APPOINTMENT_STATUS);
	}

	/**
	 * Truck visit appointment version of testCloseGateAppointment: the first close succeeds and a
	 * repeat must fail with GATE__CANNOT_CLOSE_APPOINTMENT_STATUS.
	 */
	public void testCloseTruckVisitAppointment() {
		TruckVisitAppointment tva = createTruckVisitAppointmentViaApi();

		BizResponse response = executeAppointmentCloseRequest(true, tva.getTvapptGkey());
		assertTrueResponseSuccess(response);
		verifyActionAndEvent(true, false , tva.getTvapptGkey());
		// Closing an appointment that has already been closed should fail.
		response = executeAppointmentCloseRequest(true, tva.getTvapptGkey());
		assertResponseFailed(response, RoadApptsPropertyKeys.GATE__CANNOT_CLOSE_APPOINTMENT_STATUS);
	}

    /**
     * Moving a gate appointment to a new slot through the API must cancel the original and create
     * a replacement. After the update the original is CANCEL with APPT_CANCEL, and the appointment
     * numbered one above it is CREATED with APPT_CREATE.
     */
    public void testCancelCreateGateAppointment() {
        sessionForYard1111().invoke(new CarinaPersistenceCallback() {
            protected void doInTransaction() {
                AppointmentFinder af = (AppointmentFinder) Roastery.getBean("appointmentFinder");
                //Delete all prev appts of the user
                List<GateAppointment> gapptList = af.findGateAppointmentsForUser();
                for (GateAppointment ga : gapptList) {
                    ArgoUtils.carefulDelete(ga);
                }
            }
        });

        GateAppointment gappt = createGateAppointmentViaApi();
        final Date[] newDt = new Date[1];

        sessionForYard1111().invoke(new CarinaPersistenceCallback() {
            protected void doInTransaction() {
                GateAppointment appt = GateAppointment.hydrate(gappt.getGapptGkey());

                //Move the slot start one day ahead
                Date dt = appt.getGapptTimeSlot().getAtslotStartDate();
                // 86400000 ms is one day, so a slot that starts at 09:00 on one day is moved to
                // 09:00 on the next.
                long newDateTime = dt.getTime() + 86400000;
                newDt[0] = new Date(newDateTime);
            }
        });

        // Only the slot start is sent, and updateAppointmentViaApi gets false to select the gate
        // appointment path.
        FieldChanges fcs = new FieldChanges();
        fcs.setFieldChange(RoadApptsBizMetafield.GAPPT_SLOT_START_DATE, newDt[0]);

        BizResponse response = updateAppointmentViaApi(false, gappt.getGapptGkey(), fcs);
        assertTrueResponseSuccess(response);

        sessionForYard1111().invoke(new CarinaPersistenceCallback() {
            protected void doInTransaction() {
                GateAppointment appt = GateAppointment.hydrate(gappt.getGapptGkey());
                assertTrue(AppointmentStateEnum.CANCEL.equals(appt.getGapptState()));
                assertTrue(sm().hasEventTypeBeenRecorded(EventEnum.APPT_CANCEL, appt));

                //Verify whether appointment is created properly with process seq #
                GateAppointment newappt = GateAppointment.findGateAppointment(new Long(appt.getGapptNbr().longValue() + 1));
                // The replacement is found by the original's number plus one: if the original is
                // 5000, the new one must be 5001. The Java assert that follows runs only with
                // assertions enabled.
                assert (newappt != null) : "New GateAppointment not created when timeslot for existing appointment is updated";
                assertTrue(AppointmentStateEnum.CREATED.equals(newappt.getGapptState()));
                assertTrue(sm().hasEventTypeBeenRecorded(EventEnum.APPT_CREATE, newappt));
            }
        });
    }

    /**
     * Cancels three gate appointments in the order third, second, first. The slot's
     * findOldestCanceledAppointment must return a canceled appointment not yet reused, and
     * creating one more appointment must mark that returned one as reused.
     */
    public void testGetOldestCanceledAppointment() {
        GateAppointment gappt1 = createGateAppointmentViaApi();
        GateAppointment gappt2 = createGateAppointmentViaApi();
        GateAppointment gappt3 = createGateAppointmentViaApi();

        BizResponse response = executeAppointmentCancelRequest(false, gappt3.getGapptGkey());
        assertTrueResponseSuccess(response);
        // sleep(1) between the cancels keeps their cancel times apart, so which one is oldest is
        // set by this order.
        sleep(1);
        response = executeAppointmentCancelRequest(false, gappt2.getGapptGkey());
        assertTrueResponseSuccess(response);
        sleep(1);
        response = executeAppointmentCancelRequest(false, gappt1.getGapptGkey());
        assertTrueResponseSuccess(response);
        sleep(1);

        startHibernateAtYard1111();
        GateAppointment appt1 = GateAppointment.hydrate(gappt1.getGapptGkey());
        GateAppointment gappt = (GateAppointment) appt1.getGapptTimeSlot().findOldestCanceledAppointment(null);
        assertNotNull(gappt);
        assertFalse(gappt.isReused());
        endHibernate();

        createGateAppointmentViaApi();
        startHibernateAtYard1111();
        // The returned appointment is reloaded by its own primary key in a new session, after the
        // fourth create, to read its reuse flag.
        gappt = GateAppointment.hydrate(gappt.getPrimaryKey());
        assertTrue(gappt.isReused());
        endHibernate();
    }

    /**
     * A truck visit appointment that still has a gate appointment can be neither cancelled nor
     * closed, so both requests must fail with the has-appointments keys.
     */
    public void testCancelAndCloseTvaWithGappts() {
        GateAppointment gappt = createGateAppointmentViaApi();
        BizResponse response = createTruckVisitAppointmentViaApi(getTruckVisitApptFcs(new Serializable[]{gappt.getGapptGkey()}));
        // The API returns the truck visit appointment number rather than its gkey, so the
        // appointment is looked up by number in a session.
        Long tvaNbr = (Long) response.getReturnValue();

        startHibernateAtYard1111();
        TruckVisitAppointment tva = TruckVisitAppointment.findTruckVisitAppointment(tvaNbr);
        assert (tva != null) : "Unfortunately TruckVisitAppointment with " + tvaNbr + " not found";
        endHibernate();

        response = executeAppointmentCancelRequest(true, tva.getTvapptGkey());
        assertResponseFailed(response, RoadApptsPropertyKeys.CANNOT_CANCEL_TVAPPT_HAS_APPTS);
        response = executeAppointmentCloseRequest(true, tva.getTvapptGkey());
        assertResponseFailed(response, RoadApptsPropertyKeys.CANNOT_CLOSE_TVAPPT_HAS_APPTS);
    }

    /**
     * Truck visit appointment version of testCancelCreateGateAppointment: moving the slot start by
     * one day must cancel the original with TVAPPT_CANCEL, and create the next-numbered truck
     * visit appointment in state CREATED with TVAPPT_CREATE.
     */
    public void testUpdateTimeSlotShouldCreateNewTva() {

        sessionForYard1111().invoke(new CarinaPersistenceCallback() {
            protected void doInTransaction() {
                //Delete all prev appts of the user
                List<TruckVisitAppointment> tvaList = TruckVisitAppointment.findTruckVisitAppointmentsForUser();
                for (TruckVisitAppointment ga : tvaList) {
                    ArgoUtils.carefulDelete(ga);
                }
            }
        });

        BizResponse response = createTruckVisitAppointmentViaApi(getTruckVisitApptFcs(null));
        Long tvaNbr = (Long) response.getReturnValue();

        startHibernateAtYard1111();
        final TruckVisitAppointment tva = TruckVisitAppointment.findTruckVisitAppointment(tvaNbr);
        assert (tva != null) : "Unfortunately TruckVisitAppointment with " + tvaNbr + " not found";
        endHibernate();


        final Date[] newDt = new Date[1];

        sessionForYard1111().invoke(new CarinaPersistenceCallback() {
            protected void doInTransaction() {
                TruckVisitAppointment appt = TruckVisitAppointment.hydrate(tva.getTvapptGkey());

                //Move the slot start one day ahead
                Date dt = appt.getTvapptTimeSlot().getAtslotStartDate();
                long newDateTime = dt.getTime() + 86400000;
                newDt[0] = new Date(newDateTime);
            }
        });


        FieldChanges fcs = new FieldChanges();
        fcs.setFieldChange(RoadApptsBizMetafield.GAPPT_SLOT_START_DATE, newDt[0]);
        // true selects the truck visit appointment path of updateAppointmentViaApi, with only the
        // new slot start sent.
        response = updateAppointmentViaApi(true, tva.getTvapptGkey(), fcs);
        assertTrueResponseSuccess(response);


        sessionForYard1111().invoke(new CarinaPersistenceCallback() {
            protected void doInTransaction() {
                TruckVisitAppointment appt = TruckVisitAppointment.hydrate(tva.getTvapptGkey());
                assertTrue(AppointmentStateEnum.CANCEL.equals(appt.getTvapptState()));
                assertTrue(sm().hasEventTypeBeenRecorded(EventEnum.TVAPPT_CANCEL, appt));

                //Verify whether appointment is created properly with process seq #
                TruckVisitAppointment newappt = TruckVisitAppointment.findTruckVisitAppointment(new Long(appt.getTvapptNbr().longValue() + 1));
                assert (newappt != null) : "New GateAppointment not created when timeslot for existing appointment is updated";
                assertTrue(AppointmentStateEnum.CREATED.equals(newappt.getTvapptState()));
                assertTrue(sm().hasEventTypeBeenRecorded(EventEnum.TVAPPT_CREATE, newappt));
            }

        });
    }

    /**
     * Marks a gate appointment and a truck visit appointment as peak hour, attaches the gate
     * appointment, then uses it. The gate appointment must record APPT_USED and
     * APPT_USED_PEAK_HRS, and the truck visit appointment, whose only gate appointment is now
     * used, must be USED with TVAPPT_USED and TVAPPT_USED_PEAK_HRS.
     */
    public void testAppointmentPeakHour() {
        GateAppointment gappt = createGateAppointmentViaApi();
        TruckVisitAppointment tvappt = createTruckVisitAppointmentViaApi();

        sessionForYard1111().invoke(new CarinaPersistenceCallback() {
            protected void doInTransaction() {
                GateAppointment appt = GateAppointment.hydrate(gappt.getGapptGkey());
                //Update gate appointment as isPeakHour true
                appt.setGapptIsPeakHour(Boolean.TRUE);

                TruckVisitAppointment tva = TruckVisitAppointment.hydrate(tvappt.getTvapptGkey());
                //Update Truck visit appointment as isPeakHour true
                tva.setTvapptIsPeakHour(Boolean.TRUE);
                try {
                    // The peak-hour flags are set in the same callback as the association, before
                    // associateGateAppointments runs.
                    tva.associateGateAppointments(new GateAppointment[]{appt}, GateClientTypeEnum.CLERK, null);
                } catch (BizViolation inBizViolation) {
                    failOnException("", inBizViolation);
                }
            }
        });

        sessionForYard1111().invoke(new CarinaPersistenceCallback() {
            protected void doInTransaction() {
                GateAppointment appt = GateAppointment.hydrate(gappt.getGapptGkey());
                assertTrue(appt.getGapptIsPeakHour().booleanValue());

                TruckVisitAppointment tva = TruckVisitAppointment.hydrate(tvappt.getTvapptGkey());
                assertTrue(tva.getTvapptIsPeakHour().booleanValue());

                // The adapter runs in the same callback that first confirms both flags were
                // stored.
                UpdateAppointmentStateToUsed adapter = (UpdateAppointmentStateToUsed) Roastery.getBean("updateAppointmentStateToUsed");
                adapter.execute(getDao(appt, getUniqueId("UPHU", 7)));
            }
        });

        sessionForYard1111().invoke(new CarinaPersistenceCallback() {
            protected void doInTransaction() {
                GateAppointment appt = GateAppointment.hydrate(gappt.getGapptGkey());
                assertTrue(AppointmentStateEnum.USED.equals(appt.getGapptState()));
                assertTrue(sm().hasEventTypeBeenRecorded(EventEnum.APPT_USED, appt));
                assertTrue(sm().hasEventTypeBeenRecorded(EventEnum.APPT_USED, appt));
                assertTrue(sm().hasEventTypeBeenRecorded(EventEnum.APPT_USED_PEAK_HRS, appt));
            }
        });
        sleep(1);
        sessionForYard1111().invoke(new CarinaPersistenceCallback() {
            protected void doInTransaction() {
                TruckVisitAppointment tva = TruckVisitAppointment.hydrate(tvappt.getTvapptGkey());
                assertTrue(AppointmentStateEnum.USED.equals(tva.getTvapptState()));
                assertTrue(sm().hasEventTypeBeenRecorded(EventEnum.TVAPPT_USED, tva));
                assertTrue(sm().hasEventTypeBeenRecorded(EventEnum.TVAPPT_USED_PEAK_HRS, tva));
            }
        });
    }

    /**
     * With the gate quota day rule marked as peak hour, a newly created gate appointment must
     * carry the peak-hour flag and, once used, record APPT_USED_PEAK_HRS. The finally block sets
     * the rule back to FALSE whatever the outcome, since every test here books against the same
     * rule.
     */
    public void testGateAppointmentPeakHourByQuotaRule() {
        try {
            sessionForYard1111().invoke(new CarinaPersistenceCallback() {
                protected void doInTransaction() {
                    // The field is replaced by the instance hydrated in this session before it is
                    // changed, and replaced again in finally, so the rule is always changed
                    // through a freshly loaded copy.
                    _gapptQuotaDayRule = GateAppointmentQuotaRule.hydrate(_gapptQuotaDayRule.getAruleGkey());
                    _gapptQuotaDayRule.setAruleIsPeakHour(Boolean.TRUE);
                }
            });
            GateAppointment gappt = createGateAppointmentViaApi();
            startHibernateAtYard1111();
            GateAppointment appt = GateAppointment.hydrate(gappt.getGapptGkey());
            assertTrue(appt.getGapptIsPeakHour().booleanValue());
            endHibernate();

            sessionForYard1111().invoke(new CarinaPersistenceCallback() {
                protected void doInTransaction() {
                    GateAppointment appt = GateAppointment.hydrate(gappt.getGapptGkey());
                    UpdateAppointmentStateToUsed adapter = (UpdateAppointmentStateToUsed) Roastery.getBean("updateAppointmentStateToUsed");
                    adapter.execute(getDao(appt, getUniqueId("UPHU", 7)));
                }
            });
            sessionForYard1111().invoke(new CarinaPersistenceCallback() {
                protected void doInTransaction() {
                    GateAppointment appt = GateAppointment.hydrate(gappt.getGapptGkey());
                    assertTrue("Appointment state has not been updated", AppointmentStateEnum.USED.equals(appt.getGapptState()));
                    assertTrue(sm().hasEventTypeBeenRecorded(EventEnum.APPT_USED, appt));
                    assertTrue(sm().hasEventTypeBeenRecorded(EventEnum.APPT_USED_PEAK_HRS, appt));
                }
            });
        } finally {
            sessionForYard1111().invoke(new CarinaPersistenceCallback() {
                protected void doInTransaction() {
                    _gapptQuotaDayRule = GateAppointmentQuotaRule.hydrate(_gapptQuotaDayRule.getAruleGkey());
                    _gapptQuotaDayRule.setAruleIsPeakHour(Boolean.FALSE);
                }
            });
        }
    }

    /**
     * Same for the truck visit appointment quota day rule: a truck visit appointment created under
     * a peak-hour rule must become USED, with TVAPPT_USED and TVAPPT_USED_PEAK_HRS, once its only
     * gate appointment is used.
     */
    public void testTruckVisitAppointmentPeakHourByQuotaRule() {
        try {
            sessionForYard1111().invoke(new CarinaPersistenceCallback() {
                protected void doInTransaction() {
                    _tvapptQuotaDayRule = TruckVisitAppointmentQuotaRule.hydrate(_tvapptQuotaDayRule.getAruleGkey());
                    _tvapptQuotaDayRule.setAruleIsPeakHour(Boolean.TRUE);
                }
            });
            GateAppointment gappt = createGateAppointmentViaApi();

            Date requestedDate = getDate(3, 9, 30, 0, 0).getTime();
            // The requested date is passed to the builder and also set again on
            // TVAPPT_REQUESTED_DATE, both as 09:30.
            FieldChanges changes = getTruckVisitApptFcs(new Serializable[]{gappt.getGapptGkey()}, requestedDate);
            changes.setFieldChange(RoadApptsField.TVAPPT_REQUESTED_DATE, requestedDate);
            createTruckVisitAppointmentViaApi(changes);

            sessionForYard1111().invoke(new CarinaPersistenceCallback() {
                protected void doInTransaction() {
                    GateAppointment appt = GateAppointment.hydrate(gappt.getGapptGkey());
                    UpdateAppointmentStateToUsed adapter = (UpdateAppointmentStateToUsed) Roastery.getBean("updateAppointmentStateToUsed");
                    adapter.execute(getDao(appt, getUniqueId("UPHU", 7)));
                }
            });
            sessionForYard1111().invoke(new CarinaPersistenceCallback() {
                protected void doInTransaction() {
                    GateAppointment appt = GateAppointment.hydrate(gappt.getGapptGkey());
                    TruckVisitAppointment tva = appt.getGapptTruckVisitAppointment();
                    assertTrue(AppointmentStateEnum.USED.equals(tva.getTvapptState()));
                    assertTrue(sm().hasEventTypeBeenRecorded(EventEnum.TVAPPT_USED, tva));
                    assertTrue(sm().hasEventTypeBeenRecorded(EventEnum.TVAPPT_USED_PEAK_HRS, tva));
                }
            });
        } finally {
            sessionForYard1111().invoke(new CarinaPersistenceCallback() {
                protected void doInTransaction() {
                    _tvapptQuotaDayRule = TruckVisitAppointmentQuotaRule.hydrate(_tvapptQuotaDayRule.getAruleGkey());
                    _tvapptQuotaDayRule.setAruleIsPeakHour(Boolean.FALSE);
                }
            });
        }
    }

    /**
     * Runs an Outgate DM transaction for a gate appointment with the CreateDocument task
     * and checks that the document is created for the appointment.
     */
    public void testPrintApptStateOnGateTicket() {

        // Builds an outgate DM transaction for an empty storage unit in the yard tied to a gate
        // appointment, runs the CreateDocument task with document type DEL EMPTY, submits the
        // transaction, and checks through validateDocument that the document was created for the
        // appointment.
        String ctrId = getUniqueId("DPWU", 7);
        String bkgNbr = getUniqueId("DBKG", 4); //four characters in the api
        String cvId = getUniqueId("DWV", 3); //three characters in the api
        String docTypId = "DEL EMPTY";
        String taskId = "CreateDocument";

        // Any DM transaction for the container id is cancelled before the unit is built.
        cancelTransaction(ctrId, TranSubTypeEnum.DM);

        final Serializable[] cvGkey = new Serializable[1];
        sessionForYard1111().invoke(new CarinaPersistenceCallback() {
            protected void doInTransaction() {
                try {
                    CarrierVisit cv = getVesselVisit(cvId);
                    cvGkey[0] = cv.getCvGkey();

                    // The unit is made at S40_YARD with the complex's generic truck visit and the
                    // vessel visit, at position B11.1, then changed to STORAGE and empty.
                    UnitFacilityVisit ufv = makeUfv(ctrId, UfvTransitStateEnum.S40_YARD, CarrierVisit.getGenericTruckVisit(ContextHelper.getThreadComplex()), cv, "B11.1");
                    Unit unit = ufv.getUfvUnit();
                    unit.updateCategory(UnitCategoryEnum.STORAGE); //Update the unit category
                    unit.updateFreightKind(FreightKindEnum.MTY);
                    unit.updateLineOperator(getMatBizUnit());

                    // required for document
                    DocumentType.findOrCreateDocumentType("DEL EMPTY", "DEL EMPTY", DocTypeUsageEnum.ANY);
                } catch (BizViolation inBizViolation) {
                    failOnException("", inBizViolation);
                }
            }
        });

        // bkg is final so the callback below may read it; only its gkey is used there, and the
        // booking is loaded again inside the callback.
        final Booking bkg;
        GateAppointment gappt = createGateAppointmentViaApi();

        startHibernateAtYard1111();
        bkg = getBooking(bkgNbr, cvId);

        Serializable apptGkey = gappt.getGapptGkey();
        endHibernate();

        // CreateDocument at the Outgate stage for DM is given docTypeId DEL EMPTY, and the listed
        // rejection tasks are excluded for DM at Outgate, as their comments say, so those checks
        // are not run on this partial transaction.
        setBiztaskparamValue("CreateDocument", "docTypeId", "DEL EMPTY","Outgate" , TranSubTypeEnum.DM);

        excludeBusinessTask("RejectContainerRequired", TranSubTypeEnum.DM, "Outgate"); //do not check on the facility visit
        excludeBusinessTask("RejectContainerNotAtFacility", TranSubTypeEnum.DM, "Outgate"); //do not check on the facility visit
        excludeBusinessTask("RejectTruckingCompanyNoLineAgreement", TranSubTypeEnum.DM, "Outgate"); //do not check the trucking company line agreement
        excludeBusinessTask("RejectOrderItemRequiredForDispatch", TranSubTypeEnum.DM, "Outgate"); //do not check for an order
        excludeBusinessTask("RejectIfBookingRequired", TranSubTypeEnum.DM, "Outgate"); //do not check for an order
        excludeBusinessTask("RejectContainerCannotBeUsedByLine", TranSubTypeEnum.DM, "Outgate"); //do not check the line agreement

        final TransactionAndVisitHolder[] holder = new TransactionAndVisitHolder[1];

        final MessageCollector mc = sessionForYard1111().invoke(new CarinaPersistenceCallback() {
            protected void doInTransaction() {
                Unit unit = reloadUnitById(ctrId);

                assert (bkg != null);

                Booking booking = (Booking) _hibernateApi.load(Booking.class, bkg.getEqboGkey());

                GateAppointment appt = GateAppointment.hydrate(apptGkey);

                // getDao builds the holder for the appointment, the container, DM and Outgate;
                // docTypeId is also put on the holder itself.
                holder[0] = getDao(appt, ctrId, TranSubTypeEnum.DM, "Outgate");

                holder[0].put("docTypeId", "DEL EMPTY");

                CreateDocument adapter = (CreateDocument) Roastery.getBean("createDocument");
                // The document task runs before the carrier visit, booking, booking number, unit
                // and container numbers are set on the transaction; submitTransaction runs
                // afterwards, with IGNORE_OVERRIDABLE_ERRORS on.
                adapter.execute(holder[0]);

                CarrierVisit cv = CarrierVisit.hydrate(cvGkey[0]);
                TruckTransaction tran = holder[0].getTran();
                tran.setTranCarrierVisit(cv);
                tran.setTranEqo(booking);
                tran.setTranEqoNbr(bkgNbr);
                tran.setTranUnit(unit);
                tran.setTranCtrNbr(ctrId);
                tran.setTranCtrNbrAssigned(ctrId);
                holder[0].put(RoadBizMetafield.IGNORE_OVERRIDABLE_ERRORS, Boolean.TRUE);

                TransactionAndVisitHolder tvTran = submitTransaction(holder[0]);

                assert (tvTran != null) : "TransactionAndVisitHolder is null";
            }

        });

        // invoke returns the callback's MessageCollector, which must show success before the
        // document is checked outside the session.
        assertTrueResponseSuccess(mc);

        //check that the document was created
        validateDocument(holder[0].getTran(), docTypId, apptGkey, false);

    }
    /**
     * Tests that the trucking company id of a Truck Visit Appointment is resolved from its trucking company.
     */
    public void testTVApptTruckingCompanyId(){

        // Sets a truck visit appointment's trucking company by gkey through setFieldValue, then
        // checks that the compound field TVAPPT_TRUCKING_COMPANY_ID reads the company id CTBT.
        final Serializable[] trkcGkey = new Serializable[1];

        final String trkcCmpId = "CTBT";
        sessionForYard1111().invoke(new CarinaPersistenceCallback() {
            @Override
            protected void doInTransaction() {
                final TruckingCompany trkc = TruckingCompany.findOrCreateTruckingCompany(trkcCmpId);
                trkcGkey[0] = trkc.getBzuGkey();
            }
        });

        final  TruckVisitAppointment tva = createTruckVisitAppointmentViaApi();


        sessionForYard1111().invoke(new CarinaPersistenceCallback() {
            protected void doInTransaction() {
                TruckVisitAppointment tvappt = TruckVisitAppointment.hydrate(tva.getTvapptGkey());
                tvappt.setFieldValue(RoadApptsField.TVAPPT_TRUCKING_COMPANY, trkcGkey[0]);
            }
        });

        sessionForYard1111().invoke(new CarinaPersistenceCallback() {
            protected void doInTransaction() {
                TruckVisitAppointment tvappt = TruckVisitAppointment.hydrate(tva.getTvapptGkey());
                // The compound field is read in a new callback, after the change from the previous
                // one.
                assertTrue(trkcCmpId.equals(tvappt.getFieldValue(RoadCompoundField.TVAPPT_TRUCKING_COMPANY_ID)));
            }
        });

    }

    /**
     * Preadvises an export unit for a booking, marks its UFV as a direct move, then creates a gate
     * appointment for the unit and checks that the unit's active UFV is still marked as a direct move.
     */
    public void testUfvDirectMoveForUnitWhenAppointmentCreated() {

        // Preadvises an export unit through ordPreadviseExport and flags its visit as a direct
        // inbound-to-outbound move. It then books a DOE gate appointment for the container under
        // the booking and checks that the appointment's unit still has an active visit with that
        // flag set.
        final String ctrId = getUniqueId("UDMU", 7);
        final String bkgNbr = getUniqueId("25446", 4); //four characters in the api
        final String cvId = "25446";

        sessionForYard1111().invoke(new CarinaPersistenceCallback() {
            protected void doInTransaction() {
                purgeUnitsByEqId(ctrId);
            }
        });

        final Serializable[] bkgGkey = new Serializable[1];

        final Serializable[] eqTypeGkey = new Serializable[1];

        sessionForYard1111().invoke(new CarinaPersistenceCallback() {
            protected void doInTransaction() {
                final Booking bkg = getBooking(bkgNbr, cvId);
                assertNotNull(bkg);
                bkgGkey[0] = bkg.getEqboGkey();
                final EquipType eqType = EquipType.findOrCreateEquipType("2200");
                eqTypeGkey[0] = eqType.getEqtypGkey();
                // The booking gets an order item of equipment type 2200 with quantity argument
                // 100.
                EquipmentOrderItem.findOrCreateOrderItem( bkg, Long.valueOf(100), eqType);
            }
        });

        final BizRequest request = new BizRequest(getTestUserContextAtYrd1111());
        FieldChanges preadviseChanges = getPreadviseFieldChanges(ctrId, bkgGkey[0], eqTypeGkey[0]);
        // The preadvise is a single Unit crud operation whose changes come from
        // getPreadviseFieldChanges for the container, booking and equipment type.
        CrudOperation crud = new CrudOperation(null, 2, "Unit", preadviseChanges, null);

        request.addCrudOperation(crud);

        BizResponse response = CrudDelegate.executeBizRequest(request, "ordPreadviseExport");
        assertTrueResponseSuccess(response);


        sessionForYard1111().invoke(new CarinaPersistenceCallback() {
            protected void doInTransaction() {

                UnitFacilityVisit ufv = reloadUfvById(ctrId);
                assertNotNull(ufv);
                ufv.updateUfvIsDirectIbToObMove(Boolean.TRUE);
            }
        });


        //Create Appointment
        final FieldChanges gapptChanges = getGateApptFcs(TruckerFriendlyTranSubTypeEnum.DOE, getDate(3, 9, 30, 0, 0).getTime());

        gapptChanges.setFieldChange(RoadApptsField.GAPPT_CTR_ID, ctrId);
        gapptChanges.setFieldChange(RoadApptsField.GAPPT_ORDER, bkgGkey[0]);

        final BizResponse br = createGateAppointmentViaApi(gapptChanges);


        assertTrueResponseSuccess(br);

        sessionForYard1111().invoke(new CarinaPersistenceCallback() {
            protected void doInTransaction() {

                Serializable gapptGkey = br.getCreatedPrimaryKey();
                GateAppointment gappt = GateAppointment.hydrate(gapptGkey);
                assertNotNull(gappt);

                Unit gapptUnit = gappt.getGapptUnit();
                assertNotNull(gapptUnit);
                UnitFacilityVisit ufv = gapptUnit.getUnitActiveUfvNowActive();
                // Both conditions sit in one assertTrue, so a missing active visit fails the same
                // way as a cleared flag.
                assertTrue(ufv != null && ufv.getUfvIsDirectIbToObMove());


            }
        });

    }



    /**
     * When a TV Appt is disassociated from a Gate Appt, the Gate Appt gets back the standard
     * time slot it was created with.
     */
    public void testRestoreGapptTimeslot() {

        // The rule change is inside the try so that finally resets UPDATE_GAPPT_TIMES_RULE to null
        // whatever happens. Worked case: the gate appointment's standard slot contains 10:30 and
        // the truck visit appointment asks for 09:00 to 09:59. While attached, the gate
        // appointment must start at the truck visit appointment's start; after disassociation its
        // start and end must equal the standard slot's again.
        try {
            // Setting UPDATE_GAPPT_TIMES_RULE to CONSECUTIVE
            sessionForYard1111().invoke(new CarinaPersistenceCallback() {
                @Override
                protected void doInTransaction() {
                    _tvapptQuotaDayRule = TruckVisitAppointmentQuotaRule.hydrate(_tvapptQuotaDayRule.getAruleGkey());
                    _tvapptQuotaDayRule.setTvaruleUpdateGapptTimesRule(UpdateGapptTimesRuleEnum.CONSECUTIVE);
                }
            });

            // Create Gate Appt with startDateTime.
            final Serializable[] apptGkey = new Serializable[1];

            final Date requestedDateTime = getDate(3, 10, 30, 0, 0).getTime();
            final FieldChanges gapptChanges = getGateApptBasicFcs(TruckerFriendlyTranSubTypeEnum.DOE, requestedDateTime);
            // Need to set Time slots to avoid auto correction to Standard time slot
            // However it should fetch the same time slot as Gate Appt requested date time.
            final TimeSlotBean timeSlot = getStandardTimeSlotBean(requestedDateTime, TruckerFriendlyTranSubTypeEnum.DOE);
            // The standard slot for 10:30 is looked up once and kept, so the final assertions
            // compare against this same TimeSlotBean.
            assertNotNull("No Standard Slot found for " + requestedDateTime.toString(), timeSlot);

            gapptChanges.setFieldChange(RoadApptsBizMetafield.GAPPT_SLOT_START_DATE, timeSlot.getStartDate());
            gapptChanges.setFieldChange(RoadApptsBizMetafield.GAPPT_SLOT_END_DATE, timeSlot.getEndDate());
            final BizResponse createGapptReq = createGateAppointmentViaApi(gapptChanges);

            assertTrueResponseSuccess(createGapptReq);
            apptGkey[0] = createGapptReq.getCreatedPrimaryKey();

            sessionForYard1111().invoke(new CarinaPersistenceCallback() {
                protected void doInTransaction() {
                }
            });

            final Serializable[] tvApptGkey = new Serializable[1];

            //Requested slot of the Truck Visit Appointment
            final Date tvaRequestedStartDate = getDate(3, 9, 0, 0, 0).getTime();
            // 09:00 to 09:59 is the truck visit appointment's slot, and it lies wholly before the
            // gate appointment's 10:30 request.
            final Date tvaEndDate = getDate(3, 9, 59, 0, 0).getTime();

            // getBasicTruckVisitApptFcs gets the gate appointment gkey and 09:00; the explicit
            // slot start and end then fix the truck visit appointment to 09:00–09:59.
            final FieldChanges tvaChanges = getBasicTruckVisitApptFcs(apptGkey, tvaRequestedStartDate );
            tvaChanges.setFieldChange(RoadApptsBizMetafield.GAPPT_SLOT_START_DATE, tvaRequestedStartDate);
            tvaChanges.setFieldChange(RoadApptsBizMetafield.GAPPT_SLOT_END_DATE, tvaEndDate);
            final BizResponse attachTvaRequest = createTruckVisitAppointmentViaApi(tvaChanges);

            assertTrueResponseSuccess(attachTvaRequest);
            final Long tvaNbr = (Long)attachTvaRequest.getReturnValue();


            sessionForYard1111().invoke(new CarinaPersistenceCallback() {
                protected void doInTransaction() {

                    //Reload a TruckVisit appointment
                    TruckVisitAppointment tva = TruckVisitAppointment.findTruckVisitAppointment(tvaNbr);
                    assert (tva != null) : "Unfortunately TruckVisitAppointment with " + tvaNbr + " not found";
                    tvApptGkey[0] = tva.getTvapptGkey();
                    // The truck visit appointment's own slot start is read first, and the gate
                    // appointment's start is compared with it.
                    final Date tvaStartDate = tva.getSlotStartDate();

                    //Reload a GateAppointment
                    final GateAppointment gappt = GateAppointment.hydrate(apptGkey[0]);

                    //Verify TVA's start date time becomes Gate Appt's start date time
                    assertEquals(tvaStartDate, gappt.getSlotStartDate());
                }
            });
            //Disassociate gate appt from truck visit appointment.
            assertTrueResponseSuccess(disassociateTruckVisitApptFromGateAppt(tvApptGkey[0], apptGkey));

            //Verify gate appointment time slot equal to Standard time slot it spans.
            sessionForYard1111().invoke(new CarinaPersistenceCallback() {
                protected void doInTransaction() {

                    //Reload a GateAppointment
                    final GateAppointment gappt = GateAppointment.hydrate(apptGkey[0]);

                    assertNotNull(gappt);

                    assertEquals(timeSlot.getStartDate(), gappt.getSlotStartDate());
                    assertEquals(timeSlot.getEndDate(), gappt.getSlotEndDate());
                }
            });
        } finally {
            // Resetting UPDATE_GAPPT_TIMES_RULE
            sessionForYard1111().invoke(new CarinaPersistenceCallback() {
                @Override
                protected void doInTransaction() {
                    _tvapptQuotaDayRule = TruckVisitAppointmentQuotaRule.hydrate(_tvapptQuotaDayRule.getAruleGkey());
                    _tvapptQuotaDayRule.setTvaruleUpdateGapptTimesRule(null);
                }
            });
        }
    }

    /**
     * Verifies that the gate appointments of a Truck Visit Appointment are aligned to consecutive slots,
     * ordered by start date: after associating four gate appointments, after associating a fifth earlier one,
     * and after disassociating the first one.
     */
    public void testConsecutiveSlot() {

        // associateGateAppointments and disassociateGateAppointments are called outside any
        // callback here, so a BizViolation from either is caught once at the end of the try and
        // reported by failOnException; finally resets the rule.
        try {
            // Setting UPDATE_GAPPT_TIMES_RULE to CONSECUTIVE
            sessionForYard1111().invoke(new CarinaPersistenceCallback() {
                @Override
                protected void doInTransaction() {
                    _tvapptQuotaDayRule = TruckVisitAppointmentQuotaRule.hydrate(_tvapptQuotaDayRule.getAruleGkey());
                    _tvapptQuotaDayRule.setTvaruleUpdateGapptTimesRule(UpdateGapptTimesRuleEnum.CONSECUTIVE);
                }
            });

            // Four DOE appointments at 09:00, 09:30, 10:00 and 10:30. Under CONSECUTIVE, the list
            // sorted by start must begin at the truck visit appointment's start, and each
            // appointment's consecutive slot start must equal the next one's start.
            final Serializable[] gateApptGkey = new Serializable[4];
            //Creating Gate Appointments
            gateApptGkey[0] = createGateAppointment(getGateApptFcs(TruckerFriendlyTranSubTypeEnum.DOE, getDate(3, 9, 0, 0, 0).getTime()));
            gateApptGkey[1] = createGateAppointment(getGateApptFcs(TruckerFriendlyTranSubTypeEnum.DOE, getDate(3, 9, 30, 0, 0).getTime()));
            gateApptGkey[2] = createGateAppointment(getGateApptFcs(TruckerFriendlyTranSubTypeEnum.DOE, getDate(3, 10, 0, 0, 0).getTime()));
            gateApptGkey[3] = createGateAppointment(getGateApptFcs(TruckerFriendlyTranSubTypeEnum.DOE, getDate(3, 10, 30, 0, 0).getTime()));

            //Creating a Truck Visit Appointment
            final Serializable[] tvApptGkey = new Serializable[1];
            tvApptGkey[0] = createTruckVisitAppointment(getTruckVisitApptFcs(null));
            startHibernateAtYard1111();
            GateAppointment gappt1 = GateAppointment.hydrate(gateApptGkey[0]);
            GateAppointment gappt2 = GateAppointment.hydrate(gateApptGkey[1]);
            GateAppointment gappt3 = GateAppointment.hydrate(gateApptGkey[2]);
            GateAppointment gappt4 = GateAppointment.hydrate(gateApptGkey[3]);
            TruckVisitAppointment tva = TruckVisitAppointment.hydrate(tvApptGkey[0]);
            //Associating Gate Appointment to a Truck Visit Appointment
            GateAppointment[] gappts = {gappt1, gappt2, gappt3, gappt4};
            tva.associateGateAppointments(gappts, GateClientTypeEnum.CLERK, null);

            // The message collector from RoadBizUtil is checked in the same session, right after
            // the association.
            assertTrueResponseSuccess(RoadBizUtil.getMessageCollector());

            endHibernate();

            startHibernateAtYard1111();
            tva = TruckVisitAppointment.hydrate(tvApptGkey[0]);
            List<GateAppointment> gapptOrderStartDate = tva.getAppointmentsByStartDateOrder();

            // Start times are compared as millisecond values from getTime().
            assertEquals(tva.getSlotStartDate().getTime(), gapptOrderStartDate.get(0).getSlotStartDate().getTime());
            assertEquals(gapptOrderStartDate.get(0).getConsecutiveSlotStartDate().getTime(), gapptOrderStartDate.get(1).getSlotStartDate().getTime());
            assertEquals(gapptOrderStartDate.get(1).getConsecutiveSlotStartDate().getTime(), gapptOrderStartDate.get(2).getSlotStartDate().getTime());
            assertEquals(gapptOrderStartDate.get(2).getConsecutiveSlotStartDate().getTime(), gapptOrderStartDate.get(3).getSlotStartDate().getTime());

            endHibernate();

            //Creating a new Gate Appointment
            Serializable gappt5Gkey = createGateAppointment(getGateApptFcs(TruckerFriendlyTranSubTypeEnum.DOE, getDate(3, 8, 0, 0, 0).getTime()));
            // A fifth appointment at 08:00 is earlier than all four; once it joins, the five must
            // still form one consecutive chain from the truck visit appointment's start.
            startHibernateAtYard1111();
            tva = TruckVisitAppointment.hydrate(tvApptGkey[0]);
            GateAppointment gappt5 = GateAppointment.hydrate(gappt5Gkey);
            GateAppointment[] gappts5 = {gappt5};
            tva.associateGateAppointments(gappts5, GateClientTypeEnum.CLERK, null);
            assertTrueResponseSuccess(RoadBizUtil.getMessageCollector());
            endHibernate();

            //Get the gate appointments of truck visit appt order by start date
            startHibernateAtYard1111();

            //Reloading TVA to sync with changes.
            tva = TruckVisitAppointment.hydrate(tvApptGkey[0]);
            gapptOrderStartDate = tva.getAppointmentsByStartDateOrder();

            assertEquals(tva.getSlotStartDate().getTime(), gapptOrderStartDate.get(0).getSlotStartDate().getTime());
            assertEquals(gapptOrderStartDate.get(0).getConsecutiveSlotStartDate().getTime(), gapptOrderStartDate.get(1).getSlotStartDate().getTime());
            assertEquals(gapptOrderStartDate.get(1).getConsecutiveSlotStartDate().getTime(), gapptOrderStartDate.get(2).getSlotStartDate().getTime());
            assertEquals(gapptOrderStartDate.get(2).getConsecutiveSlotStartDate().getTime(), gapptOrderStartDate.get(3).getSlotStartDate().getTime());
            assertEquals(gapptOrderStartDate.get(3).getConsecutiveSlotStartDate().getTime(), gapptOrderStartDate.get(4).getSlotStartDate().getTime());
            // The first two in start order are kept so the test can check that, after the first is
            // removed, the former second heads the list.
            GateAppointment firstGappt = gapptOrderStartDate.get(0);
            GateAppointment secondGappt = gapptOrderStartDate.get(1);

            //DisAssociating Gate Appointment from Truck Visit Appointment
            tva = TruckVisitAppointment.hydrate(tvApptGkey[0]);
            tva.disassociateGateAppointments(new GateAppointment[]{firstGappt});

            endHibernate();


            // Verify order of gate appoints are re-aligned to consecutive slots.
            startHibernateAtYard1111();
            tva = TruckVisitAppointment.hydrate(tvApptGkey[0]);
            gapptOrderStartDate = tva.getAppointmentsByStartDateOrder();

            // Four remain: the former second must be first and aligned to the truck visit
            // appointment's start, with the other three chained behind it.
            assertEquals(4, gapptOrderStartDate.size());
            assertEquals(secondGappt, gapptOrderStartDate.get(0));
            assertEquals(tva.getSlotStartDate().getTime(), gapptOrderStartDate.get(0).getSlotStartDate().getTime());
            assertEquals(gapptOrderStartDate.get(0).getConsecutiveSlotStartDate().getTime(), gapptOrderStartDate.get(1).getSlotStartDate().getTime());
            assertEquals(gapptOrderStartDate.get(1).getConsecutiveSlotStartDate().getTime(), gapptOrderStartDate.get(2).getSlotStartDate().getTime());
            assertEquals(gapptOrderStartDate.get(2).getConsecutiveSlotStartDate().getTime(), gapptOrderStartDate.get(3).getSlotStartDate().getTime());
            endHibernate();
        } catch (BizViolation inBizViolation) {
            failOnException("", inBizViolation);
        } finally {
            // Resetting UPDATE_GAPPT_TIMES_RULE
            sessionForYard1111().invoke(new CarinaPersistenceCallback() {
                @Override
                protected void doInTransaction() {
                    _tvapptQuotaDayRule = TruckVisitAppointmentQuotaRule.hydrate(_tvapptQuotaDayRule.getAruleGkey());
                    _tvapptQuotaDayRule.setTvaruleUpdateGapptTimesRule(null);
                }
            });
        }
    }
    /**
     * Taken from CrudDelegate once per test instance and used for direct create and update
     * requests on entities.
     */
    private CrudBizDelegate _delegate = CrudDelegate.getBizDelegate();

    /**
     * Creates an event type whose effect sets the gate appointment compound field for the unit's
     * declared outbound carrier visit. It records that event on a new gate appointment with the
     * vessel visit gkey as the value and expects the service-event request to succeed.
     */
    public void testRecordSrvcEvntExceptionForGapptWithObcv() {
        String evntId = getUniqueId("RCD_SRVC_EVNT", 4);
        String cvId = getUniqueId("V26434", 2);
        // The compound field's qualified id is what createEventWithEventEffect receives, and the
        // same MetafieldId is the key in the update map.
        MetafieldId unitRtgObcvField = RoadCompoundField.GAPPT_UNIT_RTG_DECLARED_OB_CV;
        MessageCollector mc = createEventWithEventEffect(evntId, unitRtgObcvField.getQualifiedId());
        assertTrueResponseSuccess(mc);

        startHibernateAtYard1111();
        Serializable cvGkey = getVesselVisit(cvId).getCvGkey();
        endHibernate();

        Map<MetafieldId, Object> updateFields = getUpdateFields(unitRtgObcvField, cvGkey);
        GateAppointment gappt = createGateAppointmentViaApi();
        BizResponse rsp = recordServiceEvent(gappt.getGapptGkey(), LogicalEntityEnum.GAPPT, evntId, updateFields);
        assertTrueResponseSuccess(rsp);
    }

    /**
     * Same as the carrier-visit case, with the unit goods bill-of-lading number field and a
     * generated string as the value.
     */
    public void testRecordSrvcEvntExceptionForGapptWithBlNbr() {
        String evntId = getUniqueId("RCD_SRVC_EVNT", 4);
        MetafieldId unitGdsBlNbrField = RoadCompoundField.GAPPT_UNIT_GOODS_BL_NBR;
        String blNbr = getUniqueId("SRVX", 4);
        MessageCollector mc = createEventWithEventEffect(evntId, unitGdsBlNbrField.getQualifiedId());
        assertTrueResponseSuccess(mc);

        Map<MetafieldId, Object> updateFields = getUpdateFields(unitGdsBlNbrField, blNbr);
        GateAppointment gappt = createGateAppointmentViaApi();
        BizResponse rsp = recordServiceEvent(gappt.getGapptGkey(), LogicalEntityEnum.GAPPT, evntId, updateFields);
        assertTrueResponseSuccess(rsp);
    }

    /**
     * Drop-off export under a receive-full quota of 1: the first DOE appointment for the container
     * succeeds and the second, identical request must fail with ERROR_SLOT_QUOTA_REACHED. finally
     * sets the quota back to 150.
     */
    public void testDropOffExportWithOneRcvFull() {
        String ctrId = getUniqueId("DOEU", 7);
        String bkgNbr = getUniqueId("BGDOE", 3);
        String cvId = getUniqueId("VVDOE", 3);

        try {
            //setting quota to 1 for drop-off export
            sessionForYard1111().invoke(new CarinaPersistenceCallback() {
                protected void doInTransaction() {
                    _gapptQuotaDayRule = GateAppointmentQuotaRule.hydrate(_gapptQuotaDayRule.getAruleGkey());
                    _gapptQuotaDayRule.setFieldValue(RoadApptsField.ARULE_RCV_FULL_QUOTA, 1L);
                }
            });

            // getUnitSpfGateApptFcs builds the changes from the container, booking and vessel
            // visit ids, and the same object is sent twice.
            FieldChanges gapptChanges = getUnitSpfGateApptFcs(TruckerFriendlyTranSubTypeEnum.DOE, ctrId, bkgNbr, cvId);
            BizResponse br = createGateAppointmentViaApi(gapptChanges);
            assertTrueResponseSuccess(br);

            //Creating 2nd appointment user will get an error(This limit for the day has been reached)
            br = createGateAppointmentViaApi(gapptChanges);
            assertResponseFailed(br, RoadApptsPropertyKeys.ERROR_SLOT_QUOTA_REACHED);

        } finally {
            sessionForYard1111().invoke(new CarinaPersistenceCallback() {
                protected void doInTransaction() {
                    _gapptQuotaDayRule = GateAppointmentQuotaRule.hydrate(_gapptQuotaDayRule.getAruleGkey());
                    _gapptQuotaDayRule.setFieldValue(RoadApptsField.ARULE_RCV_FULL_QUOTA, 150L);
                }
            });
        }
    }

    /**
     * Total quota 1 with receive-full quota 10: the first appointment fits both, so the second is
     * refused by the total quota, with ERROR_TOTAL_APPOINTMENT_QUOTA_REACHED rather than the slot
     * key. finally sets them back to 150 and 200.
     */
    public void testDropOffExportWithOneTotalApptTenRcvFull() {
        String ctrId = getUniqueId("DEOU", 7);
        String bkgNbr = getUniqueId("BKGOE", 3);
        String cvId = getUniqueId("CVDOE", 3);

        try {
            //setting total/rcv full quota to 1/10 for drop-off export
            sessionForYard1111().invokeRunnable(() -> {
                _gapptQuotaDayRule = GateAppointmentQuotaRule.hydrate(_gapptQuotaDayRule.getAruleGkey());
                _gapptQuotaDayRule.setFieldValue(RoadApptsField.ARULE_RCV_FULL_QUOTA, 10L);
                _gapptQuotaDayRule.setFieldValue(RoadApptsField.ARULE_TOTAL_QUOTA, 1L);
            }).throwIfError();

            FieldChanges gapptChanges = getUnitSpfGateApptFcs(TruckerFriendlyTranSubTypeEnum.DOE, ctrId, bkgNbr, cvId);
            // The first create goes straight to _delegate.requestCreate on the GateAppointment
            // entity with a null gkey, and the second through createGateAppointmentViaApi; the
            // second failing shows the first was counted against the total.
            BizResponse br = _delegate.requestCreate(getTestUserContextAtYrd1111(), "GateAppointment", null, gapptChanges);
            assertTrueResponseSuccess(br);

            //Creating 2nd appointment user will get an error(This total appointment quota for the day has been reached)
            br = createGateAppointmentViaApi(gapptChanges);
            assertResponseFailed(br, RoadApptsPropertyKeys.ERROR_TOTAL_APPOINTMENT_QUOTA_REACHED);

        } finally {
            sessionForYard1111().invokeRunnable(() -> {
                _gapptQuotaDayRule = GateAppointmentQuotaRule.hydrate(_gapptQuotaDayRule.getAruleGkey());
                _gapptQuotaDayRule.setFieldValue(RoadApptsField.ARULE_RCV_FULL_QUOTA, 150L);
                _gapptQuotaDayRule.setFieldValue(RoadApptsField.ARULE_TOTAL_QUOTA, 200L);
            }).throwIfError();
        }
    }


    //Drop-off Empty
    public void testDropOffEmptyWithOneRcvMty() {
        // Drop-off empty version using the receive-empty quota: a quota of 1 allows one DOM
        // appointment, and the second must fail with ERROR_SLOT_QUOTA_REACHED; finally restores
        // 150.
        String ctrId = getUniqueId("DOMU", 7);
        String bkgNbr = getUniqueId("BGDOM", 3);
        String cvId = getUniqueId("VVDOM", 3);

        try {
            //setting quota to 1 for drop-off empty
            sessionForYard1111().invoke(new CarinaPersistenceCallback() {
                protected void doInTransaction() {
                    _gapptQuotaDayRule = GateAppointmentQuotaRule.hydrate(_gapptQuotaDayRule.getAruleGkey());
                    _gapptQuotaDayRule.setFieldValue(RoadApptsField.ARULE_RCV_MTY_QUOTA, 1L);
                }
            });


            FieldChanges gapptChanges = getUnitSpfGateApptFcs(TruckerFriendlyTranSubTypeEnum.DOM, ctrId, bkgNbr, cvId);
            BizResponse br = createGateAppointmentViaApi(gapptChanges);
            assertTrueResponseSuccess(br);

            //Creating 2nd appointment user will get an error(This limit for the day has been reached)
            br = createGateAppointmentViaApi(gapptChanges);
            assertResponseFailed(br, RoadApptsPropertyKeys.ERROR_SLOT_QUOTA_REACHED);

        } finally {
            sessionForYard1111().invoke(new CarinaPersistenceCallback() {
                protected void doInTransaction() {
                    _gapptQuotaDayRule = GateAppointmentQuotaRule.hydrate(_gapptQuotaDayRule.getAruleGkey());
                    _gapptQuotaDayRule.setFieldValue(RoadApptsField.ARULE_RCV_MTY_QUOTA, 150L);
                }
            });
        }
    }

    /**
     * Receive-empty quota 10 with total quota 1: the second DOM appointment must fail on the total
     * quota; finally restores 150 and 200.
     */
    public void testDropOffEmptyWithOneTotalApptTenRcvMty() {
        String ctrId = getUniqueId("DOMU", 7);
        String bkgNbr = getUniqueId("BGDOM", 3);
        String cvId = getUniqueId("VVDOM", 3);

        try {
            //setting total/rcv mty quota to 1/10 for drop-off empty
            sessionForYard1111().invoke(new CarinaPersistenceCallback() {
                protected void doInTransaction() {
                    _gapptQuotaDayRule = GateAppointmentQuotaRule.hydrate(_gapptQuotaDayRule.getAruleGkey());
                    _gapptQuotaDayRule.setFieldValue(RoadApptsField.ARULE_RCV_MTY_QUOTA, 10L);
                    _gapptQuotaDayRule.setFieldValue(RoadApptsField.ARULE_TOTAL_QUOTA, 1L);
                }
            });


            FieldChanges gapptChanges = getUnitSpfGateApptFcs(TruckerFriendlyTranSubTypeEnum.DOM, ctrId, bkgNbr, cvId);
            BizResponse br = createGateAppointmentViaApi(gapptChanges);
            assertTrueResponseSuccess(br);

            //Creating 2nd appointment user will get an error(This total appointment quota for the day has been reached)
            br = createGateAppointmentViaApi(gapptChanges);
            assertResponseFailed(br, RoadApptsPropertyKeys.ERROR_TOTAL_APPOINTMENT_QUOTA_REACHED);

        } finally {
            sessionForYard1111().invoke(new CarinaPersistenceCallback() {
                protected void doInTransaction() {
                    _gapptQuotaDayRule = GateAppointmentQuotaRule.hydrate(_gapptQuotaDayRule.getAruleGkey());
                    _gapptQuotaDayRule.setFieldValue(RoadApptsField.ARULE_RCV_MTY_QUOTA, 150L);
                    _gapptQuotaDayRule.setFieldValue(RoadApptsField.ARULE_TOTAL_QUOTA, 200L);
                }
            });
        }
    }

    //Drop-off Import
    public void testDropOffImportWithOneRcvFull() {
        // Drop-off import is limited here by the receive-full quota, the same field as drop-off
        // export: with it at 1 the second DOI appointment must fail with ERROR_SLOT_QUOTA_REACHED.
        String ctrId = getUniqueId("DOIU", 7);
        String bkgNbr = getUniqueId("BGDOI", 3);
        String cvId = getUniqueId("VVDOI", 3);

        try {
            //setting quota to 1 for drop-off import
            sessionForYard1111().invoke(new CarinaPersistenceCallback() {
                protected void doInTransaction() {
                    _gapptQuotaDayRule = GateAppointmentQuotaRule.hydrate(_gapptQuotaDayRule.getAruleGkey());
                    _gapptQuotaDayRule.setFieldValue(RoadApptsField.ARULE_RCV_FULL_QUOTA, 1L);
                }
            });


            FieldChanges gapptChanges = getUnitSpfGateApptFcs(TruckerFriendlyTranSubTypeEnum.DOI, ctrId, bkgNbr, cvId);
            BizResponse br = createGateAppointmentViaApi(gapptChanges);
            assertTrueResponseSuccess(br);

            //Creating 2nd appointment user will get an error(This limit for the day has been reached)
            br = createGateAppointmentViaApi(gapptChanges);
            assertResponseFailed(br, RoadApptsPropertyKeys.ERROR_SLOT_QUOTA_REACHED);

        } finally {
            sessionForYard1111().invoke(new CarinaPersistenceCallback() {
                protected void doInTransaction() {
                    _gapptQuotaDayRule = GateAppointmentQuotaRule.hydrate(_gapptQuotaDayRule.getAruleGkey());
                    _gapptQuotaDayRule.setFieldValue(RoadApptsField.ARULE_RCV_FULL_QUOTA, 150L);
                }
            });
        }
    }

    /**
     * Receive-full quota 10 with total quota 1 for DOI: the second appointment must fail with
     * ERROR_TOTAL_APPOINTMENT_QUOTA_REACHED; finally restores 150 and 200.
     */
    public void testDropOffImportWithOneTotalApptTenRcvFull() {
        String ctrId = getUniqueId("DOIU", 7);
        String bkgNbr = getUniqueId("BGDOI", 3);
        String cvId = getUniqueId("VVDOI", 3);

        try {
            //setting total/rcv full quota to 1/10 for drop-off import
            sessionForYard1111().invoke(new CarinaPersistenceCallback() {
                protected void doInTransaction() {
                    _gapptQuotaDayRule = GateAppointmentQuotaRule.hydrate(_gapptQuotaDayRule.getAruleGkey());
                    _gapptQuotaDayRule.setFieldValue(RoadApptsField.ARULE_RCV_FULL_QUOTA, 10L);
                    _gapptQuotaDayRule.setFieldValue(RoadApptsField.ARULE_TOTAL_QUOTA, 1L);
                }
            });


            FieldChanges gapptChanges = getUnitSpfGateApptFcs(TruckerFriendlyTranSubTypeEnum.DOI, ctrId, bkgNbr, cvId);
            BizResponse br = createGateAppointmentViaApi(gapptChanges);
            assertTrueResponseSuccess(br);

            //Creating 2nd appointment user will get an error(This total appointment quota for the day has been reached)
            br = createGateAppointmentViaApi(gapptChanges);
            assertResponseFailed(br, RoadApptsPropertyKeys.ERROR_TOTAL_APPOINTMENT_QUOTA_REACHED);

        } finally {
            sessionForYard1111().invoke(new CarinaPersistenceCallback() {
                protected void doInTransaction() {
                    _gapptQuotaDayRule = GateAppointmentQuotaRule.hydrate(_gapptQuotaDayRule.getAruleGkey());
                    _gapptQuotaDayRule.setFieldValue(RoadApptsField.ARULE_RCV_FULL_QUOTA, 150L);
                    _gapptQuotaDayRule.setFieldValue(RoadApptsField.ARULE_TOTAL_QUOTA, 200L);
                }
            });
        }
    }

    /**
     * Cancels two of three gate appointments, changes the seal number on the third, and checks
     * that the two canceled ones are still CANCEL and not marked reused. Editing an existing
     * appointment must not take over a canceled one the way a new booking does in
     * testGetOldestCanceledAppointment.
     */
    public void testUpdateApptShouldNotUpdateCanceledApptToReused() {

        GateAppointment gappt1 = createGateAppointmentViaApi();
        GateAppointment gappt2 = createGateAppointmentViaApi();
        GateAppointment gappt3 = createGateAppointmentViaApi();

        BizResponse response = executeAppointmentCancelRequest(false, gappt1.getGapptGkey());
        assertTrueResponseSuccess(response);

        response = executeAppointmentCancelRequest(false, gappt2.getGapptGkey());
        assertTrueResponseSuccess(response);

        startHibernateAtYard1111();
        gappt3 = GateAppointment.hydrate(gappt3.getGapptGkey());
        gappt3.setGapptCtrSealNbr1("TEST_SEAL");
        endHibernate();

        startHibernateAtYard1111();
        for (GateAppointment gappt : new GateAppointment[]{gappt1, gappt2}) {
            gappt = GateAppointment.hydrate(gappt.getGapptGkey());
            assertTrue(AppointmentStateEnum.CANCEL.equals(gappt.getGapptState()));
            assertFalse(gappt.isReused());
        }
        endHibernate();
    }

    /**
     * Gives two gate appointments the same container id. Using the first at the gate through the
     * TestRM flow, with UpdateAppointmentStateToUsed included, must leave it USED and cancel the
     * second with an APPT_CANCEL event.
     */
    public void testValidateCancelEvntInAppointment() {
        String ctrId = getUniqueId("CEVU", 7);
        GateAppointment gappt1 = createGateAppointmentViaApi();
        GateAppointment gappt2 = createGateAppointmentViaApi();

        startHibernateAtYard1111();
        gappt1 = GateAppointment.hydrate(gappt1.getGapptGkey());
        Long apptNbrOne = gappt1.getGapptNbr();
        gappt2 = GateAppointment.hydrate(gappt2.getGapptGkey());

        // The container is found or created first so both appointments can point to it;
        // endHibernate is in finally so the session is closed even when an update throws.
        try {
            findOrCreateTestContainer(ctrId, "2200");
            gappt1.updateGapptContainerId(ctrId);
            gappt2.updateGapptContainerId(ctrId);
        } catch (BizViolation inBizViolation) {
            failOnException("", inBizViolation);
        } finally {
            endHibernate();
        }

        //**************************************** Appointment Usage with same container id ****************************************************

        String driverName = getUniqueId("DRNM", 4);
        String driverLicNumber = getUniqueId("DRLC", 4);
        String batNbr = "143";
        String trkId = getUniqueId("CAE", 4);

        BaseMatsonTaskTestCase.TestRM rm = getRM(driverLicNumber, batNbr, driverName, trkId);
        rm.includeTask("UpdateAppointmentStateToUsed");
        // The fluent chain sets the container number, own chassis and the first appointment's
        // number, saves, and moves the visit to the next stage; the response from that must
        // succeed.
        rm.setCtrNbr(ctrId).setOwnChassis().setAppointmentNbr(String.valueOf(apptNbrOne)).save().proceedToNextStage();

        assertTrueResponseSuccess(rm.getResponse());
        startHibernateAtYard1111();
        gappt1 = GateAppointment.hydrate(gappt1.getGapptGkey());
        assertTrue("Appointment is not used " + apptNbrOne, AppointmentStateEnum.USED.equals(gappt1.getGapptState()));

        // One more appointment with same container id is canceled
        gappt2 = GateAppointment.hydrate(gappt2.getGapptGkey());
        assertTrue(AppointmentStateEnum.CANCEL.equals(gappt2.getGapptState()));

        //Check new event is recorded
        assertTrue("APPT_CANCEL is not recorded against " + gappt2.getGapptNbr(), sm().hasEventTypeBeenRecorded(EventEnum.APPT_CANCEL, gappt2));
        endHibernate();
    }

    /**
     * Uses one gate appointment twice at the gate. The first use, with its own container, must
     * record APPT_USED. The second, with a different container under the same appointment number,
     * must leave it USED with exactly one APPT_USED event in its history.
     */
    public void testValidateUsedEvntInAppointment() {
        String ctrIdOne = getUniqueId("UEOU", 7);
        String ctrIdTwo = getUniqueId("UETU", 7);

        GateAppointment gappt = createGateAppointmentViaApi();
        startHibernateAtYard1111();
        gappt = GateAppointment.hydrate(gappt.getGapptGkey());
        Long apptNbrOne = gappt.getGapptNbr();

        try {
            findOrCreateTestContainer(ctrIdOne, "2200");
            findOrCreateTestContainer(ctrIdTwo, "2200");
            gappt.updateGapptContainerId(ctrIdOne);
        } catch (BizViolation inBizViolation) {
            failOnException("", inBizViolation);
        } finally {
            endHibernate();
        }

        //**************************************** Appointment Usage with same container id ****************************************************

        String driverName = getUniqueId("DRNM", 4);
        String driverLicNumber = getUniqueId("DRLC", 4);
        String batNbr = "143";
        String trkId = getUniqueId("CAE", 4);

        BaseMatsonTaskTestCase.TestRM rm = getRM(driverLicNumber, batNbr, driverName, trkId);
        rm.includeTask("UpdateAppointmentStateToUsed");
        rm.setCtrNbr(ctrIdOne).setOwnChassis().setAppointmentNbr(String.valueOf(apptNbrOne)).save().proceedToNextStage();
        assertTrueResponseSuccess(rm.getResponse());
        startHibernateAtYard1111();
        gappt = GateAppointment.hydrate(gappt.getGapptGkey());
        assertTrue(sm().hasEventTypeBeenRecorded(EventEnum.APPT_USED, gappt));
        endHibernate();

        //**************************************** Appointment Usage with different container ****************************************************

        driverName = getUniqueId("DRNM", 4);
        driverLicNumber = getUniqueId("DRLC", 4);
        batNbr = "143";
        trkId = getUniqueId("CAE", 4);

        rm = getRM(driverLicNumber, batNbr, driverName, trkId);
        rm.includeTask("UpdateAppointmentStateToUsed");

        rm.setCtrNbr(ctrIdTwo).setOwnChassis().setAppointmentNbr(String.valueOf(apptNbrOne)).save().proceedToNextStage();

        assertTrueResponseSuccess(rm.getResponse());
        startHibernateAtYard1111();
        gappt = GateAppointment.hydrate(gappt.getGapptGkey());
        assertTrue("Appointment is not used " + apptNbrOne, AppointmentStateEnum.USED.equals(gappt.getGapptState()));
        // getEventHistory with the APPT_USED event type gives the events recorded for the
        // appointment, and their count must be 1.
        List events = em().getEventHistory(evnttyp(EventEnum.APPT_USED), gappt);

        assertNotNull(events);
        assertEquals("There should have been only one APPT_USED event", 1, events.size());
        endHibernate();
    }

    /**
     * Creates six truck visit appointments in a row from the same default field changes, all for
     * 09:30 of the getDate day, and requires every response to succeed.
     */
    public void testCreateVisitAppointmentsForCap() {
        for (int i = 0; i < 6; i++) {
            BizResponse response = createTruckVisitAppointmentViaApi(getTruckVisitApptFcs(null));
            assertTrueResponseSuccess(response);
        }
    }

    /**
     * Create, record and extract a TAPPT event from a truck visit appointment.
     * 
     * 1. create a billable event type configured
     * - for event type apply to TAPPT.
     * - for extraction.
     * 2. create a TVAPPT.
     * 3. record an event for the TVAPPT using a service event.
     * 4. make sure there is a ChargeableAppointmentEvent record.
     */
    public void testAutoExtractEventForTva() {
        // Creates an event type for TAPPT, makes it built-in, then billable and auto-extractable
        // in a second update, and records it on a new truck visit appointment with an empty field
        // map. A ChargeableAppointmentEvent must then exist for the appointment number and event
        // type. setStorageCueCpx is called first and reset with null in finally.
        final String eventTypeId = ArgoTestUtil.getUniqueId("TVAPE",5);
        
        final Serializable[] evntTypGkey = new Serializable[1];
        try{
            setStorageCueCpx();
            sessionForYard1111().invoke(new CarinaPersistenceCallback() {
    
                @Override
                protected void doInTransaction() {
                    EventType eventType = ServiceTestUtils.findOrCreateEventType(eventTypeId  , eventTypeId, LogicalEntityEnum.TAPPT, null);
                    evntTypGkey[0] = (Serializable)eventType.getEvnttypeGkey();
                }});
            
            //Is built-in event
            FieldChanges changes = new FieldChanges();
            // The built-in flag is sent in its own request before the billable and
            // auto-extractable flags, and each update must succeed.
            changes.setFieldChange(ServicesField.EVNTTYPE_IS_BUILT_IN_EVENT  , Boolean.TRUE);
            BizResponse br = _delegate.requestUpdate(getTestUserContextAtYrd1111(), "EventType", evntTypGkey[0], changes);
            assertTrueResponseSuccess(br);
            
            //Is billable and also auto-extractable.
            changes = new FieldChanges();
            changes.setFieldChange(ServicesField.EVNTTYPE_IS_BILLABLE  , Boolean.TRUE);
            changes.setFieldChange(ServicesField.EVNTTYPE_IS_AUTO_EXTRACTABLE  , Boolean.TRUE);
            br = _delegate.requestUpdate(getTestUserContextAtYrd1111(), "EventType", evntTypGkey[0], changes);
            assertTrueResponseSuccess(br);
    
            TruckVisitAppointment tva = createTruckVisitAppointmentViaApi();
            startHibernateAtYard1111();
            tva = TruckVisitAppointment.hydrate(tva.getTvapptGkey());
    
            // The appointment number is turned into a String, the form in which
            // findCaeByApptNbrAndEventType receives it later.
            String apptNbr = String.valueOf(tva.getApptNbr());
            assertNotNull(apptNbr);
    
            final Serializable tvapptGkey = tva.getTvapptGkey();
    
            endHibernate();
    
            BizResponse rsp = recordServiceEvent(tvapptGkey, LogicalEntityEnum.TAPPT, eventTypeId, new HashMap());
            assertTrueResponseSuccess(rsp);
            
            startHibernateAtYard1111();
            ChargeableAppointmentEvent cae = findCaeByApptNbrAndEventType(apptNbr, eventTypeId);
            assertNotNull("ChargeableAppointmentEvent not found for " + apptNbr + " against event " + eventTypeId, cae);
            endHibernate();
        }finally{
            //Revert to defaults
            setStorageCueCpx(null);
        }
    }

    /**
     * Verify that an event type can be updated with EVNTTYPE_IS_ORDERABLE set to true.
     */
    public void testEventForOrderable() {
        // Checks that an event type with built-in off can be updated to billable, orderable and
        // auto-extractable in one request and then reports isOrderable true. Unlike the extraction
        // tests, it does not change the storage setting.
        final String eventTypeId = ArgoTestUtil.getUniqueId("TVAPE",5);
        
        final Serializable[] evntTypGkey = new Serializable[1];
        sessionForYard1111().invoke(new CarinaPersistenceCallback() {

            @Override
            protected void doInTransaction() {
                EventType eventType = ServiceTestUtils.findOrCreateEventType(eventTypeId  , eventTypeId, LogicalEntityEnum.TAPPT, null);
                evntTypGkey[0] = (Serializable)eventType.getEvnttypeGkey();
            }});
        
        //Is built-in event
        FieldChanges changes = new FieldChanges();
        changes.setFieldChange(ServicesField.EVNTTYPE_IS_BUILT_IN_EVENT  , Boolean.FALSE);
        BizResponse br = _delegate.requestUpdate(getTestUserContextAtYrd1111(), "EventType", evntTypGkey[0], changes);
        assertTrueResponseSuccess(br);
        
        //Is billable, orderable and also auto-extractable.
        changes = new FieldChanges();
        changes.setFieldChange(ServicesField.EVNTTYPE_IS_BILLABLE  , Boolean.TRUE);
        changes.setFieldChange(ServicesField.EVNTTYPE_IS_ORDERABLE  , Boolean.TRUE);
        changes.setFieldChange(ServicesField.EVNTTYPE_IS_AUTO_EXTRACTABLE  , Boolean.TRUE);
        br = _delegate.requestUpdate(getTestUserContextAtYrd1111(), "EventType", evntTypGkey[0], changes);
        assertTrueResponseSuccess(br);

        sessionForYard1111().invoke(new CarinaPersistenceCallback() {

            @Override
            protected void doInTransaction() {
                TestCase.assertTrue(EventType.findEventType(eventTypeId).isOrderable());
            }});
    }

    /**
     * Create, record and extract a GAPPT event from a gate appointment.
     * 
     * 1. create a billable event type configured
     * - for event type apply to GAPPT.
     * - for extraction.
     * 2. create a GAPPT.
     * 3. record an event for the GAPPT using a service event.
     * 4. make sure there is a ChargeableAppointmentEvent record.
     */
    public void testAutoExtractEventForGateAppt() {
        // Gate appointment version of testAutoExtractEventForTva: the event type applies to GAPPT,
        // and the ChargeableAppointmentEvent is looked for under the gate appointment's number.
        final String eventTypeId = ArgoTestUtil.getUniqueId("GAPE",5);

        final Serializable[] evntTypGkey = new Serializable[1];
        try{
            setStorageCueCpx();
            sessionForYard1111().invoke(new CarinaPersistenceCallback() {

                @Override
                protected void doInTransaction() {
                    EventType eventType = ServiceTestUtils.findOrCreateEventType(eventTypeId  , eventTypeId, LogicalEntityEnum.GAPPT, null);
                    evntTypGkey[0] = (Serializable)eventType.getEvnttypeGkey();
                }});
    
            //Is built-in event
            FieldChanges changes = new FieldChanges();
            changes.setFieldChange(ServicesField.EVNTTYPE_IS_BUILT_IN_EVENT  , Boolean.TRUE);
            BizResponse br = _delegate.requestUpdate(getTestUserContextAtYrd1111(), "EventType", evntTypGkey[0], changes);
            assertTrueResponseSuccess(br);
    
            //Is billable and also auto-extractable.
            changes = new FieldChanges();
            changes.setFieldChange(ServicesField.EVNTTYPE_IS_BILLABLE  , Boolean.TRUE);
            changes.setFieldChange(ServicesField.EVNTTYPE_IS_AUTO_EXTRACTABLE  , Boolean.TRUE);
            br = _delegate.requestUpdate(getTestUserContextAtYrd1111(), "EventType", evntTypGkey[0], changes);
            assertTrueResponseSuccess(br);
    
            GateAppointment gappt = createGateAppointmentViaApi();
            
            startHibernateAtYard1111();
            gappt = GateAppointment.hydrate(gappt.getGapptGkey());
    
            String apptNbr = String.valueOf(gappt.getApptNbr());
            assertNotNull(apptNbr);
    
            final Serializable apptGkey = gappt.getGapptGkey();
    
            endHibernate();
    
            BizResponse rsp = recordServiceEvent(apptGkey, LogicalEntityEnum.GAPPT, eventTypeId, new HashMap());
            assertTrueResponseSuccess(rsp);
            
            startHibernateAtYard1111();
            ChargeableAppointmentEvent cae = findCaeByApptNbrAndEventType(apptNbr, eventTypeId);
            assertNotNull("ChargeableAppointmentEvent not found for " + apptNbr + " against event " + eventTypeId, cae);
            endHibernate();
        }finally{
            //Revert to defaults
            setStorageCueCpx(null);
        }
    }

    /**
     * Like testPrintApptStateOnGateTicket, but the transaction carries a VGM weight of 25000.0 and
     * a VGM entity when CreateDocument runs with document type vgmWeight. The latest document of
     * that type is then parsed, and its VGM entity and weight are compared with the transaction's.
     */
    public void testPrintVGMFieldsOnGateTicket() {
        final String ctrId = getUniqueId("VGWU", 7);
        final String bkgNbr = getUniqueId("VGB", 4);
        final String cvId = getUniqueId("VGV", 3);
        final String docTypId = "vgmWeight";
        final String taskId = "CreateDocument";
        final String vgmEntity = "MAT";
        final Double vgmWeight = 25000.0;
        final Serializable[] cvGkey = new Serializable[1];

        // create the unit for which the vgmWeight to be printed
        sessionForYard1111().invoke(new CarinaPersistenceCallback() {
            @Override
            protected void doInTransaction() {
                try {
                    CarrierVisit cv = getVesselVisit(cvId);
                    cvGkey[0] = (Serializable) cv.getCvGkey();
                    UnitFacilityVisit ufv = makeUfv(ctrId, UfvTransitStateEnum.S40_YARD, CarrierVisit.getGenericTruckVisit(ContextHelper.getThreadComplex()), cv, "B11.1");
                    Unit unit = ufv.getUfvUnit();
                    unit.updateCategory(UnitCategoryEnum.STORAGE);
                    unit.updateFreightKind(FreightKindEnum.MTY);
                    unit.updateLineOperator(getMatBizUnit());
                    DocumentType.findOrCreateDocumentType(docTypId, docTypId, DocTypeUsageEnum.ANY);
                } catch (BizViolation inBizViolation) {
                    failOnException("", inBizViolation);
                }
            }
        });

        GateAppointment gappt = createGateAppointmentViaApi();
        
        startHibernateAtYard1111();

        // create a booking for the above unit
        Booking bkg = getBooking(bkgNbr, cvId);

        assertNotNull(bkg);
        final Serializable bkgGkey = bkg.getEqboGkey();
        final Serializable apptGkey = gappt.getGapptGkey();

        endHibernate();

        // set the task param value "docTypId" for the task "CreateDocument"
        setBiztaskparamValue(taskId, "docTypeId", docTypId, "Outgate", TranSubTypeEnum.DM);

        // exclude the outgate business tasks that are not part of this test
        excludeBusinessTask("RejectContainerRequired", TranSubTypeEnum.DM, "Outgate");
        excludeBusinessTask("RejectContainerNotAtFacility", TranSubTypeEnum.DM, "Outgate");
        excludeBusinessTask("RejectTruckingCompanyNoLineAgreement", TranSubTypeEnum.DM, "Outgate");
        excludeBusinessTask("RejectOrderItemRequiredForDispatch", TranSubTypeEnum.DM, "Outgate");
        excludeBusinessTask("RejectIfBookingRequired", TranSubTypeEnum.DM, "Outgate");
        excludeBusinessTask("RejectContainerCannotBeUsedByLine", TranSubTypeEnum.DM, "Outgate");
        
        TransactionAndVisitHolder[] holder = new TransactionAndVisitHolder[1];
        sessionForYard1111().invoke(new CarinaPersistenceCallback() {

            @Override
            protected void doInTransaction() {

                // Create the TruckTransaction
                // Note - The data created for TruckTransaction in this case is not complete, since the aim is to test printing of VGM weight, this should be fine.

                // Note that we should use the same context, because the container we created above is in the same context.
                Unit unit = reloadUnitById(ctrId);
                Booking booking = Booking.hydrate(bkgGkey);
                GateAppointment appt = GateAppointment.hydrate(apptGkey);

                holder[0] = getDao(appt, ctrId, TranSubTypeEnum.DM, "Outgate");
                holder[0].put("docTypeId", docTypId);

                // Create the TruckTransaction
                CarrierVisit cv = CarrierVisit.hydrate(cvGkey[0]);

                TruckTransaction tran = holder[0].getTran();
                tran.setTranCarrierVisit(cv);

                tran.setTranEqo(booking);
                tran.setTranEqoNbr(bkgNbr);
                tran.setTranUnit(unit);
                tran.setTranCtrNbr(ctrId);
                tran.setTranCtrNbrAssigned(ctrId);
                // Here the VGM values are set on the transaction before the document task runs,
                // the reverse of the order in testPrintApptStateOnGateTicket.
                tran.setTranCtrVGMWeight(vgmWeight);
                tran.setTranCtrVGMEntity(vgmEntity);

                holder[0].put(RoadBizMetafield.IGNORE_OVERRIDABLE_ERRORS, true);

                // Execute the business task to create a document.
                CreateDocument adapter = (CreateDocument) Roastery.getBean("createDocument");
                adapter.execute(holder[0]);

                TransactionAndVisitHolder tvTran = submitTransaction(holder[0]);
                assert (tvTran != null) : "TransactionAndVisitHolder is null";
            }
        });

        startHibernateAtYard1111();

        // holder[0] was filled inside the callback; its transaction is read here in a new session
        // to find the latest document of type vgmWeight.
        TruckTransaction tran = holder[0].getTran();
        DocumentType doctyp = DocumentType.findDocumentType(docTypId);
        Document doc = Document.findLatestDocByType(tran, doctyp);

        assertNotNull(doc);
        // Verify the xml
        try {
            SAXBuilder builder = new SAXBuilder();
            org.jdom.Document document = builder.build(new StringReader(doc.getDocData()));
            LOGGER.error("Doc type" + "\n" + XmlUtil.toString(document, true));

            Element rootElement = document.getRootElement();
            // Values are read from the root through docBody and trkTransaction, all in namespace
            // _ns; the weight text is parsed with Double.valueOf, so 25000.0 in the XML equals the
            // transaction's 25000.0.
            Element trk = rootElement.getChild("docBody", _ns).getChild("trkTransaction", _ns);

            assertEquals(tran.getTranCtrVGMEntity(), trk.getChild("tranCtrVGMEntity", _ns).getValue());
            assertEquals(tran.getTranCtrVGMWeight(), Double.valueOf(trk.getChild("tranCtrVGMWeight", _ns).getValue()));
        } catch (Exception e) {
            LOGGER.error("Exception occured while validating the document: " + e);
        }

        endHibernate();
    }

    /**
     * Verify the update of TruckVisitAppointment with updated truckdrivcardId
     * Verify the creation of TruckVisitAppointment with updated truckdrivcardId
     */
    public void testVerifyUpdateOfTruckVisitAppointmentDriverCardId() {
        // Creates a truck visit appointment with one driver and checks that it stores that
        // driver's card id. It then updates the appointment with a second driver through
        // updateTruckVisitAppointment and checks that the card id changes to the second driver's.
        final Serializable[] tvApptGkey = new Serializable[2];
        final Serializable[] tvApptGkey1 = new Serializable[2];
        final TruckDriver[] driver1 = new TruckDriver[1];
        final String[] driver1CardId = new String[1];
        final String[] driver2CardId = new String[1];
        final TruckDriver[] driver2 = new TruckDriver[1];
        
        sessionForYard1111().invokeRunnable(()-> {
            TruckingCompany trkc = TruckingCompany.findOrCreateTruckingCompany("NEKTRUCK");
            driver1[0] = TruckDriver.findOrCreate("NEKLIC1", "NEKLIC1", "NEKLIC1", trkc, null, null);
            assertNotNull("TruckDriver not found", driver1[0]);
            driver1CardId[0] = driver1[0].getDriverCardId();
            driver2[0] = TruckDriver.findOrCreate("NEKLIC2", "NEKLIC2", "NEKLIC2", trkc, null, null);
            assertNotNull("TruckDriver not found", driver2[0]);
            driver2CardId[0] = driver2[0].getDriverCardId();
        }).throwIfError();

        
        FieldChanges fieldChanges = getTruckVisitApptFcs(null);
        // The driver is given by primary key, and the card id on the appointment is compared with
        // the one read from the driver.
        fieldChanges.setFieldChange(RoadApptsField.TVAPPT_TRUCK_DRIVER  , driver1[0].getPrimaryKey());
        tvApptGkey[0]  =  createTruckVisitAppointment(fieldChanges);
        
        sessionForYard1111().invokeRunnable(()-> {
            TruckVisitAppointment truckVisitAppointment =  TruckVisitAppointment.hydrate(tvApptGkey[0]);
            assertNotNull("TruckVisitAppointment not found", truckVisitAppointment);
            assertTrue(driver1CardId[0].equals(truckVisitAppointment.getTvapptDriverCardId()));
        }).throwIfError();
        
        
        // A fresh set of default changes is built for the update, differing from the create only
        // in the driver.
        fieldChanges = getTruckVisitApptFcs(null);
        fieldChanges.setFieldChange(RoadApptsField.TVAPPT_TRUCK_DRIVER  , driver2[0].getPrimaryKey());
        updateTruckVisitAppointment(fieldChanges,tvApptGkey[0]);
        sessionForYard1111().invokeRunnable(()-> {
            TruckVisitAppointment truckVisitAppointment =  TruckVisitAppointment.hydrate(tvApptGkey[0]);
            assertNotNull("TruckVisitAppointment not found", truckVisitAppointment);
            assertTrue(driver2CardId[0].equals(truckVisitAppointment.getTvapptDriverCardId()));
        }).throwIfError();
    }
    
    /** Verify that the import transactions created from a truck visit appointment carry the Ido# assigned
     */
    public void testVerifyToPopulateIDOWithTVAppNbr() {
        // Both pickup transactions made from a truck visit appointment must carry the import
        // delivery order id. One container has the order assigned through the inventory cargo
        // manager; the other has no assignment, but its gate appointment names the order.
        final String ctrId1 = getUniqueId("CTWU91", 5);
        final String ctrId2 = getUniqueId("CTWU92", 5);
        final String idoNbr = getUniqueId("IDO", 2);
        final Long[] tvaNbr = new Long[1];
        final UnitFacilityVisit[] ufv1 = { null };
        final UnitFacilityVisit[] ufv2 = { null };
        final TruckVisitAppointment[] tva = new TruckVisitAppointment[1];
        final ImportDeliveryOrder[] ido = new ImportDeliveryOrder[1];
        
        // AppointmentTestData builds the units, gate appointments and truck visit appointment,
        // using requested date getDate(1, 9, 0, 0, 0) and trucking company Test.
        final AppointmentTestData data = new AppointmentTestData();
        data.setRequestedDate(getDate(1, 9, 0, 0, 0).getTime());
        data.setTruckingCompany("Test");
        
        // create a ufv, import delivery order and assign it to container and create another container with out assigning the
        // import delivery order
        sessionForYard1111().invokeRunnable(() -> {
            LineOperator line = LineOperator.findOrCreateLineOperator("NIKLINE");
            assertNotNull(line);
            EquipType eqtyp = EquipType.findOrCreateEquipType("4200");
            assertNotNull(eqtyp);
            ido[0] = ImportDeliveryOrder.findOrCreate(line, idoNbr);
            ufv1[0] = data.makeUfv(ctrId1, UfvTransitStateEnum.S40_YARD, UnitCategoryEnum.IMPORT);
            InventoryCargoManager icm = (InventoryCargoManager) Roastery.getBean("inventoryCargoManager");
            // Only the first container is assigned to the order; the second unit is made
            // afterwards without it.
            icm.importDeliveryOrderAssign(ctrId1, ido[0].getIdoGkey(), null, eqtyp.getEqtypGkey(), null);
            ufv2[0] = data.makeUfv(ctrId2, UfvTransitStateEnum.S40_YARD, UnitCategoryEnum.IMPORT);
        }).throwIfError();
        
        // create gate appointment with container Nbr and import delivery order associated to each container and create
        // TVA with both gate appointment 
        sessionForYard1111().invokeRunnable(() -> {
            // The first DI gate appointment is linked to its unit and the second only to the
            // order, so the order id reaches the two transactions by different routes.
            GateAppointment gappt1 = data.createGappt(0, ctrId1, TranSubTypeEnum.DI);
            gappt1.setGapptUnit(ufv1[0].getUfvUnit());
            GateAppointment gappt2 = data.createGappt(0, ctrId2, TranSubTypeEnum.DI);
            gappt2.setGapptImportDeliveryOrder(ido[0]);
            tva[0] = data.createTva();
            tvaNbr[0] = tva[0].getTvapptNbr();
            data.associateGateAppointments(tva[0], new GateAppointment[] { gappt1, gappt2 });
        }).throwIfError();

        // create the truck transactions for the truck visit appointment
        BizRequest req = new BizRequest(getTestUserContextAtYrd1111());
        // Transactions are created at gate TV_APPT_GATE, stage Outgate, for the appointment
        // number.
        req.setParameter(RoadField.GATE_ID.toString(), "TV_APPT_GATE");
        req.setParameter(RoadField.STAGE_ID.toString(), "Outgate");
        req.setParameter(RoadField.TVDTLS_TV_APPOINTMENT_NBR.toString(), tvaNbr[0]);
        BizResponse response = CrudDelegate.executeBizRequest(req, "rodCreateTruckTransactionsForTruckVisitAppointment");
        assertTrueResponseSuccess(response);
        
        // verify the both container created with out gate appointment and container created with gate appointment
        // assigned with IDO
        sessionForYard1111().invokeRunnable(() -> {
            tva[0] = TruckVisitAppointment.hydrate(tva[0].getPrimaryKey());
            TruckVisitDetails tvdtls = TruckVisitDetails.findTruckVisitByTvApptNbr(tva[0].getApptNbr());
            assertNotNull(tvdtls);
            // Exactly two PICKUP transactions must exist, and each must hold the order id.
            Set<TruckTransaction> trans = tvdtls.getActiveTransactions(TransactionClassEnum.PICKUP);
            assertNotNull(trans);
            assertEquals(2, trans.size());
            for (TruckTransaction tran : trans) {
                assertEquals("IDO is not updated to transaction", idoNbr, tran.getTranIdoId());
            }
        }).throwIfError(); 
    }

	/**
	 * Test Name	:	testPopulateReeferPropertiesOnTVA
	 * Test Flow	:
	 * 1. Create a temperature controlled container (type 23R1) with line MAT and a vessel visit.
	 * 2. Submit a preadvise (RI) for the container at gate TEST_APPT.
	 * 3. Create a TVA with a gate appointment for the active unit.
	 * 4. Create the transactions from the TVA at the ingate stage.
	 * 5. Verify the dropoff transaction has the reefer properties
	 * reeferhours - 8 ,Temperature - -10, Vent - 4,Reeffaultcode - MF1,Reefuellevel -  8,
	 * return temperature - -8, temperature required - 5, vent required - 3, CO2 required - 1,
	 * O2 required - 2, humidity - 6
	 */
	public void testPopulateReeferPropertiesOnTVA() {
		// The gate configuration is created after the container and before the preadvise that
		// names gate TEST_APPT, which must already exist when the preadvise is submitted.
		final String gateConfigFile = "TestAppt_gateconfig.xml";
		final String gateName = "TEST_APPT";
		final String ctrId1 = getUniqueId("ATAW1", 5);
		final Serializable[] lineGkey = new Serializable[1];
		final Serializable[] cvGkey = new Serializable[1];
		final Serializable[] bkgGkey = new Serializable[1];
		AppointmentTestData data = new AppointmentTestData();
		final Serializable[] unitGkey = new Serializable[1];
		final Long[] tvaNbr = new Long[1];
		final TruckVisitAppointment[] tva = new TruckVisitAppointment[1];

		data.setRequestedDate(getDate(1, 9, 0, 0, 0).getTime());
		data.setTruckingCompany("Test");

		sessionForYard1111().invoke(new CarinaPersistenceCallback() {
			@Override
			protected void doInTransaction() {
				EquipType rfrEqtype = EquipType.findOrCreateEquipType("23R1");
				// Type 23R1 is marked temperature controlled before the container is created with
				// it and before getPvdFieldChanges looks it up.
				rfrEqtype.setFieldValue(ArgoRefField.EQTYP_IS_TEMPERATURE_CONTROLLED, true);

				LineOperator line = LineOperator.findOrCreateLineOperator("MAT");
				lineGkey[0] = line.getBzuGkey();

				CarrierVisit cv = createTestVesselVisit("PACV", "MAT");
				cvGkey[0] = cv.getCvGkey();

				Container ctr = createContainer(ctrId1, "23R1");
				assertNotNull("creation of Container " + ctrId1 + " failed!", ctr);
			}
		});

		FieldChanges fcs = getPvdFieldChanges();
		fcs.setFieldChange(UnitField.UNIT_PRIMARY_EQ_ID_FULL, ctrId1);
		fcs.setFieldChange(UnitField.UNIT_LINE_OPERATOR, lineGkey[0]);
		fcs.setFieldChange(UnitField.UNIT_DECLARED_OB_CV, cvGkey[0]);

		//Loading GateConfig resources in session
		sessionForYard1111().invoke(new CarinaPersistenceCallback() {
			@Override
			protected void doInTransaction() {
				final String xmlStr = loadFileAsStringFromClasspath(gateConfigFile);
				assert xmlStr != null;
				final GateConfiguration gateConfig = GateConfiguration.findOrCreateGateConfigById(gateName, xmlStr);
				assertNotNull("GateConfiguration not found", gateConfig);
				Gate.findOrCreateGateById(gateName, gateName, gateConfig);
			}
		});


		BizRequest request = new BizRequest(getTestUserContextAtYrd1111());
		// The preadvise goes through rodSubmitPreadvise with stage preadvise, gate TEST_APPT and
		// subtype RI, carrying the reefer value object built by getPvdFieldChanges.
		request.setParameter(RoadField.TRAN_STAGE_ID.getFieldId(), "preadvise");
		request.setParameter(RoadField.GATE_ID.getFieldId(), "TEST_APPT");
		request.setParameter(RoadField.TRAN_SUB_TYPE.getFieldId(), TranSubTypeEnum.RI);
		CrudOperation crud = new CrudOperation(null, 1, "TruckTransaction", fcs, null);
		request.addCrudOperation(crud);

		// rodSubmitPreadvise is called to process the preadvise transaction
		BizResponse response = CrudDelegate.executeBizRequest(request, "rodSubmitPreadvise");
		assertTrueResponseSuccess(response);

		sessionForYard1111().invokeRunnable(() -> {

//			Pick up Active Unit
			UnitFacilityVisit ufv = reloadUfvById(ctrId1);
			assertNotNull(ufv);
			// The active unit is hydrated by the visit's unit key and set on the RI gate
			// appointment before the truck visit appointment is built.
			Unit activeUnit = Unit.hydrate(ufv.getUfvUnit().getPrimaryKey());

			GateAppointment gappt1 = data.createGappt(0, ctrId1, TranSubTypeEnum.RI);
			gappt1.setGapptUnit(activeUnit);
			tva[0] = data.createTva();
			tvaNbr[0] = tva[0].getTvapptNbr();
			data.associateGateAppointments(tva[0], new GateAppointment[]{gappt1});
		}).throwIfError();

		BizRequest req = new BizRequest(getTestUserContextAtYrd1111());
		req.setParameter(RoadField.GATE_ID.toString(), "TEST_APPT");
		req.setParameter(RoadField.STAGE_ID.toString(), "ingate");
		req.setParameter(RoadField.TVDTLS_TV_APPOINTMENT_NBR.toString(), tvaNbr[0]);
		BizResponse tranResponse = CrudDelegate.executeBizRequest(req, "rodCreateTruckTransactionsForTruckVisitAppointment");
		assertTrueResponseSuccess(tranResponse);


		sessionForYard1111().invokeRunnable(() -> {
			tva[0] = TruckVisitAppointment.hydrate(tva[0].getPrimaryKey());
			TruckVisitDetails tvdtls = TruckVisitDetails.findTruckVisitByTvApptNbr(tva[0].getApptNbr());
			assertNotNull(tvdtls);
			Set<TruckTransaction> trans = tvdtls.getActiveTransactions(TransactionClassEnum.DROPOFF);
			assertNotNull(trans);
			assertEquals(1, trans.size());
			for (TruckTransaction tran : trans) {
				// Expected values are the ones placed in the reefer value object by
				// getPvdFieldChanges; for example, observed temperature -8.0 there must come back
				// from getTranTempObserved as -8.0, and humidity 6.0 from getTranHumidityRequired.
				assertEquals("Reefer Hours is not updated in Transaction", Double.valueOf(8.0), tran.getTranReeferHours());
				assertEquals("Temperature Setting is not updated in Transaction", Double.valueOf(-10.0), tran.getTranTempSetting());
				assertEquals("Vent Setting is not updated in Transaction", Double.valueOf(4.0), tran.getTranVentSetting());
				assertEquals("Fault Code is not updated in Transaction", "MF1", tran.getTranReeferFaultCode());
				assertEquals("Fuel Level is not updated in Transaction", Double.valueOf(8.0), tran.getTranReeferFuelLevel());
				assertEquals("Return Temperature is not updated in Transaction", Double.valueOf(-8.0), tran.getTranTempObserved());
				assertEquals("Temperature required is not updated in Transaction", Double.valueOf(5.0), tran.getTranTempRequired());
				assertEquals("Vent required is not updated in Transaction", Double.valueOf(3.0), tran.getTranVentRequired());
				assertEquals("CO2 required is not updated in Transaction", Double.valueOf(1.0), tran.getTranCo2Required());
				assertEquals("O2 required is not updated in Transaction", Double.valueOf(2.0), tran.getTranO2Required());
				assertEquals("Humidity is not updated in Transaction", Double.valueOf(6.0), tran.getTranHumidityRequired());

			}
		}).throwIfError();

	}

	/**
	 * This Method verify that a Truck Visit appointment in USED state cannot be updated
	 */
	public void testVerifyGateAppointmentUsedStateWithUpdation() {
		// Forces a truck visit appointment into USED, then sends an update of GAPPT_TRUCK_ID
		// through the API; the test passes when the response carries any message.
		final String gkeyBase = getUniqueId("UASU", 7);
		final Long[] tvApptGkey = {null};
		final TruckVisitAppointment[] tva = {null};
		BizResponse response = createTruckVisitAppointmentViaApi(getTruckVisitApptFcs(null));
		Long tvaNbr = (Long) response.getReturnValue();

		sessionForYard1111().invokeRunnable(() -> {
			tva[0] = TruckVisitAppointment.findTruckVisitAppointment(tvaNbr);
			assert tva[0] != null : "Unfortunately TruckVisitAppointment with " + tvaNbr + " not found";
			// The state is set directly on the entity found by number, without going through a
			// gate use.
			tva[0].setTvapptState(AppointmentStateEnum.USED);
		});
		FieldChanges fcs = new FieldChanges();
		fcs.setFieldChange(RoadApptsField.GAPPT_TRUCK_ID, "TRK");
		response = updateAppointmentViaApi(true, tva[0].getTvapptGkey(), fcs);
		assertTrue("You should not update a Truck Visit appointment that is in USED state", !response.getMessages().isEmpty());

	}

	/**
	 * This Method verify that a Truck Visit appointment in USED state cannot be Deleted
	 */
	public void testVerifyTruckVisitAppointmentUsedStateWithDeletion() {
		// Forces a truck visit appointment into USED, then requests its deletion through
		// processCrud with one crud operation listing its gkey; the response must fail with
		// ERROR_TVA_APPOINTMENT_IN_USED_STATE_CANNOT_BE_DELETED.
		final String gkeyBase = getUniqueId("UASU", 7);
		final Long[] tvApptGkey = {null};
		final TruckVisitAppointment[] tva = {null};
		BizResponse response = createTruckVisitAppointmentViaApi(getTruckVisitApptFcs(null));
		Long tvaNbr = (Long) response.getReturnValue();

		sessionForYard1111().invokeRunnable(() -> {
			tva[0] = TruckVisitAppointment.findTruckVisitAppointment(tvaNbr);
			assert tva[0] != null : "Unfortunately TruckVisitAppointment with " + tvaNbr + " not found";
			tva[0].setTvapptState(AppointmentStateEnum.USED);
		});

		CrudOperation crudOperation = new CrudOperation(null, 3, "TruckVisitAppointment", null, new Serializable[]{tva[0].getTvapptGkey()});
		BizRequest request = new BizRequest(getTestUserContextAtYrd1111());
		request.addCrudOperation(crudOperation);
		assertResponseFailed(CrudDelegate.executeBizRequest(request, "processCrud"),
				RoadApptsPropertyKeys.ERROR_TVA_APPOINTMENT_IN_USED_STATE_CANNOT_BE_DELETED);
	}

	/**
	 * This Method verify that a Truck Visit appointment in USED/LATE state cannot be updated
	 */
	public void testVerifyGateAppointmentUsedLateStateWithUpdation() {
		// Same as the USED update test with state USEDLATE: the update of GAPPT_TRUCK_ID must
		// return at least one message.
		final String gkeyBase = getUniqueId("UASU", 7);
		final Long[] tvApptGkey = {null};
		final TruckVisitAppointment[] tva = {null};
		BizResponse response = createTruckVisitAppointmentViaApi(getTruckVisitApptFcs(null));
		Long tvaNbr = (Long) response.getReturnValue();
		sessionForYard1111().invokeRunnable(() -> {
			tva[0] = TruckVisitAppointment.findTruckVisitAppointment(tvaNbr);
			assert tva[0] != null : "Unfortunately TruckVisitAppointment with " + tvaNbr + " not found";
			tva[0].setTvapptState(AppointmentStateEnum.USEDLATE);
		});
		FieldChanges fcs = new FieldChanges();
		fcs.setFieldChange(RoadApptsField.GAPPT_TRUCK_ID, "TRK");
		response = updateAppointmentViaApi(true, tva[0].getTvapptGkey(), fcs);
		assertTrue("You should not update a Truck Visit appointment that is in USED/LATE state", !response.getMessages().isEmpty());
	}


	/**
	 * Test Name	:	testVerifyToPopulatePosOnTruckWithTVANbr
	 * Test Flow	:
	 * 1. Create two inbound export containers and a booking for a vessel visit.
	 * 2. Create a TVA with two RE gate appointments under the booking number, the first with Position on Truck 3
	 * and the second with Position on Truck 1.
	 * 3. Create the transactions from the TVA at the ingate stage.
	 * 4. Set the Position on Truck of the transactions to 1 for the first container and 3 for the second.
	 * 5. Create the transactions from the TVA at the ct_in stage.
	 * 6. Verify the transaction Position on Truck is 1 for the first container and 3 for the second.
	 */
	public void testVerifyToPopulatePosOnTruckWithTVANbr() {
		// Appointments ask for positions 3 and 1. The ingate transactions are then set to 1 and 3,
		// and after the ct_in stage they must still show 1 and 3, so the second stage keeps the
		// values stored on the transactions.
		final String ctrId1 = getUniqueId("CTR89", 5);
		final String ctrId2 = getUniqueId("CTR90", 5);
		final String bkgNbr = getUniqueId("BKG1", 5);
		final String cvId = getUniqueId("CV1", 5);
		final String gateConfigFile = "TestAppt_gateconfig.xml";
		final String gateName = "TEST_APPT";
		final Long[] tvaNbr = new Long[1];
		final UnitFacilityVisit[] ufv1 = {null};
		final UnitFacilityVisit[] ufv2 = {null};
		final TruckVisitAppointment[] tva = new TruckVisitAppointment[1];
		final GateAppointment[] gappt = new GateAppointment[2];
		final Serializable[] cvGkey = new Serializable[1];
		AppointmentTestData data = new AppointmentTestData();

		data.setRequestedDate(getDate(1, 9, 0, 0, 0).getTime());
		data.setTruckingCompany("Test");
		final Booking[] bkg = new Booking[2];
		sessionForYard1111().invokeRunnable(() -> {
			CarrierVisit cv = getVesselVisit(cvId);
			bkg[0] = getBooking(bkgNbr, cvId);
			assertNotNull("Booking is null ", bkg[0]);
			cvGkey[0] = cv.getCvGkey();
			// Both units are made S20_INBOUND with category EXPORT; only the first is set on its
			// gate appointment.
			ufv1[0] = data.makeUfv(ctrId1, UfvTransitStateEnum.S20_INBOUND, UnitCategoryEnum.EXPORT);
			ufv2[0] = data.makeUfv(ctrId2, UfvTransitStateEnum.S20_INBOUND, UnitCategoryEnum.EXPORT);
		}).throwIfError();


		sessionForYard1111().invokeRunnable(() -> {

			Booking booking = (Booking) _hibernateApi.load(Booking.class, bkg[0].getEqboGkey());

			gappt[0] = data.createGappt(0, ctrId1, TranSubTypeEnum.RE);
			gappt[0].setGapptUnit(ufv1[0].getUfvUnit());
			gappt[0].setGapptOrderNbr(bkg[0].getEqboNbr());
			// Both RE appointments carry the booking's number as their order number.
			gappt[0].setPositionOnTruck(3);

			gappt[1] = data.createGappt(0, ctrId2, TranSubTypeEnum.RE);
			gappt[1].setGapptOrderNbr(bkg[0].getEqboNbr());
			gappt[1].setPositionOnTruck(1);

			tva[0] = data.createTva();
			tvaNbr[0] = tva[0].getTvapptNbr();
			data.associateGateAppointments(tva[0], new GateAppointment[]{gappt[0], gappt[1]});
		}).throwIfError();


		sessionForYard1111().invoke(new CarinaPersistenceCallback() {
			@Override
			protected void doInTransaction() {
				final String xmlStr = loadFileAsStringFromClasspath(gateConfigFile);
				assert xmlStr != null;
				final GateConfiguration gateConfig = GateConfiguration.findOrCreateGateConfigById(gateName, xmlStr);
				assertNotNull("GateConfiguration not found", gateConfig);
				Gate.findOrCreateGateById(gateName, gateName, gateConfig);
			}
		});

		BizRequest req = new BizRequest(getTestUserContextAtYrd1111());
		req.setParameter(RoadField.GATE_ID.toString(), "TEST_APPT");
		req.setParameter(RoadField.STAGE_ID.toString(), "ingate");
		req.setParameter(RoadField.TVDTLS_TV_APPOINTMENT_NBR.toString(), tvaNbr[0]);
		BizResponse tranResponse = CrudDelegate.executeBizRequest(req, "rodCreateTruckTransactionsForTruckVisitAppointment");
		assertTrueResponseSuccess(tranResponse);

		sessionForYard1111().invokeRunnable(() -> {
			tva[0] = TruckVisitAppointment.hydrate(tva[0].getPrimaryKey());
			TruckVisitDetails tvdtls = TruckVisitDetails.findTruckVisitByTvApptNbr(tva[0].getApptNbr());
			assertNotNull(tvdtls);
			Set<TruckTransaction> trans = tvdtls.getActiveTransactions(TransactionClassEnum.DROPOFF);
			assertNotNull(trans);
			assertEquals(2, trans.size());

			// Each transaction is matched by container and given the reverse of its appointment's
			// position, so 3 becomes 1 and 1 becomes 3; each is then saved.
			for (TruckTransaction tran : trans) {
				if (tran.getTranUnit().getUnitId().equals(ctrId1)) {

					tran.setPositionOnTruck(1);
				}
				if (tran.getTranUnit().getUnitId().equals(ctrId2)) {
					tran.setPositionOnTruck(3);
				}
				HibernateApi.getInstance().save(tran);
			}
		}).throwIfError();

//		Ingate to ct_in
		final BizRequest stage2Req = new BizRequest(getTestUserContextAtYrd1111());
		stage2Req.setParameter(RoadField.GATE_ID.toString(), "TEST_APPT");
		stage2Req.setParameter(RoadField.STAGE_ID.toString(), "ct_in");
		stage2Req.setParameter(RoadField.TVDTLS_TV_APPOINTMENT_NBR.toString(), tvaNbr[0]);
		BizResponse response = CrudDelegate.executeBizRequest(stage2Req, "rodCreateTruckTransactionsForTruckVisitAppointment");
		assertTrueResponseSuccess(response);

		sessionForYard1111().invokeRunnable(() -> {
			tva[0] = TruckVisitAppointment.hydrate(tva[0].getPrimaryKey());
			TruckVisitDetails tvdtls = TruckVisitDetails.findTruckVisitByTvApptNbr(tva[0].getApptNbr());
			assertNotNull(tvdtls);
			Set<TruckTransaction> trans = tvdtls.getActiveTransactions(TransactionClassEnum.DROPOFF);
			assertNotNull(trans);
			assertEquals(2, trans.size());
			for (TruckTransaction tran : trans) {
				if (tran.getTranUnit().getUnitId().equals(ctrId1)) {
					// getPositionOnTruck is compared through toString, so position 1 must print as
					// 1.
					assertEquals("Transaction Position Truck is not updated for " + ctrId1, "1", tran.getPositionOnTruck().toString());
				}
				if (tran.getTranUnit().getUnitId().equals(ctrId2)) {
					assertEquals("Transaction Position Truck is not updated for " + ctrId2, "3", tran.getPositionOnTruck().toString());
				}
			}
		}).throwIfError();

	}

	/**
	 * Test Name	:	testVerifyToPopulateImportReleaseNbrWithTVAppNbr
	 * Test Flow	:
	 *	1.Import container 1 is created in the yard with a BL number on its goods.
	 *	2.Import container 2 is created in the yard without a BL number and with a Group on its routing.
	 *	3.Create a TVA with DI gate appointments for these two containers.
	 *	4.Create the pickup transactions from the TVA at the Outgate stage.
	 *	5. Verify the Transaction Import release Nbr is the BL number for container 1.
	 *	6. Verify the Transaction Import release Nbr is the Group ID for container 2.
	 */
	public void testVerifyToPopulateImportReleaseNbrWithTVAppNbr() {

		// The reference number is set on the truck visit appointment and also passed as
		// TVDTLS_TV_APPOINTMENT_EXTERNAL_REF with the appointment number.
		final String ctrId1 = getUniqueId("CTWU91", 5);
		final String ctrId2 = getUniqueId("CTWU92", 5);
		final String blNbr = getUniqueId("BL1", 2);
		final String grpId = getUniqueId("GRP", 2);
		final Long[] tvaNbr = new Long[1];
		final String tvaRefNbr = getUniqueId("REF12", 2);
		final UnitFacilityVisit[] ufv1 = {null};
		final UnitFacilityVisit[] ufv2 = {null};
		final TruckVisitAppointment[] tva = new TruckVisitAppointment[1];
		AppointmentTestData data = new AppointmentTestData();
		data.setRequestedDate(getDate(1, 9, 0, 0, 0).getTime());
		data.setTruckingCompany("Test");
		sessionForYard1111().invokeRunnable(() -> {

			LineOperator line = LineOperator.findOrCreateLineOperator("NIKLINE");
			assertNotNull(line);
			EquipType eqtype = EquipType.findOrCreateEquipType("4200");
			assertNotNull(eqtype);
			Group group = Group.findOrCreateGroup(grpId);

			ufv1[0] = data.makeUfv(ctrId1, UfvTransitStateEnum.S40_YARD, UnitCategoryEnum.IMPORT);
			ufv1[0].getUfvUnit().getUnitGoods();
			// The first unit's goods get the BL number; the second's goods BL is cleared to null
			// and its routing gets the group, leaving the group as its only source for a release
			// number.
			ufv1[0].updateGoodsBl(blNbr);

			ufv2[0] = data.makeUfv(ctrId2, UfvTransitStateEnum.S40_YARD, UnitCategoryEnum.IMPORT);
			ufv2[0].updateGoodsBl(null);
			ufv2[0].getUfvUnit().getUnitRouting().setRtgGroup(group);
		}).throwIfError();

		sessionForYard1111().invokeRunnable(() -> {
			GateAppointment gappt1 = data.createGappt(0, ctrId1, TranSubTypeEnum.DI);
			gappt1.setGapptUnit(ufv1[0].getUfvUnit());
			GateAppointment gappt2 = data.createGappt(0, ctrId2, TranSubTypeEnum.DI);
			tva[0] = data.createTva();
			tva[0].setTvapptReferenceNbr(tvaRefNbr);
			tvaNbr[0] = tva[0].getTvapptNbr();
			data.associateGateAppointments(tva[0], new GateAppointment[]{gappt1, gappt2});
		}).throwIfError();

		BizRequest req = new BizRequest(getTestUserContextAtYrd1111());
		req.setParameter(RoadField.GATE_ID.toString(), "TV_APPT_GATE");
		req.setParameter(RoadField.STAGE_ID.toString(), "Outgate");
		req.setParameter(RoadField.TVDTLS_TV_APPOINTMENT_NBR.toString(), tvaNbr[0]);
		req.setParameter(RoadField.TVDTLS_TV_APPOINTMENT_EXTERNAL_REF.toString(), tvaRefNbr);
		BizResponse response = CrudDelegate.executeBizRequest(req, "rodCreateTruckTransactionsForTruckVisitAppointment");
		assertTrueResponseSuccess(response);

		sessionForYard1111().invokeRunnable(() -> {
			tva[0] = TruckVisitAppointment.hydrate(tva[0].getPrimaryKey());
			TruckVisitDetails tvdtls = TruckVisitDetails.findTruckVisitByTvApptNbr(tva[0].getApptNbr());
			assertNotNull(tvdtls);
			Set<TruckTransaction> trans = tvdtls.getActiveTransactions(TransactionClassEnum.PICKUP);
			assertNotNull(trans);
			assertEquals(2, trans.size());
			// The first container's transaction must hold the BL number and the second's the group
			// id.
			for (TruckTransaction tran : trans) {
				if (tran.getTranUnit().getUnitId().equals(ctrId1)) {
					assertEquals("Transaction Import release Nbr is not updated with BL Nbr", blNbr, tran.getTranImportReleaseNbr());
				}
				if (tran.getTranUnit().getUnitId().equals(ctrId2)) {
					assertEquals("Transaction Import release Nbr is not updated with Group ID", grpId, tran.getTranImportReleaseNbr());
				}
			}
		}).throwIfError();


	}

  /**
   * Builds preadvise field changes for an FCL RI unit of type 23R1, with the reefer readings and
   * requirements in a nested value object. It runs in a yard session to look up the 23R1 gkey,
   * which is read directly, so the type must already exist, as testPopulateReeferPropertiesOnTVA
   * arranges before calling it.
   */
  private FieldChanges getPvdFieldChanges() {
    final FieldChanges fcs = new FieldChanges();
    sessionForYard1111().invokeRunnable(() -> {
      EquipType eqType = EquipType.findEquipType("23R1");
      fcs.setFieldChange(UnitField.UNIT_FREIGHT_KIND, FreightKindEnum.FCL);
      fcs.setFieldChange(UnitField.UNIT_PRIMARY_EQTYPE, eqType.getEqtypGkey());
      fcs.setFieldChange(RoadField.TRAN_SUB_TYPE, TranSubTypeEnum.RI);
      // The reefer values go in a ValueObject stored under T_TRAN_REEFER_VAO, not as top-level
      // field changes; these are the numbers the reefer test asserts on the transaction.
      ValueObject reeferVao = new ValueObject(RoadBizMetafield.T_TRAN_REEFER_VAO.getFieldId());
      reeferVao.setFieldValue(RoadField.TRAN_REEFER_HOURS, 8.0d);
      reeferVao.setFieldValue(RoadField.TRAN_TEMP_SETTING, -10.0d);
      reeferVao.setFieldValue(RoadField.TRAN_VENT_SETTING, 4.0d);
      reeferVao.setFieldValue(RoadField.TRAN_VENT_UNIT, VentUnitEnum.PERCENTAGE);
      reeferVao.setFieldValue(RoadField.TRAN_REEFER_FAULT_CODE, "MF1");
      reeferVao.setFieldValue(RoadField.TRAN_REEFER_FUEL_LEVEL, 8.0d);
      reeferVao.setFieldValue(RoadField.TRAN_TEMP_OBSERVED, -8.0d);
      reeferVao.setFieldValue(RoadField.TRAN_TEMP_REQUIRED, 5.0d);
      reeferVao.setFieldValue(RoadField.TRAN_VENT_REQUIRED, 3.0d);
      reeferVao.setFieldValue(RoadField.TRAN_CO2_REQUIRED, 1.0d);
      reeferVao.setFieldValue(RoadField.TRAN_O2_REQUIRED, 2.0d);
      reeferVao.setFieldValue(RoadField.TRAN_HUMIDITY_REQUIRED, 6.0d);
      fcs.setFieldChange(RoadBizMetafield.T_TRAN_REEFER_VAO, reeferVao);
    }).throwIfError();
    return fcs;
  }

  /**
   * Turns APPT_TIME_ON_TV_ATTACH on at complex scope and attaches a PUM gate appointment to a
   * truck visit appointment. It then backdates both requested times beyond the purge window, runs
   * the purge, and expects neither appointment to be found by number; the saved setting is written
   * back at the end.
   */
  public void testPurgeTruckVisitAppointmentWithoutFacility() {
    final Serializable[] gApptNbr = new Serializable[1];
    final Serializable[] tvApptNbr = new Serializable[1];
    final Serializable[] gateApptGkey = new Serializable[1];
    final Serializable[] tvApptGkey = new Serializable[1];
    final Serializable[] originalSettingValue = new Serializable[1];
    sessionForCpx11().invokeRunnable(() -> {
      // The current value is saved as a Boolean in a Serializable holder so it can be put back
      // afterwards.
      if (!RoadConfig.APPT_TIME_ON_TV_ATTACH.isOn(ContextHelper.getThreadUserContext())) {
        originalSettingValue[0] = false;
      } else {
        originalSettingValue[0] = true;
      }
      ConfigProvider cp = (ConfigProvider) Roastery.getBean("configProvider");
      cp.persistConfigSetting(getTestUserContextAtCpx11(), RoadConfig.APPT_TIME_ON_TV_ATTACH, true,
                              ArgoScope.COMPLEX, getCpx11().getCpxGkey());
    }).throwIfError();
    gateApptGkey[0] = createGateAppointment(getGateApptFcs(TruckerFriendlyTranSubTypeEnum.PUM, getDate(3, 14, 30,0,0).getTime()));
    tvApptGkey[0] = createTruckVisitAppointment(getTruckVisitApptFcs(null));
    assertNotNull(tvApptGkey);
    sessionForYard1111().invokeRunnable(() -> {
      GateAppointment gappt1 = (GateAppointment) _hibernateApi.load(GateAppointment.class, gateApptGkey[0]);
      gApptNbr[0] = gappt1.getApptNbr();
      TruckVisitAppointment tva = (TruckVisitAppointment) _hibernateApi.load(TruckVisitAppointment.class, tvApptGkey[0]);
      tvApptNbr[0] = tva.getApptNbr();
      try {
        tva.associateGateAppointments(new GateAppointment[]{gappt1}, GateClientTypeEnum.CLERK, null);
      }
      catch (BizViolation inBizViolation) {
        failOnException("", inBizViolation);
      }
    }).throwIfError();

    // The backdate is now minus PURGE_GATE_APPOINTMENTS plus 2 days at 86400000 ms a day; for a
    // value of 7 that is 9 × 86400000 = 777,600,000 ms before now.
    UserContext uc = getTestUserContextAtYrd1111();
    // Backdate the appointments past the purge window (86400000 ms per day)
    final Date newDate = new Date(new Date().getTime() - (86400000L * (ArgoConfig.PURGE_GATE_APPOINTMENTS.getValue(uc) + 2L)));
    sessionForYard1111().invoke(new CarinaPersistenceCallback() {
      @Override
      protected void doInTransaction() {
        Timestamp timeStamp = new Timestamp(newDate.getTime());
        // requested_time is written directly into the road_truck_visit_appt and
        // road_gate_appointment columns by gkey.
        updateTimeStampColumn("road_truck_visit_appt", "requested_time", tvApptGkey[0], timeStamp);
        updateTimeStampColumn("road_gate_appointment", "requested_time", gateApptGkey[0], timeStamp);
      }
    });
    // After the purge, both appointments must be gone when searched by the numbers saved before.
    invokePurgeBean();
    sessionForYard1111().invokeRunnable(() -> {
      GateAppointment gappt = GateAppointment.findGateAppointment((Long) gApptNbr[0]);
      assertNull(gappt);
      TruckVisitAppointment tva = TruckVisitAppointment.findTruckVisitAppointment((Long) tvApptNbr[0]);
      assertNull(tva);
    }).throwIfError();
    sessionForCpx11().invokeRunnable(() -> {
      ConfigProvider cp = (ConfigProvider) Roastery.getBean("configProvider");
      cp.persistConfigSetting(getTestUserContextAtCpx11(), RoadConfig.APPT_TIME_ON_TV_ATTACH, originalSettingValue[0],
                              ArgoScope.COMPLEX, getCpx11().getCpxGkey());
    }).throwIfError();
  }

  /**
   * Same purge flow for a truck visit appointment carrying license 123456789012346, with archiving
   * before purge also switched on. After the purge, an archive record whose original gkey is the
   * purged truck visit appointment's must exist. Both settings are written back at the end.
   */
  public void testPurgeTruckVisitApptForLicenseNbr() {
    final Serializable[] gApptNbr = new Serializable[1];
    final Serializable[] tvApptNbr = new Serializable[1];
    final Serializable[] gateApptGkey = new Serializable[1];
    final Serializable[] tvApptGkey = new Serializable[1];
    // Element 0 keeps the APPT_TIME_ON_TV_ATTACH value and element 1 the
    // ARCHIVE_GATE_APPOINTMENTS_PRIOR_TO_PURGE value.
    final Serializable[] originalSettingValue = new Serializable[2];
    sessionForCpx11().invokeRunnable(() -> {
      if (!RoadConfig.APPT_TIME_ON_TV_ATTACH.isOn(ContextHelper.getThreadUserContext())) {
        originalSettingValue[0] = false;
      } else {
        originalSettingValue[0] = true;
      }


      if (!ArgoConfig.ARCHIVE_GATE_APPOINTMENTS_PRIOR_TO_PURGE.isOn(ContextHelper.getThreadUserContext())) {
        originalSettingValue[1] = false;
      } else {
        originalSettingValue[1] = true;
      }

      ConfigProvider cp = (ConfigProvider) Roastery.getBean("configProvider");
      cp.persistConfigSetting(getTestUserContextAtCpx11(), RoadConfig.APPT_TIME_ON_TV_ATTACH, true,
                              ArgoScope.COMPLEX, getCpx11().getCpxGkey());
      // Archiving before purge is set through setSetting, and a truck with license 123456789012346
      // is created in the same session.
      setSetting(ArgoConfig.ARCHIVE_GATE_APPOINTMENTS_PRIOR_TO_PURGE, Boolean.TRUE);
      Truck.findOrCreate("123456789012346", "T16", null, null, false);
    }).throwIfError();
    gateApptGkey[0] = createGateAppointment(getGateApptFcs(TruckerFriendlyTranSubTypeEnum.PUM, getDate(3, 14, 30, 0, 0).getTime()));
    final FieldChanges fcs = getTruckVisitApptFcs(null);
    fcs.setFieldChange(RoadApptsField.TVAPPT_TRUCK_LICENSE_NBR, "123456789012346");
    tvApptGkey[0] = createTruckVisitAppointment(fcs);
    assertNotNull(tvApptGkey);
    sessionForYard1111().invokeRunnable(() -> {
      GateAppointment gappt1 = (GateAppointment) _hibernateApi.load(GateAppointment.class, gateApptGkey[0]);
      gApptNbr[0] = gappt1.getApptNbr();
      TruckVisitAppointment tva = (TruckVisitAppointment) _hibernateApi.load(TruckVisitAppointment.class, tvApptGkey[0]);
      tvApptNbr[0] = tva.getApptNbr();
      try {
        tva.associateGateAppointments(new GateAppointment[]{gappt1}, GateClientTypeEnum.CLERK, null);
      }
      catch (BizViolation inBizViolation) {
        failOnException("", inBizViolation);
      }
    }).throwIfError();

    // The same backdating as the previous test: purge window plus two days before now.
    UserContext uc = getTestUserContextAtYrd1111();
    // Backdate the appointments past the purge window (86400000 ms per day)
    final Date newDate = new Date(new Date().getTime() - (86400000L * (ArgoConfig.PURGE_GATE_APPOINTMENTS.getValue(uc) + 2L)));
    sessionForYard1111().invoke(new CarinaPersistenceCallback() {
      @Override
      protected void doInTransaction() {
        Timestamp timeStamp = new Timestamp(newDate.getTime());
        updateTimeStampColumn("road_truck_visit_appt", "requested_time", tvApptGkey[0], timeStamp);
        updateTimeStampColumn("road_gate_appointment", "requested_time", gateApptGkey[0], timeStamp);
      }
    });
    invokePurgeBean();
    sessionForYard1111().invokeRunnable(() -> {
      GateAppointment gappt = GateAppointment.findGateAppointment((Long) gApptNbr[0]);
      assertNull(gappt);
      TruckVisitAppointment tva = TruckVisitAppointment.findTruckVisitAppointment((Long) tvApptNbr[0]);
      assertNull(tva);
    }).throwIfError();
    // The archive is queried by AR_TVAPPT_ORIGINAL_GKEY equal to the purged truck visit
    // appointment's gkey, and at least one row must match.
    sessionForYard1111().invokeRunnable(() -> {
      DomainQuery dq = QueryUtils.createDomainQuery("ArchiveTruckVisitAppointment")
                                 .addDqPredicate(PredicateFactory.eq(RoadArchiveApptsField.AR_TVAPPT_ORIGINAL_GKEY, tvApptGkey[0]));
      List<ArchiveTruckVisitAppointment> result = HibernateApi.getInstance().findEntitiesByDomainQuery(dq);
      assertTrue(!result.isEmpty());
    }).throwIfError();
    sessionForCpx11().invokeRunnable(() -> {
      ConfigProvider cp = (ConfigProvider) Roastery.getBean("configProvider");
      cp.persistConfigSetting(getTestUserContextAtCpx11(), RoadConfig.APPT_TIME_ON_TV_ATTACH, originalSettingValue[0],
                              ArgoScope.COMPLEX, getCpx11().getCpxGkey());
      setSetting(ArgoConfig.ARCHIVE_GATE_APPOINTMENTS_PRIOR_TO_PURGE, originalSettingValue[1]);
    }).throwIfError();
  }

  /**
   * The 15-digit license 123456789012345 is stored on create and must come back unchanged from
   * getTruckLicenseNbr.
   */
  public void testCreateTruckVisitAppt(){
    final Serializable[] tvApptGkey = new Serializable[1];
    FieldChanges changes = getTruckVisitApptFcs(null);
    changes.setFieldChange(RoadApptsField.TVAPPT_TRUCK_LICENSE_NBR, "123456789012345");
    tvApptGkey[0]  = createTruckVisitAppointment(changes);
    sessionForYard1111().invoke(new CarinaPersistenceCallback() {
      @Override
      protected void doInTransaction() {
        TruckVisitAppointment tvAppt = (TruckVisitAppointment) _hibernateApi.load(TruckVisitAppointment.class, tvApptGkey[0]);
        tvAppt.getTvapptNbr();
        assertEquals("License should be equal", "123456789012345", tvAppt.getTruckLicenseNbr());
      }
    });
  }

  private static final String MLP_AUTOGATE = "MLP_AUTOGATE";
}
