/*
 * Tests the gate task adaptor registered as "applyContainerDamages". Each test builds a yard unit
 * on a fresh container, may attach starting damages to the unit, loads the transaction's damages
 * onto a shared truck transaction, runs the adaptor, then reloads the unit and asserts which unit
 * event was recorded: damaged, damages updated, damages deleted or repaired. setUp fills the
 * shared gate, truck visit and transaction. Every test runs its steps in separate
 * startHibernateAtYard1111/endHibernate pairs, so a later step reads what an earlier one stored,
 * and it reloads the unit by its gkey each time.
 */
package com.talbero.road.business.adaptor.unit;

import com.talbero.argo.ContextHelper;
import com.talbero.argo.business.api.ArgoUtils;
import com.talbero.argo.business.api.ServicesManager;
import com.talbero.argo.business.atoms.DataSourceEnum;
import com.talbero.argo.business.atoms.EquipClassEnum;
import com.talbero.argo.business.atoms.EventEnum;
import com.talbero.argo.business.atoms.FreightKindEnum;
import com.talbero.argo.business.atoms.UnitCategoryEnum;
import com.talbero.argo.business.reference.Container;
import com.talbero.argo.business.reference.EqComponent;
import com.talbero.argo.business.reference.EquipDamageType;
import com.talbero.argo.business.reference.EquipType;
import com.talbero.argo.business.reference.Equipment;
import com.talbero.argo.test.BaseArgoTestCase;
import com.talbero.framework.business.Roastery;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.inventory.InventoryField;
import com.talbero.inventory.business.api.UnitFinder;
import com.talbero.inventory.business.api.UnitManager;
import com.talbero.inventory.business.atoms.EqDamageSeverityEnum;
import com.talbero.inventory.business.units.Unit;
import com.talbero.inventory.business.units.UnitEquipDamageItem;
import com.talbero.inventory.business.units.UnitEquipDamages;
import com.talbero.inventory.business.units.UnitFacilityVisit;
import com.talbero.road.business.RoadTestUtils;
import com.talbero.road.business.adaptor.IGateTaskAdaptor;
import com.talbero.road.business.atoms.TranSubTypeEnum;
import com.talbero.road.business.model.Gate;
import com.talbero.road.business.model.TruckTransaction;
import com.talbero.road.business.model.TruckVisitDetails;
import com.talbero.road.business.model.TruckingCompany;
import com.talbero.road.business.workflow.TransactionAndVisitHolder;

import java.util.Calendar;
import java.util.Date;

import org.jetbrains.annotations.Nullable;

/**
 * Each test uses its own test key (2230 to 2235), which makes both its container id and the codes
 * of its damage type and component. This keeps the tests from seeing each other's units and
 * reference data.
 */
public class ApplyTransactionDamagesToUnitSaTestSuite extends BaseArgoTestCase {

	/**
	 * The adaptor under test and the services manager come from Roastery beans. The manager is
	 * only used to ask whether a unit event has been recorded, and when.
	 */
	private IGateTaskAdaptor _applyContainerDamages;
	private ServicesManager _servicesManager;
	public static final String PREFIX = "RMCU";

	/**
	 * The gate, truck visit and transaction are shared by every test. Each test overwrites the
	 * transaction's container, unit and damages before it calls the adaptor.
	 */
	private TruckVisitDetails _tv;
	private TruckTransaction _truckTransaction;
	private Gate _gate;

	public ApplyTransactionDamagesToUnitSaTestSuite(String inS) {
		super(inS);
	}

	@Override
	protected void setUp() throws Exception {
		super.setUp();
		startHibernateAtYard1111();
		EquipType.findOrCreateEquipType("2200");
		// Beans and fixtures are only fetched or created while their field is null, so another
		// setUp on the same instance reuses them instead of making a second gate visit or
		// transaction.
		if (_applyContainerDamages == null) {
			_applyContainerDamages = (IGateTaskAdaptor) Roastery.getBean("applyContainerDamages");
		}
		if (_servicesManager == null) {
			_servicesManager = (ServicesManager) Roastery.getBean("servicesManager");
		}
		assertNotNull(_applyContainerDamages);
		assertNotNull(_servicesManager);

		if (_tv == null) {
			_gate = RoadTestUtils.findOrCreateTestGate();
			_tv = TruckVisitDetails.create(_gate, TruckingCompany.findOrCreateTruckingCompany("DMGT"), "TESTTL");
		}

		if (_truckTransaction == null) {
			_truckTransaction = TruckTransaction.create(_tv, TranSubTypeEnum.DI);
		}
		// Closes the session opened at the top of setUp, so each test starts its own sessions with
		// the fixtures already stored.
		endHibernate();
	}

