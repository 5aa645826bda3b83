/*
 * Integration tests that push a container through two truck gate stages and check which damage
 * items end up on the resulting unit's equipment. The first stage is an RM transaction built by
 * getRM; the second is an inbound inspection stage built by getRmIbInsp from the first stage's
 * truck visit details and linked to it by the first transaction's gkey. Each test purges units for
 * its equipment ids, sets up equipment, and sometimes adds a road inspection or a preadvised unit
 * with damages. It then cancels any prior RM transaction and switches named gate tasks on or off
 * before save().proceedToNextStage(). Database work runs either inside sessionForYard1111().invoke
 * callbacks, one transaction per callback, or between startHibernateAtYard1111() and
 * endHibernate(), which bracket every direct _hibernateApi read made outside a callback.
 */
package com.talbero.road.business;

import com.talbero.argo.ArgoBizMetafield;
import com.talbero.argo.ContextHelper;
import com.talbero.argo.business.api.ServicesManager;
import com.talbero.argo.business.atoms.DataSourceEnum;
import com.talbero.argo.business.atoms.EquipClassEnum;
import com.talbero.argo.business.atoms.EventEnum;
import com.talbero.argo.business.atoms.FreightKindEnum;
import com.talbero.argo.business.atoms.UnitCategoryEnum;
import com.talbero.argo.business.model.CarrierVisit;
import com.talbero.argo.business.reference.Accessory;
import com.talbero.argo.business.reference.Chassis;
import com.talbero.argo.business.reference.Container;
import com.talbero.argo.business.reference.EqComponent;
import com.talbero.argo.business.reference.EquipDamageType;
import com.talbero.argo.business.reference.EquipType;
import com.talbero.argo.business.reference.Equipment;
import com.talbero.argo.business.reference.LineOperator;
import com.talbero.argo.business.reference.ScopedBizUnit;
import com.talbero.argo.test.ArgoTestUtil;
import com.talbero.framework.business.Roastery;
import com.talbero.framework.persistence.hibernate.CarinaPersistenceCallback;
import com.talbero.framework.util.BizViolation;
import com.talbero.framework.util.ValueHolder;
import com.talbero.framework.util.ValueObject;
import com.talbero.framework.util.time.TimeUtils;
import com.talbero.inventory.InventoryField;
import com.talbero.inventory.business.api.UnitManager;
import com.talbero.inventory.business.atoms.EqDamageSeverityEnum;
import com.talbero.inventory.business.units.Unit;
import com.talbero.inventory.business.units.UnitEquipDamages;
import com.talbero.inventory.business.units.UnitEquipment;
import com.talbero.inventory.business.units.UnitFacilityVisit;
import com.talbero.road.RoadBizMetafield;
import com.talbero.road.business.atoms.TranSubTypeEnum;
import com.talbero.road.business.model.RoadInspection;
import com.talbero.road.business.model.TruckTransaction;

import java.util.Date;

import junit.framework.TestCase;

/**
 * Every test follows the same shape: set up, run the first stage, check the unit exists, run the
 * inspection stage, then count the damage items on the unit's primary equipment (or expect no
 * damages record at all) through the reloaded transaction's unit.
 */
public class MaherTasksSaTestSuite extends BaseMaherTaskTestCase {

	/**
	 * Used only by getDamages: SCRATCH_ID is the unique-id prefix and description of the
	 * component, FLOOR_ID those of the damage type.
	 */
	private static final String SCRATCH_ID 	= "SCRATCH";
	private static final String FLOOR_ID 	= "FLOOR";

	/**
	 * JUnit 3-style constructor; the test name is passed straight to the base test case.
	 */
	public MaherTasksSaTestSuite(String inS) {
		super(inS);
	}

