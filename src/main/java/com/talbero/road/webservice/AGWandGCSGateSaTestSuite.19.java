package com.talbero.road.webservice;

import com.talbero.argo.ContextHelper;
import com.talbero.argo.business.atoms.DataSourceEnum;
import com.talbero.argo.business.atoms.FreightKindEnum;
import com.talbero.argo.business.atoms.UnitCategoryEnum;
import com.talbero.argo.business.model.CarrierVisit;
import com.talbero.argo.business.model.Yard;
import com.talbero.argo.business.reference.Container;
import com.talbero.argo.business.reference.EquipType;
import com.talbero.argo.business.reference.Equipment;
import com.talbero.argo.business.reference.LineOperator;
import com.talbero.argo.util.XmlUtil;
import com.talbero.framework.business.Roastery;
import com.talbero.framework.portal.BizRequest;
import com.talbero.framework.portal.BizResponse;
import com.talbero.framework.portal.CrudOperation;
import com.talbero.framework.portal.FieldChanges;
import com.talbero.framework.util.ValueHolder;
import com.talbero.framework.util.ValueObject;
import com.talbero.framework.util.message.MessageLevel;
import com.talbero.inventory.business.api.UnitManager;
import com.talbero.inventory.business.atoms.EqUnitRoleEnum;
import com.talbero.inventory.business.atoms.UfvTransitStateEnum;
import com.talbero.inventory.business.units.InventoryTestUtils;
import com.talbero.inventory.business.units.Unit;
import com.talbero.inventory.business.units.UnitFacilityVisit;
import com.talbero.orders.business.eqorders.Booking;
import com.talbero.orders.business.eqorders.EquipmentOrderItem;
import com.talbero.road.RoadBizMetafield;
import com.talbero.road.RoadField;
import com.talbero.road.RoadPropertyKeys;
import com.talbero.road.business.RoadTestUtils;
import com.talbero.road.business.appointment.model.TruckVisitAppointment;
import com.talbero.road.business.atoms.GateTaskTimingEnum;
import com.talbero.road.business.atoms.TranSubTypeEnum;
import com.talbero.road.business.atoms.TruckVisitStatusEnum;
import com.talbero.road.business.model.Gate;
import com.talbero.road.business.model.Truck;
import com.talbero.road.business.model.TruckDriver;
import com.talbero.road.business.model.TruckVisitDetails;
import com.talbero.road.business.model.TruckingCompany;
import com.talbero.road.presentation.RoadDelegate;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import org.apache.commons.lang.time.DateUtils;
import org.apache.log4j.Logger;
import org.jdom.Element;

/**
 * Gate web service tests against _agwGate; each test key selects its own message files and
 * container ids.
 */
@SuppressWarnings("deprecation")
public class AGWandGCSGateSaTestSuite extends BaseGateWebservice2TestCase {

	private Gate _agwGate;
	private static final Logger LOGGER = Logger.getLogger(AGWandGCSGateSaTestSuite.class);

