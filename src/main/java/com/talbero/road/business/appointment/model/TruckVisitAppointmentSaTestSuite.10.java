package com.talbero.road.business.appointment.model;
import com.talbero.argo.ArgoRefField;
import com.talbero.argo.business.atoms.UnitCategoryEnum;
import com.talbero.argo.business.model.CarrierVisit;
import com.talbero.argo.business.reference.Container;
import com.talbero.argo.business.reference.EquipType;
import com.talbero.argo.business.reference.Group;
import com.talbero.argo.business.reference.LineOperator;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.persistence.hibernate.CarinaPersistenceCallback;
import com.talbero.framework.portal.BizRequest;
import com.talbero.framework.portal.BizResponse;
import com.talbero.framework.portal.CrudDelegate;
import com.talbero.framework.portal.CrudOperation;
import com.talbero.framework.portal.FieldChanges;
import com.talbero.inventory.business.api.UnitField;
import com.talbero.inventory.business.atoms.UfvTransitStateEnum;
import com.talbero.inventory.business.units.Unit;
import com.talbero.inventory.business.units.UnitFacilityVisit;
import com.talbero.orders.business.eqorders.Booking;
import com.talbero.road.RoadApptsField;
import com.talbero.road.RoadApptsPropertyKeys;
import com.talbero.road.RoadField;
import com.talbero.road.business.atoms.AppointmentStateEnum;
import com.talbero.road.business.atoms.TranSubTypeEnum;
import com.talbero.road.business.atoms.TransactionClassEnum;
import com.talbero.road.business.model.Gate;
import com.talbero.road.business.model.GateConfiguration;
import com.talbero.road.business.model.TruckTransaction;
import com.talbero.road.business.model.TruckVisitDetails;

import java.io.Serializable;
import java.util.Set;

/**
 * Tests truck visit appointment behaviour at yard 1111. Each test builds its data in one session,
 * drives the road services through CrudDelegate as separate requests, and then re-reads the
 * results in a fresh session.
 */
public class TruckVisitAppointmentSaTestSuite extends BaseTruckVisitAppointmentTestCase {

