package com.talbero.road.business;
import com.talbero.argo.ContextHelper;
import com.talbero.argo.business.api.ServicesManager;
import com.talbero.argo.business.atoms.DrayStatusEnum;
import com.talbero.argo.business.atoms.EventEnum;
import com.talbero.argo.business.atoms.UnitCategoryEnum;
import com.talbero.argo.business.model.CarrierVisit;
import com.talbero.argo.business.model.Complex;
import com.talbero.argo.business.model.Facility;
import com.talbero.argo.business.reference.Accessory;
import com.talbero.argo.business.reference.Chassis;
import com.talbero.argo.business.reference.Container;
import com.talbero.argo.business.reference.RoutingPoint;
import com.talbero.argo.business.reference.ScopedBizUnit;
import com.talbero.framework.business.Roastery;
import com.talbero.framework.persistence.hibernate.CarinaPersistenceCallback;
import com.talbero.framework.portal.BizRequest;
import com.talbero.framework.portal.BizResponse;
import com.talbero.framework.portal.CrudDelegate;
import com.talbero.framework.portal.CrudOperation;
import com.talbero.framework.portal.FieldChanges;
import com.talbero.framework.util.BizViolation;
import com.talbero.inventory.InventoryField;
import com.talbero.inventory.business.atoms.UfvTransitStateEnum;
import com.talbero.inventory.business.atoms.UnitVisitStateEnum;
import com.talbero.inventory.business.units.Routing;
import com.talbero.inventory.business.units.Unit;
import com.talbero.inventory.business.units.UnitEquipment;
import com.talbero.inventory.business.units.UnitFacilityVisit;
import com.talbero.road.RoadPropertyKeys;
import com.talbero.road.business.atoms.TranSubTypeEnum;
import com.talbero.road.business.model.TruckVisitDetails;
import com.talbero.road.business.model.TruckingCompany;
import com.talbero.road.business.model.TruckingCompanyLine;

import java.io.Serializable;
import java.util.Set;

/**
 * Gate task tests run at yard 1111. Each test purges leftover units for its ids, builds the yard
 * state in its own transactions, drives the gate through the TestDE/TestRI/TestRM helpers, and
 * then checks the result in a new Hibernate session.
 */
public class MatsonTasksSaTestSuite extends BaseMatsonTaskTestCase {

    public void testDrayInAgainstDifferentChassisDifferentGenset() {
        String ctrId = "DCDU1234001";
        String chsId1 = "DCDCHS1";
        String chsId2 = "DCDCHS2";
        String accOnChs1 = "DCDACC1";
        String accOnChs2 = "DCDACC2";

        // Purged in a separate, earlier transaction so a rerun creates the unit for ctrId from
        // scratch.
        sessionForYard1111().invoke(new CarinaPersistenceCallback() {
            protected void doInTransaction() {
                purgeUnitsByEqId(ctrId);
            }
        });

        sessionForYard1111().invoke(new CarinaPersistenceCallback() {
            protected void doInTransaction() {
                try {
                    UnitFacilityVisit ufv = makeUfv(ctrId, UfvTransitStateEnum.S40_YARD);
                    Unit unit = ufv.getUfvUnit();

                    unit.updateLineOperator(getMatBizUnit());
                    unit.updateCategory(UnitCategoryEnum.IMPORT);
                    unit.updateDrayStatus(DrayStatusEnum.OFFSITE);

                    Chassis chs = findOrCreateTestChs(chsId1);
                    // The second chassis and accessory only need to exist so the RI can name them;
                    // only the first pair is attached before the dray out.
                    findOrCreateTestChs(chsId2);
                    Accessory acry = findOrCreateTestAcry(accOnChs1);
                    findOrCreateTestAcry(accOnChs2);

                    unit.attachCarriage(chs);
                    unit.attachAccessoryOnChassis(acry);

                } catch (BizViolation inBizViolation) {
                    failOnException("", inBizViolation);
                }
            }
        });

        // Open DE and RI transactions from an earlier run for this container are cancelled so they
        // do not clash with the ones created below.
        cancelTransaction(ctrId, TranSubTypeEnum.DE);
        cancelTransaction(ctrId, TranSubTypeEnum.RI);

        String drvName = "DCDDN";
        String drvLNbr = "DCDLN";
        String batNbr = "DCD4";
        String trkcId = "DCDCO";

        TestDE de = getDE(drvLNbr, batNbr, drvName, trkcId);
        de.setCtrNbr(ctrId)
                .setChsNbr(chsId1)
                .setChsAccNbr(accOnChs1)
                .save()
                .proceedToNextStage();
        assertTrueResponseSuccess(de.getResponse());

        //gate in with different chassis and different genset
        TestRI ri = getRI(drvLNbr, batNbr, drvName, trkcId);
        // AttachChsAcc is added to this RI so the second chassis and accessory given at the gate
        // end up on the unit. The checks below expect chsId2 and accOnChs2, not the pair the unit
        // left with.
        ri.includeTask("AttachChsAcc");
        ri.setCtrNbr(ctrId)
                .setChsNbr(chsId2)
                .setChsAccNbr(accOnChs2)

                .setSealNbr1("S")
                .save()
                .proceedToNextStage();
        assertTrueResponseSuccess(ri.getResponse());

        // Checked in a new session after the gate transactions, so the asserts see what those
        // transactions stored.
        startHibernateAtYard1111();
        // Verify chassis and genset.
        Unit unit = getFndr().findActiveUnit(ContextHelper.getThreadComplex(), Container.findContainer(ctrId));
        assert unit != null;


        UnitEquipment accessoryOnChs = unit.getAccessoryOnChs();
        assert accessoryOnChs != null;
        assertEquals(Accessory.findAccessory(accOnChs2), accessoryOnChs.getUeEquipment());

        assertEquals(Chassis.findChassis(chsId2), unit.getUnitCarriageUe().getUeEquipment());
        endHibernate();
    }

