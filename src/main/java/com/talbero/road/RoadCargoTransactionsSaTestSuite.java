/*
 * Integration tests for truck gate transactions that move break-bulk and general cargo through the
 * yard. Each test builds its own bills of lading, BL items and cargo lots, manifests lots onto a
 * vessel visit and discharges them to yard slots, creates truck visits and transactions, and then
 * loads or unloads the lots through gate stages or through mobile and UI business requests. The
 * tests then check transaction lot quantities, where lots ended up, the status of service orders
 * and work orders, and what is left after a cancel. Most steps run in separate
 * sessionForYard1111() callbacks, so results leave each lambda through one-element arrays (a
 * lambda may capture only effectively final locals), and later callbacks reload entities by key.
 * The static GATE_ID is shared state: findGate and both createTruckVisit helpers read it, and some
 * tests swap it to the general-cargo gate and restore it in finally.
 */
package com.talbero.road;
import com.talbero.argo.ContextHelper;
import com.talbero.argo.business.atoms.DataSourceEnum;
import com.talbero.argo.business.atoms.LocTypeEnum;
import com.talbero.argo.business.atoms.UnitCategoryEnum;
import com.talbero.argo.business.model.CarrierVisit;
import com.talbero.argo.business.reference.Commodity;
import com.talbero.argo.business.reference.EquipType;
import com.talbero.argo.business.reference.LineOperator;
import com.talbero.cargo.InventoryCargoField;
import com.talbero.cargo.business.model.BillOfLading;
import com.talbero.cargo.business.model.BlItem;
import com.talbero.cargo.business.model.CargoLot;
import com.talbero.cargo.business.model.CargoLotIdentified;
import com.talbero.cargo.business.model.PackageType;
import com.talbero.framework.business.Roastery;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.persistence.hibernate.CarinaPersistenceCallback;
import com.talbero.framework.portal.BizRequest;
import com.talbero.framework.portal.BizResponse;
import com.talbero.framework.portal.CrudOperation;
import com.talbero.framework.portal.FieldChanges;
import com.talbero.framework.portal.UserContext;
import com.talbero.framework.util.message.MessageLevel;
import com.talbero.inventory.business.api.UnitFinder;
import com.talbero.inventory.business.units.Unit;
import com.talbero.inventory.business.units.UnitFacilityVisit;
import com.talbero.orders.business.eqorders.Booking;
import com.talbero.orders.business.eqorders.EquipmentOrderItem;
import com.talbero.road.business.RoadBaseTestCase;
import com.talbero.road.business.RoadFacade;
import com.talbero.road.business.atoms.GateLaneClassEnum;
import com.talbero.road.business.atoms.TruckVisitStatusEnum;
import com.talbero.road.business.model.Gate;
import com.talbero.road.business.model.GateConfiguration;
import com.talbero.road.business.model.GateLane;
import com.talbero.road.business.model.RoadTestDataManager;
import com.talbero.road.business.model.TruckVisitDetails;
import com.talbero.road.business.model.TruckingCompany;

import java.io.Serializable;
import java.util.List;

import junit.framework.Test;
import junit.framework.TestSuite;
import com.talbero.argo.business.api.VesselVisitFinder;
import com.talbero.argo.business.atoms.CarrierVisitPhaseEnum;
import com.talbero.argo.business.atoms.ServiceOrderStatusEnum;
import com.talbero.argo.business.model.Facility;
import com.talbero.argo.business.model.LocPosition;
import com.talbero.argo.business.model.Yard;
import com.talbero.argo.business.reference.ScopedBizUnit;
import com.talbero.argo.test.ArgoTestUtil;
import com.talbero.cargo.CargoBizMetafield;
import com.talbero.cargo.business.api.CargoManager;
import com.talbero.cargo.business.model.CargoLotBulk;
import com.talbero.cargo.business.model.ProductType;
import com.talbero.framework.portal.CrudDelegate;
import com.talbero.orders.business.serviceorders.CargoServiceOrder;
import com.talbero.orders.business.serviceorders.CargoServiceOrderItem;
import com.talbero.road.business.RoadTestUtils;
import com.talbero.road.business.atoms.TranSubTypeEnum;
import com.talbero.framework.persistence.hibernate.PersistenceTemplate;
import com.talbero.framework.util.BizViolation;
import com.talbero.argo.ArgoField;
import com.talbero.argo.business.api.ArgoUtils;
import com.talbero.argo.business.reference.Container;
import com.talbero.argo.business.reference.Group;
import com.talbero.framework.metafields.MetafieldIdFactory;
import com.talbero.framework.portal.QueryUtils;
import com.talbero.framework.portal.query.DomainQuery;
import com.talbero.framework.portal.query.PredicateFactory;
import com.talbero.inventory.InventoryField;
import com.talbero.road.business.api.RoadManager;
import com.talbero.road.business.atoms.TranStatusEnum;
import com.talbero.road.business.model.TruckTransaction;
import com.talbero.road.presentation.RoadDelegate;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;
import org.apache.log4j.Logger;
import com.talbero.argo.business.atoms.ChargeableUnitEventTypeEnum;
import com.talbero.argo.business.extract.ChargeableUnitEvent;
import com.talbero.cargo.CargoPropertyKeys;
import com.talbero.framework.configuration.Config;
import com.talbero.framework.query.common.api.QueryResult;
import com.talbero.framework.test.TestUtils;
import com.talbero.inventory.InventoryConfig;
import com.talbero.inventory.business.api.UnitManager;
import com.talbero.inventory.business.units.UnitEventExtractManager;
import com.talbero.road.business.atoms.GateTaskTimingEnum;
import com.talbero.orders.OrdersPropertyKeys;
import com.talbero.cargo.web.CargoMobileGuiMetafield;
import com.talbero.framework.util.ValueHolder;
import java.util.ArrayList;
import com.talbero.cargo.business.atoms.CargoDamageSeverityEnum;
import com.talbero.cargo.business.model.CargoDamage;
import com.talbero.cargo.business.model.CargoDamageType;
import com.talbero.framework.util.ValueObject;
import com.talbero.road.business.atoms.GateClientTypeEnum;
import com.talbero.road.business.model.TruckTransactionCargoLot;
import com.talbero.road.web.RoadGuiMetafield;
import java.util.Iterator;
import com.talbero.argo.business.atoms.LogicalEntityEnum;
import com.talbero.framework.portal.Ordering;
import com.talbero.inventory.InventoryBizMetafield;
import com.talbero.orders.ServiceOrderField;
import com.talbero.orders.business.serviceorders.CargoWorkOrder;
import com.talbero.orders.business.serviceorders.CargoWorkOrderItem;
import com.talbero.services.ServicesField;
import com.talbero.services.business.rules.EventType;
import com.talbero.xpscache.business.atoms.EquipBasicLengthEnum;
import org.jetbrains.annotations.Nullable;

/**
 * Relies on sessionForYard1111, the yard-1111 user contexts, the purge, unique-id and
 * response-assertion helpers, and the cancelTransaction(Long) and cancelTruckVisitByTruckId
 * overloads inherited from RoadBaseTestCase or its ancestors; none of these is declared here.
 */
public class RoadCargoTransactionsSaTestSuite extends RoadBaseTestCase {

	/**
	 * Gate id resolved by findGate, findOrCreateGateLane and both createTruckVisit overloads. It
	 * is static and not final: the delivery-order and flex-field tests overwrite it with the
	 * general-cargo gate id and write the saved value back in finally. Because the field belongs
	 * to the class rather than to a test instance, a value left behind would carry into later
	 * tests in the same JVM.
	 */
	private static String GATE_ID = "CARGOGATE";
	/**
	 * Fetched by bean name in setUp. It submits truck visits, transactions and cancellations
	 * directly, while the other requests in this class go through CrudDelegate or RoadDelegate by
	 * API name.
	 */
	private RoadFacade _roadFacade;
	/**
	 * Set in setUp and replaced again whenever createOrUpdateWorkOrder runs. Most BizRequests here
	 * are built on it, and its user id fills the TRAN_CREATOR and TVDTLS_CREATOR fields.
	 */
	private UserContext _user;

	public static final String CARGO_DELIVER = "CARGO_DELIVER";
	public static final String CARGO_DISCH = "CARGO_DISCH";
	public static final String CARGO_LOAD = "CARGO_LOAD";

	public RoadCargoTransactionsSaTestSuite(String inS) {
		super(inS);
	}

	/**
	 * JUnit 3 style suite: TestSuite built from the class picks up each public, no-argument void
	 * method whose name starts with "test". notestCreateDITruckTransaction is therefore never run,
	 * and the private helpers named test... take arguments, so they are not treated as tests.
	 */
	public static Test suite() {
		return (new TestSuite(RoadCargoTransactionsSaTestSuite.class));
	}

	@Override
	protected void setUp() throws Exception {
		super.setUp();
		// The facade is looked up again for each test instance, since JUnit 3 creates a new
		// instance and calls setUp once per test method.
		_roadFacade = (RoadFacade) Roastery.getBean("roadFacade");

		// "sa" user at YRD1111 yard
		_user = getTestUserContextAtYrd1111();

		// Vessel test data and the test gate are created in two separate callbacks before every
		// test method, ahead of the truck-visit cleanup below.
		sessionForYard1111().invokeRunnable(
				() -> {
					RoadTestDataManager.getInstance()
					.createTestVesselData();
				});

		sessionForYard1111().invokeRunnable(
				() -> {
					RoadTestDataManager.getInstance()
					.createTestGate();
				});

		// The two-argument createTruckVisit always submits the truck license LICNBR111. Any visit
		// still active under that license, or under driver L01, is set to CANCEL here so that a
		// new visit can be created on every run.
		sessionForYard1111().invokeRunnable(
				() -> {
					//Cancel any other active TVD's with same license number and driver id
					List<TruckVisitDetails> tvdList = TruckVisitDetails.findTVActiveByTruckLicenseNbr("LICNBR111");
					if (!tvdList.isEmpty()) {
						for (TruckVisitDetails tvd : tvdList) {
							tvd.setTvdtlsStatus(TruckVisitStatusEnum.CANCEL);
						}
					}
					tvdList = TruckVisitDetails.findTVActiveByDriver("L01");
					if (!tvdList.isEmpty()) {
						for (TruckVisitDetails tvd : tvdList) {
							tvd.setTvdtlsStatus(TruckVisitStatusEnum.CANCEL);
						}
					}
				});
	}

	@Override
	protected void tearDown() throws Exception {
		super.tearDown();
	}

	/**
	 * Every transaction and visit in this class that names a trucking company uses this one fixed
	 * id. Lookup and creation share one call because many tests ask for the company repeatedly.
	 */
	private TruckingCompany findOrcreateTruckingCompany() {
		return TruckingCompany.findOrCreateTruckingCompany("ACME");
	}

	private LineOperator findOrcreateLineOperator() {
		return LineOperator.findOrCreateLineOperator("NYK");
	}

	/**
	 * Reads GATE_ID at call time, so it returns the general-cargo gate while a test has swapped
	 * the field. It can return null if no gate with the current id exists yet.
	 */
	private Gate findGate() {
		return Gate.findGateById(GATE_ID);
	}

	/**
	 * Lane on the current gate, used as both the entry lane and the exit lane of the
	 * facade-created truck visit.
	 */
	private GateLane findOrCreateGateLane() {
		return GateLane.findOrCreateLane("LN1", GateLaneClassEnum.INOUT, findGate());
	}

	private Booking findBooking() {
		List bookings = Booking.findBookingsByNbr(RoadTestDataManager.BOOKING_NBR);
		return (Booking) bookings.get(0);
	}

	private EquipmentOrderItem findBookingItem() {
		List bookings = Booking.findBookingsByNbr(RoadTestDataManager.BOOKING_NBR);
		Booking booking = (Booking) bookings.get(0);
		EquipmentOrderItem orderItem = null;
		if (booking != null) {
			orderItem = (EquipmentOrderItem) booking.getEqboOrderItems().iterator().next();
		}
		return orderItem;
	}

	private EquipType findOrcreateTranBundleEquipType() {
		return EquipType.findOrCreateEquipType("TDR20");
	}

	private EquipType findOrcreateTranCtrType() {
		return EquipType.findOrCreateEquipType("2016");
	}

	public void populateNecessaryData() {
		populateTestData();
		findOrcreateTruckingCompany();
		findOrcreateTranBundleEquipType();
		findOrcreateTranCtrType();
		findGate();
		findOrCreateGateLane();
	}

	public void populateTestData() {
		RoadTestDataManager.getInstance().createTestData();
	}



	/**
	 * Creates a truck transaction for break-bulk.
	 * @throws Exception
	 */
	public void testCreateRBTruckTransaction() throws Exception {

		// The gate name equals the default GATE_ID, so the transaction's gate parameter and
		// findGate refer to the same gate here.
		final String gateConfigFile = "CargoGateConfiguration.xml";
		final String gateName = "CARGOGATE";

		final String unitId = "VIN001023";

		// create gate configuration, gate
		sessionForYard1111().invoke(new CarinaPersistenceCallback() {
			protected void doInTransaction() {
				// The Java assert only fires when assertions are enabled with -ea. The JUnit
				// assertNotNull calls below check the configuration and gate whether or not -ea is
				// set.
				String xmlStr = loadFileAsStringFromClasspath(gateConfigFile);
				assert xmlStr != null;
				GateConfiguration gateConfig = GateConfiguration.findOrCreateGateConfigById(gateName, xmlStr);
				assertNotNull("GateConfiguration not found", gateConfig);
				Gate myGate = Gate.findOrCreateGateById(gateName, gateName, gateConfig);
				assertNotNull("Gate not found", myGate);
			}
		});

		// Create BL
		final Long[] blItemGkey = new Long[1];
		final Serializable[] blGkey = new Serializable[1];
		sessionForYard1111().invokeRunnable(
				() -> {
					LineOperator lineOp = findOrcreateLineOperator();
					// The final assertion of this test compares the unit's outbound carrier visit
					// id with the id of this vessel visit.
					CarrierVisit vv = CarrierVisit.findOrCreateVesselVisit(ContextHelper.getThreadFacility(), "NYK-0001");
					BillOfLading bl = BillOfLading.findOrCreateBillOfLading("TESTBL", lineOp, UnitCategoryEnum.EXPORT, vv,
							DataSourceEnum.TESTING);

					blGkey[0] = bl.getPrimaryKey();
					Commodity dart = Commodity.findOrCreateCommodity("DART");
					PackageType boxed = PackageType.findOrCreatePackageType("BOXED", "BOXED");
					BlItem blItem = BlItem.findOrCreateBlItem(bl, dart, boxed, false);
					//Ensure no pre-existing assoc between commodity/blItem and unit for this scenario of test-mthd.
					purgeBlCargoLot(blItem, unitId);
					// The item holds 10 units, while the transaction below asks for 1, so the
					// requested quantity stays within the BL item.
					blItem.setFieldValue(InventoryCargoField.BLITEM_QUANTITY, 10.0);
					blItemGkey[0] = blItem.getBlitemGkey();
					HibernateApi.getInstance().save(blItem);
				});

		// The purge runs in its own callback after the BL item is saved. purgeBreakBulkUnitById
		// opens further nested callbacks of its own.
		sessionForYard1111().invokeRunnable(
				() -> {
					purgeBreakBulkUnitById(unitId);
				});

		sessionForYard1111().invokeRunnable(
				() -> {
					// Get BlItem back in this session
					BlItem blItem = (BlItem) HibernateApi.getInstance().load(BlItem.class, blItemGkey[0]);
					// Identified lot keyed by the unit id. The RB transaction below names the same
					// unit id, which links the transaction to this lot.
					CargoLot lot = CargoLotIdentified.findOrCreateCargoLot(blItem, null, unitId);
					HibernateApi.getInstance().save(lot);

					// Facade-created visit at the current GATE_ID; "INGATE" is passed as its next
					// stage.
					TruckVisitDetails tvd = createTruckVisit(GATE_ID, "INGATE");

					FieldChanges fields = new FieldChanges();
					fields.setFieldChange(RoadField.TRAN_UNIT_ID, unitId);
					// Sub type RB plus the BL, the item and a quantity of 1; the trucking company
					// is identified by its bzu id, not its gkey.
					fields.setFieldChange(RoadField.TRAN_SUB_TYPE, "RB");
					fields.setFieldChange(RoadField.TRAN_BL, blGkey[0]);
					fields.setFieldChange(RoadField.TRAN_BL_ITEM, blItem.getBlitemGkey());
					fields.setFieldChange(RoadField.TRAN_BL_ITEM_QTY, 1d);
					TruckingCompany tc = findOrcreateTruckingCompany();
					tc.getBzuGkey().toString();
					fields.setFieldChange(RoadField.TRAN_TRKC_ID, tc.getBzuId());
					fields.setFieldChange(RoadField.TRAN_STATUS, "OFFICE");
					fields.setFieldChange(RoadField.TRAN_NOTES, "QAPOS#123");
					fields.setFieldChange(RoadField.TRAN_TRUCK_VISIT, tvd.getPrimaryKey());
					fields.setFieldChange(RoadField.TRAN_CREATED, RoadCargoTransactionsSaTestSuite.getDate());
					fields.setFieldChange(RoadField.TRAN_CREATOR, _user.getUserId());

					BizRequest req = new BizRequest(_user);
					// The same operation code is used for every new TruckTransaction submitted in
					// this class; no primary keys are given because the entity is being created.
					CrudOperation crud = new CrudOperation(null, 1,
							"TruckTransaction", fields, null);
					req.addCrudOperation(crud);
					// The stage and gate go in as request parameters, not as entity fields; the
					// gate parameter uses the local gateName.
					req.setParameter(RoadField.TRAN_STAGE_ID.getFieldId(), "INGATE");
					req.setParameter(RoadField.GATE_ID.getFieldId(), gateName);

					BizResponse response = new BizResponse();
					_roadFacade.submitTransaction(req, response);
					displayResponse(response);
					// Success is judged only by the absence of SEVERE messages; warnings and
					// informational messages do not fail the test.
					assertFalse("Failed to create RB truck transaction--severe messages encountered.",
							response.containsMessageLevel(MessageLevel.SEVERE));
				});

		// Verification tries the advised break-bulk unit located on a truck first and then any
		// active break-bulk unit with the id. Either match must have a live facility visit whose
		// outbound carrier visit id is the BL's vessel visit id.
		sessionForYard1111().invokeRunnable(
				() -> {
					UnitFinder unitFinder = (UnitFinder) Roastery.getBean("unitFinder");
					Unit cargoUnit = unitFinder.findAdvisedBreakbulkUnit(ContextHelper.getThreadComplex(), unitId, LocTypeEnum.TRUCK);
					if (cargoUnit != null) {
						UnitFacilityVisit ufv = cargoUnit.getUfvForFacilityLiveOnly(ContextHelper.getThreadFacility());
						assertNotNull("Ufv should be available", ufv);
						assertEquals("Unit did not get the vessel of the BL", "NYK-0001", ufv.getUfvObCv().getCvId());
					} else {
						cargoUnit = unitFinder.findActiveBreakbulkUnit(ContextHelper.getThreadComplex(), unitId);
						if (cargoUnit != null) {
							UnitFacilityVisit ufv = cargoUnit.getUfvForFacilityLiveOnly(ContextHelper.getThreadFacility());
							assertNotNull("Ufv should be available", ufv);
							assertEquals("Unit did not get the vessel of the BL", "NYK-0001", ufv.getUfvObCv().getCvId());
						} else {
							// Reached only when both lookups returned null, so this assertion
							// always fails with the given message.
							assertNotNull("Could not create break bulk Identified Unit ", cargoUnit);
						}
					}
				});
	}

