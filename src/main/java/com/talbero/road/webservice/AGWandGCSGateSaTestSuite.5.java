package com.talbero.road.webservice;

import com.talbero.argo.ContextHelper;
import com.talbero.argo.business.atoms.DataSourceEnum;
import com.talbero.argo.business.atoms.FreightKindEnum;
import com.talbero.argo.business.atoms.UnitCategoryEnum;
import com.talbero.argo.business.model.CarrierVisit;
import com.talbero.argo.business.reference.Container;
import com.talbero.argo.business.reference.EquipType;
import com.talbero.argo.business.reference.Equipment;
import com.talbero.argo.business.reference.LineOperator;
import com.talbero.argo.util.XmlUtil;
import com.talbero.framework.business.Roastery;
import com.talbero.framework.business.atoms.PredicateParmEnum;
import com.talbero.framework.business.atoms.PredicateVerbEnum;
import com.talbero.framework.metafields.MetafieldIdFactory;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.query.business.SavedPredicate;
import com.talbero.framework.util.ValueHolder;
import com.talbero.framework.util.message.MessageLevel;
import com.talbero.inventory.business.api.UnitField;
import com.talbero.inventory.business.api.UnitManager;
import com.talbero.inventory.business.units.InventoryTestUtils;
import com.talbero.inventory.business.units.Unit;
import com.talbero.inventory.business.units.UnitFacilityVisit;
import com.talbero.orders.OrdersField;
import com.talbero.orders.business.eqorders.Booking;
import com.talbero.orders.business.eqorders.EquipmentOrderItem;
import com.talbero.road.RoadPropertyKeys;
import com.talbero.road.business.RoadTestUtils;
import com.talbero.road.business.atoms.GateTaskTimingEnum;
import com.talbero.road.business.atoms.TranSubTypeEnum;
import com.talbero.road.business.model.Gate;
import com.talbero.road.business.model.Truck;
import com.talbero.road.business.model.TruckDriver;
import com.talbero.road.business.model.TruckTransaction;
import com.talbero.road.business.model.TruckingCompany;
import java.util.List;
import org.jdom.Element;
import org.jdom.Namespace;

/**
 * Gate web-service tests run against the gate held in _agwGate. Each test uses its own testKey, so
 * containers, trucks and messages from one test do not collide with another.
 */
public class AGWandGCSGateSaTestSuite extends BaseGateWebservice2TestCase
{
	private Gate _agwGate;
	protected String _agwScopeIds;