	/**
	 * Test Name	:	testPopulateReeferPropertiesOnTVA
	 * Test Flow	:
	 * 1. Create a temperature controlled container (type 23R1) with line MAT and a vessel visit.
	 * 2. Submit a preadvise (RI) for the container at gate TEST_APPT.
	 * 3. Create a TVA with a gate appointment for the active unit.
	 * 4. Create the transactions from the TVA at the ingate stage.
	 * 5. Verify the dropoff transaction has the reefer properties
	 * reeferhours - 8 ,Temperature - -10, Vent - 4,Reeffaultcode - MF1,Reefuellevel -  8,
	 * return temperature - -8, temperature required - 5, vent required - 3, CO2 required - 1,
	 * O2 required - 2, humidity - 6
	 */
	public void testPopulateReeferPropertiesOnTVA() {
		final String gateConfigFile = "TestAppt_gateconfig.xml";
		final String gateName = "TEST_APPT";
		final String ctrId1 = getUniqueId("ATAW1", 5);
		// Single-element arrays let the callbacks and lambdas below hand values back out, because
		// they can only capture effectively final locals.
		final Serializable[] lineGkey = new Serializable[1];
		final Serializable[] cvGkey = new Serializable[1];
		final Serializable[] bkgGkey = new Serializable[1];
		AppointmentTestData data = new AppointmentTestData();
		final Serializable[] unitGkey = new Serializable[1];
		final Long[] tvaNbr = new Long[1];
		final TruckVisitAppointment[] tva = new TruckVisitAppointment[1];

		data.setRequestedDate(getDate(1, 9, 0, 0, 0).getTime());
		data.setTruckingCompany("Test");

		// The line and vessel visit keys captured here feed the preadvise field changes, so this
		// block has to run before those changes are built.
		sessionForYard1111().invoke(new CarinaPersistenceCallback() {
			@Override
			protected void doInTransaction() {
				EquipType rfrEqtype = EquipType.findOrCreateEquipType("23R1");
				// The type is marked temperature controlled. None of the reefer values checked at
				// the end are set in this method, so they depend on getPvdFieldChanges and the
				// appointment test data.
				rfrEqtype.setFieldValue(ArgoRefField.EQTYP_IS_TEMPERATURE_CONTROLLED, true);

				LineOperator line = LineOperator.findOrCreateLineOperator("MAT");
				lineGkey[0] = line.getBzuGkey();

				CarrierVisit cv = createTestVesselVisit("PACV", "MAT");
				cvGkey[0] = cv.getCvGkey();

				Container ctr = createContainer(ctrId1, "23R1");
				assertNotNull("creation of Container " + ctrId1 + " failed!", ctr);
			}
		});

		// These field changes are built only after the setup transaction has filled lineGkey and
		// cvGkey, so both keys are set when they are read here.
		FieldChanges fcs = getPvdFieldChanges();
		fcs.setFieldChange(UnitField.UNIT_PRIMARY_EQ_ID_FULL, ctrId1);
		fcs.setFieldChange(UnitField.UNIT_LINE_OPERATOR, lineGkey[0]);
		fcs.setFieldChange(UnitField.UNIT_DECLARED_OB_CV, cvGkey[0]);

		//Loading GateConfig resources in session
		sessionForYard1111().invoke(new CarinaPersistenceCallback() {
			@Override
			protected void doInTransaction() {
				final String xmlStr = loadFileAsStringFromClasspath(gateConfigFile);
				assert xmlStr != null;
				final GateConfiguration gateConfig = GateConfiguration.findOrCreateGateConfigById(gateName, xmlStr);
				assertNotNull("GateConfiguration not found", gateConfig);
				Gate.findOrCreateGateById(gateName, gateName, gateConfig);
			}
		});


		BizRequest request = new BizRequest(getTestUserContextAtYrd1111());
		request.setParameter(RoadField.TRAN_STAGE_ID.getFieldId(), "preadvise");
		request.setParameter(RoadField.GATE_ID.getFieldId(), "TEST_APPT");
		request.setParameter(RoadField.TRAN_SUB_TYPE.getFieldId(), TranSubTypeEnum.RI);
		CrudOperation crud = new CrudOperation(null, 1, "TruckTransaction", fcs, null);
		request.addCrudOperation(crud);

		// rodSubmitPreadvise is called to process the preadvise transaction
		BizResponse response = CrudDelegate.executeBizRequest(request, "rodSubmitPreadvise");
		assertTrueResponseSuccess(response);

		sessionForYard1111().invokeRunnable(() -> {

//			Pick up Active Unit
			UnitFacilityVisit ufv = reloadUfvById(ctrId1);
			assertNotNull(ufv);
			// The unit is hydrated by primary key so that the appointment references an instance
			// from this session.
			Unit activeUnit = Unit.hydrate(ufv.getUfvUnit().getPrimaryKey());

			GateAppointment gappt1 = data.createGappt(0, ctrId1, TranSubTypeEnum.RI);
			gappt1.setGapptUnit(activeUnit);
			tva[0] = data.createTva();
			tvaNbr[0] = tva[0].getTvapptNbr();
			data.associateGateAppointments(tva[0], new GateAppointment[]{gappt1});
		}).throwIfError();

		BizRequest req = new BizRequest(getTestUserContextAtYrd1111());
		req.setParameter(RoadField.GATE_ID.toString(), "TEST_APPT");
		req.setParameter(RoadField.STAGE_ID.toString(), "ingate");
		req.setParameter(RoadField.TVDTLS_TV_APPOINTMENT_NBR.toString(), tvaNbr[0]);
		BizResponse tranResponse = CrudDelegate.executeBizRequest(req, "rodCreateTruckTransactionsForTruckVisitAppointment");
		assertTrueResponseSuccess(tranResponse);


		sessionForYard1111().invokeRunnable(() -> {
			// The appointment is re-hydrated because tva[0] was loaded in an earlier session.
			tva[0] = TruckVisitAppointment.hydrate(tva[0].getPrimaryKey());
			TruckVisitDetails tvdtls = TruckVisitDetails.findTruckVisitByTvApptNbr(tva[0].getApptNbr());
			assertNotNull(tvdtls);
			Set<TruckTransaction> trans = tvdtls.getActiveTransactions(TransactionClassEnum.DROPOFF);
			assertNotNull(trans);
			// There is one RI appointment, so exactly one active dropoff is expected. Any extra
			// transaction fails this check before the field checks run.
			assertEquals(1, trans.size());
			for (TruckTransaction tran : trans) {
				// The getters return boxed values, so the expected values are boxed too, and
				// assertEquals compares them with equals.
				assertEquals("Reefer Hours is not updated in Transaction", Double.valueOf(8.0), tran.getTranReeferHours());
				assertEquals("Temperature Setting is not updated in Transaction", Double.valueOf(-10.0), tran.getTranTempSetting());
				assertEquals("Vent Setting is not updated in Transaction", Double.valueOf(4.0), tran.getTranVentSetting());
				assertEquals("Fault Code is not updated in Transaction", "MF1", tran.getTranReeferFaultCode());
				assertEquals("Fuel Level is not updated in Transaction", Double.valueOf(8.0), tran.getTranReeferFuelLevel());
				assertEquals("Return Temperature is not updated in Transaction", Double.valueOf(-8.0), tran.getTranTempObserved());
				assertEquals("Temperature required is not updated in Transaction", Double.valueOf(5.0), tran.getTranTempRequired());
				assertEquals("Vent required is not updated in Transaction", Double.valueOf(3.0), tran.getTranVentRequired());
				assertEquals("CO2 required is not updated in Transaction", Double.valueOf(1.0), tran.getTranCo2Required());
				assertEquals("O2 required is not updated in Transaction", Double.valueOf(2.0), tran.getTranO2Required());
				assertEquals("Humidity is not updated in Transaction", Double.valueOf(6.0), tran.getTranHumidityRequired());

			}
		}).throwIfError();

	}

