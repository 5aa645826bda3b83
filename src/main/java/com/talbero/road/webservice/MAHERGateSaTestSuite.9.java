package com.talbero.road.webservice;
import com.talbero.argo.ContextHelper;
import com.talbero.argo.business.atoms.EquipClassEnum;
import com.talbero.argo.business.atoms.FreightKindEnum;
import com.talbero.argo.business.atoms.UnitCategoryEnum;
import com.talbero.argo.business.model.CarrierVisit;
import com.talbero.argo.business.reference.Container;
import com.talbero.argo.business.reference.EqComponent;
import com.talbero.argo.business.reference.EquipDamageType;
import com.talbero.argo.business.reference.EquipType;
import com.talbero.argo.business.reference.LineOperator;
import com.talbero.framework.business.Roastery;
import com.talbero.framework.persistence.hibernate.CarinaPersistenceCallback;
import com.talbero.framework.persistence.hibernate.PersistenceTemplate;
import com.talbero.framework.util.BizFailure;
import com.talbero.framework.util.BizViolation;
import com.talbero.inventory.business.api.UnitManager;
import com.talbero.inventory.business.pools.Pool;
import com.talbero.inventory.business.pools.PoolMember;
import com.talbero.inventory.business.pools.PoolMemberEqClass;
import com.talbero.inventory.business.units.Unit;
import com.talbero.inventory.business.units.UnitEquipDamageItem;
import com.talbero.inventory.business.units.UnitEquipDamages;
import com.talbero.inventory.business.units.UnitEquipment;
import com.talbero.inventory.business.units.UnitFacilityVisit;
import com.talbero.orders.business.eqorders.Booking;
import com.talbero.orders.business.eqorders.EquipmentOrderItem;
import com.talbero.road.BaseRoadTestCase;
import com.talbero.road.RoadField;
import com.talbero.road.business.atoms.TranStageTypeEnum;
import com.talbero.road.business.model.TruckTransaction;
import com.talbero.road.business.model.TruckTransactionBundle;
import com.talbero.road.business.model.TruckTransactionStage;
import com.talbero.road.business.model.TruckingCompany;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import org.jdom.Element;

/**
 * Each test uses its own numeric key. The key selects its message XML and names its fixtures, such
 * as trucking company "BOB-540". Every test clears that key's transactions, truck visit and unit
 * before building fixtures, so reruns start from the same state.
 */
public class MAHERGateSaTestSuite extends BaseGateWebservice2TestCase {


