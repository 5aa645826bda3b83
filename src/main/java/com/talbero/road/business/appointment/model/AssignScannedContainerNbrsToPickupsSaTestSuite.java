/*
 * Tests AssignScannedContainerNbrsToPickups by building truck visits whose DM transactions ask for
 * containers in different ways: a container number already set, an assigned number, a booking
 * item, or a requested type, material, grade or condition. Each test works through separate
 * Hibernate sessions in a fixed order: clear units with its container ids, create yard units and
 * reference data, build the visit, its transactions and a TransactionAndVisitHolder carrying a
 * scan set key, then record a scan outside any session. A new session then runs execute on the
 * holder and asserts which container number each transaction holds, and a final call clears the
 * test's transactions and units. One numeric test key per test feeds the container ids, the
 * trucking company id, the truck licence, the scan set key and the record-scan message lookup.
 */
package com.talbero.road.business.appointment.model;

import com.talbero.argo.ArgoField;
import com.talbero.argo.ArgoRefField;
import com.talbero.argo.ContextHelper;
import com.talbero.argo.business.atoms.EquipMaterialEnum;
import com.talbero.argo.business.atoms.FreightKindEnum;
import com.talbero.argo.business.atoms.UnitCategoryEnum;
import com.talbero.argo.business.reference.EquipCondition;
import com.talbero.argo.business.reference.EquipGrade;
import com.talbero.argo.business.reference.EquipType;
import com.talbero.argo.business.reference.Equipment;
import com.talbero.argo.business.reference.LineOperator;
import com.talbero.framework.business.Roastery;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.util.BizViolation;
import com.talbero.framework.util.CarinaUtils;
import com.talbero.inventory.InventoryField;
import com.talbero.inventory.business.api.UnitFinder;
import com.talbero.inventory.business.units.EquipmentState;
import com.talbero.inventory.business.units.Unit;
import com.talbero.inventory.business.units.UnitEquipment;
import com.talbero.orders.OrdersField;
import com.talbero.orders.business.eqorders.EquipmentOrder;
import com.talbero.orders.business.eqorders.EquipmentOrderItem;
import com.talbero.road.business.adaptor.scan.AssignScannedContainerNbrsToPickups;
import com.talbero.road.business.api.RoadManager;
import com.talbero.road.business.atoms.TranSubTypeEnum;
import com.talbero.road.business.model.Gate;
import com.talbero.road.business.model.TruckTransaction;
import com.talbero.road.business.model.TruckVisitDetails;
import com.talbero.road.business.model.TruckingCompany;
import com.talbero.road.business.util.RoadBizUtil;
import com.talbero.road.business.workflow.TransactionAndVisitHolder;
import com.talbero.road.webservice.BaseGateWebservice2TestCase;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.log4j.Logger;

/**
 * Plugs into BaseGateWebservice2TestCase through its hooks: the gate to use, the message file
 * name, the prefix, and empty overrides for settings and appointment time slots.
 */
public class AssignScannedContainerNbrsToPickupsSaTestSuite extends BaseGateWebservice2TestCase {

	/**
	 * Passes the JUnit test name up to the base test case.
	 */
	public AssignScannedContainerNbrsToPickupsSaTestSuite(String name) {
		super(name);
	}

	/**
	 * Only delegates to the base class setUp; it adds no setup of its own.
	 */
	public void setup() throws Exception {
	    super.setUp();
	}

    /**
     * The empty body means this suite adds no configuration settings beyond what the base test
     * case provides.
     */
    @Override
    protected void configSettings() throws BizViolation {
    }
    
	/**
	 * Finds or creates the gate with GATE_ID through the roadManager bean and keeps it in _gate,
	 * which every test passes to createTv when it builds its truck visit.
	 */
	@Override
	public void createGate() throws BizViolation {
		LOGGER.info("Create Gate");
		RoadManager roadManager = (RoadManager) Roastery.getBean("roadManager");
		_gate = roadManager.findOrCreateGate(GATE_ID);
	}
	
	/**
	 * Both transactions already carry a container number and a matching assigned number. The test
	 * passes only if execute leaves each transaction with the number it already had.
	 */
	public void testAssignScannedContainerNbrsToPickUpCtrNbrsAlreadySet() throws Exception {
		// The same key value also becomes the trucking company id, the truck licence, the scan set
		// key and the key used for the record-scan message.
		Long testKey = 1701L;
		String testId = String.valueOf(testKey);
		String[] ctrIds = getCtrIds(testKey, 2);
		
      	// Units with these ids are removed in their own session first, so the createYardUnit calls
      	// below run against no earlier units with the same ids.
      	startHibernateWithUser(getUserContext());
		clearAllUnits(ctrIds);
		endHibernate();
		
    	startHibernateWithUser(getUserContext());    	
		// create container for pickup 1
		createYardUnit("testAssignScannedContainerNbrsToPickUpCtrNbrsAlreadySet", testKey, ctrIds[0], "2200", UnitCategoryEnum.STORAGE, FreightKindEnum.MTY);
		// create container for pickup 2
		createYardUnit("testAssignScannedContainerNbrsToPickUpCtrNbrsAlreadySet", testKey, ctrIds[1], "2200", UnitCategoryEnum.STORAGE, FreightKindEnum.MTY);		
		// Ending the session here keeps unit creation in a session separate from the one that
		// builds the truck visit and its transactions.
		endHibernate();
		
		startHibernateWithUser(getUserContext());
		// Create Trucking Company (existing or new)
		TruckingCompany trckCmp = TruckingCompany.findOrCreateTruckingCompany(testId);		
		// Create truck visit
		TruckVisitDetails tvdtls = createTv(trckCmp, _gate, testId);
		// Create DM with container number already set
		TruckTransaction tran1 = TruckTransaction.create(tvdtls, TranSubTypeEnum.DM, 1L);
		assertNotNull(tran1);
		tran1.setTranCtrNbrAssigned(ctrIds[0]);
		tran1.setTranCtrNbr(ctrIds[0]);
		
		TransactionAndVisitHolder tvTran = new TransactionAndVisitHolder(tvdtls, null);
		
		// Create DM with container number already set
		TruckTransaction tran2 = TruckTransaction.create(tvdtls, TranSubTypeEnum.DM, 2L);
		assertNotNull(tran2);
		tran2.setTranCtrNbrAssigned(ctrIds[1]);
		tran2.setTranCtrNbr(ctrIds[1]);
		
		tvTran = new TransactionAndVisitHolder(tvdtls, null);
		// The holder's scan set key is the test key, the same value from which the record-scan
		// message is fetched below.
		tvTran.setScanSetKey(testKey.longValue());
		endHibernate();
		
		// The scan is recorded after endHibernate and before the next startHibernateWithUser, so
		// it runs with no session of this test open.
		String recordScanXml = getMessageXml(testKey, "record-scan");
		//Record scan
		recordScan(recordScanXml);
		
		// tran1 and tran2 are the Java objects built in the earlier session; the assertions read
		// their container numbers as they stand after execute has run on the holder.
		startHibernateWithUser(getUserContext());
		try {
			new AssignScannedContainerNbrsToPickups().execute(tvTran);
			assertEquals(ctrIds[0], tran1.getTranCtrNbr());
			assertEquals(ctrIds[1], tran2.getTranCtrNbr());			
		} catch (Exception bizviolation) {
			// catch (Exception) does not catch assertion failures, which are Errors in JUnit, so a
			// wrong assignment still fails the test. An exception thrown by execute fails the test
			// with its stack trace.
			fail(CarinaUtils.getStackTrace(bizviolation));
		}
		endHibernate();
		
		// Clean up
		clearTransactionsAndUnits(testKey, ctrIds);
    }
	
