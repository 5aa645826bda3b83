/*
 * Runs individual preadvise gate tasks against yard 1111 and checks their verdicts. Each test
 * fetches a task bean from Roastery by name and builds an IUnitBean with
 * PreadviseParms.createPreadviseUnitBean from a FieldChanges set for the gate and stage. It then
 * calls execute inside a CarinaPersistenceCallback and checks the MessageCollector returned by
 * sessionForYard1111().invoke, either for one error key or for success. Most tests pair a rejected
 * case with an accepted one and change a single input or reference record in between. Setup, runs
 * and changes happen in separate invoke calls, so keys pass between them in one-element final
 * arrays and entities are loaded again by key.
 */
package com.talbero.road.business.preadvise;

import com.talbero.argo.ArgoBizMetafield;
import com.talbero.argo.ArgoPropertyKeys;
import com.talbero.argo.ArgoRefField;
import com.talbero.argo.ContextHelper;
import com.talbero.argo.business.api.ArgoUtils;
import com.talbero.argo.business.atoms.BookingUsageEnum;
import com.talbero.argo.business.atoms.CarrierVisitPhaseEnum;
import com.talbero.argo.business.atoms.DataSourceEnum;
import com.talbero.argo.business.atoms.EquipClassEnum;
import com.talbero.argo.business.atoms.FreightKindEnum;
import com.talbero.argo.business.model.CarrierVisit;
import com.talbero.argo.business.model.LinePortRule;
import com.talbero.argo.business.reference.Commodity;
import com.talbero.argo.business.reference.Container;
import com.talbero.argo.business.reference.EquipPrefix;
import com.talbero.argo.business.reference.EquipType;
import com.talbero.argo.business.reference.LineOperator;
import com.talbero.argo.business.reference.RoutingPoint;
import com.talbero.argo.business.reference.SerialRangeSet;
import com.talbero.framework.business.Roastery;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.persistence.hibernate.CarinaPersistenceCallback;
import com.talbero.framework.portal.CrudDelegate;
import com.talbero.framework.portal.FieldChanges;
import com.talbero.framework.util.BizViolation;
import com.talbero.framework.util.ValueHolder;
import com.talbero.framework.util.message.MessageCollector;
import com.talbero.inventory.InventoryBizMetafield;
import com.talbero.inventory.InventoryPropertyKeys;
import com.talbero.inventory.business.api.UnitField;
import com.talbero.inventory.business.atoms.UfvTransitStateEnum;
import com.talbero.inventory.business.imdg.Hazards;
import com.talbero.inventory.business.imdg.ImdgClass;
import com.talbero.inventory.business.units.Unit;
import com.talbero.inventory.business.units.UnitFacilityVisit;
import com.talbero.orders.OrdersBizMetafield;
import com.talbero.orders.OrdersField;
import com.talbero.orders.OrdersPropertyKeys;
import com.talbero.orders.business.atoms.OwnedLeasedEnum;
import com.talbero.orders.business.eqorders.Booking;
import com.talbero.orders.business.eqorders.EquipmentOrderItem;
import com.talbero.orders.business.eqorders.EquipmentReceiveOrder;
import com.talbero.orders.business.eqorders.RailOrder;
import com.talbero.road.RoadField;
import com.talbero.road.RoadPropertyKeys;
import com.talbero.road.business.adaptor.appointment.CreateContainerPreadvisedVisit;
import com.talbero.road.business.adaptor.carrier.RejectCarrierVisitBeforeBeginReceive;
import com.talbero.road.business.adaptor.carrier.RejectCarrierVisitLineNotAllowed;
import com.talbero.road.business.adaptor.carrier.RejectCarrierVisitNotProvided;
import com.talbero.road.business.adaptor.carrier.RejectCarrierVisitPastCutoff;
import com.talbero.road.business.adaptor.carrier.RejectCarrierVisitPhaseDeparted;
import com.talbero.road.business.adaptor.carrier.RejectDischargePointNotInRotation;
import com.talbero.road.business.adaptor.carrier.RejectDischargePointNotProvided;
import com.talbero.road.business.adaptor.carrier.RejectObCvVesselLocked;
import com.talbero.road.business.adaptor.container.RejectContainerCannotBeUsedByLine;
import com.talbero.road.business.adaptor.container.RejectContainerInYard;
import com.talbero.road.business.adaptor.container.RejectContainerNotAllowedForPort;
import com.talbero.road.business.adaptor.container.RejectContainerNotFound;
import com.talbero.road.business.adaptor.container.RejectContainerRequired;
import com.talbero.road.business.adaptor.container.RejectContainerSeal1Required;
import com.talbero.road.business.adaptor.container.RejectContainerSeal2Required;
import com.talbero.road.business.adaptor.container.RejectContainerSeal3Required;
import com.talbero.road.business.adaptor.container.RejectContainerSeal4Required;
import com.talbero.road.business.adaptor.goods.RejectCommodityDryCargoInReefer;
import com.talbero.road.business.adaptor.goods.RejectCommodityForEmpty;
import com.talbero.road.business.adaptor.goods.RejectCommodityHazRequired;
import com.talbero.road.business.adaptor.goods.RejectCommodityTempOutOfRange;
import com.talbero.road.business.adaptor.goods.RejectCommodityTempRequired;
import com.talbero.road.business.adaptor.goods.RejectCommodityVentIncorrect;
import com.talbero.road.business.adaptor.goods.RejectCommodityVentRequired;
import com.talbero.road.business.adaptor.order.CreateOrderItemIfUnknown;
import com.talbero.road.business.adaptor.order.RejectFreightKindNotMatchingBooking;
import com.talbero.road.business.adaptor.order.RejectIfBookingNotUsed;
import com.talbero.road.business.adaptor.order.RejectIfBookingRequired;
import com.talbero.road.business.adaptor.order.RejectIfERORequired;
import com.talbero.road.business.adaptor.order.RejectOrderForLeasedOnly;
import com.talbero.road.business.adaptor.order.RejectOrderForOwnedOnly;
import com.talbero.road.business.adaptor.order.RejectOrderItemQtyExceededPreadviceIncluded;
import com.talbero.road.business.adaptor.order.RejectOrderItemSerialRangeNotMatched;
import com.talbero.road.business.adaptor.order.RejectOrderNotFound;
import com.talbero.road.business.adaptor.preadvise.CreateOrderIfUnknown;
import com.talbero.road.business.adaptor.truckingcompany.RejectTruckingCompanyUnknown;
import com.talbero.road.business.atoms.TranSubTypeEnum;
import com.talbero.road.business.model.TruckingCompany;
import com.talbero.road.business.workflow.IUnitBean;
import com.talbero.road.business.workflow.PreadviseParms;
import com.talbero.vessel.VesselPropertyKeys;
import com.talbero.vessel.business.schedule.VesselVisitDetails;
import com.talbero.vessel.business.schedule.VesselVisitLine;

import java.io.Serializable;

import junit.framework.Test;
import junit.framework.TestCase;
import junit.framework.TestSuite;

/**
 * Tests share no fields of their own, only reference data that inherited helpers find or create,
 * such as the line from getMatLineOperator. Several tests change line flags such as
 * LINEOP_BKG_ADHOC, LINEOP_BKG_USAGE and LINEOP_ROLL_LATE_CTR. Tests that depend on one of these
 * flags set it explicitly in their own setup transaction rather than relying on the value another
 * test may have left behind.
 */
public class ConfigGatePreadviseTasksSaTestSuite extends GatePreadviseBaseTestCase {

    /**
     * Passes the test name straight to the base class constructor; the TestSuite built in suite()
     * creates one instance per test method through this constructor.
     */
    public ConfigGatePreadviseTasksSaTestSuite(String inS) {
        super(inS);
    }

    /**
     * Builds a JUnit 3 suite by reflection over this class, taking each public no-argument method
     * whose name begins with test as a separate case.
     */
    public static Test suite() {
        return new TestSuite(ConfigGatePreadviseTasksSaTestSuite.class);
    }

    /**
     * Adds nothing to the base class setup; every test prepares and purges its own data in its
     * body.
     */
    @Override
    protected void setUp() throws Exception {
        super.setUp();
    }

    /**
     * Checks the trucking company task both ways: a bean with no trucking company must be
     * rejected, and a bean naming a company created in the same transaction must pass.
     */
    public void testRejectIfTruckingCompanyUnknown()   {

        // The bean is fetched before any session is opened and reused by both callbacks; declaring
        // it final lets the anonymous classes refer to it.
        final RejectTruckingCompanyUnknown trkcUnknown = (RejectTruckingCompanyUnknown)Roastery.getBean("rejectTruckingCompanyUnknown");
        // First case: the FieldChanges are empty, so the bean carries no trucking company key at
        // all. A rejection is expected to show up as GATE__TRUCKING_COMPANY_UNKNOWN in the
        // collector, not as a thrown BizViolation.
        MessageCollector mc = sessionForYard1111().invoke(
                new CarinaPersistenceCallback() {
                    protected void doInTransaction() {
                        try {
                            FieldChanges fcs = new FieldChanges();
                            IUnitBean preadviseTran = PreadviseParms.createPreadviseUnitBean(fcs,getGate(),"PADVSTAGE1", TranSubTypeEnum.RE);
                            trkcUnknown.execute(preadviseTran);
                        } catch (BizViolation inBizViolation) {
                            // failOnException comes from the base class and is reached only when
                            // execute throws a BizViolation; a thrown violation is treated as a
                            // test error, separate from the rejection message checked afterwards.
                            failOnException("", inBizViolation);
                        }
                    }
                });

        assertResponseFailed(mc, RoadPropertyKeys.GATE__TRUCKING_COMPANY_UNKNOWN);


        // Second case: a company is created inside the same transaction and its key set as
        // UNIT_RTG_TRUCKING_COMPANY, so the bean names an existing company and the response is
        // expected to hold no error.
        MessageCollector successMc = sessionForYard1111().invoke(
                new CarinaPersistenceCallback() {
                    protected void doInTransaction() {
                        try {
                            TruckingCompany trkc = createTruckingCompany("PreTrkc");

                            FieldChanges fcs = new FieldChanges();
                            fcs.setFieldChange(UnitField.UNIT_RTG_TRUCKING_COMPANY, trkc.getBzuGkey());
                            IUnitBean preadviseTran = PreadviseParms.createPreadviseUnitBean(fcs,getGate(),"PADVSTAGE1", TranSubTypeEnum.RE);
                            trkcUnknown.execute(preadviseTran);
                        } catch (BizViolation inBizViolation) {
                            failOnException("", inBizViolation);
                        }
                    }
                });
        assertTrueResponseSuccess(successMc);


    }




    /**
     * Checks only the rejected case of the container-not-found task; this test never creates a
     * container with the id it uses.
     */
    public void testRejectContainerNotFound() {

        // Declared final so the callback below can read it; the bean carries nothing but this id.
        final String ctrId = "CTRNF12345";

        MessageCollector mc = sessionForYard1111().invoke(
                new CarinaPersistenceCallback() {
                    protected void doInTransaction() {
                        FieldChanges fcs = new FieldChanges();
                        fcs.setFieldChange(UnitField.UNIT_PRIMARY_EQ_ID_FULL,ctrId);
                        IUnitBean preadviseTran = PreadviseParms.createPreadviseUnitBean(fcs,getGate(),"PADVSTAGE1", TranSubTypeEnum.RE);
                        // Here the bean is looked up inside the transaction, and execute is called
                        // without a try block around it.
                        RejectContainerNotFound ctrNotFound = (RejectContainerNotFound)Roastery.getBean("rejectContainerNotFound");
                        ctrNotFound.execute(preadviseTran);
                    }
                });

        assertResponseFailed(mc, RoadPropertyKeys.GATE__CTR_NOT_FOUND);
    }

    /**
     * Checks only the rejected case of the container-required task.
     */
    public void testRejectContainerRequired()   {

        MessageCollector mc = sessionForYard1111().invoke(
                new CarinaPersistenceCallback() {
                    protected void doInTransaction() {
                        try {
                            // An empty FieldChanges gives a bean with no container id, which is
                            // expected to produce GATE__CTR_REQUIRED.
                            FieldChanges fcs = new FieldChanges();
                            IUnitBean preadviseTran = PreadviseParms.createPreadviseUnitBean(fcs,getGate(),"PADVSTAGE1", TranSubTypeEnum.RE);
                            RejectContainerRequired ctrRequired= (RejectContainerRequired)Roastery.getBean("rejectContainerRequired");
                            ctrRequired.execute(preadviseTran);
                        } catch (BizViolation inBizViolation) {
                            failOnException("", inBizViolation);
                        }
                    }
                });

        assertResponseFailed(mc, RoadPropertyKeys.GATE__CTR_REQUIRED);
    }

    /**
     * Checks order creation for a booking number that has no booking. The first run has ad-hoc
     * bookings off for the line and is rejected; the second has them on and is accepted. Both runs
     * use the same number, line and a freshly created vessel visit.
     */
    public void testCreateOrderIfUnknown() {

        final String bkgNbr = "COIU";
        final String vvId = "VPRE";
        // One-element arrays let the anonymous callbacks, which may capture only final locals,
        // hand the line and visit keys back to later transactions.
        final Serializable[] lineGkey  = new Serializable[1];
        final Serializable[] cvGkey  = new Serializable[1];

           sessionForYard1111().invoke(
                   new CarinaPersistenceCallback() {
                       protected void doInTransaction() {
                           LineOperator line = getMatLineOperator();
                           lineGkey[0] = (Serializable) line.getBzuGkey();
                           // Turning ad-hoc bookings off for the line in this setup transaction is
                           // what makes the first run fail; the third transaction reads the flag
                           // back with assertFalse before relying on it.
                           line.setFieldValue(ArgoBizMetafield.LINEOP_BKG_ADHOC, Boolean.FALSE);
                           CarrierVisit cv = createTestVesselVisit(vvId,getMatLineOperator().getBzuId());
                           cvGkey[0] = (Serializable) cv.getCvGkey();
                       }
                   });

        // Removes any booking with this number, line and visit left from an earlier run, so the
        // failing run below starts with no booking for that number; when the lookup returns null
        // there is nothing to delete.
        sessionForYard1111().invoke(
                new CarinaPersistenceCallback() {
                    protected void doInTransaction() {
                        try {
                            // The visit is looked up by id in the thread's facility, matching the
                            // visit created in the previous transaction with the same vvId.
                            Booking bkg = Booking.findBookingByUniquenessCriteria(bkgNbr,getMatLineOperator(),
                                CarrierVisit.findVesselVisit(ContextHelper.getThreadFacility(), vvId));
                            if( bkg != null ) {
                                _hibernateApi.delete(bkg, true);
                            }
                        } catch (BizViolation inBizViolation) {
                            failOnException("", inBizViolation);
                        }
                    }
                });

        MessageCollector mc = sessionForYard1111().invoke(
                new CarinaPersistenceCallback() {
                    protected void doInTransaction() {
                        try {
                            // The line is loaded again by key in this new transaction instead of
                            // reusing the object from setup, because only the key crosses the
                            // transaction boundary.
                            LineOperator line = (LineOperator)_hibernateApi.load(LineOperator.class, lineGkey[0]);
                            assertFalse(line.getLineopBkgAdhoc().booleanValue());

                            // The order is named only by number through TRAN_EQO_NBR, together
                            // with line, outbound visit, FCL freight kind and two discharge
                            // points. With ad-hoc creation off, the expected result is
                            // ERRKEY__PREADVISE_NO_AD_HOC_BOOKING_CREATION_ALLOWED.
                            FieldChanges fcs = new FieldChanges();
                            fcs.setFieldChange(RoadField.TRAN_EQO_NBR, bkgNbr);
                            fcs.setFieldChange(UnitField.UNIT_LINE_OPERATOR, lineGkey[0]);
                            fcs.setFieldChange(UnitField.UNIT_DECLARED_OB_CV, cvGkey[0]);
                            fcs.setFieldChange(UnitField.UNIT_FREIGHT_KIND, FreightKindEnum.FCL);
                            fcs.setFieldChange(UnitField.UNIT_RTG_POD1,getRoutingPoint1().getPointGkey());
                            fcs.setFieldChange(UnitField.UNIT_RTG_POD2,getRoutingPoint3().getPointGkey());
                            IUnitBean preadviseTran = PreadviseParms.createPreadviseUnitBean(fcs,getGate(),"PADVSTAGE1", TranSubTypeEnum.RE);
                            CreateOrderIfUnknown ctrNotFound = (CreateOrderIfUnknown)Roastery.getBean("createOrderIfUnknownForPreadvise");
                            ctrNotFound.execute(preadviseTran);
                        } catch (BizViolation inBizViolation) {
                            failOnException("", inBizViolation);
                        }
                    }
                });
        assertResponseFailed(mc, OrdersPropertyKeys.ERRKEY__PREADVISE_NO_AD_HOC_BOOKING_CREATION_ALLOWED);

        // Switches ad-hoc bookings on for the same line in a transaction of its own; this is the
        // only change between the rejected run and the accepted run.
        sessionForYard1111().invoke(
                new CarinaPersistenceCallback() {
                    protected void doInTransaction() {
                        LineOperator line = (LineOperator)_hibernateApi.load(LineOperator.class, lineGkey[0]);
                        line.setFieldValue(ArgoBizMetafield.LINEOP_BKG_ADHOC, Boolean.TRUE);
                    }
                });

        // Same field values as the rejected run, rebuilt in a new FieldChanges; with the flag now
        // on, the response must carry no error.
        mc = sessionForYard1111().invoke( new CarinaPersistenceCallback() {
                    protected void doInTransaction() {
                        try {
                            FieldChanges fcs = new FieldChanges();
                            fcs.setFieldChange(RoadField.TRAN_EQO_NBR, bkgNbr);
                            fcs.setFieldChange(UnitField.UNIT_LINE_OPERATOR, lineGkey[0]);
                            fcs.setFieldChange(UnitField.UNIT_DECLARED_OB_CV, cvGkey[0]);
                            fcs.setFieldChange(UnitField.UNIT_FREIGHT_KIND, FreightKindEnum.FCL);
                            fcs.setFieldChange(UnitField.UNIT_RTG_POD1,getRoutingPoint1().getPointGkey());
                            fcs.setFieldChange(UnitField.UNIT_RTG_POD2,getRoutingPoint3().getPointGkey());
                            IUnitBean preadviseTran = PreadviseParms.createPreadviseUnitBean(fcs,getGate(),"PADVSTAGE1", TranSubTypeEnum.RE);
                            CreateOrderIfUnknown orderUnknown = (CreateOrderIfUnknown)Roastery.getBean("createOrderIfUnknownForPreadvise");
                            orderUnknown.execute(preadviseTran);
                        } catch (BizViolation inBizViolation) {
                            failOnException("", inBizViolation);
                        }
                    }
                });
        assertTrueResponseSuccess(mc);
    }