	/**
	 * The first stage sends one MAJOR transaction damage item and creates the unit. The inspection
	 * stage then sends the same holder, changed to MINOR with a width of 4.00. The final count of
	 * one item shows that the second stage changes the item instead of adding a new one.
	 */
	public void testTransactionDamages() {

		// The id is fixed rather than generated, so the purge below is what lets the test run
		// again without finding the unit from an earlier run.
		final String ctrId = "SMDU1234001";

		/**
		 * Remove any units left over for the container
		 */

		sessionForYard1111().invoke(new CarinaPersistenceCallback() {
			@Override
			protected void doInTransaction() {
				// The purge runs in its own callback, so its transaction is finished before the
				// container is looked up or created in the next one.
				purgeUnitsByEqId(ctrId);
			}
		});

		sessionForYard1111().invoke(new CarinaPersistenceCallback() {
			@Override
			protected void doInTransaction() {
				// The type code is passed through as-is to findOrCreateTestCtr; every test in this
				// class uses the same code for its container.
				Container ctr = findOrCreateTestCtr(ctrId, "2200");
				assertNotNull(ctr);

				ScopedBizUnit matBizUnit = getMaherBizUnit();
				assertNotNull(matBizUnit);
				// The operator stored on the container is the business unit that the assertions
				// later expect as the unit's line operator and as the transaction's container
				// operator and line.
				ctr.setFieldValue(ArgoBizMetafield.EQUIPMENT_OPERATOR, matBizUnit.getBzuGkey());
			}
		});

		/**
		 * Cancel any prior RM transaction for the container
		 */

		cancelTransaction(ctrId, TranSubTypeEnum.RM);

		// A one-element array because setDamageVao takes ValueHolder[] and the anonymous callback
		// cannot assign a local; it can only fill a slot of a final array.
		final ValueHolder[] ctrdmgvao = new ValueHolder[1];
		// Declared outside the callback so the same object can be changed after the first stage;
		// ctrdmgvao[0] points at this very object, so those later changes reach the second stage
		// too.
		final ValueObject trandmgvao = new ValueObject("UnitEquipDamageItem");

		sessionForYard1111().invoke(new CarinaPersistenceCallback() {
			@Override
			protected void doInTransaction() {

				// The component and damage type are looked up or created by code, so repeated runs
				// reuse the same reference rows.
				final EqComponent component = EqComponent.findOrCreateEqComponent("PANEL", "Panel", null);
				final UnitEquipDamages damages = new UnitEquipDamages();
				// The item's DMGS_GKEY is read from a newly constructed UnitEquipDamages object,
				// which is not handed to the Hibernate API in this callback.
				Long dmgsGkey = damages.getDmgsGkey();
				EquipDamageType dmgTypeTwo = EquipDamageType.findOrCreateEquipDamageType("TESTING", "Rotting", null);
				// The item carries primary keys for its type and component, not the entities
				// themselves, so the holder stays valid after this callback's session ends.
				trandmgvao.setFieldValue(InventoryField.DMGITEM_TYPE, dmgTypeTwo.getPrimaryKey());
				trandmgvao.setFieldValue(InventoryField.DMGITEM_COMPONENT, component.getPrimaryKey());
				trandmgvao.setFieldValue(InventoryField.DMGITEM_SEVERITY, EqDamageSeverityEnum.MAJOR);
				trandmgvao.setFieldValue(InventoryField.DMGS_GKEY, dmgsGkey);
                ctrdmgvao[0] = trandmgvao;
			}
		});
		
		/**
		 * Create a new unit with damages
		 */
		String drvName = getUniqueId("DR", 3);
		// Generated driver, licence and other ids for getRM keep this run's gate data apart from
		// data left by earlier runs.
		String drvLNbr = getUniqueId("DL", 4);
		String batNbr = getUniqueId("BT", 4);
		String trkcId = getUniqueId("TR", 4);


		// getRM builds the first-stage transaction from these four ids; the task switches and
		// setters below must be applied before save().
		TestRM rm = getRM(drvLNbr, batNbr, drvName, trkcId);
		
		// The driver-unknown check is switched off, and container visit creation and both damage
		// tasks are switched on for this stage.
		rm.excludeTask("RejectDriverUnknown");
		rm.includeTask("CreateContainerVisit");
		rm.includeTask("ApplyContainerDamages");
		rm.includeTask("ApplyInspectionDamages");
		
		// setOwnChassis marks the truck as bringing its own chassis, so no chassis number is
		// given; proceedToNextStage runs only after save has stored the transaction.
		rm
			.setCtrNbr(ctrId)
			.setOwnChassis()
			.setDamageVao(ctrdmgvao)
			.save().proceedToNextStage();
		
		// The response is checked before any database assertion, so a rejected stage fails here
		// rather than as a missing unit later.
		assertTrueResponseSuccess(rm.getResponse());
		
		// throwIfError makes an assertion failure or exception inside this callback fail the test
		// instead of being absorbed by the session.
		sessionForYard1111().throwIfError().invoke(new CarinaPersistenceCallback() {
			@Override
			protected void doInTransaction() {
				ScopedBizUnit matBizUnit = getMaherBizUnit();
				assert(matBizUnit != null);
				
				// The unit is found by its container id, which the purge at the top of the test
				// leaves unique.
				Unit unit = reloadUnitById(ctrId);
				
				ServicesManager srvcMgr = (ServicesManager) Roastery.getBean("servicesManager");
				
				// Expected events: UNIT_DAMAGED is recorded and UNIT_DAMAGES_DELETED is not, so
				// the first stage only added damages.
				assertTrue(srvcMgr.hasEventTypeBeenRecorded(EventEnum.UNIT_DAMAGED, unit));
				assertFalse(srvcMgr.hasEventTypeBeenRecorded(EventEnum.UNIT_DAMAGES_DELETED, unit));
				assertEquals(1, unit.getUnitDamages().getDmgsItems().size()); // just the one from the tran
				
				assertEquals(matBizUnit, unit.getUnitLineOperator());
				
				// rm.getTran(0) is the first and only transaction of this stage; its gkey is used
				// to load a fresh copy within this session.
				TruckTransaction tran = (TruckTransaction) _hibernateApi.load(TruckTransaction.class, rm.getTran(0).getTranGkey());
				
				// The transaction's container operator, line and line id must all match the
				// operator business unit set on the container during setup.
				assertEquals(matBizUnit, tran.getTranCtrOperator());
				assertNotNull(tran.getTranCtrOperator());
				assertEquals(matBizUnit, tran.getTranLine());
				assertEquals(matBizUnit.getBzuId(), tran.getTranLineId());
			}
		});
		
		/**
		 * Next up - create an interchange for the unit and supply changed damages - change severity and width
		 */
		
		trandmgvao.setFieldValue(InventoryField.DMGITEM_SEVERITY, EqDamageSeverityEnum.MINOR);
		// Because ctrdmgvao[0] is this same holder, the inspection stage sends the changed item:
		// severity MAJOR becomes MINOR and a width of 4.00 is added.
		trandmgvao.setFieldValue(InventoryField.DMGITEM_WIDTH, 4.00);

        // The first transaction's gkey ties the inspection stage to the same transaction and unit.
        Long tranGkey = rm.getTran(0).getTranGkey();
		TruckVisitDetailsTran tvdtlsTran = rm.getTruckVisitDetailsTran();
		// The inspection stage is built from the first stage's truck visit details, so it reuses
		// that truck visit.
		TestRmIbInsp rmInsp  = getRmIbInsp(tvdtlsTran);
		
		// The container visit was created by the first stage; this stage switches that task off
		// and switches both damage tasks on again.
		rmInsp.excludeTask("CreateContainerVisit");
		rmInsp.includeTask("ApplyContainerDamages");
		rmInsp.includeTask("ApplyInspectionDamages");
		
		rmInsp
			.setCtrNbr(ctrId)
			.setTranGkey(tranGkey)
			.setDamageVao(ctrdmgvao)
			.save().proceedToNextStage();
		
		assertTrueResponseSuccess(rmInsp.getResponse());

		// Make sure the unit was created correctly in Inventory
		
		startHibernateAtYard1111();

		// The transaction is loaded by the gkey the inspection stage returned, and the unit is
		// reached through it, not by container id.
		TruckTransaction tran = (TruckTransaction) _hibernateApi.load(TruckTransaction.class, rmInsp.getTran(0).getTranGkey());
		assertNotNull(tran);
		Unit unit = tran.getTranUnit();
		assertNotNull(unit);
		
		try {
			Equipment ctr = unit.getPrimaryEq();
			// One item means the changed item from the inspection stage took the place of the
			// first one rather than being added beside it.
			assertEquals(1, unit.getDamages(ctr).getDmgsItems().size());
		} catch (BizViolation inBizViolation) {
				failOnException("testTransactionDamages", inBizViolation);
		} 
		endHibernate();
	}

	/**
	 * A road inspection holding two damage items exists before the gate visit. The first stage
	 * sends no damages. With WaitForContainerInspection and ApplyInspectionDamages on in the
	 * second stage, the unit ends with both inspection items.
	 */
	public void testInspWithDamage() {

		// A generated container id keeps this test apart from units created by other tests or
		// runs.
		final String ctrId = getUniqueId("GANU", 7);
		
		sessionForYard1111().invoke(new CarinaPersistenceCallback() {
			@Override
			protected void doInTransaction() {
				purgeUnitsByEqId(ctrId);
			}
		});
		
		sessionForYard1111().invoke(new CarinaPersistenceCallback() {
			@Override
			protected void doInTransaction() {
				Container ctr = findOrCreateTestCtr(ctrId, "2200");
				assertNotNull(ctr);

				ScopedBizUnit matBizUnit = getMaherBizUnit();
				assertNotNull(matBizUnit);
				ctr.setFieldValue(ArgoBizMetafield.EQUIPMENT_OPERATOR, matBizUnit.getBzuGkey());
			}
		});
		
		/**
		 * Cancel any prior RM transaction for the container
		 */

		cancelTransaction(ctrId, TranSubTypeEnum.RM);
		
		sessionForYard1111().invoke(new CarinaPersistenceCallback() {
			@Override
			protected void doInTransaction() {
				
				// findOrCreateRecentInspection is called with only the container id; both other
				// arguments are null.
				RoadInspection insp = RoadInspection.findOrCreateRecentInspection(ctrId, null, null);
				// getDmgsDamageItemsVao saves a new damages record, so it must run inside this
				// open session; it returns two items, one MAJOR and one MINOR.
				insp.setInspDamageVao(getDmgsDamageItemsVao());
				
			}
		});
		
		String drvName = getUniqueId("DR", 3);
		String drvLNbr = getUniqueId("DL", 4);
		String batNbr = getUniqueId("BT", 4);
		String trkcId = getUniqueId("TR", 4);

		TestRM rm = getRM(drvLNbr, batNbr, drvName, trkcId);

		rm.excludeTask("RejectDriverUnknown");
		// Only ApplyContainerDamages is switched on here, and no damage holder is set, so the
		// first stage has no transaction damages to apply.
		rm.includeTask("CreateContainerVisit");
		rm.includeTask("ApplyContainerDamages");
		
		rm
			.setCtrNbr(ctrId)
			.setOwnChassis()
			.save().proceedToNextStage();
		
		assertTrueResponseSuccess(rm.getResponse());

		sessionForYard1111().invoke(new CarinaPersistenceCallback() {
			@Override
			protected void doInTransaction() {
				// This callback only checks that the first stage left a unit for the container id
				// before the inspection stage starts.
				Unit unit = reloadUnitById(ctrId);
				assertNotNull(unit);
				
				TruckTransaction tran = (TruckTransaction) _hibernateApi.load(TruckTransaction.class, rm.getTran(0).getTranGkey());
			}
		});
		/**
		 * Create an interchange for the unit and make sure that the inspection damages are there.
		 */

        Long tranGkey = rm.getTran(0).getTranGkey();
		TruckVisitDetailsTran tvdtlsTran = rm.getTruckVisitDetailsTran();
		TestRmIbInsp rmInsp  = getRmIbInsp(tvdtlsTran);

		rmInsp.excludeTask("CreateContainerVisit");
		rmInsp.includeTask("ApplyContainerDamages");
		rmInsp.includeTask("ApplyInspectionDamages");
		// WaitForContainerInspection is switched on so the inspection stage brings in the
		// inspection prepared before the visit.
		rmInsp.includeTask("WaitForContainerInspection");

		rmInsp
			.setCtrNbr(ctrId)
			.setTranGkey(tranGkey)
			.save().proceedToNextStage();

		assertTrueResponseSuccess(rmInsp.getResponse());

		// Make sure the unit was created correctly in Inventory - we should see the damages from the inspection.

		startHibernateAtYard1111();

		TruckTransaction tran = (TruckTransaction) _hibernateApi.load(TruckTransaction.class, rmInsp.getTran(0).getTranGkey());
		assertNotNull(tran);
		Unit unit = tran.getTranUnit();
		assertNotNull(unit);

		try {
			// getDamages throws BizViolation, which is turned into a test failure naming this
			// test.
			Equipment ctr = unit.getPrimaryEq();
			// Now we see the 2 damage items from the inspection.
			assertEquals(2, unit.getDamages(ctr).getDmgsItems().size());
		} catch (BizViolation inBizViolation) {
				failOnException("testInspWithDamage", inBizViolation);
		}
		endHibernate();

	}


