package com.talbero.road.webservice;

import com.talbero.argo.ContextHelper;
import com.talbero.argo.business.atoms.DataSourceEnum;
import com.talbero.argo.business.atoms.EquipClassEnum;
import com.talbero.argo.business.atoms.FreightKindEnum;
import com.talbero.argo.business.atoms.UnitCategoryEnum;
import com.talbero.argo.business.model.CarrierVisit;
import com.talbero.argo.business.model.LocPosition;
import com.talbero.argo.business.reference.Chassis;
import com.talbero.argo.business.reference.Container;
import com.talbero.argo.business.reference.EqComponent;
import com.talbero.argo.business.reference.EquipDamageType;
import com.talbero.argo.business.reference.EquipType;
import com.talbero.argo.business.reference.LineOperator;
import com.talbero.argo.util.XmlUtil;
import com.talbero.framework.business.Roastery;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.persistence.hibernate.CarinaPersistenceCallback;
import com.talbero.framework.util.BizFailure;
import com.talbero.framework.util.BizViolation;
import com.talbero.framework.util.internationalization.PropertyKey;
import com.talbero.framework.util.message.MessageCollector;
import com.talbero.framework.util.message.MessageLevel;
import com.talbero.inventory.InventoryPropertyKeys;
import com.talbero.inventory.business.api.UnitFinder;
import com.talbero.inventory.business.api.UnitManager;
import com.talbero.inventory.business.atoms.EqUnitRoleEnum;
import com.talbero.inventory.business.atoms.UfvTransitStateEnum;
import com.talbero.inventory.business.imdg.Hazards;
import com.talbero.inventory.business.imdg.ImdgClass;
import com.talbero.inventory.business.units.Unit;
import com.talbero.inventory.business.units.UnitFacilityVisit;
import com.talbero.orders.business.eqorders.Booking;
import com.talbero.orders.business.eqorders.EquipmentDeliveryOrder;
import com.talbero.orders.business.eqorders.EquipmentOrderItem;
import com.talbero.road.RoadApptsField;
import com.talbero.road.RoadPropertyKeys;
import com.talbero.road.business.RoadTestUtils;
import com.talbero.road.business.appointment.model.AppointmentQuotaRule;
import com.talbero.road.business.appointment.model.AppointmentQuotaRuleSet;
import com.talbero.road.business.atoms.GateTaskTimingEnum;
import com.talbero.road.business.atoms.TranSubTypeEnum;
import com.talbero.road.business.model.Gate;
import com.talbero.road.business.model.TruckTransaction;
import com.talbero.road.business.model.TruckVisitDetails;
import com.talbero.road.business.model.TruckingCompany;
import java.io.Serializable;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import junit.framework.TestCase;
import org.apache.commons.lang.time.DateUtils;
import org.jdom.Element;

public class AGWGateSaTestSuite extends BaseGateWebservice2TestCase {

