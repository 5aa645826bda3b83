/*
 * Gate web-service test suite that drives truck-visit messages through a gate against yard 1111
 * and then checks the stored units and transactions. setUp must run first: it loads every
 * sample-set element from the messages XML file into a list, gets an admin user context, then in
 * one persistence session finds or creates the gate with its default stages, a pregate lane, five
 * document types and the gate configuration. Tests pick a sample message by test key through
 * getMessages and the inherited message helpers, post it with invokeBasicWSOk and read the reply
 * XML. Each database check runs in its own sessionForYard1111 transaction, so state that must
 * cross sessions is passed by gkey.
 */
package com.talbero.road.webservice;

import com.talbero.argo.ArgoField;
import com.talbero.argo.ContextHelper;
import com.talbero.argo.business.api.ServicesManager;
import com.talbero.argo.business.atoms.DataSourceEnum;
import com.talbero.argo.business.atoms.DocTypeUsageEnum;
import com.talbero.argo.business.atoms.FreightKindEnum;
import com.talbero.argo.business.atoms.LogicalEntityEnum;
import com.talbero.argo.business.atoms.ScopeEnum;
import com.talbero.argo.business.atoms.UnitCategoryEnum;
import com.talbero.argo.business.model.CarrierVisit;
import com.talbero.argo.business.model.DocumentType;
import com.talbero.argo.business.model.Facility;
import com.talbero.argo.business.model.N4EntityScoper;
import com.talbero.argo.business.model.Yard;
import com.talbero.argo.business.reference.Container;
import com.talbero.argo.business.reference.EquipType;
import com.talbero.argo.business.reference.Equipment;
import com.talbero.argo.business.reference.LineOperator;
import com.talbero.argo.business.reference.RoutingPoint;
import com.talbero.argo.business.security.ArgoUser;
import com.talbero.argo.portal.context.ArgoUserContext;
import com.talbero.argo.portal.context.ArgoUserContextProvider;
import com.talbero.argo.util.XmlUtil;
import com.talbero.framework.business.Roastery;
import com.talbero.framework.configuration.ConfigProvider;
import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.metafields.MetafieldIdFactory;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.persistence.hibernate.CarinaPersistenceCallback;
import com.talbero.framework.portal.BizRequest;
import com.talbero.framework.portal.BizResponse;
import com.talbero.framework.portal.CrudOperation;
import com.talbero.framework.portal.FieldChanges;
import com.talbero.framework.portal.UserContext;
import com.talbero.framework.portal.context.PortalApplicationContext;
import com.talbero.framework.util.BizViolation;
import com.talbero.framework.util.message.MessageCollector;
import com.talbero.framework.util.message.MessageCollectorFactory;
import com.talbero.framework.util.scope.ScopeCoordinates;
import com.talbero.inventory.business.api.UnitField;
import com.talbero.inventory.business.atoms.UfvTransitStateEnum;
import com.talbero.inventory.business.atoms.UnitVisitStateEnum;
import com.talbero.inventory.business.bento.AbstractEcMessageHandler;
import com.talbero.inventory.business.imdg.HazardItem;
import com.talbero.inventory.business.units.EquipmentState;
import com.talbero.inventory.business.units.InventoryTestUtils;
import com.talbero.inventory.business.units.Routing;
import com.talbero.inventory.business.units.Unit;
import com.talbero.inventory.business.units.UnitFacilityVisit;
import com.talbero.orders.business.eqorders.EquipmentOrderItem;
import com.talbero.orders.business.eqorders.EquipmentReceiveOrder;
import com.talbero.orders.presentation.OrdersDelegate;
import com.talbero.road.BaseRoadTestCase;
import com.talbero.road.RoadConfig;
import com.talbero.road.RoadField;
import com.talbero.road.business.atoms.GateClientTypeEnum;
import com.talbero.road.business.atoms.GateLaneClassEnum;
import com.talbero.road.business.atoms.TruckVisitStatusEnum;
import com.talbero.road.business.model.Gate;
import com.talbero.road.business.model.GateConsole;
import com.talbero.road.business.model.GateLane;
import com.talbero.road.business.model.RoadTestDataManager;
import com.talbero.road.business.model.Truck;
import com.talbero.road.business.model.TruckDriver;
import com.talbero.road.business.model.TruckTransaction;
import com.talbero.road.business.model.TruckVisitDetails;
import com.talbero.road.business.model.TruckingCompany;
import com.talbero.road.business.reference.Console;
import com.talbero.road.business.workflow.GateConfigFactory;
import com.talbero.road.portal.IRoadBizFacade;
import com.talbero.road.portal.configuration.CachedGateConfiguration;
import com.talbero.road.presentation.RoadDelegate;
import com.talbero.security.test.AuthenticationUtils;
import com.talbero.services.business.atoms.ServiceRuleTypeEnum;
import com.talbero.services.business.rules.EventType;
import com.talbero.services.business.rules.FlagType;
import com.talbero.services.business.rules.MockServiceable;
import com.talbero.services.business.rules.ServiceRule;
import com.talbero.services.business.rules.ServiceTestUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Objects;