	/**
	 * An inspection with no damage items, and no transaction damages in either stage. The test
	 * expects the unit's container to have no damages record at all.
	 */
	public void testInspWithoutDamage() {

		final String ctrId = getUniqueId("GANU", 7);
		
		sessionForYard1111().invoke(new CarinaPersistenceCallback() {
			@Override
			protected void doInTransaction() {
				purgeUnitsByEqId(ctrId);
			}
		});

		sessionForYard1111().invoke(new CarinaPersistenceCallback() {
			@Override
			protected void doInTransaction() {
				Container ctr = findOrCreateTestCtr(ctrId, "2200");
				assertNotNull(ctr);

				ScopedBizUnit matBizUnit = getMaherBizUnit();
				assertNotNull(matBizUnit);
				ctr.setFieldValue(ArgoBizMetafield.EQUIPMENT_OPERATOR, matBizUnit.getBzuGkey());
			}
		});

		/**
		 * Cancel any prior RM transaction for the container
		 */

		cancelTransaction(ctrId, TranSubTypeEnum.RM);
		
		/**
		 * Create an inspection without damages
		 */
		sessionForYard1111().invoke(new CarinaPersistenceCallback() {
			@Override
			protected void doInTransaction() {
				
				// The inspection is created without any damage holder, unlike the one in
				// testInspWithDamage.
				RoadInspection.findOrCreateRecentInspection(ctrId, null, null);
				
			}
		});
		
		String drvName = getUniqueId("DR", 3);
		String drvLNbr = getUniqueId("DL", 4);
		String batNbr = getUniqueId("BT", 4);
		String trkcId = getUniqueId("TR", 4);

		TestRM rm = getRM(drvLNbr, batNbr, drvName, trkcId);

		rm.excludeTask("RejectDriverUnknown");
		rm.includeTask("CreateContainerVisit");
		rm.includeTask("ApplyContainerDamages");
		
		rm
			.setCtrNbr(ctrId)
			.setOwnChassis()
			.save().proceedToNextStage();
		
		assertTrueResponseSuccess(rm.getResponse());

		sessionForYard1111().invoke(new CarinaPersistenceCallback() {
			@Override
			protected void doInTransaction() {
				Unit unit = reloadUnitById(ctrId);
				assertNotNull(unit);
				
				TruckTransaction tran = (TruckTransaction) _hibernateApi.load(TruckTransaction.class, rm.getTran(0).getTranGkey());
			}
		});
		/**
		 * Create an interchange for the unit and make sure that no damages are there.
		 */

        Long tranGkey = rm.getTran(0).getTranGkey();
		TruckVisitDetailsTran tvdtlsTran = rm.getTruckVisitDetailsTran();
		TestRmIbInsp rmInsp  = getRmIbInsp(tvdtlsTran);

		rmInsp.excludeTask("CreateContainerVisit");
		rmInsp.includeTask("ApplyContainerDamages");
		rmInsp.includeTask("ApplyInspectionDamages");
		rmInsp.includeTask("WaitForContainerInspection");

		rmInsp
			.setCtrNbr(ctrId)
			.setTranGkey(tranGkey)
			.save().proceedToNextStage();

		assertTrueResponseSuccess(rmInsp.getResponse());

		// Make sure the unit was created correctly in Inventory

		startHibernateAtYard1111();

		TruckTransaction tran = (TruckTransaction) _hibernateApi.load(TruckTransaction.class, rmInsp.getTran(0).getTranGkey());
		assertNotNull(tran);
		Unit unit = tran.getTranUnit();
		assertNotNull(unit);

		try {
			Equipment ctr = unit.getPrimaryEq();
			// assertNull, not a count of zero: this case expects getDamages to return no record at
			// all.
			assertNull(unit.getDamages(ctr));
		} catch (BizViolation inBizViolation) {
				failOnException("testInspWithoutDamage", inBizViolation);
		}
		endHibernate();

	}