	/**
	 * Each transaction gets only an assigned container number, freight kind and type, and no
	 * container number. The test expects execute to set each transaction's container number to its
	 * assigned one: ctrIds[0] for tran1, ctrIds[1] for tran2.
	 */
	public void testAssignScannedContainerNbrsToPickUpCtrNbrsRequested() throws Exception {
		Long testKey = 1702L;
		String testId = String.valueOf(testKey);
		String[] ctrIds = getCtrIds(testKey, 2);
		
      	startHibernateWithUser(getUserContext());
		clearAllUnits(ctrIds);
		endHibernate();

		
    	startHibernateWithUser(getUserContext());    	
		// create container for pickup 1
		createYardUnit("testAssignScannedContainerNbrsToPickUpCtrNbrsRequested", testKey, ctrIds[0], "2200", UnitCategoryEnum.STORAGE, FreightKindEnum.MTY);
		// create container for pickup 2
		createYardUnit("testAssignScannedContainerNbrsToPickUpCtrNbrsRequested", testKey, ctrIds[1], "2200", UnitCategoryEnum.STORAGE, FreightKindEnum.MTY);		
		endHibernate();
		
    	startHibernateWithUser(getUserContext());
		// Create Trucking Company (existing or new)
		TruckingCompany trckCmp = TruckingCompany.findOrCreateTruckingCompany(testId);		
		// Create truck visit
		TruckVisitDetails tvdtls = createTv(trckCmp, _gate, testId);
		// Create DM with assigned container number
		TruckTransaction tran1 = TruckTransaction.create(tvdtls, TranSubTypeEnum.DM, 1L);
		assertNotNull(tran1);
		// Only the assigned number is set; unlike the previous test, setTranCtrNbr is not called,
		// so execute has to supply it.
		tran1.setTranCtrNbrAssigned(ctrIds[0]);
		tran1.setTranCtrFreightKind(FreightKindEnum.MTY);
		tran1.setTranCtrTypeId("2200");
		
		TransactionAndVisitHolder tvTran = new TransactionAndVisitHolder(tvdtls, null);
		
		// Create DM with assigned container number
		TruckTransaction tran2 = TruckTransaction.create(tvdtls, TranSubTypeEnum.DM, 2L);
		assertNotNull(tran2);
		tran2.setTranCtrNbrAssigned(ctrIds[1]);
		tran2.setTranCtrFreightKind(FreightKindEnum.MTY);
		tran2.setTranCtrTypeId("2200");
		
		tvTran = new TransactionAndVisitHolder(tvdtls, null);
		tvTran.setScanSetKey(testKey.longValue());
		
		endHibernate();
		String recordScanXml = getMessageXml(testKey, "record-scan");
		//Record scan
		recordScan(recordScanXml);
		
    	startHibernateWithUser(getUserContext());
		try {
			new AssignScannedContainerNbrsToPickups().execute(tvTran);
			assertEquals(ctrIds[0], tran1.getTranCtrNbr());
			assertEquals(ctrIds[1], tran2.getTranCtrNbr());			
		} catch (Exception bizviolation) {
			fail(CarinaUtils.getStackTrace(bizviolation));
		}
		endHibernate();
		
		// Clean up
		clearTransactionsAndUnits(testKey, ctrIds);
    }

