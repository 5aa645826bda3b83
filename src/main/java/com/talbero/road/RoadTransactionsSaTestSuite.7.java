package com.talbero.road;
import com.talbero.argo.ArgoPropertyKeys;
import com.talbero.argo.ContextHelper;
import com.talbero.argo.business.api.ArgoUtils;
import com.talbero.argo.business.atoms.BizRoleEnum;
import com.talbero.argo.business.atoms.DataSourceEnum;
import com.talbero.argo.business.atoms.FreightKindEnum;
import com.talbero.argo.business.atoms.LocTypeEnum;
import com.talbero.argo.business.atoms.UnitCategoryEnum;
import com.talbero.argo.business.model.CarrierVisit;
import com.talbero.argo.business.reference.Commodity;
import com.talbero.argo.business.reference.Container;
import com.talbero.argo.business.reference.EquipType;
import com.talbero.argo.business.reference.ScopedBizUnit;
import com.talbero.framework.business.Roastery;
import com.talbero.framework.business.atoms.LifeCycleStateEnum;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.portal.BizRequest;
import com.talbero.framework.portal.BizResponse;
import com.talbero.framework.portal.CrudDelegate;
import com.talbero.framework.portal.CrudOperation;
import com.talbero.framework.portal.FieldChanges;
import com.talbero.framework.portal.UserContext;
import com.talbero.framework.util.BizViolation;
import com.talbero.framework.util.ValueHolder;
import com.talbero.framework.util.ValueObject;
import com.talbero.framework.util.message.MessageLevel;
import com.talbero.inventory.InventoryBizMetafield;
import com.talbero.inventory.business.api.UnitField;
import com.talbero.inventory.business.atoms.UnitVisitStateEnum;
import com.talbero.inventory.business.imdg.Hazards;
import com.talbero.inventory.business.imdg.ImdgClass;
import com.talbero.inventory.business.units.GoodsBase;
import com.talbero.inventory.business.units.Unit;
import com.talbero.inventory.business.units.UnitFacilityVisit;
import com.talbero.orders.business.eqorders.Booking;
import com.talbero.orders.business.eqorders.EquipmentDeliveryOrder;
import com.talbero.orders.business.eqorders.EquipmentOrderItem;
import com.talbero.road.business.RoadBaseTestCase;
import com.talbero.road.business.RoadFacade;
import com.talbero.road.business.RoadTestUtils;
import com.talbero.road.business.atoms.TranSubTypeEnum;
import com.talbero.road.business.atoms.TruckVisitStatusEnum;
import com.talbero.road.business.model.Gate;
import com.talbero.road.business.model.GateBizTask;
import com.talbero.road.business.model.GateBizTaskParam;
import com.talbero.road.business.model.TruckTransaction;
import com.talbero.road.business.model.TruckVisitDetails;
import com.talbero.road.business.model.TruckingCompany;

import java.io.Serializable;
import java.util.Calendar;
import java.util.Set;

/**
 * Each test splits its work into separate sessions (start/endHibernate or invokeRunnable) and
 * carries only gkeys or ids between them, so later steps reload entities instead of reusing
 * objects from an earlier session.
 */
public class RoadTransactionsSaTestSuite extends RoadBaseTestCase {

	private RoadFacade _roadFacade;
	private UserContext _user;

