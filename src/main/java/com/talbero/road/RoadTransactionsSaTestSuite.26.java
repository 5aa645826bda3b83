package com.talbero.road;
import com.talbero.argo.ContextHelper;
import com.talbero.argo.business.atoms.BizRoleEnum;
import com.talbero.argo.business.atoms.DataSourceEnum;
import com.talbero.argo.business.atoms.FreightKindEnum;
import com.talbero.argo.business.atoms.LocTypeEnum;
import com.talbero.argo.business.atoms.UnitCategoryEnum;
import com.talbero.argo.business.atoms.WiMoveKindEnum;
import com.talbero.argo.business.atoms.WiMoveStageEnum;
import com.talbero.argo.business.model.CarrierVisit;
import com.talbero.argo.business.model.Facility;
import com.talbero.argo.business.model.LocPosition;
import com.talbero.argo.business.model.Yard;
import com.talbero.argo.business.reference.ArgoScope;
import com.talbero.argo.business.reference.CarrierItinerary;
import com.talbero.argo.business.reference.Commodity;
import com.talbero.argo.business.reference.Container;
import com.talbero.argo.business.reference.EquipType;
import com.talbero.argo.business.reference.LineOperator;
import com.talbero.argo.business.reference.RoutingPoint;
import com.talbero.argo.business.reference.ScopedBizUnit;
import com.talbero.framework.business.Roastery;
import com.talbero.framework.configuration.ConfigProvider;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.persistence.hibernate.CarinaPersistenceCallback;
import com.talbero.framework.persistence.hibernate.PersistenceTemplate;
import com.talbero.framework.portal.BizRequest;
import com.talbero.framework.portal.BizResponse;
import com.talbero.framework.portal.CrudOperation;
import com.talbero.framework.portal.FieldChanges;
import com.talbero.framework.portal.UserContext;
import com.talbero.framework.test.TestUtils;
import com.talbero.framework.util.BizViolation;
import com.talbero.framework.util.message.MessageCollector;
import com.talbero.framework.util.message.MessageLevel;
import com.talbero.inventory.MovesField;
import com.talbero.inventory.business.api.RectifyParms;
import com.talbero.inventory.business.api.UnitFinder;
import com.talbero.inventory.business.api.UnitManager;
import com.talbero.inventory.business.atoms.UfvTransitStateEnum;
import com.talbero.inventory.business.atoms.WqTypeEnum;
import com.talbero.inventory.business.moves.WorkInstruction;
import com.talbero.inventory.business.moves.WorkQueue;
import com.talbero.inventory.business.units.Unit;
import com.talbero.inventory.business.units.UnitFacilityVisit;
import com.talbero.inventory.business.units.UnitYardVisit;
import com.talbero.orders.business.eqorders.Booking;
import com.talbero.orders.business.eqorders.EquipmentOrderItem;
import com.talbero.road.business.RoadBaseTestCase;
import com.talbero.road.business.RoadFacade;
import com.talbero.road.business.RoadTestUtils;
import com.talbero.road.business.api.RoadManager;
import com.talbero.road.business.atoms.TranStatusEnum;
import com.talbero.road.business.atoms.TranSubTypeEnum;
import com.talbero.road.business.atoms.TruckVisitStatusEnum;
import com.talbero.road.business.model.Gate;
import com.talbero.road.business.model.TruckTransaction;
import com.talbero.road.business.model.TruckVisitDetails;
import com.talbero.road.business.model.TruckingCompany;
import com.talbero.services.business.rules.ServiceTestUtils;
import com.talbero.vessel.business.atoms.StowageSchemeEnum;
import com.talbero.vessel.business.atoms.VesselTypeEnum;
import com.talbero.vessel.business.operation.Vessel;
import com.talbero.vessel.business.operation.VesselClass;
import com.talbero.vessel.business.schedule.VesselVisitDetails;

import java.io.Serializable;

/**
 *  Test cases for creating and updating road transactions
 *
 *
 */

@SuppressWarnings({"SpellCheckingInspection"})
public class RoadTransactionsSaTestSuite extends RoadBaseTestCase {

    private RoadFacade _roadFacade;
    private UserContext _user;
    private Serializable _autoUpdateRuleGKey;

