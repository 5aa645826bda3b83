/*
 * Integration tests for updating a truck visit while its truck transaction is still in progress at
 * a gate. Most tests follow the same pattern. First they clear any leftover unit, transaction and
 * truck visit. Then they find or create a trucking company, create a truck visit and submit an RM
 * or DM transaction at the office stage. Next they change the visit's truck id, license, company
 * or driver and push the same transaction through callup, and sometimes on to the yard stage.
 * After each stage the test reloads the visit, transaction, unit and trucks or drivers by gkey in
 * a fresh Hibernate session and checks their fields. The builder tests drive stages with handler
 * objects; the API tests instead post stored XML payloads selected by a numeric test key and a
 * stage key. Gate tasks are switched on or off with RoadTestUtils before submission, and
 * getMessageElement finds an expected message inside a gate response.
 */
package com.talbero.road.business;

import com.talbero.argo.ContextHelper;
import com.talbero.argo.business.atoms.DataSourceEnum;
import com.talbero.argo.business.atoms.DocTypeUsageEnum;
import com.talbero.argo.business.atoms.FreightKindEnum;
import com.talbero.argo.business.atoms.UnitCategoryEnum;
import com.talbero.argo.business.model.CarrierVisit;
import com.talbero.argo.business.model.DocumentType;
import com.talbero.argo.business.model.ExchangeArea;
import com.talbero.argo.business.model.ExchangeLane;
import com.talbero.argo.business.model.LocPosition;
import com.talbero.argo.business.reference.Container;
import com.talbero.argo.business.reference.EquipType;
import com.talbero.argo.business.reference.Equipment;
import com.talbero.argo.business.reference.LineOperator;
import com.talbero.argo.business.reference.ScopedBizUnit;
import com.talbero.argo.test.ArgoTestUtil;
import com.talbero.argo.util.XmlUtil;
import com.talbero.cargo.business.model.BillOfLading;
import com.talbero.framework.business.Roastery;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.persistence.hibernate.CarinaPersistenceCallback;
import com.talbero.framework.portal.BizResponse;
import com.talbero.framework.portal.QueryUtils;
import com.talbero.framework.portal.query.DomainQuery;
import com.talbero.framework.portal.query.PredicateFactory;
import com.talbero.framework.util.BizViolation;
import com.talbero.framework.util.internationalization.PropertyKey;
import com.talbero.framework.util.message.MessageCollector;
import com.talbero.framework.util.message.MessageLevel;
import com.talbero.inventory.InventoryPropertyKeys;
import com.talbero.inventory.business.api.UnitFinder;
import com.talbero.inventory.business.units.AbstractInventoryTestCase;
import com.talbero.inventory.business.units.Unit;
import com.talbero.inventory.business.units.UnitFacilityVisit;
import com.talbero.orders.business.eqorders.EquipmentDeliveryOrder;
import com.talbero.orders.business.eqorders.EquipmentOrderItem;
import com.talbero.road.RoadApptsField;
import com.talbero.road.RoadConfig;
import com.talbero.road.RoadField;
import com.talbero.road.RoadPropertyKeys;
import com.talbero.road.business.api.RoadManager;
import com.talbero.road.business.appointment.AppointmentTestUtils;
import com.talbero.road.business.appointment.model.AppointmentQuotaRule;
import com.talbero.road.business.appointment.model.AppointmentQuotaRuleSet;
import com.talbero.road.business.appointment.model.GateAppointment;
import com.talbero.road.business.appointment.model.TruckVisitAppointmentQuotaRule;
import com.talbero.road.business.atoms.GateTaskTimingEnum;
import com.talbero.road.business.atoms.TranStatusEnum;
import com.talbero.road.business.atoms.TranSubTypeEnum;
import com.talbero.road.business.atoms.TruckVisitStatusEnum;
import com.talbero.road.business.model.Gate;
import com.talbero.road.business.model.Truck;
import com.talbero.road.business.model.TruckDriver;
import com.talbero.road.business.model.TruckTransaction;
import com.talbero.road.business.model.TruckVisitDetails;
import com.talbero.road.business.model.TruckingCompany;

import java.io.Serializable;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.lang.time.DateUtils;
import org.apache.log4j.Logger;
import org.jdom.Element;
import org.jdom.Namespace;
import org.jetbrains.annotations.Nullable;

@SuppressWarnings({"OverlyCoupledClass", "unchecked"})
public class UpdateTruckVisitSaTestSuite extends BaseUpdateTruckVisitTestCase {

	// First stage id. New truck visits are created with it as their next stage, and it is the
	// stage most task include/exclude calls target. Its bare value is also the payload key for the
	// first API submission.
	private static final String STAGE_OFFICE = "office";
	// Stage the transaction reaches after proceedToCallup or the office stage-done message.
	// Combined with ":submit-transaction" or ":stage-done", it also forms the payload keys for
	// that stage.
	private static final String STAGE_CALLUP = "callup";
	// Messages resource name handed to the base class through getApiMessagesFilename; the API
	// tests pick their request payloads from it by test key.
	private static final String API_MESSAGES = "UpdateTruckVisit-messages.xml";
	// Prefix handed to the base class through getPrefix. createAppointmentTimeSlots also appends
	// it to the rule set description, giving "Rule set for UTV".
	private static final String PREFIX = "UTV";
	// Stage id used when finding or creating the gate's appointment configuration in the
	// appointment equipment-type test.
	private static final String APPT_STAGE_ID = "APPOINTMENT";
	// Id of the appointment quota rule set. It is shared by createAppointmentTimeSlots and the
	// appointment test, which creates the set first and then looks it up again by this id.
	private static final String RULE_SET_ID = "LGK_RULE_SET";
	private static final String RULE_ID = "LGK_RULE";
	private static final String GAPPT_RULE_ID = "LGK_GAPPT_RULE";
	private static final String TVAPPT_RULE_ID = "LGK_TVAPPT_RULE";


	// The test name is passed straight to the base case.
	public UpdateTruckVisitSaTestSuite(String inS) {
		super(inS);
	}

	// Returns null, so this suite gives the base class no list of expected stage ids.
	@Override
	protected List<String> getExpectedStageIds() {
		return null;
	}

	@Override
	protected String getApiMessagesFilename() {
		return API_MESSAGES;
	}

	@Override
	protected String getPrefix() {
		return PREFIX;
	}

	/**
	 * create test gate.
	 * Test cases below are typically done with "MG" (Main Gate).
	 */
	@Override
	public void createGate() {
		// The gate is looked up through the roadManager bean and kept in _gate. Every
		// RoadTestUtils include/exclude call in the builder tests targets this gate, while the
		// appointment test works on a gate it hydrates by gkey.
		RoadManager roadManager = (RoadManager) Roastery.getBean("roadManager");
		_gate = roadManager.findOrCreateGate("MG");
		assertNotNull(_gate);
	}

	// Left empty so no system settings change at setup; each donottest method sets
	// TRUCK_VISIT_DETAIL_TO_USE_AS_CARRIER_VISIT_ID itself and resets it to "--" in a finally
	// block.
	@Override
	protected void configSettings() {
		/* For testCarrierVisitIDWhenSetting* test, need to set the related system settings there */
	}

	// Builds one gate appointment rule and one truck visit appointment rule in the RULE_SET_ID
	// rule set. Both rules share the same applicable date range and daily time window; they differ
	// only in whether weekends are included. It must run inside an open persistence transaction,
	// as the appointment test does.
	@Override
	protected void createAppointmentTimeSlots() {
		// The returned array is read by position: index 0 is today, 1 the first applicable date
		// and 2 the last applicable date.
		Date[] startAndEndTimes = getRuleStartAndEndTimes();
		AppointmentQuotaRuleSet quotaRuleSet = AppointmentQuotaRuleSet.findOrCreateAppointmentQuotaRuleSet(RULE_SET_ID, "Rule set for " + getPrefix());

		Date ruleApplicableFrom = startAndEndTimes[1];
		Date ruleApplicableTo = startAndEndTimes[2];
		Date today = startAndEndTimes[0];
		// A cleared calendar in the facility time zone keeps only the fields set afterwards, so
		// ruleStarts and ruleEnds carry a time of day on the calendar's default date, not the
		// applicable date.
		Calendar calTimeOnly = new GregorianCalendar(ContextHelper.getThreadFacility().getTimeZone());
		calTimeOnly.clear();
		Calendar calRuleTime = new GregorianCalendar(ContextHelper.getThreadFacility().getTimeZone());
		calRuleTime.setTime(startAndEndTimes[1]);
		// Only hour and minute are copied from the applicable-from time. For example, 08:30 on
		// that date becomes 08:30 on the default date, with seconds at zero.
		calTimeOnly.set(Calendar.HOUR_OF_DAY, calRuleTime.get(Calendar.HOUR_OF_DAY));
		calTimeOnly.set(Calendar.MINUTE, calRuleTime.get(Calendar.MINUTE));
		Date ruleStarts = calTimeOnly.getTime();
		// Adding 23 hours and 59 minutes puts the end one minute short of a full day after the
		// start. A start of 08:30 gives an end of 08:29 on the following day; the seconds step
		// adds nothing.
		calTimeOnly.add(Calendar.HOUR_OF_DAY, 23);
		calTimeOnly.add(Calendar.MINUTE, 59);
		calTimeOnly.add(Calendar.SECOND, 00);
		Date ruleEnds = calTimeOnly.getTime();
		// All seven days are flagged on for both rules at creation; the weekend flags are then set
		// per rule below.
		boolean[] allDays = {true, true, true, true, true, true, true};

		// CREATE GATE APPOINTMENT QUOTA RULE
		AppointmentQuotaRule appointmentQuotaRuleRule = createAppointmentQuotaRule(quotaRuleSet, "LGK_RULE_SET", ruleApplicableFrom, ruleApplicableTo, allDays, ruleStarts, ruleEnds, today);
		// The gate appointment rule is set to include Saturday and Sunday, and its daily start and
		// end are set again to the same computed times.
		appointmentQuotaRuleRule.setFieldValue(RoadApptsField.ARULE_INCLUDES_SATURDAY, true);
		appointmentQuotaRuleRule.setFieldValue(RoadApptsField.ARULE_INCLUDES_SUNDAY, true);
		appointmentQuotaRuleRule.setFieldValue(RoadApptsField.ARULE_DAILY_START_TIME, ruleStarts);
		appointmentQuotaRuleRule.setFieldValue(RoadApptsField.ARULE_DAILY_END_TIME, ruleEnds);

		// CREATE TV APPOINTMENT QUOTA RULE
		TruckVisitAppointmentQuotaRule tvApptRule = createTVAppointmentQuotaRule(quotaRuleSet, "LGK_TVAPPT_RULE", ruleApplicableFrom, ruleApplicableTo, allDays, ruleStarts, ruleEnds, today);
		// The truck visit appointment rule gets the opposite weekend setting: Saturday and Sunday
		// are set false after creation, while the gate rule above sets them true.
		tvApptRule.setFieldValue(RoadApptsField.ARULE_INCLUDES_SATURDAY, false);
		tvApptRule.setFieldValue(RoadApptsField.ARULE_INCLUDES_SUNDAY, false);
		tvApptRule.setFieldValue(RoadApptsField.ARULE_DAILY_START_TIME, ruleStarts);
		tvApptRule.setFieldValue(RoadApptsField.ARULE_DAILY_END_TIME, ruleEnds);
	}

	// The exchange area id is the lane id without its last character. For example, "UCTT1" gives
	// area "UCTT" and "UTCOT" gives "UTCO". The area is found or created first because the lane is
	// created inside it. Every caller here runs this inside a persistence callback.
	private void findOrCreateExchangeLane(final String inLaneId) {
		String xchareaId = inLaneId.substring(0, inLaneId.length() - 1);
		ExchangeArea xcharea = ExchangeArea.findOrCreate(xchareaId);
		ExchangeLane.findOrCreate(inLaneId, xcharea);
	}

	/**
	 * Carrier ID have two sources: truck ID and truck license number.  Either one of these can be changed via this API.  However,
	 * it appears that only updating the source we care about updates the container ID.
	 * <p/>
	 * This test covers the scenario where we have a truck visit and we update the truck ID on the container after it in the yard.
	 * Container with unknown truck ID is gated into yard.  At this point, we have a truck visit based on what is in the unit message
	 * from XPS (Assume we are using BISDM for the inbound)
	 */
	public void testUpdateCreateTruckIdInTran() {
		// Visit identifiers for this test. The first visit uses TR1501 and TL1501 with TEST_TC01;
		// the update switches to TR1502 and TL1502 with TEST_TC02. Lane UCTT1 lives in area UCTT.
		final String ctrNbr = "MSCU2247399";
		final String truckIdOne = "TR1501";
		final String truckLiscOne = "TL1501";
		final String truckIdTwo = "TR1502";
		final String truckLiscTwo = "TL1502";
		final String truckingCompOne = "TEST_TC01";
		final String truckingCompTwo = "TEST_TC02";
		final String exchangeLaneOne = "UCTT1";

		// The active unit for the container is cleared and the lane ensured in one transaction
		// before anything else, so a unit left by an earlier run cannot be picked up by the RM.
		sessionForYard1111().invoke(
				new CarinaPersistenceCallback() {
					protected void doInTransaction() {
						clearActiveUnit(ctrNbr);
						findOrCreateExchangeLane(exchangeLaneOne);
					}
				}
		);

		//Cancel legacy transactions in case test failed last time and did not clean up.
		cancelTransaction(ctrNbr, TranSubTypeEnum.RM);

		// Active visits for both licenses are cleared, so a leftover visit with TL1501 or TL1502
		// cannot be matched instead of the one created below.
		startHibernateAtYard1111();
		clearExistingTruckVisit(truckLiscOne);
		clearExistingTruckVisit(truckLiscTwo);
		endHibernate();

		// The container record, with equipment type "2200", is created in its own transaction
		// before the visit and the RM refer to it.
		sessionForYard1111().invoke(
				new CarinaPersistenceCallback() {
					protected void doInTransaction() {
						findOrCreateTestCtr(ctrNbr, "2200");
					}
				}
		);

		startHibernateAtYard1111();
		// The trucking companies are only read after endHibernate for their gkey and for equality
		// checks against entities loaded in later sessions.
		TruckingCompany truckCompany1 = TruckingCompany.findOrCreateTruckingCompany(truckingCompOne);
		TruckingCompany truckCompany2 = TruckingCompany.findOrCreateTruckingCompany(truckingCompTwo);
		endHibernate();

		// CREATE TRUCK VISIT TV

		TestTruckVisitHandler tr1101 = getTestTruckVisitDetails();
		// The handler builds and submits a new visit with id, license, company and bat number,
		// marking the office stage as next. Its gkey is read back below.
		tr1101.setTruckId(truckIdOne).setTruckLicNbr(truckLiscOne).setTruckingCompany(truckCompany1.getBzuGkey())
				.setBatNbr("B112").setNextStageId(STAGE_OFFICE).createTruckVisit();

		// Only the gkey is carried between sessions; the visit is reloaded by it each time fields
		// are checked.
		Long truckVisitGkey = tr1101.getTruckVisitDetailsGkey();
		assertNotNull(truckVisitGkey);

		startHibernateAtYard1111();
		// Loaded in a fresh session so the assertions see what the create request stored, not the
		// handler's own values.
		TruckVisitDetails tvdtls = (TruckVisitDetails) HibernateApi.getInstance().load(TruckVisitDetails.class, truckVisitGkey);
		assertNotNull(tvdtls);
		assertEquals(truckIdOne, tvdtls.getTvdtlsTruckId());
		assertEquals(truckCompany1, tvdtls.getTvdtlsTrkCompany());
		assertEquals("B112", tvdtls.getTvdtlsBatNbr());
		assertEquals(tvdtls.getTvdtlsStatus(), TruckVisitStatusEnum.OK);
		// Expected unit position: the visit's carrier visit with null slot and orientation. It is
		// compared with the unit's arrive position after the office stage.
		LocPosition pos = LocPosition.createLocPosition(tvdtls.getCvdCv(), null, null);
		endHibernate();

		startHibernateAtYard1111();
		// exclude tasks we are not doing this time around
		RoadTestUtils.excludeTask(_gate, false, STAGE_OFFICE, TranSubTypeEnum.RM, "RejectDriverNotProvided");
		RoadTestUtils.excludeTask(_gate, false, STAGE_OFFICE, TranSubTypeEnum.RM, "RejectDriverUnknown");
		// Let's create the truck in the yard since this is a yard test, after all!
		RoadTestUtils.includeTask(_gate, false, STAGE_OFFICE, TranSubTypeEnum.RM, "CreateNewTruck", null);
		endHibernate();

		BaseUpdateTruckVisitTestCase.TestTruckTransactionHandler rmTran = getTestRMTruckTransaction();
		// The RM is submitted against the visit for this container at the office stage; the
		// transaction gkey is read from the handler afterwards.
		rmTran.setTruckVisitDetails(truckVisitGkey).setTranSubType(TranSubTypeEnum.RM).setContainer(ctrNbr).setNotes().submitTransaction();

		Long tranGkey = rmTran.getTranGkey();
		assertNotNull(tranGkey);
		startHibernateAtYard1111();
		// The transaction must end OK before its unit is checked.
		TruckTransaction tran = (TruckTransaction) HibernateApi.getInstance().load(TruckTransaction.class, tranGkey);
		assertNotNull(tran);
		assertEquals(TranStatusEnum.OK, tran.getTranStatus());

		// The live UFV for facility 111 is read. Both the unit's declared inbound carrier visit
		// and the UFV's actual inbound carrier visit must be the truck visit's carrier visit.
		Unit unit = tran.getTranUnit();
		UnitFacilityVisit ufv = unit.getUfvForFacilityLiveOnly(getFcy111());
		// assert IBCV is also on FVC
		assertEquals(tvdtls.getCvdCv(), unit.getUnitDeclaredIbCv());
		//Unit should be in the yard.
		assertNotNull(ufv);
		// The unit arrived in the yard on the truck visit's carrier visit, at the position built
		// from it above.
		assertEquals(tvdtls.getCvdCv(), ufv.getUfvActualIbCv());
		assertEquals(pos, ufv.getUfvArrivePosition());

		// Finding the truck by id and company confirms CreateNewTruck ran during the office stage.
		Truck truckOne = Truck.findTruckByIdAndTruckingCompany(truckIdOne, truckCompany1);
		assertNotNull(truckOne);
		assertEquals(truckIdOne, truckOne.getTruckId());
		assertEquals(truckCompany1, truckOne.getTruckTrkCo());
		endHibernate();

		// The transaction is moved to callup first. The handler then rebinds to the existing visit
		// gkey, so createTruckVisit updates that visit in place, as the reload of the same gkey
		// below shows.
		rmTran.proceedToCallup();
		// Create TRUCK VISIT TV-2 with updated truck id
		tr1101 = getTestTruckVisitDetails(truckVisitGkey);
		tr1101.setTruckingCompany(truckCompany2.getBzuGkey()).setTruckId(truckIdTwo).setTruckLicNbr(truckLiscTwo).createTruckVisit();

		startHibernateAtYard1111();
		// The callup stage also needs the truck to be created
		RoadTestUtils.includeTask(_gate, false, STAGE_CALLUP, TranSubTypeEnum.RM, "CreateNewTruck", null);
		endHibernate();

		// The callup handler is bound to the existing transaction gkey and resubmits it against
		// the same visit.
		rmTran = getTestRmTruckTransactionCallup(tranGkey);
		rmTran.setTruckVisitDetails(truckVisitGkey).setNotes().submitTransaction();

		startHibernateAtYard1111();
		// After callup the visit shows the new truck id and company, while the bat number from the
		// create request stays "B112".
		tvdtls = (TruckVisitDetails) HibernateApi.getInstance().load(TruckVisitDetails.class, truckVisitGkey);
		assertNotNull(tvdtls);
		assertEquals(truckIdTwo, tvdtls.getTvdtlsTruckId());
		assertEquals(truckCompany2, tvdtls.getTvdtlsTrkCompany());
		assertEquals("B112", tvdtls.getTvdtlsBatNbr());
		// The expected position is rebuilt from the visit's carrier visit as it stands after the
		// update.
		pos = LocPosition.createLocPosition(tvdtls.getCvdCv(), null, null);

		startHibernateAtYard1111();
		// The unit must still point at the visit's carrier visit as declared and actual inbound,
		// and still arrive at a position on it after the truck id changed.
		tran = (TruckTransaction) HibernateApi.getInstance().load(TruckTransaction.class, tranGkey);
		assertNotNull(tran);
		assertEquals(TranStatusEnum.OK, tran.getTranStatus());
		unit = tran.getTranUnit();
		ufv = unit.getUfvForFacilityLiveOnly(getFcy111());
		assertNotNull(ufv);
		assertEquals(tvdtls.getCvdCv(), unit.getUnitDeclaredIbCv());
		assertEquals(tvdtls.getCvdCv(), ufv.getUfvActualIbCv());
		assertEquals(pos, ufv.getUfvArrivePosition());

		// A second Truck, keyed by the new id and company, must exist after callup.
		Truck trucktwo = Truck.findTruckByIdAndTruckingCompany(truckIdTwo, truckCompany2);
		assertNotNull(trucktwo);
		assertEquals(truckIdTwo, trucktwo.getTruckId());
		assertEquals(truckCompany2, trucktwo.getTruckTrkCo());

		endHibernate();

		// The transaction is moved on and the same gkey is submitted at the yard stage against the
		// same visit.
		rmTran.proceedToYard();
		rmTran = getTestRmTruckTransactionYard(tranGkey);
		rmTran.setTruckVisitDetails(truckVisitGkey).submitTransaction();
	}