	/**
	 * Delivery-order status over a full DB delivery. A 5-unit import lot is manifested and
	 * discharged to slot DB95, and a cargo service order item for 5 units is created (status NEW).
	 * The 5 units are vanned onto one truck, and Ingate and Outgate are submitted, which should
	 * give COMPLETED. Cancelling the transaction should bring the order back to NEW. GATE_ID is
	 * swapped to the general-cargo gate for the whole test.
	 */
	public void testDeliveryOrderStaus() throws Exception {

		//Creating a gate for testing
		final String gateConfigFile = "GenCargoGateConfiguration.xml";
		// Held in an array so that the lambdas can read it; its single value never changes.
		final String[] gateName = {"GENCARGO"};

		final String blId = ArgoTestUtil.getUniqueId("DOBL", 4);

		final CargoLot[] crgLot = new CargoLot[1];
		final CargoServiceOrder[] crgSo = new CargoServiceOrder[1];
		final BillOfLading[] bl = new BillOfLading[1];
		final Serializable[] blItemGkey = new Serializable[1];
		final Long[] tranGkey = new Long[1];
		// Filled inside the first callback, not before the try. The finally block writes whatever
		// the slot holds back into GATE_ID, which is null if that callback never reached the
		// assignment.
		final String[] oldGateConfigName = new String[1];
		final Gate[] cargoGate = new Gate[1];
		final Long[] lotGkey = new Long[1];
		final String cvId = ArgoTestUtil.getUniqueId("CGVV", 3);
		final Serializable[] truckVisitGkey = new Serializable[1];
		final Serializable[] cargoSOGkey = new Serializable[1];
		final String trkId = getUniqueId("LGT", 3);
		final Serializable[] cvGkey = new Serializable[1];
		final CarrierVisit[] cv = new CarrierVisit[1];
		try {

			sessionForYard1111().invokeRunnable(() -> {
				//save the old gate config
				oldGateConfigName[0] = GATE_ID;
				//set gate config as gencargo to test
				GATE_ID = gateName[0];
				//Load gate configuration
				String xmlStr = loadFileAsStringFromClasspath(gateConfigFile);
				assert (xmlStr != null);

				GateConfiguration gateConfig = GateConfiguration.findOrCreateGateConfigById(GATE_ID, xmlStr);

				assertNotNull("GateConfiguration not found", gateConfig);

				cargoGate[0] = Gate.findOrCreateGateById(GATE_ID, GATE_ID, gateConfig);
				assertNotNull("Gate not found", cargoGate);

				// For DB transactions on this gate, the named tasks are excluded: document
				// creation at Ingate and Outgate, document printing at Outgate, and the two yard
				// rejections for cargo not in the yard or not at the facility.
				RoadTestUtils.excludeTask(cargoGate[0], false, "Ingate", TranSubTypeEnum.DB, "CreateDocument");
				RoadTestUtils.excludeTask(cargoGate[0], false, "yard", TranSubTypeEnum.DB, "RejectCargoRequestedNotInYard");
				RoadTestUtils.excludeTask(cargoGate[0], false, "yard", TranSubTypeEnum.DB, "RejectCargoRequestedNotAtFacility");
				RoadTestUtils.excludeTask(cargoGate[0], false, "Outgate", TranSubTypeEnum.DB, "CreateDocument");
				RoadTestUtils.excludeTask(cargoGate[0], false, "Outgate", TranSubTypeEnum.DB, "PrintDocument");

				findOrcreateTruckingCompany();

				ScopedBizUnit lp = LineOperator.findOrCreateLineOperator("LGK");

				//Create service order
				crgSo[0] = CargoServiceOrder.createCargoServiceOrder(lp, null, LocTypeEnum.TRUCK, null, null, null);

				cargoSOGkey[0] = crgSo[0].getSrvoGkey();
				//Create carrier visit
				VesselVisitFinder vvf = (VesselVisitFinder) Roastery.getBean("vesselVisitFinder");
				// The vessel visit uses cvId for every voyage and location argument. It is moved
				// to INBOUND and arrived at the facility before any lot is manifested against it
				// or discharged from it.
				cv[0] = vvf
						.createTestVesselVisit(ContextHelper.getThreadFacility(), "TOS", getVslService1().getSrvcId(), "LGK", cvId, cvId, cvId,
						                       cvId, cvId, cvId, cvId, null);
				assertNotNull("CarrierVisit not found", cv);

				cvGkey[0] = cv[0].getPrimaryKey();
				cv[0].skipToPhase(CarrierVisitPhaseEnum.INBOUND);
				cv[0].arriveToFacility(null);
				//Create a product
				ProductType prdt = ProductType.findOrCreateProductType("WHEAT", "Wheat grains", "GR007");
				//BillofLading
				bl[0] = BillOfLading.findOrCreateBillOfLading(blId, lp, UnitCategoryEnum.IMPORT, cv[0], DataSourceEnum.TESTING);
				FieldChanges fc = new FieldChanges();
				// The BL item holds 5 units, matching the bulk lot, the move quantities and the
				// service order item quantity used later in this test.
				fc.setFieldChange(InventoryCargoField.BLITEM_QUANTITY, null, 5d);
				fc.setFieldChange(InventoryCargoField.BLITEM_PRODUCT_TYPE, prdt);
				BlItem blItem = BlItem.createBlItem(bl[0], Commodity.findOrCreateCommodity("GRAINS"),
				                                    PackageType.findOrCreatePackageType("PALATTE", "Palette Package"), false, fc);
				blItemGkey[0] = blItem.getPrimaryKey();
			});

			sessionForYard1111().invokeRunnable(() -> {
				BlItem blItem = BlItem.hydrate(blItemGkey[0]);
				crgLot[0] = CargoLotBulk.createCargoLot(blItem, blItem, 5D, true);
				lotGkey[0] = crgLot[0].getLotGkey();
			});

			// The manifest request runs outside any session callback; CrudDelegate executes it by
			// API name for the yard-1111 test user.
			FieldChanges changes = new FieldChanges();
			changes.setFieldChange(CargoBizMetafield.LOT_MANIFEST_TO_VESSEL_ID, cv[0].getCvGkey());
			changes.setFieldChange(CargoBizMetafield.LOT_MANIFEST_TO_VESSEL_SLOT, "121212");
			changes.setFieldChange(CargoBizMetafield.LOT_MOVE_QUANTITY, 5d);

			UserContext testUser = getTestUserContextAtYrd1111();
			BizRequest request = new BizRequest(testUser);
			CrudOperation crud = new CrudOperation(null, 2, "CargoLot", changes, null);
			// The same array is reused as the CRUD key set: it first holds the bulk lot key for
			// the manifest, is then overwritten with the vessel lot key for the discharge, and
			// finally with the yard lot key, which the vanning step reloads.
			Serializable[] primaryKeys = new Serializable[1];
			primaryKeys[0] = lotGkey[0];
			crud.setPrimaryKeys(primaryKeys);
			request.addCrudOperation(crud);

			BizResponse response = CrudDelegate.executeBizRequest(request, "cargoLotManifestVessel");
			assertTrueResponseSuccess(response);

			//Get cargo lot of vessel type
			sessionForYard1111().invokeRunnable(() -> {
				BlItem blItem = BlItem.hydrate(blItemGkey[0]);
				// Among the non-default lots of the inbound BL item, the last one iterated that is
				// on a vessel supplies the key; if none qualifies, the previous key stays in
				// place.
				List cargoLotList = findIdCargoLotsByPosition(blItem);
				if (!cargoLotList.isEmpty()) {
					for (int i = 0; i < cargoLotList.size(); i++) {
						CargoLot cargoLot = (CargoLot) cargoLotList.get(i);
						if (LocTypeEnum.VESSEL.equals(cargoLot.getLocType())) {
							primaryKeys[0] = cargoLot.getPrimaryKey();
						}
					}
				}
			});

			//Discharge Cargo Lot to Yard
			changes = new FieldChanges();
			// Moves all 5 units from the vessel lot to yard slot DB95, which creates the yard lot
			// looked up next.
			changes.setFieldChange(CargoBizMetafield.LOT_TO_YARD_POS_NAME, "DB95");
			changes.setFieldChange(CargoBizMetafield.LOT_MOVE_QUANTITY, 5d);
			request = new BizRequest(testUser);
			crud = new CrudOperation(null, 2, "CargoLot", changes, null);
			crud.setPrimaryKeys(primaryKeys);
			request.addCrudOperation(crud);
			response = CrudDelegate.executeBizRequest(request, "cargoLotDischarge");
			assertTrueResponseSuccess(response);

			//Get cargo lot of yard type
			sessionForYard1111().invokeRunnable(() -> {
				BlItem blItem = BlItem.hydrate(blItemGkey[0]);
				List cargoLotList = findIdCargoLotsByPosition(blItem);
				if (!cargoLotList.isEmpty()) {
					for (int i = 0; i < cargoLotList.size(); i++) {
						CargoLot cargoLot = (CargoLot) cargoLotList.get(i);
						if (LocTypeEnum.YARD.equals(cargoLot.getLocType())) {
							primaryKeys[0] = cargoLot.getPrimaryKey();
						}
					}
				}
			});

			//Creation of Service Order Item
			final CargoServiceOrderItem[] crgSoItem = new CargoServiceOrderItem[1];
			final CargoServiceOrder[] cargoServiceOrder = new CargoServiceOrder[1];
			final TruckingCompany[] tc = new TruckingCompany[1];
			final BizResponse[] ingateResponse = new BizResponse[1];
			sessionForYard1111().invokeRunnable(() -> {
				// The item is created against the bulk lot for 5 units. The order is then reloaded
				// by key and must still be NEW, because nothing has been delivered yet.
				crgSoItem[0] = CargoServiceOrderItem.createCargoServiceOrderItem(crgLot[0], crgSo[0], 5D);
				cargoServiceOrder[0] = (CargoServiceOrder) HibernateApi.getInstance().load(CargoServiceOrder.class, cargoSOGkey[0]);
				assertNotNull(cargoServiceOrder[0]);

				assertEquals("Delivery order status is not New ", ServiceOrderStatusEnum.NEW, cargoServiceOrder[0].getSrvoStatus());
				//Creates a truck visit detail
				final TruckVisitDetails tvd = createTruckVisit(trkId, trkId, trkId, trkId);

				truckVisitGkey[0] = tvd.getPrimaryKey();

				tc[0] = findOrcreateTruckingCompany();

			});

			sessionForYard1111().invokeRunnable(() -> {
				FieldChanges fields = new FieldChanges();
				// The DB transaction names the BL, the item, 5 units and both the service order
				// and its item; these links are what let gate processing move the order's status.
				fields.setFieldChange(RoadField.TRAN_SUB_TYPE, "DB");
				fields.setFieldChange(RoadField.TRAN_BL, bl[0].getBlGkey());
				fields.setFieldChange(RoadField.TRAN_BL_ITEM, blItemGkey[0]);
				fields.setFieldChange(RoadField.TRAN_BL_ITEM_QTY, 5D);
				fields.setFieldChange(RoadField.TRAN_TRKC_ID, tc[0].getBzuId());
				fields.setFieldChange(RoadField.TRAN_CARGO_SERVICE_ORDER, cargoServiceOrder[0].getSrvoGkey());
				fields.setFieldChange(RoadField.TRAN_CARGO_SERVICE_ORDER_ITEM, crgSoItem[0].getCrgsoiGkey());
				fields.setFieldChange(RoadField.TRAN_NOTES, "QAPOS#123");
				fields.setFieldChange(RoadField.TRAN_TRUCK_VISIT, truckVisitGkey[0]);
				fields.setFieldChange(RoadField.TRAN_CREATED, getDate());
				fields.setFieldChange(RoadField.TRAN_CREATOR, _user.getUserId());

				BizRequest req = new BizRequest(_user);

				CrudOperation crud1 = new CrudOperation(null, 1, "TruckTransaction", fields, null);

				req.addCrudOperation(crud1);
				req.setParameter(RoadField.TRAN_STAGE_ID.getFieldId(), "Ingate");
				req.setParameter(RoadField.GATE_ID.getFieldId(), GATE_ID);
				BizResponse response1 = new BizResponse();
				//set gate config as gencargo again
				GATE_ID = gateName[0];
				//Load gate configuration
				String xmlStr = loadFileAsStringFromClasspath(gateConfigFile);
				assert (xmlStr != null);

				GateConfiguration gateConfig = GateConfiguration.findOrCreateGateConfigById(GATE_ID, xmlStr);

				assertNotNull("GateConfiguration not found", gateConfig);

				cargoGate[0] = Gate.findOrCreateGateById(GATE_ID, GATE_ID, gateConfig);
				assertNotNull("Gate not found", cargoGate);

				RoadTestUtils.excludeTask(cargoGate[0], false, "Ingate", TranSubTypeEnum.DB, "CreateDocument");
				RoadTestUtils.excludeTask(cargoGate[0], false, "yard", TranSubTypeEnum.DB, "RejectCargoRequestedNotInYard");
				RoadTestUtils.excludeTask(cargoGate[0], false, "yard", TranSubTypeEnum.DB, "RejectCargoRequestedNotAtFacility");
				RoadTestUtils.excludeTask(cargoGate[0], false, "Outgate", TranSubTypeEnum.DB, "CreateDocument");
				RoadTestUtils.excludeTask(cargoGate[0], false, "Outgate", TranSubTypeEnum.DB, "PrintDocument");

				_roadFacade.submitTransaction(req, response1);
				ingateResponse[0] = response1;
			});

			// The created key is read outside the callback from the response captured in it; the
			// cast assumes the created key is a Long.
			tranGkey[0] = (Long) ingateResponse[0].getCreatedPrimaryKey();

			// proceedToNextStage submits the whole truck visit at the Ingate stage and fails the
			// test on any SEVERE message.
			proceedToNextStage(tranGkey[0], "Ingate", GATE_ID);
			displayResponse(response);

			sessionForYard1111().invokeRunnable(() -> {
				CargoManager cargoManager = (CargoManager) Roastery.getBean("cargoManager");
				Yard yard = ContextHelper.getThreadYard();
				assertNotNull(yard);

				Facility facility = yard.getYrdFacility();
				CarrierVisit truckVisit = CarrierVisit.findOrCreateActiveTruckVisit(facility, trkId);
				LocPosition pos = LocPosition.createTruckPosition(truckVisit, null, null);
				crgLot[0] = (CargoLot) HibernateApi.getInstance().load(CargoLot.class, primaryKeys[0]);
				// Vans the full 5 units of the yard lot (the key left in primaryKeys) onto the
				// truck position of the active visit for trkId.
				cargoManager.vanCargoLot(pos, crgLot[0], 5D, false);
			});

			// The Outgate submission for the existing transaction carries only the sub type, the
			// transaction key and the truck visit; its response is not checked here, and the stage
			// submission that follows asserts instead.
			sessionForYard1111().invokeRunnable(() -> {
				BizRequest req = new BizRequest(_user);
				FieldChanges fields = new FieldChanges();
				fields.setFieldChange(RoadField.TRAN_SUB_TYPE, "DB");
				fields.setFieldChange(RoadField.TRAN_GKEY, tranGkey[0]);
				fields.setFieldChange(RoadField.TRAN_TRUCK_VISIT, truckVisitGkey[0]);

				CrudOperation crud1 = new CrudOperation(null, 1, "TruckTransaction", fields, null);

				req.addCrudOperation(crud1);
				req.setParameter(RoadField.TRAN_STAGE_ID.getFieldId(), "Outgate");
				req.setParameter(RoadField.GATE_ID.getFieldId(), gateName[0]);
				BizResponse response1 = new BizResponse();
				_roadFacade.submitTransaction(req, response1);
			});

			proceedToNextStage(tranGkey[0], "Outgate", GATE_ID);

			sessionForYard1111().invokeRunnable(() -> {
				cargoServiceOrder[0] = (CargoServiceOrder) HibernateApi.getInstance().load(CargoServiceOrder.class, cargoSOGkey[0]);
				assertNotNull(cargoServiceOrder);
				// All 5 of the 5 ordered units left on this truck, so the order is expected to be
				// COMPLETED.
				assertEquals("Delivery order status is not COMPLETE ", ServiceOrderStatusEnum.COMPLETED, cargoServiceOrder[0].getSrvoStatus());
			});

			// Neither cancelTransaction declared in this class accepts a Long, so this call
			// resolves to an inherited overload.
			cancelTransaction(tranGkey[0]);

			sessionForYard1111().invokeRunnable(() -> {
				cargoServiceOrder[0] = (CargoServiceOrder) HibernateApi.getInstance().load(CargoServiceOrder.class, cargoSOGkey[0]);
				assertNotNull(cargoServiceOrder);
				// Cancelling the only delivering transaction must take the order back to NEW, the
				// status it had before any delivery.
				assertEquals("Delivery order status is not reverted to New", ServiceOrderStatusEnum.NEW, cargoServiceOrder[0].getSrvoStatus());
			});

		} finally {
			//Revert to old gate config
			GATE_ID = oldGateConfigName[0];
		}
	}

