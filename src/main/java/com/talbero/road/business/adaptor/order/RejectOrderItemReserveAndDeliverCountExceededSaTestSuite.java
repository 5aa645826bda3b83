/*
 * Integration tests for the gate task fetched as bean
 * "rejectOrderItemReserveAndDeliverCountExceeded", each run against yard 1111. Each test purges
 * leftover units for its container ids, builds empty storage units in one hand-opened Hibernate
 * session, then creates a delivery order with a quantity-1 item and ends the session. Later steps
 * run in separate yard transactions that reload those entities by the saved gkeys. The first test
 * reserves one container against the item, then sends a delivery for a second container and
 * expects the quantity-exceeded message in the returned collector. The second test runs the task
 * with no assigned container and with an unknown number, checking only the assigned value before
 * each run.
 */
package com.talbero.road.business.adaptor.order;

import com.talbero.argo.ContextHelper;
import com.talbero.argo.business.atoms.DataSourceEnum;
import com.talbero.argo.business.atoms.FreightKindEnum;
import com.talbero.argo.business.atoms.UnitCategoryEnum;
import com.talbero.argo.business.model.CarrierVisit;
import com.talbero.argo.business.reference.Container;
import com.talbero.argo.business.reference.EquipType;
import com.talbero.argo.business.reference.LineOperator;
import com.talbero.argo.business.reference.ScopedBizUnit;
import com.talbero.argo.business.reference.Shipper;
import com.talbero.argo.test.ArgoTestUtil;
import com.talbero.framework.business.Roastery;
import com.talbero.framework.persistence.hibernate.CarinaPersistenceCallback;
import com.talbero.framework.util.BizFailure;
import com.talbero.framework.util.BizViolation;
import com.talbero.framework.util.message.MessageCollector;
import com.talbero.inventory.business.units.Unit;
import com.talbero.inventory.business.units.UnitFacilityVisit;
import com.talbero.orders.business.eqorders.EquipmentDeliveryOrder;
import com.talbero.orders.business.eqorders.EquipmentOrderItem;
import com.talbero.road.RoadPropertyKeys;
import com.talbero.road.business.AbstractRoadBusinessTasksTestCase;
import com.talbero.road.business.atoms.TranSubTypeEnum;
import com.talbero.road.business.model.TruckTransaction;
import com.talbero.road.business.workflow.TransactionAndVisitHolder;

import java.io.Serializable;

import junit.framework.TestCase;

public class RejectOrderItemReserveAndDeliverCountExceededSaTestSuite extends AbstractRoadBusinessTasksTestCase {

	/**
	 * Used only by the first test; the second test declares a local EDO_NBR with a unique value
	 * that shadows this field.
	 */
	private String										EDO_NBR		= "EDO_TEST";
	private RejectOrderItemReserveAndDeliverCountExceeded	_task;

	public RejectOrderItemReserveAndDeliverCountExceededSaTestSuite(String inS) {
		super(inS);
	}

	/**
	 * Set up method
	 * 
	 */
	@Override
	public void setUp() throws Exception {
		super.setUp();
		// The task is looked up by bean id for each test; the cast throws ClassCastException if
		// that bean is of another type.
		_task = (RejectOrderItemReserveAndDeliverCountExceeded) Roastery.getBean("rejectOrderItemReserveAndDeliverCountExceeded");
	}

	/**
	 * This is the main test method. This test method has 3 phases
	 * 1. Creates an EDO with an order item of quantity 1 and two containers, reserves the first container for the order item.
	 * 2. Creates a delivery transaction from the gate for the EDO and assigns the second container to the transaction.
	 * 3. Invokes Reject Order Item reserve count with the transaction. This should fail with quantity exceeded.
	 * @throws Exception 
	 * 
	 */