	/**
	 * Creates RE appointments against a booking whose booking and item hazards differ. A true
	 * hazard flag and an absent flag must both succeed, and a false flag must be rejected.
	 */
	public void testVerifyHazardFlagAtAppointmentCreation() {

		final Long testKey = this.getTestKey(98);
		final String trkcId = "TRKC-" + String.valueOf(testKey);
		Date daysAhead1 = DateUtils.addDays(new Date(), 1);
		String ctrId[] = getCtrIds(testKey, 3);
		final int DAYS_AHEAD_1 = 1;
		Long appointmentNbr1 = null;
		Long appointmentNbr2 = null;
		AppointmentQuotaRule gapptRule = null;
		Serializable gapptRuleGkey = null;
		TruckingCompany trkc = null;
		Date ruleEndDate = null;

		DateFormat df = new SimpleDateFormat("yyyy-MM-dd");
		String daysAhead1ddmmyyyy = df.format(daysAhead1);
		// Slot at 09:30 on the day after today.
		Date apptDateWithTime = this.getDate(DAYS_AHEAD_1, 9, 30, 0, 0).getTime();
		String apptDateWithTimeStr = XmlUtil.format(apptDateWithTime);
		String aptDay = apptDateWithTimeStr.substring(0, 10);
		// The time is taken from index 11 on, past the ten-character date and its one-character
		// separator. The date sent comes from daysAhead1 instead, which is also one day ahead.
		String apptTime = apptDateWithTimeStr.substring(11);

		try {
			startHibernateWithUser(getUserContext());
			// Units left from earlier runs under these IDs are cleared both before and after the
			// test.
			this.clearAllUnits(ctrId);

			AppointmentQuotaRuleSet ruleSet = AppointmentQuotaRuleSet.findAppointmentQuotaRuleSetById("AGW_RULE_SET");
			gapptRule = AppointmentQuotaRule.findAppointmentQuotaRuleById(ruleSet.getPrimaryKey(), "AGW_GAPPT_RULE");

			gapptRuleGkey = gapptRule.getPrimaryKey();
			ruleEndDate = (Date)gapptRule.getFieldValue(RoadApptsField.ARULE_EFFECT_END_DATE);
			// The original end date is kept in ruleEndDate so the finally block can put it back.
			// It is cleared here, leaving the rule open-ended for the appointments made one day
			// ahead.
			gapptRule.setFieldValue(RoadApptsField.ARULE_EFFECT_END_DATE, null);

			EquipType type2200 = EquipType.findOrCreateEquipType("2200");
			LineOperator msc = LineOperator.findOrCreateLineOperator("MOL");
			trkc = TruckingCompany.findOrCreateTruckingCompany(trkcId);
			trkc.setBzuName(trkcId);

			// Create a booking referencing a 2200 type and other details
			Booking bkg = createBooking(testKey, msc);
			// The booking item is for quantity 1000 of type 2200, the type the appointments refer
			// to.
			EquipmentOrderItem eqoi1 = EquipmentOrderItem.findOrCreateOrderItem(bkg, 1000L, type2200);

			//Find or Create Hazard in Booking(HazClass=22, UnIdNbr=66) and Item (HazClass=32, UnIdNbr=16)
			Hazards bkgHrd = Hazards.createHazardsEntity();
			Hazards itemHrd = Hazards.createHazardsEntity();
			bkgHrd.addHazardItem(ImdgClass.IMDG_22, "66");
			itemHrd.addHazardItem(ImdgClass.IMDG_32, "16");
			bkg.attachHazards(bkgHrd);
			eqoi1.attachHazards(itemHrd);

			//Change gate task to reject if attempting to create appointment for mismatched hazards for RE
			RoadTestUtils.includeTask(_gate, false, "Appointment", TranSubTypeEnum.RE, "RejectTranNotMatchingHazardBooking", (String[][])null, GateTaskTimingEnum.ON_SUBMIT);
			RoadTestUtils.excludeTask(_gate, false, "Appointment", TranSubTypeEnum.RE, "MergeOrderHazards");
			// Ending the session here commits the task changes before the web-service calls that
			// depend on them.
			endHibernate();

			//Attempt to make an appointment for RE corresponding to the booking and positive hazFlag in App reference
			Element eResponse = invokeBasicWSOk(getUserContext(), _scopeIds, getMessageXml(testKey, "create-appointment#HazFlagTrue").replace("%apptDate%", daysAhead1ddmmyyyy).replace("%apptTime%", apptTime));
			TestCase.assertEquals("gate-response", eResponse.getName());
			Element eAppointmentResponse = eResponse.getChild("create-appointment-response");
			appointmentNbr1 = assertAppointmentNbr(eAppointmentResponse);

			//Attempt to make an appointment for RE corresponding to the booking and negative hazFlag in App reference
			eResponse = invokeBasicWS(getUserContext(), _scopeIds, getMessageXml(testKey, "create-appointment#HazFlagFalse").replace("%apptDate%", daysAhead1ddmmyyyy).replace("%apptTime%", apptTime),
				MessageLevel.SEVERE, new PropertyKey[]{RoadPropertyKeys.GATE__HAZARD_BOOKING});

			//Attempt to make an appointment for RE corresponding to the booking and no hazFlag in App reference
			eResponse = invokeBasicWSOk(getUserContext(), _scopeIds,
				getMessageXml(testKey, "create-appointment#NoHazFlag").replace("%apptDate%", daysAhead1ddmmyyyy).replace("%apptTime%", apptTime));
			TestCase.assertEquals("gate-response", eResponse.getName());
			eAppointmentResponse = eResponse.getChild("create-appointment-response");
			appointmentNbr2 = assertAppointmentNbr(eAppointmentResponse);
		} finally {
			// Either number can still be null here if an assertion failed before it was assigned.
			clearAppointments(new Long[]{appointmentNbr1, appointmentNbr2});
			startHibernateWithUser(getUserContext());
			this.clearAllUnits(ctrId);
			// The instance loaded earlier belongs to the session ended at endHibernate, so it is
			// loaded again by its key in this new session before the end date is restored.
			gapptRule = (AppointmentQuotaRule)HibernateApi.getInstance().load(AppointmentQuotaRule.class, gapptRuleGkey);
			gapptRule.setFieldValue(RoadApptsField.ARULE_EFFECT_END_DATE, ruleEndDate);
			endHibernate();
		}
	}