    /**
     * Partial delivery across two trucks, all inside one PersistenceTemplate transaction. The
     * service order item covers 5 units. Truck one vans 3 and passes Outgate, giving INPROGRESS.
     * Truck two vans the remaining 2, giving 3 + 2 = 5 and COMPLETED. The cancels are then undone
     * in reverse order: cancelling truck two gives INPROGRESS again, and cancelling truck one
     * gives NEW.
     */
    public void testDeliveryOrderStatusForPartialComplete() throws BizViolation {
        final PersistenceTemplate pt = new PersistenceTemplate(getTestUserContextAtYrd1111());
        pt.invoke(new CarinaPersistenceCallback() {
            protected void doInTransaction() {
        		final String gateConfigFile = "GenCargoGateConfiguration.xml";
        		final String gateName = "GENCARGO";
                final String blId   = ArgoTestUtil.getUniqueId("DOBL", 4);
                
                CargoLot crgLot = null;                
				CargoLot crgLot2 = null;
                CargoServiceOrder crgSO = null;
                BillOfLading bl = null;
                BlItem blItem = null;
                Long tranGkey = null;
                Long tranGkey2 = null;
                String oldGateConfigName = null;
                Gate  cargoGate = null;
                GateConfiguration gateConfig = null;
                Long lotGkey = null;
                String cvId = ArgoTestUtil.getUniqueId("CGVV", 3);
                Serializable truckVisitGkey = null;
                Serializable truckVisitGkey2 = null;
                Serializable cargoSOGkey  = null;
                String trkId = getUniqueId("LGT", 3);
                String trkId2 = getUniqueId("LGC", 3);
                CargoServiceOrder cargoServiceOrder = null;
                CargoServiceOrderItem crgSoItem = null;
                TruckVisitDetails tvd2 = null;
                TruckVisitDetails tvd = null;
                CarrierVisit cv = null;

                // Any leftover carrier visit with this id is purged before a new one is created.
                purgeCarrierVisit(cvId);

				try {
					
					// Load the general cargo gate configuration and gate
					{
						// Saved before the swap; the finally block below restores it even when a
						// step fails.
						oldGateConfigName = GATE_ID;
						GATE_ID = gateName;
					    String xmlStr = loadFileAsStringFromClasspath(gateConfigFile);
					    assert (xmlStr != null);
					    gateConfig = GateConfiguration.findOrCreateGateConfigById(GATE_ID, xmlStr);
					    assertNotNull("GateConfiguration not found", gateConfig);
					    cargoGate = Gate.findOrCreateGateById(GATE_ID, GATE_ID, gateConfig);
					    assertNotNull("Gate not found", cargoGate);
					}

                    /*
                     * Find or create TruckingCompany.
                     */
                    TruckingCompany tc = findOrcreateTruckingCompany();
                                         
                	// Create Line Operator and Service Order
                    ScopedBizUnit lp = LineOperator.findOrCreateLineOperator("LGK");
					crgSO = CargoServiceOrder.createCargoServiceOrder(lp, null, LocTypeEnum.TRUCK, null, null, null);
					cargoSOGkey = crgSO.getSrvoGkey();
                     
                    /*
                     * Create a ship and mark it as spotted.
                     */
                    {
                        VesselVisitFinder vvf = (VesselVisitFinder) Roastery.getBean("vesselVisitFinder");
                        cv = vvf.createTestVesselVisit(ContextHelper.getThreadFacility(), "TOS",
                    			getVslService1().getSrvcId(), // carrierService
                    			"LGK", // lloydId
                                cvId,     // ib voyage nbr
                                cvId,    // ob voyage nbr
                                cvId,          // iib voyage nbr
                                cvId,         // oob voyage nbr
                                cvId,          // ce id
                                cvId,              // loc1 id
                                cvId,              // loc2 id
                                null); // cls_symbol

                        assertNotNull("CarrierVisit not found", cv);
                        cv.skipToPhase(CarrierVisitPhaseEnum.INBOUND);
                        cv.arriveToFacility(null);
                    }
                    
					/*
					 * Create BL Item, Bill of Lading and Cargo Lot Items.
					 */
					{
						ProductType prdt = ProductType.findOrCreateProductType("WHEAT", "Wheat grains", "GR007");
						bl = BillOfLading.findOrCreateBillOfLading(blId, lp, UnitCategoryEnum.IMPORT, cv, DataSourceEnum.TESTING);
						FieldChanges fc = new FieldChanges();
	                    fc.setFieldChange(InventoryCargoField.BLITEM_QUANTITY, null, 5.0D);
	                    fc.setFieldChange(InventoryCargoField.BLITEM_PRODUCT_TYPE, prdt);
	                    blItem = BlItem.createBlItem(bl, Commodity.findOrCreateCommodity("GRAINS"),
							PackageType.findOrCreatePackageType("PALATTE", "Palette Package"), false, fc);
						crgLot = CargoLotBulk.createCargoLot(blItem, blItem, 5.0D, true);
						lotGkey = crgLot.getLotGkey();
					}
					 
					/*
					 * Manifest that cargo lot to the vessel.
					 */
					UserContext testUser;
					Serializable[] primaryKeys;
					{
                        FieldChanges changes = new FieldChanges();
                        // Unlike the previous test, no move quantity is set here, so the manifest
                        // request carries only the target vessel and slot.
                        changes.setFieldChange(CargoBizMetafield.LOT_MANIFEST_TO_VESSEL_ID, cv.getCvGkey());
                        changes.setFieldChange(CargoBizMetafield.LOT_MANIFEST_TO_VESSEL_SLOT, "121212");   
                        testUser = getTestUserContextAtYrd1111();
                        BizRequest request = new BizRequest(testUser);
                        CrudOperation crud = new  CrudOperation(null, 2, "CargoLot", changes, null);
                        // Array slot reused for every later lot key: the bulk lot first, then the
                        // vessel lot for the discharge, then the yard lot that both trucks van
                        // from.
                        primaryKeys = new Serializable[] {lotGkey};		
                        crud.setPrimaryKeys(primaryKeys);
                        request.addCrudOperation(crud);
                        
                        BizResponse response = CrudDelegate.executeBizRequest(request, "cargoLotManifestVessel");
                        assertTrueResponseSuccess(response);
					}

					/*
					 * Discharge the cargo
					 */
					{
						// Because everything shares one transaction, the manifested lot is found
						// directly with the query helper, without reopening a session.
						List cargoLotList = findIdCargoLotsByPosition(blItem);
						if (!cargoLotList.isEmpty()) {
							for (int i = 0; i < cargoLotList.size(); i++) {
								CargoLot cargoLot = (CargoLot) cargoLotList.get(i);
								if (LocTypeEnum.VESSEL.equals(cargoLot.getLocType())) {
									primaryKeys[0] = cargoLot.getPrimaryKey();
								}
							}
						}
						
						FieldChanges changes = new FieldChanges();
						changes.setFieldChange(CargoBizMetafield.LOT_TO_YARD_POS_NAME, "DB95");
						BizRequest request = new BizRequest(testUser);
						CrudOperation crud = new  CrudOperation(null, 2,"CargoLot", changes, null);
						crud.setPrimaryKeys(primaryKeys);
						request.addCrudOperation(crud);
						BizResponse response = CrudDelegate.executeBizRequest(request, "cargoLotDischarge");
						assertTrueResponseSuccess(response);	
					}
					
					/*
					 * Get yard cargo and create and assign cargo items to cargo service order.
					 */
					{
						List cargoLotList = findIdCargoLotsByPosition(blItem);
						if (!cargoLotList.isEmpty()) {
							for (int i = 0; i < cargoLotList.size(); i++) {
								CargoLot cargoLot = (CargoLot) cargoLotList.get(i);
								if (LocTypeEnum.YARD.equals(cargoLot.getLocType())) {
									primaryKeys[0] = cargoLot.getPrimaryKey();
								}
							}
						}	
						// The 5-unit item is the quantity that both later status checks measure
						// deliveries against.
						crgSoItem = CargoServiceOrderItem.createCargoServiceOrderItem(crgLot, crgSO, 5.0D);
						cargoServiceOrder = (CargoServiceOrder)HibernateApi.getInstance().load(CargoServiceOrder.class, cargoSOGkey);
						assertNotNull(cargoServiceOrder);
						assertEquals("Delivery order status is not New ", ServiceOrderStatusEnum.NEW, cargoServiceOrder.getSrvoStatus());
					}
					
                    /*
                     * Create a truck and truck transaction (Empty In) for the DB to be picked up from the YARD
                     */
                    {
                        tvd = createTruckVisit(trkId, trkId, trkId, trkId);
                        truckVisitGkey = tvd.getPrimaryKey();
                        FieldChanges fields = new FieldChanges();
                        fields.setFieldChange(RoadField.TRAN_SUB_TYPE, "DB");
                        fields.setFieldChange(RoadField.TRAN_BL, bl.getBlGkey());
                        fields.setFieldChange(RoadField.TRAN_BL_ITEM, blItem.getBlitemGkey());
                        fields.setFieldChange(RoadField.TRAN_BL_ITEM_QTY, 5.0D);
                        String trkcId  = tc.getBzuGkey().toString();
                        fields.setFieldChange(RoadField.TRAN_TRKC_ID, tc.getBzuId());
                        fields.setFieldChange(RoadField.TRAN_CARGO_SERVICE_ORDER, crgSO.getSrvoGkey());
                        fields.setFieldChange(RoadField.TRAN_CARGO_SERVICE_ORDER_ITEM, crgSoItem.getCrgsoiGkey());
                        fields.setFieldChange(RoadField.TRAN_NOTES, "QAPOS#123");
                        fields.setFieldChange(RoadField.TRAN_TRUCK_VISIT, truckVisitGkey);
                        fields.setFieldChange(RoadField.TRAN_CREATED, RoadCargoTransactionsSaTestSuite.getDate());
                        fields.setFieldChange(RoadField.TRAN_CREATOR, _user.getUserId());

                        BizRequest req = new BizRequest(_user);
                        CrudOperation crud = new CrudOperation(null, 1, "TruckTransaction", fields, null);
                        req.addCrudOperation(crud);
                        req.setParameter(RoadField.TRAN_STAGE_ID.getFieldId(), "Ingate");
                        req.setParameter(RoadField.GATE_ID.getFieldId(), GATE_ID);
                        // The DB task exclusions are applied to the gate object just before
                        // submission, as in the previous test.
                        RoadTestUtils.excludeTask(cargoGate, false, "Ingate", TranSubTypeEnum.DB, "CreateDocument");
                        RoadTestUtils.excludeTask(cargoGate, false, "yard", TranSubTypeEnum.DB, "RejectCargoRequestedNotInYard");
                        RoadTestUtils.excludeTask(cargoGate, false, "yard", TranSubTypeEnum.DB, "RejectCargoRequestedNotAtFacility");
                        RoadTestUtils.excludeTask(cargoGate, false, "Outgate", TranSubTypeEnum.DB, "CreateDocument");
                        RoadTestUtils.excludeTask(cargoGate, false, "Outgate", TranSubTypeEnum.DB, "PrintDocument");
                        BizResponse response = new BizResponse();
                        _roadFacade.submitTransaction(req, response);
                        tranGkey = (Long)response.getCreatedPrimaryKey();
                		// The Ingate stage is submitted for the whole visit right after the
                		// transaction is created, before any cargo is vanned.
                		proceedToNextStage(tranGkey, "Ingate", GATE_ID);
                        displayResponse(response);
                    }
                    
                    {
                    	CargoManager cargoManager = (CargoManager)Roastery.getBean("cargoManager");
                    	Yard yard = ContextHelper.getThreadYard();
                		Facility facility = yard.getYrdFacility();
                    	CarrierVisit truckVisit = CarrierVisit.findOrCreateActiveTruckVisit(facility, trkId);
                    	LocPosition pos = LocPosition.createTruckPosition(truckVisit, null, null);
                    	crgLot = (CargoLot)HibernateApi.getInstance().load(CargoLot.class, primaryKeys[0]);
                    	// Only 3 of the 5 units go onto truck one, which leaves 2 in the yard lot
                    	// for truck two.
                    	CargoLot trckLot = cargoManager.vanCargoLot(pos, crgLot, 3D, false);                    	
                    }

                    /*
                     * Create an Outgate TT for the first lot.
                     */                    
                    {
                        BizRequest req = new BizRequest(_user);
                        FieldChanges fields = new FieldChanges();
                        fields.setFieldChange(RoadField.TRAN_SUB_TYPE, "DB");
                        fields.setFieldChange(RoadField.TRAN_GKEY, tranGkey);
                        fields.setFieldChange(RoadField.TRAN_TRUCK_VISIT, truckVisitGkey);
                        CrudOperation crud = new CrudOperation(null, 1, "TruckTransaction", fields, null);
                        req.addCrudOperation(crud);
                        req.setParameter(RoadField.TRAN_STAGE_ID.getFieldId(), "Outgate");
                        req.setParameter(RoadField.GATE_ID.getFieldId(), GATE_ID);
                        BizResponse response = new BizResponse();
                		_roadFacade.submitTransaction(req, response);
                		proceedToNextStage(tranGkey, "Outgate", GATE_ID);
                		cargoServiceOrder = (CargoServiceOrder)HibernateApi.getInstance().load(CargoServiceOrder.class, cargoSOGkey);
						assertNotNull(cargoServiceOrder);
						// 3 of 5 units delivered, so the order must be INPROGRESS rather than
						// COMPLETED.
						assertEquals("Delivery order status is not Inprogress ", ServiceOrderStatusEnum.INPROGRESS, cargoServiceOrder.getSrvoStatus());
                    }
                    
                    /*
                     * Verifying that delivery order is still not 'Complete'
                     */
                    {
					assertNotNull(cargoServiceOrder);
					assertEquals("Delivery order status is not in Inprogress", ServiceOrderStatusEnum.INPROGRESS, cargoServiceOrder.getSrvoStatus());
                    }
                    
                    /*
                     * Create remaining second lot
                     */
                    {
                    	/**
                    	 * Creating a second truck
                    	 */
                    	tvd2 = createTruckVisit(trkId2, trkId2, trkId2, trkId2);
                        truckVisitGkey2 = tvd2.getPrimaryKey();
                        FieldChanges fields = new FieldChanges();
                        fields.setFieldChange(RoadField.TRAN_SUB_TYPE, "DB");
                        // This transaction gives no TRAN_BL_ITEM_QTY; the quantity it delivers
                        // comes from the 2 units vanned next.
                        fields.setFieldChange(RoadField.TRAN_BL, bl.getBlGkey());
                        fields.setFieldChange(RoadField.TRAN_BL_ITEM, blItem.getBlitemGkey());
                        String trkcId  = tc.getBzuGkey().toString();
                        fields.setFieldChange(RoadField.TRAN_TRKC_ID, tc.getBzuId());
                        fields.setFieldChange(RoadField.TRAN_CARGO_SERVICE_ORDER, crgSO.getSrvoGkey());
                        fields.setFieldChange(RoadField.TRAN_CARGO_SERVICE_ORDER_ITEM, crgSoItem.getCrgsoiGkey());
                        fields.setFieldChange(RoadField.TRAN_NOTES, "QAPOS#123");
                        fields.setFieldChange(RoadField.TRAN_TRUCK_VISIT, truckVisitGkey2);
                        fields.setFieldChange(RoadField.TRAN_CREATED, RoadCargoTransactionsSaTestSuite.getDate());
                        fields.setFieldChange(RoadField.TRAN_CREATOR, _user.getUserId());
                        BizRequest req = new BizRequest(_user);
                        CrudOperation crud = new CrudOperation(null, 1, "TruckTransaction", fields, null);
                        req.addCrudOperation(crud);
                        req.setParameter(RoadField.TRAN_STAGE_ID.getFieldId(), "Ingate");
                        req.setParameter(RoadField.GATE_ID.getFieldId(), GATE_ID);
                        RoadTestUtils.excludeTask(cargoGate, false, "Ingate", TranSubTypeEnum.DB, "CreateDocument");
                        RoadTestUtils.excludeTask(cargoGate, false, "yard", TranSubTypeEnum.DB, "RejectCargoRequestedNotInYard");
                        RoadTestUtils.excludeTask(cargoGate, false, "yard", TranSubTypeEnum.DB, "RejectCargoRequestedNotAtFacility");
                        RoadTestUtils.excludeTask(cargoGate, false, "Outgate", TranSubTypeEnum.DB, "CreateDocument");
                        RoadTestUtils.excludeTask(cargoGate, false, "Outgate", TranSubTypeEnum.DB, "PrintDocument");
                        BizResponse response = new BizResponse();
                        _roadFacade.submitTransaction(req, response);
                        tranGkey2 = (Long)response.getCreatedPrimaryKey();
                		proceedToNextStage(tranGkey2, "Ingate", GATE_ID);
                        displayResponse(response);
                    }
                    
                    {
                    	CargoManager cargoManager = (CargoManager)Roastery.getBean("cargoManager");
                    	Yard yard = ContextHelper.getThreadYard();
                		Facility facility = yard.getYrdFacility();
                    	CarrierVisit truckVisit = CarrierVisit.findOrCreateActiveTruckVisit(facility, trkId2);
                    	LocPosition pos = LocPosition.createTruckPosition(truckVisit, null, null);
                    	// Reloads the same yard lot, which now holds 2 units, and vans all of them
                    	// onto truck two.
                    	crgLot = (CargoLot)HibernateApi.getInstance().load(CargoLot.class, primaryKeys[0]);
                    	CargoLot trckLot = cargoManager.vanCargoLot(pos, crgLot, 2D, false);                    	
                    }

                    /*
                     * Create an Outgate TT for the second lot.
                     */ 
                    {
                        BizRequest req = new BizRequest(_user);
                        FieldChanges fields = new FieldChanges();
                        fields.setFieldChange(RoadField.TRAN_SUB_TYPE, "DB");
                        fields.setFieldChange(RoadField.TRAN_GKEY, tranGkey2);
                        fields.setFieldChange(RoadField.TRAN_TRUCK_VISIT, truckVisitGkey2);
                        CrudOperation crud = new CrudOperation(null, 1, "TruckTransaction", fields, null);
                        req.addCrudOperation(crud);
                        req.setParameter(RoadField.TRAN_STAGE_ID.getFieldId(), "Outgate");
                        req.setParameter(RoadField.GATE_ID.getFieldId(), GATE_ID);
                        BizResponse response = new BizResponse();
                		_roadFacade.submitTransaction(req, response);
                		proceedToNextStage(tranGkey2, "Outgate", GATE_ID);
                		cargoServiceOrder = (CargoServiceOrder)HibernateApi.getInstance().load(CargoServiceOrder.class, cargoSOGkey);
						assertNotNull(cargoServiceOrder);
						// 3 + 2 = 5 units delivered across the two trucks, matching the 5-unit
						// item, so the order becomes COMPLETED.
						assertEquals("Delivery order status is not Complete ", ServiceOrderStatusEnum.COMPLETED, cargoServiceOrder.getSrvoStatus());
                    }
                    
                    /*
                     * Cancel inbound transaction of the second lot and its corresponding truck visit
                     */                    
                    {
                        // Cancelling truck two's transaction and visit removes 2 units of
                        // delivery; the 3 left delivered give INPROGRESS.
                        cancelTransaction(tranGkey2);
                        cancelTruckVisitByTruckId(trkId2);
                        cargoServiceOrder = (CargoServiceOrder)HibernateApi.getInstance().load(CargoServiceOrder.class, cargoSOGkey);
						assertNotNull(cargoServiceOrder);
						assertEquals("Delivery order status is not reverted to Inprogress", ServiceOrderStatusEnum.INPROGRESS, cargoServiceOrder.getSrvoStatus());
                    }
  
                	/*
                     * Cancel inbound transaction of first lot and its corresponding truck visit
                     */
                    {
                        // With both deliveries cancelled nothing counts as delivered, so the order
                        // must return to NEW.
                        cancelTransaction(tranGkey);
                        cancelTruckVisitByTruckId(trkId);
                        cargoServiceOrder = (CargoServiceOrder)HibernateApi.getInstance().load(CargoServiceOrder.class, cargoSOGkey);
	    				assertNotNull(cargoServiceOrder);
						assertEquals("Delivery order status is not reverted to New", ServiceOrderStatusEnum.NEW, cargoServiceOrder.getSrvoStatus());  
                    }    
                    
                } catch (Exception e) {
                	// Catching Exception turns BizViolation and runtime errors into a JUnit
                	// failure with a message. Failed assertions are AssertionFailedError, an
                	// Error, so they pass through unchanged.
                	fail("Delivery order status steps failed: " + e);
                } finally {
                    GATE_ID = oldGateConfigName;
                    // Whether the body passed or failed, the vessel visit is reloaded by key, set
                    // back to the CREATED phase and purged. cv must have been created for this to
                    // work.
                    cv = (CarrierVisit) CarrierVisit.hydrate(cv.getPrimaryKey());
                    cv.setCvVisitPhase(CarrierVisitPhaseEnum.CREATED);
                    cv.purge();
                }	
            }
        });		
    }
    private TruckVisitDetails _tvd;
    private TruckTransaction _tTran;
    private TruckTransaction _tTran2;
    /**
     * log4j logger; displayResponse and the stage helpers write business responses at WARN so they
     * show up in test output.
     */
    private static final Logger LOGGER = Logger.getLogger(RoadCargoTransactionsSaTestSuite.class.getName());

    /*
    Test to copy specific flex field on Transaction to Unit after completion
     */
    public void testGateTransactionFlexFieldCopiedToUnit() throws Exception {
        String gateConfigFile = "GenCargoGateConfiguration.xml";
        String gateName = "GENCARGO";
        String unitId = null;
        String flexStr = "LGKFLEXTEST";
        String blId = ArgoTestUtil.getUniqueId("DOBL", 4);
        CargoLot crgLot = null;
        BillOfLading bl = null;
        BlItem blItem = null;
        Long tranGkey = null;
        String oldGateConfigName = null;
        Gate cargoGate = null;
        Long lotGkey = null;
        String cvId = ArgoTestUtil.getUniqueId("ASKVV", 3);
        Serializable truckVisitGkey = null;
        Serializable cargoSOGkey = null;
        String trkId = getUniqueId("LGT", 3);
        try {
            // This test opens and closes yard sessions explicitly with startHibernateAtYard1111
            // and endHibernate instead of sessionForYard1111 callbacks. The CrudDelegate manifest
            // and discharge calls sit between those pairs.
            startHibernateAtYard1111();
            oldGateConfigName = GATE_ID;
            GATE_ID = "GENCARGO";
            String xmlStr = loadFileAsStringFromClasspath(gateConfigFile);
            assert xmlStr != null;
            GateConfiguration gateConfig = GateConfiguration.findOrCreateGateConfigById(GATE_ID, xmlStr);
            assertNotNull("GateConfiguration not found", gateConfig);
            cargoGate = Gate.findOrCreateGateById(GATE_ID, GATE_ID, gateConfig);
            assertNotNull("Gate not found", cargoGate);
            TruckingCompany tc = findOrcreateTruckingCompany();
            ScopedBizUnit lp = LineOperator.findOrCreateLineOperator("LGK");
            VesselVisitFinder vvf = (VesselVisitFinder) Roastery.getBean("vesselVisitFinder");
            CarrierVisit cv = vvf.createTestVesselVisit(ContextHelper.getThreadFacility(), "TOS", getVslService1().getSrvcId(), "LGK", cvId, cvId, cvId, cvId, cvId, cvId, cvId, null);
            assertNotNull("CarrierVisit not found", cv);
            cv.skipToPhase(CarrierVisitPhaseEnum.INBOUND);
            cv.arriveToFacility(null);
            ProductType prdt = ProductType.findOrCreateProductType("WHEAT", "Wheat grains", "GR007");
            bl = BillOfLading.findOrCreateBillOfLading(blId, lp, UnitCategoryEnum.IMPORT, cv, DataSourceEnum.TESTING);
            FieldChanges fc = new FieldChanges();
            // 05D is a decimal double literal equal to 5.0; a leading zero makes only integer
            // literals octal.
            fc.setFieldChange(InventoryCargoField.BLITEM_QUANTITY, null, 05D);
            fc.setFieldChange(InventoryCargoField.BLITEM_PRODUCT_TYPE, prdt);
            blItem = BlItem.createBlItem(bl, Commodity.findOrCreateCommodity("GRAINS"), PackageType.findOrCreatePackageType("PALATTE", "Palette Package"), false, fc);
            endHibernate();

            startHibernateAtYard1111();
            crgLot = CargoLotBulk.createCargoLot(blItem, blItem, 5D, true);
            lotGkey = crgLot.getLotGkey();
            endHibernate();

            //Manifest the lot.
            FieldChanges changes = new FieldChanges();
            changes.setFieldChange(CargoBizMetafield.LOT_MANIFEST_TO_VESSEL_ID, cv.getCvGkey());
            changes.setFieldChange(CargoBizMetafield.LOT_MANIFEST_TO_VESSEL_SLOT, "121212");
            changes.setFieldChange(CargoBizMetafield.LOT_MOVE_QUANTITY, 5D);
            UserContext testUser = getTestUserContextAtYrd1111();
            BizRequest request = new BizRequest(testUser);
            CrudOperation crud = new CrudOperation(null, 2, "CargoLot", changes, null);
            Serializable[] primaryKeys = new Serializable[]{lotGkey};
            crud.setPrimaryKeys(primaryKeys);
            request.addCrudOperation(crud);
            BizResponse response = CrudDelegate.executeBizRequest(request, "cargoLotManifestVessel");
            assertTrueResponseSuccess(response);

            startHibernateAtYard1111();
            List cargoLotList = findIdCargoLotsByPosition(blItem);
            if (!cargoLotList.isEmpty()) {
                for (int i = 0; i < cargoLotList.size(); i++) {
                    CargoLot cargoLot = (CargoLot) cargoLotList.get(i);
                    if (LocTypeEnum.VESSEL.equals(cargoLot.getLocType())) {
                        primaryKeys[0] = cargoLot.getPrimaryKey();
                        // The unit id is read from the vessel lot's goods here, then overwritten
                        // by the yard lot's unit id after the discharge; the transaction uses the
                        // latter.
                        unitId = cargoLot.getLotGoods().getGdsUnit().getUnitId();
                    }
                }
            }
            endHibernate();
            //Discharge the lot.
            changes = new FieldChanges();
            changes.setFieldChange(CargoBizMetafield.LOT_TO_YARD_POS_NAME, "DB95");
            changes.setFieldChange(CargoBizMetafield.LOT_MOVE_QUANTITY, 5D);
            request = new BizRequest(testUser);
            crud = new CrudOperation(null, 2, "CargoLot", changes, null);
            crud.setPrimaryKeys(primaryKeys);
            request.addCrudOperation(crud);
            response = CrudDelegate.executeBizRequest(request, "cargoLotDischarge");
            assertTrueResponseSuccess(response);

            startHibernateAtYard1111();
            cargoLotList = findIdCargoLotsByPosition(blItem);
            if (!cargoLotList.isEmpty()) {
                for (int i = 0; i < cargoLotList.size(); i++) {
                    CargoLot cargoLot = (CargoLot) cargoLotList.get(i);
                    if (LocTypeEnum.YARD.equals(cargoLot.getLocType())) {
                        primaryKeys[0] = cargoLot.getPrimaryKey();
                        unitId = cargoLot.getLotGoods().getGdsUnit().getUnitId();
                    }
                }
            }
            endHibernate();

            //Create Truck Visit for Gate Transaction
            startHibernateAtYard1111();
            TruckVisitDetails tvd = createTruckVisit(trkId, trkId, trkId, trkId);
            truckVisitGkey = tvd.getPrimaryKey();
            FieldChanges fields = new FieldChanges();
            fields.setFieldChange(RoadField.TRAN_SUB_TYPE, "DB");
            // The transaction names the unit behind the yard lot, which is the unit whose flex
            // field is checked at the end.
            fields.setFieldChange(RoadField.TRAN_UNIT_ID, unitId);
            fields.setFieldChange(RoadField.TRAN_BL, bl.getBlGkey());
            fields.setFieldChange(RoadField.TRAN_BL_ITEM, blItem.getBlitemGkey());
            fields.setFieldChange(RoadField.TRAN_BL_ITEM_QTY, 5D);
            String tcVal = tc.getBzuGkey().toString();
            fields.setFieldChange(RoadField.TRAN_TRKC_ID, tc.getBzuId());
            fields.setFieldChange(RoadField.TRAN_NOTES, "QAPOS#123");
            fields.setFieldChange(RoadField.TRAN_TRUCK_VISIT, truckVisitGkey);
            fields.setFieldChange(RoadField.TRAN_CREATED, getDate());
            fields.setFieldChange(RoadField.TRAN_CREATOR, _user.getUserId());
            // The flex value rides on the transaction request under the unit's own metafield. The
            // final assertion expects the ApplyFlexFieldsToUnit task, included for DB at Ingate
            // just below, to carry it onto the unit.
            fields.setFieldChange(InventoryField.UNIT_FLEX_STRING09, "LGKFLEXTEST");
            BizRequest req = new BizRequest(_user);
            crud = new CrudOperation(null, 1, "TruckTransaction", fields, null);
            req.addCrudOperation(crud);
            req.setParameter(RoadField.TRAN_STAGE_ID.getFieldId(), "Ingate");
            req.setParameter(RoadField.GATE_ID.getFieldId(), "GENCARGO");

            // The include and exclude calls change the gate's task set for DB at Ingate before the
            // facade submits the request.
            RoadTestUtils.includeTask(cargoGate, false, "Ingate", TranSubTypeEnum.DB, "ApplyFlexFieldsToUnit", null);
            RoadTestUtils.excludeTask(cargoGate, false, "Ingate", TranSubTypeEnum.DB, "CreateDocument");

            response = new BizResponse();
            _roadFacade.submitTransaction(req, response);
            tranGkey = (Long) response.getCreatedPrimaryKey();
            displayResponse(response);

            startHibernateAtYard1111();
            // Load the cargo lot and validate the flex field on its unit
            UnitFinder unitFinder = (UnitFinder) Roastery.getBean("unitFinder");

            // The lot is looked up with the unit id used as the lot id; the assertion then reads
            // the flex field from the unit behind that lot's goods.
            CargoLot lot = CargoLot.findCargoLotById(unitId);
            assertNotNull(lot);
            Unit unit = lot.getLotGoods().getGdsUnit();
            assertEquals("The flex field is not updated to Unit ", "LGKFLEXTEST", unit.getUnitFlexString09());
            endHibernate();
        } finally {
            //Restore the gate id.
            GATE_ID = oldGateConfigName;
        }
    }

    /**
     * Despite the name, it filters on the inbound BL item and excludes the default lot; position
     * is not part of the query. Callers scan the result for the lot type they need. It must run
     * inside an open session.
     */
    private List findIdCargoLotsByPosition(BlItem inInboundBlItem) {
        DomainQuery dq = QueryUtils.createDomainQuery("CargoLot")
                .addDqPredicate(PredicateFactory.eq(InventoryCargoField.LOT_BLITEM_INBOUND, inInboundBlItem.getBlitemGkey()))
                .addDqPredicate(PredicateFactory.eq(InventoryCargoField.LOT_IS_DEFAULT_LOT, false));
        return HibernateApi.getInstance().findEntitiesByDomainQuery(dq);
    }

