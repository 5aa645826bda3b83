package com.talbero.road.business.appointment.model;

import com.talbero.argo.ContextHelper;
import com.talbero.argo.business.atoms.DataSourceEnum;
import com.talbero.argo.business.atoms.FreightKindEnum;
import com.talbero.argo.business.atoms.UnitCategoryEnum;
import com.talbero.argo.business.reference.Container;
import com.talbero.argo.business.reference.EquipType;
import com.talbero.argo.business.reference.LineOperator;
import com.talbero.argo.util.XmlUtil;
import com.talbero.framework.business.Roastery;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.util.BizViolation;
import com.talbero.inventory.InventoryField;
import com.talbero.inventory.business.api.UnitFinder;
import com.talbero.inventory.business.api.UnitManager;
import com.talbero.inventory.business.imdg.Hazards;
import com.talbero.inventory.business.imdg.ImdgClass;
import com.talbero.inventory.business.units.Unit;
import com.talbero.inventory.business.units.UnitFacilityVisit;
import com.talbero.road.RoadApptsPropertyKeys;
import com.talbero.road.business.appointment.BaseAppointmentWebserviceTestCase;
import com.talbero.road.business.atoms.AppointmentStateEnum;
import com.talbero.road.business.atoms.TruckerFriendlyTranSubTypeEnum;
import com.talbero.road.business.model.TruckDriver;
import java.util.Date;
import java.util.Set;

public class AppointmentWebserviceSaTestSuite extends BaseAppointmentWebserviceTestCase {

	public void testAssociateAppointmentAlreadyAssociatedToDiffTVAppt() throws Exception {
		// The key is unique to each test (16691 to 16696). It selects the message files and names
		// the containers, so the tests do not share data.
		Long key = 16691L;
		String id = String.valueOf(key);
		String ctrId = "APPT" + key + ".1";

		//Clean up Units that could exists for the last test
		startHibernateWithUser(getUserContext());
		clearAllUnits(ctrId);
		endHibernate();
		//Clean up GateApppointment
		clearGateAppointments(key);
		//Clean up TruckVisit Appointment
		clearTruckVisitAppointments(key);
		
		startHibernateWithUser(getUserContext());
		LineOperator line = LineOperator.findOrCreateLineOperator("MSC");
		assertNotNull(line);
		TruckDriver driver = createDriver(id, id, id, id);
		assertNotNull(driver);
		EquipType.findOrCreateEquipType("2200");
		endHibernate();

		//Setup gate task so that we can easily test
		TestGateAppoinmentConfigHandler apptHandler = new TestGateAppoinmentConfigHandler(TruckerFriendlyTranSubTypeEnum.DOM);

		// Only these gate tasks run for DOM appointments in this test, which keeps the create path
		// predictable.
		apptHandler.includeTaskForAppointment("CreateNewContainer").
				includeTaskForAppointment("CreateContainerPreadvisedVisit");
		// Set requested date with time 
		Date dateWithTime = this.getRequestedDateWithTime(1);
		//truncate onlt concerned with time part of date

		String dateStr = XmlUtil.format(dateWithTime);
		// Keeps everything from index 11 on, so it assumes the formatted value starts with an
		// 11-character date prefix. A shorter string throws StringIndexOutOfBoundsException.
		String reqtime = dateStr.substring(11);

		//*********** SA Appointment xml messages start here.***************************************//
		//Test create appointment with tv_apptNbr
		startHibernateWithUser(getUserContext());
		String createAppointment = getMessageXml(key, "create-appointment-1");
		Long apptKey = getAppointmentNbr(submitAppointmentWithTime(createAppointment, dateWithTime, reqtime));
		assertNotNull(apptKey);
		GateAppointment appointment1 = GateAppointment.findGateAppointment(apptKey);
		assertNotNull(appointment1);

		//Test create truck visit appointment with tv_apptNbr
		startHibernateWithUser(getUserContext());
		String truckVisitAppt1XML = getMessageXml(key, "create-tv-appointment-1");
		// The gate appointment created above is expected to be linked automatically to this truck
		// visit appointment through the shared tv_apptNbr.
		Long tvApptKey = getTruckVisitAppointmentNbr(submitTruckVisitAppointment(truckVisitAppt1XML, dateWithTime, reqtime));
		assertNotNull(tvApptKey);
		TruckVisitAppointment tvAppt = TruckVisitAppointment.findTruckVisitAppointment(tvApptKey);
		assertNotNull(tvAppt);
		assertEquals("Appointment State should be in CREATED state", AppointmentStateEnum.CREATED, tvAppt.getApptState());
		Set gApptSet = tvAppt.getTvapptGateApptSet();
		assertNotNull(gApptSet);
		// The gate appointment is fetched again in this session so the set membership check
		// compares against a current instance.
		appointment1 = getGateAppointment(apptKey);
		assertEquals("One appointments should be associated to truck visit appointment", 1, gApptSet.size());
		assertTrue(gApptSet.contains(appointment1));
		endHibernate();

		//Test create another truck visit appointment with tv_appt_nbr
		startHibernateWithUser(getUserContext());
		String truckVisitAppt2XML = getMessageXml(key, "create-tv-appointment-2");
		// A second truck visit appointment with the same tv_appt_nbr must take over the gate
		// appointment already linked to the first one.
		Long tvApptKey2 = getTruckVisitAppointmentNbr(submitTruckVisitAppointment(truckVisitAppt2XML, dateWithTime, reqtime));
		TruckVisitAppointment tvAppt2 = TruckVisitAppointment.findTruckVisitAppointment(tvApptKey2);
		assertNotNull(tvAppt2);
		gApptSet = tvAppt2.getTvapptGateApptSet();
		assertNotNull(gApptSet);
		appointment1 = getGateAppointment(apptKey);
		// The set holds exactly the one appointment, so the association moved to the second truck
		// visit appointment rather than being copied.
		assertEquals("One appointments should be associated to truck visit appointment", 1, gApptSet.size());
		assertTrue(gApptSet.contains(appointment1));
		endHibernate();
	}