	/**
	 * Combines both sources. The inspection holds two damage items, and both stages also send the
	 * single MAJOR transaction item. The final count is two, the inspection's two items, not
	 * three.
	 */
	public void testInspwithDmgWithTranDmg() {
		final String ctrId = getUniqueId("GANU", 7);
		
		sessionForYard1111().invoke(new CarinaPersistenceCallback() {
			@Override
			protected void doInTransaction() {
				purgeUnitsByEqId(ctrId);
			}
		});
		
		sessionForYard1111().invoke(new CarinaPersistenceCallback() {
			@Override
			protected void doInTransaction() {
				Container ctr = findOrCreateTestCtr(ctrId, "2200");
				assertNotNull(ctr);

				ScopedBizUnit matBizUnit = getMaherBizUnit();
				assertNotNull(matBizUnit);
				ctr.setFieldValue(ArgoBizMetafield.EQUIPMENT_OPERATOR, matBizUnit.getBzuGkey());
			}
		});
		
		/**
		 * Cancel any prior RM transaction for the container
		 */

		cancelTransaction(ctrId, TranSubTypeEnum.RM);
		
		// Same one-element holder array as in testTransactionDamages; here it is not changed
		// between the two stages.
		final ValueHolder[] ctrdmgvao = new ValueHolder[1];
		final ValueObject trandmgvao = new ValueObject("UnitEquipDamageItem");

		sessionForYard1111().invoke(new CarinaPersistenceCallback() {
			@Override
			protected void doInTransaction() {

				final EqComponent component = EqComponent.findOrCreateEqComponent("PANEL", "Panel", null);
				final UnitEquipDamages damages = new UnitEquipDamages();
				Long dmgsGkey = damages.getDmgsGkey();
				EquipDamageType dmgTypeTwo = EquipDamageType.findOrCreateEquipDamageType("TESTING", "Rotting", null);
				trandmgvao.setFieldValue(InventoryField.DMGITEM_TYPE, dmgTypeTwo.getPrimaryKey());
				trandmgvao.setFieldValue(InventoryField.DMGITEM_COMPONENT, component.getPrimaryKey());
				trandmgvao.setFieldValue(InventoryField.DMGITEM_SEVERITY, EqDamageSeverityEnum.MAJOR);
				trandmgvao.setFieldValue(InventoryField.DMGS_GKEY, dmgsGkey);
				ctrdmgvao[0] = trandmgvao;
			}
		});
		
		sessionForYard1111().invoke(new CarinaPersistenceCallback() {
			@Override
			protected void doInTransaction() {
				
				RoadInspection insp = RoadInspection.findOrCreateRecentInspection(ctrId, null, null);
				// The inspection is given its two items in a separate callback, after the
				// transaction holder is built and before the first stage runs.
				insp.setInspDamageVao(getDmgsDamageItemsVao());
				
			}
		});
		
		/**
		 * Create a new unit with damages
		 */
		String drvName = getUniqueId("DR", 3);
		String drvLNbr = getUniqueId("DL", 4);
		String batNbr = getUniqueId("BT", 4);
		String trkcId = getUniqueId("TR", 4);


		TestRM rm = getRM(drvLNbr, batNbr, drvName, trkcId);
		
		rm.excludeTask("RejectDriverUnknown");
		rm.includeTask("CreateContainerVisit");
		// ApplyInspectionDamages is not switched on in the first stage, so only the transaction
		// item is applied there.
		rm.includeTask("ApplyContainerDamages");
		
		rm
			.setCtrNbr(ctrId)
			.setOwnChassis()
			.setDamageVao(ctrdmgvao)
			.save().proceedToNextStage();
		
		assertTrueResponseSuccess(rm.getResponse());
		
		sessionForYard1111().invoke(new CarinaPersistenceCallback() {
			@Override
			protected void doInTransaction() {
				Unit unit = reloadUnitById(ctrId);
				assertNotNull(unit);
				
				TruckTransaction tran = (TruckTransaction) _hibernateApi.load(TruckTransaction.class, rm.getTran(0).getTranGkey());
			}
		});
		
		/**
		 * Next up - create an interchange for the unit and supply the tran damages again
		 */
		
		Long tranGkey = rm.getTran(0).getTranGkey();
		TruckVisitDetailsTran tvdtlsTran = rm.getTruckVisitDetailsTran();
		TestRmIbInsp rmInsp  = getRmIbInsp(tvdtlsTran);
		
		rmInsp.excludeTask("CreateContainerVisit");
		rmInsp.includeTask("ApplyContainerDamages");
		rmInsp.includeTask("ApplyInspectionDamages");
		// In the second stage the inspection items and the same transaction item are both
		// available to the damage tasks.
		rmInsp.includeTask("WaitForContainerInspection");
		
		rmInsp
			.setCtrNbr(ctrId)
			.setTranGkey(tranGkey)
			.setDamageVao(ctrdmgvao)
			.save().proceedToNextStage();

		
		assertTrueResponseSuccess(rmInsp.getResponse());

		// Make sure we have two damage items on the unit

		startHibernateAtYard1111();
		
		TruckTransaction tran = (TruckTransaction) _hibernateApi.load(TruckTransaction.class, rmInsp.getTran(0).getTranGkey());
		assertNotNull(tran);
		Unit unit = tran.getTranUnit();
		assertNotNull(unit);

		try {
			Equipment ctr = unit.getPrimaryEq();
			// A count of two matches the inspection's two items, so the transaction item does not
			// add a third.
			assertEquals(2, unit.getDamages(ctr).getDmgsItems().size());
		} catch (BizViolation inBizViolation) {
				failOnException("testInspwithDmgWithTranDmg", inBizViolation);
		}
		endHibernate();
	}

	/**
	 * The inspection has no damages, but both stages send the MAJOR transaction item. The expected
	 * result is no damages record, so the empty inspection outweighs the transaction item.
	 */
	public void testInspWithTranDmg() {

		final String ctrId = getUniqueId("GANU", 7);
		
		sessionForYard1111().invoke(new CarinaPersistenceCallback() {
			@Override
			protected void doInTransaction() {
				purgeUnitsByEqId(ctrId);
			}
		});
		
		sessionForYard1111().invoke(new CarinaPersistenceCallback() {
			@Override
			protected void doInTransaction() {
				Container ctr = findOrCreateTestCtr(ctrId, "2200");
				assertNotNull(ctr);

				ScopedBizUnit matBizUnit = getMaherBizUnit();
				assertNotNull(matBizUnit);
				ctr.setFieldValue(ArgoBizMetafield.EQUIPMENT_OPERATOR, matBizUnit.getBzuGkey());
			}
		});
		
		/**
		 * Cancel any prior RM transaction for the container
		 */

		cancelTransaction(ctrId, TranSubTypeEnum.RM);
		
		// Built exactly as in testTransactionDamages: one MAJOR item whose type and component are
		// stored as primary keys.
		final ValueHolder[] ctrdmgvao = new ValueHolder[1];
		final ValueObject trandmgvao = new ValueObject("UnitEquipDamageItem");

		sessionForYard1111().invoke(new CarinaPersistenceCallback() {
			@Override
			protected void doInTransaction() {

				final EqComponent component = EqComponent.findOrCreateEqComponent("PANEL", "Panel", null);
				final UnitEquipDamages damages = new UnitEquipDamages();
				Long dmgsGkey = damages.getDmgsGkey();
				EquipDamageType dmgTypeTwo = EquipDamageType.findOrCreateEquipDamageType("TESTING", "Rotting", null);
				trandmgvao.setFieldValue(InventoryField.DMGITEM_TYPE, dmgTypeTwo.getPrimaryKey());
				trandmgvao.setFieldValue(InventoryField.DMGITEM_COMPONENT, component.getPrimaryKey());
				trandmgvao.setFieldValue(InventoryField.DMGITEM_SEVERITY, EqDamageSeverityEnum.MAJOR);
				trandmgvao.setFieldValue(InventoryField.DMGS_GKEY, dmgsGkey);
				ctrdmgvao[0] = trandmgvao;
			}
		});
		
		sessionForYard1111().invoke(new CarinaPersistenceCallback() {
			@Override
			protected void doInTransaction() {
				
				// The inspection is created without damages; its existence alone is what the
				// second stage waits for.
				RoadInspection.findOrCreateRecentInspection(ctrId, null, null);
				
			}
		});
		
		/**
		 * Create a new unit with tran damages
		 */
		String drvName = getUniqueId("DR", 3);
		String drvLNbr = getUniqueId("DL", 4);
		String batNbr = getUniqueId("BT", 4);
		String trkcId = getUniqueId("TR", 4);


		TestRM rm = getRM(drvLNbr, batNbr, drvName, trkcId);
		
		rm.excludeTask("RejectDriverUnknown");
		rm.includeTask("CreateContainerVisit");
		rm.includeTask("ApplyContainerDamages");
		
		// The first stage applies the transaction item to the new unit; the assertion at the end
		// shows the item is gone after the inspection stage.
		rm
			.setCtrNbr(ctrId)
			.setOwnChassis()
			.setDamageVao(ctrdmgvao)
			.save().proceedToNextStage();
		
		assertTrueResponseSuccess(rm.getResponse());
		
		sessionForYard1111().invoke(new CarinaPersistenceCallback() {
			@Override
			protected void doInTransaction() {
				Unit unit = reloadUnitById(ctrId);
				assertNotNull(unit);
				
				TruckTransaction tran = (TruckTransaction) _hibernateApi.load(TruckTransaction.class, rm.getTran(0).getTranGkey());
			}
		});
		
		/**
		 * Next up - create an interchange for the unit and supply tran damages
		 */
		
		Long tranGkey = rm.getTran(0).getTranGkey();
		TruckVisitDetailsTran tvdtlsTran = rm.getTruckVisitDetailsTran();
		TestRmIbInsp rmInsp  = getRmIbInsp(tvdtlsTran);
		
		rmInsp.excludeTask("CreateContainerVisit");
		rmInsp.includeTask("ApplyContainerDamages");
		rmInsp.includeTask("ApplyInspectionDamages");
		rmInsp.includeTask("WaitForContainerInspection");
		
		rmInsp
			.setCtrNbr(ctrId)
			.setTranGkey(tranGkey)
			.setDamageVao(ctrdmgvao)
			.save().proceedToNextStage();

		
		assertTrueResponseSuccess(rmInsp.getResponse());

		// Make sure the inspection without damages leaves no damages on the unit

		startHibernateAtYard1111();
		
		TruckTransaction tran = (TruckTransaction) _hibernateApi.load(TruckTransaction.class, rmInsp.getTran(0).getTranGkey());
		assertNotNull(tran);
		Unit unit = tran.getTranUnit();
		assertNotNull(unit);

		try {
			Equipment ctr = unit.getPrimaryEq();
			// A null damages record after the inspection stage means the item applied in the first
			// stage was removed.
			assertNull(unit.getDamages(ctr));
		} catch (BizViolation inBizViolation) {
				failOnException("testInspWithTranDmg", inBizViolation);
		}
		endHibernate();
	}