    /**
     * If no identified lot exists for the item and unit id, nothing happens; otherwise that lot is
     * purged.
     */
    private void purgeBlCargoLot(BlItem inBlItem, String inUnitId) {
        CargoLotIdentified lot = CargoLotIdentified.findCargoLot(inBlItem, inUnitId);
        if (lot != null) {
            lot.purge();
        }
    }

    public void cancelTransaction() {
        sessionForYard1111().invokeRunnable(() -> {
            RoadManager rm = (RoadManager) Roastery.getBean("roadManager");
            try {
                _tTran = (TruckTransaction) HibernateApi.getInstance().load(TruckTransaction.class, _tTran2.getTranGkey());
                if (_tTran != null && !_tTran.getTranStatus().equals(TranStatusEnum.CANCEL)) {
                    rm.cancelTruckTransaction(_tTran);
                }
            } catch (Exception e) {
            }
        });
    }

    /**
     * Does nothing for a null transaction or one already in CANCEL status. A BizViolation from the
     * road manager is turned into a test failure through failOnException.
     */
    public void cancelTransaction(TruckTransaction inTran) {
        RoadManager rm = (RoadManager) Roastery.getBean("roadManager");
        if (inTran != null && !inTran.getTranStatus().equals(TranStatusEnum.CANCEL)) {
            try {
                rm.cancelTruckTransaction(inTran);
            } catch (BizViolation inBizViolation) {
                failOnException("", inBizViolation);
            }
        }
    }

    public void failTransaction() {
        TruckingCompany tc = findOrcreateTruckingCompany();
        FieldChanges fields = new FieldChanges();
        fields.setFieldChange(RoadField.TRAN_SUB_TYPE, "RM");
        fields.setFieldChange(RoadField.TRAN_TRKC_ID, tc.getBzuId());
        fields.setFieldChange(RoadField.TRAN_CTR_OWNER, tc);
        fields.setFieldChange(RoadField.TRAN_STATUS, "OFFICE");
        fields.setFieldChange(RoadField.TRAN_TRUCK_VISIT, _tvd.getCvdGkey());
        fields.setFieldChange(RoadField.TRAN_CREATED, getDate());
        fields.setFieldChange(RoadField.TRAN_CREATOR, _user.getUserId());
        fields.setFieldChange(MetafieldIdFactory.valueOf("tranCtrDmgFlag"), Boolean.FALSE);
        fields.setFieldChange(MetafieldIdFactory.valueOf("tranBundle"), Boolean.FALSE);
        BizRequest req = new BizRequest(_user);
        CrudOperation crud = new CrudOperation(null, 1, "TruckTransaction", fields, null);
        req.addCrudOperation(crud);
        req.setParameter(RoadField.TRAN_STAGE_ID.getFieldId(), "office");
        req.setParameter(RoadField.GATE_ID.getFieldId(), "MG");

        BizResponse response = RoadDelegate.executeBizRequest(req, "rodSubmitTransaction");
        displayResponse(response);
        assertEquals("The error Count doesnt match.", response.getMessageCount(MessageLevel.SEVERE), 1);
    }

    /**
     * test new DI transaction
     *
     * @throws Exception
     */
    public void notestCreateDITruckTransaction() throws Exception {
        // Builds a DI transaction for a container placed in the yard with a last free day and a
        // group set; the visit is created through the facade with "office" as the next stage.
        TruckVisitDetails tvd = createTruckVisit(GATE_ID, "office");
        CarrierVisit someVessel = CarrierVisit.getGenericVesselVisit(ContextHelper.getThreadComplex());
        Container ctr = findOrCreateTestContainer("NAVD1231221", "2200");
        Unit unit1 = createYardUnit(ctr, ContextHelper.getThreadYard(), "Y54.1", someVessel, tvd.getCvdCv());
        unit1.setFieldValue(InventoryField.UNIT_CATEGORY, UnitCategoryEnum.IMPORT);
        UnitFacilityVisit ufv = unit1.getUnitActiveUfvNowActive();
        ufv.setFieldValue(InventoryField.UFV_LAST_FREE_DAY, ArgoUtils.timeNow());

        Group unitGroup = Group.findOrCreateGroup("ICD");
        assertNotNull("Group not created ", unitGroup);
        unit1.getUnitRouting().setRtgGroup(unitGroup);

        HibernateApi.getInstance().save(unit1);

        Container ctnr = Container.findContainer("NAVD1231221");
        assertNotNull("unable to find the container ", ctnr);
        FieldChanges fields = new FieldChanges();
        fields.setFieldChange(RoadField.TRAN_CTR_NBR_ASSIGNED, "NAVD1231221");
        fields.setFieldChange(RoadField.TRAN_SUB_TYPE, "DI");
        fields.setFieldChange(RoadField.TRAN_STATUS, "OFFICE");
        fields.setFieldChange(RoadField.TRAN_TRUCK_VISIT, tvd.getPrimaryKey());
        fields.setFieldChange(RoadField.TRAN_CREATED, getDate());
        fields.setFieldChange(RoadField.TRAN_CREATOR, _user.getUserId());
        fields.setFieldChange(RoadField.TRAN_NOTES, "QACTR#NAVD1231221");

        BizRequest req = new BizRequest(_user);
        CrudOperation crud = new CrudOperation(null, 1, "TruckTransaction", fields, null);
        req.addCrudOperation(crud);
        req.setParameter(RoadField.TRAN_STAGE_ID.getFieldId(), "office");
        req.setParameter(RoadField.GATE_ID.getFieldId(), "MG");

        BizResponse response = new BizResponse();
        _roadFacade.submitTransaction(req, response);
        displayResponse(response);

        assertFalse("Failed to create DI truck transaction--severe messages encountered.", response.containsMessageLevel(MessageLevel.SEVERE));
        final Long tranGkey = (Long) response.getCreatedPrimaryKey();
        sessionForYard1111().invokeRunnable(() -> {
            TruckTransaction truckTran = (TruckTransaction) HibernateApi.getInstance().load(TruckTransaction.class,
                    tranGkey);
            assertNotNull("Gate Transaction GroupID is not found", truckTran.getTranGroupId());
        });
    }

    /**
     * Takes the current time from ArgoUtils in the thread user's time zone and steps back one
     * calendar day. Calendar.add rolls over month and year boundaries, so January 1 gives December
     * 31 of the year before.
     */
    public static Date yesterday() {
        TimeZone timeZone = ContextHelper.getThreadUserContext().getTimeZone();
        Calendar calendar = Calendar.getInstance(timeZone);
        calendar.setTimeInMillis(ArgoUtils.timeNowMillis());
        calendar.add(Calendar.DAY_OF_YEAR, -1);

        return calendar.getTime();
    }

    //create a truck visit
    private TruckVisitDetails createTruckVisit(String inGateId, String inNextStageId) throws Exception {
        LOGGER.info("****************** createTruckVisit() called with gateId=" + inGateId + ", nextStageId=" + inNextStageId);

        TruckingCompany tc = findOrcreateTruckingCompany();
        Gate gate = findGate();
        GateLane gateLane = findOrCreateGateLane();
        FieldChanges fields = new FieldChanges();
        fields.setFieldChange(RoadField.TVDTLS_TRUCK_LICENSE_NBR, "LICNBR111");
        fields.setFieldChange(RoadField.TVDTLS_DRIVER_LICENSE_NBR, "D2103546");
        fields.setFieldChange(RoadField.TVDTLS_ENTRY_LANE, gateLane.getPrimaryKey());
        fields.setFieldChange(RoadField.TVDTLS_EXIT_LANE, gateLane.getPrimaryKey());
        fields.setFieldChange(RoadField.TVDTLS_GATE, gate.getGateGkey());
        fields.setFieldChange(RoadField.TVDTLS_DRIVER_NAME, "Bob");
        fields.setFieldChange(RoadField.TVDTLS_CREATED, getDate());
        fields.setFieldChange(RoadField.TVDTLS_CREATOR, _user.getUserId());
        fields.setFieldChange(RoadField.TVDTLS_TRK_COMPANY, tc.getBzuGkey());
        fields.setFieldChange(ArgoField.CVD_DATA_SOURCE, DataSourceEnum.TESTING);
        BizRequest req = new BizRequest(_user);
        CrudOperation crud = new CrudOperation(null, 1, "TruckVisitDetails", fields, null);
        req.addCrudOperation(crud);
        req.setParameter(RoadField.GATE_ID.getFieldId(), inGateId);
        req.setParameter(RoadField.TVDTLS_NEXT_STAGE_ID.getFieldId(), inNextStageId);

        // Messages from the creation are only logged; the caller learns of a failure only through
        // what the lookup of the created key returns.
        BizResponse response = new BizResponse();
        _roadFacade.createTruckVisit(req, response);
        displayResponse(response);
        return (TruckVisitDetails) HibernateApi.getInstance().get(TruckVisitDetails.class, response.getCreatedPrimaryKey());
    }

    //display the response messages
    private void displayResponse(BizResponse inResponse) {
        // Logs the whole response at WARN; it never fails the test by itself.
        LOGGER.warn(inResponse.toString());
    }

    /**
     * Current time in the JVM default time zone, unlike yesterday(), which uses the thread user's
     * zone.
     */
    public static Date getDate() {
        Calendar cal = Calendar.getInstance();
        return cal.getTime();
    }
  /**
   * Vessel slot used as the target position by cargoLotDevan and by checkLoadedCargoLot for export
   * lots. testMobileLoadTruckFullQty also submits it as a truck license that matches no visit.
   */
  private static String VES_POS = "112233";
  private static String GEN_CARGO_ID = "GENCARGO";
  private static String GEN_CARGO_CONFIG = "GenCargoGateConfiguration.xml";

/*
* Helper methods
*/
  private TruckVisitDetails createTruckVisit(final String inTruckLicNbr, final String inBatNbr, final String inDriverCardId,
                                             final String inDriverLicNbr) {
    Gate gate = findGate();
    purgeCarrierVisit(inTruckLicNbr);
    TruckVisitDetails visit = TruckVisitDetails.createTestVisit(inTruckLicNbr, gate);
    visit.setTvdtlsStatus(TruckVisitStatusEnum.OK);
    visit.setTvdtlsCreated(ArgoUtils.timeNow());
    visit.setTvdtlsBatNbr(inBatNbr);
    visit.setTvdtlsDriverCardId(inDriverCardId);
    visit.setTvdtlsDriverLicenseNbr(inDriverLicNbr);
    return visit;
  }

  @SuppressWarnings({"OverlyLongMethod", "CallToThreadRun"})
  private void purgeBreakBulkUnitById(final String inUnitId) {
    if (inUnitId != null) {
      final UnitFinder unitFinder = (UnitFinder) Roastery.getBean("unitFinder");
      final UnitManager unitMgr = (UnitManager) Roastery.getBean("unitManager");

      Unit unit = unitFinder.findActiveBreakbulkUnit(ContextHelper.getThreadComplex(), inUnitId);
      if (unit != null) {
        sessionForYard1111().invokeRunnable(() -> updateBreakBulkTransactionsForPurge(inUnitId));
        sessionForYard1111().invokeRunnable(() -> unitMgr.purgeBreakbulkUnit(inUnitId, ContextHelper.getThreadComplex()));
      }
    }
  }

  private void updateBreakBulkTransactionsForPurge(final String inUnitId) {
    // Matches on the transaction's unit id string, not on the unit entity, so transactions that
    // carry only the id are found as well.
    DomainQuery dq = QueryUtils.createDomainQuery("TruckTransaction").
            addDqPredicate(PredicateFactory.eq(RoadField.TRAN_UNIT_ID, inUnitId));

    //noinspection unchecked
    List<TruckTransaction> results = Roastery.getHibernateApi().findEntitiesByDomainQuery(dq);

    if (!results.isEmpty()) {
      for (TruckTransaction tran: results) {
        tran.setTranUnit(null);
      }
    }
  }

  @SuppressWarnings("CallToThreadRun")
  private void proceedToNextStage(final Long inTranGkey, final String inStageId, final String inGateId) {
    final Serializable[] truckVisitGkey = new Serializable[1];

    sessionForYard1111().invokeRunnable(() -> {
      TruckTransaction tran = (TruckTransaction) HibernateApi.getInstance().load(TruckTransaction.class, inTranGkey);
      truckVisitGkey[0] = tran.getTranTruckVisit().getCvdGkey();
    });

    BizRequest req = new BizRequest(getTestUserContextAtYrd1111());
    FieldChanges fcs = new FieldChanges();
    fcs.setFieldChange(ArgoField.CVD_GKEY, truckVisitGkey[0]);
    req.setParameter(RoadField.TRAN_STAGE_ID.getFieldId(), inStageId);
    req.setParameter(RoadField.GATE_ID.getFieldId(), inGateId);

    CrudOperation crud = new CrudOperation(null, 1, "TruckTransaction", fcs, null);
    req.addCrudOperation(crud);

    BizResponse response = RoadDelegate.executeBizRequest(req, "rodSubmitTruckVisit");
    if (response.containsMessageLevel(MessageLevel.SEVERE)) {
      displayResponse(response);
      LOGGER.warn(response.getMessages());
    }
    assertFalse("Error in submit stage transaction", response.containsMessageLevel(MessageLevel.SEVERE));
  }

  private void proceedToNextStageforAdhoc(final Long inTruckVisitGkey, final String inStageId, final String inGateId) {

    BizRequest req = new BizRequest(getTestUserContextAtYrd1111());
    FieldChanges fcs = new FieldChanges();
    fcs.setFieldChange(ArgoField.CVD_GKEY, inTruckVisitGkey);
    req.setParameter(RoadField.TRAN_STAGE_ID.getFieldId(), inStageId);
    req.setParameter(RoadField.GATE_ID.getFieldId(), inGateId);

    CrudOperation crud = new CrudOperation(null, 1, "TruckTransaction", fcs, null);
    req.addCrudOperation(crud);

    BizResponse response = RoadDelegate.executeBizRequest(req, "rodSubmitTruckVisit");
    if (response.containsMessageLevel(MessageLevel.SEVERE)) {
      displayResponse(response);
      LOGGER.warn(response.getMessages());
    }
    assertFalse("Error in submit stage transaction", response.containsMessageLevel(MessageLevel.SEVERE));
  }

  /**
   * Submits a new transaction through the rodSubmitTransaction API with the sub type as an enum, a
   * quantity, a direct flag, a stage and a next stage. Callers pass the visit's truck id as the
   * trucking id and "Ingate" for both stages. Any SEVERE message fails the test.
   */
  private BizResponse createTruckTransactionBBK(Serializable inBlItemGkey, Serializable inBlGkey,
                                                Serializable inTruckVisitGkey, Double inQty, String inTruckId,
                                                TranSubTypeEnum inTranSubTypeEnum, Boolean inIsDirect,
                                                String inStageId, String inNextStageId, String inGateId) throws BizViolation {
    FieldChanges fields = new FieldChanges();
    fields.setFieldChange(RoadField.TRAN_SUB_TYPE, inTranSubTypeEnum);
    fields.setFieldChange(RoadField.TRAN_BL, inBlGkey);
    fields.setFieldChange(RoadField.TRAN_BL_ITEM, inBlItemGkey);
    fields.setFieldChange(RoadField.TRAN_BL_ITEM_QTY, inQty);
    fields.setFieldChange(RoadField.TRAN_TRKC_ID, inTruckId);
    fields.setFieldChange(RoadField.TRAN_TRUCK_VISIT, inTruckVisitGkey);
    fields.setFieldChange(RoadField.TRAN_CREATED, getDate());
    fields.setFieldChange(RoadField.TRAN_CREATOR, _user.getUserId());
    fields.setFieldChange(RoadField.TRAN_IS_DIRECT, inIsDirect);
    BizRequest req = new BizRequest(_user);
    CrudOperation crud = new CrudOperation(null, 1, "TruckTransaction", fields, null);
    req.addCrudOperation(crud);
    req.setParameter(RoadField.TRAN_STAGE_ID.getFieldId(), inStageId);
    req.setParameter(RoadField.TRAN_NEXT_STAGE_ID.getFieldId(), inNextStageId);
    req.setParameter(RoadField.GATE_ID.getFieldId(), inGateId);
    BizResponse response = CrudDelegate.executeBizRequest(req, "rodSubmitTransaction");
    displayResponse(response);
    assertFalse("Failed to create BBK transaction--severe messages encountered.", response.containsMessageLevel(MessageLevel.SEVERE));
    return response;
  }

  private void purgeBl(String inBlNbr) {
    List blList = BillOfLading.findAllBillsOfLading(inBlNbr);
    for (Object aBlList : blList) {
      BillOfLading bl = (BillOfLading) aBlList;
      BillOfLading.deleteBl(bl.getGkey());
    }
  }

/*
* Testing methods
*/
  public void testMobileLoadTruckFullQty() throws BizViolation {
    BillOfLading bl = createBl(UnitCategoryEnum.IMPORT);
    assertNotNull(bl);

    BlItem blItem = createBlItem(bl.getPrimaryKey(), "1", 100.0);
    assertNotNull(blItem);

    Gate gate = createGateGenCargo(GEN_CARGO_ID, GEN_CARGO_CONFIG);
    // The gate must exist before its DB tasks are edited, so createGateGenCargo runs first.
    setBizTaskForBBK(TranSubTypeEnum.DB, GEN_CARGO_ID);
    Serializable manifestedCargoLotGkey = manifestCargoLot(blItem.getPrimaryKey());

    assertNotNull(manifestedCargoLotGkey);

    TruckVisitDetails truckVisitDetails = createCargoTruckVisit(GEN_CARGO_ID, "yard");

    assertNotNull(truckVisitDetails);

    String dischargedCargoLotId = dischargeCargoLot(manifestedCargoLotGkey, "G", 100.0);
    assertNotNull(dischargedCargoLotId);
    
    //InvalTruckVisit
    BizResponse findTruckToLoadRespErr = testMobileFindTruckToLoad(VES_POS, null, null);
    TestUtils.assertResponseFailed(findTruckToLoadRespErr, CargoPropertyKeys.INVALID_TRUCK_VISIT);


    BizResponse findTruckToLoadResponse = testMobileFindTruckToLoad(truckVisitDetails.getTruckLicenseNbr(), null, null);
    assertNotNull(findTruckToLoadResponse);

    BizResponse findLotResponse = mobileFindCargoLotsToLoadOnTruck(findTruckToLoadResponse,
                                                                   dischargedCargoLotId, null, null);

    assertNotNull(findLotResponse);

    // 101 is one unit more than the discharged lot holds, so the van must be refused as
    // insufficient quantity.
    TestUtils.assertResponseFailed(mobileVanCargoLot(findLotResponse, 101d),
                                   CargoPropertyKeys.QTY_INSUFFICIENT);


    TestUtils.assertTrueResponseSuccess(mobileVanCargoLot(findLotResponse, 100d));
    checkTransCargoLot(truckVisitDetails.getPrimaryKey(), 100d);
    checkLoadedCargoLot(truckVisitDetails.getPrimaryKey(), blItem.getPrimaryKey());
    // Includes the CheckTruckOKAtStage task at the yard stage as a pre-stage task on this gate
    // once the test's checks are done.
    sessionForYard1111().invokeRunnable(() -> RoadTestUtils.includeTask(gate, false, "yard", "CheckTruckOKAtStage",
                (String[][]) null, GateTaskTimingEnum.PRE_STAGE)).throwIfError();
  }

  /**
   * Partial mobile load with storage CUE creation enabled. 60 of 100 units are vanned, after which
   * both the 40 left in the yard and the 60 on the truck must have a storage event and a unit
   * quantity that match. The remaining 40 are then vanned, and the transaction lots must sum to
   * 100.
   */
  public void testMobileLoadTruckPartialQty() throws BizViolation {
    setStorageCueCpx("PRIMARY", new Config[]{InventoryConfig.BILLING_CREATE_STORAGE});
    BillOfLading bl = createBl(UnitCategoryEnum.IMPORT);
    assertNotNull(bl);

    BlItem blItem = createBlItem(bl.getPrimaryKey(), "1", 100.0);
    assertNotNull(blItem);

    createGateGenCargo(GEN_CARGO_ID, GEN_CARGO_CONFIG);
    Serializable manifestedCargoLotGkey = manifestCargoLot(blItem.getPrimaryKey());
    assertNotNull(manifestedCargoLotGkey);

    TruckVisitDetails truckVisitDetails = createCargoTruckVisit(GEN_CARGO_ID, "yard");

    assertNotNull("Truck Visit Null", truckVisitDetails);

    String dischargedCargoLotId = dischargeCargoLot(manifestedCargoLotGkey, "G", 100.0);
    assertNotNull(dischargedCargoLotId);

    BizResponse findTruckToLoadResponse = testMobileFindTruckToLoad(truckVisitDetails.getTruckLicenseNbr(), null, null);
    assertNotNull(findTruckToLoadResponse);

    BizResponse findLotResponse = mobileFindCargoLotsToLoadOnTruck(findTruckToLoadResponse,
                                                                   dischargedCargoLotId, null, null);

    assertNotNull(findLotResponse);


    TestUtils.assertTrueResponseSuccess(mobileVanCargoLot(findLotResponse, 60d));
    // The lot lookup is repeated after the first van; mobileVanCargoLot reads all of its keys from
    // row 0 of this response.
    findLotResponse = mobileFindCargoLotsToLoadOnTruck(findTruckToLoadResponse,
                                                                   dischargedCargoLotId, null, null);
    checkTransCargoLot(truckVisitDetails.getPrimaryKey(), 60d);

    // Yard lot with 40 left and truck lot with 60: each lot's unit must report its own lot
    // quantity and have an open storage event.
    checkStartTimeAndUnitQty(dischargedCargoLotId);
    checkStartTimeAndUnitQty(getLoadedCargoLotId(truckVisitDetails.getPrimaryKey(), blItem));

    findTruckToLoadResponse = testMobileFindTruckToLoad(truckVisitDetails.getTvdtlsTruckLicenseNbr(), null, null);
    assertNotNull(findTruckToLoadResponse);
    // the query result must be present; its content is not checked
    QueryResult queryResult = findLotResponse.getQueryResult();
    assertNotNull(queryResult);

    TestUtils.assertTrueResponseSuccess(mobileVanCargoLot(findLotResponse, 40d));
    // 60 + 40 = 100 across the transaction's lot links, and the truck lot must now hold the full
    // 100 of the item.
    checkTransCargoLot(truckVisitDetails.getPrimaryKey(), 100d);
    checkLoadedCargoLot(truckVisitDetails.getPrimaryKey(), blItem.getPrimaryKey());
  }