import junit.framework.Test;
import junit.framework.TestCase;
import junit.framework.TestSuite;
import junit.textui.TestRunner;

import org.apache.commons.lang.exception.ExceptionUtils;
import org.apache.commons.lang.time.DateUtils;
import org.apache.log4j.Logger;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.Namespace;

@SuppressWarnings({"ClassWithoutLogger", "JUnitTestCaseWithNoTests"})
public class KOEGateSaTestSuite extends BaseGateWebservice2TestCase {

	// Takes the test name and passes it straight to the base test case, as JUnit 3 needs to run
	// one test method.
	public KOEGateSaTestSuite(String inS) {
		super(inS);
	}

	// Builds a suite from every public test method of this class by reflection.
	public static Test suite() {
		return new TestSuite(KOEGateSaTestSuite.class);
	}

	public static void main(String[] inArgs) {
		TestRunner.run(suite());
	}


	/**
	 * {@inheritDoc}
	 */
	@Override
	protected void setUp() throws Exception {
		// The base setUp runs first, so whatever it prepares is in place before the gate data here
		// is built.
		super.setUp();
		RoadTestDataManager rtm = RoadTestDataManager.getInstance();

		// Only sample-set children of the root element are kept; getMessages later searches this
		// list by id.
		Document dMessages = XmlUtil.load(getApiMessagesFilename());
		Element eRoot = dMessages.getRootElement();
		_messageSetList = new ArrayList<Element>();
		_messageSetList.addAll(eRoot.getChildren("sample-set"));

		// This call opens and ends its own session with the global user, so it must finish before
		// the session below is started with the returned context.
		_koeUser = getAdminUserContextAtYrd1111();
		startHibernateWithUser(_koeUser);
		try {

			// Scope ids are read from the admin context so later web-service calls can be scoped
			// like this user.
			_koeScopeIds = BaseRoadTestCase.getScopeCoordinateIds(_koeUser);
			// The gate is built here from the KOE-M.xml config file, which is why createGate is
			// left empty.
			_koeGate = rtm.findOrCreateGateWithDefaultStages(KOE_GATE_ID, KOE_GATE_CONFIG);
			_pregateLane1 = GateLane.findOrCreateLane("P1", GateLaneClassEnum.IN, _koeGate);
			_pregateLane1.setLaneDescription("Test Lane P1");

			DocumentType.findOrCreateDocumentType("TROUBLE", "Trouble Ticket", DocTypeUsageEnum.TROUBLE);
			DocumentType.findOrCreateDocumentType("DROPOFF", "Dropoff Ticket", DocTypeUsageEnum.ANY);
			DocumentType.findOrCreateDocumentType("PICKUP", "Pickup Ticket", DocTypeUsageEnum.ANY);
			DocumentType.findOrCreateDocumentType("INFO", "Info Ticket", DocTypeUsageEnum.ANY);
			DocumentType.findOrCreateDocumentType("EIR", "EIR", DocTypeUsageEnum.ANY);

			// The configuration is read after the gate and its lane exist in this same session.
			_koeConfig = GateConfigFactory.getGateConfiguration(_koeGate, false, true);
			_koeCp = (ConfigProvider) Roastery.getBean("configProvider");

		} catch (Exception e) {
			fail(ExceptionUtils.getStackTrace(e));
		}
		endHibernate();

	}


