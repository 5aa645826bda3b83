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
import com.talbero.argo.business.reference.RoutingPoint;
import com.talbero.argo.util.XmlUtil;
import com.talbero.framework.business.Roastery;
import com.talbero.framework.business.atoms.LifeCycleStateEnum;
import com.talbero.framework.persistence.hibernate.CarinaPersistenceCallback;
import com.talbero.framework.util.BizViolation;
import com.talbero.inventory.business.api.UnitManager;
import com.talbero.inventory.business.atoms.EqUnitRoleEnum;
import com.talbero.inventory.business.units.Unit;
import com.talbero.inventory.business.units.UnitFacilityVisit;
import com.talbero.orders.business.eqorders.Booking;
import com.talbero.orders.business.eqorders.EquipmentOrderItem;
import com.talbero.road.business.RoadTestUtils;
import com.talbero.road.business.api.RoadManager;
import com.talbero.road.business.atoms.GateTaskTimingEnum;
import com.talbero.road.business.atoms.TranStatusEnum;
import com.talbero.road.business.atoms.TranSubTypeEnum;
import com.talbero.road.business.atoms.TruckVisitStatusEnum;
import com.talbero.road.business.model.Gate;
import com.talbero.road.business.model.Truck;
import com.talbero.road.business.model.TruckTransaction;
import java.util.List;
import java.util.Objects;
import junit.framework.TestCase;
import org.jdom.Element;
import org.jdom.Namespace;

/**
 * Gate web service tests that drive a truck through its stages with XML templates picked by test
 * key. Each test first clears truck visits, transactions and active units for its key, in a
 * transaction of its own, so a rerun starts from the same state.
 */
public class AGWandGCSGateSaTestSuite extends BaseGateWebservice2TestCase {

	/**
	 * Gate whose task list the first test edits with includeTask and excludeTask.
	 */
	private Gate		_agwGate;