	/**
	 * Checks that the goods-and-container weight set on a pre-advised export unit, 18000 kg, is
	 * what the gate transaction's unit carries. This holds both after create-truck-visit plus
	 * submit-transaction and after a single process-truck call.
	 */
	public void  doNotTestVerifyGrossWeigtForUnitUfv()
	{
		Long testKey = 809L;
		String testId = String.valueOf(testKey);
		String[] ctrIds = getCtrIds(testKey, 2);
		// Single-element arrays let the lambdas below store a value that a later session reads. A
		// plain local would have to be effectively final.
		final Booking[] bkg = new Booking[1];
		String tranGkey = null;
		Long  tranGkey1 = null;
		Long[] unit1Gkey = new Long[]{null};
		Long[] unit2Gkey = new Long[]{null};
		// Leftovers from an earlier run with the same testKey are removed first, so the
		// find-or-create calls below start from a known state.
		sessionForYard1111().invokeRunnable(() -> clearExistingTransactions(testKey)).throwIfError();
		sessionForYard1111().invokeRunnable(() -> clearExistingTruckVisit(testKey)).throwIfError();
		sessionForYard1111().invokeRunnable(() -> clearActiveUnits(ctrIds)).throwIfError();
		sessionForYard1111().invokeRunnable(() -> {
			TruckingCompany.findOrCreateTruckingCompany(getTrkcId(testKey));
			TruckDriver.findOrCreate(testId, testId, testId, null, null, null);
			Truck.findOrCreate(testId, testId, null, null, null, null);
			assertNotNull("Gate Not found",_agwGate);
			RoadTestUtils.includeTask( _agwGate, false, "pregate", TranSubTypeEnum.DM, "RejectChassisRequired", (String[][])null);

			final EquipType type2200 = EquipType.findOrCreateEquipType("2200");
			bkg[0] = createBooking(testKey, LineOperator.findOrCreateLineOperator("MSK"));
			EquipmentOrderItem eqoi = EquipmentOrderItem.findOrCreateOrderItem(bkg[0], 100L, type2200);
			eqoi.setFieldValue(OrdersField.EQOI_GROSS_WEIGHT, 12500.0D);
		}).throwIfError();
		sessionForYard1111().invokeRunnable(() -> {
			CarrierVisit someTruck = CarrierVisit.getGenericTruckVisit(ContextHelper.getThreadComplex());
			CarrierVisit someVessel = CarrierVisit.getGenericVesselVisit(ContextHelper.getThreadComplex());
			assertNotNull(ContextHelper.getThreadYard());
			Container ctr1 = findOrCreateTestContainer(ctrIds[0], "2200");
			assertNotNull(ctr1);
			Container ctr2 = findOrCreateTestContainer(ctrIds[1], "2200");
			assertNotNull(ctr2);
			UnitManager um = (UnitManager) Roastery.getBean("unitManager");
			UnitFacilityVisit ufv1 = um.findOrCreatePreadvisedUnit(ContextHelper.getThreadFacility(), ctr1.getEqIdFull(),
					ctr1.getEqEquipType(), UnitCategoryEnum.EXPORT, FreightKindEnum.FCL, null, someTruck,
					someVessel, DataSourceEnum.TESTING, null);
			assertNotNull(ufv1);
			Unit unit1 = ufv1.getUfvUnit();
			assertNotNull(unit1);
			unit1Gkey[0] = unit1.getUnitGkey();
			// The safe weight is set in the same session that creates the unit. The gross weight
			// is set in a later session.
			unit1.setFieldValue(UnitField.UNIT_PRIMARY_EQ_SAFE_WEIGHT_KG, 25000.0D);

			UnitFacilityVisit ufv2 = um.findOrCreatePreadvisedUnit(ContextHelper.getThreadFacility(), ctr2.getEqIdFull(),
					ctr2.getEqEquipType(), UnitCategoryEnum.EXPORT, FreightKindEnum.FCL, null, someTruck,
					someVessel, DataSourceEnum.TESTING, null);
			assertNotNull(ufv2);
			Unit unit2 = ufv2.getUfvUnit();
			assertNotNull(unit2);
			unit2Gkey[0] = unit2.getUnitGkey();
			unit2.setFieldValue(UnitField.UNIT_PRIMARY_EQ_SAFE_WEIGHT_KG, 25000.0D);
		}).throwIfError();

		// This is a new session, so each unit is reloaded by the gkey saved earlier rather than
		// reused from the previous session.
		sessionForYard1111().invokeRunnable(() -> {
					Unit unit1 = Unit.hydrate(unit1Gkey[0]);
					assertNotNull(unit1);
					unit1.setFieldValue(UnitField.UNIT_GOODS_AND_CTR_WT_KG,18000.0D);
					Unit unit2 = Unit.hydrate(unit2Gkey[0]);
					assertNotNull(unit2);
					unit2.setFieldValue(UnitField.UNIT_GOODS_AND_CTR_WT_KG,18000.0D);
		}).throwIfError();
		try
		{
			String createTruckVisit = getMessageXml(testKey, "create-truck-visit");
			Element eResponse =	invokeBasicWSOk(getUserContext(), _scopeIds, createTruckVisit);
			assertEquals("gate-response", eResponse.getName());
			Element eCreateTruckVisitResponse = eResponse.getChild("create-truck-visit-response");
			assertNotNull("<create-truck-visit-response>", eCreateTruckVisitResponse);
			Element eTruckVisit = getTruckVisitElement(eCreateTruckVisitResponse);
			// If tv-key is absent, Long.valueOf(null) throws NumberFormatException before the
			// assertion below is reached.
			Long tvGkey = Long.valueOf(eTruckVisit.getAttributeValue("tv-key"));
			assertNotNull("tv-key is missing", tvGkey);

			// The truck visit key returned by create-truck-visit is put into the %tv-key%
			// placeholder of the submit message. The submit goes through _agwScopeIds, while the
			// truck visit was created through _scopeIds.
			String submitTransaction = getMessageXml(testKey, "submit-transaction").replace("%tv-key%", tvGkey.toString());
			eResponse = invokeBasicWSOk(getUserContext(), _agwScopeIds, submitTransaction);
			assertEquals("gate-response", eResponse.getName());
			Element eSubmitTransactionResponse = eResponse.getChild("submit-transaction-response");
			assertNotNull("<submit-transaction-response>", eSubmitTransactionResponse);
			Element eTransactions = eSubmitTransactionResponse.getChild("truck-transactions");
			List<Element> transactions = eTransactions.getChildren("truck-transaction");
			assertEquals("Transaction count", 1, transactions.size());
			Element eTransaction = transactions.get(0);
			Namespace ns = eTransaction.getNamespace();
			// The attribute is read in the transaction element's own namespace.
			tranGkey1 = XmlUtil.getAttributeLongValue(eTransaction, "tran-key", ns);
			// tranGkey1 is assigned above, so it is not effectively final. This copy is what the
			// lambda can capture.
			final Long finalTranGkey1 = tranGkey1;
			sessionForYard1111().invokeRunnable(() -> {
				assertNotNull(finalTranGkey1);
				TruckTransaction tran = (TruckTransaction) HibernateApi.getInstance().load(TruckTransaction.class,finalTranGkey1);
				assertNotNull(tran);
				assertNotNull(tran.getTranUnit());
				// Compares the Double's string form, so 18000.0D must appear here as "18000.0".
				assertEquals("18000.0",tran.getTranUnit().getUnitGoodsAndCtrWtKg().toString());
			}).throwIfError();
			sessionForYard1111().invokeRunnable(() -> {
				Unit unit = Unit.hydrate(unit1Gkey[0]);
				assertNotNull(unit);
				assertNotNull(unit.getUnitGoods());
				assertEquals("Origin is not updated properly","Mundra1",unit.getUnitGoods().getGdsOrigin());
				assertEquals("Destination is not updated properly","Mundra2",unit.getUnitGoods().getGdsDestination());
			}).throwIfError();
		}
		finally
		{
			sessionForYard1111().invokeRunnable(() -> clearExistingTransactions(testKey)).throwIfError();
			sessionForYard1111().invokeRunnable(() -> clearExistingTruckVisit(testKey)).throwIfError();
		}
		try
		{
			String processTruck = getMessageXml(testKey, "process-truck");
			Element eGateResponse =	invokeBasicWSOk(getUserContext(), _scopeIds, processTruck);
			assertEquals("gate-response", eGateResponse.getName());

			Element eProcessTruckResponse = eGateResponse.getChild("process-truck-response");
			assertNotNull("ProcessTruckResponse", eProcessTruckResponse);
			Element eTruckVisit = eProcessTruckResponse.getChild("truck-visit");
			// The result is unused. The call still fails with NullPointerException if tv-key is
			// absent.
			eTruckVisit.getAttribute("tv-key").getValue();
			Element eTruckTransactions = eProcessTruckResponse.getChild("truck-transactions");
			assertNotNull("truck-transactions", eTruckTransactions);
			Element eTruckTransaction = eTruckTransactions.getChild("truck-transaction");
			assertNotNull("truck-transaction", eTruckTransaction);
			String tranStatus = eTruckTransaction.getAttribute("status").getValue();
			assertEquals("OK", tranStatus);
			tranGkey = eTruckTransaction.getAttribute("tran-key").getValue();
			final String finalTranGkey = tranGkey;
			sessionForYard1111().invokeRunnable(() -> {
				assertNotNull(finalTranGkey);

				TruckTransaction tran = (TruckTransaction) HibernateApi.getInstance().load(TruckTransaction.class, Long.valueOf(finalTranGkey));
				assertNotNull(tran);
				assertNotNull(tran.getTranUnit());
				assertNotNull(tran.getTranUnit().getUnitGoodsAndCtrWtKg());
				assertEquals("18000.0",tran.getTranUnit().getUnitGoodsAndCtrWtKg().toString());
			}).throwIfError();
		}
		finally
		{
			sessionForYard1111().invokeRunnable(() -> clearExistingTransactions(testKey)).throwIfError();
			sessionForYard1111().invokeRunnable(() -> clearExistingTruckVisit(testKey)).throwIfError();
		}
	}