	/**
	 * Case with no starting damages: the unit has none, the transaction carries one MAJOR item,
	 * and the adaptor must record UNIT_DAMAGED.
	 */
	public void testAddNewDamagesEvent() throws Exception {
		long testKey = 2230;
		String testId = String.valueOf(testKey);
		String ctrId = getEqId(testKey, 1);

		// Purges any unit still active or attached for this container id, in its own session,
		// before the new unit is created.
		startHibernateAtYard1111();
		clearActiveUnit(ctrId);
		endHibernate();

		startHibernateAtYard1111();
		Container ctr = Container.findOrCreateContainer(ctrId, "2200", DataSourceEnum.TESTING);
		final UnitFacilityVisit ufv = createYardUnit(
				"testAddNewDamagesEvent",
				testKey,
				ctrId,
				"2200",
				UnitCategoryEnum.IMPORT,
				FreightKindEnum.FCL);
		assertNotNull(ufv);
		assertNotNull(ufv.getUfvUnit());
		Long unitGkey = ufv.getUfvUnit().getUnitGkey();

		// Both calls use the test key as code and description, so rerunning the test finds the
		// same reference rows instead of adding duplicates.
		final EquipDamageType damageType = EquipDamageType.findOrCreateEquipDamageType(testId, testId, EquipClassEnum.CONTAINER);
		final EqComponent dmgComp = EqComponent.findOrCreateEqComponent(testId, testId, EquipClassEnum.CONTAINER);
		endHibernate();

		// The container and unit are loaded again by id and gkey because they were created in the
		// session that has just ended.
		startHibernateAtYard1111();
		ctr = Container.findContainer(ctrId);
		Unit unit = Unit.hydrate(unitGkey);
		// The last argument of addDamageItem is passed as null in every test.
		UnitEquipDamages damages = new UnitEquipDamages();
		damages.addDamageItem(damageType, dmgComp, EqDamageSeverityEnum.MAJOR, ArgoUtils.timeNow(), null);
		_truckTransaction.setTranContainer(ctr);
		_truckTransaction.setTranUnit(unit);
		_truckTransaction.setTranCtrDmg(damages);
		this._applyContainerDamages.execute(getTransactionAndVisitHolder());
		endHibernate();

		// A new session reloads the unit, so the assertion sees what the adaptor's session stored.
		startHibernateAtYard1111();
		unit = Unit.hydrate(unitGkey);
		assertTrue("Event not recorded for the unit", _servicesManager.hasEventTypeBeenRecorded(EventEnum.UNIT_DAMAGED, unit));
		endHibernate();
	}

