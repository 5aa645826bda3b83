/*
 * Tests CreateIftAppointmentForDestFacility as a JUnit 3 suite that sets up data in a series of
 * Hibernate sessions, each opened with a startHibernate call and closed with endHibernate. Each
 * test purges any unit left for the shared container and builds an appointment quota rule set and
 * a gate with an appointment configuration. It then stores the IFT_GATE_ID setting, builds a
 * trucking company, truck visit, DM transaction and a yard unit routed to a "TDF" group with IFT
 * purpose, and runs the behavior. The two tests differ in which gate and facility are set as the
 * transfer destination. tearDown unlinks and deletes the appointment stages, their forms, the
 * appointment and a trucking company, with obsoletable delete turned off for the duration.
 */
package com.talbero.road.business.adaptor.appointment;

import com.talbero.argo.ArgoField;
import com.talbero.argo.ArgoRefField;
import com.talbero.argo.ContextHelper;
import com.talbero.argo.business.api.ArgoUtils;
import com.talbero.argo.business.atoms.UnitCategoryEnum;
import com.talbero.argo.business.model.CarrierVisit;
import com.talbero.argo.business.model.Complex;
import com.talbero.argo.business.model.Facility;
import com.talbero.argo.business.model.LocPosition;
import com.talbero.argo.business.model.Yard;
import com.talbero.argo.business.reference.ArgoScope;
import com.talbero.argo.business.reference.Container;
import com.talbero.argo.business.reference.Equipment;
import com.talbero.argo.business.reference.Group;
import com.talbero.argo.business.reference.OrderPurpose;
import com.talbero.argo.test.BaseArgoTestCase;
import com.talbero.argo.variform.DynaForm;
import com.talbero.framework.business.Roastery;
import com.talbero.framework.business.atoms.LifeCycleStateEnum;
import com.talbero.framework.configuration.ConfigProvider;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.portal.UserContext;
import com.talbero.framework.util.BizViolation;
import com.talbero.framework.util.message.MessageLevel;
import com.talbero.inventory.InventoryField;
import com.talbero.inventory.business.api.UnitFinder;
import com.talbero.inventory.business.api.UnitManager;
import com.talbero.inventory.business.units.Unit;
import com.talbero.inventory.business.units.UnitFacilityVisit;
import com.talbero.road.RoadApptsField;
import com.talbero.road.RoadConfig;
import com.talbero.road.business.api.RoadManager;
import com.talbero.road.business.appointment.AppointmentTestUtils;
import com.talbero.road.business.appointment.model.AppointmentQuotaRule;
import com.talbero.road.business.appointment.model.AppointmentQuotaRuleSet;
import com.talbero.road.business.appointment.model.GateAppointment;
import com.talbero.road.business.appointment.model.GateConfigAppointmentStage;
import com.talbero.road.business.atoms.TranSubTypeEnum;
import com.talbero.road.business.model.Gate;
import com.talbero.road.business.model.GateConfiguration;
import com.talbero.road.business.model.GateStageTranType;
import com.talbero.road.business.model.TruckTransaction;
import com.talbero.road.business.model.TruckVisitDetails;
import com.talbero.road.business.model.TruckingCompany;
import com.talbero.road.business.util.RoadBizUtil;
import com.talbero.road.business.workflow.TransactionAndVisitHolder;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import junit.framework.Test;
import junit.framework.TestSuite;

import org.apache.log4j.Logger;

public class CreateIftAppointmentSaTestSuite extends BaseArgoTestCase {

	/**
	 * JUnit 3 constructor; the string is the name of the test method to run.
	 */
	public CreateIftAppointmentSaTestSuite(String inS) {
		super(inS);

	}

	/**
	 * Builds a suite from every public test method of this class by reflection.
	 */
	public static Test suite() {
		return new TestSuite(CreateIftAppointmentSaTestSuite.class);
	}

	protected void setUp() throws Exception {
		super.setUp();
	}