	/**
	 * A truck visit with no transactions is sent to outgate. The outgate task
	 * RejectTruckHasNoTransactions must then report GATE__TRUCK_HAS_NO_TRANSACTIONS at SEVERE on
	 * the truck-visit element.
	 */
	public void testTvNotransactionInOutgate()
	{
		Long testKey = 859L;
		String testId = String.valueOf(testKey);
		String[] ctrIds = getCtrIds(testKey, 1);
		final Booking[] bkg = new Booking[1];
		String tranGkey = null;
		Long  tranGkey1 = null;
		Long[] unit1Gkey = new Long[]{null};
		Long[] unit2Gkey = new Long[]{null};
		sessionForYard1111().invokeRunnable(() -> clearExistingTransactions(testKey)).throwIfError();
		sessionForYard1111().invokeRunnable(() -> clearExistingTruckVisit(testKey)).throwIfError();
		sessionForYard1111().invokeRunnable(() -> clearActiveUnits(ctrIds)).throwIfError();
		sessionForYard1111().invokeRunnable(() -> {
			TruckingCompany.findOrCreateTruckingCompany(getTrkcId(testKey));
			TruckDriver.findOrCreate(testId, testId, testId, null, null, null);
			Truck.findOrCreate(testId, testId, null, null, null, null);
			assertNotNull("Gate Not found",_agwGate);
			RoadTestUtils.includeTask( _agwGate, false, "pregate", TranSubTypeEnum.DM, "RejectChassisRequired", (String[][])null);

			final EquipType type2200 = EquipType.findOrCreateEquipType("2200");
			bkg[0] = createBooking(testKey, LineOperator.findOrCreateLineOperator("MSK"));
			EquipmentOrderItem eqoi = EquipmentOrderItem.findOrCreateOrderItem(bkg[0], 100L, type2200);
			eqoi.setFieldValue(OrdersField.EQOI_GROSS_WEIGHT, 12500.0D);
		}).throwIfError();
		sessionForYard1111().invokeRunnable(() -> {
			CarrierVisit someTruck = CarrierVisit.getGenericTruckVisit(ContextHelper.getThreadComplex());
			CarrierVisit someVessel = CarrierVisit.getGenericVesselVisit(ContextHelper.getThreadComplex());
			assertNotNull(ContextHelper.getThreadYard());
			Container ctr1 = findOrCreateTestContainer(ctrIds[0], "2200");
			assertNotNull(ctr1);
			UnitManager um = (UnitManager) Roastery.getBean("unitManager");
			UnitFacilityVisit ufv1 = um.findOrCreatePreadvisedUnit(ContextHelper.getThreadFacility(), ctr1.getEqIdFull(),
					ctr1.getEqEquipType(), UnitCategoryEnum.EXPORT, FreightKindEnum.FCL, null, someTruck,
					someVessel, DataSourceEnum.TESTING, null);
			assertNotNull(ufv1);
			Unit unit1 = ufv1.getUfvUnit();
			assertNotNull(unit1);
			unit1Gkey[0] = unit1.getUnitGkey();
		}).throwIfError();
		try
		{
			String createTruckVisit = getMessageXml(testKey, "create-truck-visit");
			Element eResponse =	invokeBasicWSOk(getUserContext(), _scopeIds, createTruckVisit);
			assertEquals("gate-response", eResponse.getName());
			Element eCreateTruckVisitResponse = eResponse.getChild("create-truck-visit-response");
			assertNotNull("<create-truck-visit-response>", eCreateTruckVisitResponse);
			Element eTruckVisit = getTruckVisitElement(eCreateTruckVisitResponse);
			Long tvGkey = Long.valueOf(eTruckVisit.getAttributeValue("tv-key"));
			assertNotNull("tv-key is missing", tvGkey);
		}
		finally
		{
			sessionForYard1111().invokeRunnable(() -> clearExistingTransactions(testKey)).throwIfError();
			sessionForYard1111().invokeRunnable(() -> clearExistingTruckVisit(testKey)).throwIfError();
		}
		// For this check only, the container-number mismatch validation is excluded at outgate and
		// the no-transactions task is included on submit. Otherwise the expected message might not
		// be the one reported.
		sessionForYard1111().invokeRunnable(() -> {
			RoadTestUtils.excludeTask( _agwGate, false, "outgate", "RejectScannedContainerNbrMismatch (validation)", GateTaskTimingEnum.VALIDATION);
			RoadTestUtils.includeTask( _agwGate, false, "outgate", "RejectTruckHasNoTransactions", (String[][])null, GateTaskTimingEnum.ON_SUBMIT);
		}).throwIfError();
		try
		{
			String processTruck = getMessageXml(testKey, "process-truck");
			Element eGateResponse =	invokeBasicWSOk(getUserContext(), _scopeIds, processTruck);
			assertEquals("gate-response", eGateResponse.getName());
			Element eProcessTruckResponse = eGateResponse.getChild("process-truck-response");
			assertNotNull("ProcessTruckResponse", eProcessTruckResponse);
			Element eTruckVisit = eProcessTruckResponse.getChild("truck-visit");
			eTruckVisit.getAttribute("tv-key").getValue();
			assertHasMessage(eTruckVisit, RoadPropertyKeys.GATE__TRUCK_HAS_NO_TRANSACTIONS, MessageLevel.SEVERE);
		}
		finally
		{
			sessionForYard1111().invokeRunnable(() -> clearExistingTruckVisit(testKey)).throwIfError();
		}
		// Puts the outgate task setup back so later tests see the gate as it was.
		sessionForYard1111().invokeRunnable(() -> {
			RoadTestUtils.includeTask( _agwGate, false, "outgate", "RejectScannedContainerNbrMismatch (validation)", (String[][])null, GateTaskTimingEnum.VALIDATION);
			RoadTestUtils.excludeTask( _agwGate, false, "outgate", "RejectTruckHasNoTransactions",GateTaskTimingEnum.VALIDATION);
		}).throwIfError();
	}

