/*
 * Drives a truck gate web service end to end and checks what it leaves in the database; the gate
 * is expected to expose twenty stage ids. Each test uses its own numeric key to tell its data
 * apart. It first purges what an earlier run left for that key, then builds reference data and
 * units, then sends create-truck-visit, submit-transaction and stage-done XML messages for named
 * stages. After each step it reloads the truck transaction or truck visit in a fresh Hibernate
 * session and checks statuses, the next stage id or the unit's outbound carrier. Import units are
 * built by posting a stowplan document under the EDI stow data source, and the transfer between
 * facilities runs as a CRUD business request.
 */
package com.talbero.road.webservice;

import com.talbero.argo.ArgoConfig;
import com.talbero.argo.ArgoField;
import com.talbero.argo.ArgoRefField;
import com.talbero.argo.ContextHelper;
import com.talbero.argo.StowplanTransactionDocument;
import com.talbero.argo.StowplanTransactionsDocument;
import com.talbero.argo.business.api.ArgoRailManager;
import com.talbero.argo.business.api.VesselVisitFinder;
import com.talbero.argo.business.atoms.CarrierVisitPhaseEnum;
import com.talbero.argo.business.atoms.DataSourceEnum;
import com.talbero.argo.business.atoms.DocTypeUsageEnum;
import com.talbero.argo.business.atoms.DrayStatusEnum;
import com.talbero.argo.business.atoms.EquipClassEnum;
import com.talbero.argo.business.atoms.FreightKindEnum;
import com.talbero.argo.business.atoms.LocTypeEnum;
import com.talbero.argo.business.atoms.UnitCategoryEnum;
import com.talbero.argo.business.model.CarrierVisit;
import com.talbero.argo.business.model.Complex;
import com.talbero.argo.business.model.DocumentType;
import com.talbero.argo.business.model.EdiPostingContext;
import com.talbero.argo.business.model.ExchangeArea;
import com.talbero.argo.business.model.ExchangeLane;
import com.talbero.argo.business.model.Facility;
import com.talbero.argo.business.model.FacilityRelay;
import com.talbero.argo.business.model.VisitDetails;
import com.talbero.argo.business.reference.ArgoScope;
import com.talbero.argo.business.reference.CarrierItinerary;
import com.talbero.argo.business.reference.CarrierService;
import com.talbero.argo.business.reference.Chassis;
import com.talbero.argo.business.reference.Container;
import com.talbero.argo.business.reference.EqComponent;
import com.talbero.argo.business.reference.EquipDamageType;
import com.talbero.argo.business.reference.EquipType;
import com.talbero.argo.business.reference.Equipment;
import com.talbero.argo.business.reference.LineOperator;
import com.talbero.argo.business.reference.RoutingPoint;
import com.talbero.argo.test.BaseArgoTestCase;
import com.talbero.framework.business.Roastery;
import com.talbero.framework.configuration.Config;
import com.talbero.framework.configuration.provider.IConfigValueProvider;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.persistence.hibernate.CarinaPersistenceCallback;
import com.talbero.framework.persistence.hibernate.PersistenceTemplate;
import com.talbero.framework.portal.BizRequest;
import com.talbero.framework.portal.BizResponse;
import com.talbero.framework.portal.CrudDelegate;
import com.talbero.framework.portal.CrudOperation;
import com.talbero.framework.portal.FieldChanges;
import com.talbero.framework.portal.Ordering;
import com.talbero.framework.portal.QueryUtils;
import com.talbero.framework.portal.query.Disjunction;
import com.talbero.framework.portal.query.DomainQuery;
import com.talbero.framework.portal.query.PredicateFactory;
import com.talbero.framework.util.BizFailure;
import com.talbero.framework.util.BizViolation;
import com.talbero.inventory.InventoryBizMetafield;
import com.talbero.inventory.business.api.RectifyParms;
import com.talbero.inventory.business.api.StowPoster;
import com.talbero.inventory.business.api.UnitField;
import com.talbero.inventory.business.api.UnitFinder;
import com.talbero.inventory.business.api.UnitManager;
import com.talbero.inventory.business.atoms.EqDamageSeverityEnum;
import com.talbero.inventory.business.atoms.UfvTransitStateEnum;
import com.talbero.inventory.business.atoms.UnitVisitStateEnum;
import com.talbero.inventory.business.moves.WorkQueue;
import com.talbero.inventory.business.units.EquipmentState;
import com.talbero.inventory.business.units.Unit;
import com.talbero.inventory.business.units.UnitFacilityVisit;
import com.talbero.inventory.util.StowplanXmlObjectCreator;
import com.talbero.inventory.util.UiStowplanAccessor;
import com.talbero.inventory.web.InventoryGuiMetafield;
import com.talbero.orders.business.eqorders.EquipmentDeliveryOrder;
import com.talbero.orders.business.eqorders.EquipmentOrderItem;
import com.talbero.road.BaseRoadTestCase;
import com.talbero.road.RoadConfig;
import com.talbero.road.RoadField;
import com.talbero.road.business.atoms.GateLaneClassEnum;
import com.talbero.road.business.atoms.PickupAssignmentEnum;
import com.talbero.road.business.atoms.TranStatusEnum;
import com.talbero.road.business.atoms.TruckVisitStatusEnum;
import com.talbero.road.business.model.GateLane;
import com.talbero.road.business.model.RoadTestDataManager;
import com.talbero.road.business.model.TruckDriver;
import com.talbero.road.business.model.TruckTransaction;
import com.talbero.road.business.model.TruckVisitDetails;
import com.talbero.road.business.model.TruckingCompany;
import com.talbero.road.portal.configuration.CachedGateStage;
import com.talbero.vessel.business.schedule.VesselVisitDetails;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import junit.framework.Test;
import junit.framework.TestSuite;
import junit.textui.TestRunner;

import org.apache.commons.lang.exception.ExceptionUtils;
import org.jdom.Element;
import org.jetbrains.annotations.NotNull;

/**
 * Gate web service test for one gate configuration. Overridden methods supply the gate id,
 * configuration file, message file, container and chassis id prefixes and the expected stage list.
 * Fields inherited from the base class (_gate, _config, _scopeIds, _cp, _hibernateApi) carry the
 * shared gate, configuration, scope and persistence state between setUp, the helpers and the
 * tests.
 */
public class MaherMainGateSaTestSuite extends BaseGateWebservice2TestCase {

	/**
	 * JUnit 3 constructor; the name passed to super is the name of the test method to run.
	 */
	public MaherMainGateSaTestSuite(String inS) {
		super(inS);
	}


	/**
	 * JUnit 3 builds one test per public method whose name starts with "test", found by
	 * reflection.
	 */
	public static Test suite() {
		return new TestSuite(MaherMainGateSaTestSuite.class);
	}

	/**
	 * Runs the whole suite in the JUnit text runner when the class is started from the command
	 * line.
	 */
	public static void main(String[] inArgs) {
		TestRunner.run(suite());
	}

	/**
	 * Gate configuration file handed to findOrCreateGateWithDefaultStages in createGate.
	 */
	private static final String MAHER_MAIN_GATE_CONFIG 		= "MAHER-MainGate.xml";
	/**
	 * Id of the gate that createGate finds or creates; lanes are attached to this gate.
	 */
	private static final String MAHER_MAIN_GATE_ID 			= "MAIN-GATE";
	/**
	 * Message file name returned by getApiMessagesFilename; the tests fetch their request XML by
	 * test key and keys such as "stage-done@Depot_In".
	 */
	private static final String API_MESSAGES 				= "MAHER-MAINGATE-messages.xml";

	/**
	 * Stage ids. They are joined into message keys such as "submit-transaction@" + DEPOT_IN, and
	 * each one appears in getExpectedStageIds, so renaming one changes both the messages looked up
	 * and the expected stage list.
	 */
	private static final String DEPOT_IN 					= "Depot_In";
	private static final String DEPOT_OUT 					= "Depot_Out";
	private static final String DEP_CHS_OUT 				= "Dep_Chs_Out";
	private static final String CHS_CHK_IN 					= "Chs_Chk_In";
	private static final String INLANES 					= "Inlanes";
	private static final String IB_INSP					 	= "IB_Insp";
	private static final String IB_TCIR 					= "IB_TCIR";
	private static final String IB_WEIGHT 					= "IB_Weight";
	private static final String IB_MTY_VRFY 				= "IB_Mty_Vrfy";
	private static final String IB_SEAL 					= "IB_Seal";
	private static final String IB_MAN_INSP 				= "IB_Man_Insp";
	private static final String CHS_VRFY 					= "Chs_Vrfy";
	private static final String OB_TCIR 					= "OB_TCIR";
	private static final String OB_SEAL 					= "OB_Seal";
	private static final String OB_LANES 					= "OB_Lanes";
	private static final String OB_INSP					 	= "OB_Insp";
	private static final String OB_MTY_VRFY 				= "OB_Mty_Vrfy";
	private static final String OB_MAN_INSP 				= "OB_Man_Insp";
	private static final String ROADABILITY					= "Roadability";
	private static final String SECURITY 					= "Security";


	/**
	 * Container id prefix returned by getPrefix.
	 */
	private static final String CTR_PREFIX 					= "MHR";
	/**
	 * Chassis id prefix. Chassis ids in these tests are prefix + key + ".n", for example key 901
	 * gives "MHRC901.1" and "MHRC901.2"; findChassisTransactionsForTestKey matches them with the
	 * pattern "MHRC901.%".
	 */
	private static final String CHS_PREFIX 					= "MHRC";

	/**
	 * Entry lanes of class IN, set in createGate with no appointment needed.
	 */
	private GateLane _entryLane1, _entryLane2;
	/**
	 * Exchange area found or created under the id "MMGEX" in createGate.
	 */
	private ExchangeArea _xcharea;
	/**
	 * Exchange lanes "MMGEX1" and "MMGEX2", both belonging to _xcharea.
	 */
	private ExchangeLane _exchangeLane1, _exchangeLane2;
	/**
	 * Exit lanes of class OUT, set in createGate with no appointment needed.
	 */
	private GateLane _exitLane1, _exitLane2;
	/**
	 * Trouble lanes of class TROUBLE, set in createGate with no appointment needed.
	 */
	private GateLane _troubleLane1, _troubleLane2;

	@Override
	protected void setUp() throws Exception {
		// The base setup must run first, so that the operator returned by getOpr1 and the config
		// persister _cp are available.
		super.setUp();
		
		// The settings are persisted inside a Hibernate session opened for the test user, and
		// endHibernate closes it afterwards.
		startHibernateWithUser(getUserContext());
		try {
			// Both settings are stored at operator scope under the gkey of getOpr1(). The active
			// truck visit setting is given 1440 and automatic truck visit cancelling is switched
			// off, so visits created by the tests are not cancelled while a test runs.
			_cp.persistConfigSetting(ContextHelper.getThreadUserContext(), RoadConfig.ACTIVE_TRUCK_VISIT, 1440, ArgoScope.OPERATOR, getOpr1().getOprGkey());
			_cp.persistConfigSetting(ContextHelper.getThreadUserContext(), RoadConfig.AUTO_CANCEL_TRUCK_VISIT, false, ArgoScope.OPERATOR, getOpr1().getOprGkey());
		} catch (Exception e) {
			// Any failure while persisting turns into a JUnit failure whose message is the full
			// stack trace.
			fail(ExceptionUtils.getStackTrace(e));
		}
		endHibernate();
	}

