package com.talbero.road;

import com.talbero.argo.ArgoBizMetafield;
import com.talbero.argo.ContextHelper;
import com.talbero.argo.business.api.ArgoUtils;
import com.talbero.argo.business.api.VesselVisitFinder;
import com.talbero.argo.business.atoms.FreightKindEnum;
import com.talbero.argo.business.atoms.LocTypeEnum;
import com.talbero.argo.business.atoms.UnitCategoryEnum;
import com.talbero.argo.business.model.CarrierVisit;
import com.talbero.argo.business.model.FacilityRelay;
import com.talbero.argo.business.model.VisitDetails;
import com.talbero.argo.business.reference.CarrierItinerary;
import com.talbero.argo.business.reference.CarrierService;
import com.talbero.argo.business.reference.Commodity;
import com.talbero.argo.business.reference.Container;
import com.talbero.argo.business.reference.EquipType;
import com.talbero.argo.business.reference.LineOperator;
import com.talbero.argo.business.reference.RoutingPoint;
import com.talbero.framework.business.Roastery;
import com.talbero.framework.persistence.hibernate.CarinaPersistenceCallback;
import com.talbero.framework.portal.BizRequest;
import com.talbero.framework.portal.BizResponse;
import com.talbero.framework.portal.CrudDelegate;
import com.talbero.framework.portal.CrudOperation;
import com.talbero.framework.portal.FieldChanges;
import com.talbero.framework.portal.UserContext;
import com.talbero.framework.util.BizViolation;
import com.talbero.inventory.business.api.UnitField;
import com.talbero.inventory.business.units.Unit;
import com.talbero.orders.OrdersField;
import com.talbero.orders.business.eqorders.Booking;
import com.talbero.orders.business.eqorders.EquipmentOrderItem;
import com.talbero.orders.business.eqorders.RailOrder;
import com.talbero.road.business.RoadBaseTestCase;
import com.talbero.road.business.RoadFacade;
import com.talbero.road.business.RoadTestUtils;
import com.talbero.road.business.atoms.TranStatusEnum;
import com.talbero.road.business.atoms.TranSubTypeEnum;
import com.talbero.road.business.model.Gate;
import com.talbero.road.business.model.GateConfiguration;
import com.talbero.road.business.model.RoadTestDataManager;
import com.talbero.road.business.model.Truck;
import com.talbero.road.business.model.TruckDriver;
import com.talbero.road.business.model.TruckTransaction;
import com.talbero.road.business.model.TruckVisitDetails;
import com.talbero.road.business.model.TruckingCompany;
import com.talbero.road.business.util.RoadBizUtil;
import com.talbero.road.business.workflow.GateConfigFactory;
import com.talbero.road.portal.configuration.CachedGateConfiguration;
import com.talbero.road.portal.configuration.CachedGateStage;
import com.talbero.vessel.VesselField;
import com.talbero.vessel.VesselPropertyKeys;

import java.io.Serializable;
import junit.framework.TestCase;

/**
 * This contains tests for SA-defined functions relating to Control Transactions. 
 */

public class RoadTransactionsSaTestSuite extends RoadBaseTestCase
{
    /**
     * Gate used both to set up test data and to submit the transaction in the cut-off test.
     */
    private static final String GATE_ID = "MG";
    private RoadFacade _roadFacade;
    private UserContext _user;