	/**
	 * This Method verify that a Truck Visit appointment in USED state cannot be updated
	 */
	public void testVerifyGateAppointmentUsedStateWithUpdation() {
		final String gkeyBase = getUniqueId("UASU", 7);
		final Long[] tvApptGkey = {null};
		final TruckVisitAppointment[] tva = {null};
		BizResponse response = createTruckVisitAppointmentViaApi(getTruckVisitApptFcs(null));
		// The create call returns the new appointment number, not its gkey.
		Long tvaNbr = (Long) response.getReturnValue();

		sessionForYard1111().invokeRunnable(() -> {
			tva[0] = TruckVisitAppointment.findTruckVisitAppointment(tvaNbr);
			assert tva[0] != null : "Unfortunately TruckVisitAppointment with " + tvaNbr + " not found";
			// Only the state is changed. The update below is a separate request and sees the
			// appointment in USED state.
			tva[0].setTvapptState(AppointmentStateEnum.USED);
		});
		FieldChanges fcs = new FieldChanges();
		fcs.setFieldChange(RoadApptsField.GAPPT_TRUCK_ID, "TRK");
		response = updateAppointmentViaApi(true, tva[0].getTvapptGkey(), fcs);
		// Any returned message passes this check. The deletion test below instead requires a
		// specific error key.
		assertTrue("You should not update a Truck Visit appointment that is in USED state", !response.getMessages().isEmpty());

	}