    public void testCancelPreAdvUnitDrayOutAndBack() {
        String ctrId = "TMCPU123456";
        String chsId = "TMCPUCHS123";
        String chsId1 = "TMCPU2CHS23";
        String trkcId = "TMCPTCO";

        // delete any previous containers
        sessionForYard1111().invoke(new CarinaPersistenceCallback() {
            protected void doInTransaction() {
                purgeUnitsByEqId(ctrId);
                purgeUnitsByEqId(chsId);
                purgeUnitsByEqId(chsId1);
            }
        });

        sessionForYard1111().invoke(new CarinaPersistenceCallback() {
            protected void doInTransaction() {
                try {
                    UnitFacilityVisit ufv = makeUfv(ctrId, UfvTransitStateEnum.S40_YARD);
                    Unit unit = ufv.getUfvUnit();

                    unit.updateLineOperator(getMatBizUnit());
                    unit.updateCategory(UnitCategoryEnum.IMPORT);
                    unit.updateDrayStatus(DrayStatusEnum.OFFSITE);

                    Chassis chs = findOrCreateTestChs(chsId);
                    unit.attachCarriage(chs);

                } catch (BizViolation inBizViolation) {
                    failOnException("", inBizViolation);
                }
            }
        });

        // Make sure no previous tran for this unit
        cancelTransaction(ctrId, TranSubTypeEnum.DE);

        // Dray Out.
        cancelTransaction(ctrId, TranSubTypeEnum.RM);
        String drvName = "CPURDN";
        String drvLNbr = "CPTM01";
        String batNbr = "143";
        TestDE de = getDE(drvLNbr, batNbr, drvName, trkcId);
        de.setCtrNbr(ctrId)
                .setChsNbr(chsId)
                .save()
                .proceedToNextStage();
        assertTrueResponseSuccess(de.getResponse());

        sessionForYard1111().invoke(new CarinaPersistenceCallback() {
            protected void doInTransaction() {
                Facility fcy = ContextHelper.getThreadFacility();

                // Verify unit UFV.
                Unit unit = reloadUnitById(ctrId);
                // After the dray out the unit has both a completed UFV for this facility and a
                // live one. Both must be present for the cancel below to mean anything.
                UnitFacilityVisit ufvCompleted = unit.getUfvForFacilityCompletedOnly(fcy);
                UnitFacilityVisit ufvLive = unit.getUfvForFacilityLiveOnly(fcy);
                assertEquals(UnitVisitStateEnum.ACTIVE, unit.getUnitVisitState());
                assertNotNull(ufvCompleted);
                assertNotNull(ufvLive);

                //cancel pre advise
                try {
                    // Deleting the live UFV is how the pre-advise is cancelled. With only the
                    // completed UFV left, the unit must become DEPARTED and a
                    // UNIT_CANCEL_PREADVISE event must be recorded.
                    unit.deleteUfv(ufvLive);
                } catch (BizViolation inBizViolation) {
                    failOnException("", inBizViolation);
                }
                assertEquals("UNIT should be DEPARTED", UnitVisitStateEnum.DEPARTED, unit.getUnitVisitState());
                ServicesManager sm = (ServicesManager) Roastery.getBean("servicesManager");
                assertTrue(sm.hasEventTypeBeenRecorded(EventEnum.UNIT_CANCEL_PREADVISE, unit));
            }
        });

        // Dray In.
        TestRM newRm = getRM(drvLNbr, batNbr, drvName, trkcId);
        // The dray in uses a different chassis, declared as the driver's own.
        newRm.setCtrNbr(ctrId)
                .setChsNbr(chsId1)
                .setOwnChassis()
                .save()
                .proceedToNextStage();
        assertTrueResponseSuccess(newRm.getResponse());

        // Verify UFVs.
        startHibernateAtYard1111();
        Facility fcy = ContextHelper.getThreadFacility();
        assertNotNull(fcy);
        Complex cpx = fcy.getFcyComplex();
        // Exactly two units must use the container: the departed one whose pre-advise was
        // cancelled, and the new one created by the dray in.
        assertEquals(2, getFndr().findAllUnitsUsingEq(cpx, Container.findContainer(ctrId)).size());
        endHibernate();

    }

