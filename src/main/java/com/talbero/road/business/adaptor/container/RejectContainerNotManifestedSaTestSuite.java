/*
 * Tests the rejectContainerNotManifested gate task in two ways. Some tests fetch the bean, run it
 * on a holder built in the test, and check the message collector for UNITS__IMPORT_HAS_NO_BLS.
 * Others submit an RI truck transaction through a truck visit and check the status that was
 * stored. Each data test first purges its container, then builds units, vessel visits, line
 * operators and bills of lading keyed by a numeric test id. Hibernate sessions are opened and
 * closed around each phase, and visit creation and submission run between them.
 */
package com.talbero.road.business.adaptor.container;

import com.talbero.argo.ContextHelper;
import com.talbero.argo.business.atoms.DataSourceEnum;
import com.talbero.argo.business.atoms.DrayStatusEnum;
import com.talbero.argo.business.atoms.FreightKindEnum;
import com.talbero.argo.business.atoms.UnitCategoryEnum;
import com.talbero.argo.business.model.CarrierVisit;
import com.talbero.argo.business.reference.Container;
import com.talbero.argo.business.reference.Equipment;
import com.talbero.argo.business.reference.LineOperator;
import com.talbero.cargo.InventoryCargoField;
import com.talbero.cargo.business.model.BillOfLading;
import com.talbero.cargo.business.model.BlGoodsBl;
import com.talbero.framework.business.Roastery;
import com.talbero.framework.portal.FieldChanges;
import com.talbero.framework.util.BizViolation;
import com.talbero.inventory.InventoryPropertyKeys;
import com.talbero.inventory.business.atoms.UfvTransitStateEnum;
import com.talbero.inventory.business.units.GoodsBase;
import com.talbero.inventory.business.units.Unit;
import com.talbero.inventory.business.units.UnitFacilityVisit;
import com.talbero.road.business.RoadBaseTestCase;
import com.talbero.road.business.adaptor.IGateTaskAdaptor;
import com.talbero.road.business.atoms.TranStatusEnum;
import com.talbero.road.business.atoms.TranSubTypeEnum;
import com.talbero.road.business.model.TruckTransaction;
import com.talbero.road.business.model.TruckingCompany;
import com.talbero.road.business.util.RoadBizUtil;
import com.talbero.road.business.workflow.TransactionAndVisitHolder;

/**
 * Tests various flows related to gate transaction. Simulate task running via finding bean and
 * calling excute.
 */
public class RejectContainerNotManifestedSaTestSuite extends RoadBaseTestCase {

    /**
     * Pick up handle to DAO, which holds reference to a matching transaction if any
     * and post errors. Really, only the post errors really needs testing.
     */
    private TransactionAndVisitHolder _dao;
    /**
     * The transaction placed in _dao. testNullTran leaves it unset, and that holder gets no
     * transaction at all.
     */
    private TruckTransaction _tran;

    /**
     * Prepended to the numeric test id to form container ids, e.g. test id 2929201 gives
     * RCNU2929201.
     */
    final private static String PREFIX = "RCNU";

    public RejectContainerNotManifestedSaTestSuite(String inS) {
        super(inS);
    }

    /**
     * A holder with no transaction must make the task post nothing.
     */
    public void testNullTran() throws BizViolation {
        startHibernateAtYard1111();
        _dao = new TransactionAndVisitHolder();

        executeTask(false);
        endHibernate();
    }

    /**
     * A transaction with no unit must also pass without the no-BL message.
     */
    public void testNullTranUnit() throws BizViolation {
        startHibernateAtYard1111();
        _dao = new TransactionAndVisitHolder();
        _tran = new TruckTransaction();
        _dao.setTran(_tran);

        executeTask(false);
        endHibernate();
    }