	public void testRejectDeliverOOGQuota() throws Exception {
		Long key = 16692L;
		String ctrNbr = getCtrId(key, 1);
		String ctrNbr2 = getCtrId(key, 2);
		String[] ctrNbrs = { ctrNbr, ctrNbr2 };

		//Clean up Units that could exists for the last test
		startHibernateWithUser(getUserContext());
		clearAllUnits(ctrNbrs);
		endHibernate();
		//Clean up GateApppointment
		clearGateAppointments(key);
		//Clean up TruckVisit Appointment
		clearTruckVisitAppointments(key);

		// The quota is overwritten with 1 in the setup session and must be put back in the finally
		// block below. Otherwise later tests on the same gate would see a quota of 1. The saved
		// value may be null, and writing null back restores that state too.
		Long initialDlvOOGValue = null;
		Long ruleGkey = null;
		AppointmentQuotaRule rule = null;
		startHibernateWithUser(getUserContext());
		// fail() throws an error, not an Exception, so it escapes these catch blocks. A setup
		// failure therefore skips endHibernate and never reaches the restore block below.
		try {
			AppointmentQuotaRuleSet ruleSet = AppointmentQuotaRuleSet.findRulesetForGate(_gate.getGateGkey());
			rule = AppointmentQuotaRule.findAppointmentQuotaRuleById(ruleSet.getArulesetGkey(), "BASEAPPTRULE1");
			ruleGkey = rule.getAruleGkey();
			initialDlvOOGValue = rule.getAruleDlvOogQuota();
			// With the delivery OOG quota at 1, the first appointment below fills it and the
			// second must be rejected with ERROR_OOG_DELIVER_QUOTA_REACHED.
			rule.setAruleDlvOogQuota(1L);
			Container ctr = Container.findOrCreateContainer(ctrNbr, DataSourceEnum.TESTING);
			Container ctr2 = Container.findOrCreateContainer(ctrNbr2, DataSourceEnum.TESTING);
			createYardUnit("testRejectDeliverOOGQuota", null, ctrNbr, "2200", UnitCategoryEnum.IMPORT, FreightKindEnum.FCL);
			createYardUnit("testRejectDeliverOOGQuota", null, ctrNbr2, "2200", UnitCategoryEnum.IMPORT, FreightKindEnum.FCL);

			UnitFinder uf = (UnitFinder) Roastery.getBean("unitFinder");
			Unit unit = uf.findAttachedUnit(ContextHelper.getThreadComplex(), ctr);
			// Both units get OOG values, so each delivery appointment counts against the OOG
			// quota.
			unit.updateOog(5L, 6L, 7L, 8L, 0L);

			Unit unit2 = uf.findAttachedUnit(ContextHelper.getThreadComplex(), ctr2);
			unit2.updateOog(1L, 2L, 3L, 4L, 0L);
		} catch (BizViolation e) {
			fail("Exception encountered while reservation: " + e.getMessage());
		} catch (Exception ex) {
			fail("Exception encountered while reservation: " + ex.getMessage());
		}
		endHibernate();

		try {
			// Set requested date with time 
			Date dateWithTime = this.getRequestedDateWithTime(2);
			//truncate only concerned with time part of date

			String dateStr = XmlUtil.format(dateWithTime);
			String reqtime = dateStr.substring(11);

			//*********** SA Appointment xml messages start here.***************************************//
			//Test create appointment 1

			String createAppointment1 = getMessageXml(key, "create-appointment-1");
			// No assertion here; the first appointment only needs to use up the quota of 1.
			submitAppointmentWithTime(createAppointment1, dateWithTime, reqtime);

			//Test create appointment 2
			String createAppointment2 = getMessageXml(key, "create-appointment-2");
			submitAppointmentWithErrorMessage(createAppointment2, dateWithTime, reqtime, RoadApptsPropertyKeys.ERROR_OOG_DELIVER_QUOTA_REACHED);
		} finally {
			// Restore rules
			startHibernateWithUser(getUserContext());
			// The rule is loaded again by gkey in a fresh session because the instance read during
			// setup belongs to the earlier session.
			rule = (AppointmentQuotaRule) HibernateApi.getInstance().load(AppointmentQuotaRule.class, ruleGkey);
			rule.setAruleDlvOogQuota(initialDlvOOGValue);
			HibernateApi.getInstance().saveOrUpdate(rule);
			endHibernate();
		}
	}