  /**
   * Same partial load of 60 out of 100 as the previous test, stopped after the storage-event and
   * unit-quantity checks on the yard lot and the truck lot.
   */
  public void testStartTimeAndUnitQtyPartialLoad() throws BizViolation {
    setStorageCueCpx("PRIMARY", new Config[]{InventoryConfig.BILLING_CREATE_STORAGE});
    BillOfLading bl = createBl(UnitCategoryEnum.IMPORT);
    assertNotNull(bl);

    BlItem blItem = createBlItem(bl.getPrimaryKey(), "1", 100.0);
    assertNotNull(blItem);

    createGateGenCargo(GEN_CARGO_ID, GEN_CARGO_CONFIG);
    Serializable manifestedCargoLotGkey = manifestCargoLot(blItem.getPrimaryKey());
    assertNotNull(manifestedCargoLotGkey);

    TruckVisitDetails truckVisitDetails = createCargoTruckVisit(GEN_CARGO_ID, "yard");

    assertNotNull("Truck Visit Null", truckVisitDetails);

    String dischargedCargoLotId = dischargeCargoLot(manifestedCargoLotGkey, "G", 100.0);
    assertNotNull(dischargedCargoLotId);

    BizResponse findTruckToLoadResponse = testMobileFindTruckToLoad(truckVisitDetails.getTruckLicenseNbr(), null, null);
    assertNotNull(findTruckToLoadResponse);

    BizResponse findLotResponse = mobileFindCargoLotsToLoadOnTruck(findTruckToLoadResponse,
                                                                   dischargedCargoLotId, null, null);

    assertNotNull(findLotResponse);


    TestUtils.assertTrueResponseSuccess(mobileVanCargoLot(findLotResponse, 60d));
    findLotResponse = mobileFindCargoLotsToLoadOnTruck(findTruckToLoadResponse,
                                                                   dischargedCargoLotId, null, null);
    checkTransCargoLot(truckVisitDetails.getPrimaryKey(), 60d);

    checkStartTimeAndUnitQty(dischargedCargoLotId);
    checkStartTimeAndUnitQty(getLoadedCargoLotId(truckVisitDetails.getPrimaryKey(), blItem));
  }

  @SuppressWarnings("CallToThreadRun")
  private String getLoadedCargoLotId(Serializable inTruckVisitGkey, BlItem inBlItem) {
    final CargoLot[] cargoLot = new CargoLot[1];
    sessionForYard1111().invokeRunnable(() -> {
      TruckVisitDetails tvdtls = (TruckVisitDetails) HibernateApi.getInstance().load(TruckVisitDetails.class,
                                                                                                  inTruckVisitGkey);
        CarrierVisit cv = tvdtls.getCvdCv();
      inBlItem.getBlitemBl();
          LocPosition locPos = LocPosition.createTruckPosition(cv, null, null);
      List<CargoLot> cargoLots = CargoLot.findCargoLotsOnTruck(locPos, inBlItem);
      assertNotNull("Error getting the Loaded CargoLot",cargoLots);
      CargoLot lot = cargoLots.iterator().next();
      cargoLot[0] = (CargoLot) HibernateApi.getInstance().load(CargoLot.class, lot.getPrimaryKey());
    }).throwIfError();
    return cargoLot[0].getLotId();
  }
  
  /**
   * The active break-bulk unit is found with the lot id used as the unit id. Its active facility
   * visit must have a storage event with no end time, and its cargo quantity must equal the lot
   * quantity. For a lot on a truck, the event start must also equal the unit's complex entry time.
   */
  private void checkStartTimeAndUnitQty(String inCargoLotId) {
    sessionForYard1111().invokeRunnable(() -> {
      CargoLot cargoLot = CargoLot.findCargoLotById(inCargoLotId);
      UnitFinder unitFinder = (UnitFinder) Roastery.getBean("unitFinder");
      Unit unit = unitFinder.findActiveBreakbulkUnit(ContextHelper.getThreadComplex(), inCargoLotId);
      assertNotNull(unit);
      UnitFacilityVisit ufv = unit.getUnitActiveUfvNowActive();
      assertNotNull(ufv);
      ChargeableUnitEvent cue = UnitEventExtractManager.findExistingChargeableUnitStorageEventEndTimeIsNull(
              unit.getLocFacility(), ufv, ChargeableUnitEventTypeEnum.STORAGE);
      assertNotNull(cue);
      assertEquals(unit.getUnitCargoQuantity(), Double.valueOf(cargoLot.getQuantity()));
      if (LocTypeEnum.TRUCK.equals(cargoLot.getLocType()))
        assertEquals(cue.getBexuEventStartTime(), unit.getComplexEntryTime());
    }).throwIfError();
  }

  /**
   * One manifested lot is discharged as 60 to slot G and 40 to slot CFS. Both are vanned onto the
   * same visit, and the running totals over the transaction lots must be 60 and then 100.
   */
  public void testMobileLoadTruckMultipleCargoLot() throws BizViolation {
    createGateGenCargo(GEN_CARGO_ID, GEN_CARGO_CONFIG);
    BillOfLading bl = createBl(UnitCategoryEnum.IMPORT);

    BlItem blItem = createBlItem(bl.getPrimaryKey(), "1", 100.0);

    Serializable manifestedCargoLotGkey = manifestCargoLot(blItem.getPrimaryKey());
    TruckVisitDetails truckVisitDetails = createCargoTruckVisit(GEN_CARGO_ID, "yard");

    String dischargedCargoLotId1 = dischargeCargoLot(manifestedCargoLotGkey, "G", 60d);
    String dischargedCargoLotId2 = dischargeCargoLot(manifestedCargoLotGkey, "CFS", 40d);

    BizResponse findTruckToLoadResponse = testMobileFindTruckToLoad(truckVisitDetails.getTruckLicenseNbr(), null, null);
    BizResponse findLotResponse = mobileFindCargoLotsToLoadOnTruck(findTruckToLoadResponse,
                                                                   dischargedCargoLotId1, null, null);
    //Load QTY1

    TestUtils.assertTrueResponseSuccess(mobileVanCargoLot(findLotResponse, 60d));
    checkTransCargoLot(truckVisitDetails.getPrimaryKey(), 60d);

    //Load QTY2
    findLotResponse = mobileFindCargoLotsToLoadOnTruck(findTruckToLoadResponse,
                                                                   dischargedCargoLotId2, null, null);

    TestUtils.assertTrueResponseSuccess(mobileVanCargoLot(findLotResponse, 40d));
    checkTransCargoLot(truckVisitDetails.getPrimaryKey(), 100d);
    checkLoadedCargoLot(truckVisitDetails.getPrimaryKey(), blItem.getPrimaryKey());
  }

	/**
	 * Two BL items on one BL go onto the same truck visit: item 1 split 60/40 and item 2 split
	 * 110/90. The cumulative transaction totals must be 60, 100, 210 and 300. checkLoadedCargoLot
	 * for item 2 passes only if the first truck lot found for it holds 200, which is 110 + 90.
	 */
	public void testMobileLoadTruckMultipleBlItem() throws BizViolation
	{
		BillOfLading bl = createBl(UnitCategoryEnum.IMPORT);
		createGateGenCargo(GEN_CARGO_ID, GEN_CARGO_CONFIG);
		TruckVisitDetails truckVisitDetails = createCargoTruckVisit(GEN_CARGO_ID, "yard");

		BlItem blItem1 = createBlItem(bl.getPrimaryKey(), "1", 100.0);
		Serializable manifestedCargoLotGkey1 = manifestCargoLot(blItem1.getPrimaryKey());
		String dischargedCargoLotId1 = dischargeCargoLot(manifestedCargoLotGkey1, "G", 60.0);
		String dischargedCargoLotId2 = dischargeCargoLot(manifestedCargoLotGkey1, "CFS", 40.0);

		BizResponse findTruckToLoadResponse = testMobileFindTruckToLoad(truckVisitDetails.getTruckLicenseNbr(), null, null);

		// The DO has no items associated.
		// Vanning with blank item.
		BizResponse findLotResponse = mobileFindCargoLotsToLoadOnTruck(findTruckToLoadResponse, dischargedCargoLotId1, null, null);

		TestUtils.assertTrueResponseSuccess(mobileVanCargoLot(findLotResponse, 60.0));
		checkTransCargoLot(truckVisitDetails.getPrimaryKey(), 60.0);

		findLotResponse = mobileFindCargoLotsToLoadOnTruck(findTruckToLoadResponse, dischargedCargoLotId2, null, null);

		TestUtils.assertTrueResponseSuccess(mobileVanCargoLot(findLotResponse, 40.0));
		checkTransCargoLot(truckVisitDetails.getPrimaryKey(), 100.0);

		// Checking if the location is updated
		checkLoadedCargoLot(truckVisitDetails.getPrimaryKey(), blItem1.getPrimaryKey());

		BlItem blItem2 = createBlItem(bl.getPrimaryKey(), "2", 200.0);
		Serializable manifestedCargoLotGkey2 = manifestCargoLot(blItem2.getPrimaryKey());
		String dischargedCargoLotId3 = dischargeCargoLot(manifestedCargoLotGkey2, "G", 110.0);
		String dischargedCargoLotId4 = dischargeCargoLot(manifestedCargoLotGkey2, "CFS", 90.0);

		BizResponse findTruckToLoadResponse2 = testMobileFindTruckToLoad(truckVisitDetails.getTruckLicenseNbr(), null, null);

		// The DO has no items associated.
		// Vanning with blank item.
		BizResponse findLotResponse2 = mobileFindCargoLotsToLoadOnTruck(findTruckToLoadResponse2, dischargedCargoLotId3, null, null);

		TestUtils.assertTrueResponseSuccess(mobileVanCargoLot(findLotResponse2, 110.0));
		checkTransCargoLot(truckVisitDetails.getPrimaryKey(), 210.0);

		BizResponse findLotResponse3 = mobileFindCargoLotsToLoadOnTruck(findTruckToLoadResponse2, dischargedCargoLotId4, null, null);

		TestUtils.assertTrueResponseSuccess(mobileVanCargoLot(findLotResponse3, 90.0));
		checkTransCargoLot(truckVisitDetails.getPrimaryKey(), 300.0);

		// Checking if the location is updated
		checkLoadedCargoLot(truckVisitDetails.getPrimaryKey(), blItem2.getPrimaryKey());
	}

	/**
	 * For an RB export transaction that is not direct, the transaction's lot is found by its unit
	 * id. The findObCvOfCargoLot API, given that lot key, must return the key of the BL's vessel
	 * visit.
	 */
	public void testfindObCvOfCargoLot() throws BizViolation
	{
		BillOfLading bl = createBl(UnitCategoryEnum.EXPORT);
		BlItem blItem = createBlItem(bl.getPrimaryKey(), "1", 100.0);
		createGateGenCargo(GEN_CARGO_ID, GEN_CARGO_CONFIG);
		TruckVisitDetails truckVisitDetails = createCargoTruckVisit(GEN_CARGO_ID, "yard");
		setBizTaskForBBK(TranSubTypeEnum.RB, GEN_CARGO_ID);
		//Create Truck Transaction
		createTruckTransactionBBK(blItem.getPrimaryKey(), bl.getPrimaryKey(),
				truckVisitDetails.getPrimaryKey(), 100.0, truckVisitDetails.getTvdtlsTruckId(), TranSubTypeEnum.RB, Boolean.FALSE,
				"Ingate", "Ingate",GEN_CARGO_ID);
		Serializable tranGkey = getFirstTranGkeyForTv(truckVisitDetails.getPrimaryKey());
		assertNotNull(tranGkey);
		Serializable cargoLotGkey = getFirstTransLotGkeyForTran(tranGkey);

		FieldChanges fieldChanges = new FieldChanges();
		fieldChanges.setFieldChange(InventoryCargoField.LOT_GKEY , cargoLotGkey);
		BizRequest loadRequest = new BizRequest(_user);
		Serializable[] inCargoLotGkeyArray = new Serializable[1];
		CrudOperation crudOperation = new CrudOperation(null, 2, "CargoLot", fieldChanges ,inCargoLotGkeyArray);
		loadRequest.addCrudOperation(crudOperation);
		loadRequest.setParameter(InventoryCargoField.LOT_GKEY.getFieldId(), cargoLotGkey);
		BizResponse bizResponse = CrudDelegate.executeBizRequest(loadRequest, "findObCvOfCargoLot");

		//Assertion will pass if Carrier Visit value correctly picked for  Cargo Lot Ui Field, otherwise fail
		assertTrue("Carrier Visit Mismatch", bl.getBlCarrierVisit().getPrimaryKey().equals(bizResponse.getReturnValue()));
	}

	/**
	 * Direct unload for an export RB transaction flagged direct. isTruckTranDirect must report
	 * true for the transaction's lot. A CARGO_LOAD work order on that lot must end COMPLETED after
	 * a 100-unit devan, and the lot must show at VES_POS on the vessel holding the item's 100. A
	 * second devan of the lot now found by the transaction's unit id must be refused with a
	 * message about the location type.
	 */
	public void testTruckDirectUnloadUi() throws BizViolation
	{
		BillOfLading bl = createBl(UnitCategoryEnum.EXPORT);
		BlItem blItem = createBlItem(bl.getPrimaryKey(), "1", 100.0);
		createGateGenCargo(GEN_CARGO_ID, GEN_CARGO_CONFIG);
		TruckVisitDetails truckVisitDetails = createCargoTruckVisit(GEN_CARGO_ID, "yard");
		setBizTaskForBBK(TranSubTypeEnum.RB, GEN_CARGO_ID);

		//Create Truck Transaction
		createTruckTransactionBBK(blItem.getPrimaryKey(), bl.getPrimaryKey(),
				truckVisitDetails.getPrimaryKey(),
				100.0, truckVisitDetails.getTvdtlsTruckId(), TranSubTypeEnum.RB, Boolean.TRUE,
				"Ingate", "Ingate",GEN_CARGO_ID);

		Serializable tranGkey = getFirstTranGkeyForTv(truckVisitDetails.getPrimaryKey());
		assertNotNull(tranGkey);
		Serializable cargoLotGkey = getFirstTransLotGkeyForTran(tranGkey);

		// The original lot key is kept because cargoLotGkey is reassigned after the devan; the
		// work-order check is made against this original key.
		Serializable truckLotGkey = cargoLotGkey;

		assertNotNull(cargoLotGkey);


        Serializable loadEventTypeGkey = createEventType("CARGO_LOAD");
		FieldChanges fieldChanges = createFieldChanges(bl);
		fieldChanges.setFieldChange(CargoBizMetafield.CARGO_LOT_EVNT_TYPE_ARRAY, new Serializable[]{loadEventTypeGkey});
		// The work order is attached to the truck lot with CARGO_LOAD as its only event type, so
		// the devan that follows is what should complete it.
		createOrUpdateWorkOrder(fieldChanges, cargoLotGkey);

		// Check for Devan Direct for truck transaction

		BizRequest req = new BizRequest(_user);
		req.setParameter(InventoryCargoField.LOT_GKEY.getFieldId(), cargoLotGkey);
		BizResponse bizres = CrudDelegate.executeBizRequest(req, "isTruckTranDirect");
		Boolean isMoveDirect = (Boolean) bizres.getReturnValue();
		assertTrue(isMoveDirect);

		// Calling cargoLotDevan to check if the move is done directly from the truck (ie truck to truck without going to yard)

		TestUtils.assertTrueResponseSuccess(cargoLotDevan(req, 100.0, "cargoLotDevan"));
		checkTransCargoLot(truckVisitDetails.getPrimaryKey(), 100.0);

		// Checking if the cargolot is not in yard

		checkLoadedCargoLot(truckVisitDetails.getPrimaryKey(), blItem.getPrimaryKey());
		tranGkey = getFirstTranGkeyForTv(truckVisitDetails.getPrimaryKey());
		assertNotNull(tranGkey);
		cargoLotGkey = getFirstTransLotGkeyForTran(tranGkey);
		assertNotNull(cargoLotGkey);

		checkWorkOrder(loadEventTypeGkey, truckLotGkey);

		req.setParameter(InventoryCargoField.LOT_GKEY.getFieldId(), cargoLotGkey);
		BizResponse responseLocTypeCheck = cargoLotDevan(req, 100.0, "cargoLotDevan");
		// The refusal is checked by substring on the response text, not by message key.
		assertTrue(responseLocTypeCheck.toString().contains("Location type should be Truck"));

	}

	/**
	 * Testing mobileVanCargoLot: a discharged cargo lot is loaded to a truck with partial quantities
	 * against a delivery order, after checking the BL and BL item filtering on the mobile UI.
	 * @throws BizViolation
	 */
	public void testMobileAdhocLoadTruckPartialQtyWithDo() throws BizViolation
	{
		// Ad hoc mobile load against a delivery order, with storage CUE creation enabled. The test
		// sets up a BL whose item 1 is on the order, an item 12 on the same BL that is not, and a
		// second BL. Then each mismatched truck, BL or item lookup must fail with its own key, and
		// finally 60 + 40 units of the matching lot are vanned.
		setStorageCueCpx("PRIMARY", new Config[]{InventoryConfig.BILLING_CREATE_STORAGE});
		// cargo lot UNFOUND bl
		BillOfLading bl = createBl(UnitCategoryEnum.IMPORT);
		assertNotNull(bl);
		BlItem blItem = createBlItem(bl.getPrimaryKey(), "1", 100.0);
		assertNotNull(blItem);

		BlItem blItem12 = createBlItem(bl.getPrimaryKey(), "12", 100.0);
		assertNotNull(blItem12);
		Serializable manifestedCargoLotGkey12 = manifestCargoLot(blItem12.getPrimaryKey());
		assertNotNull(manifestedCargoLotGkey12);
		String dischargedCargoLotId12 = dischargeCargoLot(manifestedCargoLotGkey12, "G", 100.0);
		assertNotNull(dischargedCargoLotId12);


		// cargo lot UNKNOWN bl
		BillOfLading bl2 = createBl(UnitCategoryEnum.IMPORT);
		assertNotNull(bl2);
		BlItem blItem2 = createBlItem(bl2.getPrimaryKey(), "1", 100.0);
		assertNotNull(blItem2);
		Serializable manifestedCargoLotGkey2 = manifestCargoLot(blItem2.getPrimaryKey());
		assertNotNull(manifestedCargoLotGkey2);
		String dischargedCargoLotId2 = dischargeCargoLot(manifestedCargoLotGkey2, "G", 100.0);
		assertNotNull(dischargedCargoLotId2);

		createGateGenCargo(GEN_CARGO_ID, GEN_CARGO_CONFIG);
		Serializable manifestedCargoLotGkey = manifestCargoLot(blItem.getPrimaryKey());
		assertNotNull(manifestedCargoLotGkey);

		TruckVisitDetails truckVisitDetails = createCargoTruckVisit(GEN_CARGO_ID, "yard");
		assertNotNull("Truck Visit Null", truckVisitDetails);
		String dischargedCargoLotId = dischargeCargoLot(manifestedCargoLotGkey, "G", 100.0);
		assertNotNull(dischargedCargoLotId);

        // The order is for the BL's line operator and carries a 100-unit item only for blItem, so
        // blItem12 and bl2 are deliberately outside it.
        CargoServiceOrder cargoServiceOrder = createCargoServiceOrderAndItem(bl.getBlLineOperator().getPrimaryKey(), blItem.getPrimaryKey());

		// Vanning with wrong BL
		BizResponse findTruckToLoadResponse3 = testMobileFindTruckToLoad(truckVisitDetails.getTruckLicenseNbr(), bl2.getBlNbr(),
                cargoServiceOrder.getSrvoNbr());
		TestUtils.assertResponseFailed(findTruckToLoadResponse3, OrdersPropertyKeys.DELIVERY_ORDER_NOT_ASSOCIATED_WITH_BL);

		// Vanning with incorrect active DO
		BizResponse findTruckToLoadResponse1 = testMobileFindTruckToLoad(truckVisitDetails.getTruckLicenseNbr(),
                null, cargoServiceOrder.getSrvoNbr() + "1");
		TestUtils.assertResponseFailed(findTruckToLoadResponse1, CargoPropertyKeys.ACTIVE_DELIVERY_ORDER_NOT_FOUND);

		BizResponse findTruckToLoadResponse = testMobileFindTruckToLoad(truckVisitDetails.getTruckLicenseNbr(),
                null, cargoServiceOrder.getSrvoNbr());
		TestUtils.assertTrueResponseSuccess(findTruckToLoadResponse);

		// bl passed doesn't exist
		BizResponse findLotResponse1 = mobileFindCargoLotsToLoadOnTruck(findTruckToLoadResponse, null, bl.getBlNbr() + 1, blItem.getBlitemNbr());
		TestUtils.assertResponseFailed(findLotResponse1, CargoPropertyKeys.BL_NOT_FOUND);

		// incorrect bl
		BizResponse findLotResponse2 = mobileFindCargoLotsToLoadOnTruck(findTruckToLoadResponse, null, bl2.getBlNbr(), null);
		TestUtils.assertResponseFailed(findLotResponse2, OrdersPropertyKeys.DELIVERY_ORDER_NOT_ASSOCIATED_WITH_BL);

		// incorrect bl item
		BizResponse findLotResponse3 = mobileFindCargoLotsToLoadOnTruck(findTruckToLoadResponse, null, bl2.getBlNbr(), blItem.getBlitemNbr());
		TestUtils.assertResponseFailed(findLotResponse3, OrdersPropertyKeys.DELIVERY_ORDER_NOT_ASSOCIATED_WITH_BL_AND_ITEM);

		// incorrect bl item
		BizResponse findLotResponse4 = mobileFindCargoLotsToLoadOnTruck(findTruckToLoadResponse, null, bl.getBlNbr(), blItem.getBlitemNbr() + "1");
		// The BL is on the order, but the item number with "1" appended does not exist on it,
		// which must give BL_ITEM_NOT_FOUND.
		TestUtils.assertResponseFailed(findLotResponse4, CargoPropertyKeys.BL_ITEM_NOT_FOUND);

		// incorrect bl item
		BizResponse findLotResponse5 = mobileFindCargoLotsToLoadOnTruck(findTruckToLoadResponse, null, bl.getBlNbr(), blItem12.getBlitemNbr());
		TestUtils.assertResponseFailed(findLotResponse5, OrdersPropertyKeys.DELIVERY_ORDER_NOT_ASSOCIATED_WITH_BL_AND_ITEM);

		// Finding existing red tag with correct bl
		BizResponse findLotResponse6 = mobileFindCargoLotsToLoadOnTruck(findTruckToLoadResponse, dischargedCargoLotId, bl.getBlNbr(), blItem.getBlitemNbr());
		// 60 of the 100-unit lot are vanned with the BL and item given; the other 40 follow
		// without them, for 100 in total.
		TestUtils.assertTrueResponseSuccess(mobileVanCargoLot(findLotResponse6, 60.0));

		// Finding existing red tag without BL
		BizResponse findLotResponse7 = mobileFindCargoLotsToLoadOnTruck(findTruckToLoadResponse, dischargedCargoLotId, null, null);
		TestUtils.assertTrueResponseSuccess(mobileVanCargoLot(findLotResponse7, 40.0));

		// Checking if the location is updated
		checkTransCargoLot(truckVisitDetails.getPrimaryKey(), 100.0);
		checkLoadedCargoLot(truckVisitDetails.getPrimaryKey(), blItem.getPrimaryKey());
	}