	/**
	 * Case with matching starting damages: the unit already holds one MAJOR item for the same
	 * type, component and time, and the transaction sends that item with quantity 4. The adaptor
	 * must record UNIT_DAMAGES_UPDATED.
	 */
	public void testUpdateDamagesEvent() throws Exception {
		long testKey = 2231;
		String testId = String.valueOf(testKey);
		String ctrId = getEqId(testKey, 1);

		startHibernateAtYard1111();
		clearActiveUnit(ctrId);
		endHibernate();

		startHibernateAtYard1111();
		Container ctr = Container.findOrCreateContainer(ctrId, "2200", DataSourceEnum.TESTING);
		final UnitFacilityVisit ufv = createYardUnit(
				"testUpdateDamagesEvent",
				testKey,
				ctrId,
				"2200",
				UnitCategoryEnum.IMPORT,
				FreightKindEnum.FCL);
		assertNotNull(ufv);
		assertNotNull(ufv.getUfvUnit());
		Long unitGkey = ufv.getUfvUnit().getUnitGkey();

		final EquipDamageType damageType = EquipDamageType.findOrCreateEquipDamageType(testId, testId, EquipClassEnum.CONTAINER);
		final EqComponent dmgComp = EqComponent.findOrCreateEqComponent(testId, testId, EquipClassEnum.CONTAINER);
		Date now = ArgoUtils.timeNow();
		UnitEquipDamages damages = new UnitEquipDamages();
		damages.addDamageItem(damageType, dmgComp, EqDamageSeverityEnum.MAJOR, now, null);
		// The starting damages go straight onto the unit through attachDamages and are saved with
		// the unit, without going through the adaptor.
		ufv.getUfvUnit().attachDamages(ctr, damages);
		HibernateApi.getInstance().saveOrUpdate(ufv.getUfvUnit());
		endHibernate();

		startHibernateAtYard1111();
		ctr = Container.findContainer(ctrId);
		Unit unit = Unit.hydrate(unitGkey);
		UnitEquipDamages tranDamages = new UnitEquipDamages();
		// The item reuses the same type, component, severity and time "now" as the stored item, so
		// only the quantity differs.
		UnitEquipDamageItem item1 = tranDamages.addDamageItem(damageType, dmgComp, EqDamageSeverityEnum.MAJOR, now, null);
		item1.setFieldValue(InventoryField.DMGITEM_QUANTITY, 4);
		HibernateApi.getInstance().saveOrUpdate(tranDamages);
		_truckTransaction.setTranContainer(ctr);
		_truckTransaction.setTranUnit(unit);
		_truckTransaction.setTranCtrDmg(tranDamages);
		this._applyContainerDamages.execute(getTransactionAndVisitHolder());
		endHibernate();

		startHibernateAtYard1111();
		unit = Unit.hydrate(unitGkey);
		assertTrue("Event not recorded for the unit", _servicesManager.hasEventTypeBeenRecorded(EventEnum.UNIT_DAMAGES_UPDATED, unit));
		endHibernate();
	}