	/**
	 * Two bookings of different types decide the match. ctrIds[0] is a 2200 unit and ctrIds[1] is
	 * a 4200 unit. tran1 names type 4200 but points at the 2200 item, and tran2 names 2200 but
	 * points at the 4200 item. The expected result, tran1 with ctrIds[0] and tran2 with ctrIds[1],
	 * shows the order item's type winning over the transaction's own type id.
	 */
	public void testAssignScannedContainerNbrsToPickUpByOrderItem() throws Exception {
		Long testKey = 1703L;
		// A separate key for the second booking keeps it apart from the first, so the two order
		// items can carry different equipment types.
		Long anotherTestkey = 17031L;
		String testId = String.valueOf(testKey);
		String[] ctrIds = getCtrIds(testKey, 2);
		
      	startHibernateWithUser(getUserContext());
		clearAllUnits(ctrIds);
		endHibernate();
		
    	startHibernateWithUser(getUserContext());
    	// Both equipment types are created before the bookings that reference them.
    	EquipType.findOrCreateEquipType("2200");
    	EquipType.findOrCreateEquipType("4200");

		EquipmentOrderItem orderItem1 = createBookingForEquipmentType(testKey, "2200");
    	EquipmentOrderItem orderItem2 = createBookingForEquipmentType(anotherTestkey, "4200");
		
		assertNotNull(orderItem1);
		assertNotNull(orderItem2);
		// Keep the gkeys to hydrate the order items in the next session
		Long orderItem1Gkey = orderItem1.getEqboiGkey();
		Long orderItem2Gkey = orderItem2.getEqboiGkey();
		
		// create container for pickup 1
		createYardUnit("testAssignScannedContainerNbrsToPickUpByOrderItem", testKey, ctrIds[0], "2200", UnitCategoryEnum.STORAGE, FreightKindEnum.MTY);
		// create container for pickup 2
		createYardUnit("testAssignScannedContainerNbrsToPickUpByOrderItem", testKey, ctrIds[1], "4200", UnitCategoryEnum.STORAGE, FreightKindEnum.MTY);
		endHibernate();
		
    	startHibernateWithUser(getUserContext());
		// Create Trucking Company (existing or new)
		TruckingCompany trckCmp = TruckingCompany.findOrCreateTruckingCompany(testId);		
		// Create truck visit
		TruckVisitDetails tvdtls = createTv(trckCmp, _gate, testId);
		
		// The order items are loaded again by gkey in this new session instead of reusing the
		// objects from the session that created them.
		orderItem1 = EquipmentOrderItem.hydrate(orderItem1Gkey);
		orderItem2 = EquipmentOrderItem.hydrate(orderItem2Gkey);
		// setTranEqo takes an EquipmentOrder, so each item's order is resolved to one before being
		// set on the transaction.
		EquipmentOrder order1 = EquipmentOrder.resolveEqoFromEqbo(orderItem1.getEqboiOrder());
		EquipmentOrder order2 = EquipmentOrder.resolveEqoFromEqbo(orderItem2.getEqboiOrder());
				
		// Create DM for order item 1
		TruckTransaction tran1 = TruckTransaction.create(tvdtls, TranSubTypeEnum.DM, 1L);
		assertNotNull(tran1);
		tran1.setTranCtrFreightKind(FreightKindEnum.MTY);
		// This type id deliberately disagrees with orderItem1, which is a 2200 item, so the
		// assertion below shows which one execute follows.
		tran1.setTranCtrTypeId("4200");

		tran1.setTranEqo(order1);
		tran1.setTranEqoItem(orderItem1);		
		
		// Create DM for order item 2
		TruckTransaction tran2 = TruckTransaction.create(tvdtls, TranSubTypeEnum.DM, 2L);
		assertNotNull(tran2);
		tran2.setTranCtrFreightKind(FreightKindEnum.MTY);
		tran2.setTranCtrTypeId("2200");
		
		tran2.setTranEqo(order2);
		tran2.setTranEqoItem(orderItem2);
		
		TransactionAndVisitHolder tvTran = new TransactionAndVisitHolder(tvdtls, null);
		tvTran.setScanSetKey(testKey.longValue());
		
		endHibernate();
		String recordScanXml = getMessageXml(testKey, "record-scan");
		//Record scan
		recordScan(recordScanXml);
		
    	startHibernateWithUser(getUserContext());
		try {
			new AssignScannedContainerNbrsToPickups().execute(tvTran);

			assertEquals(ctrIds[0], tran1.getTranCtrNbr());
			assertEquals(ctrIds[1], tran2.getTranCtrNbr());			
		} catch (Exception bizviolation) {
			fail(CarinaUtils.getStackTrace(bizviolation));
		}
		endHibernate();
		
		// Clean up
		clearTransactionsAndUnits(testKey, ctrIds);
    }
	
	
	/**
	 * One 2200 booking item is shared by three transactions, none of which sets a type id. The
	 * yard holds two 2200 units and one 4200 unit. The expected result is that tran1 and tran2
	 * each get one of the two 2200 containers, in either order, and tran3 is left with the 4200
	 * container.
	 */
	public void testAssignScannedContainerNbrsTwoConformsToOrderItemAndOneDoesNotConform() throws Exception {
		Long testKey = 1704L;
		String testId = String.valueOf(testKey);
		// Three ids are requested here, one per pickup, instead of the two used by the other
		// tests.
		String[] ctrIds = getCtrIds(testKey, 3);
		
      	startHibernateWithUser(getUserContext());
		clearAllUnits(ctrIds);
		endHibernate();
		
    	startHibernateWithUser(getUserContext());
    	EquipType.findOrCreateEquipType("2200");
		EquipmentOrderItem orderItem1 = createBookingForEquipmentType(testKey, "2200");
		assertNotNull(orderItem1);
		Long orderItem1Gkey = orderItem1.getEqboiGkey();
		
		// create container for pickup 1
		createYardUnit("testAssignScannedContainerNbrsToPickUpByOrderItem", testKey, ctrIds[0], "2200", UnitCategoryEnum.STORAGE, FreightKindEnum.MTY);
		// create container for pickup 2
		createYardUnit("testAssignScannedContainerNbrsToPickUpByOrderItem", testKey, ctrIds[1], "4200", UnitCategoryEnum.STORAGE, FreightKindEnum.MTY);
		//Create container for pickup3
		createYardUnit("testAssignScannedContainerNbrsToPickUpByOrderItem", testKey, ctrIds[2], "2200", UnitCategoryEnum.STORAGE, FreightKindEnum.MTY);
		endHibernate();
		
    	startHibernateWithUser(getUserContext());
		// Create Trucking Company (existing or new)
		TruckingCompany trckCmp = TruckingCompany.findOrCreateTruckingCompany(testId);		
		// Create truck visit
		TruckVisitDetails tvdtls = createTv(trckCmp, _gate, testId);
		
		orderItem1 = EquipmentOrderItem.hydrate(orderItem1Gkey);
		EquipmentOrder order1 = EquipmentOrder.resolveEqoFromEqbo(orderItem1.getEqboiOrder());
				
		// Create DM for the order item
		TruckTransaction tran1 = TruckTransaction.create(tvdtls, TranSubTypeEnum.DM, 1L);
		assertNotNull(tran1);
		tran1.setTranCtrFreightKind(FreightKindEnum.MTY);

		tran1.setTranEqo(order1);
		tran1.setTranEqoItem(orderItem1);		
		
		// Create DM for the order item
		TruckTransaction tran2 = TruckTransaction.create(tvdtls, TranSubTypeEnum.DM, 2L);
		assertNotNull(tran2);
		tran2.setTranCtrFreightKind(FreightKindEnum.MTY);
		
		tran2.setTranEqo(order1);
		tran2.setTranEqoItem(orderItem1);
		
		TruckTransaction tran3 = TruckTransaction.create(tvdtls, TranSubTypeEnum.DM, 3L);
		assertNotNull(tran3);
		tran3.setTranCtrFreightKind(FreightKindEnum.MTY);
		
		tran3.setTranEqo(order1);
		tran3.setTranEqoItem(orderItem1);
		
		TransactionAndVisitHolder tvTran = new TransactionAndVisitHolder(tvdtls, null);
		tvTran.setScanSetKey(testKey.longValue());
		
		endHibernate();
		String recordScanXml = getMessageXml(testKey, "record-scan");
		//Record scan
		recordScan(recordScanXml);
		
    	startHibernateWithUser(getUserContext());
		try {
			new AssignScannedContainerNbrsToPickups().execute(tvTran);			
			// Arrays.asList returns a fixed-size list whose remove throws
			// UnsupportedOperationException, so it is copied into an ArrayList first.
			List ctrList = new ArrayList(Arrays.asList(ctrIds));
			// remove(Object) drops the 4200 container id, leaving ctrIds[0] and ctrIds[2], the two
			// containers that match the item's type.
			ctrList.remove(ctrIds[1]);
			assertTrue(ctrList.contains(tran1.getTranCtrNbr()));
			assertTrue(ctrList.contains(tran2.getTranCtrNbr()));
			// The third pickup still receives the 4200 container, the only one left even though it
			// does not match the shared item's type.
			assertEquals(ctrIds[1], tran3.getTranCtrNbr());
		} catch (Exception bizviolation) {
			fail(CarinaUtils.getStackTrace(bizviolation));
		}
		endHibernate();
		
		// Clean up
		clearTransactionsAndUnits(testKey, ctrIds);
    }
	
