/*
 * Tests three gate bundle checks for truck transactions: the in-yard, not-in-yard and
 * line-operator checks. Each test builds a gate, an active trucking company, a truck visit and a
 * truck transaction. It wraps the visit and transaction in a TransactionAndVisitHolder, attaches a
 * set holding one TruckTransactionBundle, runs the check, and asks RoadBizUtil's message collector
 * whether a given property key was reported. The two yard tests run their check twice, changing
 * where the bundled container is between runs, so one run expects silence and the other expects
 * the message. Hibernate sessions come from setUp plus either start/endHibernate or
 * sessionForYard1111().invokeRunnable.
 */
package com.talbero.road.business;

import com.talbero.argo.ArgoBizMetafield;
import com.talbero.argo.ArgoField;
import com.talbero.argo.ArgoRefField;
import com.talbero.argo.ContextHelper;
import com.talbero.argo.business.atoms.DataSourceEnum;
import com.talbero.argo.business.model.LocPosition;
import com.talbero.argo.business.reference.Chassis;
import com.talbero.argo.business.reference.Container;
import com.talbero.argo.business.reference.LineOperator;
import com.talbero.argo.business.reference.ScopedBizUnit;
import com.talbero.argo.test.BaseArgoTestCase;
import com.talbero.framework.business.Roastery;
import com.talbero.framework.business.atoms.LifeCycleStateEnum;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.portal.UserContext;
import com.talbero.framework.util.BizViolation;
import com.talbero.inventory.InventoryPropertyKeys;
import com.talbero.inventory.business.api.RectifyParms;
import com.talbero.inventory.business.api.UnitFinder;
import com.talbero.inventory.business.api.UnitManager;
import com.talbero.inventory.business.atoms.UfvTransitStateEnum;
import com.talbero.inventory.business.units.Unit;
import com.talbero.inventory.business.units.UnitFacilityVisit;
import com.talbero.road.RoadPropertyKeys;
import com.talbero.road.business.adaptor.bundle.RejectBundleCannotBeUsedByLine;
import com.talbero.road.business.adaptor.bundle.RejectBundledEqInYard;
import com.talbero.road.business.adaptor.bundle.RejectBundledEqNotInYard;
import com.talbero.road.business.api.RoadManager;
import com.talbero.road.business.atoms.TranSubTypeEnum;
import com.talbero.road.business.model.Gate;
import com.talbero.road.business.model.TruckTransaction;
import com.talbero.road.business.model.TruckTransactionBundle;
import com.talbero.road.business.model.TruckVisitDetails;
import com.talbero.road.business.model.TruckingCompany;
import com.talbero.road.business.util.RoadBizUtil;
import com.talbero.road.business.workflow.TransactionAndVisitHolder;

import java.util.HashSet;
import java.util.Set;

import junit.framework.Test;
import junit.framework.TestSuite;

import org.apache.log4j.Logger;

public class RoadBundleBusinessTasksSaTestSuite extends BaseArgoTestCase {

	/**
	 * Used only by the helper methods to log each entity they create.
	 */
	private static final Logger LOGGER = Logger.getLogger(RoadBundleBusinessTasksSaTestSuite.class);
	/**
	 * Every truck visit made by createTv gets this truck id, whatever licence number it is given.
	 */
	private static final String TRUCK_ID = "TRUCKX";
	private static final String TRUCK_LIC_NBR = "NBR45";
	private static final String TRKC_ID = "ACV";
	private static final String GATE_ID = "MG";
	private UserContext _user;
	/**
	 * Used both as the container's id and as the bundle's equipment id, so the bundle on the
	 * transaction names the same container whose unit each yard test creates or purges.
	 */
	private static final String BUNDLED_CTR_NBR = "APU08070109";
	/**
	 * Yard slot passed to createYardBornUnit, where both yard tests place the bundled container.
	 */
	private static final String CTR_YARD_POS = "B221G.2";
	public RoadBundleBusinessTasksSaTestSuite(String inS) {
		super(inS);

	}

	/**
	 * The TestSuite built from the class runs every public test method it declares.
	 */
	public static Test suite() {
		return (new TestSuite(RoadBundleBusinessTasksSaTestSuite.class));
	}