	/**
	 * Checks that list-transactions returns the submitted transaction.
	 *
	 * @throws BizViolation
	 */
	public void testListTransactionForDeliverImport() throws BizViolation {

		final Long testKey = 540L;
		final String ctrId = getCtrId(testKey, 1);
		final String chsId = "MHCU" + testKey + ".1";

		// All fixtures are built in one transaction through PersistenceTemplate. doInTransaction
		// declares no checked exceptions, so a BizViolation must be wrapped in BizFailure to
		// escape.
		CarinaPersistenceCallback cb = new CarinaPersistenceCallback() {

			protected void doInTransaction() {
			TruckingCompany.findOrCreateTruckingCompany("BOB-" + testKey);
			// Clearing runs before creation so a transaction or visit left by an earlier run
			// cannot be listed or matched.
			clearExistingTransactions(testKey);
			clearExistingTruckVisit(testKey);
			BaseRoadTestCase.clearAllUnits(ctrId);

			try {
				Container ctr = findOrCreateTestContainer(ctrId, "2200");

				UnitManager umgr = (UnitManager) Roastery.getBean("unitManager");
				LineOperator.findOrCreateLineOperator("MOL");
				// The unit is yard-born so the container is already on the facility for a
				// deliver-import pickup.
				UnitFacilityVisit ufv = umgr.createYardBornUnit(ContextHelper.getThreadFacility(), ctr, "B221G.1", null);
				Unit unit = ufv.getUfvUnit();
				// IMPORT and FCL match a full import delivery.
				unit.updateCategory(UnitCategoryEnum.IMPORT);
				unit.updateFreightKind(FreightKindEnum.FCL);

			} catch (BizViolation bve) {
				throw BizFailure.wrap(bve);
			}
		}

	};
	PersistenceTemplate pt = new PersistenceTemplate(getUserContext());
	pt.invoke(cb);

	String createTruckVisit;
	Element eResponse;
	Element eCreateTruckVisitResponse;
	Element eTruckVisit;
	Long tvGkey;

	createTruckVisit = getMessageXml(testKey, "create-truck-visit");
	eResponse = invokeBasicWSOk(getUserContext(), _scopeIds, createTruckVisit);
	assertEquals("gate-response", eResponse.getName());
	eCreateTruckVisitResponse = eResponse.getChild("create-truck-visit-response");
	assertNotNull("<create-truck-visit-response>", eCreateTruckVisitResponse);
	eTruckVisit = getTruckVisitElement(eCreateTruckVisitResponse);
	tvGkey = Long.valueOf(eTruckVisit.getAttributeValue("tv-key"));
	assertNotNull("tv-key is missing", tvGkey);

	String submitTransaction = getMessageXml(testKey, "submit-transaction");
	submitTransaction(submitTransaction);
	String listTransactions = getMessageXml(testKey, "list-transactions");

	Element eListResponse = invokeBasicWSOk(getUserContext(), _scopeIds,listTransactions);
	assertEquals("gate-response", eListResponse.getName());
	Element eListTransactionResponse  = eListResponse.getChild("list-transactions-response");
	assertNotNull("<list-transactions-response>",eListTransactionResponse);
    eListTransactionResponse.getNamespace();
    Element eTransactions = eListTransactionResponse.getChild("truck-transactions");

	List<Element> transactions = eTransactions.getChildren("truck-transaction");
	// Exactly one is expected because the earlier clear removed any older transactions for this
	// key.
	assertEquals("Transaction element count", 1, transactions.size());
	}