	/**
	 * Checks that an advised storage empty is not changed when an import unit with the same container
	 * is delivered through the gate.
	 */
	public void testNoUpdateOfAdvisedStorageEmptyOnImportDelivery() {
		// The key 101 serves as the order number, the test id, the source of the container id and
		// the selector of the sample messages.
		final Long testKey = 101L;
		final String eroNbr = String.valueOf(testKey);
		String testId = String.valueOf(testKey);
		final String ctrId = getCtrId(testKey, 1);
		// One-element arrays let the lambdas below hand values back out, since a lambda may only
		// capture effectively final locals.
		final Long[] unitGkey = new Long[1];
		final Long[] eqoiGkey = new Long[1];
		final Object[] setting = new Object[1];
		// Three cleanup passes run before any data is built: transactions, then the truck visit,
		// then all units for the container.
		sessionForYard1111().invokeRunnable(() -> clearExistingTransactions(testKey)
		).throwIfError();
		sessionForYard1111().invokeRunnable(() -> clearExistingTruckVisit(testKey)
		).throwIfError();
		sessionForYard1111().invokeRunnable(() -> clearAllUnits(ctrId)
		).throwIfError();

		//Create ERO
		sessionForYard1111().invokeRunnable(() -> {

			// Builds the receive order for line MSK with empty freight and one item of type 2200;
			// the item gkey is saved so the pre-advise call below can name it.
			EquipType type2200 = EquipType.findOrCreateEquipType("2200");
			LineOperator lineOp = LineOperator.findOrCreateLineOperator("MSK");
			Facility fcy = ContextHelper.getThreadFacility();
			assertNotNull(fcy);
			Long eroGkey = null;
			try {
				EquipmentReceiveOrder ero = EquipmentReceiveOrder.findOrCreateEquipmentReceiveOrder(eroNbr, lineOp, FreightKindEnum.MTY);
				assertNotNull("No EquipmentReceiveOrder (ERO) found", ero);
				eroGkey = ero.getEqboGkey();
				ero = (EquipmentReceiveOrder) _hibernateApi.load(EquipmentReceiveOrder.class, eroGkey);
				EquipmentOrderItem eqoi = EquipmentOrderItem.findOrCreateOrderItem(ero, new Long(10L), type2200);
				eqoiGkey[0] = eqoi.getEqboiGkey();
			} catch (BizViolation inBizViolation) {
				fail("unable to create ERO" + inBizViolation);
			}

		}).throwIfError();

		FieldChanges fcs = new FieldChanges();
		fcs.setFieldChange(UnitField.UNIT_PRIMARY_EQ_ID_FULL, ctrId);
		// Pre-advises the container against the order item through the orders delegate with the
		// test user context; the result is checked in a separate session.
		BizResponse br = OrdersDelegate.assignPreAdvisedStorageEmpty(getTestUserContextAtYrd1111(), fcs, eqoiGkey[0]);
		assertTrueResponseSuccess(br);


		// Assert that the ERO container is now advised with CATEGORY S:
		sessionForYard1111().invokeRunnable(() -> {
			Equipment eq = Equipment.findEquipment(ctrId);
			assertNotNull(eq);
			// Takes the first advised unit for the equipment; Iterator.next throws
			// NoSuchElementException if none was advised.
			Unit unit = (Unit) AbstractEcMessageHandler.getUnitFinder()
					.findAdvisedUnitsUsingEq(getCpx11(), eq).iterator().next();
			assertTrue(UnitCategoryEnum.STORAGE.equals(unit.getUnitCategory()));
			assertTrue(FreightKindEnum.MTY.equals(unit.getUnitFreightKind()));
			// The advised unit's gkey is kept so the final check can reload the same unit after
			// the gate moves.
			unitGkey[0] = unit.getUnitGkey();
		}).throwIfError();
		//Create an import unit in the yard for the same container
		sessionForYard1111().invokeRunnable(() -> {
			EquipType.findOrCreateEquipType("2200");
			RoutingPoint pol = RoutingPoint.findOrCreateRoutingPoint("OAK", "USOAK");
			RoutingPoint pod = RoutingPoint.findOrCreateRoutingPoint("SEA", "USSEA");
			LineOperator lineOp = LineOperator.findOrCreateLineOperator("MSK");
			Facility fcy = ContextHelper.getThreadFacility();
			assertNotNull(fcy);

			CarrierVisit ibCv = CarrierVisit.findOrCreateVesselVisit(fcy, "CVSID");
			CarrierVisit obCv = CarrierVisit.getGenericTruckVisit(ContextHelper.getThreadComplex());
			assertNotNull(ContextHelper.getThreadFacility());
			//Create Driver
			createDriver(testId, testId, testId, testId);
			//Create Truck
			createTruck(testId, testId, testId);
			//Create unit

			Container ctr = Container.findOrCreateContainer(ctrId, "2200", DataSourceEnum.TESTING);
			Yard yrd = ContextHelper.getThreadYard();
			assertNotNull(yrd);
			Unit unit = InventoryTestUtils.createYardUnit(ctr, yrd, "G", ibCv, obCv);
			unit.updateCategory(UnitCategoryEnum.IMPORT);
			unit.updateFreightKind(FreightKindEnum.FCL);
			unit.updateLineOperator(lineOp);
			// The routing is read, changed and set back on the unit so the new load and discharge
			// points are stored.
			Routing routing = unit.getUnitRouting();
			routing.setRtgPOL(pol);
			routing.setRtgPOD1(pod);
			unit.setUnitRouting(routing);

			assertNotNull(unit);

		}).throwIfError();


		// Creates the truck visit from the create-truck-visit sample and reads its gkey from the
		// tv-key attribute; Long.valueOf throws NumberFormatException if that attribute is absent.
		String createTruckVisit = getMessageXml(testKey, "create-truck-visit");
		Element eResponse = invokeBasicWSOk(getUserContext(), _scopeIds, createTruckVisit);
		assertEquals("gate-response", eResponse.getName());
		Element eCreateTruckVisitResponse = eResponse.getChild("create-truck-visit-response");
		assertNotNull("<create-truck-visit-response>", eCreateTruckVisitResponse);
		Element eTruckVisit = getTruckVisitElement(eCreateTruckVisitResponse);

		Long tvGkey = Long.valueOf(eTruckVisit.getAttributeValue("tv-key"));
		assertNotNull("tv-key is missing", tvGkey);

		//Modify createdate
		sessionForYard1111().invokeRunnable(() -> {
			TruckVisitDetails tvdtls = TruckVisitDetails.findTruckVisitByGkey(tvGkey);
			setting[0] = getSetting(RoadConfig.ACTIVE_TRUCK_VISIT);
			Date tvCreateddate = tvdtls.getTvdtlsCreated();
			tvdtls.setTvdtlsCreated(DateUtils.addMinutes(tvCreateddate, Integer.parseInt(setting[0].toString())));
		}).throwIfError();

		//submit transaction at pregate
		String submitTranResponse = getMessageXml(testKey, "submit-transaction@pregate").replace("%truckVisit_key%", tvGkey.toString());
		Element eResponse1 = invokeBasicWSOk(getUserContext(), _scopeIds, submitTranResponse);
		assertEquals("gate-response", eResponse1.getName());
		Element eSubmitTransactionResponse = eResponse1.getChild("submit-transaction-response");
		assertNotNull("<submit-transaction-response>", eSubmitTransactionResponse);
		eSubmitTransactionResponse.getNamespace();
		Element eTransactions = eSubmitTransactionResponse.getChild("truck-transactions");
		List<Element> transactions = eTransactions.getChildren("truck-transaction");
		// Exactly one transaction must come back for this sample.
		assertEquals("Transaction count", 1, transactions.size());

		//process ingate
		String processTruck = getMessageXml(testKey, "process-truck@ingate");
		eResponse = invokeBasicWSOk(getUserContext(), _scopeIds, processTruck);

		//process outgate
		processTruck = getMessageXml(testKey, "process-truck@outgate");
		eResponse = invokeBasicWSOk(getUserContext(), _scopeIds, processTruck);

		//Assert empty storage is not changed to import unit.
		sessionForYard1111().invokeRunnable(() -> {
			Unit unit = Unit.hydrate(unitGkey[0]);
			assertNotNull(unit);
			UnitFacilityVisit ufv = unit.getUfvForFacilityLiveOnly(ContextHelper.getThreadFacility());
			assertEquals("Category ", UnitCategoryEnum.STORAGE, unit.getUnitCategory());
			assertEquals("Visit State ", UnitVisitStateEnum.ADVISED, unit.getUnitVisitState());
			assertEquals("Transit State ", UfvTransitStateEnum.S10_ADVISED, ufv.getUfvTransitState());
		}).throwIfError();


	}


