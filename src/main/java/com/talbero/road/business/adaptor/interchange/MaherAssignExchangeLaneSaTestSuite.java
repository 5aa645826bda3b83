package com.talbero.road.business.adaptor.interchange;

import com.talbero.argo.ArgoField;
import com.talbero.argo.ContextHelper;
import com.talbero.argo.business.atoms.DataSourceEnum;
import com.talbero.argo.business.atoms.FreightKindEnum;
import com.talbero.argo.business.atoms.LocTypeEnum;
import com.talbero.argo.business.atoms.UnitCategoryEnum;
import com.talbero.argo.business.model.CarrierVisit;
import com.talbero.argo.business.model.ExchangeArea;
import com.talbero.argo.business.model.ExchangeLane;
import com.talbero.argo.business.reference.Container;
import com.talbero.argo.business.reference.EquipType;
import com.talbero.argo.business.reference.LineOperator;
import com.talbero.argo.business.reference.RoutingPoint;
import com.talbero.framework.business.Roastery;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.portal.BizRequest;
import com.talbero.framework.portal.BizResponse;
import com.talbero.framework.portal.CrudOperation;
import com.talbero.framework.portal.FieldChanges;
import com.talbero.framework.portal.QueryUtils;
import com.talbero.framework.portal.UserContext;
import com.talbero.framework.portal.query.Disjunction;
import com.talbero.framework.portal.query.DomainQuery;
import com.talbero.framework.portal.query.PredicateFactory;
import com.talbero.framework.util.BizFailure;
import com.talbero.framework.util.BizViolation;
import com.talbero.framework.util.message.MessageLevel;
import com.talbero.inventory.InventoryField;
import com.talbero.inventory.business.moves.WorkQueue;
import com.talbero.inventory.business.units.Unit;
import com.talbero.orders.business.eqorders.Booking;
import com.talbero.orders.business.eqorders.EquipmentOrderItem;
import com.talbero.road.RoadField;
import com.talbero.road.business.RoadBaseTestCase;
import com.talbero.road.business.RoadFacade;
import com.talbero.road.business.api.LaneManager;
import com.talbero.road.business.atoms.TranSubTypeEnum;
import com.talbero.road.business.model.Gate;
import com.talbero.road.business.model.RoadTestDataManager;
import com.talbero.road.business.model.TruckTransaction;
import com.talbero.road.business.model.TruckVisitDetails;
import com.talbero.road.business.model.TruckingCompany;
import com.talbero.road.business.workflow.GateConfigFactory;
import com.talbero.road.business.workflow.TransactionAndVisitHolder;
import com.talbero.road.portal.configuration.CachedGateConfiguration;
import com.talbero.road.portal.configuration.CachedGateStage;
import com.talbero.road.portal.configuration.CachedGateStageBaseConfiguration;

import java.io.Serializable;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * Tests for the AssignExchangeLaneIfReady gate task. Each test builds a truck visit, submits RE
 * and DI transactions with or without an exchange area, runs the task, and checks which
 * transactions got a lane. The expected results are these. Transactions sharing an area all get a
 * lane. When the areas differ, only sequence 1 gets one. When sequence 1 has no area, none gets
 * one at the ingate. Every test uses its own driver card and container numbers so tests cannot
 * find each other's units or transactions.
 */
public class MaherAssignExchangeLaneSaTestSuite extends RoadBaseTestCase {

	public MaherAssignExchangeLaneSaTestSuite(String inName) {
		super(inName);
	}

	//
	// testSingleRETransaction() - 
	//	- One RE Transaction, assigned to Exchange Area 300A.
	//  - Verify that the exchange Lane will be assigned to the transaction.
	//
	public void testSingleRETransaction ()
	throws Exception {
		// Transaction parameters
		String driverCardId = "DRV1";
		String inGateStageId = "Ingate";
		String ctrNbr = "REXP100001";

		try {
			// Create environment
			startHibernateAtYard1111();

			// Purge the unit and its related objects so we can reuse the container for multiple tests
			purgeUnit(ctrNbr);
			// The unit is purged before the RE for this container is cancelled. The dual tests do
			// it the other way round, clearing transactions first.
			cancelTransaction(ctrNbr, TranSubTypeEnum.RE);

			endHibernate();
			
			// Start hibernate to create unit, truck visit and transaction
			startHibernateAtYard1111();

			TruckVisitDetails tvd = createTruckVisit(driverCardId, inGateStageId);

			// Enable adding transactions during this stage so we can more easily create multiple transactions
			CachedGateStageBaseConfiguration subTypeStageCfg = getSubTypeStageCfg(TranSubTypeEnum.RE, inGateStageId);
			// Without this the ingate stage may reject added transactions. The change is made on
			// the cached gate configuration for the gate ID used here.
			subTypeStageCfg.setAddAllowed(true);
			
			// Create the single RE transaction for the truck visit
			Long tranGkey = submitRETransaction(ctrNbr, tvd, inGateStageId, "300A", 1);

			// Create a gate task instance to execute
		    TransactionAndVisitHolder dao = createGateDao(tvd.getPrimaryKey(), tranGkey);

			// Execute the AssignExchangeLaneIfReady gate task
			_testTask.execute(dao, null);

			// Validate the exchange lane was assigned to the transaction
			assertNotNull("Exchange Lane Not Assigned ", dao.getTran().getTranExchangeLane());

			endHibernate();
   		} catch (BizViolation bizv){
			throw BizFailure.wrap(bizv);			
		} finally {
			// Post test cleanup
			startHibernateAtYard1111();

			// Purge the unit and its related objects so we can reuse the container for multiple tests
			purgeUnit(ctrNbr);
			cancelTransaction(ctrNbr, TranSubTypeEnum.RE);

			endHibernate();
		}
	}