    /**
     * Repeats testCreateOrderIfUnknown for a train visit. The visit comes from
     * findOrCreateTrainVisit on getFcy111(), leftovers are removed as a RailOrder looked up by
     * number and line, and the bean is built for stage PADVRAILSTAGE instead of PADVSTAGE1. The
     * bean name and the expected error key are the same as in the vessel test.
     */
    public void testCreateOrderIfUnknownForRail() {

        final String roNbr = "ROIU";
        final String tvId = "RORE";
        final Serializable[] lineGkey  = new Serializable[1];
        final Serializable[] cvGkey  = new Serializable[1];

           sessionForYard1111().invoke(
                   new CarinaPersistenceCallback() {
                       protected void doInTransaction() {
                           LineOperator line = getMatLineOperator();
                           lineGkey[0] = (Serializable) line.getBzuGkey();
                           line.setFieldValue(ArgoBizMetafield.LINEOP_BKG_ADHOC, Boolean.FALSE);
                           // findOrCreateTrainVisit returns the existing train visit on a rerun,
                           // so the same visit key is reused across runs.
                           CarrierVisit cv = CarrierVisit.findOrCreateTrainVisit(getFcy111(), tvId);
                           cvGkey[0] = (Serializable) cv.getCvGkey();
                       }
                   });

        sessionForYard1111().invoke(
                new CarinaPersistenceCallback() {
                    protected void doInTransaction() {
                        try {
                            // RailOrder lookup uses only number and line, with no visit, unlike
                            // the booking lookup in the vessel version of this test.
                            RailOrder ro = RailOrder.findRailOrderByUniquenessCriteria(roNbr, getMatLineOperator());
                            if( ro != null ) {
                                _hibernateApi.delete(ro, true);
                            }
                        } catch (BizViolation inBizViolation) {
                            failOnException("", inBizViolation);
                        }
                    }
                });

        MessageCollector mc = sessionForYard1111().invoke(
                new CarinaPersistenceCallback() {
                    protected void doInTransaction() {
                        try {
                            LineOperator line = (LineOperator)_hibernateApi.load(LineOperator.class, lineGkey[0]);
                            assertFalse(line.getLineopBkgAdhoc().booleanValue());

                            FieldChanges fcs = new FieldChanges();
                            fcs.setFieldChange(RoadField.TRAN_EQO_NBR, roNbr);
                            fcs.setFieldChange(UnitField.UNIT_LINE_OPERATOR, lineGkey[0]);
                            fcs.setFieldChange(UnitField.UNIT_DECLARED_OB_CV, cvGkey[0]);
                            fcs.setFieldChange(UnitField.UNIT_FREIGHT_KIND, FreightKindEnum.FCL);
                            fcs.setFieldChange(UnitField.UNIT_RTG_POD1,getRoutingPoint1().getPointGkey());
                            fcs.setFieldChange(UnitField.UNIT_RTG_POD2,getRoutingPoint3().getPointGkey());
                            // The rail stage is the one difference from the vessel test's bean;
                            // all field values match it.
                            IUnitBean preadviseTran = PreadviseParms.createPreadviseUnitBean(fcs,getGate(),"PADVRAILSTAGE", TranSubTypeEnum.RE);
                            CreateOrderIfUnknown ctrNotFound = (CreateOrderIfUnknown)Roastery.getBean("createOrderIfUnknownForPreadvise");
                            ctrNotFound.execute(preadviseTran);
                        } catch (BizViolation inBizViolation) {
                            failOnException("", inBizViolation);
                        }
                    }
                });
        assertResponseFailed(mc, OrdersPropertyKeys.ERRKEY__PREADVISE_NO_AD_HOC_BOOKING_CREATION_ALLOWED);

        // Turns ad-hoc creation on for the line between the rejected run and the accepted run, as
        // in the vessel test.
        sessionForYard1111().invoke(
                new CarinaPersistenceCallback() {
                    protected void doInTransaction() {
                        LineOperator line = (LineOperator)_hibernateApi.load(LineOperator.class, lineGkey[0]);
                        line.setFieldValue(ArgoBizMetafield.LINEOP_BKG_ADHOC, Boolean.TRUE);
                    }
                });

        mc = sessionForYard1111().invoke( new CarinaPersistenceCallback() {
                    protected void doInTransaction() {
                        try {
                            FieldChanges fcs = new FieldChanges();
                            fcs.setFieldChange(RoadField.TRAN_EQO_NBR, roNbr);
                            fcs.setFieldChange(UnitField.UNIT_LINE_OPERATOR, lineGkey[0]);
                            fcs.setFieldChange(UnitField.UNIT_DECLARED_OB_CV, cvGkey[0]);
                            fcs.setFieldChange(UnitField.UNIT_FREIGHT_KIND, FreightKindEnum.FCL);
                            fcs.setFieldChange(UnitField.UNIT_RTG_POD1,getRoutingPoint1().getPointGkey());
                            fcs.setFieldChange(UnitField.UNIT_RTG_POD2,getRoutingPoint3().getPointGkey());
                            IUnitBean preadviseTran = PreadviseParms.createPreadviseUnitBean(fcs,getGate(),"PADVRAILSTAGE", TranSubTypeEnum.RE);
                            CreateOrderIfUnknown orderUnknown = (CreateOrderIfUnknown)Roastery.getBean("createOrderIfUnknownForPreadvise");
                            orderUnknown.execute(preadviseTran);
                        } catch (BizViolation inBizViolation) {
                            failOnException("", inBizViolation);
                        }
                    }
                });
        assertTrueResponseSuccess(mc);
    }




    /**
     * Checks order item creation on a booking that already exists. With ad-hoc bookings off, the
     * task reports success but leaves the bean without an order item; with them on, it runs
     * without error.
     */
    public void testCreateOrderItemIfUnknown () {

        final String bkgNbr = "BKGORITM";
        final String lineId = "MAT";
        final String vvId = "VPIT";
        final String eqTypeId = "2000";

        final Serializable[] lineGkey  = new Serializable[1];
        final Serializable[] cvGkey  = new Serializable[1];


        // Setup creates the booking for this number, line and visit up front with FCL, so only the
        // order item is missing when the task runs.
        sessionForYard1111().invoke(
                new CarinaPersistenceCallback() {
                    protected void doInTransaction() {
                        LineOperator line = getMatLineOperator();
                        lineGkey[0] = (Serializable) line.getBzuGkey();
                        line.setFieldValue(ArgoBizMetafield.LINEOP_BKG_ADHOC, Boolean.FALSE);
                        CarrierVisit cv = createTestVesselVisit(vvId,"MAT");
                        cvGkey[0] = (Serializable) cv.getCvGkey();

                        try {
                            // The last routing argument is null here, while the container tests
                            // pass getRoutingPoint2() in the same position.
                            Booking.findOrCreateBooking(bkgNbr, line, cv, FreightKindEnum.FCL,
                                    cv.getCvFacility().getFcyRoutingPoint(), getRoutingPoint3(), null);

                        } catch (BizViolation inBizViolation) {
                            failOnException("", inBizViolation);
                        }
                    }
                });

        // The first bean is built in a session opened directly rather than inside invoke. It is
        // held in a final local, so the test can still read it after the task's transaction has
        // finished.
        startHibernateAtYard1111();

        final EquipType eqType = EquipType.findOrCreateEquipType(eqTypeId);


        FieldChanges fcs = new FieldChanges();
        // This test names the booking through UNIT_DEPARTURE_ORDER_NBR rather than TRAN_EQO_NBR,
        // and sets no freight kind; the equipment type key identifies which item is meant.
        fcs.setFieldChange(UnitField.UNIT_DEPARTURE_ORDER_NBR, bkgNbr);
        fcs.setFieldChange(UnitField.UNIT_LINE_OPERATOR, lineGkey[0]);
        fcs.setFieldChange(UnitField.UNIT_DECLARED_OB_CV, cvGkey[0]);
        fcs.setFieldChange(UnitField.UNIT_PRIMARY_EQTYPE, eqType.getEqtypGkey());

        final IUnitBean preadviseTran = PreadviseParms.createPreadviseUnitBean(fcs, getGate(), "PADVSTAGE1", TranSubTypeEnum.RE);
        endHibernate();

        MessageCollector mc = sessionForYard1111().invoke(
                new CarinaPersistenceCallback() {
                    protected void doInTransaction() {
                        try {
                            CreateOrderItemIfUnknown orderItemUnknown = (CreateOrderItemIfUnknown)Roastery.getBean("createOrderItemIfUnknown");
                            orderItemUnknown.execute(preadviseTran);
                        } catch (BizViolation inBizViolation) {
                            failOnException("", inBizViolation);
                        }
                    }
                });
        // A success response alone does not prove the flag was honoured, so the next line also
        // checks that the bean still has no order item after execute.
        assertTrueResponseSuccess(mc);
        assertNull("adhoc not allowed still task created order item", preadviseTran.getTranEqoItem());

        // Ad-hoc bookings are turned on in a separate transaction before the second run.
        sessionForYard1111().invoke(
            new CarinaPersistenceCallback() {
                protected void doInTransaction() {
                    LineOperator line = (LineOperator)_hibernateApi.load(LineOperator.class, lineGkey[0]);
                    line.setFieldValue(ArgoBizMetafield.LINEOP_BKG_ADHOC, Boolean.TRUE);
                }
            });

        // The second run builds a new FieldChanges and bean inside the transaction instead of
        // reusing the first bean; only success is asserted, and no order item check follows.
        mc = sessionForYard1111().invoke(
            new CarinaPersistenceCallback() {
                protected void doInTransaction() {
                    try {
                        EquipType equipType = EquipType.findOrCreateEquipType(eqTypeId);

                        FieldChanges fieldChanges = new FieldChanges();

                        fieldChanges.setFieldChange(UnitField.UNIT_DEPARTURE_ORDER_NBR, bkgNbr);
                        fieldChanges.setFieldChange(UnitField.UNIT_LINE_OPERATOR, lineGkey[0]);
                        fieldChanges.setFieldChange(UnitField.UNIT_DECLARED_OB_CV, cvGkey[0]);
                        fieldChanges.setFieldChange(UnitField.UNIT_PRIMARY_EQTYPE, equipType.getEqtypGkey());

                        final IUnitBean pdvTran = PreadviseParms.createPreadviseUnitBean(fieldChanges, getGate(), "PADVSTAGE1", TranSubTypeEnum.RE);

                        CreateOrderItemIfUnknown orderItemUnknown = (CreateOrderItemIfUnknown) Roastery.getBean("createOrderItemIfUnknown");
                        orderItemUnknown.execute(pdvTran);
                    } catch (BizViolation inBizViolation) {
                        failOnException("", inBizViolation);
                    }
                }
            });
        assertTrueResponseSuccess(mc);
    }


    /**
     * Checks that a container visit can be preadvised against a known booking when the test
     * supplies the order item directly on the bean.
     */
    public void testCreateContainerPreadvisedVisit() {

        final String ctrId = "TPRC1122334";
        final String bkgNbr = "BKGPRCTR";
        final String lineId = "MAT";
        final String vvId = "VPPC";
        final String eqTypeId = "2000";

        // Purges any units with this equipment id first, so a unit from an earlier run cannot take
        // part in the preadvise.
        sessionForYard1111().invoke(
                new CarinaPersistenceCallback() {
                    protected void doInTransaction() {
                        purgeUnitsByEqId(ctrId);
                    }
                });

        final Serializable[] lineGkey  = new Serializable[1];
        final Serializable[] cvGkey  = new Serializable[1];
        final Serializable[] bkgGkey  = new Serializable[1];
        final Serializable[] eqboiGkey  = new Serializable[1];

        sessionForYard1111().invoke(
                new CarinaPersistenceCallback() {
                    protected void doInTransaction() {
                        // The equipment type must exist before the order item that refers to it is
                        // created.
                        EquipType eqType = EquipType.findOrCreateEquipType(eqTypeId);

                        LineOperator line = getMatLineOperator();
                        lineGkey[0] = (Serializable) line.getBzuGkey();
                        line.setFieldValue(ArgoBizMetafield.LINEOP_BKG_ADHOC, Boolean.FALSE);
                        CarrierVisit cv = createTestVesselVisit(vvId,"MAT");
                        cvGkey[0] = (Serializable) cv.getCvGkey();

                        try {
                            Booking bkg = Booking.findOrCreateBooking(bkgNbr, line, cv, FreightKindEnum.FCL,
                                    cv.getCvFacility().getFcyRoutingPoint(), getRoutingPoint3(), getRoutingPoint2());
                            // getEqboGkey gives the booking key that is later passed as TRAN_EQO.
                            bkgGkey[0] = (Serializable) bkg.getEqboGkey();

                            // Creates an order item for quantity 99 of the equipment type on the
                            // booking; its key is kept so the item can be loaded and placed on the
                            // bean.
                            EquipmentOrderItem eqoi = EquipmentOrderItem.findOrCreateOrderItem(bkg, Long.valueOf(99), eqType);
                            eqboiGkey[0] = (Serializable) eqoi.getEqboiGkey();
                        } catch (BizViolation inBizViolation) {
                            failOnException("", inBizViolation);
                        }
                    }
                });

        MessageCollector mc = sessionForYard1111().invoke(
                new CarinaPersistenceCallback() {
                    protected void doInTransaction() {
                        try {
                            // Booking and item are loaded again by key in this transaction instead
                            // of reusing the objects from setup.
                            Booking bkg = (Booking)_hibernateApi.load(Booking.class,bkgGkey[0]);
                            EquipmentOrderItem eqoi = (EquipmentOrderItem)_hibernateApi.load(EquipmentOrderItem.class, eqboiGkey[0]);
                            EquipType eqType = EquipType.findOrCreateEquipType(eqTypeId);
                            FieldChanges fcs = new FieldChanges();
                            fcs.setFieldChange(UnitField.UNIT_PRIMARY_EQ_ID_FULL,ctrId);
                            fcs.setFieldChange(RoadField.TRAN_EQO, bkgGkey[0]);
                            fcs.setFieldChange(UnitField.UNIT_LINE_OPERATOR, lineGkey[0]);
                            fcs.setFieldChange(UnitField.UNIT_DECLARED_OB_CV, cvGkey[0]);
                            fcs.setFieldChange(UnitField.UNIT_FREIGHT_KIND, FreightKindEnum.FCL);
                            fcs.setFieldChange(UnitField.UNIT_PRIMARY_EQTYPE, eqType.getEqtypGkey());
                            // POD1, POD2 and POL are copied from the booking's own routing points,
                            // so the routing on the bean matches the booking exactly.
                            fcs.setFieldChange(UnitField.UNIT_RTG_POD1, bkg.getEqoPod1().getPointGkey());
                            fcs.setFieldChange(UnitField.UNIT_RTG_POD2, bkg.getEqoPod2().getPointGkey());
                            fcs.setFieldChange(UnitField.UNIT_RTG_POL,bkg.getEqoPol().getPointGkey());

                            final IUnitBean preadviseTran = PreadviseParms.createPreadviseUnitBean(fcs,
                                    getGate(),"PADVSTAGE1", TranSubTypeEnum.RE);
                            // The order item is set on the bean after createPreadviseUnitBean, so
                            // the task receives the item object itself alongside the booking key.
                            preadviseTran.setTranEqoItem(eqoi);

                            CreateContainerPreadvisedVisit preadviseTask =(CreateContainerPreadvisedVisit)
                                    Roastery.getBean("createContainerPreadvisedVisit");
                            preadviseTask.execute(preadviseTran);
                        } catch (BizViolation inBizViolation) {
                            failOnException("", inBizViolation);
                        }
                    }
                });
        assertTrueResponseSuccess(mc);


    }