	/**
	 * This Method verify that a Truck Visit appointment in USED state cannot be Deleted
	 */
	public void testVerifyTruckVisitAppointmentUsedStateWithDeletion() {
		final String gkeyBase = getUniqueId("UASU", 7);
		final Long[] tvApptGkey = {null};
		final TruckVisitAppointment[] tva = {null};
		BizResponse response = createTruckVisitAppointmentViaApi(getTruckVisitApptFcs(null));
		Long tvaNbr = (Long) response.getReturnValue();

		sessionForYard1111().invokeRunnable(() -> {
			tva[0] = TruckVisitAppointment.findTruckVisitAppointment(tvaNbr);
			assert tva[0] != null : "Unfortunately TruckVisitAppointment with " + tvaNbr + " not found";
			tva[0].setTvapptState(AppointmentStateEnum.USED);
		});

		CrudOperation crudOperation = new CrudOperation(null, 3, "TruckVisitAppointment", null, new Serializable[]{tva[0].getTvapptGkey()});
		BizRequest request = new BizRequest(getTestUserContextAtYrd1111());
		request.addCrudOperation(crudOperation);
		// The delete must fail with this exact property key. A failure with any other key does not
		// satisfy the assertion.
		assertResponseFailed(CrudDelegate.executeBizRequest(request, "processCrud"),
				RoadApptsPropertyKeys.ERROR_TVA_APPOINTMENT_IN_USED_STATE_CANNOT_BE_DELETED);
	}

	/**
	 * This Method verify that a Truck Visit appointment in USED/LATE state cannot be updated
	 */
	public void testVerifyGateAppointmentUsedLateStateWithUpdation() {
		final String gkeyBase = getUniqueId("UASU", 7);
		final Long[] tvApptGkey = {null};
		final TruckVisitAppointment[] tva = {null};
		BizResponse response = createTruckVisitAppointmentViaApi(getTruckVisitApptFcs(null));
		Long tvaNbr = (Long) response.getReturnValue();
		sessionForYard1111().invokeRunnable(() -> {
			tva[0] = TruckVisitAppointment.findTruckVisitAppointment(tvaNbr);
			assert tva[0] != null : "Unfortunately TruckVisitAppointment with " + tvaNbr + " not found";
			// USEDLATE is expected to block updates in the same way as USED.
			tva[0].setTvapptState(AppointmentStateEnum.USEDLATE);
		});
		FieldChanges fcs = new FieldChanges();
		fcs.setFieldChange(RoadApptsField.GAPPT_TRUCK_ID, "TRK");
		response = updateAppointmentViaApi(true, tva[0].getTvapptGkey(), fcs);
		assertTrue("You should not update a Truck Visit appointment that is in USED/LATE state", !response.getMessages().isEmpty());
	}