	/**
	 * Cleanup spans several sessions so each group of changes is finished before the next group of
	 * deletes reads the data again.
	 */
	protected void tearDown() throws Exception {
		super.tearDown();
		// Turned off for the cleanup; the finally block turns it back on even if a delete throws.
		HibernateApi.getInstance().setObsoletableDeleteEnabled(false);
		try {
		   startHibernateAtYard1111();
           // Detach appointment stage
           Gate gate = Gate.findGateById(DEST_GATE_ID);
           // Collects the form keys of both gates' appointment-stage transaction types, so the
           // forms can be deleted in a later session.
           List formGkeys = new ArrayList();
           // Holds the key of the stage just detached; it is reused for the origin gate below.
           Serializable apptStageGkey=null;
           if (gate != null) {
               // Clears the gate's link to the quota rule set before its stage is detached.
               gate.updateGateApptRuleSet(null);
               GateConfiguration gateConfig = gate.getGateConfig();
               if (gateConfig != null) {
                   Set allStages = gateConfig.getGateConfigStages();
                   GateConfigAppointmentStage appointmentStage = gateConfig.getGateAppointmentStage();
                   // The stage is removed from the configuration's stage set before its
                   // transaction types are read, so later deletion of the stage row is not blocked
                   // by this set.
                   allStages.remove(appointmentStage);
                   if (appointmentStage != null) {
                       apptStageGkey=appointmentStage.getStageGkey();
                       Set transactions = appointmentStage.getStageTransactions();
                        // Each transaction type's base form key is saved; the forms themselves are
                        // deleted only after the stages are gone.
                        Iterator iterator = transactions.iterator();
                       while (iterator.hasNext()) {
                           GateStageTranType tranType = (GateStageTranType) iterator.next();
                           DynaForm form = tranType.getBasetypeForm();
                           Serializable formGkey = form.getDformGkey();
                           formGkeys.add(formGkey);
                       }
                   }
               }
           }
           gate = Gate.findGateById(ORIGIN_GATE_ID);
           // Keeps the destination gate's stage key, because apptStageGkey is reset and refilled
           // from the origin gate next.
           Serializable destApptStageGkey = apptStageGkey;
           apptStageGkey=null;
            if (gate != null) {
                gate.updateGateApptRuleSet(null);
                GateConfiguration gateConfig = gate.getGateConfig();
                if (gateConfig != null) {
                    Set allStages = gateConfig.getGateConfigStages();
                    GateConfigAppointmentStage appointmentStage = gateConfig.getGateAppointmentStage();
                    allStages.remove(appointmentStage);
                    if (appointmentStage != null) {
                        apptStageGkey=appointmentStage.getStageGkey();
                        Set transactions = appointmentStage.getStageTransactions();
                         Iterator iterator = transactions.iterator();
                        while (iterator.hasNext()) {
                            GateStageTranType tranType = (GateStageTranType) iterator.next();
                            DynaForm form = tranType.getBasetypeForm();
                            Serializable formGkey = form.getDformGkey();
                            formGkeys.add(formGkey);
                        }
                    }
                }
            }
		   // Ends the detach session and opens a new one, so the deletes below see the unlinked
		   // stages.
		   endHibernate();
		   startHibernateAtYard1111();
            // Delete appointment
            GateAppointment appt = GateAppointment.findGateAppointment(APPT_ID);
            if (appt != null) {
                ArgoUtils.carefulDelete(appt);
            }
			// The stage is looked up again by its saved key in this session; a null result skips
			// the delete.
			if (apptStageGkey!=null) {
				GateConfigAppointmentStage apptStage = (GateConfigAppointmentStage) _hibernateApi.get(GateConfigAppointmentStage.class, apptStageGkey);
				if (apptStage != null) {
					ArgoUtils.carefulDelete(apptStage);
				}
			}
			if (destApptStageGkey!=null) {
				GateConfigAppointmentStage destApptStage = (GateConfigAppointmentStage) _hibernateApi.get(GateConfigAppointmentStage.class, destApptStageGkey);
				if (destApptStage != null) {
					ArgoUtils.carefulDelete(destApptStage);
				}
			}
			endHibernate();
			// Forms get their own session, after the stages that pointed to them have been
			// deleted.
			startHibernateAtYard1111();
			for (int i = 0; i < formGkeys.size(); i++) {
				Serializable gkey = (Serializable) formGkeys.get(i);
				// load is used instead of get, so every collected key is expected to still have a
				// form row.
				DynaForm form = (DynaForm) _hibernateApi.load(DynaForm.class, gkey);
				ArgoUtils.carefulDelete(form);
			}
			endHibernate();
			startHibernateAtYard1111();
			// Deletes the trucking company whose id is held in _truckCoId1, if one exists.
			TruckingCompany truckCo = TruckingCompany.findTruckingCompany(_truckCoId1);
			if (truckCo != null) {
				ArgoUtils.carefulDelete(truckCo);
			}
			endHibernate();
		} finally {
			HibernateApi.getInstance().setObsoletableDeleteEnabled(true);
		}
	}