    /**
     * Like testCreateContainerPreadvisedVisit, but the container already exists with the line as
     * its equipment operator and a trucking company is supplied. After the run, the test checks
     * that the company reached the unit's routing.
     */
    public void testCreateContainerPreadvisedVisitWithCtrAndBkgKnown ()   {
        final String ctrId = "TPCR1159334";
        final String bkgNbr = "BGRPCR";
        final String lineId = "MAT";
        final String vvId = "VCPP";
        final String eqTypeId = "2000";

        sessionForYard1111().invoke(
                new CarinaPersistenceCallback() {
                    protected void doInTransaction() {
                        purgeUnitsByEqId(ctrId);
                    }
                });

        final Serializable[] lineGkey  = new Serializable[1];
        final Serializable[] cvGkey  = new Serializable[1];
        final Serializable[] bkgGkey  = new Serializable[1];
        final Serializable[] eqboiGkey  = new Serializable[1];

        sessionForYard1111().invoke(
                new CarinaPersistenceCallback() {
                    protected void doInTransaction() {
                        EquipType eqType = EquipType.findOrCreateEquipType(eqTypeId);

                        LineOperator line = getMatLineOperator();
                        lineGkey[0] = (Serializable)line.getBzuGkey();
                        line.setFieldValue(ArgoBizMetafield.LINEOP_BKG_ADHOC,Boolean.FALSE);

                        // The container is created before the preadvise and its operator set to
                        // the line's key, so the task finds a known container owned by the booked
                        // line.
                        Container ctr = findOrCreateTestCtr(ctrId, eqTypeId);
                        assert ctr != null;
                        ctr.setFieldValue(ArgoBizMetafield.EQUIPMENT_OPERATOR,lineGkey[0]);

                        CarrierVisit cv = createTestVesselVisit(vvId,lineId);
                        cvGkey[0] = (Serializable) cv.getCvGkey();
                        try {
                            Booking bkg = Booking.findOrCreateBooking(bkgNbr, line, cv, FreightKindEnum.FCL,
                                cv.getCvFacility().getFcyRoutingPoint(), getRoutingPoint3(), getRoutingPoint2());
                            bkgGkey[0] = (Serializable)bkg.getEqboGkey();
                            EquipmentOrderItem eqoi = EquipmentOrderItem.findOrCreateOrderItem(bkg,Long.valueOf(99), eqType);
                            eqboiGkey[0] = (Serializable)eqoi.getEqboiGkey();
                        } catch (BizViolation inBizViolation) {
                            failOnException("", inBizViolation);
                        }
                    }
                });

        MessageCollector mc = sessionForYard1111().invoke(
                new CarinaPersistenceCallback() {
                    protected void doInTransaction() {
                        try {
                            Booking bkg = (Booking)_hibernateApi.load(Booking.class,bkgGkey[0]);
                            EquipmentOrderItem eqoi = (EquipmentOrderItem)_hibernateApi.load(EquipmentOrderItem.class, eqboiGkey[0]);
                            EquipType eqType = EquipType.findOrCreateEquipType(eqTypeId);

                            FieldChanges fcs = new FieldChanges();
                            fcs.setFieldChange(UnitField.UNIT_PRIMARY_EQ_ID_FULL,ctrId);
                            fcs.setFieldChange(RoadField.TRAN_EQO, bkgGkey[0]);
                            fcs.setFieldChange(UnitField.UNIT_LINE_OPERATOR, lineGkey[0]);
                            fcs.setFieldChange(UnitField.UNIT_DECLARED_OB_CV, cvGkey[0]);
                            fcs.setFieldChange(UnitField.UNIT_FREIGHT_KIND, FreightKindEnum.FCL);
                            fcs.setFieldChange(UnitField.UNIT_PRIMARY_EQTYPE, eqType.getEqtypGkey());
                            fcs.setFieldChange(UnitField.UNIT_RTG_POD1, bkg.getEqoPod1().getPointGkey());
                            fcs.setFieldChange(UnitField.UNIT_RTG_POD2, bkg.getEqoPod2().getPointGkey());
                            fcs.setFieldChange(UnitField.UNIT_RTG_POL,bkg.getEqoPol().getPointGkey());
                            // The trucking company is created inside this transaction and its key
                            // placed on the routing; it is compared by id after execute.
                            final TruckingCompany trkc = createTruckingCompany("CtrTrkc");
                            fcs.setFieldChange(UnitField.UNIT_RTG_TRUCKING_COMPANY, trkc.getBzuGkey());


                             IUnitBean preadviseTran = PreadviseParms.createPreadviseUnitBean(fcs,
                                     getGate(),"PADVSTAGE1", TranSubTypeEnum.RE);
                            preadviseTran.setTranEqoItem(eqoi);
                            CreateContainerPreadvisedVisit preadviseTask =(CreateContainerPreadvisedVisit)
                                    Roastery.getBean("createContainerPreadvisedVisit");
                            preadviseTask.execute(preadviseTran);

                            // reloadUfvById looks up the facility visit for the container id. The
                            // trucking company comparison runs only when a visit is found, and
                            // then it reads the company through unit, routing and company id.
                            UnitFacilityVisit ufv = reloadUfvById(ctrId);
                            if(ufv != null) {
                                Unit unit = ufv.getUfvUnit();
                                assertTrue("Trucking co not applied to Unit", trkc.getBzuId().equals(unit.getUnitRouting().getRtgTruckingCompany().getBzuId()));
                            }
                        } catch (BizViolation inBizViolation) {
                            failOnException("", inBizViolation);
                        }
                    }
                });
        assertTrueResponseSuccess(mc);


    }



    /**
     * Runs the order task, the order item task and the container visit task in sequence on one
     * bean. The booking has no order item yet, and ad-hoc bookings are on for the line.
     */
    public void testCreateContainerPreadvisedVisitWithBkgKnown() {

        final String ctrId = "TPCR1933411";
        final String bkgNbr = "BGKNCR";
        final String lineId = "MAT";
        final String vvId = "VCKN";
        final String eqTypeId = "2000";

        // Units and the booking are purged in two separate transactions before setup, so neither
        // is left over from an earlier run.
        sessionForYard1111().invoke(
                new CarinaPersistenceCallback() {
                    protected void doInTransaction() {
                        purgeUnitsByEqId(ctrId);
                     }
                });
        sessionForYard1111().invoke(
                new CarinaPersistenceCallback() {
                    protected void doInTransaction() {
                        purgeBooking(bkgNbr);
                     }
                });

        final Serializable[] lineGkey  = new Serializable[1];
        final Serializable[] cvGkey  = new Serializable[1];
        final Serializable[] bkGkey  = new Serializable[1];

        sessionForYard1111().invoke(
                new CarinaPersistenceCallback() {
                    protected void doInTransaction() {

                        LineOperator line = getMatLineOperator();
                        lineGkey[0] = (Serializable)line.getBzuGkey();
                        // Ad-hoc bookings are on for the line here, unlike in the other container
                        // tests that create their own order item.
                        line.setFieldValue(ArgoBizMetafield.LINEOP_BKG_ADHOC,Boolean.TRUE);

                        Container ctr = findOrCreateTestCtr(ctrId, eqTypeId);
                        assertNotNull(ctr);
                        ctr.setFieldValue(ArgoBizMetafield.EQUIPMENT_OPERATOR,lineGkey[0]);

                        CarrierVisit cv = createTestVesselVisit(vvId,lineId);
                        cvGkey[0] = (Serializable)cv.getCvGkey();
                        try {
                            Booking bkg = Booking.findOrCreateBooking(bkgNbr, line, cv, FreightKindEnum.FCL,
                                cv.getCvFacility().getFcyRoutingPoint(), getRoutingPoint3(), getRoutingPoint2());
                            // Only the booking key is kept and no order item is created, so the
                            // bean reaches the tasks without an item.
                            bkGkey[0] = (Serializable)bkg.getPrimaryKey();
                        } catch (BizViolation inBizViolation) {
                            failOnException("", inBizViolation);
                        }
                    }
                });

        MessageCollector mc = sessionForYard1111().invoke(
                new CarinaPersistenceCallback() {
                    protected void doInTransaction() {
                        try {
                        EquipType eqType = EquipType.findOrCreateEquipType(eqTypeId);

                        FieldChanges fcs = new FieldChanges();
                        fcs.setFieldChange(UnitField.UNIT_PRIMARY_EQ_ID_FULL,ctrId);
                        fcs.setFieldChange(RoadField.TRAN_EQO, bkGkey[0]);
                        fcs.setFieldChange(UnitField.UNIT_LINE_OPERATOR, lineGkey[0]);
                        fcs.setFieldChange(UnitField.UNIT_DECLARED_OB_CV, cvGkey[0]);
                        fcs.setFieldChange(UnitField.UNIT_FREIGHT_KIND, FreightKindEnum.FCL);
                        fcs.setFieldChange(UnitField.UNIT_PRIMARY_EQTYPE, eqType.getEqtypGkey());
                        // No routing points are set on this bean, unlike the two previous
                        // container tests; the booking key, line, visit, freight kind and
                        // equipment type are the only order data.
                        final IUnitBean preadviseTran = PreadviseParms.createPreadviseUnitBean(fcs,
                                getGate(),"PADVSTAGE1", TranSubTypeEnum.RE);

                        CreateContainerPreadvisedVisit preadviseTask =(CreateContainerPreadvisedVisit)
                                Roastery.getBean("createContainerPreadvisedVisit");
                        CreateOrderIfUnknown orderIfUnknown =(CreateOrderIfUnknown) Roastery.getBean("createOrderIfUnknownForPreadvise");
                        CreateOrderItemIfUnknown orderItemIfUnknown =(CreateOrderItemIfUnknown) Roastery.getBean("createOrderItemIfUnknown");
                        // The three tasks run in this order within one transaction on the same
                        // bean: order, then order item, then container visit.
                        orderIfUnknown.execute(preadviseTran);
                        orderItemIfUnknown.execute(preadviseTran);
                        preadviseTask.execute(preadviseTran);
                        } catch (BizViolation inBizViolation) {
                            failOnException("", inBizViolation);
                        }
                    }
                });
        assertTrueResponseSuccess(mc);
    }

    /**
     * Preadvises a container against a booking using a second line that is not the booking's line
     * but is added to the vessel visit, and expects success.
     */
    public void testCreateContainerPreadvisedVisitWithBkgUniqueByNbrAndLine() {

        final String ctrId = "TPCR1933499";
        final String bkgNbr = "BGKGCNCR";
        final String lineId = "MAT";
        final String vvId = "VCKN";
        final String eqTypeId = "2000";

        sessionForYard1111().invoke(
                new CarinaPersistenceCallback() {
                    protected void doInTransaction() {
                        purgeUnitsByEqId(ctrId);
                     }
                });
        sessionForYard1111().invoke(
                new CarinaPersistenceCallback() {
                    protected void doInTransaction() {
                        purgeBooking(bkgNbr);
                     }
                });

        final Serializable[] bkgLineGkey  = new Serializable[1];
        final Serializable[] padvLineGkey  = new Serializable[1];
        final Serializable[] cvGkey  = new Serializable[1];
        final Serializable[] bkgGkey  = new Serializable[1];

        MessageCollector mc = sessionForYard1111().invoke(
                new CarinaPersistenceCallback() {
                    protected void doInTransaction() {
                        EquipType eqType = EquipType.findOrCreateEquipType(eqTypeId);

                        LineOperator line = getMatLineOperator();
                        // Two lines are involved: the booking belongs to the test line with ad-hoc
                        // off, while PADVLINE, with ad-hoc on, is the line the preadvise will
                        // name.
                        bkgLineGkey[0] = (Serializable)line.getBzuGkey();
                        line.setFieldValue(ArgoBizMetafield.LINEOP_BKG_ADHOC,Boolean.FALSE);

                        LineOperator padvLine = getLineOperator("PADVLINE");
                        padvLineGkey[0] = (Serializable)padvLine.getBzuGkey();
                        padvLine.setFieldValue(ArgoBizMetafield.LINEOP_BKG_ADHOC,Boolean.TRUE); // for padv

                        Container ctr = findOrCreateTestCtr(ctrId, eqTypeId);
                        assert ctr != null;
                        // The container's operator is the booking's line, not the line used for
                        // the preadvise.
                        ctr.setFieldValue(ArgoBizMetafield.EQUIPMENT_OPERATOR,bkgLineGkey[0]);

                        CarrierVisit cv = createTestVesselVisit(vvId,lineId);
                        cvGkey[0] = (Serializable)cv.getCvGkey();

                        // Adds PADVLINE to the lines of the vessel visit through its
                        // VesselVisitDetails, so the visit lists both lines.
                        VesselVisitDetails vvd = VesselVisitDetails.resolveVvdFromCv(cv);
                        VesselVisitLine.findOrCreate(vvd, padvLine);

                        try {
                            Booking bkg = Booking.findOrCreateBooking(bkgNbr, line, cv, FreightKindEnum.FCL,
                                cv.getCvFacility().getFcyRoutingPoint(), getRoutingPoint3(), getRoutingPoint2());
                            // The booking gets an item for 99 of the equipment type, so no item
                            // task is run later in this test.
                            EquipmentOrderItem.findOrCreateOrderItem(bkg,Long.valueOf(99), eqType);
                            bkgGkey[0] = (Serializable)bkg.getPrimaryKey();
                        } catch (BizViolation inBizViolation) {
                            failOnException("", inBizViolation);
                        }
                    }
                });
        // The setup collector is checked too, so a setup failure shows up here instead of
        // surfacing as a confusing preadvise failure.
        assertTrueResponseSuccess(mc);

        // Preadvise against the booking with a line other than the booking's line
        mc = sessionForYard1111().invoke(
                new CarinaPersistenceCallback() {
                    protected void doInTransaction() {
                        try {
                        EquipType eqType = EquipType.findOrCreateEquipType(eqTypeId);

                        FieldChanges fcs = new FieldChanges();
                        fcs.setFieldChange(UnitField.UNIT_PRIMARY_EQ_ID_FULL,ctrId);
                        fcs.setFieldChange(RoadField.TRAN_EQO, bkgGkey[0]);
                        fcs.setFieldChange(UnitField.UNIT_LINE_OPERATOR, padvLineGkey[0]);
                        fcs.setFieldChange(UnitField.UNIT_DECLARED_OB_CV, cvGkey[0]);
                        fcs.setFieldChange(UnitField.UNIT_FREIGHT_KIND, FreightKindEnum.FCL);
                        fcs.setFieldChange(UnitField.UNIT_PRIMARY_EQTYPE, eqType.getEqtypGkey());
                        // Routing is set explicitly rather than copied from the booking: POD1 is
                        // point 2, POD2 point 3 and POL point 1. The booking was built with the
                        // facility's routing point, point 3 and point 2 as its routing arguments.
                        fcs.setFieldChange(UnitField.UNIT_RTG_POD1, getRoutingPoint2().getPointGkey());
                        fcs.setFieldChange(UnitField.UNIT_RTG_POD2, getRoutingPoint3().getPointGkey());
                        fcs.setFieldChange(UnitField.UNIT_RTG_POL,getRoutingPoint1().getPointGkey());
                        final IUnitBean preadviseTran = PreadviseParms.createPreadviseUnitBean(fcs,
                                getGate(),"PADVSTAGE1", TranSubTypeEnum.RE);

                        CreateContainerPreadvisedVisit preadviseTask =(CreateContainerPreadvisedVisit)
                                Roastery.getBean("createContainerPreadvisedVisit");
                        // Only the order task and the container visit task run here; there is no
                        // order item task because the booking already holds the item.
                        CreateOrderIfUnknown orderIfUnknown =(CreateOrderIfUnknown) Roastery.getBean("createOrderIfUnknownForPreadvise");
                        orderIfUnknown.execute(preadviseTran);
                        preadviseTask.execute(preadviseTran);
                        } catch (BizViolation inBizViolation) {
                            failOnException("", inBizViolation);
                        }
                    }
                });
        assertTrueResponseSuccess(mc);
    }

    /**
     * Checks the container-line task: the container's operator differs from the preadvised line in
     * the first run and equals it in the second.
     */
    public void testRejectContainerCannotBeUsedByLine()  {
        final String ctrId ="CRCL1239876";
        final String eqTypeId = "2000";

        sessionForYard1111().invoke(
                new CarinaPersistenceCallback() {
                    protected void doInTransaction() {
                        purgeUnitsByEqId(ctrId);
                     }
                });

        final Serializable[] lineGkey  = new Serializable[1];
        final Serializable[] nonMatLineGkey  = new Serializable[1];
        final Serializable[] trkcGkey  = new Serializable[1];

        sessionForYard1111().invoke(
                new CarinaPersistenceCallback() {
                    protected void doInTransaction() {
                        LineOperator line = getMatLineOperator();
                        lineGkey[0] = (Serializable)line.getBzuGkey();

                        // Provides a second line, NONMAT, which serves as the container's operator
                        // in the rejected run.
                        LineOperator nonMatLine = getLineOperator("NONMAT");
                        nonMatLineGkey[0] = (Serializable)nonMatLine.getBzuGkey();

                        Container ctr = findOrCreateTestCtr(ctrId, eqTypeId);
                        assert ctr != null;
                        ctr.setFieldValue(ArgoBizMetafield.EQUIPMENT_OPERATOR,nonMatLineGkey[0]);

                        // A trucking company is created once here, and its key is put on both
                        // beans below.
                        final TruckingCompany trkc = createTruckingCompany("CtrTrkc");
                        trkcGkey[0] = (Serializable)trkc.getBzuGkey();

                    }
                });

        MessageCollector mc = sessionForYard1111().invoke(
                new CarinaPersistenceCallback() {
                    protected void doInTransaction() {

                        FieldChanges fcs = new FieldChanges();
                        fcs.setFieldChange(UnitField.UNIT_PRIMARY_EQ_ID_FULL,ctrId);
                        fcs.setFieldChange(UnitField.UNIT_LINE_OPERATOR, lineGkey[0]);
                        // The bean's EQUIPMENT_OPERATOR holds the same non-matching line as the
                        // stored container, while UNIT_LINE_OPERATOR is the test line. The
                        // expected key comes from InventoryPropertyKeys, not from the road keys.
                        fcs.setFieldChange(ArgoBizMetafield.EQUIPMENT_OPERATOR,nonMatLineGkey[0]);

                        fcs.setFieldChange(UnitField.UNIT_RTG_TRUCKING_COMPANY,trkcGkey[0]);

                        final IUnitBean preadviseTran = PreadviseParms.createPreadviseUnitBean(fcs,
                                getGate(),"PADVSTAGE1", TranSubTypeEnum.RE);

                        RejectContainerCannotBeUsedByLine ctrCannotBeUsedByLine =(RejectContainerCannotBeUsedByLine)
                                Roastery.getBean("rejectContainerCannotBeUsedByLine");
                        ctrCannotBeUsedByLine.execute(preadviseTran);
                    }
                });
        assertResponseFailed(mc, InventoryPropertyKeys.POOL__USER_UNAUTHORIZED);

        // Between the two runs, the stored container's operator is changed to the preadvised line
        // in a transaction of its own.
        sessionForYard1111().invoke(
                new CarinaPersistenceCallback() {
                    protected void doInTransaction() {
                        Container ctr = findOrCreateTestCtr(ctrId, eqTypeId);
                        assert ctr != null;
                        ctr.setFieldValue(ArgoBizMetafield.EQUIPMENT_OPERATOR,lineGkey[0]);

                    }
                });

        mc = sessionForYard1111().invoke(
                new CarinaPersistenceCallback() {
                    protected void doInTransaction() {

                        FieldChanges fcs = new FieldChanges();
                        fcs.setFieldChange(UnitField.UNIT_PRIMARY_EQ_ID_FULL,ctrId);
                        fcs.setFieldChange(UnitField.UNIT_LINE_OPERATOR, lineGkey[0]);
                        // Now the container, EQUIPMENT_OPERATOR and UNIT_LINE_OPERATOR all name
                        // the same line, and the response must carry no error.
                        fcs.setFieldChange(ArgoBizMetafield.EQUIPMENT_OPERATOR,lineGkey[0]);

                        fcs.setFieldChange(UnitField.UNIT_RTG_TRUCKING_COMPANY,trkcGkey[0]);

                         IUnitBean preadviseTran = PreadviseParms.createPreadviseUnitBean(fcs,
                                getGate(),"PADVSTAGE1", TranSubTypeEnum.RE);

                        RejectContainerCannotBeUsedByLine ctrCannotBeUsedByLine =(RejectContainerCannotBeUsedByLine)
                                Roastery.getBean("rejectContainerCannotBeUsedByLine");
                        ctrCannotBeUsedByLine.execute(preadviseTran);
                     }
                });
        assertTrueResponseSuccess(mc);
    }

