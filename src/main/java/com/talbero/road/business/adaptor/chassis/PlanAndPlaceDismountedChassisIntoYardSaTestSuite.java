/*
 * Tests the gate tasks that plan and place a chassis dismounted from a container during a
 * receival. Some tests call a shared adaptor instance directly with a hand-built TruckTransaction
 * in a TransactionAndVisitHolder and check the chassis position it leaves. Others submit a full RE
 * transaction through the test truck-visit and transaction handlers, with chosen tasks included or
 * excluded. They then reload the saved transaction and check its positions and the chassis unit's
 * visit state. Each test purges or cancels data under its own numeric key before creating new
 * data, so reruns start clean. Hibernate sessions are opened and closed around each block of
 * persistence work.
 */
package com.talbero.road.business.adaptor.chassis;

import com.talbero.argo.ContextHelper;
import com.talbero.argo.business.atoms.DataSourceEnum;
import com.talbero.argo.business.atoms.LocTypeEnum;
import com.talbero.argo.business.atoms.UnitCategoryEnum;
import com.talbero.argo.business.model.LocPosition;
import com.talbero.argo.business.reference.Chassis;
import com.talbero.argo.business.reference.EquipType;
import com.talbero.argo.business.reference.Equipment;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.persistence.hibernate.CarinaPersistenceCallback;
import com.talbero.framework.util.BizViolation;
import com.talbero.framework.util.message.MessageLevel;
import com.talbero.inventory.InventoryConfig;
import com.talbero.inventory.business.atoms.EqUnitRoleEnum;
import com.talbero.inventory.business.atoms.UfvTransitStateEnum;
import com.talbero.inventory.business.units.Unit;
import com.talbero.inventory.business.units.UnitFacilityVisit;
import com.talbero.orders.business.eqorders.Booking;
import com.talbero.orders.business.eqorders.EquipmentOrderItem;
import com.talbero.road.RoadPropertyKeys;
import com.talbero.road.business.RoadBaseTestCase;
import com.talbero.road.business.adaptor.GateTaskHelper;
import com.talbero.road.business.adaptor.IGateTaskAdaptor;
import com.talbero.road.business.atoms.TranStatusEnum;
import com.talbero.road.business.atoms.TranSubTypeEnum;
import com.talbero.road.business.model.TruckTransaction;
import com.talbero.road.business.model.TruckingCompany;
import com.talbero.road.business.util.RoadBizUtil;
import com.talbero.road.business.workflow.TransactionAndVisitHolder;
import com.talbero.xpscache.business.atoms.EquipBasicLengthEnum;

import junit.framework.TestCase;

public class PlanAndPlaceDismountedChassisIntoYardSaTestSuite extends RoadBaseTestCase {

	/**
	 * Prefix for chassis ids; with a test key such as 2384721 the chassis id becomes
	 * "CHSU2384721".
	 */
	private static final String CHSPREFIX = "CHSU";
	/**
	 * Prefix for container ids; the same key gives "RMCU2384721", so each test's container and
	 * chassis share a suffix.
	 */
	private static final String CTRPREFIX = "RMCU";
	/**
	 * Holder passed to the adaptors' execute in the direct-call tests; tearDown clears it.
	 */
	private TransactionAndVisitHolder _dao;
	/**
	 * Transaction built by hand for the direct-call tests and put into _dao; tearDown clears it.
	 */
	private TruckTransaction _tran;


	public PlanAndPlaceDismountedChassisIntoYardSaTestSuite(String inS) {
		super(inS);
	}

    public void setUp() throws Exception {
        super.setUp();

    }
    
    public void tearDown() throws Exception {
        super.tearDown();
        _tran = null;
        _dao = null;
    }
	
	
	/**
	 * The plan adaptor returns at once when severe errors exist, so after the SEVERE message is
	 * appended an empty holder must pass through without an exception.
	 */
	public void testPlanDismountedChassisWithSevereError() throws BizViolation {
		startHibernateAtYard1111();
		RoadBizUtil.appendMessage(MessageLevel.SEVERE, RoadPropertyKeys.GATE__TRUCK_LICENSE_UNKNOWN);
		_planDismountedChassisIntoYard.execute(new TransactionAndVisitHolder());
		endHibernate();
	}
	
	
	
