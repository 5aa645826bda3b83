/*
 * Integration tests for the request-stage-details gate web service, run against a gate built from
 * a stage configuration file. Each test loads a keyed XML request with getMessageXml, sends it
 * through the base class's invoke helpers, and checks the returned gate-response. Plain requests
 * are compared with the gate's cached stage configuration. Truck-visit requests are compared with
 * stages read back from the database. Truck-visit tests first seed data inside a persistence
 * callback (trucking company, containers, units, booking or delivery order), then create a truck
 * visit and submit transactions through the same service before asking for stage details. Direct
 * database reads are bracketed by startHibernate and endHibernate calls.
 */
package com.talbero.road.webservice;

import com.talbero.argo.ContextHelper;
import com.talbero.argo.business.atoms.DataSourceEnum;
import com.talbero.argo.business.atoms.EquipClassEnum;
import com.talbero.argo.business.atoms.FreightKindEnum;
import com.talbero.argo.business.atoms.UnitCategoryEnum;
import com.talbero.argo.business.model.CarrierVisit;
import com.talbero.argo.business.reference.ArgoScope;
import com.talbero.argo.business.reference.Container;
import com.talbero.argo.business.reference.EqComponent;
import com.talbero.argo.business.reference.EquipDamageType;
import com.talbero.argo.business.reference.EquipType;
import com.talbero.argo.business.reference.LineOperator;
import com.talbero.argo.webservice.ArgoWebServicesFacade;
import com.talbero.argo.webservice.IArgoWebService;
import com.talbero.argo.webservice.types.v1_0.GenericInvokeResponseWsType;
import com.talbero.argo.webservice.types.v1_0.ResponseType;
import com.talbero.framework.business.Roastery;
import com.talbero.framework.persistence.hibernate.CarinaPersistenceCallback;
import com.talbero.framework.persistence.hibernate.PersistenceTemplate;
import com.talbero.framework.util.BizFailure;
import com.talbero.framework.util.BizViolation;
import com.talbero.framework.util.message.MessageLevel;
import com.talbero.inventory.business.api.UnitManager;
import com.talbero.inventory.business.units.EquipmentState;
import com.talbero.inventory.business.units.Unit;
import com.talbero.inventory.business.units.UnitFacilityVisit;
import com.talbero.orders.business.eqorders.Booking;
import com.talbero.orders.business.eqorders.EquipmentDeliveryOrder;
import com.talbero.orders.business.eqorders.EquipmentOrderItem;
import com.talbero.road.RoadConfig;
import com.talbero.road.RoadField;
import com.talbero.road.RoadPropertyKeys;
import com.talbero.road.business.RoadTestUtils;
import com.talbero.road.business.atoms.GateTaskTimingEnum;
import com.talbero.road.business.atoms.TranStageTypeEnum;
import com.talbero.road.business.atoms.TranSubTypeEnum;
import com.talbero.road.business.atoms.TruckVisitStatusEnum;
import com.talbero.road.business.model.Gate;
import com.talbero.road.business.model.RoadTestDataManager;
import com.talbero.road.business.model.TruckDriver;
import com.talbero.road.business.model.TruckTransaction;
import com.talbero.road.business.model.TruckTransactionStage;
import com.talbero.road.business.model.TruckVisitDetails;
import com.talbero.road.business.model.TruckingCompany;
import com.talbero.road.business.workflow.GateConfigFactory;
import com.talbero.road.portal.configuration.CachedGateConfiguration;
import com.talbero.road.portal.configuration.CachedGateStage;
import com.talbero.road.portal.configuration.CachedGateStageBaseConfiguration;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.apache.commons.lang.exception.ExceptionUtils;
import org.jdom.Element;
import org.jetbrains.annotations.Nullable;

public class RequestStageDetailsWebserviceSaTestSuite extends BaseGateWebservice2TestCase {

	/**
	 * Message file name handed to the base class through getApiMessagesFilename; each test's
	 * numeric key plus a message name such as "request-stage-details" selects the request to send.
	 */
	private static final String API_MESSAGES = "RequestStageDetails-messages.xml";
	/**
	 * Gate configuration file passed to findOrCreateGateWithDefaultStages in createGate, together
	 * with MAHER_GATE_ID.
	 */
	private static final String MAHER_GATE_CONFIG = "MaherGate.xml";
	private static final String MAHER_GATE_ID = "MAHER-MAIN";
	/**
	 * Set only in createGate and null until it runs; the configuration tests read facility stages
	 * or sub-type stages from it as the expected result, so they depend on createGate having been
	 * called first.
	 */
	private CachedGateConfiguration _cachedConfig;

	/**
	 * Returned by getPrefix and also used directly to build the chassis ids, e.g. "MHR" + "CU" +
	 * 1691 gives "MHRCU1691".
	 */
	private static final String CTR_PREFIX = "MHR";

	public RequestStageDetailsWebserviceSaTestSuite(final String inS) {
		super(inS);
	}

	/**
	 * Adds nothing to the base setup; it only delegates, so all fixture creation comes from the
	 * base class and the overrides below.
	 */
	@Override
	protected void setUp() throws Exception {
		super.setUp();
	}

	/**
	 * Sends a request without a gate id and expects failure, so it uses invokeBasicWS with false
	 * instead of invokeBasicWSOk.
	 */
	public void testStageDetailsRequestWithoutGateIdElement() {
		final Long testKey = 1680l;
		final String xml = getMessageXml(testKey, "request-stage-details");

		Element eResponse = invokeBasicWS(getUserContext(), _scopeIds, xml, false, null);

		assertEquals("gate-response", eResponse.getName());
		Element eStageDetailsResponse = eResponse.getChild("request-stage-details-response");  // request failed, the (empty) <request-stage-details-response> should not contain <gate-stages>
		// The ternary avoids a NullPointerException, so the test passes whether the response child
		// is absent or present but empty; either way there must be no gate-stages.
		assertNull("<gate-stages>", eStageDetailsResponse == null ? null : eStageDetailsResponse.getChild("gate-stages"));
	}