	// Submits the given message, then in a new session loads the returned transaction and checks
	// its hazard data. With inHasHaz only the first hazard item's UN number is compared with
	// inHazUnVal, and an empty item list makes get(0) throw; without it the transaction must have
	// no hazard flag and no hazard record.
	private Long postTransaction(final Long inTestKey, String inSubmitTran, boolean inHasHaz, final String inHazUnVal) {
		Long finalTranGkey = submitTransaction(inTestKey, inSubmitTran);
		sessionForYard1111().invokeRunnable(() -> {
			assertNotNull(finalTranGkey);
			TruckTransaction tran = (TruckTransaction) HibernateApi.getInstance().load(TruckTransaction.class, finalTranGkey);
			assertNotNull(tran);
			if (inHasHaz) {
				assertTrue(tran.getTranIsHazard());
				assertNotNull(tran.getTranHaz());
				assertNotNull(tran.getTranHaz().getHzrdItems());
				assertNotNull(tran.getTranHaz().getHzrdItems().get(0));
				List hazItems = tran.getTranHaz().getHzrdItems();
				HazardItem item = (HazardItem) hazItems.get(0);

				assertNotNull(item);
				assertEquals("Hazards mismatch", inHazUnVal, item.getHzrdiUNnum());
			} else {
				assertFalse(tran.getTranIsHazard());
				assertNull(tran.getTranHaz());
			}
		}).throwIfError();
		return finalTranGkey;
	}

