package com.talbero.road.business;
import com.talbero.argo.ContextHelper;
import com.talbero.argo.business.atoms.DataSourceEnum;
import com.talbero.argo.business.atoms.DrayStatusEnum;
import com.talbero.argo.business.atoms.FreightKindEnum;
import com.talbero.argo.business.atoms.UnitCategoryEnum;
import com.talbero.argo.business.model.CarrierVisit;
import com.talbero.argo.business.reference.Container;
import com.talbero.argo.business.reference.EquipType;
import com.talbero.argo.business.reference.LineOperator;
import com.talbero.argo.business.reference.RoutingPoint;
import com.talbero.framework.business.Roastery;
import com.talbero.framework.util.BizViolation;
import com.talbero.inventory.InventoryField;
import com.talbero.inventory.business.api.UnitManager;
import com.talbero.inventory.business.imdg.HazardItem;
import com.talbero.inventory.business.imdg.Hazards;
import com.talbero.inventory.business.imdg.ImdgClass;
import com.talbero.inventory.business.units.AbstractInventoryTestCase;
import com.talbero.inventory.business.units.UnitFacilityVisit;
import com.talbero.orders.business.eqorders.Booking;
import com.talbero.orders.business.eqorders.EquipmentOrderItem;
import com.talbero.road.RoadPropertyKeys;
import com.talbero.road.business.adaptor.container.RejectCtrNotFoundForGroupOrBL;
import com.talbero.road.business.adaptor.container.RejectEmptyContainerDepartingByRail;
import com.talbero.road.business.adaptor.container.RejectEmptyContainerDepartingByVessel;
import com.talbero.road.business.adaptor.container.RejectImportContainerDepartingByRail;
import com.talbero.road.business.adaptor.container.RejectImportContainerDepartingByVessel;
import com.talbero.road.business.adaptor.hazards.MergeOrderHazards;
import com.talbero.road.business.adaptor.hazards.ReadAdvisedHazards;
import com.talbero.road.business.atoms.GateClientTypeEnum;
import com.talbero.road.business.atoms.TranSubTypeEnum;
import com.talbero.road.business.model.Gate;
import com.talbero.road.business.model.TruckTransaction;
import com.talbero.road.business.model.TruckVisitDetails;
import com.talbero.road.business.model.TruckingCompany;
import com.talbero.road.business.util.RoadBizUtil;
import com.talbero.road.business.workflow.TransactionAndVisitHolder;
import java.util.Iterator;

/**
 * Gate business-task tests. Each test builds a gate, a trucking company and a truck visit, runs
 * one task on a TransactionAndVisitHolder, and checks the outcome by looking up a message key in
 * RoadBizUtil's message collector, not by catching an exception.
 */
public class RoadBusinessTasksSaTestSuite extends AbstractInventoryTestCase {

