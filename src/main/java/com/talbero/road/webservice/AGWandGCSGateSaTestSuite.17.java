package com.talbero.road.webservice;
import com.talbero.argo.ContextHelper;
import com.talbero.argo.business.atoms.DataSourceEnum;
import com.talbero.argo.business.atoms.FreightKindEnum;
import com.talbero.argo.business.atoms.LocTypeEnum;
import com.talbero.argo.business.atoms.UnitCategoryEnum;
import com.talbero.argo.business.model.CarrierVisit;
import com.talbero.argo.business.model.Facility;
import com.talbero.argo.business.model.Yard;
import com.talbero.argo.business.reference.Container;
import com.talbero.argo.business.reference.EquipType;
import com.talbero.argo.business.reference.LineOperator;
import com.talbero.argo.util.XmlUtil;
import com.talbero.framework.business.atoms.MassUnitEnum;
import com.talbero.framework.util.unit.UnitUtils;
import com.talbero.inventory.InventoryConfig;
import com.talbero.inventory.business.atoms.UfvTransitStateEnum;
import com.talbero.inventory.business.imdg.ImdgClass;
import com.talbero.inventory.business.units.InventoryTestUtils;
import com.talbero.inventory.business.units.Unit;
import com.talbero.inventory.business.units.UnitFacilityVisit;
import com.talbero.road.business.RoadTestUtils;
import com.talbero.road.business.appointment.model.GateAppointment;
import com.talbero.road.business.atoms.TranStatusEnum;
import com.talbero.road.business.atoms.TranSubTypeEnum;
import com.talbero.road.business.model.Gate;
import com.talbero.road.business.model.TransactionPlacard;
import com.talbero.road.business.model.TruckTransaction;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import org.apache.commons.lang.time.DateUtils;
import org.apache.log4j.Logger;
import org.jdom.Element;

@SuppressWarnings("deprecation")
public class AGWandGCSGateSaTestSuite extends BaseGateWebservice2TestCase {

	private Gate _agwGate;

	private static final Logger LOGGER = Logger.getLogger(AGWandGCSGateSaTestSuite.class);