	/**
	 * Test Name	:	testVerifyToPopulatePosOnTruckWithTVANbr
	 * Test Flow	:
	 * 1. Create two inbound export containers and a booking for a vessel visit.
	 * 2. Create a TVA with two RE gate appointments under the booking number, the first with Position on Truck 3
	 * and the second with Position on Truck 1.
	 * 3. Create the transactions from the TVA at the ingate stage.
	 * 4. Set the Position on Truck of the transactions to 1 for the first container and 3 for the second.
	 * 5. Create the transactions from the TVA at the ct_in stage.
	 * 6. Verify the transaction Position on Truck is 1 for the first container and 3 for the second.
	 */
	public void testVerifyToPopulatePosOnTruckWithTVANbr() {
		final String ctrId1 = getUniqueId("CTR89", 5);
		final String ctrId2 = getUniqueId("CTR90", 5);
		final String bkgNbr = getUniqueId("BKG1", 5);
		final String cvId = getUniqueId("CV1", 5);
		final String gateConfigFile = "TestAppt_gateconfig.xml";
		final String gateName = "TEST_APPT";
		final Long[] tvaNbr = new Long[1];
		final UnitFacilityVisit[] ufv1 = {null};
		final UnitFacilityVisit[] ufv2 = {null};
		final TruckVisitAppointment[] tva = new TruckVisitAppointment[1];
		final GateAppointment[] gappt = new GateAppointment[2];
		final Serializable[] cvGkey = new Serializable[1];
		AppointmentTestData data = new AppointmentTestData();

		data.setRequestedDate(getDate(1, 9, 0, 0, 0).getTime());
		data.setTruckingCompany("Test");
		final Booking[] bkg = new Booking[2];
		sessionForYard1111().invokeRunnable(() -> {
			CarrierVisit cv = getVesselVisit(cvId);
			bkg[0] = getBooking(bkgNbr, cvId);
			assertNotNull("Booking is null ", bkg[0]);
			cvGkey[0] = cv.getCvGkey();
			ufv1[0] = data.makeUfv(ctrId1, UfvTransitStateEnum.S20_INBOUND, UnitCategoryEnum.EXPORT);
			ufv2[0] = data.makeUfv(ctrId2, UfvTransitStateEnum.S20_INBOUND, UnitCategoryEnum.EXPORT);
		}).throwIfError();


		sessionForYard1111().invokeRunnable(() -> {

			Booking booking = (Booking) _hibernateApi.load(Booking.class, bkg[0].getEqboGkey());

			gappt[0] = data.createGappt(0, ctrId1, TranSubTypeEnum.RE);
			gappt[0].setGapptUnit(ufv1[0].getUfvUnit());
			gappt[0].setGapptOrderNbr(bkg[0].getEqboNbr());
			// The positions on the appointments are deliberately the reverse of those set later on
			// the transactions. If ct_in copied the appointment values again, ctrId1 would end
			// with 3 and ctrId2 with 1, and the final checks would fail.
			gappt[0].setPositionOnTruck(3);

			// No unit is set on this appointment. The checks below still expect its transaction's
			// unit id to equal ctrId2.
			gappt[1] = data.createGappt(0, ctrId2, TranSubTypeEnum.RE);
			gappt[1].setGapptOrderNbr(bkg[0].getEqboNbr());
			gappt[1].setPositionOnTruck(1);

			tva[0] = data.createTva();
			tvaNbr[0] = tva[0].getTvapptNbr();
			data.associateGateAppointments(tva[0], new GateAppointment[]{gappt[0], gappt[1]});
		}).throwIfError();


		sessionForYard1111().invoke(new CarinaPersistenceCallback() {
			@Override
			protected void doInTransaction() {
				final String xmlStr = loadFileAsStringFromClasspath(gateConfigFile);
				assert xmlStr != null;
				final GateConfiguration gateConfig = GateConfiguration.findOrCreateGateConfigById(gateName, xmlStr);
				assertNotNull("GateConfiguration not found", gateConfig);
				Gate.findOrCreateGateById(gateName, gateName, gateConfig);
			}
		});

		BizRequest req = new BizRequest(getTestUserContextAtYrd1111());
		req.setParameter(RoadField.GATE_ID.toString(), "TEST_APPT");
		req.setParameter(RoadField.STAGE_ID.toString(), "ingate");
		req.setParameter(RoadField.TVDTLS_TV_APPOINTMENT_NBR.toString(), tvaNbr[0]);
		BizResponse tranResponse = CrudDelegate.executeBizRequest(req, "rodCreateTruckTransactionsForTruckVisitAppointment");
		assertTrueResponseSuccess(tranResponse);

		sessionForYard1111().invokeRunnable(() -> {
			tva[0] = TruckVisitAppointment.hydrate(tva[0].getPrimaryKey());
			TruckVisitDetails tvdtls = TruckVisitDetails.findTruckVisitByTvApptNbr(tva[0].getApptNbr());
			assertNotNull(tvdtls);
			Set<TruckTransaction> trans = tvdtls.getActiveTransactions(TransactionClassEnum.DROPOFF);
			assertNotNull(trans);
			// Two RE appointments give two active dropoffs, one per container.
			assertEquals(2, trans.size());

			for (TruckTransaction tran : trans) {
				if (tran.getTranUnit().getUnitId().equals(ctrId1)) {

					// Transactions are matched by unit id, not by iteration order, because a Set
					// gives no ordering.
					tran.setPositionOnTruck(1);
				}
				if (tran.getTranUnit().getUnitId().equals(ctrId2)) {
					tran.setPositionOnTruck(3);
				}
				// Each transaction is saved explicitly so the edited positions are stored before
				// the ct_in request reads them.
				HibernateApi.getInstance().save(tran);
			}
		}).throwIfError();

//		Ingate to ct_in
		final BizRequest stage2Req = new BizRequest(getTestUserContextAtYrd1111());
		stage2Req.setParameter(RoadField.GATE_ID.toString(), "TEST_APPT");
		stage2Req.setParameter(RoadField.STAGE_ID.toString(), "ct_in");
		stage2Req.setParameter(RoadField.TVDTLS_TV_APPOINTMENT_NBR.toString(), tvaNbr[0]);
		// The same service is called again for the same appointment number, this time at the ct_in
		// stage.
		BizResponse response = CrudDelegate.executeBizRequest(stage2Req, "rodCreateTruckTransactionsForTruckVisitAppointment");
		assertTrueResponseSuccess(response);

		sessionForYard1111().invokeRunnable(() -> {
			tva[0] = TruckVisitAppointment.hydrate(tva[0].getPrimaryKey());
			TruckVisitDetails tvdtls = TruckVisitDetails.findTruckVisitByTvApptNbr(tva[0].getApptNbr());
			assertNotNull(tvdtls);
			Set<TruckTransaction> trans = tvdtls.getActiveTransactions(TransactionClassEnum.DROPOFF);
			assertNotNull(trans);
			// There are still exactly two dropoffs, so the second stage must reuse the existing
			// transactions and not add new ones.
			assertEquals(2, trans.size());
			for (TruckTransaction tran : trans) {
				if (tran.getTranUnit().getUnitId().equals(ctrId1)) {
					// The position is compared as text, so the check does not depend on which
					// boxed numeric type the getter returns.
					assertEquals("Transaction Position Truck is not updated for " + ctrId1, "1", tran.getPositionOnTruck().toString());
				}
				if (tran.getTranUnit().getUnitId().equals(ctrId2)) {
					assertEquals("Transaction Position Truck is not updated for " + ctrId2, "3", tran.getPositionOnTruck().toString());
				}
			}
		}).throwIfError();

	}