	/**
	 * This test case covers the scenario where we have a truck visit and we update the truck company its truck who has a container in the yard.
	 */
	public void testUpdateTruckCoInTran() {
		// Same truck id TR1601 throughout; only the company changes from TEST_TC01 to TEST_TC02.
		// Lane UTCOT lives in area UTCO.
		final String ctrNbr = "MSCU2257399";
		final String truckIdOne = "TR1601";
		final String truckLic = "TL1601";
		final String truckingCompOne = "TEST_TC01";
		final String truckingCompTwo = "TEST_TC02";
		final String laneIdOne = "UTCOT";

		startHibernateAtYard1111();
		TruckingCompany truckCompany1 = TruckingCompany.findOrCreateTruckingCompany(truckingCompOne);
		TruckingCompany truckCompany2 = TruckingCompany.findOrCreateTruckingCompany(truckingCompTwo);
		endHibernate();

		sessionForYard1111().invoke(
				new CarinaPersistenceCallback() {
					protected void doInTransaction() {
						clearActiveUnit(ctrNbr);
						findOrCreateExchangeLane(laneIdOne);
					}
				}
		);

		//Cancel legacy transactions in case test failed last time and did not clean up.
		cancelTransaction(ctrNbr, TranSubTypeEnum.RM);

		startHibernateAtYard1111();
		// All Truck rows with id TR1601 are deleted outright, so the truck found after the office
		// stage is known to come from CreateNewTruck.
		clearTrucksById(truckIdOne);
		clearExistingTruckVisit(truckLic);
		endHibernate();

		// Everything after setup is wrapped so the finally block repeats the cleanup even when an
		// assertion fails midway.
		try {
			sessionForYard1111().invoke(
					new CarinaPersistenceCallback() {
						protected void doInTransaction() {
							findOrCreateTestCtr(ctrNbr, "2200");
						}
					}
			);

			// CREATE TRUCK VISIT TV

			TestTruckVisitHandler tr1101 = getTestTruckVisitDetails();
			// The visit has truck id, license and company 1, so the office stage can create the
			// truck for company 1.
			tr1101.setTruckId(truckIdOne).setTruckLicNbr(truckLic).setTruckingCompany(truckCompany1.getBzuGkey())
					.setBatNbr("B112").setNextStageId(STAGE_OFFICE).createTruckVisit();

			Long truckVisitGkey = tr1101.getTruckVisitDetailsGkey();
			assertNotNull(truckVisitGkey);

			startHibernateAtYard1111();
			TruckVisitDetails tvdtls = (TruckVisitDetails) HibernateApi.getInstance().load(TruckVisitDetails.class, truckVisitGkey);
			assertNotNull(tvdtls);
			assertEquals(truckIdOne, tvdtls.getTvdtlsTruckId());
			assertEquals(truckCompany1, tvdtls.getTvdtlsTrkCompany());
			assertEquals(tvdtls.getTvdtlsBatNbr(), "B112");
			assertEquals(tvdtls.getTvdtlsStatus(), TruckVisitStatusEnum.OK);
			endHibernate();

			startHibernateAtYard1111();
			// exclude tasks we are not doing this time around
			RoadTestUtils.excludeTask(_gate, false, STAGE_OFFICE, TranSubTypeEnum.RM, "RejectDriverNotProvided");
			RoadTestUtils.excludeTask(_gate, false, STAGE_OFFICE, TranSubTypeEnum.RM, "RejectDriverUnknown");

			//Include tasks to create and update the truck.
			RoadTestUtils.includeTask(_gate, false, STAGE_OFFICE, TranSubTypeEnum.RM, "CreateNewTruck", null);
			// UpdateTruck is enabled for the callup stage before the office submission; it is what
			// the company change is later checked against.
			RoadTestUtils.includeTask(_gate, false, STAGE_CALLUP, TranSubTypeEnum.RM, "UpdateTruck", null);
			endHibernate();

			// Push a RM for this truck in
			BaseUpdateTruckVisitTestCase.TestTruckTransactionHandler rmTran = getTestRMTruckTransaction();
			rmTran.setTruckVisitDetails(truckVisitGkey).setTranSubType(TranSubTypeEnum.RM).setContainer(ctrNbr).setNotes().submitTransaction();

			Long tranGkey = rmTran.getTranGkey();
			assertNotNull(tranGkey);
			startHibernateAtYard1111();
			TruckTransaction tran = (TruckTransaction) HibernateApi.getInstance().load(TruckTransaction.class, tranGkey);
			assertNotNull(tran);
			assertEquals(tran.getTranStatus(), TranStatusEnum.OK);
			//Truck should be created if it did not exist
			Truck truckOne = Truck.findTruck(null, truckIdOne, truckCompany1, null, null);
			assertNotNull(truckOne);
			assertEquals(truckIdOne, truckOne.getTruckId());
			assertEquals(truckCompany1, truckOne.getTruckTrkCo());
			endHibernate();

			rmTran.proceedToCallup();
			// Create TRUCK VISIT TV-2 with updated trucking company
			tr1101 = getTestTruckVisitDetails(truckVisitGkey);
			// The visit is resubmitted with the same truck id but company 2, which the callup
			// stage then sees.
			tr1101.setTruckingCompany(truckCompany2.getBzuGkey()).setTruckId(truckIdOne).createTruckVisit();

			rmTran = getTestRmTruckTransactionCallup(tranGkey);
			rmTran.setTruckVisitDetails(truckVisitGkey).setNotes().submitTransaction();

			startHibernateAtYard1111();
			tvdtls = (TruckVisitDetails) HibernateApi.getInstance().load(TruckVisitDetails.class, truckVisitGkey);
			assertNotNull(tvdtls);
			assertEquals(truckIdOne, tvdtls.getTvdtlsTruckId());
			assertEquals(truckCompany2, tvdtls.getTvdtlsTrkCompany());
			assertEquals(tvdtls.getTvdtlsBatNbr(), "B112");

			// After callup a truck with the unchanged id must be found under company 2.
			Truck truckTwo = Truck.findTruckByIdAndTruckingCompany(truckIdOne, truckCompany2);
			assertNotNull(truckTwo);
			assertEquals(truckIdOne, truckTwo.getTruckId());
			assertEquals(truckCompany2, truckTwo.getTruckTrkCo());
			endHibernate();

			// The transaction then finishes through the yard stage like the truck id test.
			rmTran.proceedToYard();
			rmTran = getTestRmTruckTransactionYard(tranGkey);
			rmTran.setTruckVisitDetails(truckVisitGkey).submitTransaction();
		} finally {
			//restore test to pristine state
			sessionForYard1111().invoke(new CarinaPersistenceCallback() {
				protected void doInTransaction() {
					clearActiveUnit(ctrNbr);
					findOrCreateExchangeLane(laneIdOne);
				}
			});

			cancelTransaction(ctrNbr, TranSubTypeEnum.RM);

			startHibernateAtYard1111();
			clearTrucksById(truckIdOne);
			clearExistingTruckVisit(truckLic);
			endHibernate();
		}
	}

	/**
	 * Driver license nbr have two sources: from dgs/kiosk and gos.  Either one of these can be changed via this API.  However,
	 * it appears that only updating the source we care about updates the container ID.
	 * <p/>
	 * This test covers the scenario where we have a truck visit and we update the driver license on the container after it in the yard.
	 * Container with unknown driver license is gated into yard.  At this point, we have a truck visit based on what is in the unit message
	 * from XPS (Assume we are using BISDM for the inbound)
	 */
	public void testUpdateDriverLicenseInTran() {
		// Only the driver license and company change, from DL4401 with TEST_TC01 to DL5502 with
		// TEST_TC02; no truck id or license is ever set. Lane DLT1 lives in area DLT.
		final String ctrNbr = "MSCU2248899";
		final String driverLic1 = "DL4401";
		final String driverLic2 = "DL5502";
		final String truckingCompOne = "TEST_TC01";
		final String truckingCompTwo = "TEST_TC02";
		final String laneIdOne = "DLT1";

		// CreateNewDriver and UpdateDriver are enabled at both office and callup before setup. The
		// driver-rejection tasks are left as they are, since the visit supplies a driver license.
		startHibernateAtYard1111();
		RoadTestUtils.includeTask(_gate, false, STAGE_OFFICE, TranSubTypeEnum.RM, "CreateNewDriver", null);
		RoadTestUtils.includeTask(_gate, false, STAGE_OFFICE, TranSubTypeEnum.RM, "UpdateDriver", null);
		RoadTestUtils.includeTask(_gate, false, STAGE_CALLUP, TranSubTypeEnum.RM, "CreateNewDriver", null);
		RoadTestUtils.includeTask(_gate, false, STAGE_CALLUP, TranSubTypeEnum.RM, "UpdateDriver", null);
		endHibernate();

		sessionForYard1111().invoke(
				new CarinaPersistenceCallback() {
					protected void doInTransaction() {
						clearActiveUnit(ctrNbr);
						findOrCreateExchangeLane(laneIdOne);
					}
				}
		);

		startHibernateAtYard1111();
		// Transactions for the container are cleared here instead of cancelled, and visits are
		// cleared by driver license with the helper below.
		clearExistingTransactions(ctrNbr);
		clearTruckVisitForDriverLicense(driverLic1);
		clearTruckVisitForDriverLicense(driverLic2);
		endHibernate();

		try {
			sessionForYard1111().invoke(
					new CarinaPersistenceCallback() {
						protected void doInTransaction() {
							findOrCreateTestCtr(ctrNbr, "2200");
						}
					}
			);

			startHibernateAtYard1111();
			TruckingCompany truckCompany1 = TruckingCompany.findOrCreateTruckingCompany(truckingCompOne);
			TruckingCompany truckCompany2 = TruckingCompany.findOrCreateTruckingCompany(truckingCompTwo);
			endHibernate();

			// CREATE TRUCK VISIT TV

			TestTruckVisitHandler tr1101 = getTestTruckVisitDetails();
			// The visit is identified by driver license, company and bat number only.
			tr1101.setDriverLicense(driverLic1).setTruckingCompany(truckCompany1.getBzuGkey())
					.setBatNbr("B112").setNextStageId(STAGE_OFFICE).createTruckVisit();

			Long truckVisitGkey = tr1101.getTruckVisitDetailsGkey();
			assertNotNull(truckVisitGkey);

			startHibernateAtYard1111();
			TruckVisitDetails tvdtls = (TruckVisitDetails) HibernateApi.getInstance().load(TruckVisitDetails.class, truckVisitGkey);
			assertNotNull(tvdtls);
			assertEquals(driverLic1, tvdtls.getTvdtlsDriverLicenseNbr());
			assertEquals(truckCompany1, tvdtls.getTvdtlsTrkCompany());
			assertEquals(tvdtls.getTvdtlsBatNbr(), "B112");
			assertEquals(tvdtls.getTvdtlsStatus(), TruckVisitStatusEnum.OK);
			endHibernate();

			// Push a RM for this truck in
			BaseUpdateTruckVisitTestCase.TestTruckTransactionHandler rmTran = getTestRMTruckTransaction();
			rmTran.setTruckVisitDetails(truckVisitGkey).setTranSubType(TranSubTypeEnum.RM).setContainer(ctrNbr).setNotes().submitTransaction();

			Long tranGkey = rmTran.getTranGkey();
			assertNotNull(tranGkey);
			startHibernateAtYard1111();
			TruckTransaction tran = (TruckTransaction) HibernateApi.getInstance().load(TruckTransaction.class, tranGkey);
			assertNotNull(tran);
			assertEquals(tran.getTranStatus(), TranStatusEnum.OK);
			//Driver should be created if it did not exist
			TruckDriver driverOne = TruckDriver.findDriverByLicNbr(driverLic1);
			assertNotNull(driverOne);
			assertEquals(driverLic1, driverOne.getDriverLicenseNbr());
			assertEquals(truckCompany1, driverOne.getDriverTrkCo());
			endHibernate();

			rmTran.proceedToCallup();
			// Create TRUCK VISIT TV-2 with updated driver license
			tr1101 = getTestTruckVisitDetails(truckVisitGkey);
			// The existing visit is resubmitted with company 2 and the new license before the
			// callup stage runs.
			tr1101.setTruckingCompany(truckCompany2.getBzuGkey()).setDriverLicense(driverLic2).createTruckVisit();

			rmTran = getTestRmTruckTransactionCallup(tranGkey);
			rmTran.setTruckVisitDetails(truckVisitGkey).setNotes().submitTransaction();

			startHibernateAtYard1111();
			tvdtls = (TruckVisitDetails) HibernateApi.getInstance().load(TruckVisitDetails.class, truckVisitGkey);
			assertNotNull(tvdtls);
			// The visit now holds the second license and company, and the bat number from creation
			// is kept.
			assertEquals(driverLic2, tvdtls.getTvdtlsDriverLicenseNbr());
			assertEquals(truckCompany2, tvdtls.getTvdtlsTrkCompany());
			assertEquals(tvdtls.getTvdtlsBatNbr(), "B112");

			// A driver for DL5502 must exist with company 2 after callup; this test stops after
			// callup and never submits a yard stage.
			TruckDriver driverTwo = TruckDriver.findDriverByLicNbr(driverLic2);
			assertNotNull(driverTwo);
			assertEquals(driverLic2, driverTwo.getDriverLicenseNbr());
			assertEquals(truckCompany2, driverTwo.getDriverTrkCo());
			endHibernate();
		} finally {
			//restore test to pristine state
			sessionForYard1111().invoke(new CarinaPersistenceCallback() {
				protected void doInTransaction() {
					clearActiveUnit(ctrNbr);
					findOrCreateExchangeLane(laneIdOne);
				}
			});

			startHibernateAtYard1111();
			clearTruckVisitForDriverLicense(driverLic1);
			clearTruckVisitForDriverLicense(driverLic2);
			clearExistingTransactions(ctrNbr);
			endHibernate();
		}
	}

	/**
	 * Truck license nbr have two sources: from dgs/kiosk and gos.  Either one of these can be changed via this API.  However,
	 * it appears that only updating the source we care about updates the container ID.
	 * <p/>
	 * This test covers the scenario where we have a truck visit and we update the truck license on the container after it in the yard.
	 * Container with unknown truck license is gated into yard.  At this point, we have a truck visit based on what is in the unit message
	 * from XPS (Assume we are using BISDM for the inbound)
	 */
	public void testUpdateTruckLicInTran() {
		// The visit is identified by truck license only, changing from TR2211 to TR2212 along with
		// the company. Bat number UTV1 is checked to survive the update.
		final String ctrNbr = "MSCU2287799";
		final String truckLiscOne = "TR2211";
		final String truckLiscTwo = "TR2212";
		final String truckingCompOne = "TEST_TC01";
		final String truckingCompTwo = "TEST_TC02";
		final String laneIdOne = "UTL1";
		final String batNumber1 = "UTV1";

		sessionForYard1111().invoke(
				new CarinaPersistenceCallback() {
					protected void doInTransaction() {
						clearActiveUnit(ctrNbr);
						findOrCreateExchangeLane(laneIdOne);
					}
				}
		);

		//Cancel legacy transactions in case test failed last time and did not clean up.
		cancelTransaction(ctrNbr, TranSubTypeEnum.RM);

		startHibernateAtYard1111();
		clearExistingTruckVisit(truckLiscOne);
		clearExistingTruckVisit(truckLiscTwo);
		endHibernate();

		sessionForYard1111().invoke(new CarinaPersistenceCallback() {
			protected void doInTransaction() {
				findOrCreateTestCtr(ctrNbr, "2200");
			}
		});

		startHibernateAtYard1111();
		TruckingCompany truckCompany1 = TruckingCompany.findOrCreateTruckingCompany(truckingCompOne);
		TruckingCompany truckCompany2 = TruckingCompany.findOrCreateTruckingCompany(truckingCompTwo);
		endHibernate();

		// CREATE TRUCK VISIT TV

		TestTruckVisitHandler tr1101 = getTestTruckVisitDetails();
		// No truck id is set; the truck created at office must therefore be found by license
		// number.
		tr1101.setTruckLicNbr(truckLiscOne).setTruckingCompany(truckCompany1.getBzuGkey())
				.setBatNbr(batNumber1).setNextStageId(STAGE_OFFICE).createTruckVisit();

		Long truckVisitGkey = tr1101.getTruckVisitDetailsGkey();
		assertNotNull(truckVisitGkey);

		startHibernateAtYard1111();
		TruckVisitDetails tvdtls = (TruckVisitDetails) HibernateApi.getInstance().load(TruckVisitDetails.class, truckVisitGkey);
		assertNotNull(tvdtls);
		assertEquals(truckLiscOne, tvdtls.getTvdtlsTruckLicenseNbr());
		assertEquals(truckCompany1, tvdtls.getTvdtlsTrkCompany());
		assertEquals(batNumber1, tvdtls.getTvdtlsBatNbr());
		assertEquals(TruckVisitStatusEnum.OK, tvdtls.getTvdtlsStatus());
		// Expected arrive position built on the visit's carrier visit, as in the truck id test.
		LocPosition pos = LocPosition.createLocPosition(tvdtls.getCvdCv(), null, null);
		endHibernate();

		startHibernateAtYard1111();
		// exclude tasks we are not doing this time around
		RoadTestUtils.excludeTask(_gate, false, STAGE_OFFICE, TranSubTypeEnum.RM, "RejectDriverNotProvided");
		RoadTestUtils.excludeTask(_gate, false, STAGE_OFFICE, TranSubTypeEnum.RM, "RejectDriverUnknown");
		// Let's create the truck in the yard since this is a yard test, after all!
		RoadTestUtils.includeTask(_gate, false, STAGE_OFFICE, TranSubTypeEnum.RM, "CreateNewTruck", null);
		endHibernate();

		// Push a RM for this truck in
		BaseUpdateTruckVisitTestCase.TestTruckTransactionHandler rmTran = getTestRMTruckTransaction();
		rmTran.setTruckVisitDetails(truckVisitGkey).setTranSubType(TranSubTypeEnum.RM).setContainer(ctrNbr).setNotes().submitTransaction();

		Long tranGkey = rmTran.getTranGkey();
		assertNotNull(tranGkey);
		startHibernateAtYard1111();
		TruckTransaction tran = (TruckTransaction) HibernateApi.getInstance().load(TruckTransaction.class, tranGkey);
		assertNotNull(tran);
		assertEquals(TranStatusEnum.OK, tran.getTranStatus());

		Unit unit = tran.getTranUnit();

		UnitFacilityVisit ufv = unit.getUfvForFacilityLiveOnly(getFcy111());
		//Unit should be parked in the yard
		assertEquals(tvdtls.getCvdCv(), unit.getUnitDeclaredIbCv());

		// assert IBCV is also on FVC
		assertNotNull(ufv);
		assertEquals(tvdtls.getCvdCv(), ufv.getUfvActualIbCv());
		assertEquals(pos, ufv.getUfvArrivePosition());
		// Truck Must be created if it does not exist in the system
		Truck truckOne = Truck.findTruckByLicNbr(truckLiscOne);
		assertNotNull(truckOne);
		assertEquals(truckLiscOne, truckOne.getTruckLicenseNbr());
		assertEquals(truckCompany1, truckOne.getTruckTrkCo());
		endHibernate();

		rmTran.proceedToCallup();
		// Create TRUCK VISIT TV-2 with updated truck license
		tr1101 = getTestTruckVisitDetails(truckVisitGkey);
		// The existing visit is resubmitted with company 2 and the second license; CreateNewTruck
		// is then enabled for callup.
		tr1101.setTruckingCompany(truckCompany2.getBzuGkey()).setTruckLicNbr(truckLiscTwo).createTruckVisit();

		startHibernateAtYard1111();
		// The callup stage also needs the truck to be created
		RoadTestUtils.includeTask(_gate, false, STAGE_CALLUP, TranSubTypeEnum.RM, "CreateNewTruck", null);
		endHibernate();

		rmTran = getTestRmTruckTransactionCallup(tranGkey);
		rmTran.setTruckVisitDetails(truckVisitGkey).setNotes().submitTransaction();

		startHibernateAtYard1111();
		tvdtls = (TruckVisitDetails) HibernateApi.getInstance().load(TruckVisitDetails.class, truckVisitGkey);
		assertNotNull(tvdtls);
		assertEquals(truckLiscTwo, tvdtls.getTvdtlsTruckLicenseNbr());
		assertEquals(truckCompany2, tvdtls.getTvdtlsTrkCompany());
		assertEquals(batNumber1, tvdtls.getTvdtlsBatNbr());
		// The position is rebuilt after the license update so it is compared against the visit's
		// current carrier visit.
		pos = LocPosition.createLocPosition(tvdtls.getCvdCv(), null, null);

		// The transaction is reloaded in the same session, and the unit's carrier visits and
		// arrive position are checked against the updated visit.
		tran = (TruckTransaction) HibernateApi.getInstance().load(TruckTransaction.class, tranGkey);
		unit = tran.getTranUnit();
		ufv = unit.getUfvForFacilityLiveOnly(getFcy111());
		assertEquals(tvdtls.getCvdCv(), unit.getUnitDeclaredIbCv());
		assertNotNull(ufv);
		assertEquals(tvdtls.getCvdCv(), ufv.getUfvActualIbCv());
		assertEquals(pos, ufv.getUfvArrivePosition());

		// A truck for the second license with company 2 must exist after callup.
		Truck trucktwo = Truck.findTruckByLicNbr(truckLiscTwo);
		assertNotNull(trucktwo);
		assertEquals(truckLiscTwo, trucktwo.getTruckLicenseNbr());
		assertEquals(truckCompany2, trucktwo.getTruckTrkCo());

		endHibernate();

		rmTran.proceedToYard();
		rmTran = getTestRmTruckTransactionYard(tranGkey);
		rmTran.setTruckVisitDetails(truckVisitGkey).submitTransaction();
	}