	public void testVerifyApptApiDetailsonUnitWithMultipleApptsGetsDeleteForSameUnit() {

		// Each test uses its own key, which seeds its container ids and selects its message
		// templates, so tests do not share units.
		Long testKey = 854L;
		String testId = String.valueOf(testKey);
		String[] ctrIds = getCtrIds(testKey, 1);

		// Lambdas can only capture effectively final locals, so one-element arrays carry values
		// out of each session call into later steps.
		final Long[] ufvGkey = new Long[1];
		Long[] apptGkey = new Long[1];
		UnitFacilityVisit[] ufv = new UnitFacilityVisit[1];

		final Object[] oldSetting = new Object[1];

		// The setting is read before the try so the finally block always has a value to restore.
		// Clearing the active units first keeps units left by an earlier run from taking the new
		// appointments.
		sessionForYard1111().invokeRunnable(() -> {
			oldSetting[0] = getSetting(InventoryConfig.SECURITY_ENFORCE_EQ_STATE_MODIFY);
			clearActiveUnits(ctrIds);
		}).throwIfError();

		try {
			createBasicData(testId, ctrIds[0]);
			ufvGkey[0] = createPreadvisedUfv(testId, ctrIds[0], UnitCategoryEnum.EXPORT, FreightKindEnum.FCL,
					UfvTransitStateEnum.S20_INBOUND);

			// Create Appointment
			final Long apptNbr1 = createAppt(testKey, "create-appointment", 0);
			sessionForYard1111().invokeRunnable(() -> {
				ufv[0] = UnitFacilityVisit.hydrate(ufvGkey[0]);
				// Each newly created appointment replaces the unit's appointment number, so after
				// three creations the unit holds the third.
				assertEquals(ufv[0].getUfvGapptNbr(), apptNbr1);
			}).throwIfError();

			final Long apptNbr2 = createAppt(testKey, "create-appointment", 1);
			sessionForYard1111().invokeRunnable(() -> {
				ufv[0] = UnitFacilityVisit.hydrate(ufvGkey[0]);
				assertEquals(ufv[0].getUfvGapptNbr(), apptNbr2);
			}).throwIfError();

			final Long apptNbr3 = createAppt(testKey, "create-appointment", 2);
			sessionForYard1111().invokeRunnable(() -> {
				ufv[0] = UnitFacilityVisit.hydrate(ufvGkey[0]);
				assertEquals(ufv[0].getUfvGapptNbr(), apptNbr3);

			}).throwIfError();

			// The delete request takes the appointment gkey, not its number, so the gkey is looked
			// up by number first.
			sessionForYard1111().invokeRunnable(() -> {
				GateAppointment gateAppointment = GateAppointment.findGateAppointment(apptNbr3);
				assertNotNull(gateAppointment);
				apptGkey[0] = gateAppointment.getGapptGkey();
			}).throwIfError();

			deleteAppointmentBizRequest(apptGkey[0]);

			// Deleting the current appointment falls back to the first one, not the second; the
			// asserts below depend on this order.
			sessionForYard1111().invokeRunnable(() -> {
				ufv[0] = UnitFacilityVisit.hydrate(ufvGkey[0]);
				assertEquals(ufv[0].getUfvGapptNbr(), apptNbr1);
			}).throwIfError();
			sessionForYard1111().invokeRunnable(() -> {
				GateAppointment gateAppointment = GateAppointment.findGateAppointment(apptNbr1);
				assertNotNull(gateAppointment);
				apptGkey[0] = gateAppointment.getGapptGkey();
			}).throwIfError();

			deleteAppointmentBizRequest(apptGkey[0]);
			sessionForYard1111().invokeRunnable(() -> {
				ufv[0] = UnitFacilityVisit.hydrate(ufvGkey[0]);
				assertEquals(ufv[0].getUfvGapptNbr(), apptNbr2);
			}).throwIfError();
			sessionForYard1111().invokeRunnable(() -> {
				GateAppointment gateAppointment = GateAppointment.findGateAppointment(apptNbr2);
				assertNotNull(gateAppointment);
				apptGkey[0] = gateAppointment.getGapptGkey();
			}).throwIfError();

			deleteAppointmentBizRequest(apptGkey[0]);

			// Once no appointment is left, both the appointment number and the delivery
			// appointment time are expected to be null.
			sessionForYard1111().invokeRunnable(() -> {
				ufv[0] = UnitFacilityVisit.hydrate(ufvGkey[0]);
				assertNull("Appointment number is not nullified", ufv[0].getUfvGapptNbr());
				assertNull("Appointment Date is not nullified", ufv[0].getUfvDlvTimeAppntmnt());
			}).throwIfError();

		} finally {
			// Runs even when an assertion fails, so a setting changed during the test does not
			// carry over to later tests.
			sessionForYard1111().invokeRunnable(() -> setSetting(InventoryConfig.SECURITY_ENFORCE_EQ_STATE_MODIFY, oldSetting[0])).throwIfError();
		}
	}

	public void testVerifyApptApiDetailsForActiveUfv() {

		Long testKey = 855L;
		String testId = String.valueOf(testKey);
		String[] ctrIds = getCtrIds(testKey, 1);

		final Long[] ufvGkey1 = new Long[1];
		final Long[] ufvGkey2 = new Long[1];
		UnitFacilityVisit[] ufv = new UnitFacilityVisit[1];

		final Object[] oldSetting = new Object[1];

		sessionForYard1111().invokeRunnable(() -> {
			oldSetting[0] = getSetting(InventoryConfig.SECURITY_ENFORCE_EQ_STATE_MODIFY);
			clearActiveUnits(ctrIds);
		}).throwIfError();

		try {
			createBasicData(testId, ctrIds[0]);
			ufvGkey1[0] = createPreadvisedUfv(testId, ctrIds[0], UnitCategoryEnum.EXPORT, FreightKindEnum.FCL,
					UfvTransitStateEnum.S20_INBOUND);

			// Both visits share one container id. Only the export visit in S20_INBOUND is expected
			// to take the appointment, not the storage visit in S10_ADVISED.
			ufvGkey2[0] = createPreadvisedUfv(testId, ctrIds[0], UnitCategoryEnum.STORAGE, FreightKindEnum.MTY,
					UfvTransitStateEnum.S10_ADVISED);

			final Long apptNbr = createAppt(testKey, "create-appointment", 0);
			sessionForYard1111().invokeRunnable(() -> {
				ufv[0] = UnitFacilityVisit.hydrate(ufvGkey1[0]);
				assertEquals(ufv[0].getUfvGapptNbr(), apptNbr);

				ufv[0] = UnitFacilityVisit.hydrate(ufvGkey2[0]);
				assertNull("Appointment number is not nullified", ufv[0].getUfvGapptNbr());
				assertNull("Appointment Date is not nullified", ufv[0].getUfvDlvTimeAppntmnt());
			}).throwIfError();
		} finally {
			sessionForYard1111().invokeRunnable(() -> setSetting(InventoryConfig.SECURITY_ENFORCE_EQ_STATE_MODIFY, oldSetting[0])).throwIfError();
		}
	}

