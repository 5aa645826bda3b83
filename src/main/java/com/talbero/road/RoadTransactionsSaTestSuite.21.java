package com.talbero.road;
import com.talbero.argo.ArgoPropertyKeys;
import com.talbero.argo.ArgoRefField;
import com.talbero.argo.ContextHelper;
import com.talbero.argo.business.atoms.BillingExtractEntityEnum;
import com.talbero.argo.business.atoms.CalendarTypeEnum;
import com.talbero.argo.business.atoms.ChargeableUnitEventTypeEnum;
import com.talbero.argo.business.atoms.CreditStatusEnum;
import com.talbero.argo.business.atoms.FreightKindEnum;
import com.talbero.argo.business.calendar.ArgoCalendar;
import com.talbero.argo.business.extract.ChargeableUnitEvent;
import com.talbero.argo.business.extract.Guarantee;
import com.talbero.argo.business.model.CarrierVisit;
import com.talbero.argo.business.reference.ArgoScope;
import com.talbero.argo.business.reference.Commodity;
import com.talbero.argo.business.reference.Container;
import com.talbero.argo.business.reference.EquipType;
import com.talbero.argo.business.reference.LineOperator;
import com.talbero.argo.business.reference.SpecialStow;
import com.talbero.argo.test.ArgoTestUtil;
import com.talbero.argo.util.XmlUtil;
import com.talbero.argo.webservice.BillingWebServiceHandlerImpl;
import com.talbero.argo.webservice.utils.EntityUpdateWebserviceMessage;
import com.talbero.framework.business.Roastery;
import com.talbero.framework.configuration.ConfigProvider;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.persistence.hibernate.CarinaPersistenceCallback;
import com.talbero.framework.portal.BizRequest;
import com.talbero.framework.portal.BizResponse;
import com.talbero.framework.portal.CrudOperation;
import com.talbero.framework.portal.FieldChanges;
import com.talbero.framework.portal.UserContext;
import com.talbero.framework.util.BizViolation;
import com.talbero.framework.util.ValueHolder;
import com.talbero.framework.util.message.MessageCollector;
import com.talbero.framework.util.message.MessageCollectorFactory;
import com.talbero.framework.util.message.MessageLevel;
import com.talbero.inventory.business.api.UnitField;
import com.talbero.inventory.business.api.UnitFinder;
import com.talbero.inventory.business.api.UnitManager;
import com.talbero.inventory.business.atoms.UfvTransitStateEnum;
import com.talbero.inventory.business.units.StorageRule;
import com.talbero.inventory.business.units.Unit;
import com.talbero.inventory.business.units.UnitFacilityVisit;
import com.talbero.orders.OrdersPropertyKeys;
import com.talbero.orders.business.eqorders.Booking;
import com.talbero.orders.business.eqorders.EquipmentDeliveryOrder;
import com.talbero.orders.business.eqorders.EquipmentOrderItem;
import com.talbero.road.business.RoadBaseTestCase;
import com.talbero.road.business.RoadFacade;
import com.talbero.road.business.RoadTestUtils;
import com.talbero.road.business.api.RoadManager;
import com.talbero.road.business.atoms.GateTaskTimingEnum;
import com.talbero.road.business.model.TruckTransaction;
import com.talbero.road.business.model.TruckVisitDetails;
import com.talbero.road.business.model.TruckingCompany;
import com.talbero.road.business.util.RoadBizUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import org.jdom.Document;
import org.jdom.Element;

/**
 * Gate transaction tests: refusing to void an import guarantee once a gate transaction exists, EDO
 * number lookup when EDOs are unique per facility, and cancelling an RE transaction under
 * NO_ACTION.
 */
public class RoadTransactionsSaTestSuite extends RoadBaseTestCase
{
	private RoadFacade _roadFacade;
	private ConfigProvider _cp;