	/**
	 * Truck license nbr have two sources: from dgs/kiosk and gos.  Either one of these can be changed via this API.  However,
	 * it appears that only updating the source we care about updates the container ID.
	 * <p/>
	 * This test covers the scenario where we have a truck visit and we update the truck license on the container after it in the yard.
	 * Container with unknown truck license is gated into yard.  At this point, we have a truck visit based on what is in the unit message
	 * from XPS (Assume we are using BISDM for the inbound)
	 */
	public void testUpdateTruckLicInTranUsingAPI() {
		// Key 701 selects this test's stored payloads and derives its ids: the container from
		// getCtrId(701, 1), licenses "TR1701" and "TR2701". The assertions below require the
		// stored payloads to carry these same licenses.
		final Long testKey = 701L;
		final String ctrNbr = getCtrId(testKey, 1);
		final String truckLiscOne = "TR1" + testKey;
		final String truckLiscTwo = "TR2" + testKey;
		final String truckingCompOne = "TEST_TC01";
		final String truckingCompTwo = "TEST_TC02";
		final String laneIdOne = "UTL1";

		sessionForYard1111().invoke(
				new CarinaPersistenceCallback() {
					protected void doInTransaction() {
						clearActiveUnit(ctrNbr);
						findOrCreateExchangeLane(laneIdOne);
					}
				}
		);

		//Cancel legacy transactions in case test failed last time and did not clean up.
		cancelTransaction(ctrNbr, TranSubTypeEnum.RM);

		startHibernateAtYard1111();
		clearExistingTruckVisit(truckLiscOne);
		clearExistingTruckVisit(truckLiscTwo);
		endHibernate();

		sessionForYard1111().invoke(
				new CarinaPersistenceCallback() {
					protected void doInTransaction() {
						findOrCreateTestCtr(ctrNbr, "2200");
					}
				}
		);

		startHibernateAtYard1111();
		TruckingCompany truckCompany1 = TruckingCompany.findOrCreateTruckingCompany(truckingCompOne);
		TruckingCompany truckCompany2 = TruckingCompany.findOrCreateTruckingCompany(truckingCompTwo);
		endHibernate();

		// CREATE TRUCK VISIT TV
		Long truckVisitGkey = createTruckVisit(testKey);
		assertNotNull(truckVisitGkey);

		startHibernateAtYard1111();
		TruckVisitDetails tvdtls = (TruckVisitDetails) HibernateApi.getInstance().load(TruckVisitDetails.class, truckVisitGkey);
		assertNotNull(tvdtls);
		assertEquals(truckLiscOne, tvdtls.getTvdtlsTruckLicenseNbr());
		assertEquals(truckCompany1, tvdtls.getTvdtlsTrkCompany());
		assertEquals(TruckVisitStatusEnum.OK, tvdtls.getTvdtlsStatus());
		// The carrier visit id equals the first license, so with the settings in force here the
		// visit's carrier id comes from the license.
		assertEquals(truckLiscOne, tvdtls.getCvdCv().getCvId());
		LocPosition pos = LocPosition.createLocPosition(tvdtls.getCvdCv(), null, null);
		endHibernate();

		startHibernateAtYard1111();
		// exclude tasks we are not doing this time around
		RoadTestUtils.excludeTask(_gate, false, STAGE_OFFICE, TranSubTypeEnum.RM, "RejectDriverNotProvided");
		RoadTestUtils.excludeTask(_gate, false, STAGE_OFFICE, TranSubTypeEnum.RM, "RejectDriverUnknown");
		// PlaceTestUnitIntoYard is excluded as well as the driver-rejection tasks; CreateNewTruck
		// stays included.
		RoadTestUtils.excludeTask(_gate, false, STAGE_OFFICE, TranSubTypeEnum.RM, "PlaceTestUnitIntoYard");
		// Let's create the truck in the yard since this is a yard test, after all!
		RoadTestUtils.includeTask(_gate, false, STAGE_OFFICE, TranSubTypeEnum.RM, "CreateNewTruck", null);
		endHibernate();

		// Push a RM for this truck in
		BaseUpdateTruckVisitTestCase.TestTruckTransactionHandler rmTran = getTestRMTruckTransaction();
		// The first submission uses the bare "office" payload with no transaction gkey; the gkey
		// is then taken from the response element.
		Element eResponse = submitTransaction(getMessageXml(testKey, STAGE_OFFICE), null);
		Long tranGkey = getTranGkey(eResponse);
		assertNotNull(tranGkey);
		startHibernateAtYard1111();
		TruckTransaction tran = (TruckTransaction) HibernateApi.getInstance().load(TruckTransaction.class, tranGkey);
		assertNotNull(tran);
		assertEquals(TranStatusEnum.OK, tran.getTranStatus());

		Unit unit = tran.getTranUnit();

		UnitFacilityVisit ufv = unit.getUfvForFacilityLiveOnly(getFcy111());
		//Unit should be parked in the yard
		assertEquals(tvdtls.getCvdCv(), unit.getUnitDeclaredIbCv());

		// assert IBCV is also on FVC
		assertNotNull(ufv);
		assertEquals(tvdtls.getCvdCv(), ufv.getUfvActualIbCv());
		assertEquals(pos, ufv.getUfvArrivePosition());
		// The arrive position's location id is the license, matching the carrier visit id above.
		assertEquals(truckLiscOne, ufv.getUfvArrivePosition().getPosLocId());
		// Truck Must be created if it does not exist in the system
		Truck truckOne = Truck.findTruckByLicNbr(truckLiscOne);
		assertNotNull(truckOne);
		assertEquals(truckLiscOne, truckOne.getTruckLicenseNbr());
		assertEquals(truckCompany1, truckOne.getTruckTrkCo());
		endHibernate();

		// Posting the "office:stage-done" payload moves the transaction to callup, in place of
		// proceedToCallup in the builder tests.
		stageDoneOK(getMessageXml(testKey, STAGE_OFFICE + ":stage-done"));

		startHibernateAtYard1111();
		// The callup stage also needs the truck to be created
		RoadTestUtils.includeTask(_gate, false, STAGE_CALLUP, TranSubTypeEnum.RM, "CreateNewTruck", null);
		endHibernate();

		rmTran = getTestRmTruckTransactionCallup(tranGkey);
		// setting submit transaction as test key to retrieve the message payload;
		submitTransaction(getMessageXml(testKey, STAGE_CALLUP + ":submit-transaction"), tranGkey);

		startHibernateAtYard1111();
		tvdtls = (TruckVisitDetails) HibernateApi.getInstance().load(TruckVisitDetails.class, truckVisitGkey);
		assertNotNull(tvdtls);
		// After callup the license, company and carrier visit id of the visit all follow the
		// second license "TR2702".
		assertEquals(truckLiscTwo, tvdtls.getTvdtlsTruckLicenseNbr());
		assertEquals(truckCompany2, tvdtls.getTvdtlsTrkCompany());
		assertEquals(truckLiscTwo, tvdtls.getCvdCv().getCvId());

		tran = (TruckTransaction) HibernateApi.getInstance().load(TruckTransaction.class, tranGkey);
		unit = tran.getTranUnit();
		ufv = unit.getUfvForFacilityLiveOnly(getFcy111());
		assertEquals(tvdtls.getCvdCv(), unit.getUnitDeclaredIbCv());
		assertNotNull(ufv);
		assertEquals(tvdtls.getCvdCv(), ufv.getUfvActualIbCv());

		// The unit's arrive position location id follows the new license too, although the unit
		// had already arrived in the yard.
		assertEquals(truckLiscTwo, ufv.getUfvArrivePosition().getPosLocId());

		Truck trucktwo = Truck.findTruckByLicNbr(truckLiscTwo);
		assertNotNull(trucktwo);
		assertEquals(truckLiscTwo, trucktwo.getTruckLicenseNbr());
		assertEquals(truckCompany2, trucktwo.getTruckTrkCo());

		endHibernate();

		// Callup is closed with its stage-done payload before the yard submission.
		stageDoneOK(getMessageXml(testKey, STAGE_CALLUP + ":stage-done"));

		// Now proceed to yard stage and confirm the truck
		submitTransaction(getMessageXml(testKey, "yard:submit-transaction"), tranGkey, true);
	}

	/**
	 * The unit position must keep its location until the unit is placed on the truck, even when the truck license changes.
	 */
	public void testPosNotUpdatedWithTrLicPriorToPlaceUnitOnTruckForRM() {
		// A preadvised empty unit is used so the test can compare its position before and after
		// the license change while it is never placed on the truck.
		final String ctrNbr = "MSCU5634399";
		final String truckLiscOne = "GTPOS11";
		final String truckLiscTwo = "GTPOS12";
		final String truckingCompOne = "TEST_TC01";
		final String laneIdOne = "UTL1";

		sessionForYard1111().invoke(
				new CarinaPersistenceCallback() {
					protected void doInTransaction() {
						clearActiveUnit(ctrNbr);
						findOrCreateExchangeLane(laneIdOne);
					}
				}
		);

		//Cancel legacy transactions in case test failed last time and did not clean up.
		cancelTransaction(ctrNbr, TranSubTypeEnum.RM);

		startHibernateAtYard1111();
		clearExistingTruckVisit(truckLiscOne);
		clearExistingTruckVisit(truckLiscTwo);
		endHibernate();

		// Create a preadvised MTY unit
		sessionForYard1111().invoke(
				new CarinaPersistenceCallback() {
					protected void doInTransaction() {
						Container ctr = findOrCreateTestCtr(ctrNbr, "2200");
						try {
							Unit unit = findOrCreatePreadvisedRoadUnit(ctr);
							if (unit != null) {
								unit.updateFreightKind(FreightKindEnum.MTY);
								unit.updateCategory(UnitCategoryEnum.STORAGE);
							}
						} catch (BizViolation bv) {
							failOnException("Error creating a preadvise unit", bv);
						}
					}
				}
		);

		startHibernateAtYard1111();
		TruckingCompany truckCompany1 = TruckingCompany.findOrCreateTruckingCompany(truckingCompOne);
		endHibernate();

		startHibernateAtYard1111();
		Container ctr = Container.findContainer(ctrNbr);//Preadvised ctr.
		assertNotNull(ctr);

		// The preadvised UFV is looked up through the unitFinder bean, and its last known position
		// is kept as the baseline for both later checks.
		UnitFinder unitFinder = (UnitFinder) Roastery.getBean("unitFinder");
		UnitFacilityVisit ufv = unitFinder.findPreadvisedUnit(ContextHelper.getThreadFacility(), ctr);
		assertNotNull(ufv);
		LocPosition pos = ufv.getUfvLastKnownPosition();

		endHibernate();

		// CREATE TRUCK VISIT TV

		TestTruckVisitHandler tr1101 = getTestTruckVisitDetails();
		tr1101.setTruckLicNbr(truckLiscOne).setTruckingCompany(truckCompany1.getBzuGkey())
				.setBatNbr("B112").setNextStageId(STAGE_OFFICE).createTruckVisit();

		Long truckVisitGkey = tr1101.getTruckVisitDetailsGkey();
		assertNotNull(truckVisitGkey);

		startHibernateAtYard1111();
		TruckVisitDetails tvdtls = (TruckVisitDetails) HibernateApi.getInstance().load(TruckVisitDetails.class, truckVisitGkey);
		assertNotNull(tvdtls);
		assertEquals(truckLiscOne, tvdtls.getTvdtlsTruckLicenseNbr());
		assertEquals(truckCompany1, tvdtls.getTvdtlsTrkCompany());
		assertEquals(tvdtls.getTvdtlsBatNbr(), "B112");
		assertEquals(tvdtls.getTvdtlsStatus(), TruckVisitStatusEnum.OK);
		endHibernate();

		startHibernateAtYard1111();
		// exclude tasks we are not doing this time around
		RoadTestUtils.excludeTask(_gate, false, STAGE_OFFICE, TranSubTypeEnum.RM, "RejectDriverNotProvided");
		RoadTestUtils.excludeTask(_gate, false, STAGE_OFFICE, TranSubTypeEnum.RM, "RejectDriverUnknown");

		// The tasks excluded here place the container or unit on the truck, plan or place it in
		// the yard, position the visit and create a container visit. The unit therefore stays
		// where it was preadvised through the office stage.
		RoadTestUtils.excludeTask(_gate, false, STAGE_OFFICE, TranSubTypeEnum.RM, "PlaceTestUnitIntoYard");

		RoadTestUtils.excludeTask(_gate, false, STAGE_OFFICE, TranSubTypeEnum.RM, "PlaceContainerOnTruck");
		RoadTestUtils.excludeTask(_gate, false, STAGE_OFFICE, TranSubTypeEnum.RM, "PlaceUnitOnTruck");
		RoadTestUtils.excludeTask(_gate, false, STAGE_OFFICE, TranSubTypeEnum.RM, "PlanUnitIntoYard");
		RoadTestUtils.excludeTask(_gate, false, STAGE_OFFICE, TranSubTypeEnum.RM, "PositionTruckVisit");
		RoadTestUtils.excludeTask(_gate, false, STAGE_OFFICE, TranSubTypeEnum.RM, "CreateContainerVisit");
		// Let's create the truck in the yard since this is a yard test, after all!
		RoadTestUtils.includeTask(_gate, false, STAGE_OFFICE, TranSubTypeEnum.RM, "CreateNewTruck", null);
		endHibernate();


		BaseUpdateTruckVisitTestCase.TestTruckTransactionHandler rmTran = getTestRMTruckTransaction();
		rmTran.setTruckVisitDetails(truckVisitGkey).setTranSubType(TranSubTypeEnum.RM).setContainer(ctrNbr).setNotes().submitTransaction();

		Long tranGkey = rmTran.getTranGkey();
		assertNotNull(tranGkey);

		startHibernateAtYard1111();
		TruckTransaction tran = (TruckTransaction) HibernateApi.getInstance().load(TruckTransaction.class, tranGkey);
		assertNotNull(tran);
		assertEquals(TranStatusEnum.OK, tran.getTranStatus());

		// The unit gkey is kept so the unit can be reloaded after the visit update; its last known
		// position must still equal the preadvised one.
		Unit unit = tran.getTranUnit();
		Long unitGkey = unit.getUnitGkey();
		ufv = unit.getUfvForFacilityLiveOnly(ContextHelper.getThreadFacility());
		assertNotNull(ufv);
		assertEquals(pos, ufv.getUfvLastKnownPosition());

		endHibernate();

		rmTran.proceedToCallup();
		// Create TRUCK VISIT TV-2 with updated truck license
		tr1101 = getTestTruckVisitDetails(truckVisitGkey);
		// Only the license changes on the existing visit, with the unit still not on the truck.
		tr1101.setTruckLicNbr(truckLiscTwo).createTruckVisit();

		startHibernateAtYard1111();
		// Only the location id is compared after the change, not the whole position object.
		unit = (Unit) HibernateApi.getInstance().load(Unit.class, unitGkey);
		ufv = unit.getUfvForFacilityLiveOnly(ContextHelper.getThreadFacility());
		assertNotNull(ufv);
		LocPosition newPos = ufv.getUfvLastKnownPosition();
		assertEquals("LocPosition should be on GEN-TRUCK", pos.getPosLocId(), newPos.getPosLocId());
		endHibernate();
	}

	/**
	 * The unit position must keep its location until the unit is placed on the truck, even when the truck license changes.
	 */
	public void testPosNotUpdatedWithTrLicPriorToPlaceUnitOnTruckForRMUseAPI() {
		// API form of the test above. Key 702 selects payloads and gives licenses "GTPOS1702" and
		// "GTPOS2702" plus the container from getCtrId(702, 1).
		final Long testKey = 702L;
		final String ctrNbr = getCtrId(testKey, 1);
		final String truckLiscOne = "GTPOS1" + testKey;
		final String truckLiscTwo = "GTPOS2" + testKey;
		final String truckingCompOne = "TEST_TC01";
		final String laneIdOne = "UTL1";

		sessionForYard1111().invoke(
				new CarinaPersistenceCallback() {
					protected void doInTransaction() {
						clearActiveUnit(ctrNbr);
						findOrCreateExchangeLane(laneIdOne);
					}
				}
		);

		//Cancel legacy transactions in case test failed last time and did not clean up.
		cancelTransaction(ctrNbr, TranSubTypeEnum.RM);

		startHibernateAtYard1111();
		clearExistingTruckVisit(truckLiscOne);
		clearExistingTruckVisit(truckLiscTwo);
		endHibernate();

		// Create a preadvised MTY unit
		sessionForYard1111().invoke(new CarinaPersistenceCallback() {
			protected void doInTransaction() {
				Container ctr = findOrCreateTestCtr(ctrNbr, "2200");
				try {
					Unit unit = findOrCreatePreadvisedRoadUnit(ctr);
					if (unit != null) {
						unit.updateFreightKind(FreightKindEnum.MTY);
						unit.updateCategory(UnitCategoryEnum.STORAGE);
					}
				} catch (BizViolation bv) {
					failOnException("Error creating a preadvise unit", bv);
				}
			}
		});

		startHibernateAtYard1111();
		TruckingCompany truckCompany1 = TruckingCompany.findOrCreateTruckingCompany(truckingCompOne);
		endHibernate();

		startHibernateAtYard1111();
		Container ctr = Container.findContainer(ctrNbr);//Preadvised ctr.
		assertNotNull(ctr);

		// The baseline position is taken from the preadvised UFV before any visit exists.
		UnitFinder unitFinder = (UnitFinder) Roastery.getBean("unitFinder");
		UnitFacilityVisit ufv = unitFinder.findPreadvisedUnit(ContextHelper.getThreadFacility(), ctr);
		assertNotNull(ufv);
		LocPosition pos = ufv.getUfvLastKnownPosition();

		endHibernate();

		// CREATE TRUCK VISIT TV
		Long truckVisitGkey = createTruckVisit(testKey);
		assertNotNull(truckVisitGkey);

		startHibernateAtYard1111();
		TruckVisitDetails tvdtls = (TruckVisitDetails) HibernateApi.getInstance().load(TruckVisitDetails.class, truckVisitGkey);
		assertNotNull(tvdtls);
		assertEquals(truckLiscOne, tvdtls.getTvdtlsTruckLicenseNbr());
		assertEquals(truckCompany1, tvdtls.getTvdtlsTrkCompany());
		assertEquals(TruckVisitStatusEnum.OK, tvdtls.getTvdtlsStatus());
		endHibernate();

		startHibernateAtYard1111();
		// exclude tasks we are not doing this time around
		RoadTestUtils.excludeTask(_gate, false, STAGE_OFFICE, TranSubTypeEnum.RM, "RejectDriverNotProvided");
		RoadTestUtils.excludeTask(_gate, false, STAGE_OFFICE, TranSubTypeEnum.RM, "RejectDriverUnknown");

		RoadTestUtils.excludeTask(_gate, false, STAGE_OFFICE, TranSubTypeEnum.RM, "PlaceTestUnitIntoYard");

		RoadTestUtils.excludeTask(_gate, false, STAGE_OFFICE, TranSubTypeEnum.RM, "PlaceContainerOnTruck");
		RoadTestUtils.excludeTask(_gate, false, STAGE_OFFICE, TranSubTypeEnum.RM, "PlaceUnitOnTruck");
		RoadTestUtils.excludeTask(_gate, false, STAGE_OFFICE, TranSubTypeEnum.RM, "PlanUnitIntoYard");
		RoadTestUtils.excludeTask(_gate, false, STAGE_OFFICE, TranSubTypeEnum.RM, "PositionTruckVisit");
		RoadTestUtils.excludeTask(_gate, false, STAGE_OFFICE, TranSubTypeEnum.RM, "CreateContainerVisit");
		// Let's create the truck in the yard since this is a yard test, after all!
		RoadTestUtils.includeTask(_gate, false, STAGE_OFFICE, TranSubTypeEnum.RM, "CreateNewTruck", null);
		endHibernate();


		BaseUpdateTruckVisitTestCase.TestTruckTransactionHandler rmTran = getTestRMTruckTransaction();
		// The office payload is posted without a transaction gkey, and the gkey is read from the
		// response.
		Element eResponse = submitTransaction(getMessageXml(testKey, STAGE_OFFICE), null);
		Long tranGkey = getTranGkey(eResponse);
		assertNotNull(tranGkey);

		startHibernateAtYard1111();
		TruckTransaction tran = (TruckTransaction) HibernateApi.getInstance().load(TruckTransaction.class, tranGkey);
		assertNotNull(tran);
		assertEquals(TranStatusEnum.OK, tran.getTranStatus());

		Unit unit = tran.getTranUnit();
		Long unitGkey = unit.getUnitGkey();
		ufv = unit.getUfvForFacilityLiveOnly(ContextHelper.getThreadFacility());
		assertNotNull(ufv);
		assertEquals(pos, ufv.getUfvLastKnownPosition());

		endHibernate();

		// The stage-done payload moves the transaction to callup.
		stageDoneOK(getMessageXml(testKey, STAGE_OFFICE + ":stage-done"));

		rmTran = getTestRmTruckTransactionCallup(tranGkey);
		// On the callup handler, the two exchange lane tasks are excluded and CreateNewTruck is
		// included by name. These changes are made on the handler, not through RoadTestUtils on
		// the gate.
		rmTran.excludeTask("AssignExchangeLane").excludeTask("NotifyXpsOfExchangeLane").includeTask("CreateNewTruck");
		// setting submit transaction as test key to retrieve the message payload;
		submitTransaction(getMessageXml(testKey, STAGE_CALLUP + ":submit-transaction"), tranGkey);

		startHibernateAtYard1111();
		unit = (Unit) HibernateApi.getInstance().load(Unit.class, unitGkey);
		ufv = unit.getUfvForFacilityLiveOnly(ContextHelper.getThreadFacility());
		assertNotNull(ufv);
		LocPosition newPos = ufv.getUfvLastKnownPosition();
		assertEquals("LocPosition should be on GEN-TRUCK", pos.getPosLocId(), newPos.getPosLocId());
		endHibernate();
	}