	// Sends the named sample as a stage-done message and expects visit status OK.
	private void postStageDone(final Long inTestKey, final String inKeyName) {
		String stageDonePresent = getMessageXml(inTestKey, inKeyName);

		stageDone(stageDonePresent, TruckVisitStatusEnum.OK);
	}

	// The string passed in is sent as the request body as it stands. The reply must be a
	// gate-response holding exactly one truck-transaction, and its tran-key attribute is read in
	// that element's own namespace.
	private Long submitTransaction(Long inTestKey, String inMessageId) {
		Element eResponse = invokeBasicWSOk(getUserContext(), _scopeIds, inMessageId);
		assertEquals("gate-response", eResponse.getName());
		Element eSubmitTransactionResponse = eResponse.getChild("submit-transaction-response");
		assertNotNull("<submit-transaction-response>", eSubmitTransactionResponse);
		Element eTransactions = eSubmitTransactionResponse.getChild("truck-transactions");
		List<Element> transactions = eTransactions.getChildren("truck-transaction");
		assertEquals("Transaction count", 1, transactions.size());
		Element eTransaction = transactions.get(0);
		Namespace ns = eTransaction.getNamespace();

		// tran-key is a required response value
		return XmlUtil.getAttributeLongValue(eTransaction, "tran-key", ns);
	}

	// Clears transactions, truck visit and then the active units for the given containers, each in
	// its own session and in this order.
	private void cleanupData(final Long inTestKey, final String[] inCtrIds) {
		sessionForYard1111().invokeRunnable(() -> clearExistingTransactions(inTestKey)
		).throwIfError();
		sessionForYard1111().invokeRunnable(() -> clearExistingTruckVisit(inTestKey)
		).throwIfError();
		sessionForYard1111().invokeRunnable(() -> clearActiveUnits(inCtrIds)
		).throwIfError();
	}

	// Same create-truck-visit flow as in the test above; returns the visit gkey parsed from the
	// tv-key attribute.
	private Long postCreateTv(final Long inTestKey, String inMessageId) {
		String createTruckVisit = getMessageXml(inTestKey, inMessageId);
		Element eResponse = invokeBasicWSOk(getUserContext(), _scopeIds, createTruckVisit);
		assertEquals("gate-response", eResponse.getName());
		Element eCreateTruckVisitResponse = eResponse.getChild("create-truck-visit-response");
		assertNotNull("<create-truck-visit-response>", eCreateTruckVisitResponse);
		Element eTruckVisit = getTruckVisitElement(eCreateTruckVisitResponse);
		return Long.valueOf(eTruckVisit.getAttributeValue("tv-key"));
	}