	public void testVerifyApptApiDetailsByModifyContainerInAppointment() {

		Long testKey = 856L;
		String testId = String.valueOf(testKey);
		String[] ctrIds = getCtrIds(testKey, 2);

		final Long[] ufvGkey1 = new Long[1];
		final Long[] ufvGkey2 = new Long[1];
		UnitFacilityVisit[] ufv = new UnitFacilityVisit[1];

		final Object[] oldSetting = new Object[1];

		sessionForYard1111().invokeRunnable(() -> {
			oldSetting[0] = getSetting(InventoryConfig.SECURITY_ENFORCE_EQ_STATE_MODIFY);
			clearActiveUnits(ctrIds);
		}).throwIfError();

		try {
			createBasicData(testId, ctrIds[0]);
			ufvGkey1[0] = createPreadvisedUfv(testId, ctrIds[0], UnitCategoryEnum.EXPORT, FreightKindEnum.FCL,
					UfvTransitStateEnum.S20_INBOUND);

			ufvGkey2[0] = createPreadvisedUfv(testId, ctrIds[1], UnitCategoryEnum.EXPORT, FreightKindEnum.FCL,
					UfvTransitStateEnum.S20_INBOUND);

			final Long apptNbr = createAppt(testKey, "create-appointment", 0);
			sessionForYard1111().invokeRunnable(() -> {
				ufv[0] = UnitFacilityVisit.hydrate(ufvGkey1[0]);
				assertEquals(ufv[0].getUfvGapptNbr(), apptNbr);

				ufv[0] = UnitFacilityVisit.hydrate(ufvGkey2[0]);
				assertNull("Appointment number is not nullified", ufv[0].getUfvGapptNbr());
				assertNull("Appointment Date is not nullified", ufv[0].getUfvDlvTimeAppntmnt());
			}).throwIfError();

			// Moving the appointment to the second container should attach it to that container's
			// visit and clear number and time on the first.
			final Long apptNbr2 = updateAppt(testKey, "update-appointment", ctrIds[1], 0, apptNbr);

			sessionForYard1111().invokeRunnable(() -> {
				ufv[0] = UnitFacilityVisit.hydrate(ufvGkey2[0]);
				assertEquals(ufv[0].getUfvGapptNbr(), apptNbr2);

				ufv[0] = UnitFacilityVisit.hydrate(ufvGkey1[0]);
				assertNull("Appointment number is not nullified", ufv[0].getUfvGapptNbr());
				assertNull("Appointment Date is not nullified", ufv[0].getUfvDlvTimeAppntmnt());
			}).throwIfError();

		} finally {
			sessionForYard1111().invokeRunnable(() -> setSetting(InventoryConfig.SECURITY_ENFORCE_EQ_STATE_MODIFY, oldSetting[0])).throwIfError();
		}
	}