    /**
     * Test new cancelled transactions modifies the associated truck visit correctly.
     */
    public void testTvStatusOfCancelledRETranWhichHasUnitCreatedInTransaction() throws Exception {

        String vslId = "LGVSL";
        String lloydsId = "LGYDX";
        String callSign = "LGALL";
        String vslClsId = "LGCLS";
        String vvId = "LGVV";
        String bkgNbr = "LGBK1";

        // Single-element arrays stand in for locals, because lambdas can capture only effectively
        // final variables. They carry entities and gkeys from one session into the next.
        Booking[] bkg = new Booking[1];
        Serializable[] bkgGkey = new Serializable[1];
        Serializable[] cvGkey = new Serializable[1];

        Serializable[] tranGkey  = new Serializable[1];
        String unitId = "LGKU0233276";

        TruckingCompany[] tc = new TruckingCompany [1];
        LineOperator[] line = new LineOperator[1];
        String commId = "ALUM";

        Unit[] unit = new Unit[1];
        EquipType[] eqipType = new EquipType[1];
        TruckVisitDetails[] tvd1 = new TruckVisitDetails[1];
        Commodity[]  comm = new Commodity[1];

        Serializable[] unitGkey = new Serializable[1];
        Object[] autoCancel = new Object[1];

        // The finally block puts back the auto-cancel setting saved in the first session, even
        // when an assertion fails partway through the test.
        try {
            // enable auto cancel of truck visits and set up the vessel visit
            sessionForYard1111().invokeRunnable(() -> {
                ConfigProvider cp = (ConfigProvider) Roastery.getBean("configProvider");
                // Keeps the setting in effect before the test so the finally block can restore it.
                // Null is kept as is if nothing was set.
                autoCancel[0] = cp.getEffectiveSetting(ContextHelper.getThreadUserContext(), RoadConfig.AUTO_CANCEL_TRUCK_VISIT);
                // Auto-cancel is set to true at operator scope. The final check expects the truck
                // visit to be CANCEL after its only transaction is cancelled, and that depends on
                // this setting.
                cp.persistConfigSetting(ContextHelper.getThreadUserContext(), RoadConfig.AUTO_CANCEL_TRUCK_VISIT, true, ArgoScope.OPERATOR, getOpr1().getOprGkey());

                line[0] = LineOperator.findOrCreateLineOperator("LGK");
                tc[0] = findOrcreateTruckingCompany();
                comm[0] = Commodity.findOrCreateCommodity(commId);
                VesselClass vslClass = VesselClass.findOrCreateVesselClass(vslClsId , vslClsId, VesselTypeEnum.CELL);
                Vessel vsl = Vessel.findOrCreateVessel(vslId, lloydsId, callSign, vslId, vslClass, line[0], StowageSchemeEnum.UNKNOWN);
                CarrierItinerary crrItnry =  CarrierItinerary.findOrCreateCarrierItinerary("testItern", null);
                Facility facility = ContextHelper.getThreadFacility();
                assertNotNull(facility);

                RoutingPoint rPoint = facility.getFcyRoutingPoint();
                crrItnry.addCarrierCall(rPoint.getPointId(), "1", new String[] {rPoint.getPointId()});
                crrItnry.addCarrierCall("LYT", "2", new String[] {"LYT"});
                //Create a vessel visit
                VesselVisitDetails vvd = VesselVisitDetails.findOrCreateVesselVisitDetails(
                    ContextHelper.getThreadFacility(), vvId, vsl, getVslService1(), crrItnry, "LIB", "LOB", "1");
                cvGkey[0] = vvd.getCvdCv().getCvGkey();
                eqipType[0] = EquipType.findOrCreateEquipType("2200");
            });

            // Leftovers from an earlier run with the same container number are removed before
            // anything is created. This needs tc[0], so it must run after the first session.
            sessionForYard1111().invokeRunnable(() -> {
                    // delete unit and transaction left over from an earlier run
                    Container container = Container.findContainer(unitId);
                    // Cleanup runs only when both the container and an attached unit exist.
                    // Otherwise there is nothing to purge.
                    if(container != null){
                        Unit unit1 = getFndr().findAttachedUnit(ContextHelper.getThreadComplex(), container);
                        if (unit1!= null){
                            getMngr().purgeUnit(unit1);
                            cancelTransaction(unitId,TranSubTypeEnum.RE);
                            cancelTruckVisitByTruckId(tc[0].getBzuId());
                        }
                    }
                });

            sessionForYard1111().invokeRunnable(() -> {
                // Create a booking
                RoutingPoint pod1 = getRoutingPoint1();
                RoutingPoint pod2 = getRoutingPoint2();
                // Only the gkey crosses sessions, so the carrier visit is loaded again inside this
                // session.
                CarrierVisit cv = (CarrierVisit) _hibernateApi.load(CarrierVisit.class, cvGkey[0]);
                try
                {
                    bkg[0] = Booking.findOrCreateBooking(bkgNbr, line[0], cv,
                            FreightKindEnum.FCL, pod1, pod2, null);
                    assertNotNull("Booking not found", bkg[0]);
                    bkgGkey[0] = bkg[0].getEqboGkey();

                }
                catch (BizViolation inBizViolation)
                {
                    failOnException("While creating Booking",inBizViolation);
                }
                // Create Equipment booking item
                EquipmentOrderItem eqoi = createBookingItem(bkg[0], eqipType[0], 1L);
                eqoi.getEqboiGkey();

                // Gate "MG" and stage "office" must match the gate and stage parameters on the
                // request below.
                tvd1[0] = createTruckVisit("MG", "office");
            });

          // call by transaction service
            sessionForYard1111().invokeRunnable(() -> {
                // Fill in the receival transaction fields
                FieldChanges fields = new FieldChanges();
                fields.setFieldChange(RoadField.TRAN_CTR_NBR, unitId);
                fields.setFieldChange(RoadField.TRAN_SUB_TYPE, "RE");
                tc[0].getBzuGkey().toString();
                fields.setFieldChange(RoadField.TRAN_TRKC_ID,tc[0].getBzuId());
                fields.setFieldChange(RoadField.TRAN_CTR_OWNER,tc[0]);

                fields.setFieldChange(RoadField.TRAN_CTR_TYPE_ID, "2200");
                // Links the receival to the booking created above, by its gkey.
                fields.setFieldChange(RoadField.TRAN_EQO, bkgGkey[0]);
                fields.setFieldChange(RoadField.TRAN_STATUS, "OFFICE");
                fields.setFieldChange(RoadField.TRAN_NOTES, "QAPOS#123");
                fields.setFieldChange(RoadField.TRAN_TRUCK_VISIT, tvd1[0].getPrimaryKey());
                fields.setFieldChange(RoadField.TRAN_SEAL_NBR1, "Seal1");
                fields.setFieldChange(RoadField.TRAN_CTR_GROSS_WEIGHT, "93882");
                fields.setFieldChange(RoadField.TRAN_COMMODITY_CODE, commId);
                fields.setFieldChange(RoadField.TRAN_CREATED, getDate());
                fields.setFieldChange(RoadField.TRAN_CREATOR, _user.getUserId());
                //Create web request
                BizRequest req = new BizRequest(_user);
                CrudOperation crud = new CrudOperation(null, 1, "TruckTransaction", fields, null);
                req.addCrudOperation(crud);
                req.setParameter( RoadField.TRAN_STAGE_ID.getFieldId(), "office");
                req.setParameter( RoadField.GATE_ID.getFieldId(), "MG");
                //Submit it to the road facade
                BizResponse response = new BizResponse();
                _roadFacade.submitTransaction(req, response);

                displayResponse(response);
                //Grab the new transaction

                tranGkey[0] = (Long) response.getCreatedPrimaryKey();
                assertFalse("RE transaction failed", response.containsMessageLevel(MessageLevel.SEVERE));
            });

            // plan a work instruction for the transaction's unit
            sessionForYard1111().invokeRunnable(() -> {
                TruckTransaction transaction = (TruckTransaction)HibernateApi.getInstance().load(TruckTransaction.class, tranGkey[0]);
                Unit tranUnit = transaction.getTranUnit();
                assertNotNull(tranUnit);
                UnitFacilityVisit ufv = tranUnit.getUnitActiveUfvNowActive();
                assertNotNull(ufv);
                // The unit created by the transaction is expected to have exactly one yard visit,
                // and the work instruction is planned against it.
                assertEquals(1, ufv.getUfvUyvList().size());
                UnitYardVisit uyv = (UnitYardVisit) ufv.getUfvUyvList().get(0);
                Yard yard = ContextHelper.getThreadYard();
                WorkQueue wq = WorkQueue.findOrCreateWorkQueue(yard.getYrdGkey(), Long.valueOf(2804));
                wq.setFieldValue(MovesField.WQ_NAME, "Road Queue");
                wq.setFieldValue(MovesField.WQ_POS_LOC_ID, "TQ");
                wq.setFieldValue(MovesField.WQ_POS_LOC_TYPE, LocTypeEnum.TRUCK);
                wq.setFieldValue(MovesField.WQ_TYPE, WqTypeEnum.YARD);
                WorkInstruction wi = WorkInstruction.findOrCreateWorkInstruction(uyv, 1.0, wq, 1);
                wi.setFieldValue(MovesField.WI_CARRIER_LOC_TYPE, LocTypeEnum.TRUCK);
                wi.setFieldValue(MovesField.WI_CARRIER_LOC_ID, "ACME");
                wi.setFieldValue(MovesField.WI_MOVE_KIND, WiMoveKindEnum.Receival);
                wi.setFieldValue(MovesField.WI_MOVE_STAGE, WiMoveStageEnum.PLANNED);
                CarrierVisit cv = transaction.getTranTruckVisit().getCvdCv();
                LocPosition positionOnTruck = LocPosition.createTruckPosition(cv, "1", null, null);
                wi.setFieldValue(MovesField.WI_POSITION, positionOnTruck);
                // The instruction is saved and flushed as PLANNED first. Only then is it advanced
                // to CARRY_UNDERWAY and tied to the transaction, so it is stored in both stages in
                // that order.
                HibernateApi.getInstance().saveOrUpdate(wi);
                HibernateApi.getInstance().flush();
                wi.setFieldValue(MovesField.WI_MOVE_STAGE, WiMoveStageEnum.CARRY_UNDERWAY);
                wi.setFieldValue(MovesField.WI_TRAN_GKEY, tranGkey[0]);
                HibernateApi.getInstance().saveOrUpdate(wi);
                HibernateApi.getInstance().flush();
            });

            // complete the task
            sessionForYard1111().invokeRunnable(() -> {

                TruckTransaction transaction = (TruckTransaction)HibernateApi.getInstance().load(TruckTransaction.class, tranGkey[0]);
                Unit tranUnit = transaction.getTranUnit();

                // Without a transaction unit there is nothing to rectify, and only the statuses
                // are changed.
                if (tranUnit != null) {
                    unitGkey[0] = tranUnit.getUnitGkey();
                    UnitFacilityVisit ufv = tranUnit.getUfvForFacilityNewest(ContextHelper.getThreadFacility());
                    RectifyParms parms = new RectifyParms();
                    // Puts the unit in the yard at slot E02.2. The unit is then active in the yard
                    // before the cancel, and the last session expects the cancel to remove it.
                    parms.setUfvTransitState(UfvTransitStateEnum.S40_YARD);
                    parms.setSlot("E02.2");
                    UnitManager unitMgr = (UnitManager) Roastery.getBean("unitManager");
                    unitMgr.rectifyUfv(ufv, parms);
                }
                // Transaction and truck visit are set COMPLETE here. The CANCEL statuses checked
                // later can then only come from the cancel step.
                transaction.setTranStatus(TranStatusEnum.COMPLETE);
                TruckVisitDetails tvDetails = (TruckVisitDetails) HibernateApi.getInstance().load(TruckVisitDetails.class, tvd1[0].getCvdGkey());
                tvd1[0].setTvdtlsStatus(TruckVisitStatusEnum.COMPLETE);
            });

            sessionForYard1111().invokeRunnable(() -> {
                TruckTransaction tran = (TruckTransaction) HibernateApi.getInstance().load(TruckTransaction.class, tranGkey[0]);
                assertNotNull(tran);
                try {
                    RoadManager rm = (RoadManager) Roastery.getBean("roadManager");
                    // The cancel is skipped when the transaction is already CANCEL, so this step
                    // never cancels twice.
                    if (!tran.getTranStatus().equals(TranStatusEnum.CANCEL)) {
                        rm.cancelTruckTransaction(tran);
                    }
                } catch (BizViolation inBizViolation) {
                    failOnException("Exception occurred on cancelling the transaction (testTvStatusOfCancelledRETranWhichHasUnitCreatedInTransaction)... ", inBizViolation);
                }
            });
            sessionForYard1111().invokeRunnable(() -> {
                TruckTransaction tran = (TruckTransaction) HibernateApi.getInstance().load(TruckTransaction.class, tranGkey[0]);
                assertNotNull(tran);
                assertEquals("Transaction is expected to Cancel...", TranStatusEnum.CANCEL, tran.getTranStatus());
                TruckVisitDetails tvd = (TruckVisitDetails) HibernateApi.getInstance().load(TruckVisitDetails.class, tvd1[0].getPrimaryKey());
                assertNotNull(tvd);
                // The visit reaches CANCEL only through auto-cancel when its transaction is
                // cancelled.
                assertEquals("Truck visit details is expected to Cancel...", TruckVisitStatusEnum.CANCEL, tvd.getTvdtlsStatus());
                UnitFinder unitFinder = (UnitFinder) Roastery.getBean("unitFinder");
                Container ctr = Container.findContainer(unitId);
                // The unit was created by the cancelled transaction, so no active unit may remain
                // for the container.
                Unit unit1 = unitFinder.findActiveUnit(ContextHelper.getThreadComplex(), ctr);
                assertNull(" Unit is not purging ", unit1);
            });
        } finally {
            // throwIfError makes a failed restore fail the test. Otherwise the changed setting
            // could go unnoticed and affect later tests.
            sessionForYard1111().invokeRunnable(() -> {
                ConfigProvider cp = (ConfigProvider) Roastery.getBean("configProvider");
                cp.persistConfigSetting(ContextHelper.getThreadUserContext(), RoadConfig.AUTO_CANCEL_TRUCK_VISIT, autoCancel[0], ArgoScope.OPERATOR, getOpr1().getOprGkey());
            }).throwIfError();
        }
    }
    /**
     * Test for setting gateId from truck visit details.
     */
    public void testSubmitTransactionToVerifyGateId() throws Exception {

        String ctrId = "SRIU1939333";
        Serializable[] tranGkey  = new Serializable[1];
        Long[] tvdGkey = new Long[1];
        ScopedBizUnit[] line = new ScopedBizUnit[1];

        // Purges the unit and cancels any RM transaction left for this container, so the preadvise
        // below starts fresh.
        sessionForYard1111().invokeRunnable(()-> {
            purgeUnit(ctrId);
            cancelTransaction(ctrId, TranSubTypeEnum.RM);
        }).throwIfError();

        sessionForYard1111().invokeRunnable(()-> {

            //Create unit in advance
            EquipType equipType = EquipType.findOrCreateEquipType("2200");
            line[0] = findOrCreateTestScopedBizUnit("MAH", BizRoleEnum.LINEOP);
            assertNotNull(line[0]);
            CarrierVisit truck = CarrierVisit.getGenericTruckVisit(ContextHelper.getThreadComplex());
            // The empty storage unit is preadvised with the generic truck visit as both its
            // inbound and outbound carrier.
            getMngr().findOrCreatePreadvisedUnit(ContextHelper.getThreadFacility(),
                    ctrId, equipType, UnitCategoryEnum.STORAGE, FreightKindEnum.MTY,
                    getTestLineOp1(), truck, truck, DataSourceEnum.TESTING, null);

        }).throwIfError();

        sessionForYard1111().invokeRunnable(()-> {

            UnitFacilityVisit ufv = getFndr().findPreadvisedUnit(ContextHelper.getThreadFacility(), Container.findContainer(ctrId));
            assertNotNull(ufv);

            Unit unit = ufv.getUfvUnit();
            assertNotNull(unit);

            //Create truck visit detail.
            findOrcreateTruckingCompany();
            // The visit is created at gate "MG". The assertion at the end expects the transaction
            // to carry this gate id.
            TruckVisitDetails tvd =  createTruckVisit("MG", "office");
            tvdGkey[0] = tvd.getCvdGkey();
        }).throwIfError();

        // The handler submits the RM transaction with the CreateContainerVisit task included,
        // using the visit and line operator from the sessions above.
        RoadBaseTestCase.TestTruckTransactionHandler tranHandler = getTestRMTruckTransaction();
        tranHandler.includeTask("CreateContainerVisit");
        tranHandler.setContainer(ctrId).setCtrType().setTruckVisitDetails(tvdGkey[0]).setCtrOperator(line[0].getBzuGkey())
                .setNotes().setTranSubType(TranSubTypeEnum.RM)
                .submitTransaction();
        tranGkey[0] = tranHandler.getTranGkey();
        assertNotNull(tranGkey[0]);

        sessionForYard1111().invokeRunnable(()-> {
            TruckTransaction tran = TruckTransaction.hydrate(tranGkey[0]);
            assertNotNull("Truck transaction is not created", tran);
            // The expected gate is the one the truck visit was created with.
            assertEquals("MG", tran.getTranGateId());
        }).throwIfError();
    }