	//
	// testSingleDITransaction () 
	//	- One DI Transaction subject to Gate Processing Area 300A.
	//  - Verify that the Exchange Lane will be assigned to it.
	//
	public void testSingleDITransaction () 
	throws Exception {

		String driverCardId = "DRV2";
		String inGateStageId = "Ingate";
		String ctrNbr = "DIMP100001";

		try {
			// Create environment
			startHibernateAtYard1111();

			// Purge the unit and its related objects so we can reuse the container for multiple tests
			purgeUnit(ctrNbr);
			cancelTransaction(ctrNbr, TranSubTypeEnum.DI);

			endHibernate();

			// Start hibernate to create unit, truck visit and transaction
			startHibernateAtYard1111();

			TruckVisitDetails tvd = createTruckVisit(driverCardId, inGateStageId);

			// Type 2200 matches the TRAN_CTR_TYPE_ID every DI submits.
			Container ctr = findOrCreateTestContainer(ctrNbr, "2200");
			CarrierVisit someVessel = CarrierVisit.getGenericVesselVisit(ContextHelper.getThreadComplex());
			// A DI needs an import unit for the container already in the yard. Its outbound
			// carrier is the truck visit's carrier visit, and its position is Y54.1.
			Unit unit1 = createYardUnit(ctr, ContextHelper.getThreadYard(), "Y54.1", someVessel, tvd.getCvdCv());
			// The category is set after creation, and the unit is flushed with the rest of the
			// session when it ends.
			unit1.setFieldValue(InventoryField.UNIT_CATEGORY, UnitCategoryEnum.IMPORT);

			// Enable adding transactions during this stage so we can more easily create multiple transactions
			CachedGateStageBaseConfiguration subTypeStageCfg = getSubTypeStageCfg(TranSubTypeEnum.DI, inGateStageId);
			subTypeStageCfg.setAddAllowed(true);
			
			// DI submits also go through getSubTypeStageCfg for DI, which is why both RE and DI
			// configs allow adds in mixed tests.
			Long tranGkey = submitDITransaction(ctrNbr, tvd, inGateStageId, "300A", 1, null);

			// Create a gate task instance to execute
		    TransactionAndVisitHolder dao = createGateDao(tvd.getPrimaryKey(), tranGkey);

			_testTask.execute(dao, null);

			assertNotNull("Exchange Lane Not Assigned ", dao.getTran().getTranExchangeLane());

			endHibernate();
		} catch (BizViolation bizv){
			throw BizFailure.wrap(bizv);			
		} finally {
			// Post test cleanup
			startHibernateAtYard1111();

			// Purge the unit and its related objects so we can reuse the container for multiple tests
			purgeUnit(ctrNbr);
			cancelTransaction(ctrNbr, TranSubTypeEnum.DI);

			endHibernate();
		}
	}

	//
	// testDualRETransactionsSameExchangeArea() -
	//	- Two RE Transactions associated to the truck visit with the same exchange area assigned.
	//  - Verify the exchange Lane will be assigned to all transactions of a truck visit.
	//
	public void testDualRETransactionsSameExchangeArea () 
	throws Exception {
		// Transaction parameters
		String driverCardId = "DRV3";
		String inGateStageId = "Ingate";
		String ctrNbr1 = "REXP200001";
		String ctrNbr2 = "REXP200002";
		Serializable tvdGkey = null;
		
		try {
			// Create environment
			startHibernateAtYard1111();

			// Clear existing container transactions, then delete the units.
			clearExistingTransactions(ctrNbr1);
			clearExistingTransactions(ctrNbr2);
			purgeUnit(ctrNbr1);
			purgeUnit(ctrNbr2);

			endHibernate();
			
			// Start hibernate to create unit, truck visit and transaction
			startHibernateAtYard1111();

			// Create truck visit
			TruckVisitDetails tvd = createTruckVisit(driverCardId, inGateStageId);
			// Enable adding transactions during this stage so we can more easily create multiple transactions
			CachedGateStageBaseConfiguration subTypeStageCfg = getSubTypeStageCfg(TranSubTypeEnum.RE, inGateStageId);
			// The key is saved because tvd is not used after the session ends; each later step
			// reloads the visit by this key.
			tvdGkey = tvd.getPrimaryKey();
			subTypeStageCfg.setAddAllowed(true);

			// Commit to flush the truck visit and clear session
			endHibernate();
			// Restart Hibernate to continue test
			startHibernateAtYard1111();
			
			// Refresh Truck Visit
			TruckVisitDetails tvd1 = (TruckVisitDetails) HibernateApi.getInstance().get(TruckVisitDetails.class, tvdGkey);
			// Create the first RE transaction for truck visit
			submitRETransaction(ctrNbr1, tvd1, inGateStageId, "300A", 1);

			// End hibernate to flush first transaction and clear session
			endHibernate();
			// Restart hibernate to continue test
			startHibernateAtYard1111();

			// Refresh the TV
			TruckVisitDetails tvd2 = (TruckVisitDetails) HibernateApi.getInstance().get(TruckVisitDetails.class, tvdGkey);
			// Create second RE transaction for truck visit
			submitRETransaction(ctrNbr2, tvd2, inGateStageId, "300A", 2);

			// End hibernate to flush second transaction and clear session
			endHibernate();
			// Start hibernate to continue test.
			startHibernateAtYard1111();

			// Retrieve the TV and create a gate task instance to execute
			TruckVisitDetails tvd3 = (TruckVisitDetails) HibernateApi.getInstance().get(TruckVisitDetails.class, tvdGkey);
		    TransactionAndVisitHolder dao = createGateDao(tvd3.getPrimaryKey(), (Serializable)null);
			// Execute the AssignExchangeLaneIfReady gate task.
			_testTask.execute(dao, null);
		    
			// The holder's visit is read, not tvd3, so the check sees the state the task left.
			TruckVisitDetails daoTv = dao.getTv();
			// Verify the dual transactions had exchange lane assignments
			for (TruckTransaction tran : daoTv.getActiveTransactions()) {
				assertNotNull("Exchange Lane Not Assigned ", tran.getTranExchangeLane());
			}
			
			endHibernate();
		} catch (BizViolation bizv){
			throw BizFailure.wrap(bizv);			
		}
	}
	
	//
	// testDualRETransactionsDifferentExchangeArea () 
	//	- Two RE Transactions with different exchange areas assigned (300A and 300B).
	//  - Verify the exchange Lane will be assigned only to the first transaction (300A).
	//
	public void testDualRETransactionsDifferentExchangeArea () 
	throws Exception {
		// Transaction parameters
		String driverCardId = "DRV4";
		String inGateStageId = "Ingate";
		String ctrNbr1 = "REXP300001";
		String ctrNbr2 = "REXP300002";
		Serializable tvdGkey = null;

		try {
			// Create environment
			startHibernateAtYard1111();

			// Clear existing container transactions, then delete the units.
			clearExistingTransactions(ctrNbr1);
			clearExistingTransactions(ctrNbr2);
			purgeUnit(ctrNbr1);
			purgeUnit(ctrNbr2);

			endHibernate();
			
			// Start hibernate to create unit, truck visit and transaction
			startHibernateAtYard1111();

			// Create truck visit
			TruckVisitDetails tvd = createTruckVisit(driverCardId, inGateStageId);
			// Enable adding transactions during this stage so we can more easily create multiple transactions
			CachedGateStageBaseConfiguration subTypeStageCfg = getSubTypeStageCfg(TranSubTypeEnum.RE, inGateStageId);
			tvdGkey = tvd.getPrimaryKey();
			subTypeStageCfg.setAddAllowed(true);
			
			// Commit to flush the truck visit and clear session
			endHibernate();
			// Restart Hibernate to continue test
			startHibernateAtYard1111();
			
			// Refresh the TV
			TruckVisitDetails tvd1 = (TruckVisitDetails) HibernateApi.getInstance().get(TruckVisitDetails.class, tvdGkey);
			// Create first RE transaction for truck visit
			submitRETransaction(ctrNbr1, tvd1, inGateStageId, "300A", 1);

			// End hibernate to flush first transaction and clear session
			endHibernate();
			// Restart hibernate to continue test
			startHibernateAtYard1111();

			// Refresh the TV
			TruckVisitDetails tvd2 = (TruckVisitDetails) HibernateApi.getInstance().get(TruckVisitDetails.class, tvdGkey);
			// Create second RE transaction for truck visit
			submitRETransaction(ctrNbr2, tvd2, inGateStageId, "300B",2);

			// End hibernate to flush second transaction and clear session
			endHibernate();
			
			// Start hibernate to continue test.
			startHibernateAtYard1111();

			// Retrieve the TV and create a gate task instance to execute
			TruckVisitDetails tvd3 = (TruckVisitDetails) HibernateApi.getInstance().get(TruckVisitDetails.class, tvdGkey);
		    TransactionAndVisitHolder dao = createGateDao(tvd3.getPrimaryKey(), (Serializable)null);
			// Execute the AssignExchangeLaneIfReady gate task.
			_testTask.execute(dao, null);
		    
			// Verify the truck visit transactions
			TruckVisitDetails daoTv = dao.getTv();
			for (TruckTransaction tran : daoTv.getActiveTransactions()) {
				// Verify the first transaction is assigned an exchange lane
				if (tran.getTranSeqNbr() == 1)
					assertNotNull("Exchange Lane Not Assigned ", tran.getTranExchangeLane());
				else if (tran.getTranSeqNbr() == 2)
					assertNull("Exchange Lane should not be Assigned ", tran.getTranExchangeLane());
					
			}
			
			endHibernate();
		} catch (BizViolation bizv){
			throw BizFailure.wrap(bizv);			
		}
	}