    /**
     * Creates a truck-delivery service order for the given scoped business unit, reloads it by
     * key, and adds a 100-unit item for the BL item only when a BL item key is given. The returned
     * order was loaded inside the callback.
     */
    private CargoServiceOrder createCargoServiceOrderAndItem(final Serializable inScopedBizUnitGkey, final Serializable inBlItemGkey) {
        final CargoServiceOrder[] cargoServiceOrder = new CargoServiceOrder[1];
        sessionForYard1111().invokeRunnable(() -> {
		ScopedBizUnit scopedBizUnit = ScopedBizUnit.hydrate(inScopedBizUnitGkey);
		BlItem blItem = BlItem.hydrate(inBlItemGkey);
            Serializable cargoServiceOrderGkey = CargoServiceOrder
                    .createCargoServiceOrder(scopedBizUnit, null, LocTypeEnum.TRUCK, null, null, null).getPrimaryKey();
            cargoServiceOrder[0] = CargoServiceOrder.hydrate(cargoServiceOrderGkey);
		if (inBlItemGkey != null)
		{
                CargoServiceOrderItem.createCargoServiceOrderItem(cargoServiceOrder[0], blItem, 100.0);
		}
	});
        return cargoServiceOrder[0];
    }

	/**
	 * Non-direct export RB unload. isTruckTranDirect must return false both for an arbitrary key
	 * and for the BL's lot with the id suffix "-1-1". A 100-unit devan must succeed, and that lot
	 * must then be in the yard holding the item's 100.
	 */
	public void testTruckUnloadUi() throws BizViolation
	{
		BillOfLading bl = createBl(UnitCategoryEnum.EXPORT);
		BlItem blItem = createBlItem(bl.getPrimaryKey(), "1", 100.0);
		createGateGenCargo(GEN_CARGO_ID, GEN_CARGO_CONFIG);
		TruckVisitDetails truckVisitDetails = createCargoTruckVisit(GEN_CARGO_ID, "yard");
		setBizTaskForBBK(TranSubTypeEnum.RB, GEN_CARGO_ID);

		//Create Truck Transaction
		createTruckTransactionBBK(blItem.getPrimaryKey(), bl.getPrimaryKey(),
				truckVisitDetails.getPrimaryKey(),
				100.0, truckVisitDetails.getTvdtlsTruckId(), TranSubTypeEnum.RB, Boolean.FALSE,
				"Ingate", "Ingate",GEN_CARGO_ID);

		String lotField = InventoryCargoField.LOT_GKEY.getFieldId();
		// Check for Devan for unkown lotField
		BizRequest req = new BizRequest(_user);
		// A hand-made key rather than one read from a lot; the API must answer false for it
		// instead of failing.
		Serializable unknownGkey = new Long(999l);
		req.setParameter(lotField, unknownGkey);
		BizResponse bizresUnknown = CrudDelegate.executeBizRequest(req, "isTruckTranDirect");
		Boolean isMoveDirectUnknown = (Boolean) bizresUnknown.getReturnValue();
		assertFalse(isMoveDirectUnknown);

		// Check for Devan for known lotField

		final CargoLot[] cargoLot = new CargoLot[1];
		// The lot is found by an id built from the BL gid plus a fixed suffix;
		// checkLoadedCargoLotYard builds the same id for its check.
		sessionForYard1111().invokeRunnable(() -> cargoLot[0] = CargoLot.findCargoLotById(bl.getBlGid() + "-1-1"))
				.throwIfError();
		req.setParameter(lotField, cargoLot[0].getPrimaryKey());
		BizResponse bizres = CrudDelegate.executeBizRequest(req, "isTruckTranDirect");
		Boolean isMoveDirect = (Boolean) bizres.getReturnValue();
		assertFalse(isMoveDirect);

		// Check for Devan Direct for Single truck transaction
		TestUtils.assertTrueResponseSuccess(cargoLotDevan(req, 100.0, "cargoLotDevan"));
		checkTransCargoLot(truckVisitDetails.getPrimaryKey(), 100.0);

		// Checking if the cargolot is not in yard
		checkLoadedCargoLotYard(truckVisitDetails.getPrimaryKey(), blItem.getPrimaryKey());
	}
    /**
     * Default yard slot that cargoLotDevan sends as both the yard position and the mobile lot
     * position, and that the UI van tests pass to cargoLotVan.
     */
    private static String YARD_POS = "G";

    /**
     * Direct load from the vessel. A DB transaction flagged direct, with a work order for
     * CARGO_DISCH and CARGO_DELIVER on the manifested lot, vans 100 units straight from that lot
     * to the truck. The discharge work-order item must then be COMPLETED, and vanning the lot
     * found through the transaction's unit id again must be refused as already on the truck.
     */
    public void testTruckDirectLoadUi() throws BizViolation {
        BillOfLading bl = createBl(UnitCategoryEnum.IMPORT);
        BlItem blItem = createBlItem(bl.getPrimaryKey(), "1", 100D);

        createGateGenCargo(GEN_CARGO_ID, GEN_CARGO_CONFIG);

        Serializable manifestedCargoLotGkey = manifestCargoLot(blItem.getPrimaryKey());
        TruckVisitDetails truckVisitDetails = createCargoTruckVisit(GEN_CARGO_ID, "yard");
        setBizTaskForBBK(TranSubTypeEnum.DB, GEN_CARGO_ID);
        createTruckTransactionBBK(blItem.getPrimaryKey(), bl.getPrimaryKey(), truckVisitDetails.getPrimaryKey(), 100D,
                                  truckVisitDetails.getTvdtlsTruckId(), TranSubTypeEnum.DB, Boolean.TRUE, "Ingate", "Ingate", GEN_CARGO_ID);

        Serializable loadEventTypeGkey = createEventType("CARGO_DISCH");
        Serializable deliverEventTypeGkey = createEventType("CARGO_DELIVER");
        FieldChanges fieldChanges = createFieldChanges(bl);
        fieldChanges.setFieldChange(CargoBizMetafield.CARGO_LOT_EVNT_TYPE_ARRAY, new Serializable[]{loadEventTypeGkey, deliverEventTypeGkey});
        createOrUpdateWorkOrder(fieldChanges, manifestedCargoLotGkey);

        // The POS_LOC_GKEY parameter carries the truck visit key; cargoLotVan reads it back and
        // sends it as LOT_TO_TRUCK_VISIT.
        String vdGkey = InventoryCargoField.POS_LOC_GKEY != null ? InventoryCargoField.POS_LOC_GKEY.getFieldId() : null;
        String lotField = InventoryCargoField.LOT_GKEY != null ? InventoryCargoField.LOT_GKEY.getFieldId() : null;
        BizRequest req = new BizRequest(_user);
        req.setParameter(lotField, manifestedCargoLotGkey);
        req.setParameter(vdGkey, truckVisitDetails.getPrimaryKey());

        TestUtils.assertTrueResponseSuccess(cargoLotVan(req, 100D, true, YARD_POS));
        checkTransCargoLot(truckVisitDetails.getPrimaryKey(), 100D);
        checkLoadedCargoLot(truckVisitDetails.getPrimaryKey(), blItem.getPrimaryKey());

        checkWorkOrder(loadEventTypeGkey, manifestedCargoLotGkey);

        Serializable tranGkey = getFirstTranGkeyForTv(truckVisitDetails.getPrimaryKey());
        Serializable cargoLotGkey = getFirstTransLotGkeyForTran(tranGkey);
        // Loading the lot that is already on the truck again must be rejected
        req.setParameter(InventoryCargoField.LOT_GKEY.getFieldId(), cargoLotGkey);
        BizResponse responseLocTypeCheck = cargoLotVan(req, 100D, true, YARD_POS);
        assertTrue(responseLocTypeCheck.toString().contains("is already on truck"));
    }

    /**
     * Non-direct load from the yard. A CARGO_DISCH work order on the manifested lot must be
     * COMPLETED after the 100-unit discharge. isTruckTranDirect must report false for the yard
     * lot, and vanning 100 from it must succeed with the totals and the truck lot matching 100.
     */
    public void testTruckLoadUi() throws BizViolation {
        BillOfLading bl = createBl(UnitCategoryEnum.IMPORT);
        BlItem blItem = createBlItem(bl.getPrimaryKey(), "1", 100D);
        createGateGenCargo(GEN_CARGO_ID, GEN_CARGO_CONFIG);
        Serializable manifestedCargoLotGkey = manifestCargoLot(blItem.getPrimaryKey());

        FieldChanges fieldChanges = createFieldChanges(bl);
        Serializable dischEventTypeGkey = createEventType("CARGO_DISCH");
        fieldChanges.setFieldChange(CargoBizMetafield.CARGO_LOT_EVNT_TYPE_ARRAY, new Serializable[]{dischEventTypeGkey});
        createOrUpdateWorkOrder(fieldChanges, manifestedCargoLotGkey);

        String dischargedCargoLotId = dischargeCargoLot(manifestedCargoLotGkey, "G", 100D);
        checkWorkOrder(dischEventTypeGkey, manifestedCargoLotGkey);

        TruckVisitDetails truckVisitDetails = createCargoTruckVisit(GEN_CARGO_ID, "yard");
        setBizTaskForBBK(TranSubTypeEnum.DB, GEN_CARGO_ID);
        createTruckTransactionBBK(blItem.getPrimaryKey(), bl.getPrimaryKey(), truckVisitDetails.getPrimaryKey(), 100D,
                truckVisitDetails.getTvdtlsTruckId(), TranSubTypeEnum.DB, Boolean.FALSE, "Ingate", "Ingate", GEN_CARGO_ID);

        String cvGkey = InventoryCargoField.POS_LOC_GKEY != null ? InventoryCargoField.POS_LOC_GKEY.getFieldId() : null;
        String lotField = InventoryCargoField.LOT_GKEY != null ? InventoryCargoField.LOT_GKEY.getFieldId() : null;
        BizRequest req = new BizRequest(_user);
        final CargoLot[] cargoLot = new CargoLot[1];
        sessionForYard1111().invokeRunnable(() ->
                cargoLot[0] = CargoLot.findCargoLotById(dischargedCargoLotId)).throwIfError();
        req.setParameter(lotField, cargoLot[0].getPrimaryKey());
        req.setParameter(cvGkey, truckVisitDetails.getPrimaryKey());
        BizResponse bizres = CrudDelegate.executeBizRequest(req, "isTruckTranDirect");
        // Unboxing into a primitive boolean throws NullPointerException if the response carries no
        // return value.
        boolean isMoveDirect = (Boolean) bizres.getReturnValue();
        assertFalse(isMoveDirect);

        TestUtils.assertTrueResponseSuccess(cargoLotVan(req, 100D, true, YARD_POS));

        checkTransCargoLot(truckVisitDetails.getPrimaryKey(), 100D);
        checkLoadedCargoLot(truckVisitDetails.getPrimaryKey(), blItem.getPrimaryKey());
    }

    /**
     * Damaged lot load. The whole 100-unit yard lot is marked damaged, which gives a separate
     * damaged-lot key. That lot is vanned as one 100-unit transaction, the transaction is
     * cancelled through the facade, and each lot must afterwards hold its link quantity.
     */
    public void testTruckDmgLotLoadUi() throws BizViolation {
        BillOfLading bl = createBl(UnitCategoryEnum.IMPORT);
        BlItem blItem = createBlItem(bl.getPrimaryKey(), "1", 100D);
        createGateGenCargo(GEN_CARGO_ID, GEN_CARGO_CONFIG);

        Serializable manifestedCargoLotGkey = manifestCargoLot(blItem.getPrimaryKey());
        String dischargedCargoLotId = dischargeCargoLot(manifestedCargoLotGkey, "G", 100D);
        final Serializable[] cargoLotDischGkey = new Serializable[1];
        sessionForYard1111().invokeRunnable(() -> {
            final CargoLot cargoLot = CargoLot.findCargoLotById(dischargedCargoLotId);
            assertNotNull(cargoLot);
            cargoLotDischGkey[0] = cargoLot.getPrimaryKey();
        }).throwIfError();

        createOrFindTestDamageTypes();
        ValueHolder[] valueHolders = createOneDamageVao();
        // recordDamagesToLot returns the key of the damaged lot, and that key, not the discharged
        // lot's key, is what gets vanned.
        Serializable[] dmgLotGkey = {recordDamagesToLot(cargoLotDischGkey[0], valueHolders, 100D)};

        TruckVisitDetails truckVisitDetails = createCargoTruckVisit(GEN_CARGO_ID, "yard");
        setBizTaskForBBK(TranSubTypeEnum.DB, GEN_CARGO_ID);
        createTruckTransactionBBK(blItem.getPrimaryKey(), bl.getPrimaryKey(), truckVisitDetails.getPrimaryKey(), 100D,
                truckVisitDetails.getTvdtlsTruckId(), TranSubTypeEnum.DB, Boolean.FALSE, "Ingate", "Ingate", GEN_CARGO_ID);

        String cvGkey = InventoryCargoField.POS_LOC_GKEY != null ? InventoryCargoField.POS_LOC_GKEY.getFieldId() : null;
        String lotField = InventoryCargoField.LOT_GKEY != null ? InventoryCargoField.LOT_GKEY.getFieldId() : null;
        BizRequest req = new BizRequest(_user);
        req.setParameter(lotField, dmgLotGkey[0]);
        req.setParameter(cvGkey, truckVisitDetails.getPrimaryKey());

        TestUtils.assertTrueResponseSuccess(cargoLotVan(req, 100D, true, YARD_POS));

        // checkTransCargoLot asserts the 100-unit total and also returns the key of the
        // transaction it iterated last, which the cancel uses.
        final Long tranGkey = checkTransCargoLot(truckVisitDetails.getPrimaryKey(), 100D);
        checkLoadedCargoLot(truckVisitDetails.getPrimaryKey(), blItem.getPrimaryKey());

        sessionForYard1111().invokeRunnable(() -> {
            BizRequest bizRequest = new BizRequest(_user);
            // cancelTransactions reads the transaction keys from the TRAN_GKEY parameter as an
            // array of Long, here holding a single key.
            bizRequest.setParameter(RoadField.TRAN_GKEY.toString(), new Long[]{tranGkey});
            boolean isPlanToYard = Boolean.TRUE.equals(bizRequest.getParameterValue(RoadBizMetafield.T_TRAN_PLAN_TO_YARD.toString()));
            List<Serializable> tranGKeyList = new ArrayList<Serializable>();
            BizResponse bizResponse = new BizResponse();
            _roadFacade.cancelTransactions(bizRequest, bizResponse);
        }).throwIfError();
        this.checkDbCancel(tranGkey);

    }

    /**
     * Two yard lots of 80 (slot G) and 20 (slot CFS) from one manifested lot are vanned onto one
     * transaction, the first with truck-complete false and the last with true. The total must be
     * 100, and after a cancel every lot must match its link quantity.
     */
    public void testTruckTwoLotLoadUi() throws BizViolation {
        BillOfLading bl = createBl(UnitCategoryEnum.IMPORT);
        BlItem blItem = createBlItem(bl.getPrimaryKey(), "1", 100D);
        createGateGenCargo(GEN_CARGO_ID, GEN_CARGO_CONFIG);

        Serializable manifestedCargoLotGkey = manifestCargoLot(blItem.getPrimaryKey());
        String dischargedCargoLotId = dischargeCargoLot(manifestedCargoLotGkey, "G", 80D);
        final Serializable[] cargoLotDischGkey = new Serializable[2];
        sessionForYard1111().invokeRunnable(() -> {
            final CargoLot cargoLot = CargoLot.findCargoLotById(dischargedCargoLotId);
            assertNotNull(cargoLot);
            cargoLotDischGkey[0] = cargoLot.getPrimaryKey();
        }).throwIfError();

        String dischargedCargoLotId1 = dischargeCargoLot(manifestedCargoLotGkey, "CFS", 20D);
        sessionForYard1111().invokeRunnable(() -> {
            final CargoLot cargoLot = CargoLot.findCargoLotById(dischargedCargoLotId1);
            assertNotNull(cargoLot);
            cargoLotDischGkey[1] = cargoLot.getPrimaryKey();
        }).throwIfError();

        TruckVisitDetails truckVisitDetails = createCargoTruckVisit(GEN_CARGO_ID, "yard");
        setBizTaskForBBK(TranSubTypeEnum.DB, GEN_CARGO_ID);
        createTruckTransactionBBK(blItem.getPrimaryKey(), bl.getPrimaryKey(), truckVisitDetails.getPrimaryKey(), 100D,
                truckVisitDetails.getTvdtlsTruckId(), TranSubTypeEnum.DB, Boolean.FALSE, "Ingate", "Ingate", GEN_CARGO_ID);

        String cvGkey = InventoryCargoField.POS_LOC_GKEY != null ? InventoryCargoField.POS_LOC_GKEY.getFieldId() : null;
        String lotField = InventoryCargoField.LOT_GKEY != null ? InventoryCargoField.LOT_GKEY.getFieldId() : null;
        BizRequest req1 = new BizRequest(_user);
        req1.setParameter(lotField, cargoLotDischGkey[0]);
        req1.setParameter(cvGkey, truckVisitDetails.getPrimaryKey());
        // Truck-complete is false for the first of the two vans and true only for the last one.
        TestUtils.assertTrueResponseSuccess(cargoLotVan(req1, 80D, false, YARD_POS));

        BizRequest req2 = new BizRequest(_user);
        req2.setParameter(lotField, cargoLotDischGkey[1]);
        req2.setParameter(cvGkey, truckVisitDetails.getPrimaryKey());
        TestUtils.assertTrueResponseSuccess(cargoLotVan(req2, 20D, true, "CFS"));
        final Long tranGkey = checkTransCargoLot(truckVisitDetails.getPrimaryKey(), 100D);
        checkLoadedCargoLot(truckVisitDetails.getPrimaryKey(), blItem.getPrimaryKey());
        sessionForYard1111().invokeRunnable(() -> {
            BizRequest bizRequest = new BizRequest(_user);
            bizRequest.setParameter(RoadField.TRAN_GKEY.toString(), new Long[]{tranGkey});
            boolean isPlanToYard = Boolean.TRUE.equals(bizRequest.getParameterValue(RoadBizMetafield.T_TRAN_PLAN_TO_YARD.toString()));
            List<Serializable> tranGKeyList = new ArrayList<Serializable>();
            BizResponse bizResponse = new BizResponse();
            _roadFacade.cancelTransactions(bizRequest, bizResponse);
        }).throwIfError();
        this.checkDbCancel(tranGkey);


    }

    /**
     * Same two-lot load of 80 + 20 as the previous test, but the 20-unit CFS lot is first marked
     * damaged and its damaged-lot key is vanned instead.
     */
    public void testTruckTwoDmgLotLoadUi() throws BizViolation {
        BillOfLading bl = createBl(UnitCategoryEnum.IMPORT);
        BlItem blItem = createBlItem(bl.getPrimaryKey(), "1", 100D);
        createGateGenCargo(GEN_CARGO_ID, GEN_CARGO_CONFIG);

        Serializable manifestedCargoLotGkey = manifestCargoLot(blItem.getPrimaryKey());
        String dischargedCargoLotId = dischargeCargoLot(manifestedCargoLotGkey, "G", 80D);
        final Serializable[] cargoLotDischGkey = new Serializable[2];
        sessionForYard1111().invokeRunnable(() -> {
            final CargoLot cargoLot = CargoLot.findCargoLotById(dischargedCargoLotId);
            assertNotNull(cargoLot);
            cargoLotDischGkey[0] = cargoLot.getPrimaryKey();
        }).throwIfError();

        String dischargedCargoLotId1 = dischargeCargoLot(manifestedCargoLotGkey, "CFS", 20D);
        sessionForYard1111().invokeRunnable(() -> {
            final CargoLot cargoLot = CargoLot.findCargoLotById(dischargedCargoLotId1);
            assertNotNull(cargoLot);
            cargoLotDischGkey[1] = cargoLot.getPrimaryKey();
        }).throwIfError();

        createOrFindTestDamageTypes();
        ValueHolder[] valueHolders = createOneDamageVao();
        Serializable[] dmgLotGkey = {recordDamagesToLot(cargoLotDischGkey[1], valueHolders, 20D)};

        TruckVisitDetails truckVisitDetails = createCargoTruckVisit(GEN_CARGO_ID, "yard");
        setBizTaskForBBK(TranSubTypeEnum.DB, GEN_CARGO_ID);
        createTruckTransactionBBK(blItem.getPrimaryKey(), bl.getPrimaryKey(), truckVisitDetails.getPrimaryKey(), 100D,
                truckVisitDetails.getTvdtlsTruckId(), TranSubTypeEnum.DB, Boolean.FALSE, "Ingate", "Ingate", GEN_CARGO_ID);

        String cvGkey = InventoryCargoField.POS_LOC_GKEY != null ? InventoryCargoField.POS_LOC_GKEY.getFieldId() : null;
        String lotField = InventoryCargoField.LOT_GKEY != null ? InventoryCargoField.LOT_GKEY.getFieldId() : null;
        BizRequest req1 = new BizRequest(_user);
        req1.setParameter(lotField, cargoLotDischGkey[0]);
        req1.setParameter(cvGkey, truckVisitDetails.getPrimaryKey());
        TestUtils.assertTrueResponseSuccess(cargoLotVan(req1, 80D, false, YARD_POS));

        BizRequest req2 = new BizRequest(_user);
        req2.setParameter(lotField, dmgLotGkey[0]);
        req2.setParameter(cvGkey, truckVisitDetails.getPrimaryKey());
        TestUtils.assertTrueResponseSuccess(cargoLotVan(req2, 20D, true, "CFS"));
        final Long tranGkey = checkTransCargoLot(truckVisitDetails.getPrimaryKey(), 100D);
        sessionForYard1111().invokeRunnable(() -> {
            BizRequest bizRequest = new BizRequest(_user);
            bizRequest.setParameter(RoadField.TRAN_GKEY.toString(), new Long[]{tranGkey});
            boolean isPlanToYard = Boolean.TRUE.equals(bizRequest.getParameterValue(RoadBizMetafield.T_TRAN_PLAN_TO_YARD.toString()));
            List<Serializable> tranGKeyList = new ArrayList<Serializable>();
            BizResponse bizResponse = new BizResponse();
            _roadFacade.cancelTransactions(bizRequest, bizResponse);
        }).throwIfError();
        this.checkDbCancel(tranGkey);
    }