    public void testRejectTruckingCompanyNoLineAgreement() {
        String ctrId = "TRTCNL123456";
        String chsId = "TRCHS123";
        String trkcId = "TRTRKC";


        // delete any previous containers
        sessionForYard1111().invoke(new CarinaPersistenceCallback() {
            protected void doInTransaction() {
                purgeUnitsByEqId(ctrId);
            }
        });

        //create:
        // - chassis;
        // - container
        sessionForYard1111().invoke(new CarinaPersistenceCallback() {
            protected void doInTransaction() {
                try {
                    UnitFacilityVisit ufv = makeUfv(ctrId, UfvTransitStateEnum.S40_YARD);
                    Unit unit = ufv.getUfvUnit();

                    unit.updateLineOperator(getMatBizUnit());
                    unit.updateCategory(UnitCategoryEnum.IMPORT);
                    final Routing routing = unit.getUnitRouting();
                    final Facility fcy = ContextHelper.getThreadFacility();
                    assertNotNull(fcy);
                    // POD1 is set to this facility so the import unit is routed here; only the
                    // trucking company's missing line agreement should cause the rejection.
                    routing.setRtgPOD1(fcy.getFcyRoutingPoint());
                    Chassis chs = findOrCreateTestChs(chsId);
                    unit.attachCarriage(chs);

                } catch (BizViolation inBizViolation) {
                    failOnException("", inBizViolation);
                }
            }
        });

        // Make sure that this trucking company has not AGREEMENT WITH THIS OPERATOR(LINE/AGENT/FWDR)
        sessionForYard1111().invoke(new CarinaPersistenceCallback() {
            protected void doInTransaction() {
                final TruckingCompany trkc = createTruckingCompany(trkcId);
                final Set trkcLines = trkc.getTrkcLines();
                // Any agreement between the trucking company and the line operator is taken out of
                // the company's line set. The check in the next session confirms none remains.
                TruckingCompanyLine trkcLine = trkc.getLineAgreement(getMatBizUnit());
                if (trkcLine != null) {
                    trkcLines.remove(trkcLine);
                }
            }
        });


        // Cancel any previous  transactions for this test
        cancelTransaction(ctrId, TranSubTypeEnum.DE);

        String drvName = "RTMDN";
        String drvLNbr = "RTM01";
        String batNbr = "143";

        startHibernateAtYard1111();
        TruckingCompany trkc = TruckingCompany.findTruckingCompany(trkcId);
        assertNotNull(trkc);
        ScopedBizUnit matBizUnit = getMatBizUnit();
        assertNotNull(matBizUnit);
        TruckingCompanyLine trkcLine = trkc.getLineAgreement(matBizUnit);
        // The agreement must be absent before the DE, otherwise the rejection below would not be
        // tested.
        assertTrue(trkcLine == null); //doesnt exists

        endHibernate();

        //Try DrayOut...REJECT, no line agreement...
        TestDE de = getDE(drvLNbr, batNbr, drvName, trkcId);
        // With this task in the DE, the gate must fail with GATE__TRKC_LINE_NO_AGREEMENT instead
        // of letting the dray out proceed.
        de.includeTask("RejectTruckingCompanyNoLineAgreement");


        de.setCtrNbr(ctrId)
                .setChsNbr(chsId)
                .save()
                .proceedToNextStage();
        assertResponseFailed(de.getResponse(), RoadPropertyKeys.GATE__TRKC_LINE_NO_AGREEMENT);

    }




