package com.talbero.road.business;

import com.talbero.argo.ArgoBizMetafield;
import com.talbero.argo.ContextHelper;
import com.talbero.argo.business.api.ArgoUtils;
import com.talbero.argo.business.atoms.DataSourceEnum;
import com.talbero.argo.business.atoms.DrayStatusEnum;
import com.talbero.argo.business.atoms.FreightKindEnum;
import com.talbero.argo.business.atoms.UnitCategoryEnum;
import com.talbero.argo.business.model.CarrierVisit;
import com.talbero.argo.business.model.Facility;
import com.talbero.argo.business.reference.Container;
import com.talbero.argo.business.reference.EquipType;
import com.talbero.argo.business.reference.Equipment;
import com.talbero.argo.business.reference.LineOperator;
import com.talbero.argo.business.reference.RoutingPoint;
import com.talbero.argo.business.reference.ScopedBizUnit;
import com.talbero.framework.persistence.hibernate.CarinaPersistenceCallback;
import com.talbero.framework.portal.BizResponse;
import com.talbero.framework.portal.FieldChanges;
import com.talbero.framework.portal.QueryUtils;
import com.talbero.framework.portal.query.DomainQuery;
import com.talbero.framework.portal.query.PredicateFactory;
import com.talbero.framework.util.BizViolation;
import com.talbero.inventory.InventoryField;
import com.talbero.inventory.business.api.UnitField;
import com.talbero.inventory.business.units.EquipmentState;
import com.talbero.inventory.business.units.Unit;
import com.talbero.inventory.business.units.UnitFacilityVisit;
import com.talbero.orders.OrdersField;
import com.talbero.orders.business.eqorders.Booking;
import com.talbero.orders.business.eqorders.EquipmentOrderItem;
import com.talbero.orders.business.eqorders.EquipmentReceiveOrder;
import com.talbero.orders.presentation.OrdersDelegate;
import com.talbero.road.business.atoms.TranSubTypeEnum;

import java.io.Serializable;
import java.util.List;

/**
 * Gate task tests that each build their own bookings, containers and units. Most tests purge their
 * equipment id first so a rerun does not find units left by an earlier run.
 */
public class MatsonTasksSaTestSuite extends BaseMatsonTaskTestCase {
/**
     * Test dray off of an export container whose dray status was set to TRANSFER.
     * <p/>
     * Created BKG and EQ, RE, set dray status, DE and verify that an advised
     * unit exists for the ctr at the other yard.
     */

    public void testDrayOffWithDrayStatusTransferForExport() {

        final String ctrId = "METU1653509";
        final String eqTypeId = "2000";
        final String carrierVisitId = "16535MDT";

        // Purge runs in its own committed transaction, before any booking or container is set up
        // for this id.
        sessionForYard1111().invoke(new CarinaPersistenceCallback() {
            @Override
            protected void doInTransaction() {
                purgeUnitsByEqId("METU1653509");
            }
        });

        String bookingNbr = "METUBKG";
        Container ctr = null;

        startHibernateAtYard1111();

        Booking bkg = getBooking(bookingNbr, "16535MDT");

        endHibernate();
        // The order item and container are created in a fresh session at yard 1111. That session
        // is closed at line 82 before the gate transactions, which run outside any open session.
        startHibernateAtYard1111();
        EquipType eqtype = EquipType.findOrCreateEquipType(eqTypeId);
        // The order item uses the same equipment type id as the container created below.
        EquipmentOrderItem.findOrCreateOrderItem(bkg, 100L, eqtype);
        try {
            ctr = Container.findOrCreateContainer(ctrId, eqTypeId, DataSourceEnum.TESTING);
            EquipmentState eqs = EquipmentState.findOrCreateEquipmentState(ctr, ContextHelper.getThreadOperator());
            // Operator and owner are both upgraded to the same business unit from getMatBizUnit().
            eqs.upgradeEquipmentOperator(getMatBizUnit(), DataSourceEnum.TESTING);
            eqs.upgradeEquipmentOwner(getMatBizUnit(), DataSourceEnum.TESTING);

        } catch (BizViolation inBizViolation) {
            failOnException("", inBizViolation);
        }
        endHibernate();

        // Cancels any pending RE for this container so the RE below starts fresh.
        cancelTransaction("METU1653509", TranSubTypeEnum.RE);

        String drvName = "METCTR";
        String drvLNbr = "METLN2";
        String batNbr = "MET1";
        String trkcId = "TRKCMET";

        TestRE re = getRE(drvLNbr, batNbr, drvName, trkcId);
        re.setCtrNbr("METU1653509").setOwnChassis().setGrossWt(GROSS_WEIGHT).setSealValues("S1", null, null, null)
          .setBkg(bkg).save().proceedToNextStage();
        assertTrueResponseSuccess(re.getResponse());

        startHibernateAtYard1111();
        // The RE must have left an active unit for the container. A null here fails the next
        // assertion.
        Unit unit = getFndr().findActiveUnit(ContextHelper.getThreadComplex(), ctr);

        assertNotNull(unit);
        try {
            // The dray status has to be TRANSFER before the DE is submitted. The DE is the step
            // expected to produce the advised unit at the other yard.
            unit.updateDrayStatus(DrayStatusEnum.TRANSFER);
        } catch (BizViolation inBizViolation) {
            failOnException("", inBizViolation);
        }
        endHibernate();

        // Cancels any pending DE for this container before the new one.
        cancelTransaction("METU1653509", TranSubTypeEnum.DE);

        TestDE de = getDE(drvLNbr, batNbr, drvName, trkcId);

        de.setCtrNbr("METU1653509").setOwnChassis().setSealNbr1("SEALOUT").save().proceedToNextStage();
        assertTrueResponseSuccess(de.getResponse());


        // Checked in a yard 1121 session, the yard where the advised unit is expected.
        sessionForYard1121().invoke(new CarinaPersistenceCallback() {
            @Override
            protected void doInTransaction() {
                Container advCtr = Container.findContainer("METU1653509");
                assertNotNull(getFndr().findAdvisedUnitsUsingEq(ContextHelper.getThreadComplex(), advCtr));

            }
        });

    }
    /**
     * Test if receive empty after code refactoring
     */