	//Test1: Verifies that, of the units mounted on one chassis, only the delivered one departs and the others stay in the yard
	public void testVerifyChassisDismountOtherUnitsToYardLocation() throws Exception {

		final Long Test99 = this.getTestKey(99);
		final String testId = String.valueOf(Test99);
		String ctrIds[] = getCtrIds(Test99, 3);
		String chsIds[] = getChsIds(Test99, 1);
		String bkgNbr = String.valueOf(Test99) + "1";
		final Gate gate = null;
		final Serializable gateGkey = null;

		String slot1 = testId + "01";
		String slot2 = testId + "02";
		String slot3 = testId + "03";

		UnitFacilityVisit ufv1 = null;
		UnitFacilityVisit ufv2 = null;
		UnitFacilityVisit ufv3 = null;

		Long ufvGkey1 = null;
		Long ufvGkey2 = null;
		Long ufvGkey3 = null;

		Chassis chs = null;

		//Setup gate tasks: move PlaceUnitOnTruck from the yard stage to the outgate stage and dismount extra units at confirmation.

		startHibernateWithUser(getUserContext());
		this.clearAllUnits(ctrIds);
		this.clearExistingTransactions(Test99);
		this.clearExistingTruckVisit(Test99);
		this.createLanesAndConsoles(_gate);

		// PlaceUnitOnTruck is taken off the yard stage and added for AGW-M DM at outgate, so the
		// unit is placed on the truck only at outgate.
		RoadTestUtils.excludeTask(_gate, false, "yard", "PlaceUnitOnTruck", GateTaskTimingEnum.ON_SUBMIT);
		this.includeTask("AGW-M", TranSubTypeEnum.DM, "outgate", "PlaceUnitOnTruck");
		RoadTestUtils.excludeTask(_gate, false, "confirmation", "CreateUnitDeparting", GateTaskTimingEnum.ON_SUBMIT);
		RoadTestUtils.excludeTask(_gate, false, "confirmation", "RejectTransactionNotConfirmed", GateTaskTimingEnum.ON_SUBMIT);
		// This removes the other units from the chassis when the transaction is confirmed.
		RoadTestUtils.includeTask(_gate, true, "confirmation", "DismountExtraUnitsAttachedToChassis", (String[][])null, GateTaskTimingEnum.ON_SUBMIT);

		endHibernate();

		startHibernateAtYard1111();
		LineOperator msc = LineOperator.findOrCreateLineOperator(getLineId(Test99));
		EquipType eqtype = EquipType.findOrCreateEquipType("2200");
		EquipType chstype = EquipType.findOrCreateEquipType("CH40");
		// The CH40 type is given a length of 22000 mm before any chassis is created in this test.
		chstype.setLengthMm(22000);
		EquipmentDeliveryOrder edo = createEquipmentDeliveryOrder(Test99, msc);


		EquipmentOrderItem eoi = EquipmentOrderItem.findOrCreateOrderItem(edo, 10L, eqtype);
		endHibernate();

		startHibernateAtYard1111();

		//Create three yard empties and mount them all on the same chassis.

		ufv1 = createYardEmpty(ctrIds[0], "2200", slot1);
		TestCase.assertEquals("Last Yard Position", slot1, ufv1.getLastYardPosition().getPosSlot());
		ufvGkey1 = ufv1.getUfvGkey();

		ufv2 = createYardEmpty(ctrIds[1], "2200", slot2);
		TestCase.assertEquals("Last Yard Position", slot2, ufv2.getLastYardPosition().getPosSlot());
		ufvGkey2 = ufv2.getUfvGkey();

		ufv3 = createYardEmpty(ctrIds[2], "2200", slot3);
		TestCase.assertEquals("Last Yard Position", slot3, ufv3.getLastYardPosition().getPosSlot());
		ufvGkey3 = ufv3.getUfvGkey();

		chs = Chassis.findOrCreateChassis(chsIds[0], "C40", DataSourceEnum.TESTING);
		// All three units take the same chassis as carriage, so delivering one leaves two others
		// mounted on it.
		ufv1.getUfvUnit().attachEquipment(chs, EqUnitRoleEnum.CARRIAGE, false, false, false,true);
		ufv2.getUfvUnit().attachEquipment(chs, EqUnitRoleEnum.CARRIAGE, false, false, false,true);
		ufv3.getUfvUnit().attachEquipment(chs, EqUnitRoleEnum.CARRIAGE, false, false, false,true);
		endHibernate();

		// Only indices 0, 1, 2, 4, 8 and 10 are read from this list. The inspection, yard, outgate
		// and confirmation submissions load named messages for the same key instead.
		List<Element> msgs = getMessages(testId);
		String createTruckVisit = msgs.get(0).getText();
		createTruckVisit(createTruckVisit);

		// Every later submission passes this key so that all stages act on the same transaction.
		Long tranGkey = submitTransaction(msgs.get(1).getText());

		stageDoneOK(msgs.get(2).getText());

		submitTransaction(getMessageXml(Test99, "inspection"), tranGkey);
		stageDoneOK(msgs.get(4).getText());

		submitTransaction(getMessageXml(Test99, "submit-transaction@yard"), tranGkey);

		submitTransaction(getMessageXml(Test99, "submit-transaction@outgate"), tranGkey);
		stageDoneOK(msgs.get(8).getText());

		submitTransaction(getMessageXml(Test99, "submit-transaction@confirmation"), tranGkey, true);

		stageDoneOK(msgs.get(10).getText(), true);

		startHibernateAtYard1111();
		// Units are reloaded by key in a new session to read the state left by the gate stages.
		ufv1 = (UnitFacilityVisit)HibernateApi.getInstance().load(UnitFacilityVisit.class, ufvGkey1);
		// Only the delivered unit may depart.
		TestCase.assertTrue("Ufv1 is not in Departed state", UfvTransitStateEnum.S70_DEPARTED.equals(ufv1.getUfvTransitState()));
		ufv2 = (UnitFacilityVisit)HibernateApi.getInstance().load(UnitFacilityVisit.class, ufvGkey2);
		// The units not delivered must have been dismounted and left in the yard, not taken out
		// with the chassis.
		TestCase.assertTrue("Ufv2 is not in Yard state", UfvTransitStateEnum.S40_YARD.equals(ufv2.getUfvTransitState()));
		ufv3 = (UnitFacilityVisit)HibernateApi.getInstance().load(UnitFacilityVisit.class, ufvGkey3);
		TestCase.assertTrue("Ufv3 is not in Yard state", UfvTransitStateEnum.S40_YARD.equals(ufv3.getUfvTransitState()));

		endHibernate();

	}
	//Test2: Verifies that the DamageRepairedDate cannot be before the DamageReportedDate