	public void testRejectDeliverHazardQuota() throws Exception {
		Long key = 16693L;
		String ctrNbr = getCtrId(key, 1);
		String ctrNbr2 = getCtrId(key, 2);
		String[] ctrNbrs = { ctrNbr, ctrNbr2 };

		//Clean up Units that could exists for the last test
		startHibernateWithUser(getUserContext());
		clearAllUnits(ctrNbrs);
		endHibernate();
		//Clean up GateApppointment
		clearGateAppointments(key);
		//Clean up TruckVisit Appointment
		clearTruckVisitAppointments(key);

		Long initialDlvHazValue = null;
		Long ruleGkey = null;
		AppointmentQuotaRule rule = null;

		startHibernateWithUser(getUserContext());
		try {
			AppointmentQuotaRuleSet ruleSet = AppointmentQuotaRuleSet.findRulesetForGate(_gate.getGateGkey());
			rule = AppointmentQuotaRule.findAppointmentQuotaRuleById(ruleSet.getArulesetGkey(), "BASEAPPTRULE1");
			ruleGkey = rule.getAruleGkey();
			initialDlvHazValue = rule.getAruleDlvHazQuota();
			// With the delivery hazard quota at 1, only the first of the two hazardous deliveries
			// fits.
			rule.setAruleDlvHazQuota(1L);
			Container ctr = Container.findOrCreateContainer(ctrNbr, DataSourceEnum.TESTING);
			Container ctr2 = Container.findOrCreateContainer(ctrNbr2, DataSourceEnum.TESTING);
			createYardUnit("testRejectDeliverHazardQuota", null, ctrNbr, "2200", UnitCategoryEnum.IMPORT, FreightKindEnum.FCL);
			createYardUnit("testRejectDeliverHazardQuota", null, ctrNbr2, "2200", UnitCategoryEnum.IMPORT, FreightKindEnum.FCL);

			// Each unit gets its own Hazards entity, carrying the same IMDG 4.1 item, rather than
			// sharing one instance. This makes both units hazardous for the quota count.
			Hazards hazards = Hazards.createHazardsEntity();
			hazards.addHazardItem(ImdgClass.IMDG_41, "1432");
			UnitFinder uf = (UnitFinder) Roastery.getBean("unitFinder");
			Unit unit = uf.findAttachedUnit(ContextHelper.getThreadComplex(), ctr);
			unit.attachHazards(hazards);

			hazards = Hazards.createHazardsEntity();
			hazards.addHazardItem(ImdgClass.IMDG_41, "1432");
			Unit unit2 = uf.findAttachedUnit(ContextHelper.getThreadComplex(), ctr2);
			unit2.attachHazards(hazards);

		} catch (BizViolation e) {
			fail("Exception encountered while reservation: " + e.getMessage());
		} catch (Exception ex) {
			fail("Exception encountered while reservation: " + ex.getMessage());
		}
		endHibernate();

		try {
			// Set requested date with time 
			Date dateWithTime = this.getRequestedDateWithTime(2);
			//truncate onlt concerned with time part of date

			String dateStr = XmlUtil.format(dateWithTime);
			String reqtime = dateStr.substring(11);

			//*********** SA Appointment xml messages start here.***************************************//
			//Test create appointment 1

			String createAppointment1 = getMessageXml(key, "create-appointment-1");
			submitAppointmentWithTime(createAppointment1, dateWithTime, reqtime);
			//Test create appointment 2
			String createAppointment2 = getMessageXml(key, "create-appointment-2");
			submitAppointmentWithErrorMessage(createAppointment2, dateWithTime, reqtime, RoadApptsPropertyKeys.ERROR_HZRD_DELIVER_QUOTA_REACHED);

		} finally {
			// Restore rules
			startHibernateWithUser(getUserContext());
			rule = (AppointmentQuotaRule) HibernateApi.getInstance().load(AppointmentQuotaRule.class, ruleGkey);
			rule.setAruleDlvHazQuota(initialDlvHazValue);
			HibernateApi.getInstance().saveOrUpdate(rule);
			endHibernate();
		}
	}