    // STAGE: Transactions
    public void testNextStageFromTransactions()
    {
        final String trkLic = "TV010511";
        final String trkCompany = "TRKCO10501";
        final String ctr1Id = "TST0105050";
        final String ctr1Slot = "A12.1";
        final String eqtp = "2200";
        final String edoNbrNextStage = "MTY010501";
        final String ingateStageId = "ingate";

        startHibernateAtYard1111();
        purgeUnitsByEqId(ctr1Id);
        // Close any open visit still on this licence, so earlier runs can't add transactions that
        // change the next stage.
        for (TruckVisitDetails tvdtls : TruckVisitDetails.findTruckVisitsByField(RoadField.TVDTLS_TRUCK_LICENSE_NBR, trkLic, 2))
        {
          tvdtls.autoClose();
        }
        endHibernate();

        try
        {
            startHibernateAtYard1111();

            Gate gate = RoadTestUtils.findOrCreateTestGate();

            CachedGateConfiguration config = GateConfigFactory.getGateConfiguration(gate, false, true);
            CachedGateStage ingate = config.getStage(ingateStageId);
            assertNotNull("ingate stage", ingate);

            TruckVisitDetails tv = RoadTestUtils.createTruckVisit(trkLic, trkCompany, new FieldChanges());

            // A new visit with no transactions goes straight from ingate to "outgate".
            String nextStageId = tv.getNextStageIdFromTransactions(ingate);
            assertEquals("next stage (no transactions)", "outgate", nextStageId);

            FieldChanges tranFieldChangesDlv = new FieldChanges();

            tranFieldChangesDlv.setFieldChange(RoadField.TRAN_CTR_NBR_ASSIGNED, ctr1Id);
            tranFieldChangesDlv.setFieldChange(RoadField.TRAN_EQO_NBR, edoNbrNextStage);
            tranFieldChangesDlv.setFieldChange(RoadField.TRAN_CTR_TYPE_ID, eqtp);
            tranFieldChangesDlv.setFieldChange(RoadField.TRAN_LINE_ID, getTestLineOp1().getBzuId());
            tranFieldChangesDlv.setFieldChange(RoadField.TRAN_STAGE_ID, ingateStageId);


            //iterate over all unfinished transactions for this visit
            //If any of the transactions has a Next Stage that’s set to a particular stage,
            // this method will return it.

            TruckTransaction tranDM = RoadTestUtils.createDeliverEmptyTruckTransaction(tv, ctr1Slot, tranFieldChangesDlv);
            assertNotNull(tranDM);
            // One delivery-empty transaction at the ingate stage moves the visit's next stage to
            // "yard".
            nextStageId = tv.getNextStageIdFromTransactions(ingate);
            assertEquals("next stage", "yard", nextStageId);


            // These transactions are created without a stage and never started, so both their
            // stage id and next stage id stay null.
            TruckTransaction tranNotStarted1 = TruckTransaction.create(tv, TranSubTypeEnum.UK);
            tranNotStarted1.setTranStatus(TranStatusEnum.INCOMPLETE);
            assertNull("Tran (not started) stage Id", tranNotStarted1.getTranStageId());
            assertNull("Tran (not started) next stage Id", tranNotStarted1.getTranNextStageId());

            TruckTransaction tranNotStarted2 = TruckTransaction.create(tv, TranSubTypeEnum.UK);
            tranNotStarted2.setTranStatus(TranStatusEnum.INCOMPLETE);
            assertNull("Tran (not started) stage Id", tranNotStarted2.getTranStageId());
            assertNull("Tran (not started) next stage Id", tranNotStarted2.getTranNextStageId());

            // The sequence numbers put the started delivery between the two unstarted
            // transactions. The result must not depend on whether an unstarted one comes first or
            // last.
            tranNotStarted1.setTranSeqNbr(1);
            tranDM.setTranSeqNbr(2);
            tranNotStarted2.setTranSeqNbr(3);

            // Unstarted transactions with a null next stage must not override the started
            // delivery, so the answer stays "yard".
            nextStageId = tv.getNextStageIdFromTransactions(ingate);
            assertEquals("next stage", "yard", nextStageId);


            endHibernate();
        } catch (Exception e)
        {
            failOnException("Unexpected Exception", e);
        } finally
        {
            // Cleanup runs in its own session whether the test passed or failed. It leaves no unit
            // for this container and no open visit for this licence.
            startHibernateAtYard1111();
            purgeUnitsByEqId(ctr1Id);
            for (TruckVisitDetails tvdtls : TruckVisitDetails.findTruckVisitsByField(RoadField.TVDTLS_TRUCK_LICENSE_NBR, trkLic, 2))
            {
              tvdtls.autoClose();
            }
            endHibernate();
        }
    }

