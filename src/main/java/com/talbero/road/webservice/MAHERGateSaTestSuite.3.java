package com.talbero.road.webservice;
import com.talbero.argo.ContextHelper;
import com.talbero.argo.business.atoms.EquipClassEnum;
import com.talbero.argo.business.atoms.FreightKindEnum;
import com.talbero.argo.business.atoms.UnitCategoryEnum;
import com.talbero.argo.business.model.CarrierVisit;
import com.talbero.argo.business.reference.Container;
import com.talbero.argo.business.reference.EquipType;
import com.talbero.argo.business.reference.LineOperator;
import com.talbero.argo.util.XmlUtil;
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
import com.talbero.inventory.business.units.UnitFacilityVisit;
import com.talbero.orders.business.eqorders.Booking;
import com.talbero.orders.business.eqorders.EquipmentOrderItem;
import com.talbero.road.RoadField;
import com.talbero.road.business.atoms.TranStageTypeEnum;
import com.talbero.road.business.model.TruckTransaction;
import com.talbero.road.business.model.TruckTransactionStage;
import com.talbero.road.business.model.TruckVisitDetails;
import com.talbero.road.business.model.TruckingCompany;
import com.talbero.vessel.utils.GenericUtils;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.TimeZone;
import org.jdom.Element;
import org.jdom.Namespace;

/**
 * Tests for gate web service flows: create truck visits and transactions,
 * then check responses and stored values.
 */