	// Puts a hold on equipment. It finds or creates an equipment event type and flag type, plus a
	// HOLD_ON_GUARDIAN service rule whose guardian path is unitEquipmentStates. The hold is then
	// applied to the equipment's state for the thread operator, and a BizViolation fails the test.
	private void applyHoldOnEq(Equipment inEquipment, String inEventtypeId, String inRule, String inFlagTypeId) {
		MetafieldId pathToGuardian = MetafieldIdFactory.valueOf("unitEquipmentStates");
		ServicesManager sm = (ServicesManager) Roastery.getBean("servicesManager");
		EquipmentState equipmentState = EquipmentState.findEquipmentState(inEquipment, ContextHelper.getThreadOperator());

		EventType eventType = EventType.findOrCreateEventType(inEventtypeId, inEventtypeId, LogicalEntityEnum.EQ, null);
		new MockServiceable();
		FlagType flagType = ServiceTestUtils.findOrCreateFlagType(inFlagTypeId, inFlagTypeId, true, true, LogicalEntityEnum.EQ);

		ServiceRule.findOrCreateServiceRule(inRule, ServiceRuleTypeEnum.HOLD_ON_GUARDIAN, null, pathToGuardian, eventType, flagType, null);
		try {
			sm.applyHold(inFlagTypeId, equipmentState, null, "ref", null);
		} catch (BizViolation inBizViolation) {
			fail("problem when trying to add flag" + inBizViolation);
		}
	}

	// The lane is looked up by the pregate lane's id on the given gate, so setUp must already have
	// created that lane.
	private void createLanesAndConsoles(Gate inGate) {
		GateLane lane = GateLane.findOrCreateLane(_pregateLane1.getLaneId(), GateLaneClassEnum.IN, inGate);
		assertNotNull(lane);

		//consoles
		Console cons = Console.findOrCreateConsole(_console1);
		assertNotNull(cons);
		//clear the selected lane
		cons.updateHwLaneSelected(null);
		cons.updateHwconsoleIdExternal(_console1);

		// A gate console link is created only when none exists for this console and gate, so
		// repeated calls do not add duplicates.
		GateConsole gc = GateConsole.findGateConsole(cons.getHwGkey(), inGate.getGateGkey());
		if (gc == null) {
			gc = GateConsole.createGateConsole(cons, inGate);
		}
		((ArgoUserContext) Objects.requireNonNull(ContextHelper.getThreadUserContext())).setConsoleGkey(cons.getPrimaryKey());
	}

	// Reads the transaction's current stage id in one session, then sends a rodSubmitTruckVisit
	// request for the visit gkey with that stage and the gate id. The request carries one
	// TruckTransaction create operation, and the stage must be read before the request is built.
	private void proceedToNextStage(final Serializable inTranGkey, final Long inTvGkey) {
		final String[] stageId = new String[1];
		sessionForYard1111().throwIfError().invoke(new CarinaPersistenceCallback() {
			@Override
			protected void doInTransaction() {
				TruckTransaction tran = TruckTransaction.hydrate(inTranGkey);
				TestCase.assertNotNull(tran.getStage());
				stageId[0] = tran.getStage().getId();
			}
		});
		BizRequest req = new BizRequest(getUserContext());
		FieldChanges fcs = new FieldChanges();
		fcs.setFieldChange(ArgoField.CVD_GKEY, inTvGkey);
		req.setParameter(RoadField.TRAN_STAGE_ID.getFieldId(), stageId[0]);
		req.setParameter(RoadField.GATE_ID.getFieldId(), KOE_GATE_ID);
		CrudOperation crud = new CrudOperation(null, 1, "TruckTransaction", fcs, null);
		req.addCrudOperation(crud);

		RoadDelegate.executeBizRequest(req, "rodSubmitTruckVisit");


	}

	// In one session reads the transaction's stage and runs the gate's trouble tasks for that
	// visit and stage as a clerk client; messages go to a fresh collector.
	private void proceedToTrouble(final Serializable inTranGkey, final Long inTvGkey) {
		final String[] stageId = new String[1];
		sessionForYard1111().throwIfError().invoke(new CarinaPersistenceCallback() {
			@Override
			protected void doInTransaction() {
				TruckTransaction tran = TruckTransaction.hydrate(inTranGkey);
				TestCase.assertNotNull(tran.getStage());
				stageId[0] = tran.getStage().getId();
				IRoadBizFacade roadBizFacade = (IRoadBizFacade) PortalApplicationContext.getBean("roadBizFacade");
				MessageCollector mc = MessageCollectorFactory.createMessageCollector();
				roadBizFacade.executeTruckVisitTroubleTasks(getUserContext(), mc, KOE_GATE_ID, inTvGkey, stageId[0], GateClientTypeEnum.CLERK);
			}
		});
	}

