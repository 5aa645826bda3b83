/*
 * Tests gate processing of break-bulk truck transactions with JUnit 3: receive (RB) and deliver
 * (DB) transactions, their units and routing, and what cancelling a transaction does to BL
 * references, cargo lots and unit quantities. Each test first builds reference data (gate and
 * stages, vessel visit, bill of lading, BL item, default cargo lot), either through RoadTestUtils
 * or through the private helpers at the end. It then submits BizRequests carrying CrudOperations
 * to the road facade or to named biz actions, reloads results by gkey and asserts on them. Two
 * persistence styles are used: an explicit startHibernateWithUser/endHibernate pair around a whole
 * test, or sessionForYard1111 callbacks that each run as their own unit of work and hand gkeys to
 * later steps through single-element arrays. setUp must run before any test because it fills the
 * facade and user fields the tests build requests from.
 */
package com.talbero.road;

import com.talbero.argo.ArgoField;
import com.talbero.argo.ContextHelper;
import com.talbero.argo.business.atoms.BizRoleEnum;
import com.talbero.argo.business.atoms.BulkUnitEnum;
import com.talbero.argo.business.atoms.DataSourceEnum;
import com.talbero.argo.business.atoms.DrayStatusEnum;
import com.talbero.argo.business.atoms.LocTypeEnum;
import com.talbero.argo.business.atoms.UnitCategoryEnum;
import com.talbero.argo.business.model.CarrierVisit;
import com.talbero.argo.business.model.Facility;
import com.talbero.argo.business.model.LocPosition;
import com.talbero.argo.business.model.Yard;
import com.talbero.argo.business.reference.CarrierItinerary;
import com.talbero.argo.business.reference.CarrierService;
import com.talbero.argo.business.reference.Commodity;
import com.talbero.argo.business.reference.LineOperator;
import com.talbero.argo.business.reference.RoutingPoint;
import com.talbero.argo.business.reference.ScopedBizUnit;
import com.talbero.cargo.CargoBizMetafield;
import com.talbero.cargo.InventoryCargoField;
import com.talbero.cargo.business.api.CargoCompoundField;
import com.talbero.cargo.business.api.CargoManager;
import com.talbero.cargo.business.model.BillOfLading;
import com.talbero.cargo.business.model.BlItem;
import com.talbero.cargo.business.model.CargoLot;
import com.talbero.cargo.business.model.CargoLotBulk;
import com.talbero.cargo.business.model.PackageType;
import com.talbero.cargo.business.model.ProductType;
import com.talbero.framework.business.Roastery;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.persistence.hibernate.CarinaPersistenceCallback;
import com.talbero.framework.portal.BizRequest;
import com.talbero.framework.portal.BizResponse;
import com.talbero.framework.portal.CrudDelegate;
import com.talbero.framework.portal.CrudOperation;
import com.talbero.framework.portal.FieldChange;
import com.talbero.framework.portal.FieldChanges;
import com.talbero.framework.portal.QueryUtils;
import com.talbero.framework.portal.UserContext;
import com.talbero.framework.portal.query.DomainQuery;
import com.talbero.framework.portal.query.PredicateFactory;
import com.talbero.framework.util.BizViolation;
import com.talbero.framework.util.ValueObject;
import com.talbero.inventory.business.InventoryFacade;
import com.talbero.inventory.business.api.InventoryCargoManager;
import com.talbero.inventory.business.api.RectifyParms;
import com.talbero.inventory.business.api.UnitManager;
import com.talbero.inventory.business.atoms.UfvTransitStateEnum;
import com.talbero.inventory.business.units.Unit;
import com.talbero.inventory.business.units.UnitFacilityVisit;
import com.talbero.orders.business.serviceorders.CargoServiceOrder;
import com.talbero.orders.business.serviceorders.CargoServiceOrderItem;
import com.talbero.road.business.RoadBaseTestCase;
import com.talbero.road.business.RoadFacade;
import com.talbero.road.business.RoadTestUtils;
import com.talbero.road.business.api.RoadManager;
import com.talbero.road.business.atoms.GateLaneClassEnum;
import com.talbero.road.business.atoms.TranStatusEnum;
import com.talbero.road.business.atoms.TranSubTypeEnum;
import com.talbero.road.business.model.Gate;
import com.talbero.road.business.model.GateConfiguration;
import com.talbero.road.business.model.GateLane;
import com.talbero.road.business.model.TruckTransaction;
import com.talbero.road.business.model.TruckVisitDetails;
import com.talbero.road.business.model.TruckingCompany;
import com.talbero.vessel.business.atoms.StowageSchemeEnum;
import com.talbero.vessel.business.atoms.VesselTypeEnum;
import com.talbero.vessel.business.operation.Vessel;
import com.talbero.vessel.business.operation.VesselClass;
import com.talbero.vessel.business.schedule.VesselVisitDetails;
import com.talbero.xpscache.business.atoms.EquipBasicLengthEnum;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import junit.framework.Test;
import junit.framework.TestSuite;

import org.apache.log4j.Logger;

/**
 * Intended to hold tests related to the processing of Break-Bulk "transactions" at the gate.
 */
public class RoadBreakBulkTransactionsSaTestSuite extends RoadBaseTestCase {

	/**
	 * Constructor takes name of test.
	 *
	 * @param inS the name of the test
	 */
	public RoadBreakBulkTransactionsSaTestSuite(String inS) {
		// Hands the test method name to the base test case, which is how JUnit 3 picks the single
		// method this instance runs.
		super(inS);
	}

	/**
	 *
	 * @return the test suite
	 */
	public static Test suite() {
		// Built from the class, so JUnit collects each public method whose name starts with "test"
		// as its own case, each with a fresh instance and its own setUp and tearDown.
		return new TestSuite(RoadBreakBulkTransactionsSaTestSuite.class);
	}

	@Override
	protected void setUp() throws Exception {
		// The base set-up runs first, and only then are the two fields filled, so every test
		// method sees a facade and a user context bound to yard 1111.
		super.setUp();
		// Cached because several tests call createTruckVisit, submitTransaction and
		// submitTruckVisit on it from inside persistence callbacks, where a field is simpler to
		// reach than a fresh bean lookup.
		_roadFacade = (RoadFacade) Roastery.getBean("roadFacade");
		// This user context is the one every BizRequest in the file is built with and the one the
		// explicit sessions are opened for.
		_user = getTestUserContextAtYrd1111();
	}

	@Override
	protected void tearDown() throws Exception {
		// Only the base clean-up runs; the tests that create random BL numbers delete or cancel
		// their own data in finally blocks instead.
		super.tearDown();
	}

	/**
	 * Add a gate stage flagged as "transaction not mandatory", create a truck visit and a
	 * deliver break-bulk truck transaction at that stage, and verify the transaction gkey is not null.
	 * @throws Exception
	 */
	public void testStageFlagTranNotMandatory() throws Exception {
		// The truck license doubles as the trucking company id, and the stage id of the visit, the
		// transaction and the added stage are all the same string, so every object points at the
		// flagged stage.
		final String truckLic = "ADHOC1122";
		final String truckingCo = "ADHOC1122";
		final String ingateStageId = "IngateAdhoc";
		final String tranBlNbr = "BLADHOC";
		final String lineId = "APL";
		final String stageIdIngateInsp = "IngateAdhoc";
		final String stageLegId = "in";
		final Long stageOrder = 1L;

		// The whole test runs in one yard session; the chained throwIfError lets an error from
		// inside the lambda reach the test rather than stay inside the session run.
		sessionForYard1111().invokeRunnable(() -> {
			RoadTestUtils.findOrCreateTestGate();
			// The attribute map carries a single entry, the not-mandatory flag set to true, and
			// goes to the four-argument form of addGateStage so the new stage is created with that
			// flag.
			Map attributes = new HashMap<>();
			attributes.put("isTranNotMandatory", Boolean.TRUE);
			// Gate stage for checking the transaction stage ID
			RoadTestUtils.addGateStage(stageIdIngateInsp, stageLegId, stageOrder, attributes);
			// Registers the DB subtype at the new stage, so a deliver break-bulk transaction can
			// be created there.
			RoadTestUtils.addTranType(stageIdIngateInsp, TranSubTypeEnum.DB);

			FieldChanges visitFieldChanges = new FieldChanges();
			// The visit's next stage is the same stage the transaction names, so both refer to the
			// stage created just above.
			visitFieldChanges.setFieldChange(RoadField.TVDTLS_NEXT_STAGE_ID, ingateStageId);
			TruckVisitDetails tvdtls = RoadTestUtils.createTruckVisit(truckLic, truckingCo, visitFieldChanges);

			FieldChanges tranFieldChanges = new FieldChanges();
			tranFieldChanges.setFieldChange(RoadField.TRAN_BL_NBR, tranBlNbr);
			tranFieldChanges.setFieldChange(RoadField.TRAN_STAGE_ID, ingateStageId);
			tranFieldChanges.setFieldChange(RoadField.TRAN_LINE_ID, lineId);

			// The helper builds a DB transaction on this visit from the given field changes; the
			// test asserts only that it was persisted and got a gkey, not its status.
			TruckTransaction tran = RoadTestUtils.createDeliverBreakBulkTruckTransaction(tvdtls, tranFieldChanges);
			Long tranGkey = tran.getTranGkey();
			assertNotNull("Transaction gkey should not be null", tranGkey);
		}).throwIfError();
	}

	/**
	 * Create a truck visit and a deliver break-bulk truck transaction.
	 * Verify the transaction was created.
	 *
	 * @throws Exception
	 */
	public void testCreateDeliverBreakBulkTruckVisit() throws Exception {
		final String truckLic = "TL081810";
		final String truckingCo = "TRKC081810";
		final String ingateStageId = "ingate";
		final String tranBlNbr = "BL081810";
		final String lineId = "APL";
		// Declared outside the session so the gkey can still be checked after endHibernate closes
		// it.
		Long tranGkey = null;

		// The stage added here ("IngateInsp", order 10) is a different id from the "ingate" stage
		// the visit and transaction use; both exist on the test gate for the run.
		final String stageIdIngateInsp = "IngateInsp";
		final String stageLegId = "in";
		final Long stageOrder = 10L;

		// Everything up to endHibernate runs in this one session opened for the test user; the
		// assertion afterwards relies only on the captured Long.
		startHibernateWithUser(_user);

		// Looked up or created first, because the stage and transaction type are then added to
		// that same test gate.
		RoadTestUtils.findOrCreateTestGate();

		// Gate stage for checking the transaction stage ID
		RoadTestUtils.addGateStage(stageIdIngateInsp, stageLegId, stageOrder);
		RoadTestUtils.addTranType(stageIdIngateInsp, TranSubTypeEnum.DB);

		FieldChanges visitFieldChanges = new FieldChanges();
		visitFieldChanges.setFieldChange(RoadField.TVDTLS_NEXT_STAGE_ID, ingateStageId);
		// The visit is created with "ingate" as its next stage, matching the stage id later put on
		// the transaction.
		TruckVisitDetails tvdtls = RoadTestUtils.createTruckVisit(truckLic, truckingCo, visitFieldChanges);

		FieldChanges tranFieldChanges = new FieldChanges();
		tranFieldChanges.setFieldChange(RoadField.TRAN_BL_NBR, tranBlNbr);
		tranFieldChanges.setFieldChange(RoadField.TRAN_STAGE_ID, ingateStageId);
		tranFieldChanges.setFieldChange(RoadField.TRAN_LINE_ID, lineId);

		// Same helper as the stage-flag test, here without any not-mandatory flag on the stage
		// used.
		TruckTransaction tran = RoadTestUtils.createDeliverBreakBulkTruckTransaction(tvdtls, tranFieldChanges);

		tranGkey = tran.getTranGkey();

		endHibernate();

		// Placed after the session closes; if creation failed the helper would have thrown
		// earlier, so a null gkey here means the entity was created without one.
		assertNotNull("Transaction gkey should not be null", tranGkey);
	}