	// Test to evaluate UFV position and operational position Id.
	public void testUnitPosRetainsOprPosId() {
		// Here the unit is placed on the truck at the office stage. The position's operational id
		// must survive a license change, and the position must move to the visit's current carrier
		// visit.
		final String ctrNbr = "MSCUXY43949";
		final String truckLiscOne = "OPID44";
		final String truckLiscTwo = "OPID46";
		final String truckingCompOne = "TEST_TC01";
		final String laneIdOne = "UTL1";
		final String batNumber = "UTV1";


		sessionForYard1111().invoke(
				new CarinaPersistenceCallback() {
					protected void doInTransaction() {
						clearActiveUnit(ctrNbr);
						findOrCreateExchangeLane(laneIdOne);
					}
				}
		);

		//Cancel legacy transactions in case test failed last time and did not clean up.
		cancelTransaction(ctrNbr, TranSubTypeEnum.RM);

		startHibernateAtYard1111();
		clearExistingTruckVisit(truckLiscOne);
		clearExistingTruckVisit(truckLiscTwo);
		endHibernate();

		// Create a preadvised MTY unit
		sessionForYard1111().invoke(
				new CarinaPersistenceCallback() {
					protected void doInTransaction() {
						Container ctr = findOrCreateTestCtr(ctrNbr, "2200");
						try {
							Unit unit = findOrCreatePreadvisedRoadUnit(ctr);
							if (unit != null) {
								unit.updateFreightKind(FreightKindEnum.MTY);
								unit.updateCategory(UnitCategoryEnum.STORAGE);
							}
						} catch (BizViolation bv) {
							failOnException("Error creating a preadvise unit", bv);
						}
					}
				}
		);

		startHibernateAtYard1111();
		TruckingCompany truckCompany1 = TruckingCompany.findOrCreateTruckingCompany(truckingCompOne);
		endHibernate();

		startHibernateAtYard1111();
		Container ctr = Container.findContainer(ctrNbr);//Preadvised ctr.
		assertNotNull(ctr);

		UnitFinder unitFinder = (UnitFinder) Roastery.getBean("unitFinder");
		UnitFacilityVisit ufv = unitFinder.findPreadvisedUnit(ContextHelper.getThreadFacility(), ctr);
		assertNotNull(ufv);

		endHibernate();

		// CREATE TRUCK VISIT TV

		TestTruckVisitHandler tr1101 = getTestTruckVisitDetails();
		tr1101.setTruckLicNbr(truckLiscOne).setTruckingCompany(truckCompany1.getBzuGkey())
				.setBatNbr("UTV1").setNextStageId(STAGE_OFFICE).createTruckVisit();

		Long truckVisitGkey = tr1101.getTruckVisitDetailsGkey();
		assertNotNull(truckVisitGkey);

		startHibernateAtYard1111();
		TruckVisitDetails tvdtls = (TruckVisitDetails) HibernateApi.getInstance().load(TruckVisitDetails.class, truckVisitGkey);
		assertNotNull(tvdtls);
		assertEquals(truckLiscOne, tvdtls.getTvdtlsTruckLicenseNbr());
		assertEquals(truckCompany1, tvdtls.getTvdtlsTrkCompany());
		assertEquals("UTV1", tvdtls.getTvdtlsBatNbr());
		assertEquals(TruckVisitStatusEnum.OK, tvdtls.getTvdtlsStatus());
		endHibernate();

		startHibernateAtYard1111();
		// exclude tasks we are not doing this time around
		RoadTestUtils.excludeTask(_gate, false, STAGE_OFFICE, TranSubTypeEnum.RM, "RejectDriverNotProvided");
		RoadTestUtils.excludeTask(_gate, false, STAGE_OFFICE, TranSubTypeEnum.RM, "RejectDriverUnknown");

		// Unlike the preadvise position test, PlaceUnitOnTruck and PositionTruckVisit stay
		// enabled. Only yard planning, yard placement and container visit creation are excluded.
		RoadTestUtils.excludeTask(_gate, false, STAGE_OFFICE, TranSubTypeEnum.RM, "PlanUnitIntoYard");
		RoadTestUtils.excludeTask(_gate, false, STAGE_OFFICE, TranSubTypeEnum.RM, "PlaceTestUnitIntoYard");
		RoadTestUtils.excludeTask(_gate, false, STAGE_OFFICE, TranSubTypeEnum.RM, "CreateContainerVisit");

		// Let's create the truck in the yard since this is a yard test, after all!
		RoadTestUtils.includeTask(_gate, false, STAGE_OFFICE, TranSubTypeEnum.RM, "CreateNewTruck", null);
		endHibernate();


		BaseUpdateTruckVisitTestCase.TestTruckTransactionHandler rmTran = getTestRMTruckTransaction();
		rmTran.setTruckVisitDetails(truckVisitGkey).setTranSubType(TranSubTypeEnum.RM).setContainer(ctrNbr).setNotes().submitTransaction();

		Long tranGkey = rmTran.getTranGkey();
		assertNotNull(tranGkey);

		startHibernateAtYard1111();
		TruckTransaction tran = (TruckTransaction) HibernateApi.getInstance().load(TruckTransaction.class, tranGkey);
		assertNotNull(tran);
		assertEquals(TranStatusEnum.OK, tran.getTranStatus());

		Unit unit = tran.getTranUnit();
		Long unitGkey = unit.getUnitGkey();
		ufv = unit.getUfvForFacilityLiveOnly(ContextHelper.getThreadFacility());
		assertNotNull(ufv);
		// The position after the office stage is the unit's truck position; its operational id is
		// captured before the license changes.
		LocPosition pos = ufv.getUfvLastKnownPosition();
		String posOperationalPosId = pos.getPosOperationalPosId();

		endHibernate();

		rmTran.proceedToCallup();
		// Create TRUCK VISIT TV-2 with updated truck license
		tr1101 = getTestTruckVisitDetails(truckVisitGkey);
		// The existing visit gets the second license while the transaction sits at callup.
		tr1101.setTruckLicNbr(truckLiscTwo).createTruckVisit();

		startHibernateAtYard1111();

		tvdtls = (TruckVisitDetails) HibernateApi.getInstance().load(TruckVisitDetails.class, truckVisitGkey);
		// Expected position: a truck position on the visit's carrier visit as it is now, keeping
		// the earlier slot, orientation and operational id. The unit's last known position must
		// equal it exactly.
		LocPosition updatedPos = LocPosition.createTruckPosition(tvdtls.getCvdCv(), pos.getPosSlot(), pos.getPosOrientation(), pos.getPosOperationalPosId());
		unit = (Unit) HibernateApi.getInstance().load(Unit.class, unitGkey);
		ufv = unit.getUfvForFacilityLiveOnly(ContextHelper.getThreadFacility());
		assertNotNull(ufv);
		LocPosition newPos = ufv.getUfvLastKnownPosition();
		assertEquals(updatedPos, newPos);
		// The operational position id is also checked on its own against the value captured before
		// the update.
		assertEquals(posOperationalPosId, newPos.getPosOperationalPosId());
		endHibernate();
	}

	// Test to evaluate UFV position and operational position Id. USE API
	public void testUnitPosRetainsOprPosIdUseApi() {
		// API form of the operational id test. Key 703 gives licenses "OPID1703" and "OPID2703"
		// and a container from getCtrId(703, 1).
		final Long testKey = 703L;
		final String ctrNbr = getCtrId(testKey, 1);
		final String truckLiscOne = "OPID1" + testKey;
		final String truckLiscTwo = "OPID2" + testKey;
		final String truckingCompOne = "TEST_TC01";
		final String laneIdOne = "UTL1";


		sessionForYard1111().invoke(
				new CarinaPersistenceCallback() {
					protected void doInTransaction() {
						clearActiveUnit(ctrNbr);
						findOrCreateExchangeLane(laneIdOne);
					}
				}
		);

		//Cancel legacy transactions in case test failed last time and did not clean up.
		cancelTransaction(ctrNbr, TranSubTypeEnum.RM);

		startHibernateAtYard1111();
		clearExistingTruckVisit(truckLiscOne);
		clearExistingTruckVisit(truckLiscTwo);
		endHibernate();

		// Create a preadvised MTY unit
		sessionForYard1111().invoke(
				new CarinaPersistenceCallback() {
					protected void doInTransaction() {
						Container ctr = findOrCreateTestCtr(ctrNbr, "2200");
						try {
							Unit unit = findOrCreatePreadvisedRoadUnit(ctr);
							if (unit != null) {
								unit.updateFreightKind(FreightKindEnum.MTY);
								unit.updateCategory(UnitCategoryEnum.STORAGE);
							}
						} catch (BizViolation bv) {
							failOnException("Error creating a preadvise unit", bv);
						}
					}
				}
		);

		startHibernateAtYard1111();
		TruckingCompany truckCompany1 = TruckingCompany.findOrCreateTruckingCompany(truckingCompOne);
		endHibernate();

		startHibernateAtYard1111();
		Container ctr = Container.findContainer(ctrNbr);//Preadvised ctr.
		assertNotNull(ctr);

		UnitFinder unitFinder = (UnitFinder) Roastery.getBean("unitFinder");
		UnitFacilityVisit ufv = unitFinder.findPreadvisedUnit(ContextHelper.getThreadFacility(), ctr);
		assertNotNull(ufv);

		endHibernate();

		// CREATE TRUCK VISIT TV
		Long truckVisitGkey = createTruckVisit(testKey);
		assertNotNull(truckVisitGkey);

		startHibernateAtYard1111();
		TruckVisitDetails tvdtls = (TruckVisitDetails) HibernateApi.getInstance().load(TruckVisitDetails.class, truckVisitGkey);
		assertNotNull(tvdtls);
		assertEquals(truckLiscOne, tvdtls.getTvdtlsTruckLicenseNbr());
		assertEquals(truckCompany1, tvdtls.getTvdtlsTrkCompany());
		assertEquals(TruckVisitStatusEnum.OK, tvdtls.getTvdtlsStatus());
		endHibernate();

		startHibernateAtYard1111();
		// exclude tasks we are not doing this time around
		RoadTestUtils.excludeTask(_gate, false, STAGE_OFFICE, TranSubTypeEnum.RM, "RejectDriverNotProvided");
		RoadTestUtils.excludeTask(_gate, false, STAGE_OFFICE, TranSubTypeEnum.RM, "RejectDriverUnknown");

		// The same three tasks are excluded as in the builder version, so the unit is placed on
		// the truck at office.
		RoadTestUtils.excludeTask(_gate, false, STAGE_OFFICE, TranSubTypeEnum.RM, "PlaceTestUnitIntoYard");
		RoadTestUtils.excludeTask(_gate, false, STAGE_OFFICE, TranSubTypeEnum.RM, "PlanUnitIntoYard");
		RoadTestUtils.excludeTask(_gate, false, STAGE_OFFICE, TranSubTypeEnum.RM, "CreateContainerVisit");
		// Let's create the truck in the yard since this is a yard test, after all!
		RoadTestUtils.includeTask(_gate, false, STAGE_OFFICE, TranSubTypeEnum.RM, "CreateNewTruck", null);
		endHibernate();


		BaseUpdateTruckVisitTestCase.TestTruckTransactionHandler rmTran = getTestRMTruckTransaction();
		Element eResponse = submitTransaction(getMessageXml(testKey, STAGE_OFFICE), null);
		Long tranGkey = getTranGkey(eResponse);
		assertNotNull(tranGkey);

		startHibernateAtYard1111();
		TruckTransaction tran = (TruckTransaction) HibernateApi.getInstance().load(TruckTransaction.class, tranGkey);
		assertNotNull(tran);
		assertEquals(TranStatusEnum.OK, tran.getTranStatus());

		Unit unit = tran.getTranUnit();
		Long unitGkey = unit.getUnitGkey();
		ufv = unit.getUfvForFacilityLiveOnly(ContextHelper.getThreadFacility());
		assertNotNull(ufv);
		// Baseline truck position and operational id, read after the office stage posted from the
		// stored payload.
		LocPosition pos = ufv.getUfvLastKnownPosition();
		String posOperationalPosId = pos.getPosOperationalPosId();

		endHibernate();

		stageDoneOK(getMessageXml(testKey, STAGE_OFFICE + ":stage-done"));

		rmTran = getTestRmTruckTransactionCallup(tranGkey);
		// The callup handler gets the same exchange lane exclusions and truck creation as in the
		// other API test before the callup payload is posted.
		rmTran.excludeTask("AssignExchangeLane").excludeTask("NotifyXpsOfExchangeLane").includeTask("CreateNewTruck");
		// setting submit transaction as test key to retrieve the message payload;
		submitTransaction(getMessageXml(testKey, STAGE_CALLUP + ":submit-transaction"), tranGkey);

		startHibernateAtYard1111();

		tvdtls = (TruckVisitDetails) HibernateApi.getInstance().load(TruckVisitDetails.class, truckVisitGkey);
		// The expected position is built from the visit's carrier visit after callup, with the
		// earlier slot, orientation and operational id.
		LocPosition updatedPos = LocPosition.createTruckPosition(tvdtls.getCvdCv(), pos.getPosSlot(), pos.getPosOrientation(), pos.getPosOperationalPosId());
		unit = (Unit) HibernateApi.getInstance().load(Unit.class, unitGkey);
		ufv = unit.getUfvForFacilityLiveOnly(ContextHelper.getThreadFacility());
		assertNotNull(ufv);
		LocPosition newPos = ufv.getUfvLastKnownPosition();
		assertEquals(updatedPos, newPos);
		assertEquals(posOperationalPosId, newPos.getPosOperationalPosId());
		endHibernate();
	}

	// Checks updateTruckVisit on a visit without a transaction. Changing company, truck id,
	// outbound bat, scale weight and the hazard flag must leave the inbound bat number unchanged.
	public void testUpdateTruckId() {
		final String truckIdOne = "TR1102";
		final String truckIdTwo = "TR1103";
		final String truckingCompOne = "TEST_TC01";
		final String truckingCompTwo = "TEST_TC02";
		// The weights are boxed Doubles, so assertEquals compares them with Double.equals against
		// the visit's stored value.
		final Double scaleWeight1 = 443839.0;
		final Double scaleWeight2 = 221839.0;

		startHibernateAtYard1111();
		// Visits found for both truck ids are merged into one list, and each is cancelled with its
		// transactions before the test.
		List<TruckVisitDetails> tvisits = TruckVisitDetails.findTruckVisitByTruckId(truckIdOne, 1);
		tvisits.addAll(TruckVisitDetails.findTruckVisitByTruckId(truckIdTwo, 1));
		for (TruckVisitDetails tvdtls : tvisits) {
			tvdtls.cancelTruckVisitAndTransactions();
		}
		endHibernate();

		startHibernateAtYard1111();
		// Only company gkeys are kept; the company ids are compared later through getBzuId.
		Long truckCGkey1 = TruckingCompany.findOrCreateTruckingCompany(truckingCompOne).getBzuGkey();
		Long truckCGkey2 = TruckingCompany.findOrCreateTruckingCompany(truckingCompTwo).getBzuGkey();
		endHibernate();

		// CREATE TRUCK VISIT TV

		TestTruckVisitHandler tr1101 = getTestTruckVisitDetails();
		tr1101.setTruckId(truckIdOne).setTruckingCompany(truckCGkey1).setScaleWeight(scaleWeight1)
				.setBatNbr("B112").setNextStageId(STAGE_OFFICE).createTruckVisit();

		Long truckVisitGkey = tr1101.getTruckVisitDetailsGkey();
		assertNotNull(truckVisitGkey);

		startHibernateAtYard1111();
		TruckVisitDetails tvdtls = (TruckVisitDetails) HibernateApi.getInstance().load(TruckVisitDetails.class, truckVisitGkey);
		assertNotNull(tvdtls);
		assertEquals(truckIdOne, tvdtls.getTvdtlsTruckId());
		assertEquals(truckingCompOne, tvdtls.getTvdtlsTrkCompany().getBzuId());
		assertEquals("B112", tvdtls.getTvdtlsBatNbr());
		assertEquals(scaleWeight1, tvdtls.getTvdtlsScaleWeight());
		assertEquals(TruckVisitStatusEnum.OK, tvdtls.getTvdtlsStatus());
		endHibernate();

		// Update Truck Visit TV-1
		tr1101 = getTestTruckVisitDetails(truckVisitGkey);
		// updateTruckVisit, not createTruckVisit, is used on the existing gkey. The update sets
		// outbound bat "OB02", the second weight and the hazard-licensed flag.
		tr1101.setTruckingCompany(truckCGkey2).setTruckId(truckIdTwo)
				.setOutBatNbr("OB02").setScaleWeight(scaleWeight2).setDriverIsHazardLicensed(true).updateTruckVisit();
		startHibernateAtYard1111();
		tvdtls = (TruckVisitDetails) HibernateApi.getInstance().load(TruckVisitDetails.class, truckVisitGkey);

		assertNotNull(tvdtls);
		assertEquals(truckIdTwo, tvdtls.getTvdtlsTruckId());
		assertEquals(truckingCompTwo, tvdtls.getTvdtlsTrkCompany().getBzuId());
		assertEquals("OB02", tvdtls.getTvdtlsOutBatNbr());
		// The inbound bat number was not part of the update and must remain "B112".
		assertEquals("B112", tvdtls.getTvdtlsBatNbr());
		assertEquals(scaleWeight2, tvdtls.getTvdtlsScaleWeight());
		assertTrue(tvdtls.getTvdtlsDriverIsHazardLicensed());

		assertEquals(TruckVisitStatusEnum.OK, tvdtls.getTvdtlsStatus());
		endHibernate();
	}