    /**
     * Test that transactions which cause troubled are created with an tracVisitDetail with a gate id.
     */
    public void testSubmitTroubleTransactionToVerifyGateId() throws Exception {

        String ctrId = "SRIU1939444";
        Serializable[] tranGkey  = new Serializable[1];
        Long[] tvdGkey = new Long[1];
        ScopedBizUnit[] line = new ScopedBizUnit[1];

        // Same cleanup as the RM gate-id test. The container number differs so the two tests do
        // not share a unit.
        sessionForYard1111().invokeRunnable(()-> {
            purgeUnit(ctrId);
            cancelTransaction(ctrId, TranSubTypeEnum.RM);
        }).throwIfError();

        sessionForYard1111().invokeRunnable(()-> {

            //Create unit in advance
            EquipType equipType = EquipType.findOrCreateEquipType("2200");
            line[0] = findOrCreateTestScopedBizUnit("MAH", BizRoleEnum.LINEOP);
            assertNotNull(line[0]);
            CarrierVisit truck = CarrierVisit.getGenericTruckVisit(ContextHelper.getThreadComplex());
            getMngr().findOrCreatePreadvisedUnit(ContextHelper.getThreadFacility(),
                    ctrId, equipType, UnitCategoryEnum.STORAGE, FreightKindEnum.MTY,
                    getTestLineOp1(), truck, truck, DataSourceEnum.TESTING, null);

        }).throwIfError();

        sessionForYard1111().invokeRunnable(()-> {

            UnitFacilityVisit ufv = getFndr().findPreadvisedUnit(ContextHelper.getThreadFacility(), Container.findContainer(ctrId));
            assertNotNull(ufv);

            Unit unit = ufv.getUfvUnit();
            assertNotNull(unit);

            //Create truck visit detail.
            findOrcreateTruckingCompany();
            TruckVisitDetails tvd =  createTruckVisit("MG", "office");
            tvdGkey[0] = tvd.getCvdGkey();
        }).throwIfError();

        RoadBaseTestCase.TestTruckTransactionHandler tranHandler = getTestRMTruckTransaction();
        tranHandler.includeTask("CreateContainerVisit");
        // No container number is set, so the submit is expected to go to trouble with
        // GATE__CTR_REQUIRED. The transaction should still be created and carry the visit's gate.
        tranHandler.setCtrType().setTruckVisitDetails(tvdGkey[0]).setCtrOperator(line[0].getBzuGkey())
                .setNotes().setTranSubType(TranSubTypeEnum.RM)
                .submitTransactionSendToTrouble(RoadPropertyKeys.GATE__CTR_REQUIRED);
        tranGkey[0] = tranHandler.getTranGkey();
        assertNotNull(tranGkey[0]);

        sessionForYard1111().invokeRunnable(()-> {
            TruckTransaction tran = TruckTransaction.hydrate(tranGkey[0]);
            assertNotNull("Truck transaction is not created", tran);
            // The gate id must be set even on a transaction that went to trouble.
            assertEquals("MG", tran.getTranGateId());
        }).throwIfError();

    }