	public void testVerifyApptApiDetailsByModifyDateTimeInAppointment() {

		Long testKey = 857L;
		String testId = String.valueOf(testKey);
		String[] ctrIds = getCtrIds(testKey, 1);

		final Long[] ufvGkey1 = new Long[1];
		UnitFacilityVisit[] ufv = new UnitFacilityVisit[1];

		final Object[] oldSetting = new Object[1];

		sessionForYard1111().invokeRunnable(() -> {
			oldSetting[0] = getSetting(InventoryConfig.SECURITY_ENFORCE_EQ_STATE_MODIFY);
			clearActiveUnits(ctrIds);
		}).throwIfError();

		try {
			createBasicData(testId, ctrIds[0]);
			ufvGkey1[0] = createPreadvisedUfv(testId, ctrIds[0], UnitCategoryEnum.EXPORT, FreightKindEnum.FCL,
					UfvTransitStateEnum.S20_INBOUND);

			final Long apptNbr = createAppt(testKey, "create-appointment", 0);
			sessionForYard1111().invokeRunnable(() -> {
				ufv[0] = UnitFacilityVisit.hydrate(ufvGkey1[0]);
				assertEquals(ufv[0].getUfvGapptNbr(), apptNbr);
			}).throwIfError();

			// Update appointment with modifying datetime of appointment at same
			// row.
			final Long apptNbr2 = updateAppt(testKey, "update-appointment", ctrIds[0], 24, apptNbr);

			sessionForYard1111().invokeRunnable(() -> {
				ufv[0] = UnitFacilityVisit.hydrate(ufvGkey1[0]);
				assertEquals(ufv[0].getUfvGapptNbr(), apptNbr2);
			}).throwIfError();

		} finally {
			sessionForYard1111().invokeRunnable(() -> setSetting(InventoryConfig.SECURITY_ENFORCE_EQ_STATE_MODIFY, oldSetting[0])).throwIfError();
		}
	}