    public void testReceiveEmptyAfterCodeRefactor() {
        String ctrId = "RMRU1235698";
        String eqTypeId = "2000";


        sessionForYard1111().invoke(new CarinaPersistenceCallback() {
            @Override
            protected void doInTransaction() {
                purgeUnitsByEqId("RMRU1235698");
            }
        });

        // The container and its operator/owner are committed before the booking is looked up.
        sessionForYard1111().invoke(new CarinaPersistenceCallback() {
            @Override
            protected void doInTransaction() {
                Container ctr;
                try {
                    ctr = Container.findOrCreateContainer(ctrId, "2000", DataSourceEnum.TESTING);
                    EquipmentState eqs = EquipmentState.findOrCreateEquipmentState(ctr, ContextHelper.getThreadOperator());
                    eqs.upgradeEquipmentOperator(getMatBizUnit(), DataSourceEnum.TESTING);
                    eqs.upgradeEquipmentOwner(getMatBizUnit(), DataSourceEnum.TESTING);
                } catch (BizViolation inBizViolation) {
                    failOnException("", inBizViolation);
                }
            }
        });

        startHibernateAtYard1111();

        EquipType eqType2000 = EquipType.findEquipType("2000");

        Booking bkg = getBooking("BKGTE", "VSLTE");

        EquipmentOrderItem.findOrCreateOrderItem(bkg, 99L, eqType2000);

        // Ends the session so the RM below runs outside it.
        endTransactionAndSession();
        cancelTransaction("RMRU1235698", TranSubTypeEnum.RM);

        String drvName = "RMTE";
        String drvLNbr = "RMTEN";
        String batNbr = "RMTE";
        String trkcId = "RMTECO";

        TestRM rm = getRM(drvLNbr, batNbr, drvName, trkcId);

        // The RM runs with SelectOrderItemForRcvCtr added to its tasks. The booking passed to it
        // carries the 2000-type order item from line 162.
        rm.includeTask("SelectOrderItemForRcvCtr");
        rm.setCtrNbr("RMRU1235698").setOwnChassis().setBkg(bkg).save().proceedToNextStage();

        assertTrueResponseSuccess(rm.getResponse());
    }


    /**
    *Test Booking discrepant flow for a Domestic booking changed to Export after the receive (RE)
    */