   /**
    * One booking holds two items of type 2200. Item 1 asks for STEEL; item 2 asks for ALUMINUM and
    * the test's grade. Only ctrIds[1] is given ALUMINUM and that grade. The assertion accepts both
    * pairings, so it checks only that the two transactions end up with different containers from
    * this pair.
    */
   public void  testAssignScannedContainerNbrsWithSameOrderItemWithDifferentMaterialAndGrade() throws Exception {
	   Long testKey = 1705L;
	   String testId = String.valueOf(testKey);
	   String[] ctrIds = getCtrIds(testKey, 2);
	   
	   startHibernateWithUser(getUserContext());
	   clearAllUnits(ctrIds);
	   endHibernate();
	   
	   startHibernateWithUser(getUserContext());
	   EquipType equipType = EquipType.findOrCreateEquipType("2200");
	   
	   
	   // createBooking gets the order for the test key and a line operator found or created by id.
	   EquipmentOrder order1= createBooking(testKey, LineOperator.findOrCreateLineOperator("MOL"));
	   EquipmentOrderItem orderItem1 = EquipmentOrderItem.findEqoItemBySequenceNbr(order1, 1L);
	   // The item is looked up by sequence number first and created only when missing, so a rerun
	   // with the same key reuses the existing item.
	   if (orderItem1 == null) {
		   // The last argument, sequence number 1, matches the lookup above, so the next run finds
		   // this item.
		   orderItem1 = EquipmentOrderItem.createOrderItem(order1, 1000L, equipType, 1L);
	   }
	   assertNotNull(orderItem1);
	   
	   orderItem1.setFieldValue(OrdersField.EQOI_EQ_MATERIAL, EquipMaterialEnum.STEEL);
	   Long orderItem1Gkey = orderItem1.getEqboiGkey();
	   
	   EquipGrade grade = EquipGrade.findOrCreateEquipGrade(testId);
	   
	   EquipmentOrderItem orderItem2 = EquipmentOrderItem.findEqoItemBySequenceNbr(order1, 2L);
	   if (orderItem2 == null) {
		   orderItem2 = EquipmentOrderItem.createOrderItem(order1, 1000L, equipType, 2L);
	   }
	   // The grade is stored on the item by its gkey, not as the EquipGrade object.
	   orderItem2.setFieldValue(OrdersField.EQOI_EQ_GRADE, grade.getEqgrdGkey());
	   orderItem2.setFieldValue(OrdersField.EQOI_EQ_MATERIAL, EquipMaterialEnum.ALUMINUM);
	   HibernateApi.getInstance().saveOrUpdate(orderItem2);
				
	   // create container for pickup 1
	   createYardUnit("testAssignScannedContainerNbrsWithSameOrderItemWithDifferentMaterialAndGrade", testKey, ctrIds[0], "2200", UnitCategoryEnum.STORAGE, FreightKindEnum.MTY);
	   // create container for pickup 2
	   createYardUnit("testAssignScannedContainerNbrsWithSameOrderItemWithDifferentMaterialAndGrade", testKey, ctrIds[1], "2200", UnitCategoryEnum.STORAGE, FreightKindEnum.MTY);

	   // The unit finder returns the active unit for this equipment in the thread's complex. Its
	   // material and grade are then changed so that this container matches item 2.
	   Unit unit = uf.findActiveUnit(ContextHelper.getThreadComplex(), Equipment.findEquipment(ctrIds[1]));
	   assertNotNull(unit);
	   UnitEquipment ue = unit.getUnitPrimaryUe();
	   Equipment eq = ue.getUeEquipment();
	   eq.setFieldValue(ArgoRefField.EQ_MATERIAL, EquipMaterialEnum.ALUMINUM);
	   HibernateApi.getInstance().saveOrUpdate(eq);
	   EquipmentState eqState = ue.getUeEquipmentState();
	   // The grade is set on the unit equipment's EquipmentState, not on the Equipment, which
	   // holds the material.
	   eqState.updateGradeID(grade);
	   HibernateApi.getInstance().saveOrUpdate(eqState);
	   endHibernate();
	   
	   
	   startHibernateWithUser(getUserContext());
	   // Create Trucking Company (existing or new)
	   TruckingCompany trckCmp = TruckingCompany.findOrCreateTruckingCompany(testId);		
	   // Create truck visit
	   TruckVisitDetails tvdtls = createTv(trckCmp, _gate, testId);
	   
	   // orderItem1 is loaded again by gkey, and its order is resolved in this session for
	   // setTranEqo.
	   orderItem1 = EquipmentOrderItem.hydrate(orderItem1Gkey);
	   order1 = EquipmentOrder.resolveEqoFromEqbo(orderItem1.getEqboiOrder());
	   
	   // Create DM for order item 1
	   TruckTransaction tran1 = TruckTransaction.create(tvdtls, TranSubTypeEnum.DM, 1L);
	   assertNotNull(tran1);
	   tran1.setTranCtrFreightKind(FreightKindEnum.MTY);
	   
	   tran1.setTranEqo(order1);
	   tran1.setTranEqoItem(orderItem1);		
	   
	   // Create DM for order item 2
	   TruckTransaction tran2 = TruckTransaction.create(tvdtls, TranSubTypeEnum.DM, 2L);
	   assertNotNull(tran2);
	   tran2.setTranCtrFreightKind(FreightKindEnum.MTY);
	   
	   tran2.setTranEqo(order1);
	   tran2.setTranEqoItem(orderItem2);
	   
	   TransactionAndVisitHolder tvTran = new TransactionAndVisitHolder(tvdtls, null);
	   tvTran.setScanSetKey(testKey.longValue());
	   
	   endHibernate();
	   String recordScanXml = getMessageXml(testKey, "record-scan");
	   //Record scan
	   recordScan(recordScanXml);
	   
	   startHibernateWithUser(getUserContext());
	   try {
		   new AssignScannedContainerNbrsToPickups().execute(tvTran);
		   
		   // Whichever container tran1 received decides the branch. tran2 must then have the other
		   // one.
		   if (tran1.getTranCtrNbr().equals(ctrIds[0])) {
			   assertEquals(ctrIds[0], tran1.getTranCtrNbr());
			   assertEquals(ctrIds[1], tran2.getTranCtrNbr());
		   }
		   else {
			   assertEquals(ctrIds[0], tran2.getTranCtrNbr());
			   assertEquals(ctrIds[1], tran1.getTranCtrNbr());
		   }
	   } catch (Exception bizviolation) {
		   fail(CarinaUtils.getStackTrace(bizviolation));
	   }
	   endHibernate();
	   
	   // Clean up
	   clearTransactionsAndUnits(testKey, ctrIds);   
	   
   }
   