	/**
	 * Create a RECEIVE truck transaction for an Import Break Bulk BL item and verify the
	 * created unit's category and its declared and actual carrier visits.
	 * @throws Exception
	 */
	public void testCreateReceiveImportBbulkTvisit() throws Exception {
		final String truckLic = "TL111610";
		final String truckingCo = "TRKC111610";
		final String stageIdIngate = "ingate";
		final String tranBlNbr = "BL111610";
		final String lineId = "APL";
		Long tranGkey = null;
		TruckTransaction tran = null;
		TranStatusEnum tranStatus = null;
		// Only 10 units are moved out of the BL item quantity of 1000 that createBlItem gives a
		// new item.
		final Double tranBlItemQtyMoved = 10.0;

		// A single explicit session covers the setup, the submit, the reload and the assertions.
		startHibernateWithUser(_user);

		RoadTestUtils.findOrCreateTestGate();

		// Gate stage for checking the visit stage ID
		includeTask(TranSubTypeEnum.RB, stageIdIngate, "CreateBreakbulkUnit");

		// The visit's next stage is "ingate", the stage at which the CreateBreakbulkUnit task has
		// just been included for RB transactions.
		FieldChanges visitFieldChanges = new FieldChanges();
		visitFieldChanges.setFieldChange(RoadField.TVDTLS_NEXT_STAGE_ID, stageIdIngate);

		TruckVisitDetails tvdtls = RoadTestUtils.createTruckVisit(truckLic, truckingCo, visitFieldChanges);

		// The generic vessel visit of the thread's complex; its id is later expected as the unit's
		// declared inbound carrier visit.
		CarrierVisit genVessel = CarrierVisit.getGenericVesselVisit(ContextHelper.getThreadComplex());
		String genVesselId = genVessel.getCvId();
		// Import BL on the generic vessel, so the unit the receive creates is expected to carry
		// category IMPORT.
		BillOfLading tranBl = createBl(tranBlNbr, genVessel, UnitCategoryEnum.IMPORT);

		// A new item gets bulk unit GALLONS and quantity 1000; an existing item with no quantity
		// is given 1000 as well.
		BlItem tranBlItem = createBlItem(tranBl);

		createDefaultCargoLotBulk(tranBlItem); //create and persist default cargo lot for the Bulk BL item

		// These fields mirror what a gate clerk would enter: BL number and gkeys, stage, line,
		// subtype RB, the truck visit key, the moved quantity, creation time, creator and a note.
		FieldChanges fields = new FieldChanges();
		fields.setFieldChange(RoadField.TRAN_BL_NBR, tranBlNbr);
		fields.setFieldChange(RoadField.TRAN_STAGE_ID, stageIdIngate);
		fields.setFieldChange(RoadField.TRAN_LINE_ID, lineId);
		fields.setFieldChange(RoadField.TRAN_SUB_TYPE, TranSubTypeEnum.RB);
		fields.setFieldChange(RoadField.TRAN_TRUCK_VISIT, tvdtls.getPrimaryKey());
		fields.setFieldChange(RoadField.TRAN_BL, tranBl.getBlGkey());
		fields.setFieldChange(RoadField.TRAN_BL_ITEM, tranBlItem.getBlitemGkey());
		fields.setFieldChange(RoadField.TRAN_BL_ITEM_QTY_MOVED, tranBlItemQtyMoved);
		fields.setFieldChange(RoadField.TRAN_CREATED, getDate());
		fields.setFieldChange(RoadField.TRAN_CREATOR, ContextHelper.getThreadUserContext().getUserId());
		fields.setFieldChange(RoadField.TRAN_NOTES, "QAPOS#123");

		// The request is built with the thread's user context, which is the test user the session
		// was opened for.
		BizRequest req = new BizRequest(ContextHelper.getThreadUserContext());
		final CrudOperation crud = new CrudOperation(null, 1, "TruckTransaction", fields, null);
		req.addCrudOperation(crud);
		// Stage and gate also go in as request parameters; "TEST_GATE" is the gate id includeTask
		// looks up, so the task included there applies to this submit.
		req.setParameter(RoadField.TRAN_STAGE_ID.getFieldId(), stageIdIngate);
		req.setParameter(RoadField.GATE_ID.getFieldId(), "TEST_GATE");
		final BizResponse response = new BizResponse();

		RoadFacade roadFacade = (RoadFacade) Roastery.getBean("roadFacade");

		// The facade runs the transaction through the gate stage, and the response carries the
		// primary key of the created TruckTransaction.
		roadFacade.submitTransaction(req, response);
		tranGkey = (Long) response.getCreatedPrimaryKey();

		// Reloaded by gkey so status and unit are read from the persisted transaction; the unit
		// exists only because the CreateBreakbulkUnit task ran at the stage.
		tran = (TruckTransaction) HibernateApi.getInstance().load(TruckTransaction.class, tranGkey);
		tranStatus = tran.getTranStatus();
		final Unit tranUnit = tran.getTranUnit();
		final UnitCategoryEnum tranUnitCategory = tranUnit.getUnitCategory();
		// Only a live visit at the thread's facility is returned; the outbound and inbound carrier
		// assertions below read it.
		final UnitFacilityVisit unitUfv = tranUnit.getUfvForFacilityLiveOnly(ContextHelper.getThreadFacility());

		assertNotNull("Transaction gkey should not be null", tranGkey);
		assertEquals("Transaction status should be OK", TranStatusEnum.OK, tranStatus);
		assertEquals("Transaction Unit Category should be Import", UnitCategoryEnum.IMPORT, tranUnitCategory);
		// Declared inbound is the generic vessel, while the actual inbound checked next is the
		// truck visit, whose carrier visit id equals the truck license.
		assertEquals("Unit Declared Inbound CV Id", genVesselId, tranUnit.getUnitDeclaredIbCv().getCvId());
		assertEquals("Unit Facility Visit Actual Inbound CV Id", truckLic, unitUfv.getUfvActualIbCv().getCvId());
		// For an import received by truck, both declared and actual outbound are expected to be
		// the generic carrier constant, since no outbound carrier was given.
		assertEquals("Unit Facility Visit Declared Outbound CV Id", GEN_CARRIER_ID, tranUnit.getUnitRouting().getRtgDeclaredCv().getCvId());
		assertEquals("Unit Facility Visit Actual Outbound CV Id", GEN_CARRIER_ID, unitUfv.getUfvActualObCv().getCvId());

		endHibernate();
	}