	/**
	 * Same request shape as test 1680 but with a gate id; only the presence of the response
	 * element is checked, not its contents.
	 */
	public void testStageDetailsRequestWithGateIdElement() {
		final Long testKey = 1681l;
		final String xml = getMessageXml(testKey, "request-stage-details");

		Element eResponse = invokeBasicWSOk(getUserContext(), _scopeIds, xml);

		assertEquals("gate-response", eResponse.getName());
		Element eStageDetailsResponse = eResponse.getChild("request-stage-details-response");
		assertNotNull("<request-stage-details-response>", eStageDetailsResponse);
	}

	/**
	 * The unknown-gate error is not inside gate-response; it is read from the enclosing
	 * argo-response element, which is why the parent is fetched and its name checked before
	 * assertHasMessage.
	 */
	public void testStageDetailsRequestWithUnknownGateId() {
		final Long testKey = 1682l;
		final String xml = getMessageXml(testKey, "request-stage-details");

		Element eResponse = invokeBasicWS(getUserContext(), _scopeIds, xml, false, null);

		assertEquals("gate-response", eResponse.getName());
		Element parent = eResponse.getParentElement();
		assertNotNull(parent);
		assertEquals("argo-response", parent.getName());

		// Verify that gateId in message is not valid
		assertHasMessage(parent, RoadPropertyKeys.GATE__GATE_UNKNOWN, MessageLevel.SEVERE);
	}


	/**
	 * Creates a gate that has no configuration, then expects the service to reject the
	 * stage-details request for it with a severe message.
	 */
	public void testStageDetailsRequestForGateWithoutConfig() {
		final Long testKey = 1683l;
		final String GATE_ID = "GATENOCONFIG";

		// The gate is created in its own session, which is ended before the web service call so
		// the lookup by GATENOCONFIG can find it.
		startHibernateAtYard1111();
		Gate gate = Gate.findOrCreateGateById(GATE_ID, GATE_ID, null); // "GATENOCONFIG"
		assertNotNull(gate);
		// Guards the precondition: if the gate already existed with a configuration attached, the
		// test would be checking for the wrong error, so it fails here instead.
		assertNull(gate.getGateConfig());
		endHibernate();

		final String xml = getMessageXml(testKey, "request-stage-details");
		Element eResponse = invokeBasicWS(getUserContext(), _scopeIds, xml, false, null);

		assertEquals("gate-response", eResponse.getName());
		Element parent = eResponse.getParentElement();
		assertNotNull(parent);
    assertEquals("argo-response", parent.getName());

		// Verify that the gate in message has no configuration
		assertHasMessage(parent, RoadPropertyKeys.GATE__GATE_HAS_NO_CONFIG, MessageLevel.SEVERE);
	}

	// Test stage details for null tran type stage
	public void testAllStageDetails() {
		// With no transaction type in the request, the response must list every facility stage of
		// the cached configuration in the same order.
		final Long testKey = 1684l;
		final String xml = getMessageXml(testKey, "request-stage-details");

		Element eResponse = invokeBasicWSOk(getUserContext(), _scopeIds, xml);

		assertEquals("gate-response", eResponse.getName());
		Element eStageDetails = getStageDetailsElement(eResponse);

		// Counts must match before validateStageAttributes runs, because that helper only walks
		// the expected list and pairs elements by index.
		List eStages = eStageDetails.getChildren();
		List<CachedGateStage> stages = _cachedConfig.getFacilityStages();
		assertEquals(stages.size(), eStages.size());

		validateStageAttributes(eStages, stages);
	}

	/**
	 * getGateSubTypeStages returns CachedGateStageBaseConfiguration wrappers, so they are
	 * unwrapped into CachedGateStage before the count and attribute checks.
	 */
	public void testStageDetailsRETran() {
		final Long testKey = 1685l;
		final String TRAN_TYPE = "RE";
		final String xml = getMessageXml(testKey, "request-stage-details");

		Element eResponse = invokeBasicWSOk(getUserContext(), _scopeIds, xml);
		assertEquals("gate-response", eResponse.getName());
		Element eStageDetails = getStageDetailsElement(eResponse);

		List eStages = eStageDetails.getChildren();
		List stages = _cachedConfig.getGateSubTypeStages(TRAN_TYPE);
		List<CachedGateStage> cachedGateStages = getCachedGateStagesFromCachedGateStageBaseConfiguration(stages);
		assertEquals(cachedGateStages.size(), eStages.size());

		validateStageAttributes(eStages, cachedGateStages);
	}

	/**
	 * Same check as the RE test, for the DE sub-type's configured stages.
	 */
	public void testStageDetailsDETran() {
		final Long testKey = 1686l;
		final String TRAN_TYPE = "DE";
		final String xml = getMessageXml(testKey, "request-stage-details");

		Element eResponse = invokeBasicWSOk(getUserContext(), _scopeIds, xml);
		assertEquals("gate-response", eResponse.getName());
		Element eStageDetails = getStageDetailsElement(eResponse);

		List eStages = eStageDetails.getChildren();
		List stages = _cachedConfig.getGateSubTypeStages(TRAN_TYPE);
		List<CachedGateStage> cachedGateStages = getCachedGateStagesFromCachedGateStageBaseConfiguration(stages);
		assertEquals(cachedGateStages.size(), eStages.size());

		validateStageAttributes(eStages, cachedGateStages);
	}

	/**
	 * Same check as the RE test, for the RM sub-type's configured stages.
	 */
	public void testStageDetailsRMTran() {
		final Long testKey = 1687l;
		final String TRAN_TYPE = "RM";
		final String xml = getMessageXml(testKey, "request-stage-details");

		Element eResponse = invokeBasicWSOk(getUserContext(), _scopeIds, xml);
		assertEquals("gate-response", eResponse.getName());
		Element eStageDetails = getStageDetailsElement(eResponse);

		List eStages = eStageDetails.getChildren();
		List stages = _cachedConfig.getGateSubTypeStages(TRAN_TYPE);
		List<CachedGateStage> cachedGateStages = getCachedGateStagesFromCachedGateStageBaseConfiguration(stages);
		assertEquals(cachedGateStages.size(), eStages.size());

		validateStageAttributes(eStages, cachedGateStages);
	}