    /**
     * A null chassis makes the plan adaptor return before dismounting, so no chassis position is
     * set.
     */
    public void testPlanDismountedChassisWithNullChassis() {

    	Long testKey = 2384701L;
    	String testId = String.valueOf(testKey);
    	// Purging both ids makes the test repeatable; only the container is created again, with no
    	// chassis attached.
    	purgeUnit(CHSPREFIX + testId);
        purgeUnit(CTRPREFIX + testId);
        createExportUnitInYard(CTRPREFIX + testId, null);
        
        startHibernateAtYard1111();
        
        try {
        	
			Equipment eq = Equipment.findEquipment(CTRPREFIX + testId);
			
			Unit unit = getFndr().findActiveUnit(ContextHelper.getThreadComplex(), eq);
			assertNotNull(unit);
        	
        	
        	_dao = new TransactionAndVisitHolder();
        	
        	_tran = new TruckTransaction();
        	_tran.setTranUnit(unit);
        	_tran.setTranChassis(null);
        	_tran.setTranChsIsOwners(Boolean.FALSE);
        	// The container needs a position, or the adaptor returns at its null-position check
        	// before it reaches the chassis checks.
        	_tran.updateCtrPosition(createYardPosition(testId, true));
        	
        	_dao.setTran(_tran);
        	_planDismountedChassisIntoYard.execute(_dao);

        	assertNull("Chassis Position should be null", _tran.getTranChsPosition());
        	
		} catch (BizViolation inBv) {
			fail("No Exception expected here");
		} finally {
        	 endHibernate();
		}
    }
    