	public void testCreateDestGateAppointment() throws Exception {

		startHibernateAtYard1111();
		// 1. Make sure the unit doesn't exist
		Container delCtr = findOrCreateTestContainer(CTR_ID, "2200");
		// Purges any unit attached to the container, because createYardUnit throws when an active
		// unit already exists for it.
		Unit unit = _unitFndr.findAttachedUnit(ContextHelper.getThreadComplex(), delCtr);
		if(unit != null) {
			_unitMngr.purgeUnit(unit);
		}

		// Create appointment data
		Calendar calendar = Calendar.getInstance(getTestUserContextAtYrd1111().getTimeZone());
		calendar.set(Calendar.YEAR, 2010);
		calendar.set(Calendar.MONTH, 0);
		calendar.set(Calendar.DAY_OF_MONTH, 1);
		calendar.set(Calendar.HOUR_OF_DAY, 0);
		calendar.set(Calendar.MINUTE, 0);
		calendar.set(Calendar.MILLISECOND, 0);
		calendar.set(Calendar.SECOND, 0);
		Date startApptDate = calendar.getTime();

		// End of the window: the same day at 23:45:00.000, so the rule covers one day.
		calendar = Calendar.getInstance(getTestUserContextAtYrd1111().getTimeZone());
		calendar.set(Calendar.YEAR, 2010);
		calendar.set(Calendar.MONTH, 0);
		calendar.set(Calendar.DAY_OF_MONTH, 1);
		calendar.set(Calendar.HOUR_OF_DAY, 23);
		calendar.set(Calendar.MINUTE, 45);
		calendar.set(Calendar.MILLISECOND, 0);
		calendar.set(Calendar.SECOND, 0);
		Date endApptDate = calendar.getTime();
		// Create and set up Rule set
		// 1.Rule Set
		AppointmentQuotaRuleSet quotaRuleSet = AppointmentQuotaRuleSet.findOrCreateAppointmentQuotaRuleSet(
				RULE_SET_ID, "CreateIftAppointmentTestRule...");
		// 2. Quota rules

		AppointmentQuotaRule rule = AppointmentQuotaRule.findOrCreateAppointmentQuotaRule(quotaRuleSet,
				"IFT_RULE_SET","Created in CreateIftAppointmentSaTestSuite", startApptDate,
				endApptDate, new Long(5), new Long(2700), new Long(60),
				null);

		// The daily start time reuses the window start, so the daily slots begin at midnight.
		rule.setFieldValue(RoadApptsField.ARULE_DAILY_START_TIME, startApptDate);

		// All seven weekdays are enabled, so the rule applies whatever weekday its date falls on.
		rule.setFieldValue(RoadApptsField.ARULE_INCLUDES_MONDAY, true);
		rule.setFieldValue(RoadApptsField.ARULE_INCLUDES_TUESDAY, true);
		rule.setFieldValue(RoadApptsField.ARULE_INCLUDES_WEDNESDAY, true);
		rule.setFieldValue(RoadApptsField.ARULE_INCLUDES_THURSDAY, true);
		rule.setFieldValue(RoadApptsField.ARULE_INCLUDES_FRIDAY, true);
		rule.setFieldValue(RoadApptsField.ARULE_INCLUDES_SATURDAY, true);
		rule.setFieldValue(RoadApptsField.ARULE_INCLUDES_SUNDAY, true);

		// Each delivery and receive quota (cargo, chassis, full, empty) is set to 10.
		rule.setFieldValue(RoadApptsField.ARULE_DLV_CARGO_QUOTA, new Long(10));
		rule.setFieldValue(RoadApptsField.ARULE_DLV_CHASSIS_QUOTA, new Long(10));
		rule.setFieldValue(RoadApptsField.ARULE_DLV_FULL_QUOTA, new Long(10));
		rule.setFieldValue(RoadApptsField.ARULE_DLV_MTY_QUOTA, new Long(10));
		rule.setFieldValue(RoadApptsField.ARULE_RCV_CARGO_QUOTA, new Long(10));
		rule.setFieldValue(RoadApptsField.ARULE_RCV_CHASSIS_QUOTA, new Long(10));
		rule.setFieldValue(RoadApptsField.ARULE_RCV_FULL_QUOTA, new Long(10));
		rule.setFieldValue(RoadApptsField.ARULE_RCV_MTY_QUOTA, new Long(10));
		// The field changes are pushed to the session before it ends.
		Roastery.getHibernateApi().update(rule);
		Long quotaRuleGkey = rule.getAruleGkey();

		endHibernate();

		// Depending on the value of IFT_GATE_ID, this gate could be used as the
		// destination gate stage of interfacility transfers
		startHibernateAtYard1121();
		// Built in a yard 1121 session; the gate gets an appointment configuration tied to the
		// quota rule set under APPT_STAGE_ID.
		Gate gate = AppointmentTestUtils.findOrCreateGateWithApptGateConfig(quotaRuleSet, DEST_GATE_ID, APPT_STAGE_ID, "Test Appointment gate for IFT");
		Long gateGkey = gate.getGateGkey();
		endHibernate();

		// The setting is persisted with the yard 1111 user context, but scoped to facility 112's
		// key.
		_user = getTestUserContextAtYrd1111();
		startHibernateWithUser(_user);
		// IFT destination gate id
		ConfigProvider cp = (ConfigProvider)Roastery.getBean("configProvider");
		// Names the appointment gate as IFT_GATE_ID for facility 112, the facility the unit's
		// group later names as destination.
		cp.persistConfigSetting(_user, RoadConfig.IFT_GATE_ID, DEST_GATE_ID, ArgoScope.FACILITY, getFcy112().getFcyGkey());
		endHibernate();

		startHibernateAtYard1111();
		// 1. Create a Gate
		Gate gt  = createGate(ORIGIN_GATE_ID, "Origin Gate");
		
		// 2. Create a TruckingCompany
		TruckingCompany trkc = createTruckingCompany();

		// 3. Create the TruckVisit
		TruckVisitDetails tvdtls = createTv(trkc, gt, TRUCK_LIC_NBR);
		// 4. Create a transaction

	   	TruckTransaction tran = TruckTransaction.create(tvdtls, TranSubTypeEnum.DM);

		TransactionAndVisitHolder dao = new TransactionAndVisitHolder(tvdtls, tran);

		// 5. Create unit and set appropriate unit fields.
		CarrierVisit someVessel = CarrierVisit.getGenericVesselVisit(ContextHelper.getThreadComplex());
		Container ctr = findOrCreateTestContainer(CTR_ID, "2200");
		// Slot "Y54.1" is kept only if the yard accepts it as a valid slot name; otherwise the
		// unit is created without a slot.
		Unit unit1 = createYardUnit(ctr, ContextHelper.getThreadYard(),"Y54.1",someVessel,tvdtls.getCvdCv());
		unit1.setFieldValue(InventoryField.UNIT_CATEGORY,UnitCategoryEnum.STORAGE);

		UnitFacilityVisit ufv = unit1.getUnitActiveUfvNowActive();
		// Last free day is set to the current time on the unit's active facility visit.
		ufv.setFieldValue(InventoryField.UFV_LAST_FREE_DAY,ArgoUtils.timeNow());

		// Create a TDF group
		Group unitGroup = Group.findOrCreateGroup("TDF");
		assertNotNull("Group not created ",unitGroup);
		unitGroup.setFieldValue(ArgoRefField.GRP_DESTINATION_FACILITY, getFcy112());
		OrderPurpose ordPurpose = OrderPurpose.findOrCreateOrderPurpose("IFT","For Interfacility Transfer");
		assertNotNull("Order purpose not created",ordPurpose);
		unitGroup.setFieldValue(ArgoRefField.GRP_PURPOSE,ordPurpose);
		unit1.getUnitRouting().setRtgGroup(unitGroup);

		// The unit is saved and attached to the transaction with its container number before the
		// behavior runs.
		HibernateApi.getInstance().save(unit1);
		dao.getTran().setTranUnit(unit1);
		dao.getTran().setTranCtrNbr(CTR_ID);

        // 6. Execute CreateIftAppointmentForDestFacility behavior
		dao.put("maxIftTransportTime", "20");

		try {
			// Any other exception type propagates and fails the test directly.
			new CreateIftAppointmentForDestFacility().execute(dao);
		} // a BizViolation fails the test only if severe messages were recorded
		catch (BizViolation bv) {
			assertFalse("CreateIftAppointmentForDestFacility should not fail",
					RoadBizUtil.getMessageCollector().getMessageCount(
							MessageLevel.SEVERE) > 0);
		}

		endHibernate();
	
	}