	/**
	 * Asserts first, against the cached configuration, that UK really has no stages, so a
	 * configuration change shows up as a clear failure rather than a confusing response mismatch.
	 */
	public void testStageDetailsWithNoStageForUKTranType() {
		final Long testKey = 1688l;
		final String TRAN_TYPE = "UK";
		List stages = _cachedConfig.getGateSubTypeStages(TRAN_TYPE);
		assertTrue("One or more stages configured for Tran Type " + TRAN_TYPE, stages.isEmpty());

		final String xml = getMessageXml(testKey, "request-stage-details");
		Element eResponse = invokeBasicWS(getUserContext(), _scopeIds, xml, false, null);
		assertEquals("gate-response", eResponse.getName());

		Element parent = eResponse.getParentElement();
		assertNotNull(parent);
		assertEquals("argo-response", parent.getName());

		// Verify that the transaction type in message is not configured
		assertHasMessage(parent, RoadPropertyKeys.GATE_TRANSACTION_TYPE_NOT_CONFIGURED, MessageLevel.SEVERE);
	}

	/**
	 * Seeds an export full container, creates a truck visit, submits one transaction, confirms an
	 * IngateInsp stage was recorded, then checks the stage-details response against the visit's
	 * stages in the database.
	 */
	public void testStageDetailsForTruckVisit() throws BizViolation {
		final Long testKey = 1689l;
		final String ctrId = getCtrId(testKey, 1);

		// All seed data is written in one transaction; leftovers from earlier runs with the same
		// key are cleared first so the visit and transaction can be created again.
		CarinaPersistenceCallback cb = new CarinaPersistenceCallback() {
			protected void doInTransaction() {
				TruckingCompany.findOrCreateTruckingCompany("BOB-" + testKey);

				clearExistingTransactions(testKey);
				clearExistingTruckVisit(testKey);

				// An active unit left over from a previous run would stand in the way of a new one
				// for the same container, so it is purged first.
				Unit unit = findActiveUnit(ctrId);
				if (unit != null) {
					unit.purge();
				}

				UnitFacilityVisit ufv = null;
				try {
					Container ctr = findOrCreateTestContainer(ctrId, "2200");
					UnitManager umgr = (UnitManager)Roastery.getBean("unitManager");
					LineOperator mol = LineOperator.findOrCreateLineOperator("MOL");

					// Creates the unit on the complex's generic truck and vessel visits, then
					// marks it EXPORT and FCL.
					ufv = umgr.createContainerizedUnit("MAHERGateSaTestSuite.testSubmitTransactionDamages",
																										 ContextHelper.getThreadFacility(),
																										 CarrierVisit.getGenericTruckVisit(ContextHelper.getThreadComplex()),
																										 CarrierVisit.getGenericVesselVisit(ContextHelper.getThreadComplex()),
																										 ctr, "", "", mol);

					unit = ufv.getUfvUnit();
					unit.updateCategory(UnitCategoryEnum.EXPORT);
					unit.updateFreightKind(FreightKindEnum.FCL);
				} catch (BizViolation bve) {
					throw BizFailure.wrap(bve);
				}

				EquipType type2200 = EquipType.findOrCreateEquipType("2200");
				Booking bkg = createBooking(testKey, LineOperator.findOrCreateLineOperator("MOL"));
				// A booking for MOL with an order item for type 2200 lets the submitted
				// transaction find its order.
				EquipmentOrderItem.findOrCreateOrderItem(bkg, 1000l, type2200);   // order quantity 1000 of 2200 for MOL on the test booking
			}
		};

		// Runs the seeding callback under the test user's context before any web service call
		// depends on that data.
		PersistenceTemplate pt = new PersistenceTemplate(getUserContext());
		pt.invoke(cb);

		// Create truck visit
		String createTruckVisit = getMessageXml(testKey, "create-truck-visit");
		final Element eResponse = invokeBasicWSOk(getUserContext(), _scopeIds, createTruckVisit);
		assertEquals("gate-response", eResponse.getName());
		Element eCreateTruckVisitResponse = eResponse.getChild("create-truck-visit-response");  // truck visit creation succeeded, <gate-response> should contain <create-truck-visit-response>
		assertNotNull("<create-truck-visit-response>", eCreateTruckVisitResponse);
		final Element eTruckVisit = getTruckVisitElement(eCreateTruckVisitResponse);
		// Long.valueOf throws NumberFormatException when the attribute is absent, so a response
		// without tv-key fails on this line.
		Long tvGkey = Long.valueOf(eTruckVisit.getAttributeValue("tv-key"));
		assertNotNull("tv-key is missing", tvGkey);

		// Submit transaction 1
		Long tranGkey = submitTransaction(getMessageXml(testKey, "submit-transaction#1"));
		// A session is opened so the transaction and its stage set can be loaded directly through
		// the Hibernate API.
		startHibernateWithUser(getUserContext());
		TruckTransaction tran = (TruckTransaction)Roastery.getHibernateApi().load(TruckTransaction.class, tranGkey);
		final Set stages = tran.getTranStages();
		assertNotNull("Truck Transaction Stages", stages);
		// Searches the transaction's stages for an IngateInsp id, ignoring case, and stops at the
		// first match.
		Boolean ingateInspRecorded = false;
		for(Object ttStageObj : stages) {
			final TruckTransactionStage ttStage = (TruckTransactionStage)ttStageObj;
			if(ttStage.getTtstageId().equalsIgnoreCase("IngateInsp")){
				ingateInspRecorded = true;
				break;
			}
		}
		assertEquals("Ingate Inspection Recored",Boolean.TRUE,ingateInspRecorded);

		// The read session is closed and a new one opened before the service call; the later
		// TruckVisitDetails lookup runs in that new session.
		endHibernate();

		startHibernateWithUser(getUserContext());

		final String xml = getMessageXml(testKey, "request-stage-details");
		final Element eVisitResponse = invokeBasicWSOk(getUserContext(), _scopeIds, xml);
		assertEquals("gate-response", eVisitResponse.getName());

		// Verify that number of stages returned is same as the array stages in truck visit details
		Element eStageDetails = getStageDetailsElement(eVisitResponse);

		List eStages = eStageDetails.getChildren();

		// Looks up active truck visits by the gos visit key, here the test key 1689, and uses the
		// first one as the expected source of stages.
		List tvs = TruckVisitDetails.findTVActiveByGosTvKey(testKey);
		TruckVisitDetails tvdtls = null;
		if (tvs != null) {
			tvdtls = (TruckVisitDetails)tvs.get(0);
		}
		List<TruckTransactionStage> visitStages = tvdtls.findTruckVisitsStages();

		// The number of gate-stages elements must equal the number of stages the visit reports
		// through findTruckVisitsStages.
		assertEquals(visitStages.size(), eStages.size());

	}