	/**
	 * This test instantiates two transactions.
	 *
	 * 1. Create a RECEIVE truck transaction for an Export Break Bulk unit and set the unit's dray status to return.
	 * 2. Then create a DELIVER truck transaction for that Export Break Bulk unit.
	 *
	 * @throws Exception
	 */
	public void testCreateDeliverExportBbulkTvisit() throws Exception {
		final String inTruckLic = "TL111910";
		final String inTruckingCo = "TRKC111910";
		final String stageIdIngate = "ingate";
		final String tranBlNbr = "BL111910";
		final String lineId = "APL";
		Long outTranGkey = null;
		TruckTransaction outTran = null;
		TranStatusEnum outTranStatus = null;
		final Double tranBlItemQtyMoved = 10.0;
		// Yard slot the received unit is later rectified to, between the receive and the deliver.
		final String cargoLotYrdPosSlot = "B221G.1";
		String inTranUnitId = null;

		// The outbound truck uses the same license and company as the inbound one, so the actual
		// inbound id asserted against outTruckLic is also the inbound truck's license.
		final String outTruckLic = "TL111910";
		final String outTruckingCo = "TRKC111910";

		UnitCategoryEnum outTranUnitCategory = null;
		String outTranUnitLineOpId = null;
		String outTranUnitPod1Id = null;
		String outTranUnitPod2Id = null;
		String outTranUnitPolId = null;
		// Held outside the block only so it stays in scope; it is the second discharge port given
		// to updateBlRouting.
		RoutingPoint rp3 = null;

		// One explicit session spans both transactions, so the receive's unit is still attached
		// when the deliver is submitted.
		startHibernateWithUser(_user);

		RoadTestUtils.findOrCreateTestGate();

		// Gate stage for checking the visit stage ID
		includeTask(TranSubTypeEnum.RB, stageIdIngate, "CreateBreakbulkUnit");

		FieldChanges inVisitFieldChanges = new FieldChanges();
		inVisitFieldChanges.setFieldChange(RoadField.TVDTLS_NEXT_STAGE_ID, stageIdIngate);

		TruckVisitDetails tvdtls = RoadTestUtils.createTruckVisit(inTruckLic, inTruckingCo, inVisitFieldChanges);

		// The three routing points become POL, POD1 and POD2 of the BL; the final assertions read
		// their point ids back from the unit routing.
		RoutingPoint rp1 = RoutingPoint.findOrCreateRoutingPoint("OAK", "USOAK");
		RoutingPoint rp2 = RoutingPoint.findOrCreateRoutingPoint("LYT", "NZLYT");
		rp3 = RoutingPoint.findOrCreateRoutingPoint("LAX", "USLAX");

		// The vessel visit's carrier visit is the export BL's carrier, and its id is expected as
		// both declared and actual outbound of the unit.
		VesselVisitDetails vvDetails = createVesselVisit("GCV001", "GCVLI001", "GCVIT001", "CS001", "GCVV001");
		final CarrierVisit vslCarrierVisit = vvDetails.getCvdCv();
        final String vesselId = vslCarrierVisit.getCvId();

        BillOfLading tranBl = createBl(tranBlNbr, vslCarrierVisit, UnitCategoryEnum.EXPORT);
		final InventoryCargoManager cargoManager = ((InventoryFacade) Roastery.getBean("inventoryFacade")).getInventoryCargoManager();
		// Only the first three routing slots are set; the last three arguments are passed as null.
		cargoManager.updateBlRouting(tranBl, rp1, rp2, rp3, null, null, null); // POL, POD1, POD2
		final BlItem tranBlItem = createBlItem(tranBl);

		// The default lot gets quantity LOT_QUANTITY (1000) and the default flag when none exists
		// yet for the item.
		createDefaultCargoLotBulk(tranBlItem); //create and persist default cargo lot for the Bulk BL item

		FieldChanges inTranFields = new FieldChanges();
		inTranFields.setFieldChange(RoadField.TRAN_BL_NBR, tranBlNbr);
		inTranFields.setFieldChange(RoadField.TRAN_STAGE_ID, stageIdIngate);
		inTranFields.setFieldChange(RoadField.TRAN_LINE_ID, lineId);
		// The first transaction is a receive (RB), which creates the export break-bulk unit
		// through the included task.
		inTranFields.setFieldChange(RoadField.TRAN_SUB_TYPE, TranSubTypeEnum.RB);
		inTranFields.setFieldChange(RoadField.TRAN_TRUCK_VISIT, tvdtls.getPrimaryKey());
		inTranFields.setFieldChange(RoadField.TRAN_BL, tranBl.getBlGkey());
		inTranFields.setFieldChange(RoadField.TRAN_BL_ITEM, tranBlItem.getBlitemGkey());
		inTranFields.setFieldChange(RoadField.TRAN_BL_ITEM_QTY_MOVED, tranBlItemQtyMoved);
		inTranFields.setFieldChange(RoadField.TRAN_CREATED, getDate());
		inTranFields.setFieldChange(RoadField.TRAN_CREATOR, ContextHelper.getThreadUserContext().getUserId());
		inTranFields.setFieldChange(RoadField.TRAN_NOTES, "QAPOS#123");

		BizRequest inTranReq = new BizRequest(ContextHelper.getThreadUserContext());
		final CrudOperation crud = new CrudOperation(null, 1, "TruckTransaction", inTranFields, null);
		inTranReq.addCrudOperation(crud);
		inTranReq.setParameter(RoadField.TRAN_STAGE_ID.getFieldId(), stageIdIngate);
		inTranReq.setParameter(RoadField.GATE_ID.getFieldId(), "TEST_GATE");

		BizResponse inTranResponse = new BizResponse();
		RoadFacade roadFacade = (RoadFacade) Roastery.getBean("roadFacade");
		// Submits the receive; the created transaction's key is read from the response right
		// after.
		roadFacade.submitTransaction(inTranReq, inTranResponse);

		Long inTranGkey = (Long) inTranResponse.getCreatedPrimaryKey();
		TruckTransaction inTran = (TruckTransaction) HibernateApi.getInstance().load(TruckTransaction.class, inTranGkey);
		TranStatusEnum inTranStatus = inTran.getTranStatus();
		final Unit inTranUnit = inTran.getTranUnit();
		inTranUnitId = inTranUnit.getUnitId();
		final UnitCategoryEnum inTranUnitCategory = inTranUnit.getUnitCategory();
		// The live facility visit of the new unit, at the thread's facility; it is moved to the
		// yard next and read again in the final assertions.
		UnitFacilityVisit unitUfv = inTranUnit.getUfvForFacilityLiveOnly(ContextHelper.getThreadFacility());

		// The rectify moves the visit to transit state S40_YARD at the chosen slot, with an event
		// note, before the deliver transaction is submitted.
		UnitManager unitMgr = (UnitManager) Roastery.getBean("unitManager");
        RectifyParms parms = new RectifyParms();
        parms.setUfvTransitState(UfvTransitStateEnum.S40_YARD);
        parms.setEventNote("Updating Unit position to a yard position");
        parms.setSlot(cargoLotYrdPosSlot);
        unitMgr.rectifyUfv(unitUfv, parms);
		assertNotNull("Transaction gkey should not be null", inTranGkey);
		assertEquals("Transaction status should be OK", inTranStatus, TranStatusEnum.OK);
		assertEquals("Transaction Unit Category should be Emport", inTranUnitCategory, UnitCategoryEnum.EXPORT);
		// The unit id is the link to the second transaction, which names the unit by this id.
		LOGGER.debug("Transaction unit Id = " + inTranUnitId);

		// The dray status is set on the unit before the deliver; the final assertion expects
		// RETURN to still be there after the deliver is processed.
		inTranUnit.updateDrayStatus(DrayStatusEnum.RETURN);

		FieldChanges outVisitFieldChanges = new FieldChanges();
		outVisitFieldChanges.setFieldChange(RoadField.TVDTLS_NEXT_STAGE_ID, stageIdIngate);

		// A second truck visit carries the deliver; it reuses the "ingate" next stage.
		TruckVisitDetails tvdtls1 = RoadTestUtils.createTruckVisit(outTruckLic, outTruckingCo, outVisitFieldChanges);

		FieldChanges outTranfields = new FieldChanges();
		outTranfields.setFieldChange(RoadField.TRAN_BL_NBR, tranBlNbr);
		outTranfields.setFieldChange(RoadField.TRAN_STAGE_ID, stageIdIngate);
		outTranfields.setFieldChange(RoadField.TRAN_LINE_ID, lineId);
		// The deliver (DB) names the same BL and BL item and, unlike the receive, the unit id
		// instead of a moved quantity.
		outTranfields.setFieldChange(RoadField.TRAN_SUB_TYPE, TranSubTypeEnum.DB);
		outTranfields.setFieldChange(RoadField.TRAN_TRUCK_VISIT, tvdtls1.getPrimaryKey());
		outTranfields.setFieldChange(RoadField.TRAN_BL, tranBl.getBlGkey());
		outTranfields.setFieldChange(RoadField.TRAN_BL_ITEM, tranBlItem.getBlitemGkey());
		outTranfields.setFieldChange(RoadField.TRAN_UNIT_ID, inTranUnitId);
		outTranfields.setFieldChange(RoadField.TRAN_CREATED, getDate());
		outTranfields.setFieldChange(RoadField.TRAN_CREATOR, ContextHelper.getThreadUserContext().getUserId());

		BizRequest outTranreq = new BizRequest(ContextHelper.getThreadUserContext());
		final CrudOperation crud1 = new CrudOperation(null, 1, "TruckTransaction", outTranfields, null);
		outTranreq.addCrudOperation(crud1);
		outTranreq.setParameter(RoadField.TRAN_STAGE_ID.getFieldId(), stageIdIngate);
		outTranreq.setParameter(RoadField.GATE_ID.getFieldId(), "TEST_GATE");
		BizResponse outTranResponse = new BizResponse();
		// The same facade instance processes the deliver in the same session as the receive.
		roadFacade.submitTransaction(outTranreq, outTranResponse);
		outTranGkey = (Long) outTranResponse.getCreatedPrimaryKey();
		outTran = (TruckTransaction) HibernateApi.getInstance().load(TruckTransaction.class, outTranGkey);
		outTranStatus = outTran.getTranStatus();
		// These values are read from the receive's unit object, which is the unit the deliver
		// named, not from the deliver transaction itself.
		outTranUnitCategory = inTranUnit.getUnitCategory();
		outTranUnitLineOpId = inTranUnit.getUnitLineOperator().getBzuId();
		outTranUnitPolId = inTranUnit.getUnitRouting().getRtgPOL().getPointId();
		outTranUnitPod1Id = inTranUnit.getUnitRouting().getRtgPOD1().getPointId();
		// POD2 is the LAX point given as the third routing argument, so a null routing point here
		// would throw before the assertions.
		outTranUnitPod2Id = inTranUnit.getUnitRouting().getRtgPOD2().getPointId();


		assertNotNull("Tran gkey should not be null", outTranGkey);
		assertEquals("Tran status should be OK", outTranStatus, TranStatusEnum.OK);
		assertEquals("Tran Unit Category should be Emport", outTranUnitCategory, UnitCategoryEnum.EXPORT);
		// Expects the RETURN status set before the deliver to survive it.
		assertEquals("Tran Unit dray status should be dray off", inTranUnit.getUnitDrayStatus(), DrayStatusEnum.RETURN);
		assertEquals("Tran Unit Line Operator should be", outTranUnitLineOpId, "APL");
		assertEquals("Tran Unit Port of Loading should be", outTranUnitPolId, "OAK");
		assertEquals("Trans Unit Port of Discharge1 should be", outTranUnitPod1Id, "LYT");
		assertEquals("Tran Unit Port of Discharge2 should be", outTranUnitPod2Id, "LAX");
        // Declared inbound is the generic truck constant, while the actual inbound on the visit is
        // the truck license; the outbound pair both point at the vessel visit.
        assertEquals("Tran Unit Declared Inbound CV Id", inTranUnit.getUnitDeclaredIbCv().getCvId(), GEN_TRUCK_ID);
        assertEquals("Tran Unit Facility Visit Actual Inbound CV Id",
									unitUfv.getUfvActualIbCv().getCvId(),
									outTruckLic);
        assertEquals("Tran Unit Facility Visit Declared Outbound CV Id",
									inTranUnit.getUnitRouting().getRtgDeclaredCv().getCvId(),
									vesselId);
        assertEquals("Tran Unit Facility Visit Actual Outbound CV Id",
									unitUfv.getUfvActualObCv().getCvId(),
									vesselId);
		endHibernate();
	}

	/**
	 * We have a BL 'bl' and a cargo service order 'crgDo'. A Cargo lot is manufactured at a yard position
	 * and a cargo service order item is created for it. A deliver break-bulk transaction referencing the BL,
	 * BL item, cargo service order and its item is created and then cancelled. The BL, BL item, cargo SO and
	 * cargo SO item references are removed from the transaction.
	 *
	 * @throws Exception ...
	 */
	public void testCancelDeliverBreakBulkRemoveReferences() throws Exception {
		// Fixed ids, so a rerun finds the BL, cargo service order and default lot created by an
		// earlier run instead of creating new ones.
		final String truckLic = "CNCL";
		final String truckingCo = "CNCL";
		final String ingateStageId = "ingate";
		final String tranBlNbr = "CNCLBL";
		final String doNbr = "CNCLDO1";

		Long tranGkey = null;
		final String vesselSlot = "V1";

		startHibernateWithUser(_user);

		// Same ids as the export test, so both tests share one vessel visit through the
		// find-or-create helper.
		VesselVisitDetails vvDetails = createVesselVisit("GCV001", "GCVLI001", "GCVIT001", "CS001", "GCVV001");
		CarrierVisit vslCarrierVisit = vvDetails.getCvdCv();
		BillOfLading bl = createBl(tranBlNbr, vslCarrierVisit, UnitCategoryEnum.IMPORT);
		BlItem blItem = createBlItem(bl); //create bl Item
		// The default lot is looked up by BL item gkey; it is created below only if missing.
		CargoLot defaultLot = CargoLot.findDefaultCargoLot(blItem.getBlitemGkey());
		// Looked up by number first; created only on the first run, with the same literal number
		// and the BL's carrier visit.
		CargoServiceOrder crgDo = CargoServiceOrder.findCargoServiceOrder(doNbr);
		if (crgDo == null) {
			crgDo = CargoServiceOrder.createCargoServiceOrder(getTestLineOp1(), "CNCLDO1", LocTypeEnum.TRUCK, bl.getBlCarrierVisit(), null, null);
		}
		CargoManager cargoManager = (CargoManager) Roastery.getBean("cargoManager");
		// The manager initializes the default lot when none exists; a BizViolation fails the test
		// with its message.
		if (defaultLot == null) {
			try {
				defaultLot = cargoManager.initializeCargoLotForBlItem(blItem);
			} catch (BizViolation inBizViolation) {
				failOnException("Default Cargo Lot could not be created:", inBizViolation);
			}
		}
		LocPosition yardPos = null;
		Yard yard = ContextHelper.getThreadYard();
		try {
			// A 20-foot yard position at "E01.1" in the thread's yard; a failure to create it
			// fails the test.
			yardPos = LocPosition.createYardPosition(yard, "E01.1", null, EquipBasicLengthEnum.BASIC20, true);
		} catch (BizViolation bv) {
			failOnException("Could not create yard position", bv);
		}
		CargoLot yardLot = null;
		try {
			// Manufactures a lot of 100.0 at the yard position from the default lot; this yard lot
			// is what the service order item points at.
			yardLot = cargoManager.manufactureCargoLot(yardPos, defaultLot, 100.0);
		} catch (BizViolation inBizViolation) {
			failOnException("Cargo Lot could not be manifested:", inBizViolation);
		}
		// The service order item covers a quantity of 1.0 of the yard lot, enough for the
		// transaction to reference it.
		CargoServiceOrderItem crgSoItem = CargoServiceOrderItem.createCargoServiceOrderItem(yardLot, crgDo, Double.valueOf(1.0));
		RoadTestUtils.findOrCreateTestGate();

		FieldChanges visitFieldChanges = new FieldChanges();
		visitFieldChanges.setFieldChange(RoadField.TVDTLS_NEXT_STAGE_ID, ingateStageId);
		TruckVisitDetails tvdtls = RoadTestUtils.createTruckVisit(truckLic, truckingCo, visitFieldChanges);

		// The transaction carries all four references the test expects cancellation to clear: BL,
		// BL item, cargo service order and its item.
		FieldChanges tranFieldChanges = new FieldChanges();
		tranFieldChanges.setFieldChange(RoadField.TRAN_BL_NBR, tranBlNbr);
		tranFieldChanges.setFieldChange(RoadField.TRAN_BL, bl.getBlGkey());
		tranFieldChanges.setFieldChange(RoadField.TRAN_BL_ITEM, blItem.getBlitemGkey());
		tranFieldChanges.setFieldChange(RoadField.TRAN_CARGO_SERVICE_ORDER, crgDo.getSrvoGkey());
		tranFieldChanges.setFieldChange(RoadField.TRAN_CARGO_SERVICE_ORDER_ITEM, crgSoItem.getCrgsoiGkey());
		tranFieldChanges.setFieldChange(RoadField.TRAN_STAGE_ID, ingateStageId);
		tranFieldChanges.setFieldChange(RoadField.TRAN_LINE_ID, "APL");

		TruckTransaction tran = RoadTestUtils.createDeliverBreakBulkTruckTransaction(tvdtls, tranFieldChanges);

		tranGkey = tran.getTranGkey();

		assertNotNull("Transaction gkey should not be null", tranGkey);

		// The session is closed and a new one opened at yard 1111, so the cancel below works on a
		// transaction loaded fresh from storage rather than on the instance that created it.
		endHibernate();
		startHibernateAtYard1111();

		TruckTransaction loadTran = (TruckTransaction) HibernateApi.getInstance().load(TruckTransaction.class, tranGkey);
		// The four null checks that follow read the same loaded instance right after
		// cancelTransaction, inside the new session.
		loadTran.cancelTransaction();
		assertNull("Transaction BL reference should be null", loadTran.getTranBl());
		assertNull("Transaction BL Item reference should be null", loadTran.getTranBlItem());
		assertNull("Transaction Cargo Service Order reference should be null", loadTran.getTranCargoServiceOrder());
		assertNull("Transaction Cargo Service Order Item reference should be null", loadTran.getTranCargoServiceOrderItem());
		endHibernate();
	}