    /**
     * Checks that after ReadAdvisedHazards and MergeOrderHazards the transaction's hazards cover
     * every IMDG class set on the booking and on its order item.
     */
    public void testReadHazards() {
        // Runs before Hibernate starts, so data from an earlier run cannot satisfy the lookups
        // below.
        cleanUpData();
        //============  preparation ==============
        Booking bkg1 = null;
        EquipmentOrderItem item = null;
        startHibernateAtYard1111();
        Gate gt = createGate("MG", "MG Gate");
        TruckingCompany trkc = createTruckingCompany();
        TruckVisitDetails tvdtls = createTv(trkc, gt, "NBR45");
        TruckTransaction tran = new TruckTransaction();
        tran.setTranTrkcId(tvdtls.getTvdtlsTrkCompany().getBzuId());
        tran.setTranTruckingCompany(tvdtls.getTvdtlsTrkCompany());
        tran.setTranSubType(TranSubTypeEnum.RE);
        // The stage given here is "office", and the same id is set again on the transaction
        // further down.
        TransactionAndVisitHolder dao = new TransactionAndVisitHolder(gt, "office", tvdtls, tran);
        dao.setGateClientType(GateClientTypeEnum.AUTOGATE);

        UnitManager um = (UnitManager) Roastery.getBean("unitManager");
        UnitFacilityVisit ufv = null;

        CarrierVisit someTruck = CarrierVisit.getGenericTruckVisit(ContextHelper.getThreadComplex());
        CarrierVisit someVessel = CarrierVisit.getGenericVesselVisit(ContextHelper.getThreadComplex());

        String bookingNbr1 = "BKG_AKS2";
        LineOperator line = LineOperator.findOrCreateLineOperator("NYK");
        CarrierVisit specVessel = CarrierVisit.findOrCreateVesselVisit(
                ContextHelper.getThreadFacility(), "TESTVV123");
        RoutingPoint pod = RoutingPoint.resolveRoutingPointFromPortCode(
                "XXZ");
        try {
            // Setup the Hazards
            Hazards bkgHrd = Hazards.createHazardsEntity();
            Hazards itemHrd = Hazards.createHazardsEntity();
            // Booking-level hazard, class IMDG_22. The item below carries IMDG_32 and IMDG_42, so
            // the expected union has three classes.
            bkgHrd.addHazardItem(ImdgClass.IMDG_22, "66");
            itemHrd.addHazardItem(ImdgClass.IMDG_32, "16");
            itemHrd.addHazardItem(ImdgClass.IMDG_42, "26");
            // Create a new booking
            bkg1 = Booking
                    .findOrCreateBooking(bookingNbr1, line, specVessel,
                            FreightKindEnum.FCL, ContextHelper.getThreadFacility()
                                    .getFcyRoutingPoint(), pod, null);
            item = EquipmentOrderItem.findOrCreateOrderItem(bkg1,
                    new Long(20), EquipType.findOrCreateEquipType(
                            "2200"));
            // Booking and item each get their own Hazards entity, so the merge has two separate
            // sources to combine.
            bkg1.attachHazards(bkgHrd);
            item.attachHazards(itemHrd);
        } catch (BizViolation inBizViolation) {
            failOnException("Booking failed, exception thrown ", inBizViolation);
        }
        String newCtrId1 = "AKSL1111112";
        try {
            // Export unit going out on the generic vessel visit. The transaction below is tied to
            // this unit.
            Container newCtr1 = findOrCreateTestContainer(newCtrId1, "2200");
            ufv = um.findOrCreatePreadvisedUnit(
                    ContextHelper.getThreadFacility(), newCtr1.getEqIdFull(), newCtr1.getEqEquipType(),
                    UnitCategoryEnum.EXPORT, FreightKindEnum.FCL, null, someTruck, someVessel,
                    DataSourceEnum.TESTING, null);
            assertNotNull("UnitFacilityVisit not created ", ufv);
            ufv.getUfvUnit().setFieldValue(InventoryField.UNIT_DRAY_STATUS,
                    DrayStatusEnum.FORWARD);
            dao.getTran().setTranUnit(ufv.getUfvUnit());

        }
        // The following exception will fail the test
        catch (BizViolation inBizViolation) { failOnException("RejectContainerNotDrayOff failed ", inBizViolation);}
        finally { assertNotNull("UnitFacilityVisit not created ", ufv); }
        try {
            // Same booking number, line and vessel as the booking set up above. The hazard check
            // can only pass if this lookup yields the booking and item that carry the attached
            // hazards.
            Booking book1 = Booking.findOrCreateBooking(bookingNbr1, line, specVessel,
                    FreightKindEnum.FCL, ContextHelper.getThreadFacility().getFcyRoutingPoint(),
                    pod, null);
            EquipType eqType = EquipType.findOrCreateEquipType("2200");
            // Create Order Item
            EquipmentOrderItem eqoi = EquipmentOrderItem.findOrCreateOrderItem(book1,new Long(
                    1), eqType);
            // These fields fill in the transaction as a booking-based receive, so the hazard tasks
            // have an order to read from.
            dao.getTran().setTranCarrierVisit(specVessel);
            dao.getTran().setTranEqo(book1);
            dao.getTran().setTranEqoItem(eqoi);
            dao.getTran().setTranEqoNbr(bookingNbr1);
            dao.getTran().setTranLineId("NYK");
            dao.getTran().setTranCtrTypeId("2200");
            dao.getTran().setTranStageId("office");
            // Read runs before merge, and the assertions look at the transaction's hazards only
            // after both have run.
            new ReadAdvisedHazards().execute(dao);
            new MergeOrderHazards().execute(dao);
            // A failure in either task shows up as a GATE__ERROR message, not as a thrown
            // BizViolation.
            assertFalse("ReadHazards Failed ", RoadBizUtil.getMessageCollector()
                    .containsMessage(RoadPropertyKeys.GATE__ERROR));
            Hazards unitHazards = dao.getTran().getTranHaz();
            // Expected set, rebuilt by hand as the union of the booking (IMDG_22) and item
            // (IMDG_32, IMDG_42) hazards.
            Hazards bkgHazards = Hazards.createHazardsEntity();
            bkgHazards.addHazardItem(ImdgClass.IMDG_22, "66");
            bkgHazards.addHazardItem(ImdgClass.IMDG_32, "16");
            bkgHazards.addHazardItem(ImdgClass.IMDG_42, "26");
            if (bkgHazards != null) {
                Iterator it = bkgHazards.getHazardItemsIterator();
                while (it.hasNext()) {
                    HazardItem hazItem = (HazardItem) it.next();
                    // Matching is by IMDG class only. The second argument given to addHazardItem
                    // is not compared, and extra classes on the unit do not fail the test.
                    if (unitHazards.findHazardItem(hazItem.getHzrdiImdgClass()) == null)
                        assertTrue("Booking Hazard " + hazItem.getHzrdiImdgClass() +
                                " is missing from unit hazards", false);
                }
            }
        }
        // The following exception will fail the test
        catch (BizViolation inBizViolation) { failOnException("ReadHazards Failed ", inBizViolation);}
        //================= everything worked ===========

        endHibernate();
    }