	/**
	 * Test for submitting a transaction whose bundled container carries damages.
	 *
	 * @throws BizViolation
	 */
	public void testSubmitTransactionBundleDamages() throws BizViolation {

		final Long testKey = 541L;
		final String ctrId = getCtrId(testKey, 1);

		CarinaPersistenceCallback cb = new CarinaPersistenceCallback() {

			protected void doInTransaction() {
				TruckingCompany.findOrCreateTruckingCompany("BOB-" + testKey);
				// The FRONT component must exist before the submit that records a FRONT damage on
				// the bundle.
				EqComponent.findOrCreateEqComponent("FRONT", "Front", null);
				clearExistingTransactions(testKey);
				clearExistingTruckVisit(testKey);
				// This purges only the active unit for the container before a fresh unit is
				// created.
				Unit unit = findActiveUnit(ctrId);
				if (unit != null) {
					unit.purge();
				}

				try {
					Container ctr = findOrCreateTestContainer(ctrId, "2200");
					UnitManager umgr = (UnitManager) Roastery.getBean("unitManager");
					LineOperator mol = LineOperator.findOrCreateLineOperator("MOL");

					UnitFacilityVisit ufv = umgr.createContainerizedUnit(
                                    MAHERGateSaTestSuite.class.getSimpleName() + ".testSubmitTransactionBundleDamages",
                                    ContextHelper.getThreadFacility(),
                                    CarrierVisit.getGenericTruckVisit(ContextHelper.getThreadComplex()),
                                    CarrierVisit.getGenericVesselVisit(ContextHelper.getThreadComplex()),
                                    ctr, "", "", mol);
					unit = ufv.getUfvUnit();
					// An empty storage unit is the state the key-541 submit is run against.
					unit.updateCategory(UnitCategoryEnum.STORAGE);
					unit.updateFreightKind(FreightKindEnum.MTY);
				} catch (BizViolation bve) {
					throw BizFailure.wrap(bve);
				}
			}
		}

		;
		PersistenceTemplate pt = new PersistenceTemplate(getUserContext());
		pt.invoke(cb);

		String p0Xml = getMessageXml(testKey, "create-truck-visit");
		Element eResponse = invokeBasicWSOk(getUserContext(), _scopeIds, p0Xml);
		assertEquals("gate-response", eResponse.getName());
		Element eCreateTruckVisitResponse = eResponse.getChild("create-truck-visit-response");
		assertNotNull("<create-truck-visit-response>", eCreateTruckVisitResponse);
		Element eTruckVisit = getTruckVisitElement(eCreateTruckVisitResponse);
		Long tvGkey = Long.valueOf(eTruckVisit.getAttributeValue("tv-key"));
		assertNotNull("tv-key is missing", tvGkey);

		Long tranGkey = submitTransaction(getMessageXml(testKey, "submit-transaction"));

		// A new session is opened after the web-service calls so the load reads persisted state;
		// it is closed by endHibernate at the end.
		startHibernateWithUser(getUserContext());

		TruckTransaction tran = (TruckTransaction) Roastery.getHibernateApi().load(TruckTransaction.class, tranGkey);
		TruckTransactionBundle bundle = null;

		Unit tranUnit = null;
		UnitEquipment unitPayloadEquipment = null;
		List bundleEqDamageItems = new ArrayList();
		UnitEquipDamageItem ueDmgItem1 = null;
		UnitEquipDamageItem ueDmgItem2 = null;

		// Only the last bundle seen is kept, so this expects exactly one bundled item. With no
		// bundle, bundle stays null and the later getTranbundleNbr call fails the test with an
		// exception.
		if (tran.getTranBundle() != null) {
			for (Iterator tranBundleItr = tran.getTranBundle().iterator(); tranBundleItr.hasNext();) {

				TruckTransactionBundle tranBundledEq = (TruckTransactionBundle) tranBundleItr.next();

				bundle = tranBundledEq;
			}
		}

		tranUnit = tran.getTranUnit();
		// If the transaction has no unit, the damage items stay null and the damage assertions
		// below fail with an exception rather than an assertion message.
		if (tranUnit != null) {
			// The payload equipment is looked up by the bundle number, so the damages checked
			// belong to the bundled equipment, not the transaction's primary container.
			unitPayloadEquipment = tranUnit.getUnitEquipment(bundle.getTranbundleNbr());
			UnitEquipDamages ueDamages = unitPayloadEquipment.getUeDamages();
			Iterator ueDamageItemItr = ueDamages.getDamageItemsIterator();

			while (ueDamageItemItr.hasNext()) {
				UnitEquipDamageItem ueDmgItem = (UnitEquipDamageItem) ueDamageItemItr.next();

				bundleEqDamageItems.add(ueDmgItem);
			}
			//Bundle items
			ueDmgItem1 = (UnitEquipDamageItem) bundleEqDamageItems.get(0);
			ueDmgItem2 = (UnitEquipDamageItem) bundleEqDamageItems.get(1);
		}
		//Assert bundle conditions
		assertEquals("bundle-nbr", "MHRU541.2", bundle.getTranbundleNbr());
		assertEquals("eq-type", "2200", bundle.getTranbundleEquipType().getEqtypId());

		//Assert bundle damages
		//DENT,MAJOR,DOOR
		assertEquals("Bundle damage item1 type", "DENT", ueDmgItem1.getDmgitemType().getEqdmgtypId());
		assertEquals("Bundle damage item1 severity", "MAJOR", ueDmgItem1.getDmgitemSeverity().getKey());
		// The component id is upper-cased so the check ignores the case of the stored id.
		assertEquals("Bundle damage item1 component", "DOOR", ueDmgItem1.getDmgitemComponent().getEqcmpId().toUpperCase());

		//DENT,MINOR,FRONT
		assertEquals("Bundle damage item2 type", "DENT", ueDmgItem2.getDmgitemType().getEqdmgtypId());
		assertEquals("Bundle damage item2 severity", "MINOR", ueDmgItem2.getDmgitemSeverity().getKey());
		assertEquals("Bundle damage item2 component", "FRONT", ueDmgItem2.getDmgitemComponent().getEqcmpId().toUpperCase());


		endHibernate();

	}