	// The trucking company is found or created by name first, so driver and company share that
	// record.
	protected TruckDriver createDriver(String inDriverName, String inDriverLic, String inDriverCardId, String inTruckingCompany) {
		TruckingCompany tc = TruckingCompany.findOrCreateTruckingCompany(inTruckingCompany);
		return TruckDriver.findOrCreate(inDriverName, inDriverLic, inDriverCardId, tc, null, null);
	}

	// Same company lookup as createDriver; the truck is tied to that company.
	protected Truck createTruck(String inTruckLic, String inTruckId, String inTruckingCompany) {
		TruckingCompany tc = TruckingCompany.findOrCreateTruckingCompany(inTruckingCompany);
		return Truck.findOrCreate(inTruckLic, inTruckId, null, null, null, tc);
	}

	@Override
	protected List<String> getExpectedStageIds() {
		List<String> expectedStageIds = new ArrayList<String>();
		expectedStageIds.add(A_CHECK);
		expectedStageIds.add(GATE_OUT);
		return expectedStageIds;
	}

	@Override
	protected String getApiMessagesFilename() {
		return API_MESSAGES;
	}

	@Override
	public UserContext getAdminUserContextAtYrd1111() {

		initializeTestScopes();
		startHibernateWithGlobalUser();
		ArgoUser.findOrCreateArgoUser("admin", "admin", "koe", "test");
		ArgoUserContextProvider contextProvider = (ArgoUserContextProvider) PortalApplicationContext.getBean("userContextProvider");
		N4EntityScoper scoper = (N4EntityScoper) Roastery.getBeanFactory().getBean("entityScoper");
		ScopeCoordinates scopeCoordinates = scoper.getScopeCoordinates(ScopeEnum.YARD, getYrd1111().getYrdGkey());
		UserContext userContext = AuthenticationUtils.getAuthenticatedUserContext("admin", "admin", scopeCoordinates);

		endHibernate();
		return userContext;
	}

	@Override
	protected String getPrefix() {
		return PREFIX;
	}

	@Override
	public void createGate() {
	}

	@Override
	protected void configSettings() {
		// no config settings
	}

	@Override
	protected List<Element> getMessages(String inSetId) {
		Element eMessageSet = null;
		for (Element eSet : _messageSetList) {
			if (inSetId.equals(eSet.getAttributeValue("id"))) {
				eMessageSet = eSet;
			}
		}
		assertNotNull("Message set " + inSetId + " not found", eMessageSet);
		return eMessageSet.getChildren("sample");
	}

	@Override
	protected void createAppointmentTimeSlots() {
		createDefaultAppointmentTimeSlots(RULE_SET_ID, GAPPT_RULE_ID, TVAPPT_RULE_ID);
	}


	// Gate configuration loaded in setUp for the KOE-M gate.
	private CachedGateConfiguration _koeConfig;

	private Gate _koeGate;
	protected ConfigProvider _koeCp;

	// Config file name and gate id passed together to the gate builder in setUp.
	private static final String KOE_GATE_CONFIG = "KOE-M.xml";
	private static final String KOE_GATE_ID = "KOE-M";

	// Messages file that setUp loads into the sample-set list.
	private static final String API_MESSAGES = "KOE-messages.xml";
	private static final String PREFIX = "KOE";

	private static final String RULE_SET_ID = "KOE_RULE_SET";
	private static final String GAPPT_RULE_ID = "KOE_GAPPT_RULE";
	private static final String TVAPPT_RULE_ID = "KOE_TVAPPT_RULE";

	private static final String TVAPPT_REF_PREFIX = "KOETAN";

	// Stage ids returned by getExpectedStageIds, in gate order.
	private static final String A_CHECK = "A-Check-M";
	private static final String GATE_OUT = "Gate Out-M";

	// Admin context and its scope ids, both set in setUp.
	protected UserContext _koeUser;
	protected String _koeScopeIds;
	// Used as both the console id and its external id in createLanesAndConsoles.
	private String _console1 = "CON01";

	// Filled only in setUp; getMessages relies on it.
	private List<Element> _messageSetList;
	private GateLane _pregateLane1;


	private static final Logger LOGGER = Logger.getLogger(KOEGateSaTestSuite.class);
}