	/**
	 * Two import units on one truck visit appointment are staged OK and then sent to outgate,
	 * where a SEVERE error is expected.
	 */
	public void testVerifyStageErrorWhenSkipGateStageAtOutgate() {
		Long testKey = 864L;
		String testId = String.valueOf(testKey);
		String[] ctrIds = getCtrIds(testKey, 2);
		// One-element arrays let the lambdas below write results back out, since a lambda may
		// capture only effectively final locals.
		Container[] ctr1 = new Container[1];
		Container[] ctr2 = new Container[1];
		Long[] unitGkey = new Long[1];
		Long[] unit2Gkey = new Long[1];

		String eqType2200 = "2200";
		// Formatted year first with two-digit month and day, whatever the variable name says; it
		// fills every %date% placeholder.
		Date daysAhead3 = DateUtils.addDays(new Date(), 3);
		DateFormat df = new SimpleDateFormat("yyyy-MM-dd");
		String daysAhead3ddmmyyyy = df.format(daysAhead3);
		Long appointmentNbr1 = null;
		Long appointmentNbr2 = null;

		// TO DELETE ANY PREEXISTING DATA WHICH MIGHT BLOCK THE TEST -
		{
			// Cleanup runs in its own session before setup, so leftovers from earlier runs with
			// the same test key and container ids cannot block the new appointments.
			sessionForYard1111().invokeRunnable(() -> {
				clearExistingTransactions(testKey);
				clearActiveUnits(ctrIds);
			}).throwIfError();
		}
		{
			// All actions are inside a Runnable
			sessionForYard1111().invokeRunnable(() -> {
				ctr1[0] = Container.findOrCreateContainer(ctrIds[0], "2200", DataSourceEnum.TESTING);
				ctr2[0] = Container.findOrCreateContainer(ctrIds[1], "2200", DataSourceEnum.TESTING);

				CarrierVisit ibCv = CarrierVisit.getGenericTruckVisit(ContextHelper.getThreadComplex());
				CarrierVisit obCv = CarrierVisit.getGenericVesselVisit(ContextHelper.getThreadComplex());
				Yard yrd = ContextHelper.getThreadYard();
				assertNotNull(yrd);
				//Creating a New First IMPORT UNIT
				Unit unit = InventoryTestUtils.createYardUnit(ctr1[0], yrd, "B1235.1", ibCv, obCv);
				// IMPORT and FCL so the units fit the DI appointments created from the message
				// files.
				unit.updateCategory(UnitCategoryEnum.IMPORT);
				unit.updateFreightKind(FreightKindEnum.FCL);
				assertNotNull(unit);
				unitGkey[0] = unit.getUnitGkey();
				// Creating Second Unit
				Unit unit2 = InventoryTestUtils.createYardUnit(ctr2[0], yrd, "B1235.2", ibCv, obCv);
				unit2.updateCategory(UnitCategoryEnum.IMPORT);
				unit2.updateFreightKind(FreightKindEnum.FCL);
				assertNotNull(unit2);
				unit2Gkey[0] = unit2.getUnitGkey();
				// Excluding Validations
				RoadTestUtils.excludeTask(_agwGate, false,
						"Appointment", TranSubTypeEnum.DI, "RejectImportContainerDepartingByVessel");
				RoadTestUtils.excludeTask(_agwGate, false,
						"Appointment", TranSubTypeEnum.DI, "RejectContainerNotManifested");
				RoadTestUtils.excludeTask(_agwGate, false,
						"Appointment", TranSubTypeEnum.DI, "RejectDuplicateTranAppointment");
				RoadTestUtils.excludeTask(_agwGate, false,
						"pregate", TranSubTypeEnum.DI, "SetDefaultExchangeArea");
				RoadTestUtils.excludeTask(_agwGate, false,"pregate",
						TranSubTypeEnum.DI, "RejectNoExchangeArea");
				// Also exclude the outgate pre-stage truck check, so the outgate result is decided
				// by the staging state alone.
				RoadTestUtils.excludeTask(_agwGate, false,"outgate",
						"CheckTruckOKAtStage", GateTaskTimingEnum.PRE_STAGE);
				//Creating Driver and Truck
				this.createDriver(testId, testId, testId, testId);
				this.createTruck(testId, testId, testId);
			}).throwIfError();
		}
		// Create-appointment-Message
		// create appointment 1
		try {
			Element eResponseAppt = invokeBasicWSOk(getUserContext(), _scopeIds,
					getMessageXml(testKey, "create-appointment1").replace("%date%", daysAhead3ddmmyyyy));
			assertNotNull(eResponseAppt);
			Element eAppointmentResponse = eResponseAppt.getChild("create-appointment-response");
			assertNotNull(eAppointmentResponse);
			appointmentNbr1 = assertAppointmentNbr(eAppointmentResponse);
		} catch (Exception inException) {
			LOGGER.warn("Exception occurred while creating Appointment:" + inException);
		}
		// Exceptions above are only logged, so a failed appointment shows up here; this also
		// guards the toString calls on the appointment numbers below.
		assertNotNull(appointmentNbr1);
		// create appointment 2
		try {
			Element eResponseAppt = invokeBasicWSOk(getUserContext(), 
					_scopeIds, getMessageXml(testKey, "create-appointment2").replace("%date%", 
					daysAhead3ddmmyyyy));
			assertNotNull(eResponseAppt);
			Element eAppointmentResponse = eResponseAppt.getChild("create-appointment-response");
			assertNotNull(eAppointmentResponse);
			appointmentNbr2 = assertAppointmentNbr(eAppointmentResponse);

		} catch (Exception inException) {
			LOGGER.warn("Exception occurred while creating Appointment:" + inException);
		}
		assertNotNull(appointmentNbr2);

		//create TruckVisitAppointment with two appointments
		String createTruckVisitAppointment = getMessageXml(testKey, "create-truck-visit-appointment")
				.replace("%date%", daysAhead3ddmmyyyy)
				.replace("%apptNbr1%", appointmentNbr1.toString())
				.replace("%apptNbr2%", appointmentNbr2.toString());
		// Both appointment numbers go into one truck visit appointment, so one visit carries two
		// transactions.
		Element eResponseAppt = invokeBasicWSOk(getUserContext(), _scopeIds, createTruckVisitAppointment);
		Element eCreateTVAppointmentResponse = assertHasElement(eResponseAppt, "create-truck-visit-appointment-response");
		Element eAppointmentNbr = assertHasElement(eCreateTVAppointmentResponse, "appointment-nbr");
		Long tvapptNbr = XmlUtil.getElementLongValue(eAppointmentNbr);
		// This Java assert is evaluated only when the JVM runs with assertions enabled.
		assert (tvapptNbr != null);
		{
			{
				sessionForYard1111().invokeRunnable( () -> {
					TruckVisitAppointment tvAppt = TruckVisitAppointment.findTruckVisitAppointment(tvapptNbr);
					assertNotNull(tvAppt);
					assertEquals(testId, tvAppt.getTruckLicenseNbr());

				}).throwIfError();
			}

			String createTruckVisit = getMessageXml(testKey, "create-truck-visit");
			Element eResponse  = invokeBasicWSOk(getUserContext(), _scopeIds, createTruckVisit);
			assertEquals("gate-response", eResponse.getName());
			Element eCreateTruckVisitResponse = eResponse.getChild("create-truck-visit-response");
			assertNotNull("<create-truck-visit-response>", eCreateTruckVisitResponse);

			Element eTruckVisit = getTruckVisitElement(eCreateTruckVisitResponse);
			Long tvKey = Long.valueOf(eTruckVisit.getAttributeValue("tv-key"));
			assertNotNull("tv-key is missing", tvKey);
			{
				sessionForYard1111().invokeRunnable( () -> {
					TruckVisitDetails tv = TruckVisitDetails.findTruckVisitByGkey(tvKey);
					assertNotNull(tv);
					assertEquals(testId, tv.getTruckLicenseNbr());

				}).throwIfError();
			}

			// submit-transaction for the first appointment
			String submitTran1 = getMessageXml(testKey, "submit-transaction1")
					.replace("%apptNbr1%", appointmentNbr1.toString());

			postTransaction(testKey, submitTran1, false, null);
			// submit-transaction for the second appointment
			String submitTran2 = getMessageXml(testKey, "submit-transaction2")
					.replace("%apptNbr2%", appointmentNbr2.toString());
			postTransaction(testKey, submitTran2, false, null);
			//Stage done
			stageDone(getMessageXml(testKey, "stage-done"), TruckVisitStatusEnum.OK);
			//process-truck -  outgate
			String processTruck1 = getMessageXml(testKey, "process-truck#outgate");
			// The visit has had stage-done with OK before outgate; the response must carry a
			// SEVERE process-all-transactions error on the truck-visit element.
			Element eGateResponse = invokeBasicWSOk(getUserContext(), _scopeIds, processTruck1);
			assertEquals("gate-response", eGateResponse.getName());
			Element eProcessTruckResponse = eGateResponse.getChild("process-truck-response");
			assertNotNull("ProcessTruckResponse", eProcessTruckResponse);
			eTruckVisit = eProcessTruckResponse.getChild("truck-visit");
			// The value is discarded, but if the tv-key attribute is missing getAttribute returns
			// null and this line throws, failing the test.
			eTruckVisit.getAttribute("tv-key").getValue();
			// will verify SEVERE Error:;
			assertHasMessage(eTruckVisit, RoadPropertyKeys.GATE__ERROR_PROCESS_ALL_TRANSACTIONS, MessageLevel.SEVERE);

		}

	}