    /**
     * Sends an update of the given cargo lot, with the given quantity, through the given API.
     *
     * @throws BizViolation
     */
    private BizResponse cargoLotDevan(BizRequest inBizRequest, Double inQty, String inApi) throws BizViolation {

        final Serializable[] carrierVisitGkey = new Serializable[1];
        final Serializable[] cargoLotGkey = new Serializable[1];
        cargoLotGkey[0] = (Serializable) inBizRequest.getParameterValue(InventoryCargoField.LOT_GKEY.getFieldId());
        sessionForYard1111().invokeRunnable(() -> {
            CargoLot cargoLot = CargoLot.hydrate(cargoLotGkey[0]);
            if (cargoLot != null) {
                carrierVisitGkey[0] = cargoLot.getOutboundCv() != null ? cargoLot.getOutboundCv().getPrimaryKey() : null;
            }
        }).throwIfError();

        FieldChanges fieldChanges = new FieldChanges();
        fieldChanges.setFieldChange(CargoBizMetafield.LOT_MOVE_QUANTITY, inQty);
        fieldChanges.setFieldChange(CargoBizMetafield.MC_CARGO_LOT_QUANTITY, inQty);
        fieldChanges.setFieldChange(CargoBizMetafield.IS_TRUCK_COMPLETE, Boolean.TRUE);

        fieldChanges.setFieldChange(CargoBizMetafield.LOT_TO_VESSEL_POS_NAME, VES_POS);
        fieldChanges.setFieldChange(CargoBizMetafield.LOT_TO_YARD_POS_NAME, YARD_POS);

        fieldChanges.setFieldChange(CargoBizMetafield.LOT_TO_VESSEL_VISIT, carrierVisitGkey[0]);
        fieldChanges.setFieldChange(CargoMobileGuiMetafield.MC_CARGO_LOT_POSITION, YARD_POS);

        fieldChanges.setFieldChange(InventoryCargoField.LOT_GKEY, cargoLotGkey[0]);
        fieldChanges.setFieldChange(CargoBizMetafield.LOT_TRAN_GKEY, inBizRequest.getParameterValue(CargoBizMetafield.LOT_TRAN_GKEY.getFieldId()));
        fieldChanges.setFieldChange(CargoBizMetafield.LOT_TV_GKEY, inBizRequest.getParameterValue(CargoBizMetafield.LOT_TV_GKEY.getFieldId()));

        // The mobile quantity field takes the quantity as text; String.valueOf(100.0) gives
        // "100.0".
        fieldChanges.setFieldChange(CargoMobileGuiMetafield.MC_CARGO_LOT_QUANTITY, String.valueOf(inQty));

        BizRequest loadRequest = new BizRequest(_user);
        CrudOperation crudOperation = new CrudOperation(null, 2,
                "CargoLot", fieldChanges, new Serializable[]{cargoLotGkey[0]});
        loadRequest.addCrudOperation(crudOperation);
        return CrudDelegate.executeBizRequest(loadRequest, inApi);
    }
	/**
	 * Written by createOrFindTestDamageTypes and read by createOneDamageVao, so the damage types
	 * must be created first; otherwise the damage value object carries a null type.
	 */
	private Serializable _damageType1Gkey;

	/**
	 * Four yard lots of 10 (G), 20 (CFS), 30 (AMENS) and 40 (YAR) are split off one 100-unit
	 * manifested lot. The first two are marked damaged in full, and all four are vanned onto one
	 * transaction with truck-complete true only on the last, for 10+20+30+40 = 100. The
	 * transaction is then cancelled, and each lot must hold its link quantity.
	 */
	public void testTruckTwoDmgAndTwoNonDmgLotLoadUi() throws BizViolation {

		//BL and BLItem for Import 100 units
		final BillOfLading bl = createBl(UnitCategoryEnum.IMPORT);
		final BlItem blItem = createBlItem(bl.getPrimaryKey(), "1", 100.0d);
		createGateGenCargo(GEN_CARGO_ID, GEN_CARGO_CONFIG);

		Serializable manifestedCargoLotGkey = manifestCargoLot(blItem.getPrimaryKey());

		final String[] dischLotId = new String[1];
		final Serializable[] cargoLotDischGkey = new Serializable[4];
		dischLotId[0] = dischargeCargoLot(manifestedCargoLotGkey,"G", 10.0d);
		sessionForYard1111().invokeRunnable(() -> {
			final CargoLot dischLot = CargoLot.findCargoLotById(dischLotId[0]);
			assertNotNull(dischLot);
			cargoLotDischGkey[0] = dischLot.getPrimaryKey();
		}).throwIfError();

		dischLotId[0] = dischargeCargoLot(manifestedCargoLotGkey,"CFS", 20.0d);
		sessionForYard1111().invokeRunnable(() -> {
			final CargoLot dischLot = CargoLot.findCargoLotById(dischLotId[0]);
			assertNotNull(dischLot);
			cargoLotDischGkey[1] = dischLot.getPrimaryKey();
		}).throwIfError();

		dischLotId[0] = dischargeCargoLot(manifestedCargoLotGkey,"AMENS", 30.0d);
		sessionForYard1111().invokeRunnable(() -> {
			final CargoLot dischLot = CargoLot.findCargoLotById(dischLotId[0]);
			assertNotNull(dischLot);
			cargoLotDischGkey[2] = dischLot.getPrimaryKey();
		}).throwIfError();

		dischLotId[0] = dischargeCargoLot(manifestedCargoLotGkey,"YAR", 40.0d);
		sessionForYard1111().invokeRunnable(() -> {
			final CargoLot dischLot = CargoLot.findCargoLotById(dischLotId[0]);
			assertNotNull(dischLot);
			cargoLotDischGkey[3] = dischLot.getPrimaryKey();
		}).throwIfError();


		//Create Damage Types to be used for Test Cases
		createOrFindTestDamageTypes();

		//Create a damage VAO with one damage meta-field
		ValueHolder[] oneDamageVao = createOneDamageVao();

		//Record a damage on the previously created cargo lot
		cargoLotDischGkey[0] = recordDamagesToLot(cargoLotDischGkey[0], oneDamageVao, 10.0d);
		// The slots now hold the damaged-lot keys, so the first two vans move the damaged lots
		// rather than the original discharged ones.
		cargoLotDischGkey[1] = recordDamagesToLot(cargoLotDischGkey[1], oneDamageVao, 20.0d);

		//Ingate creates a truck visit
		TruckVisitDetails truckVisitDetails = createCargoTruckVisit(GEN_CARGO_ID, "yard");
		setBizTaskForBBK(TranSubTypeEnum.DB, GEN_CARGO_ID);
		createTruckTransactionBBK(blItem.getPrimaryKey(), bl.getPrimaryKey(), truckVisitDetails.getPrimaryKey(), 100.0d,
				truckVisitDetails.getTvdtlsTruckId(), TranSubTypeEnum.DB,  Boolean.FALSE, "Ingate", "Ingate", GEN_CARGO_ID);

		final String cvGkey = (InventoryCargoField.POS_LOC_GKEY != null) ? InventoryCargoField.POS_LOC_GKEY.getFieldId() : null;
		final String lotField = (InventoryCargoField.LOT_GKEY != null) ? InventoryCargoField.LOT_GKEY.getFieldId() : null;

		BizRequest req1 = new BizRequest(_user);
		req1.setParameter(lotField, cargoLotDischGkey[0]);
		req1.setParameter(cvGkey, truckVisitDetails.getPrimaryKey());
		// req1 and req2 are reused for the third and fourth vans, with new lot keys set on them.
		TestUtils.assertTrueResponseSuccess(cargoLotVan(req1, 10.0d, Boolean.FALSE, "G"));

		BizRequest req2 = new BizRequest(_user);
		req2.setParameter(lotField, cargoLotDischGkey[1]);
		req2.setParameter(cvGkey, truckVisitDetails.getPrimaryKey());
		TestUtils.assertTrueResponseSuccess(cargoLotVan(req2, 20.0d, Boolean.FALSE, "CFS"));

		new BizRequest(_user);
		req1.setParameter(lotField, cargoLotDischGkey[2]);
		req1.setParameter(cvGkey, truckVisitDetails.getPrimaryKey());
		TestUtils.assertTrueResponseSuccess(cargoLotVan(req1, 30.0d, Boolean.FALSE, "AMENS"));

		new BizRequest(_user);
		req2.setParameter(lotField, cargoLotDischGkey[3]);
		req2.setParameter(cvGkey, truckVisitDetails.getPrimaryKey());
		TestUtils.assertTrueResponseSuccess(cargoLotVan(req2, 40.0d, Boolean.TRUE, "YAR"));

		final Long tranGkey = checkTransCargoLot(truckVisitDetails.getPrimaryKey(), 100.0d);
		sessionForYard1111().invokeRunnable(() -> {
			final BizRequest cancelReq = new BizRequest(_user);
			cancelReq.setParameter(RoadField.TRAN_GKEY.toString(), new Long[]{tranGkey});
			final Boolean isTransferTran = Boolean.TRUE.equals((Boolean) cancelReq.getParameterValue(RoadBizMetafield.T_TRAN_PLAN_TO_YARD.toString()));
			final List<String> message = new ArrayList<>();
			final BizResponse resp = new BizResponse();
			_roadFacade.cancelTransactions(cancelReq, resp);
		}).throwIfError();

		//check the lot quantities after the truck tran was cancelled
		checkDbCancel(tranGkey);

	}

	/**
	 * After a cancel, each cargo lot linked to the transaction must hold exactly its link
	 * quantity; for example, a 10-unit link requires its lot to show 10. A missing transaction
	 * skips all checks. Double.equals compares exact values.
	 */
	private void checkDbCancel(final Serializable inTranGkey) {
		sessionForYard1111().invokeRunnable(() -> {
			TruckTransaction tran = TruckTransaction.hydrate(inTranGkey);
			if (tran != null ) {
				Iterator transLotItr = tran.getTranCargoLots().iterator();
				while (transLotItr.hasNext()) {
					TruckTransactionCargoLot transLot = (TruckTransactionCargoLot) transLotItr.next();
					CargoLot lot = transLot.getTrancargolotCargoLot();
					assertTrue(lot.getLotQuantity().equals(transLot.getTrancargolotQuantity()));
				}
			}
		}).throwIfError();
	}

	/**
	 * Builds one damage value object of MINOR severity for the damage type stored in
	 * _damageType1Gkey. setFieldIfNotPresentOrNull only fills the fields if they are not already
	 * set.
	 */
	private ValueHolder[] createOneDamageVao() {
		ValueHolder[] vhs = new ValueHolder[1];

		CargoDamage crgDmg = new CargoDamage();
		ValueObject crgDmgVao = crgDmg.getValueObject();
		//Set damage type and severity
		crgDmgVao.setFieldIfNotPresentOrNull(InventoryCargoField.CRGDMG_DMGS, _damageType1Gkey);
		crgDmgVao.setFieldIfNotPresentOrNull(InventoryCargoField.CRGDMG_SEVERITY,CargoDamageSeverityEnum.MINOR);

		vhs[0] = crgDmgVao;
		return vhs;
	}

	/**
	 * Records the damages on the lot for the given quantity through the cargo manager and returns
	 * the key of the lot that holds the damaged quantity. A BizViolation becomes a test failure.
	 */
	private Serializable recordDamagesToLot(final Serializable inLotGkey, final ValueHolder[] inDamagesVao,
											final Double inQuantity) {
		final Serializable[] dmgLotGkey = new Serializable[1];
		sessionForYard1111().invokeRunnable(() -> {
			final CargoManager cargoManager = (CargoManager) Roastery.getBean("cargoManager");
			try {
				CargoLot lot = CargoLot.hydrate(inLotGkey);
				assertNotNull(lot);

				final CargoLot dmgLot = cargoManager.updateCargoLotDamages(lot, inDamagesVao, inQuantity);
				dmgLotGkey[0] = dmgLot.getPrimaryKey();
			} catch (BizViolation inBizViolation) {
				failOnException("Damages could not be recorded to the Lot!", inBizViolation);
			}
		});
		return dmgLotGkey[0];
	}

	/**
	 * Two damage types are found or created; only the first one's key is kept in the field for
	 * later damage value objects.
	 */
	private void createOrFindTestDamageTypes() {
		sessionForYard1111().invokeRunnable(() -> {
			final CargoDamageType damageType1 = CargoDamageType.findOrCreateDamageType("BROKEN", "BROKEN");
			_damageType1Gkey = damageType1.getCrgdmgtypGkey();

			final CargoDamageType damageType2 = CargoDamageType.findOrCreateDamageType("SCRATCHED", "SCRATCHED");
		});
	}

	/**
	 * Vans the lot named by the LOT_GKEY parameter onto the truck visit given by the POS_LOC_GKEY
	 * parameter, for the quantity, yard slot and truck-complete flag given.
	 */
	private BizResponse cargoLotVan(final BizRequest inBizRequest, Double inQty,
									Boolean inIsTruckComplete, String inYardPos) throws BizViolation {
		final Serializable cargoLotGkey = inBizRequest.getParameterValue(InventoryCargoField.LOT_GKEY.getFieldId());
		final Serializable inPosLocGkey = inBizRequest.getParameterValue(InventoryCargoField.POS_LOC_GKEY.getFieldId());

		FieldChanges fieldChanges = new FieldChanges();
		fieldChanges.setFieldChange(CargoBizMetafield.LOT_MOVE_QUANTITY, inQty);
		fieldChanges.setFieldChange(CargoBizMetafield.MC_CARGO_LOT_QUANTITY, inQty);
		fieldChanges.setFieldChange(CargoBizMetafield.IS_TRUCK_COMPLETE, inIsTruckComplete);
		fieldChanges.setFieldChange(CargoBizMetafield.LOT_TO_YARD_POS_NAME, inYardPos);
		fieldChanges.setFieldChange(CargoBizMetafield.LOT_TO_TRUCK_VISIT, inPosLocGkey);

		BizRequest loadRequest = new BizRequest(_user);
		Serializable[] cargoLotGkeyArray = new Serializable[1];
		cargoLotGkeyArray[0] = cargoLotGkey;
		CrudOperation crudOperation = new CrudOperation(null, 2, "CargoLot", fieldChanges, cargoLotGkeyArray);
		loadRequest.addCrudOperation(crudOperation);
		return CrudDelegate.executeBizRequest(loadRequest, "cargoLotVan");
	}



	/**
	 * For the given sub type, excludes CreateDocument at the Ingate, yard and Outgate stages on
	 * the gate with this id. The gate must already exist, so this must follow createGateGenCargo.
	 */
	private void setBizTaskForBBK(final TranSubTypeEnum inTranSubTypeEnum, String inGateId) {
		sessionForYard1111().invokeRunnable(() -> {
			final Gate gate = Gate.findGateById(inGateId);
			RoadTestUtils.excludeTask(gate, false, "Ingate", inTranSubTypeEnum, "CreateDocument");
			RoadTestUtils.excludeTask(gate, false, "yard", inTranSubTypeEnum, "CreateDocument");
			RoadTestUtils.excludeTask(gate, false, "Outgate", inTranSubTypeEnum, "CreateDocument");
		}).throwIfError();
	}


	/**
	 * Creates a 20-foot basic yard position for the slot, discharges the requested quantity from
	 * the manifested lot into it, and returns the new lot's id. For example, 60 and then 40 from a
	 * 100-unit lot give two separate yard lots.
	 */
	private String dischargeCargoLot(final Serializable inManifestedCargoLotGkey,
									 final String inYardPosStr, final Double inMoveQty) throws BizViolation {
		final String[] dischargedCargoLotId = new String[1];
		sessionForYard1111().invokeRunnable(() -> {
			final LocPosition yardPos = createYardPosition(inYardPosStr);
			final CargoLot manifestedCargoLot = (CargoLot) HibernateApi.getInstance().load(CargoLot.class,
					inManifestedCargoLotGkey);
			dischargedCargoLotId[0] = getCargoMngr()
					.dischargeCargoLot(yardPos, manifestedCargoLot, inMoveQty).getLotId();
		}).throwIfError();
		return dischargedCargoLotId[0];
	}

	/**
	 * A generated id serves as the trucking company id and as most of the visit's identifiers. The
	 * visit is created through the road manager at the gate's Ingate stage, and its next stage is
	 * then set to inNextStageId (the callers here pass "yard").
	 */
	private TruckVisitDetails createCargoTruckVisit(final String inGateId, final String inNextStageId) throws BizViolation {
		final TruckVisitDetails[] truckVisitDetails = new TruckVisitDetails[1];
		sessionForYard1111().invokeRunnable(() -> {
			String trkId = getUniqueId("ADHOC", 3);
			final TruckingCompany trkCmpny = TruckingCompany.findOrCreateTruckingCompany(trkId);
			Gate gate = Gate.findGateById(inGateId);

			final RoadManager roadMgr = (RoadManager) Roastery.getBean("roadManager");
			final TruckVisitDetails visit = roadMgr.createTruckVisit(gate.getGateId(), "Ingate", null, null,
					(Long) null, trkId, (String) null, trkId, trkId, null, trkId, trkId, null, trkId, null,
					GateClientTypeEnum.CLERK, null);
			visit.setFieldValue(RoadGuiMetafield.TVDTLS_NEXT_STAGE_ID, inNextStageId);

			truckVisitDetails[0] = visit;
		}).throwIfError();
		return truckVisitDetails[0];
	}

	/**
	 * Manifests the BL item's default lot onto the BL's vessel visit at slot 123456 for the item's
	 * full quantity and returns the manifested lot key. The two helpers it calls open their own
	 * sessionForYard1111 callbacks inside this one.
	 */
	private Serializable manifestCargoLot(final Serializable inBlItemGkey) {
		final Serializable[] manifestedCargoLotGkey = new Serializable[1];
		sessionForYard1111().invokeRunnable(() -> {
			final BlItem blItem = BlItem.hydrate(inBlItemGkey);
			assertNotNull(blItem);
			final BillOfLading bl = blItem.getBlitemBl();
			Serializable defaultCargoLotGkey = getDefaultCargoLotForBlItem(blItem.getPrimaryKey());
			final Serializable[] gkey = manifestCargoLotOnVessel(bl.getBlCarrierVisit()
					.getCvId(), "123456", defaultCargoLotGkey, blItem.getBlitemQuantity());
			manifestedCargoLotGkey[0] = gkey[0];
		}).throwIfError();
		return manifestedCargoLotGkey[0];
	}

	/**
	 * Fails the test if the item has no lots at all. Returns the last default lot found, or null
	 * if none is flagged as default.
	 */
	private Serializable getDefaultCargoLotForBlItem(final Serializable inBlItemGkey) {
		final Serializable[] defaultCargoLotGkey = new Serializable[1];
		sessionForYard1111().invokeRunnable(() -> {
			final BlItem blItem = BlItem.hydrate(inBlItemGkey);
			final List<CargoLot> cargoLots = blItem.getCargoLotsForBlItem();
			assertTrue("Default cargo lot is not created for" + blItem.getBlitemBl()
					.getBlNbr(), !cargoLots.isEmpty());
			for (final CargoLot cargoLot : cargoLots) {
				if (cargoLot.isDefaultLot()) defaultCargoLotGkey[0] = cargoLot.getPrimaryKey();
			}
		}).throwIfError();
		return defaultCargoLotGkey[0];
	}

	/**
	 * The line operator id and vessel visit id are fixed while the BL number is generated; the
	 * visit is set to WORKING and the BL takes the category passed in.
	 */
	private BillOfLading createBl(final UnitCategoryEnum inUnitCategoryEnum)  throws BizViolation {
		final BillOfLading[] bl = new BillOfLading[1];
		sessionForYard1111().invokeRunnable(() -> {
			final String vvId = "ADHOCVV1";
			final String lineOpId = "ADHOC";
			final String blNbr = getUniqueId("ADHOCBL", 3);

			final LineOperator lineOp = LineOperator.findOrCreateLineOperator(lineOpId);
			final CarrierVisit cv = createTestVesselVisit(vvId, lineOpId, getFcy111());
			cv.setCvVisitPhase(CarrierVisitPhaseEnum.WORKING);

			final UnitCategoryEnum categoryEnum = UnitCategoryEnum.IMPORT;
			bl[0] =  BillOfLading.findOrCreateBillOfLading(blNbr, lineOp, inUnitCategoryEnum, cv, DataSourceEnum.TESTING);
		}).throwIfError();
		return bl[0];
	}

	/**
	 * A new commodity id is generated and created in one callback, then looked up again by id in
	 * the next, where the item is created with the given number, the given quantity, 15000 kg
	 * total weight and no package type.
	 */
	private BlItem createBlItem(final Serializable inBlGkey, final String inBlItemNbr,
			final Double inItemQty) throws BizViolation {
		final BlItem[] blItem = new BlItem[1];
		final String[] commodityId = new String[1];
		sessionForYard1111().invokeRunnable(() -> {
			commodityId[0] = getUniqueId("COMM", 3);
			Commodity.findOrCreateCommodity(commodityId[0]);
		}).throwIfError();
		sessionForYard1111().invokeRunnable(() -> {
			final FieldChanges fcs = new FieldChanges();
			fcs.setFieldChange(InventoryCargoField.BLITEM_NBR, inBlItemNbr);
			fcs.setFieldChange(InventoryCargoField.BLITEM_QUANTITY, inItemQty);
			fcs.setFieldChange(InventoryCargoField.BLITEM_WEIGHT_TOTAL_KG, 15000.0d);
			final BillOfLading bl = BillOfLading.hydrate(inBlGkey);
			final Commodity commodity = Commodity.findOrCreateCommodity(commodityId[0]);
			blItem[0] = getCargoMngr().createBlItem(bl, commodity, null, false, fcs);
		}).throwIfError();
		return blItem[0];
	}

	/**
	 * The lot whose id is the BL gid plus "-1-1" must be in the yard and must hold the item's full
	 * quantity.
	 */
	private void checkLoadedCargoLotYard(Serializable inTruckVisitGkey, Serializable inBlItemGkey) {
		sessionForYard1111().invokeRunnable(() -> {
			final BlItem blItem = BlItem.hydrate(inBlItemGkey);
			assertNotNull(blItem);
			final BillOfLading bl = blItem.getBlitemBl();
			assertNotNull(bl);

			final String cargoLotId = bl.getBlGid().toString() + "-1-1";
			final CargoLot cargoLot = CargoLot.findCargoLotById(cargoLotId);
			assertNotNull(cargoLot);
			assertTrue(LocTypeEnum.YARD.equals(cargoLot.getLocType()));

			assertEquals("Loaded Qty MisMimatch", blItem.getBlitemQuantity(),
							Double.valueOf(cargoLot.getQuantity()));
		}).throwIfError();
	}