    /**
     * Two holders differ only in whether a container number is set. With release number and group
     * id alone, the task must report GATE__CTR_NOT_FOUND_FOR_RLS_NBR.
     */
    public void testRejectCtrNotFoundForGroupOrBL() throws BizViolation {
        cleanUpData();
        startHibernateAtYard1111();
        Gate gt = createGate("MG", "MG Gate");
        TruckingCompany trkc = createTruckingCompany();
        TruckVisitDetails tvds = createTv(trkc, gt, "NBR45");
        String releaseNbr = "RLS_NBR2";
        String groupId = "GRP_ID1";
        String newCtrId = "MNAIC222222";
        TransactionAndVisitHolder inHolder1 = createGateDao(gt, tvds);
        // When container exists for release nbr and group Id OR BL Nbr
        inHolder1.getTran().setTranImportReleaseNbr(releaseNbr);
        inHolder1.getTran().setTranGroupId(groupId);
        inHolder1.getTran().setTranCtrNbr(newCtrId);
        // reject OK
        new RejectCtrNotFoundForGroupOrBL().execute(inHolder1);
        assertFalse("RejectNotFoundForGroupOrBL should not fail",
                RoadBizUtil.getMessageCollector().containsMessage(RoadPropertyKeys.GATE__CTR_NOT_FOUND_FOR_RLS_NBR));
        // Now  whether it exists for release nbr and group Id
        TransactionAndVisitHolder inHolder2 = createGateDao(gt, tvds);
        // When container does not exists for release nbr and group Id --> Should Reject
        inHolder2.getTran().setTranImportReleaseNbr(releaseNbr);
        inHolder2.getTran().setTranGroupId(groupId);
        // reject should hit
		new RejectCtrNotFoundForGroupOrBL().execute(inHolder2);
        // The first check proved the key absent, so a key found now comes from the inHolder2 run.
        assertTrue("RejectNotFoundForGroupOrBL should fail here ",
                RoadBizUtil.getMessageCollector().containsMessage(RoadPropertyKeys.GATE__CTR_NOT_FOUND_FOR_RLS_NBR));
        endHibernate();
    }