	/**
	 * Sets three stages of one transaction to a null type, EXCEPTION and STANDARD, and expects the
	 * response to list only the STANDARD one.
	 */
	public void testStageTypeForTruckVisit() throws BizViolation {
		final Long testKey = 1690l;
		final String ctrId = getCtrId(testKey, 1);

		CarinaPersistenceCallback cb = new CarinaPersistenceCallback() {
			protected void doInTransaction() {
				TruckingCompany.findOrCreateTruckingCompany("BOB-" + testKey);

				clearExistingTransactions(testKey);
				clearExistingTruckVisit(testKey);

				Unit unit = findActiveUnit(ctrId);
				if (unit != null) {
					unit.purge();
				}

				UnitFacilityVisit ufv = null;
				try {
					Container ctr = findOrCreateTestContainer(ctrId, "2200");
					UnitManager umgr = (UnitManager)Roastery.getBean("unitManager");
					LineOperator mol = LineOperator.findOrCreateLineOperator("MOL");

					ufv = umgr.createContainerizedUnit("MAHERGateSaTestSuite.testSubmitTransactionDamages",
																										 ContextHelper.getThreadFacility(),
																										 CarrierVisit.getGenericTruckVisit(ContextHelper.getThreadComplex()),
																										 CarrierVisit.getGenericVesselVisit(ContextHelper.getThreadComplex()),
																										 ctr, "", "", mol);

					unit = ufv.getUfvUnit();
					unit.updateCategory(UnitCategoryEnum.EXPORT);
					unit.updateFreightKind(FreightKindEnum.FCL);
				} catch (BizViolation bve) {
					throw BizFailure.wrap(bve);
				}

				EquipType type2200 = EquipType.findOrCreateEquipType("2200");
				Booking bkg = createBooking(testKey, LineOperator.findOrCreateLineOperator("MOL"));
				EquipmentOrderItem.findOrCreateOrderItem(bkg, 1000l, type2200);   // order quantity 1000 of 2200 for MOL on the test booking
			}
		};

		PersistenceTemplate pt = new PersistenceTemplate(getUserContext());
		pt.invoke(cb);

		// Create truck visit
		String createTruckVisit = getMessageXml(testKey, "create-truck-visit");
		final Element eResponse = invokeBasicWSOk(getUserContext(), _scopeIds, createTruckVisit);
		assertEquals("gate-response", eResponse.getName());
		Element eCreateTruckVisitResponse = eResponse.getChild("create-truck-visit-response");
		assertNotNull("<create-truck-visit-response>", eCreateTruckVisitResponse);
		final Element eTruckVisit = getTruckVisitElement(eCreateTruckVisitResponse);
		Long tvGkey = Long.valueOf(eTruckVisit.getAttributeValue("tv-key"));
		assertNotNull("tv-key is missing", tvGkey);

		// Submit transaction 1
		Long tranGkey = submitTransaction(getMessageXml(testKey, "submit-transaction#1"));
		startHibernateWithUser(getUserContext());
		TruckTransaction tran = (TruckTransaction)Roastery.getHibernateApi().load(TruckTransaction.class, tranGkey);
		// findOrCreate returns the existing stage of that id on the transaction or creates one, so
		// the type changes below apply to exactly these three stages.
		TruckTransactionStage ingateStage = TruckTransactionStage.findOrCreate("Ingate", tran);
		TruckTransactionStage chsVerifyStage = TruckTransactionStage.findOrCreate("ChsVerify", tran);
		TruckTransactionStage securityStage = TruckTransactionStage.findOrCreate("Security", tran);

		// A null stage type is set on purpose to cover the case with no type at all, alongside the
		// EXCEPTION and STANDARD keys.
		ingateStage.setFieldValue(RoadField.TTSTAGE_TYPE, null);
		chsVerifyStage.setFieldValue(RoadField.TTSTAGE_TYPE, TranStageTypeEnum.EXCEPTION.getKey());
		securityStage.setFieldValue(RoadField.TTSTAGE_TYPE, TranStageTypeEnum.STANDARD.getKey());

		// The session holding the stage-type changes is ended before the service call, so the
		// changes are in place when the service reads the stages.
		endHibernate();

		startHibernateWithUser(getUserContext());

		final String xml = getMessageXml(testKey, "request-stage-details");
		final Element eVisitResponse = invokeBasicWSOk(getUserContext(), _scopeIds, xml);
		assertEquals("gate-response", eVisitResponse.getName());


		// Check below the presence gate stage
		boolean ingateExist = stageExistInResponse(eVisitResponse, "Ingate");
		boolean chsVerifyExist = stageExistInResponse(eVisitResponse, "ChsVerify");
		boolean securityExist = stageExistInResponse(eVisitResponse, "Security");

		// Expected outcome: the untyped and EXCEPTION stages are left out of gate-stages and only
		// the STANDARD stage remains.
		assertEquals("Ingate Stage", ingateExist, false);
		assertEquals("ChsVerify Stage", chsVerifyExist, false);
		assertEquals("securityExist Stage", securityExist, true);

	}