    public void testBookingDiscrepanciesWithDomesticBkgRE() {

        String ctrId = "KG1569299";
        String eqtypId = "2000";
        String bookingNbr = "BKGRE229";
        String carrierVisitId = "VLRE229";

        startHibernateAtYard1111();
        purgeUnitsByEqId("KG1569299");
        endHibernate();

        sessionForYard1111().invoke(new CarinaPersistenceCallback() {
            @Override
            protected void doInTransaction() {
                Container ctr = findOrCreateTestCtr(ctrId, eqtypId);
                assert (ctr != null);
                ScopedBizUnit matBizUnit = getMatBizUnit();
                assert (matBizUnit != null);
                // Sets the operator directly on the container as a field value rather than through
                // EquipmentState.
                ctr.setFieldValue(ArgoBizMetafield.EQUIPMENT_OPERATOR, matBizUnit.getBzuGkey());
            }
        });
        startHibernateAtYard1111();

        EquipType eqType2000 = EquipType.findOrCreateEquipType(eqtypId);

        Booking bkg = getBooking(bookingNbr, carrierVisitId);
        assert (bkg != null);
        // The booking is DOMESTIC at the time of the RE. It changes to EXPORT only after the
        // receive.
        bkg.setFieldValue(OrdersField.EQO_CATEGORY, UnitCategoryEnum.DOMESTIC);
        // Keeps the gkey because the booking is changed later through updateBooking, after this
        // session has ended.
        Long bkgGkey = bkg.getEqboGkey();

        EquipmentOrderItem.findOrCreateOrderItem(bkg, 99L, eqType2000);

        endHibernate();

        cancelTransaction(ctrId, TranSubTypeEnum.RE);

        String drvName = "DBKDN";
        String drvLNbr = "DBKLN";
        String batNbr = "DBO4";
        String trkcId = "DBKTCO";

        TestRE re = getRE(drvLNbr, batNbr, drvName, trkcId);
        re.setCtrNbr(ctrId).setOwnChassis().setGrossWt(GROSS_WEIGHT).setSealValues("DomesticBkg", null, null, null)
                .setBkg(bkg).save().proceedToNextStage();
        assertTrueResponseSuccess(re.getResponse());

        // The category change goes through updateBooking in its own call, not through the closed
        // session.
        FieldChanges fcs = new FieldChanges();
        fcs.setFieldChange(OrdersField.EQO_CATEGORY, UnitCategoryEnum.EXPORT);
        assertTrueResponseSuccess(updateBooking(fcs, bkgGkey));
        startHibernateAtYard1111();
        Unit unit = reloadUnitById(ctrId);

        CarrierVisit cv = CarrierVisit.findVesselVisit(getFcy111(), "VLRE229");
        // Each visit found for the vessel visit must point at the reloaded unit. The loop asserts
        // nothing about how many visits there are.
        List<UnitFacilityVisit> ufvList = getUfvList(cv.getCvGkey());

        for (UnitFacilityVisit ufv : ufvList) {
            Unit discUnit = ufv.getUfvUnit();
            assertEquals(unit, discUnit);
        }
        endHibernate();
    }

    /**
    * Test Ctr category change from Domestic to export and check whether UFV is discrepant and unit update in UFV or not,Unit freight
    * Kind should not update during Category update from Domestic to Export.
    */