    /**
     * Checks the leased-only task. A booking marked leased, with a prefix record that has owner id
     * MAT, is rejected; the same booking passes once that prefix record is deleted.
     */
    public void testRejectOrderForLeasedOnly() {
        final String ctrId ="ROFL1235789";
        final String lineId ="MAT";
        final String bkgNbr = "BKGFL";

        final Serializable[] lineGkey  = new Serializable[1];
        final Serializable[] bkgGkey  = new Serializable[1];

        sessionForYard1111().invoke(
                new CarinaPersistenceCallback() {
                    protected void doInTransaction() {
                        purgeUnitsByEqId(ctrId);
                     }
                });
        // Holds the prefix key so the record can be deleted through the CRUD delegate after the
        // first run.
        final Serializable[] eqPrefixGkey  = new Serializable[1];
        sessionForYard1111().invoke(
                new CarinaPersistenceCallback() {
                    protected void doInTransaction() {

                        LineOperator line = getMatLineOperator();
                        lineGkey[0] = (Serializable)line.getBzuGkey();

                        Container ctr = findOrCreateTestCtr(ctrId, "2000");
                        assert ctr != null;
                        ctr.setFieldValue(ArgoBizMetafield.EQUIPMENT_OPERATOR, line.getBzuGkey());

                        // Finds or creates the prefix record for the container's id prefix as a
                        // container prefix, and gives it owner id MAT.
                        EquipPrefix eqpPrefix = EquipPrefix.findOrCreateEquipPrefix(ctr.getEqIdPrefix(), EquipClassEnum.CONTAINER);
                        eqPrefixGkey[0]=(Serializable)eqpPrefix.getEqpfxGkey();

                        eqpPrefix.setFieldValue(ArgoRefField.EQPFX_OWNER_ID, "MAT");

                        CarrierVisit cv = createTestVesselVisit("OFL", "MAT");
                        try {
                            Booking bkg = Booking.findOrCreateBooking(bkgNbr, line, cv, FreightKindEnum.FCL,
                                cv.getCvFacility().getFcyRoutingPoint(), getRoutingPoint3(), getRoutingPoint2());
                            bkgGkey[0] = (Serializable)bkg.getEqboGkey();
                        } catch (BizViolation inBizViolation) {
                            failOnException("Booking Creation Failed..", inBizViolation);
                        }

                    }
                });

        MessageCollector mc = sessionForYard1111().invoke(
                new CarinaPersistenceCallback() {
                    protected void doInTransaction() {
                        Booking bkg = (Booking)_hibernateApi.load(Booking.class,bkgGkey[0]);
                        //Set booking as leased but use a prefix that is not leased
                        bkg.setFieldValue(OrdersField.EQO_OWNED_OR_LEASED, OwnedLeasedEnum.LEASED);

                        // The bean carries only container id and line; the booking object is
                        // attached through the PreadviseParms setter instead of being named by
                        // TRAN_EQO.
                        FieldChanges fcs = new FieldChanges();
                        fcs.setFieldChange(UnitField.UNIT_PRIMARY_EQ_ID_FULL,ctrId);
                        fcs.setFieldChange(UnitField.UNIT_LINE_OPERATOR, lineGkey[0]);

                         IUnitBean preadviseTran = PreadviseParms.createPreadviseUnitBean(fcs,
                                getGate(),"PADVSTAGE1", TranSubTypeEnum.RE);
                         ((PreadviseParms)preadviseTran).setBooking(bkg);

                        // The bean is looked up inside the transaction; only execute is wrapped in
                        // try.
                        RejectOrderForLeasedOnly orderForLeased = (RejectOrderForLeasedOnly)Roastery.getBean("rejectOrderForLeasedOnly");
                        try {
                            orderForLeased.execute(preadviseTran);
                        } catch (BizViolation inBizViolation) {
                            failOnException("", inBizViolation);
                        }
                    }
                });
        assertResponseFailed(mc,RoadPropertyKeys.GATE__NOT_LEASED_PREFIX);

        // Purge the prefix and see the preadvise pass..
        CrudDelegate.getBizDelegate().requestDelete(getTestUserContextAtYrd1111(), "EquipPrefix", eqPrefixGkey[0]);

        // Second run: the booking is loaded again without setting owned-or-leased here, with the
        // same container id and line. With the prefix record deleted, the task is expected to
        // pass.
        mc = sessionForYard1111().invoke(
                new CarinaPersistenceCallback() {
                    protected void doInTransaction() {
                        Booking bkg = (Booking)_hibernateApi.load(Booking.class,bkgGkey[0]);

                        FieldChanges fcs = new FieldChanges();
                        fcs.setFieldChange(UnitField.UNIT_PRIMARY_EQ_ID_FULL,ctrId);
                        fcs.setFieldChange(UnitField.UNIT_LINE_OPERATOR, lineGkey[0]);

                         IUnitBean preadviseTran = PreadviseParms.createPreadviseUnitBean(fcs,
                                getGate(),"PADVSTAGE1", TranSubTypeEnum.RE);
                         ((PreadviseParms)preadviseTran).setBooking(bkg);

                        RejectOrderForLeasedOnly orderForLeased = (RejectOrderForLeasedOnly)Roastery.getBean("rejectOrderForLeasedOnly");
                        try {                        
                            orderForLeased.execute(preadviseTran);
                        } catch (BizViolation inBizViolation) {
                            failOnException("", inBizViolation);
                        }
                    }
                });
        assertTrueResponseSuccess(mc);
    }

    /**
     * Mirror of the leased test for owned equipment. A booking marked owned, with no prefix
     * record, is rejected; it passes once a prefix with an owner exists, and that prefix is
     * deleted at the end.
     */
    public void testRejectOrderForOwnedOnly() {
        final String ctrId ="OOWN1895687";
        final String lineId ="MAT";
        final String bkgNbr = "BKGOWN";

        final Serializable[] lineGkey  = new Serializable[1];
        final Serializable[] bkgGkey  = new Serializable[1];

        sessionForYard1111().invoke(
                new CarinaPersistenceCallback() {
                    protected void doInTransaction() {
                        purgeUnitsByEqId(ctrId);
                     }
                });
        final Serializable[] eqPrefixGkey  = new Serializable[1];
        sessionForYard1111().invoke(
                new CarinaPersistenceCallback() {
                    protected void doInTransaction() {

                        LineOperator line = getMatLineOperator();
                        lineGkey[0] = (Serializable)line.getBzuGkey();

                        Container ctr = findOrCreateTestCtr(ctrId, "2000");
                        assert ctr != null;
                        ctr.setFieldValue(ArgoBizMetafield.EQUIPMENT_OPERATOR, line.getBzuGkey());

                        CarrierVisit cv = createTestVesselVisit("OWN", "MAT");
                        try {
                            Booking bkg = Booking.findOrCreateBooking(bkgNbr, line, cv, FreightKindEnum.FCL,
                                cv.getCvFacility().getFcyRoutingPoint(), getRoutingPoint3(), getRoutingPoint2());
                            bkgGkey[0] = (Serializable)bkg.getEqboGkey();
                        } catch (BizViolation inBizViolation) {
                            failOnException("Booking Creation Failed..", inBizViolation);
                        }

                    }
                });

        // Works in a session opened directly: the bean is fetched and any prefix record for the
        // container's prefix is deleted, so the first run sees no prefix at all.
        startHibernateAtYard1111();
        RejectOrderForOwnedOnly orderForOwned = (RejectOrderForOwnedOnly)Roastery.getBean("rejectOrderForOwnedOnly");

        Container ctr = Container.findContainer(ctrId);
        EquipPrefix eqpPrefix = EquipPrefix.findEquipPrefix(ctr.getEqIdPrefix());
        // findEquipPrefix returns null when there is no record; in that case there is nothing to
        // delete.
        if (eqpPrefix != null) {
            HibernateApi.getInstance().delete(eqpPrefix, true);
        }
        
        endHibernate();

        MessageCollector mc = sessionForYard1111().invoke(
                new CarinaPersistenceCallback() {
                    protected void doInTransaction() {
                        Booking bkg = (Booking)_hibernateApi.load(Booking.class,bkgGkey[0]);
                        //Set booking as owned while the prefix has no owner
                        bkg.setFieldValue(OrdersField.EQO_OWNED_OR_LEASED, OwnedLeasedEnum.OWNED);

                        // Only container id and line go into the fields; the booking marked owned
                        // just above is attached with setBooking.
                        FieldChanges fcs = new FieldChanges();
                        fcs.setFieldChange(UnitField.UNIT_PRIMARY_EQ_ID_FULL,ctrId);
                        fcs.setFieldChange(UnitField.UNIT_LINE_OPERATOR, lineGkey[0]);

                         IUnitBean preadviseTran = PreadviseParms.createPreadviseUnitBean(fcs,
                                getGate(),"PADVSTAGE1", TranSubTypeEnum.RE);
                        ((PreadviseParms)preadviseTran).setBooking(bkg);

                        try {
                            orderForOwned.execute(preadviseTran);
                        } catch (BizViolation inBizViolation) {
                            failOnException("", inBizViolation);
                        }
                    }
                });
        assertResponseFailed(mc,RoadPropertyKeys.GATE__NOT_OWNED_PREFIX);

        // Recreates the prefix record with owner id MAT and stores its key for cleanup at the end
        // of the test.
        sessionForYard1111().invoke(
                new CarinaPersistenceCallback() {
                    protected void doInTransaction() {
                        Container ct = Container.findContainer(ctrId);
                        EquipPrefix prefix = EquipPrefix.findOrCreateEquipPrefix(ct.getEqIdPrefix(), EquipClassEnum.CONTAINER);
                        eqPrefixGkey[0] = (Serializable)prefix.getEqpfxGkey();
                        prefix.setFieldValue(ArgoRefField.EQPFX_OWNER_ID, "MAT");
                     }
                });

        // Same inputs as the rejected run, now with an owned prefix record present; success is
        // expected.
        mc = sessionForYard1111().invoke(
                new CarinaPersistenceCallback() {
                    protected void doInTransaction() {
                        Booking bkg = (Booking)_hibernateApi.load(Booking.class,bkgGkey[0]);

                        FieldChanges fcs = new FieldChanges();
                        fcs.setFieldChange(UnitField.UNIT_PRIMARY_EQ_ID_FULL,ctrId);
                        fcs.setFieldChange(UnitField.UNIT_LINE_OPERATOR, lineGkey[0]);

                         IUnitBean preadviseTran = PreadviseParms.createPreadviseUnitBean(fcs,
                                getGate(),"PADVSTAGE1", TranSubTypeEnum.RE);
                         ((PreadviseParms)preadviseTran).setBooking(bkg);

                        try {
                            orderForOwned.execute(preadviseTran);
                        } catch (BizViolation inBizViolation) {
                            failOnException("", inBizViolation);
                        }
                    }
                });
        assertTrueResponseSuccess(mc);
        // Deletes the prefix created above through the CRUD delegate with the yard 1111 user
        // context, so the record does not outlive the test.
        CrudDelegate.getBizDelegate().requestDelete(getTestUserContextAtYrd1111(), "EquipPrefix", eqPrefixGkey[0]);
    }
    /**
     * Checks the departed-visit task against a visit taken all the way to departure, which is
     * rejected, and a newly created visit, which is accepted.
     */
    public void testRejectCarrierVisitPhaseDeparted() {
        final String depCvId = "VVVD";
        final String cvId="CCD";
        final String lineId="MAT";

        final Serializable[] depCvGkey  = new Serializable[1];

        sessionForYard1111().invoke(
                new CarinaPersistenceCallback() {
                    protected void doInTransaction() {

                        CarrierVisit cv = createTestVesselVisit(depCvId,lineId);
                        depCvGkey[0] = (Serializable)cv.getCvGkey();
                        // Moves the visit through ARRIVED, WORKING and COMPLETE in that order and
                        // then departs it at the current time; the task is expected to report
                        // GATE__CARRIER_INACTIVE for it.
                        cv.safelyUpdateVisitPhase(CarrierVisitPhaseEnum.ARRIVED);
                        cv.safelyUpdateVisitPhase(CarrierVisitPhaseEnum.WORKING);
                        cv.safelyUpdateVisitPhase(CarrierVisitPhaseEnum.COMPLETE);
                        cv.departFromFacility(ArgoUtils.timeNow());
                    }
                });

        // The bean is fetched in a short session opened directly and captured by both callbacks
        // below.
        startHibernateAtYard1111();
        RejectCarrierVisitPhaseDeparted cvDeparted = (RejectCarrierVisitPhaseDeparted)Roastery.getBean("rejectCarrierVisitPhaseDeparted");
        endHibernate();
        MessageCollector mc = sessionForYard1111().invoke(
               new CarinaPersistenceCallback() {
                   protected void doInTransaction() {
                       FieldChanges fcs = new FieldChanges();
                       // Only the declared outbound visit is set on the bean.
                       fcs.setFieldChange(UnitField.UNIT_DECLARED_OB_CV, depCvGkey[0]);
                       IUnitBean preadviseTran = PreadviseParms.createPreadviseUnitBean(fcs,getGate(),"PADVSTAGE1", TranSubTypeEnum.RE);
                       cvDeparted.execute(preadviseTran);
                   }
               });

        assertResponseFailed(mc, RoadPropertyKeys.GATE__CARRIER_INACTIVE);


        final Serializable[] newCvGkey  = new Serializable[1];
        // The second visit is created and left in whatever phase createTestVesselVisit gives it;
        // the same task must accept it.
        sessionForYard1111().invoke(
               new CarinaPersistenceCallback() {
                   protected void doInTransaction() {
                       CarrierVisit cv = createTestVesselVisit(cvId,lineId);
                       newCvGkey[0] = (Serializable)cv.getCvGkey();
                   }
               });

        mc = sessionForYard1111().invoke(
              new CarinaPersistenceCallback() {
                  protected void doInTransaction() {
                      FieldChanges fcs = new FieldChanges();
                      fcs.setFieldChange(UnitField.UNIT_DECLARED_OB_CV, newCvGkey[0]);
                      IUnitBean preadviseTran = PreadviseParms.createPreadviseUnitBean(fcs,getGate(),"PADVSTAGE1", TranSubTypeEnum.RE);
                      cvDeparted.execute(preadviseTran);
                  }
              });
        assertTrueResponseSuccess(mc);

    }

    /**
     * Checks the empty-commodity task on three beans: empty with a commodity, empty with hazards,
     * and full with both.
     */
    public void testRejectCommodityForEmpty() {
        final Serializable[] cmdyGkey  = new Serializable[1];

        // The bean and commodity come from a session opened directly; only the commodity key is
        // carried into the callbacks.
        startHibernateAtYard1111();
        final RejectCommodityForEmpty cmdyForEmpty = (RejectCommodityForEmpty)Roastery.getBean("rejectCommodityForEmpty");

        Commodity cmdy = Commodity.findOrCreateCommodity("PADVCMDY");
        cmdyGkey[0] = (Serializable)cmdy.getCmdyGkey();

        endHibernate();
        MessageCollector mc = sessionForYard1111().invoke(
            new CarinaPersistenceCallback() {
                protected void doInTransaction() {
                    FieldChanges fcs = new FieldChanges();
                    // An empty freight kind combined with a commodity is expected to produce
                    // GATE__COMMODITY_FOR_EMPTY.
                    fcs.setFieldChange(UnitField.UNIT_FREIGHT_KIND,FreightKindEnum.MTY);
                    fcs.setFieldChange(UnitField.UNIT_CMDTY,cmdyGkey[0]);
                    IUnitBean preadviseTran = PreadviseParms.createPreadviseUnitBean(fcs,getGate(),"PADVSTAGE1", TranSubTypeEnum.RE);
                    cmdyForEmpty.execute(preadviseTran);
                }
            });
        assertResponseFailed(mc, RoadPropertyKeys.GATE__COMMODITY_FOR_EMPTY);

        startHibernateAtYard1111();
        // createHazard builds a Hazards holder, and one item of IMDG class 3 is added to it. The
        // items are then taken out as a ValueHolder array, the form carried in FieldChanges under
        // HAZARDS_HAZ_ITEMS_VAO.
        Hazards hazard = createHazard();
        hazard.addHazardItem(ImdgClass.IMDG_3, "1234");
        final ValueHolder[] hazValueHolder = hazard.getHazardsHazItemsVao();
        endHibernate();
         mc = sessionForYard1111().invoke(
            new CarinaPersistenceCallback() {
                protected void doInTransaction() {
                    FieldChanges fcs = new FieldChanges();
                    // An empty freight kind with hazard items and no commodity gives a different
                    // key from the orders keys,
                    // ERRKEY__PREADVISE_EMPTY_CONTAINER_HAZARDS_NOT_NEEDED.
                    fcs.setFieldChange(UnitField.UNIT_FREIGHT_KIND, FreightKindEnum.MTY);
                    fcs.setFieldChange(InventoryBizMetafield.HAZARDS_HAZ_ITEMS_VAO, hazValueHolder);
                    IUnitBean preadviseTran = PreadviseParms.createPreadviseUnitBean(fcs, getGate(), "PADVSTAGE1", TranSubTypeEnum.RE);
                    cmdyForEmpty.execute(preadviseTran);
                }
            });

        assertResponseFailed(mc, OrdersPropertyKeys.ERRKEY__PREADVISE_EMPTY_CONTAINER_HAZARDS_NOT_NEEDED);

        mc = sessionForYard1111().invoke(
            new CarinaPersistenceCallback() {
                protected void doInTransaction() {
                    FieldChanges fcs = new FieldChanges();
                    // FCL with both the commodity and the hazard items: the inputs rejected for an
                    // empty container are accepted for a full one.
                    fcs.setFieldChange(UnitField.UNIT_FREIGHT_KIND,FreightKindEnum.FCL);
                    fcs.setFieldChange(UnitField.UNIT_CMDTY,cmdyGkey[0]);
                    fcs.setFieldChange(InventoryBizMetafield.HAZARDS_HAZ_ITEMS_VAO, hazValueHolder);

                    IUnitBean preadviseTran = PreadviseParms.createPreadviseUnitBean(fcs,getGate(),"PADVSTAGE1", TranSubTypeEnum.RE);
                    cmdyForEmpty.execute(preadviseTran);
                }
            });

        assertTrueResponseSuccess(mc);

    }