	/**
	 * Cancel a truck gate transaction where part of the cargo lot is devanned to the yard. Cancel transaction
	 * will prompt the system to repurge the cargo lot to another new unit just created without any cancelled gate transaction
	 * references
	 * @throws Exception
	 */
	public void testPurgeYardLotCancelGateTransction() throws Exception {

		final String laneId = "LN1";
		final String truckLic = "TRKLIC1";
		final String ingateStageId = "Ingate";
		final String trkLic = "TRL1";
		final String drvCardId = "DCV1";
		final String drvName = "DNV1";
		// nextInt(999) gives 0 to 998, so the BL number is, for example, "BL42"; the suffix makes
		// a fresh BL likely on each run, and the finally block deletes it.
		final String blNbr = "BL" + new Random().nextInt(999);
		final String blItemNbr = "BLI" + new Random().nextInt(999);
		final String gateName = "CARGO_TEST";

		// Single-element arrays let the anonymous callbacks, which can capture only effectively
		// final locals, write gkeys out for later steps to read.
		final Long[] cvGkey = new Long[1];
		final Serializable[] lotGkey = new Serializable[1];
		final Serializable[] blGkey = new Serializable[1];
		final Serializable[] cmdyGkey = new Serializable[1];
		final Serializable[] prodtypeGkey = new Serializable[1];
		final Serializable[] packtypeGkey = new Serializable[1];
		final Serializable[] trkCmpGkey = new Serializable[1];
		final Serializable[] gateGkey = new Serializable[1];
		final Serializable[] blItemGkey = new Serializable[1];
		final Serializable[] tvdGkey = new Serializable[1];
		final Serializable[] tranGkey = new Serializable[1];

		// The array slot is reassigned with each fresh query result; it starts as an empty list.
		final List<CargoLot>[] lot = new List[]{new ArrayList<>()};

		try {
			// The gate configuration and gate must exist before the reference data callback, which
			// looks the gate up by the same name.
			loadGateConfigurationAndCreateGate(gateName);

			try {
				// Each invoke runs its callback in its own transaction; exceptions here are logged
				// and the test goes on, so a later step may see null gkeys.
				sessionForYard1111().invoke(new CarinaPersistenceCallback() {
					@Override
					protected void doInTransaction() {
						//start reference data creation
						CarrierVisit cv = createTestVesselVisit("TEST100", "POPEYE");
						cvGkey[0] = (cv.getCvGkey());

						ScopedBizUnit lineOperator = findOrCreateTestScopedBizUnit("POPEYE", BizRoleEnum.LINEOP);
						// An EXPORT BL on the test vessel visit with the test line operator; its
						// gkey is the parent for the item created next and the key deleted in
						// finally.
						BillOfLading bl = BillOfLading.findOrCreateBillOfLading(blNbr, lineOperator, UnitCategoryEnum.EXPORT, cv, DataSourceEnum.TESTING);
						assertNotNull("BillOfLading could NOT be created!", bl);
						blGkey[0] = (bl.getBlGkey());

						Commodity commodity = Commodity.findOrCreateCommodity("FOOD");
						ProductType productType = ProductType.findOrCreateProductType("FRUITS", "FRUITS", "FRUITS");
						PackageType packageType = PackageType.findOrCreatePackageType("BOX", "BOX");
						cmdyGkey[0] = (commodity.getCmdyGkey());
						prodtypeGkey[0] = (productType.getProdtypeGkey());
						packtypeGkey[0] = (packageType.getPkgtypeGkey());

						TruckingCompany truckingCompany = TruckingCompany.findOrCreateTruckingCompany("TEST1");
						trkCmpGkey[0] = (truckingCompany.getBzuGkey());

						Gate gate = Gate.findGateById(gateName);
						gateGkey[0] = (gate.getGateGkey());
						// An inbound lane on the gate, so a truck visit can be created on it.
						GateLane.findOrCreateLane(laneId, GateLaneClassEnum.IN, gate);
						//end data creation
					}
				});
			} catch (Exception e) {
				LOGGER.warn("Exception at reference data creation:" + e);
			}

			// create bl item
			BizRequest req = new BizRequest(_user);
			// The BL gkey passed as a parameter tells the create action which BL the new item
			// belongs to.
			req.setParameter(InventoryCargoField.BL_GKEY.getFieldId(), blGkey[0]);

			FieldChanges blItemChanges = new FieldChanges();
			blItemChanges.setFieldChange(InventoryCargoField.BLITEM_NBR, blItemNbr);
			blItemChanges.setFieldChange(InventoryCargoField.BLITEM_COMMODITY, cmdyGkey[0]);
			blItemChanges.setFieldChange(InventoryCargoField.BLITEM_PRODUCT_TYPE, prodtypeGkey[0]);
			blItemChanges.setFieldChange(InventoryCargoField.BLITEM_QUANTITY, Double.valueOf(100.0));
			blItemChanges.setFieldChange(InventoryCargoField.BLITEM_PACKAGE_TYPE, packtypeGkey[0]);
			// A non-bulk item of 100 boxes of fruit; its default lot is expected to carry the same
			// 100.
			blItemChanges.setFieldChange(InventoryCargoField.BLITEM_IS_BULK, Boolean.FALSE);

			CrudOperation crud = new CrudOperation(null, 1, "BlItem", blItemChanges, null);
			req.addCrudOperation(crud);

			// Runs the named biz action in its own request; assertTrueResponseSuccess fails the
			// test if the action reported errors.
			BizResponse resp = CrudDelegate.executeBizRequest(req, "cargoCreateBillOfLadingItem");
			assertTrueResponseSuccess(resp);

			ValueObject vo = resp.getValueObject("BlItem");
			assertNotNull("BlItem ValueObject is Null!", vo);
			// 0L is returned if the value object lacks the gkey, and that 0 would then be used for
			// every later lookup.
			blItemGkey[0] = vo.getFieldLongValue(InventoryCargoField.BLITEM_GKEY, 0L);
			LOGGER.info("Created BlItem:" + blItemGkey[0].toString());

			try {
				sessionForYard1111().invoke(new CarinaPersistenceCallback() {
					@Override
					protected void doInTransaction() {
						//start find default lot
						CargoLot defaultLot = CargoLot.findDefaultCargoLot(blItemGkey[0]);
						assertNotNull("Default Lot was not be created!", defaultLot);
						LOGGER.info("Created Default Cargo Lot:" + defaultLot.getLotId());
						assertEquals("Quantity of Default Lot is not matching BlItem's quantity!",
								Double.valueOf(100.0), Double.valueOf(defaultLot.getQuantity()));
						//end find default lot
					}
				});
			} catch (Exception e) {
				LOGGER.warn("Exception at finding default lot:" + e);
			}

			//create TruckVisitDetails
			FieldChanges visitFieldChanges = new FieldChanges();
			// The truck visit is created with gate, lane stage, truck license, driver and trucking
			// company, all from the reference data made above.
			visitFieldChanges.setFieldChange(RoadField.TVDTLS_NEXT_STAGE_ID, ingateStageId);
			visitFieldChanges.setFieldChange(RoadField.TVDTLS_TRUCK_LICENSE_NBR, trkLic);
			visitFieldChanges.setFieldChange(RoadField.TVDTLS_DRIVER_NAME, drvName);
			visitFieldChanges.setFieldChange(RoadField.TVDTLS_DRIVER_CARD_ID, drvCardId);
			visitFieldChanges.setFieldChange(RoadField.TVDTLS_GATE, gateGkey[0]);
			visitFieldChanges.setFieldChange(RoadField.TVDTLS_CREATED, getDate());
			visitFieldChanges.setFieldChange(RoadField.TVDTLS_TRK_COMPANY, trkCmpGkey[0]);

			BizRequest truckReq = new BizRequest(_user);
			crud = new CrudOperation(null, 1, "TruckVisitDetails", visitFieldChanges, null);
			truckReq.addCrudOperation(crud);
			truckReq.setParameter(RoadField.GATE_ID.getFieldId(), gateName);

			sessionForYard1111().invoke(new CarinaPersistenceCallback() {
				@Override
				protected void doInTransaction() {

					//start create truck visit
					BizResponse response = new BizResponse();
					try {
						// A BizViolation is logged; the assertion right after then fails the test
						// because no key was created.
						_roadFacade.createTruckVisit(truckReq, response);
					} catch (BizViolation inBizViolation) {
						LOGGER.warn("exception at create truck visit api:" + inBizViolation);
					}
					tvdGkey[0] = response.getCreatedPrimaryKey();
					assertNotNull("BlItem ValueObject is Null!", tvdGkey[0]);
					//end create truck visit
				}
			});

			// create transaction
			FieldChanges inTranFields = new FieldChanges();
			// A receive of the full 100 on the BL item; the stage comes from the request
			// parameters rather than the fields, with "yard" as the next stage.
			inTranFields.setFieldChange(RoadField.TRAN_SUB_TYPE, TranSubTypeEnum.RB);
			inTranFields.setFieldChange(RoadField.TRAN_TRUCK_VISIT, tvdGkey[0]);
			inTranFields.setFieldChange(RoadField.TRAN_CREATED, getDate());
			inTranFields.setFieldChange(RoadField.TRAN_BL, blGkey[0]);
			inTranFields.setFieldChange(RoadField.TRAN_LINE_ID, "POPEYE");
			inTranFields.setFieldChange(RoadField.TRAN_BL_ITEM, blItemGkey[0]);
			inTranFields.setFieldChange(RoadField.TRAN_BL_ITEM_QTY_MOVED, Double.valueOf(100.0));

			final BizRequest request = new BizRequest(_user);
			CrudOperation truckTransaction = new CrudOperation(null, 1, "TruckTransaction", inTranFields, null);
			request.addCrudOperation(truckTransaction);
			request.setParameter(RoadField.TRAN_STAGE_ID.getFieldId(), "Ingate");
			request.setParameter(RoadField.TRAN_NEXT_STAGE_ID.getFieldId(), "yard");
			request.setParameter(RoadField.GATE_ID.getFieldId(), gateName);

			sessionForYard1111().invoke(new CarinaPersistenceCallback() {
				@Override
				protected void doInTransaction() {
					BizResponse transactionResponse = new BizResponse();
					try {
						_roadFacade.submitTransaction(request, transactionResponse);
						// The key is stored only when submit succeeds; on a BizViolation it stays
						// null and later steps load with a null key.
						tranGkey[0] = transactionResponse.getCreatedPrimaryKey();
					} catch (BizViolation inBizViolation) {
						LOGGER.warn("Exception at transaction creation:" + inBizViolation);
					}
				}
			});

			//Submit the visit with the tranGkey
			final BizRequest submitVisitRequest = new BizRequest(_user);
			// The visit submission names the truck visit twice, as transaction visit and as
			// carrier visit gkey, plus the transaction gkey.
			FieldChanges fcs = new FieldChanges();
			fcs.setFieldChange(RoadField.TRAN_TRUCK_VISIT, tvdGkey[0]);
			fcs.setFieldChange(ArgoField.CVD_GKEY, tvdGkey[0]);
			fcs.setFieldChange(RoadField.TRAN_GKEY, tranGkey[0]);
			submitVisitRequest.setParameter(RoadField.TRAN_STAGE_ID.getFieldId(), "Ingate");
			submitVisitRequest.setParameter(RoadField.GATE_ID.getFieldId(), gateName);
			CrudOperation crudVisit = new CrudOperation(null, 2, "TruckTransaction", fcs, null);
			submitVisitRequest.addCrudOperation(crudVisit);

			sessionForYard1111().invoke(new CarinaPersistenceCallback() {
				@Override
				protected void doInTransaction() {

					BizResponse visitResponse = new BizResponse();
					try {
						// Submitting the visit completes the ingate step; the lot list read right
						// after is expected to hold the single lot created by the receive.
						_roadFacade.submitTruckVisit(submitVisitRequest, visitResponse);
						//location lot (1) on the bl
						lot[0] = getCargoLotFromBl(blNbr, blItemNbr, cvGkey[0]);
					} catch (BizViolation inBizViolation) {
						LOGGER.warn("Exception at submit truck visit:" + inBizViolation);
					}
				}
			});

			//Devan part of the cargo lot to the yard

			FieldChanges fieldChanges = new FieldChanges();
			// Devans 20 of the lot's 100 to yard position "DB"; afterwards the BL item is expected
			// to have two lots with positive quantity.
			fieldChanges.setFieldChange(CargoBizMetafield.LOT_MOVE_QUANTITY, 20d);
			fieldChanges.setFieldChange(CargoBizMetafield.LOT_TO_YARD_POS_NAME, "DB");

			// Only the first lot in the list is used; if the submit callback failed and left the
			// list empty, get(0) throws here.
			lotGkey[0] = lot[0].get(0).getLotGkey();
			BizRequest unLoadRequest = new BizRequest(_user);
			unLoadRequest.setParameter(InventoryCargoField.LOT_GKEY.getFieldId(), lot[0].get(0).getLotGkey());

			// The gkey array is handed over as the operation's primary keys, naming the one lot to
			// devan.
			final CrudOperation crudOperation1 = new CrudOperation(null, 2, "CargoLot", fieldChanges, lotGkey);
			unLoadRequest.addCrudOperation(crudOperation1);
			CrudDelegate.executeBizRequest(unLoadRequest, "cargoLotDevan");

			sessionForYard1111().invoke(new CarinaPersistenceCallback() {
				@Override
				protected void doInTransaction() {
					try {
						//get cargo lot (2) from the Bl
						lot[0] = getCargoLotFromBl(blNbr, blItemNbr, cvGkey[0]);
						// Two lots are expected after the devan, each in goods on a unit with an
						// active facility visit, which is why the gkey array has two slots.
						assertEquals(2, lot[0].size());
						Serializable[] ufvGkey = new Serializable[2];
						for (int i = 0; i < lot[0].size(); i++) {
							ufvGkey[i] = lot[0].get(i).getLotGoods().getGdsUnit().getActiveUfvNowActiveInAnyUnit().getUfvGkey();
						}
						// Both facility visits are loaded to confirm each lot still sits on a live
						// unit before the cancel.
						UnitFacilityVisit firstUfv = (UnitFacilityVisit) HibernateApi.getInstance().load(UnitFacilityVisit.class, ufvGkey[0]);
						assertNotNull(firstUfv);
						UnitFacilityVisit secondUfv = (UnitFacilityVisit) HibernateApi.getInstance().load(UnitFacilityVisit.class, ufvGkey[1]);
						assertNotNull(secondUfv);

						TruckTransaction tran1 = (TruckTransaction) HibernateApi.getInstance().load(TruckTransaction.class, tranGkey[0]);

						RoadManager roadManager = (RoadManager) Roastery.getBean("roadManager");

						// Cancels the receive with a null second argument and false third; the
						// status must then be CANCEL.
						roadManager.cancelTruckTransaction(tran1, null, false);


						assertEquals("Transaction should be canceled", TranStatusEnum.CANCEL, tran1.getTranStatus());

						//Verify that one new cargo lot is created which will absorb the 'sames qty' purged back to the new unit
						assertEquals(1, getCargoLotFromBl(blNbr, blItemNbr, cvGkey[0]).size());
						assertEquals(Double.valueOf(100.0), Double.valueOf(getCargoLotFromBl(blNbr, blItemNbr, cvGkey[0]).get(0).getLotQuantity()));

					} catch (BizViolation inBizViolation) {
						LOGGER.warn("exception at cancel truck transaction:" + inBizViolation);
						failOnException("exception at cancel truck transaction:", inBizViolation);
					}
				}
			});
		} catch (Exception ex) {
			// The exception is logged and rethrown, so the finally block still runs and the test
			// still fails.
			LOGGER.warn("exception at Main :" + ex);
			throw ex;
		} finally {
			sessionForYard1111().invoke(new CarinaPersistenceCallback() {
				@Override
				protected void doInTransaction() {
					// Deletes the random BL in its own transaction, whether the test passed or
					// failed.
					BillOfLading.deleteBl(blGkey[0]);
				}
			});
		}

	}


