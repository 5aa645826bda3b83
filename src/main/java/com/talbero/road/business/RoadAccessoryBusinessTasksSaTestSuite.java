/*
 * Tests three gate business tasks: two check whether a container or chassis accessory may be used
 * by the transaction's line, and one checks that an accessory is in the yard. Each test opens a
 * Hibernate session at yard 1111, then builds a gate, trucking company, truck visit and truck
 * transaction with the find-or-create helpers below. It wraps the visit and transaction in a
 * TransactionAndVisitHolder and passes that holder to a task's execute method. It then asserts
 * whether the shared RoadBizUtil message collector holds a given message key. The in-yard tests
 * first create a yard-born unit through the unitManager bean so the task has a facility visit to
 * inspect.
 */
package com.talbero.road.business;

import com.talbero.argo.ArgoBizMetafield;
import com.talbero.argo.ArgoField;
import com.talbero.argo.ArgoRefField;
import com.talbero.argo.ContextHelper;
import com.talbero.argo.business.atoms.UnitCategoryEnum;
import com.talbero.argo.business.model.Complex;
import com.talbero.argo.business.model.LocPosition;
import com.talbero.argo.business.reference.Accessory;
import com.talbero.argo.business.reference.Chassis;
import com.talbero.argo.business.reference.Container;
import com.talbero.argo.business.reference.Equipment;
import com.talbero.argo.business.reference.LineOperator;
import com.talbero.argo.test.BaseArgoTestCase;
import com.talbero.framework.business.Roastery;
import com.talbero.framework.business.atoms.LifeCycleStateEnum;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.portal.UserContext;
import com.talbero.framework.util.BizViolation;
import com.talbero.inventory.InventoryField;
import com.talbero.inventory.InventoryPropertyKeys;
import com.talbero.inventory.business.api.RectifyParms;
import com.talbero.inventory.business.api.UnitFinder;
import com.talbero.inventory.business.api.UnitManager;
import com.talbero.inventory.business.atoms.UfvTransitStateEnum;
import com.talbero.inventory.business.units.Unit;
import com.talbero.inventory.business.units.UnitFacilityVisit;
import com.talbero.road.RoadPropertyKeys;
import com.talbero.road.business.adaptor.accessory.RejectAccessoryNotInYard;
import com.talbero.road.business.adaptor.accessory.RejectChassisAccessoryCannotBeUsedByLine;
import com.talbero.road.business.adaptor.accessory.RejectContainerAccessoryCannotBeUsedByLine;
import com.talbero.road.business.api.RoadManager;
import com.talbero.road.business.atoms.TranSubTypeEnum;
import com.talbero.road.business.model.Gate;
import com.talbero.road.business.model.TruckTransaction;
import com.talbero.road.business.model.TruckVisitDetails;
import com.talbero.road.business.model.TruckingCompany;
import com.talbero.road.business.util.RoadBizUtil;
import com.talbero.road.business.workflow.TransactionAndVisitHolder;
import com.talbero.xpscache.business.atoms.EquipBasicLengthEnum;

import java.io.Serializable;
import java.util.Collection;

import junit.framework.Test;
import junit.framework.TestSuite;

import org.apache.log4j.Logger;

/**
 * This Test Case is for testing the execute method of the road accessory business tasks.
 *
 */
public class RoadAccessoryBusinessTasksSaTestSuite extends BaseArgoTestCase {

    public RoadAccessoryBusinessTasksSaTestSuite(String inS) {
        super(inS);
    }

    /**
     * Builds the suite by reflection over this class, so JUnit 3 runs every public no-argument
     * method whose name starts with "test".
     */
    public static Test suite() {
        return new TestSuite(RoadAccessoryBusinessTasksSaTestSuite.class);
    }

    /**
     * Setup method for the TestCase which starts Hibernate with the test user.
     *
     * @see junit.framework.TestCase#setUp()
     */
    @Override
    protected void setUp() throws Exception {
        // The base setup must run first, before the yard user context is fetched and Hibernate is
        // started with it.
        super.setUp();
        _user = getTestUserContextAtYrd1111();
        startHibernateWithUser(_user);
    }