	public void testVerifyDifferentEqidOfTransactionApiAndAppt() {

		Long testKey = 858L;
		String testId = String.valueOf(testKey);
		String ctrId = getCtrId(testKey, 1);
		String ctrId2 = getCtrId(testKey, 2);
		final Long[] unitGkey = new Long[1];
		final Long[] unit2Gkey = new Long[1];
		String sealNo = "LGKSEAL1";
		String placard = "8";
		String eqType2220 = "2220";
		// The appointment date is three days ahead, formatted yyyy-MM-dd to fill the %date%
		// placeholders in the templates.
		Date daysAhead3 = DateUtils.addDays(new Date(), 3);
		DateFormat df = new SimpleDateFormat("yyyy-MM-dd");
		String daysAhead3ddmmyyyy = df.format(daysAhead3);
		// Stays null if creating the appointment throws. The exception is only logged, so the
		// assertNotNull after the catch is what fails the test.
		Long appointmentNbr = null;
		UnitUtils.convertTo(28000.0, MassUnitEnum.POUNDS, MassUnitEnum.KILOGRAMS);

		sessionForYard1111().invokeRunnable(() -> {
			clearExistingTransactions(testKey);
			clearActiveUnit(ctrId);
			clearActiveUnit(ctrId2);
		}).throwIfError();

		sessionForYard1111().invokeRunnable(() -> {
			EquipType.findOrCreateEquipType("2200");
			EquipType.findOrCreateEquipType("2220");

			LineOperator.findOrCreateLineOperator("LGK");

			CarrierVisit ibCv = CarrierVisit.getGenericTruckVisit(ContextHelper.getThreadComplex());
			CarrierVisit obCv = CarrierVisit.getGenericVesselVisit(ContextHelper.getThreadComplex());
			Facility fcy = ContextHelper.getThreadFacility();
			assertNotNull(fcy);

			CarrierVisit.findOrCreateGenericCv(ContextHelper.getThreadComplex(), LocTypeEnum.TRUCK);
			assertNotNull(ContextHelper.getThreadFacility());
			CarrierVisit.findOrCreateVesselVisit(fcy, "CVSID");

			createDriver(testId, testId, testId, testId);
			createTruck(testId, testId, testId);

			Container ctr = Container.findOrCreateContainer(ctrId, "2200", DataSourceEnum.TESTING);
			Container ctr2 = Container.findOrCreateContainer(ctrId2, "2200", DataSourceEnum.TESTING);
			Yard yrd = ContextHelper.getThreadYard();
			assertNotNull(yrd);

			Unit unit = InventoryTestUtils.createYardUnit(ctr, yrd, "B1235.1", ibCv, obCv);
			unit.updateCategory(UnitCategoryEnum.STORAGE);
			unit.updateFreightKind(FreightKindEnum.MTY);
			assertNotNull(unit);
			unitGkey[0] = unit.getUnitGkey();

			Unit unit2 = InventoryTestUtils.createYardUnit(ctr2, yrd, "B1235.2", ibCv, obCv);
			unit2.updateCategory(UnitCategoryEnum.STORAGE);
			unit2.updateFreightKind(FreightKindEnum.MTY);
			assertNotNull(unit2);
			unit2Gkey[0] = unit2.getUnitGkey();

			// Both units are empty storage units whose outbound carrier is a vessel visit. The
			// task is excluded for DM so the appointment is not rejected on that rule.
			RoadTestUtils.excludeTask(_agwGate, false, "Appointment", TranSubTypeEnum.DM, "RejectEmptyContainerDepartingByVessel");

		}).throwIfError();

		// Only the first unit gets the pin, and only when it has a routing. The same testId fills
		// %pinNbr% in the appointment and transaction messages.
		sessionForYard1111().invokeRunnable(() -> {
			Unit unit = Unit.hydrate(unitGkey[0]);
			if (unit.getUnitRouting() != null) {
				unit.getUnitRouting().setRtgPinNbr(testId);
			}
		}).throwIfError();

		// Create Appointment
		try {
			// %date%, %pinNbr%
			Element eResponseAppt = invokeBasicWSOk(getUserContext(), _scopeIds,
					getMessageXml(testKey, "create-appointment").replace("%date%", daysAhead3ddmmyyyy).replace("%pinNbr%", testId));

			assertNotNull(eResponseAppt);
			Element eAppointmentResponse = eResponseAppt.getChild("create-appointment-response");
			assertNotNull(eAppointmentResponse);
			appointmentNbr = assertAppointmentNbr(eAppointmentResponse);

		} catch (Exception inException) {
			LOGGER.warn("Exception occurred while creating Appointment:" + inException);

		}
		assertNotNull(appointmentNbr);

		// Create truck visit appointment
		String createTruckVisitAppointment = getMessageXml(testKey, "create-truck-visit-appointment").replace("%date%", daysAhead3ddmmyyyy).
				replace("%apptNbr%", appointmentNbr.toString());

		Element eResponseAppt = invokeBasicWSOk(getUserContext(), _scopeIds, createTruckVisitAppointment);
		Element eCreateTVAppointmentResponse = assertHasElement(eResponseAppt, "create-truck-visit-appointment-response");
		Element eAppointmentNbr = assertHasElement(eCreateTVAppointmentResponse, "appointment-nbr");

		Long tvapptNbr = XmlUtil.getElementLongValue(eAppointmentNbr);
		// A Java assert only checks when assertions are enabled with -ea. Unlike the JUnit
		// asserts, it does nothing otherwise.
		assert tvapptNbr != null;

		//Create Truck Visit 
		String createTruckVisit = getMessageXml(testKey, "create-truck-visit");
		invokeBasicWSOk(getUserContext(), _scopeIds, createTruckVisit);

		// Create a transaction with Pin Nbr and Appointment
		String submitTran = getMessageXml(testKey, "submit-transaction").
				replace("%apptNbr%", appointmentNbr.toString()).replace("%pinNbr%", testId);
		// This passes the pin of the first unit, yet the check below expects the second container
		// to be assigned to the transaction.
		Long tranGkey = postTransaction(testKey, submitTran, false, null);

		sessionForYard1111().invokeRunnable(() -> {
			TruckTransaction tran = TruckTransaction.hydrate(tranGkey);
			assertEquals("Transaction status is not OK", TranStatusEnum.OK, tran.getTranStatus());
			assertEquals("Transaction Eq Id is not updated ", ctrId2, tran.getTranCtrNbrAssigned());
			assertEquals("Transaction is harzard is not checked ", Boolean.TRUE, tran.getTranIsHazardChecked());
			assertNotNull(tran.getTranPlacards());
			assertEquals("Placard not exist in transaction ", 1, tran.getTranPlacards().size());
			// Exactly one placard is expected, and it is matched by natural key against IMDG class
			// 8.
			assertEquals("Placard Mismatched", ImdgClass.IMDG_8.getKey(),
					((TransactionPlacard) tran.getTranPlacards().iterator().next()).getTranplacardPlacard().getNaturalKey());

		}).throwIfError();
	}

}