	//
	// testDualREDITransactionsSameExchangeArea() - 
	//	- Two Transactions, one RE and one DI subject to Gate Processing Area 300A.
	//  - Verify that the Exchange Lanes will be assigned to both transactions.
	//
	public void testDualREDITransactionsSameExchangeArea () 
	throws Exception {
		// Transaction parameters
		String driverCardId = "DRV5";
		String inGateStageId = "Ingate";
		String ctrNbr1 = "REXP400001";
		String ctrNbr2 = "DIMP200001";
		Serializable tvdGkey = null;
		
		try {
			// Create environment
			startHibernateAtYard1111();

			// Clear existing container transactions, then delete the units.
			clearExistingTransactions(ctrNbr1);
			clearExistingTransactions(ctrNbr2);
			purgeUnit(ctrNbr1);
			purgeUnit(ctrNbr2);

			endHibernate();
			
			// Start hibernate to create unit, truck visit and transaction
			startHibernateAtYard1111();

			// Create truck visit
			TruckVisitDetails tvd = createTruckVisit(driverCardId, inGateStageId);

			// Create the import unit for the DI transaction
			Container ctr = findOrCreateTestContainer(ctrNbr2, "2200");
			CarrierVisit someVessel = CarrierVisit.getGenericVesselVisit(ContextHelper.getThreadComplex());
			Unit unit =  createYardUnit(ctr, ContextHelper.getThreadYard(), "Y54.1", someVessel, tvd.getCvdCv());
			unit.setFieldValue(InventoryField.UNIT_CATEGORY, UnitCategoryEnum.IMPORT);

			// Enable adding transactions during this stage so we can more easily create multiple transactions
			CachedGateStageBaseConfiguration subTypeStageCfg1 = getSubTypeStageCfg(TranSubTypeEnum.RE, inGateStageId);
			subTypeStageCfg1.setAddAllowed(true);
			CachedGateStageBaseConfiguration subTypeStageCfg2 = getSubTypeStageCfg(TranSubTypeEnum.DI, inGateStageId);
			subTypeStageCfg2.setAddAllowed(true);

			tvdGkey = tvd.getPrimaryKey();
			
			// Commit to flush the truck visit and clear session
			endHibernate();
			// Restart Hibernate to continue test
			startHibernateAtYard1111();
			
			// Refresh the TV
			TruckVisitDetails tvd1 = (TruckVisitDetails) HibernateApi.getInstance().get(TruckVisitDetails.class, tvdGkey);
			// Create RE transaction for truck visit
			submitRETransaction(ctrNbr1, tvd1, inGateStageId, "300A", 1);

			// End hibernate to flush first transaction and clear session
			endHibernate();
			// Restart hibernate to continue test
			startHibernateAtYard1111();

			// Refresh the truck visit
			TruckVisitDetails tvd2 = (TruckVisitDetails) HibernateApi.getInstance().get(TruckVisitDetails.class, tvdGkey);
			// Create DI transaction for truck visit
			submitDITransaction(ctrNbr2, tvd2, inGateStageId, "300A", 2, null);

			// End hibernate to flush second transaction and clear session
			endHibernate();
			// Start hibernate to continue test.
			startHibernateAtYard1111();

			// Retrieve the TV and create a gate task instance to execute
			TruckVisitDetails tvd3 = (TruckVisitDetails) HibernateApi.getInstance().get(TruckVisitDetails.class, tvdGkey);
		    TransactionAndVisitHolder dao = createGateDao(tvd3.getPrimaryKey(), (Serializable)null);

			_testTask.execute(dao, null);
		    
			// Verify each transaction was assigned an exchange lane
			TruckVisitDetails daoTv = dao.getTv();
			for (TruckTransaction tran : daoTv.getActiveTransactions()) {
				assertNotNull("Exchange Lane Not Assigned ", tran.getTranExchangeLane());
			}
			
			endHibernate();
   		} catch (BizViolation bizv){
			throw BizFailure.wrap(bizv);			
		} 
	}