    /**
     * The same container id is pre-advised twice, first with a train outbound and then with a
     * vessel outbound. Only the vessel case must raise GATE__IMPORT_CONTAINER_DEPARTING_BY_VESSEL.
     */
    public void testRejectImportContainerDepartingByVessel() {
        cleanUpData();
        startHibernateAtYard1111();
        Gate gt = createGate("MG", "MG Gate");
        TruckingCompany trkc = createTruckingCompany();
        TruckVisitDetails tvds = createTv(trkc, gt, "NBR45");
        String newCtrId = "MSN4545454";
        UnitManager um = (UnitManager) Roastery.getBean("unitManager");
        UnitFacilityVisit ufv = null;
        CarrierVisit someTruck = CarrierVisit.getGenericTruckVisit(ContextHelper.getThreadComplex());
        CarrierVisit someVessel = CarrierVisit.getGenericVesselVisit(ContextHelper.getThreadComplex());
        CarrierVisit someTrain = CarrierVisit.getGenericTrainVisit(ContextHelper.getThreadComplex());
        // case of departing by TRAIN
        try {
            Container newCtr = findOrCreateTestContainer(newCtrId, "2200");
            // IMPORT, FCL, arriving by truck and departing on the generic train visit. The vessel
            // reject must stay silent for this unit.
            ufv = um.findOrCreatePreadvisedUnit(ContextHelper.getThreadFacility(), newCtr.getEqIdFull(),
                    newCtr.getEqEquipType(), UnitCategoryEnum.IMPORT, FreightKindEnum.FCL, null, someTruck,
                    someTrain, DataSourceEnum.TESTING, null);
            assertNotNull("UnitFacilityVisit not created ", ufv);
            TransactionAndVisitHolder iHolder = createGateDao(gt, tvds);
            iHolder.getTran().setTranUnit(ufv.getUfvUnit());
            // The non-rejecting case runs first, so its assertFalse cannot see a message left by
            // the rejecting case.
            new RejectImportContainerDepartingByVessel().execute(iHolder);
            assertFalse("RejectImportContainerDepartingByVessel should not fail ",
                RoadBizUtil.getMessageCollector().containsMessage(RoadPropertyKeys.GATE__IMPORT_CONTAINER_DEPARTING_BY_VESSEL));
        }
        catch (BizViolation inBizViolation) { failOnException("RejectImportContainerDepartingByVessel failed ", inBizViolation);}
        // case of departing by VESSEL
        try {
            Container newCtr = findOrCreateTestContainer(newCtrId, "2200");
            // Same container id, now with the generic vessel visit as the outbound carrier.
            ufv = um.findOrCreatePreadvisedUnit(
                    ContextHelper.getThreadFacility(), newCtr.getEqIdFull(), newCtr.getEqEquipType(),
                    UnitCategoryEnum.IMPORT, FreightKindEnum.FCL, null, someTruck, someVessel,
                    DataSourceEnum.TESTING, null);
            assertNotNull("UnitFacilityVisit not created ", ufv);
            TransactionAndVisitHolder iHolder = createGateDao(gt, tvds);
            iHolder.getTran().setTranUnit(ufv.getUfvUnit());
            new RejectImportContainerDepartingByVessel().execute(iHolder);
            assertTrue("RejectImportContainerDepartingByVessel should fail here ",
                RoadBizUtil.getMessageCollector().containsMessage(RoadPropertyKeys.GATE__IMPORT_CONTAINER_DEPARTING_BY_VESSEL));

        }
        catch (BizViolation inBizViolation) { failOnException("RejectImportContainerDepartingByVessel failed ", inBizViolation);}
        // Guards the purge below against a null unit when both cases failed. Only the unit from
        // the last case is purged.
        assertNotNull("UnitFacilityVisit not created ", ufv);
        um.purgeUnit(ufv.getUfvUnit());
        endHibernate();
    }