    /**
     * Test that a unit preadvised with category DOMESTIC is created with category DOMESTIC
     */
    public void testCreatePreadvisedDomesticUnit()
    {
        final String gateConfigFile = "CTD+Gate+Configuration.xml";
        final String gateName = "CTD";

        final String ctrId = "TESU20133876";
        final String lineId = "SR2043";
        final String rONbr = "R33876";
        final String vvId = "VV33876";

        RailOrder ro = null;

        // The rail order's gkey is held here so the transaction can reference the order by key
        // after its session has ended.
        final Serializable[] bkgGkey = new Serializable[1];

        startHibernateAtYard1111();
        // Remove any unit left for this container so the later lookup finds only the unit created
        // by this preadvise.
        purgeUnitsByEqId(ctrId);
        endHibernate();

        // STEP: create gate and route
        startHibernateAtYard1111();
        Container ctr = createContainer(ctrId, "2200");
        assertNotNull("creation of Container " + ctrId + " failed!",ctr);
        LineOperator lineOp = LineOperator.findOrCreateLineOperator(lineId);
        assertNotNull("Line Operator Not Found", lineOp);
        EquipType eqType = EquipType.findOrCreateEquipType("2200");
        RoutingPoint pol = RoutingPoint.findOrCreateRoutingPoint("OAK", "USOAK");
        RoutingPoint pod = RoutingPoint.findOrCreateRoutingPoint("LYT", "NZLYT");
        CarrierVisit cv = createTestVesselVisit(vvId, lineId);
        assertNotNull("Carrier Visit Not Found", cv);
        try
        {
            ro = RailOrder.findOrCreateRailOrder(rONbr, lineOp, cv, FreightKindEnum.FCL, cv.getCvFacility().getFcyRoutingPoint(),
                                                 getRoutingPoint3(), getRoutingPoint2(), null);
            assertNotNull("RailOrder Not Found", ro);
            bkgGkey[0] = ro.getEqboGkey();
            //Setting Equipment Order Category as DOMESTIC
            ro.setFieldValue(OrdersField.EQO_CATEGORY,  UnitCategoryEnum.DOMESTIC);
        }
        catch (BizViolation inBizViolation)
        {
            failOnException("", inBizViolation);
        }

        endHibernate();


        // The gate and its configuration are committed in their own transaction. The preadvise
        // request, which runs outside any session opened here, can then find gate CTD.
        sessionForYard1111().invoke(new CarinaPersistenceCallback()
        {

            @Override
            protected void doInTransaction()
            {
                // The configuration file must be on the classpath; a missing file stops the test
                // here.
                String xmlStr = loadFileAsStringFromClasspath(gateConfigFile);
                assert (xmlStr != null);
                GateConfiguration gateConfig = GateConfiguration.findOrCreateGateConfigById(gateName, xmlStr);
                TestCase.assertNotNull("GateConfiguration not found", gateConfig);
                Gate.findOrCreateGateById(gateName, gateName, gateConfig);
            }

        });


        // Keys from the container, line, vessel visit and routing points are read inside a
        // session. Unit fields and transaction fields go into one change set, which creates both
        // the transaction and its unit.
        startHibernateAtYard1111();
        FieldChanges fcs = new FieldChanges();

        fcs.setFieldChange(UnitField.UNIT_PRIMARY_EQ_ID_FULL, ctrId);
        fcs.setFieldChange(UnitField.UNIT_CATEGORY, UnitCategoryEnum.DOMESTIC);
        fcs.setFieldChange(UnitField.UNIT_LINE_OPERATOR, lineOp.getBzuGkey());
        fcs.setFieldChange(UnitField.UFV_FLEX_STRING02, "UF02");
        fcs.setFieldChange(UnitField.UNIT_DECLARED_OB_CV, cv.getPrimaryKey());
        fcs.setFieldChange(UnitField.UNIT_RTG_POL, pol.getPrimaryKey());
        fcs.setFieldChange(UnitField.UNIT_RTG_POD1, pod.getPrimaryKey());
        fcs.setFieldChange(UnitField.UNIT_FREIGHT_KIND, FreightKindEnum.FCL);
        fcs.setFieldChange(UnitField.UNIT_GOODS_AND_CTR_WT_KG, 12345.0D);

        fcs.setFieldChange(RoadField.TRAN_SUB_TYPE, TranSubTypeEnum.RE);
        fcs.setFieldChange(RoadField.TRAN_EQO, bkgGkey[0]);
        fcs.setFieldChange(RoadField.TRAN_EQO_NBR, rONbr);
        fcs.setFieldChange(ArgoBizMetafield.EQUIPMENT_OPERATOR,lineOp.getBzuGkey());
        fcs.setFieldChange(UnitField.UNIT_LINE_OPERATOR, lineOp.getBzuGkey());
        fcs.setFieldChange(UnitField.UNIT_PRIMARY_EQTYPE, eqType.getEqtypGkey());

        endHibernate();

        //Submit the preadvise at gate CTD
        BizRequest request = new BizRequest(_user);
        // The preadvise is submitted at stage "2" of gate CTD, so that stage must exist in the
        // configuration loaded above.
        request.setParameter(RoadField.TRAN_STAGE_ID.getFieldId(), "2");
        request.setParameter(RoadField.GATE_ID.getFieldId(), "CTD");

        final CrudOperation crudPre = new CrudOperation(null, 1,
                "TruckTransaction", fcs, null);

        request.addCrudOperation(crudPre);

        // The request runs in its own persistence context, so the unit is looked up afterwards in
        // a new session.
        BizResponse responsePre = CrudDelegate.executeBizRequest(request, "rodSubmitPreadvise");

        displayResponse(responsePre);


        startHibernateAtYard1111();
        ctr = Container.findContainer(ctrId);
        Unit unit = getUnitFndr().findActiveUnit(ContextHelper.getThreadComplex(), (ctr));
        assertNotNull("Unit is null",unit);

        // The unit must keep the DOMESTIC category given in the preadvise.
        assertEquals(UnitCategoryEnum.DOMESTIC,unit.getUnitCategory());

        endHibernate();
    }