    /**
     * Checks the hazard task for a commodity with hazard validation on, in three steps: no
     * hazards, then no UN number, then both present.
     */
    public void testRejectCommodityHazRequired() {
        final Serializable[] cmdyGkey  = new Serializable[1];
        startHibernateAtYard1111();
        final RejectCommodityHazRequired cmdyTask = (RejectCommodityHazRequired)Roastery.getBean("rejectCommodityHazRequired");

        Commodity cmdy = Commodity.findOrCreateCommodity("HAZREQCMDY");
        // Marks the commodity as hazard-validated and gives it UN number cnb1; these two values
        // drive all three runs below.
        cmdy.updateHazValidated(true);
        cmdy.setFieldValue(ArgoRefField.CMDY_UN_NBR,"cnb1");
        cmdyGkey[0] = (Serializable)cmdy.getCmdyGkey();

        endHibernate();
        MessageCollector mc = sessionForYard1111().invoke(
            new CarinaPersistenceCallback() {
                protected void doInTransaction() {
                    FieldChanges fcs = new FieldChanges();
                    // The bean names only the commodity and has no hazards, which is expected to
                    // produce GATE__COMMODITY_HAZ_REQUIRED.
                    fcs.setFieldChange(UnitField.UNIT_CMDTY,cmdyGkey[0]);
                    IUnitBean preadviseTran = PreadviseParms.createPreadviseUnitBean(fcs,getGate(),"PADVSTAGE1", TranSubTypeEnum.RE);
                    cmdyTask.execute(preadviseTran);
                }
            });
        assertResponseFailed(mc, RoadPropertyKeys.GATE__COMMODITY_HAZ_REQUIRED);

        mc = sessionForYard1111().invoke(
            new CarinaPersistenceCallback() {
                protected void doInTransaction() {
                    FieldChanges fcs = new FieldChanges();
                    fcs.setFieldChange(UnitField.UNIT_CMDTY,cmdyGkey[0]);
                    IUnitBean preadviseTran = PreadviseParms.createPreadviseUnitBean(fcs,getGate(),"PADVSTAGE1", TranSubTypeEnum.RE);
                    // Clears the UN number on the commodity resolved onto the bean, within this
                    // transaction, to reach the UN number check instead.
                    preadviseTran.getTranCommodity().setFieldValue(ArgoRefField.CMDY_UN_NBR,null);
                    cmdyTask.execute(preadviseTran);
                }
            });
        assertResponseFailed(mc, RoadPropertyKeys.GATE__COMMODITY_HAZ_UN_NUMBER_REQUIRED);

        startHibernateAtYard1111();
        // The hazard is built in a session opened directly and set on the third bean as an object,
        // not through FieldChanges.
        Hazards hazard = createHazard();
        hazard.addHazardItem(ImdgClass.IMDG_3, "1234");
        endHibernate();
        mc = sessionForYard1111().invoke(
            new CarinaPersistenceCallback() {
                protected void doInTransaction() {
                    FieldChanges fcs = new FieldChanges();
                    fcs.setFieldChange(UnitField.UNIT_CMDTY,cmdyGkey[0]);
                    IUnitBean preadviseTran = PreadviseParms.createPreadviseUnitBean(fcs,getGate(),"PADVSTAGE1", TranSubTypeEnum.RE);
                    // The UN number is restored to cnb1 before running, so this case does not
                    // depend on whether the previous transaction kept the cleared value.
                    preadviseTran.getTranCommodity().setFieldValue(ArgoRefField.CMDY_UN_NBR,"cnb1");
                    preadviseTran.setTranHaz(hazard);
                    cmdyTask.execute(preadviseTran);
                }
            });

        assertTrueResponseSuccess(mc);
    }

    /**
     * Checks the temperature range task against a commodity limited to 20.0 through 90.0, once
     * above the range and once inside it.
     */
    public void testRejectCommodityTempOutOfRange() {
        final Serializable[] cmdyGkey  = new Serializable[1];
        startHibernateAtYard1111();
        final RejectCommodityTempOutOfRange cmdyTask = (RejectCommodityTempOutOfRange)Roastery.getBean("rejectCommodityTempOutOfRange");
        Commodity cmdy = Commodity.findOrCreateCommodity("TEMPRANGECMDY");
        // Minimum 20.0 and maximum 90.0 with range validation switched on; both runs below are
        // judged against these limits.
        cmdy.setFieldValue(ArgoRefField.CMDY_TEMP_MIN,20.0);
        cmdy.setFieldValue(ArgoRefField.CMDY_TEMP_MAX,90.0);
        cmdy.setFieldValue(ArgoRefField.CMDY_TEMP_RANGE_VALIDATED,true);
        cmdyGkey[0] = (Serializable)cmdy.getCmdyGkey();
        endHibernate();

        MessageCollector mc = sessionForYard1111().invoke(
            new CarinaPersistenceCallback() {
                protected void doInTransaction() {
                    FieldChanges fcs = new FieldChanges();
                    fcs.setFieldChange(UnitField.UNIT_CMDTY,cmdyGkey[0]);
                    IUnitBean preadviseTran = PreadviseParms.createPreadviseUnitBean(fcs,getGate(),"PADVSTAGE1", TranSubTypeEnum.RE);
                    // 100.0 is above the 90.0 maximum, so TEMP_TOO_HIGH_FOR_COMMODITY is expected.
                    preadviseTran.setTranTempRequired(100.0);
                    cmdyTask.execute(preadviseTran);
                }
            });
        assertResponseFailed(mc, ArgoPropertyKeys.TEMP_TOO_HIGH_FOR_COMMODITY);

        mc = sessionForYard1111().invoke(
            new CarinaPersistenceCallback() {
                protected void doInTransaction() {
                    FieldChanges fcs = new FieldChanges();
                    fcs.setFieldChange(UnitField.UNIT_CMDTY,cmdyGkey[0]);
                    IUnitBean preadviseTran = PreadviseParms.createPreadviseUnitBean(fcs,getGate(),"PADVSTAGE1", TranSubTypeEnum.RE);
                    // 30.0 lies between 20.0 and 90.0, so no error is expected.
                    preadviseTran.setTranTempRequired(30.0);
                    cmdyTask.execute(preadviseTran);
                }
            });
        assertTrueResponseSuccess(mc);
    }

    /**
     * Checks only the rejected case of the temperature-required task: the commodity has a
     * validated range, and the bean's required temperature is null.
     */
    public void testRejectCommodityTempRequired() {
        final Serializable[] cmdyGkey  = new Serializable[1];
        startHibernateAtYard1111();
        final RejectCommodityTempRequired cmdyTask = (RejectCommodityTempRequired)Roastery.getBean("rejectCommodityTempRequired");
        Commodity cmdy = Commodity.findOrCreateCommodity("TEMPREQCMDY");
        cmdy.setFieldValue(ArgoRefField.CMDY_TEMP_MIN,20.0);
        cmdy.setFieldValue(ArgoRefField.CMDY_TEMP_MAX,90.0);
        cmdy.setFieldValue(ArgoRefField.CMDY_TEMP_RANGE_VALIDATED,true);
        cmdyGkey[0] = (Serializable)cmdy.getCmdyGkey();
        endHibernate();

        MessageCollector mc = sessionForYard1111().invoke(
                        new CarinaPersistenceCallback() {
                            protected void doInTransaction() {
                                FieldChanges fcs = new FieldChanges();
                                fcs.setFieldChange(UnitField.UNIT_CMDTY,cmdyGkey[0]);
                                IUnitBean preadviseTran = PreadviseParms.createPreadviseUnitBean(fcs,getGate(),"PADVSTAGE1", TranSubTypeEnum.RE);
                                // Null is set explicitly rather than left unset, so the bean's
                                // temperature is known to be missing.
                                preadviseTran.setTranTempRequired(null);
                                cmdyTask.execute(preadviseTran);
                            }
                        });
        assertResponseFailed(mc, ArgoPropertyKeys.TEMP_REQUIRED_FOR_COMMODITY);
    }

    /**
     * Checks only the rejected case of the vent-required task: the commodity has a vent value of
     * 1.0, and the bean's vent setting is null.
     */
    public void testRejectCommodityVentRequired() {
        final Serializable[] cmdyGkey  = new Serializable[1];
        startHibernateAtYard1111();
        final RejectCommodityVentRequired cmdyTask = (RejectCommodityVentRequired)Roastery.getBean("rejectCommodityVentRequired");
        Commodity cmdy = Commodity.findOrCreateCommodity("VENTREQCMDY");
        cmdy.setFieldValue(ArgoRefField.CMDY_VENT_PCT,1.0);
        cmdyGkey[0] = (Serializable)cmdy.getCmdyGkey();
        endHibernate();

        MessageCollector mc = sessionForYard1111().invoke(
                        new CarinaPersistenceCallback() {
                            protected void doInTransaction() {
                                FieldChanges fcs = new FieldChanges();
                                fcs.setFieldChange(UnitField.UNIT_CMDTY,cmdyGkey[0]);
                                IUnitBean preadviseTran = PreadviseParms.createPreadviseUnitBean(fcs,getGate(),"PADVSTAGE1", TranSubTypeEnum.RE);
                                preadviseTran.setTranVentRequired(null);
                                cmdyTask.execute(preadviseTran);
                            }
                        });
        assertResponseFailed(mc, RoadPropertyKeys.GATE__COMMODITY_VENT_REQUIRED_SETTING_NULL);
    }

    /**
     * Checks only the rejected case of the vent-incorrect task: the bean asks for 2.0 where the
     * commodity holds 1.0.
     */
    public void testRejectCommodityVentIncorrect() {
        final Serializable[] cmdyGkey  = new Serializable[1];
        startHibernateAtYard1111();
        final RejectCommodityVentIncorrect cmdyTask = (RejectCommodityVentIncorrect)Roastery.getBean("rejectCommodityVentIncorrect");
        Commodity cmdy = Commodity.findOrCreateCommodity("VENTINCCMDY");
        cmdy.setFieldValue(ArgoRefField.CMDY_VENT_PCT,1.0);
        cmdyGkey[0] = (Serializable)cmdy.getCmdyGkey();
        endHibernate();

        MessageCollector mc = sessionForYard1111().invoke(
                        new CarinaPersistenceCallback() {
                            protected void doInTransaction() {
                                FieldChanges fcs = new FieldChanges();
                                fcs.setFieldChange(UnitField.UNIT_CMDTY,cmdyGkey[0]);
                                IUnitBean preadviseTran = PreadviseParms.createPreadviseUnitBean(fcs,getGate(),"PADVSTAGE1", TranSubTypeEnum.RE);
                                // 2.0 differs from the commodity's 1.0, giving
                                // GATE__COMMODITY_VENT_REQUIRED_WRONG.
                                preadviseTran.setTranVentRequired(2.0);
                                cmdyTask.execute(preadviseTran);
                            }
                        });
        assertResponseFailed(mc, RoadPropertyKeys.GATE__COMMODITY_VENT_REQUIRED_WRONG);
    }

    /**
     * Checks only the rejected case of the dry-cargo-in-reefer task. This test sets no temperature
     * fields on the commodity, and the container's type is marked temperature controlled.
     */
    public void testRejectCommodityDryCargoInReefer() {
        final Serializable[] cmdyGkey  = new Serializable[1];
        startHibernateAtYard1111();
        final RejectCommodityDryCargoInReefer cmdyTask = (RejectCommodityDryCargoInReefer)
                Roastery.getBean("rejectCommodityDryCargoInReefer");
        Commodity cmdy = Commodity.findOrCreateCommodity("DRYCARGOCMDY");
        cmdyGkey[0] = (Serializable)cmdy.getCmdyGkey();

        // Type 22R1 is found or created and marked temperature controlled; the container built
        // below takes this type.
        final EquipType eqType = EquipType.findOrCreateEquipType("22R1");
        eqType.setFieldValue(ArgoRefField.EQTYP_IS_TEMPERATURE_CONTROLLED, true);

        endHibernate();
        MessageCollector mc = sessionForYard1111().invoke(
        new CarinaPersistenceCallback() {
            protected void doInTransaction() {
                Container tranCtr = null;
                try {
                    // The container is found or created with that type id and
                    // DataSourceEnum.TESTING; a BizViolation here fails the test through fail()
                    // instead of failOnException.
                    tranCtr =  Container.findOrCreateContainer("CABU0987654", eqType.getEqtypId(), DataSourceEnum.TESTING);
                } catch(BizViolation inBv) {
                    fail("Find or create container failed in testRejectCommodityDryCargoInReefer " + inBv);
                }

                FieldChanges fcs = new FieldChanges();
                fcs.setFieldChange(UnitField.UNIT_CMDTY,cmdyGkey[0]);
                IUnitBean preadviseTran = PreadviseParms.createPreadviseUnitBean(fcs,getGate(),"PADVSTAGE1", TranSubTypeEnum.RE);
                // The container is set on the bean directly, because the FieldChanges carry only
                // the commodity.
                preadviseTran.setTranContainer(tranCtr);
                cmdyTask.execute(preadviseTran);
            }
        });
        assertResponseFailed(mc, RoadPropertyKeys.GATE__REEFER_WITH_DRY_CARGO);
    }

    /**
     * Checks the serial range task against an order item that limits which container ids may be
     * used. One id outside the item's ranges is rejected, and one inside is accepted.
     */
    public void testRejectIfOrderItemSerialRangeDoesNotMatch() {
        final String ediId = "NAVU7777999";
        final String bkgNbr = "BKGSRSET";
        final String eqTypeNbr = "2000";

        final Serializable[] lineGkey  = new Serializable[1];
        final Serializable[] cvGkey  = new Serializable[1];
        final Serializable[] bkgGkey  = new Serializable[1];
        final Serializable[] eqoiGkey = new Serializable[1];

        sessionForYard1111().invoke(
                new CarinaPersistenceCallback() {
                    protected void doInTransaction() {
                        LineOperator line = getMatLineOperator();
                        lineGkey[0] = (Serializable)line.getBzuGkey();

                        CarrierVisit cv = createTestVesselVisit("CCV","MAT");
                        cvGkey[0] = (Serializable)cv.getCvGkey();

                        final EquipType eqType = EquipType.findOrCreateEquipType("2000");
                        try {
                            Booking bkg = Booking.findOrCreateBooking(bkgNbr, line, cv, FreightKindEnum.FCL,
                                                        cv.getCvFacility().getFcyRoutingPoint(),
                                                        getRoutingPoint2(), getRoutingPoint3());
                            EquipmentOrderItem eqoi = EquipmentOrderItem.findOrCreateOrderItem(bkg, Long.valueOf(99), eqType);

                            // Two ranges stored as one string on the order item: APLU serials
                            // 7770000 through 7789999 and MAEU serials 8888550 through 8889999.
                            String range = "APLU 7770000-7789999, MAEU 8888550-8889999";
                            eqoi.setFieldValue(OrdersBizMetafield.EQOI_SERIAL_RANGES,range);
                            eqoiGkey[0] = (Serializable)eqoi.getEqboiGkey();
                            bkgGkey[0] = (Serializable)bkg.getPrimaryKey();
                        } catch (BizViolation inBizViolation) {
                            failOnException("", inBizViolation);
                         }
                    }
                }
        );

        startHibernateAtYard1111();
        // The bean is fetched in a short session opened directly and captured by both runs.
        final RejectOrderItemSerialRangeNotMatched serialRangeDoesntMatch =
                (RejectOrderItemSerialRangeNotMatched) Roastery.getBean("rejectOrderItemSerialRangeNotMatched");
        endHibernate();



         MessageCollector mc = sessionForYard1111().invoke(
                        new CarinaPersistenceCallback() {
                            protected void doInTransaction() {
                                final EquipType eqType = EquipType.findEquipType("2000");

                                FieldChanges fcs = new FieldChanges();
                                // NAVU7777999 uses a prefix found in neither range, so
                                // EQ_ID_NOT_IN_RANGE is expected even though its serial 7777999
                                // falls within the APLU numbers.
                                fcs.setFieldChange(UnitField.UNIT_PRIMARY_EQ_ID_FULL,"NAVU7777999");
                                fcs.setFieldChange(RoadField.TRAN_EQO, bkgGkey[0]);
                                fcs.setFieldChange(UnitField.UNIT_LINE_OPERATOR, lineGkey[0]);
                                fcs.setFieldChange(UnitField.UNIT_DECLARED_OB_CV, cvGkey[0]);
                                fcs.setFieldChange(UnitField.UNIT_PRIMARY_EQTYPE, eqType.getEqtypGkey());

                                IUnitBean preadviseTran = PreadviseParms.createPreadviseUnitBean(fcs, getGate(), "PADVSTAGE1", TranSubTypeEnum.RE);
                                // The item is hydrated by key and set on the bean, so the task has
                                // the item holding the ranges.
                                EquipmentOrderItem eqoi = (EquipmentOrderItem)EquipmentOrderItem.hydrate(eqoiGkey[0]);
                                preadviseTran.setTranEqoItem(eqoi);
                                serialRangeDoesntMatch.execute(preadviseTran);
                            }
                        }
                );
        assertResponseFailed(mc,OrdersPropertyKeys.EQ_ID_NOT_IN_RANGE);

        final String eqIdRange = "APLU7776543";

        mc = sessionForYard1111().invoke(
                        new CarinaPersistenceCallback() {
                            protected void doInTransaction() {
                                final EquipType eqType = EquipType.findEquipType("2000");

                                FieldChanges fcs = new FieldChanges();
                                // APLU7776543 has prefix APLU and serial 7776543, which lies
                                // between 7770000 and 7789999, so the item's ranges accept it.
                                fcs.setFieldChange(UnitField.UNIT_PRIMARY_EQ_ID_FULL,"APLU7776543");
                                fcs.setFieldChange(RoadField.TRAN_EQO, bkgGkey[0]);
                                fcs.setFieldChange(UnitField.UNIT_LINE_OPERATOR, lineGkey[0]);
                                fcs.setFieldChange(UnitField.UNIT_DECLARED_OB_CV, cvGkey[0]);
                                fcs.setFieldChange(UnitField.UNIT_PRIMARY_EQTYPE, eqType.getEqtypGkey());

                                IUnitBean preadviseTran = PreadviseParms.createPreadviseUnitBean(fcs, getGate(), "PADVSTAGE1", TranSubTypeEnum.RE);
                                EquipmentOrderItem eqoi = (EquipmentOrderItem)EquipmentOrderItem.hydrate(eqoiGkey[0]);
                                preadviseTran.setTranEqoItem(eqoi);
                                serialRangeDoesntMatch.execute(preadviseTran);
                            }
                        }
                );

        assertTrueResponseSuccess(mc);
    } 
    