    /**
     * @see junit.framework.TestCase#tearDown()
     */
    @Override
    protected void tearDown() throws Exception {
        super.tearDown();

    }

    /**
     * Tests RejectContainerAccessoryCannotBeUsedByLine
     */
    public void testRejectContainerAccessoryCannotBeUsedByLine() {
        cleanUpData();
        startHibernateAtYard1111();

        Gate gt = createGate(GATE_ID, "MG Gate");
        TruckingCompany trkc = createTruckingCompany();
        TruckVisitDetails tvdtls = createTv(trkc, gt, TRUCK_LIC_NBR);
        // The RM subtype is used here; the chassis test uses RC instead.
        TruckTransaction tran = TruckTransaction.create(tvdtls, TranSubTypeEnum.RM);
        TransactionAndVisitHolder dao = new TransactionAndVisitHolder(tvdtls, tran);

        Container ctr = findOrCreateTestCtr(CTR_NBR, "2200");
        Accessory ctrAcc = findOrCreateTestAcry(CTR_ACC_NBR);
        LineOperator lineId1 = createLineOperator(LINE_ID1);
        LineOperator lineId2 = createLineOperator(LINE_ID2);
        // First pass: the transaction line, the container's operator and the accessory's operator
        // are all lineId1. Both the equipment objects and their full id strings are set on the
        // transaction.
        dao.getTran().setTranLine(lineId1);
        ctr.setFieldValue(ArgoBizMetafield.EQUIPMENT_OPERATOR, lineId1.getBzuGkey());
        dao.getTran().setTranContainer(ctr);
        ctrAcc.setFieldValue(ArgoBizMetafield.EQUIPMENT_OPERATOR, lineId1.getBzuGkey());
        dao.getTran().setTranCtrAccessory(ctrAcc);
        dao.getTran().setTranCtrNbr(ctr.getEqIdFull());
        dao.getTran().setTranCtrAccNbr(ctrAcc.getEqIdFull());

        // Should Succeed.
        new RejectContainerAccessoryCannotBeUsedByLine().execute(dao);
        // This must pass before the mismatch case runs. The collector is read again below, so a
        // message found there can only come from the second execute call.
        assertFalse("RejectContainerAccessoryCannotBeUsedByLine should not fail", RoadBizUtil.getMessageCollector()
                                                                                             .containsMessage(InventoryPropertyKeys.POOL__USER_UNAUTHORIZED));

        // Second pass: the container and accessory are moved to lineId2 while the transaction line
        // stays lineId1. With the operators now differing from the transaction's line, the task is
        // expected to report POOL__USER_UNAUTHORIZED.
        ctr.setFieldValue(ArgoBizMetafield.EQUIPMENT_OPERATOR, lineId2.getBzuGkey());
        dao.getTran().setTranContainer(ctr);
        ctrAcc.setFieldValue(ArgoBizMetafield.EQUIPMENT_OPERATOR, lineId2.getBzuGkey());
        dao.getTran().setTranCtrAccessory(ctrAcc);
        dao.getTran().setTranCtrNbr(ctr.getEqIdFull());
        dao.getTran().setTranCtrAccNbr(ctrAcc.getEqIdFull());
        // Should fail.
        new RejectContainerAccessoryCannotBeUsedByLine().execute(dao);
        assertTrue("RejectContainerAccessoryCannotBeUsedByLine should fail", RoadBizUtil.getMessageCollector()
                                                                                        .containsMessage(InventoryPropertyKeys.POOL__USER_UNAUTHORIZED));
        endHibernate();

    }