	//
	// testDualREDITransactionsDifferentExchangeArea () 
	//	- Two Transactions, one RE (300A) and one DI (300B), with different exchange areas assigned.
	//  - Verify that the Exchange Lane will be assigned only to the first transaction (300A).
	//
	public void testDualREDITransactionsDifferentExchangeArea () 
	throws Exception {
		// Transaction parameters
		String driverCardId = "DRV6";
		String inGateStageId = "Ingate";
		String ctrNbr1 = "REXP500001";
		String ctrNbr2 = "DIMP300001";
		Serializable tvdGkey = null;

		try {
			// Create environment
			startHibernateAtYard1111();

			// Clear existing container transactions, then delete the units.
			clearExistingTransactions(ctrNbr1);
			clearExistingTransactions(ctrNbr2);
			purgeUnit(ctrNbr1);
			purgeUnit(ctrNbr2);

			endHibernate();

			// Start hibernate to create unit, truck visit and transaction
			startHibernateAtYard1111();

			// Create truck visit
			TruckVisitDetails tvd = createTruckVisit(driverCardId, inGateStageId);

			// Create the import unit for the DI transaction
			Container ctr = findOrCreateTestContainer(ctrNbr2, "2200");
			CarrierVisit someVessel = CarrierVisit.getGenericVesselVisit(ContextHelper.getThreadComplex());
			Unit unit =  createYardUnit(ctr, ContextHelper.getThreadYard(), "Y54.1", someVessel, tvd.getCvdCv());
			unit.setFieldValue(InventoryField.UNIT_CATEGORY, UnitCategoryEnum.IMPORT);

			// Enable adding transactions during this stage so we can more easily create multiple transactions
			CachedGateStageBaseConfiguration subTypeStageCfg1 = getSubTypeStageCfg(TranSubTypeEnum.RE, inGateStageId);
			subTypeStageCfg1.setAddAllowed(true);
			CachedGateStageBaseConfiguration subTypeStageCfg2 = getSubTypeStageCfg(TranSubTypeEnum.DI, inGateStageId);
			subTypeStageCfg2.setAddAllowed(true);
			
			tvdGkey = tvd.getPrimaryKey();
			
			// Commit to flush the truck visit and clear session
			endHibernate();
			// Restart Hibernate to continue test
			startHibernateAtYard1111();

			// Refresh the TV
			TruckVisitDetails tvd1 = (TruckVisitDetails) HibernateApi.getInstance().get(TruckVisitDetails.class, tvdGkey);
			// Create first RE transaction for truck visit
			submitRETransaction(ctrNbr1, tvd1, inGateStageId, "300A", 1);

			// End hibernate to flush first transaction and clear session
			endHibernate();
			// Restart hibernate to continue test
			startHibernateAtYard1111();

			// Refresh the TV
			TruckVisitDetails tvd2 = (TruckVisitDetails) HibernateApi.getInstance().get(TruckVisitDetails.class, tvdGkey);
			// Create DI transaction for truck visit
			submitDITransaction(ctrNbr2, tvd2, inGateStageId, "300B", 2, null);

			// End hibernate to flush second transaction and clear session
			endHibernate();
			// Start hibernate to continue test.
			startHibernateAtYard1111();
			
			// Retrieve the TV and create a gate task instance to execute
			TruckVisitDetails tvd3 = (TruckVisitDetails) HibernateApi.getInstance().get(TruckVisitDetails.class, tvdGkey);
		    TransactionAndVisitHolder dao = createGateDao(tvd3.getPrimaryKey(), (Serializable)null);

			// Execute the AssignExchangeLaneIfReady gate task
			_testTask.execute(dao, null);
		    
			// Verify the truck visit transactions
			TruckVisitDetails daoTv = dao.getTv();
			for (TruckTransaction tran : daoTv.getActiveTransactions()) {
				// Verify the first transaction has an exchange lane
				if (tran.getTranSeqNbr() == 1)
					assertNotNull("Exchange Lane Not Assigned ", tran.getTranExchangeLane());
				else if (tran.getTranSeqNbr() == 2)
					assertNull("Exchange Lane should not be Assigned ", tran.getTranExchangeLane());
					
			}
			
			endHibernate();
		} catch (BizViolation bizv){
			throw BizFailure.wrap(bizv);			
		}
	}

	//
	// testREHeapDIXlaneTransactions() - 
	//	- Truck visit with two Trans. going through Gate Processing Area
	//		a. RE going thru heap lane, DI going thru X_lane.
	//	  - Exchange Lane Assignment does not exist.
	//
	public void testREHeapDIXlaneTransactions () 
	throws Exception {
		// Transaction parameters
		String driverCardId = "DRV7";
		String inGateStageId = "Ingate";
		String ctrNbr1 = "REXP600001";
		String ctrNbr2 = "DIMP400001";
		Serializable tvdGkey = null;
		
		try {
			// Create environment
			startHibernateAtYard1111();

			// Clear existing container transactions, then delete the units.
			clearExistingTransactions(ctrNbr1);
			clearExistingTransactions(ctrNbr2);
			purgeUnit(ctrNbr1);
			purgeUnit(ctrNbr2);

			endHibernate();
			
			// Start hibernate to create unit, truck visit and transaction
			startHibernateAtYard1111();

			// Create truck visit
			TruckVisitDetails tvd = createTruckVisit(driverCardId, inGateStageId);

			// Create the import unit for the DI transaction
			Container ctr = findOrCreateTestContainer(ctrNbr2, "2200");
			CarrierVisit someVessel = CarrierVisit.getGenericVesselVisit(ContextHelper.getThreadComplex());
			Unit unit =  createYardUnit(ctr, ContextHelper.getThreadYard(), "Y54.1", someVessel, tvd.getCvdCv());
			unit.setFieldValue(InventoryField.UNIT_CATEGORY, UnitCategoryEnum.IMPORT);

			// Enable adding transactions during this stage so we can more easily create multiple transactions
			CachedGateStageBaseConfiguration subTypeStageCfg1 = getSubTypeStageCfg(TranSubTypeEnum.RE, inGateStageId);
			subTypeStageCfg1.setAddAllowed(true);
			CachedGateStageBaseConfiguration subTypeStageCfg2 = getSubTypeStageCfg(TranSubTypeEnum.DI, inGateStageId);
			subTypeStageCfg2.setAddAllowed(true);
			
			tvdGkey = tvd.getPrimaryKey();
			
			// Commit to flush the truck visit and clear session
			endHibernate();
			// Restart Hibernate to continue test
			startHibernateAtYard1111();

			// Refresh the TV
			TruckVisitDetails tvd1 = (TruckVisitDetails) HibernateApi.getInstance().get(TruckVisitDetails.class, tvdGkey);
			// Create the RE transaction for truck visit
			submitRETransaction(ctrNbr1, tvd1, inGateStageId, null, 1);

			// End hibernate to flush first transaction and clear session
			endHibernate();
			// Restart hibernate to continue test
			startHibernateAtYard1111();

			// Refresh the TV 
			TruckVisitDetails tvd2 = (TruckVisitDetails) HibernateApi.getInstance().get(TruckVisitDetails.class, tvdGkey);
			// Create DI transaction for truck visit
			submitDITransaction(ctrNbr2, tvd2, inGateStageId, "300B", 2, null);

			// End hibernate to flush second transaction and clear session
			endHibernate();
			
			// Start hibernate to continue test.
			startHibernateAtYard1111();

			// Refresh the tvd and create a gate task instance to execute
			TruckVisitDetails tvd3 = (TruckVisitDetails) HibernateApi.getInstance().get(TruckVisitDetails.class, tvdGkey);
		    TransactionAndVisitHolder dao = createGateDao(tvd3.getPrimaryKey(), (Serializable)null);
			// Execute the AssignExchangeLaneIfReady gate task
			_testTask.execute(dao, null);
		    
			// Verify the truck visit transactions
			TruckVisitDetails daoTv = dao.getTv();
			for (TruckTransaction tran : daoTv.getActiveTransactions()) {
				// Verify the transactions have no lane assignment
				assertNull("Exchange Lane should not be Assigned ", tran.getTranExchangeLane());
			}
			
			endHibernate();
   		} catch (BizViolation bizv){
			throw BizFailure.wrap(bizv);			
		}
	}