	/**
	 * Test to validate that updating truck license number does not accidentally update it from another truck.
	 */
	public void testUpdateTruckLicense() {
		// Only the license and outbound bat change. The company is not sent in the update and must
		// remain TEST_TC01.
		String truckLiscOne = "TLIC1104";
		String truckLiscTwo = "TLIC1105";
		String truckingCompOne = "TEST_TC01";

		startHibernateAtYard1111();
		// The finder returns a raw list, so entries are cast while iterating; every active visit
		// with either license is cancelled with its transactions.
		List dtls = TruckVisitDetails.findTVActiveByTruckLicenseNbr(truckLiscOne);
		dtls.addAll(TruckVisitDetails.findTVActiveByTruckLicenseNbr(truckLiscTwo));
		Iterator itr = dtls.iterator();
		while (itr.hasNext()) {
			TruckVisitDetails tdtls = (TruckVisitDetails) itr.next();
			tdtls.cancelTruckVisitAndTransactions();
		}
		Long truckCGkey1 = TruckingCompany.findOrCreateTruckingCompany(truckingCompOne).getBzuGkey();
		endHibernate();

		// CREATE TRUCK VISIT TV

		TestTruckVisitHandler tr1101 = getTestTruckVisitDetails();
		tr1101.setTruckLicNbr(truckLiscOne).setTruckingCompany(truckCGkey1)
				.setOutBatNbr("OB01").setBatNbr("B112").setNextStageId(STAGE_OFFICE).createTruckVisit();

		Long truckVisitGkey = tr1101.getTruckVisitDetailsGkey();
		assertNotNull(truckVisitGkey);

		startHibernateAtYard1111();
		TruckVisitDetails tvdtls = (TruckVisitDetails) HibernateApi.getInstance().load(TruckVisitDetails.class, truckVisitGkey);
		assertNotNull(tvdtls);
		assertEquals(truckLiscOne, tvdtls.getTvdtlsTruckLicenseNbr());
		assertEquals(truckingCompOne, tvdtls.getTvdtlsTrkCompany().getBzuId());
		assertEquals("B112", tvdtls.getTvdtlsBatNbr());
		assertEquals("OB01", tvdtls.getTvdtlsOutBatNbr());
		assertEquals(TruckVisitStatusEnum.OK, tvdtls.getTvdtlsStatus());
		endHibernate();

		// Update Truck Visit TV-1
		tr1101 = getTestTruckVisitDetails(truckVisitGkey);
		// The update sends only the second license and "OB02".
		tr1101.setTruckLicNbr(truckLiscTwo).
				setOutBatNbr("OB02").updateTruckVisit();
		startHibernateAtYard1111();
		tvdtls = (TruckVisitDetails) HibernateApi.getInstance().load(TruckVisitDetails.class, truckVisitGkey);
		assertNotNull(tvdtls);
		assertEquals(truckLiscTwo, tvdtls.getTvdtlsTruckLicenseNbr());
		// The company stays the one from creation, and "B112" stays as the inbound bat.
		assertEquals(truckingCompOne, tvdtls.getTvdtlsTrkCompany().getBzuId());
		assertEquals("B112", tvdtls.getTvdtlsBatNbr());
		assertEquals("OB02", tvdtls.getTvdtlsOutBatNbr());
		assertEquals(TruckVisitStatusEnum.OK, tvdtls.getTvdtlsStatus());
		endHibernate();
	}

	/**
	 * Test to validate that updating a truck visit without a truck license number keeps the visit consistent.
	 */
	public void testUpdateTruckVisitDoNotSetTruckLicense() {
		// Truck id "8704" is used as both license and id of a pre-created Truck. The visit and its
		// update send only the truck id, never a license.
		String truckId = "8704";
		String truckingCompOne = "TEST_TC01";

		startHibernateAtYard1111();
		List dtls = TruckVisitDetails.findTruckVisitByTruckId(truckId, 1);
		Iterator itr = dtls.iterator();
		while (itr.hasNext()) {
			TruckVisitDetails tdtls = (TruckVisitDetails) itr.next();
			tdtls.cancelTruckVisitAndTransactions();
		}
		endHibernate();

		startHibernateAtYard1111();
		TruckingCompany truckingCompany = TruckingCompany.findOrCreateTruckingCompany(truckingCompOne);
		assertNotNull(truckingCompany);
		Long truckCGkey1 = truckingCompany.getBzuGkey();
		// The truck is created before the visit so the visit can link to an existing Truck, as
		// checked after creation.
		Truck truck = Truck.findOrCreate(truckId, truckId, null, null, null, truckingCompany);
		assertNotNull(truck);
		endHibernate();

		// CREATE TRUCK VISIT TV

		TestTruckVisitHandler tr1101 = getTestTruckVisitDetails();
		tr1101.setTruckId(truckId).setTruckingCompany(truckCGkey1)
				.setOutBatNbr("OB01").setBatNbr("B112").setNextStageId(STAGE_OFFICE).createTruckVisit();

		Long truckVisitGkey = tr1101.getTruckVisitDetailsGkey();
		assertNotNull(truckVisitGkey);

		startHibernateAtYard1111();
		TruckVisitDetails tvdtls = (TruckVisitDetails) HibernateApi.getInstance().load(TruckVisitDetails.class, truckVisitGkey);
		assertNotNull(tvdtls);
		assertEquals(truckId, tvdtls.getTvdtlsTruckId());
		assertEquals(truckingCompOne, tvdtls.getTvdtlsTrkCompany().getBzuId());
		assertEquals("B112", tvdtls.getTvdtlsBatNbr());
		assertEquals("OB01", tvdtls.getTvdtlsOutBatNbr());
		assertEquals(TruckVisitStatusEnum.OK, tvdtls.getTvdtlsStatus());
		// The visit must reference a Truck entity even though only the truck id was given.
		assertNotNull(tvdtls.getTvdtlsTruck());
		endHibernate();

		// Update Truck Visit TV-1
		tr1101 = getTestTruckVisitDetails(truckVisitGkey);
		// The update resends the same truck id with a new outbound bat. Company, inbound bat and
		// status must be unchanged afterwards.
		tr1101.setTruckId(truckId).setOutBatNbr("OB02").updateTruckVisit();
		startHibernateAtYard1111();
		tvdtls = (TruckVisitDetails) HibernateApi.getInstance().load(TruckVisitDetails.class, truckVisitGkey);
		assertNotNull(tvdtls);
		assertEquals(truckingCompOne, tvdtls.getTvdtlsTrkCompany().getBzuId());
		assertEquals("B112", tvdtls.getTvdtlsBatNbr());
		assertEquals("OB02", tvdtls.getTvdtlsOutBatNbr());
		assertEquals(TruckVisitStatusEnum.OK, tvdtls.getTvdtlsStatus());
		endHibernate();
	}

	/**
	 * Update Truck-Id in DM Transactions.
	 */
	public void testUpdateTruckIdInDMTran() {
		// DM version of the truck id change. The container is already in the yard and is assigned
		// to the transaction, then placed on the truck at callup.
		final String ctrNbr = "MSCU2567399";
		final String truckIdOne = "TR1801";
		final String truckLiscOne = "TL1801";
		final String truckIdTwo = "TR1802";
		final String truckLiscTwo = "TL1802";
		final String truckingCompOne = "TEST_TC01";
		final String truckingCompTwo = "TEST_TC02";
		final String exchangeLaneOne = "UCTT4";

		sessionForYard1111().invoke(
				new CarinaPersistenceCallback() {
					protected void doInTransaction() {
						clearActiveUnit(ctrNbr);
						findOrCreateExchangeLane(exchangeLaneOne);
					}
				}
		);

		//Cancel legacy transactions in case test failed last time and did not clean up.
		cancelTransaction(ctrNbr, TranSubTypeEnum.DM);

		// Visits for both licenses are cleared after the DM transactions for the container are
		// cancelled.
		startHibernateAtYard1111();
		clearExistingTruckVisit(truckLiscOne);
		clearExistingTruckVisit(truckLiscTwo);
		endHibernate();

		startHibernateAtYard1111();
		TruckingCompany truckCompany1 = TruckingCompany.findOrCreateTruckingCompany(truckingCompOne);
		TruckingCompany truckCompany2 = TruckingCompany.findOrCreateTruckingCompany(truckingCompTwo);
		endHibernate();

		// CREATE TRUCK VISIT TV

		TestTruckVisitHandler tr1101 = getTestTruckVisitDetails();
		tr1101.setTruckId(truckIdOne).setTruckLicNbr(truckLiscOne).setTruckingCompany(truckCompany1.getBzuGkey())
				.setBatNbr("B112").setNextStageId(STAGE_OFFICE).createTruckVisit();

		Long truckVisitGkey = tr1101.getTruckVisitDetailsGkey();
		assertNotNull(truckVisitGkey);

		startHibernateAtYard1111();
		TruckVisitDetails tvdtls = (TruckVisitDetails) HibernateApi.getInstance().load(TruckVisitDetails.class, truckVisitGkey);
		assertNotNull(tvdtls);
		assertEquals(truckIdOne, tvdtls.getTvdtlsTruckId());
		assertEquals(truckCompany1, tvdtls.getTvdtlsTrkCompany());
		assertEquals("B112", tvdtls.getTvdtlsBatNbr());
		assertEquals(tvdtls.getTvdtlsStatus(), TruckVisitStatusEnum.OK);
		endHibernate();

		sessionForYard1111().invoke(new CarinaPersistenceCallback() {
			protected void doInTransaction() {
				findOrCreateTestCtr(ctrNbr, "2200");
				// The yard unit is created with storage category and empty freight kind, so the DM
				// has a unit in the yard to assign.
				createYardUnit("testUpdateTruckIdInDMTran", null, ctrNbr, "2200", UnitCategoryEnum.STORAGE, FreightKindEnum.MTY);
			}
		});

		startHibernateAtYard1111();
		// exclude tasks we are not doing this time around
		RoadTestUtils.excludeTask(_gate, false, STAGE_OFFICE, TranSubTypeEnum.DM, "RejectDriverNotProvided");
		RoadTestUtils.excludeTask(_gate, false, STAGE_OFFICE, TranSubTypeEnum.DM, "RejectDriverUnknown");
		// The order-requirement rejections are excluded for DM at office, since no order is
		// involved.
		RoadTestUtils.excludeTask(_gate, false, STAGE_OFFICE, TranSubTypeEnum.DM, "RejectOrderRequiredForDispatch");
		RoadTestUtils.excludeTask(_gate, false, STAGE_OFFICE, TranSubTypeEnum.DM, "RejectOrderItemRequiredForDispatch");
		// The container is assigned directly, so no selection is needed.
		RoadTestUtils.excludeTask(_gate, false, STAGE_OFFICE, TranSubTypeEnum.DM, "SelectEmptyContainer");
		// selectImportContainer is excluded alongside SelectEmptyContainer.
		RoadTestUtils.excludeTask(_gate, false, STAGE_OFFICE, TranSubTypeEnum.DM, "selectImportContainer");

		// CreateNewTruck is enabled at both stages, and PlaceUnitOnTruck at callup, so the unit
		// ends on the updated visit's truck.
		RoadTestUtils.includeTask(_gate, false, STAGE_OFFICE, TranSubTypeEnum.DM, "CreateNewTruck", null);
		RoadTestUtils.includeTask(_gate, false, STAGE_CALLUP, TranSubTypeEnum.DM, "CreateNewTruck", null);
		RoadTestUtils.includeTask(_gate, false, STAGE_CALLUP, TranSubTypeEnum.DM, "PlaceUnitOnTruck", null);
		endHibernate();

		// Push a DM for this truck in
		BaseUpdateTruckVisitTestCase.TestTruckTransactionHandler dmtran = getTestDMTruckTransaction();
		// The container is given with setContainerAssigned instead of setContainer as in the RM
		// tests.
		dmtran.setTruckVisitDetails(truckVisitGkey).setTranSubType(TranSubTypeEnum.DM).setContainerAssigned(ctrNbr).setNotes().submitTransaction();

		Long tranGkey = dmtran.getTranGkey();
		assertNotNull(tranGkey);
		startHibernateAtYard1111();
		TruckTransaction tran = (TruckTransaction) HibernateApi.getInstance().load(TruckTransaction.class, tranGkey);
		assertNotNull(tran);
		assertEquals(tran.getTranStatus(), TranStatusEnum.OK);

		// Truck one must exist after the office stage before the visit is changed.
		Truck truckOne = Truck.findTruckByIdAndTruckingCompany(truckIdOne, truckCompany1);
		assertNotNull(truckOne);
		assertEquals(truckIdOne, truckOne.getTruckId());
		assertEquals(truckCompany1, truckOne.getTruckTrkCo());
		endHibernate();

		dmtran.proceedToCallup();
		// Create TRUCK VISIT TV-2 with updated truck id
		tr1101 = getTestTruckVisitDetails(truckVisitGkey);
		// The existing visit is resubmitted with company 2 and the second id and license before
		// the callup stage runs.
		tr1101.setTruckingCompany(truckCompany2.getBzuGkey()).setTruckId(truckIdTwo).setTruckLicNbr(truckLiscTwo).createTruckVisit();

		dmtran = getTestDMTruckTransactionCallup(tranGkey);
		dmtran.setTruckVisitDetails(truckVisitGkey).setNotes().submitTransaction();

		startHibernateAtYard1111();
		tvdtls = (TruckVisitDetails) HibernateApi.getInstance().load(TruckVisitDetails.class, truckVisitGkey);
		assertNotNull(tvdtls);
		assertEquals(truckIdTwo, tvdtls.getTvdtlsTruckId());
		assertEquals(truckCompany2, tvdtls.getTvdtlsTrkCompany());
		assertEquals("B112", tvdtls.getTvdtlsBatNbr());
		// Expected position: the visit's carrier visit with null slot and orientation, compared
		// with the unit's last known position after callup.
		LocPosition pos = LocPosition.createLocPosition(tvdtls.getCvdCv(), null, null);
		startHibernateAtYard1111();
		tran = (TruckTransaction) HibernateApi.getInstance().load(TruckTransaction.class, tranGkey);
		assertNotNull(tran);
		assertEquals(TranStatusEnum.OK, tran.getTranStatus());
		Unit unit = tran.getTranUnit();
		UnitFacilityVisit ufv = unit.getUfvForFacilityLiveOnly(getFcy111());
		// We don't have BISDM so cannot recieve Inbound Truck-Visit no change here.
		assertNotNull(ufv);
		// For a DM the outbound actual carrier visit is checked, not the inbound one. The unit's
		// last known position must be on the updated visit's carrier visit.
		assertEquals(tvdtls.getCvdCv(), ufv.getUfvActualObCv());
		assertEquals(pos, ufv.getUfvLastKnownPosition());

		// The second truck must exist under company 2 after callup.
		Truck trucktwo = Truck.findTruckByIdAndTruckingCompany(truckIdTwo, truckCompany2);
		assertNotNull(trucktwo);
		assertEquals(truckIdTwo, trucktwo.getTruckId());
		assertEquals(truckCompany2, trucktwo.getTruckTrkCo());

		endHibernate();

		// The transaction then finishes through the yard stage with the same visit.
		dmtran.proceedToYard();
		dmtran = getTestDMTruckTransactionYard(tranGkey);
		dmtran.setTruckVisitDetails(truckVisitGkey).submitTransaction();


	}


	/**
	 * The unit's inbound carrier visit id should match the truck id.
	 */
	public void testUnitInboundVisitShouldMatchTruckId() {
		// One of four tests that differ only in which identifiers the visit carries before the RM:
		// truck id with license and card, license with bat and card, bat with card, or card alone.
		// Key 11350 gives "TL11350", "T11350", "D11350", company "11350" and container
		// "MSCU11350".
		final Long testKey = 11350L;
		final String truckLic = "TL" + testKey;
		final String truckId = "T" + testKey;
		final String driverCardId = "D" + testKey;
		final String testId = String.valueOf(testKey);

		final String ctrNbr = "MSCU" + testKey;

		sessionForYard1111().invoke(
				new CarinaPersistenceCallback() {
					protected void doInTransaction() {
						clearActiveUnit(ctrNbr);
					}
				}
		);

		//Cancel legacy transactions in case test failed last time and did not clean up.
		cancelTransaction(ctrNbr, TranSubTypeEnum.RM);

		startHibernateAtYard1111();
		clearExistingTruckVisit(truckLic);
		endHibernate();

		startHibernateAtYard1111();
		TruckingCompany truckCompany1 = TruckingCompany.findOrCreateTruckingCompany(testId);
		// A truck with this license and id under the company, and a driver with the card id in
		// three identifier fields, are created before the visit so its identifiers match existing
		// records.
		Truck.findOrCreate(truckLic, truckId, null, null, null, truckCompany1);
		TruckDriver.findOrCreate(driverCardId, driverCardId, driverCardId, null, null, null);
		endHibernate();

		// CREATE TRUCK VISIT TV
		TestTruckVisitHandler tr1101 = getTestTruckVisitDetails();
		// The visit is first created with only the company, then updated with truck id, license
		// and driver card on the same gkey.
		tr1101.setTruckingCompany(truckCompany1.getBzuGkey()).setNextStageId(STAGE_OFFICE).createTruckVisit();

		Long truckVisitGkey = tr1101.getTruckVisitDetailsGkey();
		assertNotNull(truckVisitGkey);

		startHibernateAtYard1111();
		TruckVisitDetails tvdtls = (TruckVisitDetails) HibernateApi.getInstance().load(TruckVisitDetails.class, truckVisitGkey);
		assertNotNull(tvdtls);
		assertEquals(truckCompany1, tvdtls.getTvdtlsTrkCompany());
		assertEquals(tvdtls.getTvdtlsStatus(), TruckVisitStatusEnum.OK);
		endHibernate();

		// Update the TV with matching elements.
		tr1101 = getTestTruckVisitDetails(truckVisitGkey);
		tr1101.setTruckId(truckId).setTruckLicNbr(truckLic).setDriverCardId(driverCardId).createTruckVisit();

		startHibernateAtYard1111();
		// exclude tasks we are not doing this time around
		RoadTestUtils.excludeTask(_gate, false, STAGE_OFFICE, TranSubTypeEnum.RM, "RejectDriverNotProvided");
		RoadTestUtils.excludeTask(_gate, false, STAGE_OFFICE, TranSubTypeEnum.RM, "RejectDriverUnknown");
		// Yard placement and planning are excluded and CreateContainerVisit is included. The unit
		// thus reaches a UFV whose inbound carrier visit can be read after the office stage.
		RoadTestUtils.excludeTask(_gate, false, STAGE_OFFICE, TranSubTypeEnum.RM, "PlaceTestUnitIntoYard");
		RoadTestUtils.excludeTask(_gate, false, STAGE_OFFICE, TranSubTypeEnum.RM, "PlanUnitIntoYard");
		// Place the truck in the yard since this is RM.
		RoadTestUtils.includeTask(_gate, false, STAGE_OFFICE, TranSubTypeEnum.RM, "CreateContainerVisit", null);
		RoadTestUtils.includeTask(_gate, false, STAGE_OFFICE, TranSubTypeEnum.RM, "CreateNewTruck", null);
		endHibernate();

		BaseUpdateTruckVisitTestCase.TestTruckTransactionHandler rmTran = getTestRMTruckTransaction();
		rmTran.setTruckVisitDetails(truckVisitGkey).setTranSubType(TranSubTypeEnum.RM).setContainer(ctrNbr).setNotes().submitTransaction();

		Long tranGkey = rmTran.getTranGkey();
		assertNotNull(tranGkey);
		startHibernateAtYard1111();
		TruckTransaction tran = (TruckTransaction) HibernateApi.getInstance().load(TruckTransaction.class, tranGkey);
		assertNotNull(tran);
		assertEquals(TranStatusEnum.OK, tran.getTranStatus());

		Unit unit = tran.getTranUnit();
		assertNotNull(unit);
		UnitFacilityVisit ufv = unit.getUfvForFacilityLiveOnly(ContextHelper.getThreadFacility());
		assertNotNull(ufv);
		CarrierVisit cv = ufv.getUfvActualIbCv();
		assertNotNull(cv);
		// With truck id, license and card all present, the carrier visit id must be the truck id.
		assertEquals("Carrier Visit Id should be equal to truck id", truckId, cv.getCvId());
		endHibernate();

		rmTran.proceedToCallup();
	}


	/**
	 * The unit's inbound carrier visit id should match the truck license.
	 */
	public void testUnitInboundVisitShouldMatchTruckLicense() {
		// Key 11351 gives license "TL11351", card "D11351" and bat "351"; the visit gets license,
		// bat and card but no truck id.
		final Long testKey = 11351L;
		final String truckLic = "TL" + testKey;
		final String truckId = "T" + testKey;
		final String driverCardId = "D" + testKey;
		final String batNbr = "351";
		final String testId = String.valueOf(testKey);

		final String ctrNbr = "MSCU" + testKey;

		sessionForYard1111().invoke(
				new CarinaPersistenceCallback() {
					protected void doInTransaction() {
						clearActiveUnit(ctrNbr);
					}
				}
		);

		//Cancel legacy transactions in case test failed last time and did not clean up.
		cancelTransaction(ctrNbr, TranSubTypeEnum.RM);

		startHibernateAtYard1111();
		clearExistingTruckVisit(truckLic);
		endHibernate();

		startHibernateAtYard1111();
		TruckingCompany truckCompany1 = TruckingCompany.findOrCreateTruckingCompany(testId);
		// The truck and driver are pre-created as in the truck id test.
		Truck.findOrCreate(truckLic, truckId, null, null, null, truckCompany1);
		TruckDriver.findOrCreate(driverCardId, driverCardId, driverCardId, null, null, null);
		endHibernate();

		// CREATE TRUCK VISIT TV
		TestTruckVisitHandler tr1101 = getTestTruckVisitDetails();
		tr1101.setTruckingCompany(truckCompany1.getBzuGkey()).setNextStageId(STAGE_OFFICE).createTruckVisit();

		Long truckVisitGkey = tr1101.getTruckVisitDetailsGkey();
		assertNotNull(truckVisitGkey);

		startHibernateAtYard1111();
		TruckVisitDetails tvdtls = (TruckVisitDetails) HibernateApi.getInstance().load(TruckVisitDetails.class, truckVisitGkey);
		assertNotNull(tvdtls);
		assertEquals(truckCompany1, tvdtls.getTvdtlsTrkCompany());
		assertEquals(tvdtls.getTvdtlsStatus(), TruckVisitStatusEnum.OK);
		endHibernate();

		// Update the TV with matching elements.
		tr1101 = getTestTruckVisitDetails(truckVisitGkey);
		// The existing visit is updated with license, bat number and driver card before the RM.
		tr1101.setTruckLicNbr(truckLic).setBatNbr(batNbr).setDriverCardId(driverCardId).createTruckVisit();

		startHibernateAtYard1111();
		// exclude tasks we are not doing this time around
		RoadTestUtils.excludeTask(_gate, false, STAGE_OFFICE, TranSubTypeEnum.RM, "RejectDriverNotProvided");
		RoadTestUtils.excludeTask(_gate, false, STAGE_OFFICE, TranSubTypeEnum.RM, "RejectDriverUnknown");
		RoadTestUtils.excludeTask(_gate, false, STAGE_OFFICE, TranSubTypeEnum.RM, "PlaceTestUnitIntoYard");
		RoadTestUtils.excludeTask(_gate, false, STAGE_OFFICE, TranSubTypeEnum.RM, "PlanUnitIntoYard");
		// Place the truck in the yard since this is RM.
		RoadTestUtils.includeTask(_gate, false, STAGE_OFFICE, TranSubTypeEnum.RM, "CreateContainerVisit", null);
		RoadTestUtils.includeTask(_gate, false, STAGE_OFFICE, TranSubTypeEnum.RM, "CreateNewTruck", null);
		endHibernate();

		BaseUpdateTruckVisitTestCase.TestTruckTransactionHandler rmTran = getTestRMTruckTransaction();
		rmTran.setTruckVisitDetails(truckVisitGkey).setTranSubType(TranSubTypeEnum.RM).setContainer(ctrNbr).setNotes().submitTransaction();

		Long tranGkey = rmTran.getTranGkey();
		assertNotNull(tranGkey);
		startHibernateAtYard1111();
		TruckTransaction tran = (TruckTransaction) HibernateApi.getInstance().load(TruckTransaction.class, tranGkey);
		assertNotNull(tran);
		assertEquals(TranStatusEnum.OK, tran.getTranStatus());

		Unit unit = tran.getTranUnit();
		assertNotNull(unit);
		UnitFacilityVisit ufv = unit.getUfvForFacilityLiveOnly(ContextHelper.getThreadFacility());
		assertNotNull(ufv);
		CarrierVisit cv = ufv.getUfvActualIbCv();
		assertNotNull(cv);
		// Without a truck id, the carrier visit id must be the license, although bat and card are
		// present.
		assertEquals("Carrier Visit Id should be equal to truck license", truckLic, cv.getCvId());
		endHibernate();

		rmTran.proceedToCallup();
	}