    public void testCtrCategoryWithDomesticBkgRE() {

        String ctrId = "BKG2080599";
        String eqtypId = "2000";
        String bookingNbr = "REBGCT20";
        String carrierVisitId = "RECT805";

        startHibernateAtYard1111();
        purgeUnitsByEqId("BKG2080599");
        endHibernate();

        sessionForYard1111().invoke(new CarinaPersistenceCallback() {
            @Override
            protected void doInTransaction() {
                Container ctr = findOrCreateTestCtr(ctrId, eqtypId);
                assert (ctr != null);
                ScopedBizUnit matBizUnit = getMatBizUnit();
                assert (matBizUnit != null);
                ctr.setFieldValue(ArgoBizMetafield.EQUIPMENT_OPERATOR, matBizUnit.getBzuGkey());
            }
        });
        startHibernateAtYard1111();

        EquipType eqType2000 = EquipType.findOrCreateEquipType(eqtypId);

        Booking bkg = getBooking(bookingNbr, carrierVisitId);
        assert (bkg != null);
        bkg.setFieldValue(OrdersField.EQO_CATEGORY, UnitCategoryEnum.DOMESTIC);
        Long bkgGkey = bkg.getEqboGkey();

        EquipmentOrderItem.findOrCreateOrderItem(bkg, 99L, eqType2000);

        endHibernate();

        cancelTransaction(ctrId, TranSubTypeEnum.RE);

        String drvName = "BCTN";
        String drvLNbr = "BCTN";
        String batNbr = "B80";
        String trkcId = "BCTCT";

        TestRE re = getRE(drvLNbr, batNbr, drvName, trkcId);
        re.setCtrNbr(ctrId).setOwnChassis().setGrossWt(GROSS_WEIGHT).setSealValues("DomesticBkg", null, null, null)
                .setBkg(bkg).save().proceedToNextStage();
        assertTrueResponseSuccess(re.getResponse());
        startHibernateAtYard1111();
        Unit unit = reloadUnitById(ctrId);
        // After the RE the unit is FCL and DOMESTIC, matching the booking at receive time.
        assertTrue(FreightKindEnum.FCL.equals(unit.getUnitFreightKind()));
        assertTrue(UnitCategoryEnum.DOMESTIC.equals(unit.getUnitCategory()));
        endHibernate();

        FieldChanges fcs = new FieldChanges();
        fcs.setFieldChange(OrdersField.EQO_CATEGORY, UnitCategoryEnum.EXPORT);
        assertTrueResponseSuccess(updateBooking(fcs, bkgGkey));
        startHibernateAtYard1111();
        // Reloaded after the booking update. The assertions below require that the unit's freight
        // kind and category did not follow the booking to EXPORT.
        unit = reloadUnitById(ctrId);
        //In the create unit FreightKind got FCL
        assertTrue(FreightKindEnum.FCL.equals(unit.getUnitFreightKind()));

        //In the create unit Category got DOMESTIC
        assertTrue(UnitCategoryEnum.DOMESTIC.equals(unit.getUnitCategory()));

        // Loaded by gkey in this session, because the earlier bkg came from a session that has
        // ended and would not show the update.
        bkg = (Booking) _hibernateApi.load(Booking.class, bkgGkey);
        //After the update the booking category is EXPORT
        assertTrue(UnitCategoryEnum.EXPORT.equals(bkg.getEqoCategory()));


        endHibernate();


        startHibernateAtYard1111();
        unit = reloadUnitById(ctrId);
        CarrierVisit cv = CarrierVisit.findVesselVisit(getFcy111(), "RECT805");
        List<UnitFacilityVisit> ufvList = getUfvList(cv.getCvGkey());

        for (UnitFacilityVisit ufv : ufvList) {
            Unit discUnit = ufv.getUfvUnit();
            assertEquals(unit, discUnit);
        }
        endHibernate();
    }