	/**
	 * Mixed case: the transaction sends the stored item with a new quantity plus a second item
	 * with another time. The adaptor must record UNIT_DAMAGES_UPDATED and also a UNIT_DAMAGED
	 * event later than the one made when the starting damages were attached.
	 */
	public void testAddNewAndUpdateExistingDamageItemEvent() throws Exception {
		long testKey = 2232;
		String testId = String.valueOf(testKey);
		String ctrId = getEqId(testKey, 1);

		startHibernateAtYard1111();
		clearActiveUnit(ctrId);
		endHibernate();

		startHibernateAtYard1111();
		Container ctr = Container.findOrCreateContainer(ctrId, "2200", DataSourceEnum.TESTING);
		final UnitFacilityVisit ufv = createYardUnit(
				"testAddNewAndUpdateExistingDamageItemEvent",
				testKey, ctrId,
				"2200",
				UnitCategoryEnum.IMPORT,
				FreightKindEnum.FCL);
		assertNotNull(ufv);
		assertNotNull(ufv.getUfvUnit());
		Long unitGkey = ufv.getUfvUnit().getUnitGkey();

		final EquipDamageType damageType = EquipDamageType.findOrCreateEquipDamageType(testId, testId, EquipClassEnum.CONTAINER);
		final EqComponent dmgComp = EqComponent.findOrCreateEqComponent(testId, testId, EquipClassEnum.CONTAINER);
		Date now = ArgoUtils.timeNow();
		Calendar cal = Calendar.getInstance();
		cal.setTime(now);
		// Shift the damage time to avoid the same time for the first UNIT_DAMAGED event
		// and another UNIT_DAMAGED event that we do in the second part of this test
		cal.set(Calendar.MINUTE, -10);
		// The Calendar is lenient, so setting MINUTE to -10 rolls back into the previous hour. For
		// example, 14:37:20 becomes 13:50:20, which is ten minutes before the start of the current
		// hour.
		now = cal.getTime();
		UnitEquipDamages damages = new UnitEquipDamages();
		damages.addDamageItem(damageType, dmgComp, EqDamageSeverityEnum.MAJOR, now, null);
		ufv.getUfvUnit().attachDamages(ctr, damages);
		HibernateApi.getInstance().saveOrUpdate(ufv.getUfvUnit());
		// This time is taken after the starting damages were saved with the unit. It is the
		// baseline that the final assertion compares against.
		Date firstEventDate = _servicesManager.getMostRecentTimeForEvent(EventEnum.UNIT_DAMAGED, ufv.getUfvUnit());
		sleep(1); // Delay so the next event gets a later time
		endHibernate();

		startHibernateAtYard1111();
		ctr = Container.findContainer(ctrId);
		Unit unit = Unit.hydrate(unitGkey);
		UnitEquipDamages tranDamages = new UnitEquipDamages();
		// This item repeats the stored item's shifted time, so it matches the stored item and
		// differs only by its quantity of 4.
		UnitEquipDamageItem item1 = tranDamages.addDamageItem(damageType, dmgComp, EqDamageSeverityEnum.MAJOR, now, null);
		item1.setFieldValue(InventoryField.DMGITEM_QUANTITY, 4);

		now = ArgoUtils.timeNow();
		cal.setTime(now);
		// Setting MINUTE to -5 gives five minutes before the start of the current hour, e.g.
		// 14:37:20 becomes 13:55:20. That time differs from the first item's, so this entry is a
		// second item.
		cal.set(Calendar.MINUTE, -5);
		now = cal.getTime();
		tranDamages.addDamageItem(damageType, dmgComp, EqDamageSeverityEnum.MAJOR, now, null);
		HibernateApi.getInstance().saveOrUpdate(tranDamages);
		_truckTransaction.setTranContainer(ctr);
		_truckTransaction.setTranUnit(unit);
		_truckTransaction.setTranCtrDmg(tranDamages);
		this._applyContainerDamages.execute(getTransactionAndVisitHolder());
		endHibernate();

		startHibernateAtYard1111();
		unit = Unit.hydrate(unitGkey);
		assertTrue("Event not recorded for the unit", _servicesManager.hasEventTypeBeenRecorded(EventEnum.UNIT_DAMAGES_UPDATED, unit));
		Date recentInsertEvent = _servicesManager.getMostRecentTimeForEvent(EventEnum.UNIT_DAMAGED, unit);
		// Passes only if the adaptor wrote a UNIT_DAMAGED event strictly after the one made when
		// the starting damages were attached.
		assertTrue("New Unit Damaged Event should be recorded for this unit", firstEventDate.before(recentInsertEvent));
		endHibernate();
	}

	/**
	 * Deletion case: the unit holds damages and the transaction carries null damages. The unit's
	 * primary equipment must end up with no damages, and UNIT_DAMAGES_DELETED must be recorded.
	 */
	public void testDeleteDamagesShouldRecordDamagesDeletedEvent() throws Exception {
		long testKey = 2233;
		String testId = String.valueOf(testKey);
		String ctrId = getEqId(testKey, 1);

		startHibernateAtYard1111();
		clearActiveUnit(ctrId);
		endHibernate();

		startHibernateAtYard1111();
		Container ctr = Container.findOrCreateContainer(ctrId, "2200", DataSourceEnum.TESTING);
		final UnitFacilityVisit ufv = createYardUnit(
				"testDeleteDamagesShouldRecordDamagesDeletedEvent",
				testKey,
				ctrId,
				"2200",
				UnitCategoryEnum.IMPORT,
				FreightKindEnum.FCL);
		assertNotNull(ufv);
		assertNotNull(ufv.getUfvUnit());
		Long unitGkey = ufv.getUfvUnit().getUnitGkey();

		final EquipDamageType damageType = EquipDamageType.findOrCreateEquipDamageType(testId, testId, EquipClassEnum.CONTAINER);
		final EqComponent dmgComp = EqComponent.findOrCreateEqComponent(testId, testId, EquipClassEnum.CONTAINER);
		Date now = ArgoUtils.timeNow();
		UnitEquipDamages damages = new UnitEquipDamages();
		damages.addDamageItem(damageType, dmgComp, EqDamageSeverityEnum.MAJOR, now, null);
		ufv.getUfvUnit().attachDamages(ctr, damages);
		HibernateApi.getInstance().saveOrUpdate(ufv.getUfvUnit());
		// Checks that attaching damages directly already records UNIT_DAMAGED, so the later
		// DELETED assertion starts from a unit known to be damaged.
		assertTrue("Event not recorded for the unit", _servicesManager.hasEventTypeBeenRecorded(EventEnum.UNIT_DAMAGED, ufv.getUfvUnit()));
		endHibernate();

		startHibernateAtYard1111();
		ctr = Container.findContainer(ctrId);
		Unit unit = Unit.hydrate(unitGkey);
		_truckTransaction.setTranContainer(ctr);
		_truckTransaction.setTranUnit(unit);
		// Null transaction damages is the input that drives the deletion path tested here.
		_truckTransaction.setTranCtrDmg(null);
		this._applyContainerDamages.execute(getTransactionAndVisitHolder());
		endHibernate();

		startHibernateAtYard1111();
		unit = Unit.hydrate(unitGkey);
		assertNull("Damages should be removed from the unit", unit.getUnitPrimaryUe().getUeDamages());
		assertTrue("Event not recorded for the unit", _servicesManager.hasEventTypeBeenRecorded(EventEnum.UNIT_DAMAGES_DELETED, unit));
		endHibernate();
	}