	/**
	 * Checks the general gate configuration through basicConfigurationValidation, then the first
	 * stage only. The stage list must therefore start with Depot_In.
	 */
	public void testConfiguration() {
		try {
			// basic settings
			boolean autoStage = false;
			// Expected flag values for the first stage, passed to validateStage in its argument
			// order.
			boolean openBarrierOnTrouble = false;
			boolean allowAnyStage = false;
			boolean checkIfAllDone = false;
			boolean appointmentStage = false;
			boolean detectMoveCompletion = false;

			// subclass settings
			String legIn = "in";

			// general configuration
			basicConfigurationValidation();
			// first stage
			List<CachedGateStage> stages = _config.getAllStages();
			// Index 0 is the first stage the loaded configuration returns; an empty stage list
			// fails here with IndexOutOfBoundsException, which the catch reports as a failure.
			CachedGateStage	depotIn = stages.get(0);
			// The remaining arguments are the expected values in validateStage's order: stage id,
			// auto stage off, "in", 1L, no pickup assignment, the flags above, and an empty
			// string.
			validateStage(depotIn, DEPOT_IN, autoStage, "in", 1L, PickupAssignmentEnum.NONE , openBarrierOnTrouble, allowAnyStage, "", checkIfAllDone, appointmentStage, detectMoveCompletion);
		} catch (Exception e) {
			// Both assertion failures and unexpected exceptions end up here and are reported with
			// their stack trace.
			fail(ExceptionUtils.getStackTrace(e));
		}

	}

	/**
	 * Container transaction through "Depot_In" and "Depot_Out", then a chassis transaction at "Dep_Chs_Out".
	 * The container transaction and the truck visit stay OK throughout.
	 * @throws com.talbero.framework.util.BizViolation
	 */
	public void testCheckNextStageIdForTransactions() throws BizViolation {
		// Key 901 separates this test's units, transactions and truck visit from those of other
		// tests.
		final Long testKey = 901L;
		// The container id is derived from the key and sequence 1 by the base helper getCtrId.
		final String ctrId = getCtrId(testKey, 1);
		// Chassis ids for key 901 are "MHRC901.1" and "MHRC901.2".
		final String chsId1 = CHS_PREFIX + testKey + ".1";
		final String chsId2 = CHS_PREFIX + testKey + ".2";
		
		try {
			
			// Cleanup runs in separate sessions, so the transaction cleanup for key 901 is
			// committed before the truck visit cleanup starts.
			sessionForYard1111().invoke(
					new CarinaPersistenceCallback() {
						@Override
						protected void doInTransaction() {
							// Clears both container transactions and chassis transactions for the
							// key; chassis ones are matched by chassis number in
							// findChassisTransactionsForTestKey.
							clearExistingTransactions(testKey);
							clearExistingChassisTransactions(testKey);
						}
					});
			
			sessionForYard1111().invoke(
					new CarinaPersistenceCallback() {
						@Override
						protected void doInTransaction() {
							clearExistingTruckVisit(testKey);
						}
					});
			
			
			// setup
			sessionForYard1111().invoke(
					new CarinaPersistenceCallback() {
						@Override
						protected void doInTransaction() {
							// The trucking company "BOB-901" and the driver are found or created,
							// so reruns reuse the rows they find.
							TruckingCompany trkc = TruckingCompany.findOrCreateTruckingCompany("BOB-" + testKey);
							TruckDriver.findOrCreate("DR9011", "901", "901", null, null, null);
							// cleanup unit and chassis
							Unit unit = findActiveUnit(ctrId);
							if (unit != null) {
								unit.purge();
							}
							Unit chsUnit1 = findActiveChassisUnit(chsId1);
							if (chsUnit1 != null) {
								chsUnit1.purge();
							}
							Unit chsUnit2 = findActiveChassisUnit(chsId2);
							if (chsUnit2 != null) {
								chsUnit2.purge();
							}
							

						}
						
					});
			// Setup transaction: equipment types, the container yard unit, two chassis units and
			// an equipment delivery order for the key.
			CarinaPersistenceCallback cb = new CarinaPersistenceCallback() {
				protected void doInTransaction() {
					// Declared final because the delivery order item at the end of this callback
					// uses it.
					final EquipType type2200 = EquipType.findOrCreateEquipType("2200");
					EquipType typeCh40 = EquipType.findOrCreateEquipType("CH40");
					// The CH40 type gets the chassis equipment class; the chassis created after
					// this use CH40.
					typeCh40.setFieldValue(ArgoRefField.EQTYP_CLASS, EquipClassEnum.CHASSIS);
					
					try {
						Container ctr = findOrCreateTestContainer(ctrId, "2200");
						LineOperator mol = LineOperator.findOrCreateLineOperator("MOL");
						// The container is registered as an empty storage unit in the yard for
						// this key.
						createYardUnit("testCheckNextStageIdForTransactions", testKey, ctrId, "2200", UnitCategoryEnum.STORAGE, FreightKindEnum.MTY);
						UnitManager um = (UnitManager)Roastery.getBean("unitManager");
						Chassis chs1 = findOrCreateTestChs(chsId1);
						// Sets the line operator on the chassis with the TESTING data source.
						EquipmentState.upgradeEqOperator(chs1, mol, DataSourceEnum.TESTING);
						Chassis chs2 = findOrCreateTestChs(chsId2);
						EquipmentState.upgradeEqOperator(chs1, mol, DataSourceEnum.TESTING);	
						// Creates a unit and facility visit in the thread's facility for the
						// chassis, passing the test key text; the unit is taken from the returned
						// visit.
						UnitFacilityVisit ufv = um.createYardBornUnit(ContextHelper.getThreadFacility(), chs1, testKey.toString(), null);
						Unit chsUnit1 = ufv.getUfvUnit();
						// Category and freight kind match the container unit: storage and empty.
						chsUnit1.updateCategory(UnitCategoryEnum.STORAGE);
						chsUnit1.updateFreightKind(FreightKindEnum.MTY);	
						// Second chassis unit, built the same way as the first.
						UnitFacilityVisit ufv2 = um.createYardBornUnit(ContextHelper.getThreadFacility(), chs2, testKey.toString(), null);
						Unit chsUnit2 = ufv2.getUfvUnit();
						chsUnit2.updateCategory(UnitCategoryEnum.STORAGE);
						chsUnit2.updateFreightKind(FreightKindEnum.MTY);
						
					} catch (BizViolation bve) {
						throw BizFailure.wrap(bve);
					}
					
					// Delivery order for the key with a single item for type 2200; the second
					// argument is 1L * 1000L, which is 1000.
					EquipmentDeliveryOrder edo = createEquipmentDeliveryOrder(testKey, LineOperator.findOrCreateLineOperator("MOL"));
					EquipmentOrderItem.findOrCreateOrderItem(edo, 1L * 1000L, type2200);
				}
			};
			
			// Setup runs in a PersistenceTemplate with the test user context rather than in the
			// yard session used for cleanup.
			PersistenceTemplate pt = new PersistenceTemplate(getUserContext());
			pt.invoke(cb);
			
			// create-truck-visit
			String createTruckVisit = getMessageXml(testKey, "create-truck-visit");
			Element eResponse = invokeBasicWSOk(getUserContext(), _scopeIds, createTruckVisit);
			assertEquals("gate-response", eResponse.getName());
			Element eCreateTruckVisitResponse = eResponse.getChild("create-truck-visit-response");
			assertNotNull("<create-truck-visit-response>", eCreateTruckVisitResponse);
			Element eTruckVisit = getTruckVisitElement(eCreateTruckVisitResponse);
			Long tvGkey = Long.valueOf(eTruckVisit.getAttributeValue("tv-key"));
			assertNotNull("tv-key is missing", tvGkey);
			
			// submit-transaction@Depot_In (Container)
			Long tranGkey = submitTransaction(getMessageXml(testKey, "submit-transaction@" + DEPOT_IN));
			// A fresh session is opened after each web service call, so the loaded transaction and
			// visit reflect what the call committed.
			startHibernateWithUser(getUserContext());
			TruckTransaction tran = (TruckTransaction) Roastery.getHibernateApi().load(TruckTransaction.class, tranGkey);
			assertEquals("Transaction status not OK", TranStatusEnum.OK, tran.getTranStatus());
			TruckVisitDetails tvdtls = tran.getTranTruckVisit();
			assertEquals("Truck visit Status is not OK", TruckVisitStatusEnum.OK, tvdtls.getTvdtlsStatus());
			endHibernate();
			
			// stage-done@Depot_In
			stageDoneOK(getMessageXml(testKey, "stage-done@" + DEPOT_IN));
			
			startHibernateWithUser(getUserContext());
			TruckTransaction tran1 = (TruckTransaction) Roastery.getHibernateApi().load(TruckTransaction.class, tranGkey);
			assertEquals("Transaction status not OK", TranStatusEnum.OK, tran1.getTranStatus());
			TruckVisitDetails tvdtls1 = tran1.getTranTruckVisit();
			assertEquals("Truck visit Status is not OK", TruckVisitStatusEnum.OK, tvdtls1.getTvdtlsStatus());
			endHibernate();
			
			// submit-transaction@Depot_Out
			submitTransaction(getMessageXml(testKey, "submit-transaction@" + DEPOT_OUT), tranGkey);
			// stage-done@Depot_Out
			stageDoneOK(getMessageXml(testKey, "stage-done@" + DEPOT_OUT));
			
			startHibernateWithUser(getUserContext());
			TruckTransaction tran2 = (TruckTransaction) Roastery.getHibernateApi().load(TruckTransaction.class, tranGkey);
			assertEquals("Transaction status not OK", TranStatusEnum.OK, tran2.getTranStatus());
			TruckVisitDetails tvdtls2 = tran2.getTranTruckVisit();
			assertEquals("Truck visit Status is not OK", TruckVisitStatusEnum.OK, tvdtls2.getTvdtlsStatus());
			endHibernate();
			
			// The chassis transaction is submitted through the three-argument overload, and its
			// gkey is read from the response by getTranGkey. It must be COMPLETE straight after
			// submission, while the truck visit is still OK.
			Long tranGkeyChs = getTranGkey(submitTransaction(getMessageXml(testKey, "submit-transaction@" + DEP_CHS_OUT), null, true));
			startHibernateWithUser(getUserContext());
			TruckTransaction chsTran =  (TruckTransaction) Roastery.getHibernateApi().load(TruckTransaction.class, tranGkeyChs);
			assertEquals("Transaction status not Complete", TranStatusEnum.COMPLETE, chsTran.getTranStatus());
			TruckVisitDetails tvdtls3 = chsTran.getTranTruckVisit();
			assertEquals("Truck visit Status is not OK", TruckVisitStatusEnum.OK, tvdtls3.getTvdtlsStatus());
			endHibernate();
			
			// stage-done@Dep_Chs_Out
			stageDoneOK(getMessageXml(testKey, "stage-done@" + DEP_CHS_OUT));
			// After Dep_Chs_Out is done, the container transaction (tranGkey, not the chassis
			// transaction) is reloaded and must still be OK with the visit OK. Compare the next
			// test, where the same step completes the visit.
			startHibernateWithUser(getUserContext());
			TruckTransaction tran3 = (TruckTransaction) Roastery.getHibernateApi().load(TruckTransaction.class, tranGkey);
			assertEquals("Transaction status not OK", TranStatusEnum.OK, tran3.getTranStatus());
			TruckVisitDetails tvdtls4 = tran3.getTranTruckVisit();
			assertEquals("Truck visit Status is not OK", TruckVisitStatusEnum.OK, tvdtls4.getTvdtlsStatus());			
			endHibernate();
			
			
		} finally {
			// cleanup
			startHibernateAtYard1111();
			// Runs even when an assertion fails; only transactions are cleared here, and truck
			// visits and units are removed by the cleanup at the start of the next run.
			clearExistingTransactions(testKey);
			endHibernate();
		}
	}
	