	public void testRejectOrderItemReserveAndDeliverCountExceeded() throws Exception {
		final String CTR_ID_1 = "TRRD123456";
		final String CTR_ID_2 = "TRRD098765";
		Unit unit1 = null;
		final Long eqoiQty = 1L;
		// The purge runs and commits in its own transaction, so units left by earlier runs under
		// these fixed ids are gone before new ones are built.
		sessionForYard1111().invoke(
			new CarinaPersistenceCallback() {
				protected void doInTransaction() {
					purgeUnitsByEqId(CTR_ID_1);
					purgeUnitsByEqId(CTR_ID_2);
				}
			}
		);
		// Setup from here to endHibernate() runs in one session, so the new entities get the gkeys
		// that the later transactions reload by.
		startHibernateAtYard1111();
		Container ctr1 = Container.findOrCreateContainer(CTR_ID_1, "2200", DataSourceEnum.TESTING);
		Container ctr2 = Container.findOrCreateContainer(CTR_ID_2, "2200", DataSourceEnum.TESTING);
		ScopedBizUnit line = LineOperator.findOrCreateLineOperator("POPEYE");
		setEqOperator(ctr1, line, DataSourceEnum.TESTING);
		setEqOperator(ctr2, line, DataSourceEnum.TESTING);
		UnitFacilityVisit ufv1 = createInYardUfv(ctr1);
		CarrierVisit truckVisit = CarrierVisit.getGenericTruckVisit(ContextHelper.getThreadComplex());
		// Gives the unit the generic truck visit of the thread's complex as its outbound carrier.
		ufv1.updateObCv(truckVisit);
		Serializable unit1Gkey = null;
		if(ufv1 != null) {
			unit1 = ufv1.getUfvUnit();
			if (unit1 != null) {
				// Makes the unit an empty storage unit and keeps its gkey, since the unit object
				// cannot be reused once this session ends.
				unit1.updateCategory(UnitCategoryEnum.STORAGE);
				unit1.updateFreightKind(FreightKindEnum.MTY);
				unit1Gkey = unit1.getUnitGkey();
			}
		}
		UnitFacilityVisit ufv2 = createInYardUfv(ctr2);
        ufv2.updateObCv(truckVisit);
		Serializable unit2Gkey = null;
		if(ufv1 != null) {
			Unit unit2= ufv2.getUfvUnit();
			if (unit2 != null) {
				unit2.updateCategory(UnitCategoryEnum.STORAGE);
				unit2.updateFreightKind(FreightKindEnum.MTY);
				// This gkey is later hydrated for the delivery transaction, not reserved.
				unit2Gkey = unit2.getUnitGkey();
			}
		}
		EquipmentDeliveryOrder edo = createEDO(EDO_NBR);
		final Long edoGkey = edo.getEqboGkey();
		// Quantity 1 means one reservation fills the item: after the first container is reserved
		// (1 of 1), delivering a second one would make 2 against 1, which the task should reject.
		EquipmentOrderItem eqoi = createOrderItem(edo, eqoiQty, EquipType.findEquipType("2200"));
		final Long eqoiGkey = eqoi.getEqboiGkey();
		edo.setDispatchReserved(null);
		endHibernate();
		// Copied to a final local because the anonymous callback below can only read final locals.
		final Serializable unitTobeReservedGkey = unit1Gkey;
		sessionForYard1111().invoke(
				new CarinaPersistenceCallback() {
					protected void doInTransaction() {
						// Entities from the ended session are detached, so the order, item and
						// unit are reloaded by gkey in this new transaction.
						EquipmentDeliveryOrder edo = (EquipmentDeliveryOrder)_hibernateApi.load(EquipmentDeliveryOrder.class, edoGkey);
						EquipmentOrderItem eqoi = (EquipmentOrderItem)_hibernateApi.load(EquipmentOrderItem.class, eqoiGkey);
					    Unit unit = reloadUnit(unitTobeReservedGkey);
						try {
							// Reserves unit 1's container against the item; a BizViolation here
							// fails the test instead of propagating.
							eqoi.reserveEq(unit.getUnitPrimaryUe().getUeEquipment());
						} catch (BizViolation e) {
							fail("Exception encountered while reserving a container: " + e.getMessage());
						}
						// These checks confirm the reservation points at this order's item and
						// sets the reserved flag before the delivery step relies on it.
						assertNotNull("order nbr for reserved unit should not null", unit.getUnitPrimaryUe().getUeDepartureOrderItem());
						assertEquals("wrong order nbr for reserved unit ", edo.getEqboNbr(), unit.getUnitPrimaryUe().getUeDepartureOrderItem().getEqboiOrder().getEqboNbr());
						assertTrue("Reserve flag is not set to true after reserve", unit.isReservedForBooking());
					}
				}
			);
		final String TRKC_ID = "TRI01";
		final Serializable tranUnitGkey = unit2Gkey;
		// invoke returns the transaction's MessageCollector, so whatever the task records can be
		// checked after the callback ends.
		MessageCollector mc = sessionForYard1111().invoke(
				new CarinaPersistenceCallback() {
					protected void doInTransaction() {
						EquipmentDeliveryOrder edo = (EquipmentDeliveryOrder)_hibernateApi.load(EquipmentDeliveryOrder.class, edoGkey);
						EquipmentOrderItem eqoi = (EquipmentOrderItem)_hibernateApi.load(EquipmentOrderItem.class, eqoiGkey);
						TransactionAndVisitHolder tvh = getBasicTranVisitHolder(TRKC_ID, "TLN01");
						TruckTransaction tran = tvh.getTran();
						tran.setTranSubType(TranSubTypeEnum.DM);
						tran.setTranTruckVisit(tvh.getTv());
						tran.setTranStageId("office");
						Unit.hydrate(tranUnitGkey);
						// The second container is assigned and the order and item are linked, so
						// the task sees an item already filled by container 1 plus this delivery.
						tran.setTranCtrNbrAssigned(CTR_ID_2);
						tran.setTranEqo(edo);
						tran.setTranEqoItem(eqoi);
						_task.execute(tvh);
					}
				}
			);
		// Passes only if the collector holds a failure with the quantity-exceeded key.
		assertResponseFailed(mc, RoadPropertyKeys.GATE__BKG_QTY_EXCEEDED);
	}