   /**
    * Both transactions ask only for a freight kind and a type. Units are 2200 for ctrIds[0] and
    * 4200 for ctrIds[1]. tran1 asks for 4200 and tran2 for 2200, so the expected result is the
    * swapped pairing: ctrIds[1] for tran1 and ctrIds[0] for tran2.
    */
   public void testAssignScannedContainerNbrsScoreByEquipType() throws Exception {
	   Long testKey = 1706L;
	   String testId = String.valueOf(testKey);
	   String[] ctrIds = getCtrIds(testKey, 2);
	   
       startHibernateWithUser(getUserContext());
	   clearAllUnits(ctrIds);
	   endHibernate();

       startHibernateWithUser(getUserContext());
       EquipType.findOrCreateEquipType("2200");
       EquipType.findOrCreateEquipType("4200");

	   createYardUnit("testAssignScannedContainerNbrsScoreByEquipType", testKey, ctrIds[0], "2200", UnitCategoryEnum.STORAGE, FreightKindEnum.MTY);
	   createYardUnit("testAssignScannedContainerNbrsScoreByEquipType", testKey, ctrIds[1], "4200", UnitCategoryEnum.STORAGE, FreightKindEnum.MTY);
	   endHibernate();
	   
	   startHibernateWithUser(getUserContext());
	   // Create Trucking Company (existing or new)
	   TruckingCompany trckCmp = TruckingCompany.findOrCreateTruckingCompany(testId);		
	   // Create truck visit
	   TruckVisitDetails tvdtls = createTv(trckCmp, _gate, testId);
	   // Create DM with requested equipment type
	   TruckTransaction tran1 = TruckTransaction.create(tvdtls, TranSubTypeEnum.DM, 1L);
	   assertNotNull(tran1);
	   tran1.setTranCtrFreightKind(FreightKindEnum.MTY);
	   tran1.setTranCtrTypeId("4200");

	   // Create DM with requested equipment type
	   TruckTransaction tran2 = TruckTransaction.create(tvdtls, TranSubTypeEnum.DM, 2L);
	   assertNotNull(tran2);
	   tran2.setTranCtrFreightKind(FreightKindEnum.MTY);
	   tran2.setTranCtrTypeId("2200");

	   TransactionAndVisitHolder tvTran = new TransactionAndVisitHolder(tvdtls, null);
	   tvTran.setScanSetKey(testKey.longValue());

	   endHibernate();
	   String recordScanXml = getMessageXml(testKey, "record-scan");
	   //Record scan
	   recordScan(recordScanXml);

	   startHibernateWithUser(getUserContext());
	   try {
		   new AssignScannedContainerNbrsToPickups().execute(tvTran);
		   assertEquals(ctrIds[1], tran1.getTranCtrNbr());
		   assertEquals(ctrIds[0], tran2.getTranCtrNbr());			
	   } catch (Exception bizviolation) {
		   fail(CarinaUtils.getStackTrace(bizviolation));
	   }
	   endHibernate();

	   // Clean up
	   clearTransactionsAndUnits(testKey, ctrIds);
   }
   /**
    * Both units are type 2200, so only material separates them: ctrIds[0] is ALUMINUM and
    * ctrIds[1] is STEEL. tran1 asks for STEEL and tran2 for ALUMINUM. The expected result is
    * ctrIds[1] for tran1 and ctrIds[0] for tran2.
    */
   public void testAssignScannedContainerNbrsScoreByEquipTypeAndMaterial() throws Exception {
	   Long testKey = 1707L;
	   String testId = String.valueOf(testKey);
	   String[] ctrIds = getCtrIds(testKey, 2);
	   
       startHibernateWithUser(getUserContext());
	   clearAllUnits(ctrIds);
	   endHibernate();

	   startHibernateWithUser(getUserContext());
	   EquipType.findOrCreateEquipType("2200");

	   createYardUnit("testAssignScannedContainerNbrsScoreByEquipTypeAndMaterial", testKey, ctrIds[0], "2200", UnitCategoryEnum.STORAGE, FreightKindEnum.MTY);
	   createYardUnit("testAssignScannedContainerNbrsScoreByEquipTypeAndMaterial", testKey, ctrIds[1], "2200", UnitCategoryEnum.STORAGE, FreightKindEnum.MTY);
	   
	   // Material is a field of the Equipment reached through the unit's primary unit equipment,
	   // so that Equipment object is what gets changed and saved.
	   Unit unit1 = uf.findActiveUnit(ContextHelper.getThreadComplex(), Equipment.findEquipment(ctrIds[0]));
	   assertNotNull(unit1);
	   UnitEquipment ue1 = unit1.getUnitPrimaryUe();
	   Equipment eq1 = ue1.getUeEquipment();
	   eq1.setFieldValue(ArgoRefField.EQ_MATERIAL, EquipMaterialEnum.ALUMINUM);
	   HibernateApi.getInstance().saveOrUpdate(eq1);
	   
	   Unit unit2 = uf.findActiveUnit(ContextHelper.getThreadComplex(), Equipment.findEquipment(ctrIds[1]));
	   assertNotNull(unit2);
	   UnitEquipment ue2 = unit2.getUnitPrimaryUe();
	   Equipment eq2 = ue2.getUeEquipment();
	   eq2.setFieldValue(ArgoRefField.EQ_MATERIAL, EquipMaterialEnum.STEEL);
	   HibernateApi.getInstance().saveOrUpdate(eq2);
	   
	   endHibernate();
	   
	   startHibernateWithUser(getUserContext());
	   // Create Trucking Company (existing or new)
	   TruckingCompany trckCmp = TruckingCompany.findOrCreateTruckingCompany(testId);		
	   // Create truck visit
	   TruckVisitDetails tvdtls = createTv(trckCmp, _gate, testId);
	   // Create DM with requested equipment type and material
	   TruckTransaction tran1 = TruckTransaction.create(tvdtls, TranSubTypeEnum.DM, 1L);
	   assertNotNull(tran1);
	   tran1.setTranCtrFreightKind(FreightKindEnum.MTY);
	   tran1.setTranCtrTypeId("2200");
	   tran1.setTranMaterial(EquipMaterialEnum.STEEL);

	   // Create DM with requested equipment type and material
	   TruckTransaction tran2 = TruckTransaction.create(tvdtls, TranSubTypeEnum.DM, 2L);
	   assertNotNull(tran2);
	   tran2.setTranCtrFreightKind(FreightKindEnum.MTY);
	   tran2.setTranCtrTypeId("2200");
	   tran2.setTranMaterial(EquipMaterialEnum.ALUMINUM);

	   TransactionAndVisitHolder tvTran = new TransactionAndVisitHolder(tvdtls, null);
	   tvTran.setScanSetKey(testKey.longValue());

	   endHibernate();
	   String recordScanXml = getMessageXml(testKey, "record-scan");
	   //Record scan
	   recordScan(recordScanXml);

	   startHibernateWithUser(getUserContext());
	   try {
		   new AssignScannedContainerNbrsToPickups().execute(tvTran);
		   assertEquals(ctrIds[1], tran1.getTranCtrNbr());
		   assertEquals(ctrIds[0], tran2.getTranCtrNbr());			
	   } catch (Exception bizviolation) {
		   fail(CarinaUtils.getStackTrace(bizviolation));
	   }
	   endHibernate();

	   // Clean up
	   clearTransactionsAndUnits(testKey, ctrIds);
   }
   /**
    * Both units are 2200 and ALUMINUM, so only their grades differ. tran1 asks for the grade of
    * ctrIds[0] and tran2 for that of ctrIds[1]. As in the material-and-grade test, the assertion
    * accepts either pairing as long as the two containers are split between the transactions.
    */
   public void testAssignScannedContainerNbrsScoreByGrade() throws Exception {
	   Long testKey = 1708L;
	   String testId = String.valueOf(testKey);
	   String[] ctrIds = getCtrIds(testKey, 2);
	   
	   startHibernateWithUser(getUserContext());
	   clearAllUnits(ctrIds);
	   endHibernate();
	   
	   startHibernateWithUser(getUserContext());
	   EquipType.findOrCreateEquipType("2200");
	   
	   createYardUnit("testAssignScannedContainerNbrsScoreByGrade", testKey, ctrIds[0], "2200", UnitCategoryEnum.STORAGE, FreightKindEnum.MTY);
	   createYardUnit("testAssignScannedContainerNbrsScoreByGrade", testKey, ctrIds[1], "2200", UnitCategoryEnum.STORAGE, FreightKindEnum.MTY);
	   EquipGrade grade = EquipGrade.findOrCreateEquipGrade(testId);
	   // Adding the char '1' to the string id gives a second, distinct grade id. For key 1708 the
	   // ids are "1708" and "17081".
	   EquipGrade grade1 = EquipGrade.findOrCreateEquipGrade(testId + '1');

	   //Setup for ctr with grade
	   Unit unit1 = uf.findActiveUnit(ContextHelper.getThreadComplex(), Equipment.findEquipment(ctrIds[0]));
	   assertNotNull(unit1);
	   UnitEquipment ue1 = unit1.getUnitPrimaryUe();
	   Equipment eq1 = ue1.getUeEquipment();
	   eq1.setFieldValue(ArgoRefField.EQ_MATERIAL, EquipMaterialEnum.ALUMINUM);
	   EquipmentState eqState1 = ue1.getUeEquipmentState();
	   eqState1.updateGradeID(grade);
	   // The grade is held on the EquipmentState, so that object is saved as well as the Equipment
	   // carrying the material.
	   HibernateApi.getInstance().saveOrUpdate(eqState1);
	   HibernateApi.getInstance().saveOrUpdate(eq1);
	   
	   //Setup for ctr with different grade
	   Unit unit2 = uf.findActiveUnit(ContextHelper.getThreadComplex(), Equipment.findEquipment(ctrIds[1]));
	   assertNotNull(unit2);
	   UnitEquipment ue2 = unit2.getUnitPrimaryUe();
	   Equipment eq2 = ue2.getUeEquipment();
	   eq2.setFieldValue(ArgoRefField.EQ_MATERIAL, EquipMaterialEnum.ALUMINUM);	
	   EquipmentState eqState2 = ue2.getUeEquipmentState();
	   eqState2.updateGradeID(grade1);
	   HibernateApi.getInstance().saveOrUpdate(eqState2);
	   
	   endHibernate();
	   
	   startHibernateWithUser(getUserContext());
	   // Create Trucking Company (existing or new)
	   TruckingCompany trckCmp = TruckingCompany.findOrCreateTruckingCompany(testId);		
	   // Create truck visit
	   TruckVisitDetails tvdtls = createTv(trckCmp, _gate, testId);
	   // Create DM with requested grade
	   TruckTransaction tran1 = TruckTransaction.create(tvdtls, TranSubTypeEnum.DM, 1L);
	   assertNotNull(tran1);
	   tran1.setTranCtrFreightKind(FreightKindEnum.MTY);
	   tran1.setTranCtrTypeId("2200");
	   tran1.setTranMaterial(EquipMaterialEnum.ALUMINUM);
	   tran1.setTranEqGrade(grade);
	   
	   // Create DM with requested grade
	   TruckTransaction tran2 = TruckTransaction.create(tvdtls, TranSubTypeEnum.DM, 2L);
	   assertNotNull(tran2);
	   tran2.setTranCtrFreightKind(FreightKindEnum.MTY);
	   tran2.setTranCtrTypeId("2200");
	   tran2.setTranMaterial(EquipMaterialEnum.ALUMINUM);
	   tran2.setTranEqGrade(grade1);
	   
	   TransactionAndVisitHolder tvTran = new TransactionAndVisitHolder(tvdtls, null);
	   tvTran.setScanSetKey(testKey.longValue());
	   
	   endHibernate();
	   String recordScanXml = getMessageXml(testKey, "record-scan");
	   //Record scan
	   recordScan(recordScanXml);
	   
	   startHibernateWithUser(getUserContext());
	   try {
		   new AssignScannedContainerNbrsToPickups().execute(tvTran);
		   if (tran1.getTranCtrNbr().equals(ctrIds[0])) {
			   assertEquals(ctrIds[0], tran1.getTranCtrNbr());
			   assertEquals(ctrIds[1], tran2.getTranCtrNbr());
		   }
		   else {
			   assertEquals(ctrIds[0], tran2.getTranCtrNbr());
			   assertEquals(ctrIds[1], tran1.getTranCtrNbr());
		   }
	   } catch (Exception bizviolation) {
		   fail(CarinaUtils.getStackTrace(bizviolation));
	   }
	   endHibernate();
	   
	   // Clean up
	   clearTransactionsAndUnits(testKey, ctrIds);
   }
   
