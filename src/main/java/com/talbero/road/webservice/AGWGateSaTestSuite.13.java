package com.talbero.road.webservice;

import com.talbero.argo.ContextHelper;
import com.talbero.argo.business.atoms.EquipClassEnum;
import com.talbero.argo.business.atoms.FreightKindEnum;
import com.talbero.argo.business.atoms.UnitCategoryEnum;
import com.talbero.argo.business.model.CarrierVisit;
import com.talbero.argo.business.model.LocPosition;
import com.talbero.argo.business.reference.Chassis;
import com.talbero.argo.business.reference.Container;
import com.talbero.argo.business.reference.EqComponent;
import com.talbero.argo.business.reference.EquipDamageType;
import com.talbero.argo.business.reference.EquipType;
import com.talbero.argo.business.reference.LineOperator;
import com.talbero.framework.business.Roastery;
import com.talbero.framework.util.BizFailure;
import com.talbero.framework.util.BizViolation;
import com.talbero.inventory.business.api.UnitFinder;
import com.talbero.inventory.business.api.UnitManager;
import com.talbero.inventory.business.atoms.EqDamageSeverityEnum;
import com.talbero.inventory.business.imdg.ImdgClass;
import com.talbero.inventory.business.imdg.Placard;
import com.talbero.inventory.business.units.Unit;
import com.talbero.inventory.business.units.UnitEquipDamageItem;
import com.talbero.inventory.business.units.UnitEquipDamages;
import com.talbero.inventory.business.units.UnitFacilityVisit;
import com.talbero.orders.business.eqorders.Booking;
import com.talbero.orders.business.eqorders.EquipmentOrderItem;
import com.talbero.road.business.atoms.TruckVisitStatusEnum;
import com.talbero.road.business.model.TransactionPlacard;
import com.talbero.road.business.model.TruckTransaction;
import java.util.Set;
import org.jdom.Element;

/**
 * Gate webservice tests that build an export unit on a booking, send a process-truck message and
 * check what lands on the resulting truck transaction. Every test uses three sessions: one to
 * create reference data, one to build the unit, and one to read the transaction. Each session is
 * ended before the message is sent, so the gate processing sees committed rows.
 */