	/**
	 * Submits three transactions on one visit, where the third runs into trouble, then cancels the
	 * second. Stage details are requested for each transaction key, expecting a status of TROUBLE,
	 * CANCEL and COMPLETE in turn.
	 */
	public void testTvStageDetailsWithCanceledTroubledOkTran() throws BizViolation {
		final Long testKey = 1691l;
		final String ctrId1 = getCtrId(testKey, 1);
		final String ctrId2 = getCtrId(testKey, 2);
		final String ctrId3 = getCtrId(testKey, 3);
		// Chassis id built from the prefix, e.g. "MHRCU1691"; it is created with
		// findOrCreateTestChs below.
		final String chsId = CTR_PREFIX + "CU" + testKey;

		CarinaPersistenceCallback cb = new CarinaPersistenceCallback() {
			protected void doInTransaction() {
				TruckingCompany.findOrCreateTruckingCompany("BOB-" + testKey);

				clearExistingTransactions(testKey);
				clearExistingTruckVisit(testKey);

				Unit unit1 = findActiveUnit(ctrId1);
				if (unit1 != null) {
					unit1.purge();
				}
				Unit unit2 = findActiveUnit(ctrId2);
				if (unit2 != null) {
					unit2.purge();
				}
				Unit unit3 = findActiveUnit(ctrId3);
				if (unit3 != null) {
					unit3.purge();
				}

				UnitFacilityVisit ufv1 = null;
				UnitFacilityVisit ufv2 = null;
				try {
					// Chassis damage type and component keyed to this test; the third transaction
					// is later expected to carry a severe damaged-chassis message.
					EquipDamageType.findOrCreateEquipDamageType("C1691", "Test Chs Damage", EquipClassEnum.CHASSIS);
					EqComponent.findOrCreateEqComponent("CC1691", "Test CHS Comp", EquipClassEnum.CHASSIS);

					Container ctr1 = findOrCreateTestContainer(ctrId1, "2200");
					Container ctr2 = findOrCreateTestContainer(ctrId2, "2200");
					// The third container gets no unit, unlike the first two, which are created as
					// STORAGE empties.
					findOrCreateTestContainer(ctrId3, "2200");
					findOrCreateTestChs(chsId);
					UnitManager umgr = (UnitManager)Roastery.getBean("unitManager");
					LineOperator mol = LineOperator.findOrCreateLineOperator("MOL");

					ufv1 = umgr.createContainerizedUnit("RequestStageDetailsWebserviceSaTestSuite.testStageDetailsForTruckVisitWithCanceledTran",
																							ContextHelper.getThreadFacility(),
																							CarrierVisit.getGenericTruckVisit(ContextHelper.getThreadComplex()),
																							CarrierVisit.getGenericVesselVisit(ContextHelper.getThreadComplex()),
																							ctr1, "", "", mol);

					unit1 = ufv1.getUfvUnit();
					unit1.updateCategory(UnitCategoryEnum.STORAGE);
					unit1.updateFreightKind(FreightKindEnum.MTY);

					ufv2 = umgr.createContainerizedUnit("RequestStageDetailsWebserviceSaTestSuite.testStageDetailsForTruckVisitWithCanceledTran",
																							ContextHelper.getThreadFacility(),
																							CarrierVisit.getGenericTruckVisit(ContextHelper.getThreadComplex()),
																							CarrierVisit.getGenericVesselVisit(ContextHelper.getThreadComplex()),
																							ctr2, "", "", mol);

					unit2 = ufv2.getUfvUnit();
					unit2.updateCategory(UnitCategoryEnum.STORAGE);
					unit2.updateFreightKind(FreightKindEnum.MTY);

					EquipType type2200 = EquipType.findOrCreateEquipType("2200");
					Booking bkg = createBooking(testKey, LineOperator.findOrCreateLineOperator("MOL"));
					EquipmentOrderItem.findOrCreateOrderItem(bkg, 1000l, type2200);

				} catch (BizViolation bve) {
					throw BizFailure.wrap(bve);
				}
			}
		};

		PersistenceTemplate pt = new PersistenceTemplate(getUserContext());
		pt.invoke(cb);

		// Create truck visit
		String createTruckVisit = getMessageXml(testKey, "create-truck-visit");
		final Element eResponse = invokeBasicWSOk(getUserContext(), _scopeIds, createTruckVisit);
		assertEquals("gate-response", eResponse.getName());
		Element eCreateTruckVisitResponse = eResponse.getChild("create-truck-visit-response");
		assertNotNull("<create-truck-visit-response>", eCreateTruckVisitResponse);
		final Element eTruckVisit = getTruckVisitElement(eCreateTruckVisitResponse);
		Long tvGkey = Long.valueOf(eTruckVisit.getAttributeValue("tv-key"));
		assertNotNull("tv-key is missing", tvGkey);

		// Submit transaction 1 & 2
		Long tranGkey1 = submitTransaction(getMessageXml(testKey, "submit-transaction#1"));
		Long tranGkey2 = submitTransaction(getMessageXml(testKey, "submit-transaction#2"));
		// This tran will have status troubled
		Element eTroubledTran = submitTransactionWithTrouble(getMessageXml(testKey, "submit-transaction#3"), null);
		// The troubled submission still has to return an element, because its transaction key is
		// read from it next.
		assertNotNull(eTroubledTran);
		Long tranGkey3 = getTranGkey(eTroubledTran);

		// The damaged-chassis message must come back at SEVERE level on the troubled transaction's
		// response.
		assertHasMessage(eTroubledTran, RoadPropertyKeys.GATE_CHS_IS_DAMAGED, MessageLevel.SEVERE);

		// Each of the first two transactions is checked for an IngateInsp stage in its own
		// session, closed before the next is opened.
		startHibernateWithUser(getUserContext());
		TruckTransaction tran1 = (TruckTransaction)Roastery.getHibernateApi().load(TruckTransaction.class, tranGkey1);
		final Set stages1 = tran1.getTranStages();
		assertNotNull("Truck Transaction Stages", stages1);
		Boolean ingateInspRecorded1 = false;
		for(Object ttStageObj : stages1) {
			final TruckTransactionStage ttStage = (TruckTransactionStage)ttStageObj;
			if(ttStage.getTtstageId().equalsIgnoreCase("IngateInsp")){
				ingateInspRecorded1 = true;
				break;
			}
		}
		assertEquals("Ingate Inspection Recored",Boolean.TRUE,ingateInspRecorded1);

		endHibernate();

		startHibernateWithUser(getUserContext());
		TruckTransaction tran2 = (TruckTransaction)Roastery.getHibernateApi().load(TruckTransaction.class, tranGkey2);
		final Set stages2 = tran2.getTranStages();
		assertNotNull("Truck Transaction Stages", stages2);
		Boolean ingateInspRecorded2 = false;
		for(Object ttStageObj : stages2) {
			final TruckTransactionStage ttStage = (TruckTransactionStage)ttStageObj;
			if(ttStage.getTtstageId().equalsIgnoreCase("IngateInsp")){
				ingateInspRecorded2 = true;
				break;
			}
		}
		assertEquals("Ingate Inspection Recored",Boolean.TRUE,ingateInspRecorded2);

		endHibernate();

		startHibernateWithUser(getUserContext());
		// Re-request stage details now with all tran stages inserted

		String requestStageDetailsStr1 = getMessageXml(testKey, "request-stage-details#1");
		// The message template has a %tranGkey% placeholder, filled here with the troubled third
		// transaction's key.
		requestStageDetailsStr1 = requestStageDetailsStr1.replace("%tranGkey%", String.valueOf(tranGkey3));

		Element eVisitResponse = invokeBasicWSOk(getUserContext(), _scopeIds, requestStageDetailsStr1);
		assertEquals("gate-response", eVisitResponse.getName());

		// Verify that number of stages returned is same as the array stages in truck visit details
		Element eStageDetails = getStageDetailsElement(eVisitResponse);
		List eStages = eStageDetails.getChildren();
		List tvs = TruckVisitDetails.findTVActiveByGosTvKey(testKey);
		TruckVisitDetails tvdtls = null;
		if (tvs != null) {
			tvdtls = (TruckVisitDetails)tvs.get(0);
		}
		List<TruckTransactionStage> visitStages = tvdtls.findTruckVisitsStages();

		// The gate-stages count is checked against the visit's stages as in test 1689, with the
		// transaction key now also in the request.
		assertEquals(visitStages.size(), eStages.size());

		Element eTranStageDetails = getTruckTranStageDetailsElement(eVisitResponse);
		List<Element> eTranStages = eTranStageDetails.getChildren();

		// Exactly one transaction-stages child is expected, and it must carry the status of the
		// requested transaction.
		assertEquals("Size of Tran stages", 1, eTranStages.size());

		Element eTranStage = eTranStages.get(0);
		assertEquals("Transaction stage status", "TROUBLE", eTranStage.getAttributeValue("status"));

		endHibernate();

		// Re-request stage details after cancelling the OK transaction
		String cancelTruckTransaction = getMessageXml(testKey, "cancel-truck-transaction");
		// The cancel request targets the second transaction, which was submitted without trouble.
		cancelTruckTransaction = cancelTruckTransaction.replace("%tranGkey%", String.valueOf(tranGkey2));

		final IArgoWebService ws = new ArgoWebServicesFacade(getUserContext());
		// The cancel goes through the Argo facade's genericInvoke rather than the basic invoke
		// helpers, so its common response is checked by hand.
		final GenericInvokeResponseWsType wsResponse = ws.genericInvoke(getScopeCoordinates(), cancelTruckTransaction);

		final ResponseType commonResponse = wsResponse.getCommonResponse();
		// A status of "0" is the success value this test checks for; on failure the first response
		// message is shown.
		assertEquals(get1stMessage(commonResponse), "0", commonResponse.getStatus());

		startHibernateWithUser(getUserContext());

		String requestStageDetailsStr2 = getMessageXml(testKey, "request-stage-details#2");
		// Re-requests stage details for the cancelled second transaction; its one transaction
		// stage must now report CANCEL.
		requestStageDetailsStr2 = requestStageDetailsStr2.replace("%tranGkey%", String.valueOf(tranGkey2));

		eVisitResponse = invokeBasicWSOk(getUserContext(), _scopeIds, requestStageDetailsStr2);
		assertEquals("gate-response", eVisitResponse.getName());

		// Verify that number of stages returned is same as the array stages in truck visit details
		eStageDetails = getStageDetailsElement(eVisitResponse);
		eStages = eStageDetails.getChildren();
		tvs = TruckVisitDetails.findTVActiveByGosTvKey(testKey);
		tvdtls = null;
		if (tvs != null) {
			tvdtls = (TruckVisitDetails)tvs.get(0);
		}
		visitStages = tvdtls.findTruckVisitsStages();

		assertEquals(visitStages.size(), eStages.size());

		eTranStageDetails = getTruckTranStageDetailsElement(eVisitResponse);
		eTranStages = eTranStageDetails.getChildren();

		assertEquals("Size of Tran stages", 1, eTranStages.size());

		eTranStage = eTranStages.get(0);
		assertEquals("Transaction stage status", "CANCEL", eTranStage.getAttributeValue("status"));

		endHibernate();
		startHibernateWithUser(getUserContext());

		String requestStageDetailsStr3 = getMessageXml(testKey, "request-stage-details#3");
		// Finally requests details for the first transaction, which was neither troubled nor
		// cancelled and must report COMPLETE.
		requestStageDetailsStr3 = requestStageDetailsStr3.replace("%tranGkey%", String.valueOf(tranGkey1));

		eVisitResponse = invokeBasicWSOk(getUserContext(), _scopeIds, requestStageDetailsStr3);
		assertEquals("gate-response", eVisitResponse.getName());

		// Verify that number of stages returned is same as the array stages in truck visit details
		eStageDetails = getStageDetailsElement(eVisitResponse);
		eStages = eStageDetails.getChildren();
		tvs = TruckVisitDetails.findTVActiveByGosTvKey(testKey);
		tvdtls = null;
		if (tvs != null) {
			tvdtls = (TruckVisitDetails)tvs.get(0);
		}
		visitStages = tvdtls.findTruckVisitsStages();

		assertEquals(visitStages.size(), eStages.size());

		eTranStageDetails = getTruckTranStageDetailsElement(eVisitResponse);
		eTranStages = eTranStageDetails.getChildren();

		assertEquals("Size of Tran stages", 1, eTranStages.size());

		eTranStage = eTranStages.get(0);
		assertEquals("Transaction stage status", "COMPLETE", eTranStage.getAttributeValue("status"));

		endHibernate();

	}