	/**
	 * Test Name	:	testVerifyToPopulateImportReleaseNbrWithTVAppNbr
	 * Test Flow	:
	 *	1.Import container 1 is created in the yard with a BL number on its goods.
	 *	2.Import container 2 is created in the yard without a BL number and with a Group on its routing.
	 *	3.Create a TVA with DI gate appointments for these two containers.
	 *	4.Create the pickup transactions from the TVA at the Outgate stage.
	 *	5. Verify the Transaction Import release Nbr is the BL number for container 1.
	 *	6. Verify the Transaction Import release Nbr is the Group ID for container 2.
	 */
	public void testVerifyToPopulateImportReleaseNbrWithTVAppNbr() {

		final String ctrId1 = getUniqueId("CTWU91", 5);
		final String ctrId2 = getUniqueId("CTWU92", 5);
		final String blNbr = getUniqueId("BL1", 2);
		final String grpId = getUniqueId("GRP", 2);
		final Long[] tvaNbr = new Long[1];
		final String tvaRefNbr = getUniqueId("REF12", 2);
		final UnitFacilityVisit[] ufv1 = {null};
		final UnitFacilityVisit[] ufv2 = {null};
		final TruckVisitAppointment[] tva = new TruckVisitAppointment[1];
		AppointmentTestData data = new AppointmentTestData();
		data.setRequestedDate(getDate(1, 9, 0, 0, 0).getTime());
		data.setTruckingCompany("Test");
		sessionForYard1111().invokeRunnable(() -> {

			LineOperator line = LineOperator.findOrCreateLineOperator("NIKLINE");
			assertNotNull(line);
			EquipType eqtype = EquipType.findOrCreateEquipType("4200");
			assertNotNull(eqtype);
			Group group = Group.findOrCreateGroup(grpId);

			ufv1[0] = data.makeUfv(ctrId1, UfvTransitStateEnum.S40_YARD, UnitCategoryEnum.IMPORT);
			ufv1[0].getUfvUnit().getUnitGoods();
			ufv1[0].updateGoodsBl(blNbr);

			ufv2[0] = data.makeUfv(ctrId2, UfvTransitStateEnum.S40_YARD, UnitCategoryEnum.IMPORT);
			// The BL is cleared on the second container so that its import release number can only
			// come from the routing group.
			ufv2[0].updateGoodsBl(null);
			// The group set on the routing is expected to become this container's import release
			// number, since it has no BL.
			ufv2[0].getUfvUnit().getUnitRouting().setRtgGroup(group);
		}).throwIfError();

		sessionForYard1111().invokeRunnable(() -> {
			GateAppointment gappt1 = data.createGappt(0, ctrId1, TranSubTypeEnum.DI);
			gappt1.setGapptUnit(ufv1[0].getUfvUnit());
			GateAppointment gappt2 = data.createGappt(0, ctrId2, TranSubTypeEnum.DI);
			tva[0] = data.createTva();
			// The same reference number is also sent as the external reference in the request
			// below.
			tva[0].setTvapptReferenceNbr(tvaRefNbr);
			tvaNbr[0] = tva[0].getTvapptNbr();
			data.associateGateAppointments(tva[0], new GateAppointment[]{gappt1, gappt2});
		}).throwIfError();

		BizRequest req = new BizRequest(getTestUserContextAtYrd1111());
		req.setParameter(RoadField.GATE_ID.toString(), "TV_APPT_GATE");
		req.setParameter(RoadField.STAGE_ID.toString(), "Outgate");
		req.setParameter(RoadField.TVDTLS_TV_APPOINTMENT_NBR.toString(), tvaNbr[0]);
		req.setParameter(RoadField.TVDTLS_TV_APPOINTMENT_EXTERNAL_REF.toString(), tvaRefNbr);
		BizResponse response = CrudDelegate.executeBizRequest(req, "rodCreateTruckTransactionsForTruckVisitAppointment");
		assertTrueResponseSuccess(response);

		sessionForYard1111().invokeRunnable(() -> {
			tva[0] = TruckVisitAppointment.hydrate(tva[0].getPrimaryKey());
			TruckVisitDetails tvdtls = TruckVisitDetails.findTruckVisitByTvApptNbr(tva[0].getApptNbr());
			assertNotNull(tvdtls);
			// DI appointments produce pickups, so the PICKUP class is queried here and not
			// DROPOFF.
			Set<TruckTransaction> trans = tvdtls.getActiveTransactions(TransactionClassEnum.PICKUP);
			assertNotNull(trans);
			assertEquals(2, trans.size());
			for (TruckTransaction tran : trans) {
				if (tran.getTranUnit().getUnitId().equals(ctrId1)) {
					// For a container with a BL on its goods, the BL number is expected as the
					// release number.
					assertEquals("Transaction Import release Nbr is not updated with BL Nbr", blNbr, tran.getTranImportReleaseNbr());
				}
				if (tran.getTranUnit().getUnitId().equals(ctrId2)) {
					// For a container without a BL, the group id from its routing is expected
					// instead.
					assertEquals("Transaction Import release Nbr is not updated with Group ID", grpId, tran.getTranImportReleaseNbr());
				}
			}
		}).throwIfError();


	}

}