	public void testRejectDeliver20Quota() throws Exception {
		Long key = 16694L;
		String ctrNbr = getCtrId(key, 1);
		String ctrNbr2 = getCtrId(key, 2);
		String[] ctrNbrs = { ctrNbr, ctrNbr2 };

		//Clean up Units that could exists for the last test
		startHibernateWithUser(getUserContext());
		clearAllUnits(ctrNbrs);
		endHibernate();
		//Clean up GateApppointment
		clearGateAppointments(key);
		//Clean up TruckVisit Appointment
		clearTruckVisitAppointments(key);

		Long initialDlv20Value = null;
		AppointmentQuotaRule rule = null;
		Long ruleGkey = null;
		startHibernateWithUser(getUserContext());
		try {
			AppointmentQuotaRuleSet ruleSet = AppointmentQuotaRuleSet.findRulesetForGate(_gate.getGateGkey());
			rule = AppointmentQuotaRule.findAppointmentQuotaRuleById(ruleSet.getArulesetGkey(), "BASEAPPTRULE1");
			ruleGkey = rule.getAruleGkey();
			initialDlv20Value = rule.getAruleDlv20Quota();
			// A delivery 20 quota of 1 lets the first appointment for these 2200 units through and
			// rejects the second.
			rule.setAruleDlv20Quota(1L);

			// Line operator for MSC line
			LineOperator line = LineOperator.findOrCreateLineOperator("MSC");
			createBooking(key, line);
			Container.findOrCreateContainer(ctrNbr, DataSourceEnum.TESTING);
			Container.findOrCreateContainer(ctrNbr2, DataSourceEnum.TESTING);
			createYardUnit("testRejectDeliver20Quota", key, ctrNbr, "2200", UnitCategoryEnum.IMPORT, FreightKindEnum.FCL);
			createYardUnit("testRejectDeliver20Quota", key, ctrNbr2, "2200", UnitCategoryEnum.IMPORT, FreightKindEnum.FCL);
		} catch (BizViolation e) {
			fail("Exception encountered while reservation: " + e.getMessage());
		} catch (Exception ex) {
			fail("Exception encountered while reservation: " + ex.getMessage());
		}
		endHibernate();

		try {
			// Set requested date with time 
			Date dateWithTime = getRequestedDateWithTime(3);
			//truncate onlt concerned with time part of date

			String dateStr = XmlUtil.format(dateWithTime);
			String reqtime = dateStr.substring(11);

			//*********** SA Appointment xml messages start here.***************************************//
			//Test create appointment 1

			String createAppointment1 = getMessageXml(key, "create-appointment-1");
			// The first appointment uses up the quota; the second one must then be refused.
			submitAppointmentWithTime(createAppointment1, dateWithTime, reqtime);
			//Test create appointment 2
			String createAppointment2 = getMessageXml(key, "create-appointment-2");
			submitAppointmentWithErrorMessage(createAppointment2, dateWithTime, reqtime, RoadApptsPropertyKeys.ERROR_20_DELIVER_QUOTA_REACHED);
		} finally {
			// Restore rules
			startHibernateWithUser(getUserContext());
			rule = (AppointmentQuotaRule) HibernateApi.getInstance().load(AppointmentQuotaRule.class, ruleGkey);
			rule.setAruleDlv20Quota(initialDlv20Value);
			HibernateApi.getInstance().saveOrUpdate(rule);
			endHibernate();
		}
	}