    public void testCopyOfEvntHistoryFrmOneFcyToAnotherFcy() {

        // Ids are unique per run, so the purge and delete below only clear leftovers if an id
        // repeats.
        final String ctrId = getUniqueId("SPTU", 7);
        final String eroNumber = getUniqueId("ER22875", 2);

        sessionForYard1121().invoke(new CarinaPersistenceCallback() {
            @Override
            protected void doInTransaction() {
                purgeUnitsByEqId(ctrId, getCpx11());
                LineOperator line = LineOperator.findOrCreateLineOperator("MAT");
                EquipmentReceiveOrder ero = findEroByNbrAndLine(eroNumber, line);
                // Deletes any receive order with this number for the line, so findOrCreate below
                // builds a new one.
                ArgoUtils.carefulDelete(ero);
            }
        });
        // Single-element array so the anonymous callback can hand the gkey back to the test.
        final Long[] eqoiGkey = new Long[1];
        sessionForYard1121().invoke(new CarinaPersistenceCallback() {

            protected void doInTransaction() {
                try {
                    LineOperator line = LineOperator.findOrCreateLineOperator("MAT");

                    EquipmentReceiveOrder ero =
                            EquipmentReceiveOrder.findOrCreateEquipmentReceiveOrder(eroNumber, line, FreightKindEnum.MTY);
                    assertNotNull("No EquipmentReceiveOrder (ERO) found", ero);

                    final EquipmentOrderItem eqboi = EquipmentOrderItem.findOrCreateOrderItem(ero, 12L, getBasic4200EquipType());
                    eqoiGkey[0] = eqboi.getEqboiGkey();


                } catch (BizViolation inBizViolation) {
                    fail("unable to create ERO" + inBizViolation);
                }

            }
        });
        sessionForYard1121();
        FieldChanges changes = new FieldChanges();
        changes.setFieldChange(UnitField.UNIT_PRIMARY_EQ_ID_FULL, ctrId);
        // The session is closed before the delegate call. The delegate runs with its own user
        // context at yard 1121.
        endHibernate();
        BizResponse response = OrdersDelegate.assignPreAdvisedStorageEmpty(getTestUserContextAtYrd1121(), changes, eqoiGkey[0]);
        assertTrueResponseSuccess(response);

        sessionForYard1121().invoke(new CarinaPersistenceCallback() {
            @Override
            protected void doInTransaction() {

                Equipment eq = Equipment.findEquipment(ctrId);
                assertNotNull(eq);

                // Takes the first advised unit. If none exists, next() throws
                // NoSuchElementException and the test fails.
                Unit unit = (Unit) getFndr().findAdvisedUnitsUsingEq(getCpx11(), eq).iterator().next();
                assertTrue(UnitCategoryEnum.STORAGE.equals(unit.getUnitCategory()));
                assertTrue(FreightKindEnum.MTY.equals(unit.getUnitFreightKind()));
            }
        });

        final String vesselVisitId = getUniqueId("EUV1", 3);
        final String bookingNbr = getUniqueId("EOBKG", 3);

        startHibernateAtYard1111();
        final Facility fcy1 = getFcy111();
        RoutingPoint currentPort = fcy1.getFcyRoutingPoint();



         // Vessel visit at yard 1111 with an itinerary. The current port's call is added last,
         // after the three foreign calls.
         CarrierVisit vv = getVvFinder().createTestVesselVisit(fcy1, "JCLASS", "FRIT2", "MAT",
            vesselVisitId, vesselVisitId, vesselVisitId,
            getUniqueId("EUL1", 3), getUniqueId("EU2", 3), getUniqueId("IB", 3), getUniqueId("OB", 3), null);

        vv.getCvCvd().getCvdItinerary().addCarrierCall("HJH", "1", "H", new String[]{"NYC", "BOS"});
        vv.getCvCvd().getCvdItinerary().addCarrierCall("AKL", "1", "H", new String[]{"NYC", "BOS"});
        vv.getCvCvd().getCvdItinerary().addCarrierCall("KHH", "1", "H", new String[]{"NYC", "BOS"});
        vv.getCvCvd().getCvdItinerary().addCarrierCall(currentPort.getPointId(), "1", "L", new String[0]);


        Container ctr = findOrCreateTestCtr(ctrId, "2200");
        EquipmentState eqs = EquipmentState.findOrCreateEquipmentState(ctr, ContextHelper.getThreadOperator());
        eqs.upgradeEquipmentOperator(getMatBizUnit(), DataSourceEnum.TESTING);
        endHibernate();

        // Holds the booking gkey out of the callback. Booking.hydrate needs it in a later session.
        final Serializable[] bkgGkey = new Serializable[1];
        sessionForYard1111().invoke(new CarinaPersistenceCallback() {
            @Override
            protected void doInTransaction() {
                CarrierVisit cv = reloadCv(vv.getCvGkey());

                Booking bkg = null;
                try {
                    // The booking runs from yard 1112's routing point to getRoutingPoint4(), on
                    // the visit reloaded by gkey in this transaction.
                    bkg = Booking.findOrCreateBooking(bookingNbr, getMatBizUnit(), cv, FreightKindEnum.FCL,
                        getFcy112().getFcyRoutingPoint(), getRoutingPoint4(), null);
                    EquipmentOrderItem.findOrCreateOrderItem(bkg, 99L, getBasic4200EquipType());
                    bkgGkey[0] = bkg.getEqboGkey();
                } catch (BizViolation inBizViolation) {
                    failOnException("", inBizViolation);
                }
            }
        });
        startHibernateAtYard1111();

        Booking bkg = Booking.hydrate(bkgGkey[0]);
        endHibernate();

        cancelTransaction(ctrId, TranSubTypeEnum.RE);

        String drvName = getUniqueId("EUD", 2);
        String drvLNbr = getUniqueId("EUL", 2);
        String batNbr = getUniqueId("EUB", 2);
        String trkcId = getUniqueId("EOBCO", 3);


        TestRE re = getRE(drvLNbr, batNbr, drvName, trkcId);
        // PlanUnitIntoYard is left out of this RE's tasks.
        re.excludeTask("PlanUnitIntoYard");
        re.setCtrNbr(ctrId).setOwnChassis().setGrossWt(GROSS_WEIGHT).setSealValues("S1", null, null, null).
                setBkg(bkg).save().proceedToNextStage();
        assertTrueResponseSuccess(re.getResponse());


        sessionForYard1111().invoke(new CarinaPersistenceCallback() {
            @Override
            protected void doInTransaction() {

                DomainQuery dq = QueryUtils.createDomainQuery("Unit")
                        .addDqPredicate(PredicateFactory.eq(InventoryField.UNIT_ID, ctrId));

                int unitCount = _hibernateApi.findCountByDomainQuery(dq);
                // Two units are expected for this id: the one pre-advised at yard 1121 and the one
                // the RE creates at yard 1111. The RE must not reuse the advised unit. The id is
                // unique to this run, so no earlier unit is counted.
                assertEquals(2, unitCount);
            }
        });

    }

}