	/**
	 * Builds a unit with one stored item, then sends a transaction with one item at the current
	 * time. It expects exactly one item on the unit afterwards, a UNIT_DAMAGED event later than
	 * the first one, and UNIT_DAMAGES_DELETED.
	 */
	public void donottestAddNewAndDeleteExistingDamageItemEvent() throws Exception {
		long testKey = 2234;
		String testId = String.valueOf(testKey);
		String ctrId = getEqId(testKey, 1);

		startHibernateAtYard1111();
		clearActiveUnit(ctrId);
		endHibernate();

		startHibernateAtYard1111();
		Container ctr = Container.findOrCreateContainer(ctrId, "2200", DataSourceEnum.TESTING);
		final UnitFacilityVisit ufv = createYardUnit(
				"testAddNewAndDeleteExistingDamageItemEvent",
				testKey,
				ctrId,
				"2200",
				UnitCategoryEnum.IMPORT,
				FreightKindEnum.FCL);
		assertNotNull(ufv);
		assertNotNull(ufv.getUfvUnit());
		Long unitGkey = ufv.getUfvUnit().getUnitGkey();

		final EquipDamageType damageType = EquipDamageType.findOrCreateEquipDamageType(testId, testId, EquipClassEnum.CONTAINER);
		final EqComponent dmgComp = EqComponent.findOrCreateEqComponent(testId, testId, EquipClassEnum.CONTAINER);
		Date now = ArgoUtils.timeNow();
		Calendar cal = Calendar.getInstance();
		cal.setTime(now);
		// Shift the damage time to avoid the same time for the first UNIT_DAMAGED event
		// and another UNIT_DAMAGED event that we do in the second part of this test
		cal.set(Calendar.MINUTE, -5);
		now = cal.getTime();
		UnitEquipDamages damages = new UnitEquipDamages();
		damages.addDamageItem(damageType, dmgComp, EqDamageSeverityEnum.MAJOR, now, null);
		ufv.getUfvUnit().attachDamages(ctr, damages);
		HibernateApi.getInstance().saveOrUpdate(ufv.getUfvUnit());
		Date firstEventDate = _servicesManager.getMostRecentTimeForEvent(EventEnum.UNIT_DAMAGED, ufv.getUfvUnit());
		sleep(1); // Delay so the next event gets a later time
		endHibernate();

		startHibernateAtYard1111();
		ctr = Container.findContainer(ctrId);
		Unit unit = Unit.hydrate(unitGkey);
		UnitEquipDamages tranDamages = new UnitEquipDamages();
		// The current time differs from the stored item's shifted time, so this item does not
		// match the stored item.
		tranDamages.addDamageItem(damageType, dmgComp, EqDamageSeverityEnum.MAJOR, ArgoUtils.timeNow(), null);
		HibernateApi.getInstance().saveOrUpdate(tranDamages);
		_truckTransaction.setTranContainer(ctr);
		_truckTransaction.setTranUnit(unit);
		_truckTransaction.setTranCtrDmg(tranDamages);
		this._applyContainerDamages.execute(getTransactionAndVisitHolder());
		endHibernate();

		startHibernateAtYard1111();
		unit = Unit.hydrate(unitGkey);
		assertEquals("Only one damage item should be in the unit", 1, unit.getUnitPrimaryUe().getUeDamages().getDmgsItems().size());
		Date recentInsertEvent = _servicesManager.getMostRecentTimeForEvent(EventEnum.UNIT_DAMAGED, unit);
		assertTrue("New Unit Damaged Event should be recorded for this unit", firstEventDate.before(recentInsertEvent));
		assertTrue("Event not recorded for the unit", _servicesManager.hasEventTypeBeenRecorded(EventEnum.UNIT_DAMAGES_DELETED, unit));
		endHibernate();
	}