    /**
     * An import unit newly created in the yard has no BL link, so its goods are unmanifested and
     * the task must post the message.
     */
    public void testUnitNotManifested() throws BizViolation {
        Long testKey = new Long(2929201);
        String testId = String.valueOf(testKey);

        // create if not existing
        String ctrId = getCtrId(testId);
        // Purging first means each run starts from a freshly created unit for this container id.
        purgeUnit(ctrId);
        createImportUnitInYard(ctrId);

        startHibernateAtYard1111();

        Equipment eq = Equipment.findEquipment(ctrId);
        assertNotNull(eq);

        Unit unit = getFndr().findActiveUnit(ContextHelper.getThreadComplex(), eq,
		                                     UnitCategoryEnum.IMPORT);
        assertNotNull(unit);
        GoodsBase goodsBase = unit.getUnitGoods();
        assertNotNull(goodsBase);
        // Confirms the precondition the expected error depends on before the task runs.
        assertFalse(goodsBase.isManifested());

        _tran = new TruckTransaction();
        _tran.setTranUnit(unit);
        _dao = new TransactionAndVisitHolder();
        _dao.setTran(_tran);

        executeTask(true);                           //expect error
        endHibernate();
    }

    /**
     * Links the unit to a vessel visit, a line operator and a BL tied to the unit's goods. The
     * task must then post no message.
     */
    public void testUnitManifested() throws BizViolation {
        Long testKey = new Long(2929211);
        String testId = String.valueOf(testKey);

        // create if not existing
        String ctrId = getCtrId(testId);
        purgeUnit(ctrId);
        createImportUnitInYard(ctrId);

        startHibernateAtYard1111();

        // manifest the ufv
        // need to set cv, line op and and bl goods to so unit is considered to be manifested
        CarrierVisit cv = CarrierVisit.findOrCreateVesselVisit(ContextHelper.getThreadFacility(), testId);
        assertNotNull(cv);
        LineOperator line = LineOperator.findOrCreateLineOperator(testId);
        assertNotNull(line);

        Equipment eq = Equipment.findEquipment(ctrId);
        assertNotNull(eq);
        Unit unit = getFndr().findActiveUnit(ContextHelper.getThreadComplex(), eq,
		                                     UnitCategoryEnum.IMPORT);
        assertNotNull(unit);
        GoodsBase unitGoods = unit.getUnitGoods();
        assertNotNull(unitGoods);
        // The line operator and declared inbound visit are set to the same objects the BL is later
        // created with.
        unit.updateLineOperator(line);
        unit.updateDeclaredIbCv(cv);
        _hibernateApi.saveOrUpdate(unit);

        BillOfLading bl = findOrCreateBL(testId, line, cv);
        //Create Bl Line Item
        BlGoodsBl blgdsbl = new BlGoodsBl();
        FieldChanges fcs = new FieldChanges();
        // The join record carries the BL's gkey and the unit goods' gkey.
        fcs.setFieldChange(InventoryCargoField.BLGDSBL_BL, bl.getBlGkey());
        fcs.setFieldChange(InventoryCargoField.BLGDSBL_GOODS_BL, unit.getUnitGoods().getGdsGkey());
        blgdsbl.applyFieldChanges(fcs);
        _hibernateApi.saveOrUpdate(blgdsbl);

        _tran = new TruckTransaction();
        _tran.setTranUnit(unit);
        _dao = new TransactionAndVisitHolder();
        _dao.setTran(_tran);

        executeTask(false);
        endHibernate();
    }