	public void testContainerDamagesOfRepairedDateEarlierThanReportedDate() throws Exception {

		final Long testKey = 1002L;
		final String testId = String.valueOf(testKey);
		final String ctrId = this.getCtrId(testKey, 1);


		// Single-element arrays let each anonymous callback set values that later callbacks read,
		// since captured locals must be final.
		final Booking bkg[] = new Booking[1];
		final LineOperator apl[] = new LineOperator[1];
		final Container ctr[] = new Container[1];
		final EquipType type2200[] = new EquipType[1];

		MessageCollector mc = sessionForYard1111().invoke(new CarinaPersistenceCallback() {
			protected void doInTransaction() {
				clearExistingGateTranDetails(testKey, ctrId);
				type2200[0] = EquipType.findOrCreateEquipType("2200");
				apl[0] = LineOperator.findOrCreateLineOperator("APL");
				try {
					ctr[0] = findOrCreateTestContainer(ctrId, "2200");
				} catch (BizViolation e2) {
					failOnException(e2);
				}

				UnitFinder uf = (UnitFinder)Roastery.getBean("unitFinder");
				bkg[0] = createBooking(testKey, LineOperator.findOrCreateLineOperator("APL"));
				EquipDamageType.findOrCreateEquipDamageType(testId, testId, EquipClassEnum.CONTAINER);
				EqComponent.findOrCreateEqComponent(testId, testId, EquipClassEnum.CONTAINER);
			}
		});
		assertTrueResponseSuccess(mc);

		mc = sessionForYard1111().invoke(new CarinaPersistenceCallback() {
			protected void doInTransaction() {
				try {

					// The line operator and booking were made in the previous transaction, so they
					// are refreshed before use in this one.
					Roastery.getHibernateApi().refresh(apl[0]);
					Roastery.getHibernateApi().refresh(bkg[0]);
					EquipmentOrderItem eqoi1 = EquipmentOrderItem.findOrCreateOrderItem(bkg[0], 1000L, type2200[0]);
					ctr[0] = findOrCreateTestContainer(ctrId, "2200");
					UnitManager umgr = (UnitManager)Roastery.getBean("unitManager");
					UnitFacilityVisit ufv = umgr.createContainerizedUnit("AGWGateSaTestSuite.testProcessTruckWithContainerDamages",
						ContextHelper.getThreadFacility(),
						CarrierVisit.getGenericTruckVisit(ContextHelper.getThreadComplex()),
						CarrierVisit.getGenericVesselVisit(ContextHelper.getThreadComplex()),
						ctr[0],
						"", "",
						apl[0]
					);
					Unit unit = ufv.getUfvUnit();
					// The unit is advised as an export FCL by generic truck against the booking's
					// vessel visit, as an export delivery at the gate expects.
					unit.updateCategory(UnitCategoryEnum.EXPORT);
					unit.updateFreightKind(FreightKindEnum.FCL);
					// The unit is tied to the booking item created above, so the submitted
					// transaction can match it to the booking.
					unit.assignToOrder(eqoi1, ctr[0]);
					CarrierVisit genTv = CarrierVisit.getGenericTruckVisit(ContextHelper.getThreadComplex());
					unit.adviseToFacility(ContextHelper.getThreadFacility(),
						LocPosition.createTruckPosition(genTv, null, null),
						bkg[0].getEqoVesselVisit());

				} catch (BizViolation bve) {
					// doInTransaction cannot throw a checked BizViolation, so it is rethrown
					// wrapped as a BizFailure.
					throw BizFailure.wrap(bve);
				}
			}
		});
		assertTrueResponseSuccess(mc);

		List<Element> msgs = getMessages(testId);
		String createTruckVisit = msgs.get(0).getText();
		Element eResponse = invokeBasicWSOk(getUserContext(), _scopeIds, createTruckVisit);
		TestCase.assertEquals("gate-response", eResponse.getName());

		//Need a truck visit for following validation
		Element eCreateTruckVisitResponse = eResponse.getChild("create-truck-visit-response");
		TestCase.assertNotNull("<create-truck-visit-response>", eCreateTruckVisitResponse);
		Element eTruckVisit = this.getTruckVisitElement(eCreateTruckVisitResponse);
		final Long tvGkey = Long.valueOf(eTruckVisit.getAttributeValue("tv-key"));
		TestCase.assertNotNull("tv-key is missing", tvGkey);

		mc = sessionForYard1111().invoke(new CarinaPersistenceCallback() {
			protected void doInTransaction() {
			// This checks that the visit created by the web service is stored under the returned
			// key before the transaction that needs it is sent.
			TruckVisitDetails tvdtls = (TruckVisitDetails) Roastery.getHibernateApi().get(TruckVisitDetails.class, tvGkey);
			TestCase.assertNotNull("No truck visit found with key " + tvGkey, tvdtls);
			}
		});
		assertTrueResponseSuccess(mc);

		//Submit Transaction with Export Container and appropriate containerized truck visit
		String submitMultipleTransaction = msgs.get(1).getText();
		// The submission must fail with REPORTED_AFTER_REPAIRED at SEVERE level, because the
		// message gives a repaired date earlier than the reported date.
		eResponse = invokeBasicWS(getUserContext(), _scopeIds, submitMultipleTransaction, MessageLevel.SEVERE, new PropertyKey[]{InventoryPropertyKeys.REPORTED_AFTER_REPAIRED});

		TestCase.assertEquals("gate-response", eResponse.getName());
		Element eSubmitMultipleTransactionResponse = eResponse.getChild("submit-multiple-transactions-response");
		TestCase.assertNotNull("<submit-multiple-transactions-response>", eSubmitMultipleTransactionResponse);

		eSubmitMultipleTransactionResponse.getNamespace();
		Element eTruckVisitResponse = eSubmitMultipleTransactionResponse.getChild("truck-visit");
		// The failure leaves the truck visit in TROUBLE rather than rejecting the whole request.
		this.assertAttributeEquals(eTruckVisitResponse, "status", "TROUBLE");
	}
	//Test3: Verifies that a submitted truck transaction gets its origin and destination set