	@Override
	protected void setUp() throws Exception {
		super.setUp();
		// The user must be resolved before startHibernateWithUser so that the session is opened
		// for that user at yard 1111.
		_user = getTestUserContextAtYrd1111();
		startHibernateWithUser(_user);
	}

	@Override
	protected void tearDown() throws Exception {

		super.tearDown();
	}

	// --------------------------------------------------------- //
	// This method will test for RejectBundledEqInYard method.
	// --------------------------------------------------------- //
	public void testRejectBundledEqInYard() {
		
		cleanUpData();
		startHibernateAtYard1111();
		

		// The gate id, licence number and trucking company id are the same fixed constants in
		// every test, so repeated runs reuse the same reference data through the find-or-create
		// calls.
		Gate gt = this.createGate(GATE_ID, "MG Gate");
		TruckingCompany trkc = this.createTruckingCompany();
		TruckVisitDetails tvdtls = this.createTv(trkc, gt, TRUCK_LIC_NBR);
		TruckTransaction tran = TruckTransaction.create(tvdtls, TranSubTypeEnum.RC);
		TransactionAndVisitHolder dao = new TransactionAndVisitHolder(tvdtls, tran);
		// Both services are fetched from Roastery by bean name and cast to their API types.
		UnitManager um = (UnitManager)Roastery.getBean("unitManager");
        UnitFinder uf = (UnitFinder)Roastery.getBean("unitFinder");
        
        UnitFacilityVisit bundledCtrUfv = null;
        Set tranBundle = null;
        TruckTransactionBundle bundle = null;
        Unit unit = null;

    	try{
    		// Both yard tests share this container number, so a unit left by one test or an
    		// earlier run can still be attached when the next test starts.
    		Container newBundledCtr = this.findOrCreateTestContainer(BUNDLED_CTR_NBR, "2200");
    		unit = uf.findAttachedUnit(ContextHelper.getThreadComplex(), newBundledCtr);
            // Purging any attached unit ensures the first check sees the container with no yard
            // visit; otherwise the first assertion could find the in-yard message already raised.
            if (unit != null) {
                // start from a container without an existing unit
            	um.purgeUnit(unit);
            }

        	// The set holds exactly one bundle entry, which the check reads through the holder's
        	// transaction.
        	tranBundle = new HashSet();
        	bundle = TruckTransactionBundle.create(tran, BUNDLED_CTR_NBR);
    		tranBundle.add(bundle);
    		dao.getTran().setTranBundle(tranBundle);
    		
    		RejectBundledEqInYard env = new RejectBundledEqInYard();
    		// First run: the container has no unit, so no in-yard message is expected.
    		env.execute(dao);

    		assertFalse("RejectBundledEqInYard should not fail", RoadBizUtil.getMessageCollector().containsMessage(RoadPropertyKeys.GATE__BUNDLED_EQ_IN_YARD));
    		
    		// Placing the container in the yard at CTR_YARD_POS is the only change before the
    		// second run, which must now report GATE__BUNDLED_EQ_IN_YARD.
    		bundledCtrUfv = um.createYardBornUnit(ContextHelper.getThreadFacility(), newBundledCtr, CTR_YARD_POS, null);
    		assertNotNull("UnitFacilityVisit not created ",bundledCtrUfv);

    		new RejectBundledEqInYard().execute(dao);

    		assertTrue("RejectBundledEqInYard should fail", RoadBizUtil.getMessageCollector().containsMessage(RoadPropertyKeys.GATE__BUNDLED_EQ_IN_YARD));
    	}
    	catch (BizViolation inBizViolation) {
    		// Any BizViolation from the finder, manager or check is turned into a test failure
    		// carrying the exception.
    		failOnException("RejectBundledEqInYard failed due to Exception ", inBizViolation);
    	}
    	
    	endHibernate();
	}