    /**
     * Test that submitting an export receive transaction after the vessel's cargo cut-off reports PAST_CARGO_CUTOFF.
     *
     * @throws Exception If the test case fails unexpectedly.
     */
    public void testCheckRelayCutOff() throws Exception
    {

      final Long testKey = BaseRoadTestCase.getTestKey(getClass(), 49);
      final String drvLic = "SPDR";
      final String vcId = "VAN";
      Booking bkg = null;
      EquipmentOrderItem eqoi = null;
      CarrierVisit cv = null;
      TruckingCompany tc = null;
      final String trkId = "TK100";
      final String ctrId = "SPLU989881";
      Serializable tranGkey = null;

      try
      {


        startHibernateWithUser(getTestUserContextAtYrd1121());
        // Test data for this key is created at yard 1121, with gate GATE_ID on the main
        // configuration and EMPTYGATE on the empty-gate configuration.
        RoadTestDataManager.getInstance().createTestData(testKey, GATE_ID, "LpcMainGateConfiguration.xml", "EMPTYGATE",
                                                         "LpcEmptyGateConfiguration.xml");
        endHibernate();

        startHibernateAtCpx11();
        // A relay between the two facilities is set up at complex level, before the vessel visit
        // and booking are created at yard 1111.
        FacilityRelay.findOrCreateFacilityRelay(getFcy112(), getFcy111(),
                                                                  LocTypeEnum.TRAIN, new Long("1"), new Long("2"));
        endHibernate();

        // Start from no unit for this container, so the receive is treated as a new arrival.
        purgeUnit(ctrId);

        //from here is Yard 1111 session
                startHibernateAtYard1111();
                LineOperator lineOp = findOrcreateLineOperator();
                assertNotNull("Line Operator Not Found", lineOp);
                VesselVisitFinder vvf = (VesselVisitFinder) Roastery.getBean("vesselVisitFinder");
                final CarrierItinerary itinerary = getCarrierItinerary("GAT-T");
                CarrierService service = getVslService("GAT-T", "GAT-T", itinerary);
                tc = findOrcreateTruckingCompany();
                TruckDriver.findOrCreate(drvLic, drvLic, drvLic, tc, null,null);
                EquipType txnCtrType = EquipType.findOrCreateEquipType("2200");
                Commodity comm = Commodity.findOrCreateCommodity("GE");
                // The vessel visit is created at the thread's facility in this yard 1111 session.
                // The booking below is placed on it, so the receive checks this visit's cut-off.
                cv = vvf.createTestVesselVisit(ContextHelper.getThreadFacility(), vcId, service.getSrvcId(), lineOp.getBzuId(), "VE-101", "VE-101", "G-TSE",
                                               "LE-101", "CE-101", "21", "21", null);
                assertNotNull("CarrierVisit not found", cv);
                VisitDetails vvd = cv.getCvCvd();

                // Cut-off is set to the current time, so any transaction submitted later in this
                // test is already past cargo cut-off for this visit.
                vvd.setFieldValue(VesselField.VVD_TIME_CARGO_CUTOFF, ArgoUtils.timeNow());//SET CUTOFF
                Truck trk = Truck.findOrCreate(trkId, trkId, null, null, null, tc);
                assertNotNull("Truck not found", trk);
                RoutingPoint rp1 = RoutingPoint.findOrCreateRoutingPoint("OAK", "USOAK");
                RoutingPoint rp2 = RoutingPoint.findOrCreateRoutingPoint("DUR", "ZADUR");
                bkg = Booking.findOrCreateBooking("BKG2043", lineOp, cv, FreightKindEnum.FCL, rp1, rp2, null);
                assertNotNull("Booking not found", bkg);
                eqoi = findOrCreateEquipmentOrderItem(bkg, 99L, txnCtrType);
                eqoi.setFieldValue(OrdersField.EQOI_COMMODITY, comm);
                assertNotNull("Equipment Order not found",eqoi);

                endHibernate();

            // LPC OFFICE

            startHibernateAtYard1121();
            // The truck visit and transaction are created at yard 1121, the yard whose gate test
            // data was set up above.
            TruckVisitDetails trVisit = createTruckVisit(GATE_ID, "office");
            Long truckVisitGkey = trVisit.getCvdGkey();
            assertNotNull(truckVisitGkey);

            FieldChanges fields = new FieldChanges();
            fields.setFieldChange(RoadField.TRAN_CTR_NBR,  ctrId);
            fields.setFieldChange(RoadField.TRAN_SUB_TYPE,  "RE");
            fields.setFieldChange(RoadField.TRAN_TRKC_ID,  tc.getBzuId());
            fields.setFieldChange(RoadField.TRAN_CTR_OWNER, tc);
            fields.setFieldChange(RoadField.TRAN_CTR_TYPE_ID,  txnCtrType.getEqtypId());
            fields.setFieldChange(RoadField.TRAN_EQO,  bkg.getEqboGkey());
            fields.setFieldChange(RoadField.TRAN_EQO_ITEM,  eqoi.getPrimaryKey());
            // The transaction is submitted at the office stage, where the cut-off check is
            // expected to reject it.
            fields.setFieldChange(RoadField.TRAN_STATUS,  "OFFICE");
            fields.setFieldChange(RoadField.TRAN_NOTES,  "QAPOS#123");
            fields.setFieldChange(RoadField.TRAN_TRUCK_VISIT,  truckVisitGkey);
            fields.setFieldChange(RoadField.TRAN_SEAL_NBR1, "Seal1");
            fields.setFieldChange(RoadField.TRAN_CTR_GROSS_WEIGHT, "93882");
            fields.setFieldChange(RoadField.TRAN_COMMODITY_CODE, comm.getCmdyId());
            fields.setFieldChange(RoadField.TRAN_CREATED, getDate());
            fields.setFieldChange(RoadField.TRAN_CREATOR, _user.getUserId());

            BizRequest req = new BizRequest(_user);

            CrudOperation crud = new CrudOperation(null, 1, "TruckTransaction",
                                                   fields, null);

            req.addCrudOperation(crud);
            req.setParameter(RoadField.TRAN_STAGE_ID.getFieldId(), "office");
            req.setParameter(RoadField.GATE_ID.getFieldId(), GATE_ID);
            BizResponse response = new BizResponse();
            // The cut-off violation may come back as a thrown BizViolation or only as a message in
            // the collector. Both paths must reach the collector checks below, which need the
            // error either way.
            try
            {
              _roadFacade.submitTransaction(req, response);
            }
            catch (BizViolation inBizViolation)
            {
                assertException(inBizViolation, VesselPropertyKeys.PAST_CARGO_CUTOFF);
            }
            // This passes only if the submit recorded an error. A transaction accepted without
            // PAST_CARGO_CUTOFF fails here, even when nothing was thrown.
            assertTrue(RoadBizUtil.getMessageCollector().hasError());
            assertTrue("Should throw VesselPropertyKeys.PAST_CARGO_CUTOFF error", RoadBizUtil.getMessageCollector().containsMessage(VesselPropertyKeys.PAST_CARGO_CUTOFF));

            endHibernate();
            }
            catch (Exception ez)
            {
            failOnException("Error Due to ",ez);
            }

      }

}