    /**
     * Checks the seal 1 task on a full container, first with no seal 1 (rejected) and then with
     * one (accepted).
     */
    public void testRejectContainerSeal1Required() {
        startHibernateAtYard1111();
        final RejectContainerSeal1Required seal1Required =
                (RejectContainerSeal1Required) Roastery.getBean("rejectContainerSeal1Required");
        endHibernate();

        MessageCollector mc = sessionForYard1111().invoke(
                new CarinaPersistenceCallback() {
                    protected void doInTransaction() {
                        FieldChanges fcs = new FieldChanges();
                        // Only FCL is set and no seal numbers are given, which is expected to
                        // produce GATE__SEAL_1_REQUIRED.
                        fcs.setFieldChange(UnitField.UNIT_FREIGHT_KIND, FreightKindEnum.FCL);
                        IUnitBean preadviseTran = PreadviseParms.createPreadviseUnitBean(fcs, getGate(), "PADVSTAGE1", TranSubTypeEnum.RE);
                        seal1Required.execute(preadviseTran);
                    }
                }
        );
        assertResponseFailed(mc, RoadPropertyKeys.GATE__SEAL_1_REQUIRED);

        mc = sessionForYard1111().invoke(
                new CarinaPersistenceCallback() {
                    protected void doInTransaction() {
                        FieldChanges fcs = new FieldChanges();
                        fcs.setFieldChange(UnitField.UNIT_FREIGHT_KIND, FreightKindEnum.FCL);
                        IUnitBean preadviseTran = PreadviseParms.createPreadviseUnitBean(fcs, getGate(), "PADVSTAGE1", TranSubTypeEnum.RE);
                        // Any non-empty seal 1 value is given here; it is set on the bean after
                        // creation rather than through FieldChanges.
                        preadviseTran.setTranSealNbr1("SEAL 1");
                        seal1Required.execute(preadviseTran);
                    }
                }
        );
        assertTrueResponseSuccess(mc);

    }

    /**
     * Same pattern as the seal 1 test, for seal 2.
     */
    public void testRejectContainerSeal2Required() {
        startHibernateAtYard1111();
        final RejectContainerSeal2Required seal2Required =
                (RejectContainerSeal2Required) Roastery.getBean("rejectContainerSeal2Required");
        endHibernate();

        MessageCollector mc = sessionForYard1111().invoke(
                new CarinaPersistenceCallback() {
                    protected void doInTransaction() {
                        FieldChanges fcs = new FieldChanges();
                        fcs.setFieldChange(UnitField.UNIT_FREIGHT_KIND, FreightKindEnum.FCL);
                        IUnitBean preadviseTran = PreadviseParms.createPreadviseUnitBean(fcs, getGate(), "PADVSTAGE1", TranSubTypeEnum.RE);
                        seal2Required.execute(preadviseTran);
                    }
                }
        );
        assertResponseFailed(mc, RoadPropertyKeys.GATE__SEAL_2_REQUIRED);

        mc = sessionForYard1111().invoke(
                new CarinaPersistenceCallback() {
                    protected void doInTransaction() {
                        FieldChanges fcs = new FieldChanges();
                        fcs.setFieldChange(UnitField.UNIT_FREIGHT_KIND, FreightKindEnum.FCL);
                        IUnitBean preadviseTran = PreadviseParms.createPreadviseUnitBean(fcs, getGate(), "PADVSTAGE1", TranSubTypeEnum.RE);
                        // Only seal 2 is set; the other seal numbers stay empty, and the seal 2
                        // task is expected to pass.
                        preadviseTran.setTranSealNbr2("SEAL 2");
                        seal2Required.execute(preadviseTran);
                    }
                }
        );
        assertTrueResponseSuccess(mc);

    }


    /**
     * Same pattern as the seal 1 test, for seal 3.
     */
    public void testRejectContainerSeal3Required() {
        startHibernateAtYard1111();
        final RejectContainerSeal3Required seal3Required =
                (RejectContainerSeal3Required) Roastery.getBean("rejectContainerSeal3Required");
        endHibernate();

        MessageCollector mc = sessionForYard1111().invoke(
                new CarinaPersistenceCallback() {
                    protected void doInTransaction() {
                        FieldChanges fcs = new FieldChanges();
                        fcs.setFieldChange(UnitField.UNIT_FREIGHT_KIND, FreightKindEnum.FCL);
                        IUnitBean preadviseTran = PreadviseParms.createPreadviseUnitBean(fcs, getGate(), "PADVSTAGE1", TranSubTypeEnum.RE);
                        seal3Required.execute(preadviseTran);
                    }
                }
        );
        assertResponseFailed(mc, RoadPropertyKeys.GATE__SEAL_3_REQUIRED);

        mc = sessionForYard1111().invoke(
                new CarinaPersistenceCallback() {
                    protected void doInTransaction() {
                        FieldChanges fcs = new FieldChanges();
                        fcs.setFieldChange(UnitField.UNIT_FREIGHT_KIND, FreightKindEnum.FCL);
                        IUnitBean preadviseTran = PreadviseParms.createPreadviseUnitBean(fcs, getGate(), "PADVSTAGE1", TranSubTypeEnum.RE);
                        // Only seal 3 is set, which is enough for the seal 3 task.
                        preadviseTran.setTranSealNbr3("SEAL 3");
                        seal3Required.execute(preadviseTran);
                    }
                }
        );
        assertTrueResponseSuccess(mc);

     }

    /**
     * Same pattern as the seal 1 test, for seal 4.
     */
    public void testRejectContainerSeal4Required() {
        startHibernateAtYard1111();
        final RejectContainerSeal4Required seal4Required =
                (RejectContainerSeal4Required) Roastery.getBean("rejectContainerSeal4Required");
        endHibernate();

        MessageCollector mc = sessionForYard1111().invoke(
                new CarinaPersistenceCallback() {
                    protected void doInTransaction() {
                        FieldChanges fcs = new FieldChanges();
                        fcs.setFieldChange(UnitField.UNIT_FREIGHT_KIND, FreightKindEnum.FCL);
                        IUnitBean preadviseTran = PreadviseParms.createPreadviseUnitBean(fcs, getGate(), "PADVSTAGE1", TranSubTypeEnum.RE);
                        seal4Required.execute(preadviseTran);
                    }
                }
        );
        assertResponseFailed(mc, RoadPropertyKeys.GATE__SEAL_4_REQUIRED);

        mc = sessionForYard1111().invoke(
                new CarinaPersistenceCallback() {
                    protected void doInTransaction() {
                        FieldChanges fcs = new FieldChanges();
                        fcs.setFieldChange(UnitField.UNIT_FREIGHT_KIND, FreightKindEnum.FCL);
                        IUnitBean preadviseTran = PreadviseParms.createPreadviseUnitBean(fcs, getGate(), "PADVSTAGE1", TranSubTypeEnum.RE);
                        // Only seal 4 is set, which is enough for the seal 4 task.
                        preadviseTran.setTranSealNbr4("SEAL 4");
                        seal4Required.execute(preadviseTran);
                    }
                }
        );
        assertTrueResponseSuccess(mc);
    }

    /**
     * Checks the port restriction task with two line port rules in turn, each for its own routing
     * point and with a different last argument, and expects a different error key from each.
     */
    public void testRejectContainerNotAllowedForPort() {
        final String ctrInRange = "RLPR1235687";
        final String ctrOutRange = "RLPR1236000";

        final Serializable[] lineGkey = new Serializable[1];
        final Serializable[] podRuleGkey = new Serializable[1];

        sessionForYard1111().invoke(
            new CarinaPersistenceCallback() {
                protected void doInTransaction() {
                    LineOperator line = getMatLineOperator();
                    lineGkey[0] = (Serializable)line.getBzuGkey();
                    // The first rule's range set has three prefixes: NYKU 1000 through 78000, MATU
                    // 6700000 through 6799999, and RLPR 1235000 through 9999999.
                    SerialRangeSet srs = new SerialRangeSet();
                    srs.addRange("NYKU",1000,78000);
                    srs.addRange("MATU",6700000,6799999);
                    srs.addRange("RLPR",1235000,9999999);

                    // Rule for the line and routing point 4 with FALSE as the last argument; its
                    // key is kept so the rule can be purged before the second case.
                    LinePortRule lpr = LinePortRule.findOrCreateLinePortRule(line,getRoutingPoint4(),srs, Boolean.FALSE);
                    podRuleGkey[0] = (Serializable)lpr.getPodruleGkey();
                }
            }
        );

        startHibernateAtYard1111();
        final RejectContainerNotAllowedForPort portRestriction =
                (RejectContainerNotAllowedForPort) Roastery.getBean("rejectContainerNotAllowedForPort");
        endHibernate();

        MessageCollector mc = sessionForYard1111().invoke(
            new CarinaPersistenceCallback() {
                protected void doInTransaction() {
                    FieldChanges fcs = new FieldChanges();
                    // RLPR1235687 has prefix RLPR and serial 1235687, within 1235000 through
                    // 9999999; with this rule the expected key is PODRULE_IN_RANGE.
                    fcs.setFieldChange(UnitField.UNIT_PRIMARY_EQ_ID_FULL,ctrInRange);
                    fcs.setFieldChange(UnitField.UNIT_LINE_OPERATOR, lineGkey[0]);
                    fcs.setFieldChange(UnitField.UNIT_RTG_POD1, getRoutingPoint4().getPointGkey());
                    IUnitBean preadviseTran = PreadviseParms.createPreadviseUnitBean(fcs,getGate(),"PADVSTAGE1", TranSubTypeEnum.RE);
                    portRestriction.execute(preadviseTran);
                }
            }
        );
        assertResponseFailed(mc, ArgoPropertyKeys.PODRULE_IN_RANGE);

        startHibernateAtYard1111();
        // The first rule is purged in a session opened directly before the second rule is created.
        LinePortRule lpr = (LinePortRule)_hibernateApi.load(LinePortRule.class,podRuleGkey[0]);
        lpr.purge();
        endHibernate();

        sessionForYard1111().invoke(
            new CarinaPersistenceCallback() {
                protected void doInTransaction() {
                    LineOperator line = (LineOperator)_hibernateApi.load(LineOperator.class, lineGkey[0]);
                    SerialRangeSet srs = new SerialRangeSet();
                    // The second rule, for routing point 5, holds only RCPR 1235000 through
                    // 1235700 and has TRUE as its last argument.
                    srs.addRange("RCPR",1235000,1235700);
                    LinePortRule portRule = LinePortRule.findOrCreateLinePortRule(line, getRoutingPoint5(), srs, Boolean.TRUE);
                    podRuleGkey[0] = (Serializable)portRule.getPodruleGkey();
                }
            }
        );

        mc = sessionForYard1111().invoke(
            new CarinaPersistenceCallback() {
                protected void doInTransaction() {
                    FieldChanges fcs = new FieldChanges();
                    // RLPR1236000 matches no prefix in the second rule's set (RCPR only), so it
                    // lies outside the set, and PODRULE_NOT_IN_RANGE is expected.
                    fcs.setFieldChange(UnitField.UNIT_PRIMARY_EQ_ID_FULL,ctrOutRange);
                    fcs.setFieldChange(UnitField.UNIT_LINE_OPERATOR, lineGkey[0]);
                    fcs.setFieldChange(UnitField.UNIT_RTG_POD1, getRoutingPoint5().getPointGkey());
                    IUnitBean preadviseTran = PreadviseParms.createPreadviseUnitBean(fcs,getGate(),"PADVSTAGE1", TranSubTypeEnum.RE);
                    portRestriction.execute(preadviseTran);
                }
            }
        );
        assertResponseFailed(mc, ArgoPropertyKeys.PODRULE_NOT_IN_RANGE);

        startHibernateAtYard1111();
        // Purges the second rule as well, so no rule for routing point 5 is left behind.
        lpr = (LinePortRule)_hibernateApi.load(LinePortRule.class,podRuleGkey[0]);
        lpr.purge();
        endHibernate();
    }


    /**
     * Checks only the accepted case of the begin-receive task, using a newly created vessel visit
     * and the line.
     */
    public void testRejectCarrierVisitBeforeBeginReceive()   {

        startHibernateAtYard1111();
        final RejectCarrierVisitBeforeBeginReceive cvBeforeReceive  =
                (RejectCarrierVisitBeforeBeginReceive) Roastery.getBean("rejectCarrierVisitBeforeBeginReceive");
        endHibernate();

        final Serializable[] cvGkey = new Serializable[1];
        final Serializable[] lineGkey = new Serializable[1];

        sessionForYard1111().invoke(
                new CarinaPersistenceCallback() {
                    protected void doInTransaction() {
                        CarrierVisit cv = createTestVesselVisit("CVR", "MAT");
                        cvGkey[0] = (Serializable)cv.getCvGkey();

                        LineOperator line = getMatLineOperator();
                        lineGkey[0] = (Serializable) line.getBzuGkey();
                    }
                });

        MessageCollector mc = sessionForYard1111().invoke(
                new CarinaPersistenceCallback() {
                    protected void doInTransaction() {
                        // Line and outbound visit are the only fields on the bean.
                        FieldChanges fcs = new FieldChanges();
                        fcs.setFieldChange(UnitField.UNIT_LINE_OPERATOR, lineGkey[0]);
                        fcs.setFieldChange(UnitField.UNIT_DECLARED_OB_CV, cvGkey[0]);
                        IUnitBean preadviseTran = PreadviseParms.createPreadviseUnitBean(fcs, getGate(), "PADVSTAGE1", TranSubTypeEnum.RE);
                        try {
                            cvBeforeReceive.execute(preadviseTran);
                        } catch (BizViolation inBizViolation) {
                            failOnException("", inBizViolation);
                        }
                    }
                });

        assertTrueResponseSuccess(mc);
    }

    /**
     * Checks the visit-line task: the test line preadvised onto a visit of another line (rejected)
     * and onto a visit of its own line (accepted).
     */
    public void testRejectCarrierVisitLineNotAllowed() {
        final Serializable[] matCvGkey = new Serializable[1];
        final Serializable[] nonMatCvGkey = new Serializable[1];
        final Serializable[] lineGkey = new Serializable[1];

        sessionForYard1111().invoke(
                new CarinaPersistenceCallback() {
                    protected void doInTransaction() {
                        LineOperator line = getMatLineOperator();
                        lineGkey[0] = (Serializable) line.getBzuGkey();

                        CarrierVisit matCv = createTestVesselVisit("MATCV", "MAT");
                        matCvGkey[0] = (Serializable)matCv.getCvGkey();

                        // The returned operator is discarded; the call is made before
                        // createTestVesselVisit, which refers to the line SIVMAT by id.
                        getLineOperator("SIVMAT");
                        CarrierVisit nonMatCv = createTestVesselVisit("7519", "SIVMAT");
                        nonMatCvGkey[0] = (Serializable)nonMatCv.getCvGkey();
                    }
                });

        startHibernateAtYard1111();
        RejectCarrierVisitLineNotAllowed visitLineNotAllowed =
                (RejectCarrierVisitLineNotAllowed) Roastery.getBean("rejectCarrierVisitLineNotAllowed");
        endHibernate();

        MessageCollector mc = sessionForYard1111().invoke(
                new CarinaPersistenceCallback() {
                    protected void doInTransaction() {
                        FieldChanges fcs = new FieldChanges();
                        fcs.setFieldChange(UnitField.UNIT_LINE_OPERATOR, lineGkey[0]);
                        // The test line paired with the SIVMAT visit is expected to produce
                        // VesselPropertyKeys.LINE_NOT_ALLOWED.
                        fcs.setFieldChange(UnitField.UNIT_DECLARED_OB_CV, nonMatCvGkey[0]);
                        IUnitBean preadviseTran = PreadviseParms.createPreadviseUnitBean(fcs, getGate(), "PADVSTAGE1", TranSubTypeEnum.RE);
                        try {
                            visitLineNotAllowed.execute(preadviseTran);
                        } catch (BizViolation inBizViolation) {
                            failOnException("", inBizViolation);
                        }
                    }
                });
        assertResponseFailed(mc,VesselPropertyKeys.LINE_NOT_ALLOWED);

        mc = sessionForYard1111().invoke(
                new CarinaPersistenceCallback() {
                    protected void doInTransaction() {
                        FieldChanges fcs = new FieldChanges();
                        fcs.setFieldChange(UnitField.UNIT_LINE_OPERATOR, lineGkey[0]);
                        // The same line with its own visit is expected to pass.
                        fcs.setFieldChange(UnitField.UNIT_DECLARED_OB_CV, matCvGkey[0]);
                        IUnitBean preadviseTran = PreadviseParms.createPreadviseUnitBean(fcs, getGate(), "PADVSTAGE1", TranSubTypeEnum.RE);
                        try {
                            visitLineNotAllowed.execute(preadviseTran);
                        } catch (BizViolation inBizViolation) {
                            failOnException("", inBizViolation);
                        }
                    }
                });
        assertTrueResponseSuccess(mc);
    }