	/**
	 * A preadvised unit carries one MAJOR damage item before the gate visit. An inspection with no
	 * damages is then applied, and the test expects the unit to end with no damages record.
	 */
	public void testInspWithPreadvisedDmg() {
		final String ctrId = getUniqueId("GANU", 7);
		final String vesselId = getUniqueId("GAVES", 2);
		final String bkgId = getUniqueId("GANBKG", 2);
		// The unit's line operator is looked up or created by this id rather than taken from the
		// operator business unit used in other tests.
		final String lineId = "GAN";
		final String ctrType = "2200";
		
		sessionForYard1111().invoke(new CarinaPersistenceCallback() {
			@Override
			protected void doInTransaction() {
				purgeUnitsByEqId(ctrId);
			}
		});
		
		try {
			// This block uses a directly opened session; endHibernate is called on the normal path
			// and again in the catch, so the session is closed either way.
			startHibernateAtYard1111();
			EquipType eqType = EquipType.findOrCreateEquipType(ctrType);
			Container ctr = findOrCreateTestCtr(ctrId, ctrType);
			assertNotNull(ctr);
			LineOperator lineOp = LineOperator.findOrCreateLineOperator(lineId);
			assertNotNull(lineOp);
			
			// The facility's generic truck visit is passed as both inbound and outbound carrier of
			// the preadvised unit.
			CarrierVisit genTruckVisit = CarrierVisit.getGenericTruckVisit(ContextHelper.getThreadComplex());
			
			// The unit is preadvised as an empty storage unit with a TESTING data source; a null
			// return fails the assertion below.
			final UnitFacilityVisit ufv = getMngr().findOrCreatePreadvisedUnit(ContextHelper.getThreadFacility(),
					ctrId, eqType, UnitCategoryEnum.STORAGE, FreightKindEnum.MTY, lineOp, genTruckVisit, genTruckVisit, DataSourceEnum.TESTING, null);
			assertNotNull("UnitFacilityVisit not created ", ufv);
			Unit unit = ufv.getUfvUnit();
			EqComponent component = EqComponent.findOrCreateEqComponent("DMG", "DMG", EquipClassEnum.CONTAINER);
			EquipDamageType damageType = EquipDamageType.findOrCreateEquipDamageType("DMG", "DMG", EquipClassEnum.CONTAINER);
			// The preadvised damage is attached to the container equipment of the unit with the
			// current date as its time.
			unit.addDamageItem(ctr, damageType, component, EqDamageSeverityEnum.MAJOR, new Date(), null);
			endHibernate();
		} catch (BizViolation inBizViolation) {
			failOnException("testInspWithPreadvisedDmg", inBizViolation);
			endHibernate();
		}

		// Cancelling runs after the preadvised unit exists and before the inspection is created.
		cancelTransaction(ctrId, TranSubTypeEnum.RM);
		
		sessionForYard1111().invoke(new CarinaPersistenceCallback() {
			@Override
			protected void doInTransaction() {
				
				RoadInspection.findOrCreateRecentInspection(ctrId, null, null);
				
			}
		});
		
		String drvName = getUniqueId("DR", 3);
		String drvLNbr = getUniqueId("DL", 4);
		String batNbr = getUniqueId("BT", 4);
		String trkcId = getUniqueId("TR", 4);

		TestRM rm = getRM(drvLNbr, batNbr, drvName, trkcId);

		rm.excludeTask("RejectDriverUnknown");
		rm.includeTask("CreateContainerVisit");
		rm.includeTask("ApplyContainerDamages");
		// The trucking-company line agreement check is switched off in both stages, since the
		// unit's line here is the one created above.
		rm.excludeTask("RejectTruckingCompanyNoLineAgreement");
		
		rm
			.setCtrNbr(ctrId)
			.setOwnChassis()
			.save().proceedToNextStage();
		
		assertTrueResponseSuccess(rm.getResponse());

		sessionForYard1111().invoke(new CarinaPersistenceCallback() {
			@Override
			protected void doInTransaction() {
				Unit unit = reloadUnitById(ctrId);
				assertNotNull(unit);
				
				TruckTransaction tran = (TruckTransaction) _hibernateApi.load(TruckTransaction.class, rm.getTran(0).getTranGkey());
			}
		});
		/**
		 * Create an interchange for the unit and make sure that the preadvised damages are gone.
		 */
		Long tranGkey = rm.getTran(0).getTranGkey();
		TruckVisitDetailsTran tvdtlsTran = rm.getTruckVisitDetailsTran();
		TestRmIbInsp rmInsp  = getRmIbInsp(tvdtlsTran);

		rmInsp.excludeTask("CreateContainerVisit");
		rmInsp.includeTask("ApplyContainerDamages");
		rmInsp.includeTask("ApplyInspectionDamages");
		rmInsp.includeTask("WaitForContainerInspection");
		// ApplyInspectionDamages is on, and the inspection it reads has no damages.
		rmInsp.excludeTask("RejectTruckingCompanyNoLineAgreement");

		rmInsp
			.setCtrNbr(ctrId)
			.setTranGkey(tranGkey)
			.save().proceedToNextStage();

		assertTrueResponseSuccess(rmInsp.getResponse());

		// Make sure the unit was created correctly in Inventory

		startHibernateAtYard1111();

		TruckTransaction tran = (TruckTransaction) _hibernateApi.load(TruckTransaction.class, rmInsp.getTran(0).getTranGkey());
		assertNotNull(tran);
		Unit unit = tran.getTranUnit();
		assertNotNull(unit);

		try {
			Equipment ctr = unit.getPrimaryEq();
			// No damages record is expected: the preadvised item was removed once the empty
			// inspection was applied.
			assertNull(unit.getDamages(ctr));
		} catch (BizViolation inBizViolation) {
				failOnException("testInspWithPreadvisedDmg", inBizViolation);
		}
		endHibernate();

	}