    /**
     * Tests RejectChassisAccessoryCannotBeUsedByLine
     */
    public void testRejectChassisAccessoryCannotBeUsedByLine() {
        cleanUpData();
        startHibernateAtYard1111();

        Gate gt = createGate(GATE_ID, "MG Gate");
        TruckingCompany trkc = createTruckingCompany();
        TruckVisitDetails tvdtls = createTv(trkc, gt, TRUCK_LIC_NBR);
        // Same two-pass pattern as the container test, applied to a chassis and its accessory. The
        // transaction uses the RC subtype.
        TruckTransaction tran = TruckTransaction.create(tvdtls, TranSubTypeEnum.RC);
        TransactionAndVisitHolder dao = new TransactionAndVisitHolder(tvdtls, tran);

        Chassis chs = findOrCreateTestChs(CHS_NBR);
        Accessory chsAcc = findOrCreateTestAcry(CHS_ACC_NBR);
        LineOperator lineId1 = createLineOperator(LINE_ID1);
        LineOperator lineId2 = createLineOperator(LINE_ID2);
        dao.getTran().setTranLine(lineId1);
        // Chassis, accessory and transaction line all share lineId1, so no POOL__USER_UNAUTHORIZED
        // message is expected.
        chs.setFieldValue(ArgoBizMetafield.EQUIPMENT_OPERATOR, lineId1.getBzuGkey());
        dao.getTran().setTranChassis(chs);
        chsAcc.setFieldValue(ArgoBizMetafield.EQUIPMENT_OPERATOR, lineId1.getBzuGkey());
        dao.getTran().setTranChsAccessory(chsAcc);
        dao.getTran().setTranChsNbr(chs.getEqIdFull());
        dao.getTran().setTranChsAccNbr(chsAcc.getEqIdFull());

        // Should Succeed.
        new RejectChassisAccessoryCannotBeUsedByLine().execute(dao);
        assertFalse("RejectChassisAccessoryCannotBeUsedByLine should not fail", RoadBizUtil.getMessageCollector()
                                                                                            .containsMessage(InventoryPropertyKeys.POOL__USER_UNAUTHORIZED));

        // The chassis and accessory operators switch to lineId2 while the transaction line stays
        // lineId1, which should make the task add the message.
        chs.setFieldValue(ArgoBizMetafield.EQUIPMENT_OPERATOR, lineId2.getBzuGkey());
        dao.getTran().setTranChassis(chs);
        chsAcc.setFieldValue(ArgoBizMetafield.EQUIPMENT_OPERATOR, lineId2.getBzuGkey());
        dao.getTran().setTranChsAccessory(chsAcc);
        dao.getTran().setTranChsNbr(chs.getEqIdFull());
        dao.getTran().setTranChsAccNbr(chsAcc.getEqIdFull());
        // Should fail.
        new RejectChassisAccessoryCannotBeUsedByLine().execute(dao);
        assertTrue("RejectChassisAccessoryCannotBeUsedByLine should fail", RoadBizUtil.getMessageCollector()
                                                                                       .containsMessage(InventoryPropertyKeys.POOL__USER_UNAUTHORIZED));
        endHibernate();
    }