	//
	// testREXlaneDIXHeapTransactions() - 
	//	- Truck visit with two Trans. going through Gate Processing Area
	//		a. RE going thru X lane, DI going thru Heap lane.
	//	  - Exchange Lane is assigned to the RE transaction only.
	//
	public void testREXlaneDIXHeapTransactions () 
	throws Exception {
		// Transaction parameters
		String driverCardId = "DRV8";
		String inGateStageId = "Ingate";
		String ctrNbr1 = "REXP800001";
		String ctrNbr2 = "DIMP800001";
		Serializable tvdGkey = null;

		try {
			// Create environment
			startHibernateAtYard1111();

			// Clear existing container transactions, then delete the units.
			clearExistingTransactions(ctrNbr1);
			clearExistingTransactions(ctrNbr2);
			purgeUnit(ctrNbr1);
			purgeUnit(ctrNbr2);

			endHibernate();
			
			// Start hibernate to create unit, truck visit and transaction
			startHibernateAtYard1111();

			// Create truck visit
			TruckVisitDetails tvd = createTruckVisit(driverCardId, inGateStageId);

			// Create the import unit for the DI transaction
			Container ctr = findOrCreateTestContainer(ctrNbr2, "2200");
			CarrierVisit someVessel = CarrierVisit.getGenericVesselVisit(ContextHelper.getThreadComplex());
			Unit unit =  createYardUnit(ctr, ContextHelper.getThreadYard(), "Y54.1", someVessel, tvd.getCvdCv());
			unit.setFieldValue(InventoryField.UNIT_CATEGORY, UnitCategoryEnum.IMPORT);

			// Enable adding transactions during this stage so we can more easily create multiple transactions
			CachedGateStageBaseConfiguration subTypeStageCfg1 = getSubTypeStageCfg(TranSubTypeEnum.RE, inGateStageId);
			subTypeStageCfg1.setAddAllowed(true);
			CachedGateStageBaseConfiguration subTypeStageCfg2 = getSubTypeStageCfg(TranSubTypeEnum.DI, inGateStageId);
			subTypeStageCfg2.setAddAllowed(true);
			
			tvdGkey = tvd.getPrimaryKey();
			
			// Commit to flush the truck visit and clear session
			endHibernate();
			// Restart Hibernate to continue test
			startHibernateAtYard1111();

			// Refresh the TV
			TruckVisitDetails tvd1 = (TruckVisitDetails) HibernateApi.getInstance().get(TruckVisitDetails.class, tvdGkey);
			// Create RE transaction for truck visit
			submitRETransaction(ctrNbr1, tvd1, inGateStageId, "300A", 1);

			// End hibernate to flush first transaction and clear session
			endHibernate();
			// Restart hibernate to continue test
			startHibernateAtYard1111();

			// Refresh the TV
			TruckVisitDetails tvd2 = (TruckVisitDetails) HibernateApi.getInstance().get(TruckVisitDetails.class, tvdGkey);
			// Create DI transaction for truck visit
			submitDITransaction(ctrNbr2, tvd2, inGateStageId, null, 2, null);

			// End hibernate to flush second transaction and clear session
			endHibernate();
			// Start hibernate to continue test.
			startHibernateAtYard1111();

			// Retrieve the TV and create a gate task instance to execute
			TruckVisitDetails tvd3 = (TruckVisitDetails) HibernateApi.getInstance().get(TruckVisitDetails.class, tvdGkey);
		    TransactionAndVisitHolder dao = createGateDao(tvd3.getPrimaryKey(), (Serializable)null);
			_testTask.execute(dao, null);
		    
			// Verify the truck visit transactions
			TruckVisitDetails daoTv = dao.getTv();
			for (TruckTransaction tran : daoTv.getActiveTransactions()) {
				// Verify only the RE transaction has a lane assignment
				if (tran.getTranSeqNbr() == 1)
					assertNotNull("Exchange Lane Not Assigned ", tran.getTranExchangeLane());
				else if (tran.getTranSeqNbr() == 2) {
					assertNull("Exchange Lane should not be Assigned ", tran.getTranExchangeLane());
				}
					
			}
			
			endHibernate();
		} catch (BizViolation bizv){
			throw BizFailure.wrap(bizv);			
		}
	}