	/**
	 * The RE submit may fail for other reasons; this test fails only when a severe message is
	 * present and it is ArgoPropertyKeys.XPS_TPC_ERROR.
	 */
	public void testREtransactionWhenXPSdown() throws Exception {

		final String ctrId = "MAHU1253689";
		// Purging the unit and cancelling any open RE for this container lets the test be rerun
		// against the same container number.
		startHibernateAtYard1111();
		{
			purgeUnit(ctrId);
			cancelTransaction(ctrId, TranSubTypeEnum.RE);
		}
		endHibernate();

		startHibernateAtYard1111();
		TruckingCompany tc = findOrcreateTruckingCompany();
		TruckVisitDetails tvd = createTruckVisit("MG", "office");
		EquipType txnCtrType = findOrcreateTranCtrType();
		Commodity comm = Commodity.findOrCreateCommodity("ALUM");
		Booking bkg = findBooking();
		// The booking must have an item for the transaction container type; the RE below refers to
		// this booking by its gkey.
		EquipmentOrderItem eqoi = EquipmentOrderItem.findOrCreateOrderItem(bkg, Long.valueOf(100), txnCtrType);
		assertNotNull(eqoi);
		endHibernate();

		// Give the PlanUnitIntoYard task of the RE task list a default position
		startHibernateAtYard1111();
		Gate gate = Gate.findGateById("MG");
		// Each call in this chain returns the object the next one uses, so the gate MG must have
		// an "office" stage with an RE transaction type, or this throws a NullPointerException.
		Set gateBizTasks = gate.getGateConfig().getStageById("office").getTranTypeById("RE").getBasetypeBizTasks();
		for (Object gateTask : gateBizTasks) {
			GateBizTask task = (GateBizTask) gateTask;
			// Only the PlanUnitIntoYard task gets the defaultPositionId parameter; every other RE
			// task is left as configured.
			if ("PlanUnitIntoYard".equals(task.getBiztaskId())) {
				GateBizTaskParam gateBiztaskParam = new GateBizTaskParam();
				gateBiztaskParam.setBiztaskparamId("defaultPositionId");
				gateBiztaskParam.setBiztaskparamValue("12345");
				gateBiztaskParam.setBiztaskparamBiztask(task);
				gateBiztaskParam.setBiztaskparamLifeCycleState(LifeCycleStateEnum.ACTIVE);
				// The parameter goes into the task's own set, which is then set back on the task
				// before saveOrUpdate.
				Set bizParms = task.getBiztaskParams();
				bizParms.add(gateBiztaskParam);
				task.setBiztaskParams(bizParms);
				HibernateApi.getInstance().saveOrUpdate(task);
			}
		}
		endHibernate();


		// Can now add a RE.
		startHibernateAtYard1111();

		FieldChanges fields = new FieldChanges();
		fields.setFieldChange(RoadField.TRAN_CTR_NBR, ctrId);
		fields.setFieldChange(RoadField.TRAN_SUB_TYPE, "RE");
		fields.setFieldChange(RoadField.TRAN_TRKC_ID, tc.getBzuId());
		fields.setFieldChange(RoadField.TRAN_CTR_OWNER, tc);
		fields.setFieldChange(RoadField.TRAN_CTR_TYPE_ID, txnCtrType.getEqtypId());

		fields.setFieldChange(RoadField.TRAN_EQO, bkg.getEqboGkey());
		fields.setFieldChange(RoadField.TRAN_STATUS, "OFFICE");
		fields.setFieldChange(RoadField.TRAN_TRUCK_VISIT, tvd.getPrimaryKey());
		fields.setFieldChange(RoadField.TRAN_SEAL_NBR1, "Seal1");
		fields.setFieldChange(RoadField.TRAN_CTR_GROSS_WEIGHT, 22222.0d);
		fields.setFieldChange(RoadField.TRAN_COMMODITY_CODE, comm.getCmdyId());
		fields.setFieldChange(RoadField.TRAN_CREATED, Calendar.getInstance().getTime());
		fields.setFieldChange(RoadField.TRAN_CREATOR, getTestUserContextAtYrd1111().getUserId());

		BizRequest req = new BizRequest(getTestUserContextAtYrd1111());
		CrudOperation crud = new CrudOperation(null, 1, "TruckTransaction", fields, null);
		req.addCrudOperation(crud);
		// Stage and gate go as request parameters and match the "MG"/"office" truck visit created
		// above.
		req.setParameter(RoadField.TRAN_STAGE_ID.getFieldId(), "office");
		req.setParameter(RoadField.GATE_ID.getFieldId(), "MG");

		BizResponse response = new BizResponse();

		RoadFacade roadFacade = (RoadFacade) Roastery.getBean("roadFacade");
		roadFacade.submitTransaction(req, response);
		// XPS_TPC_ERROR is looked for only when severe messages exist; with none, the test passes
		// without checking it.
		if (response.containsMessageLevel(MessageLevel.SEVERE)) {
			assertFalse("XPS down -- severe messages encountered.", response.getMessageCollector().containsMessage(ArgoPropertyKeys.XPS_TPC_ERROR));
		}
		endHibernate();

	}