    /**
     * We have a BL 'bl' and a cargo service order 'cargoSO'. A Cargo lot is manifested to a vessel and
     * discharged to a yard position. A deliver truck transaction is created for that cargo lot based on 'cargoSO'.
     * Then the transaction and the truck visit are cancelled. Validate that the unit's cargo quantity is
     * unchanged before and after the cancellation.
     * @throws Exception ...
     */
	public void testUnitCargoLotCancelTruckTransaction() throws Exception {

        final String laneId = "PLN3";
        final String truckLic = "TRKLPIC3";
        final String ingateStageId = "Ingate";
        final String trkLic = "PTRL3";
        final String drvCardId = "PCV3";
        final String drvName = "PNV3";
        // Random suffixes from 0 to 998 (for example "PBL7") keep this test's BL and item apart
        // from earlier runs.
        final String blNbr = "PBL" + new Random().nextInt(999);
        final String blItemNbr = "PBLI" + new Random().nextInt(999);
        final String gateName = "CARGO_TEST";

        final Long[] cvGkey = new Long[1];
        final Long[] lotGkey = new Long[1];
        final Serializable[] blGkey = new Serializable[1];
        final Serializable[] cmdyGkey = new Serializable[1];
        final Serializable[] prodtypeGkey = new Serializable[1];
        final Serializable[] trkCmpGkey = new Serializable[1];
        final Serializable[] gateGkey = new Serializable[1];
        final Serializable[] blItemGkey = new Serializable[1];
        final Serializable[] tvdGkey = new Serializable[1];
        final Serializable[] tranGkey = new Serializable[1];
        final Serializable[] cargoSOGkey = new Serializable[1];
        final Serializable[] cargoSONbr = new Serializable[1];
        final Serializable[] cargoSOItemGkey = new Serializable[1];

        final List<CargoLot>[] lot = new List[]{new ArrayList<CargoLot>()};
        final Serializable[] ufvGkey = new Serializable[1];

        UnitFacilityVisit firstUfv = null;
        final Serializable[] primaryKeys = new Serializable[1];
        try {
            loadGateConfigurationAndCreateGate(gateName);

				sessionForYard1111().invokeRunnable(() -> {
					// Create a vessel visit
					CarrierVisit cv = createTestVesselVisit("PEST100", "POPEYE");
					// The vessel visit is made to arrive if it is not yet at the facility, before
					// its lot is manifested and discharged.
					if (!cv.isAtFacility()) {
						cv.arriveToFacility(null);
					}
					cvGkey[0] = (cv.getCvGkey());
					ScopedBizUnit lineOperator = getTestLineOp1();

					// An IMPORT BL this time, on the test line operator, so cargo comes in on the
					// vessel and goes out by truck.
					BillOfLading bl = BillOfLading.findOrCreateBillOfLading(blNbr,
							lineOperator, UnitCategoryEnum.IMPORT, cv, DataSourceEnum.TESTING);
					blGkey[0] = (bl.getBlGkey());

					Commodity commodity = Commodity.findOrCreateCommodity("FOOD");
					ProductType productType = ProductType.findOrCreateProductType("FRUITS", "FRUITS", "FRUITS");

					cmdyGkey[0] = (commodity.getCmdyGkey());
					prodtypeGkey[0] = (productType.getProdtypeGkey());

					TruckingCompany truckingCompany = TruckingCompany.findOrCreateTruckingCompany("BEST1");
					trkCmpGkey[0] = (truckingCompany.getBzuGkey());

					Gate gate = Gate.findGateById(gateName);
					gateGkey[0] = (gate.getGateGkey());
					GateLane.findOrCreateLane(laneId, GateLaneClassEnum.IN, gate);
				}).throwIfError();

            // create a bl item
            BizRequest req = new BizRequest(_user);

            req.setParameter(InventoryCargoField.BL_GKEY.getFieldId(), blGkey[0]);

            FieldChanges blItemChanges = new FieldChanges();
            blItemChanges.setFieldChange(InventoryCargoField.BLITEM_NBR, blItemNbr);
            blItemChanges.setFieldChange(InventoryCargoField.BLITEM_COMMODITY, cmdyGkey[0]);
            // The BL item quantity is LOT_QUANTITY (1000), the same constant the later cargo
            // quantity checks compare to.
            blItemChanges.setFieldChange(InventoryCargoField.BLITEM_QUANTITY, LOT_QUANTITY);
            blItemChanges.setFieldChange(InventoryCargoField.BLITEM_IS_BULK, Boolean.FALSE);

            CrudOperation crud = new CrudOperation(null, 1, "BlItem", blItemChanges, null);
            req.addCrudOperation(crud);

            BizResponse resp = CrudDelegate.executeBizRequest(req, "cargoCreateBillOfLadingItem");
            assertTrueResponseSuccess(resp);

            ValueObject vo = resp.getValueObject("BlItem");
            assertNotNull("BlItem ValueObject is Null!", vo);
            blItemGkey[0] = vo.getFieldLongValue(InventoryCargoField.BLITEM_GKEY, 0L);

			sessionForYard1111().invokeRunnable(() -> {
				// get default lot for the bl item
				CargoLot defaultLot = CargoLot.findDefaultCargoLot(blItemGkey[0]);
				assertNotNull("Default Lot was not be created!", defaultLot);
				// The default lot must carry the item's full quantity of 1000.
				assertEquals("Quantity of Default Lot is not matching BlItem's quantity!",
						LOT_QUANTITY, Double.valueOf(defaultLot.getQuantity()));
				lotGkey[0] = (defaultLot.getLotGkey());

				//create cargo service order and cargo service order item reference
				CargoServiceOrder crgSo = CargoServiceOrder.createCargoServiceOrder(getTestLineOp1(), null, LocTypeEnum.TRUCK, null, null, null);
				cargoSOGkey[0] = (crgSo.getPrimaryKey());
				cargoSONbr[0] = (crgSo.getSrvoNbr());
				BlItem blItem = BlItem.hydrate(blItemGkey[0]);
				// The service order item covers the full BL item quantity.
				CargoServiceOrderItem cargoServiceOrderItem = CargoServiceOrderItem.createCargoServiceOrderItem(crgSo, blItem, blItem.getBlitemQuantity());
				cargoSOItemGkey[0] = (cargoServiceOrderItem.getPrimaryKey());
			}).throwIfError();

            // vessel manifest of cargo lot
            FieldChanges changes = new FieldChanges();
            // Manifests the whole default lot to the vessel visit at slot "121212", moving the
            // full quantity.
            changes.setFieldChange(CargoBizMetafield.LOT_MANIFEST_TO_VESSEL_ID, cvGkey[0]);
            changes.setFieldChange(CargoBizMetafield.LOT_MANIFEST_TO_VESSEL_SLOT, "121212");
            changes.setFieldChange(CargoBizMetafield.LOT_MOVE_QUANTITY, LOT_QUANTITY);

            BizRequest request = new BizRequest(_user);
            CrudOperation crudManifest = new CrudOperation(null, 2, "CargoLot", changes, lotGkey);
            request.addCrudOperation(crudManifest);

            // Runs the manifest action; its success is asserted before the discharge.
            BizResponse response = CrudDelegate.executeBizRequest(request, "cargoLotManifestVessel");
            assertTrueResponseSuccess(response);

            //Now, discharge the cargo lot to a yard location

				sessionForYard1111().invokeRunnable(() -> {

					//get the corresponding lot generated from this BL
					lot[0] = getCargoLotFromBl(blNbr, blItemNbr, cvGkey[0]);
				});

            // Discharges the full quantity to yard position "G"; the lot to discharge is the one
            // the preceding callback found on the BL.
            FieldChanges fieldChanges = new FieldChanges();
            fieldChanges.setFieldChange(CargoBizMetafield.LOT_TO_YARD_POS_NAME, "G");
            fieldChanges.setFieldChange(CargoBizMetafield.LOT_MOVE_QUANTITY, LOT_QUANTITY);

            // Reads the list filled by the preceding callback, which has no throwIfError, so an
            // empty list would make get(0) throw here.
            lotGkey[0] = lot[0].get(0).getLotGkey();
            BizRequest dischargeRequest = new BizRequest(_user);
            dischargeRequest.setParameter(InventoryCargoField.LOT_GKEY.getFieldId(), lot[0].get(0).getLotGkey());

            CrudOperation crudDischarge = new CrudOperation(null, 2, "CargoLot", fieldChanges, lotGkey);
            dischargeRequest.addCrudOperation(crudDischarge);
            BizResponse unLoadResponse = CrudDelegate.executeBizRequest(dischargeRequest, "cargoLotDischarge");
            assertTrueResponseSuccess(unLoadResponse);

            FieldChanges visitFieldChanges = new FieldChanges();
            visitFieldChanges.setFieldChange(RoadField.TVDTLS_NEXT_STAGE_ID, ingateStageId);
            visitFieldChanges.setFieldChange(RoadField.TVDTLS_TRUCK_LICENSE_NBR, trkLic);
            visitFieldChanges.setFieldChange(RoadField.TVDTLS_DRIVER_NAME, drvName);
            visitFieldChanges.setFieldChange(RoadField.TVDTLS_DRIVER_CARD_ID, drvCardId);
            visitFieldChanges.setFieldChange(RoadField.TVDTLS_GATE, gateGkey[0]);
            visitFieldChanges.setFieldChange(RoadField.TVDTLS_CREATED, getDate());
            visitFieldChanges.setFieldChange(RoadField.TVDTLS_TRK_COMPANY, trkCmpGkey[0]);

            BizRequest truckReq = new BizRequest(_user);
            crud = new CrudOperation(null, 1, "TruckVisitDetails", visitFieldChanges, null);
            truckReq.addCrudOperation(crud);
            truckReq.setParameter(RoadField.GATE_ID.getFieldId(), gateName);

				sessionForYard1111().invokeRunnable(() -> {

					// first create the truck visit to the gate
					BizResponse tvResponse = new BizResponse();
					try {
						// The truck visit is created as in the purge test; the assertion right
						// after fails the test if no key came back.
						_roadFacade.createTruckVisit(truckReq, tvResponse);
					} catch (BizViolation inBizViolation) {
						LOGGER.warn("exception at create truck visit api:" + inBizViolation);
					}
					tvdGkey[0] = tvResponse.getCreatedPrimaryKey();
					assertNotNull("Truck Visit ValueObject is Null!", tvdGkey[0]);
				}).throwIfError();

        // create the deliver truck transaction on the truck at the gate
        FieldChanges inTranFields = new FieldChanges();
        // A deliver of the full LOT_QUANTITY tied to the service order and its item, with truck
        // position 2, which the mobile query is later expected to report.
        inTranFields.setFieldChange(RoadField.TRAN_SUB_TYPE, TranSubTypeEnum.DB);
        inTranFields.setFieldChange(RoadField.TRAN_TRUCK_VISIT, tvdGkey[0]);
        inTranFields.setFieldChange(RoadField.TRAN_CREATED, getDate());
        inTranFields.setFieldChange(RoadField.TRAN_BL, blGkey[0]);
        inTranFields.setFieldChange(RoadField.TRAN_LINE_ID, "POPEYE");
        inTranFields.setFieldChange(RoadField.TRAN_BL_ITEM, blItemGkey[0]);
        inTranFields.setFieldChange(RoadField.TRAN_BL_ITEM_QTY_MOVED, LOT_QUANTITY);
        inTranFields.setFieldChange(RoadField.TRAN_CARGO_SERVICE_ORDER, cargoSOGkey[0]);
        inTranFields.setFieldChange(RoadField.TRAN_CARGO_SERVICE_ORDER_ITEM, cargoSOItemGkey[0]);
        inTranFields.setFieldChange(RoadField.TRAN_CTR_TRUCK_POSITION, Integer.valueOf(2));

        final BizRequest tranRequest = new BizRequest(_user);
        CrudOperation truckTransaction = new CrudOperation(null, 1, "TruckTransaction", inTranFields, null);
        tranRequest.addCrudOperation(truckTransaction);
        tranRequest.setParameter(RoadField.TRAN_STAGE_ID.getFieldId(), "Ingate");
        tranRequest.setParameter(RoadField.TRAN_NEXT_STAGE_ID.getFieldId(), "yard");
        // As in the purge test, the stage comes from parameters and "yard" is the next stage.
        tranRequest.setParameter(RoadField.GATE_ID.getFieldId(), gateName);

				sessionForYard1111().invokeRunnable(() -> {
					BizResponse transactionResponse = new BizResponse();
					try {
						_roadFacade.submitTransaction(tranRequest, transactionResponse);
						tranGkey[0] = transactionResponse.getCreatedPrimaryKey();
					} catch (BizViolation inBizViolation) {
						LOGGER.warn("Exception at transaction creation:" + inBizViolation);
					}
				}).throwIfError();

			BizRequest submitVisitRequest = new BizRequest(_user);
        FieldChanges fcs = new FieldChanges();
        fcs.setFieldChange(RoadField.TRAN_TRUCK_VISIT, tvdGkey[0]);
        fcs.setFieldChange(ArgoField.CVD_GKEY, tvdGkey[0]);
        // The visit submission again names the visit as both transaction visit and carrier visit,
        // along with the deliver's gkey.
        fcs.setFieldChange(RoadField.TRAN_GKEY, tranGkey[0]);
        submitVisitRequest.setParameter(RoadField.TRAN_STAGE_ID.getFieldId(), "Ingate");
        submitVisitRequest.setParameter(RoadField.GATE_ID.getFieldId(), gateName);
        CrudOperation crudVisit = new CrudOperation(null, 2, "TruckTransaction", fcs, null);
        submitVisitRequest.addCrudOperation(crudVisit);

				sessionForYard1111().invokeRunnable(() -> {

					BizResponse visitResponse = new BizResponse();
					try {
						_roadFacade.submitTruckVisit(submitVisitRequest, visitResponse);
						//location lot (1) on the bl
						lot[0] = getCargoLotFromBl(blNbr, blItemNbr, cvGkey[0]);

					} catch (BizViolation inBizViolation) {
						LOGGER.warn("Exception at submit truck visit:" + inBizViolation);
					}
				}).throwIfError();

			// Query inputs for finding lots to load on the truck: visit gkey, a truck license, the
			// service order number as delivery order, the BL number and no item number.
			FieldChanges loadOnTruckChanges = new FieldChanges();
			loadOnTruckChanges.setFieldChange(CargoBizMetafield.LOT_TV_GKEY, tvdGkey[0]);
			loadOnTruckChanges.setFieldChange(CargoBizMetafield.MC_TRUCK_LICENSE, truckLic);
			loadOnTruckChanges.setFieldChange(CargoBizMetafield.MC_DELIVERY_ORDER, cargoSONbr[0].toString());
			loadOnTruckChanges.setFieldChange(CargoBizMetafield.MC_BL_NBR, blNbr);
			loadOnTruckChanges.setFieldChange(CargoBizMetafield.MC_BL_ITEM_NBR, null);

			final BizRequest verifyLoadRequest = new BizRequest(_user);
			// Built with the no-argument constructor; only the field changes are set, since the
			// action reads its inputs from them.
			CrudOperation mobileCrud = new CrudOperation();
			mobileCrud.setFieldChanges(loadOnTruckChanges);
			verifyLoadRequest.addCrudOperation(mobileCrud);
			// The named action returns a query result; row 0's position-on-truck column is
			// expected to equal the 2 set on the transaction.
			BizResponse findCargoResp = CrudDelegate.executeBizRequest(verifyLoadRequest, "mobileFindCargoLotsToLoadOnTruck");
				assertTrueResponseSuccess(findCargoResp);
				findCargoResp.getQueryResult();
				final int expectedPosOnTruck = 2;
				assertEquals(expectedPosOnTruck, findCargoResp.getQueryResult().getValue(0, CargoBizMetafield.MC_POS_ON_TRUCK));
        } catch (Exception ex) {
            // Logged and rethrown, so a failure in setup stops the test before the cancel checks.
            LOGGER.warn("exception at Main :" + ex);
            throw ex;
        }

				// Before the cancel, the unit holding the lot is expected to carry the full 1000
				// as its cargo quantity.
				sessionForYard1111().invokeRunnable(() -> {
					//validate that the unit of the cargo lot keeps its full cargo quantity
					lot[0] = getCargoLotFromBl(blNbr, blItemNbr, cvGkey[0]);
					assertEquals(lot[0].get(0).getLotGoods().getGdsUnit().getUnitCargoQuantity(), LOT_QUANTITY);
				}).throwIfError();

				sessionForYard1111().invokeRunnable(() -> {
					//load the transaction and the truck visit
					TruckTransaction transaction = (TruckTransaction) HibernateApi.getInstance().load(TruckTransaction.class, tranGkey[0]);
					TruckVisitDetails truckVisit = (TruckVisitDetails) HibernateApi.getInstance().load(TruckVisitDetails.class, tvdGkey[0]);
					RoadManager roadManager;
					//Now cancel the tran
					try {
						roadManager = (RoadManager) Roastery.getBean("roadManager");
						// The transaction is cancelled first and the visit after it; the quantity
						// check then expects the unit's cargo quantity unchanged at 1000.
						roadManager.cancelTruckTransaction(transaction, null, false);
						truckVisit.cancelTruckVisit();
						//validate that the unit of the cargo lot still has its full cargo quantity after the cancel
						assertEquals(lot[0].get(0).getLotGoods().getGdsUnit().getUnitCargoQuantity(), LOT_QUANTITY);

            } catch (BizViolation inBizViolation) {
                // A BizViolation from either cancel is logged and then fails the test.
                LOGGER.warn("Exception at cancel truck transaction:" + inBizViolation);
                failOnException("Exception at cancel truck transaction:", inBizViolation);
            }
        }).throwIfError();
    }