	/**
	 * Each of three containers gets an equipment hold, so each appointment request fails first.
	 * After the holds are released, the same three requests are expected to succeed.
	 */
	public void testValidateEqHoldsWhileAppointment()
	{
		Long testKey = 810L;
		String testId = String.valueOf(testKey);
		String[] ctrIds = getCtrIds(testKey, 3);
		final Booking[] bkg = new Booking[1];
		String eventTypeId1 = "UNIT_RECEIVE";
		String eventTypeId2 = "UNIT_DELIVER";
		String ruleId1 = "TEST_RULE_EQ1";
		String ruleId2 = "TEST_RULE_EQ2";
		String ruleId3 = "TEST_RULE_EQ3";
		String flagTypeId1 = "TEST_FLAG_EQ1";
		String flagTypeId2 = "TEST_FLAG_EQ2";
		String flagTypeId3 = "TEST_FLAG_EQ3";
		final LineOperator[] line = new LineOperator[1];
		sessionForYard1111().invokeRunnable(() -> clearExistingTransactions(testKey)).throwIfError();
		sessionForYard1111().invokeRunnable(() -> clearExistingTruckVisit(testKey)).throwIfError();
		sessionForYard1111().invokeRunnable(() -> clearActiveUnits(ctrIds)).throwIfError();
		sessionForYard1111().invokeRunnable(() -> {
			TruckingCompany.findOrCreateTruckingCompany(getTrkcId(testKey));
			TruckDriver.findOrCreate(testId, testId, testId, null, null, null);
			Truck.findOrCreate(testId, testId, null, null, null, null);
			assertNotNull("Gate Not found", _agwGate);
			line[0] = LineOperator.findOrCreateLineOperator("MSK");
			EquipType type2200 = EquipType.findOrCreateEquipType("2200");
			bkg[0] = createBooking(testKey, line[0]);
			EquipmentOrderItem.findOrCreateOrderItem(bkg[0], 100L, type2200);
			// Unit service rules, order holds and the unknown trucking company task are excluded
			// for RE and DM appointments. RejectEqServiceRules, on submit, is the only task left
			// among these to reject the appointments.
			RoadTestUtils.excludeTask(_agwGate, false, "Appointment", TranSubTypeEnum.RE, "CreateContainerPreadvisedVisit");
			RoadTestUtils.excludeTask(_agwGate, false, "Appointment", TranSubTypeEnum.RE, "RejectUnitServiceRules");
			RoadTestUtils.excludeTask(_agwGate, false, "Appointment", TranSubTypeEnum.RE, "RejectOrderHold");
			RoadTestUtils.includeApptTask(_agwGate, false, "Appointment", TranSubTypeEnum.RE, "RejectEqServiceRules", (String[][])null, GateTaskTimingEnum.ON_SUBMIT);
			RoadTestUtils.includeApptTask(_agwGate, false, "Appointment", TranSubTypeEnum.DM, "RejectEqServiceRules", (String[][])null, GateTaskTimingEnum.ON_SUBMIT);
			RoadTestUtils.excludeTask(_agwGate, false, "Appointment", TranSubTypeEnum.DM, "RejectUnitServiceRules");
			RoadTestUtils.excludeTask(_agwGate, false, "Appointment", TranSubTypeEnum.DM, "RejectUnitServiceRules");
			RoadTestUtils.excludeTask(_agwGate, false, "Appointment", TranSubTypeEnum.RE, "RejectTruckingCompanyUnknown");
			RoadTestUtils.excludeTask(_agwGate, false, "Appointment", TranSubTypeEnum.DM, "RejectTruckingCompanyUnknown");
			RoadTestUtils.excludeTask( _agwGate, false, "Appointment", TranSubTypeEnum.RE, "RejectOrderHold");
			RoadTestUtils.excludeTask( _agwGate, false, "Appointment", TranSubTypeEnum.DM, "RejectOrderHold");
		}).throwIfError();
		sessionForYard1111().invokeRunnable(() -> {
			CarrierVisit someTruck = CarrierVisit.getGenericTruckVisit(ContextHelper.getThreadComplex());
			CarrierVisit someVessel = CarrierVisit.getGenericVesselVisit(ContextHelper.getThreadComplex());
			// The line operator is looked up again inside this session before its gkey is used as
			// container owner.
			line[0] = LineOperator.findOrCreateLineOperator("MSK");
			Container ctr1 = findOrCreateTestContainer(ctrIds[0], "2200", line[0].getBzuGkey());
			assertNotNull(ctr1);
			Container ctr2 = findOrCreateTestContainer(ctrIds[1], "2200", line[0].getBzuGkey());
			assertNotNull(ctr2);
			Container ctr3 = findOrCreateTestContainer(ctrIds[2], "2200", line[0].getBzuGkey());
			assertNotNull(ctr3);
			// Only the second container is made into a yard unit, as empty storage. Its hold is
			// tied to UNIT_DELIVER, while the other two holds are tied to UNIT_RECEIVE.
			Unit unit2 = InventoryTestUtils.createYardUnit(ctr2, ContextHelper.getThreadYard(), "B1234.1",someVessel, someTruck);
			assertNotNull(unit2);

			unit2.updateCategory(UnitCategoryEnum.STORAGE);
			unit2.updateFreightKind(FreightKindEnum.MTY);
		}).throwIfError();

		sessionForYard1111().invokeRunnable(() -> {
			Equipment eq1 = Equipment.findEquipment(ctrIds[0]);
			assertNotNull(eq1);
			applyHoldOnEq(eq1, eventTypeId1, ruleId1, flagTypeId1, null);
			Equipment eq2 = Equipment.findEquipment(ctrIds[1]);
			assertNotNull(eq2);
			applyHoldOnEq(eq2, eventTypeId2, ruleId2, flagTypeId2, null);
			// The third hold carries a saved predicate on unitFreightKind equal to FCL, passed as
			// an optional parameter. The first two holds carry none.
			ValueHolder freightKindPredicate1 = SavedPredicate.createPredicateValueHolder(
					MetafieldIdFactory.valueOf("unitFreightKind"),
					PredicateVerbEnum.EQ,
					FreightKindEnum.FCL,
					"FCL",
					0,
					false,
					PredicateParmEnum.OPTIONAL_PARM,
					"Freight Kind",
					null);

			SavedPredicate pred1= new SavedPredicate(freightKindPredicate1);
			Equipment eq3 = Equipment.findEquipment(ctrIds[2]);
			assertNotNull(eq3);
			applyHoldOnEq(eq3, eventTypeId1, ruleId3, flagTypeId3, pred1);
		}).throwIfError();
		// Each call expects the appointment to be rejected while its container's hold is active.
		createApptWithError(testKey, "create-appointment1");
		createApptWithError(testKey, "create-appointment2");
		createApptWithError(testKey, "create-appointment3");

		// Releasing the hold
		releaseHoldOnEq(ctrIds[0], flagTypeId1, "ref");
		releaseHoldOnEq(ctrIds[1], flagTypeId2, "ref");
		releaseHoldOnEq(ctrIds[2], flagTypeId3, "ref");

		// The same messages are sent again after the holds are released and are now expected to
		// succeed.
		createAppt(testKey, "create-appointment1", 0);
		createAppt(testKey, "create-appointment2", 0);
		createAppt(testKey, "create-appointment3", 0);
	}

}