	/**
	 * Adds an ON_SUBMIT Ingate task to the gate, which makes Ingate end in TROUBLE, then submits
	 * transactions and completes that stage. The truck visit must be in TROUBLE with Ingate still
	 * next, and the transaction stage must report TROUBLE. The finally block clears the
	 * transactions and visit whether the test passes or not.
	 */
	public void testTvStageDetailsWithTroubledOkTran() throws BizViolation {
		final Long testKey = 1692l;
		final String delCtr = getCtrId(testKey, 1);
		final String rcvCtr = getCtrId(testKey, 2);

		try {
			// The three clean-up steps run as separate callbacks, so each one finishes in its own
			// transaction before the next begins; transactions are cleared before the visit.
			sessionForYard1111().invoke(new CarinaPersistenceCallback() {
					protected void doInTransaction() {
						clearExistingTransactions(testKey);
					}
				});

			sessionForYard1111().invoke(new CarinaPersistenceCallback() {
					protected void doInTransaction() {
						clearExistingTruckVisit(testKey);
					}
				});

			sessionForYard1111().invoke(new CarinaPersistenceCallback() {
					protected void doInTransaction() {
						Unit unit = findActiveUnit(delCtr);
						if (unit != null) {
							unit.purge();
						}

						unit = findActiveUnit(rcvCtr);
						if (unit != null) {
							unit.purge();
						}
					}
				});

			CarinaPersistenceCallback cb = new CarinaPersistenceCallback() {
					protected void doInTransaction() {
						// Set the Ingate task  as ON_SUBMIT and it will produce TROUBLE in Ingate stage
						RoadTestUtils.includeTask(_gate, false, "Ingate", TranSubTypeEnum.DM, "RejectTruckTagIdRequired", (String[][]) null,
																			 GateTaskTimingEnum.ON_SUBMIT);

						// Chassis for this test, e.g. "MHRCU1692".
						findOrCreateTestChs(CTR_PREFIX + "CU" + testKey);

						EquipType type2200 = EquipType.findOrCreateEquipType("2200");

						try {
							LineOperator MOL = LineOperator.findOrCreateLineOperator("MOL");

							findOrCreateTestContainer(delCtr, "2200");
							Container recCtr = findOrCreateTestContainer(rcvCtr, "2200");
							// The receive container's operator is set to MOL with a TESTING data
							// source, matching the line the trucking company is given an agreement
							// with below.
							EquipmentState.upgradeEqOperator(recCtr, MOL, DataSourceEnum.TESTING);

							TruckingCompany trkc = TruckingCompany.findOrCreateTruckingCompany("BOB-" + testKey);
							// A line agreement between the trucking company and MOL is created so
							// the visit's transactions for that line can go ahead.
							trkc.addLineAgreement(MOL, false);

							// Add new driver
							TruckDriver.findOrCreate("DR1692", "1692", "1692", null, null, null);

							// Create yard unit for the delivery container
							createYardUnit("testEarliestNextStageIdForTruckVisit", testKey, delCtr, "2200", UnitCategoryEnum.STORAGE,
																				 FreightKindEnum.MTY);

						} catch (BizViolation bve) {
							throw BizFailure.wrap(bve);
						}

						// A delivery order for MOL with an order item of 1000 units of type 2200
						// gives the delivery transaction an order to draw from.
						final EquipmentDeliveryOrder edo = createEquipmentDeliveryOrder(testKey,
																																						LineOperator.findOrCreateLineOperator("MOL"));
						EquipmentOrderItem.findOrCreateOrderItem(edo, 1000l, type2200);

					}
				};

			PersistenceTemplate pt = new PersistenceTemplate(getUserContext());
			pt.invoke(cb);

			// Create truck visit
			String createTruckVisit = getMessageXml(testKey, "create-truck-visit");
			final Element eResponse = invokeBasicWSOk(getUserContext(), _scopeIds, createTruckVisit);
			assertEquals("gate-response", eResponse.getName());
			Element eCreateTruckVisitResponse = eResponse.getChild("create-truck-visit-response");
			assertNotNull("<create-truck-visit-response>", eCreateTruckVisitResponse);
			final Element eTruckVisit = getTruckVisitElement(eCreateTruckVisitResponse);
			Long tvGkey = Long.valueOf(eTruckVisit.getAttributeValue("tv-key"));
			assertNotNull("tv-key is missing", tvGkey);

			// Submit transactions at Ingate
			submitMultipleTransactions(getMessageXml(testKey, "submit-transaction@Ingate"), false);

			// Complete ingate stage on transaction. This should TROUBLE the truck visit
			stageDone(getMessageXml(testKey, "stage-done@Ingate"), TruckVisitStatusEnum.TROUBLE);

			// The visit is loaded by the tv-key from the create response, not by the test key, to
			// check its status straight after stage-done.
			startHibernateWithUser(getUserContext());

			// Verify TV
			TruckVisitDetails tvdtls = (TruckVisitDetails)Roastery.getHibernateApi().load(TruckVisitDetails.class, tvGkey);

			assertEquals("Truck visit Status is not OK", TruckVisitStatusEnum.TROUBLE, tvdtls.getTvdtlsStatus());
			// Because the Ingate stage is in TROUBLE, the visit's next stage must still be Ingate
			// rather than a later one.
			assertEquals("Truck visit next stage id is not Ingate", ("Ingate"), tvdtls.getTvdtlsNextStageId());

			// Request stage details
			endHibernate();
			startHibernateWithUser(getUserContext());
			String requestStageDetailsStr3 = getMessageXml(testKey, "request-stage-details");

			final Element eVisitResponse = invokeBasicWSOk(getUserContext(), _scopeIds, requestStageDetailsStr3);
			assertEquals("gate-response", eVisitResponse.getName());

			// Verify that number of stages returned is same as the array stages in truck visit details
			Element eStageDetails = getStageDetailsElement(eVisitResponse);
			List eStages = eStageDetails.getChildren();
			List tvList = TruckVisitDetails.findTVActiveByGosTvKey(testKey);
			// The visit is looked up again through findTVActiveByGosTvKey to compare stage counts
			// in the same way as the other visit tests.
			tvdtls = null;
			if (tvList != null) {
				tvdtls = (TruckVisitDetails)tvList.get(0);
			}
			List visitStages = tvdtls.findTruckVisitsStages();

			assertEquals(visitStages.size(), eStages.size());

			Element eTranStageDetails = getTruckTranStageDetailsElement(eVisitResponse);
			List eTranStages = eTranStageDetails.getChildren();

			// One transaction stage is expected, with status TROUBLE from the ON_SUBMIT task.
			assertEquals("Size of Tran stages", 1, eTranStages.size());

			Element eTranStage = (Element)eTranStages.get(0);
			assertEquals("Transaction stage status", "TROUBLE", eTranStage.getAttributeValue("status"));

			endHibernate();
		} finally {
			// Some system level information cleanup (top-level truck visit, tran etc.)
			startHibernateAtYard1111();
			// Runs in the finally block so a failed assertion still removes this key's
			// transactions and truck visit, letting the next run create them again.
			clearExistingTransactions(testKey);
			clearExistingTruckVisit(testKey);
			endHibernate();
		}

	}