    /**
     * Tests RejectAccessoryNotInYard where UFV exists for Accessory(eg. Active UFV)
     */
    public void testRejectAccessoryNotInYard() {
        // These numbers are fixed for this test and differ from the class constants, so the
        // line-check tests do not share equipment with it.
        String ctrNbr = "RANU3874748";
        String chsNbr = "RACHS32344";
        String ctrAccNbr = "ACC3874748";
        String chsAccNbr = "ACC32344";

        startHibernateAtYard1111();
        Container ctr = findOrCreateTestCtr(ctrNbr, "2200");
        assertNotNull(ctr);
        Accessory ctrAcc = findOrCreateTestAcry(ctrAccNbr);
        assertNotNull(ctrAcc);
        Chassis chs = findOrCreateTestChs(chsNbr);
        assertNotNull(chs);
        Accessory chsAcc = findOrCreateTestAcry(chsAccNbr);
        assertNotNull(chsAcc);

        // Purges every unit in the complex that uses this container, so the yard-born unit below
        // is created fresh on each run.
        purgeUnit(ContextHelper.getThreadComplex(), ctr);

        UnitManager unitMgr = (UnitManager) Roastery.getBean("unitManager");
        UnitFacilityVisit ufv = null;
        try {
            LocPosition yardPos = LocPosition.createYardPosition(ContextHelper.getThreadYard(), "B231G.2", null,
                                                                 EquipBasicLengthEnum.BASIC20, false);
            // A BizViolation from unit creation is turned into a test failure through
            // failOnException rather than propagated.
            ufv = unitMgr.createYardBornUnit(ctr, yardPos, null);
        } catch (BizViolation inBizViolation) {
            failOnException("", inBizViolation);
        }
        assertNotNull("UFV creation failed ", ufv);
        Unit unit = ufv.getUfvUnit();
        assertNotNull(unit);
        // The gkey is kept because the session is ended below, and the visit must be reloaded by
        // key in the next session.
        Serializable ufvGkey = ufv.getUfvGkey();

        try {
            // All three attachments share one try block, so a violation on the first one skips the
            // rest and fails the test.
            unit.attachAccessory(ctrAcc);
            unit.attachCarriage(chs);
            unit.attachAccessoryOnChassis(chsAcc);
        } catch (BizViolation inBizViolation) {
            failOnException("", inBizViolation);
        }

        Gate gt = createGate(GATE_ID, "MG Gate");
        TruckingCompany trkc = createTruckingCompany();
        TruckVisitDetails tvdtls = createTv(trkc, gt, TRUCK_LIC_NBR);
        TruckTransaction tran = TruckTransaction.create(tvdtls, TranSubTypeEnum.RM);
        TransactionAndVisitHolder dao = new TransactionAndVisitHolder(tvdtls, tran);

        // The chassis object itself is not set on the transaction, only its full id. Both
        // accessory objects and their ids are set.
        dao.getTran().setTranContainer(ctr);
        dao.getTran().setTranCtrAccessory(ctrAcc);
        dao.getTran().setTranChsAccessory(chsAcc);
        dao.getTran().setTranCtrNbr(ctr.getEqIdFull());
        dao.getTran().setTranCtrAccNbr(ctrAcc.getEqIdFull());
        dao.getTran().setTranChsNbr(chs.getEqIdFull());
        dao.getTran().setTranChsAccNbr(chsAcc.getEqIdFull());

        // Should Not Fail, Since unit is in Yard.
        new RejectAccessoryNotInYard().execute(dao);
        // The unit was just created at yard slot B231G.2, so no GATE__ACC_NOT_IN_YARD message is
        // expected.
        assertFalse("RejectAccessoryNotInYard should not fail", RoadBizUtil.getMessageCollector()
                                                                           .containsMessage(RoadPropertyKeys.GATE__ACC_NOT_IN_YARD));

        // The session is closed and a new one is opened at the same yard. The visit is then loaded
        // by gkey instead of reusing the instance from the closed session.
        endHibernate();

        startHibernateAtYard1111();

        ufv = (UnitFacilityVisit) _hibernateApi.load(UnitFacilityVisit.class, ufvGkey);

        // The unit is moved onto the truck visit's carrier visit, with that visit as outbound
        // carrier and transit state S60_LOADED. Once this is done the attached accessories are no
        // longer in the yard.
        LocPosition truckPos = LocPosition.createTruckPosition(tvdtls.getCvdCv(), null, null);
        RectifyParms parms = new RectifyParms();
        parms.setPosition(truckPos);
        parms.setObCv(tvdtls.getCvdCv());
        parms.setUfvTransitState(UfvTransitStateEnum.S60_LOADED);
        try {
            getUnitMngr().rectifyUfv(ufv, parms);
        } catch (BizViolation inBizViolation) {
            failOnException("testRejectAccessoryNotInYard - Error while rectifying unit :", inBizViolation);
        }
        // The same holder, built in the earlier session, is run again. After the move to the
        // truck, the task is now expected to add GATE__ACC_NOT_IN_YARD.
        new RejectAccessoryNotInYard().execute(dao);
        assertTrue("RejectAccessoryNotInYard should fail", RoadBizUtil.getMessageCollector()
                                                                       .containsMessage(RoadPropertyKeys.GATE__ACC_NOT_IN_YARD));
        endHibernate();
    }