	// --------------------------------------------------------- //
	// This method will test for RejectBundleCannotBeUsedByLine method.
	// --------------------------------------------------------- //
	public void testRejectBundleCannotBeUsedByLine() {
		
		// Two chassis with different line operators, one mounted on the transaction and one
		// bundled with it.
		String chsId = "CHST58789";
		String bndlChsId = "BCHS840390";
		String aplLine = "APL";
		String mskLine = "MSK";

		cleanUpData();
		
		// The whole test runs as one unit of work in a yard-1111 session, in place of the
		// start/endHibernate calls the other tests use.
		sessionForYard1111().invokeRunnable(
			() -> {
				ScopedBizUnit aplLineOptr = LineOperator.findOrCreateLineOperator(aplLine);
				ScopedBizUnit mskLineOptr = LineOperator.findOrCreateLineOperator(mskLine);
				// chassis with apl and bundled chassis with msk as operator
				try {
					Chassis chs = Chassis.findOrCreateChassis(chsId, "C40", DataSourceEnum.TESTING);
					// The operator is stored by the line operator's gkey: APL for the
					// transaction's chassis and MSK for the bundled chassis.
					chs.setFieldValue(ArgoBizMetafield.EQUIPMENT_OPERATOR, aplLineOptr.getBzuGkey());
					
					Chassis chs1 = Chassis.findOrCreateChassis(bndlChsId, "C40", DataSourceEnum.TESTING);
					chs1.setFieldValue(ArgoBizMetafield.EQUIPMENT_OPERATOR, mskLineOptr.getBzuGkey());
					// Both chassis are persisted so that the lookup by chsId below and the check's
					// own lookups can find them.
					_hibernateApi.saveOrUpdate(chs);
					_hibernateApi.save(chs1);
					assertNotNull(chs.getEquipmentOperator());
				} catch (BizViolation inViolation) {
					inViolation.printStackTrace();
				}
				
				
				// These literals equal GATE_ID and TRUCK_LIC_NBR, so this test reuses the same
				// gate and visit licence as the others.
				Gate gt = createGate("MG", "MG Gate");
				TruckingCompany trkc = createTruckingCompany();
				TruckVisitDetails tvdtls = createTv(trkc, gt, "NBR45");
				TruckTransaction tran = TruckTransaction.create(tvdtls, TranSubTypeEnum.DC);
				TransactionAndVisitHolder dao = new TransactionAndVisitHolder(tvdtls, tran);
				
				Set tranBundle = null;
				TruckTransactionBundle bundle = null;

				tranBundle = new HashSet();
				// The bundle names the MSK chassis, while the transaction's own chassis is the APL
				// one set below.
				bundle = TruckTransactionBundle.create(tran, bndlChsId);

				
				tranBundle.add(bundle);
				dao.getTran().setTranChassis(Chassis.findChassis(chsId));
				dao.getTran().setTranBundle(tranBundle);
				
				RejectBundleCannotBeUsedByLine env = new RejectBundleCannotBeUsedByLine();
				// With the bundled chassis under a different operator than the transaction's
				// chassis, the check is expected to report the inventory key
				// POOL__USER_UNAUTHORIZED.
				env.execute(dao);
				
				assertTrue("RejectBundleCannotBeUsedByLine failed", RoadBizUtil.getMessageCollector()
						.containsMessage(InventoryPropertyKeys.POOL__USER_UNAUTHORIZED));
				
			});
		
	}