	/**
	 * Test with no container id assigned.
	 * @throws Exception
	 */
	public void testNoCtrNbrAssigned() throws Exception {
		// Unique ids keep reruns of this test apart, unlike the fixed ids of the first test.
		final String CTR_ID = ArgoTestUtil.getUniqueId("NAGU", 7);
		final String EDO_NBR = ArgoTestUtil.getUniqueId("EDO", 3);
		final String TRKC_ID = ArgoTestUtil.getUniqueId("TRKC", 4);
		final String TRKL_ID = ArgoTestUtil.getUniqueId("TRKL", 4);
		Unit unit1 = null;
		final Long eqoiQty = 1L;
		sessionForYard1111().invoke(
			new CarinaPersistenceCallback() {
				protected void doInTransaction() {
					purgeUnitsByEqId(CTR_ID);
				}
			}
		);
		startHibernateAtYard1111();
		Container ctr1 = Container.findOrCreateContainer(CTR_ID, "2200", DataSourceEnum.TESTING);
		ScopedBizUnit line = LineOperator.findOrCreateLineOperator("POPEYE");
		setEqOperator(ctr1, line, DataSourceEnum.TESTING);
		UnitFacilityVisit ufv1 = createInYardUfv(ctr1);
		CarrierVisit truckVisit = CarrierVisit.getGenericTruckVisit(ContextHelper.getThreadComplex());
		ufv1.updateObCv(truckVisit);
		Serializable unit1Gkey = null;
		if(ufv1 != null) {
			unit1 = ufv1.getUfvUnit();
			if (unit1 != null) {
				unit1.updateCategory(UnitCategoryEnum.STORAGE);
				unit1.updateFreightKind(FreightKindEnum.MTY);
				unit1Gkey = unit1.getUnitGkey();
			}
		}
		EquipmentDeliveryOrder edo = createEDO(EDO_NBR);
		final Long edoGkey = edo.getEqboGkey();
		// Unlike the first test, this creates the "2200" type if it does not exist.
		EquipmentOrderItem eqoi = createOrderItem(edo, eqoiQty, EquipType.findOrCreateEquipType("2200"));
		final Long eqoiGkey = eqoi.getEqboiGkey();
		edo.setDispatchReserved(null);
		endHibernate();
		// First run: the transaction has no container number at all, which the assertion confirms
		// before the task executes.
		sessionForYard1111().invoke(
			new CarinaPersistenceCallback() {
				protected void doInTransaction() {
					EquipmentDeliveryOrder edo = (EquipmentDeliveryOrder)_hibernateApi.load(EquipmentDeliveryOrder.class, edoGkey);
					EquipmentOrderItem eqoi = (EquipmentOrderItem)_hibernateApi.load(EquipmentOrderItem.class, eqoiGkey);
					TransactionAndVisitHolder tvh = getBasicTranVisitHolder(TRKC_ID, TRKL_ID);
					TruckTransaction tran = tvh.getTran();
					tran.setTranSubType(TranSubTypeEnum.DM);
					tran.setTranTruckVisit(tvh.getTv());
					tran.setTranStageId("office");
					tran.setTranEqo(edo);
					tran.setTranEqoItem(eqoi);
					assertNull(tran.getTranCtrNbrAssigned());
					_task.execute(tvh);
				}
			}
		);
		// Second run: a fresh transaction with the same trucking ids is given the number
		// "UNKNOWN", for which no unit was created.
		sessionForYard1111().invoke(
				new CarinaPersistenceCallback() {
					protected void doInTransaction() {
						EquipmentDeliveryOrder edo = (EquipmentDeliveryOrder)_hibernateApi.load(EquipmentDeliveryOrder.class, edoGkey);
						EquipmentOrderItem eqoi = (EquipmentOrderItem)_hibernateApi.load(EquipmentOrderItem.class, eqoiGkey);
						TransactionAndVisitHolder tvh = getBasicTranVisitHolder(TRKC_ID, TRKL_ID);
						TruckTransaction tran = tvh.getTran();
						tran.setTranSubType(TranSubTypeEnum.DM);
						tran.setTranTruckVisit(tvh.getTv());
						tran.setTranStageId("office");
						tran.setTranCtrNbrAssigned("UNKNOWN");
						tran.setTranEqo(edo);
						tran.setTranEqoItem(eqoi);
						assertNotNull(tran.getTranCtrNbrAssigned());
						_task.execute(tvh);
					}
				}
			);

	}


