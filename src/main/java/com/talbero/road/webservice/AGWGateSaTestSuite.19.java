package com.talbero.road.webservice;
import com.talbero.argo.ArgoRefField;
import com.talbero.argo.ContextHelper;
import com.talbero.argo.business.atoms.EquipMaterialEnum;
import com.talbero.argo.business.atoms.FreightKindEnum;
import com.talbero.argo.business.atoms.UnitCategoryEnum;
import com.talbero.argo.business.model.CarrierVisit;
import com.talbero.argo.business.reference.EquipGrade;
import com.talbero.argo.business.reference.EquipType;
import com.talbero.argo.business.reference.Equipment;
import com.talbero.argo.business.reference.LineOperator;
import com.talbero.argo.util.XmlUtil;
import com.talbero.cargo.business.model.BillOfLading;
import com.talbero.framework.business.Roastery;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.util.ValueObject;
import com.talbero.framework.util.internationalization.PropertyKey;
import com.talbero.framework.util.message.MessageLevel;
import com.talbero.inventory.InventoryField;
import com.talbero.inventory.business.api.UnitFinder;
import com.talbero.inventory.business.units.EquipmentState;
import com.talbero.inventory.business.units.Unit;
import com.talbero.inventory.business.units.UnitEquipment;
import com.talbero.inventory.business.units.UnitFacilityVisit;
import com.talbero.orders.business.eqorders.Booking;
import com.talbero.orders.business.eqorders.EquipmentOrderItem;
import com.talbero.road.RoadApptsField;
import com.talbero.road.RoadApptsPropertyKeys;
import com.talbero.road.RoadPropertyKeys;
import com.talbero.road.business.appointment.model.AppointmentPriorityGroup;
import com.talbero.road.business.appointment.model.AppointmentQuotaRule;
import com.talbero.road.business.appointment.model.AppointmentQuotaRuleSet;
import com.talbero.road.business.appointment.model.TruckCoGatePriorityGroup;
import com.talbero.road.business.atoms.TranSubTypeEnum;
import com.talbero.road.business.atoms.TruckVisitStatusEnum;
import com.talbero.road.business.model.Gate;
import com.talbero.road.business.model.TruckTransaction;
import com.talbero.road.business.model.TruckVisitDetails;
import com.talbero.road.business.model.TruckingCompany;
import com.talbero.road.business.reference.Console;
import java.io.Serializable;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Set;
import org.apache.commons.lang.time.DateUtils;
import org.jdom.Element;

/**
 * Gate web-service tests covering three cases: a scan mismatch on a truck in trouble, appointment
 * priority groups for a trucking company, and OOG values set through the appointment API.
 */
public class AGWGateSaTestSuite extends BaseGateWebservice2TestCase {

    // -----------------------------------------------------------------------

    private String _console1 = "CON01";

    // -----------------------------------------------------------------------