	/**
	 * A preadvised damage with no inspection and no damage tasks in either stage. The test expects
	 * the preadvised item to stay on the unit.
	 */
	public void testNoInspWithPreadvisedDamage() {

		final String ctrId = getUniqueId("GANU", 7);
		final String lineId = "GAN";
		final String ctrType = "2200";

		sessionForYard1111().invoke(new CarinaPersistenceCallback() {
			@Override
			protected void doInTransaction() {
				purgeUnitsByEqId(ctrId);
			}
		});

		// Create a preadvised unit with a preadvised damage
		try {
			// Same preadvised-unit setup as testInspWithPreadvisedDmg; no inspection is created
			// afterwards in this test.
			startHibernateAtYard1111();
			EquipType eqType = EquipType.findOrCreateEquipType(ctrType);
			Container ctr = findOrCreateTestCtr(ctrId, ctrType);
			assertNotNull(ctr);
			LineOperator lineOp = LineOperator.findOrCreateLineOperator(lineId);
			assertNotNull(lineOp);

			CarrierVisit genTruckVisit = CarrierVisit.getGenericTruckVisit(ContextHelper.getThreadComplex());

			final UnitFacilityVisit ufv = getMngr().findOrCreatePreadvisedUnit(ContextHelper.getThreadFacility(),
					ctrId, eqType, UnitCategoryEnum.STORAGE, FreightKindEnum.MTY, lineOp, genTruckVisit, genTruckVisit, DataSourceEnum.TESTING, null);
			assertNotNull("UnitFacilityVisit not created ", ufv);
			Unit unit = ufv.getUfvUnit();
			EqComponent component = EqComponent.findOrCreateEqComponent("DMG", "DMG", EquipClassEnum.CONTAINER);
			EquipDamageType damageType = EquipDamageType.findOrCreateEquipDamageType("DMG", "DMG", EquipClassEnum.CONTAINER);
			unit.addDamageItem(ctr, damageType, component, EqDamageSeverityEnum.MAJOR, new Date(), null);
			endHibernate();
		} catch (BizViolation inBizViolation) {
			failOnException("testNoInspWithPreadvisedDamage", inBizViolation);
			endHibernate();
		}

		cancelTransaction(ctrId, TranSubTypeEnum.RM);

		String drvName = getUniqueId("DR", 3);
		String drvLNbr = getUniqueId("DL", 4);
		String batNbr = getUniqueId("BT", 4);
		String trkcId = getUniqueId("TR", 4);

		TestRM rm = getRM(drvLNbr, batNbr, drvName, trkcId);

		rm.excludeTask("RejectDriverUnknown");
		rm.includeTask("CreateContainerVisit");
		// ApplyContainerDamages is switched off here, unlike every earlier first stage in this
		// class.
		rm.excludeTask("ApplyContainerDamages");
		rm.excludeTask("RejectTruckingCompanyNoLineAgreement");

		rm
			.setCtrNbr(ctrId)
			.setOwnChassis()
			.save().proceedToNextStage();

		assertTrueResponseSuccess(rm.getResponse());

		sessionForYard1111().invoke(new CarinaPersistenceCallback() {
			@Override
			protected void doInTransaction() {
				Unit unit = reloadUnitById(ctrId);
				assertNotNull(unit);

				TruckTransaction tran = (TruckTransaction) _hibernateApi.load(TruckTransaction.class, rm.getTran(0).getTranGkey());
			}
		});
		/**
		 * Create an interchange for the unit without applying damages and make sure that the preadvised damage is kept.
		 */
		Long tranGkey = rm.getTran(0).getTranGkey();
		TruckVisitDetailsTran tvdtlsTran = rm.getTruckVisitDetailsTran();
		TestRmIbInsp rmInsp  = getRmIbInsp(tvdtlsTran);

		rmInsp.excludeTask("CreateContainerVisit");
		// All three damage-related tasks are off in the inspection stage; only the wait for the
		// container inspection is on.
		rmInsp.excludeTask("ApplyContainerDamages");
		rmInsp.excludeTask("ApplyInspectionDamages");
		rmInsp.includeTask("WaitForContainerInspection");
		rmInsp.excludeTask("RejectTruckingCompanyNoLineAgreement");

		rmInsp
			.setCtrNbr(ctrId)
			.setTranGkey(tranGkey)
			.save().proceedToNextStage();

		assertTrueResponseSuccess(rmInsp.getResponse());

		// Make sure the unit was created correctly in Inventory

		startHibernateAtYard1111();

		TruckTransaction tran = (TruckTransaction) _hibernateApi.load(TruckTransaction.class, rmInsp.getTran(0).getTranGkey());
		assertNotNull(tran);
		Unit unit = tran.getTranUnit();
		assertNotNull(unit);

		try {
			Equipment ctr = unit.getPrimaryEq();
			// The one item added at preadvise time is still there, since no task was switched on
			// that could change it.
			assertEquals(1, unit.getDamages(ctr).getDmgsItems().size());

		} catch (BizViolation inBizViolation) {
			failOnException("testNoInspWithPreadvisedDamage", inBizViolation);
		}
		endHibernate();

	}	
	