	/**
	 * The unit's inbound carrier visit id should match the bat number.
	 */
	public void testUnitInboundVisitShouldMatchBatNbr() {
		// Key 11352: no truck or license at all, only bat "1135" and card "D11352".
		final Long testKey = 11352L;
		final String driverCardId = "D" + testKey;
		final String batNbr = "1135";
		final String testId = String.valueOf(testKey);

		final String ctrNbr = "MSCU" + testKey;

		sessionForYard1111().invoke(
				new CarinaPersistenceCallback() {
					protected void doInTransaction() {
						clearActiveUnit(ctrNbr);
					}
				}
		);

		//Cancel legacy transactions in case test failed last time and did not clean up.
		cancelTransaction(ctrNbr, TranSubTypeEnum.RM);

		startHibernateAtYard1111();
		// Active visits with this card that are not complete are set to CANCEL directly, without
		// cancelling their transactions.
		List<TruckVisitDetails> tvdtlses = TruckVisitDetails.findTVActiveByDriverCardId(driverCardId);
		for (TruckVisitDetails tvd : tvdtlses) {
			if (!TruckVisitStatusEnum.COMPLETE.equals(tvd.getTvdtlsStatus())) {
				tvd.setTvdtlsStatus(TruckVisitStatusEnum.CANCEL);//clean other matching truck visits
			}
		}
		endHibernate();

		startHibernateAtYard1111();
		TruckingCompany truckCompany1 = TruckingCompany.findOrCreateTruckingCompany(testId);
		// Only the driver is pre-created; no truck exists for this visit.
		TruckDriver.findOrCreate(driverCardId, driverCardId, driverCardId, null, null, null);
		endHibernate();

		// CREATE TRUCK VISIT TV
		TestTruckVisitHandler tr1101 = getTestTruckVisitDetails();
		tr1101.setTruckingCompany(truckCompany1.getBzuGkey()).setNextStageId(STAGE_OFFICE).createTruckVisit();

		Long truckVisitGkey = tr1101.getTruckVisitDetailsGkey();
		assertNotNull(truckVisitGkey);

		startHibernateAtYard1111();
		TruckVisitDetails tvdtls = (TruckVisitDetails) HibernateApi.getInstance().load(TruckVisitDetails.class, truckVisitGkey);
		assertNotNull(tvdtls);
		assertEquals(truckCompany1, tvdtls.getTvdtlsTrkCompany());
		assertEquals(tvdtls.getTvdtlsStatus(), TruckVisitStatusEnum.OK);
		endHibernate();

		// Update the TV with matching elements.
		tr1101 = getTestTruckVisitDetails(truckVisitGkey);
		// The existing visit is updated with the bat number and driver card before the RM.
		tr1101.setBatNbr(batNbr).setDriverCardId(driverCardId).createTruckVisit();

		startHibernateAtYard1111();
		// exclude tasks we are not doing this time around
		RoadTestUtils.excludeTask(_gate, false, STAGE_OFFICE, TranSubTypeEnum.RM, "RejectDriverNotProvided");
		RoadTestUtils.excludeTask(_gate, false, STAGE_OFFICE, TranSubTypeEnum.RM, "RejectDriverUnknown");
		RoadTestUtils.excludeTask(_gate, false, STAGE_OFFICE, TranSubTypeEnum.RM, "PlaceTestUnitIntoYard");
		RoadTestUtils.excludeTask(_gate, false, STAGE_OFFICE, TranSubTypeEnum.RM, "PlanUnitIntoYard");
		// Place the truck in the yard since this is RM.
		RoadTestUtils.includeTask(_gate, false, STAGE_OFFICE, TranSubTypeEnum.RM, "CreateContainerVisit", null);
		RoadTestUtils.includeTask(_gate, false, STAGE_OFFICE, TranSubTypeEnum.RM, "CreateNewTruck", null);
		endHibernate();

		BaseUpdateTruckVisitTestCase.TestTruckTransactionHandler rmTran = getTestRMTruckTransaction();
		rmTran.setTruckVisitDetails(truckVisitGkey).setTranSubType(TranSubTypeEnum.RM).setContainer(ctrNbr).setNotes().submitTransaction();

		Long tranGkey = rmTran.getTranGkey();
		assertNotNull(tranGkey);
		startHibernateAtYard1111();
		TruckTransaction tran = (TruckTransaction) HibernateApi.getInstance().load(TruckTransaction.class, tranGkey);
		assertNotNull(tran);
		assertEquals(TranStatusEnum.OK, tran.getTranStatus());

		Unit unit = tran.getTranUnit();
		assertNotNull(unit);
		UnitFacilityVisit ufv = unit.getUfvForFacilityLiveOnly(ContextHelper.getThreadFacility());
		assertNotNull(ufv);
		CarrierVisit cv = ufv.getUfvActualIbCv();
		assertNotNull(cv);
		// With only bat and card present, the carrier visit id must be the bat number.
		assertEquals("Carrier Visit Id should be equal to bat nbr", batNbr, cv.getCvId());
		endHibernate();

		rmTran.proceedToCallup();
	}


	/**
	 * The unit's inbound carrier visit id should match the driver card id.
	 */
	public void testUnitInboundVisitShouldMatchDriverCard() {
		// Key 11353 names the company and container; the card id "D11332" is fixed rather than
		// derived from the key.
		final Long testKey = 11353L;
		final String driverCardId = "D11332";
		final String testId = String.valueOf(testKey);

		final String ctrNbr = "MSCU" + testKey;

		sessionForYard1111().invoke(
				new CarinaPersistenceCallback() {
					protected void doInTransaction() {
						clearActiveUnit(ctrNbr);
					}
				}
		);

		//Cancel legacy transactions in case test failed last time and did not clean up.
		cancelTransaction(ctrNbr, TranSubTypeEnum.RM);

		startHibernateAtYard1111();
		// Non-complete active visits for the card are set to CANCEL first, so only the visit
		// created here matches it.
		List<TruckVisitDetails> tvdtlses = TruckVisitDetails.findTVActiveByDriverCardId(driverCardId);
		for (TruckVisitDetails tvd : tvdtlses) {
			if (!TruckVisitStatusEnum.COMPLETE.equals(tvd.getTvdtlsStatus())) {
				tvd.setTvdtlsStatus(TruckVisitStatusEnum.CANCEL);//clean other matching truck visits
			}
		}
		endHibernate();

		startHibernateAtYard1111();
		TruckingCompany truckCompany1 = TruckingCompany.findOrCreateTruckingCompany(testId);
		TruckDriver.findOrCreate(driverCardId, driverCardId, driverCardId, null, null, null);
		endHibernate();

		// CREATE TRUCK VISIT TV
		TestTruckVisitHandler tr1101 = getTestTruckVisitDetails();
		tr1101.setTruckingCompany(truckCompany1.getBzuGkey()).setNextStageId(STAGE_OFFICE).createTruckVisit();

		Long truckVisitGkey = tr1101.getTruckVisitDetailsGkey();
		assertNotNull(truckVisitGkey);

		startHibernateAtYard1111();
		TruckVisitDetails tvdtls = (TruckVisitDetails) HibernateApi.getInstance().load(TruckVisitDetails.class, truckVisitGkey);
		assertNotNull(tvdtls);
		assertEquals(truckCompany1, tvdtls.getTvdtlsTrkCompany());
		assertEquals(TruckVisitStatusEnum.OK, tvdtls.getTvdtlsStatus());
		endHibernate();

		// Update the TV with matching elements.
		tr1101 = getTestTruckVisitDetails(truckVisitGkey);
		// The existing visit is updated with the driver card alone before the RM.
		tr1101.setDriverCardId(driverCardId).createTruckVisit();

		startHibernateAtYard1111();
		// exclude tasks we are not doing this time around
		RoadTestUtils.excludeTask(_gate, false, STAGE_OFFICE, TranSubTypeEnum.RM, "RejectDriverNotProvided");
		RoadTestUtils.excludeTask(_gate, false, STAGE_OFFICE, TranSubTypeEnum.RM, "RejectDriverUnknown");
		RoadTestUtils.excludeTask(_gate, false, STAGE_OFFICE, TranSubTypeEnum.RM, "PlaceTestUnitIntoYard");
		RoadTestUtils.excludeTask(_gate, false, STAGE_OFFICE, TranSubTypeEnum.RM, "PlanUnitIntoYard");
		// Place the truck in the yard since this is RM.
		RoadTestUtils.includeTask(_gate, false, STAGE_OFFICE, TranSubTypeEnum.RM, "CreateContainerVisit", null);
		RoadTestUtils.includeTask(_gate, false, STAGE_OFFICE, TranSubTypeEnum.RM, "CreateNewTruck", null);
		endHibernate();

		BaseUpdateTruckVisitTestCase.TestTruckTransactionHandler rmTran = getTestRMTruckTransaction();
		rmTran.setTruckVisitDetails(truckVisitGkey).setTranSubType(TranSubTypeEnum.RM).setContainer(ctrNbr).setNotes().submitTransaction();

		Long tranGkey = rmTran.getTranGkey();
		assertNotNull(tranGkey);
		startHibernateAtYard1111();
		TruckTransaction tran = (TruckTransaction) HibernateApi.getInstance().load(TruckTransaction.class, tranGkey);
		assertNotNull(tran);
		assertEquals(TranStatusEnum.OK, tran.getTranStatus());

		Unit unit = tran.getTranUnit();
		assertNotNull(unit);
		UnitFacilityVisit ufv = unit.getUfvForFacilityLiveOnly(ContextHelper.getThreadFacility());
		assertNotNull(ufv);
		CarrierVisit cv = ufv.getUfvActualIbCv();
		assertNotNull(cv);
		// With only a card present, the carrier visit id must be the card id.
		assertEquals("Carrier Visit Id should be equal to bat nbr", driverCardId, cv.getCvId());
		endHibernate();

		rmTran.proceedToCallup();
	}

	// The name does not begin with "test", so a JUnit 3 style runner does not pick it up. The same
	// applies to the other donottest methods below, each with its own test key.
	@SuppressWarnings("JUnitTestMethodWithNoAssertions")
	public void donottestCarrierVisitIDWhenSettingSetToTruckLicense() {
		// Key 705 gives license "TR1705" and a container from getCtrId(705, 1).
		final Long testKey = 705L;
		final String ctrNbr = getCtrId(testKey, 1);
		final String truckLiscOne = "TR1" + testKey;
		final String truckingCompOne = "TEST_TC01";
		final String laneIdOne = "UTL1";

		sessionForYard1111().invoke(
				new CarinaPersistenceCallback() {
					protected void doInTransaction() {
						clearActiveUnit(ctrNbr);
						findOrCreateExchangeLane(laneIdOne);
					}
				}
		);

		//Cancel legacy transactions in case test failed last time and did not clean up.
		cancelTransaction(ctrNbr, TranSubTypeEnum.RM);

		startHibernateAtYard1111();
		clearExistingTruckVisit(truckLiscOne);
		endHibernate();

		sessionForYard1111().invoke(
				new CarinaPersistenceCallback() {
					protected void doInTransaction() {
						findOrCreateTestCtr(ctrNbr, "2200");
					}
				}
		);

		startHibernateAtYard1111();
		TruckingCompany.findOrCreateTruckingCompany(truckingCompOne);
		// The carrier-visit-id setting is switched to "TRUCK_LICENSE" before the visit is created,
		// so both the visit and the unit pick it up. It is reset to "--" in the finally block.
		setSetting(RoadConfig.TRUCK_VISIT_DETAIL_TO_USE_AS_CARRIER_VISIT_ID, "TRUCK_LICENSE");
		endHibernate();

		try {
			// CREATE TRUCK VISIT TV
			Long truckVisitGkey = createTruckVisit(testKey);
			assertNotNull(truckVisitGkey);

			startHibernateAtYard1111();
			TruckVisitDetails tvdtls = (TruckVisitDetails) HibernateApi.getInstance().load(TruckVisitDetails.class, truckVisitGkey);
			assertNotNull(tvdtls);
			assertEquals(truckLiscOne, tvdtls.getTvdtlsTruckLicenseNbr());
			// Under this setting the visit's carrier visit id must equal the license.
			assertEquals(truckLiscOne, tvdtls.getCvdCv().getCvId());
			endHibernate();

			startHibernateAtYard1111();
			// exclude tasks we are not doing this time around
			RoadTestUtils.excludeTask(_gate, false, STAGE_OFFICE, TranSubTypeEnum.RM, "RejectDriverNotProvided");
			RoadTestUtils.excludeTask(_gate, false, STAGE_OFFICE, TranSubTypeEnum.RM, "RejectDriverUnknown");
			RoadTestUtils.excludeTask(_gate, false, STAGE_OFFICE, TranSubTypeEnum.RM, "PlaceTestUnitIntoYard");

			// Let's create a truck in the yard
			RoadTestUtils.includeTask(_gate, false, STAGE_OFFICE, TranSubTypeEnum.RM, "CreateNewTruck", null);
			endHibernate();


			BaseUpdateTruckVisitTestCase.TestTruckTransactionHandler rmTran = getTestRMTruckTransaction();
			Element eResponse = submitTransaction(getMessageXml(testKey, STAGE_OFFICE), null);
			Long tranGkey = getTranGkey(eResponse);

			assertNotNull(tranGkey);

			startHibernateAtYard1111();
			TruckTransaction tran = (TruckTransaction) HibernateApi.getInstance().load(TruckTransaction.class, tranGkey);
			assertNotNull(tran);
			assertEquals(TranStatusEnum.OK, tran.getTranStatus());

			Unit unit = tran.getTranUnit();
			UnitFacilityVisit ufv = unit.getUfvForFacilityLiveOnly(getFcy111());
			assertNotNull(ufv);
			// The unit's actual inbound carrier visit must carry the same license id after the
			// office stage.
			assertEquals(truckLiscOne, ufv.getUfvActualIbCv().getCvId());
			endHibernate();
		} finally {
			//restore default property back in system.
			startHibernateAtYard1111();
			// Resetting to "--" runs even when an assertion fails, so later tests see the default
			// again.
			setSetting(RoadConfig.TRUCK_VISIT_DETAIL_TO_USE_AS_CARRIER_VISIT_ID, "--");
			endHibernate();
		}
	}

	@SuppressWarnings("JUnitTestMethodWithNoAssertions")
	public void donottestCarrierVisitIDWhenSettingSetToTruckId() {
		final Long testKey = 706L;
		final String ctrNbr = getCtrId(testKey, 1);
		final String truckLiscOne = "TR1" + testKey;
		final String truckingCompOne = "TEST_TC01";
		final String laneIdOne = "UTL1";
		// Key 706. The expected carrier visit id under the "TRUCK_ID" setting is "TRLIC706".
		String truckId = "TRLIC" + testKey;

		sessionForYard1111().invoke(
				new CarinaPersistenceCallback() {
					protected void doInTransaction() {
						clearActiveUnit(ctrNbr);
						findOrCreateExchangeLane(laneIdOne);
					}
				}
		);

		//Cancel legacy transactions in case test failed last time and did not clean up.
		cancelTransaction(ctrNbr, TranSubTypeEnum.RM);

		startHibernateAtYard1111();
		clearExistingTruckVisit(truckLiscOne);
		endHibernate();

		sessionForYard1111().invoke(
				new CarinaPersistenceCallback() {
					protected void doInTransaction() {
						findOrCreateTestCtr(ctrNbr, "2200");
					}
				}
		);

		startHibernateAtYard1111();
		TruckingCompany.findOrCreateTruckingCompany(truckingCompOne);
		// Setting value "TRUCK_ID" is written in its own session before the visit is posted.
		setSetting(RoadConfig.TRUCK_VISIT_DETAIL_TO_USE_AS_CARRIER_VISIT_ID, "TRUCK_ID");
		endHibernate();

		try {
			// CREATE TRUCK VISIT TV
			Long truckVisitGkey = createTruckVisit(testKey);
			assertNotNull(truckVisitGkey);

			startHibernateAtYard1111();
			TruckVisitDetails tvdtls = (TruckVisitDetails) HibernateApi.getInstance().load(TruckVisitDetails.class, truckVisitGkey);
			assertNotNull(tvdtls);
			assertEquals(truckId, tvdtls.getCvdCv().getCvId());
			endHibernate();

			startHibernateAtYard1111();
			// exclude tasks we are not doing this time around
			RoadTestUtils.excludeTask(_gate, false, STAGE_OFFICE, TranSubTypeEnum.RM, "RejectDriverNotProvided");
			RoadTestUtils.excludeTask(_gate, false, STAGE_OFFICE, TranSubTypeEnum.RM, "RejectDriverUnknown");
			RoadTestUtils.excludeTask(_gate, false, STAGE_OFFICE, TranSubTypeEnum.RM, "PlaceTestUnitIntoYard");

			// Let's create a truck in the yard
			RoadTestUtils.includeTask(_gate, false, STAGE_OFFICE, TranSubTypeEnum.RM, "CreateNewTruck", null);
			endHibernate();

			BaseUpdateTruckVisitTestCase.TestTruckTransactionHandler rmTran = getTestRMTruckTransaction();
			Element eResponse = submitTransaction(getMessageXml(testKey, STAGE_OFFICE), null);
			Long tranGkey = getTranGkey(eResponse);

			assertNotNull(tranGkey);

			startHibernateAtYard1111();
			TruckTransaction tran = (TruckTransaction) HibernateApi.getInstance().load(TruckTransaction.class, tranGkey);
			assertNotNull(tran);
			assertEquals(TranStatusEnum.OK, tran.getTranStatus());

			Unit unit = tran.getTranUnit();
			UnitFacilityVisit ufv = unit.getUfvForFacilityLiveOnly(getFcy111());
			assertNotNull(ufv);
			// The expected id is read from the visit loaded in the earlier, already ended session.
			assertEquals(tvdtls.getCvdCv().getCvId(), ufv.getUfvActualIbCv().getCvId());
			endHibernate();
		} finally {
			//restore default property back in system.
			startHibernateAtYard1111();
			setSetting(RoadConfig.TRUCK_VISIT_DETAIL_TO_USE_AS_CARRIER_VISIT_ID, "--");
			endHibernate();
		}
	}