	public void testGateTransactionForBundleContainers() throws Exception {

		// Add a RM for Primary Unit. Bundle Unit must be preadvised
		final String primaryCtrId = "MAHU1939201";
		final String bundleCtrId = "BUNU1939220";
        Serializable tranGkey = null;
		Serializable primaryCtrGkey = null;
		Serializable bundleCtrGkey = null;


		// Purge if exists:
		startHibernateAtYard1111();
		{
			purgeUnit(primaryCtrId);
			purgeUnit(bundleCtrId);
			cancelTransaction(primaryCtrId, TranSubTypeEnum.RM);
		}
		endHibernate();

		startHibernateAtYard1111();

		// The bundle container must exist before use in truck transaction
		EquipType txnCtrType = EquipType.findOrCreateEquipType("2200");
		ScopedBizUnit line = findOrCreateTestScopedBizUnit("MAH", BizRoleEnum.LINEOP);
		assertNotNull(line);
		endHibernate();
		// Called between sessions; the helper submits its own request through CrudDelegate with
		// the yard 1111 user context.
		preadviseRMcontainer(primaryCtrId, txnCtrType, line);
		// The bundle container is preadvised the same way as the primary, so it exists as a
		// preadvised unit before the RM names it as a bundle.
		preadviseRMcontainer(bundleCtrId, txnCtrType, line);

		// Now get the primary unit and bundle unit and their gkeys
		startHibernateAtYard1111();
		// Both gkeys are taken now, while the units are still preadvised, and used later to
		// hydrate them after the gate transaction.
		UnitFacilityVisit ufv = getFndr().findPreadvisedUnit(ContextHelper.getThreadFacility(),Container.findContainer(primaryCtrId));
		assertNotNull(ufv);
		Unit unit = ufv.getUfvUnit();
		assertNotNull(unit);
		primaryCtrGkey = unit.getUnitGkey();

		ufv = getFndr().findPreadvisedUnit(ContextHelper.getThreadFacility(),Container.findContainer(bundleCtrId));
		assertNotNull(ufv);
		unit = ufv.getUfvUnit();
		assertNotNull(unit);
		bundleCtrGkey = unit.getUnitGkey();

		endHibernate();

		startHibernateAtYard1111();
		findOrcreateTruckingCompany();
		TruckVisitDetails tvd = createTruckVisit("MG", "office");

		endHibernate();

		startHibernateAtYard1111();

		ValueObject tranbundlevao = new ValueObject("TruckTransactionBundle");
		tranbundlevao.setFieldValue(RoadField.TRANBUNDLE_EQUIP_TYPE, txnCtrType);
		tranbundlevao.setFieldValue(RoadField.TRANBUNDLE_NBR, bundleCtrId);
		ValueHolder[] bundleVh = {tranbundlevao};

		TestTruckTransactionHandler tran = getTestRMTruckTransaction();
		// Both tasks are enabled only for this transaction: CreateContainerVisit for the primary
		// unit and AttachBundle for the bundle entry set below.
		tran.includeTask("CreateContainerVisit").includeTask("AttachBundle");
		tran.setContainer(primaryCtrId).setCtrType().setTruckVisitDetails(tvd.getCvdGkey())
				.setCtrOperator(line.getBzuGkey()).setNotes()
				.setTranSubType(TranSubTypeEnum.RM)
				.setBundle(bundleVh).submitTransaction();

        tranGkey = tran.getTranGkey();

		// Verify that the transaction was created
		assertNotNull(tranGkey);
		endHibernate();

		// check the bundle payload on the primary unit
		startHibernateAtYard1111();
		Unit primaryUnit = Unit.hydrate(primaryCtrGkey);
		// Exactly one payload is expected, so the payload id string below must equal the single
		// bundle unit id.
		assertTrue(primaryUnit.getAttachedPayloadCount() == 1);
		String bundlePayload = primaryUnit.getUnitAttachedPayloadEquipIds();
		
		// check the bundle attached to primary unit is correct, and is active in yard
		Unit bundledUnit = Unit.hydrate(bundleCtrGkey);
		assertEquals(bundledUnit.getUnitId(), bundlePayload);
		// The bundle was only preadvised before the RM; after it, it must be ACTIVE.
		assertTrue(UnitVisitStateEnum.ACTIVE.equals(bundledUnit.getUnitVisitState()));
		
		endHibernate();

	}