	// --------------------------------------------------------- //
	// This method will test for RejectBundledEqNotInYard method.
	// --------------------------------------------------------- //
	public void testRejectBundledEqNotInYard() {
		
		cleanUpData();
		startHibernateAtYard1111();

		Gate gt = this.createGate(GATE_ID, "MG Gate");
		TruckingCompany trkc = this.createTruckingCompany();
		TruckVisitDetails tvdtls = this.createTv(trkc, gt, TRUCK_LIC_NBR);
		TruckTransaction tran = TruckTransaction.create(tvdtls, TranSubTypeEnum.DC);
		TransactionAndVisitHolder dao = new TransactionAndVisitHolder(tvdtls, tran);
		UnitManager um = (UnitManager)Roastery.getBean("unitManager");
        UnitFinder uf = (UnitFinder)Roastery.getBean("unitFinder");
        
        UnitFacilityVisit bundledCtrUfv = null;
        Set tranBundle = null;
        TruckTransactionBundle bundle = null;
        Unit unit = null;

    	try{
    		Container newBundledCtr = this.findOrCreateTestContainer(BUNDLED_CTR_NBR, "2200");
    		unit = uf.findAttachedUnit(ContextHelper.getThreadComplex(), newBundledCtr);
            if (unit != null) {
                // start from a container without an existing unit
            	um.purgeUnit(unit);
            }

        	tranBundle = new HashSet();
        	bundle = TruckTransactionBundle.create(tran, BUNDLED_CTR_NBR);
    		tranBundle.add(bundle);
    		dao.getTran().setTranBundle(tranBundle);

    		// Unlike the in-yard test, the container is placed in the yard before the first run,
    		// so no not-in-yard message is expected yet.
    		bundledCtrUfv = um.createYardBornUnit(ContextHelper.getThreadFacility(), newBundledCtr, CTR_YARD_POS, null);
    		assertNotNull("UnitFacilityVisit not created ",bundledCtrUfv);
    		
    		RejectBundledEqNotInYard env = new RejectBundledEqNotInYard();
    		env.execute(dao);

    		assertFalse("RejectBundledEqNotInYard should not fail", RoadBizUtil.getMessageCollector().containsMessage(RoadPropertyKeys.GATE__BUNDLED_EQ_NOT_IN_YARD));
    		// move the bundled container onto the truck
    		LocPosition truckPos = LocPosition.createTruckPosition(tvdtls.getCvdCv(), null, null);
			RectifyParms parms = new RectifyParms();
			parms.setPosition(truckPos);
			// The visit's carrier visit becomes the outbound carrier, and the transit state is set
			// to loaded, so the container is no longer in the yard.
			parms.setObCv(tvdtls.getCvdCv());
			parms.setUfvTransitState(UfvTransitStateEnum.S60_LOADED);
			um.rectifyUfv(bundledCtrUfv, parms);
    		// Second run on the same holder: the only change is the container's move onto the
    		// truck, so GATE__BUNDLED_EQ_NOT_IN_YARD must now be reported.
    		new RejectBundledEqNotInYard().execute(dao);

    		assertTrue("RejectBundledEqNotInYard should fail", RoadBizUtil.getMessageCollector().containsMessage(RoadPropertyKeys.GATE__BUNDLED_EQ_NOT_IN_YARD));
    	}
    	catch (BizViolation inBizViolation) {
    		failOnException("RejectBundledEqNotInYard failed due to Exception ", inBizViolation);
    	}
    	
    	endHibernate();

	}

	// ---------------------------------- //
	private void cleanUpData() {
	}

	/**
	 * Find or create a Gate with the given id
     */
	protected Gate createGate(String inGateId, String inGateDescription) {

        LOGGER.info("Create Gate");

		// The gate is looked up or created through the roadManager bean using only the gate id.
		RoadManager roadManager = (RoadManager) Roastery.getBean("roadManager");
        return roadManager.findOrCreateGate(inGateId);

	}

	/**
	 * Create a Truck Visit with the given Trucking Company and Gate and Truck License Number
     */
	protected TruckVisitDetails createTv(TruckingCompany inTrkc, Gate inGate,String inTruckLicenseNbr) {
		LOGGER.info("Create Truck Visit");

		// Each call creates a new visit record for the gate, company and licence number, then
		// gives it the shared TRUCK_ID.
		TruckVisitDetails tv = TruckVisitDetails.create(inGate, inTrkc, inTruckLicenseNbr);
		tv.setTvdtlsTruckId(TRUCK_ID);
		// Stamps the visit's carrier visit with an actual time of arrival taken from
		// RoadBizUtil.getDate(), just before the visit is saved.
		tv.getCvdCv().setFieldValue(ArgoField.CV_A_T_A, RoadBizUtil.getDate());
		HibernateApi.getInstance().save(tv);
		return tv;

	}

	/**
	 * Find or create the test Trucking Company and make it active.
     */
	protected TruckingCompany createTruckingCompany(){
		LOGGER.info("Create Trucking Company");
		TruckingCompany trkc = TruckingCompany.findOrCreateTruckingCompany(TRKC_ID);
		// The state is set to ACTIVE on every call, so a company found from an earlier run is made
		// active again before it is used.
		trkc.setFieldValue(ArgoRefField.BZU_LIFE_CYCLE_STATE, LifeCycleStateEnum.ACTIVE);
		return trkc;
	}

}