	@SuppressWarnings("JUnitTestMethodWithNoAssertions")
	public void donottestCarrierVisitIDWhenSettingSetToBatNbr() {
		final Long testKey = 707L;
		final String ctrNbr = getCtrId(testKey, 1);
		final String truckLiscOne = "TR1" + testKey;
		final String truckingCompOne = "TEST_TC01";
		final String laneIdOne = "UTL1";
		// Key 707. Under the "BAT_NBR" setting the expected carrier visit id is "BAT707".
		String batNumber = "BAT" + testKey;

		sessionForYard1111().invoke(
				new CarinaPersistenceCallback() {
					protected void doInTransaction() {
						clearActiveUnit(ctrNbr);
						findOrCreateExchangeLane(laneIdOne);
					}
				}
		);

		//Cancel legacy transactions in case test failed last time and did not clean up.
		cancelTransaction(ctrNbr, TranSubTypeEnum.RM);

		startHibernateAtYard1111();
		clearExistingTruckVisit(truckLiscOne);
		endHibernate();

		sessionForYard1111().invoke(
				new CarinaPersistenceCallback() {
					protected void doInTransaction() {
						findOrCreateTestCtr(ctrNbr, "2200");
					}
				}
		);

		startHibernateAtYard1111();
		TruckingCompany.findOrCreateTruckingCompany(truckingCompOne);
		// The "BAT_NBR" setting is written in its own session before the visit is posted.
		setSetting(RoadConfig.TRUCK_VISIT_DETAIL_TO_USE_AS_CARRIER_VISIT_ID, "BAT_NBR");
		endHibernate();

		try {
			// CREATE TRUCK VISIT TV
			Long truckVisitGkey = createTruckVisit(testKey);
			assertNotNull(truckVisitGkey);

			startHibernateAtYard1111();
			TruckVisitDetails tvdtls = (TruckVisitDetails) HibernateApi.getInstance().load(TruckVisitDetails.class, truckVisitGkey);
			assertNotNull(tvdtls);
			assertEquals(batNumber, tvdtls.getCvdCv().getCvId());
			endHibernate();

			startHibernateAtYard1111();
			// exclude tasks we are not doing this time around
			RoadTestUtils.excludeTask(_gate, false, STAGE_OFFICE, TranSubTypeEnum.RM, "RejectDriverNotProvided");
			RoadTestUtils.excludeTask(_gate, false, STAGE_OFFICE, TranSubTypeEnum.RM, "RejectDriverUnknown");
			RoadTestUtils.excludeTask(_gate, false, STAGE_OFFICE, TranSubTypeEnum.RM, "PlaceTestUnitIntoYard");

			// Let's create a truck in the yard
			RoadTestUtils.includeTask(_gate, false, STAGE_OFFICE, TranSubTypeEnum.RM, "CreateNewTruck", null);
			endHibernate();

			BaseUpdateTruckVisitTestCase.TestTruckTransactionHandler rmTran = getTestRMTruckTransaction();
			Element eResponse = submitTransaction(getMessageXml(testKey, STAGE_OFFICE), null);
			Long tranGkey = getTranGkey(eResponse);

			assertNotNull(tranGkey);

			startHibernateAtYard1111();
			TruckTransaction tran = (TruckTransaction) HibernateApi.getInstance().load(TruckTransaction.class, tranGkey);
			assertNotNull(tran);
			assertEquals(TranStatusEnum.OK, tran.getTranStatus());

			Unit unit = tran.getTranUnit();
			UnitFacilityVisit ufv = unit.getUfvForFacilityLiveOnly(getFcy111());
			assertNotNull(ufv);
			// The unit's inbound carrier visit id must match the visit's carrier visit id.
			assertEquals(tvdtls.getCvdCv().getCvId(), ufv.getUfvActualIbCv().getCvId());
			endHibernate();
		} finally {
			//restore default property back in system.
			startHibernateAtYard1111();
			setSetting(RoadConfig.TRUCK_VISIT_DETAIL_TO_USE_AS_CARRIER_VISIT_ID, "--");
			endHibernate();
		}
	}

	@SuppressWarnings("JUnitTestMethodWithNoAssertions")
	public void donottestCarrierVisitIDWhenSettingSetToDriverCardId() {
		final Long testKey = 708L;
		final String ctrNbr = getCtrId(testKey, 1);
		final String truckLiscOne = "TR1" + testKey;
		final String truckingCompOne = "TEST_TC01";
		final String laneIdOne = "UTL1";
		// Key 708. Under the "DRIVER_CARD_ID" setting the expected carrier visit id is "DRV708".
		String driverCardId = "DRV" + testKey;

		sessionForYard1111().invoke(
				new CarinaPersistenceCallback() {
					protected void doInTransaction() {
						clearActiveUnit(ctrNbr);
						findOrCreateExchangeLane(laneIdOne);
					}
				}
		);

		//Cancel legacy transactions in case test failed last time and did not clean up.
		cancelTransaction(ctrNbr, TranSubTypeEnum.RM);

		startHibernateAtYard1111();
		clearExistingTruckVisit(truckLiscOne);
		endHibernate();

		sessionForYard1111().invoke(
				new CarinaPersistenceCallback() {
					protected void doInTransaction() {
						findOrCreateTestCtr(ctrNbr, "2200");
					}
				}
		);

		startHibernateAtYard1111();
		TruckingCompany.findOrCreateTruckingCompany(truckingCompOne);
		// The "DRIVER_CARD_ID" setting is written in its own session before the visit is posted.
		setSetting(RoadConfig.TRUCK_VISIT_DETAIL_TO_USE_AS_CARRIER_VISIT_ID, "DRIVER_CARD_ID");
		endHibernate();

		try {
			// CREATE TRUCK VISIT TV
			Long truckVisitGkey = createTruckVisit(testKey);
			assertNotNull(truckVisitGkey);

			startHibernateAtYard1111();
			TruckVisitDetails tvdtls = (TruckVisitDetails) HibernateApi.getInstance().load(TruckVisitDetails.class, truckVisitGkey);
			assertNotNull(tvdtls);
			assertEquals(driverCardId, tvdtls.getCvdCv().getCvId());
			endHibernate();

			startHibernateAtYard1111();
			// exclude tasks we are not doing this time around
			RoadTestUtils.excludeTask(_gate, false, STAGE_OFFICE, TranSubTypeEnum.RM, "RejectDriverNotProvided");
			RoadTestUtils.excludeTask(_gate, false, STAGE_OFFICE, TranSubTypeEnum.RM, "RejectDriverUnknown");
			RoadTestUtils.excludeTask(_gate, false, STAGE_OFFICE, TranSubTypeEnum.RM, "PlaceTestUnitIntoYard");

			// Let's create a truck in the yard
			RoadTestUtils.includeTask(_gate, false, STAGE_OFFICE, TranSubTypeEnum.RM, "CreateNewTruck", null);
			endHibernate();

			BaseUpdateTruckVisitTestCase.TestTruckTransactionHandler rmTran = getTestRMTruckTransaction();
			Element eResponse = submitTransaction(getMessageXml(testKey, STAGE_OFFICE), null);
			Long tranGkey = getTranGkey(eResponse);

			assertNotNull(tranGkey);

			startHibernateAtYard1111();
			TruckTransaction tran = (TruckTransaction) HibernateApi.getInstance().load(TruckTransaction.class, tranGkey);
			assertNotNull(tran);
			assertEquals(TranStatusEnum.OK, tran.getTranStatus());

			Unit unit = tran.getTranUnit();
			UnitFacilityVisit ufv = unit.getUfvForFacilityLiveOnly(getFcy111());
			assertNotNull(ufv);
			// The unit's inbound carrier visit id must match the visit's carrier visit id.
			assertEquals(tvdtls.getCvdCv().getCvId(), ufv.getUfvActualIbCv().getCvId());
			endHibernate();
		} finally {
			//restore default property back in system.
			startHibernateAtYard1111();
			setSetting(RoadConfig.TRUCK_VISIT_DETAIL_TO_USE_AS_CARRIER_VISIT_ID, "--");
			endHibernate();
		}
	}

	@SuppressWarnings("JUnitTestMethodWithNoAssertions")
	public void donottestCarrierVisitIDWhenSettingSetToTruckTagId() {
		final Long testKey = 709L;
		final String ctrNbr = getCtrId(testKey, 1);
		final String truckLiscOne = "TR1" + testKey;
		final String truckingCompOne = "TEST_TC01";
		final String laneIdOne = "UTL1";
		// Key 709. Under the "TRUCK_TAG_ID" setting the expected carrier visit id is "TAG709".
		String tagId = "TAG" + testKey;

		sessionForYard1111().invoke(
				new CarinaPersistenceCallback() {
					protected void doInTransaction() {
						clearActiveUnit(ctrNbr);
						findOrCreateExchangeLane(laneIdOne);
					}
				}
		);

		//Cancel legacy transactions in case test failed last time and did not clean up.
		cancelTransaction(ctrNbr, TranSubTypeEnum.RM);

		startHibernateAtYard1111();
		clearExistingTruckVisit(truckLiscOne);
		endHibernate();

		sessionForYard1111().invoke(
				new CarinaPersistenceCallback() {
					protected void doInTransaction() {
						findOrCreateTestCtr(ctrNbr, "2200");
					}
				}
		);

		startHibernateAtYard1111();
		TruckingCompany.findOrCreateTruckingCompany(truckingCompOne);
		// The "TRUCK_TAG_ID" setting is written in its own session before the visit is posted.
		setSetting(RoadConfig.TRUCK_VISIT_DETAIL_TO_USE_AS_CARRIER_VISIT_ID, "TRUCK_TAG_ID");
		endHibernate();

		try {
			// CREATE TRUCK VISIT TV
			Long truckVisitGkey = createTruckVisit(testKey);
			assertNotNull(truckVisitGkey);

			startHibernateAtYard1111();
			TruckVisitDetails tvdtls = (TruckVisitDetails) HibernateApi.getInstance().load(TruckVisitDetails.class, truckVisitGkey);
			assertNotNull(tvdtls);
			assertEquals(tagId, tvdtls.getCvdCv().getCvId());
			endHibernate();

			startHibernateAtYard1111();
			// exclude tasks we are not doing this time around
			RoadTestUtils.excludeTask(_gate, false, STAGE_OFFICE, TranSubTypeEnum.RM, "RejectDriverNotProvided");
			RoadTestUtils.excludeTask(_gate, false, STAGE_OFFICE, TranSubTypeEnum.RM, "RejectDriverUnknown");
			RoadTestUtils.excludeTask(_gate, false, STAGE_OFFICE, TranSubTypeEnum.RM, "PlaceTestUnitIntoYard");

			// Let's create a truck in the yard
			RoadTestUtils.includeTask(_gate, false, STAGE_OFFICE, TranSubTypeEnum.RM, "CreateNewTruck", null);
			endHibernate();

			BaseUpdateTruckVisitTestCase.TestTruckTransactionHandler rmTran = getTestRMTruckTransaction();
			Element eResponse = submitTransaction(getMessageXml(testKey, STAGE_OFFICE), null);
			Long tranGkey = getTranGkey(eResponse);

			assertNotNull(tranGkey);

			startHibernateAtYard1111();
			TruckTransaction tran = (TruckTransaction) HibernateApi.getInstance().load(TruckTransaction.class, tranGkey);
			assertNotNull(tran);
			assertEquals(TranStatusEnum.OK, tran.getTranStatus());

			Unit unit = tran.getTranUnit();
			UnitFacilityVisit ufv = unit.getUfvForFacilityLiveOnly(getFcy111());
			assertNotNull(ufv);
			// The unit's inbound carrier visit id must match the visit's carrier visit id.
			assertEquals(tvdtls.getCvdCv().getCvId(), ufv.getUfvActualIbCv().getCvId());
			endHibernate();
		} finally {
			//restore default property back in system.
			startHibernateAtYard1111();
			setSetting(RoadConfig.TRUCK_VISIT_DETAIL_TO_USE_AS_CARRIER_VISIT_ID, "--");
			endHibernate();
		}
	}

	@SuppressWarnings("JUnitTestMethodWithNoAssertions")
	public void donottestCarrierVisitIDWhenSettingSetToDefault() {
		final Long testKey = 710L;
		final String ctrNbr = getCtrId(testKey, 1);
		final String truckLiscOne = "TR1" + testKey;
		final String truckingCompOne = "TEST_TC01";
		final String laneIdOne = "UTL1";
		// Key 710. With the setting at "--", the expected carrier visit id is "TRLIC710", the same
		// form as the TRUCK_ID case.
		String truckId = "TRLIC" + testKey;

		sessionForYard1111().invoke(
				new CarinaPersistenceCallback() {
					protected void doInTransaction() {
						clearActiveUnit(ctrNbr);
						findOrCreateExchangeLane(laneIdOne);
					}
				}
		);

		//Cancel legacy transactions in case test failed last time and did not clean up.
		cancelTransaction(ctrNbr, TranSubTypeEnum.RM);

		startHibernateAtYard1111();
		clearExistingTruckVisit(truckLiscOne);
		endHibernate();

		sessionForYard1111().invoke(
				new CarinaPersistenceCallback() {
					protected void doInTransaction() {
						findOrCreateTestCtr(ctrNbr, "2200");
					}
				}
		);

		startHibernateAtYard1111();
		TruckingCompany.findOrCreateTruckingCompany(truckingCompOne);
		// "--" is written explicitly before the run, as well as in the finally block.
		setSetting(RoadConfig.TRUCK_VISIT_DETAIL_TO_USE_AS_CARRIER_VISIT_ID, "--");
		endHibernate();

		try {
			// CREATE TRUCK VISIT TV
			Long truckVisitGkey = createTruckVisit(testKey);
			assertNotNull(truckVisitGkey);

			startHibernateAtYard1111();
			TruckVisitDetails tvdtls = (TruckVisitDetails) HibernateApi.getInstance().load(TruckVisitDetails.class, truckVisitGkey);
			assertNotNull(tvdtls);
			assertEquals(truckId, tvdtls.getCvdCv().getCvId());
			endHibernate();

			startHibernateAtYard1111();
			// exclude tasks we are not doing this time around
			RoadTestUtils.excludeTask(_gate, false, STAGE_OFFICE, TranSubTypeEnum.RM, "RejectDriverNotProvided");
			RoadTestUtils.excludeTask(_gate, false, STAGE_OFFICE, TranSubTypeEnum.RM, "RejectDriverUnknown");
			RoadTestUtils.excludeTask(_gate, false, STAGE_OFFICE, TranSubTypeEnum.RM, "PlaceTestUnitIntoYard");

			// Let's create a truck in the yard
			RoadTestUtils.includeTask(_gate, false, STAGE_OFFICE, TranSubTypeEnum.RM, "CreateNewTruck", null);
			endHibernate();

			BaseUpdateTruckVisitTestCase.TestTruckTransactionHandler rmTran = getTestRMTruckTransaction();
			Element eResponse = submitTransaction(getMessageXml(testKey, STAGE_OFFICE), null);
			Long tranGkey = getTranGkey(eResponse);

			assertNotNull(tranGkey);

			startHibernateAtYard1111();
			TruckTransaction tran = (TruckTransaction) HibernateApi.getInstance().load(TruckTransaction.class, tranGkey);
			assertNotNull(tran);
			assertEquals(TranStatusEnum.OK, tran.getTranStatus());

			Unit unit = tran.getTranUnit();
			UnitFacilityVisit ufv = unit.getUfvForFacilityLiveOnly(getFcy111());
			assertNotNull(ufv);
			// The unit's inbound carrier visit id must match the visit's carrier visit id.
			assertEquals(tvdtls.getCvdCv().getCvId(), ufv.getUfvActualIbCv().getCvId());
			endHibernate();
		} finally {
			//restore default property back in system.
			startHibernateAtYard1111();
			setSetting(RoadConfig.TRUCK_VISIT_DETAIL_TO_USE_AS_CARRIER_VISIT_ID, "--");
			endHibernate();
		}
	}

	// Test case : a DM for an empty container that has bills of lading is rejected.

	public void testDMTranWithBillsOfLading() {
		// Every id comes from ArgoTestUtil.getUniqueId, so this test clears no leftovers by fixed
		// id except any active visit for its fresh license.
		final String blNbr = ArgoTestUtil.getUniqueId("TREC", 4);
		final String ctrNbr = ArgoTestUtil.getUniqueId("MSCU");
		final String truckId = ArgoTestUtil.getUniqueId("TRO", 5);
		final String truckLisc = ArgoTestUtil.getUniqueId("TRL", 5);
		final String truckingCompId = ArgoTestUtil.getUniqueId("TKC", 5);
		final String exchangeLane = ArgoTestUtil.getUniqueId("EX", 4);


		// One-element arrays carry values out of the anonymous callbacks, whose captured locals
		// must be final.
		final Long[] trkcGkey = new Long[1];

		sessionForYard1111().invoke(
				new CarinaPersistenceCallback() {
					protected void doInTransaction() {
						findOrCreateExchangeLane(exchangeLane);
						// Lane, visit cleanup and company are handled in one transaction, and the
						// company gkey is passed out for the builder.
						clearExistingTruckVisit(truckLisc);
						TruckingCompany truckCompany1 = TruckingCompany.findOrCreateTruckingCompany(truckingCompId);
						trkcGkey[0] = truckCompany1.getBzuGkey();
					}
				}
		);

		// CREATE TRUCK VISIT TV
		TestTruckVisitHandler tr1101 = getTestTruckVisitDetails();
		tr1101.setTruckId(truckId).setTruckLicNbr(truckLisc).setTruckingCompany(trkcGkey[0])
				.setBatNbr("B112").setNextStageId(STAGE_OFFICE).createTruckVisit();

		Long truckVisitGkey = tr1101.getTruckVisitDetailsGkey();
		assertNotNull(truckVisitGkey);

		startHibernateAtYard1111();
		// The visit is hydrated by gkey and its id, company id, bat number and OK status checked.
		TruckVisitDetails tvdtls = TruckVisitDetails.hydrate(truckVisitGkey);
		assertNotNull(tvdtls);
		assertEquals(truckId, tvdtls.getTvdtlsTruckId());
		assertEquals(truckingCompId, tvdtls.getTvdtlsTrkCompany().getBzuId());
		assertEquals("B112", tvdtls.getTvdtlsBatNbr());
		assertEquals(TruckVisitStatusEnum.OK, tvdtls.getTvdtlsStatus());
		endHibernate();

		final Serializable[] blGkey = new Serializable[1];
		final Serializable[] unitGkey = new Serializable[1];
		final Serializable[] ufvGkey = new Serializable[1];

		// The container is created in the yard as an empty storage unit, then recategorized as
		// import under the test line operator. A bill of lading is created on the unit's declared
		// inbound carrier visit, and its gkeys are passed out.
		MessageCollector mc = sessionForYard1111().invoke(
				new CarinaPersistenceCallback() {
					protected void doInTransaction() {
						findOrCreateTestCtr(ctrNbr, "2200");
						UnitFacilityVisit ufv = createYardUnit("testUpdateTruckIdInDMTran", null, ctrNbr, "2200", UnitCategoryEnum.STORAGE, FreightKindEnum.MTY);
						assertNotNull(ufv);
						ufvGkey[0] = ufv.getUfvGkey();
						Unit unit = ufv.getUfvUnit();
						unitGkey[0] = unit.getUnitGkey();
						unit.updateCategory(UnitCategoryEnum.IMPORT);
						unit.updateLineOperator(getTestLineOp1());

						BillOfLading bl = BillOfLading.findOrCreateBillOfLading(blNbr, getTestLineOp1(), UnitCategoryEnum.IMPORT, unit.getUnitDeclaredIbCv(), DataSourceEnum.TESTING);
						blGkey[0] = bl.getBlGkey();
					}
				}
		);
		// The MessageCollector returned by invoke must report success before the bill is assigned.
		assertTrueResponseSuccess(mc);

		// The bill of lading is attached to the UFV through the inventory helper, outside the
		// callback above.
		BizResponse response = getInvHelper().assignUnitBillOfLading(ufvGkey[0], blGkey[0]);
		assertTrueResponseSuccess(response);

		mc = sessionForYard1111().invoke(new CarinaPersistenceCallback() {
			protected void doInTransaction() {
				// exclude tasks we are not doing this time around
				RoadTestUtils.excludeTask(_gate, false, STAGE_OFFICE, TranSubTypeEnum.DM, "RejectDriverNotProvided");
				RoadTestUtils.excludeTask(_gate, false, STAGE_OFFICE, TranSubTypeEnum.DM, "SelectEmptyContainer");

				RoadTestUtils.excludeTask(_gate, false, STAGE_OFFICE, TranSubTypeEnum.DM, "RejectDriverUnknown");
				RoadTestUtils.excludeTask(_gate, false, STAGE_OFFICE, TranSubTypeEnum.DM, "RejectOrderRequiredForDispatch");
				RoadTestUtils.excludeTask(_gate, false, STAGE_OFFICE, TranSubTypeEnum.DM, "RejectOrderItemRequiredForDispatch");
				// At callup, truck creation and placing the unit on the truck are excluded, and
				// the rejection for an empty container with a manifest is included.
				RoadTestUtils.excludeTask(_gate, false, STAGE_CALLUP, TranSubTypeEnum.DM, "CreateNewTruck");
				RoadTestUtils.excludeTask(_gate, false, STAGE_CALLUP, TranSubTypeEnum.DM, "PlaceUnitOnTruck");

				RoadTestUtils.includeTask(_gate, false, STAGE_CALLUP, TranSubTypeEnum.DM, "RejectEmptyContainerHasManifest", null);
			}
		});
		assertTrueResponseSuccess(mc);

		// Push a DM for this truck in
		BaseUpdateTruckVisitTestCase.TestTruckTransactionHandler dmtran = getTestDMTruckTransaction();
		// The same rejection is also included on the handler and asserted as included before
		// submitting.
		dmtran.includeTask("RejectEmptyContainerHasManifest");
		assertTrue("Required task RejectEmptyContainerHasManifest is not inlcuded..",
				dmtran.isTaskIncluded("RejectEmptyContainerHasManifest"));

		// The DM assigns and scans the same container. It is submitted with false and the
		// inventory key for an empty unit that has bills of lading, the outcome the method comment
		// above describes as a rejection.
		dmtran.setTruckVisitDetails(truckVisitGkey).setTranSubType(TranSubTypeEnum.DM).setContainerAssigned(ctrNbr).setContainer(ctrNbr).setNotes().submitTransaction(false, InventoryPropertyKeys.UNITS__EMPTY_HAS_BLS);
	}