	public void testTroubleRecordScanOneMisMatchInTwoDeliveryTran() throws Exception {
		Long testKey = getTestKey(95);
		String testId = String.valueOf(testKey);
		String[] ctrIds = getCtrIds(testKey, 3);
		String testId1 = String.valueOf(testKey) + "1";

		String gateConfigFile = "GctGateConfiguration.xml";

		String gctGateId = "GCT GATE";
		Gate gctGate = null;
		// Units, transactions and truck visits left under this test key by an earlier run are
		// removed first.
		startHibernateWithUser(getUserContext());
		clearAllUnits(ctrIds);
		clearExistingTransactions(testKey);
		clearExistingTruckVisit(testKey);

		createGCTGate();

		createLanesAndConsoles(_gate);

		// Storage-owed and unit service rule checks are turned off for DI at these stages, so they
		// cannot reject the transactions before the scan step.
		excludeTask("GCT GATE", TranSubTypeEnum.DI, "INGATE2", "RejectContainerStorageOwed");
		excludeTask("GCT GATE", TranSubTypeEnum.DI, "OUTGATE2", "RejectUnitServiceRules");
		excludeTask("GCT GATE", TranSubTypeEnum.DI, "OUTGATE2", "RejectContainerStorageOwed");
		endHibernate();

		UnitFinder uf = (UnitFinder) Roastery.getBean("unitFinder");
		startHibernateWithUser(getUserContext());
		createDriver(testId, testId, testId, testId);
		createTruck(testId, testId, testId);

		EquipType.findOrCreateEquipType("2200");
		LineOperator line = LineOperator.findOrCreateLineOperator(testId);
		CarrierVisit cv = getVesselVisitDetails(line, testId);
		BillOfLading bl = getImportBL(testId, line, cv);
		BillOfLading bl1 = getImportBL(testId1, line, cv);
		createBookingForEquipmentType(testKey, "2200");
		// All three yard units share one equipment type. Units 1 and 2 get the first BL and unit 3
		// gets the second, while grades differ between unit 2 and the other two.
		createYardUnit("testRecordScanOneMisMatchInTwoDITran", testKey, ctrIds[0], "2200", UnitCategoryEnum.IMPORT, FreightKindEnum.FCL);
		createYardUnit("testRecordScanOneMisMatchInTwoDITran", testKey, ctrIds[1], "2200", UnitCategoryEnum.IMPORT, FreightKindEnum.FCL);
		createYardUnit("testRecordScanOneMisMatchInTwoDITran", testKey, ctrIds[2], "2200", UnitCategoryEnum.IMPORT, FreightKindEnum.FCL);

		EquipGrade grade = EquipGrade.findOrCreateEquipGrade(testId);
		EquipGrade grade1 = EquipGrade.findOrCreateEquipGrade(testId + "1");


		Unit unit1 = uf.findActiveUnit(ContextHelper.getThreadComplex(), Equipment.findEquipment(ctrIds[0]));
		assertNotNull(unit1);
		unit1.setFieldValue(InventoryField.UNIT_DECLARED_IB_CV, cv);
		HibernateApi.getInstance().saveOrUpdate(unit1);
		UnitEquipment ue1 = unit1.getUnitPrimaryUe();
		UnitFacilityVisit ufv1 = unit1.getUnitActiveUfvNowActive();
		assertNotNull(ufv1);
		ufv1.updateGoodsBl(bl.getBlNbr());
		assert ue1 != null;
		Equipment eq = ue1.getUeEquipment();
		eq.setFieldValue(ArgoRefField.EQ_MATERIAL, EquipMaterialEnum.ALUMINUM);
		EquipmentState eqState = ue1.getUeEquipmentState();
		eqState.updateGradeID(grade);
		HibernateApi.getInstance().saveOrUpdate(eqState);
		HibernateApi.getInstance().saveOrUpdate(eq);


		Unit unit2 = uf.findActiveUnit(ContextHelper.getThreadComplex(), Equipment.findEquipment(ctrIds[1]));
		assertNotNull(unit2);
		unit2.setFieldValue(InventoryField.UNIT_DECLARED_IB_CV, cv);
		HibernateApi.getInstance().saveOrUpdate(unit2);
		UnitFacilityVisit ufv2 = unit2.getUnitActiveUfvNowActive();
		assertNotNull(ufv2);
		ufv2.updateGoodsBl(bl.getBlNbr());
		UnitEquipment ue2 = unit2.getUnitPrimaryUe();
		assert ue2 != null;
		eq = ue2.getUeEquipment();
		eq.setFieldValue(ArgoRefField.EQ_MATERIAL, EquipMaterialEnum.ALUMINUM);
		eqState = ue2.getUeEquipmentState();
		eqState.updateGradeID(grade1);
		HibernateApi.getInstance().saveOrUpdate(eqState);



		Unit unit3 = uf.findActiveUnit(ContextHelper.getThreadComplex(), Equipment.findEquipment(ctrIds[2]));
		assertNotNull(unit3);
		unit3.setFieldValue(InventoryField.UNIT_DECLARED_IB_CV, cv);
		HibernateApi.getInstance().saveOrUpdate(unit3);
		UnitFacilityVisit ufv3 = unit3.getUnitActiveUfvNowActive();
		assertNotNull(ufv3);
		ufv3.updateGoodsBl(bl1.getBlNbr());
		UnitEquipment ue3 = unit3.getUnitPrimaryUe();
		assert ue3 != null;
		eq = ue3.getUeEquipment();
		eq.setFieldValue(ArgoRefField.EQ_MATERIAL, EquipMaterialEnum.ALUMINUM);
		eqState = ue3.getUeEquipmentState();
		eqState.updateGradeID(grade);
		HibernateApi.getInstance().saveOrUpdate(eqState);
		HibernateApi.getInstance().saveOrUpdate(eq);

		endHibernate();

		// Messages for this key are used by position: 0 creates the visit, 1 and 2 submit the two
		// transactions, 3 and 6 finish stages, 4 and 5 resubmit at the next stage, 7 processes the
		// truck, 8 records the scan and 9 finishes the stage in trouble. Reordering the XML breaks
		// every index below.
		List<Element> msgs = getMessages(testId);
		String createTruckVisit = msgs.get(0).getText();
		Long tvGkey = createTruckVisit(createTruckVisit);
		Long tranGkey = submitTransaction(msgs.get(1).getText());
		Long tran1Gkey = submitTransaction(msgs.get(2).getText());
		startHibernateWithUser(getUserContext());
		TruckTransaction trkTran = (TruckTransaction) HibernateApi.getInstance().load(TruckTransaction.class, tranGkey);
		// Both transactions get the same release and BL number after submission. The session is
		// ended before the next stage so that the gate calls which follow read the changed values.
		trkTran.setTranImportReleaseNbr("LGKIRO695");
		trkTran.setTranBlNbr("LGKIRO695");
		HibernateApi.getInstance().saveOrUpdate(trkTran);
		TruckTransaction trkTran1 = (TruckTransaction) HibernateApi.getInstance().load(TruckTransaction.class, tran1Gkey);
		trkTran1.setTranImportReleaseNbr("LGKIRO695");
		trkTran1.setTranBlNbr("LGKIRO695");
		HibernateApi.getInstance().saveOrUpdate(trkTran1);
		endHibernate();

		stageDoneOK(msgs.get(3).getText());
		submitTransaction(msgs.get(4).getText(), tranGkey);
		submitTransaction(msgs.get(5).getText(), tran1Gkey);
		stageDoneOK(msgs.get(6).getText());
		// The truck is expected to end in TROUBLE here. The scan recorded next is then matched
		// against this visit's two transactions.
		processTruck(msgs.get(7).getText(), TruckVisitStatusEnum.TROUBLE);
		String recordScanXml = msgs.get(8).getText();
		recordScan(recordScanXml);


		// create the transaction from the scan on the console's selected lane, expecting a different-equipment notice
		startHibernateWithUser(getUserContext());
		Console cons = Console.findConsole(_console1);
		assertNotNull(cons);
		TruckingCompany comp = TruckingCompany.findTruckingCompany(testId);
		assertNotNull(comp);
		ValueObject tvdtlsVao = createTransactionFromLaneScan("OUTGATE2", cons.getHwLaneSelected().getLaneGkey(), null, RoadPropertyKeys.DIFFERENT_EQUIPMENT_SCANNED);
		assertNotNull(tvdtlsVao);

		endHibernate();

		startHibernateWithUser(getUserContext());
		// A fresh session reads the visit and transactions as the lane-scan call left them.
		TruckVisitDetails tvdtls = (TruckVisitDetails) HibernateApi.getInstance().load(TruckVisitDetails.class, tvGkey);
		assertNotNull(tvdtls);
		Set<TruckTransaction> tranSet = tvdtls.getTvdtlsTruckTrans();
		TruckTransaction tran = (TruckTransaction) HibernateApi.getInstance().load(TruckTransaction.class, tranGkey);
		TruckTransaction tran1 = (TruckTransaction) HibernateApi.getInstance().load(TruckTransaction.class, tran1Gkey);
		// Only the transaction whose container differs from the scan takes the scanned number. The
		// other keeps the number that was entered.
		assertEquals("Two transactions should be in the tvdtls", 2, tranSet.size());
		assertEquals("Container number in the mismatched transaction should be the scanned one", "AGWU695.1", tran.getTranCtrNbr());
		assertEquals("Container number in the other transaction should be the same as entered one", "AGWU695.3", tran1.getTranCtrNbr());
		endHibernate();

		// Finishing the stage in trouble must leave both container numbers as they were. The same
		// checks are repeated after it.
		stageDoneTrouble(msgs.get(9).getText());
		startHibernateWithUser(getUserContext());
		tran = (TruckTransaction) HibernateApi.getInstance().load(TruckTransaction.class, tranGkey);
		tran1 = (TruckTransaction) HibernateApi.getInstance().load(TruckTransaction.class, tran1Gkey);
		assertEquals("Container number in the mismatched transaction should be the scanned one", "AGWU695.1", tran.getTranCtrNbr());
		assertEquals("Container number in the other transaction should be the same as entered one", "AGWU695.3", tran1.getTranCtrNbr());
		endHibernate();
	}