	//
	// testDualTranSlotboothProcessing() - An RE transaction without exchange area and
	//	a DI transaction for 300B leave the exchange lane unassigned at the ingate.
	//  Then the exchange lane should be assigned to the DI when the truck visit goes
	//	through the slot booth.
	//
	public void testDualTranSlotboothProcessing () 
	throws Exception {
		// Transaction parameters
		String driverCardId = "DRV9";
		String inGateStageId = "Ingate";
		String slotBoothStageId = "SlotBooth";
		String ctrNbr1 = "REXP900001";
		String ctrNbr2 = "DIMP900001";
		Serializable tvdGkey = null;
		Long reTranGkey = null;
		Long diTranGkey = null;

		try {
			// Create environment
			startHibernateAtYard1111();

			// Clear existing container transactions, then delete the units.
			clearExistingTransactions(ctrNbr1);
			clearExistingTransactions(ctrNbr2);
			purgeUnit(ctrNbr1);
			purgeUnit(ctrNbr2);

			endHibernate();
			
			// Start hibernate to create unit, truck visit and transaction
			startHibernateAtYard1111();

			// Create truck visit
			TruckVisitDetails tvd = createTruckVisit(driverCardId, inGateStageId);

			// Create the import unit for the DI transaction
			Container ctr = findOrCreateTestContainer(ctrNbr2, "2200");
			CarrierVisit someVessel = CarrierVisit.getGenericVesselVisit(ContextHelper.getThreadComplex());
			Unit unit =  createYardUnit(ctr, ContextHelper.getThreadYard(), "Y54.1", someVessel, tvd.getCvdCv());
			unit.setFieldValue(InventoryField.UNIT_CATEGORY, UnitCategoryEnum.IMPORT);

			// Enable adding transactions during this stage so we can more easily create multiple transactions
			CachedGateStageBaseConfiguration subTypeStageCfg1 = getSubTypeStageCfg(TranSubTypeEnum.RE, inGateStageId);
			subTypeStageCfg1.setAddAllowed(true);
			CachedGateStageBaseConfiguration subTypeStageCfg2 = getSubTypeStageCfg(TranSubTypeEnum.DI, inGateStageId);
			subTypeStageCfg2.setAddAllowed(true);
			
			tvdGkey = tvd.getPrimaryKey();
			
			// Commit to flush the truck visit and clear session
			endHibernate();
			// Restart Hibernate to continue test
			startHibernateAtYard1111();

			// Refresh the TV
			TruckVisitDetails tvd1 = (TruckVisitDetails) HibernateApi.getInstance().get(TruckVisitDetails.class, tvdGkey);
			// Create RE transaction for truck visit
			reTranGkey = submitRETransaction(ctrNbr1, tvd1, inGateStageId, null, 1);

			// End hibernate to flush first transaction and clear session
			endHibernate();
			// Restart hibernate to continue test
			startHibernateAtYard1111();

			// Refresh the TV
			TruckVisitDetails tvd2 = (TruckVisitDetails) HibernateApi.getInstance().get(TruckVisitDetails.class, tvdGkey);
			// Create DI transaction for truck visit
			diTranGkey = submitDITransaction(ctrNbr2, tvd2, inGateStageId, "300B", 2, null);

			// End hibernate to flush second transaction and clear session
			endHibernate();
			// Start hibernate to continue test.
			startHibernateAtYard1111();

			// Retrieve the TV and create a gate task instance to execute
			TruckVisitDetails tvd3 = (TruckVisitDetails) HibernateApi.getInstance().get(TruckVisitDetails.class, tvdGkey);
		    TransactionAndVisitHolder dao = createGateDao(tvd3.getPrimaryKey(), (Serializable)null);
			// At the ingate neither transaction may get a lane, because sequence 1 (the RE) has no
			// exchange area.
			_testTask.execute(dao, null);
		    
			// Verify the truck visit transactions
			TruckVisitDetails daoTv = dao.getTv();
			for (TruckTransaction tran : daoTv.getActiveTransactions()) {
				// Verify the transactions have no lane assignment
				assertNull("Exchange Lane should not be Assigned ", tran.getTranExchangeLane());
			}
			
			endHibernate();
			
			// Now go through slotbooth.
			// Start hibernate to continue test.
			startHibernateAtYard1111();

			// Retrieve the TV and create a gate task instance to execute
			TruckVisitDetails tvd4 = (TruckVisitDetails) HibernateApi.getInstance().get(TruckVisitDetails.class, tvdGkey);
			
			TransactionAndVisitHolder slotBoothDao = createGateDao(tvd4.getPrimaryKey(), (Serializable)null);
			
			CachedGateStage slotBoothStage = getCachedGateStage(slotBoothStageId);
			// The second pass differs from the ingate pass only in this stage, flagged as an
			// exchange lane assignment booth. That flag is what the DI's lane is expected to
			// depend on.
			slotBoothStage.setExchangeLaneAssignmentBooth(true);
			slotBoothDao.setStage(slotBoothStage);
			
			// This runs on the same truck visit that the ingate pass left with no lanes. No
			// transactions are added in between.
			_testTask.execute(slotBoothDao, null);
			
			// Verify the DI transaction has lane assignment
			TruckVisitDetails slotBoothDaoTv = slotBoothDao.getTv();
			for (TruckTransaction tran : slotBoothDaoTv.getActiveTransactions()) {
				// Only the DI (sequence 2) is checked. The RE has no exchange area, so no
				// expectation is set for it.
				if (tran.getTranSeqNbr() == 2)
					assertNotNull("Exchange Lane should be Assigned ", tran.getTranExchangeLane());
			}
			
			endHibernate();
   		} catch (BizViolation bizv){
			throw BizFailure.wrap(bizv);			
		}
	}
	//
	// Submit a RE Thru Transaction
	//
	private Long submitRETransaction (String inCtrId, TruckVisitDetails inTvd, String inGateStageId,
										String inExchangeAreaId, Integer inSeq) throws Exception {

		FieldChanges fields1 = new FieldChanges();
		fields1.setFieldChange(RoadField.TRAN_CTR_NBR, inCtrId);
		fields1.setFieldChange(RoadField.TRAN_SUB_TYPE, "RE");
		
		fields1.setFieldChange(RoadField.TRAN_TRKC_ID, _trkcId);
		fields1.setFieldChange(RoadField.TRAN_CTR_OWNER, _lineOp);
		fields1.setFieldChange(RoadField.TRAN_CTR_TYPE_ID, "2200");
				
		// These are the booking and item from setUp, so every RE transaction shares one booking
		// and one order item.
		fields1.setFieldChange(RoadField.TRAN_EQO, _bookingGkey);
		fields1.setFieldChange(RoadField.TRAN_EQO_ITEM, _orderItemGkey);
		
		fields1.setFieldChange(RoadField.TRAN_NOTES, "QAPOS#123");
		fields1.setFieldChange(RoadField.TRAN_TRUCK_VISIT, inTvd.getPrimaryKey());
		
		fields1.setFieldChange(RoadField.TRAN_SEAL_NBR1, "Seal1");
		fields1.setFieldChange(RoadField.TRAN_CTR_GROSS_WEIGHT, "93882");
		
		fields1.setFieldChange(RoadField.TRAN_CREATED,getDate());
		fields1.setFieldChange(RoadField.TRAN_CREATOR, _user.getUserId());
		
		// A null area means TRAN_EXCHANGE_AREA_ID is never set. This is not the same as setting it
		// to an empty value.
		if(inExchangeAreaId != null)
			fields1.setFieldChange(RoadField.TRAN_EXCHANGE_AREA_ID, inExchangeAreaId);
		// The tests tell transactions apart by this number in their assertions, so the
		// transactions on one visit need distinct values (1 and 2).
		fields1.setFieldChange(RoadField.TRAN_SEQ_NBR, inSeq);

		BizRequest req1 = new BizRequest(_user);
		CrudOperation crud1 = new CrudOperation(null, 1, "TruckTransaction", fields1, null);

		req1.addCrudOperation(crud1);
		// The stage ID and the gate ID go as request parameters, not field changes. The gate ID
		// must match MAHER_GATE_ID for the cached stage configs to apply.
		req1.setParameter(RoadField.TRAN_STAGE_ID.getFieldId(), inGateStageId);
		req1.setParameter(RoadField.GATE_ID.getFieldId(),"MAHER-TEST");
		
		BizResponse response = new BizResponse();
		_roadFacade.submitTransaction(req1,response);
		// The key is read before the severity check. A failed submit still fails the test through
		// the assertion below, not through this cast.
		Long tranGkey = ((Long) response.getCreatedPrimaryKey());
		assertFalse("Failed to create RM truck transaction--severe messages encountered.", response
				.containsMessageLevel(MessageLevel.SEVERE));
		return tranGkey;
	}

	//
	// Submit a DI Delivered Import Transaction
	//
	private Long submitDITransaction (String inCtrId, TruckVisitDetails inTvd, String inGateStageId,
										String inExchangeAreaId, Integer inSeq, Long inTranGkey) 
										throws Exception {
		FieldChanges fields = new FieldChanges();
		// When a key is given it is sent as TRAN_GKEY. Every call in this class passes null, so a
		// new transaction is always created.
		if(inTranGkey != null )
			fields.setFieldChange(RoadField.TRAN_GKEY, inTranGkey);
		
		// A DI names its container in TRAN_CTR_NBR_ASSIGNED, while an RE uses TRAN_CTR_NBR.
		// findTransactionsForCtrNbr therefore searches both fields.
		fields.setFieldChange(RoadField.TRAN_CTR_NBR_ASSIGNED, inCtrId);
		fields.setFieldChange(RoadField.TRAN_SUB_TYPE, "DI");
		
		fields.setFieldChange(RoadField.TRAN_TRKC_ID, _trkcId);
		fields.setFieldChange(RoadField.TRAN_CTR_OWNER, _lineOp);
		fields.setFieldChange(RoadField.TRAN_CTR_TYPE_ID, "2200");
		fields.setFieldChange(RoadField.TRAN_NOTES, "QACTR#" + inCtrId);
		fields.setFieldChange(RoadField.TRAN_TRUCK_VISIT, inTvd.getPrimaryKey());
		fields.setFieldChange(RoadField.TRAN_SEAL_NBR1, "Seal1");
		fields.setFieldChange(RoadField.TRAN_CTR_GROSS_WEIGHT, "93882");
		fields.setFieldChange(RoadField.TRAN_CREATED,getDate());
		fields.setFieldChange(RoadField.TRAN_CREATOR, _user.getUserId());
		
		if(inExchangeAreaId != null)
			fields.setFieldChange(RoadField.TRAN_EXCHANGE_AREA_ID, inExchangeAreaId);
		fields.setFieldChange(RoadField.TRAN_SEQ_NBR, inSeq);

		BizRequest req = new BizRequest(_user);
		CrudOperation crud = new CrudOperation(null, 1, "TruckTransaction", fields, null);

		req.addCrudOperation(crud);
		req.setParameter(RoadField.TRAN_STAGE_ID.getFieldId(), inGateStageId);
		req.setParameter(RoadField.GATE_ID.getFieldId(),"MAHER-TEST");
		
		BizResponse response = new BizResponse();
		_roadFacade.submitTransaction(req,response);
		Long tranGkey = ((Long) response.getCreatedPrimaryKey());
		assertFalse("Failed to create RM truck transaction--severe messages encountered.", response
				.containsMessageLevel(MessageLevel.SEVERE));
		return tranGkey;
	}
	