	/**
	 * The preadvised damage is copied into value holders and sent as transaction damages in the
	 * first stage. The inspection stage then sends null damages with ApplyContainerDamages on. The
	 * test expects no damages record to remain.
	 */
	public void testInspRecordWithTranDamageMod() {

		final String ctrId = getUniqueId("GANU", 7);
		final String lineId = "GAN";
		final String ctrType = "2200";
		// Not final, because it is assigned in the try block below and read later outside any
		// callback; it stays null if setup throws BizViolation.
		ValueHolder[] existedDmgVao = null;

		sessionForYard1111().invoke(new CarinaPersistenceCallback() {
			@Override
			protected void doInTransaction() {
				purgeUnitsByEqId(ctrId);
			}
		});

		// Create a preadvised unit with a preadvised damage
		startHibernateAtYard1111();
		// The session is opened before the try and closed after the catch, so endHibernate runs
		// once on both paths.
		try {
			EquipType eqType = EquipType.findOrCreateEquipType(ctrType);
			Container ctr = findOrCreateTestCtr(ctrId, ctrType);
			assertNotNull(ctr);
			LineOperator lineOp = LineOperator.findOrCreateLineOperator(lineId);
			assertNotNull(lineOp);

			CarrierVisit genTruckVisit = CarrierVisit.getGenericTruckVisit(ContextHelper.getThreadComplex());

			final UnitFacilityVisit ufv = getMngr().findOrCreatePreadvisedUnit(ContextHelper.getThreadFacility(),
					ctrId, eqType, UnitCategoryEnum.STORAGE, FreightKindEnum.MTY, lineOp, genTruckVisit, genTruckVisit, DataSourceEnum.TESTING, null);
			assertNotNull("UnitFacilityVisit not created ", ufv);
			Unit unit = ufv.getUfvUnit();
			EqComponent component = EqComponent.findOrCreateEqComponent("DMG", "DMG", EquipClassEnum.CONTAINER);
			EquipDamageType damageType = EquipDamageType.findOrCreateEquipDamageType("DMG", "DMG", EquipClassEnum.CONTAINER);
			unit.addDamageItem(ctr, damageType, component, EqDamageSeverityEnum.MAJOR, new Date(), null);
			Equipment container = unit.getPrimaryEq();
			// The unit's damage items are turned into value holders while the session is still
			// open, so the first stage can send them back as transaction damages.
			existedDmgVao = unit.getDamages(container).getDmgsDamageItemsVao();
		} catch (BizViolation inBizViolation) {
			failOnException("testInspRecordWithTranDamageMod", inBizViolation);
		}
		endHibernate();

		cancelTransaction(ctrId, TranSubTypeEnum.RM);

		String drvName = getUniqueId("DR", 3);
		String drvLNbr = getUniqueId("DL", 4);
		String batNbr = getUniqueId("BT", 4);
		String trkcId = getUniqueId("TR", 4);

		TestRM rm = getRM(drvLNbr, batNbr, drvName, trkcId);

		rm.excludeTask("RejectDriverUnknown");
		rm.includeTask("CreateContainerVisit");
		rm.includeTask("ApplyContainerDamages");
		rm.excludeTask("RejectTruckingCompanyNoLineAgreement");

		rm
			.setCtrNbr(ctrId)
			.setOwnChassis()
			.setDamageVao(existedDmgVao)
			.save().proceedToNextStage();

		assertTrueResponseSuccess(rm.getResponse());

		sessionForYard1111().invoke(new CarinaPersistenceCallback() {
			@Override
			protected void doInTransaction() {
				Unit unit = reloadUnitById(ctrId);
				assertNotNull(unit);

				TruckTransaction tran = (TruckTransaction) _hibernateApi.load(TruckTransaction.class, rm.getTran(0).getTranGkey());
			}
		});
		/**
		 * Create an interchange for the unit without damages and make sure that the damages are NOT there.
		 */
		Long tranGkey = rm.getTran(0).getTranGkey();
		TruckVisitDetailsTran tvdtlsTran = rm.getTruckVisitDetailsTran();
		TestRmIbInsp rmInsp  = getRmIbInsp(tvdtlsTran);

		rmInsp.excludeTask("CreateContainerVisit");
		rmInsp.includeTask("ApplyContainerDamages");
		// ApplyInspectionDamages is off and no inspection was created, so only the transaction
		// damages of this stage, null below, reach ApplyContainerDamages.
		rmInsp.excludeTask("ApplyInspectionDamages");
		rmInsp.includeTask("WaitForContainerInspection");
		rmInsp.excludeTask("RejectTruckingCompanyNoLineAgreement");

		rmInsp
			.setCtrNbr(ctrId)
			.setTranGkey(tranGkey)
			.setDamageVao(null)
			.save().proceedToNextStage();

		assertTrueResponseSuccess(rmInsp.getResponse());

		// Make sure the unit was created correctly in Inventory

		startHibernateAtYard1111();

		TruckTransaction tran = (TruckTransaction) _hibernateApi.load(TruckTransaction.class, rmInsp.getTran(0).getTranGkey());
		assertNotNull(tran);
		Unit unit = tran.getTranUnit();
		assertNotNull(unit);

		try {
			Equipment ctr = unit.getPrimaryEq();
			// No damages record is expected after the second stage sent null damages with
			// ApplyContainerDamages on.
			assertNull(unit.getDamages(ctr));

		} catch (BizViolation inBizViolation) {
			failOnException("testInspRecordWithTranDamageMod", inBizViolation);
		}
		endHibernate();

	}

	/**
	 * A container and a chassis each carry a genset accessory. Each inspection holds one damage
	 * item for its equipment and one ACCESSORY item. After both stages the test expects one item
	 * on the container and one on each accessory.
	 */
	public void testInspWithCtrAccDamage() {
		final String ctrId = getUniqueId("GANU", 7);
		final String ctrGenSetId = getUniqueId("CTACC", 3);
		final String chsId = getUniqueId("GANCH", 5);
		final String chsGenSetId = getUniqueId("CHACC", 3);
		// Generated prefixes for the container, accessory and chassis damage codes; accDmg is used
		// for the accessory item on both inspections.
		final String ctrDmg = getUniqueId("DMG1", 2);
		final String accDmg = getUniqueId("DMG2", 2);
		final String chsDmg = getUniqueId("DMG3", 2);

		sessionForYard1111().invoke(new CarinaPersistenceCallback() {
			@Override
			protected void doInTransaction() {
				// Units are purged for all four equipment ids, the accessories included, before
				// any is created.
				purgeUnitsByEqId(ctrId);
				purgeUnitsByEqId(ctrGenSetId);
				purgeUnitsByEqId(chsId);
				purgeUnitsByEqId(chsGenSetId);
			}
		});

		sessionForYard1111().invoke(new CarinaPersistenceCallback() {
			@Override
			protected void doInTransaction() {
				Container ctr = findOrCreateTestCtr(ctrId, "2200");
				assertNotNull(ctr);
				Chassis chs = findOrCreateTestChs(chsId);
				assertNotNull(chs);

				ScopedBizUnit matBizUnit = getMaherBizUnit();
				assertNotNull(matBizUnit);
				ctr.setFieldValue(ArgoBizMetafield.EQUIPMENT_OPERATOR, matBizUnit.getBzuGkey());
				// Both the container and the chassis get the operator business unit as their
				// equipment operator.
				chs.setFieldValue(ArgoBizMetafield.EQUIPMENT_OPERATOR, matBizUnit.getBzuGkey());
			}
		});

		startHibernateAtYard1111();
		// Final so the inspection callback below can set it as the genset type on both
		// inspections; it is read in the session opened just above.
		final EquipType equipType = EquipType.findOrCreateEquipType("GENN");

		/**
		 * Cancel any prior RM transaction for the container
		 */
		cancelTransaction(ctrId, TranSubTypeEnum.RM);

		try {
			// Both gensets are created with the same equipment type id before the inspections
			// refer to them by id.
			Accessory.findOrCreateAccessory(ctrGenSetId, "GENN", DataSourceEnum.TESTING);
			Accessory.findOrCreateAccessory(chsGenSetId, "GENN", DataSourceEnum.TESTING);
		} catch (BizViolation inBizViolation) {
			failOnException("Exception while creating Accessory", inBizViolation);
		}

		endHibernate();

		sessionForYard1111().invoke(new CarinaPersistenceCallback() {
			@Override
			protected void doInTransaction() {

				RoadInspection ctrInsp = RoadInspection.findOrCreateRecentInspection(ctrId, null, null);
				ctrInsp.setFieldValue(RoadBizMetafield.INSP_GENSET_ID, ctrGenSetId);
				ctrInsp.setFieldValue(RoadBizMetafield.INSP_GENSET_TYPE, equipType);
				// The container inspection gets its genset id, the genset type and two damage
				// items: one of CONTAINER class and one of ACCESSORY class.
				ctrInsp.setFieldValue(RoadBizMetafield.INSP_DAMAGE_VAO, getNewDmgsDamageItemsVao(EquipClassEnum.CONTAINER, ctrDmg, accDmg));

				RoadInspection chsInsp = RoadInspection.findOrCreateRecentInspection(chsId, null, null);
				chsInsp.setFieldValue(RoadBizMetafield.INSP_GENSET_ID, chsGenSetId);
				chsInsp.setFieldValue(RoadBizMetafield.INSP_GENSET_TYPE, equipType);
				// The chassis inspection mirrors the container one, with a CHASSIS-class item plus
				// an ACCESSORY item.
				chsInsp.setFieldValue(RoadBizMetafield.INSP_DAMAGE_VAO, getNewDmgsDamageItemsVao(EquipClassEnum.CHASSIS, chsDmg, accDmg));

			}
		});

		String drvName = getUniqueId("DR", 3);
		String drvLNbr = getUniqueId("DL", 4);
		String batNbr = getUniqueId("BT", 4);
		String trkcId = getUniqueId("TR", 4);

		TestRM rm = getRM(drvLNbr, batNbr, drvName, trkcId);

		rm.excludeTask("RejectDriverUnknown");
		rm.includeTask("CreateContainerVisit");
		rm.includeTask("ApplyContainerDamages");
		// AttachBundle is switched on, and the stage is given both accessory numbers along with
		// the chassis number.
		rm.includeTask("AttachBundle");

		rm
			.setCtrNbr(ctrId)
			.setCtrAccNbr(ctrGenSetId)
				.setChsNbr(chsId)
				.setChsAccNbr(chsGenSetId)
			.save().proceedToNextStage();

		assertTrueResponseSuccess(rm.getResponse());

		sessionForYard1111().invoke(new CarinaPersistenceCallback() {
			@Override
			protected void doInTransaction() {
				Unit unit = reloadUnitById(ctrId);
				assertNotNull(unit);

				TruckTransaction tran = (TruckTransaction) _hibernateApi.load(TruckTransaction.class, rm.getTran(0).getTranGkey());
			}
		});
			/**
			 * Create an interchange for the unit and make sure that
			 * the inspection damages are there.
			 */
			Long tranGkey = rm.getTran(0).getTranGkey();
			TruckVisitDetailsTran tvdtlsTran = rm.getTruckVisitDetailsTran();
			TestRmIbInsp rmInsp = getRmIbInsp(tvdtlsTran);

			rmInsp.excludeTask("CreateContainerVisit");
			rmInsp.includeTask("ApplyContainerDamages");
			rmInsp.includeTask("ApplyInspectionDamages");
			rmInsp.includeTask("WaitForContainerInspection");
			// Both inspection waits, accessory application and damage application for both
			// accessories are switched on; no accessory numbers are set in this stage.
			rmInsp.includeTask("WaitForChassisInspection");
			rmInsp.includeTask("ApplyInspectionAccessories");
			rmInsp.includeTask("ApplyCtrAccessoryDamages");
			rmInsp.includeTask("ApplyChsAccessoryDamages");

			rmInsp
				.setCtrNbr(ctrId)
				.setChsNbr(chsId)
					.setTranGkey(tranGkey)
				.save().proceedToNextStage();

			assertTrueResponseSuccess(rmInsp.getResponse());

			// Make sure the unit was created correctly in Inventory - we should see the damages from the inspection
			// on the container and on both accessories.
			startHibernateAtYard1111();

			TruckTransaction tran = (TruckTransaction) _hibernateApi.load(TruckTransaction.class, rmInsp.getTran(0).getTranGkey());
			assertNotNull(tran);
			Unit unit = tran.getTranUnit();
			assertNotNull(unit);

			try {
				Equipment ctr = unit.getPrimaryEq();
				// The container keeps only one of its inspection's two items; the assertions below
				// show one item on each accessory.
				assertEquals(1, unit.getDamages(ctr).getDmgsItems().size());

				// Checking for Container Accessory and Chassis Accessories
				UnitEquipment ctrAcc = unit.getAccessoryOnCtr();
				// getAccessoryOnCtr and getAccessoryOnChs give the accessories attached to the
				// unit; each must hold exactly one damage item.
				assertEquals(1, ctrAcc.getUeDamages().getDmgsItems().size());
				assertNotNull(unit.getAccessoryOnCtr());
				UnitEquipment chsAcc = unit.getAccessoryOnChs();
				assertEquals(1, chsAcc.getUeDamages().getDmgsItems().size());

			} catch (BizViolation inBizViolation) {
				failOnException("testInspWithCtrAccDamage", inBizViolation);
			}
			endHibernate();
	}