public class MAHERGateSaTestSuite extends BaseGateWebservice2TestCase
{
	/**
	 * Checks that resubmitting a transaction picks its next stage from the types set on its
	 * stages.
	 */
	public void testNextStageAssignedFromTranStages()
			throws BizViolation
		{
		// The test key picks this test's message files through getMessageXml and names its test
		// data. Each test in this class uses a different key.
		final Long testKey = 512L;
		final String ctrId = getCtrId(testKey, 1);
		// add some data for us to use
		CarinaPersistenceCallback cb = new CarinaPersistenceCallback()
		{
			protected void doInTransaction()
			{
				TruckingCompany.findOrCreateTruckingCompany("BOB-" + testKey);

				// Removes transactions and the truck visit left from an earlier run under the same
				// test key, so each run starts from the same state.
				clearExistingTransactions(testKey);
				clearExistingTruckVisit(testKey);
				// Ensure Unit Does Not Exists
				Unit unit = findActiveUnit(ctrId);
				// Purges any active unit left under this container id, so a fresh export FCL unit
				// can be created below.
				if (unit != null)
					unit.purge();
				try
				{
					// Create test container
					Container ctr = findOrCreateTestContainer(ctrId, "2200");

					UnitManager umgr = (UnitManager) Roastery.getBean("unitManager");
					LineOperator mol = LineOperator.findOrCreateLineOperator("MOL");
					LineOperator unk = LineOperator.findOrCreateLineOperator("UNK");
					UnitFacilityVisit ufv = umgr.createContainerizedUnit("MAHERGateSaTestSuite.testSubmitTransactionDamages",
							ContextHelper.getThreadFacility(), CarrierVisit.getGenericTruckVisit(ContextHelper.getThreadComplex()),
							CarrierVisit.getGenericVesselVisit(ContextHelper.getThreadComplex()),
							ctr, "", "", mol);
					unit = ufv.getUfvUnit();
					unit.updateCategory(UnitCategoryEnum.EXPORT);
					unit.updateFreightKind(FreightKindEnum.FCL);

					// Create a pool with pool members
					Pool pool = Pool.findOrCreatePool(testKey.toString(), testKey.toString());
					// The pool gets MOL and UNK as members, each allowed the container equipment
					// class.
					PoolMember poolMember1 = PoolMember.findOrCreatePoolMember(pool, mol, null);
					PoolMemberEqClass.findOrCreatePoolMemberEqClass(poolMember1, EquipClassEnum.CONTAINER);
					PoolMember poolMember2 = PoolMember.findOrCreatePoolMember(pool, unk, null);
					PoolMemberEqClass.findOrCreatePoolMemberEqClass(poolMember2, EquipClassEnum.CONTAINER);

					EquipType type2200 = EquipType.findOrCreateEquipType("2200");
					Booking bkg = createBooking(testKey, LineOperator
							.findOrCreateLineOperator("MOL"));
					// A MOL booking with an order item of quantity 1000 for equipment type 2200,
					// matching the container created above.
					EquipmentOrderItem.findOrCreateOrderItem(bkg, 1000L, type2200);
					}
				catch (BizViolation bve)
				{
					// doInTransaction declares no checked exceptions, so the BizViolation is
					// wrapped to fail the setup transaction.
					throw BizFailure.wrap(bve);
				}
			}
		};

		// The setup callback runs in its own transaction before any web service call, so the calls
		// below see the setup data.
		PersistenceTemplate pt = new PersistenceTemplate(getUserContext());
		pt.invoke(cb);
		String createTruckVisit = getMessageXml(testKey, "create-truck-visit");
		Element eResponse = invokeBasicWSOk(getUserContext(),
	     _scopeIds,
	     createTruckVisit);
		assertEquals("gate-response", eResponse.getName());

  	// locate the truck visit response
  	Element eCreateTruckVisitResponse = eResponse.getChild("create-truck-visit-response");
  	assertNotNull("<create-truck-visit-response>", eCreateTruckVisitResponse);
  	Element eTruckVisit = getTruckVisitElement(eCreateTruckVisitResponse);
  	// Long.valueOf throws NumberFormatException when the attribute is absent, so a missing tv-key
  	// shows up here rather than in the assertion below.
  	Long tvGkey = Long.valueOf(eTruckVisit.getAttributeValue("tv-key"));
  	assertNotNull("tv-key is missing", tvGkey);

  	Long tranGkey = submitTransaction(getMessageXml(testKey, "submit-transaction#1"));

  	String stageDone = getMessageXml(testKey, "stage-done");
  	invokeBasicWSOk(getUserContext(),
	     _scopeIds,
	     stageDone);

  	// set the stage types
  	startHibernateWithUser(getUserContext());
  	TruckTransaction tran = (TruckTransaction) Roastery.getHibernateApi().load(TruckTransaction.class, tranGkey);

  	// The stage is created if the transaction does not have it yet. Ingate is marked STANDARD and
  	// InMtyVerify EXCEPTION, and the assertion after the resubmit expects InMtyVerify as the next
  	// stage.
  	TruckTransactionStage testStage = tran.findOrCreateStageById("Ingate");
  	testStage.setFieldValue(RoadField.TTSTAGE_TYPE, TranStageTypeEnum.STANDARD.getKey());
	TruckTransactionStage testStage2 = tran.findOrCreateStageById("InMtyVerify");
  	testStage2.setFieldValue(RoadField.TTSTAGE_TYPE, TranStageTypeEnum.EXCEPTION.getKey());

  	// The session is closed before the resubmit, so the stage types set above are in place when
  	// the service reads the transaction again.
  	endHibernate();

  	// Submit the transaction again
  	String submitTran2 = getMessageXml(testKey, "submit-transaction#2");
  	// The second message has a %tranGkey% placeholder; putting the first transaction's key there
  	// makes the resubmit act on the same transaction instead of creating a new one.
  	submitTran2 = submitTran2.replace("%tranGkey%", String.valueOf(tranGkey));
  	submitTransaction(submitTran2);

  	// Load Transaction & Validate next stage
  	startHibernateWithUser(getUserContext());
  	TruckTransaction tran2 = (TruckTransaction) Roastery.getHibernateApi().load(TruckTransaction.class, tranGkey);
 	// This is the only check of the test: the next stage must come from the stage types set above.
 	assertEquals("Transaction Next Stage ID", "InMtyVerify", tran2.getTranNextStageId());
 	
 	endHibernate();

		}
	