    /**
     * Mirror of the vessel test: a vessel outbound must pass and a train outbound must raise
     * GATE__IMPORT_CONTAINER_DEPARTING_BY_RAIL.
     */
    public void testRejectImportContainerDepartingByRail() {
        cleanUpData();
        startHibernateAtYard1111();
        Gate gt = createGate("MG", "MG Gate");
        TruckingCompany trkc = createTruckingCompany();
        TruckVisitDetails tvds = createTv(trkc, gt, "NBR45");
        String newCtrId = "MSN5656565";
        UnitManager um = (UnitManager) Roastery.getBean("unitManager");
        UnitFacilityVisit ufv = null;
        CarrierVisit someTruck = CarrierVisit.getGenericTruckVisit(ContextHelper.getThreadComplex());
        CarrierVisit someTrain = CarrierVisit.getGenericTrainVisit(ContextHelper.getThreadComplex());
        CarrierVisit someVessel = CarrierVisit.getGenericVesselVisit(ContextHelper.getThreadComplex());
        // case of departing by VESSEL
        try {
            Container newCtr = findOrCreateTestContainer(newCtrId, "2200");
            ufv = um.findOrCreatePreadvisedUnit(
                    ContextHelper.getThreadFacility(), newCtr.getEqIdFull(), newCtr.getEqEquipType(),
                    UnitCategoryEnum.IMPORT, FreightKindEnum.FCL, null, someTruck, someVessel,
                    DataSourceEnum.TESTING, null);
            assertNotNull("UnitFacilityVisit not created ", ufv);
            TransactionAndVisitHolder iHolder = createGateDao(gt, tvds);
            iHolder.getTran().setTranUnit(ufv.getUfvUnit());
            // The vessel case runs first, so the later assertTrue is the only one that expects the
            // key.
            new RejectImportContainerDepartingByRail().execute(iHolder);
            assertFalse("RejectImportContainerDepartingByRail should not fail ",
                RoadBizUtil.getMessageCollector().containsMessage(RoadPropertyKeys.GATE__IMPORT_CONTAINER_DEPARTING_BY_RAIL));
        }
        catch (BizViolation inBizViolation) { failOnException("RejectImportContainerDepartingByRail failed ", inBizViolation);}
        // case of departing by TRAIN
        try {
            Container newCtr = findOrCreateTestContainer(newCtrId, "2200");
            ufv = um.findOrCreatePreadvisedUnit(ContextHelper.getThreadFacility(), newCtr.getEqIdFull(),
                    newCtr.getEqEquipType(), UnitCategoryEnum.IMPORT, FreightKindEnum.FCL, null, someTruck,
                    someTrain, DataSourceEnum.TESTING, null);
            assertNotNull("UnitFacilityVisit not created ", ufv);
            TransactionAndVisitHolder iHolder = createGateDao(gt, tvds);
            iHolder.getTran().setTranUnit(ufv.getUfvUnit());
            new RejectImportContainerDepartingByRail().execute(iHolder);
            assertTrue("RejectImportContainerDepartingByRail should fail here ",
                RoadBizUtil.getMessageCollector().containsMessage(RoadPropertyKeys.GATE__IMPORT_CONTAINER_DEPARTING_BY_RAIL));

        }
        catch (BizViolation inBizViolation) { failOnException("RejectImportContainerDepartingByRail failed ", inBizViolation);}
        // Guards the purge below against a null unit. Only the last unit assigned to ufv is
        // purged.
        assertNotNull("UnitFacilityVisit not created ", ufv);
        um.purgeUnit(ufv.getUfvUnit());
        endHibernate();
    }