   /**
    * Type, material and grade are the same for both units, so only the condition on each unit
    * equipment separates them. tran1 asks for condition1, held by ctrIds[0], and tran2 for
    * condition2, held by ctrIds[1]. Unlike the grade test, the assertion requires that exact
    * pairing.
    */
   public void testAssignScannedContainerNbrsScoreByCondition() throws Exception {
	   Long testKey = 1709L;
	   String testId = String.valueOf(testKey);
	   String[] ctrIds = getCtrIds(testKey, 2);
	   
	   startHibernateWithUser(getUserContext());
	   clearAllUnits(ctrIds);
	   endHibernate();
	   
	   startHibernateWithUser(getUserContext());
	   EquipType.findOrCreateEquipType("2200");
	   
	   createYardUnit("testAssignScannedContainerNbrsScoreByCondition", testKey, ctrIds[0], "2200", UnitCategoryEnum.STORAGE, FreightKindEnum.MTY);
	   createYardUnit("testAssignScannedContainerNbrsScoreByCondition", testKey, ctrIds[1], "2200", UnitCategoryEnum.STORAGE, FreightKindEnum.MTY);
	   EquipGrade grade = EquipGrade.findOrCreateEquipGrade(testId);
	   // As with grades, the second condition id is the test id with '1' appended, for example
	   // "1709" and "17091".
	   EquipCondition condition1 = EquipCondition.findOrCreateEquipCondition(testId);
	   EquipCondition condition2 = EquipCondition.findOrCreateEquipCondition(testId + '1');

	   //Setup for ctr with condition
	   Unit unit1 = uf.findActiveUnit(ContextHelper.getThreadComplex(), Equipment.findEquipment(ctrIds[0]));
	   assertNotNull(unit1);
	   UnitEquipment ue1 = unit1.getUnitPrimaryUe();
	   // The condition is a field of the UnitEquipment itself, which is why ue1 is saved below
	   // along with its state and equipment.
	   ue1.setFieldValue(InventoryField.UE_CONDITION_I_D, condition1);
	   Equipment eq1 = ue1.getUeEquipment();
	   eq1.setFieldValue(ArgoRefField.EQ_MATERIAL, EquipMaterialEnum.ALUMINUM);
	   EquipmentState eqState1 = ue1.getUeEquipmentState();
	   eqState1.updateGradeID(grade);
	   HibernateApi.getInstance().saveOrUpdate(ue1);
	   HibernateApi.getInstance().saveOrUpdate(eqState1);
	   HibernateApi.getInstance().saveOrUpdate(eq1);
	   
	   //Setup for ctr with different condition
	   Unit unit2 = uf.findActiveUnit(ContextHelper.getThreadComplex(), Equipment.findEquipment(ctrIds[1]));
	   assertNotNull(unit2);
	   UnitEquipment ue2 = unit2.getUnitPrimaryUe();
	   ue2.setFieldValue(InventoryField.UE_CONDITION_I_D, condition2);
	   Equipment eq2 = ue2.getUeEquipment();
	   eq2.setFieldValue(ArgoRefField.EQ_MATERIAL, EquipMaterialEnum.ALUMINUM);	
	   EquipmentState eqState2 = ue2.getUeEquipmentState();
	   eqState2.updateGradeID(grade);
	   HibernateApi.getInstance().saveOrUpdate(ue2);
	   HibernateApi.getInstance().saveOrUpdate(eqState2);
	   HibernateApi.getInstance().saveOrUpdate(eq2);
	   
	   endHibernate();
	   
	   startHibernateWithUser(getUserContext());
	   // Create Trucking Company (existing or new)
	   TruckingCompany trckCmp = TruckingCompany.findOrCreateTruckingCompany(testId);		
	   // Create truck visit
	   TruckVisitDetails tvdtls = createTv(trckCmp, _gate, testId);
	   // Create DM with requested condition
	   TruckTransaction tran1 = TruckTransaction.create(tvdtls, TranSubTypeEnum.DM, 1L);
	   assertNotNull(tran1);
	   tran1.setTranCtrFreightKind(FreightKindEnum.MTY);
	   tran1.setTranCtrTypeId("2200");
	   tran1.setTranMaterial(EquipMaterialEnum.ALUMINUM);
	   tran1.setTranEqGrade(grade);
	   tran1.setTranCtrCondition(condition1);
	   
	   // Create DM with requested condition
	   TruckTransaction tran2 = TruckTransaction.create(tvdtls, TranSubTypeEnum.DM, 2L);
	   assertNotNull(tran2);
	   tran2.setTranCtrFreightKind(FreightKindEnum.MTY);
	   tran2.setTranCtrTypeId("2200");
	   tran2.setTranMaterial(EquipMaterialEnum.ALUMINUM);
	   tran2.setTranEqGrade(grade);
	   tran2.setTranCtrCondition(condition2);
	   
	   TransactionAndVisitHolder tvTran = new TransactionAndVisitHolder(tvdtls, null);
	   tvTran.setScanSetKey(testKey.longValue());
	   
	   endHibernate();
	   String recordScanXml = getMessageXml(testKey, "record-scan");
	   //Record scan
	   recordScan(recordScanXml);
	   
	   startHibernateWithUser(getUserContext());
	   try {
		   new AssignScannedContainerNbrsToPickups().execute(tvTran);
		   // Only the requested condition tells the two pickups apart here, so these assertions
		   // show that execute weighs condition when matching.
		   assertEquals(ctrIds[0], tran1.getTranCtrNbr());
		   assertEquals(ctrIds[1], tran2.getTranCtrNbr());
	   } catch (Exception bizviolation) {
		   fail(CarinaUtils.getStackTrace(bizviolation));
	   }
	   endHibernate();
	   
	   // Clean up
	   clearTransactionsAndUnits(testKey, ctrIds);
   }
	