    /**
     * Checks only the accepted case of the cutoff task for a fresh visit, with roll-late
     * containers turned off for the line.
     */
    public void testRejectIfCarrierVisitIsPastCutoff() {
        final Serializable[] matCvGkey = new Serializable[1];
        final Serializable[] lineGkey = new Serializable[1];

        startHibernateAtYard1111();
        RejectCarrierVisitPastCutoff cvPastCutOff =
                (RejectCarrierVisitPastCutoff) Roastery.getBean("rejectCarrierVisitPastCutoff");
        endHibernate();

        sessionForYard1111().invoke(
                new CarinaPersistenceCallback() {
                    protected void doInTransaction() {
                         LineOperator line = getMatLineOperator();
                        // LINEOP_ROLL_LATE_CTR is set to false in setup, so this run does not
                        // depend on a value left by another test.
                        line.setFieldValue(ArgoRefField.LINEOP_ROLL_LATE_CTR,Boolean.FALSE);
                        lineGkey[0] = (Serializable) line.getBzuGkey();

                        CarrierVisit cv = createTestVesselVisit("VVCUT", "MAT");
                        matCvGkey[0] = (Serializable)cv.getCvGkey();
                    }
                });

        MessageCollector mc = sessionForYard1111().invoke(
                new CarinaPersistenceCallback() {
                    protected void doInTransaction() {
                        // A container id is added to the line and visit; no container record is
                        // created for it in this test.
                        final String ctrId = "TVCO1234567";
                        FieldChanges fcs = new FieldChanges();
                        fcs.setFieldChange(UnitField.UNIT_PRIMARY_EQ_ID_FULL, ctrId);
                        fcs.setFieldChange(UnitField.UNIT_LINE_OPERATOR, lineGkey[0]);
                        fcs.setFieldChange(UnitField.UNIT_DECLARED_OB_CV, matCvGkey[0]);
                        IUnitBean preadviseTran = PreadviseParms.createPreadviseUnitBean(fcs, getGate(), "PADVSTAGE1", TranSubTypeEnum.RE);
                        cvPastCutOff.execute(preadviseTran);
                    }
                });
        assertTrueResponseSuccess(mc);
    }


    /**
     * Checks the carrier-visit-required task with a booking that has no visit, first without a
     * declared visit and then with one. It then reuses the line and booking to check the
     * locked-vessel task.
     */
    public void testRejectIfCarrierVisitNotProvided() {
        final String bkgNbr = "BKGORITM";

        startHibernateAtYard1111();
        // The booking is purged first; the same number BKGORITM is used by
        // testCreateOrderItemIfUnknown.
        purgeBooking(bkgNbr);
        endHibernate();

        final Serializable[] lineGkey = new Serializable[1];
        final Serializable[] bkgGkey = new Serializable[1];

        sessionForYard1111().invoke(
                new CarinaPersistenceCallback() {
                    protected void doInTransaction() {
                        LineOperator line = getMatLineOperator();
                        lineGkey[0] = (Serializable) line.getBzuGkey();
                        line.setFieldValue(ArgoBizMetafield.LINEOP_BKG_ADHOC, Boolean.FALSE);

                        try {
                           // The booking is created with a null visit, so the booking itself
                           // supplies no outbound visit.
                           Booking bkg = Booking.findOrCreateBooking(bkgNbr, line, null, FreightKindEnum.FCL,
                                getFcy111().getFcyRoutingPoint(), getRoutingPoint3(), null);
                            bkgGkey[0] = (Serializable) bkg.getEqboGkey();
                        } catch (BizViolation inBizViolation) {
                            failOnException("", inBizViolation);
                        }
                    }
                });

        MessageCollector mc = sessionForYard1111().invoke(
                new CarinaPersistenceCallback() {
                    protected void doInTransaction() {
                        Booking bkg = (Booking) _hibernateApi.load(Booking.class, bkgGkey[0]);
                        RejectCarrierVisitNotProvided cvNotProvided = (RejectCarrierVisitNotProvided)
                                Roastery.getBean("rejectCarrierVisitNotProvided");
                        FieldChanges fcs = new FieldChanges();
                        // The bean has only the line, plus the booking attached below, so there is
                        // no visit anywhere and GATE__CARRIER_NOT_PROVIDED is expected.
                        fcs.setFieldChange(UnitField.UNIT_LINE_OPERATOR, lineGkey[0]);
                        IUnitBean preadviseTran = PreadviseParms.createPreadviseUnitBean(fcs, getGate(), "PADVSTAGE1", TranSubTypeEnum.RE);
                        ((PreadviseParms)preadviseTran).setBooking(bkg);
                        cvNotProvided.execute(preadviseTran);
                    }
                });
        assertResponseFailed(mc, RoadPropertyKeys.GATE__CARRIER_NOT_PROVIDED);

        mc = sessionForYard1111().invoke(
                new CarinaPersistenceCallback() {
                    protected void doInTransaction() {
                        // A visit is created and declared as the outbound visit, so the same
                        // booking now passes.
                        CarrierVisit cv = createTestVesselVisit("CNPV", "MAT");
                        Booking bkg = (Booking) _hibernateApi.load(Booking.class, bkgGkey[0]);
                        RejectCarrierVisitNotProvided cvNotProvided = (RejectCarrierVisitNotProvided)
                                Roastery.getBean("rejectCarrierVisitNotProvided");
                        FieldChanges fcs = new FieldChanges();
                        fcs.setFieldChange(UnitField.UNIT_LINE_OPERATOR, lineGkey[0]);
                        fcs.setFieldChange(UnitField.UNIT_DECLARED_OB_CV, cv.getCvGkey());
                        IUnitBean preadviseTran = PreadviseParms.createPreadviseUnitBean(fcs, getGate(), "PADVSTAGE1", TranSubTypeEnum.RE);
                        ((PreadviseParms)preadviseTran).setBooking(bkg);

                        cvNotProvided.execute(preadviseTran);
                    }
                });
        assertTrueResponseSuccess(mc);

        // From here on, RejectObCvVesselLocked is checked with a unit advised under this id;
        // purging first removes units from earlier runs.
        final String ctrInYard = "MARU1234567";
        sessionForYard1111().invoke(
                new CarinaPersistenceCallback() {
                    protected void doInTransaction() {
                     purgeUnitsByEqId(ctrInYard);
                     }
                });

         sessionForYard1111().invoke(
            new CarinaPersistenceCallback() {
                protected void doInTransaction() {
                    try {
                        // makeUfv creates a facility visit for the id in transit state
                        // S10_ADVISED.
                        makeUfv(ctrInYard, UfvTransitStateEnum.S10_ADVISED);
                    } catch (BizViolation inBizviolation) {
                        failOnException("", inBizviolation);
                    }
                }
        });
        mc = sessionForYard1111().invoke(
                new CarinaPersistenceCallback() {
                    protected void doInTransaction() {
                        Unit unit = reloadUnitById(ctrInYard);
                        CarrierVisit cv = createTestVesselVisit("MARVV", "MAT");
                        // Loads the visit's details by key and sets vvdIsNoClientAccess to true by
                        // field name, putting the visit in the state the locked-vessel task
                        // examines.
                        VesselVisitDetails vvd = (VesselVisitDetails)HibernateApi.getInstance().load(VesselVisitDetails.class, cv.getCvCvd().getCvdGkey());
                        vvd.setFieldValue("vvdIsNoClientAccess", true);
                         Booking bkg = (Booking) _hibernateApi.load(Booking.class, bkgGkey[0]);
                        RejectObCvVesselLocked rejectObCvVesselLocked = (RejectObCvVesselLocked)
                                Roastery.getBean("rejectObCvVesselLocked");
                        FieldChanges fcs = new FieldChanges();
                        fcs.setFieldChange(UnitField.UNIT_LINE_OPERATOR, lineGkey[0]);
                        fcs.setFieldChange(UnitField.UNIT_DECLARED_OB_CV, cv.getCvGkey());
                        IUnitBean preadviseTran = PreadviseParms.createPreadviseUnitBean(fcs, getGate(), "PADVSTAGE1", TranSubTypeEnum.RE);
                        // With the advised unit attached to the bean, the task is expected to pass
                        // despite the flag set on the visit.
                        preadviseTran.setTranUnit(unit);
                        rejectObCvVesselLocked.execute(preadviseTran);
                    }
                }
        );
        assertTrueResponseSuccess(mc);

        mc = sessionForYard1111().invoke(
                new CarinaPersistenceCallback() {
                    protected void doInTransaction() {
                        // Same visit id and flag, but no unit on the bean; here the task reports
                        // ERROR_VESSEL_VISIT_LOCKED_GATE.
                        CarrierVisit cv = createTestVesselVisit("MARVV", "MAT");
                        VesselVisitDetails vvd = (VesselVisitDetails)HibernateApi.getInstance().load(VesselVisitDetails.class, cv.getCvCvd().getCvdGkey());
                        vvd.setFieldValue("vvdIsNoClientAccess", true);
                        Booking bkg = (Booking) _hibernateApi.load(Booking.class, bkgGkey[0]);
                       RejectObCvVesselLocked rejectObCvVesselLocked = (RejectObCvVesselLocked)
                                Roastery.getBean("rejectObCvVesselLocked");
                        FieldChanges fcs = new FieldChanges();
                        fcs.setFieldChange(UnitField.UNIT_LINE_OPERATOR, lineGkey[0]);
                        fcs.setFieldChange(UnitField.UNIT_DECLARED_OB_CV, cv.getCvGkey());
                        IUnitBean preadviseTran = PreadviseParms.createPreadviseUnitBean(fcs, getGate(), "PADVSTAGE1", TranSubTypeEnum.RE);
                        rejectObCvVesselLocked.execute(preadviseTran);
                    }
                }
        );
        assertResponseFailed(mc, ArgoPropertyKeys.ERROR_VESSEL_VISIT_LOCKED_GATE);
    }

    /**
     * Checks the in-yard task for a unit in the yard of this facility, and then for a unit in the
     * yard of another facility; each case expects a different key.
     */
    public void testRejectIfContainerIsAlreadyInYard() {
        final String ctrInYard = "RCIY1234567";

        sessionForYard1111().invoke(
                new CarinaPersistenceCallback() {
                    protected void doInTransaction() {
                     purgeUnitsByEqId(ctrInYard);
                     }
                });

        sessionForYard1111().invoke(
                new CarinaPersistenceCallback() {
                    protected void doInTransaction() {
                        // The container is created with type id 2200 and the test line as its
                        // operator before its unit is made.
                        Container ctr = findOrCreateTestCtr(ctrInYard, "2200");
                        assert ctr != null;

                        ctr.setFieldValue(ArgoBizMetafield.EQUIPMENT_OPERATOR, getMatLineOperator().getBzuGkey());
                    }
                });

        sessionForYard1111().invoke(
                new CarinaPersistenceCallback() {
                    protected void doInTransaction() {
                        try {
                            // makeUfv places the unit at transit state S40_YARD in yard 1111.
                            makeUfv(ctrInYard, UfvTransitStateEnum.S40_YARD);
                        } catch (BizViolation inBizviolation) {
                            failOnException("", inBizviolation);
                        }
                    }
                });

        startHibernateAtYard1111();
        final RejectContainerInYard containerInYard =
                (RejectContainerInYard) Roastery.getBean("rejectContainerInYard");
        endHibernate();

        MessageCollector mc = sessionForYard1111().invoke(
                new CarinaPersistenceCallback() {
                    protected void doInTransaction() {
                        Unit unit = reloadUnitById(ctrInYard);

                        FieldChanges fcs = new FieldChanges();
                        fcs.setFieldChange(UnitField.UNIT_PRIMARY_EQ_ID_FULL,ctrInYard);

                        IUnitBean preadviseTran = PreadviseParms.createPreadviseUnitBean(fcs,getGate(),"PADVSTAGE1", TranSubTypeEnum.RE);
                        // The reloaded unit is attached to the bean, and GATE__CTR_IN_YARD is
                        // expected.
                        preadviseTran.setTranUnit(unit);
                        containerInYard.execute(preadviseTran);
                    }
                }
        );
        assertResponseFailed(mc,RoadPropertyKeys.GATE__CTR_IN_YARD);

        final String ctrInDifferentfcy = "FCYU2221121";
        sessionForYard1111().invoke(
                new CarinaPersistenceCallback() {
                    protected void doInTransaction() {
                     purgeUnitsByEqId(ctrInDifferentfcy);
                     }
                });

        // The second container is created in a yard 1121 session, ahead of the unit made there.
        sessionForYard1121().invoke(
                new CarinaPersistenceCallback() {
                    protected void doInTransaction() {
                        Container ctr = findOrCreateTestCtr(ctrInDifferentfcy, "2200");
                        assert ctr != null;

                        ctr.setFieldValue(ArgoBizMetafield.EQUIPMENT_OPERATOR, getMatLineOperator().getBzuGkey());
                    }
                });

        final Serializable[] unitGkey = new Serializable[1];

        // Make Unit at yard 1121
        startHibernateAtYard1121();
        // The unit is made at S40_YARD in a yard 1121 session opened directly; only its key leaves
        // the session, through unitGkey.
        try {
            UnitFacilityVisit ufv = makeUfv(ctrInDifferentfcy, UfvTransitStateEnum.S40_YARD);
            Unit unit = ufv.getUfvUnit();
            unitGkey[0] = unit.getUnitGkey();
        } catch (BizViolation inBizViolation) {
            failOnException("", inBizViolation);
        }
        endHibernate();

        mc = sessionForYard1111().invoke(
                new CarinaPersistenceCallback() {
                    protected void doInTransaction() {
                        // Back in yard 1111, the unit from yard 1121 is reloaded by key and
                        // attached; the expected key changes to GATE__CTR_IS_NOT_DELIVERED.
                        Unit unit = reloadUnit(unitGkey[0]);

                        FieldChanges fcs = new FieldChanges();
                        fcs.setFieldChange(UnitField.UNIT_PRIMARY_EQ_ID_FULL, ctrInDifferentfcy);

                        IUnitBean preadviseTran = PreadviseParms.createPreadviseUnitBean(fcs, getGate(), "PADVSTAGE1", TranSubTypeEnum.RE);
                        preadviseTran.setTranUnit(unit);
                        containerInYard.execute(preadviseTran);
                    }
                }
        );
        assertResponseFailed(mc,RoadPropertyKeys.GATE__CTR_IS_NOT_DELIVERED);
     }

    /**
     * Checks the freight kind task against an FCL booking, with an empty preadvise (rejected) and
     * a full one (accepted).
     */
    public void testRejectFreightKindForNotMatchingBooking() {
        startHibernateAtYard1111();
        final RejectFreightKindNotMatchingBooking frkndNotMatchingBkg =
                (RejectFreightKindNotMatchingBooking) Roastery.getBean("rejectFreightKindNotMatchingBooking");
        endHibernate();

        final Serializable[] bkgGkey = new Serializable[1];
        /* Create CV and Booking */
        sessionForYard1111().invoke(
                new CarinaPersistenceCallback() {
                    protected void doInTransaction() {
                        LineOperator line = getMatLineOperator();
                        line.setFieldValue(ArgoBizMetafield.LINEOP_BKG_ADHOC, Boolean.FALSE);
                        CarrierVisit cv = createTestVesselVisit("VBF", "MAT");

                        try {
                            // The booking is created with FCL and ad-hoc off for the line; its key
                            // is kept for both runs.
                            Booking bkg = Booking.findOrCreateBooking("BKGMISFRK", line, cv, FreightKindEnum.FCL,
                                cv.getCvFacility().getFcyRoutingPoint(), getRoutingPoint3(), null);
                            bkgGkey[0] = (Serializable) bkg.getEqboGkey();
                        } catch (BizViolation inBizViolation) {
                            failOnException("", inBizViolation);
                        }
                    }
                });

        MessageCollector mc = sessionForYard1111().invoke(
                new CarinaPersistenceCallback() {
                    protected void doInTransaction() {
                        Booking bkg = (Booking)_hibernateApi.load(Booking.class, bkgGkey[0]);
                        FieldChanges fcs = new FieldChanges();
                        // MTY against the FCL booking is expected to produce
                        // GATE__FK_NOT_MATCHING.
                        fcs.setFieldChange(UnitField.UNIT_FREIGHT_KIND, FreightKindEnum.MTY);
                        IUnitBean preadviseTran = PreadviseParms.createPreadviseUnitBean(fcs,getGate(),"PADVSTAGE1", TranSubTypeEnum.RE);
                        ((PreadviseParms)preadviseTran).setBooking(bkg);
                        frkndNotMatchingBkg.execute(preadviseTran);
                    }
                });
        assertResponseFailed(mc, RoadPropertyKeys.GATE__FK_NOT_MATCHING);

        mc = sessionForYard1111().invoke(
                new CarinaPersistenceCallback() {
                    protected void doInTransaction() {
                        Booking bkg = (Booking)_hibernateApi.load(Booking.class, bkgGkey[0]);
                        FieldChanges fcs = new FieldChanges();
                        // FCL matches the booking, so no error is expected.
                        fcs.setFieldChange(UnitField.UNIT_FREIGHT_KIND, FreightKindEnum.FCL);
                        IUnitBean preadviseTran = PreadviseParms.createPreadviseUnitBean(fcs,getGate(),"PADVSTAGE1", TranSubTypeEnum.RE);
                        ((PreadviseParms)preadviseTran).setBooking(bkg);
                        frkndNotMatchingBkg.execute(preadviseTran);
                    }
                });
        assertTrueResponseSuccess(mc);
     }