    /**
     * Same pattern for empty containers: freight kind MTY with sub type DM. A train outbound must
     * pass and a vessel outbound must raise GATE__EMPTY_CONTAINER_DEPARTING_BY_VESSEL.
     */
    public void testRejectEmptyContainerDepartingByVessel() {
        cleanUpData();
        startHibernateAtYard1111();
        Gate gt = createGate("MG", "MG Gate");
        TruckingCompany trkc = createTruckingCompany();
        TruckVisitDetails tvds = createTv(trkc, gt, "NBR45");
        String newCtrId = "MSN6767676";
        UnitManager um = (UnitManager) Roastery.getBean("unitManager");
        UnitFacilityVisit ufv = null;
        CarrierVisit someTruck = CarrierVisit.getGenericTruckVisit(ContextHelper.getThreadComplex());
        CarrierVisit someVessel = CarrierVisit.getGenericVesselVisit(ContextHelper.getThreadComplex());
        CarrierVisit someTrain = CarrierVisit.getGenericTrainVisit(ContextHelper.getThreadComplex());
        // case of departing by TRAIN
		try {
            Container newCtr = findOrCreateTestContainer(newCtrId, "2200");
            // The category stays IMPORT. Emptiness comes from FreightKindEnum.MTY alone.
            ufv = um.findOrCreatePreadvisedUnit(ContextHelper.getThreadFacility(), newCtr.getEqIdFull(),
                    newCtr.getEqEquipType(), UnitCategoryEnum.IMPORT, FreightKindEnum.MTY, null, someTruck,
                    someTrain, DataSourceEnum.TESTING, null);
            assertNotNull("UnitFacilityVisit not created ", ufv);
            TransactionAndVisitHolder iHolder = createGateDao(gt, tvds);
            // The empty-container rejects are exercised only with sub type DM on the transaction.
            iHolder.getTran().setTranSubType(TranSubTypeEnum.DM);
            iHolder.getTran().setTranUnit(ufv.getUfvUnit());
            new RejectEmptyContainerDepartingByVessel().execute(iHolder);
            assertFalse("RejectEmptyContainerDepartingByVessel should not fail ",
                RoadBizUtil.getMessageCollector().containsMessage(RoadPropertyKeys.GATE__EMPTY_CONTAINER_DEPARTING_BY_VESSEL));
        }
        catch (BizViolation inBizViolation) { failOnException("RejectEmptyContainerDepartingByVessel failed ", inBizViolation);}
        // case of departing by VESSEL
        try {
            Container newCtr = findOrCreateTestContainer(newCtrId, "2200");
            ufv = um.findOrCreatePreadvisedUnit(ContextHelper.getThreadFacility(), newCtr.getEqIdFull(),
                    newCtr.getEqEquipType(), UnitCategoryEnum.IMPORT, FreightKindEnum.MTY, null,
                    someTruck, someVessel, DataSourceEnum.TESTING, null);
            assertNotNull("UnitFacilityVisit not created ", ufv);
            TransactionAndVisitHolder iHolder = createGateDao(gt, tvds);
            iHolder.getTran().setTranSubType(TranSubTypeEnum.DM);
            iHolder.getTran().setTranUnit(ufv.getUfvUnit());
            new RejectEmptyContainerDepartingByVessel().execute(iHolder);
            assertTrue("RejectEmptyContainerDepartingByVessel should fail here ",
                RoadBizUtil.getMessageCollector().containsMessage(RoadPropertyKeys.GATE__EMPTY_CONTAINER_DEPARTING_BY_VESSEL));
        }
        catch (BizViolation inBizViolation) { failOnException("RejectEmptyContainerDepartingByVessel failed ", inBizViolation);}
        // Guards the purge below against a null unit. Only the last unit assigned to ufv is
        // purged.
        assertNotNull("UnitFacilityVisit not created ", ufv);
        um.purgeUnit(ufv.getUfvUnit());
        endHibernate();
    }