	public void testRejectDeliver20QuotaWhileUpdating() throws Exception {
		Long key = 16695L;
		String ctrNbr = getCtrId(key, 1);
		String ctrNbr2 = getCtrId(key, 2);
		String[] ctrNbrs = { ctrNbr, ctrNbr2 };

		//Clean up Units that could exists for the last test
		startHibernateWithUser(getUserContext());
		clearAllUnits(ctrNbrs);
		endHibernate();
		//Clean up GateApppointment
		clearGateAppointments(key);
		//Clean up TruckVisit Appointment
		clearTruckVisitAppointments(key);

		Long initialDlv20Value = null;
		Long ruleGkey = null;
		AppointmentQuotaRule rule = null;
		startHibernateWithUser(getUserContext());
		try {
			AppointmentQuotaRuleSet ruleSet = AppointmentQuotaRuleSet.findRulesetForGate(_gate.getGateGkey());
			rule = AppointmentQuotaRule.findAppointmentQuotaRuleById(ruleSet.getArulesetGkey(), "BASEAPPTRULE1");
			ruleGkey = rule.getAruleGkey();
			initialDlv20Value = rule.getAruleDlv20Quota();
			// With the quota at 1, the update below must fail with ERROR_20_DELIVER_QUOTA_REACHED.
			rule.setAruleDlv20Quota(1L);
			// Line operator for MSC line
			LineOperator line = LineOperator.findOrCreateLineOperator("MSC");
			createRailOrder(key, line);
			Container.findOrCreateContainer(ctrNbr, DataSourceEnum.TESTING);
			Container.findOrCreateContainer(ctrNbr2, DataSourceEnum.TESTING);
			UnitFacilityVisit ufv1 = createYardUnit("testRejectDeliver20Quota", key, ctrNbr, "2200", UnitCategoryEnum.STORAGE, FreightKindEnum.MTY);
			UnitFacilityVisit ufv2 = createYardUnit("testRejectDeliver20Quota", key, ctrNbr2, "2200", UnitCategoryEnum.STORAGE, FreightKindEnum.MTY);
			// Both empties are set to the same line operator as the rail order created above.
			ufv1.getUfvUnit().getUnitPrimaryUe().getUeEquipmentState().upgradeEquipmentOperator(line, DataSourceEnum.TESTING);
			ufv2.getUfvUnit().getUnitPrimaryUe().getUeEquipmentState().upgradeEquipmentOperator(line, DataSourceEnum.TESTING);

		} catch (BizViolation e) {
			fail("Exception encountered while reservation: " + e.getMessage());
		} catch (Exception ex) {
			fail("Exception encountered while reservation: " + ex.getMessage());
		}
		endHibernate();

		try {
			// Set requested date with time 
			Date dateWithTime = getRequestedDateWithTime(4);
			//truncate onlt concerned with time part of date

			String dateStr = XmlUtil.format(dateWithTime);
			String reqtime = dateStr.substring(11);

			//*********** SA Appointment xml messages start here.***************************************//
			//Test create appointments one is to be updated into other
			String createAppointment1 = getMessageXml(key, "create-appointment-1");
			// Both creates are expected to succeed; only the update that follows must hit the
			// quota.
			Long apptNbr1 = getAppointmentNbr(submitAppointmentWithTime(createAppointment1, dateWithTime, reqtime));

			String createAppointment2 = getMessageXml(key, "create-appointment-2");
			Long apptNbr2 = getAppointmentNbr(submitAppointmentWithTime(createAppointment2, dateWithTime, reqtime));

			String updateAppt = getMessageXml(key, "update-appointment");
			// Only the first %apptNbr% placeholder is replaced, so the update message is aimed at
			// the second appointment.
			updateAppt = updateAppt.replaceFirst("%apptNbr%", String.valueOf(apptNbr2));
			updateAppointmentWithErrorMessage(updateAppt, dateWithTime, reqtime, RoadApptsPropertyKeys.ERROR_20_DELIVER_QUOTA_REACHED);

			startHibernateWithUser(getUserContext());
			// After the update is rejected, appointment 1 must still point at the order whose
			// number is the test key.
			GateAppointment gappt1 = GateAppointment.findGateAppointment(apptNbr1, Boolean.TRUE);
			assertNotNull("Appointment 1 Order", gappt1.getGapptOrder());
			assertEquals("Appointment 1 Order #", String.valueOf(key), gappt1.getGapptOrder().getEqboNbr());
			endHibernate();

		} finally {
			// Restore rules
			startHibernateWithUser(getUserContext());
			rule = (AppointmentQuotaRule) HibernateApi.getInstance().load(AppointmentQuotaRule.class, ruleGkey);
			rule.setAruleDlv20Quota(initialDlv20Value);
			HibernateApi.getInstance().saveOrUpdate(rule);
			endHibernate();
		}
	}

