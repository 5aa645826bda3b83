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

/**
 * Exercises cargo truck transactions through RoadFacade as the yard 1111 test user. Each step runs
 * in its own yard 1111 session, and later steps reload what earlier ones saved.
 */
public class RoadCargoTransactionsSaTestSuite extends RoadBaseTestCase {

	private static String GATE_ID = "CARGOGATE";
	private RoadFacade _roadFacade;
	private UserContext _user;

	public static final String CARGO_DELIVER = "CARGO_DELIVER";
	public static final String CARGO_DISCH = "CARGO_DISCH";
	public static final String CARGO_LOAD = "CARGO_LOAD";

	public RoadCargoTransactionsSaTestSuite(String inS) {
		super(inS);
	}

	public static Test suite() {
		return (new TestSuite(RoadCargoTransactionsSaTestSuite.class));
	}

	@Override
	protected void setUp() throws Exception {
		super.setUp();
		_roadFacade = (RoadFacade) Roastery.getBean("roadFacade");

		// "sa" user at YRD1111 yard
		_user = getTestUserContextAtYrd1111();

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

		// Active visits for this licence number and driver are set to CANCEL, so the test starts
		// with none of them still active.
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

	private TruckingCompany findOrcreateTruckingCompany() {
		TruckingCompany tc = TruckingCompany.findOrCreateTruckingCompany("ACME");
		return tc;
	}

	private LineOperator findOrcreateLineOperator() {
		LineOperator lo = LineOperator.findOrCreateLineOperator("NYK");
		return lo;
	}

	private Gate findGate() {
		Gate gate = Gate.findGateById(GATE_ID);
		return gate;
	}

	private GateLane findOrCreateGateLane() {
		GateLane gateLane = GateLane.findOrCreateLane("LN1", GateLaneClassEnum.INOUT, findGate());
		return gateLane;
	}

	private Booking findBooking() {
		List bookings = Booking.findBookingsByNbr(RoadTestDataManager.BOOKING_NBR);
		// Requires at least one booking with this number; get(0) throws on an empty list.
		return (Booking) bookings.get(0);
	}

	private EquipmentOrderItem findBookingItem() {
		List bookings = Booking.findBookingsByNbr(RoadTestDataManager.BOOKING_NBR);
		Booking booking = (Booking) bookings.get(0);
		EquipmentOrderItem orderItem = null;
		if (booking != null) {
			// Only the first order item is returned; next() throws if the booking has no items.
			orderItem = (EquipmentOrderItem) booking.getEqboOrderItems().iterator().next();
		}
		return orderItem;
	}

	private EquipType findOrcreateTranBundleEquipType() {
		EquipType equipType = EquipType.findOrCreateEquipType("TDR20");
		return equipType;
	}

	private EquipType findOrcreateTranCtrType() {
		EquipType equipType = EquipType.findOrCreateEquipType("2016");
		return equipType;
	}

	/**
	 * Return values are dropped; the calls are made for their find-or-create effects.
	 */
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

		final String gateConfigFile = "CargoGateConfiguration.xml";
		// Must equal GATE_ID: the truck visit is created with GATE_ID, but the request names the
		// gate by this value.
		final String gateName = "CARGOGATE";

		final String unitId = "VIN001023";

		// create gate configuration, gate
		sessionForYard1111().invoke(new CarinaPersistenceCallback() {
			protected void doInTransaction() {
				String xmlStr = loadFileAsStringFromClasspath(gateConfigFile);
				// The assert keyword only runs with assertions enabled; without them a null config
				// string reaches findOrCreateGateConfigById.
				assert xmlStr != null;
				GateConfiguration gateConfig = GateConfiguration.findOrCreateGateConfigById(gateName, xmlStr);
				assertNotNull("GateConfiguration not found", gateConfig);
				Gate myGate = Gate.findOrCreateGateById(gateName, gateName, gateConfig);
				assertNotNull("Gate not found", myGate);
			}
		});

		// Create BL
		final Long[] blItemGkey = new Long[1];
		// One-element arrays carry the BL and BL item keys out of this lambda into later sessions,
		// since captured locals must be effectively final.
		final Serializable[] blGkey = new Serializable[1];
		sessionForYard1111().invokeRunnable(
				() -> {
					LineOperator lineOp = findOrcreateLineOperator();
					CarrierVisit vv = CarrierVisit.findOrCreateVesselVisit(ContextHelper.getThreadFacility(), "NYK-0001");
					BillOfLading bl = BillOfLading.findOrCreateBillOfLading("TESTBL", lineOp, UnitCategoryEnum.EXPORT, vv,
							DataSourceEnum.TESTING);

					blGkey[0] = bl.getPrimaryKey();
					Commodity dart = Commodity.findOrCreateCommodity("DART");
					PackageType boxed = PackageType.findOrCreatePackageType("BOXED", "BOXED");
					BlItem blItem = BlItem.findOrCreateBlItem(bl, dart, boxed, false);
					//Ensure no pre-existing assoc between commodity/blItem and unit for this scenario of test-mthd.
					purgeBlCargoLot(blItem, unitId);
					// The BL item holds 10.0; the transaction below moves 1 of them, leaving 9
					// unclaimed.
					blItem.setFieldValue(InventoryCargoField.BLITEM_QUANTITY, 10.0);
					blItemGkey[0] = blItem.getBlitemGkey();
					HibernateApi.getInstance().save(blItem);
				});

		sessionForYard1111().invokeRunnable(
				() -> {
					// Runs in its own session, after the BL item is set up and before the cargo
					// lot and transaction are created for the same unit id.
					purgeBreakBulkUnitById(unitId);
				});

		sessionForYard1111().invokeRunnable(
				() -> {
					// Get BlItem back in this session
					BlItem blItem = (BlItem) HibernateApi.getInstance().load(BlItem.class, blItemGkey[0]);
					CargoLot lot = CargoLotIdentified.findOrCreateCargoLot(blItem, null, unitId);
					HibernateApi.getInstance().save(lot);

					TruckVisitDetails tvd = createTruckVisit(GATE_ID, "INGATE");

					FieldChanges fields = new FieldChanges();
					fields.setFieldChange(RoadField.TRAN_UNIT_ID, unitId);
					fields.setFieldChange(RoadField.TRAN_SUB_TYPE, "RB");
					fields.setFieldChange(RoadField.TRAN_BL, blGkey[0]);
					fields.setFieldChange(RoadField.TRAN_BL_ITEM, blItem.getBlitemGkey());
					// Quantity 1 out of the 10.0 set on the BL item.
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
					CrudOperation crud = new CrudOperation(null, 1,
							"TruckTransaction", fields, null);
					req.addCrudOperation(crud);
					// The stage must match the "INGATE" stage the truck visit was created with
					// above.
					req.setParameter(RoadField.TRAN_STAGE_ID.getFieldId(), "INGATE");
					req.setParameter(RoadField.GATE_ID.getFieldId(), gateName);

					BizResponse response = new BizResponse();
					_roadFacade.submitTransaction(req, response);
					displayResponse(response);
					// Only SEVERE messages fail the test; warnings and info in the response are
					// tolerated.
					assertFalse("Failed to create RB truck transaction--severe messages encountered.",
							response.containsMessageLevel(MessageLevel.SEVERE));
				});

		sessionForYard1111().invokeRunnable(
				() -> {
					UnitFinder unitFinder = (UnitFinder) Roastery.getBean("unitFinder");
					// The advised unit at a truck location is checked first; the active unit is
					// the fallback. Either one must carry the BL's vessel visit.
					Unit cargoUnit = unitFinder.findAdvisedBreakbulkUnit(ContextHelper.getThreadComplex(), unitId, LocTypeEnum.TRUCK);
					if (cargoUnit != null) {
						UnitFacilityVisit ufv = cargoUnit.getUfvForFacilityLiveOnly(ContextHelper.getThreadFacility());
						assertNotNull("Ufv should be available", ufv);
						// "NYK-0001" is the vessel visit the BL was created against, so the unit's
						// outbound carrier should come from the BL.
						assertEquals("Unit did not get the vessel of the BL", "NYK-0001", ufv.getUfvObCv().getCvId());
					} else {
						cargoUnit = unitFinder.findActiveBreakbulkUnit(ContextHelper.getThreadComplex(), unitId);
						if (cargoUnit != null) {
							UnitFacilityVisit ufv = cargoUnit.getUfvForFacilityLiveOnly(ContextHelper.getThreadFacility());
							assertNotNull("Ufv should be available", ufv);
							assertEquals("Unit did not get the vessel of the BL", "NYK-0001", ufv.getUfvObCv().getCvId());
						} else {
							// cargoUnit is null on this branch, so this assertion always fails
							// with the message.
							assertNotNull("Could not create break bulk Identified Unit ", cargoUnit);
						}
					}
				});
	}

}