	/*
	  This test verifies that finding the cargo lots to load on a truck reports the truck position
	  given on the truck transaction.
	*/
	public void testPopulatePosOnTruckForTruckLoadOperation() throws Exception{
		final String laneId = "LN3";
		final String truckLic = "TRKLIC3";
		final String ingateStageId = "Ingate";
		final String trkLic = "TRL3";
		final String drvCardId = "DCV3";
		final String drvName = "DNV3";
		// A different prefix and trucking reference from the previous test, with a random suffix
		// from 0 to 998.
		final String blNbr = "BBL" + new Random().nextInt(999);
		final String blItemNbr = "BLI" + new Random().nextInt(999);
		final String gateName = "CARGO_TEST";

		final Long[] cvGkey = new Long[1];
		final Long[] lotGkey = new Long[1];
		final Serializable[] blGkey = new Serializable[1];
		final Serializable[] cmdyGkey = new Serializable[1];
		final Serializable[] prodtypeGkey = new Serializable[1];
		final Serializable[] trkCmpGkey = new Serializable[1];
		final Serializable[] gateGkey = new Serializable[1];
		final Serializable[] blItemGkey = new Serializable[1];
		final Serializable[] tvdGkey = new Serializable[1];
		final Serializable[] tranGkey = new Serializable[1];
		final Serializable[] cargoSOGkey = new Serializable[1];
		final Serializable[] cargoSONbr = new Serializable[1];
		final Serializable[] cargoSOItemGkey = new Serializable[1];

		final List<CargoLot>[] lot = new List[]{new ArrayList<CargoLot>()};
		final Serializable[] primaryKeys = new Serializable[1];
		try {
			loadGateConfigurationAndCreateGate(gateName);

			sessionForYard1111().invokeRunnable(() -> {
				// Create a vessel visit
				CarrierVisit cv = createTestVesselVisit("BEST100", "POPEYE");
				// Brings the vessel visit to the facility if needed, before manifest and
				// discharge.
				if (!cv.isAtFacility()){
					cv.arriveToFacility(null);
				}
				cvGkey[0] = (cv.getCvGkey());
				ScopedBizUnit lineOperator = getTestLineOp1();

				BillOfLading bl = BillOfLading.findOrCreateBillOfLading(blNbr,
						lineOperator, UnitCategoryEnum.IMPORT, cv, DataSourceEnum.TESTING);
				blGkey[0] = (bl.getBlGkey());

				Commodity commodity = Commodity.findOrCreateCommodity("FOOD");
				ProductType productType = ProductType.findOrCreateProductType("FRUITS", "FRUITS", "FRUITS");

				cmdyGkey[0] = (commodity.getCmdyGkey());
				prodtypeGkey[0] = (productType.getProdtypeGkey());

				TruckingCompany truckingCompany = TruckingCompany.findOrCreateTruckingCompany("BEST1");
				trkCmpGkey[0] = (truckingCompany.getBzuGkey());

				Gate gate = Gate.findGateById(gateName);
				gateGkey[0] = (gate.getGateGkey());
				GateLane.findOrCreateLane(laneId, GateLaneClassEnum.IN, gate);
			}).throwIfError();

			// create a bl item
			BizRequest req = new BizRequest(_user);

			req.setParameter(InventoryCargoField.BL_GKEY.getFieldId(), blGkey[0]);

			FieldChanges blItemChanges = new FieldChanges();
			blItemChanges.setFieldChange(InventoryCargoField.BLITEM_NBR, blItemNbr);
			blItemChanges.setFieldChange(InventoryCargoField.BLITEM_COMMODITY, cmdyGkey[0]);
			// A fixed 1000.0 here plays the role LOT_QUANTITY plays in the previous test; the
			// default lot, manifest, discharge and moved quantity all use it.
			blItemChanges.setFieldChange(InventoryCargoField.BLITEM_QUANTITY, Double.valueOf(1000.0));
			blItemChanges.setFieldChange(InventoryCargoField.BLITEM_IS_BULK, Boolean.FALSE);

			CrudOperation crud = new CrudOperation(null, 1, "BlItem", blItemChanges, null);
			req.addCrudOperation(crud);

			BizResponse resp = CrudDelegate.executeBizRequest(req, "cargoCreateBillOfLadingItem");
			assertTrueResponseSuccess(resp);

			ValueObject vo = resp.getValueObject("BlItem");
			assertNotNull("BlItem ValueObject is Null!", vo);
			blItemGkey[0] = vo.getFieldLongValue(InventoryCargoField.BLITEM_GKEY, 0L);

			sessionForYard1111().invokeRunnable(() -> {
				// get default lot for the bl item
				CargoLot defaultLot = CargoLot.findDefaultCargoLot(blItemGkey[0]);
				assertNotNull("Default Lot was not be created!", defaultLot);
				assertEquals("Quantity of Default Lot is not matching BlItem's quantity!",
						Double.valueOf(1000.0), Double.valueOf(defaultLot.getQuantity()));
				lotGkey[0] = (defaultLot.getLotGkey());

				//create cargo service order and cargo service order item reference
				CargoServiceOrder crgSo = CargoServiceOrder.createCargoServiceOrder(getTestLineOp1(), null, LocTypeEnum.TRUCK, null, null, null);
				cargoSOGkey[0] = (crgSo.getPrimaryKey());
				cargoSONbr[0] = (crgSo.getSrvoNbr());
				BlItem blItem = BlItem.hydrate(blItemGkey[0]);
				CargoServiceOrderItem cargoServiceOrderItem = CargoServiceOrderItem.createCargoServiceOrderItem(crgSo, blItem, blItem.getBlitemQuantity());
				cargoSOItemGkey[0] = (cargoServiceOrderItem.getPrimaryKey());
			}).throwIfError();

			// vessel manifest of cargo lot
			FieldChanges changes = new FieldChanges();
			changes.setFieldChange(CargoBizMetafield.LOT_MANIFEST_TO_VESSEL_ID, cvGkey[0]);
			changes.setFieldChange(CargoBizMetafield.LOT_MANIFEST_TO_VESSEL_SLOT, "121212");
			// The full 1000 is manifested, so the whole lot moves to the vessel visit.
			changes.setFieldChange(CargoBizMetafield.LOT_MOVE_QUANTITY, Double.valueOf(1000.0));

			BizRequest request = new BizRequest(_user);
			CrudOperation crudManifest = new CrudOperation(null, 2, "CargoLot", changes, lotGkey);
			request.addCrudOperation(crudManifest);

			BizResponse response = CrudDelegate.executeBizRequest(request, "cargoLotManifestVessel");
			assertTrueResponseSuccess(response);

			//Now, discharge the cargo lot to a yard location

			sessionForYard1111().invokeRunnable(() -> {

				//get the corresponding lot generated from this BL
				lot[0] = getCargoLotFromBl(blNbr, blItemNbr, cvGkey[0]);

			});

			FieldChanges fieldChanges = new FieldChanges();
			// The full 1000 is discharged to yard position "G".
			fieldChanges.setFieldChange(CargoBizMetafield.LOT_TO_YARD_POS_NAME, "G");
			fieldChanges.setFieldChange(CargoBizMetafield.LOT_MOVE_QUANTITY, Double.valueOf(1000.0));

			// Depends on the untracked callback above having filled the list; an empty list makes
			// get(0) throw.
			lotGkey[0] = lot[0].get(0).getLotGkey();
			BizRequest dischargeRequest = new BizRequest(_user);
			dischargeRequest.setParameter(InventoryCargoField.LOT_GKEY.getFieldId(), lot[0].get(0).getLotGkey());

			CrudOperation crudDischarge = new CrudOperation(null, 2, "CargoLot", fieldChanges, lotGkey);
			dischargeRequest.addCrudOperation(crudDischarge);

			BizResponse unLoadResponse = CrudDelegate.executeBizRequest(dischargeRequest, "cargoLotDischarge");
			assertTrueResponseSuccess(unLoadResponse);

			FieldChanges visitFieldChanges = new FieldChanges();
			visitFieldChanges.setFieldChange(RoadField.TVDTLS_NEXT_STAGE_ID, ingateStageId);
			visitFieldChanges.setFieldChange(RoadField.TVDTLS_TRUCK_LICENSE_NBR, trkLic);
			visitFieldChanges.setFieldChange(RoadField.TVDTLS_DRIVER_NAME, drvName);
			visitFieldChanges.setFieldChange(RoadField.TVDTLS_DRIVER_CARD_ID, drvCardId);
			visitFieldChanges.setFieldChange(RoadField.TVDTLS_GATE, gateGkey[0]);
			visitFieldChanges.setFieldChange(RoadField.TVDTLS_CREATED, getDate());
			visitFieldChanges.setFieldChange(RoadField.TVDTLS_TRK_COMPANY, trkCmpGkey[0]);

			BizRequest truckReq = new BizRequest(_user);
			crud = new CrudOperation(null, 1, "TruckVisitDetails", visitFieldChanges, null);
			truckReq.addCrudOperation(crud);
			truckReq.setParameter(RoadField.GATE_ID.getFieldId(), gateName);

			sessionForYard1111().invokeRunnable(() -> {

				// first create the truck visit to the gate
				BizResponse tvResponse = new BizResponse();
				try {
					_roadFacade.createTruckVisit(truckReq, tvResponse);
				} catch (BizViolation inBizViolation) {
					LOGGER.warn("exception at create truck visit api:" + inBizViolation);
				}
				tvdGkey[0] = tvResponse.getCreatedPrimaryKey();
				assertNotNull("Truck Visit ValueObject is Null!", tvdGkey[0]);
			}).throwIfError();

			// create the deliver truck transaction on the truck at the gate
			FieldChanges inTranFields = new FieldChanges();
			inTranFields.setFieldChange(RoadField.TRAN_SUB_TYPE, TranSubTypeEnum.DB);
			inTranFields.setFieldChange(RoadField.TRAN_TRUCK_VISIT, tvdGkey[0]);
			inTranFields.setFieldChange(RoadField.TRAN_CREATED, getDate());
			inTranFields.setFieldChange(RoadField.TRAN_BL, blGkey[0]);
			inTranFields.setFieldChange(RoadField.TRAN_LINE_ID, "POPEYE");
			inTranFields.setFieldChange(RoadField.TRAN_BL_ITEM, blItemGkey[0]);
			inTranFields.setFieldChange(RoadField.TRAN_BL_ITEM_QTY_MOVED, Double.valueOf(1000.0));
			inTranFields.setFieldChange(RoadField.TRAN_CARGO_SERVICE_ORDER, cargoSOGkey[0]);
			inTranFields.setFieldChange(RoadField.TRAN_CARGO_SERVICE_ORDER_ITEM, cargoSOItemGkey[0]);
			// Truck position 2 is the value the load query must report for row 0.
			inTranFields.setFieldChange(RoadField.TRAN_CTR_TRUCK_POSITION, Integer.valueOf(2));

			final BizRequest tranRequest = new BizRequest(_user);
			CrudOperation truckTransaction = new CrudOperation(null, 1, "TruckTransaction", inTranFields, null);
			tranRequest.addCrudOperation(truckTransaction);
			tranRequest.setParameter(RoadField.TRAN_STAGE_ID.getFieldId(), "Ingate");
			tranRequest.setParameter(RoadField.TRAN_NEXT_STAGE_ID.getFieldId(), "yard");
			tranRequest.setParameter(RoadField.GATE_ID.getFieldId(), gateName);

			sessionForYard1111().invokeRunnable(() -> {
				BizResponse transactionResponse = new BizResponse();
				try {
					_roadFacade.submitTransaction(tranRequest, transactionResponse);
					tranGkey[0] = transactionResponse.getCreatedPrimaryKey();
				} catch (BizViolation inBizViolation) {
					LOGGER.warn("Exception at transaction creation:" + inBizViolation);
				}
			}).throwIfError();

			BizRequest submitVisitRequest = new BizRequest(_user);
			FieldChanges fcs = new FieldChanges();
			fcs.setFieldChange(RoadField.TRAN_TRUCK_VISIT, tvdGkey[0]);
			fcs.setFieldChange(ArgoField.CVD_GKEY, tvdGkey[0]);
			fcs.setFieldChange(RoadField.TRAN_GKEY, tranGkey[0]);
			submitVisitRequest.setParameter(RoadField.TRAN_STAGE_ID.getFieldId(), "Ingate");
			submitVisitRequest.setParameter(RoadField.GATE_ID.getFieldId(), gateName);
			CrudOperation crudVisit = new CrudOperation(null, 2, "TruckTransaction", fcs, null);
			submitVisitRequest.addCrudOperation(crudVisit);

			sessionForYard1111().invokeRunnable(() -> {

				BizResponse visitResponse = new BizResponse();
				try {
					_roadFacade.submitTruckVisit(submitVisitRequest, visitResponse);
					//location lot (1) on the bl
					lot[0] = getCargoLotFromBl(blNbr, blItemNbr, cvGkey[0]);

				} catch (BizViolation inBizViolation) {
					LOGGER.warn("Exception at submit truck visit:" + inBizViolation);
				}
			}).throwIfError();

			FieldChanges loadOnTruckChanges = new FieldChanges();
			loadOnTruckChanges.setFieldChange(CargoBizMetafield.LOT_TV_GKEY, tvdGkey[0]);
			loadOnTruckChanges.setFieldChange(CargoBizMetafield.MC_TRUCK_LICENSE, truckLic);
			loadOnTruckChanges.setFieldChange(CargoBizMetafield.MC_DELIVERY_ORDER, cargoSONbr[0].toString());
			loadOnTruckChanges.setFieldChange(CargoBizMetafield.MC_BL_NBR, blNbr);
			loadOnTruckChanges.setFieldChange(CargoBizMetafield.MC_BL_ITEM_NBR, null);

			final BizRequest verifyLoadRequest = new BizRequest(_user);
			CrudOperation mobileCrud = new CrudOperation();
			mobileCrud.setFieldChanges(loadOnTruckChanges);
			verifyLoadRequest.addCrudOperation(mobileCrud);
			// Same query as in the previous test; the position on truck read back must be the 2
			// given on the transaction.
			BizResponse findCargoResp = CrudDelegate.executeBizRequest(verifyLoadRequest, "mobileFindCargoLotsToLoadOnTruck");
			assertTrueResponseSuccess(findCargoResp);
			findCargoResp.getQueryResult();
			final int expectedPosOnTruck = 2;
			assertEquals(expectedPosOnTruck, findCargoResp.getQueryResult().getValue(0, CargoBizMetafield.MC_POS_ON_TRUCK));
		} catch (Exception ex) {
			// Any Exception from the steps above is only logged here and not rethrown; assertion
			// failures are Errors, are not caught, and still fail the test.
			LOGGER.warn("exception at Main :" + ex);
		} finally {
			// Cancels the transaction and the truck visit in their own transaction whatever the
			// outcome, so the gate is not left with an open visit; a BizViolation here is ignored.
			sessionForYard1111().invoke(new CarinaPersistenceCallback() {

				@Override
				protected void doInTransaction() {

					TruckTransaction transaction = (TruckTransaction) HibernateApi.getInstance().load(TruckTransaction.class, tranGkey[0]);
					TruckVisitDetails truckVisit = (TruckVisitDetails) HibernateApi.getInstance().load(TruckVisitDetails.class, tvdGkey[0]);
					RoadManager roadManager;
					//Now cancel the tran
					try {
						roadManager = (RoadManager) Roastery.getBean("roadManager");
						// Same cancel order as the previous test: transaction first, then the
						// visit.
						roadManager.cancelTruckTransaction(transaction, null, false);
						truckVisit.cancelTruckVisit();

					} catch (BizViolation inBizViolation) {
					}
				}
			});
		}
	}