	public void testUpdateCtrNbrForDI() throws Exception {
		Long key = 16696L ;
		String ctrNbr = getCtrId(key, 1);
		String[] ctrIds = { ctrNbr };

		//Clean up Units that could exists for the last test
		startHibernateWithUser(getUserContext());
		clearAllUnits(ctrIds);
		endHibernate();
		//Clean up GateApppointment
		clearGateAppointments(key);
		//Clean up TruckVisit Appointment
		clearTruckVisitAppointments(key);
		
		startHibernateAtYard1111();
		try {
			// Line operator for MSC line
			LineOperator line = LineOperator.findOrCreateLineOperator("MSC");
			Container ctr = Container.findOrCreateContainer(ctrNbr, DataSourceEnum.TESTING);
			createYardUnit("testUpdateCtrNbrForDI", null, ctrNbr, "2200", UnitCategoryEnum.IMPORT, FreightKindEnum.FCL);

			UnitFinder uf = (UnitFinder) Roastery.getBean("unitFinder");
			Unit unit = uf.findAttachedUnit(ContextHelper.getThreadComplex(), ctr);
			// The unit is given the line operator used by the PUI appointment message.
			unit.setFieldValue(InventoryField.UNIT_LINE_OPERATOR, line);

			UnitManager bean = (UnitManager) Roastery.getBean("unitManager");
		} catch (BizViolation e) {
			fail("Exception encountered while reservation: " + e.getMessage());
		} catch (Exception ex) {
			fail("Exception encountered while reservation: " + ex.getMessage());
		}
		endHibernate();

		//Setup gate task so that we can easily test
		new TestGateAppoinmentConfigHandler(TruckerFriendlyTranSubTypeEnum.PUI);

		// Set requested date with time 
		Date dateWithTime = this.getRequestedDateWithTime(1);
		//truncate onlt concerned with time part of date

		String dateStr = XmlUtil.format(dateWithTime);
		String reqtime = dateStr.substring(11);

		//*********** Create SA Appointment
		startHibernateWithUser(getUserContext());
		//Test create appointment with matching PUI_ctr_Nbr
		String createAppointment = getMessageXml(key, "create-appointment");
		// The create message carries a container number that matches the yard unit, so the
		// appointment must come back with that unit attached.
		Long apptKey = getAppointmentNbr(submitAppointmentWithTime(createAppointment, dateWithTime, reqtime));
		assertNotNull(apptKey);
		GateAppointment appointment1 = getGateAppointment(apptKey);
		Unit unit = appointment1.getGapptUnit();
		assertNotNull(unit);
		endHibernate();

		//update SA Appointment with no PUI_ctr_nbr 
		startHibernateWithUser(getUserContext());
		String updateAppt = getMessageXml(key, "update-appointment");
		// The update message has no container number, so the appointment's unit is expected to be
		// cleared.
		apptKey = getAppointmentNbr(updateAppointment(updateAppt, dateWithTime, reqtime));
		appointment1 = getGateAppointment(apptKey);
		unit = appointment1.getGapptUnit();
		assertNull(unit);
		endHibernate();
	}
}