	/**
	 * Builds the truck visit for a gate and trucking company, uses the licence number as the truck
	 * id as well, sets the carrier visit's CV_A_T_A field to RoadBizUtil.getDate(), and saves the
	 * visit. Callers must already have a Hibernate session open, since the save uses HibernateApi
	 * directly.
	 */
	protected TruckVisitDetails createTv(TruckingCompany inTrkc, Gate inGate, final String inTruckLicenseNbr) {
		LOGGER.info("Create Truck Visit");
		TruckVisitDetails tv = TruckVisitDetails.create(inGate, inTrkc, inTruckLicenseNbr);
		tv.setTvdtlsTruckId(inTruckLicenseNbr);
		tv.getCvdCv().setFieldValue(ArgoField.CV_A_T_A, RoadBizUtil.getDate());
		HibernateApi.getInstance().save(tv);
		return tv;
	}
	
	/**
	 * These tests need no appointment time slots, so this stub keeps the base class version from being invoked.
	 */
	@Override
	protected void createAppointmentTimeSlots(){
		
	}
	
	/**
	 * The base class gets null here, not an empty list of stage ids.
	 */
	@Override
	protected List<String> getExpectedStageIds() {
		return null;
	}
	
	/**
	 * Returns PREFIX ("ASC") to the base test case through this hook.
	 */
	@Override
	protected String getPrefix() {
		return PREFIX;
	}
	
	/**
	 * Names the message file the base test case works with. The record-scan messages fetched by
	 * getMessageXml come through this base machinery.
	 */
	@Override
	protected String getApiMessagesFilename() {
		return API_MESSAGES;
	}
	
	/**
	 * Unit finder
	 */
	private final UnitFinder uf = (UnitFinder) Roastery.getBean("unitFinder");
	/**
	 * Used by createGate and createTv to log the steps that build the gate and each truck visit.
	 */
	private static final Logger LOGGER = Logger.getLogger(AssignScannedContainerNbrsToPickupsSaTestSuite.class);
	/**
	 * Gate id that createGate finds or creates, so every test shares this one gate.
	 */
	private static final String GATE_ID = "MG";
	/**
	 * File name returned by getApiMessagesFilename.
	 */
	private static final String API_MESSAGES = "generic-messages.xml";
	/**
	 * Value returned by getPrefix.
	 */
	private static final String PREFIX = "ASC";		
}