    // Does nothing when no rule gkey is held. Otherwise the rule is deleted in its own session,
    // and the delete must succeed.
    private void deleteAutoUpdateRule() {
        if (_autoUpdateRuleGKey != null) {
            PersistenceTemplate persistenceTemplate = sessionForYard1111();
            MessageCollector messageCollector = persistenceTemplate.invoke(new CarinaPersistenceCallback() {
                protected void doInTransaction() {
                    ServiceTestUtils.deleteAutoUpdateRule(_autoUpdateRuleGKey);
                }
            });
            TestUtils.assertTrueResponseSuccess(messageCollector);
        }
    }

    /**
     * Excludes and then re-includes a task for a transaction type and stage on the test gate.
     *
     * @param inTranType TranSubTypeEnum transaction type the task belongs to
     * @param inStageId  transaction stage of the task
     * @param inTaskId   The task id to include
     */
    private static void includeTask(TranSubTypeEnum inTranType, String inStageId, String inTaskId) {
        // The task is excluded first and then included again on TEST_GATE for the given type and
        // stage. No extra parameters are passed with the include.
        Gate gate = Gate.findGateById("TEST_GATE", true);
        RoadTestUtils.excludeTask(gate, false, inStageId, inTranType, inTaskId);
        RoadTestUtils.includeTask(gate, false, inStageId, inTranType, inTaskId, (String[][]) null);

    }
}