    /**
	 * Test damages are retained for an export truck transaction.
	 * 
	 * Expected:
	 * 1. Damages recorded for transaction at Ingate stage
	 * 2. Damages should be retained after the transaction is submitted again
	 * 
	 * @throws BizViolation
	 */
	public void testDamageRetainedAtNextStage() throws BizViolation {

		final Long testKey = 542L;

		final String ctrId = getCtrId(testKey, 1);

		CarinaPersistenceCallback cb = new CarinaPersistenceCallback() {

			protected void doInTransaction() {
				// Damage type D1 and component C1 are ensured to exist before any message records
				// damage.
				EquipDamageType.findOrCreateEquipDamageType("D1", "Test Damage", EquipClassEnum.CONTAINER);
				EqComponent.findOrCreateEqComponent("C1", "Test Comp", EquipClassEnum.CONTAINER);
				TruckingCompany.findOrCreateTruckingCompany("BOB-" + testKey);
				clearExistingTransactions(testKey);
				clearExistingTruckVisit(testKey);
				Unit unit = findActiveUnit(ctrId);
				if (unit != null) {
					unit.purge();
				}

				try {
					Container ctr = findOrCreateTestContainer(ctrId, "2200");
					UnitManager umgr = (UnitManager) Roastery.getBean("unitManager");

					LineOperator mol = LineOperator.findOrCreateLineOperator("MOL");
					LineOperator unk = LineOperator.findOrCreateLineOperator("UNK");
					UnitFacilityVisit ufv = umgr.createContainerizedUnit(
                                    MAHERGateSaTestSuite.class.getSimpleName() + ".testSubmitTransactionDamages",
                                    ContextHelper.getThreadFacility(),
                                    CarrierVisit.getGenericTruckVisit(ContextHelper.getThreadComplex()),
                                    CarrierVisit.getGenericVesselVisit(ContextHelper.getThreadComplex()),
                                    ctr, "", "", mol);
					unit = ufv.getUfvUnit();
					// EXPORT FCL unit under line MOL.
					unit.updateCategory(UnitCategoryEnum.EXPORT);
					unit.updateFreightKind(FreightKindEnum.FCL);

					// The pool is named after the key ("542"); MOL and UNK are both container
					// members. A MOL booking with a 2200 order item is created alongside.
					Pool pool = Pool.findOrCreatePool(testKey.toString(), testKey.toString());
					PoolMember poolMember1 = PoolMember.findOrCreatePoolMember(pool, mol, null);
					PoolMemberEqClass.findOrCreatePoolMemberEqClass(poolMember1, EquipClassEnum.CONTAINER);
					PoolMember poolMember2 = PoolMember.findOrCreatePoolMember(pool, unk, null);
					PoolMemberEqClass.findOrCreatePoolMemberEqClass(poolMember2, EquipClassEnum.CONTAINER);
					EquipType type2200 = EquipType.findOrCreateEquipType("2200");
					Booking bkg = createBooking(testKey, LineOperator.findOrCreateLineOperator("MOL"));
					EquipmentOrderItem.findOrCreateOrderItem(bkg, 1000L, type2200);
				} catch (BizViolation bve) {
					throw BizFailure.wrap(bve);
				}
			}
		}

		;
		PersistenceTemplate pt = new PersistenceTemplate(getUserContext());
		pt.invoke(cb);

		String createTruckVisit = getMessageXml(testKey, "create-truck-visit");
		Element eResponse = invokeBasicWSOk(getUserContext(), _scopeIds, createTruckVisit);
		assertEquals("gate-response", eResponse.getName());
		Element eCreateTruckVisitResponse = eResponse.getChild("create-truck-visit-response");
		assertNotNull("<create-truck-visit-response>", eCreateTruckVisitResponse);
		Element eTruckVisit = getTruckVisitElement(eCreateTruckVisitResponse);
		Long tvGkey = Long.valueOf(eTruckVisit.getAttributeValue("tv-key"));
		assertNotNull("tv-key is missing", tvGkey);

        // The returned gkey is used both to reload the transaction and to fill the second message.
        Long tranGkey = submitTransaction(getMessageXml(testKey, "submit-transaction#1"));       

        // The stage-done call runs before the first check so that damages are read after Ingate
        // completes.
        String stageDone = getMessageXml(testKey, "stage-done");
        // Marked the ingate stage as done.
        invokeBasicWSOk(getUserContext(), _scopeIds, stageDone);

        // Each check opens and closes its own session, so every load sees the state left by the
        // preceding web-service call.
        startHibernateWithUser(getUserContext());
        TruckTransaction tran2 = (TruckTransaction) Roastery.getHibernateApi().load(TruckTransaction.class, tranGkey);
		assertNotNull("Transaction Damages should be recorded", tran2.getTranCtrDmg());
		endHibernate();		
        
        // Tests 542 and 543 use identical fixtures and force identical stage types: Ingate
        // STANDARD and InMtyVerify EXCEPTION. One expects damages kept and the other expects them
        // cleared, so the difference comes only from each key's submit-transaction#2 message.
        // findOrCreateStageById adds the stage if the transaction lacks it.
        startHibernateWithUser(getUserContext());
        TruckTransaction tran = (TruckTransaction) Roastery.getHibernateApi().load(TruckTransaction.class, tranGkey); 
        TruckTransactionStage testStage =tran.findOrCreateStageById("Ingate");
        testStage.setFieldValue(RoadField.TTSTAGE_TYPE, TranStageTypeEnum.STANDARD.getKey());
        TruckTransactionStage testStage2 =tran.findOrCreateStageById("InMtyVerify");
        testStage2.setFieldValue(RoadField.TTSTAGE_TYPE, TranStageTypeEnum.EXCEPTION.getKey());
        endHibernate();
        
        String submitTran2 = getMessageXml(testKey, "submit-transaction#2");
        // The second message must name the transaction created by the first submit. If the message
        // has no %tranGkey% placeholder, replace leaves it unchanged and the second submit is not
        // tied to this transaction.
        submitTran2 = submitTran2.replace("%tranGkey%", String.valueOf(tranGkey));
                    
		submitTransaction(submitTran2);

        startHibernateWithUser(getUserContext());
        TruckTransaction tran3 = (TruckTransaction) Roastery.getHibernateApi().load(TruckTransaction.class, tranGkey);
		// Damages must survive the second submit against the same transaction.
		assertNotNull("Transaction Damages should be retained", tran3.getTranCtrDmg());
		endHibernate();

	}
    