    /**
     * Marking the chassis as the trucker's own makes the plan adaptor skip planning, because it
     * only continues when the flag is exactly FALSE.
     */
    public void testPlanDismountedChassisForOwnChassis() {

    	Long testKey = 2384711L;
    	String testId = String.valueOf(testKey);
        purgeUnit(CTRPREFIX + testId);
        createExportUnitInYard(CTRPREFIX + testId, null);
        
        startHibernateAtYard1111();
        
        try {
        	
			Equipment eq = Equipment.findEquipment(CTRPREFIX + testId);
			
			Unit unit = getFndr().findActiveUnit(ContextHelper.getThreadComplex(), eq);
			assertNotNull(unit);
        	
        	
        	_dao = new TransactionAndVisitHolder();
        	
        	_tran = new TruckTransaction();
        	_tran.setTranUnit(unit);
        	_tran.setTranChsIsOwners(Boolean.TRUE);
        	_tran.updateCtrPosition(createYardPosition(testId, true));
        	
        	_dao.setTran(_tran);
        	_planDismountedChassisIntoYard.execute(_dao);

        	assertNull("Chassis Position should be null", _tran.getTranChsPosition());
        	
		} catch (BizViolation inBv) {
			fail("No Exception expected here");
		} finally {
        	 endHibernate();
		}
    }

   
	 public void testPlanDismountedChassisToYard() throws BizViolation {
			
		 	Long testKey = 2384721L;
	    	String testId = String.valueOf(testKey);

	    	String ctrId = CTRPREFIX + testId;
	    	String chsId = CHSPREFIX + testId;


			//purge unit
			purgeUnit(ctrId);
			purgeUnit(chsId);
			// An RE transaction or truck visit left by an earlier run under the same ids is
			// cancelled so the new submission does not collide with it.
			cancelTransaction(ctrId, TranSubTypeEnum.RE);
			cancelTruckVisitByTruckId(testId);

			// create empty container and chassis
			createContainer(ctrId);
			createChassis(chsId);

			startHibernateAtYard1111();

			
			//get trucking company for the truck visit
			TruckingCompany truckingCompany = TruckingCompany.findOrCreateTruckingCompany(testId);
			assertNotNull(truckingCompany);
			
			//get booking
			Booking bkg = getBooking(testId, testId);
			assertNotNull(bkg);
			
			// Finds or creates an order item on the booking for equip type "2200"; its gkey is
			// later passed to setOrderItem.
			EquipmentOrderItem eoi = EquipmentOrderItem.findOrCreateOrderItem(bkg, Long.valueOf(100), EquipType.findOrCreateEquipType("2200"));
			Long eoiGkey = eoi.getEqboiGkey();

			// The session is closed before the handlers create the truck visit and submit the
			// transaction, and a fresh one is opened afterwards to load the result.
			endHibernate();
			
	        TestTruckVisitHandler trVisit01 = getTestTruckVisitDetails();
	        trVisit01.setTruckId(testId).setTruckLicNbr(testId).setTruckingCompany(truckingCompany.getBzuGkey()).setNextStageId("office").createTruckVisit();
	        Long truckVisitGkey = trVisit01.getTruckVisitDetailsGkey();
	        assertNotNull(truckVisitGkey);
	        
	    	TestTruckTransactionHandler reTran = getTestRETruckTransaction();
	        // The reject tasks are excluded so a missing driver, gross weight or commodity does
	        // not stop the transaction. Every place task is excluded and both plan tasks are
	        // included, so the chassis only gets a planned position.
	        reTran
	        .excludeTask("RejectDriverNotProvided")
	        .excludeTask("RejectDriverUnknown")
	        .excludeTask("RejectGrossWeightRequired")
	        .excludeTask("RejectCommodityRequired")
	        .excludeTask("PlaceUnitIntoYard").excludeTask("PlaceTestUnitIntoYard").excludeTask("PlaceDismountedChassisIntoYard")
	        .includeTask("PlanUnitIntoYard")
	        .includeTask("PlanDismountedChassisIntoYard");
	       
	        
	        reTran.setTruckVisitDetails(truckVisitGkey).setTranSubType(TranSubTypeEnum.RE).setContainer(ctrId)
	        	.setChassis(chsId)
	        	.setSeal("1")
	        	.setIsOwnChassis(false)
	        	.setBooking(bkg.getEqboNbr())
	        	.setOrderItem(eoiGkey)
	        	.setNotes("QAPOS#" + testId)
	        	.submitTransaction();
	        
	    	Long tranGkey = reTran.getTranGkey();
	    	assertNotNull(tranGkey);
			startHibernateAtYard1111();
			
			TruckTransaction tran = (TruckTransaction) HibernateApi.getInstance().load(TruckTransaction.class, tranGkey);
			assertNotNull(tran);
			assertEquals(TranStatusEnum.OK, tran.getTranStatus());
			// assert assigned position is not null
			assertNotNull("Container Position should not be null", tran.getTranCtrPosition());
			assertNotNull("Chassis Position should not be null", tran.getTranChsPosition());
			
			// Get chassis unit and assert where the dismounted chassis currently is
			Equipment chsEq = Chassis.findChassis(chsId);
			Unit chsUnit = getFndr().findActiveUnit(ContextHelper.getThreadComplex(), chsEq);
			assertNotNull(chsUnit);
			UnitFacilityVisit chsUfv = chsUnit.getUnitActiveUfvNowActive();
			assertNotNull(chsUfv);
			// Planning alone leaves the chassis unit inbound in S30_ECIN, still on the truck; only
			// its planned position is recorded on the transaction.
			assertEquals("Chassis should be in ECIN location", UfvTransitStateEnum.S30_ECIN, chsUfv.getUfvTransitState());
			assertEquals("Chassis should be in Truck as only PlanDismountedChassisToYard", LocTypeEnum.TRUCK, chsUfv.getUfvLastKnownPosition().getPosLocType());
			endHibernate();
	 }
	