	// Returns value holders for two damage items of the same type and component, one major and one minor
	private static ValueHolder[] getDmgsDamageItemsVao(){
		// getDamages saves a new record on each call, so this works only inside an open session;
		// both callers call it from sessionForYard1111 callbacks.
		return getDamages().getDmgsDamageItemsVao();
	}

	// Returns value holders for one equipment damage item and one accessory damage item
	private ValueHolder[] getNewDmgsDamageItemsVao(final EquipClassEnum inEquipClassEnum, final String inUniqueId1, final String inUniqueId2){
		// Runs inside the inspection callback of testInspWithCtrAccDamage; a new damages record is
		// saved on each call.
		return createDamage(inEquipClassEnum, inUniqueId1, inUniqueId2).getDmgsDamageItemsVao();
	}

	/**
	 * The first item uses the given equipment class with inUniqueId1 as description and unique-id
	 * prefix; the second uses ACCESSORY class with inUniqueId2. Both items are MAJOR and stamped
	 * with the current time.
	 */
	private UnitEquipDamages createDamage(final EquipClassEnum inEquipClassEnum, final String inUniqueId1, final String inUniqueId2) {
		final EquipDamageType dmgType = EquipDamageType.findOrCreateEquipDamageType(ArgoTestUtil.getUniqueId(inUniqueId1, 5), inUniqueId1, inEquipClassEnum);
		final EqComponent component = EqComponent.findOrCreateEqComponent(ArgoTestUtil.getUniqueId(inUniqueId1, 5), inUniqueId1, inEquipClassEnum);
        final EquipDamageType accDmgType = EquipDamageType.findOrCreateEquipDamageType(ArgoTestUtil.getUniqueId(inUniqueId2, 5), inUniqueId2, EquipClassEnum.ACCESSORY);
        final EqComponent accComponent = EqComponent.findOrCreateEqComponent(ArgoTestUtil.getUniqueId(inUniqueId2, 5), inUniqueId2, EquipClassEnum.ACCESSORY);
        final UnitEquipDamages damages = new UnitEquipDamages();
		// The record is saved through the Hibernate API before either item is added, so it needs
		// an open session.
		Roastery.getHibernateApi().save(damages);
		damages.addDamageItem(dmgType, component, EqDamageSeverityEnum.MAJOR, TimeUtils.getCurrentTime(), null);
		damages.addDamageItem(accDmgType, accComponent, EqDamageSeverityEnum.MAJOR, TimeUtils.getCurrentTime(), null);
		return damages;
	}

	/**
	 * Both items share one damage type and one component and differ only in severity, MAJOR then
	 * MINOR; the unique ids come from ArgoTestUtil.getUniqueId with a length of 5.
	 */
	private static UnitEquipDamages getDamages() {
		final EquipDamageType dmgType = EquipDamageType.findOrCreateEquipDamageType(ArgoTestUtil.getUniqueId(FLOOR_ID, 5), FLOOR_ID, null);
		final EqComponent component = EqComponent.findOrCreateEqComponent(ArgoTestUtil.getUniqueId(SCRATCH_ID, 5), SCRATCH_ID, null);
		final UnitEquipDamages damages = new UnitEquipDamages();
		Roastery.getHibernateApi().save(damages);
		damages.addDamageItem(dmgType, component, EqDamageSeverityEnum.MAJOR, TimeUtils.getCurrentTime(), null);
		damages.addDamageItem(dmgType, component, EqDamageSeverityEnum.MINOR, TimeUtils.getCurrentTime(), null);
		return damages;
	}

	/**
	 * Returns the unitManager bean from Roastery on each call; the cast fails with
	 * ClassCastException if that bean is not a UnitManager.
	 */
	@Override
	public UnitManager getUnitManager() {
		Object bean = Roastery.getBean("unitManager");
		return (UnitManager) bean;
	}

}