	/**
	 * Unwraps each configuration entry into its CachedGateStage and keeps the input order, which
	 * the index-based comparison in validateStageAttributes relies on; an empty input gives an
	 * empty list, and an element of any other type fails the cast.
	 */
	private List<CachedGateStage> getCachedGateStagesFromCachedGateStageBaseConfiguration(List inStages) {
		List<CachedGateStage> cachedGateStages = new ArrayList<CachedGateStage>();
		Iterator itr = inStages.iterator();
		while(itr.hasNext()) {
			CachedGateStageBaseConfiguration stage = (CachedGateStageBaseConfiguration)itr.next();
			cachedGateStages.add(stage.getStage());
		}
		return cachedGateStages;
	}

	/**
	 * Pairs expected stages and response elements by index and compares id, order and menu id; for
	 * example an order of 3 must appear as stage-order "3". It walks only the expected list, so
	 * callers check both sizes are equal first.
	 */
	private void validateStageAttributes(List inEStages, List<CachedGateStage> inStages) {
		for(int i = 0; i < inStages.size(); i++) {
			CachedGateStage stage = inStages.get(i);
			Element eStage = (Element)inEStages.get(i);

			String stageId = eStage.getAttributeValue("stage-id");
			String stageOrder = eStage.getAttributeValue("stage-order");
			String stageMenu = eStage.getAttributeValue("stage-menu");

			assertEquals(stage.getId(), stageId);
			assertEquals(stage.getOrder().toString(), stageOrder);
			assertEquals(stage.getMenuId(), stageMenu);
		}
	}