    /**
     * Tests RejectAccessoryNotInYard where no UFV exists for the Accessory
     */
    public void testRejectAccessoryNotInYardwhenNoUFVExistsForAcc() {
        // In this scenario the container accessory is never attached to the unit, so no unit
        // facility visit exists for it.
        String ctrNbr = "ARGO0128767";
        String chsNbr = "CHS00128767";
        String ctrAccNbr = "ACC00128767";
        startHibernateAtYard1111();
        Container ctr = findOrCreateTestCtr(ctrNbr, "2200");
        assertNotNull(ctr);
        Accessory ctrAcc = findOrCreateTestAcry(ctrAccNbr);
        assertNotNull(ctrAcc);
        Chassis chs = findOrCreateTestChs(chsNbr);

        assertNotNull(chs);

        purgeUnit(ContextHelper.getThreadComplex(), ctr);
        UnitManager unitMgr = (UnitManager) Roastery.getBean("unitManager");
        UnitFacilityVisit ufv = null;
        try {
            LocPosition yardPos = LocPosition.createYardPosition(ContextHelper.getThreadYard(), "B231G.2", null,
                                                                 EquipBasicLengthEnum.BASIC20, false);
            ufv = unitMgr.createYardBornUnit(ctr, yardPos, null);
        } catch (BizViolation inBizViolation) {
            failOnException("", inBizViolation);
        }
        assertNotNull("UFV creation failed ", ufv);
        Unit unit = ufv.getUfvUnit();
        // The unit is marked IMPORT and rectified to S40_YARD. No position is set, so the
        // container unit itself is in the yard.
        unit.setFieldValue(InventoryField.UNIT_CATEGORY, UnitCategoryEnum.IMPORT);
        RectifyParms parms = new RectifyParms();
        parms.setUfvTransitState(UfvTransitStateEnum.S40_YARD);
        try {
            getUnitMngr().rectifyUfv(ufv, parms);
        } catch (BizViolation inBizViolation) {
            failOnException("testRejectAccessoryNotInYardwhenNoUFVExistsForAcc - Error while rectifying unit :", inBizViolation);
        }
        assertNotNull(unit);
        Serializable ufvGkey = ufv.getUfvGkey();


        Gate gt = createGate(GATE_ID, "MG Gate");
        TruckingCompany trkc = createTruckingCompany();
        TruckVisitDetails tvdtls = createTv(trkc, gt, TRUCK_LIC_NBR);
        TruckTransaction tran = TruckTransaction.create(tvdtls, TranSubTypeEnum.RM);
        TransactionAndVisitHolder dao = new TransactionAndVisitHolder(tvdtls, tran);

        // Only the container, its accessory and their ids, plus the chassis id, are set. No
        // chassis accessory is given, so only the unattached container accessory is checked.
        dao.getTran().setTranContainer(ctr);
        dao.getTran().setTranCtrAccessory(ctrAcc);
        dao.getTran().setTranCtrNbr(ctr.getEqIdFull());
        dao.getTran().setTranCtrAccNbr(ctrAcc.getEqIdFull());
        dao.getTran().setTranChsNbr(chs.getEqIdFull());

        new RejectAccessoryNotInYard().execute(dao);
        // The expected message is GATE__NO_UFV_EXISTS_FOR_ACC, not the not-in-yard message,
        // because the accessory has no visit at all.
        assertTrue("RejectAccessoryNotInYard should fail", RoadBizUtil.getMessageCollector()
                                                                       .containsMessage(RoadPropertyKeys.GATE__NO_UFV_EXISTS_FOR_ACC));
        endHibernate();
    }