	/**
	 * Same flow as the destination-gate test, but the origin gate itself carries the appointment
	 * configuration and both IFT_GATE_ID and the group's destination point at facility 111, the
	 * test user's own facility.
	 */
	public void testCreateSameGateAppointment() throws Exception {

		startHibernateAtYard1111();
		// 1. Make sure the unit doesn't exist
		Container delCtr = findOrCreateTestContainer(CTR_ID, "2200");
		// Removes a unit left by an earlier run, since createYardUnit rejects equipment that
		// already has an active unit.
		Unit unit = _unitFndr.findAttachedUnit(ContextHelper.getThreadComplex(), delCtr);
		if (unit != null) {
			_unitMngr.purgeUnit(unit);
		}

		// Window start: 1 January 2010 at midnight in the test user's time zone.
		Calendar calendar = Calendar.getInstance(getTestUserContextAtYrd1111().getTimeZone());
		calendar.set(Calendar.YEAR, 2010);
		calendar.set(Calendar.MONTH, 0);
		calendar.set(Calendar.DAY_OF_MONTH, 1);
		calendar.set(Calendar.HOUR_OF_DAY, 0);
		calendar.set(Calendar.MINUTE, 0);
		calendar.set(Calendar.MILLISECOND, 0);
		calendar.set(Calendar.SECOND, 0);
		Date startApptDate = calendar.getTime();

		// Window end: 23:45 on the same day.
		calendar = Calendar.getInstance(getTestUserContextAtYrd1111().getTimeZone());
		calendar.set(Calendar.YEAR, 2010);
		calendar.set(Calendar.MONTH, 0);
		calendar.set(Calendar.DAY_OF_MONTH, 1);
		calendar.set(Calendar.HOUR_OF_DAY, 23);
		calendar.set(Calendar.MINUTE, 45);
		calendar.set(Calendar.MILLISECOND, 0);
		calendar.set(Calendar.SECOND, 0);
		Date endApptDate = calendar.getTime();
		// Create and set up Rule set
		// 1.Rule Set
		AppointmentQuotaRuleSet quotaRuleSet = AppointmentQuotaRuleSet.findOrCreateAppointmentQuotaRuleSet(
				RULE_SET_ID, "CreateIftAppointmentTestRule...");
		// 2. Quota rules

		AppointmentQuotaRule rule = AppointmentQuotaRule.findOrCreateAppointmentQuotaRule(quotaRuleSet,
				"IFT_RULE_SET","Created in CreateIftAppointmentSaTestSuite", startApptDate,
				endApptDate, new Long(5), new Long(2700), new Long(60),
				null);

		// Daily start time and the seven weekday flags match the destination-gate test.
		rule.setFieldValue(RoadApptsField.ARULE_DAILY_START_TIME, startApptDate);

		rule.setFieldValue(RoadApptsField.ARULE_INCLUDES_MONDAY, true);
		rule.setFieldValue(RoadApptsField.ARULE_INCLUDES_TUESDAY, true);
		rule.setFieldValue(RoadApptsField.ARULE_INCLUDES_WEDNESDAY, true);
		rule.setFieldValue(RoadApptsField.ARULE_INCLUDES_THURSDAY, true);
		rule.setFieldValue(RoadApptsField.ARULE_INCLUDES_FRIDAY, true);
		rule.setFieldValue(RoadApptsField.ARULE_INCLUDES_SATURDAY, true);
		rule.setFieldValue(RoadApptsField.ARULE_INCLUDES_SUNDAY, true);

		// Each of the eight delivery and receive quotas is 10.
		rule.setFieldValue(RoadApptsField.ARULE_DLV_CARGO_QUOTA, new Long(10));
		rule.setFieldValue(RoadApptsField.ARULE_DLV_CHASSIS_QUOTA, new Long(10));
		rule.setFieldValue(RoadApptsField.ARULE_DLV_FULL_QUOTA, new Long(10));
		rule.setFieldValue(RoadApptsField.ARULE_DLV_MTY_QUOTA, new Long(10));
		rule.setFieldValue(RoadApptsField.ARULE_RCV_CARGO_QUOTA, new Long(10));
		rule.setFieldValue(RoadApptsField.ARULE_RCV_CHASSIS_QUOTA, new Long(10));
		rule.setFieldValue(RoadApptsField.ARULE_RCV_FULL_QUOTA, new Long(10));
		rule.setFieldValue(RoadApptsField.ARULE_RCV_MTY_QUOTA, new Long(10));
		Roastery.getHibernateApi().update(rule);
		Long quotaRuleGkey = rule.getAruleGkey();
		endHibernate();

		// Depending on the value of IFT_GATE_ID, this gate could be used as the
		// destination gate of interfacility transfers
		_user = getTestUserContextAtYrd1111();
		startHibernateWithUser(_user);
		// IFT destination gate id
		ConfigProvider cp = (ConfigProvider) Roastery.getBean("configProvider");
		// Sets IFT_GATE_ID to the origin gate id for facility 111.
		cp.persistConfigSetting(_user, RoadConfig.IFT_GATE_ID, ORIGIN_GATE_ID,
				ArgoScope.FACILITY, getFcy111().getFcyGkey());
		endHibernate();

		// Unlike the other test, the gate is built in the yard 1111 session and is both the
		// arrival gate and the IFT gate.
		startHibernateAtYard1111();
        // 1. Create a Gate
        Gate gate = AppointmentTestUtils.findOrCreateGateWithApptGateConfig(quotaRuleSet,
                ORIGIN_GATE_ID, APPT_STAGE_ID, "Test Appointment gate for IFT");
        Long gateGkey = gate.getGateGkey();
		// 2. Create a TruckingCompany
		TruckingCompany trkc = createTruckingCompany();

		// 3. Create the TruckVisit
		TruckVisitDetails tvdtls = createTv(trkc, gate, TRUCK_LIC_NBR);
		// 4. Create a transaction

		TruckTransaction tran = TruckTransaction.create(tvdtls, TranSubTypeEnum.DM);

		TransactionAndVisitHolder dao = new TransactionAndVisitHolder(tvdtls, tran);

		// 5. Create unit and set appropriate unit fields.
		CarrierVisit someVessel = CarrierVisit.getGenericVesselVisit(ContextHelper
				.getThreadComplex());
		Container ctr = findOrCreateTestContainer(CTR_ID, "2200");
		// Inbound is the generic vessel visit, outbound is the truck visit's carrier visit.
		Unit unit1 = createYardUnit(ctr, ContextHelper.getThreadYard(),
				"Y54.1", someVessel, tvdtls.getCvdCv());
		unit1.setFieldValue(InventoryField.UNIT_CATEGORY,UnitCategoryEnum.STORAGE);

		UnitFacilityVisit ufv = unit1.getUnitActiveUfvNowActive();
		// Last free day is set to now on the active facility visit.
		ufv.setFieldValue(InventoryField.UFV_LAST_FREE_DAY, ArgoUtils.timeNow());

		// Create a TDF group
		Group unitGroup = Group.findOrCreateGroup("TDF");
		assertNotNull("Group not created ", unitGroup);
		// The destination facility is 111, the same facility the IFT_GATE_ID setting was stored
		// for.
		unitGroup.setFieldValue(ArgoRefField.GRP_DESTINATION_FACILITY,
				getFcy111());
		OrderPurpose ordPurpose = OrderPurpose.findOrCreateOrderPurpose("IFT",
				"For Interfacility Transfer");
		assertNotNull("Order purpose not created", ordPurpose);
		unitGroup.setFieldValue(ArgoRefField.GRP_PURPOSE, ordPurpose);
		unit1.getUnitRouting().setRtgGroup(unitGroup);

		// The saved unit and container number are set on the transaction the behavior reads.
		HibernateApi.getInstance().save(unit1);
		dao.getTran().setTranUnit(unit1);
		dao.getTran().setTranCtrNbr(CTR_ID);

		// 6. Execute CreateIftAppointmentForDestFacility behavior
		dao.put("maxIftTransportTime", "20");

		try {
			// A BizViolation is tolerated unless it came with severe messages in the collector.
			new CreateIftAppointmentForDestFacility().execute(dao);
		} // a BizViolation fails the test only if severe messages were recorded
		catch (BizViolation bv) {
			assertFalse("CreateIftAppointmentForDestFacility should not fail",
					RoadBizUtil.getMessageCollector().getMessageCount(
							MessageLevel.SEVERE) > 0);
		}

		endHibernate();

	}