    /**
	 *
	 * Expected: Damages recorded for transaction at Ingate stage ( STANDARD) Damages should not be
     * retained for the consecutive exception stage
     *
     * @throws BizViolation
	 */
	public void testDamageRemovedAtNextStage() throws BizViolation {

		final Long testKey = 543L;

		final String ctrId = getCtrId(testKey, 1);

		CarinaPersistenceCallback cb = new CarinaPersistenceCallback() {

			protected void doInTransaction() {
				EquipDamageType.findOrCreateEquipDamageType("D1", "Test Damage", EquipClassEnum.CONTAINER);
				EqComponent.findOrCreateEqComponent("C1", "Test Comp", EquipClassEnum.CONTAINER);
				TruckingCompany.findOrCreateTruckingCompany("BOB-" + testKey);
				clearExistingTransactions(testKey);
				clearExistingTruckVisit(testKey);
				Unit unit = findActiveUnit(ctrId);
				if (unit != null) {
					unit.purge();
				}

				try {
					Container ctr = findOrCreateTestContainer(ctrId, "2200");
					UnitManager umgr = (UnitManager) Roastery.getBean("unitManager");

					LineOperator mol = LineOperator.findOrCreateLineOperator("MOL");
					LineOperator unk = LineOperator.findOrCreateLineOperator("UNK");
					UnitFacilityVisit ufv = umgr.createContainerizedUnit(
                                    MAHERGateSaTestSuite.class.getSimpleName() + ".testSubmitTransactionDamages",
                                    ContextHelper.getThreadFacility(),
                                    CarrierVisit.getGenericTruckVisit(ContextHelper.getThreadComplex()),
                                    CarrierVisit.getGenericVesselVisit(ContextHelper.getThreadComplex()),
                                    ctr, "", "", mol);
					unit = ufv.getUfvUnit();
					unit.updateCategory(UnitCategoryEnum.EXPORT);
					unit.updateFreightKind(FreightKindEnum.FCL);

					Pool pool = Pool.findOrCreatePool(testKey.toString(), testKey.toString());
					PoolMember poolMember1 = PoolMember.findOrCreatePoolMember(pool, mol, null);
					PoolMemberEqClass.findOrCreatePoolMemberEqClass(poolMember1, EquipClassEnum.CONTAINER);
					PoolMember poolMember2 = PoolMember.findOrCreatePoolMember(pool, unk, null);
					PoolMemberEqClass.findOrCreatePoolMemberEqClass(poolMember2, EquipClassEnum.CONTAINER);
					EquipType type2200 = EquipType.findOrCreateEquipType("2200");
					Booking bkg = createBooking(testKey, LineOperator.findOrCreateLineOperator("MOL"));
					EquipmentOrderItem.findOrCreateOrderItem(bkg, 1000L, type2200);
				} catch (BizViolation bve) {
					throw BizFailure.wrap(bve);
				}
			}
		}

		;
		PersistenceTemplate pt = new PersistenceTemplate(getUserContext());
		pt.invoke(cb);

		String createTruckVisit = getMessageXml(testKey, "create-truck-visit");
		Element eResponse = invokeBasicWSOk(getUserContext(), _scopeIds, createTruckVisit);
		assertEquals("gate-response", eResponse.getName());
		Element eCreateTruckVisitResponse = eResponse.getChild("create-truck-visit-response");
		assertNotNull("<create-truck-visit-response>", eCreateTruckVisitResponse);
		Element eTruckVisit = getTruckVisitElement(eCreateTruckVisitResponse);
		Long tvGkey = Long.valueOf(eTruckVisit.getAttributeValue("tv-key"));
		assertNotNull("tv-key is missing", tvGkey);

        
        Long tranGkey = submitTransaction(getMessageXml(testKey, "submit-transaction#1"));       

        String stageDone = getMessageXml(testKey, "stage-done");
        // Marked the ingate stage as done.
        invokeBasicWSOk(getUserContext(), _scopeIds, stageDone);

        startHibernateWithUser(getUserContext());
        TruckTransaction tran2 = (TruckTransaction) Roastery.getHibernateApi().load(TruckTransaction.class, tranGkey);
		assertNotNull("Transaction Damages should be recorded", tran2.getTranCtrDmg());
		endHibernate();		
        
        // Same stage setup as the retained-damage test. Here the second message for key 543 is
        // expected to leave getTranCtrDmg null.
        startHibernateWithUser(getUserContext());
        TruckTransaction tran = (TruckTransaction) Roastery.getHibernateApi().load(TruckTransaction.class, tranGkey); 
        TruckTransactionStage testStage =tran.findOrCreateStageById("Ingate");
        testStage.setFieldValue(RoadField.TTSTAGE_TYPE, TranStageTypeEnum.STANDARD.getKey());
        TruckTransactionStage testStage2 =tran.findOrCreateStageById("InMtyVerify");
        testStage2.setFieldValue(RoadField.TTSTAGE_TYPE, TranStageTypeEnum.EXCEPTION.getKey());
        endHibernate();
        
        String submitTran2 = getMessageXml(testKey, "submit-transaction#2");
        submitTran2 = submitTran2.replace("%tranGkey%", String.valueOf(tranGkey));
                    
		submitTransaction(submitTran2);

        startHibernateWithUser(getUserContext());
        TruckTransaction tran3 = (TruckTransaction) Roastery.getHibernateApi().load(TruckTransaction.class, tranGkey);
		// Damages must be gone after the second submit.
		assertNull("Transaction Damages should be removed", tran3.getTranCtrDmg());
		endHibernate();

	}
}