	 /**
	  * Same flow as the plan-only test, but PlaceDismountedChassisIntoYard also runs, so the
	  * chassis should end up in the yard at its planned slot.
	  */
	 public void testPlanAndPlaceDismountedChassisToYard() throws BizViolation {
			
		 	Long testKey = 2384731L;
	    	String testId = String.valueOf(testKey);

	    	String ctrId = CTRPREFIX + testId;
	    	String chsId = CHSPREFIX + testId;


			//purge unit
			purgeUnit(ctrId);
			purgeUnit(chsId);
			cancelTransaction(ctrId, TranSubTypeEnum.RE);
			cancelTruckVisitByTruckId(testId);

			// create empty container and chassis
			createContainer(ctrId);
			createChassis(chsId);

			startHibernateAtYard1111();

			
			//get trucking company for the truck visit
			TruckingCompany truckingCompany = TruckingCompany.findOrCreateTruckingCompany(testId);
			assertNotNull(truckingCompany);
			
			//get booking
			Booking bkg = getBooking(testId, testId);
			assertNotNull(bkg);
			
			EquipmentOrderItem eoi = EquipmentOrderItem.findOrCreateOrderItem(bkg, Long.valueOf(100), EquipType.findOrCreateEquipType("2200"));
			Long eoiGkey = eoi.getEqboiGkey();
			
			//Set chassis dismount slot to CITC
			setSetting(InventoryConfig.CHASSIS_DISMOUNT_SLOT, "CITC");

			endHibernate();
			
	        TestTruckVisitHandler trVisit01 = getTestTruckVisitDetails();
	        trVisit01.setTruckId(testId).setTruckLicNbr(testId).setTruckingCompany(truckingCompany.getBzuGkey()).setNextStageId("office").createTruckVisit();
	        Long truckVisitGkey = trVisit01.getTruckVisitDetailsGkey();
	        assertNotNull(truckVisitGkey);
	        
	    	TestTruckTransactionHandler reTran = getTestRETruckTransaction();
	        reTran
	        .excludeTask("RejectDriverNotProvided")
	        .excludeTask("RejectDriverUnknown")
	        .excludeTask("RejectGrossWeightRequired")
	        .excludeTask("RejectCommodityRequired")
	        .excludeTask("PlaceUnitIntoYard")
	        .includeTask("PlanUnitIntoYard")
	        .includeTask("PlanDismountedChassisIntoYard")
	        .includeTask("PlaceDismountedChassisIntoYard");
	       
	        
	        reTran.setTruckVisitDetails(truckVisitGkey).setTranSubType(TranSubTypeEnum.RE).setContainer(ctrId)
	        	.setChassis(chsId)
	        	.setSeal("1")
	        	.setIsOwnChassis(false)
	        	.setBooking(bkg.getEqboNbr())
	        	.setOrderItem(eoiGkey)
	        	.setNotes("QAPOS#" + testId)
	        	.submitTransaction();
	        
	    	Long tranGkey = reTran.getTranGkey();
	    	assertNotNull(tranGkey);
			startHibernateAtYard1111();
			
			TruckTransaction tran = (TruckTransaction) HibernateApi.getInstance().load(TruckTransaction.class, tranGkey);
			assertNotNull(tran);
			assertEquals(TranStatusEnum.OK, tran.getTranStatus());
			// assert assigned position is not null
			assertNotNull("Container Position should not be null", tran.getTranCtrPosition());
			assertNotNull("Chassis Position should not be null", tran.getTranChsPosition());
			
			// Get chassis unit and assert where the dismounted chassis currently is
			Equipment chsEq = Chassis.findChassis(chsId);
			Unit chsUnit = getFndr().findActiveUnit(ContextHelper.getThreadComplex(), chsEq);
			assertNotNull(chsUnit);
			UnitFacilityVisit chsUfv = chsUnit.getUnitActiveUfvNowActive();
			assertNotNull(chsUfv);
			assertEquals("Chassis should be in yard location", UfvTransitStateEnum.S40_YARD, chsUfv.getUfvTransitState());
			// Checks that the place task put the chassis exactly at the position the plan task
			// stored on the transaction.
			assertEquals("Chassis should be dismounted to planned chassis position", tran.getTranChsPosition(), chsUfv.getUfvLastKnownPosition());
			endHibernate();
	 }

    /**
     * The test expects the place adaptor to report GATE__INVALID_TASK for a DM (delivery) subtype
     * rather than placing anything.
     */
    public void testPlaceDismountedChassisForDeliveries() throws BizViolation {
        startHibernateAtYard1111();
        _dao = new TransactionAndVisitHolder();

        _tran = new TruckTransaction();

        _tran.setTranSubType(TranSubTypeEnum.DM);

        _dao.setTran(_tran);

        _placeDismountedChassisIntoYard.execute(_dao);
        assertTrue("Error Invalid task should be thrown", RoadBizUtil.getMessageCollector().containsMessage(RoadPropertyKeys.GATE__INVALID_TASK));
        endHibernate();
    }
	