	/**
	 * Finds or creates the gate by id through the roadManager bean; only the id is passed on.
	 */
	protected Gate createGate(final String inGateId, final String inGateDescription) {
		LOGGER.info("Create Gate");
		RoadManager roadManager = (RoadManager) Roastery.getBean("roadManager");
		return roadManager.findOrCreateGate(inGateId);
	}

	/**
	 * Finds or creates the company with id TRKC_ID and sets its life cycle state to ACTIVE,
	 * whether or not it already existed.
	 */
	protected TruckingCompany createTruckingCompany() {
		LOGGER.info("Create Trucking Company");
		TruckingCompany trkc = TruckingCompany.findOrCreateTruckingCompany(TRKC_ID);
		trkc.setFieldValue(ArgoRefField.BZU_LIFE_CYCLE_STATE, LifeCycleStateEnum.ACTIVE);
		return trkc;
	}

	/**
	 * Creates the visit for the gate, company and license number, sets TRUCK_ID as the truck id,
	 * and stamps the visit's carrier arrival time with the current road date before saving.
	 */
	protected TruckVisitDetails createTv(final TruckingCompany inTrkc, final Gate inGate, final String inTruckLicenseNbr) {
		LOGGER.info("Create Truck Visit");
		TruckVisitDetails tv = TruckVisitDetails.create(inGate,inTrkc,inTruckLicenseNbr);
        tv.setTvdtlsTruckId(TRUCK_ID);
		tv.getCvdCv().setFieldValue(ArgoField.CV_A_T_A, RoadBizUtil.getDate());
		HibernateApi.getInstance().save(tv);
		return tv;
	}