	/**
	 * Asserts that both request-stage-details-response and its gate-stages child are present, so
	 * callers can use the result without null checks.
	 */
	private Element getStageDetailsElement(Element inEResponse) {
		Element eRequestStageDetailsResponse = inEResponse.getChild("request-stage-details-response");
		assertNotNull(eRequestStageDetailsResponse);
		Element eStageDetails = eRequestStageDetailsResponse.getChild("gate-stages");
		assertNotNull(eStageDetails);
		return eStageDetails;
	}

	/**
	 * Same two-level check as getStageDetailsElement, but for the transaction-stages child that is
	 * filled when a transaction is named in the request.
	 */
	private Element getTruckTranStageDetailsElement(Element inEResponse) {
		Element eRequestStageDetailsResponse = inEResponse.getChild("request-stage-details-response");
		assertNotNull(eRequestStageDetailsResponse);
		Element eTranStageDetails = eRequestStageDetailsResponse.getChild("transaction-stages");
		assertNotNull(eTranStageDetails);
		return eTranStageDetails;
	}

	/**
	 * Scans gate-stages in order and stops at the first element whose stage-id equals the given id
	 * exactly; each element must carry a stage-id, since equals is called on it.
	 */
	private boolean stageExistInResponse(Element inEResponse, String inStageId) {
		boolean stageExist = false;
		Element eRequestStageDetailsResponse = inEResponse.getChild("request-stage-details-response"); 
		assertNotNull(eRequestStageDetailsResponse);
		Element eStageDetails = eRequestStageDetailsResponse.getChild("gate-stages");
		assertNotNull(eStageDetails);
		List eStages = eStageDetails.getChildren();
		for (int i = 0; i < eStages.size(); i++) {
			Element gateStageElement = (Element)eStages.get(i);
			String stageId = gateStageElement.getAttributeValue("stage-id");
			if(stageId.equals(inStageId)) {
				stageExist=true;
				break;
			}
		}
		return stageExist;
	}

	/**
	 * Returns null, so this suite gives the base class no list of expected stage ids.
	 */
	@Override
	@Nullable
	protected List<String> getExpectedStageIds() {
		return null;
	}



	@Override
	protected String getApiMessagesFilename() {
		return API_MESSAGES;
	}

	@Override
	@Nullable
	protected String getPrefix() {
		return CTR_PREFIX;
	}

	/**
	 * Builds the gate from the configuration file and caches its configuration in _cachedConfig;
	 * both assertions stop the fixture early if either step yields null.
	 */
	@Override
	public void createGate() {
		RoadTestDataManager rtm = RoadTestDataManager.getInstance();
		_gate = rtm.findOrCreateGateWithDefaultStages(MAHER_GATE_ID, MAHER_GATE_CONFIG);
		assertNotNull(_gate);

		_cachedConfig = GateConfigFactory.getGateConfiguration(_gate, false, true);
		assertNotNull(_cachedConfig);
	}

	/**
	 * Stores two operator-scope settings, the active truck visit setting and the transaction
	 * response attachment set to "RESPONSE", inside a session opened for the test user.
	 */
	@Override
	protected void configSettings() {
		startHibernateWithUser(getUserContext());

		try {
			_cp.persistConfigSetting(ContextHelper.getThreadUserContext(), RoadConfig.ACTIVE_TRUCK_VISIT,
															 1440, ArgoScope.OPERATOR, getOpr1().getOprGkey());

			_cp.persistConfigSetting(ContextHelper.getThreadUserContext(), RoadConfig.TRUCK_TRANSACTION_RESPONSE_ATTACHMENT, "RESPONSE",
															 ArgoScope.OPERATOR, ContextHelper.getThreadOperatorKey());

		} catch (Exception e) {
							 // Any exception while saving the settings fails the test, with the
							 // full stack trace as the message.
							 fail(ExceptionUtils.getStackTrace(e));
		}

		endHibernate();
	}

	/**
	 * Left empty on purpose: this suite needs no appointment time slots.
	 */
	@Override
	protected void createAppointmentTimeSlots() {
		// Do nothing;
	}
}