	/**
	 * A holder with no transaction must go through the place adaptor without throwing; nothing
	 * else is asserted.
	 */
	public void testPlaceDismountedChassisNullTran() throws BizViolation {
		startHibernateAtYard1111();
        _dao = new TransactionAndVisitHolder();

       _placeDismountedChassisIntoYard.execute(_dao);
        
		endHibernate();
	}

    /**
     * Like the delivery test, an RC subtype is expected to produce GATE__INVALID_TASK in the
     * message collector.
     */
    public void testPlaceDismountedChassisForRCTranSubType() throws BizViolation {

		startHibernateAtYard1111();
        _dao = new TransactionAndVisitHolder();

        _tran = new TruckTransaction();

        _tran.setTranSubType(TranSubTypeEnum.RC);
        _dao.setTran(_tran);

        _placeDismountedChassisIntoYard.execute(_dao);
        assertTrue("Error Invalid Task should be thrown", RoadBizUtil.getMessageCollector().containsMessage(RoadPropertyKeys.GATE__INVALID_TASK));
    }
	
	/**
	 * Builds the 20-foot yard position that matches the configured chassis dismount slot, in its
	 * own session.
	 */
	private LocPosition getDismountedChassisPosition() throws BizViolation {
		startHibernateAtYard1111();
		//Fetch the chassis dismount slot from inventory props
		String chssSlot = InventoryConfig.CHASSIS_DISMOUNT_SLOT.getSetting(ContextHelper.getThreadUserContext());
	    // The value "GEN_YARD" is turned into a null slot, so the position gets no slot at all.
	    if("GEN_YARD".equals(chssSlot)) {
	    	chssSlot = null;
	    }		
		LocPosition pos = LocPosition.createYardPosition(ContextHelper.getThreadYard(), chssSlot, null, EquipBasicLengthEnum.BASIC20, false);
		endHibernate();
		return pos;
	}
	
	/**
	 * Builds a 20-foot yard position in the thread's yard from the given string; the direct-call
	 * tests pass the test key, for example "2384701".
	 */
	private static LocPosition createYardPosition(String inPos, boolean isWheeledPosition) throws BizViolation {
		return LocPosition.createYardPosition(ContextHelper.getThreadYard(), inPos, null, EquipBasicLengthEnum.BASIC20, false);
	}
	
	
	/**
	 * Creates a container unit whose facility visit is already in S40_YARD, and sets its category
	 * to EXPORT. The work runs in one persistence callback for yard 1111.
	 */
	private void createExportUnitInYard(final String inCtrId, final String inChsId) {
		sessionForYard1111().invoke(new CarinaPersistenceCallback() {
			protected void doInTransaction() {
				try {
					UnitFacilityVisit ufv = makeUfv(inCtrId, UfvTransitStateEnum.S40_YARD);
					Unit unit = ufv.getUfvUnit();
					unit.updateCategory(UnitCategoryEnum.EXPORT);
					// A chassis is created as "CH40" and attached as the unit's carriage only when
					// an id is given; both callers here pass null.
					if(inChsId != null) {
						Chassis chs = Chassis.findOrCreateChassis(inChsId, "CH40", DataSourceEnum.TESTING);
						TestCase.assertNotNull(chs);
						GateTaskHelper.attachEquipmentToUnit(unit, chs, EqUnitRoleEnum.CARRIAGE);
					}
				} catch (BizViolation inBizViolation) {
					// A BizViolation inside the callback fails the test instead of being rethrown.
					failOnException("", inBizViolation);
				}
			}
		});
	}
	
    /**
     * One instance of each adaptor is shared by every direct-call test in the suite.
     */
    private static final IGateTaskAdaptor _planDismountedChassisIntoYard = new PlanDismountedChassisIntoYard();
    private static final IGateTaskAdaptor _placeDismountedChassisIntoYard = new PlaceDismountedChassisIntoYard();
}