	// Test case : submitting a DM through the API for an empty container that has bills of lading and an order.

	public void testPostDMTranWithBillsOfLading() {
		// Key 147277 selects the stored submit payload; all entity ids are unique per run.
		final Long testKey = 147277L;
		final String testId = String.valueOf(testKey);
		final String blNbr = ArgoTestUtil.getUniqueId("TWEC", 4);
		final String ctrNbr = ArgoTestUtil.getUniqueId("MWCU");
		final String edoNbr = ArgoTestUtil.getUniqueId("EWO", 5);
		final String truckId = ArgoTestUtil.getUniqueId("WWO", 5);
		final String truckLisc = ArgoTestUtil.getUniqueId("WRL", 5);
		final String truckingCompId = ArgoTestUtil.getUniqueId("TWC", 5);
		final String exchangeLane = ArgoTestUtil.getUniqueId("WX", 4);
		final String driverId = ArgoTestUtil.getUniqueId("DRV", 4);

		final Serializable[] blGkey = new Serializable[1];
		final Serializable[] unitGkey = new Serializable[1];
		final Serializable[] ufvGkey = new Serializable[1];


		MessageCollector mc = sessionForYard1111().invoke(
				new CarinaPersistenceCallback() {
					protected void doInTransaction() {
						// The unit setup matches the DM test above: an empty storage unit in the
						// yard, recategorized as import, with a bill of lading on its declared
						// inbound carrier visit.
						findOrCreateTestCtr(ctrNbr, "2200");
						UnitFacilityVisit ufv = createYardUnit("testUpdateTruckIdInDMTran", null, ctrNbr, "2200", UnitCategoryEnum.STORAGE, FreightKindEnum.MTY);
						assertNotNull(ufv);
						ufvGkey[0] = ufv.getUfvGkey();
						Unit unit = ufv.getUfvUnit();
						unitGkey[0] = unit.getUnitGkey();
						unit.updateCategory(UnitCategoryEnum.IMPORT);
						unit.updateLineOperator(getTestLineOp1());

						BillOfLading bl = BillOfLading.findOrCreateBillOfLading(blNbr, getTestLineOp1(), UnitCategoryEnum.IMPORT, unit.getUnitDeclaredIbCv(), DataSourceEnum.TESTING);
						blGkey[0] = bl.getBlGkey();

						try {
							// An equipment delivery order for the test line operator is created
							// with one order item for the unit's equipment type. Its number later
							// fills the payload's order placeholder, and a BizViolation fails the
							// test.
							EquipmentDeliveryOrder edo = EquipmentDeliveryOrder.findOrCreateEdo(edoNbr, getTestLineOp1(), null, null);

							Equipment primaryEq = unit.getPrimaryEq();
							assertNotNull(primaryEq);
							EquipmentOrderItem.findOrCreateOrderItem(edo, 3L, primaryEq.getEqEquipType());
						} catch (BizViolation inBizViolation) {
							failOnException("", inBizViolation);
						}
					}
				}
		);
		assertTrueResponseSuccess(mc);
		BizResponse response = getInvHelper().assignUnitBillOfLading(ufvGkey[0], blGkey[0]);
		assertTrueResponseSuccess(response);

		final Long[] trkcGkey = new Long[1];
		mc = sessionForYard1111().invoke(new CarinaPersistenceCallback() {
			protected void doInTransaction() {
				findOrCreateExchangeLane(exchangeLane);
				clearExistingTruckVisit(truckLisc);
				TruckingCompany tc = TruckingCompany.findOrCreateTruckingCompany(truckingCompId);
				trkcGkey[0] = tc.getBzuGkey();
				// The driver uses the unique id for all three identifier fields. It is created
				// under the company with a truck built inline whose license and id are both the
				// unique license.
				TruckDriver.findOrCreate(driverId, driverId, driverId, tc, Truck.findOrCreate(truckLisc, truckLisc, null, null, null, tc), null);

			}
		});
		assertTrueResponseSuccess(mc);

		mc = sessionForYard1111().invoke(new CarinaPersistenceCallback() {
			protected void doInTransaction() {
				// A trouble document type is ensured, and its id is passed as the docTypeId
				// parameter of the on-trouble CreateDocument task for DM at office.
				DocumentType docType = DocumentType.findOrCreateDocumentType("CTROUBLE", "CTROUBLE", DocTypeUsageEnum.TROUBLE);
				assertNotNull(docType);
				String troubleDocId = docType.getDoctypeId();
				String[][] params = {{"docTypeId", troubleDocId}};
				RoadTestUtils.includeTask(_gate, false, STAGE_OFFICE, TranSubTypeEnum.DM,
						"CreateDocument (on-trouble)", params, GateTaskTimingEnum.ON_TROUBLE);

				// exclude tasks we are not doing this time around
				RoadTestUtils.excludeTask(_gate, false, STAGE_OFFICE, TranSubTypeEnum.DI, "RejectDriverNotProvided");
				RoadTestUtils.excludeTask(_gate, false, STAGE_OFFICE, TranSubTypeEnum.DI, "SelectEmptyContainer");
				RoadTestUtils.excludeTask(_gate, false, STAGE_OFFICE, TranSubTypeEnum.DI, "selectImportContainer");

				RoadTestUtils.excludeTask(_gate, false, STAGE_OFFICE, TranSubTypeEnum.DI, "RejectDriverUnknown");
				RoadTestUtils.excludeTask(_gate, false, STAGE_CALLUP, TranSubTypeEnum.DI, "CreateNewTruck");
				RoadTestUtils.excludeTask(_gate, false, STAGE_CALLUP, TranSubTypeEnum.DI, "PlaceUnitOnTruck");

				// RejectContainerNotAtFacility is also excluded for DI at office.
				RoadTestUtils.excludeTask(_gate, false, STAGE_OFFICE, TranSubTypeEnum.DI, "RejectContainerNotAtFacility");
			}
		});
		assertTrueResponseSuccess(mc);

		// CREATE TRUCK VISIT Details by exact match
		TestTruckVisitHandler tr1101 = getTestTruckVisitDetails();
		// The visit is created with truck id, license, company, driver card and driver license all
		// matching the records made above.
		tr1101.setTruckId(truckId).setTruckLicNbr(truckLisc).setTruckingCompany(trkcGkey[0]).setDriverCardId(driverId).setDriverLicense(driverId)
				.setBatNbr("B112").setNextStageId(STAGE_OFFICE).createTruckVisit();

		final Long truckVisitGkey = tr1101.getTruckVisitDetailsGkey();
		assertNotNull(truckVisitGkey);

		mc = sessionForYard1111().invoke(
				new CarinaPersistenceCallback() {
					protected void doInTransaction() {
						// The visit is read inside a callback, and the callback's collector must
						// report success.
						TruckVisitDetails tvdtls = TruckVisitDetails.hydrate(truckVisitGkey);
						assertNotNull(tvdtls);
						assertEquals(truckId, tvdtls.getTvdtlsTruckId());
						assertEquals(truckingCompId, tvdtls.getTvdtlsTrkCompany().getBzuId());
						assertEquals("B112", tvdtls.getTvdtlsBatNbr());
						assertEquals(TruckVisitStatusEnum.OK, tvdtls.getTvdtlsStatus());
					}
				}
		);
		assertTrueResponseSuccess(mc);

		// Push a DM for this truck in
		BaseUpdateTruckVisitTestCase.TestTruckTransactionHandler dmtran = getTestDMTruckTransaction();
		// On the handler, the facility check is excluded for its on-submit timing, and the
		// manifest rejection is included and verified.
		dmtran.excludeTask("rejectContainerNotAtFacility", GateTaskTimingEnum.ON_SUBMIT);
		dmtran.includeTask("RejectEmptyContainerHasManifest");
		assertTrue("Required task RejectEmptyContainerHasManifest is not inlcuded..",
				dmtran.isTaskIncluded("RejectEmptyContainerHasManifest"));

		// The stored payload's placeholders are filled with the scanned container number, the
		// order number and the visit gkey before posting.
		String submitTran = getMessageXml(testKey, "submit-transaction").replace("%scannedCtrNbr%", ctrNbr).replace("%orderNbr%", edoNbr).replace("%tvKey%", String.valueOf(truckVisitGkey));

		LOGGER.error("Just in case printing request Xml " + submitTran);
		// The request is posted directly to the web service, and only the response root name
		// "gate-response" is checked.
		Element eResponse = invokeBasicWSOk(getUserContext(), _scopeIds, submitTran);
		assertEquals("gate-response", eResponse.getName());
		LOGGER.error("Just in case printing response Xml " + XmlUtil.toString(eResponse, true));
	}

	public void testVerifyApptEqTypeAndTranEqTypeMismatch() {
		// Key 712 selects the appointment, truck visit and office payloads; the container comes
		// from getCtrId(712, 1). Both equipment types 2200 and 4200 are ensured, with the
		// container itself of type 2200.
		final Long testKey = 712L;
		final String testId = String.valueOf(testKey);
		final String ctrId = getCtrId(testKey, 1);
		final String trkId = "TRK" + "01";
		final String trkCmpyId = "ACME";
		final String vslId = "VSVL" + "01";
		final String type2200 = "2200";
		final String type4200 = "4200";
		final EquipType[] eqType2200 = new EquipType[1];
		final EquipType[] eqType4200 = new EquipType[1];
		final Long[] gateGkey = new Long[1];
		final Serializable[] ruleGkey = new Serializable[1];
		final Serializable[] apptGkey = new Serializable[1];

		// The appointment date is three days from now, formatted year-month-day to fill the %date%
		// placeholder.
		Date daysAhead3 = DateUtils.addDays(new Date(), 3);
		DateFormat df = new SimpleDateFormat("yyyy-MM-dd");
		String daysAhead3ddmmyyyy = df.format(daysAhead3);
		final Long[] appointmentNbr = new Long[1];
		final String[] troubleDocId = new String[1];

		// Each setup step runs in its own session through invokeRunnable, and throwIfError turns a
		// failed step into a test failure.
		sessionForYard1111().invokeRunnable(() -> clearActiveUnit(ctrId)).throwIfError();
		cancelTransaction(ctrId, TranSubTypeEnum.RM);
		sessionForYard1111().invokeRunnable(() -> clearExistingTruckVisit(testId)).throwIfError();
		sessionForYard1111().invokeRunnable(() -> findOrCreateTestCtr(ctrId, "2200")).throwIfError();
		sessionForYard1111().invokeRunnable(() -> {
			// The trouble document type id is kept for the on-trouble CreateDocument task's
			// parameter.
			DocumentType docType = DocumentType.findOrCreateDocumentType("CTROUBLE", "CTROUBLE", DocTypeUsageEnum.TROUBLE);
			assertNotNull(docType);
			troubleDocId[0] = docType.getDoctypeId();
		}).throwIfError();

		sessionForYard1111().invokeRunnable(() -> {
			Container ctr = Container.findContainer(ctrId);
			assertNotNull(ctr);
			eqType2200[0]  = EquipType.findOrCreateEquipType(type2200);
			eqType4200[0]  = EquipType.findOrCreateEquipType(type4200);
			ctr = findOrCreateTestContainer(ctrId, type2200);
			assertNotNull(ctr);

		}).throwIfError();

		// The rule set is ensured first, then createAppointmentTimeSlots adds the gate and truck
		// visit appointment rules to it in the same transaction.
		sessionForYard1111().invokeRunnable(() -> {
			AppointmentQuotaRuleSet.findOrCreateAppointmentQuotaRuleSet(RULE_SET_ID, "RuleSetId created");
			createAppointmentTimeSlots();
		}).throwIfError();

		sessionForYard1111().invokeRunnable(() -> {
			AppointmentQuotaRuleSet quotaRuleSet = AppointmentQuotaRuleSet.findAppointmentQuotaRuleSetById(RULE_SET_ID);
			// The "MG" gate gets an appointment configuration tied to the rule set. Its gkey is
			// kept because later sessions hydrate the gate instead of using _gate.
			Gate gate = AppointmentTestUtils.findOrCreateGateWithApptGateConfig(quotaRuleSet, "MG", APPT_STAGE_ID, "AppointmentGateConfig");
			gateGkey[0] = gate.getGateGkey();
		}).throwIfError();

		try {
			sessionForYard1111().invokeRunnable(() -> {
				Gate gate = Gate.hydrate(gateGkey[0]);
				// Company, driver and truck all use the key string as their id, matching the
				// stored truck visit payload.
				TruckingCompany.findOrCreateTruckingCompany(testId);
				TruckDriver.findOrCreate(testId, testId, testId, null, null, null);
				Truck.findOrCreate(testId, testId, null, null, null, null);
				assertNotNull("Gate Not found", gate);
				String[][] params = {{"docTypeId", troubleDocId[0]}};
				// params1 passes validateTranISOType "True" to the appointment equipment type
				// mismatch rejection included below.
				String[][] params1 ={{"validateTranISOType","True"}};
				RoadTestUtils.includeTask(gate, false, STAGE_OFFICE, TranSubTypeEnum.RM,
						"CreateDocument (on-trouble)", params, GateTaskTimingEnum.ON_TROUBLE);
				RoadTestUtils.includeTask(gate, false, STAGE_OFFICE, TranSubTypeEnum.RM, "CreateNewContainer", null);
				RoadTestUtils.includeTask(gate, false, STAGE_OFFICE, TranSubTypeEnum.RM, "CreateContainerVisit", null);
				RoadTestUtils.includeTask(gate, false, STAGE_OFFICE, TranSubTypeEnum.RM, "RejectAppointmentUpdateEquipmentTypeMismatch", params1);
				RoadTestUtils.excludeTask(gate, false, STAGE_OFFICE, TranSubTypeEnum.RM, "PlanUnitIntoYard");
				RoadTestUtils.excludeTask(gate, false, STAGE_OFFICE, TranSubTypeEnum.RM, "RejectUnitNotPreadvised");
				RoadTestUtils.excludeTask(gate, false, STAGE_OFFICE, TranSubTypeEnum.RM, "SelectGate");
				RoadTestUtils.excludeTask(gate, false, STAGE_OFFICE, TranSubTypeEnum.RM, "RejectDriverNotProvided");
			}).throwIfError();

			// Create appointment
			try {
				// The appointment is created from the stored payload. An exception is only logged,
				// so a failed creation shows up as the null appointment number asserted just
				// after.
				String postMessageXml = getMessageXml(testKey, "create-appointment").replace("%date%", daysAhead3ddmmyyyy);
				Element eResponseAppt = invokeBasicWSOk(getUserContext(), _scopeIds, postMessageXml);
				assertNotNull(eResponseAppt);
				Element emsgResponse = eResponseAppt.getChild("create-appointment-response");
				assertNotNull(emsgResponse);
				appointmentNbr[0] = assertAppointmentNbr(emsgResponse);
			} catch(Exception inException){
				LOGGER.warn("Exception occurred while creating Appointment:" + inException);
			}

			assertNotNull(appointmentNbr[0]);

			sessionForYard1111().invokeRunnable(() -> {
				GateAppointment gappt = GateAppointment.findGateAppointment(appointmentNbr[0]);
				assertNotNull(gappt);

				// The appointment is given line operator "LGK" before the visit and transaction
				// are posted.
				ScopedBizUnit line = LineOperator.findOrCreateLineOperator("LGK");
				gappt.setGapptLineOperator(line);
			}).throwIfError();

			String createTruckVisit = getMessageXml(testKey, "create-truck-visit");
			Element eResponse = invokeBasicWSOk(getUserContext(), _scopeIds, createTruckVisit);

			// The office payload is filled with the appointment number. The call expects a SEVERE
			// message with the key for a transaction equipment type that differs from the
			// appointment's.
			String submitTran = getMessageXml(testKey, STAGE_OFFICE).replace("%apptNbr%", appointmentNbr[0].toString());
			eResponse = invokeBasicWS(getUserContext(), _scopeIds, submitTran, MessageLevel.SEVERE, new PropertyKey[]{RoadPropertyKeys.GATE__EQTYPE_DIFF_FROM_APPT_EQTYPE});
		}finally{
			// Cleanup stuff
			clearAppointments(new Long[]{appointmentNbr[0]});
			sessionForYard1111().invokeRunnable(() -> {
				Gate gate = Gate.hydrate(gateGkey[0]);
				assertNotNull("Gate Not found", gate);
				// restore the gate tasks at the end of test.
				RoadTestUtils.excludeTask(gate, false, STAGE_OFFICE, TranSubTypeEnum.RM, "RejectAppointmentUpdateEquipmentTypeMismatch");
				RoadTestUtils.includeTask(gate, false, STAGE_OFFICE, TranSubTypeEnum.RM, "RejectDriverNotProvided", null);
				RoadTestUtils.excludeTask(gate, false, STAGE_OFFICE, TranSubTypeEnum.RM, "CreateDocument (on-trouble)");
			}).throwIfError();

		}


	}

	@Nullable
	@Override
	protected Element getMessageElement(Element inElement, PropertyKey inMessageKey, MessageLevel inLevel) {
		String requiredMsgId = inMessageKey.getKey();
		Namespace ns = inElement.getNamespace();

		//inElement : message ; inMessageKey : message-id

		//Check GateResponse
		Element eGateResponse = inElement.getChild("gate-response", XmlUtil.ARGO_NAMESPACE);
		assertEquals("gate-response", eGateResponse.getName());

		Element eSubmitTransactionResponse = eGateResponse.getChild("submit-transaction-response");
		assertNotNull("<submit-transaction-response>", eSubmitTransactionResponse);

		Element eTransactions = eSubmitTransactionResponse.getChild("truck-transactions");
		List<Element> transactionElements = eTransactions.getChildren("truck-transaction");
		// A response with zero or several transactions fails here, before any message is searched.
		assertEquals("Transaction element count", 1, transactionElements.size());

		Element eTransaction = transactionElements.get(0);

		Element eMessages = eTransaction.getChild("messages", ns);
		assertNotNull("<" + inElement.getName() + "> contains no <messages> element\n" + XmlUtil.toString(inElement, true), eMessages);

		Element eRequiredMessage = null;
		Iterator<Element> itr = eMessages.getChildren("message", ns).iterator();
		// The loop stops at the first match, so duplicate message ids return the earliest one.
		while (itr.hasNext() && eRequiredMessage == null) {
			Element eMessage = itr.next();
			String msgId = XmlUtil.getAttributeStringValue(eMessage, "message-id", ns);
			if (requiredMsgId.equals(msgId) &&
					(inLevel == null || inLevel.getName().equals(XmlUtil.getAttributeStringValue(eMessage, "message-severity", ns)))) {
				eRequiredMessage = eMessage;
			}
		}

		return eRequiredMessage;
	}

	// Returns a fresh anonymous inventory test case with an empty name on each call; it is used
	// here only to assign a bill of lading to a unit.
	public AbstractInventoryTestCase getInvHelper() {
		return new AbstractInventoryTestCase("") {
		};
	}

	// Active visits found for the driver license are set to CANCEL unless already COMPLETE; their
	// transactions are not touched. It must run inside an open session.
	private static void clearTruckVisitForDriverLicense(String inDriverLicenseNbr) {
		for (TruckVisitDetails tvdtls : (List<TruckVisitDetails>) TruckVisitDetails.findTVActiveByDriver(inDriverLicenseNbr)) {
			if (!TruckVisitStatusEnum.COMPLETE.equals(tvdtls.getTvdtlsStatus())) {
				tvdtls.setTvdtlsStatus(TruckVisitStatusEnum.CANCEL);//clean other matching truck visits
			}
		}
	}

	// Every Truck with the given id is queried and deleted. Obsoletable delete is switched off
	// around each delete so the row is removed, and it is switched back on in finally even if the
	// delete throws.
	private static void clearTrucksById(String inTruckId) {
		DomainQuery dq = QueryUtils.createDomainQuery("Truck")
						.addDqPredicate(PredicateFactory.eq(RoadField.TRUCK_ID, inTruckId));
		for (Truck truck : (List<Truck>)HibernateApi.getInstance().findEntitiesByDomainQuery(dq)) {
			try {
				//disable obsoletable delete so the truck is removed for real
				Roastery.getHibernateApi().setObsoletableDeleteEnabled(false);
				Roastery.getHibernateApi().delete(truck);
			}finally{
				Roastery.getHibernateApi().setObsoletableDeleteEnabled(true);
			}
		}
	}

	// Logger used by the bill-of-lading API test to print the request and response, and by the
	// appointment test to log creation errors.
	private static final Logger LOGGER = Logger.getLogger(UpdateTruckVisitSaTestSuite.class);
}