	/**
	 * Repair case: the stored item has quantity 4, and the transaction sends the same item with
	 * quantity 0 and a repair time set. The adaptor must record UNIT_REPAIRED.
	 */
	public void testDamageRepairedEvent() throws Exception {
		long testKey = 2235;
		String testId = String.valueOf(testKey);
		String ctrId = getEqId(testKey, 1);

		startHibernateAtYard1111();
		clearActiveUnit(ctrId);
		endHibernate();

		startHibernateAtYard1111();
		Container ctr = Container.findOrCreateContainer(ctrId, "2200", DataSourceEnum.TESTING);
		final UnitFacilityVisit ufv = createYardUnit(
				"testDamageRepairedEvent",
				testKey,
				ctrId,
				"2200",
				UnitCategoryEnum.IMPORT,
				FreightKindEnum.FCL);
		assertNotNull(ufv);
		assertNotNull(ufv.getUfvUnit());
		Long unitGkey = ufv.getUfvUnit().getUnitGkey();

		final EquipDamageType damageType = EquipDamageType.findOrCreateEquipDamageType(testId, testId, EquipClassEnum.CONTAINER);
		final EqComponent dmgComp = EqComponent.findOrCreateEqComponent(testId, testId, EquipClassEnum.CONTAINER);
		Date now = ArgoUtils.timeNow();
		UnitEquipDamages damages = new UnitEquipDamages();
		UnitEquipDamageItem item = damages.addDamageItem(damageType, dmgComp, EqDamageSeverityEnum.MAJOR, now, null);
		item.setFieldValue(InventoryField.DMGITEM_QUANTITY, 4);
		ufv.getUfvUnit().attachDamages(ctr, damages);
		HibernateApi.getInstance().saveOrUpdate(ufv.getUfvUnit());
		endHibernate();

		startHibernateAtYard1111();
		ctr = Container.findContainer(ctrId);
		Unit unit = Unit.hydrate(unitGkey);
		UnitEquipDamages tranDamages = new UnitEquipDamages();
		item = tranDamages.addDamageItem(damageType, dmgComp, EqDamageSeverityEnum.MAJOR, now, null);
		// The quantity of zero and the DMGITEM_REPAIRED time are the two changes from the stored
		// item.
		item.setFieldValue(InventoryField.DMGITEM_QUANTITY, 0);
		item.setFieldValue(InventoryField.DMGITEM_REPAIRED, ArgoUtils.timeNow());
		HibernateApi.getInstance().saveOrUpdate(tranDamages);
		_truckTransaction.setTranContainer(ctr);
		_truckTransaction.setTranUnit(unit);
		_truckTransaction.setTranCtrDmg(tranDamages);
		this._applyContainerDamages.execute(getTransactionAndVisitHolder());
		endHibernate();

		startHibernateAtYard1111();
		unit = Unit.hydrate(unitGkey);
		assertTrue("Event not recorded for the unit", _servicesManager.hasEventTypeBeenRecorded(EventEnum.UNIT_REPAIRED, unit));
		endHibernate();
	}

	/**
	 * Builds a new holder on each call around the shared gate, visit and transaction, with null as
	 * the second argument. The transaction's container, unit and damages must be set before the
	 * call, because the holder wraps that same transaction object.
	 */
	private TransactionAndVisitHolder getTransactionAndVisitHolder() {
		return new TransactionAndVisitHolder(_gate, null, _tv, _truckTransaction);
	}