    /**
     * Purges all units in the complex that use the given equipment.
     */
    private void purgeUnit(Complex inComplex, Equipment inEq) {
        // The finder returns a raw Collection, so each element is cast to Unit before being
        // purged. An empty result purges nothing.
        Collection unitList = getUnitFndr().findAllUnitsUsingEq(inComplex, inEq);
        for (Object unitOb : unitList) {
            Unit unit = (Unit) unitOb;
            getUnitMngr().purgeUnit(unit);
        }
    }

    /**
     * Method to get unit finder
     */
    private UnitFinder getUnitFndr() {
        // The bean is looked up from Roastery on every call, with no caching.
        return (UnitFinder) Roastery.getBean("unitFinder");
    }

    /**
     * Method to get unit manager
     */
    private UnitManager getUnitMngr() {
        // Same uncached lookup as the finder. The tests also fetch this bean directly, without
        // this helper.
        return (UnitManager) Roastery.getBean("unitManager");
    }

    private void cleanUpData() {

    }

    /**
     * Uses find-or-create on the roadManager bean, so repeated runs reuse the gate with id
     * GATE_ID.
     */
    protected Gate createGate(String inGateId, String inGateDescription) {
        LOGGER.info("Create Gate");
        RoadManager roadManager = (RoadManager) Roastery.getBean("roadManager");
        return roadManager.findOrCreateGate(inGateId);
    }

    /**
     * Creates a new truck visit on every call, unlike the other helpers. It sets TRUCK_ID and
     * stamps the carrier visit's actual time of arrival with RoadBizUtil's date, then saves the
     * visit through HibernateApi.
     */
    protected TruckVisitDetails createTv(TruckingCompany inTrkc, Gate inGate, String inTruckLicenseNbr) {
        LOGGER.info("Create Truck Visit");
        TruckVisitDetails tv = TruckVisitDetails.create(inGate, inTrkc, inTruckLicenseNbr);
        tv.setTvdtlsTruckId(TRUCK_ID);
        tv.getCvdCv().setFieldValue(ArgoField.CV_A_T_A, RoadBizUtil.getDate());
        HibernateApi.getInstance().save(tv);
        return tv;
    }

    /**
     * The company is found or created by TRKC_ID, and its life cycle state is then forced to
     * ACTIVE whatever it was before.
     */
    protected TruckingCompany createTruckingCompany() {
        LOGGER.info("Create Trucking Company");
        TruckingCompany trkc = TruckingCompany.findOrCreateTruckingCompany(TRKC_ID);
        trkc.setFieldValue(ArgoRefField.BZU_LIFE_CYCLE_STATE, LifeCycleStateEnum.ACTIVE);
        return trkc;
    }

    /**
     * Find-or-create, so both line tests reuse the same two operators across runs.
     */
    protected LineOperator createLineOperator(String inLineOperator) {
        LOGGER.info("Create Line Operator");
        return LineOperator.findOrCreateLineOperator(inLineOperator);
    }

    // ----Variable(Instance, Static and Final) Declaration Section----------------------
    private static final Logger LOGGER = Logger.getLogger(RoadAccessoryBusinessTasksSaTestSuite.class);

    /**
     * LINE_ID1 serves as the transaction line. LINE_ID2 is a second, different operator, used to
     * create the mismatch.
     */
    private static final String LINE_ID1 = "MAT";
    private static final String LINE_ID2 = "APL";
    private static final String TRUCK_ID = "TRUCKX";
    private static final String TRUCK_LIC_NBR = "NBR45";
    private static final String TRKC_ID = "ACV";
    private static final String GATE_ID = "MG";
    /**
     * Set in setUp from the yard 1111 test user context and used there to start Hibernate.
     */
    private UserContext _user;


    /**
     * Used only by the two line-check tests. Each accessory has its own number, separate from the
     * container or chassis it goes with.
     */
    private static final String CTR_NBR = "MSKU11300109";
    private static final String CTR_ACC_NBR = "ACCU11300209";
    private static final String CHS_NBR = "MSKU11300309";
    private static final String CHS_ACC_NBR = "ACCU11300409";


}