	/**
	 * Bundles two preadvised export units, submits one pre-gate receive for the primary, then
	 * purges the primary and checks the payload unit.
	 */
	public void testVerifyPurgeBundleUnit() {
		Long testKey = 865L;
		String testId = String.valueOf(testKey);
		String[] ctrIds = getCtrIds(testKey, 2);
		Booking[] bkg = new Booking[1];
		final Long[] unit1Gkey = {null};
		final Long[] unit2Gkey = {null};
		Element eResponseAppt = null;
		String tranGkey = null;

		Date daysAhead3 = DateUtils.addDays(new Date(), 3);
		DateFormat df = new SimpleDateFormat("yyyy-MM-dd");
		String daysAhead3ddmmyyyy = df.format(daysAhead3);
		String driverName = "Bob4";
		String driverLicNbr = "LC1004";
		String batNbr = "5554";
		final TruckingCompany[] trkc = new TruckingCompany[1];
		final EquipType[] type2200 = new EquipType[1];
		final Unit[] unit1 = new Unit[1];
		final Unit[] unit2 = new Unit[1];

		// Each cleanup runs in a separate session: transactions first, then truck visits, then
		// units.
		sessionForYard1111().invokeRunnable( () -> clearExistingTransactions(testKey)).throwIfError();
		sessionForYard1111().invokeRunnable( () -> clearExistingTruckVisit(testKey)).throwIfError();
		sessionForYard1111().invokeRunnable( () -> clearActiveUnits(ctrIds)).throwIfError();

		sessionForYard1111().invokeRunnable( () -> {
			trkc[0] = TruckingCompany.findOrCreateTruckingCompany(getTrkcId(testKey));
			TruckDriver.findOrCreate(testId, testId, testId, null, null,  null);
			Truck.findOrCreate(testId, testId, null, null, null,  null);

			assertNotNull("Gate Not found", _agwGate);

			type2200[0] = EquipType.findOrCreateEquipType("2200");
			bkg[0] = createBooking(testKey, LineOperator.findOrCreateLineOperator("MSK"));
			EquipmentOrderItem.findOrCreateOrderItem(bkg[0], 100L, type2200[0]);


		}).throwIfError();

		sessionForYard1111().invokeRunnable( () -> {
			CarrierVisit someTruck = CarrierVisit.getGenericTruckVisit(ContextHelper.getThreadComplex());
			CarrierVisit someVessel = CarrierVisit.getGenericVesselVisit(ContextHelper.getThreadComplex());
			assertNotNull(ContextHelper.getThreadYard());

			Container ctr1 = findOrCreateTestContainer(ctrIds[0], "2200");
			assertNotNull(ctr1);

			Container ctr2 = findOrCreateTestContainer(ctrIds[1], "2200");
			assertNotNull(ctr2);

			UnitManager um = (UnitManager) Roastery.getBean("unitManager");
			//Creating the First Unit
			UnitFacilityVisit ufv1 = um.findOrCreatePreadvisedUnit(
							ContextHelper.getThreadFacility(), ctr1.getEqIdFull(),
							ctr1.getEqEquipType(),
							UnitCategoryEnum.EXPORT,
							FreightKindEnum.FCL, null, someTruck, someVessel,
							DataSourceEnum.TESTING, null);
			assertNotNull(ufv1);
			unit1[0] = ufv1.getUfvUnit();
			assertNotNull(unit1[0]);
			unit1Gkey[0] = unit1[0].getUnitGkey();
			//Created the Second unit
			UnitFacilityVisit ufv2 = um.findOrCreatePreadvisedUnit(
					ContextHelper.getThreadFacility(), ctr2.getEqIdFull(),
					ctr2.getEqEquipType(),  UnitCategoryEnum.EXPORT,
							FreightKindEnum.FCL, null, someTruck, someVessel,
							DataSourceEnum.TESTING, null);
			assertNotNull(ufv2);
			unit2[0] = ufv2.getUfvUnit();
			assertNotNull(unit2[0]);
			unit2Gkey[0] = unit2[0].getUnitGkey();

		}).throwIfError();

		sessionForYard1111().invokeRunnable( () -> {
			//CREATING THE BUNDLE UNIT WITH THE TWO UNITS CREATED EARLIER
			unit1[0] = Unit.hydrate(unit1Gkey[0]);
			Equipment slave = Container.findContainer(ctrIds[1]);
			// Attaching the second container as PAYLOAD makes unit1 a bundle with the PRIMARY
			// role; the next session checks exactly these roles.
			unit1[0].attachEquipment(slave, EqUnitRoleEnum.PAYLOAD, Boolean.TRUE.booleanValue());

		}).throwIfError();


		{
			sessionForYard1111().invokeRunnable( () -> {
				//VERIFYING THE BUNDLE UNIT ROLES
				unit1[0] = Unit.hydrate(unit1Gkey[0]);
				assertNotNull(unit1);
				assertTrue(unit1[0].getUnitIsBundle().booleanValue());
				assertTrue(EqUnitRoleEnum.PRIMARY.equals(unit1[0].getUnitEqRole()));


				unit2[0] = Unit.hydrate(unit2Gkey[0]);
				assertNotNull(unit2[0]);
				assertTrue(EqUnitRoleEnum.PAYLOAD.equals(unit2[0].getUnitEqRole()));

			}).throwIfError();
		}

		// Every driver and truck field is testId, matching the driver and truck created in the
		// setup session.
		FieldChanges fields = new FieldChanges();
        fields.setFieldChange(RoadField.TVDTLS_BAT_NBR, testId);
        fields.setFieldChange(RoadField.TVDTLS_DRIVER_LICENSE_NBR, testId );
        fields.setFieldChange(RoadField.TVDTLS_DRIVER_NAME, testId);
        fields.setFieldChange(RoadField.TVDTLS_DRIVER_CARD_ID, testId);

		fields.setFieldChange(RoadField.TVDTLS_TRUCK_LICENSE_NBR, testId);
		// Only the trucking company gkey is taken from the entity loaded in the earlier session.
		fields.setFieldChange(RoadField.TVDTLS_TRK_COMPANY, trkc[0].getBzuGkey());
 		BizRequest req = new BizRequest(getUserContext());
		CrudOperation crud = new CrudOperation(null, 1, "TruckVisitDetails", fields, null);
		req.addCrudOperation( crud);
		req.setParameter(RoadField.TVDTLS_NEXT_STAGE_ID.getFieldId(), "pregate");
		req.setParameter(RoadField.GATE_ID.getFieldId(), _agwGate.getGateId());

		// Runs through RoadDelegate with the user context, outside any sessionForYard1111
		// runnable.
		BizResponse response = RoadDelegate.executeBizRequest(req, "rodCreateTruckVisit");

		assertFalse(response.getMessageCount(MessageLevel.SEVERE) > 0);
		Long tvdtlsGkey =  (Long) response.getCreatedPrimaryKey();
		assertNotNull(tvdtlsGkey);

		fields = new FieldChanges();
		fields.setFieldChange(RoadField.TRAN_TRUCK_VISIT, tvdtlsGkey);
		fields.setFieldChange(RoadField.TRAN_SUB_TYPE, TranSubTypeEnum.RE);
		fields.setFieldChange(RoadField.TRAN_UNIT, unit1[0].getUnitGkey());
		// The bundle entry names the second container, so the transaction for unit1 carries its
		// payload with it.
		ValueObject tranbndlevao = new ValueObject("TruckTransactionBundle");

		tranbndlevao.setFieldValue(RoadField.TRANBUNDLE_EQUIP_TYPE, type2200[0]);
		tranbndlevao.setFieldValue(RoadField.TRANBUNDLE_NBR, ctrIds[1]);
		ValueHolder[] bndlevh = {tranbndlevao};
		fields.setFieldChange(RoadBizMetafield.T_TRAN_BNDLE_VAO, bndlevh);
		// This request uses the yard 1111 test user context, not getUserContext as the truck visit
		// request did.
		req = new BizRequest (getTestUserContextAtYrd1111 () );
		crud = new CrudOperation(null, 1, "TruckTransaction", fields, null);
		req.addCrudOperation(crud);
		req.setParameter(RoadField.TRAN_STAGE_ID.getFieldId(), "pregate");
		req.setParameter(RoadField.GATE_ID.getFieldId(), _agwGate.getGateId());

		response = RoadDelegate.executeBizRequest(req, "rodSubmitTransaction");
		// The key is discarded; the result is judged by the unit states checked next.
		response.getCreatedPrimaryKey();

		{
			sessionForYard1111().invokeRunnable( () -> {
				unit1[0] = Unit.hydrate(unit1Gkey[0]);
				assertNotNull(unit1[0] );
				assertTrue(unit1[0].getUnitIsBundle().booleanValue());
				assertTrue(EqUnitRoleEnum.PRIMARY.equals(unit1[0].getUnitEqRole()));
				assertNotNull(unit1[0].getUnitActiveUfvNowActive());
				// Both the primary and its payload must reach S30_ECIN from the single RE
				// transaction submitted for unit1 alone.
				assertTrue(UfvTransitStateEnum.S30_ECIN.equals(unit1[0].getUnitActiveUfvNowActive().getUfvTransitState()));


				unit2[0] = Unit.hydrate(unit2Gkey[0]);
				assertNotNull(unit2[0]);
				assertTrue(EqUnitRoleEnum.PAYLOAD.equals(unit2[0].getUnitEqRole()));
				assertNotNull(unit2[0].getUnitActiveUfvNowActive());
				assertTrue(UfvTransitStateEnum.S30_ECIN.equals(unit2[0].getUnitActiveUfvNowActive().getUfvTransitState()));
			}).throwIfError();
		}

		{
			//Purging the First Unit
			sessionForYard1111().invokeRunnable( () -> {
				UnitManager unitMgr = (UnitManager) Roastery.getBean("unitManager");
				unitMgr.purgeUnitAndExtractedQueuedCue(Unit.hydrate(unit1Gkey[0]), true);
			}).throwIfError();
		}

		{
			// Verify that the primary unit is no longer active and the payload unit (Unit2) keeps its role
			sessionForYard1111().invokeRunnable( () -> {
				// After the purge no active unit may remain for the first container, while the
				// payload unit must keep its PAYLOAD role.
				assertNull(findActiveUnit(ctrIds[0]));
				unit2[0] = Unit.hydrate(unit2Gkey[0]);
				assertNotNull(unit2[0]);
				assertTrue(EqUnitRoleEnum.PAYLOAD.equals(unit2[0].getUnitEqRole()));
			}).throwIfError();
		}

	}


}