    /**
     * Checks the booking-not-used task: a line set to NOTUSED is rejected when a booking is named,
     * and the same bean passes once the line is OPTIONAL.
     */
    public void testRejectIfBookingNotUsed() {
        final String bkgNbr = "LINEBKG";
        startHibernateAtYard1111();
        // The visit and booking come from base helpers in a session opened directly; the booking
        // key is held in a plain final local, which the callbacks can read without an array.
        CarrierVisit cv = createTestVesselVisit("TESBN", "MAT");
        Booking bkg = getBooking(bkgNbr, cv);
        assertNotNull(bkg);
        final Serializable bkgGkey = bkg.getPrimaryKey();
        final RejectIfBookingNotUsed bkgNotUsed = (RejectIfBookingNotUsed) Roastery.getBean("rejectIfBookingNotUsed");
        endHibernate();

        final Serializable[] lineGkey = new Serializable[1];
        sessionForYard1111().invoke(
                new CarinaPersistenceCallback() {
                    protected void doInTransaction() {
                        LineOperator line = getMatLineOperator();
                        // Sets the line's booking usage to NOTUSED in its own transaction before
                        // the rejected run.
                        line.setFieldValue(ArgoRefField.LINEOP_BKG_USAGE, BookingUsageEnum.NOTUSED);
                        lineGkey[0] = (Serializable) line.getBzuGkey();
                     }
                });

        MessageCollector mc = sessionForYard1111().invoke(
                new CarinaPersistenceCallback() {
                    protected void doInTransaction() {
                        FieldChanges fcs = new FieldChanges();
                        fcs.setFieldChange(UnitField.UNIT_FREIGHT_KIND,FreightKindEnum.FCL);
                        fcs.setFieldChange(UnitField.UNIT_LINE_OPERATOR, lineGkey[0]);
                        // The bean names a booking by key for a line that is set not to use
                        // bookings, which gives GATE__BKG_NOT_USED.
                        fcs.setFieldChange(RoadField.TRAN_EQO, bkgGkey);
                        IUnitBean preadviseTran = PreadviseParms.createPreadviseUnitBean(fcs,getGate(),"PADVSTAGE1", TranSubTypeEnum.RE);
                        bkgNotUsed.execute(preadviseTran);
                    }
                });
        assertResponseFailed(mc, RoadPropertyKeys.GATE__BKG_NOT_USED);

        // Change the line to optional , the same task shud pass
        sessionForYard1111().invoke(
                new CarinaPersistenceCallback() {
                    protected void doInTransaction() {
                        LineOperator line = (LineOperator)_hibernateApi.load(LineOperator.class, lineGkey[0] );
                        line.setFieldValue(ArgoRefField.LINEOP_BKG_USAGE, BookingUsageEnum.OPTIONAL);
                     }
                });
        mc = sessionForYard1111().invoke(
                new CarinaPersistenceCallback() {
                    protected void doInTransaction() {
                        FieldChanges fcs = new FieldChanges();
                        fcs.setFieldChange(UnitField.UNIT_FREIGHT_KIND,FreightKindEnum.FCL);
                        fcs.setFieldChange(UnitField.UNIT_LINE_OPERATOR, lineGkey[0]);
                        fcs.setFieldChange(RoadField.TRAN_EQO, bkgGkey);
                        IUnitBean preadviseTran = PreadviseParms.createPreadviseUnitBean(fcs,getGate(),"PADVSTAGE1", TranSubTypeEnum.RE);
                        bkgNotUsed.execute(preadviseTran);
                    }
                });
        assertTrueResponseSuccess(mc);

    }

    /**
     * Checks the booking-required task: a line set to REQUIRED with no order on the bean is
     * rejected, and the same bean passes once the line is OPTIONAL.
     */
    public void testRejectIfBookingRequired() {
        startHibernateAtYard1111();
        final RejectIfBookingRequired bkgRequired = (RejectIfBookingRequired) Roastery.getBean("rejectIfBookingRequired");
        endHibernate();

        final Serializable[] lineGkey = new Serializable[1];
        sessionForYard1111().invoke(
                new CarinaPersistenceCallback() {
                    protected void doInTransaction() {
                        LineOperator line = getMatLineOperator();
                        // Sets the line's booking usage to REQUIRED before the rejected run.
                        line.setFieldValue(ArgoRefField.LINEOP_BKG_USAGE, BookingUsageEnum.REQUIRED);
                        lineGkey[0] = (Serializable) line.getBzuGkey();
                     }
                });

        MessageCollector mc = sessionForYard1111().invoke(
                new CarinaPersistenceCallback() {
                    protected void doInTransaction() {
                        FieldChanges fcs = new FieldChanges();
                        fcs.setFieldChange(UnitField.UNIT_FREIGHT_KIND,FreightKindEnum.FCL);
                        // Only freight kind and line are given, with no order, which gives
                        // GATE__BKG_REQUIRED.
                        fcs.setFieldChange(UnitField.UNIT_LINE_OPERATOR, lineGkey[0]);
                        IUnitBean preadviseTran = PreadviseParms.createPreadviseUnitBean(fcs,getGate(),"PADVSTAGE1", TranSubTypeEnum.RE);
                        bkgRequired.execute(preadviseTran);
                    }
                });
        assertResponseFailed(mc, RoadPropertyKeys.GATE__BKG_REQUIRED);

        // Change the line to optional , the same task shud pass
        sessionForYard1111().invoke(
                new CarinaPersistenceCallback() {
                    protected void doInTransaction() {
                        LineOperator line = (LineOperator)_hibernateApi.load(LineOperator.class, lineGkey[0] );
                        line.setFieldValue(ArgoRefField.LINEOP_BKG_USAGE, BookingUsageEnum.OPTIONAL);
                     }
                });
        mc = sessionForYard1111().invoke(
                new CarinaPersistenceCallback() {
                    protected void doInTransaction() {
                        FieldChanges fcs = new FieldChanges();
                        fcs.setFieldChange(UnitField.UNIT_FREIGHT_KIND,FreightKindEnum.FCL);
                        fcs.setFieldChange(UnitField.UNIT_LINE_OPERATOR, lineGkey[0]);
                        IUnitBean preadviseTran = PreadviseParms.createPreadviseUnitBean(fcs,getGate(),"PADVSTAGE1", TranSubTypeEnum.RE);
                        bkgRequired.execute(preadviseTran);
                    }
                });
        assertTrueResponseSuccess(mc);
    }

    /**
     * Checks the ERO-required task: a bean with no order is rejected, and a bean carrying the ERO
     * key is accepted.
     */
    public void testRejectIfERORequired() {
        final String eroNbr = "ERO9273";
        startHibernateAtYard1111();
        // Any leftover order with this number is purged through purgeBooking before the ERO is
        // created.
        purgeBooking(eroNbr);
        endHibernate();

        startHibernateAtYard1111();
        final RejectIfERORequired eroRequired = (RejectIfERORequired) Roastery.getBean("rejectIfERORequired");
        EquipmentReceiveOrder ero = null;
        try {
            // The ERO is found or created for the test line with FCL; a BizViolation here fails
            // the test.
            ero = EquipmentReceiveOrder.findOrCreateEquipmentReceiveOrder(eroNbr, getMatLineOperator(), FreightKindEnum.FCL);
        } catch (BizViolation inBizViolation) {
            failOnException("testRejectIfERORequired: Exception while finding ERO ", inBizViolation);
        }
        assertNotNull(ero);
        final Serializable eroGkey = ero.getPrimaryKey();
        // One final FieldChanges, created with FCL only, is shared by both callbacks.
        final FieldChanges fcs = new FieldChanges();
        fcs.setFieldChange(UnitField.UNIT_FREIGHT_KIND,FreightKindEnum.FCL);
        endHibernate();

        MessageCollector mc = sessionForYard1111().invoke(
                new CarinaPersistenceCallback() {
                    protected void doInTransaction() {
                        IUnitBean preadviseTran = PreadviseParms.createPreadviseUnitBean(fcs,getGate(),"PADVSTAGE1", TranSubTypeEnum.RE);
                        try {
                            eroRequired.execute(preadviseTran);
                        } catch (BizViolation inBizViolation) {
                            failOnException("", inBizViolation);
                        }
                    }
                });
        assertResponseFailed(mc, RoadPropertyKeys.GATE__ERO_REQUIRED);

        mc = sessionForYard1111().invoke(
                new CarinaPersistenceCallback() {
                    protected void doInTransaction() {
                        // Adds the ERO key to the same FieldChanges, so the second bean carries
                        // FCL plus the order. The callbacks must run in this order, because the
                        // first must see no order.
                        fcs.setFieldChange(RoadField.TRAN_EQO, eroGkey);
                        IUnitBean preadviseTran = PreadviseParms.createPreadviseUnitBean(fcs,getGate(),"PADVSTAGE1", TranSubTypeEnum.RE);
                        try {
                            eroRequired.execute(preadviseTran);
                        } catch (BizViolation inBizViolation) {
                            failOnException("", inBizViolation);
                        }
                    }
                });
        assertTrueResponseSuccess(mc);
    }

    /**
     * Checks the order-not-found task: the number ORDNF is rejected while no booking exists, and a
     * booking fetched afterwards under that number is accepted.
     */
    public void testRejectIfOrderNotFound() {
        final String bkgNbr = "ORDNF";
        startHibernateAtYard1111();
        // The booking is purged in the same session in which the bean is fetched.
        purgeBooking("ORDNF");

        final RejectOrderNotFound orderNotFound =
                (RejectOrderNotFound) Roastery.getBean("rejectOrderNotFound");
        endHibernate();
        MessageCollector mc = sessionForYard1111().invoke(
                new CarinaPersistenceCallback() {
                    protected void doInTransaction() {
                        FieldChanges fcs = new FieldChanges();
                        fcs.setFieldChange(UnitField.UNIT_FREIGHT_KIND,FreightKindEnum.FCL);
                        fcs.setFieldChange(UnitField.UNIT_LINE_OPERATOR, getMatLineOperator().getBzuGkey());
                        // Only the number ORDNF names the order; with the booking purged,
                        // GATE__ORDER_NOT_FOUND_FOR_LINE is expected.
                        fcs.setFieldChange(RoadField.TRAN_EQO_NBR, "ORDNF");
                        IUnitBean preadviseTran = PreadviseParms.createPreadviseUnitBean(fcs,getGate(),"PADVSTAGE1", TranSubTypeEnum.RE);
                        orderNotFound.execute(preadviseTran);
                    }
                });
        assertResponseFailed(mc, RoadPropertyKeys.GATE__ORDER_NOT_FOUND_FOR_LINE);

        final Serializable[] bkgGkey = new Serializable[1];
        sessionForYard1111().invoke(
                new CarinaPersistenceCallback() {
                    protected void doInTransaction() {
                        // getBooking from the base class must return a booking for ORDNF here; its
                        // key is kept for the second run.
                        Booking bkg = getBooking("ORDNF");
                        assertNotNull(bkg);
                        bkgGkey[0] = (Serializable)bkg.getEqboGkey();
                    }
                });

         mc = sessionForYard1111().invoke(
                new CarinaPersistenceCallback() {
                    protected void doInTransaction() {
                        FieldChanges fcs = new FieldChanges();
                        fcs.setFieldChange(UnitField.UNIT_FREIGHT_KIND, FreightKindEnum.FCL);
                        fcs.setFieldChange(UnitField.UNIT_LINE_OPERATOR, getMatLineOperator().getBzuGkey());
                        // This time the booking is given both as TRAN_EQO and as the object
                        // attached through setBooking after reloadBooking.
                        fcs.setFieldChange(RoadField.TRAN_EQO, bkgGkey[0]);
                        IUnitBean preadviseTran = PreadviseParms.createPreadviseUnitBean(fcs,getGate(),"PADVSTAGE1", TranSubTypeEnum.RE);
                        Booking bkg = reloadBooking(bkgGkey[0]);
                        ((PreadviseParms)preadviseTran).setBooking(bkg);
                        orderNotFound.execute(preadviseTran);
                    }
                });
        assertTrueResponseSuccess(mc);
    }

    /**
     * Checks the discharge-point rotation task: an unknown routing point as POD1 is rejected, and
     * routing point 2 with the booking attached is accepted.
     */
    public void testRejectIfPortOfDischargeIsNotInRotation() {

        final  String bkgNbr = "BKGPOD";
        startHibernateAtYard1111();
        purgeBooking(bkgNbr);
        final RejectDischargePointNotInRotation podNotInRotation =
                (RejectDischargePointNotInRotation) Roastery.getBean("rejectDischargePointNotInRotation");
        endHibernate();


        final Serializable[] cvGkey = new Serializable[1];
        final Serializable[] bkgGkey = new Serializable[1];
        sessionForYard1111().invoke(
                new CarinaPersistenceCallback() {
                    protected void doInTransaction() {
                        // getBooking must return a booking that has a vessel visit; both the visit
                        // key and the booking key are kept.
                        Booking bkg = getBooking(bkgNbr);
                        assertNotNull(bkg);
                        cvGkey[0] = (Serializable) bkg.getEqoVesselVisit().getCvGkey();
                        bkgGkey[0] = (Serializable)bkg.getEqboGkey();
                    }
                });

        MessageCollector mc = sessionForYard1111().invoke(
                new CarinaPersistenceCallback() {
                    protected void doInTransaction() {
                        Booking bkg = reloadBooking(bkgGkey[0]);
                        assertNotNull(bkg);
                        FieldChanges fcs = new FieldChanges();
                        fcs.setFieldChange(RoadField.TRAN_EQO, bkgGkey[0]);
                        fcs.setFieldChange(UnitField.UNIT_DECLARED_OB_CV, bkg.getEqoVesselVisit().getCvGkey());
                        // A routing point UNK is found or created for POD1; the task reports it as
                        // GATE__POINT_NOT_IN_ITINERARY.
                        final RoutingPoint unk = RoutingPoint.findOrCreateRoutingPoint("UNK", "USUNK");
                        fcs.setFieldChange(UnitField.UNIT_RTG_POD1, unk.getPointGkey());
                        IUnitBean preadviseTran = PreadviseParms.createPreadviseUnitBean(fcs, getGate(), "PADVSTAGE1", TranSubTypeEnum.RE);
                        podNotInRotation.execute(preadviseTran);
                    }
                });
        assertResponseFailed(mc, RoadPropertyKeys.GATE__POINT_NOT_IN_ITINERARY);

        mc = sessionForYard1111().invoke(
                new CarinaPersistenceCallback() {
                    protected void doInTransaction() {
                        Booking bkg = reloadBooking(bkgGkey[0]);
                        FieldChanges fcs = new FieldChanges();
                        // The passing run attaches the booking through setBooking instead of
                        // TRAN_EQO, and uses routing point 2 as POD1.
                        fcs.setFieldChange(UnitField.UNIT_DECLARED_OB_CV, cvGkey[0]);
                        fcs.setFieldChange(UnitField.UNIT_RTG_POD1, getRoutingPoint2().getPointGkey());
                        IUnitBean preadviseTran = PreadviseParms.createPreadviseUnitBean(fcs, getGate(), "PADVSTAGE1", TranSubTypeEnum.RE);
                        ((PreadviseParms)preadviseTran).setBooking(bkg);
                        podNotInRotation.execute(preadviseTran);
                    }
                });
        assertTrueResponseSuccess(mc);
    }


    /**
     * Checks the discharge-point-required task: FCL without POD1 is rejected, and a bean with POD1
     * is accepted.
     */
    public void testRejectIfPortOfDischargeWasNotProvided() {
        startHibernateAtYard1111();
        final RejectDischargePointNotProvided podNotProvided =
                (RejectDischargePointNotProvided) Roastery.getBean("rejectDischargePointNotProvided");
        endHibernate();
        MessageCollector mc = sessionForYard1111().invoke(
                new CarinaPersistenceCallback() {
                    protected void doInTransaction() {
                        FieldChanges fcs = new FieldChanges();
                        // FCL with no POD1 gives GATE__POINT_POD_REQUIRED.
                        fcs.setFieldChange(UnitField.UNIT_FREIGHT_KIND,FreightKindEnum.FCL);
                        IUnitBean preadviseTran = PreadviseParms.createPreadviseUnitBean(fcs,getGate(),"PADVSTAGE1", TranSubTypeEnum.RE);
                        podNotProvided.execute(preadviseTran);
                    }
                });
        assertResponseFailed(mc, RoadPropertyKeys.GATE__POINT_POD_REQUIRED);

        mc = sessionForYard1111().invoke(
                new CarinaPersistenceCallback() {
                    protected void doInTransaction() {
                        FieldChanges fcs = new FieldChanges();
                        // Only POD1 is set, with no freight kind, and no error is expected.
                        fcs.setFieldChange(UnitField.UNIT_RTG_POD1, getRoutingPoint2().getPointGkey());
                        IUnitBean preadviseTran = PreadviseParms.createPreadviseUnitBean(fcs, getGate(), "PADVSTAGE1", TranSubTypeEnum.RE);
                        podNotProvided.execute(preadviseTran);
                    }
                });
        assertTrueResponseSuccess(mc);
    }

    /**
     * Builds a rail order with a single item of quantity 1 for type 2000, then runs the quantity
     * task on a bean that carries that equipment type and has the rail order attached.
     */
    public void testRejectIfRailOrderIsFull() {
        final String roNbr = "ROFULL";
        final String vvId = "ROID";
        startHibernateAtYard1111();
        final RejectOrderItemQtyExceededPreadviceIncluded roFull =
                (RejectOrderItemQtyExceededPreadviceIncluded) Roastery.getBean("rejectOrderItemQtyExceededPreadviceIncluded");
        endHibernate();

        //Clean up
        sessionForYard1111().invoke(
                new CarinaPersistenceCallback() {
                    protected void doInTransaction() {
                        // Purges any rail order numbered ROFULL for the test line, so the order
                        // below starts with no units against it.
                        purgeEquipmentOrder("ROFULL", "MAT", "RailOrder");
                    }
                });
        final Serializable[] roGkey = new Serializable[1];
        sessionForYard1111().invoke(
                new CarinaPersistenceCallback() {
                    protected void doInTransaction() {
                        CarrierVisit cv = createTestVesselVisit("ROID", "MAT");
                      try {
                            // The rail order takes a newly created vessel visit and three routing
                            // points, with null as its last argument; the order item is created
                            // for quantity 1.
                            RailOrder ro = RailOrder.findOrCreateRailOrder(roNbr, getMatLineOperator(), cv, FreightKindEnum.FCL,
                                cv.getCvFacility().getFcyRoutingPoint(), getRoutingPoint3(), getRoutingPoint2(), null);
                            roGkey[0] = ro.getEqboGkey();
                            EquipmentOrderItem.findOrCreateOrderItem(ro, Long.valueOf(1), getEquipType("2000"));
                        } catch (BizViolation inBizViolation) {
                            failOnException("", inBizViolation);
                        }
                    }
                });

        sessionForYard1111().invoke(
                new CarinaPersistenceCallback() {
                    protected void doInTransaction() {
                        RailOrder ro = (RailOrder)_hibernateApi.load(RailOrder.class, roGkey[0]);
                        EquipType eqType = getEquipType("2000");
                        FieldChanges fcs = new FieldChanges();
                        // The bean carries only the equipment type; the rail order is attached as
                        // an object through setRailOrder.
                        fcs.setFieldChange(UnitField.UNIT_PRIMARY_EQTYPE, eqType.getEqtypGkey());
                        IUnitBean preadviseTran = PreadviseParms.createPreadviseUnitBean(fcs, getGate(), "PADVSTAGE1", TranSubTypeEnum.RE);
                        ((PreadviseParms)preadviseTran).setRailOrder(ro);
                        roFull.execute(preadviseTran);
                    }
                });
    }
}