	/**
	 * Creates a unit born in the yard's facility for the given equipment and returns it; the
	 * facility and complex come from the yard.
	 */
	protected Unit createYardUnit(final Equipment inPrimaryEq, final Yard inYard, String inYardSlot, final CarrierVisit inIbCv, final CarrierVisit inObCv) throws BizViolation {
		Facility facility = inYard.getYrdFacility();
		Complex complex = facility.getFcyComplex();
		// Precondition: no active unit may exist for this equipment in the complex, otherwise an
		// IllegalArgumentException is thrown.
		Unit unit = _unitFndr.findActiveUnit(complex, inPrimaryEq);
		if (unit != null) {
			throw new IllegalArgumentException("active Unit for " + inPrimaryEq + " already exists: " + unit);
		}

		// An invalid slot name is replaced by null rather than rejected, so creation goes ahead
		// without a slot.
		if (!inYard.isValidSlotName(inYardSlot)) {
			inYardSlot = null;
		}
		UnitFacilityVisit ufv = _unitMngr.createYardBornUnit(facility, inPrimaryEq, inYardSlot, "test");
		// The arrival position is built from the inbound carrier visit alone, with both other
		// position arguments null.
		ufv.updateArrivePosition(LocPosition.createLocPosition(inIbCv, null, null));
		ufv.updateObCv(inObCv);
		return ufv.getUfvUnit();
	}

	private static final Logger LOGGER = Logger.getLogger(CreateIftAppointmentSaTestSuite.class);
	private String _truckCoId1 = "TAPPTRKC001";
    private static final String TRUCK_ID = "TRUCKX";
	private static final String TRUCK_LIC_NBR = "NBR45";
	private static final String TRKC_ID = "ACV";
	private static final String RULE_SET_ID = "IFT_RULE_SET";
	private static final String DEST_GATE_ID = "IFT_GATE";
	private static final String ORIGIN_GATE_ID = "MG";
	private static final String APPT_STAGE_ID = "IFT_GATE_APPT";
	private static final Long APPT_ID = new Long(222);
	/**
	 * Both tests use this container number, which is why each purges any existing unit for it
	 * first.
	 */
	private static final String CTR_ID = "MSKU01230110";
	/**
	 * Both services are looked up from Roastery beans when each test instance is constructed.
	 */
	private final UnitFinder _unitFndr = (UnitFinder) Roastery.getBean("unitFinder");
	private final UnitManager _unitMngr = (UnitManager) Roastery.getBean("unitManager");
	/**
	 * Set in each test before the session that persists the IFT_GATE_ID setting.
	 */
	private UserContext _user;
}