	/**
	 * Joins the prefix, the index and the test key with a two-digit suffix. For key 2230 and index
	 * 1 this gives "RMCU" + "1" + "2230" + e.g. "01", so "RMCU1223001".
	 */
	private static String getEqId(long testKey, final int inIndex) {
		return PREFIX + inIndex + testKey + getUniqueString();
	}

	private static String getUniqueString() {
		Long time = System.nanoTime();
		String timeStr = String.valueOf(time);
		// Takes the last two digits before the final digit of System.nanoTime(). For
		// "123456789012" the length is 12 and substring(9, 11) gives "01". There are only 100
		// possible values.
		return timeStr.substring(timeStr.length() - 3, timeStr.length() - 1);
	}

	/**
	 * Removes the unit with the specified id if found.
	 *
	 * @param inUnitId the id to search for
	 */
	protected void clearActiveUnit(String inUnitId) {
		// Looks first for an active unit through the container. If there is none, it falls back to
		// any unit attached to equipment with that id. Only a unit found by one of these two
		// lookups is purged.
		Unit unit = findActiveUnit(inUnitId);

		if (unit == null) {
			UnitFinder uf = (UnitFinder) Roastery.getBean("unitFinder");
			Equipment eq = Equipment.findEquipment(inUnitId);
			if (eq != null) {
				unit = uf.findAttachedUnit(ContextHelper.getThreadComplex(), eq);
			}
		}
		if (unit != null) {
			unit.purge();
		}
	}

	/**
	 * Returns the active unit associated with the container with the specified id. Returns {@code null} if not found.
	 *
	 * @param inUnitId the id to search by
	 *
	 * @return the active unit associated with the container with the specified id. Returns {@code null} if not found.
	 */
	@Nullable
	protected static Unit findActiveUnit(String inUnitId) {
		// Returns null without asking the finder when no container has this id.
		Unit unit = null;
		Container ctr = Container.findContainer(inUnitId);
		if (ctr != null) {
			UnitFinder uf = (UnitFinder) Roastery.getBean("unitFinder");
			unit = uf.findActiveUnit(ContextHelper.getThreadComplex(), ctr);
		}
		return unit;
	}

	/**
	 * Generates a container using the specified arguments and links it to a unit and UnitFacilityVisit (UFV) associated with the thread facility, and returns the UFV.
	 *
	 * @param inMethodName the method name
	 * @param inTestKey    the test key
	 * @param inCtrId      the container id
	 * @param inCtrType    the container type
	 * @param inCategory   the unit category
	 * @param inFreightKind the freight kind
	 * @return the resulting UFV
	 */
	@Nullable
	protected UnitFacilityVisit createYardUnit(
			String inMethodName,
			Long inTestKey,
			String inCtrId,
			String inCtrType,
			UnitCategoryEnum inCategory,
			FreightKindEnum inFreightKind) {
		UnitFacilityVisit ufv = null;

		// Keeps everything from the last '.' of the class name onward, so the result starts with a
		// dot, e.g. ".ApplyTransactionDamagesToUnitSaTestSuite.testAddNewDamagesEvent". It is
		// passed to createYardBornUnit and failOnException.
		String fullMethodName = this.getClass().getName().substring(this.getClass().getName().lastIndexOf('.')) + "." + inMethodName;

		try {
			EquipType.findOrCreateEquipType(inCtrType);
			// Purges an active unit still on this container, so createYardBornUnit works on a
			// container with no active unit.
			Unit unit = findActiveUnit(inCtrId);
			if (unit != null) {
				unit.purge();
			}
			Container ctr = findOrCreateTestContainer(inCtrId, inCtrType);
			UnitManager umgr = (UnitManager)Roastery.getBean("unitManager");
			// The test key, as a string, and the method name are passed with the thread's
			// facility. The category and freight kind are applied after the unit is created.
			ufv = umgr.createYardBornUnit(ContextHelper.getThreadFacility(), ctr, String.valueOf(inTestKey), fullMethodName);
			unit = ufv.getUfvUnit();
			unit.updateCategory(inCategory);
			unit.updateFreightKind(inFreightKind);
		} catch (Exception e) {
			failOnException(fullMethodName, e);
		}

		return ufv;
	}
}