	/**
	 * Test flex field implementation for truck visit details and transactions.
	 */
	public void testFlexFieldsImplementation() 
		throws BizViolation
		{
		final Long testKey = 511L;
		final String ctrId = getCtrId(testKey, 1);
		GenericUtils.parseDate("2009-10-07 21:49:22", "yyyy-MM-dd hh:mm:ss");
		String testDateStr = "2009-10-07"; 
		// add some data for us to use
		CarinaPersistenceCallback cb = new CarinaPersistenceCallback()
		{
			protected void doInTransaction()
			{
				TruckingCompany.findOrCreateTruckingCompany("BOB-" + testKey);

				clearExistingTransactions(testKey);
				clearExistingTruckVisit(testKey);
				// Ensure Unit Does Not Exists
				Unit unit = findActiveUnit(ctrId);
				if (unit != null)
					unit.purge();
				try
				{
					// Create test container
					Container ctr = findOrCreateTestContainer(ctrId, "2200");

					UnitManager umgr = (UnitManager) Roastery.getBean("unitManager");
					LineOperator mol = LineOperator.findOrCreateLineOperator("MOL");
					LineOperator unk = LineOperator.findOrCreateLineOperator("UNK");
					UnitFacilityVisit ufv = umgr.createContainerizedUnit("MAHERGateSaTestSuite.testSubmitTransactionDamages",
							ContextHelper.getThreadFacility(), CarrierVisit.getGenericTruckVisit(ContextHelper.getThreadComplex()),
							CarrierVisit.getGenericVesselVisit(ContextHelper.getThreadComplex()),
							ctr, "", "", mol);
					unit = ufv.getUfvUnit();
					unit.updateCategory(UnitCategoryEnum.EXPORT);
					unit.updateFreightKind(FreightKindEnum.FCL);

					// Create a pool with pool members
					Pool pool = Pool.findOrCreatePool(testKey.toString(), testKey.toString());
					PoolMember poolMember1 = PoolMember.findOrCreatePoolMember(pool, mol, null);
					PoolMemberEqClass.findOrCreatePoolMemberEqClass(poolMember1, EquipClassEnum.CONTAINER);
					PoolMember poolMember2 = PoolMember.findOrCreatePoolMember(pool, unk, null);
					PoolMemberEqClass.findOrCreatePoolMemberEqClass(poolMember2, EquipClassEnum.CONTAINER);

					EquipType type2200 = EquipType.findOrCreateEquipType("2200");
					Booking bkg = createBooking(testKey, LineOperator
							.findOrCreateLineOperator("MOL"));
					EquipmentOrderItem.findOrCreateOrderItem(bkg, 1000L, type2200);
				}
				catch (BizViolation bve)
				{
					throw BizFailure.wrap(bve);
				}
			}
		};

		PersistenceTemplate pt = new PersistenceTemplate(getUserContext());
		pt.invoke(cb);
		String createTruckVisit = getMessageXml(testKey, "create-truck-visit");
		Element eResponse = invokeBasicWSOk(getUserContext(),
			     _scopeIds,
			     createTruckVisit);
			assertEquals("gate-response", eResponse.getName());
	
		// locate the truck visit response
		Element eCreateTruckVisitResponse = eResponse.getChild("create-truck-visit-response");
		assertNotNull("<create-truck-visit-response>", eCreateTruckVisitResponse);
		Element eTruckVisit = getTruckVisitElement(eCreateTruckVisitResponse);
		final Long tvGkey = Long.valueOf(eTruckVisit.getAttributeValue("tv-key"));
		assertNotNull("tv-key is missing", tvGkey);
		// The truck visit flex strings are checked twice: once in the response here and once on
		// the stored entity below.
		assertEquals("Response tvdtlsFlexStr01", "TVSTR5111", eTruckVisit.getAttributeValue("tvdtls-flex-string01"));
		assertEquals("Response tvdtlsFlexStr02", "TVSTR5112", eTruckVisit.getAttributeValue("tvdtls-flex-string02"));
		assertEquals("Response tvdtlsFlexStr03", "TVSTR5113", eTruckVisit.getAttributeValue("tvdtls-flex-string03"));
	
		startHibernateWithUser(getUserContext());
		TimeZone tz = ContextHelper.getThreadUserTimezone();
		Calendar cal = new GregorianCalendar(tz);
		cal.clear();
		// Calendar months are zero-based, so 9 is October. The calendar is built in the thread
		// user's time zone, and clear() above zeroes the milliseconds so that Date equality, which
		// compares exact milliseconds, can hold against the stored and returned values.
		cal.set(2009, 9, 7, 23, 49, 22);
		TruckVisitDetails tvd = TruckVisitDetails.findTruckVisitByGkey(tvGkey);
		assertEquals("TruckVisit tvdtlsFlexStr01", "TVSTR5111", tvd.getTvdtlsFlexString01());
		assertEquals("TruckVisit tvdtlsFlexStr02", "TVSTR5112", tvd.getTvdtlsFlexString02());
		assertEquals("TruckVisit tvdtlsFlexStr03", "TVSTR5113", tvd.getTvdtlsFlexString03());
		// The same instant is expected on the truck visit, in the response and on all four
		// transaction flex dates.
		assertEquals("TruckVisit tvdtlsFlexDate01", cal.getTime(), tvd.getTvdtlsFlexDate01());
		endHibernate();
		
		// The response attribute is parsed with the JVM default time zone, while the expected
		// value was built in the thread user's zone.
		Date responseDate = XmlUtil.getAttributeDateValue(eTruckVisit,
				"tvdtls-flex-date01", eTruckVisit.getNamespace(), TimeZone.getDefault());
		assertEquals("Response tvdtlsFlexDate01", cal.getTime(), responseDate);
		
		/*Now validate flex fields at TRAN level*/
		String submitTransaction = getMessageXml(testKey, "submit-transaction#1");
		Element eTranResponse = invokeBasicWSOk(getUserContext(),
			     _scopeIds,
			     submitTransaction);
		
		Element eSubmitTransactionResponse = eTranResponse.getChild("submit-transaction-response");
		// The children are namespaced, so they are looked up in the response element's namespace;
		// a lookup without it would return null.
		Namespace ns = eSubmitTransactionResponse.getNamespace();

		Element eTruckTrans = eSubmitTransactionResponse.getChild("truck-transactions", ns);

		Element eTruckTran = eTruckTrans.getChild("truck-transaction", ns);
		
		// parseLong throws if the transaction element has no tran-key attribute.
		Long tranGkey = Long.parseLong(eTruckTran.getAttributeValue("tran-key"));
		
		startHibernateWithUser(getUserContext());
		TruckTransaction tran = (TruckTransaction) Roastery.getHibernateApi().load(TruckTransaction.class, tranGkey);
		// The transaction carries eight flex strings and four flex dates, all checked against the
		// stored entity and then against the response.
		assertEquals("Transaction ttdtlsFlexStr01", "TTSTR5111",  tran.getTranFlexString01());
		assertEquals("Transaction ttdtlsFlexStr02", "TTSTR5112",  tran.getTranFlexString02());
		assertEquals("Transaction ttdtlsFlexStr03", "TTSTR5113",  tran.getTranFlexString03());
		assertEquals("Transaction ttdtlsFlexStr04", "TTSTR5114",  tran.getTranFlexString04());
		assertEquals("Transaction ttdtlsFlexStr05", "TTSTR5115",  tran.getTranFlexString05());
		assertEquals("Transaction ttdtlsFlexStr06", "TTSTR5116",  tran.getTranFlexString06());
		assertEquals("Transaction ttdtlsFlexStr07", "TTSTR5117",  tran.getTranFlexString07());
		assertEquals("Transaction ttdtlsFlexStr08", "TTSTR5118",  tran.getTranFlexString08());
		
		assertEquals("Transaction ttdtlsFlexDate01", cal.getTime(),  tran.getTranFlexDate01());
		assertEquals("Transaction ttdtlsFlexDate02", cal.getTime(),  tran.getTranFlexDate02());
		assertEquals("Transaction ttdtlsFlexDate03", cal.getTime(),  tran.getTranFlexDate03());
		assertEquals("Transaction ttdtlsFlexDate04", cal.getTime(),  tran.getTranFlexDate04());
		
		endHibernate();
		
		assertEquals("Response ttdtlsFlexStr01", "TTSTR5111", eTruckTran.getAttributeValue("tran-flex-string01"));
		assertEquals("Response ttdtlsFlexStr02", "TTSTR5112", eTruckTran.getAttributeValue("tran-flex-string02"));
		assertEquals("Response ttdtlsFlexStr03", "TTSTR5113", eTruckTran.getAttributeValue("tran-flex-string03"));
		assertEquals("Response ttdtlsFlexStr04", "TTSTR5114", eTruckTran.getAttributeValue("tran-flex-string04"));
		assertEquals("Response ttdtlsFlexStr05", "TTSTR5115", eTruckTran.getAttributeValue("tran-flex-string05"));
		assertEquals("Response ttdtlsFlexStr06", "TTSTR5116", eTruckTran.getAttributeValue("tran-flex-string06"));
		assertEquals("Response ttdtlsFlexStr07", "TTSTR5117", eTruckTran.getAttributeValue("tran-flex-string07"));
		assertEquals("Response ttdtlsFlexStr08", "TTSTR5118", eTruckTran.getAttributeValue("tran-flex-string08"));
		
		Date tranFlexDate01 = 
			XmlUtil.getAttributeDateValue(eTruckTran, "tran-flex-date01", eTruckVisit.getNamespace(), TimeZone.getDefault());
		Date tranFlexDate02 = 
			XmlUtil.getAttributeDateValue(eTruckTran, "tran-flex-date02", eTruckVisit.getNamespace(), TimeZone.getDefault());
		Date tranFlexDate03 = 
			XmlUtil.getAttributeDateValue(eTruckTran, "tran-flex-date03", eTruckVisit.getNamespace(), TimeZone.getDefault());
		Date tranFlexDate04 = 
			XmlUtil.getAttributeDateValue(eTruckTran, "tran-flex-date04", eTruckVisit.getNamespace(), TimeZone.getDefault());
		
		assertEquals("Response ttdtlsFlexDate01", cal.getTime(), tranFlexDate01);
		assertEquals("Response ttdtlsFlexDate02", cal.getTime(), tranFlexDate02);
		assertEquals("Response ttdtlsFlexDate03", cal.getTime(), tranFlexDate03);
		assertEquals("Response ttdtlsFlexDate04", cal.getTime(), tranFlexDate04);
		}
	