	public void testVerifyRoutingOriginIntoTran() throws Exception {

		final Long testKey = 1003L;
		final String testId = String.valueOf(testKey);
		final String ctrId = this.getCtrId(testKey, 1);
		final LineOperator apl[] = new LineOperator[1];
		final Container ctr[] = new Container[1];
		final EquipType type2200[] = new EquipType[1];

		MessageCollector mc = sessionForYard1111().invoke(new CarinaPersistenceCallback() {
			protected void doInTransaction() {
				// Transactions, the truck visit and the active unit left from earlier runs under
				// the same key are removed first. Without this, a stale visit or unit could clash
				// with the new ones.
				clearExistingTransactions(testKey);
				clearExistingTruckVisit(testKey);
				clearActiveUnit(ctrId);
				type2200[0] = EquipType.findOrCreateEquipType("2200");
				apl[0] = LineOperator.findOrCreateLineOperator("APL");
			}
		});
		assertTrueResponseSuccess(mc);

		List<Element> msgs = getMessages(testId);
		String createTruckVisit = msgs.get(0).getText();
		Element eResponse = invokeBasicWSOk(getUserContext(), _scopeIds, createTruckVisit);
		TestCase.assertEquals("gate-response", eResponse.getName());

		//Need a truck visit for following validation
		Element eCreateTruckVisitResponse = eResponse.getChild("create-truck-visit-response");
		TestCase.assertNotNull("<create-truck-visit-response>", eCreateTruckVisitResponse);
		Element eTruckVisit = this.getTruckVisitElement(eCreateTruckVisitResponse);
		final Long tvGkey = Long.valueOf(eTruckVisit.getAttributeValue("tv-key"));
		TestCase.assertNotNull("tv-key is missing", tvGkey);

		mc = sessionForYard1111().invoke(new CarinaPersistenceCallback() {
			protected void doInTransaction() {
			TruckVisitDetails tvdtls = (TruckVisitDetails) Roastery.getHibernateApi().get(TruckVisitDetails.class, tvGkey);
			TestCase.assertNotNull("No truck visit found with key " + tvGkey, tvdtls);
			}
		});
		assertTrueResponseSuccess(mc);

		//Submit a single transaction
		String submitTransaction = msgs.get(1).getText();
		eResponse = invokeBasicWSOk(getUserContext(), _scopeIds, submitTransaction);

		TestCase.assertEquals("gate-response", eResponse.getName());
		Element eSubmitTransactionResponse = eResponse.getChild("submit-transaction-response");
		TestCase.assertNotNull("<submit-transaction-response>", eSubmitTransactionResponse);

		Element eTransactions = eSubmitTransactionResponse.getChild("truck-transactions");

		List<Element> transactions = eTransactions.getChildren("truck-transaction");
		// Exactly one transaction is expected, and its key is read from that transaction's own
		// namespace.
		TestCase.assertEquals("Transaction count", 1, transactions.size());
		Element eTransaction = transactions.get(0);
		this.assertAttributeEquals(eTransaction, "status", "OK");
		final Long tranGkey = XmlUtil.getAttributeLongValue(eTransaction, "tran-key", eTransaction.getNamespace());

		mc = sessionForYard1111().invoke(new CarinaPersistenceCallback() {
			protected void doInTransaction() {
				TruckTransaction tran = (TruckTransaction) Roastery.getHibernateApi().load(TruckTransaction.class, tranGkey);
				TestCase.assertNotNull("transaction should not be null", tran);
				// Origin and destination are filled in by routing on submit, since the test sets
				// neither beforehand.
				TestCase.assertNotNull("Transaction Origin field is null", tran.getTranOrigin());
				TestCase.assertNotNull("Transaction destination field is null", tran.getTranDestination());
			}
		});
		assertTrueResponseSuccess(mc);
	}
}