	/**
	 * A single chassis transaction at "Dep_Chs_Out"; finishing that stage completes the truck visit.
	 * @throws com.talbero.framework.util.BizViolation
	 */
	public void testCheckNextStageIdForDeliverChassisTran() throws BizViolation {
		// Key 902 is used for a truck visit that carries only one chassis transaction.
		final Long testKey = 902L;
		// Chassis id "MHRC902.1".
		final String chsId1 = CHS_PREFIX + testKey + ".1";
		
			// setup
			sessionForYard1111().invoke(
					new CarinaPersistenceCallback() {
						@Override
						protected void doInTransaction() {
							
							// Company, driver and chassis transaction cleanup share one
							// transaction. This test has no finally block, so chassis transactions
							// left by a failed run are cleared by clearExistingChassisTransactions
							// at the start of the next run.
							TruckingCompany trkc = TruckingCompany.findOrCreateTruckingCompany("BOB-" + testKey);
							TruckDriver.findOrCreate("DR9021", "902", "902", null, null, null);	
							clearExistingChassisTransactions(testKey);
							// cleanup chassis
							Unit chsUnit1 = findActiveChassisUnit(chsId1);
							if (chsUnit1 != null) {
								chsUnit1.purge();
							}
							

						}
						
					});
			sessionForYard1111().invoke(
					new CarinaPersistenceCallback() {
						@Override
						protected void doInTransaction() {
							// Truck visit cleanup is committed on its own, after the chassis
							// transaction cleanup.
							clearExistingTruckVisit(testKey);
						}
					});
			// Only a chassis unit is created; there is no container, line agreement or delivery
			// order in this scenario.
			CarinaPersistenceCallback cb = new CarinaPersistenceCallback() {
				protected void doInTransaction() {
					EquipType typeCh40 = EquipType.findOrCreateEquipType("CH40");
					typeCh40.setFieldValue(ArgoRefField.EQTYP_CLASS, EquipClassEnum.CHASSIS);
					
					try {
						LineOperator mol = LineOperator.findOrCreateLineOperator("MOL");
						UnitManager um = (UnitManager)Roastery.getBean("unitManager");	
						Chassis chs1 = findOrCreateTestChs(chsId1);
						UnitFacilityVisit ufv = um.createYardBornUnit(ContextHelper.getThreadFacility(), chs1, testKey.toString(), null);
						Unit chsUnit1 = ufv.getUfvUnit();
						chsUnit1.updateCategory(UnitCategoryEnum.STORAGE);
						chsUnit1.updateFreightKind(FreightKindEnum.MTY);	
						
					} catch (BizViolation bve) {
						throw BizFailure.wrap(bve);
					}
					
				}
			};
			PersistenceTemplate pt = new PersistenceTemplate(getUserContext());
			pt.invoke(cb);
			
			// create-truck-visit
			String createTruckVisit = getMessageXml(testKey, "create-truck-visit");
			Element eResponse = invokeBasicWSOk(getUserContext(), _scopeIds, createTruckVisit);
			assertEquals("gate-response", eResponse.getName());
			Element eCreateTruckVisitResponse = eResponse.getChild("create-truck-visit-response");
			assertNotNull("<create-truck-visit-response>", eCreateTruckVisitResponse);
			Element eTruckVisit = getTruckVisitElement(eCreateTruckVisitResponse);
			Long tvGkey = Long.valueOf(eTruckVisit.getAttributeValue("tv-key"));
			assertNotNull("tv-key is missing", tvGkey);
			
			
			// The chassis transaction must be COMPLETE straight after submission while the visit
			// is still OK.
			Long tranGkeyChs = getTranGkey(submitTransaction(getMessageXml(testKey, "submit-transaction@" + DEP_CHS_OUT), null, true));
			startHibernateWithUser(getUserContext());
			TruckTransaction chsTran =  (TruckTransaction) Roastery.getHibernateApi().load(TruckTransaction.class, tranGkeyChs);
			assertEquals("Transaction status not Complete", TranStatusEnum.COMPLETE, chsTran.getTranStatus());
			TruckVisitDetails tvdtls = chsTran.getTranTruckVisit();
			assertEquals("Truck visit Status is not OK", TruckVisitStatusEnum.OK, tvdtls.getTvdtlsStatus());	
			endHibernate();
			
			// stage-done@Dep_Chs_Out
			stageDoneOK(getMessageXml(testKey, "stage-done@" + DEP_CHS_OUT), true);
			
			startHibernateWithUser(getUserContext());
			TruckTransaction chsTran1 =  (TruckTransaction) Roastery.getHibernateApi().load(TruckTransaction.class, tranGkeyChs);
			assertEquals("Transaction status not Complete", TranStatusEnum.COMPLETE, chsTran1.getTranStatus());
			TruckVisitDetails tvdtls1 = chsTran1.getTranTruckVisit();
			// With its only transaction complete, the visit is COMPLETE and has no next stage id.
			assertEquals("Truck visit Status is not Complete", TruckVisitStatusEnum.COMPLETE, tvdtls1.getTvdtlsStatus());	
			assertNull("Truck Visit's next stage is not null", tvdtls1.getTvdtlsNextStageId());
			endHibernate();
			
		
	}
	