	public void testVoidGuaranteeForImport() throws BizViolation {
		// create storage calendar
		String calenderId = ArgoTestUtil.getUniqueId("CAL", 5);
		String ctrId = ArgoTestUtil.getUniqueId("GANU", 7);
		String vvId = ArgoTestUtil.getUniqueId("GANV", 4);
		String storageRuleId = ArgoTestUtil.getUniqueId("GANSTRRULE", 2);
		String lineId = ArgoTestUtil.getUniqueId("GAN", 1);
		Guarantee guarantee = null;
		String guaranteeId = null;
		try {
			// Paired with nullifyStorageCueCpx in the outer finally, so the setting is undone even
			// when an assertion fails.
			setStorageCueCpx();
			startHibernateWithUser(_user);
			ArgoCalendar calendar = ArgoCalendar.findOrCreateCalendar(
					CalendarTypeEnum.STORAGE, calenderId,
					"Test Storage Calendar", false);

			// create storage rule
			StorageRule storageRule = StorageRule.findOrCreateStorageRule(
					storageRuleId, Boolean.TRUE, Boolean.TRUE, Boolean.TRUE,
					Boolean.TRUE, "YARD_IN", "YARD_OUT", calendar);

			assertNotNull(storageRule);

			// create line operator
			LineOperator lineOperator = LineOperator
					.findOrCreateLineOperator(lineId);
			lineOperator.setFieldValue(ArgoRefField.BZU_NAME, lineId);
			lineOperator.setFieldValue(
					ArgoRefField.BZU_PER_UNIT_GUARANTEE_LIMIT, 12000.00d);
			lineOperator.setFieldValue(ArgoRefField.BZU_CREDIT_STATUS,
					CreditStatusEnum.OAC);
			// The rule is keyed on ufvUnit.unitId equal to ctrId, so it applies only to the
			// container stowed below.
			ValueHolder storageRuleDto = createRule("ufvUnit.unitId", ctrId,
					storageRuleId, storageRule.getSruleGkey(), 1, null);
			lineOperator
					.setLineStorageRuleDto((ValueHolder) storageRuleDto);

			// stow container and discharge it
			FieldChanges inUnitFieldChanges = getDefaultVesselStowplanFieldChanges(
					ctrId, vvId, lineId);

			inUnitFieldChanges.setFieldChange(UnitField.UNIT_LINE_OPERATOR_ID,
					lineId);
			BizResponse response = this.stowPlanContainer(inUnitFieldChanges);

			assertTrueResponseSuccess(response);

			Serializable ufvGkey = this
					.extractUfvGkeyFromResponse(response);

			// The stow plan is committed before the discharge runs in a fresh session at yard
			// 1111.
			endHibernate();
			startHibernateAtYard1111();
			UnitFacilityVisit ufv = UnitFacilityVisit.hydrate(ufvGkey);

			// discharge container
			BizResponse dischResponse = dischargeFromVessel(getDefaultDischargeFcs(vvId, ctrId));
			assertTrueResponseSuccess(dischResponse);
			ufvGkey = this.extractUfvGkeyFromResponse(dischResponse);
			// The discharge is committed before a new session looks up the CUE it produced.
			endHibernate();

			// Make sure the storage CUE is created
			startHibernateAtYard1111();
			// A storage CUE appears only because storage CUE creation was switched on at the start
			// and the line carries a storage rule for this container.
			ChargeableUnitEvent cue = findByUfvGkeyAndEventType(ufvGkey, ctrId,
					ChargeableUnitEventTypeEnum.STORAGE.getKey());
			assertNotNull("Chargeable unit event not created - aborting test!", cue);
			Long extractGkey = cue.getBexuGkey();

			// Relate Gurantee for cue should go to INV.
			String xmlStringWithExtractGkey = RECORD_GUARANTEE_REQUEST_N4USER
					.replaceAll("EXTRACT_GKEY", String.valueOf(extractGkey));
			xmlStringWithExtractGkey = xmlStringWithExtractGkey.replaceAll(
					"LINE_ID", lineId);
			xmlStringWithExtractGkey = xmlStringWithExtractGkey.replaceAll(
					"UNIT_ID", ctrId);

			Document xmlDocument = XmlUtil.parse(xmlStringWithExtractGkey);
			assertNotNull(xmlDocument);

			MessageCollector inOutMessageCollector = MessageCollectorFactory
					.createMessageCollector();
			EntityUpdateWebserviceMessage inOutMessage = new EntityUpdateWebserviceMessage();
			Element element = xmlDocument.getRootElement();
			try {
				BillingWebServiceHandlerImpl impl = new BillingWebServiceHandlerImpl(); 
				impl.processUpdate(inOutMessageCollector, inOutMessage,
						_user, element, null);
				_extractGkeys.add(extractGkey);
				List list = Guarantee.getGuaranteeListForCUEs(_extractGkeys,
						BillingExtractEntityEnum.INV);

				if (list != null) {
					// Takes the first guarantee the lookup returns. If the list is null, guarantee
					// and guaranteeId stay null for the void step.
					guarantee = (Guarantee) list.get(0);
					assertNotNull(guarantee);
					guaranteeId = guarantee.getGnteGuaranteeId();
					assertNotNull(guaranteeId);
				}
			} catch (Exception inBizViolation) {
				inOutMessageCollector.registerExceptions(inBizViolation);
				fail("Guarantee creation failed due to "
						+ inBizViolation.toString());
			} finally {
				endHibernate();
			}

			// Create Gate Truck Transaction
			if (!inOutMessageCollector.hasError()) {
				try {
					startHibernateWithUser(_user);
					ufv = UnitFacilityVisit.hydrate(ufvGkey);
					TruckVisitDetails tv = createTruckVisit("MG", "office");
					TruckingCompany tc = findOrcreateTruckingCompany();
					EquipType txnCtrType = findOrcreateTranCtrType();
					FieldChanges fcs1 = new FieldChanges();

					fcs1.setFieldChange(RoadField.TRAN_LINE_ID, lineId);
					fcs1.setFieldChange(RoadField.TRAN_CTR_TRUCK_POSITION, 1);
					fcs1.setFieldChange(RoadField.TRAN_TRUCK_VISIT,
							tv.getPrimaryKey());
					fcs1.setFieldChange(RoadField.TRAN_CTR_NBR, ctrId);
					fcs1.setFieldChange(RoadField.TRAN_SUB_TYPE, "DI");
					fcs1.setFieldChange(RoadField.TRAN_TRKC_ID, tc.getBzuId());
					fcs1.setFieldChange(RoadField.TRAN_CTR_TYPE_ID, txnCtrType
							.getEqtypId());
					fcs1.setFieldChange(RoadField.TRAN_STATUS, "OFFICE");
					fcs1.setFieldChange(RoadField.TRAN_NOTES, "QAPOS#123");
					fcs1.setFieldChange(RoadField.TRAN_SEAL_NBR1, "Seal1");
					fcs1.setFieldChange(RoadField.TRAN_CTR_GROSS_WEIGHT, "93882");
					fcs1.setFieldChange(RoadField.TRAN_CREATED, getDate());
					fcs1
							.setFieldChange(RoadField.TRAN_CREATOR, _user
									.getUserId());
					fcs1
							.setFieldChange(RoadField.TRAN_UNIT, ufv.getUfvUnit()
									.getPrimaryKey());
					BizRequest req = new BizRequest(_user);
					CrudOperation crud = new CrudOperation(null,
							1, "TruckTransaction", fcs1, null);
					req.addCrudOperation(crud);
					req.setParameter(RoadField.TRAN_STAGE_ID.getFieldId(),
							"office");
					req.setParameter(RoadField.GATE_ID.getFieldId(),
							GATE_ID);
					response = new BizResponse();
					// Office-stage DI transaction tied to the discharged unit via TRAN_UNIT. Its
					// existence is what the void request is expected to run into.
					_roadFacade.submitTransaction(req, response);
					displayResponse(response);
					assertFalse("Failed to create DI truck transaction--severe messages encountered.",
							response.containsMessageLevel(MessageLevel.SEVERE));
					endHibernate();
				} catch (Exception inViolation) {
					inOutMessageCollector.registerExceptions(inViolation);
					failOnException("Cannot create Truck Visit", inViolation);
				}
			}

			// void guarantee for import
			startHibernateAtYard1111();
			if (!inOutMessageCollector.hasError()) {
				String xmlVoidStrWithExtractGkey = VOID_GUARANTEE_REQUEST_N4USER
						.replaceAll("EXTRACT_GKEY", String.valueOf(extractGkey));
				xmlVoidStrWithExtractGkey = xmlVoidStrWithExtractGkey
						.replaceAll("UNIT_ID", ctrId);
				xmlVoidStrWithExtractGkey = xmlVoidStrWithExtractGkey
						.replaceAll("LINE_ID", lineId);
				// guaranteeId must be non-null here, because String.replaceAll throws
				// NullPointerException on a null replacement. The token spelling must match the
				// request template exactly.
				xmlVoidStrWithExtractGkey = xmlVoidStrWithExtractGkey
						.replaceAll("GURANTEE_ID", guaranteeId);
				Document xmlVoidDocument = XmlUtil
						.parse(xmlVoidStrWithExtractGkey);
				assertNotNull(xmlVoidDocument);

				EntityUpdateWebserviceMessage inOutVoidMessage = new EntityUpdateWebserviceMessage();
				Element voidElement = xmlVoidDocument.getRootElement();
				try {
					BillingWebServiceHandlerImpl impl = new BillingWebServiceHandlerImpl(); 
					impl.processUpdate(inOutMessageCollector,
							inOutVoidMessage, _user, voidElement, null);
					// Passing either way means the void was refused: with no exception, the
					// guarantee must still match its related guarantee; with an exception, the
					// catch expects ERROR_VALID_GATE_TRANSACTION_EXISTS. Both depend on the DI
					// transaction created above for the same unit.
					assertTrue("Guarantee is voided but it should not void",
							Guarantee
									.getListOfGuaranteesForMatchedRelatedGuaranteeGkey(guarantee));
				} catch (Exception ex) {
					inOutMessageCollector.registerExceptions(ex);
					assertResponseFailed(inOutMessageCollector,
							ArgoPropertyKeys.ERROR_VALID_GATE_TRANSACTION_EXISTS);
				}
			} else
				assertTrueResponseSuccess(inOutMessageCollector);

		} finally {
			endHibernate();
			nullifyStorageCueCpx();
		}
	}