    /**
     * End-to-end case: an advised FCL import unit marked DRAYIN, with no BL, is submitted as an RI
     * transaction. The submission must go to trouble with the no-BL key, and the reloaded status
     * must be TROUBLE.
     */
    public void testContainerNotManifestedForDrayInType() throws BizViolation {
        Long testKey = new Long(2929221);
        String testId = String.valueOf(testKey);
        String ctrId = getCtrId(testId);
        //Purge Container
        purgeUnit(ctrId);
        // Clears earlier RI transactions for this container and truck visits for this truck id
        // before they are recreated below.
        cancelTransaction(ctrId, TranSubTypeEnum.RI);
        cancelTruckVisitByTruckId(testId);

        startHibernateAtYard1111();
        TruckingCompany tc = TruckingCompany.findOrCreateTruckingCompany(testId);
        CarrierVisit cv = CarrierVisit.findOrCreateVesselVisit(ContextHelper.getThreadFacility(), testId);
        assertNotNull(cv);
        //Create Line Operator
        LineOperator line = LineOperator.findOrCreateLineOperator(testId);
        assertNotNull(line);
        Equipment eq = Container.findOrCreateContainer(ctrId, "2200", DataSourceEnum.TESTING);
        assertNotNull(eq);
        //Create UFV
        UnitFacilityVisit ufv = makeUfv(ctrId, UfvTransitStateEnum.S10_ADVISED, UnitCategoryEnum.IMPORT);
        Unit unit = ufv.getUfvUnit();
        assertNotNull(unit);
        unit.updateFreightKind(FreightKindEnum.FCL);
        unit.updateDeclaredIbCv(cv);

        unit.updateDrayStatus(DrayStatusEnum.DRAYIN);
        unit.updateLineOperator(line);
        _hibernateApi.saveOrUpdate(unit);

        // The unit is saved and this session ends before the truck visit is created. A new session
        // is opened afterwards to configure the transaction.
        endHibernate();

        TestTruckVisitHandler trVisit01 = getTestTruckVisitDetails();
        // The truck id and licence number both reuse the test id, and the visit is sent to the
        // office stage.
        trVisit01.setTruckId(testId)
                 .setTruckLicNbr(testId)
                 .setTruckingCompany(tc.getBzuGkey())
                 .setNextStageId("office")
                 .createTruckVisit();
        //create RI Transaction
        Long truckVisitGkey = trVisit01.getTruckVisitDetailsGkey();
        assertNotNull(truckVisitGkey);

        startHibernateAtYard1111();
        TestTruckTransactionHandler riTran = this.getTestRITruckTransaction();
        // Adjusts which tasks run for this RI transaction. RejectContainerNotManifested is
        // included so the no-BL check takes part in submission.
        riTran.includeTask("RejectDriverNotProvided").
                excludeTask("RejectGrossWeightRequired").
                excludeTask("RejectCommodityRequired").
                excludeTask("CreateDocument").
                includeTask("RejectContainerNotManifested");
        endHibernate();
        // The no-BL key given here is the one the submission is expected to send the transaction
        // to trouble with.
        riTran.setTruckVisitDetails(truckVisitGkey)
                .setTranSubType(TranSubTypeEnum.RI)
                .setContainer(ctrId)
                .setNotes()
                .submitTransactionSendToTrouble(InventoryPropertyKeys.UNITS__IMPORT_HAS_NO_BLS);
        Long tranGkey = riTran.getTranGkey();
        assertNotNull(tranGkey);

        //Check to make sure transaction status is in trouble.
        startHibernateAtYard1111();
        TruckTransaction tran = TruckTransaction.loadByGkey(tranGkey);
        // Reloading by gkey in a fresh session checks the status that was persisted, not the
        // handler's in-memory state.
        assertEquals("Transaction should be in trouble status", TranStatusEnum.TROUBLE,
                tran.getTranStatus());
        endHibernate();
    }