public class AGWGateSaTestSuite
		extends BaseGateWebservice2TestCase {


	/**
	 * This test case tests whether the second gross weight that is to be set if the OOG information is
	 * specified under the container element
	 *
	 * @throws Exception
	 */
	public void testProcessTruckWithOOGInformationInContainerElementForRETran() throws Exception {
		// The test key sets the container id, the booking and the request read by getMessageXml.
		// Every expected value below depends on that message's content.
		Long tgkey = getTestKey(64);
		String testId = String.valueOf(tgkey);
		String testCtrId = getCtrId(tgkey, 1);
		startHibernateWithUser(getUserContext());
		// Removes gate data left for this key and container by an earlier run, so the unit and
		// transaction created below are the only ones found.
		clearExistingGateTranDetails(tgkey, testCtrId);
		Booking bkg = null;
		LineOperator mol = null;
		Container ctr = null;
		mol = LineOperator.findOrCreateLineOperator("MOL");
		ctr = findOrCreateTestContainer(testCtrId, "2200");
		UnitFinder uf = (UnitFinder) Roastery.getBean("unitFinder");
		EquipType.findOrCreateEquipType("2200");
		bkg = createBooking(tgkey, LineOperator.findOrCreateLineOperator("MOL"));
		// Commits the operator, container and booking before the unit is built in a fresh session.
		endHibernate();
		startHibernateWithUser(getUserContext());
		try {
			// Entities loaded in the previous session are refreshed here, because that session has
			// ended.
			Roastery.getHibernateApi().refresh(mol);
			Roastery.getHibernateApi().refresh(bkg);
			// Create the equipment order item
			EquipType type22001 = EquipType.findOrCreateEquipType("2200");
			EquipmentOrderItem eqoi = EquipmentOrderItem.findOrCreateOrderItem(bkg, (long) 1000L, type22001);
			// Looked up again so the container instance belongs to the current session rather than
			// the ended one.
			ctr = findOrCreateTestContainer(testCtrId, "2200");
			UnitManager umgr = (UnitManager) Roastery.getBean("unitManager");
			UnitFacilityVisit ufv = umgr.createContainerizedUnit("AGWGateSaTestSuite.testProcessTruckWithOOGInformationInContainerElementForRETran",
					                                                    ContextHelper.getThreadFacility(), CarrierVisit.getGenericTruckVisit(ContextHelper.getThreadComplex()),
					                                                    CarrierVisit.getGenericVesselVisit(ContextHelper.getThreadComplex()),
					                                                    ctr,
					                                                    "", "", mol);
			Unit unit = ufv.getUfvUnit();
			// Export, full and assigned to the booking's order item, with the booking's vessel
			// visit as outbound carrier. These are the settings the gate message is processed
			// against.
			unit.updateCategory(UnitCategoryEnum.EXPORT);
			unit.updateFreightKind(FreightKindEnum.FCL);
			unit.assignToOrder(eqoi, ctr);
			CarrierVisit genTv = CarrierVisit.getGenericTruckVisit(ContextHelper.getThreadComplex());
			// Advising to a truck position on the generic truck visit puts the unit where an
			// arriving truck can deliver it.
			unit.adviseToFacility(ContextHelper.getThreadFacility(),
					                     LocPosition.createTruckPosition(genTv, null, null), bkg.getEqoVesselVisit());
		} catch (BizViolation bve) {
			throw BizFailure.wrap(bve);
		}
		// The unit must be committed before processTruck, which reads it outside this session.
		endHibernate();
		String inputXml = getMessageXml(tgkey, "process-truck");
		// processTruck is given OK as the truck visit status it should end with.
		Element eProcessTruckIngate = processTruck(inputXml, TruckVisitStatusEnum.OK);
		// Expecting a transaction and no error.
		Element eTransaction = eProcessTruckIngate.getChild("truck-transactions").getChild("truck-transaction");
		Long tranGkey = getTranGkey(eTransaction);
		// A new session reads the transaction as stored by the gate processing.
		startHibernateWithUser(getUserContext());
		TruckTransaction tran = (TruckTransaction) Roastery.getHibernateApi().get(TruckTransaction.class, tranGkey);
		assertNotNull(tran);
		// The unit here has no OOG values of its own, so 1, 3, 5, 7 and 9 can only come from the
		// container element of the message.
		assertEquals("OOG Front should be ", new Long(1l), tran.getTranOogFront());
		assertEquals("OOG Back should be ", new Long(3l), tran.getTranOogBack());
		assertEquals("OOG Left should be ", new Long(5l), tran.getTranOogLeft());
		assertEquals("OOG Right should be ", new Long(7l), tran.getTranOogRight());
		assertEquals("OOG Top should be ", new Long(9l), tran.getTranOogTop());
		assertNotNull("Gross Weight is null", tran.getTranCtrGrossWeight());
		// 12000 is the gross weight the transaction must carry when the OOG data sits under the
		// container element.
		assertEquals("Gross Weight", 12000, tran.getTranCtrGrossWeight().intValue());
		endHibernate();
	}

	/**
	 * This test case tests whether the oog information under the request element takes the precedence
	 *
	 * @throws Exception
	 */

	public void testOOGInformationFromRequestShouldTakePrecedence() throws Exception {
		Long tgkey = getTestKey(65);
		String testId = String.valueOf(tgkey);
		String testCtrId = getCtrId(tgkey, 1);
		startHibernateWithUser(getUserContext());
		clearExistingGateTranDetails(tgkey, testCtrId);
		Booking bkg = null;
		LineOperator mol = null;
		Container ctr = null;
		mol = LineOperator.findOrCreateLineOperator("MOL");
		ctr = findOrCreateTestContainer(testCtrId, "2200");
		UnitFinder uf = (UnitFinder) Roastery.getBean("unitFinder");
		EquipType.findOrCreateEquipType("2200");
		bkg = createBooking(tgkey, LineOperator.findOrCreateLineOperator("MOL"));
		endHibernate();
		startHibernateWithUser(getUserContext());
		try {
			Roastery.getHibernateApi().refresh(mol);
			Roastery.getHibernateApi().refresh(bkg);
			// Create the equipment order item
			EquipType type22001 = EquipType.findOrCreateEquipType("2200");
			EquipmentOrderItem eqoi = EquipmentOrderItem.findOrCreateOrderItem(bkg, (long) 1000L, type22001);
			ctr = findOrCreateTestContainer(testCtrId, "2200");
			UnitManager umgr = (UnitManager) Roastery.getBean("unitManager");
			UnitFacilityVisit ufv = umgr.createContainerizedUnit("AGWGateSaTestSuite.testOOGInformationFromRequestShouldTakePrecedence",
					                                                    ContextHelper.getThreadFacility(), CarrierVisit.getGenericTruckVisit(ContextHelper.getThreadComplex()),
					                                                    CarrierVisit.getGenericVesselVisit(ContextHelper.getThreadComplex()),
					                                                    ctr,
					                                                    "", "", mol);
			Unit unit = ufv.getUfvUnit();
			unit.updateCategory(UnitCategoryEnum.EXPORT);
			unit.updateFreightKind(FreightKindEnum.FCL);
			unit.assignToOrder(eqoi, ctr);
			CarrierVisit genTv = CarrierVisit.getGenericTruckVisit(ContextHelper.getThreadComplex());
			unit.adviseToFacility(ContextHelper.getThreadFacility(),
					                     LocPosition.createTruckPosition(genTv, null, null), bkg.getEqoVesselVisit());
			// Gives the unit its own OOG values before the message is processed, so the test can
			// tell which source the transaction takes.
			unit.updateOog(new Long(2l), new Long(4l), new Long(6l), new Long(8l), new Long(10l));
		} catch (BizViolation bve) {
			throw BizFailure.wrap(bve);
		}
		endHibernate();
		String inputXml = getMessageXml(tgkey, "process-truck");
		Element eProcessTruckIngate = processTruck(inputXml, TruckVisitStatusEnum.OK);
		// Expecting a transaction and no error.
		Element eTransaction = eProcessTruckIngate.getChild("truck-transactions").getChild("truck-transaction");
		Long tranGkey = getTranGkey(eTransaction);
		startHibernateWithUser(getUserContext());
		TruckTransaction tran = (TruckTransaction) Roastery.getHibernateApi().get(TruckTransaction.class, tranGkey);
		assertNotNull(tran);
		// Back is expected to equal 2, the first value passed to updateOog. Front, left, right and
		// top are expected to be 3, 5, 7 and 9, none of which is among the values stored on the
		// unit, so those come from the message.
		assertEquals("OOG Back should be ", new Long(2l), tran.getTranOogBack());
		assertEquals("OOG Front should be ", new Long(3l), tran.getTranOogFront());
		assertEquals("OOG Left should be ", new Long(5l), tran.getTranOogLeft());
		assertEquals("OOG Right should be ", new Long(7l), tran.getTranOogRight());
		assertEquals("OOG Top should be ", new Long(9l), tran.getTranOogTop());
		endHibernate();
	}

	/**
	 * This test case tests if the container damages are stored at the transaction after the create truck visit
	 * webservice message gets processed.
	 *
	 * @throws Exception
	 */
	public void testProcessTruckWithContainerDamages() throws Exception {
		Long tgkey = getTestKey(66);
		String testId = String.valueOf(tgkey);
		String testCtrId = getCtrId(tgkey, 1);
		startHibernateWithUser(getUserContext());
		clearExistingGateTranDetails(tgkey, testCtrId);
		Booking bkg = null;
		LineOperator mol = null;
		Container ctr = null;
		mol = LineOperator.findOrCreateLineOperator("MOL");
		ctr = findOrCreateTestContainer(testCtrId, "2200");
		UnitFinder uf = (UnitFinder) Roastery.getBean("unitFinder");
		EquipType.findOrCreateEquipType("2200");
		bkg = createBooking(tgkey, LineOperator.findOrCreateLineOperator("MOL"));
		// The damage type and component are created with the test id as their id, so damage
		// entries in the message carrying that id resolve to them. The assertions below check for
		// the same id.
		EquipDamageType.findOrCreateEquipDamageType(testId, testId, EquipClassEnum.CONTAINER);
		EqComponent.findOrCreateEqComponent(testId, testId, EquipClassEnum.CONTAINER);
		endHibernate();
		startHibernateWithUser(getUserContext());
		try {
			Roastery.getHibernateApi().refresh(mol);
			Roastery.getHibernateApi().refresh(bkg);
			// Create the equipment order item
			EquipType type22001 = EquipType.findOrCreateEquipType("2200");
			EquipmentOrderItem eqoi = EquipmentOrderItem.findOrCreateOrderItem(bkg, (long) 1000L, type22001);
			ctr = findOrCreateTestContainer(testCtrId, "2200");
			UnitManager umgr = (UnitManager) Roastery.getBean("unitManager");
			UnitFacilityVisit ufv = umgr.createContainerizedUnit("AGWGateSaTestSuite.testProcessTruckWithContainerDamages",
					                                                    ContextHelper.getThreadFacility(), CarrierVisit.getGenericTruckVisit(ContextHelper.getThreadComplex()),
					                                                    CarrierVisit.getGenericVesselVisit(ContextHelper.getThreadComplex()),
					                                                    ctr,
					                                                    "", "", mol);
			Unit unit = ufv.getUfvUnit();
			unit.updateCategory(UnitCategoryEnum.EXPORT);
			unit.updateFreightKind(FreightKindEnum.FCL);
			unit.assignToOrder(eqoi, ctr);
			CarrierVisit genTv = CarrierVisit.getGenericTruckVisit(ContextHelper.getThreadComplex());
			unit.adviseToFacility(ContextHelper.getThreadFacility(),
					                     LocPosition.createTruckPosition(genTv, null, null), bkg.getEqoVesselVisit());
		} catch (BizViolation bve) {
			throw BizFailure.wrap(bve);
		}
		endHibernate();
		String inputXml = getMessageXml(tgkey, "process-truck");
		Element eProcessTruckIngate = processTruck(inputXml, TruckVisitStatusEnum.OK);
		// Expecting a transaction and no error.
		Element eTransaction = eProcessTruckIngate.getChild("truck-transactions").getChild("truck-transaction");
		Long tranGkey = getTranGkey(eTransaction);
		startHibernateWithUser(getUserContext());
		TruckTransaction tran = (TruckTransaction) Roastery.getHibernateApi().get(TruckTransaction.class, tranGkey);
		assertNotNull(tran);
		UnitEquipDamages tranCtrDmg = tran.getTranCtrDmg();
		assertNotNull("TruckTransaction Should contain the container damages ", tranCtrDmg);
		// The damages recorded at the gate are owned by the transaction itself, identified by its
		// gkey and the entity name "TruckTransaction", not by the unit.
		assertEquals("Damage should point to this truck transaction entity ", tranGkey, tranCtrDmg.getDmgsOwnerEntityGkey());
		assertEquals("Damage should point to this truck transaction ", "TruckTransaction", tranCtrDmg.getDmgsOwnerEntityName());
		// Check for the damage inserted.
		assertEquals("Damage should contain one damage item ", 1, tranCtrDmg.getDmgsItems().size());
		// get(0) is only reached after the size check above has confirmed exactly one item.
		UnitEquipDamageItem item = (UnitEquipDamageItem) tranCtrDmg.getDmgsItems().get(0);
		assertEquals("Damage Component should be ", testId, item.getDmgitemComponent().getEqcmpId());
		assertEquals("Damage Type should be ", testId, item.getDmgitemType().getEqdmgtypId());
		assertEquals("Damage Quantity should be set ", new Long(1), item.getDmgitemQuantity());
		assertEquals("Damage Severity should be ", EqDamageSeverityEnum.MAJOR, item.getDmgitemSeverity());
		endHibernate();
	}

	/**
	 * Test case to check if the chassis damages are correctly
	 * stored at the transaction.
	 *
	 * @throws Exception
	 */
	public void testProcessTruckCtrChsDamages() throws Exception {
		Long tgkey = getTestKey(67);
		String testId = String.valueOf(tgkey);
		String testCtrId = getCtrId(tgkey, 1);
		// The chassis gets its own id from the same test key. Any active unit for it is cleared so
		// attaching it below cannot clash with a leftover.
		String testChsId = getChsId(tgkey, 1);
		startHibernateWithUser(getUserContext());
		clearExistingGateTranDetails(tgkey, testCtrId);
		clearActiveUnit(testChsId);
		Booking bkg = null;
		LineOperator mol = null;
		Container ctr = null;
		Chassis chs = null;
		mol = LineOperator.findOrCreateLineOperator("MOL");
		ctr = findOrCreateTestContainer(testCtrId, "2200");
		chs = findOrCreateTestChs(testChsId);
		UnitFinder uf = (UnitFinder) Roastery.getBean("unitFinder");
		EquipType.findOrCreateEquipType("2200");
		bkg = createBooking(tgkey, LineOperator.findOrCreateLineOperator("MOL"));
		EquipDamageType.findOrCreateEquipDamageType(testId, testId, EquipClassEnum.CONTAINER);
		EqComponent.findOrCreateEqComponent(testId, testId, EquipClassEnum.CONTAINER);
		// The "CHS" prefix keeps the chassis damage type and component ids apart from the
		// container ones. That lets the assertions tell which damages went to which record.
		EquipDamageType.findOrCreateEquipDamageType("CHS" + testId, "CHS" + testId, EquipClassEnum.CHASSIS);
		EqComponent.findOrCreateEqComponent("CHS" + testId, "CHS" + testId, EquipClassEnum.CHASSIS);
		endHibernate();
		startHibernateWithUser(getUserContext());
		try {
			Roastery.getHibernateApi().refresh(mol);
			Roastery.getHibernateApi().refresh(bkg);
			// Create the equipment order item
			EquipType type22001 = EquipType.findOrCreateEquipType("2200");
			EquipmentOrderItem eqoi = EquipmentOrderItem.findOrCreateOrderItem(bkg, (long) 1000L, type22001);
			ctr = findOrCreateTestContainer(testCtrId, "2200");
			// Fetched again so the chassis belongs to this session, as with the container.
			chs = findOrCreateTestChs(testChsId);
			UnitManager umgr = (UnitManager) Roastery.getBean("unitManager");
			UnitFacilityVisit ufv = umgr.createContainerizedUnit("AGWGateSaTestSuite.testProcessTruckCtrChsDamages",
					                                                    ContextHelper.getThreadFacility(), CarrierVisit.getGenericTruckVisit(ContextHelper.getThreadComplex()),
					                                                    CarrierVisit.getGenericVesselVisit(ContextHelper.getThreadComplex()),
					                                                    ctr,
					                                                    "", "", mol);
			Unit unit = ufv.getUfvUnit();
			unit.updateCategory(UnitCategoryEnum.EXPORT);
			unit.updateFreightKind(FreightKindEnum.FCL);
			unit.assignToOrder(eqoi, ctr);
			// Mounts the container on the chassis so the transaction carries both pieces of
			// equipment and both damage sets.
			unit.attachCarriage(chs);
			CarrierVisit genTv = CarrierVisit.getGenericTruckVisit(ContextHelper.getThreadComplex());
			unit.adviseToFacility(ContextHelper.getThreadFacility(),
					                     LocPosition.createTruckPosition(genTv, null, null), bkg.getEqoVesselVisit());
		} catch (BizViolation bve) {
			throw BizFailure.wrap(bve);
		}
		endHibernate();
		String inputXml = getMessageXml(tgkey, "process-truck");
		Element eProcessTruckIngate = processTruck(inputXml, TruckVisitStatusEnum.OK);
		// Expecting a transaction and no error.
		Element eTransaction = eProcessTruckIngate.getChild("truck-transactions").getChild("truck-transaction");
		Long tranGkey = getTranGkey(eTransaction);
		startHibernateWithUser(getUserContext());
		TruckTransaction tran = (TruckTransaction) Roastery.getHibernateApi().get(TruckTransaction.class, tranGkey);
		assertNotNull(tran);
		UnitEquipDamages tranCtrDmg = tran.getTranCtrDmg();
		assertNotNull("TruckTransaction Should contain the container damages ", tranCtrDmg);
		assertEquals("Damage should point to this truck transaction entity ", tranGkey, tranCtrDmg.getDmgsOwnerEntityGkey());
		assertEquals("Damage should point to this truck transaction ", "TruckTransaction", tranCtrDmg.getDmgsOwnerEntityName());
		// Check for the damage inserted.
		assertEquals("Damage should contain one damage item ", 1, tranCtrDmg.getDmgsItems().size());
		UnitEquipDamageItem item = (UnitEquipDamageItem) tranCtrDmg.getDmgsItems().get(0);
		assertEquals("Damage Component should be ", testId, item.getDmgitemComponent().getEqcmpId());
		assertEquals("Damage Type should be ", testId, item.getDmgitemType().getEqdmgtypId());
		assertEquals("Damage Quantity should be set ", new Long(1), item.getDmgitemQuantity());
		assertEquals("Damage Severity should be ", EqDamageSeverityEnum.MAJOR, item.getDmgitemSeverity());
		// Check the damages for the chassis at the transaction
		UnitEquipDamages tranChsDmg = tran.getTranChsDmg();
		assertNotNull("TruckTransaction Should contain the chassis damages ", tranChsDmg);
		assertEquals("Damage should point to this truck transaction entity ", tranGkey, tranChsDmg.getDmgsOwnerEntityGkey());
		assertEquals("Damage should point to this truck transaction ", "TruckTransaction", tranChsDmg.getDmgsOwnerEntityName());
		// Check for the damage inserted.
		assertEquals("Damage should contain one damage item ", 1, tranChsDmg.getDmgsItems().size());
		item = (UnitEquipDamageItem) tranChsDmg.getDmgsItems().get(0);
		assertEquals("Damage Component should be ", "CHS" + testId, item.getDmgitemComponent().getEqcmpId());
		assertEquals("Damage Type should be ", "CHS" + testId, item.getDmgitemType().getEqdmgtypId());
		assertEquals("Damage Quantity should be set ", new Long(1), item.getDmgitemQuantity());
		assertEquals("Damage Severity should be ", EqDamageSeverityEnum.MAJOR, item.getDmgitemSeverity());
		endHibernate();
	}

	/**
	 * Test case to test for the placards set to the unit at the time of the transaction creation
	 *
	 * @throws Exception
	 */
	public void testProcessTruckCtrPlacards() throws Exception {
		Long tgkey = getTestKey(68);
		String testId = String.valueOf(tgkey);
		String testCtrId = getCtrId(tgkey, 1);
		startHibernateWithUser(getUserContext());
		// This test clears the truck visit, the transactions and the active unit one by one,
		// rather than calling clearExistingGateTranDetails.
		clearExistingTruckVisit(tgkey);
		clearExistingTransactions(tgkey);
		clearActiveUnit(testCtrId);
		Booking bkg = null;
		LineOperator mol = null;
		Container ctr = null;
		mol = LineOperator.findOrCreateLineOperator("MOL");
		ctr = findOrCreateTestContainer(testCtrId, "2200");
		UnitFinder uf = (UnitFinder) Roastery.getBean("unitFinder");
		EquipType.findOrCreateEquipType("2200");
		bkg = createBooking(tgkey, LineOperator.findOrCreateLineOperator("MOL"));
		// The placard is created only when none exists for this key, so repeated runs reuse the
		// same row.
		Placard placard = Placard.findPlacard(ImdgClass.IMDG_41.getKey());
		if (placard == null) {
			placard = Placard.createPlacard(ImdgClass.IMDG_41.getKey(), ImdgClass.IMDG_41.getKey(), 0.0);
		}
		endHibernate();
		startHibernateWithUser(getUserContext());
		try {
			Roastery.getHibernateApi().refresh(mol);
			Roastery.getHibernateApi().refresh(bkg);
			// Create the equipment order item
			EquipType type22001 = EquipType.findOrCreateEquipType("2200");
			EquipmentOrderItem eqoi = EquipmentOrderItem.findOrCreateOrderItem(bkg, (long) 1000L, type22001);
			ctr = findOrCreateTestContainer(testCtrId, "2200");
			UnitManager umgr = (UnitManager) Roastery.getBean("unitManager");
			UnitFacilityVisit ufv = umgr.createContainerizedUnit("AGWGateSaTestSuite.testProcessTruckCtrPlacards",
					                                                    ContextHelper.getThreadFacility(), CarrierVisit.getGenericTruckVisit(ContextHelper.getThreadComplex()),
					                                                    CarrierVisit.getGenericVesselVisit(ContextHelper.getThreadComplex()),
					                                                    ctr,
					                                                    "", "", mol);
			Unit unit = ufv.getUfvUnit();
			unit.updateCategory(UnitCategoryEnum.EXPORT);
			unit.updateFreightKind(FreightKindEnum.FCL);
			unit.assignToOrder(eqoi, ctr);
			CarrierVisit genTv = CarrierVisit.getGenericTruckVisit(ContextHelper.getThreadComplex());
			unit.adviseToFacility(ContextHelper.getThreadFacility(),
					                     LocPosition.createTruckPosition(genTv, null, null), bkg.getEqoVesselVisit());
		} catch (BizViolation bve) {
			throw BizFailure.wrap(bve);
		}
		endHibernate();
		String inputXml = getMessageXml(tgkey, "process-truck");
		Element eProcessTruckIngate = processTruck(inputXml, TruckVisitStatusEnum.OK);
		// Expecting a transaction and no error.
		Element eTransaction = eProcessTruckIngate.getChild("truck-transactions").getChild("truck-transaction");
		Long tranGkey = getTranGkey(eTransaction);
		startHibernateWithUser(getUserContext());
		TruckTransaction tran = (TruckTransaction) Roastery.getHibernateApi().get(TruckTransaction.class, tranGkey);
		// Expects exactly one placard, linked to this transaction and to the stored placard.
		Set<TransactionPlacard> tranPlacards = tran.getTranPlacards();
		assertEquals("One placard should be set to the transaction ", 1, tranPlacards.size());
		// Looked up in this session so the comparison is against an instance from the same session
		// as the transaction, not the one loaded before the earlier session ended.
		Placard placard1 = Placard.findPlacard(ImdgClass.IMDG_41.getKey());
		TransactionPlacard tranPlacard = (TransactionPlacard) tranPlacards.iterator().next();
		assertEquals("TransactionPlacard should refer to this transaction", tran, tranPlacard.getTranplacardTran());
		assertEquals("TransactionPlacard should refer to the placard", placard1, tranPlacard.getTranplacardPlacard());
		endHibernate();
	}


}