    /**
     * Empty-container rail reject: a vessel outbound must pass and a train outbound must raise
     * GATE__EMPTY_CONTAINER_DEPARTING_BY_RAIL.
     */
    public void testRejectEmptyContainerDepartingByRail() {
        cleanUpData();
        startHibernateAtYard1111();
        Gate gt = createGate("MG", "MG Gate");
        TruckingCompany trkc = createTruckingCompany();
        TruckVisitDetails tvds = createTv(trkc, gt, "NBR45");
        String newCtrId = "MSN7878787";
        UnitManager um = (UnitManager) Roastery.getBean("unitManager");
        UnitFacilityVisit ufv = null;
        CarrierVisit someTruck = CarrierVisit.getGenericTruckVisit(ContextHelper.getThreadComplex());
        CarrierVisit someVessel = CarrierVisit.getGenericVesselVisit(ContextHelper.getThreadComplex());
        CarrierVisit someTrain = CarrierVisit.getGenericTrainVisit(ContextHelper.getThreadComplex());
        // case of departing by VESSEL
		try {
            Container newCtr = findOrCreateTestContainer(newCtrId, "2200");
            ufv = um.findOrCreatePreadvisedUnit(ContextHelper.getThreadFacility(), newCtr.getEqIdFull(),
                    newCtr.getEqEquipType(), UnitCategoryEnum.IMPORT, FreightKindEnum.MTY, null, someTruck,
                    someVessel, DataSourceEnum.TESTING, null);
            assertNotNull("UnitFacilityVisit not created ", ufv);
            TransactionAndVisitHolder iHolder = createGateDao(gt, tvds);
            // Sub type DM as in the vessel variant, so only the outbound carrier differs between
            // the two cases.
            iHolder.getTran().setTranSubType(TranSubTypeEnum.DM);
            iHolder.getTran().setTranUnit(ufv.getUfvUnit());
            new RejectEmptyContainerDepartingByRail().execute(iHolder);
            assertFalse("RejectEmptyContainerDepartingByRail should not fail ",
                RoadBizUtil.getMessageCollector().containsMessage(RoadPropertyKeys.GATE__EMPTY_CONTAINER_DEPARTING_BY_RAIL));
        }
        catch (BizViolation inBizViolation) { failOnException("RejectEmptyContainerDepartingByRail failed ", inBizViolation);}
        // case of departing by TRAIN
		try {
            Container newCtr = findOrCreateTestContainer(newCtrId, "2200");
            ufv = um.findOrCreatePreadvisedUnit(ContextHelper.getThreadFacility(), newCtr.getEqIdFull(),
                    newCtr.getEqEquipType(), UnitCategoryEnum.IMPORT, FreightKindEnum.MTY, null, someTruck,
                    someTrain, DataSourceEnum.TESTING, null);
            assertNotNull("UnitFacilityVisit not created ", ufv);
            TransactionAndVisitHolder iHolder = createGateDao(gt, tvds);
            iHolder.getTran().setTranSubType(TranSubTypeEnum.DM);
            iHolder.getTran().setTranUnit(ufv.getUfvUnit());
            new RejectEmptyContainerDepartingByRail().execute(iHolder);
            assertTrue("RejectEmptyContainerDepartingByRail should fail here ",
                RoadBizUtil.getMessageCollector().containsMessage(RoadPropertyKeys.GATE__EMPTY_CONTAINER_DEPARTING_BY_RAIL));
        }
        catch (BizViolation inBizViolation) { failOnException("RejectEmptyContainerDepartingByRail failed ", inBizViolation);}
        // Guards the purge below against a null unit. Only the last unit assigned to ufv is
        // purged.
        assertNotNull("UnitFacilityVisit not created ", ufv);
        um.purgeUnit(ufv.getUfvUnit());
        endHibernate();
    }
}