	/**
	 * Preadvises an empty storage container arriving by truck, with no carrier id and no remark,
	 * through "ordPreadviseStorageEmpty". It fails the test if the request fails.
	 */
	private void preadviseRMcontainer(String inCtrId, EquipType inEquipType, ScopedBizUnit inLine) {

		FieldChanges input = new FieldChanges();
		input.setFieldChange(UnitField.UNIT_PRIMARY_EQ_ID_FULL, inCtrId);
		input.setFieldChange(UnitField.UNIT_PRIMARY_EQTYPE, inEquipType.getEqtypGkey());
		input.setFieldChange(UnitField.UNIT_LINE_OPERATOR, inLine.getBzuGkey());
		input.setFieldChange(InventoryBizMetafield.PREADV_CARRIER_MODE, LocTypeEnum.TRUCK);
		input.setFieldChange(InventoryBizMetafield.PREADV_CARRIER_ID, null);
		input.setFieldChange(UnitField.UNIT_REMARK, null);

		BizRequest request = new BizRequest(getTestUserContextAtYrd1111());
		CrudOperation crudOperation = new CrudOperation(null, 1, "", input, null);
		request.addCrudOperation(crudOperation);

		BizResponse response = CrudDelegate.executeBizRequest(request, "ordPreadviseStorageEmpty");

		// confirm the preadvise transaction is successful
		assertFalse(response.hasRequestFailed());
	}

	public void testReceiveEmptyTransactionWithApplyContainerHazards() throws Exception {

		// Add a RM
		final String ctrId = "RMTY210410";
		// Single-element arrays let the lambdas below store results for later lambdas, since a
		// lambda can capture only effectively final locals.
		final Serializable[] tranGkey = new Serializable[1];
		final Serializable[] ctrGkey = new Serializable[1];
		final EquipType[] txnCtrType = new EquipType[1];
		final ScopedBizUnit[] line = new ScopedBizUnit[1];
		final TruckingCompany[] tc = new TruckingCompany[1];
		final TruckVisitDetails[] tvd = new TruckVisitDetails[1];

		//
		// Purge if exists:
		//
		sessionForYard1111().invokeRunnable(() -> {
			purgeUnit(ctrId);
			cancelTransaction(ctrId, TranSubTypeEnum.RM);
		}).throwIfError();

		sessionForYard1111().invokeRunnable(() -> {
			txnCtrType[0] = EquipType.findOrCreateEquipType("2200");
			Container ctr = Container.findOrCreateContainer(ctrId, txnCtrType[0].getEqtypId(), DataSourceEnum.TESTING);
			line[0] = findOrCreateTestScopedBizUnit("APL", BizRoleEnum.LINEOP);
			assertNotNull(line[0]);
			// The generic truck visit of the complex serves as both the arrival and the departure
			// carrier of the preadvised unit.
			CarrierVisit truck = CarrierVisit.getGenericTruckVisit(ContextHelper.getThreadComplex());

			// The unit is preadvised with no hazards; any hazards found at the end came from the
			// transaction.
			getMngr().findOrCreatePreadvisedUnit(ContextHelper.getThreadFacility(), ctr.getEqIdFull(), ctr.getEqEquipType(), UnitCategoryEnum.STORAGE, FreightKindEnum.MTY, getTestLineOp1(), truck, truck, DataSourceEnum.TESTING, null);
		}).throwIfError();

		sessionForYard1111().invokeRunnable(() -> {
			UnitFacilityVisit ufv = getFndr().findPreadvisedUnit(ContextHelper.getThreadFacility(), Container.findContainer(ctrId));
			assertNotNull(ufv);
			Unit unit = ufv.getUfvUnit();
			assertNotNull(unit);
			ctrGkey[0] = unit.getUnitGkey();

			Gate gate = findGate();
			// The final hazard check depends on ApplyContainerHazards running on the office stage
			// for RM at this gate.
			RoadTestUtils.
					includeTask(gate, false, "office", TranSubTypeEnum.RM, "ApplyContainerHazards", (String[][]) null);
		}).throwIfError();


		sessionForYard1111().invokeRunnable(() -> {

			// The hazard travels on the transaction (TRAN_HAZ), not on the unit.
			Hazards haz = Hazards.createHazardsEntity();
			haz.addHazardItem(ImdgClass.IMDG_11, "1100");

			tc[0] = findOrcreateTruckingCompany();
			tvd[0] = createTruckVisit("MG", "office");

			FieldChanges fields = new FieldChanges();
			fields.setFieldChange(RoadField.TRAN_CTR_NBR, ctrId);
			fields.setFieldChange(RoadField.TRAN_SUB_TYPE, "RM");
			fields.setFieldChange(RoadField.TRAN_TRKC_ID, tc[0].getBzuId());
			fields.setFieldChange(RoadField.TRAN_CTR_OWNER, tc[0]);
			fields.setFieldChange(RoadField.TRAN_CTR_TYPE_ID, txnCtrType[0].getEqtypId());
			fields.setFieldChange(RoadField.TRAN_STATUS, "OFFICE");
			fields.setFieldChange(RoadField.TRAN_NOTES, "QAPOS#123");
			fields.setFieldChange(RoadField.TRAN_TRUCK_VISIT, tvd[0].getPrimaryKey());
			fields.setFieldChange(RoadField.TRAN_SEAL_NBR1, "Seal1");
			fields.setFieldChange(RoadField.TRAN_HAZ, haz);
			fields.setFieldChange(RoadField.TRAN_CREATED, getDate());
			fields.setFieldChange(RoadField.TRAN_CREATOR, _user.getUserId());

			BizRequest req = new BizRequest(_user);
			CrudOperation crud = new CrudOperation(null, 1, "TruckTransaction", fields, null);
			req.addCrudOperation(crud);
			req.setParameter(RoadField.TRAN_STAGE_ID.getFieldId(), "office");
			req.setParameter(RoadField.GATE_ID.getFieldId(), "MG");

			BizResponse response = new BizResponse();
			// A BizViolation from the submit is ignored here; the outcome is judged only by the
			// hazard check in the next session.
			try {
				_roadFacade.submitTransaction(req, response);
			} catch (BizViolation v) {
			}
		}).throwIfError();

		// Verify the unit has hazards
		sessionForYard1111().invokeRunnable(() -> {
			Unit unit = Unit.hydrate(ctrGkey[0]);
			// Passes only if ApplyContainerHazards moved the transaction hazards onto the
			// preadvised unit.
			assertTrue("Unit is not hazards", unit.getGoods().getGdsIsHazardous());
		}).throwIfError();
	}