	//
	// Create gate - this will come from the config file
	//
	private void createGate() {
		RoadTestDataManager rtm = RoadTestDataManager.getInstance();
		// The gate and its default stages come from the named config file under MAHER_GATE_ID.
		// getSubTypeStageCfg and getCachedGateStage read this same gate ID.
		_gate = rtm.findOrCreateGateWithDefaultStages(MAHER_GATE_ID, MAHER_GATE_CONFIG);	
	
		_exchangeArea300A = ExchangeArea.findOrCreate(EXCHANGE_AREA_300A);
		_exchangeArea300B = ExchangeArea.findOrCreate(EXCHANGE_AREA_300B);
		
		// Two lanes per area, for example 300A.01 and 300A.02 in area 300A. Each test expects at
		// most one lane to be assigned.
		_exchangeLane300A01 = ExchangeLane.findOrCreate(EXCHANGE_LANE_300A01, _exchangeArea300A);
		_exchangeLane300A02 = ExchangeLane.findOrCreate(EXCHANGE_LANE_300A02, _exchangeArea300A);
		_exchangeLane300B51 = ExchangeLane.findOrCreate(EXCHANGE_LANE_300B51, _exchangeArea300B);
		_exchangeLane300B52 = ExchangeLane.findOrCreate(EXCHANGE_LANE_300B52, _exchangeArea300B);
		
	    WorkQueue.findOrCreateWorkQueue(ContextHelper.getThreadYard().getYrdGkey(), 1L);
	}
	
	private TruckingCompany findOrcreateTruckingCompany() {
		return TruckingCompany.findOrCreateTruckingCompany(TRUCKING_COMPANY_ID);
	}

	private LineOperator findOrcreateLineOperator() {
		return LineOperator.findOrCreateLineOperator(LINE_OPERATOR_ID);
	}
	//
	// Create a TV in one step
	//
	private TruckVisitDetails createTruckVisit(String inDriverCard, String inNextStageId) throws Exception {
		TruckingCompany tc = findOrcreateTruckingCompany();
		
		FieldChanges fields = new FieldChanges();

		fields.setFieldChange(RoadField.TVDTLS_DRIVER_CARD_ID, inDriverCard);
		fields.setFieldChange(RoadField.TVDTLS_GATE, _gate.getGateGkey());
		// The driver name is set to the card ID; tests never read it back.
		fields.setFieldChange(RoadField.TVDTLS_DRIVER_NAME, inDriverCard);
		fields.setFieldChange(RoadField.TVDTLS_CREATED,getDate());
		fields.setFieldChange(RoadField.TVDTLS_CREATOR, _user.getUserId());
		
		fields.setFieldChange(RoadField.TVDTLS_TRK_COMPANY, tc.getBzuGkey());
		// Marks the visit as test data.
		fields.setFieldChange(ArgoField.CVD_DATA_SOURCE, DataSourceEnum.TESTING);
		
		BizRequest req = new BizRequest(_user);
		CrudOperation crud = new CrudOperation(null, 1, "TruckVisitDetails", fields, null);
		req.addCrudOperation(crud);

		req.setParameter(RoadField.GATE_ID.getFieldId(),"MAHER-TEST");
		// The next stage is passed in so the visit starts at the stage the tests then configure.
		req.setParameter(RoadField.TVDTLS_NEXT_STAGE_ID.getFieldId(), inNextStageId);

		BizResponse response = new BizResponse();
		_roadFacade.createTruckVisit(req, response);

		// The visit is loaded by the key the facade reports as created, in the caller's current
		// session.
		return (TruckVisitDetails) HibernateApi.getInstance().get(TruckVisitDetails.class,
				response.getCreatedPrimaryKey());
	}
	
	//
	// Clear gate lanes
	//
	private void clearGateLanes() {
		// For each lane, the truck visit is resolved from the lane's carrier visit and handed to
		// the lane manager to clear.
		getLaneManager().clearTruckInLane(_exchangeLane300A01, TruckVisitDetails.resolveFromCv(_exchangeLane300A01.getLaneCarrierVisit()));
		getLaneManager().clearTruckInLane(_exchangeLane300A02, TruckVisitDetails.resolveFromCv(_exchangeLane300A02.getLaneCarrierVisit()));
		getLaneManager().clearTruckInLane(_exchangeLane300B51, TruckVisitDetails.resolveFromCv(_exchangeLane300B51.getLaneCarrierVisit()));
		getLaneManager().clearTruckInLane(_exchangeLane300B52, TruckVisitDetails.resolveFromCv(_exchangeLane300B52.getLaneCarrierVisit()));
	}

	//
	// Create booking
	//
	private Booking createBooking(String inBkgNbr, LineOperator inLine){
		Booking bkg = null;
		// The discharge point is the facility's own routing point; this routing point is used only
		// as the second one passed to Booking.create.
		RoutingPoint hkg = RoutingPoint.findOrCreateRoutingPoint("HKG", "CNHKG");
		CarrierVisit vslVisit = CarrierVisit.findOrCreateGenericCv(
								ContextHelper.getThreadComplex(),LocTypeEnum.VESSEL);
		try{
			// An existing booking with the same number, line and vessel visit is reused, so reruns
			// do not make duplicates.
			bkg = Booking.findBookingByUniquenessCriteria(inBkgNbr, inLine, vslVisit);
			if(bkg == null)
				bkg = Booking.create(inBkgNbr, inLine, vslVisit, 
						FreightKindEnum.FCL, ContextHelper.getThreadFacility().getFcyRoutingPoint(), hkg, null);
	   } catch (BizViolation bve){
		   // A violation fails the test at once; execution does not reach the return with a null
		   // booking.
		   failOnException("Error in CreateBooking:", bve);
	   }
		return bkg;
	}