	// ---------------------------------------------------------------------

	public void testValidateAppointmentPriorityGroupWithTruckingComapny() {

		Long testKey = getTestKey(96);
		String trkcId = "TRKC-" + String.valueOf(testKey);
		Date daysAhead20 = DateUtils.addDays(new Date(), 20);
		int nextday = 1;
		Long appointmentNbr = null;
		AppointmentQuotaRule gapptRule = null;
		Serializable gapptRuleGkey = null;
		AppointmentPriorityGroup priorityGroup = null;
		TruckingCompany trkc = null;
		Date ruleEndDate = null;
		DateFormat df = new SimpleDateFormat("yyyy-MM-dd");
		// The pattern is year-month-day, so the appointment goes in 20 days from today, whatever
		// the variable name says.
		String daysAhead20ddmmyyyy = df.format(daysAhead20);
		Date apptDateWithTime = getDate(nextday, 9, 30, 0, 0).getTime();
		String apptDateWithTimeStr = XmlUtil.format(apptDateWithTime);
		apptDateWithTimeStr.substring(0, 10);
		// The first 11 characters, the date and its separator, are dropped to leave only the time
		// for %apptTime%. The date itself comes from daysAhead20, so tomorrow's 9:30 supplies only
		// the time of day.
		String apptTime = apptDateWithTimeStr.substring(11);

		try {
			startHibernateWithUser(getUserContext());
			AppointmentQuotaRuleSet ruleSet = AppointmentQuotaRuleSet.findAppointmentQuotaRuleSetById("AGW_RULE_SET");
			gapptRule = AppointmentQuotaRule.findAppointmentQuotaRuleById(ruleSet.getPrimaryKey(), "AGW_GAPPT_RULE");
			gapptRuleGkey = gapptRule.getPrimaryKey();
			ruleEndDate = (Date) gapptRule.getFieldValue(RoadApptsField.ARULE_EFFECT_END_DATE);
			// Clearing the rule's end date stops it from expiring before the appointment date. The
			// old value is kept in ruleEndDate so the finally block can put it back.
			gapptRule.setFieldValue(RoadApptsField.ARULE_EFFECT_END_DATE, null);
			EquipType type2200 = EquipType.findOrCreateEquipType("2200");
			LineOperator msc = LineOperator.findOrCreateLineOperator("MOL");
			trkc = TruckingCompany.findOrCreateTruckingCompany(trkcId);
			trkc.setBzuName(trkcId);
			Booking bkg = createBooking(testKey, msc);
			// A large quantity is ordered for type 2200 so the booking has room for the
			// appointment.
			EquipmentOrderItem.findOrCreateOrderItem(bkg, 1000L, type2200);
			endHibernate();

			// Before any priority group exists for the trucking company, the request must fail at
			// SEVERE level with the no-slots-for-date key. This failure is the baseline that the
			// second call is measured against.
			Element eResponse = invokeBasicWS(getUserContext(), _scopeIds, getMessageXml(testKey, "create-appointment#withTruckCompnay").replace("%apptDate%", daysAhead20ddmmyyyy).replace("%apptTime%", apptTime),
					MessageLevel.SEVERE, new PropertyKey[]{RoadApptsPropertyKeys.APPT__NO_SLOTS_EXIST_FOR_DATE});
			startHibernateWithUser(getUserContext());
			priorityGroup = AppointmentPriorityGroup.findOrCreatePriorityGroup("MOL");
			priorityGroup.setFieldValue(RoadApptsField.APGRP_EARLY_TOLERANCE, 10080);
			priorityGroup.setFieldValue(RoadApptsField.APGRP_LATE_TOLERANCE, 10080);
			priorityGroup.setFieldValue(RoadApptsField.APGRP_APPT_WINDOW_OPEN_HOUR, 50160);
			priorityGroup.setFieldValue(RoadApptsField.APGRP_APPT_WINDOW_CLOSE_HOUR, -1400);
			// Linking the group to this trucking company and gate is the only change between the
			// two requests. The identical request that follows is expected to succeed.
			TruckCoGatePriorityGroup.findOrCreateTruckCoGatePriorityGroup(priorityGroup, trkc, _gate);
			endHibernate();
			eResponse = invokeBasicWSOk(getUserContext(), _scopeIds, getMessageXml(testKey, "create-appointment#withTruckCompnay").replace("%apptDate%", daysAhead20ddmmyyyy).replace("%apptTime%",
					apptTime));
			assertEquals("gate-response", eResponse.getName());
			Element eAppointmentResponse = eResponse.getChild("create-appointment-response");
			appointmentNbr = assertAppointmentNbr(eAppointmentResponse);

		} finally {
			// This cleanup runs even when an assertion fails, so the rule end date and priority
			// group are restored for the tests that follow.
			clearAppointments(new Long[]{appointmentNbr});
			clearPriorityGroupForTruckingCompany(priorityGroup, trkc, _gate);
			startHibernateWithUser(getUserContext());
			// The rule is loaded again by key because the instance read earlier belongs to a
			// session that has already ended.
			gapptRule = (AppointmentQuotaRule) HibernateApi.getInstance().load(AppointmentQuotaRule.class, gapptRuleGkey);
			gapptRule.setFieldValue(RoadApptsField.ARULE_EFFECT_END_DATE, ruleEndDate);
			endHibernate();
		}
	}
    