	/**
	 * For an import BL, the first lot at the truck position of the visit's carrier visit for this
	 * item is checked. Otherwise, the default lot's inbound and outbound items are used to find
	 * the lot at VES_POS on the BL's vessel visit. Either way the lot must hold the item's full
	 * quantity, for example 100 of 100.
	 */
	private void checkLoadedCargoLot(Serializable inTruckVisitGkey, Serializable inBlItemGkey) {
		sessionForYard1111().invokeRunnable(() -> {
			final TruckVisitDetails tvdtls = (TruckVisitDetails) HibernateApi.getInstance()
					.load(TruckVisitDetails.class, inTruckVisitGkey);
			final CarrierVisit cv = tvdtls.getCvdCv();
			final BlItem blItem = BlItem.hydrate(inBlItemGkey);
			assertNotNull(blItem);
			final BillOfLading bl = blItem.getBlitemBl();
			assertNotNull(bl);
			LocPosition locPos = null;
			CargoLot cargoLot = null;
			if (UnitCategoryEnum.IMPORT.equals(bl.getBlCategory())) {
				locPos = LocPosition.createTruckPosition(cv, null, null);
				List<CargoLot> cargoLots = CargoLot.findCargoLotsOnTruck(locPos, blItem);
				assertNotNull("Error getting the Loaded CargoLot", cargoLots);
				// An empty list passes the assertNotNull above, but iterator().next() then throws
				// NoSuchElementException.
				CargoLot lot = cargoLots.iterator().next();
				assertNotNull(lot);
				cargoLot = (CargoLot) HibernateApi.getInstance().load(CargoLot.class, lot.getPrimaryKey());
			} else {
				CargoLot genericLot = CargoLot.findDefaultCargoLot(blItem);
				BlItem ibItem = genericLot.getLotBlitemInbound();
				BlItem obItem = genericLot.getLotBlitemOutbound();
				locPos = LocPosition.createVesselPosition(bl.getBlCarrierVisit(), VES_POS, null);
				cargoLot = CargoLot.findCargoLot(genericLot.getEntityName(), ibItem, obItem, locPos);

			}
			assertNotNull(cargoLot);
			assertEquals("Loaded Qty MisMimatch", blItem.getBlitemQuantity(),
					Double.valueOf(cargoLot.getQuantity()));

		}).throwIfError();
	}

	/**
	 * Sums the lot-link quantities over every transaction of the visit and compares the total with
	 * inQty using Double.equals, so the match must be exact; the whole-number quantities used here
	 * (60 + 40 = 100) add exactly. Returns the key of the last transaction iterated.
	 */
	private Long checkTransCargoLot(final Serializable inTruckVisitGkey, final Double inQty) {
		final Long[] tranGkey = new Long[1];

		sessionForYard1111().invokeRunnable(() -> {
				TruckVisitDetails tvdtls = (TruckVisitDetails) HibernateApi.getInstance().load(TruckVisitDetails.class, inTruckVisitGkey);
				Iterator tvTransitr = tvdtls.getTvdtlsTruckTrans().iterator();
				Double sum = 0.0;
				while (tvTransitr.hasNext()) {
					TruckTransaction tran = (TruckTransaction)tvTransitr.next();
					if (tran != null) {
						tranGkey[0] = tran.getTranGkey();
						Iterator transLotItr = tran.getTranCargoLots().iterator();
						while (transLotItr.hasNext()) {
							TruckTransactionCargoLot transLot = (TruckTransactionCargoLot)transLotItr.next();
							sum += transLot.getTrancargolotQuantity();
						}
					} 
				}
				assertEquals("Tran Lot Qty Mismatch", inQty, sum);
		}).throwIfError();

		return tranGkey[0];    	
	}
	
	/**
	 * Gets a tran gkey for a given truck visit; when the visit has several trans, the last one iterated wins.
	 * @param inTruckVisitGkey
	 */
	private Serializable getFirstTranGkeyForTv(final Serializable inTruckVisitGkey) {
		// Stays null when the visit has no transactions.
		final Serializable[] tranGkey = new Serializable[1];

		sessionForYard1111().invokeRunnable(() -> {
				TruckVisitDetails tvdtls = TruckVisitDetails.hydrate(inTruckVisitGkey);
				Iterator tvTransitr = tvdtls.getTvdtlsTruckTrans().iterator();
				while (tvTransitr.hasNext()) {
					TruckTransaction tran = (TruckTransaction)tvTransitr.next();
					tranGkey[0] = tran.getPrimaryKey();
				}
		}).throwIfError();

		return tranGkey[0];

	}
	
	/**
	 * Gets the gkey of the cargo lot whose id is the unit id of an existing tran.
	 * @param inTranGkey
	 */
	private Serializable getFirstTransLotGkeyForTran(final Serializable inTranGkey) {
		final Serializable[] transLotGkey = new Serializable[1];

		sessionForYard1111().invokeRunnable(() -> {
				TruckTransaction tran = TruckTransaction.hydrate(inTranGkey);
				assertNotNull(tran);
				// Relies on a cargo lot whose id equals the transaction's unit id; the test fails
				// if there is none.
				CargoLot cargoLot = CargoLot.findCargoLotById(tran.getTranUnitId());
				assertNotNull(cargoLot);
				transLotGkey[0] = cargoLot.getPrimaryKey();
		}).throwIfError();

		return transLotGkey[0];

	}

	/**
	 * Creates Yard position.
	 *
	 * @param inYardSlot
	 */
	@Nullable
	private LocPosition createYardPosition(String inYardSlot) {
		// Uses the thread's current yard, so it must be called inside a yard session; a
		// BizViolation is reported through failOnException.
		Yard yard = ContextHelper.getThreadYard();
		LocPosition yardPos = null;
		try {
			yardPos = LocPosition.createYardPosition(yard, inYardSlot, null, EquipBasicLengthEnum.BASIC20, true);
		} catch (BizViolation bv) {
			failOnException("Could not create yard position", bv);
		}
		return yardPos;
	}


	/**
	 * Executes a mobile-findCargoLotsToLoadOnTruck
	 * @param inBizRePonse
	 * @param inCargoLotId
	 * @param inBlNbr
	 * @param inBlItemNbr
	 * @throws BizViolation
	 */
	private BizResponse mobileFindCargoLotsToLoadOnTruck(BizResponse inBizRePonse,
												  String inCargoLotId,
												  String inBlNbr,
			                                      String inBlItemNbr) throws BizViolation {

		// Everything is read from row 0 of the find-truck result: the visit key, the license and
		// the delivery order. The lot id comes from the argument, or from row 0's lot id when the
		// argument is null. The BL and item numbers come only from the arguments.
		Serializable tvGkey = (Serializable)inBizRePonse.getQueryResult().getValue(0, CargoBizMetafield.LOT_TV_GKEY);
		String truckLicenseNbr = (String)inBizRePonse.getQueryResult().
				getValue(0, CargoMobileGuiMetafield.MC_TRUCK_LICENSE);
		String cargoLotId = null;
		if (inCargoLotId == null) {
			cargoLotId = (String) inBizRePonse.getQueryResult().
					getValue(0, CargoMobileGuiMetafield.MC_CARGO_LOT_ID);
		} else {
			cargoLotId = inCargoLotId;
		}

		String doNbr = (String)inBizRePonse.getQueryResult().
				getValue(0,CargoMobileGuiMetafield.MC_DELIVERY_ORDER);


		FieldChanges fieldChanges = new FieldChanges();
		fieldChanges.setFieldChange(CargoMobileGuiMetafield.MC_TRUCK_LICENSE, truckLicenseNbr);
		fieldChanges.setFieldChange(CargoBizMetafield.LOT_TV_GKEY, tvGkey);
		fieldChanges.setFieldChange(CargoBizMetafield.MC_CARGO_LOT_ID, cargoLotId);
		fieldChanges.setFieldChange(CargoBizMetafield.MC_BL_NBR, inBlNbr);
		fieldChanges.setFieldChange(CargoBizMetafield.MC_DELIVERY_ORDER, doNbr);
		fieldChanges.setFieldChange(CargoBizMetafield.MC_BL_ITEM_NBR, inBlItemNbr);

		BizRequest loadRequest = new BizRequest(_user);
		Serializable[] inCargoLotGkeyArray = new Serializable[1];
		// The key array has one empty slot, so the operation names no existing lot by primary key;
		// the lot is chosen through the fields.
		CrudOperation crudOperation = new CrudOperation(null, 2, "CargoLot", fieldChanges, inCargoLotGkeyArray);
		loadRequest.addCrudOperation(crudOperation);


		return CrudDelegate.executeBizRequest(loadRequest, "mobileFindCargoLotsToLoadOnTruck");

	}


	/**
	 * Invokes mobileFindTruckToLoad
	 * @param inTruckLicenseNbr
	 * @param inBlNbr
	 * @param inDeliveryOrderNbr
	 * @throws BizViolation
	 */
	private BizResponse testMobileFindTruckToLoad(String inTruckLicenseNbr,
												  String inBlNbr,
												  String inDeliveryOrderNbr) throws BizViolation {
		// Any of the three values may be null; the callers here pass null BL and order numbers for
		// plain truck lookups.
		FieldChanges fieldChanges = new FieldChanges();
		fieldChanges.setFieldChange(CargoMobileGuiMetafield.MC_TRUCK_LICENSE, inTruckLicenseNbr);
		fieldChanges.setFieldChange(CargoBizMetafield.MC_BL_NBR, inBlNbr);
		fieldChanges.setFieldChange(CargoBizMetafield.MC_DELIVERY_ORDER, inDeliveryOrderNbr);

		BizRequest loadRequest = new BizRequest(_user);
		Serializable[] inCargoLotGkeyArray = new Serializable[1];
		CrudOperation crudOperation = new CrudOperation(null, 2, "CargoLot", fieldChanges, inCargoLotGkeyArray);
		loadRequest.addCrudOperation(crudOperation);


		return CrudDelegate.executeBizRequest(loadRequest, "mobileFindTruckToLoad");
	}



	/**
	 * Invokes the mobileVanCargoLot action.
	 * @param inBizResponse
	 * @param inQty
	 * @throws BizViolation
	 */
	private BizResponse mobileVanCargoLot(BizResponse inBizResponse, Double inQty) throws BizViolation {

		// Takes the visit key, discharged lot key, lot transaction key and delivery order from row
		// 0 of the find-lot response. The visit key fills both the truck-visit target and the
		// visit field, while the lot transaction key is used as the request parameter and as the
		// CRUD primary key.
		Serializable tvGkey = (Serializable)inBizResponse.getQueryResult().getValue(0, CargoBizMetafield.LOT_TV_GKEY);
		Serializable dischargedCargoLotGkey = (Serializable)inBizResponse.getQueryResult().
											getValue(0, InventoryCargoField.LOT_GKEY);
		Serializable lotTranGkey = (Serializable)inBizResponse.getQueryResult().
											getValue(0, CargoBizMetafield.LOT_TRAN_GKEY);
		String doNbr = (String)inBizResponse.getQueryResult().
							getValue(0,CargoBizMetafield.MC_DELIVERY_ORDER);


		FieldChanges fieldChanges = new FieldChanges();
		fieldChanges.setFieldChange(CargoBizMetafield.LOT_MOVE_QUANTITY, inQty);
		fieldChanges.setFieldChange(CargoBizMetafield.MC_CARGO_LOT_QUANTITY, inQty);
		fieldChanges.setFieldChange(CargoBizMetafield.LOT_TO_TRUCK_VISIT, tvGkey);
		fieldChanges.setFieldChange(CargoBizMetafield.LOT_TV_GKEY, tvGkey);
		fieldChanges.setFieldChange(CargoBizMetafield.IS_TRUCK_COMPLETE, Boolean.valueOf(true));
		fieldChanges.setFieldChange(InventoryCargoField.LOT_GKEY, dischargedCargoLotGkey);
		fieldChanges.setFieldChange(CargoBizMetafield.LOT_TRAN_GKEY, lotTranGkey);
		fieldChanges.setFieldChange(CargoBizMetafield.MC_DELIVERY_ORDER, doNbr);

		BizRequest loadRequest = new BizRequest(_user);

		loadRequest.setParameter(InventoryCargoField.LOT_GKEY.getFieldId(),lotTranGkey );

		Serializable[] inCargoLotGkeyArray = new Serializable[1];
		inCargoLotGkeyArray[0] = lotTranGkey;
		CrudOperation crudOperation = new CrudOperation(null, 2, "CargoLot", fieldChanges, inCargoLotGkeyArray);
		loadRequest.addCrudOperation(crudOperation);


		return CrudDelegate.executeBizRequest(loadRequest, "mobileVanCargoLot");
	}


	/**
	 * Creates gate Cargo
	 *
	 * @param inGateId
	 * @param inConfigFile
	 */
	private Gate createGateGenCargo(final String inGateId, String inConfigFile) {

		// The configuration and the gate are created in two callbacks; the array carries the
		// configuration from the first into the second.
		final GateConfiguration[] gateConfig = new GateConfiguration[1];
		final Gate[] gate = new Gate[1];

		// create gate config
		sessionForYard1111().invokeRunnable(() -> {

				String gateConfigFile = inConfigFile;
				String xmlStr = loadFileAsStringFromClasspath(gateConfigFile);
				assert (xmlStr != null);
				gateConfig[0] = GateConfiguration.findOrCreateGateConfigById(inGateId, xmlStr);

				assertNotNull("GateConfiguration not found", gateConfig);

		}).throwIfError();


		// create gate
		sessionForYard1111().invokeRunnable(() -> {
				// Returns the gate found or created for the id; both the gate id and its name are
				// set to inGateId.
				gate[0] = Gate.findOrCreateGateById(inGateId, inGateId, gateConfig[0]);
				assertNotNull("Gate not found", gate[0]);
		}).throwIfError();

		return gate[0];

	}


	/**
	 * Manifests a cargo lot on a vessel visit.
	 * @param inVvId
	 * @param inLocPosition
	 * @param inLotGkey
	 * @param inQuantity
	 */
	private Serializable[] manifestCargoLotOnVessel( final String inVvId, final String inLocPosition,
									final Serializable inLotGkey, final Double inQuantity) {
		// Returns the one-element array itself, not the key; callers read element 0.
		final Serializable[] manifestedLotGkey = new Serializable[1];

		sessionForYard1111().invokeRunnable(() -> {
				CargoLot cargoLot = CargoLot.hydrate(inLotGkey);
				CargoLot cargoLotManifested = getCargoMngr().manifestCargoLotOnVessel(inVvId,
						inLocPosition, cargoLot, inQuantity);
				manifestedLotGkey[0] = cargoLotManifested.getLotGkey();
		}).throwIfError();

		return manifestedLotGkey;
	}

	private void createOrUpdateWorkOrder(FieldChanges inFieldChanges, Serializable inEntityKey)throws BizViolation {
		// Replaces the shared _user field with a fresh yard-1111 context, which later requests in
		// the same test then use.
		_user = getTestUserContextAtYrd1111();
		BizRequest bizRequest = new BizRequest(_user);
		CrudOperation crudOperation = new CrudOperation(null, 4, "CargoLot", inFieldChanges, new Serializable[]{inEntityKey});
		bizRequest.addCrudOperation(crudOperation);

		// The work order request targets the single given lot and fails the test unless the
		// response reports success.
		BizResponse bizResponse = CrudDelegate.executeBizRequest(bizRequest, "createUpdateWorkOrderForCargoLotKeys");
		assertTrueResponseSuccess(bizResponse);

	}


	/**
	 * Returns without asserting when the event type cannot be loaded. Otherwise the newest work
	 * order item for that event type and lot must be COMPLETED; a missing item makes the status
	 * read throw NullPointerException.
	 */
	private void checkWorkOrder(final Serializable inEventTypeGkey, final Serializable inCargoLotGkey) {
		final Serializable[] workOrderGkeys = new Serializable[1];
		sessionForYard1111().invokeRunnable(() -> {
				EventType eventType = EventType.hydrate(inEventTypeGkey);
				if (eventType == null) {
					return;
				}
				CargoWorkOrderItem crgWoi = new CargoWorkOrderItem();
				CargoLot cargoLot = CargoLot.hydrate(inCargoLotGkey);
				crgWoi  = findCWoi(null, eventType, null, cargoLot);
				crgWoi.getCrgwoiQtyCompleted().equals(crgWoi.getCrgwoiQtyOrdered());
				assertTrue(ServiceOrderStatusEnum.COMPLETED.equals(crgWoi.getCrgwoiStatus()));
		}).throwIfError();
	}

    /*
      * Finds the latest Cargo Work Order item matching the given bl item, event type, work order and lot.
      * @param inBlItem
      * @param inEvntTyp
      * @param inWrkOrd
      * @param inLot
      * @throws BizViolation
      */
	private CargoWorkOrderItem findCWoi(BlItem inBlItem, EventType inEvntTyp, CargoWorkOrder inWrkOrd,
										CargoLot inLot) throws BizViolation {
		// Newest items come first, so element 0 is the most recently created match. A null lot
		// adds a "lot is null" filter rather than dropping the lot filter, and the other filters
		// are added only for non-null arguments.
		DomainQuery dq = QueryUtils.createDomainQuery("CargoWorkOrderItem").addDqOrdering(
				Ordering.desc(ServiceOrderField.CRGWOI_CREATED));
		if (null != inBlItem) {
			dq.addDqPredicate(PredicateFactory.eq(ServiceOrderField.CRGWOI_BL_ITEM, inBlItem.getBlitemGkey()));
		}
		if (inEvntTyp != null) {
			dq.addDqPredicate(PredicateFactory.eq(ServiceOrderField.CRGWOI_EVNT_TYP, inEvntTyp.getEvnttypeGkey()));
		}
		if (inLot == null){
			dq.addDqPredicate(PredicateFactory.isNull(ServiceOrderField.CRGWOI_LOT));
		}
		else {
			dq.addDqPredicate(PredicateFactory.eq(ServiceOrderField.CRGWOI_LOT, inLot.getLotGkey()));
		}
		if (inWrkOrd != null) {
			dq.addDqPredicate(PredicateFactory.eq(ServiceOrderField.CRGWOI_ORDER, inWrkOrd.getSrvoGkey()));
		}

		List wois = HibernateApi.getInstance().findEntitiesByDomainQuery(dq);
		CargoWorkOrderItem cwoi = null;
		if ((wois != null) && !wois.isEmpty()) {
			cwoi = (CargoWorkOrderItem) wois.get(0);
		}
		// Null when nothing matches.
		return cwoi;
	}
	private void checkLotEventType(final Serializable inCargoWorkOrderGkey, final
	Serializable inEventTypeGkey, final Serializable inCargoLotGkey){
		sessionForYard1111().invokeRunnable(() -> {
				CargoWorkOrder cargoWorkOrder = CargoWorkOrder.hydrate(inCargoWorkOrderGkey);
				EventType eventType = EventType.hydrate(inEventTypeGkey);
				CargoLot cargoLot = CargoLot.hydrate(inCargoLotGkey);
				CargoWorkOrderItem cargoWorkOrderItem = CargoWorkOrderItem.findUniqueActiveWorkOrderItem(
						null, eventType, cargoWorkOrder, cargoLot);
				Double crgwoiQtyOrdered = cargoWorkOrderItem.getCrgwoiQtyOrdered();
				assertNotNull(crgwoiQtyOrdered);
				if ("CARGO_DISCH".equals(eventType.getEvnttypeId())) {
					assertTrue(crgwoiQtyOrdered.doubleValue() == cargoLot.getLotQuantity().doubleValue() * 2);
				} else {
					assertTrue(crgwoiQtyOrdered.doubleValue() == cargoLot.getLotQuantity().doubleValue());
				}
		}).throwIfError();

	}
	/**
	 * The event type is tied to cargo lots and marked orderable, which lets
	 * createOrUpdateWorkOrder put it on a cargo lot work order.
	 */
	private Serializable createEventType(final String inEventTypeId) throws BizViolation {
		final Serializable[] eventTypeGkeys = new Serializable[1];
		sessionForYard1111().invokeRunnable(() -> {
				String inEvntDesc = "Work Order Creation: TEST EVENT CREATED ";

				EventType testEvntTyp = EventType.findOrCreateEventType(inEventTypeId, inEvntDesc,
						LogicalEntityEnum.CARGOLOT, null);
				testEvntTyp.setFieldValue(ServicesField.EVNTTYPE_IS_ORDERABLE, Boolean.TRUE);
				eventTypeGkeys[0] = testEvntTyp.getPrimaryKey();
		}).throwIfError();
		return eventTypeGkeys[0];

	}
	private FieldChanges createFieldChanges(BillOfLading inBl) {
		FieldChanges fieldChanges = new FieldChanges();
		// The BL's line operator key serves as both the billing party and the line, with
		// completion set to now; callers add the event-type array afterwards.
		fieldChanges.setFieldChange(InventoryBizMetafield.SRVO_BILLING_PARTY, inBl.getBlLineOperator().getPrimaryKey());
		fieldChanges.setFieldChange(InventoryBizMetafield.SRVO_LINE, inBl.getBlLineOperator().getPrimaryKey());
		fieldChanges.setFieldChange(InventoryBizMetafield.SRVO_COMPLETION_DATE, ArgoUtils.timeNow());
		fieldChanges.setFieldChange(InventoryBizMetafield.SRVO_NOTES, WORK_ORDER_NOTES);
		return fieldChanges;
	}



	private CargoManager getCargoMngr() {
		// Looked up by bean name on every call rather than cached.
		return (CargoManager) Roastery.getBean("cargoManager");
	}

	/**
	 * Notes text that createFieldChanges puts on every work order created here.
	 */
	private static String WORK_ORDER_NOTES = "Work Order Created JUnit";
	private static final double DEFAULT_QUANTITY = 100.00;
	private static final String TRUCK_LICENSE_NBR = "LICNBR111";
	private static final String GATE_LANE_ID = "LN1";
	private static final String	TRUCKING_COMPANY_ID = "ACME";
	private static final String	LINE_OPERATOR_ID = "NYK";
	private static final String TXN_BUNDLE_TYPE_ID = "TDR20";
	private static final String TXN_CTR_TYPE_ID = "2016";

	private static final String SPECIAL_STOW = "LTD";
}