    /**
     * Same setup as the dray-in trouble case, plus a BL linked to the unit goods. The submitted RI
     * transaction must therefore end with status OK.
     */
    public void testContainerManifestedForDrayInType() throws BizViolation {
        Long testKey = new Long(2929231);
        String testId = String.valueOf(testKey);
        String ctrId = getCtrId(testId);
        //Purge Container
        purgeUnit(ctrId);
        cancelTransaction(ctrId, TranSubTypeEnum.RI);
        cancelTruckVisitByTruckId(testId);

        startHibernateAtYard1111();
        TruckingCompany tc = TruckingCompany.findOrCreateTruckingCompany(testId);
        CarrierVisit cv = CarrierVisit.findOrCreateVesselVisit(ContextHelper.getThreadFacility(), testId);
        assertNotNull(cv);
        //Create Line Operator
        LineOperator line = LineOperator.findOrCreateLineOperator(testId);
        assertNotNull(line);
        Equipment eq = Container.findOrCreateContainer(ctrId, "2200", DataSourceEnum.TESTING);
        assertNotNull(eq);
        //Create UFV
        UnitFacilityVisit ufv = makeUfv(ctrId, UfvTransitStateEnum.S10_ADVISED, UnitCategoryEnum.IMPORT);
        Unit unit = ufv.getUfvUnit();
        assertNotNull(unit);
        unit.updateFreightKind(FreightKindEnum.FCL);
        unit.updateDeclaredIbCv(cv);

        unit.updateDrayStatus(DrayStatusEnum.DRAYIN);
        unit.updateLineOperator(line);
        _hibernateApi.saveOrUpdate(unit);

        //manifest the ufv
        BillOfLading bl = findOrCreateBL(testId, line, cv);
        //Create Bl Line Item
        BlGoodsBl blgdsbl = new BlGoodsBl();
        FieldChanges fcs = new FieldChanges();
        fcs.setFieldChange(InventoryCargoField.BLGDSBL_BL, bl.getBlGkey());
        fcs.setFieldChange(InventoryCargoField.BLGDSBL_GOODS_BL, unit.getUnitGoods().getGdsGkey());
        blgdsbl.applyFieldChanges(fcs);
        _hibernateApi.saveOrUpdate(blgdsbl);

        endHibernate();

        TestTruckVisitHandler trVisit01 = getTestTruckVisitDetails();
        trVisit01.setTruckId(testId)
                 .setTruckLicNbr(testId)
                 .setTruckingCompany(tc.getBzuGkey())
                 .setNextStageId("office")
                 .createTruckVisit();
        //create RI Transaction
        Long truckVisitGkey = trVisit01.getTruckVisitDetailsGkey();
        assertNotNull(truckVisitGkey);

        startHibernateAtYard1111();
        TestTruckTransactionHandler riTran = this.getTestRITruckTransaction();
        // Unlike the trouble case, RejectDriverNotProvided is excluded here as well.
        // RejectContainerNotManifested is still included.
        riTran.excludeTask("RejectDriverNotProvided").
                excludeTask("RejectGrossWeightRequired").
                excludeTask("RejectCommodityRequired").
                excludeTask("CreateDocument").
                includeTask("RejectContainerNotManifested");
        endHibernate();
        riTran.setTruckVisitDetails(truckVisitGkey)
                .setTranSubType(TranSubTypeEnum.RI)
                .setContainer(ctrId)
                .setNotes()
                .submitTransaction();
        Long tranGkey = riTran.getTranGkey();
        assertNotNull(tranGkey);

        //Check to make sure transaction status is successful
        startHibernateAtYard1111();
        TruckTransaction tran = TruckTransaction.loadByGkey(riTran.getTranGkey());
        assertEquals("Transaction should be in trouble status", TranStatusEnum.OK,
                tran.getTranStatus());
        endHibernate();
    }


    /**
     * Looks up the task under the same id as its BEAN_ID and runs it on _dao. It then asserts that
     * the collector holds the no-BL key exactly when inExpectError is true.
     */
    private void executeTask(boolean inExpectError) throws BizViolation {
        IGateTaskAdaptor gateTask = (IGateTaskAdaptor)Roastery.getBean("rejectContainerNotManifested");
        gateTask.execute(_dao);
        assertEquals(inExpectError, RoadBizUtil.getMessageCollector().containsMessage(InventoryPropertyKeys.UNITS__IMPORT_HAS_NO_BLS));
    }

    /**
     * E.g. "2929211" becomes "RCNU2929211".
     */
    private static String getCtrId(String inTestId) {
        return PREFIX + inTestId;
    }

    /**
     * Finds or creates an IMPORT BL keyed by the test id for the given line and visit, with
     * TESTING as its data source. It asserts the result is not null before returning it.
     */
    private static BillOfLading findOrCreateBL(String inTestId, LineOperator inLine, CarrierVisit inCv) {
        BillOfLading bl = BillOfLading.findOrCreateBillOfLading(inTestId
                , inLine
                , UnitCategoryEnum.IMPORT
                , inCv
                , DataSourceEnum.TESTING);
        assertNotNull(bl);
        return bl;
    }

}