	/**
	 * Creates a truck with AEI tag TRG5 and a truck visit that sends tag TRG6.
	 * Checks that the truck's tag is updated to TRG6 after the first stage
	 * and removed once the truck visit is complete.
	 * Cancel the transactions.
	 */
	public void testVerifyTruckTagAfterFinishCycleOfTruck() {

		// The key picks the message templates and the ids used for cleanup. It must agree with the
		// "AGW-843" and "AGWU843.n" values put into the templates below.
		Long testKey = 843L;
		final String testId = String.valueOf(testKey);
		final String[] ctrIds = getCtrIds(testKey, 2);
		// A one-element array lets the lambda hand the truck gkey back out, since a captured local
		// must be effectively final.
		final Long[] truckGkey = new Long[1];
		sessionForYard1111().throwIfError().invoke(new CarinaPersistenceCallback() {
			@Override
			protected void doInTransaction() {
				clearExistingTruckVisit(testKey);
				clearExistingTransactions(testKey);
				clearActiveUnits(ctrIds);
			}
		});

		sessionForYard1111().throwIfError().invoke(new CarinaPersistenceCallback() {
			@Override
			protected void doInTransaction() {
				Container ctr1 = null;
				Container ctr2 = null;
				try {
					ctr1 = Container.findOrCreateContainer(ctrIds[0], "4200", DataSourceEnum.TESTING);
					ctr1.setLifeCycleState(LifeCycleStateEnum.ACTIVE);
					TestCase.assertNotNull("contaainer not exist", ctr1);

					ctr2 = Container.findOrCreateContainer(ctrIds[1], "4200", DataSourceEnum.TESTING);
					ctr2.setLifeCycleState(LifeCycleStateEnum.ACTIVE);
					TestCase.assertNotNull("contaainer not exist", ctr2);
				}
				catch (BizViolation violation) {

				}
				EquipType type4200 = EquipType.findOrCreateEquipType("4200");

				Booking bkg = createBooking(testKey, LineOperator.findOrCreateLineOperator("MSK"));
				EquipmentOrderItem.findOrCreateOrderItem(bkg, 100L, type4200);

				// UpdateTruck runs at pregate for RE transactions and RemoveTruckTag runs when
				// confirmation is submitted. The excluded reject tasks take no part in the stages
				// driven below.
				RoadTestUtils.includeTask(_agwGate, false, "pregate", TranSubTypeEnum.RE, "UpdateTruck", (String[][]) null);
				RoadTestUtils.includeTask(_agwGate, false, "confirmation",
						"RemoveTruckTag", (String[][]) null, GateTaskTimingEnum.ON_SUBMIT);
				RoadTestUtils.excludeTask(_agwGate, false, "inspection", "RejectBadTruckPosition", GateTaskTimingEnum.ON_SUBMIT);
				RoadTestUtils.excludeTask(_agwGate, false, "confirmation", TranSubTypeEnum.RE, "RejectTransactionNotConfirmed");
				RoadTestUtils.excludeTask(_agwGate, false, "yard", "RejectBadTruckPosition (validation)", GateTaskTimingEnum.VALIDATION);
			}
		});
		sessionForYard1111().invokeRunnable(()->{
			createDriver("DRN5", "DRL5", "DRC5", "TC1");
			Truck truck = createTruck("TRL5", "TRI5", "TC1");
			truckGkey[0] = truck.getTruckGkey();
			// The truck starts with tag TRG5 while create-truck-visit sends TRG6. The tag can only
			// be seen to change because the two differ.
			truck.setTruckAeiTagId("TRG5");
		}).throwIfError();

		// These values must match the driver and truck created above, or the visit will not
		// resolve to them.
		String createTruckVisit = getMessageXml(testKey, "create-truck-visit");
		createTruckVisit = createTruckVisit
				.replace("%truckId%", "TRI5")
				.replace("%truckLicNo%", "TRL5")
				.replace("%truckTagId%", "TRG6")
				.replace("%drCardId%", "DRC5");

		Element eResponse = invokeBasicWSOk(
				super.getUserContext(), super._scopeIds, createTruckVisit);

		assertEquals("gate-response", eResponse.getName());
		Element eCreateTruckVisitResponse = eResponse.getChild("create-truck-visit-response");
		assertNotNull("<create-truck-visit-response>", eCreateTruckVisitResponse);
		Element eTruckVisit = getTruckVisitElement(eCreateTruckVisitResponse);
		Long tvGkey = Long.valueOf(eTruckVisit.getAttributeValue("tv-key"));
		assertNotNull("agw: tv-key is missing", tvGkey);

		// Right after the visit is created the tag is still TRG5, so creating the visit alone does
		// not update the truck.
		sessionForYard1111().invokeRunnable(()->{
			Truck truck = (Truck)Truck.hydrate(truckGkey[0]);
			assertNotNull(truck);
			assertEquals("TRG5", truck.getTruckAeiTagId());
		}).throwIfError();
		String submitTransaction = getMessageXml(testKey, "submit-transactions1");
		submitTransaction = submitTransaction.replace("%truckVisit_key%", tvGkey.toString());
		submitTransaction = submitTransaction
				.replace("%EQBKG_NBR%", "AGW-843")
				.replace("%eqId1Notes%","QACTR#AGWU843.1" )
				.replace("%eqId1%", "AGWU843.1")
				.replace("%eqId2Notes%","QACTR#AGWU843.2" )
				.replace("%eqId2%", "AGWU843.2");

		eResponse = invokeBasicWSOk(
				super.getUserContext(), super._scopeIds, submitTransaction);

		assertEquals("gate-response", eResponse.getName());
		Element eSubmitTransactionResponse = eResponse.getChild("submit-multiple-transactions-response");
		assertNotNull("<submit-transaction-response>", eSubmitTransactionResponse);
		Element eTransactions = eSubmitTransactionResponse.getChild("truck-transactions");
		List<Element> transactions = eTransactions.getChildren("truck-transaction");
		// One transaction per container, AGWU843.1 and AGWU843.2.
		assertEquals("Transaction count", 2, transactions.size());

		// Later templates refer to these keys as %tranGkey1% and %tranGkey2%. The order in the
		// response decides which key is which.
		final Element eTransaction1 = transactions.get(0);
		Namespace ns1 = eTransaction1.getNamespace();
		Long tranGkey1 = XmlUtil.getAttributeLongValue(eTransaction1, "tran-key", ns1);
		final Element eTransaction2 = transactions.get(1);
		Namespace ns2 = eTransaction2.getNamespace();
		Long tranGkey2 = XmlUtil.getAttributeLongValue(eTransaction2, "tran-key", ns2);

		String stageDone = getMessageXml(testKey, "stage-done1");

		eResponse = stageDone(stageDone, TruckVisitStatusEnum.OK);

		// After the first stage-done the truck carries the tag sent with the visit.
		sessionForYard1111().invokeRunnable(()->{
			Truck truck = (Truck)Truck.hydrate(truckGkey[0]);
			assertNotNull(truck);
			assertEquals("TRG6", truck.getTruckAeiTagId());
		}).throwIfError();
		submitTransaction = getMessageXml(testKey, "submit-transactions2");
		submitTransaction = submitTransaction
				.replace("%tranGkey1%", tranGkey1.toString())
				.replace("%tranGkey2%", tranGkey2.toString())
				.replace("%eqId1Notes%","QACTR#AGWU843.1" )
				.replace("%eqId1%", "AGWU843.1")
				.replace("%eqId2Notes%","QACTR#AGWU843.2" )
				.replace("%eqId2%", "AGWU843.2");
		eResponse = invokeBasicWSOk(
				super.getUserContext(), super._scopeIds, submitTransaction);

		stageDone = getMessageXml(testKey, "stage-done2");


		eResponse = stageDone(stageDone, TruckVisitStatusEnum.OK);

		submitTransaction = getMessageXml(testKey, "submit-transactions3");
		submitTransaction = submitTransaction
				.replace("%tranGkey1%", tranGkey1.toString())
				.replace("%tranGkey2%", tranGkey2.toString())
				.replace("%eqId1Notes%","QACTR#AGWU843.1" )
				.replace("%eqId1%", "AGWU843.1")
				.replace("%eqId2Notes%","QACTR#AGWU843.2" )
				.replace("%eqId2%", "AGWU843.2");
		eResponse = invokeBasicWSOk(
				super.getUserContext(), super._scopeIds, submitTransaction);


		// This submit follows submit-transactions3 with no stage-done between them.
		submitTransaction = getMessageXml(testKey, "submit-transactions4");
		submitTransaction = submitTransaction
				.replace("%tranGkey1%", tranGkey1.toString())
				.replace("%tranGkey2%", tranGkey2.toString())
				.replace("%eqId1Notes%","QACTR#AGWU843.1" )
				.replace("%eqId1%", "AGWU843.1")
				.replace("%eqId2Notes%","QACTR#AGWU843.2" )
				.replace("%eqId2%", "AGWU843.2");
		eResponse = invokeBasicWSOk(
				super.getUserContext(), super._scopeIds, submitTransaction);

		stageDone = getMessageXml(testKey, "stage-done4");

		eResponse = stageDone(stageDone, TruckVisitStatusEnum.OK);

		submitTransaction = getMessageXml(testKey, "submit-transactions5");
		submitTransaction = submitTransaction
				.replace("%tranGkey1%", tranGkey1.toString())
				.replace("%tranGkey2%", tranGkey2.toString())
				.replace("%eqId1Notes%","QACTR#AGWU843.1" )
				.replace("%eqId1%", "AGWU843.1")
				.replace("%eqId2Notes%","QACTR#AGWU843.2" )
				.replace("%eqId2%", "AGWU843.2");
		eResponse = invokeBasicWSOk(
				super.getUserContext(), super._scopeIds, submitTransaction);

		stageDone = getMessageXml(testKey, "stage-done5");
		// The last stage must leave the visit COMPLETE. Only then is the tag expected to be
		// cleared.
		eResponse = stageDone(stageDone, TruckVisitStatusEnum.COMPLETE);

		// The tag is null once the visit has completed. Both transactions are then cancelled in
		// the same session.
		sessionForYard1111().invokeRunnable(()->{
			Truck truck = (Truck)Truck.hydrate(truckGkey[0]);
			assertNotNull(truck);
			assertNull(truck.getTruckAeiTagId());
			TruckTransaction transaction1 = (TruckTransaction)TruckTransaction.hydrate(tranGkey1);
			((RoadManager)Roastery.getBean("roadManager")).cancelTruckTransaction(transaction1, null, false);
			TruckTransaction transaction2 = (TruckTransaction)TruckTransaction.hydrate(tranGkey2);
			((RoadManager)Roastery.getBean("roadManager")).cancelTruckTransaction(transaction2, null, false);
		}).throwIfError();

	}
	/**
	 * Creates an empty storage unit with three attached payloads, all declared
	 * inbound on GEN_TRUCK, plus a truck driver and truck.
	 * Submits one truck transaction and checks that every unit's actual inbound
	 * visit is the test truck visit while the declared inbound visit stays GEN_TRUCK.
	 */
	public void testVerifyIbVisitAndGrossWtForPayloadsWhileGateIn(){

		// The key also ties to "VV-844", "AGW-844" and "LINE-844" below, and to the templates read
		// for 844.
		Long testKey = 844L;
		final String testId = String.valueOf(testKey);
		// Index 0 becomes the carrier unit and indexes 1 to 3 are attached to it as payloads.
		final String[] ctrIds = getCtrIds(testKey, 4);

		// One-element arrays carry gkeys out of the setup lambda and into the check lambda.
		final Long[] unit1Gkey = { null};
		final Long[] ufv1Gkey = { null};
		final Long[] unit2Gkey = { null};
		final Long[] ufv2Gkey = { null};
		final Long[] unit3Gkey = { null};
		final Long[] ufv3Gkey = { null};
		final Long[] unit4Gkey = { null};
		final Long[] ufv4Gkey = { null};
		// The type is set inside the try and used after it for the order item, so it is kept in an
		// array.
		final EquipType[] type2200 = new EquipType[1];

		sessionForYard1111().invokeRunnable(()->{
			clearExistingTruckVisit(testKey);
			clearExistingTransactions(testKey);
			clearActiveUnits(ctrIds);

		}).throwIfError();
		sessionForYard1111().invokeRunnable(()->{
			Container ctr1 = null;
			Container ctr2 = null;
			Container ctr3 = null;
			Container ctr4 = null;
			try {

				type2200[0] = EquipType.findOrCreateEquipType("2200");
				ctr1 = Container.findOrCreateContainer(ctrIds[0], "2200", DataSourceEnum.TESTING);
				ctr1.setLifeCycleState(LifeCycleStateEnum.ACTIVE);
				assertNotNull("container not exist", ctr1);

				ctr2 = Container.findOrCreateContainer(ctrIds[1], "2200", DataSourceEnum.TESTING);
				ctr2.setLifeCycleState(LifeCycleStateEnum.ACTIVE);
				assertNotNull("container not exist", ctr2);

				ctr3 = Container.findOrCreateContainer(ctrIds[2], "2200", DataSourceEnum.TESTING);
				ctr3.setLifeCycleState(LifeCycleStateEnum.ACTIVE);
				assertNotNull("container not exist", ctr3);

				ctr4 = Container.findOrCreateContainer(ctrIds[3], "2200", DataSourceEnum.TESTING);
				ctr4.setLifeCycleState(LifeCycleStateEnum.ACTIVE);
				assertNotNull("container not exist", ctr4);

				// The unit is preadvised with the generic truck as declared inbound and the
				// generic vessel as outbound. It starts as EXPORT and FCL and is changed to
				// STORAGE and MTY below.
				CarrierVisit someTruck = CarrierVisit.getGenericTruckVisit(ContextHelper.getThreadComplex());
				CarrierVisit someVessel = CarrierVisit.getGenericVesselVisit(ContextHelper.getThreadComplex());
				UnitManager um = (UnitManager) Roastery.getBean("unitManager");


				UnitFacilityVisit ufv1 = um.findOrCreatePreadvisedUnit(ContextHelper.getThreadFacility(), ctr1.getEqIdFull(),
						ctr1.getEqEquipType(), UnitCategoryEnum.EXPORT, FreightKindEnum.FCL, null, someTruck, someVessel, DataSourceEnum.TESTING, null);
				assertNotNull(ufv1);
				ufv1Gkey[0] = ufv1.getUfvGkey();
				assertNotNull(ufv1.getUfvUnit());
				unit1Gkey[0] = ufv1.getUfvUnit().getUnitGkey();



				Equipment slave1 = Container.findContainer(ctrIds[1]);
				// attachEquipment returns the payload's own unit. Its active facility visit gkey
				// is kept so the visit can be checked after gate-in.
				Unit slaveUnit1 = ufv1.getUfvUnit().attachEquipment(slave1, EqUnitRoleEnum.PAYLOAD, Boolean.FALSE);
				unit2Gkey[0] = slaveUnit1.getUnitGkey();
				ufv2Gkey[0] = slaveUnit1.getUnitActiveUfvNowActive().getUfvGkey();

				Equipment slave2 = Container.findContainer(ctrIds[2]);
				Unit slaveUnit2 = ufv1.getUfvUnit().attachEquipment(slave2, EqUnitRoleEnum.PAYLOAD, Boolean.FALSE);
				unit3Gkey[0] = slaveUnit2.getUnitGkey();
				ufv3Gkey[0] = slaveUnit2.getUnitActiveUfvNowActive().getUfvGkey();

				Equipment slave3 = Container.findContainer(ctrIds[3]);
				Unit slaveUnit3 = ufv1.getUfvUnit().attachEquipment(slave3, EqUnitRoleEnum.PAYLOAD, Boolean.FALSE);
				unit4Gkey[0] = slaveUnit3.getUnitGkey();
				ufv4Gkey[0] = slaveUnit3.getUnitActiveUfvNowActive().getUfvGkey();

				// Each unit is updated on its own, so all four end up STORAGE and MTY.
				ufv1.getUfvUnit().updateCategory(UnitCategoryEnum.STORAGE);
				slaveUnit1.updateCategory(UnitCategoryEnum.STORAGE);
				slaveUnit2.updateCategory(UnitCategoryEnum.STORAGE);
				slaveUnit3.updateCategory(UnitCategoryEnum.STORAGE);

				ufv1.getUfvUnit().updateFreightKind(FreightKindEnum.MTY);
				slaveUnit1.updateFreightKind(FreightKindEnum.MTY);
				slaveUnit2.updateFreightKind(FreightKindEnum.MTY);
				slaveUnit3.updateFreightKind(FreightKindEnum.MTY);

				// This is the baseline before gate-in: every unit declares GEN_TRUCK inbound. The
				// final checks compare against it.
				assertNotNull(ufv1.getUfvUnit().getUnitDeclaredIbCv());
				assertNotNull(slaveUnit1.getUnitDeclaredIbCv());
				assertNotNull(slaveUnit2.getUnitDeclaredIbCv());
				assertNotNull(slaveUnit3.getUnitDeclaredIbCv());
				assertEquals( "GEN_TRUCK", ufv1.getUfvUnit().getUnitDeclaredIbCv().getCvId());
				assertEquals( "GEN_TRUCK", slaveUnit1.getUnitDeclaredIbCv().getCvId());
				assertEquals( "GEN_TRUCK", slaveUnit2.getUnitDeclaredIbCv().getCvId());
				assertEquals( "GEN_TRUCK", slaveUnit3.getUnitDeclaredIbCv().getCvId());


				// Driver and truck use the test key for every id, which the create-truck-visit
				// template must reference.
				createDriver(testId, testId, testId, testId);
				createTruck(testId, testId, testId);

			}
			catch (BizViolation inBizViolation) {

			}
			CarrierVisit vv = CarrierVisit.findOrCreateVesselVisit(Objects.requireNonNull(ContextHelper.getThreadFacility()), "VV-844");
			RoutingPoint rp = RoutingPoint.findOrCreateRoutingPoint("OAK", "USOAK");

			Booking bkg = null;
			try {
				bkg = Booking.findOrCreateBooking("AGW-844", LineOperator.findOrCreateLineOperator("LINE-844"), vv, FreightKindEnum.FCL, rp, null, null, UnitCategoryEnum.EXPORT);
			}
			catch (BizViolation inBizViolation) {
				inBizViolation.printStackTrace();
			}
			EquipmentOrderItem.findOrCreateOrderItem(bkg, 1000L, type2200[0]);

		}).throwIfError();

		// This template is sent unchanged, with no placeholders replaced.
		String createTruckVisit = getMessageXml(testKey, "create-truck-visit");

		Element eResponse = invokeBasicWSOk(
				super.getUserContext(), super._scopeIds, createTruckVisit);

		assertEquals("gate-response", eResponse.getName());
		Element eCreateTruckVisitResponse = eResponse.getChild("create-truck-visit-response");
		assertNotNull("<create-truck-visit-response>", eCreateTruckVisitResponse);
		Element eTruckVisit = getTruckVisitElement(eCreateTruckVisitResponse);
		Long tvGkey = Long.valueOf(eTruckVisit.getAttributeValue("tv-key"));
		assertNotNull("agw: tv-key is missing", tvGkey);

		String submitTransaction = getMessageXml(testKey, "submit-transactions1");
		// Only the truck visit key is substituted.
		submitTransaction = submitTransaction.replace("%truckVisit_key%", tvGkey.toString());

		eResponse = invokeBasicWSOk(
				super.getUserContext(), super._scopeIds, submitTransaction);

		assertEquals("gate-response", eResponse.getName());
		Element eSubmitTransactionResponse = eResponse.getChild("submit-multiple-transactions-response");
		assertNotNull("<submit-transaction-response>", eSubmitTransactionResponse);
		Element eTransactions = eSubmitTransactionResponse.getChild("truck-transactions");
		List<Element> transactions = eTransactions.getChildren("truck-transaction");
		// A single transaction covers the carrier unit and its payloads.
		assertEquals("Transaction count", 1, transactions.size());

		final Element eTransaction1 = transactions.get(0);
		Namespace ns1 = eTransaction1.getNamespace();
		final Long tranGkey1 = XmlUtil.getAttributeLongValue(eTransaction1, "tran-key", ns1);



		sessionForYard1111().invokeRunnable(()->{
			TruckTransaction transaction1 = (TruckTransaction) TruckTransaction.hydrate(tranGkey1);
			assertNotNull(transaction1);
			assertTrue(TranStatusEnum.OK.equals(transaction1.getTranStatus()));
			UnitFacilityVisit ufv1 = (UnitFacilityVisit) UnitFacilityVisit.hydrate(ufv1Gkey[0]);
			assertNotNull(ufv1);
			UnitFacilityVisit ufv2 = (UnitFacilityVisit) UnitFacilityVisit.hydrate(ufv2Gkey[0]);
			assertNotNull(ufv2);
			UnitFacilityVisit ufv3 = (UnitFacilityVisit) UnitFacilityVisit.hydrate(ufv3Gkey[0]);
			assertNotNull(ufv3);
			UnitFacilityVisit ufv4 = (UnitFacilityVisit) UnitFacilityVisit.hydrate(ufv4Gkey[0]);
			assertNotNull(ufv4);
			// The actual inbound visit id must equal the test key for all four visits, payloads
			// included. Meanwhile the declared inbound visit must stay GEN_TRUCK, so gate-in sets
			// only the actual visit.
			assertEquals(testId, ufv1.getUfvActualIbCv().getCvId());
			assertEquals(testId, ufv2.getUfvActualIbCv().getCvId());
			assertEquals(testId, ufv3.getUfvActualIbCv().getCvId());
			assertEquals(testId, ufv4.getUfvActualIbCv().getCvId());
			assertNotNull(ufv1.getUfvUnit().getUnitDeclaredIbCv());
			assertNotNull(ufv2.getUfvUnit().getUnitDeclaredIbCv());
			assertNotNull(ufv3.getUfvUnit().getUnitDeclaredIbCv());
			assertNotNull(ufv4.getUfvUnit().getUnitDeclaredIbCv());
			assertEquals( "GEN_TRUCK", ufv1.getUfvUnit().getUnitDeclaredIbCv().getCvId());
			assertEquals( "GEN_TRUCK", ufv2.getUfvUnit().getUnitDeclaredIbCv().getCvId());
			assertEquals( "GEN_TRUCK", ufv3.getUfvUnit().getUnitDeclaredIbCv().getCvId());
			assertEquals( "GEN_TRUCK", ufv4.getUfvUnit().getUnitDeclaredIbCv().getCvId());
		}).throwIfError();

	}

}