    public void testImportUnitObCvInDrayOutAndBackFcyRelay() {
        String ctrId = "MATU2992116";
        String bargeId = "FRIB01";

        sessionForYard1111().invoke(new CarinaPersistenceCallback() {
            protected void doInTransaction() {
                // Clean up any previous test, & prepare the data.
                purgeUnitsByEqId(ctrId);
            }
        });

        startHibernateAtYard1111();
        Facility fcy = ContextHelper.getThreadFacility();
        assertNotNull(fcy);
        final RoutingPoint currentPort = fcy.getFcyRoutingPoint();
        // This barge visit becomes the new outbound carrier later on. Its itinerary calls at HJH
        // and then at this facility, and its next facility is set to yard 112.
        CarrierVisit bv = getVvFinder().createTestVesselVisit(fcy,
                "JCLASS", "FRIT1", "MAT", "FRIB01", "FRIVES1", "FRIVESNM1", "FRILYD1", "FRICAL1", "FRIIBVOY1", "FRIOBVOY1", null);

        bv.getCvCvd().getCvdItinerary().addCarrierCall("HJH", "1", "H", new String[]{"NYC", "BOS"});
        bv.getCvCvd().getCvdItinerary().addCarrierCall(currentPort.getPointId(), "1", "L", new String[]{"NYC", "BOS"});

        bv.setCvNextFacility(getFcy112());
        endHibernate();

        // Create test container.
        importSnxFromFile("snxTestUnitFacilityRelayIntendedObCv.xml", getTestUserContextAtYrd1111());

        // Verify unit RTG & POD and UFV OB CV
        startHibernateAtYard1111();
        Complex cpx = ContextHelper.getThreadComplex();
        Unit unit = getFndr().findActiveUnit(ContextHelper.getThreadComplex(), Container.findContainer(ctrId));
        assert unit!=null;
        UnitFacilityVisit ufv = unit.getUfvForFacilityLiveOnly(ContextHelper.getThreadFacility());
        assert ufv!=null;
        // Only the gkey is kept, because the UFV entity belongs to a session that ends below. It
        // is reloaded by gkey later.
        Serializable ufvGkey = ufv.getUfvGkey();
        assertEquals(DrayStatusEnum.OFFSITE, unit.getUnitDrayStatus());
        CarrierVisit genTruck = CarrierVisit.getGenericTruckVisit(cpx);
        CarrierVisit declaredObCv = unit.getUnitRouting().getRtgDeclaredCv();
        CarrierVisit actualObCv = ufv.getUfvActualObCv();
        CarrierVisit intendedObCv = ufv.getUfvIntendedObCv();
        // Right after the SNX import, the declared, actual and intended outbound carriers are all
        // the generic truck visit.
        assertEquals(genTruck, declaredObCv);
        assertEquals(genTruck, actualObCv);
        assertEquals(genTruck, intendedObCv);
        endHibernate();

        // Change the OB CV of this unit in its new facility.
        BizRequest request = new BizRequest(getTestUserContextAtYrd1111());
        FieldChanges changes = new FieldChanges();
        changes.setFieldChange(InventoryField.UFV_INTENDED_OB_CV, bv.getCvGkey());
        // Updates the intended outbound CV of this UFV, found by gkey, through the
        // invUpdateRouting request.
        CrudOperation crud = new CrudOperation(null, 2, "UnitFacilityVisit", changes,
                new Serializable[]{ufvGkey});
        request.addCrudOperation(crud);

        BizResponse response = CrudDelegate.executeBizRequest(request, "invUpdateRouting");
        assertTrueResponseSuccess(response);

        // Verify the OB CV change.
        startHibernateAtYard1111();
        Complex cpx1 = ContextHelper.getThreadComplex();
        UnitFacilityVisit ufv1 = reloadUfv(ufvGkey);
        assert ufv1!=null;
        Unit unit1 = ufv1.getUfvUnit();

        declaredObCv = unit1.getUnitRouting().getRtgDeclaredCv();
        actualObCv = ufv1.getUfvActualObCv();
        intendedObCv = ufv1.getUfvIntendedObCv();
        CarrierVisit truck = CarrierVisit.getGenericTruckVisit(cpx1);
        // The visit is reloaded so it is compared against an entity from the current session, not
        // the one from the session that has ended.
        CarrierVisit barge = reloadCv(bv.getCvGkey());
        // The routing's declared CV stays the generic truck. Only the UFV's actual and intended
        // CVs move to the barge.
        assertEquals(truck, declaredObCv);
        assertEquals(barge, actualObCv);
        assertEquals(barge, intendedObCv);
        endHibernate();


        // Cancel any previous transactions for this unit
        cancelTransaction(ctrId, TranSubTypeEnum.DE);
        cancelTransaction(ctrId, TranSubTypeEnum.RI);

        String drvName = "FRIDN";
        String drvLNbr = "FRILN";
        String batNbr = "FRI4";
        String trkcId = "FRICO";

        // Dray Out the unit with same OB CV.
        TestDE de = getDE(drvLNbr, batNbr, drvName, trkcId);
        de.setCtrNbr(ctrId)
                .setOwnChassis()
                .save()
                .proceedToNextStage();
        assertTrueResponseSuccess(de.getResponse());

        // Verify unit RTG & POD and UFV OB CV.
        startHibernateAtYard1111();
        Complex cpx2 = ContextHelper.getThreadComplex();
        // The truck visit of the dray out is loaded so its carrier visit can be compared with the
        // departed UFV's actual outbound CV.
        TruckVisitDetails tvdtls =
                (TruckVisitDetails) _hibernateApi.load(TruckVisitDetails.class, de.getTvdtlsGkey());
        // The unit is still active after the dray out. It now has a completed UFV for this
        // facility.
        unit = getFndr().findActiveUnit(cpx2, Container.findContainer(ctrId));
        assert unit!=null;
        UnitFacilityVisit depUfv = unit.getUfvForFacilityCompletedOnly(ContextHelper.getThreadFacility());
        assert depUfv!=null;
        declaredObCv = unit.getUnitRouting().getRtgDeclaredCv();
        CarrierVisit actualObCv1 = depUfv.getUfvActualObCv();
        CarrierVisit intendedObCv1 = depUfv.getUfvIntendedObCv();
        genTruck = CarrierVisit.getGenericTruckVisit(cpx2);
        CarrierVisit barge1 = reloadCv(bv.getCvGkey());
        // After the dray out, the actual outbound CV is the truck visit's CV. The intended CV
        // keeps the barge set earlier, and the declared CV stays the generic truck.
        assertEquals(genTruck, declaredObCv);
        assertEquals(tvdtls.getCvdCv(), actualObCv1);
        assertEquals(barge1, intendedObCv1);
        endHibernate();


        // Dray the unit back in with no change in OB CV.
        TestRI ri = getRI(drvLNbr, batNbr, drvName, trkcId);
        ri.setCtrNbr(ctrId)
                .setOwnChassis()
                .setSealNbr1("S")
                .save()
                .proceedToNextStage();
        assertTrueResponseSuccess(ri.getResponse());

        // Verify unit RTG & POD and UFV OB CV.
        startHibernateAtYard1111();
        Complex cpx3 = ContextHelper.getThreadComplex();
        unit = getFndr().findActiveUnit(ContextHelper.getThreadComplex(), Container.findContainer(ctrId));
        assert unit!=null;
        UnitFacilityVisit liveUfv = unit.getUfvForFacilityLiveOnly(ContextHelper.getThreadFacility());
        assert liveUfv!=null;
        declaredObCv = unit.getUnitRouting().getRtgDeclaredCv();
        actualObCv = liveUfv.getUfvActualObCv();
        intendedObCv = liveUfv.getUfvIntendedObCv();
        genTruck = CarrierVisit.getGenericTruckVisit(cpx3);
        CarrierVisit barge2 = reloadCv(bv.getCvGkey());
        // After the dray back in, the new live UFV again has the barge as both actual and intended
        // outbound CV. The declared CV is unchanged.
        assertEquals(genTruck, declaredObCv);
        assertEquals(barge2, actualObCv);
        assertEquals(barge2, intendedObCv);
        endHibernate();


    }

}