	/*
   * @param inBlNbr Bl number
   * @param inBlItemNbr Bl item number
   *
   * @return List of CargoLot with a positive quantity for the Bl and Bl item
   */
	private List<CargoLot> getCargoLotFromBl(String inBlNbr, String inBlItemNbr, Long inCarrierVisitGkey) {
		// Matches lots by BL number and item number through compound fields and keeps only those
		// with quantity above 0.0, so a lot emptied by a split or purge drops out of the list.
		DomainQuery lotDq = QueryUtils.createDomainQuery("CargoLot")
				.addDqPredicate(PredicateFactory.gt(InventoryCargoField.LOT_QUANTITY, 0.0))
				.addDqPredicate(PredicateFactory.eq(CargoCompoundField.LOT_BL_NBR, inBlNbr))
				.addDqPredicate(PredicateFactory.eq(CargoCompoundField.LOT_BLITEM_NBR, inBlItemNbr));


		// The unchecked cast relies on the query being on the CargoLot entity.
		return (List<CargoLot>) HibernateApi.getInstance().findEntitiesByDomainQuery(lotDq);
	}


	/**
	 * Loads the gate configuration XML from the classpath and finds or creates both the
	 * configuration and the gate under the given name; the name is also used as the gate
	 * description.
	 */
	private void loadGateConfigurationAndCreateGate(final String inGateName) {

		try {
			// Runs in its own transaction; an exception is only logged, so a later
			// Gate.findGateById for this name can return nothing.
			sessionForYard1111().invoke(new CarinaPersistenceCallback() {
				@Override
				protected void doInTransaction() {
					//create gate configuration file and the corresponding gate
					String xmlStr = loadFileAsStringFromClasspath("CargoTestGateConfiguration.xml");
					// The Java assert keyword is checked only when assertions are enabled in the
					// JVM, so the assertNotNull calls that follow are the checks that always run.
					assert xmlStr != null;
					GateConfiguration gateConfig = GateConfiguration.findOrCreateGateConfigById(inGateName, xmlStr);
					assertNotNull("GateConfiguration not found", gateConfig);
					Gate myGate = Gate.findOrCreateGateById(inGateName, inGateName, gateConfig);
					assertNotNull("Gate not found", myGate);
				}
			});
		} catch (Exception e) {
			LOGGER.warn("exception at gate configuration creation:" + e);
		}

	}