	/**
	 * Here the hazard is attached to the yard unit before the DM, and the unit is reserved to an
	 * EDO so the DM can name it directly.
	 */
	public void testDeliverEmptyTransactionWithApplyContainerHazards() throws Exception {

		// Add a DM
		final String ctrId = "DMTY210410";
		final String edoNbr = "MTEDO210410";
		final Serializable[] tranGkey = new Serializable[1];
		final Serializable[] ctrGkey = new Serializable[1];
		final EquipType[] txnCtrType = new EquipType[1];
		final ScopedBizUnit[] line = new ScopedBizUnit[1];
		final TruckingCompany[] tc = new TruckingCompany[1];
		final TruckVisitDetails[] tvd = new TruckVisitDetails[1];
		final EquipmentDeliveryOrder[] edo = new EquipmentDeliveryOrder[1];
		final EquipmentOrderItem[] orderItem = new EquipmentOrderItem[1];
		final GoodsBase[] goods = new GoodsBase[1];

		//
		// Purge if exists:
		//
		sessionForYard1111().invokeRunnable(() -> {
			purgeUnit(ctrId);
			cancelTransaction(ctrId, TranSubTypeEnum.DM);
		}).throwIfError();

		sessionForYard1111().invokeRunnable(() -> {
			txnCtrType[0] = EquipType.findOrCreateEquipType("2200");
			Container ctr = findOrCreateTestCtr(ctrId, txnCtrType[0].getEqtypId(), "MSC");
			line[0] = findOrCreateTestScopedBizUnit("MSC", BizRoleEnum.LINEOP);
			assertNotNull(line[0]);
			CarrierVisit truck = CarrierVisit.getGenericTruckVisit(ContextHelper.getThreadComplex());

			// Create the unit in the yard
			Unit unit = createYardUnit(ctr, ContextHelper.getThreadYard(), "A12.2", truck, truck);
			unit.setFieldValue(UnitField.UNIT_CATEGORY, UnitCategoryEnum.STORAGE);
			unit.setFieldValue(UnitField.UNIT_FREIGHT_KIND, FreightKindEnum.MTY);

			// Attach a hazard to the container in the yard
			Hazards haz = Hazards.createHazardsEntity();
			haz.addHazardItem(ImdgClass.IMDG_11, "1100");
			unit.attachHazards(haz);

			edo[0] = getEDO(edoNbr);
			assertNotNull(edo[0]);
			orderItem[0] = EquipmentOrderItem.findOrCreateOrderItem(edo[0], Long.valueOf(100), ctr.getEqEquipType());
			assertNotNull(orderItem[0]);

			// Reserve the container for the EDO
			orderItem[0].reserveEq(ctr);
		}).throwIfError();

		sessionForYard1111().invokeRunnable(() -> {
			UnitFacilityVisit ufv = reloadUfvById(ctrId);
			assertNotNull(ufv);
			Unit unit = ufv.getUfvUnit();
			assertNotNull(unit);
			ctrGkey[0] = unit.getUnitGkey();

			Gate gate = findGate();
			RoadTestUtils.
					includeTask(gate, false, "office", TranSubTypeEnum.DM, "ApplyContainerHazards", (String[][]) null);

			// With these two tasks excluded, the container comes from the fields below, where
			// ctrId is both the number and the assigned number.
			RoadTestUtils.excludeTask(gate, false, "office", TranSubTypeEnum.DM, "SelectEmptyContainer");
			RoadTestUtils.excludeTask(gate, false, "office", TranSubTypeEnum.DM, "RejectContainerRequired");
		}).throwIfError();


		sessionForYard1111().invokeRunnable(() -> {

			tc[0] = findOrcreateTruckingCompany();
			tvd[0] = createTruckVisit("MG", "office");

			FieldChanges fields = new FieldChanges();
			fields.setFieldChange(RoadField.TRAN_CTR_NBR, ctrId);
			fields.setFieldChange(RoadField.TRAN_CTR_NBR_ASSIGNED, ctrId);
			fields.setFieldChange(RoadField.TRAN_SUB_TYPE, "DM");
			fields.setFieldChange(RoadField.TRAN_TRKC_ID, tc[0].getBzuId());
			fields.setFieldChange(RoadField.TRAN_CTR_OWNER, tc[0]);
			fields.setFieldChange(RoadField.TRAN_CTR_TYPE_ID, txnCtrType[0].getEqtypId());
			fields.setFieldChange(RoadField.TRAN_STATUS, "OFFICE");
			fields.setFieldChange(RoadField.TRAN_NOTES, "QAPOS#DMTY170410");
			fields.setFieldChange(RoadField.TRAN_TRUCK_VISIT, tvd[0].getPrimaryKey());
			fields.setFieldChange(RoadField.TRAN_SEAL_NBR1, "Seal1");
			fields.setFieldChange(RoadField.TRAN_EQO_NBR, edoNbr);
			fields.setFieldChange(RoadField.TRAN_EQO_ITEM, orderItem[0].getEqboiGkey());
			fields.setFieldChange(RoadField.TRAN_CREATED, getDate());
			fields.setFieldChange(RoadField.TRAN_CREATOR, _user.getUserId());

			BizRequest req = new BizRequest(_user);
			CrudOperation crud = new CrudOperation(null, 1, "TruckTransaction", fields, null);
			req.addCrudOperation(crud);
			req.setParameter(RoadField.TRAN_STAGE_ID.getFieldId(), "office");
			req.setParameter(RoadField.GATE_ID.getFieldId(), "MG");

			BizResponse response = new BizResponse();
			try {
				_roadFacade.submitTransaction(req, response);
				// If the submit throws, tranGkey[0] stays null and the next session has no
				// transaction to load.
				tranGkey[0] = (Long) response.getCreatedPrimaryKey();
				assertNotNull(tranGkey[0]);
			} catch (BizViolation v) {
			}
		}).throwIfError();


		sessionForYard1111().invokeRunnable(() -> {
			// Verify the unit associated with the transaction has hazards
			TruckTransaction tran = (TruckTransaction) HibernateApi.getInstance().load(TruckTransaction.class, tranGkey[0]);
			assertNotNull(tran);
			// Checked through the transaction's own unit, so this also confirms the DM was
			// attached to the reserved unit.
			Unit tranUnit = tran.getTranUnit();
			assertNotNull(tranUnit);
			goods[0] = tranUnit.getUnitGoods();
			assertTrue("Unit is not hazards", goods[0].getGdsIsHazardous());
		}).throwIfError();
	}

	//
	// Helpers
	//

	private TruckVisitDetails createTruckVisit(String inTruckLicNbr, String inBatNbr, String inDriverCardId, String inDriverLicNbr) {
		// Builds a truck visit at the gate from findGate() with status OK, created now, and the
		// given BAT, driver card and licence numbers.
		Gate gate = findGate();
		TruckVisitDetails visit;

		// Any earlier visit for this truck licence is purged first, so each run starts with a new
		// visit.
		purgeCarrierVisit(inTruckLicNbr);

		visit = TruckVisitDetails.createTestVisit(inTruckLicNbr, gate);
		visit.setTvdtlsStatus(TruckVisitStatusEnum.OK);
		visit.setTvdtlsCreated(ArgoUtils.timeNow());
		visit.setTvdtlsBatNbr(inBatNbr);
		visit.setTvdtlsDriverCardId(inDriverCardId);
		visit.setTvdtlsDriverLicenseNbr(inDriverLicNbr);
		return visit;
	}

}