	/**
	 * Creates an EDO for the given EDO number
	 * @param inEDONbr the EDO number
	 * @return the found or created EDO
	 */
	private EquipmentDeliveryOrder createEDO(String inEDONbr) {
		// The order always uses the same line operator and shipper and passes null as the third
		// argument.
		LineOperator lineOp = LineOperator.findOrCreateLineOperator("POPEYE");
		Shipper shpr = Shipper.findOrCreateShipperByName("SHIPPER");
		try {
			return EquipmentDeliveryOrder.
							findOrCreateEdo(inEDONbr, lineOp, null, shpr.getBzuId());
		} catch (BizViolation bizv) {
			// Wrapping the checked BizViolation as a BizFailure lets callers use this helper
			// without a try block.
			throw BizFailure.wrap(bizv);
		}
	}

	/**
	 * Creates an order item for the given EDO, order item qty and equipment type
	 * @param inEdo the EDO
	 * @param inQty the order item quantity
	 * @param inEqtype the equipment type
	 * @return the found or created order item
	 */
	private EquipmentOrderItem createOrderItem(EquipmentDeliveryOrder inEdo, Long inQty, EquipType inEqtype) {
		return EquipmentOrderItem.findOrCreateOrderItem(inEdo, inQty, inEqtype);
	}
}