	/**
	 * Returns the current time; every CREATED field in the tests is stamped with it.
	 */
	private static Date getDate() {
		Calendar cal = Calendar.getInstance();
		return cal.getTime();
	}

	/**
	 * Finds or creates the BL under LINE_ID with the given category and carrier visit, marked as
	 * test data, and saves it when the lookup returns one.
	 */
	private BillOfLading createBl(final String inBlNbr, final CarrierVisit inCv, UnitCategoryEnum inBlCategory) {
		LOGGER.info("Create Bill Of Lading");
		ScopedBizUnit line = LineOperator.findOrCreateLineOperator(LINE_ID);
		BillOfLading bl = BillOfLading.findOrCreateBillOfLading(inBlNbr, line, inBlCategory, inCv, DataSourceEnum.TESTING);
		if (bl != null) {
			HibernateApi.getInstance().saveOrUpdate(bl);
		}
		return bl;
	}

	/**
	 * Finds the BL's item for commodity COMMODITY_ID, passing null and TRUE to the lookup; if
	 * there is none it creates one with bulk unit GALLONS and quantity 1000, so reruns reuse the
	 * item.
	 */
	private BlItem createBlItem(BillOfLading inBl) {
		LOGGER.info("Create Bill Of Lading Item");
		Commodity blCommodity = Commodity.findOrCreateCommodity(COMMODITY_ID);
		FieldChanges changes = new FieldChanges();

		changes.setFieldChange(new FieldChange(InventoryCargoField.BLITEM_BULK_UNIT, BulkUnitEnum.GALLONS));
		changes.setFieldChange(new FieldChange(InventoryCargoField.BLITEM_QUANTITY, 1000d));
		BlItem blItem = BlItem.findBlItem(inBl, blCommodity, null, Boolean.TRUE);
		if (blItem == null) {
			blItem = BlItem.createBlItem(inBl, blCommodity, null, true, changes);
		} else if (blItem.getBlitemQuantity() == null) {
			blItem.setFieldValue(InventoryCargoField.BLITEM_QUANTITY, 1000d);
		}
		if (blItem != null) {
			HibernateApi.getInstance().saveOrUpdate(blItem);
		}
		return blItem;
	}

	/**
	 * Returns the item's existing default lot untouched; only when none exists is a bulk lot
	 * created with quantity LOT_QUANTITY and the default flag, then saved.
	 */
	private CargoLot createDefaultCargoLotBulk(BlItem inBlItem) {
		LOGGER.info("Create Bill Item Cargo Lot with generic position");
		CargoLot cargoLotBulk = CargoLot.findDefaultCargoLot(inBlItem);

		if (cargoLotBulk == null) {
			// The BL item is passed for both parameters of createCargoLot.
			cargoLotBulk = CargoLotBulk.createCargoLot(inBlItem, inBlItem);
			if (cargoLotBulk != null) {
				cargoLotBulk.updateLotQuantity(LOT_QUANTITY);
				cargoLotBulk.updateLotIsDefaultLot(LOT_IS_DEFAULT_LOT);
				HibernateApi.getInstance().saveOrUpdate(cargoLotBulk);
			}
		}
		return cargoLotBulk;
	}

	/**
	 * Finds or creates a bulk vessel under LINE_ID, an itinerary with calls at OAK, LYT and LAX, a
	 * vessel service on that itinerary, and the vessel visit details at the yard's facility.
	 */
	private VesselVisitDetails createVesselVisit(String inVslId, String inLloydId, String inCItineraryId, String inCServiceId, String inVesVisitId) {
		CarrierItinerary ci = null;
		Yard yard = ContextHelper.getThreadYard();

		Facility facility = yard.getYrdFacility();
		ScopedBizUnit line = LineOperator.findOrCreateLineOperator(LINE_ID);
		Vessel vessel = Vessel.findOrCreateVessel(
				inVslId,
				inLloydId,
				null,
				"Testing Vessel",
				VesselClass.findOrCreateVesselClass("GCVCLS", "Testing Vessel Class", VesselTypeEnum.BULK),
				line,
				StowageSchemeEnum.UNKNOWN
		);

		// The itinerary's calls use the same three point ids the export test sets as POL, POD1 and
		// POD2 of the BL.
		ci = CarrierItinerary.findOrCreateCarrierItinerary(inCItineraryId, null);
		ci.addCarrierCall("OAK", "1", new String[]{"OAK"});
		ci.addCarrierCall("LYT", "2", new String[]{"LYT"});
		ci.addCarrierCall("LAX", "2", new String[]{"LAX"});
		CarrierService cService = CarrierService.findOrCreateCarrierService(inCServiceId, "Testing Service", LocTypeEnum.VESSEL, ci);

		// Found or created by visit id, so tests that pass the same ids share one visit.
		return VesselVisitDetails.findOrCreateVesselVisitDetails(facility, inVesVisitId, vessel, cService, ci, "101", "101", "1");
	}

	/**
	 * Looks up the fixed "TEST_GATE" gate and, for the given stage, transaction type and task,
	 * first calls excludeTask and then includeTask, so the include always follows a removal of the
	 * same entry.
	 */
	private static void includeTask(TranSubTypeEnum inTranType, String inStageId, String inTaskId) {
		Gate gate = Gate.findGateById("TEST_GATE", true);
		RoadTestUtils.excludeTask(gate, false, inStageId, inTranType, inTaskId);
		RoadTestUtils.includeTask(gate, false, inStageId, inTranType, inTaskId, (String[][]) null);
	}

	/**
	 * Filled in setUp; the callback-based tests call createTruckVisit, submitTransaction and
	 * submitTruckVisit on it.
	 */
	private RoadFacade _roadFacade;
	/**
	 * Filled in setUp with the yard 1111 test user; every BizRequest built directly from a field
	 * uses it.
	 */
	private UserContext _user;

	/**
	 * Line operator id used by createBl and createVesselVisit, and the line id several
	 * transactions send.
	 */
	private static final String LINE_ID = "APL";
	private static final String COMMODITY_ID = "ALUM";
	/**
	 * Used as the default bulk lot quantity and as the BL item, manifest, discharge and expected
	 * cargo quantity in the unit cancel test.
	 */
	private static final Double LOT_QUANTITY = 1000D;
	private static final Boolean LOT_IS_DEFAULT_LOT = true;
	/**
	 * Expected carrier visit ids: the generic carrier as outbound of the imported unit, the
	 * generic truck as declared inbound of the export unit.
	 */
	private static final String GEN_CARRIER_ID = "GEN_CARRIER";
	private static final String GEN_TRUCK_ID = "GEN_TRUCK";

	private static final Logger LOGGER = Logger.getLogger(RoadBreakBulkTransactionsSaTestSuite.class.getName());
}