	// the same EDO number exists at two facilities; submitting a transaction
	// for one of them must not report too many orders
	public void testValidateEDOOnSumitTransaction() throws Exception {
		String edoNbr = "EDO123537";
		String currentStageId = "office";
		/*
		 * First set up test data. Exclude the wrong gate task on submit for the
		 * current stage.
		 */
		startHibernateAtYard1111();
		// Removes RejectWrongGate from office-stage submit, so a wrong-gate rejection cannot mask
		// the EDO check.
		RoadTestUtils.excludeTask(getGate(), false, currentStageId, "RejectWrongGate",
				GateTaskTimingEnum.ON_SUBMIT);
		// The task exclusion is committed before the test data and submit run in the next session.
		endHibernate();
		startHibernateAtYard1111();
		UnitFinder unitFinder = (UnitFinder)Roastery.getBean("unitFinder");
		UnitManager unitMgr = (UnitManager) Roastery.getBean("unitManager");
		TruckingCompany tc = findOrcreateTruckingCompany();
		TruckVisitDetails tvd = createTruckVisit("MG", "office");
		
		LineOperator lop = findOrcreateLineOperator();
		// With EDO numbers unique per facility, the two same-numbered EDOs created below at
		// facilities 111 and 112 should not count as duplicates for this lookup.
		lop.updateLineopIsEDOUniqueByFacility(true);

		Container ctr = findOrCreateTestCtr("NAVDM123537", "2200", "NYK");
		// Purges any active unit left for this container, so createYardUnit starts from no active
		// unit.
		Unit existingActiveUnit = unitFinder.findActiveUnit(ContextHelper.getThreadComplex(), ctr);
		if(existingActiveUnit != null) {	            
			unitMgr.purgeUnit(existingActiveUnit);
		} 
		CarrierVisit someTruck = CarrierVisit.getGenericTruckVisit(ContextHelper.getThreadComplex());
		Unit unit = createYardUnit(ctr, ContextHelper.getThreadYard(), "A12.2", someTruck, someTruck);
		unit.setFieldValue(UnitField.UNIT_FREIGHT_KIND, FreightKindEnum.MTY);
		
		// Both EDOs share edoNbr and equipment type 2200 but belong to different facilities. The
		// transaction references only the facility 111 order and item.
		EquipmentDeliveryOrder edoFcy1 = EquipmentDeliveryOrder.findOrCreateEdo(edoNbr, lop, null, null, getFcy111());
		EquipmentOrderItem eqoiFcy1 = EquipmentOrderItem.findOrCreateOrderItem(edoFcy1, 10000l, EquipType.findOrCreateEquipType("2200"));

		EquipmentDeliveryOrder edoFcy2 = EquipmentDeliveryOrder.findOrCreateEdo(edoNbr, lop, null, null, getFcy112());
		EquipmentOrderItem.findOrCreateOrderItem(edoFcy2, 10000l, EquipType.findOrCreateEquipType("2200"));

		FieldChanges fields = new FieldChanges();
		fields.setFieldChange(RoadField.TRAN_CTR_NBR_ASSIGNED, "NAVDM123537");
		fields.setFieldChange(RoadField.TRAN_SUB_TYPE, "DM");
		fields.setFieldChange(RoadField.TRAN_TRKC_ID, tc.getBzuId());
		fields.setFieldChange(RoadField.TRAN_CTR_OWNER, tc);
		fields.setFieldChange(RoadField.TRAN_CTR_TYPE_ID, "2200");
		fields.setFieldChange(RoadField.TRAN_STATUS, "OFFICE");
		fields.setFieldChange(RoadField.TRAN_TRUCK_VISIT, tvd.getPrimaryKey());
		fields.setFieldChange(RoadField.TRAN_CREATED, getDate());
		fields.setFieldChange(RoadField.TRAN_CREATOR, _user.getUserId());
		fields.setFieldChange(RoadField.TRAN_NOTES, "QACTR#NAVDM123537");
		fields.setFieldChange(RoadField.TRAN_EQO_NBR, edoFcy1.getEqboNbr());
		fields.setFieldChange(RoadField.TRAN_EQO_ITEM, eqoiFcy1.getPrimaryKey());

		BizRequest req = new BizRequest(_user);
		CrudOperation crud = new CrudOperation(null, 1, "TruckTransaction", fields, null);
		req.addCrudOperation(crud);
		req.setParameter(RoadField.GATE_ID.getFieldId(), GATE_ID);
		req.setParameter(RoadField.TRAN_STAGE_ID.getFieldId(), currentStageId);
		BizResponse response = new BizResponse();
		_roadFacade.submitTransaction(req, response);
		// This reads the thread's message collector from RoadBizUtil, not the response. Only the
		// too-many-orders key is checked; other errors do not fail the test.
		assertFalse("Too many Orders exists with same order", RoadBizUtil.getMessageCollector().containsMessage(
				OrdersPropertyKeys.ERRKEY__TOO_MANY_EQOS_NBR));

	}