	//
	// Create a TransactionsAndVisitHolder instance
	//
	protected TransactionAndVisitHolder createGateDao(Serializable inTvGkey, Serializable inTranGkey) {
		// Tests with two transactions pass a null transaction key here and then read the visit's
		// active transactions, not a single transaction.
		TruckTransaction tran = (TruckTransaction) HibernateApi.getInstance().load(TruckTransaction.class, inTranGkey);
		TruckVisitDetails tvd = (TruckVisitDetails) HibernateApi.getInstance().get(TruckVisitDetails.class, inTvGkey);

		// Create the task holder with the gate task parameters
		TransactionAndVisitHolder gateDao = new TransactionAndVisitHolder(_gate, null, tvd, tran);
		// Every holder gets the same two task parameters, so the tests vary only the transactions
		// and the stage.
		gateDao.put("assignmentScheme", "AssignNext");
		gateDao.put("executeIf", "Always");

		return gateDao;
	}

	//
	// Retrieve a Cached Gate subTypeStage config
	//
	private CachedGateStageBaseConfiguration getSubTypeStageCfg(TranSubTypeEnum inTranType, String inStageId) {
		// Grab the cached config for the gate in use
		CachedGateConfiguration gateObj = GateConfigFactory.getGateConfiguration(MAHER_GATE_ID);
	    // Returns the cached config for one transaction subtype at one stage, for example RE at
	    // Ingate.
	    CachedGateStageBaseConfiguration stageCfg = gateObj.getSubTypeStage(inTranType,inStageId);
	    return (stageCfg);
	}

	//
	// Retrieve a Cached Gate stage config
	//
	private CachedGateStage getCachedGateStage(String inStageId) {
		// Grab the cached config for the gate in use
		CachedGateConfiguration gateObj = GateConfigFactory.getGateConfiguration(MAHER_GATE_ID);
	    // Returns the cached stage itself, which the slot booth test flags and passes to the
	    // holder.
	    CachedGateStage stageCfg = gateObj.getStage(inStageId);
	    return (stageCfg);
	}

	//
	// Get current date
	//
	public static Date getDate(){
	    // The current local time, used for the created stamp on visits and transactions.
	    Calendar cal = Calendar.getInstance( );
	    return cal.getTime( );
	}
	
	//
	// Cancel existing transactions for the container and detach their orders
	//
	private void clearExistingTransactions(String inCtrNbr) {
		// This has to run while the units still exist, which is why callers clear transactions
		// before purgeUnit.
		List<TruckTransaction> trans = findTransactionsForCtrNbr(inCtrNbr);

		for (TruckTransaction tran : trans) {
			try {
				// A BizViolation from cancelling is dropped so the order links below are still
				// cleared and the loop goes on to the next transaction.
				tran.cancelTransaction();
			} catch (BizViolation bv) {}
			
			// All RE transactions point at the one booking and item from setUp, so links left by
			// earlier runs are removed before new transactions are made.
			tran.setTranEqoItem(null);
			tran.setTranEqo(null);
		}
	}
	
	private List<TruckTransaction> findTransactionsForCtrNbr(String inCtrNbr){
		// An RE stores the container in TRAN_CTR_NBR and a DI stores it in TRAN_CTR_NBR_ASSIGNED.
		// Either match selects the transaction, so both kinds are found.
		Disjunction ctrNbrOrRequested = (Disjunction) PredicateFactory
					.disjunction()
					.add(PredicateFactory.like(RoadField.TRAN_CTR_NBR, inCtrNbr))
					.add(PredicateFactory.like(RoadField.TRAN_CTR_NBR_ASSIGNED, inCtrNbr));
		
		DomainQuery dq = (DomainQuery) QueryUtils.createDomainQuery("TruckTransaction")
				.addDqPredicate(ctrNbrOrRequested);
		
		return HibernateApi.getInstance().findEntitiesByDomainQuery(dq);
	}

	/**
	 * Builds the shared fixtures in its own session and ends it, so every test must open its own
	 * session. The gate and lanes must exist before clearGateLanes, and the booking needs the line
	 * operator.
	 */
	protected void setUp() throws Exception {
		super.setUp();
		_roadFacade = (RoadFacade)Roastery.getBean("roadFacade");
		_user = getTestUserContextAtYrd1111();
		// A new task instance per test, so nothing held by the task carries over between tests.
		_testTask = new AssignExchangeLaneIfReady();
		
	    startHibernateWithUser(_user);
	    
	    createGate();
	    // This runs after createGate because it reads the four lane fields. It clears any truck
	    // still recorded in a lane so each test starts with those lanes free.
	    clearGateLanes();

	    TruckingCompany trkc = findOrcreateTruckingCompany();
	    // If no trucking company comes back, _trkcId stays null and every transaction is submitted
	    // without one.
	    if(trkc != null)
	    	_trkcId = trkc.getBzuId();

	    _lineOp = findOrcreateLineOperator();
	    Booking bkg = createBooking(_bookingNbr, _lineOp);
	    // If the booking could not be made, _bookingGkey and _orderItemGkey stay null and RE
	    // transactions go out with no order.
	    if(bkg != null){
	    	_bookingGkey = bkg.getEqboGkey();
	    	
	    	EquipType type2200 = EquipType.findOrCreateEquipType("2200");
	    	// The item uses type 2200, the same type every transaction in this class submits.
	    	EquipmentOrderItem orderItem = EquipmentOrderItem.findOrCreateOrderItem(bkg,1000L, type2200);
	    	if(orderItem != null)
	    		_orderItemGkey = orderItem.getPrimaryKey();
	    }
		endHibernate();
	}
	
	//
	// Accessors
	//
	private LaneManager getLaneManager() { return ((LaneManager)Roastery.getBean("laneManager"));}

	// Class members
	private UserContext _user;

	private Gate _gate;
	private static final String MAHER_GATE_CONFIG  = "MaherGate.xml";
    private static final String MAHER_GATE_ID  = "MAHER-TEST";

    private static final String EXCHANGE_AREA_300A  = "300A";
    private static final String EXCHANGE_AREA_300B  = "300B";
    /**
     * Lane IDs are the area ID plus a suffix, for example "300A" + ".01" gives "300A.01".
     */
    private static final String EXCHANGE_LANE_300A01 = EXCHANGE_AREA_300A + ".01";
    private static final String EXCHANGE_LANE_300A02 = EXCHANGE_AREA_300A + ".02";
    private static final String EXCHANGE_LANE_300B51 = EXCHANGE_AREA_300B + ".51";
    private static final String EXCHANGE_LANE_300B52 = EXCHANGE_AREA_300B + ".52";

    private ExchangeArea _exchangeArea300A;
    private ExchangeArea _exchangeArea300B;
    private ExchangeLane _exchangeLane300A01;
    private ExchangeLane _exchangeLane300A02;
    private ExchangeLane _exchangeLane300B51;
    private ExchangeLane _exchangeLane300B52;

    private static final String TRUCKING_COMPANY_ID  = "ACME";
    private static final String LINE_OPERATOR_ID  = "MAE";
    
    /**
     * The booking number that findBookingByUniquenessCriteria uses, so every run and every test
     * shares one booking.
     */
    private String _bookingNbr = "MAEBOOK1";
    
    private Serializable _bookingGkey;
	private Serializable _orderItemGkey;
    private String _trkcId;
    
    private LineOperator _lineOp;

	private RoadFacade _roadFacade;
	/**
	 * Set in setUp and used both for the ingate and the slot booth runs.
	 */
	private AssignExchangeLaneIfReady _testTask;
}