	/**
	 * Checks that a truck visit with no transactions can be canceled and that the response reports
	 * status CANCEL.
	 */
	public void testCancelTruckVisitWithNoTransactions()
    throws BizViolation
	  {
	  final Long testKey = 513L;

	  // add some data for us to use
	  CarinaPersistenceCallback cb = new CarinaPersistenceCallback()
	  {
	  	protected void doInTransaction()
	  	{
	  		// create test trucking company
	  		TruckingCompany.findOrCreateTruckingCompany("TC" + testKey);

	  		clearExistingTransactions(testKey);
	  		clearExistingTruckVisit(testKey);
	  	}
	  };

	  PersistenceTemplate pt = new PersistenceTemplate(getUserContext());
	  pt.invoke(cb);

	  // add a truck visit
	  String createTruckVisit = getMessageXml(testKey, "create-truck-visit");
	  Element eResponse = invokeBasicWSOk(getUserContext(),
        _scopeIds,
        createTruckVisit);
	  assertEquals("gate-response", eResponse.getName());
	  // locate the truck visit response
	  Element eCreateTruckVisitResponse = eResponse.getChild("create-truck-visit-response");
	  assertNotNull("<create-truck-visit-response>", eCreateTruckVisitResponse);
	  Element eTruckVisit = getTruckVisitElement(eCreateTruckVisitResponse);
	  final Long tvGkey = Long.valueOf(eTruckVisit.getAttributeValue("tv-key"));
	  assertNotNull("tv-key is missing", tvGkey);

	  // cancel the truck visit
	  String cancelTruckVisit = getMessageXml(testKey, "cancel-truck-visit");
	  eResponse = invokeBasicWSOk(getUserContext(),
        _scopeIds,
        cancelTruckVisit);
	  assertEquals("gate-response", eResponse.getName());
	  // locate the cancel response
	  Element eCancelTruckVisitResponse = eResponse.getChild("cancel-truck-visit-response");
	  assertNotNull("<cancel-truck-visit-response>", eCancelTruckVisitResponse);

	  // Status is read in the namespace of the returned truck visit element.
	  Element eCanceledTruckVisit = getTruckVisitElement(eCancelTruckVisitResponse);
	  Namespace outNs = eCanceledTruckVisit.getNamespace();
	  String tvStatus = XmlUtil.getAttributeStringValue(eCanceledTruckVisit, "status", outNs);
	  assertEquals("Truck visit status", "CANCEL", tvStatus);
	  }
	
}