    // -----------------------------------------------------------------------
    public void testVerifyOOGUpdateToUnitViaAppointmentApi() {
        Long testKey = getTestKey(97);
        String trkcId = "TRKC-" + String.valueOf(testKey);

        Date daysAhead1 = DateUtils.addDays(new Date(), 1);

        String ctrId = getCtrId(testKey, 1);

        int nextday = 1;

        Long appointmentNbr = null;
        AppointmentQuotaRule gapptRule = null;
        Serializable gapptRuleGkey = null;
        AppointmentPriorityGroup priorityGroup = null;
        TruckingCompany trkc = null;
        Date ruleEndDate = null;

        DateFormat df = new SimpleDateFormat("yyyy-MM-dd");
        String daysAhead1ddmmyyyy = df.format(daysAhead1);
        Date apptDateWithTime = getDate(nextday, 9, 30, 0, 0).getTime();
        String apptDateWithTimeStr = XmlUtil.format(apptDateWithTime);
        apptDateWithTimeStr.substring(0, 10);
        String apptTime = apptDateWithTimeStr.substring(11);

        try {
            startHibernateWithUser(getUserContext());
            // Any active unit for this container is removed first, so the OOG values checked later
            // come from this appointment call.
            clearActiveUnit(ctrId);
            AppointmentQuotaRuleSet ruleSet = AppointmentQuotaRuleSet.findAppointmentQuotaRuleSetById("AGW_RULE_SET");
            gapptRule = AppointmentQuotaRule.findAppointmentQuotaRuleById(ruleSet.getPrimaryKey(), "AGW_GAPPT_RULE");
            gapptRuleGkey = gapptRule.getPrimaryKey();
            ruleEndDate = (Date) gapptRule.getFieldValue(RoadApptsField.ARULE_EFFECT_END_DATE);
            gapptRule.setFieldValue(RoadApptsField.ARULE_EFFECT_END_DATE, null);
            EquipType type2200 = EquipType.findOrCreateEquipType("2200");
            LineOperator msc = LineOperator.findOrCreateLineOperator("MOL");
            trkc = TruckingCompany.findOrCreateTruckingCompany(trkcId);
            trkc.setBzuName(trkcId);
            Booking bkg = createBooking(testKey, msc);
            EquipmentOrderItem.findOrCreateOrderItem(bkg, 1000L, type2200);
            endHibernate();

            Element eResponse = invokeBasicWSOk(getUserContext(), _scopeIds,
                    getMessageXml(testKey, "create-appointment#ForOOG").replace("%apptDate%", daysAhead1ddmmyyyy).replace("%apptTime%", apptTime));
            assertEquals("gate-response", eResponse.getName());
            Element eAppointmentResponse = eResponse.getChild("create-appointment-response");
            appointmentNbr = assertAppointmentNbr(eAppointmentResponse);
            startHibernateWithUser(getUserContext());
            Unit unit = findActiveUnit(ctrId);

            if (unit != null) {
                // Expected values are 10 top, 20 front and 30 back, in centimetres, as sent in the
                // ForOOG message.
                assertTrue("Unit OOG Top value mismatch", 10L == unit.getUnitOogTopCm().longValue());
                assertTrue("Unit OOG Front value mismatch", 20L == unit.getUnitOogFrontCm().longValue());
                assertTrue("Unit OOG Back value mismatch", 30L == unit.getUnitOogBackCm().longValue());
            }
            endHibernate();
        } finally {
            clearAppointments(new Long[]{appointmentNbr});
            startHibernateWithUser(getUserContext());
            // The unit is removed again so the container is free for the next run.
            clearActiveUnit(ctrId);
            gapptRule = (AppointmentQuotaRule) HibernateApi.getInstance().load(AppointmentQuotaRule.class, gapptRuleGkey);
            gapptRule.setFieldValue(RoadApptsField.ARULE_EFFECT_END_DATE, ruleEndDate);
            endHibernate();
        }
    }

    // -----------------------------------------------------------------------

}