	// test method to make sure we can cancel RE gate transaction if the config
	// says do not change cycle/active state of UFV
	public void testCancelREGateTransactionWithNOACTION() throws BizViolation {
		// set the config to say that do not change cycle status of UFV Upon
		// cancel
		sessionForYard1111().invokeRunnable(() -> {
			_cp = (ConfigProvider)Roastery.getBean("configProvider");

			// Clears any earlier value first, so NO_ACTION is the only setting for facility 111.
			_cp.clearConfigSetting(_user, RoadConfig.UNIT_ACTION_ON_CANCEL);

			_cp
			.persistConfigSetting(_user, RoadConfig.UNIT_ACTION_ON_CANCEL,
					"NO_ACTION", ArgoScope.FACILITY,
					getFcy111().getFcyGkey());
		});
		
		// Purges the container's attached unit, so the unit checked at the end can only come from
		// this test's RE transaction.
		sessionForYard1111().invokeRunnable(() -> {
			/*
			 * purge any existing unit of the test container
			 */
			
			Container container = Container.findContainer("APLU00299");
			if (container != null) {
				Unit unit = getFndr().findAttachedUnit(ContextHelper.getThreadComplex(), container);
				if (unit != null) {
					getMngr().purgeUnit(unit);
				}
			}
		});
		
		sessionForYard1111().invokeRunnable(() -> {
			TruckingCompany tc = findOrcreateTruckingCompany();
			EquipmentOrderItem eqoi = null;
			EquipType txnCtrType = null;
			TruckVisitDetails tvd = null;
			Commodity comm = null;
			Booking bkg = null;
			try {
				tvd = createTruckVisit("MG", "office");
				txnCtrType = findOrcreateTranCtrType();
				comm = Commodity.findOrCreateCommodity("GOLD");
				SpecialStow splStow = findOrcreateSpecialStow();
				bkg = findBooking();
				bkg.setSpecialStow(splStow);
				HibernateApi.getInstance().saveOrUpdate(bkg);
				eqoi = EquipmentOrderItem.findOrCreateOrderItem(bkg, new Long(100), txnCtrType);
			} catch (Exception e) {
			}

			// Reloads the order item after the booking's special stow was saved in the same
			// session.
			Roastery.getHibernateApi().refresh(eqoi);
			FieldChanges fields = new FieldChanges();
			fields.setFieldChange(RoadField.TRAN_CTR_NBR, "APLU00299");
			fields.setFieldChange(RoadField.TRAN_SUB_TYPE, "RE");
			tc.getBzuGkey().toString();
			fields.setFieldChange(RoadField.TRAN_TRKC_ID, tc.getBzuId());
			fields.setFieldChange(RoadField.TRAN_CTR_OWNER, tc);
			fields.setFieldChange(RoadField.TRAN_CTR_TYPE_ID, txnCtrType.getEqtypId());
			fields.setFieldChange(RoadField.TRAN_EQO, bkg.getEqboGkey());
			fields.setFieldChange(RoadField.TRAN_EQO_ITEM, eqoi.getPrimaryKey());
			fields.setFieldChange(RoadField.TRAN_STATUS, "OFFICE");
			fields.setFieldChange(RoadField.TRAN_NOTES, "QAPOS#123");
			fields.setFieldChange(RoadField.TRAN_TRUCK_VISIT, tvd.getPrimaryKey());
			fields.setFieldChange(RoadField.TRAN_SEAL_NBR1, "Seal2");
			fields.setFieldChange(RoadField.TRAN_CTR_GROSS_WEIGHT, "93882");
			fields.setFieldChange(RoadField.TRAN_COMMODITY_CODE, comm.getCmdyId());
			fields.setFieldChange(RoadField.TRAN_CREATED, getDate());
			fields.setFieldChange(RoadField.TRAN_CREATOR, _user.getUserId());

			BizRequest req = new BizRequest(_user);
			CrudOperation crud = new CrudOperation(null, 1, "TruckTransaction", fields, null);
			req.addCrudOperation(crud);
			req.setParameter(RoadField.TRAN_STAGE_ID.getFieldId(), "office");
			req.setParameter(RoadField.GATE_ID.getFieldId(), GATE_ID);
			BizResponse response = new BizResponse();
			try {
				_roadFacade.submitTransaction(req, response);
			} catch (BizViolation violation) {
			}

			// Primary key of the RE transaction just created; it is loaded and cancelled in the
			// same session.
			Long tranGkey = (Long) response.getCreatedPrimaryKey();
			TruckTransaction tran = (TruckTransaction) HibernateApi.getInstance().load(TruckTransaction.class, tranGkey);
			RoadManager manager = (RoadManager)Roastery.getBean("roadManager");
			manager.cancelTruckTransaction(tran);

		});
		
		// Only this block rethrows its errors via throwIfError; failures inside the earlier
		// invokeRunnable blocks are not rethrown by those calls.
		sessionForYard1111().invokeRunnable(() -> {
			UnitFinder unitFinder = (UnitFinder)Roastery.getBean("unitFinder");
			// check whether the config param has taken effect
			// My unit is APLU00299
			Container ctr = Container.findContainer("APLU00299");
			Unit unit = unitFinder.findActiveUnit(ContextHelper.getThreadComplex(), ctr);

			assertNotNull("Unit should not be NULL", unit);
			UnitFacilityVisit ufv = unit.getUnitActiveUfvNowActive();
			assertNotNull("UFV should not be NULL", ufv);
			// With NO_ACTION, cancelling must leave the unit active with its UFV still in
			// S40_YARD.
			assertTrue("UFV transit state should not be changed after cancel;"
					+ "because the setting RoadConfig.UNIT_ACTION_ON_CANCEL is set to NO_ACTION", UfvTransitStateEnum.S40_YARD.equals(ufv.getUfvTransitState()));
		}).throwIfError();
		// clean up the config setting.

		// Deploy the config as it was same as before this test
		sessionForYard1111().invoke(new CarinaPersistenceCallback() {
			// Removes the facility-level setting written at the start. This runs only if the check
			// above did not throw.
			@Override
			protected void doInTransaction() {
				_cp = (ConfigProvider)Roastery.getBean("configProvider");

				_cp.clearConfigSetting(_user, RoadConfig.UNIT_ACTION_ON_CANCEL);
			}
		});

	}

	/**
	 * Same gate id passed as the first argument to createTruckVisit, so the transactions are
	 * submitted at the truck visit's gate.
	 */
	private static final String GATE_ID = "MG";
	private UserContext _user;
	/**
	 * Static and only ever appended to, so it keeps the extract gkeys of every run of the
	 * guarantee test within one JVM. The INV guarantee lookup receives all of them.
	 */
	private static List _extractGkeys = new ArrayList();

}