	/**
	 * Create a truck visit with two transactions submitted at the inlanes.
	 * We then finish the stage and check the next stage ID for 
	 * the truck visit. Results should be I/B Inspection.
	 */
	public void testEarliestNextStageIdForTruckVisit() throws BizViolation {
		// Key 903: one delivery container (sequence 1) and one receival container (sequence 2) on
		// the same truck visit.
		final Long testKey = 903L;
		final String delCtr = getCtrId(testKey, 1);
		final String rcvCtr = getCtrId(testKey, 2);
		
		
		try {
			sessionForYard1111().invoke(
					new CarinaPersistenceCallback() {
						@Override
						protected void doInTransaction() {
							clearExistingTransactions(testKey);				
						}
					});
			sessionForYard1111().invoke(
					new CarinaPersistenceCallback() {
						@Override
						protected void doInTransaction() {
							clearExistingTruckVisit(testKey);
						}
					});
			// cleanup units
			sessionForYard1111().invoke(
					new CarinaPersistenceCallback() {
						@Override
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
			// setup
			CarinaPersistenceCallback cb = new CarinaPersistenceCallback() {
				protected void doInTransaction() {
					final EquipType type2200 = EquipType.findOrCreateEquipType("2200");
					// The ACC type is looked up and created only if missing, because creating it
					// needs the ACCESSORY class.
					EquipType accType = EquipType.findEquipType("ACC");
					if (accType == null) {
						accType = EquipType.createEquipType("ACC", EquipClassEnum.ACCESSORY);
					}	
					try {
						LineOperator mol = LineOperator.findOrCreateLineOperator("MOL");
						Container delCtrObj = findOrCreateTestContainer(delCtr, "2200");
						Container recCtr = findOrCreateTestContainer(rcvCtr, "2200");
						// Only the receival container gets its line operator set here.
						EquipmentState.upgradeEqOperator(recCtr, mol, DataSourceEnum.TESTING);
						TruckingCompany trkc = TruckingCompany.findOrCreateTruckingCompany("BOB-" + testKey);
						// The trucking company gets a line agreement with the line operator,
						// passing false.
						trkc.addLineAgreement(mol,false);
						TruckDriver.findOrCreate("DR9031", "903", "903", null, null, null);
						// Only the delivery container becomes a yard unit; the receival container
						// exists as equipment only, with no unit.
						createYardUnit("testEarliestNextStageIdForTruckVisit", testKey, delCtr, "2200", UnitCategoryEnum.STORAGE, FreightKindEnum.MTY);
						
					} catch (BizViolation bve) {
						throw BizFailure.wrap(bve);
					}
					
					// The delivery order item for type 2200 is given 1L * 1000L, which is 1000, as
					// in the other tests.
					EquipmentDeliveryOrder edo = createEquipmentDeliveryOrder(testKey, LineOperator.findOrCreateLineOperator("MOL"));
					EquipmentOrderItem.findOrCreateOrderItem(edo, 1L * 1000L, type2200);
					
					

				}
				
			};

			
			PersistenceTemplate pt = new PersistenceTemplate(getUserContext());
			pt.invoke(cb);
			
			// create-truck-visit
			String createTruckVisit = getMessageXml(testKey, "create-truck-visit");
			Element eResponse = invokeBasicWSOk(getUserContext(), _scopeIds, createTruckVisit);
			assertEquals("gate-response", eResponse.getName());
			Element eCreateTruckVisitResponse = eResponse.getChild("create-truck-visit-response");
			assertNotNull("<create-truck-visit-response>", eCreateTruckVisitResponse);
			Element eTruckVisit = getTruckVisitElement(eCreateTruckVisitResponse);
			Long tvGkey = Long.valueOf(eTruckVisit.getAttributeValue("tv-key"));
			assertNotNull("tv-key is missing", tvGkey);
			
			// Submit both transactions to the inlanes.
			submitMultipleTransactions(getMessageXml(testKey, "submit-transaction@" + INLANES), false);
			
			// stage-done@Inlanes
			stageDoneOK(getMessageXml(testKey, "stage-done@" + INLANES));
			
			startHibernateWithUser(getUserContext());
						
			// The visit is loaded by the tv-key returned from create-truck-visit.
			TruckVisitDetails tvdtls = (TruckVisitDetails) Roastery.getHibernateApi().load(TruckVisitDetails.class, tvGkey);
			assertEquals("Truck visit Status is not OK", TruckVisitStatusEnum.OK, tvdtls.getTvdtlsStatus());
			
			// After Inlanes is done the visit must point at IB_Insp, even though both transactions
			// were submitted together.
			assertEquals("Truck visit next stage id is not IB_INSP", IB_INSP, tvdtls.getTvdtlsNextStageId());
			
			endHibernate();
		} finally {
			// cleanup
			startHibernateAtYard1111();
			// Only transactions are removed here; units and the truck visit are purged by the next
			// run's setup.
			clearExistingTransactions(testKey);
			endHibernate();
		}
	}
	
	/**
	 * A transaction put in trouble at "Depot_Out" records chassis damages
	 * @throws com.talbero.framework.util.BizViolation
	 */
	public void testChassisDamagesinTroubleTran() throws BizViolation {
		// Key 904: a container delivery on a chassis, where the Depot_Out submission puts the
		// transaction into trouble.
		final Long testKey = 904L;
		final String delCtr = getCtrId(testKey, 1);
		// getChsPrefix() returns CHS_PREFIX in this class, so the id is "MHRC904.1".
		final String delChs = getChsPrefix() + testKey + ".1";
		
		
		try {
			sessionForYard1111().invoke(
					new CarinaPersistenceCallback() {
						@Override
						protected void doInTransaction() {
							clearExistingTransactions(testKey);				
						}
					});
			sessionForYard1111().invoke(
					new CarinaPersistenceCallback() {
						@Override
						protected void doInTransaction() {
							clearExistingTruckVisit(testKey);
						}
					});
			 // cleanup unit and chassis			
			sessionForYard1111().invoke(
					new CarinaPersistenceCallback() {
						@Override
						protected void doInTransaction() {
							Unit unit = findActiveUnit(delCtr);
							if (unit != null) {
								unit.purge();
							}
							Unit chsUnit = findActiveChassisUnit(delChs);
							if (chsUnit != null) {
								chsUnit.purge();
							}

						}
						
					});
			CarinaPersistenceCallback cb = new CarinaPersistenceCallback() {
				protected void doInTransaction() {
					final EquipType type2200 = EquipType.findOrCreateEquipType("2200");			
					try {
						LineOperator mol = LineOperator.findOrCreateLineOperator("MOL");
						Container delCtrObj = findOrCreateTestContainer(delCtr,"2200");
						Chassis chs = findOrCreateTestChs(delChs);
						// Sets the line operator on the chassis with the TESTING data source
						// before a yard-born unit is made from it.
						EquipmentState.upgradeEqOperator(chs, mol, DataSourceEnum.TESTING);
						TruckingCompany trkc = TruckingCompany.findOrCreateTruckingCompany("BOB-" + testKey);
						trkc.addLineAgreement(mol,false);
						TruckDriver.findOrCreate("DR904", "904", "904", null, null, null);
						// The container becomes an empty storage yard unit for key 904.
						createYardUnit("testChassisDamagesinTroubleTran", testKey, delCtr, "2200", UnitCategoryEnum.STORAGE, FreightKindEnum.MTY);
						UnitManager um = (UnitManager)Roastery.getBean("unitManager");
						// Yard-born chassis unit in the thread facility, set to storage and empty
						// below.
						UnitFacilityVisit ufv = um.createYardBornUnit(ContextHelper.getThreadFacility(), chs, testKey.toString(), null);
						Unit chsUnit1 = ufv.getUfvUnit();
						chsUnit1.updateCategory(UnitCategoryEnum.STORAGE);
						chsUnit1.updateFreightKind(FreightKindEnum.MTY);
						// Damage type WLN and component CKP, both for the chassis class, exist
						// before the Depot_Out message is submitted.
						EquipDamageType dmgType = EquipDamageType.findOrCreateEquipDamageType("WLN", "Test Damage", EquipClassEnum.CHASSIS);
						EqComponent eqComp = EqComponent.findOrCreateEqComponent("CKP", "Test Comp", EquipClassEnum.CHASSIS);
					} catch (BizViolation bve) {
						throw BizFailure.wrap(bve);
					}
					
					EquipmentDeliveryOrder edo = createEquipmentDeliveryOrder(testKey, LineOperator.findOrCreateLineOperator("MOL"));
					EquipmentOrderItem.findOrCreateOrderItem(edo, 1L * 1000L, type2200);
					
					

				}
				
			};

			
			PersistenceTemplate pt = new PersistenceTemplate(getUserContext());
			pt.invoke(cb);			
			
			// create-truck-visit
			String createTruckVisit = getMessageXml(testKey, "create-truck-visit");
			Element eResponse = invokeBasicWSOk(getUserContext(), _scopeIds, createTruckVisit);
			assertEquals("gate-response", eResponse.getName());
			Element eCreateTruckVisitResponse = eResponse.getChild("create-truck-visit-response");
			assertNotNull("<create-truck-visit-response>", eCreateTruckVisitResponse);
			Element eTruckVisit = getTruckVisitElement(eCreateTruckVisitResponse);
			Long tvGkey = Long.valueOf(eTruckVisit.getAttributeValue("tv-key"));
			assertNotNull("tv-key is missing", tvGkey);
			
			// submit-transaction@Depot_In (Container)
			Long tranGkey = submitTransaction(getMessageXml(testKey, "submit-transaction@" + DEPOT_IN));
			stageDoneOK(getMessageXml(testKey, "stage-done@" + DEPOT_IN));
			
			startHibernateWithUser(getUserContext());	
			TruckVisitDetails tvdtls = (TruckVisitDetails) Roastery.getHibernateApi().load(TruckVisitDetails.class, tvGkey);
			// The visit is still OK after Depot_In, before any trouble is raised.
			assertEquals("Truck visit Status is not OK", TruckVisitStatusEnum.OK, tvdtls.getTvdtlsStatus());	
			endHibernate();		
			
			
			// Submits the same transaction at Depot_Out through the trouble variant of the helper.
			submitTransactionWithTrouble(getMessageXml(testKey, "submit-transaction@" + DEPOT_OUT), tranGkey);
		
			startHibernateWithUser(getUserContext());
			TruckTransaction	tran = (TruckTransaction) Roastery.getHibernateApi().load(TruckTransaction.class, tranGkey);
			// The transaction must be in TROUBLE, and chassis damage must be recorded on the
			// transaction itself.
			assertEquals("Transaction status not Trouble", TranStatusEnum.TROUBLE, tran.getTranStatus());
			
			assertNotNull("TranChsDmg is null", tran.getTranChsDmg());
			
			endHibernate();
			
		} finally {
			// cleanup
			startHibernateAtYard1111();
			clearExistingTransactions(testKey);
			endHibernate();
		}
	}
	
	/**
	 * A chassis already damaged
	 * @throws BizViolation
	 */
	public void testChassisUnitDamages() throws BizViolation {
		// Key 905: same flow as key 904, but the chassis unit already carries a damage record
		// before the truck arrives.
		final Long testKey = 905L;
		final String delCtr = getCtrId(testKey, 1);
		final String delChs = getChsPrefix() + testKey + ".1";
		
		
		try {
			sessionForYard1111().invoke(
					new CarinaPersistenceCallback() {
						@Override
						protected void doInTransaction() {
							clearExistingTransactions(testKey);				
						}
					});
			sessionForYard1111().invoke(
					new CarinaPersistenceCallback() {
						@Override
						protected void doInTransaction() {
							clearExistingTruckVisit(testKey);
						}
					});
			 // cleanup unit and chassis			
			sessionForYard1111().invoke(
					new CarinaPersistenceCallback() {
						@Override
						protected void doInTransaction() {
							Unit unit = findActiveUnit(delCtr);
							if (unit != null) {
								unit.purge();
							}
							Unit chsUnit = findActiveChassisUnit(delChs);
							if (chsUnit != null) {
								chsUnit.purge();
							}

						}
						
					});
			CarinaPersistenceCallback cb = new CarinaPersistenceCallback() {
				protected void doInTransaction() {
					final EquipType type2200 = EquipType.findOrCreateEquipType("2200");			
					try {
						LineOperator mol = LineOperator.findOrCreateLineOperator("MOL");
						Container delCtrObj = findOrCreateTestContainer(delCtr,"2200");
						Chassis chs = findOrCreateTestChs(delChs);
						EquipmentState.upgradeEqOperator(chs, mol, DataSourceEnum.TESTING);
						TruckingCompany trkc = TruckingCompany.findOrCreateTruckingCompany("BOB-" + testKey);
						trkc.addLineAgreement(mol,false);
						TruckDriver.findOrCreate("DR905", "905", "905", null, null, null);
						// Creates the container yard unit for key 905; the first argument is the
						// same text as in the key 904 test.
						createYardUnit("testChassisDamagesinTroubleTran", testKey, delCtr, "2200", UnitCategoryEnum.STORAGE, FreightKindEnum.MTY);
						UnitManager um = (UnitManager)Roastery.getBean("unitManager");
						UnitFacilityVisit ufv = um.createYardBornUnit(ContextHelper.getThreadFacility(), chs, testKey.toString(), null);
						Unit chsUnit1 = ufv.getUfvUnit();
						chsUnit1.updateCategory(UnitCategoryEnum.STORAGE);
						chsUnit1.updateFreightKind(FreightKindEnum.MTY);
						EquipDamageType dmgType = EquipDamageType.findOrCreateEquipDamageType("WLN", "Test Damage", EquipClassEnum.CHASSIS);
						EqComponent eqComp = EqComponent.findOrCreateEqComponent("CKP", "Test Comp", EquipClassEnum.CHASSIS);
						// Adds a MAJOR damage item of type WLN on component CKP to the chassis
						// unit's primary equipment.
						chsUnit1.addDamageItem(chsUnit1.getPrimaryEq(), dmgType, eqComp, EqDamageSeverityEnum.MAJOR, null, null);
					} catch (BizViolation bve) {
						throw BizFailure.wrap(bve);
					}
					
					EquipmentDeliveryOrder edo = createEquipmentDeliveryOrder(testKey, LineOperator.findOrCreateLineOperator("MOL"));
					EquipmentOrderItem.findOrCreateOrderItem(edo, 1L * 1000L, type2200);
					
					

				}
				
			};

			
			PersistenceTemplate pt = new PersistenceTemplate(getUserContext());
			pt.invoke(cb);
			
			// Reads the chassis unit in a new yard session to confirm the damage item was
			// committed before any gate message is sent.
			startHibernateAtYard1111();
			final Unit chsUnit = findActiveChassisUnit(delChs);
			assertNotNull(chsUnit);
			assertTrue(chsUnit.isDamaged(chsUnit.getPrimaryEq()));
			endHibernate();
			
			// create-truck-visit
			String createTruckVisit = getMessageXml(testKey, "create-truck-visit");
			Element eResponse = invokeBasicWSOk(getUserContext(), _scopeIds, createTruckVisit);
			assertEquals("gate-response", eResponse.getName());
			Element eCreateTruckVisitResponse = eResponse.getChild("create-truck-visit-response");
			assertNotNull("<create-truck-visit-response>", eCreateTruckVisitResponse);
			Element eTruckVisit = getTruckVisitElement(eCreateTruckVisitResponse);
			Long tvGkey = Long.valueOf(eTruckVisit.getAttributeValue("tv-key"));
			assertNotNull("tv-key is missing", tvGkey);
			
			// submit-transaction@Depot_In (Container)
			Long tranGkey = submitTransaction(getMessageXml(testKey, "submit-transaction@" + DEPOT_IN));
			stageDoneOK(getMessageXml(testKey, "stage-done@" + DEPOT_IN));
			
			startHibernateWithUser(getUserContext());	
			TruckVisitDetails tvdtls = (TruckVisitDetails) Roastery.getHibernateApi().load(TruckVisitDetails.class, tvGkey);
			assertEquals("Truck visit Status is not OK", TruckVisitStatusEnum.OK, tvdtls.getTvdtlsStatus());	
			endHibernate();		
			
			
			// Submits the same transaction at Depot_Out through the trouble variant.
			submitTransactionWithTrouble(getMessageXml(testKey, "submit-transaction@" + DEPOT_OUT), tranGkey);
		
			startHibernateWithUser(getUserContext());
			TruckTransaction	tran = (TruckTransaction) Roastery.getHibernateApi().load(TruckTransaction.class, tranGkey);
			// Only the TROUBLE status is checked here; unlike key 904, chassis damage on the
			// transaction is not asserted.
			assertEquals("Transaction status not Trouble", TranStatusEnum.TROUBLE, tran.getTranStatus());
			
			endHibernate();
			
		} finally {
			// cleanup
			startHibernateAtYard1111();
			clearExistingTransactions(testKey);
			endHibernate();
		}
	}
	
	/**
	 * Create an import unit with a vessel visit of another facility and check
	 * that the declared and intended ufv's outbound carrier are changed
	 * to generic truck correctly.
	 * @throws com.talbero.framework.util.BizViolation
     */
	public void testDrayInUnitOutboundCarrier() throws BizViolation {
		// Key 906: an import unit whose inbound vessel visit belongs to another facility.
		final Long testKey = 906L;
		final String ctrId = getCtrId(testKey, 1);
		// The text "906" is used as the id of the routing point, facility, line operator, driver
		// and vessel service.
		final String testId = String.valueOf(testKey);
		try {			
			//cleanup
			sessionForYard1111().invoke(new CarinaPersistenceCallback() { @Override protected void doInTransaction() {
				clearExistingTransactions(testKey);}});
			sessionForYard1111().invoke(new CarinaPersistenceCallback() { @Override protected void doInTransaction() {
				clearExistingTruckVisit(testKey);}});
			// Removes every unit for the container id through the base helper, not just the active
			// one.
			sessionForYard1111().invoke(new CarinaPersistenceCallback() { @Override protected void doInTransaction() {
				BaseRoadTestCase.clearAllUnits(ctrId);}});

			// The routing point and facility are created at complex level. The new routing point
			// reuses the UN/LOC id of facility 111's routing point, and the facility is flagged
			// non-operational.
			startHibernateAtCpx11();
			RoutingPoint rp = RoutingPoint.findOrCreateRoutingPoint(testId, getFcy111().getFcyRoutingPoint().getPointUnlocId());
			Facility cvFacility = Facility.findOrCreateFacility(testId, testId, getCpx11(), rp);
			assertNotNull(cvFacility);
			cvFacility.setFieldValue(ArgoField.FCY_IS_NON_OPERATIONAL, Boolean.TRUE);
			endHibernate();

			startHibernateAtYard1111();
			// Line operator "906", container, trucking company with a line agreement, and driver
			// "906" tied to that company, all at yard 1111.
			final LineOperator testLine = LineOperator.findOrCreateLineOperator(testId);
			Container delCtrObj = findOrCreateTestContainer(ctrId, "2200");
			TruckingCompany trkc = TruckingCompany.findOrCreateTruckingCompany("BOB-" + testKey);
			trkc.addLineAgreement(testLine, false);
			TruckDriver.findOrCreate(testId, testId, testId, trkc, null, null);
			EquipType type2200 = EquipType.findOrCreateEquipType("2200");
			endHibernate();

			// A one-element array lets the anonymous callback pass the carrier visit gkey out,
			// because Java only lets it capture effectively final locals.
			final Long[] cvGkey = new Long[1];
			CarinaPersistenceCallback cb = new CarinaPersistenceCallback() {

				@Override
				protected void doInTransaction() {
					// A vessel visit created in the CREATED phase is marked arrived and moved to
					// WORKING; a visit in any other phase is left as it is.
					CarrierVisit cv = createVesselVisitForADifferentFacility(cvFacility.getFcyGkey(), testId);
					if (CarrierVisitPhaseEnum.CREATED.equals(cv.getCvVisitPhase())) {
						cv.arriveToFacility(new Date());
						cv.safelyUpdateVisitPhase(CarrierVisitPhaseEnum.WORKING);
					}
					cvGkey[0] = cv.getCvGkey();
				}
			};
			final PersistenceTemplate pt = new PersistenceTemplate(getUserContext());
			pt.invoke(cb);
			startHibernateAtYard1111();
			// The visit is reloaded by gkey in the new session, because the entity from the
			// callback belonged to its own session.
			CarrierVisit cv = CarrierVisit.hydrate(cvGkey[0]);
			// Field changes describe an import, full unit declared inbound on that vessel visit,
			// with its port of discharge set to the other facility's routing point.
			FieldChanges changes = new FieldChanges();
			changes.setFieldChange(InventoryBizMetafield.UNIT_INBOUND_VESSEL, cv.getCvCvd().getCvdGkey());
			changes.setFieldChange(UnitField.UNIT_DECLARED_IB_ID, cv.getCvId());
			changes.setFieldChange(UnitField.UNIT_DECLARED_IB_CV, cv.getCvGkey());
			changes.setFieldChange(UnitField.UNIT_PRIMARY_EQ_ID_FULL, ctrId);
			changes.setFieldChange(UnitField.UNIT_PRIMARY_EQTYPE_ID, type2200.getEqtypId());
			changes.setFieldChange(UnitField.UNIT_LINE_OPERATOR_ID, testId);
			changes.setFieldChange(UnitField.UNIT_CATEGORY, UnitCategoryEnum.IMPORT);
			// The goods-and-container weight is set to the tare weight of type 2200.
			changes.setFieldChange(UnitField.UNIT_GOODS_AND_CTR_WT_KG, type2200.getEqtypTareWeightKg());
			changes.setFieldChange(UnitField.UNIT_FREIGHT_KIND, FreightKindEnum.FCL);
			changes.setFieldChange(UnitField.UNIT_POL_ID, "HJH");
			changes.setFieldChange(UnitField.UNIT_POD_ID, cvFacility.getFcyRoutingPoint().getPointId());
			// postStowplan reads UNIT_DECLARED_IB_CV from these changes to choose the carrier
			// visit, so that field must be set as a Long.
			Unit unit = postStowplan(changes, new ArrayList());
			assertNotNull(unit);
			UnitFacilityVisit ufv = unit.getUnitActiveUfvNowActive();
			assertNotNull(ufv);
			// Marking the unit DRAYIN must move the declared outbound carrier, and the facility
			// visit's intended and actual outbound visits, to the complex's generic truck visit.
			unit.updateDrayStatus(DrayStatusEnum.DRAYIN);
			CarrierVisit genTruck = CarrierVisit.getGenericTruckVisit(ContextHelper.getThreadComplex());
			assertEquals("Unit outbound carrier visit should be GEN_TRUCK", genTruck, unit.getUnitRouting().getRtgDeclaredCv());
			assertEquals("Ufv intended outbound visit should be GEN_TRUCK", genTruck, ufv.getUfvIntendedObCv());
			assertEquals("Ufv actual outbound visit should be GEN_TRUCK", genTruck, ufv.getUfvActualObCv());
			endHibernate();

			// create-truck-visit
			String createTruckVisit = getMessageXml(testKey, "create-truck-visit");
			Element eResponse = invokeBasicWSOk(getUserContext(), _scopeIds, createTruckVisit);
			assertEquals("gate-response", eResponse.getName());
			Element eCreateTruckVisitResponse = eResponse.getChild("create-truck-visit-response");
			assertNotNull("<create-truck-visit-response>", eCreateTruckVisitResponse);
			Element eTruckVisit = getTruckVisitElement(eCreateTruckVisitResponse);
			Long tvGkey = Long.valueOf(eTruckVisit.getAttributeValue("tv-key"));			
			assertNotNull("tv-key is missing", tvGkey);

			// Submit the dray-in transaction to the inlanes.
			Long tranGkey = submitTransaction(getMessageXml(testKey, "submit-transaction@" + INLANES));
			// stage-done@Inlanes
			stageDoneOK(getMessageXml(testKey, "stage-done@" + INLANES));

			startHibernateWithUser(getUserContext());
			TruckVisitDetails tvdtls = (TruckVisitDetails) Roastery.getHibernateApi().load(TruckVisitDetails.class, tvGkey);
			assertEquals("Truck visit Status is not OK", TruckVisitStatusEnum.OK, tvdtls.getTvdtlsStatus());
			TruckTransaction tran = (TruckTransaction) Roastery.getHibernateApi().load(TruckTransaction.class, tranGkey);
			assertEquals("Transaction status is not OK", TranStatusEnum.OK, tran.getTranStatus());
			// The transaction's carrier visit stays the inbound vessel visit, while the unit's
			// outbound routing stays on the generic truck visit.
			assertEquals("TranCarrierVisit should be the vessel visit", cv, tran.getTranCarrierVisit());
			unit = tran.getTranUnit();
			assertNotNull(unit);
			genTruck = CarrierVisit.getGenericTruckVisit(ContextHelper.getThreadComplex());
			assertEquals("Unit Outbound visit should be GEN_TRUCK", genTruck, unit.getUnitRouting().getRtgDeclaredCv());
			assertEquals("Ufv intended outbound visit should be GEN_TRUCK", genTruck, ufv.getUfvIntendedObCv());
			assertEquals("Ufv actual outbound visit should be GEN_TRUCK", genTruck, ufv.getUfvActualObCv());
			endHibernate();

			// The message key is written as a literal; "IB_INSP" here is the text after "@", not
			// the IB_Insp stage id constant.
			submitTransaction(getMessageXml(testKey, "submit-transaction@IB_INSP"), tranGkey);

			startHibernateWithUser(getUserContext());
			tvdtls = (TruckVisitDetails) Roastery.getHibernateApi().load(TruckVisitDetails.class, tvGkey);
			// The same checks are repeated after the IB_INSP submission, with the same expected
			// values.
			assertEquals("Truck visit Status is not OK", TruckVisitStatusEnum.OK, tvdtls.getTvdtlsStatus());
			tran = (TruckTransaction) Roastery.getHibernateApi().load(TruckTransaction.class, tranGkey);
			assertEquals("Transaction status is not OK", TranStatusEnum.OK, tran.getTranStatus());
			assertEquals("TranCarrierVisit should be the vessel visit", cv, tran.getTranCarrierVisit());
			unit = tran.getTranUnit();
			assertNotNull(unit);
			genTruck = CarrierVisit.getGenericTruckVisit(ContextHelper.getThreadComplex());
			assertEquals("Unit Outbound visit should be GEN_TRUCK", genTruck, unit.getUnitRouting().getRtgDeclaredCv());
			assertEquals("Ufv intended outbound visit should be GEN_TRUCK", genTruck, ufv.getUfvIntendedObCv());
			assertEquals("Ufv actual outbound visit should be GEN_TRUCK", genTruck, ufv.getUfvActualObCv());
			endHibernate();

		} finally {
			// cleanup
			startHibernateAtYard1111();
			// Only transactions for key 906 are cleared; the created facility, routing point and
			// vessel visit are left in place.
			clearExistingTransactions(testKey);
			endHibernate();
		}
	}

	/**
	 * Create an import unit whose outbound carrier is set to a train visit and check
	 * that the declared and intended ufv's outbound carrier stay the rail carrier.
	 * @throws com.talbero.framework.util.BizViolation
     */
	public void testDrayInUnitOutboundCarrierByTrainVisit() throws BizViolation {
		// Key 907: an import unit whose outbound carrier is set to a train visit before the truck
		// arrives.
		final Long testKey = 907L;
		final String ctrId = getCtrId(testKey, 1);
		final String testId = String.valueOf(testKey);
		try {
			//cleanup
			sessionForYard1111().invoke(new CarinaPersistenceCallback() { @Override protected void doInTransaction() {
				clearExistingTransactions(testKey);}});
			sessionForYard1111().invoke(new CarinaPersistenceCallback() { @Override protected void doInTransaction() {
				clearExistingTruckVisit(testKey);}});
			sessionForYard1111().invoke(new CarinaPersistenceCallback() { @Override protected void doInTransaction() {
				BaseRoadTestCase.clearAllUnits(ctrId);}});

			startHibernateAtYard1111();
			final LineOperator testLine = LineOperator.findOrCreateLineOperator(testId);
			Container delCtrObj = findOrCreateTestContainer(ctrId, "2200");
			TruckingCompany trkc = TruckingCompany.findOrCreateTruckingCompany("BOB-" + testKey);
			trkc.addLineAgreement(testLine, false);
			TruckDriver.findOrCreate(testId, testId, testId, trkc, null, null);
			EquipType type2200 = EquipType.findOrCreateEquipType("2200");
			endHibernate();

			final Long[] cvGkey = new Long[1];
			// Two one-element arrays carry the vessel visit gkey and the train visit gkey out of
			// the callback.
			final Long[] vvGkey = new Long[1];
			CarinaPersistenceCallback cb = new CarinaPersistenceCallback() {

				@Override
				protected void doInTransaction() {
					// The vessel visit is created at the thread facility, unlike key 906, and
					// moved from CREATED to WORKING the same way.
					VesselVisitDetails vv = createVesselVisit(testKey);
					CarrierVisit vesselVisitCv = vv.getCvdCv();
					vvGkey[0] = vesselVisitCv.getCvGkey();
					if (CarrierVisitPhaseEnum.CREATED.equals(vesselVisitCv.getCvVisitPhase())) {
						vesselVisitCv.arriveToFacility(new Date());
						vesselVisitCv.safelyUpdateVisitPhase(CarrierVisitPhaseEnum.WORKING);
					}
					// Train visit "907" at the thread facility; the rail manager bean creates or
					// updates its details before the phase change.
					CarrierVisit cv = CarrierVisit.findOrCreateTrainVisit(ContextHelper.getThreadFacility(), testId);
					ArgoRailManager railManager = (ArgoRailManager)Roastery.getBean("argoRailManager");
					railManager.createOrUpdateTrainVisitDetails(ContextHelper.getThreadFacility(), cv, new Date());
					if (CarrierVisitPhaseEnum.CREATED.equals(cv.getCvVisitPhase())) {
						cv.arriveToFacility(new Date());
						cv.safelyUpdateVisitPhase(CarrierVisitPhaseEnum.WORKING);
					}
					cvGkey[0] = cv.getCvGkey();
				}
			};
			final PersistenceTemplate pt = new PersistenceTemplate(getUserContext());
			pt.invoke(cb);
			startHibernateAtYard1111();
			// Both visits are reloaded by gkey in the new yard session.
			CarrierVisit ibCv = CarrierVisit.hydrate(vvGkey[0]);
			CarrierVisit obCv = CarrierVisit.hydrate(cvGkey[0]);
			FieldChanges changes = new FieldChanges();
			changes.setFieldChange(InventoryBizMetafield.UNIT_INBOUND_VESSEL, ibCv.getCvCvd().getCvdGkey());
			changes.setFieldChange(UnitField.UNIT_DECLARED_IB_ID, ibCv.getCvId());
			changes.setFieldChange(UnitField.UNIT_DECLARED_IB_CV, ibCv.getCvGkey());
			changes.setFieldChange(UnitField.UNIT_PRIMARY_EQ_ID_FULL, ctrId);
			changes.setFieldChange(UnitField.UNIT_PRIMARY_EQTYPE_ID, type2200.getEqtypId());
			changes.setFieldChange(UnitField.UNIT_LINE_OPERATOR_ID, testId);
			changes.setFieldChange(UnitField.UNIT_CATEGORY, UnitCategoryEnum.IMPORT);
			changes.setFieldChange(UnitField.UNIT_GOODS_AND_CTR_WT_KG, type2200.getEqtypTareWeightKg());
			changes.setFieldChange(UnitField.UNIT_FREIGHT_KIND, FreightKindEnum.FCL);
			changes.setFieldChange(UnitField.UNIT_POL_ID, "HJH");
			// The port of discharge is the thread facility's own routing point here.
			changes.setFieldChange(UnitField.UNIT_POD_ID, ContextHelper.getThreadFacility().getFcyRoutingPoint().getPointId());
			Unit unit = postStowplan(changes, new ArrayList());
			assertNotNull(unit);
			UnitFacilityVisit ufv = unit.getUnitActiveUfvNowActive();
			assertNotNull(ufv);
			// DRAYIN is set first, then updateObCv points the facility visit at the train visit.
			// All three outbound values must then be the train visit, not the generic truck.
			unit.updateDrayStatus(DrayStatusEnum.DRAYIN);
			ufv.updateObCv(obCv);
			assertEquals("Unit outbound carrier visit should be the rail visit", obCv, unit.getUnitRouting().getRtgDeclaredCv());
			assertEquals("Ufv intended outbound visit should be rail visit", obCv, ufv.getUfvIntendedObCv());
			assertEquals("Ufv actual outbound visit should be rail visit", obCv, ufv.getUfvActualObCv());
			endHibernate();

			// create-truck-visit
			String createTruckVisit = getMessageXml(testKey, "create-truck-visit");
			Element eResponse = invokeBasicWSOk(getUserContext(), _scopeIds, createTruckVisit);
			assertEquals("gate-response", eResponse.getName());
			Element eCreateTruckVisitResponse = eResponse.getChild("create-truck-visit-response");
			assertNotNull("<create-truck-visit-response>", eCreateTruckVisitResponse);
			Element eTruckVisit = getTruckVisitElement(eCreateTruckVisitResponse);
			Long tvGkey = Long.valueOf(eTruckVisit.getAttributeValue("tv-key"));			
			assertNotNull("tv-key is missing", tvGkey);

			// Submit the dray-in transaction to the inlanes.
			Long tranGkey = submitTransaction(getMessageXml(testKey, "submit-transaction@" + INLANES));
			// stage-done@Inlanes
			stageDoneOK(getMessageXml(testKey, "stage-done@" + INLANES));

			startHibernateWithUser(getUserContext());
			// The visits are reloaded after the gate call so the comparisons use entities from the
			// current session.
			ibCv = CarrierVisit.hydrate(vvGkey[0]);
			obCv = CarrierVisit.hydrate(cvGkey[0]);
			TruckVisitDetails tvdtls = (TruckVisitDetails) Roastery.getHibernateApi().load(TruckVisitDetails.class, tvGkey);
			assertEquals("Truck visit Status is not OK", TruckVisitStatusEnum.OK, tvdtls.getTvdtlsStatus());
			TruckTransaction tran = (TruckTransaction) Roastery.getHibernateApi().load(TruckTransaction.class, tranGkey);
			assertEquals("Transaction status is not OK", TranStatusEnum.OK, tran.getTranStatus());
			// The transaction's carrier visit is the inbound vessel visit, while the outbound
			// routing stays on the train visit.
			assertEquals("TranCarrierVisit should be the vessel visit", ibCv, tran.getTranCarrierVisit());
			unit = tran.getTranUnit();
			assertNotNull(unit);
			assertEquals("Unit Outbound visit should be the rail visit", obCv, unit.getUnitRouting().getRtgDeclaredCv());
			assertEquals("Ufv intended outbound visit should be the rail visit", obCv, ufv.getUfvIntendedObCv());
			assertEquals("Ufv actual outbound visit should be the rail visit", obCv, ufv.getUfvActualObCv());
			endHibernate();

			// Submits the same transaction with the literal "IB_INSP" message key, as in key 906.
			submitTransaction(getMessageXml(testKey, "submit-transaction@IB_INSP"), tranGkey);

			startHibernateWithUser(getUserContext());
			ibCv = CarrierVisit.hydrate(vvGkey[0]);
			obCv = CarrierVisit.hydrate(cvGkey[0]);
			tvdtls = (TruckVisitDetails) Roastery.getHibernateApi().load(TruckVisitDetails.class, tvGkey);
			assertEquals("Truck visit Status is not OK", TruckVisitStatusEnum.OK, tvdtls.getTvdtlsStatus());
			tran = (TruckTransaction) Roastery.getHibernateApi().load(TruckTransaction.class, tranGkey);
			assertEquals("Transaction status is not OK", TranStatusEnum.OK, tran.getTranStatus());
			assertEquals("TranCarrierVisit should be the vessel visit", ibCv, tran.getTranCarrierVisit());
			unit = tran.getTranUnit();
			assertNotNull(unit);
			assertEquals("Unit Outbound visit should be the rail visit", obCv, unit.getUnitRouting().getRtgDeclaredCv());
			assertEquals("Ufv intended outbound visit should be the rail visit", obCv, ufv.getUfvIntendedObCv());
			assertEquals("Ufv actual outbound visit should be the rail visit", obCv, ufv.getUfvActualObCv());
			endHibernate();

		} finally {
			// cleanup
			startHibernateAtYard1111();
			clearExistingTransactions(testKey);
			endHibernate();
		}
	}

    public void testIftTransferUfvLoadedViaVesselDepartedAndReceivedViaGate(){
		// Key 908: a unit transferred to another facility and departed there, then received
		// through this gate.
		final Long testKey = 908L;
		final String ctrId = getCtrId(testKey, 1);
		final String chsId = getChsId(testKey, 1);
		// Purges transactions, truck visits and both active and departed units in both yards
		// before building the history.
		this.purgeData(testKey, ctrId, chsId);
		// Builds the departed history and returns the most recent departed facility visit.
		UnitFacilityVisit ufv  = createDepartedUnitUfvsAndGetRecentUfv(testKey, ctrId, chsId);

		// create-truck-visit
		String createTruckVisit = getMessageXml(testKey, "create-truck-visit");
		Element eResponse = invokeBasicWSOk(getUserContext(), _scopeIds, createTruckVisit);
		assertEquals("gate-response", eResponse.getName());

		Element eCreateTruckVisitResponse = eResponse.getChild("create-truck-visit-response");
		assertNotNull("<create-truck-visit-response>", eCreateTruckVisitResponse);
		Element eTruckVisit = getTruckVisitElement(eCreateTruckVisitResponse);
		Long tvGkey = Long.valueOf(eTruckVisit.getAttributeValue("tv-key"));
		assertNotNull("tv-key is missing", tvGkey);

		// Submit the transaction to the inlanes
		Long tranGkey = submitTransaction(getMessageXml(testKey, "submit-transaction@" + INLANES));

		// Checks run in a yard 1121 session; throwIfError is called on the result of the runnable.
		sessionForYard1121().invokeRunnable(()-> {
			TruckTransaction tran = (TruckTransaction) Roastery.getHibernateApi().load(TruckTransaction.class, tranGkey);
			assertEquals("Transaction status not OK", TranStatusEnum.OK, tran.getTranStatus());

			TruckVisitDetails tvdtls = tran.getTranTruckVisit();
			assertEquals("Truck visit Status is not OK", TruckVisitStatusEnum.OK, tvdtls.getTvdtlsStatus());

			// After the gate submission the container must have an active unit in the complex with
			// an active facility visit.
			Unit unit = getUnitFinder().findActiveUnit(ContextHelper.getThreadComplex(), Container.findContainer(ctrId));
			// Java assert statements take effect only when the JVM runs with assertions enabled;
			// assertEquals checks always run.
			assert unit != null;
			UnitFacilityVisit ufv1 = unit.getUnitActiveUfvNowActive();
			assert ufv1 !=null;
		}).throwIfError();

	}


    public void testFindMostRecentCompletedUfv() {
		// Key 909: builds the same departed history as key 908, without any gate messages.
		final Long testKey = 909L;
		final String ctrId = getCtrId(testKey, 1);
		final String chsId = getChsId(testKey, 1);
		this.purgeData(testKey, ctrId, chsId);

	    UnitFacilityVisit recentUfvGkey  = createDepartedUnitUfvsAndGetRecentUfv(testKey, ctrId, chsId);
	    assert recentUfvGkey!=null;
	    sessionForYard1111().invokeRunnable(() -> {
	    	Equipment eq = Equipment.findEquipment(ctrId);
	    	assert eq != null;
		    Unit unit = getUnitFinder().findAttachedUnit(ContextHelper.getThreadComplex(), eq);
		    assert unit != null;
		    // The most recent history facility visit of the unit attached to the container must be
		    // the one the helper returned, that is the visit rectified to departed last.
		    UnitFacilityVisit ufv = unit.findMostRecentHistoryUfv();
		    assert ufv != null;
		    assertEquals("Mismatch of UfvGkey found", ufv.getUfvGkey(), recentUfvGkey.getUfvGkey());
	    }).throwIfError();
	
    }
    
    /**
     * Builds a two-visit history for the container. A yard unit made at 1121 is transferred
     * through the facility relay, and its visit at 1111 is rectified to departed. Then a through
     * unit posted from a stowplan on a new inbound vessel visit is also departed, and that last
     * facility visit is returned. One-element arrays carry values out of the lambdas.
     */
    private UnitFacilityVisit createDepartedUnitUfvsAndGetRecentUfv(Long inTestKey, String inCtrId, String inChsId){
    	LineOperator[] line = new LineOperator[1];
		String testId = String.valueOf(inTestKey);
		// Passed as the fifth argument of createTestVesselVisit below.
		String vvId = "31115M";
		Long[] ufvGkey = new Long[1];
		Serializable[] fcy112RlyGkey = new Serializable[1];
		UnitFacilityVisit[] ufv2 = new UnitFacilityVisit[1];
		sessionForYard1121().invokeRunnable(() -> {
					// The yard unit is created in the yard 1121 session as an empty storage unit.
					UnitFacilityVisit ufv = createYardUnit("testIftTransferUfvLoadedViaVesselDepartedAndReceivedViaGate", inTestKey, inCtrId, "2200", UnitCategoryEnum.STORAGE, FreightKindEnum.MTY);
					assert ufv != null;
					ufvGkey[0] = ufv.getUfvGkey();
					// A relay from facility 112 to facility 111 must already exist; this helper
					// does not create one.
					FacilityRelay fcyRelay = FacilityRelay.findFacilityRelay(getFcy112(), getFcy111());
					if (fcyRelay == null) {
						fail("No Facility Relay has been setup between Facility121 and Facility111");
					}
					fcy112RlyGkey[0] = fcyRelay.getFcyrelayGkey();

		}).throwIfError();

		// The transfer runs as a business request with the yard 1111 user context, outside any
		// session opened by this helper, and must succeed.
		BizResponse response = performIft(ufvGkey[0], fcy112RlyGkey[0]);
		this.assertTrueResponseSuccess(response);
		sessionForYard1111().invokeRunnable(() -> {
			Unit unit = getUnitFinder().findActiveUnit(ContextHelper.getThreadComplex(), Container.findContainer(inCtrId));
			assert unit != null;
			// Picks the live facility visit that the transfer created at the thread facility.
			UnitFacilityVisit ufv4 = unit.getUfvForFacilityLiveOnly(ContextHelper.getThreadFacility());
			// Change unit's visit state to departed
			RectifyParms params = new RectifyParms();
			// Rectifying with transit state S70_DEPARTED and visit state DEPARTED moves the unit
			// out of the active set.
			params.setUfvTransitState(UfvTransitStateEnum.S70_DEPARTED);
			params.setUnitVisitState(UnitVisitStateEnum.DEPARTED);
			try {
				assert ufv4 != null;
				ufv4.rectify(params);

				// create truck driver and chassis
				TruckDriver.findOrCreate("908", "908", "908", null, null, null);
				Chassis chassis = findOrCreateTestChs(inChsId);
				//Trucking Company
				TruckingCompany trkc = TruckingCompany.findOrCreateTruckingCompany("BOB-" + inTestKey);
				line[0] = LineOperator.findOrCreateLineOperator(testId);
				trkc.addLineAgreement(line[0], false);
			} catch (BizViolation inBizViolation) {
				inBizViolation.printStackTrace();
			}
		}).throwIfError();

		final Long[] cvGkey = new Long[1];
		sessionForYard1111().invokeRunnable(()-> {
			// Itinerary and service "S31605" are found or created. The two carrier calls are added
			// to the itinerary each time this helper runs.
			CarrierItinerary itinerary = CarrierItinerary.findCarrierItinerary("S31605");
			if (itinerary == null) {
				itinerary = CarrierItinerary.createCarrierItinerary("S31605", new ArrayList());
			}
			itinerary.addCarrierCall("LYT", "1", "H", new String[]{"NYC", "BOS", "OAK"});
			itinerary.addCarrierCall("OAK", "1", "H", new String[]{"NYC", "BOS", "OAK"});


			CarrierService service = CarrierService.findCarrierService("S31605");
			if (service == null) {
				service = CarrierService.createCarrierService("S31605", "S31605", LocTypeEnum.VESSEL, itinerary);
			}

			VesselVisitFinder vvf = (VesselVisitFinder) Roastery.getBean("vesselVisitFinder");
			line[0] = LineOperator.findOrCreateLineOperator(testId);
			assert service != null;
			assert line[0] != null;
			// The test vessel visit is created at the thread facility for service S31605 and the
			// line operator; its gkey is kept for the next session.
			final CarrierVisit cv = vvf.createTestVesselVisit(ContextHelper.getThreadFacility(),
					"S31605", service.getSrvcId(), line[0].getBzuId(), vvId, "31605M", "31605M", "31605M", "31605M", "31605M", "31605M", null);

			assertNotNull("Inbound CarrierVisit not found", cv);
			// The phase is set to INBOUND directly rather than through arrival.
			cv.setCvVisitPhase(CarrierVisitPhaseEnum.INBOUND);
			cvGkey[0] = cv.getCvGkey();

		}).throwIfError();

		sessionForYard1111().invokeRunnable(()-> {
			EquipType type2200 = EquipType.findOrCreateEquipType("2200");
			// The visit is reloaded by gkey because it was created in the previous session.
			CarrierVisit cv = CarrierVisit.hydrate(cvGkey[0]);
			FieldChanges changes = new FieldChanges();
			changes.setFieldChange(InventoryBizMetafield.UNIT_INBOUND_VESSEL, cv.getCvCvd().getCvdGkey());
			changes.setFieldChange(UnitField.UNIT_DECLARED_IB_ID, cv.getCvId());
			changes.setFieldChange(UnitField.UNIT_DECLARED_IB_CV, cv.getCvGkey());
			changes.setFieldChange(UnitField.UNIT_PRIMARY_EQ_ID_FULL, inCtrId);
			changes.setFieldChange(UnitField.UNIT_PRIMARY_EQTYPE_ID, "2200");
			changes.setFieldChange(UnitField.UNIT_LINE_OPERATOR_ID, testId);
			// The posted unit is a THROUGH, full unit declared inbound on that vessel visit.
			changes.setFieldChange(UnitField.UNIT_CATEGORY, UnitCategoryEnum.THROUGH);
			changes.setFieldChange(UnitField.UNIT_GOODS_AND_CTR_WT_KG, type2200.getEqtypTareWeightKg());
			changes.setFieldChange(UnitField.UNIT_FREIGHT_KIND, FreightKindEnum.FCL);
			changes.setFieldChange(UnitField.UNIT_POL_ID, "HJH");
			changes.setFieldChange(UnitField.UNIT_POD_ID, ContextHelper.getThreadFacility().getFcyRoutingPoint().getPointId());
			Unit unit = null;
			try {
				// postStowplan failures are printed, leaving unit null, which then fails
				// assertNotNull.
				unit = postStowplan(changes, new ArrayList());
			} catch (BizViolation inBizViolation) {
				inBizViolation.printStackTrace();
			}
			assertNotNull(unit);
			ufv2[0] = unit.getUnitActiveUfvNowActive();
			assertNotNull(ufv2[0]);
			// Change unit's visit state to departed
			RectifyParms params = new RectifyParms();
			params.setUfvTransitState(UfvTransitStateEnum.S70_DEPARTED);
			params.setUnitVisitState(UnitVisitStateEnum.DEPARTED);
			try {
				assert ufv2[0] != null;
				// The stowplan unit's facility visit is departed too; it becomes the most recent
				// history visit.
				ufv2[0].rectify(params);
			} catch (BizViolation inBizViolation) {
				inBizViolation.printStackTrace();
			}
		}).throwIfError();

		// The returned facility visit was loaded in a session that has already finished.
		return ufv2[0];
	}

	/**
	 * Sends a one-row CRUD operation on UnitFacilityVisit for the given gkey, with the relay gkey
	 * as the target facility field, to the business handler "invPerformIft". The second
	 * constructor argument is 2.
	 */
	private BizResponse performIft(@NotNull Serializable inUfvGkey, @NotNull Serializable inFcyRlyGkey) {
		Serializable[] ufvGkeys = new Serializable[1];
		ufvGkeys[0] = inUfvGkey;
		BizRequest request = new BizRequest(getTestUserContextAtYrd1111());
		FieldChanges fcs = new FieldChanges();
		fcs.setFieldChange(InventoryGuiMetafield.TO_FACILITY, inFcyRlyGkey);

		CrudOperation crud = new CrudOperation(null, 2, "UnitFacilityVisit", fcs, ufvGkeys);
		request.addCrudOperation(crud);
		return CrudDelegate.executeBizRequest(request, "invPerformIft");
	}


	/**
	 * Cleans up before the departed-history tests in four sessions: transactions, then truck
	 * visits, then units at yard 1111, then units at yard 1121. Each session's error is raised
	 * before the next session starts.
	 */
	private void purgeData(Long inTestKey, String inCtrId, String inChsId){
		sessionForYard1111().invokeRunnable(() -> {this.clearExistingTransactions(inTestKey);}).throwIfError();
		sessionForYard1111().invokeRunnable(() -> {this.clearExistingTruckVisit(inTestKey);}).throwIfError();
		sessionForYard1111().invokeRunnable(() -> {
			Unit unit = findActiveUnit(inCtrId);
			if (unit != null) {
				unit.purge();
			}

			Unit chsUnit1 = findActiveChassisUnit(inChsId);
			if (chsUnit1 != null) {
				chsUnit1.purge();
			}

			// Departed units are not active, so findActiveUnit misses them; they are found through
			// the equipment instead.
			Equipment eq = Equipment.findEquipment(inCtrId);
			if (eq != null) {
				findDepartedUnitAndPurge(ContextHelper.getThreadComplex(), eq);
			}
		}).throwIfError();

		sessionForYard1121().invokeRunnable(() -> {
			Unit unit = findActiveUnit(inCtrId);
			if (unit != null) {
				unit.purge();
			}
			Equipment eq = Equipment.findEquipment(inCtrId);
			if (eq != null) {
				findDepartedUnitAndPurge(ContextHelper.getThreadComplex(), eq);
			}
			// At yard 1121 the chassis unit is looked up with findActiveUnit.
			Unit chsUnit1 = findActiveUnit(inChsId);
			if (chsUnit1 != null) {
				chsUnit1.purge();
			}
		}).throwIfError();
	}

	/**
	 * Purges every departed unit in the complex whose primary equipment is the given one and whose
	 * equipment is not null, newest first by create time. A null complex gives an equality
	 * predicate on null. A null or empty key array purges nothing.
	 */
	private void findDepartedUnitAndPurge(Complex inComplex, Equipment inPrimaryEq) {
		Serializable cpxGkey = inComplex == null? null: inComplex.getCpxGkey();
		DomainQuery dq = QueryUtils.createDomainQuery("Unit")
			.addDqPredicate(PredicateFactory.eq(UnitField.UNIT_COMPLEX, cpxGkey))
			.addDqPredicate(PredicateFactory.eq(UnitField.UNIT_VISIT_STATE, UnitVisitStateEnum.DEPARTED))
			.addDqPredicate(PredicateFactory.eq(UnitField.UNIT_PRIMARY_EQ, inPrimaryEq.getEqGkey()))
			.addDqPredicate(PredicateFactory.isNotNull(UnitField.UNIT_EQUIPMENT))
			.addDqOrdering(Ordering.desc(UnitField.UNIT_CREATE_TIME));
		// Keys are fetched first and each unit is loaded by key before any purge starts.
		Serializable[] unitGkey = _hibernateApi.findPrimaryKeysByDomainQuery(dq);
		if (unitGkey != null) {
			Unit unit;
			List<Unit> unitList = new ArrayList<Unit>();
			for (int i = 0; i < unitGkey.length; i++) {
				unit = (Unit) _hibernateApi.load(Unit.class, unitGkey[i]);
				unitList.add(unit);
			}
			if (!unitList.isEmpty()) {
				for (Unit aUnitList : unitList) {
					aUnitList.purge();
				}
			}
		}
	}

	/**
	 * Stage ids in the order they are added; testConfiguration separately checks that the first
	 * stage returned by the configuration is Depot_In.
	 */
	@Override
	protected List<String> getExpectedStageIds() {
		List<String> expectedStageIds = new ArrayList<String>();
		expectedStageIds.add(DEPOT_IN);
		expectedStageIds.add(DEPOT_OUT);
		expectedStageIds.add(DEP_CHS_OUT);
		expectedStageIds.add(CHS_CHK_IN);
		expectedStageIds.add(INLANES);
		expectedStageIds.add(IB_INSP);
		expectedStageIds.add(IB_TCIR);
		expectedStageIds.add(IB_WEIGHT);
		expectedStageIds.add(IB_MTY_VRFY);
		expectedStageIds.add(IB_SEAL);
		expectedStageIds.add(IB_MAN_INSP);
		expectedStageIds.add(CHS_VRFY);
		expectedStageIds.add(OB_TCIR);
		expectedStageIds.add(OB_SEAL);
		expectedStageIds.add(OB_LANES);
		expectedStageIds.add(OB_INSP);
		expectedStageIds.add(OB_MTY_VRFY);
		expectedStageIds.add(OB_MAN_INSP);

		expectedStageIds.add(ROADABILITY);
		expectedStageIds.add(SECURITY);
		return expectedStageIds;
	}

	/**
	 * Container id prefix for this suite.
	 */
	@Override
	protected String getPrefix() {
		return CTR_PREFIX;
	}

	/**
	 * Builds the gate with its default stages from the configuration file, then two entry, two
	 * exit and two trouble lanes with no appointment needed. It also creates an exchange area with
	 * two lanes, five document types and a work queue in the thread's yard. Every call is
	 * find-or-create, so repeated runs reuse existing rows.
	 */
	@Override
	public void createGate() {
		RoadTestDataManager rtm = RoadTestDataManager.getInstance();
		// create gate and canned stages
		_gate = rtm.findOrCreateGateWithDefaultStages(MAHER_MAIN_GATE_ID, MAHER_MAIN_GATE_CONFIG);
		// create gate lanes
		_entryLane1 = rtm.findOrCreateGateLane(_gate, "MMGL1", GateLaneClassEnum.IN);
		_entryLane1.setGatelnNeedsAppointment(false);
		_entryLane2 = rtm.findOrCreateGateLane(_gate, "MMGL2", GateLaneClassEnum.IN);
		_entryLane2.setGatelnNeedsAppointment(false);
		_xcharea = ExchangeArea.findOrCreate("MMGEX");
		_exchangeLane1 = ExchangeLane.findOrCreate("MMGEX1", _xcharea);
		_exchangeLane2 = ExchangeLane.findOrCreate("MMGEX2", _xcharea);
		_exitLane1 = rtm.findOrCreateGateLane(_gate, "MMGOUT1", GateLaneClassEnum.OUT);
		_exitLane1.setGatelnNeedsAppointment(false);
		_exitLane2 = rtm.findOrCreateGateLane(_gate, "MMGOUT2", GateLaneClassEnum.OUT);
		_exitLane2.setGatelnNeedsAppointment(false);
		_troubleLane1 = rtm.findOrCreateGateLane(_gate, "MMGTR1", GateLaneClassEnum.TROUBLE);
		_troubleLane1.setGatelnNeedsAppointment(false);
		_troubleLane2 = rtm.findOrCreateGateLane(_gate, "MMGTR2", GateLaneClassEnum.TROUBLE);
		_troubleLane2.setGatelnNeedsAppointment(false);
		// create document types
		DocumentType.findOrCreateDocumentType("TROUBLE", "Trouble Ticket", DocTypeUsageEnum.TROUBLE);
		DocumentType.findOrCreateDocumentType("DROPOFF", "Dropoff Ticket", DocTypeUsageEnum.ANY);
		DocumentType.findOrCreateDocumentType("PICKUP", "Pickup Ticket", DocTypeUsageEnum.ANY);
		DocumentType.findOrCreateDocumentType("INFO", "Info Ticket", DocTypeUsageEnum.ANY);
		DocumentType.findOrCreateDocumentType("EIR", "EIR", DocTypeUsageEnum.ANY);
		// create work queue
		WorkQueue.findOrCreateWorkQueue(ContextHelper.getThreadYard().getYrdGkey(), 1L);


	}

	/**
	 * Empty override; the operator settings this suite needs are persisted in setUp instead.
	 */
	@Override
	protected void configSettings () {
	}

	/**
	 * Empty override: this suite creates no appointment time slots, and every lane is set to need
	 * no appointment.
	 */
	@Override
	protected void createAppointmentTimeSlots() {
	}

	@Override
	protected String getApiMessagesFilename() {
		// Message file this suite reads its request XML from.
		return API_MESSAGES;
	}

	/**
	 * Returns the first ten characters, for example "abcdefghijkl" gives "abcdefghij"; input
	 * shorter than ten characters throws StringIndexOutOfBoundsException.
	 */
	private String getDateString(String inDate) {
		return inDate.substring(0,10);
	}
	@Override
	protected String getChsPrefix() {

		// Same value as CHS_PREFIX; the chassis transaction query builds its pattern from this
		// method.
		return CHS_PREFIX;
	}
	/**
	 * Cancels each chassis transaction that matches the key, ignoring any BizViolation from the
	 * cancel. It then clears the equipment order item and order references, so the transactions no
	 * longer point at a delivery order that later setup may reuse.
	 */
	@Override
	protected void clearExistingChassisTransactions(Long inTestKey) {
		List<TruckTransaction> duplicates = this.findChassisTransactionsForTestKey(inTestKey);
		for (TruckTransaction dup : duplicates) {
			try {
				dup.cancelTransaction();
			} catch (BizViolation violation) {}
			dup.setTranEqoItem(null);
			dup.setTranEqo(null);
		}
	}

	@Override
	protected List<TruckTransaction> findChassisTransactionsForTestKey(Long inTestKey) {
		// Matches a transaction when either its chassis number or its assigned chassis number
		// starts with prefix + key + ".". For example key 902 gives "MHRC902.%", which matches
		// "MHRC902.1"; in LIKE the dot is literal and % matches any rest.
		Disjunction chsNbrOrRequested = (Disjunction)PredicateFactory.disjunction()
				.add(PredicateFactory.like(RoadField.TRAN_CHS_NBR, getChsPrefix() + inTestKey + ".%"))
				.add(PredicateFactory.like(RoadField.TRAN_CHS_NBR_ASSIGNED, getChsPrefix() + inTestKey + ".%"));

		DomainQuery dq = QueryUtils.createDomainQuery("TruckTransaction").addDqPredicate(chsNbrOrRequested);

		// Uses the HibernateApi singleton, so the caller must already have a session open.
		return HibernateApi.getInstance().findEntitiesByDomainQuery(dq);
	}

	/**
	 * Creates a simple vessel visit with a little itinerary, returning the
	 * carrier visit.
	 */
	public CarrierVisit createVesselVisitForADifferentFacility(final Long inFacilityGkey, String inTestId) {
		Facility facility = (Facility)_hibernateApi.load(Facility.class, inFacilityGkey);
		String crntPt = facility.getFcyRoutingPoint().getPointId();
		String vesSrvc = inTestId;
		String vesId = vesSrvc;
		String vesName = vesId;
		String vesClass = vesName;
		if (inTestId.length() > 8) {
			inTestId = inTestId.substring(0,8);
			vesSrvc = inTestId + "SRVC";
			vesId = inTestId.substring(0,6) + "ID";
			vesName = inTestId + "NAME";
			vesClass = inTestId.substring(0,4) + "CLSS";
		}
		// The Lloyds id is "AB" plus the next provider value, cut to eight characters.
		String lloydsId = "AB" + new BaseArgoTestCase.LloydsIdProvider().getNextLloydsId();
		if (lloydsId.length() > 8) {
			lloydsId = lloydsId.substring(0,8);
		}
		// Call sign is the test id plus "_R", for example "906_R".
		String callSign = inTestId + "_R";
		BaseArgoTestCase.VoyageIdProvider voyageId = new BaseArgoTestCase.VoyageIdProvider();
		// Voyage ids of more than six characters become a letter plus their first five characters,
		// for example 1234567 gives "I12345" inbound, or "O12345" for the outbound id.
		String ibVoy = String.valueOf(voyageId.getNextVoyageId());
		if (ibVoy.length() > 6) {
			ibVoy = "I" + ibVoy.substring(0,5);
		}
		String obVoy = String.valueOf(voyageId.getNextVoyageId());
		if (obVoy.length() > 6) {
			obVoy = "O" + obVoy.substring(0,5);
		}
		CarrierVisit cv = getVvFinder().createTestVesselVisit(facility, vesClass, vesSrvc,
				inTestId, inTestId, vesId, vesName, lloydsId, callSign, ibVoy, obVoy, null);

		// The visit and its details and itinerary must exist before carrier calls are appended.
		assertNotNull("carrier visit is null ", cv);
		VisitDetails visitDetails = cv.getCvCvd();
		assertNotNull(visitDetails);
		CarrierItinerary itinerary = visitDetails.getCvdItinerary();
		assertNotNull(itinerary);
		itinerary.addCarrierCall("HJH", "1", "H", new String[]{"NYC", "BOS"});		
		// The facility's own routing point is the second call, added with "L" where the other
		// calls use "H", "A" or "B".
		itinerary.addCarrierCall(crntPt, "1", "L", new String[]{"NYC", "BOS"});
		itinerary.addCarrierCall("ADL", "1", "A", new String[]{"NYC", "BOS"});
		itinerary.addCarrierCall("LAX", "1", "B", new String[]{"NYC", "BOS"});
		itinerary.addCarrierCall("LAX", "1", "H", new String[]{"NYC", "BOS"});
		itinerary.addCarrierCall("LYT", "1", "H", new String[]{"NYC", "BOS"});
		return cv;
	}


    /**
     * Wraps the field changes in a UiStowplanAccessor and adds them as one stowplan to a new XML
     * creator, then returns the resulting document.
     */
    private StowplanTransactionsDocument getStowplanXmlObject(FieldChanges inChanges) {
        UiStowplanAccessor stowplanAccessor = new UiStowplanAccessor(inChanges);
        StowplanXmlObjectCreator stowplanXmlObject = new StowplanXmlObjectCreator();
        stowplanXmlObject.addStowplan(stowplanAccessor);
        return stowplanXmlObject.getXmlObject();
    }

	/**
	 * Builds a one-transaction stowplan document from the changes, adds an interchange element to
	 * it, and posts it against the carrier visit whose gkey is stored under UNIT_DECLARED_IB_CV.
	 * That field must be present and hold a Long.
	 */
	private Unit postStowplan(FieldChanges inChanges,  List inOutWarnings) throws BizViolation {
		StowplanTransactionsDocument stowplanDocument = getStowplanXmlObject(inChanges);
		StowplanTransactionsDocument.StowplanTransactions spts = stowplanDocument.getStowplanTransactions();
		StowplanTransactionDocument.StowplanTransaction[] sptArray = spts.getStowplanTransactionArray();
		// Index 0 is the single transaction produced by the one addStowplan call.
		sptArray[0].addNewInterchange();   
		CarrierVisit cv = CarrierVisit.hydrate((Long)inChanges.getFieldChange(UnitField.UNIT_DECLARED_IB_CV).getNewValue());
		return findOrCreateUnitFromStowplanBean(stowplanDocument, inOutWarnings, cv);
	}

	/**
	 * Switches the thread to the EDI stow data source and asserts the switch took effect. It then
	 * posts the document through the stowPoster bean, with equipment type validation switched on
	 * and every other config value left null. The data source is not reset afterwards, so later
	 * code on the same thread still sees EDI_STOW.
	 */
	protected Unit findOrCreateUnitFromStowplanBean(StowplanTransactionsDocument inStowplanDocument, List inOutWarnings, CarrierVisit inCv) throws BizViolation {
        ContextHelper.setThreadDataSource(DataSourceEnum.EDI_STOW);

        // make sure the EDI data source is in use
        boolean isEdiDataSource = DataSourceEnum.EDI_STOW.equals(ContextHelper.getThreadDataSource());
        assertTrue("system should know this is not a human user", isEdiDataSource);


        // set up ediPostingContext and post it

        IConfigValueProvider configs = new IConfigValueProvider() {
            public String getConfigValue(Config inConfig) {
                // Only SP_VALIDATE_EQ_TYPE gets a value, "true"; every other setting returns null
                // from this provider.
                if (ArgoConfig.SP_VALIDATE_EQ_TYPE.equals(inConfig)) {
                    return Boolean.toString(true);
                }
                return null;
            }
        };
        EdiPostingContext ediPostingContext = new EdiPostingContext();
        // Warnings raised while posting are added to the caller's list, which is why it is named
        // inOutWarnings.
        ediPostingContext.setWarnings(inOutWarnings);
        ediPostingContext.setConfigValues(configs);
		StowPoster poster = (StowPoster)Roastery.getBean("stowPoster");
        return poster.findOrCreateUnitFromStowplanBean(ediPostingContext, inStowplanDocument, inCv);


	}

	/**
	 * Looks up the unit manager bean by name from Roastery.
	 */
	private static UnitManager getUnitManager() {
		return (UnitManager) Roastery.getBean("unitManager");
	}

	/**
	 * Looks up the unit finder bean by name; used inside sessions to find active and attached
	 * units.
	 */
	private static UnitFinder getUnitFinder() {
		return (UnitFinder) Roastery.getBean("unitFinder");
	}
}
