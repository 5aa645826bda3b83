package com.talbero.road.webservice;
import com.talbero.argo.ArgoRefField;
import com.talbero.argo.ContextHelper;
import com.talbero.argo.business.atoms.DataSourceEnum;
import com.talbero.argo.business.atoms.FreightKindEnum;
import com.talbero.argo.business.atoms.UnitCategoryEnum;
import com.talbero.argo.business.model.CarrierVisit;
import com.talbero.argo.business.model.Facility;
import com.talbero.argo.business.model.Yard;
import com.talbero.argo.business.reference.Container;
import com.talbero.argo.business.reference.EquipType;
import com.talbero.argo.business.reference.LineOperator;
import com.talbero.argo.business.reference.RoutingPoint;
import com.talbero.argo.util.XmlUtil;
import com.talbero.framework.business.Roastery;
import com.talbero.framework.portal.FieldChanges;
import com.talbero.framework.util.internationalization.PropertyKey;
import com.talbero.framework.util.message.MessageLevel;
import com.talbero.inventory.business.api.RectifyParms;
import com.talbero.inventory.business.api.UnitField;
import com.talbero.inventory.business.api.UnitManager;
import com.talbero.inventory.business.atoms.UfvTransitStateEnum;
import com.talbero.inventory.business.units.InventoryTestUtils;
import com.talbero.inventory.business.units.Routing;
import com.talbero.inventory.business.units.Unit;
import com.talbero.inventory.business.units.UnitFacilityVisit;
import com.talbero.orders.business.eqorders.Booking;
import com.talbero.orders.business.eqorders.EquipmentOrderItem;
import com.talbero.road.RoadPropertyKeys;
import com.talbero.road.business.RoadTestUtils;
import com.talbero.road.business.atoms.GateTaskTimingEnum;
import com.talbero.road.business.atoms.TranStatusEnum;
import com.talbero.road.business.atoms.TranSubTypeEnum;
import com.talbero.road.business.model.Gate;
import com.talbero.road.business.model.Truck;
import com.talbero.road.business.model.TruckDriver;
import com.talbero.road.business.model.TruckTransaction;
import com.talbero.road.business.model.TruckingCompany;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import org.apache.commons.lang.time.DateUtils;
import org.apache.log4j.Logger;
import org.jdom.Element;
import org.jdom.Namespace;

/**
 * These are gate web-service tests. Each test uses its own testKey (860, 861, 863) to pick message
 * XML and to build container, truck and driver ids. _agwGate is the gate whose tasks are excluded
 * or included.
 */
public class AGWandGCSGateSaTestSuite extends BaseGateWebservice2TestCase {

	private Gate _agwGate;

	private static final Logger LOGGER = Logger.getLogger( AGWandGCSGateSaTestSuite.class );

	public void testTransactionWithSameEqo() {
		final Long testKey = 860L;
		final String testId = String.valueOf( testKey );
		final String[] ctrIds = getCtrIds( testKey, 1 );
		// One-element arrays hold values produced inside the session lambdas. Those lambdas can
		// only capture effectively final locals.
		final CarrierVisit[] cvd = new CarrierVisit[2];

		final LineOperator[] line = new LineOperator[1];
		final Booking[] bkg = new Booking[2];
		final Long[] unit1Gkey = {null};
		final Long[] unit2Gkey = {null};
		// Leftover transactions, truck visits and units from an earlier run with the same testKey
		// are removed first. Each step runs in its own session, and throwIfError stops the test on
		// the first failure.
		sessionForYard1111().invokeRunnable(
				() -> clearExistingTransactions( testKey ) ).throwIfError();
		sessionForYard1111().invokeRunnable(
				() -> clearExistingTruckVisit( testKey ) ).throwIfError();
		sessionForYard1111().invokeRunnable(
				() -> clearActiveUnits( ctrIds ) ).throwIfError();
		sessionForYard1111().invokeRunnable(
				() -> {
							TruckingCompany.findOrCreateTruckingCompany( getTrkcId( testKey ) );
							TruckDriver.findOrCreate( testId, testId, testId, null, null, null );
							Truck.findOrCreate( testId, testId, null, null, null, null );

							EquipType type2200 = EquipType.findOrCreateEquipType( "2200" );

							line[0] = LineOperator.findOrCreateLineOperator( "LINE-" + testKey );
							// Both bookings below are created from the same testKey under this one
							// line operator. Booking uniqueness for the line is switched off
							// before either exists, so the second booking can sit beside the
							// first.
							line[0].setFieldValue( ArgoRefField.LINEOP_BKG_UNIQUE, Boolean.FALSE );

							//Create EVV.
							cvd[0] = createTestVesselVisit( "VV-" + testKey, "LINE-" + testKey );
							bkg[0] = createBooking( testKey, line[0], cvd[0] );
							EquipmentOrderItem.findOrCreateOrderItem( bkg[0], Long.valueOf( 100L ), type2200 );
							//Create EVV with CV001.
							cvd[1] = createTestVesselVisit( "CV001", "LINE-" + testKey );
							bkg[1] = createBooking( testKey, line[0], cvd[1] );
							EquipmentOrderItem.findOrCreateOrderItem( bkg[1], Long.valueOf( 100L ), type2200 );
				} ).throwIfError();
		sessionForYard1111().invokeRunnable(
				() -> {
					CarrierVisit someTruck = CarrierVisit.getGenericTruckVisit( ContextHelper.getThreadComplex() );
					assertNotNull( ContextHelper.getThreadYard() );

					Container ctr1 = findOrCreateTestContainer( ctrIds[0], "2200" );
					assertNotNull( ctr1 );

					UnitManager um = (UnitManager) Roastery.getBean( "unitManager" );
					// The unit is preadvised as EXPORT FCL with cvd[0] among its carriers. The
					// gate transaction is later matched against that visit.
					UnitFacilityVisit ufv1 = um.findOrCreatePreadvisedUnit( ContextHelper.getThreadFacility(),
							ctr1.getEqIdFull(),
							ctr1.getEqEquipType(), UnitCategoryEnum.EXPORT, FreightKindEnum.FCL,
							null,
							someTruck, cvd[0], DataSourceEnum.TESTING, null );

					assertNotNull( ufv1 );
					Unit unit1 = ufv1.getUfvUnit();
					assertNotNull( unit1 );
					unit1Gkey[0] = unit1.getUnitGkey();
				} ).throwIfError();

		// Transactions and the truck visit are cleared in the finally block even when an assertion
		// fails. Units are cleared only at the start of the test.
		try {
			// ===== Create truck visit
			String createTruckVisit = getMessageXml( testKey, "create-truck-visit" );

			// Invoke the gate
			Element eResponse = invokeBasicWSOk( getUserContext(), _scopeIds, createTruckVisit );

			assertEquals( "gate-response", eResponse.getName() );
			Element eCreateTruckVisitResponse = eResponse.getChild( "create-truck-visit-response" );
			assertNotNull( "<create-truck-visit-response>", eCreateTruckVisitResponse );

			Element eTruckVisit = getTruckVisitElement( eCreateTruckVisitResponse );

			Long tvGkey = Long.valueOf( eTruckVisit.getAttributeValue( "tv-key" ) );
			assertNotNull( "tv-key is missing", tvGkey );

			// ===== Submit multiple transactions
			String submitTransaction1 = getMessageXml( testKey, "submit-transactions" );
			eResponse = invokeBasicWSOk( getUserContext(), _scopeIds, submitTransaction1 );

			assertEquals( "gate-response", eResponse.getName() );
			Element eSubmitTransactionResponse = eResponse.getChild( "submit-multiple-transactions-response" );
			assertNotNull( "<submit-multiple-transactions-response>", eSubmitTransactionResponse );

			Element eTransactions = eSubmitTransactionResponse.getChild( "truck-transactions" );
			List<Element> transactions = eTransactions.getChildren( "truck-transaction" );
			// The submit message is expected to yield exactly one truck transaction.
			assertEquals( "Transaction count", 1, transactions.size() );

			Element eTransaction = transactions.get( 0 );
			Namespace ns = eTransaction.getNamespace();
			// The tran-key attribute is read in the transaction element's own namespace.
			Long tranGkey = XmlUtil.getAttributeLongValue( eTransaction, "tran-key", ns );
			sessionForYard1111().invokeRunnable(
					() -> {
						TruckTransaction transaction = TruckTransaction.hydrate( tranGkey );
						assertNotNull( transaction.getTranEqo() );
						assertNotNull( transaction.getTranEqo().getEqoVesselVisit() );
						// Two bookings for the same line exist, one on the VV- visit and one on
						// CV001. The transaction must resolve to bkg[0] and its vessel visit
						// cvd[0], the visit the preadvised unit was created against.
						assertEquals( bkg[0].getEqboNbr(), transaction.getTranEqo().getEqboNbr() );
						assertEquals( cvd[0].getCvId(), transaction.getTranEqo().getEqoVesselVisit().getCvId() );

			} ).throwIfError();

		} finally {
			sessionForYard1111().invokeRunnable(
					() -> clearExistingTransactions( testKey ) ).throwIfError();
			sessionForYard1111().invokeRunnable(
					() -> clearExistingTruckVisit( testKey ) ).throwIfError();
		}
	}

	public void testToVerifyTranFlexFields() {
		final Long testKey = 861L;
		final String testId = String.valueOf( testKey );
		final String ctrId = getCtrId( testKey, 1 );
		final Container[] ctr = new Container[1];
		String eqType2200 = "2200";
		// The appointment date is three days ahead of now, formatted as yyyy-MM-dd, and is
		// substituted for every %date% placeholder.
		Date daysAhead3 = DateUtils.addDays( new Date(), 3 );
		DateFormat df = new SimpleDateFormat( "yyyy-MM-dd" );
		String daysAhead3ddmmyyyy = df.format( daysAhead3 );
		Long appointmentNbr = null;

		sessionForYard1111().invokeRunnable(
				() -> {
					clearExistingTransactions( testKey );
					clearActiveUnit( ctrId );
				} ).throwIfError();

		sessionForYard1111().invokeRunnable(
				() -> {
					ctr[0] = Container.findOrCreateContainer( ctrId, "2200", DataSourceEnum.TESTING );
					createDriver( testId, testId, testId, testId );
					createTruck( testId, testId, testId );
					//exclude the CreateContainerVisit task from the pregate stage for RE.
					RoadTestUtils.excludeTask(
							_agwGate,
							false,
							"pregate",
							TranSubTypeEnum.RE,
							"CreateContainerVisit" );

				} ).throwIfError();

		try {
			// =====================================================================================================
			// Step 1: Create appointment with RE transaction type
			// =====================================================================================================
			Element eResponseAppt = invokeBasicWSOk(
					getUserContext(),
					_scopeIds,
					getMessageXml( testKey, "create-appointment" ).replace( "%date%", daysAhead3ddmmyyyy ) );
			assertNotNull( eResponseAppt );
			Element eAppointmentResponse = eResponseAppt.getChild( "create-appointment-response" );
			assertNotNull( eAppointmentResponse );
			appointmentNbr = assertAppointmentNbr( eAppointmentResponse );
		} catch ( Exception inException ) {
			LOGGER.warn( "Exception occurred while creating Appointment:" + inException );
		}

		assertNotNull( appointmentNbr );

		// =========================================================
		// Step 2: Create Truck visit using above driver and truck
		// =========================================================
		// ===== Create truck visit Appointment
		String createTruckVisitAppointment =
				getMessageXml( testKey, "create-truck-visit-appointment" )
						.replace( "%date%", daysAhead3ddmmyyyy ).replace( "%apptNbr%", appointmentNbr.toString() );

		Element eResponseAppt = invokeBasicWSOk( getUserContext(), _scopeIds, createTruckVisitAppointment );

		Element eCreateTVAppointmentResponse = assertHasElement( eResponseAppt, "create-truck-visit-appointment-response" );
		Element eAppointmentNbr = assertHasElement( eCreateTVAppointmentResponse, "appointment-nbr" );
		Long tvapptNbr = XmlUtil.getElementLongValue( eAppointmentNbr );
		// This Java assert is checked only when the JVM runs with assertions enabled.
		assert ( tvapptNbr != null );

		String createTruckVisit = getMessageXml( testKey, "create-truck-visit" );
		invokeBasicWSOk( getUserContext(), _scopeIds, createTruckVisit );

		//Step 3
		String submitTran =
				getMessageXml( testKey, "submit-transaction" ).replace( "%apptNbr%", appointmentNbr.toString() );
		Long tranGkey = postTransaction( testKey, submitTran, false, null );

		sessionForYard1111().invokeRunnable(
				() -> {
					TruckTransaction tran = TruckTransaction.hydrate( tranGkey );
					// After submission, the transaction must be OK and flex string 05 must hold
					// "Yes".
					assertEquals( "Transaction status is not OK", TranStatusEnum.OK, tran.getTranStatus() );
					assertNotNull( tran.getTranFlexString05() );
					assertEquals( "Flex String is not properly updated", "Yes", tran.getTranFlexString05() );
					// Puts back the CreateContainerVisit pregate task excluded during setup. It
					// runs in the same session, after the asserts above.
					RoadTestUtils.includeTask(
							_agwGate,
							false,
							"pregate",
							TranSubTypeEnum.RE,
							"CreateContainerVisit",
							(String[][]) null );
				} ).throwIfError();
	}

	public void testNoAppointmentCreationForContainerInECOutTransitstate() {
		final Long testKey = 863L;
		final String testId = String.valueOf( testKey );
		final String ctrId = getCtrId( testKey, 1 );
		final UnitFacilityVisit[] ufv = new UnitFacilityVisit[1];
		final String truckVisitId = "OB_TRUCK";
		final Object[] setting = new Object[1];
		Long appointmentNbr = null;
		Date daysAhead3 = DateUtils.addDays( new Date(), 3 );
		DateFormat df = new SimpleDateFormat( "yyyy-MM-dd" );
		String daysAhead3ddmmyyyy = df.format( daysAhead3 );

		sessionForYard1111().invokeRunnable(
				() -> clearExistingTransactions( testKey ) ).throwIfError();
		sessionForYard1111().invokeRunnable(
				() -> clearExistingTruckVisit( testKey ) ).throwIfError();
		sessionForYard1111().invokeRunnable(
				() -> clearAllUnits( ctrId ) ).throwIfError();

		sessionForYard1111().invokeRunnable( () -> {
			EquipType.findOrCreateEquipType( "2200" );
			LineOperator.findOrCreateLineOperator( "MSK" );
			Facility fcy = ContextHelper.getThreadFacility();
			assertNotNull( fcy );
		} ).throwIfError();

		FieldChanges fcs = new FieldChanges();

		fcs.setFieldChange( UnitField.UNIT_PRIMARY_EQ_ID_FULL, ctrId );

		// Creates a yard unit and moves its visit to the EC-out transit state
		sessionForYard1111().invokeRunnable( () -> {
			EquipType.findOrCreateEquipType( "2200" );

			RoutingPoint pol = RoutingPoint.findOrCreateRoutingPoint( "OAK", "USOAK" );
			RoutingPoint pod = RoutingPoint.findOrCreateRoutingPoint( "SEA", "USSEA" );

			LineOperator lineOp = LineOperator.findOrCreateLineOperator( "MSK" );

			Facility fcy = ContextHelper.getThreadFacility();
			assertNotNull( fcy );

			CarrierVisit ibCv = CarrierVisit.findOrCreateVesselVisit( fcy, "CVSID" );
			CarrierVisit obCv = CarrierVisit.findOrCreateTruckVisitForEdi( ContextHelper.getThreadFacility(), "OB_TRUCK" );

			assertNotNull( ContextHelper.getThreadFacility() );
			createDriver( testId, testId, testId, testId );
			createTruck( testId, testId, testId );

			Container ctr = Container.findOrCreateContainer( ctrId, "2200", DataSourceEnum.TESTING );
			Yard yrd = ContextHelper.getThreadYard();
			assertNotNull( yrd );

			// The yard unit is made an IMPORT FCL unit for MSK, routed OAK to SEA, with the
			// OB_TRUCK truck visit as its outbound carrier.
			Unit unit = InventoryTestUtils.createYardUnit(
					ctr, yrd, "G", ibCv, obCv );

			unit.updateCategory( UnitCategoryEnum.IMPORT );
			unit.updateFreightKind( FreightKindEnum.FCL );
			unit.updateLineOperator( lineOp );

			Routing routing = unit.getUnitRouting();
			routing.setRtgPOL( pol );
			routing.setRtgPOD1( pod );
			unit.setUnitRouting( routing );

			assertNotNull( unit );

			ufv[0] = unit.getUnitActiveUfvNowActive();

			RectifyParms parms = new RectifyParms();
			parms.setUfvTransitState( UfvTransitStateEnum.S50_ECOUT );
			// Forces the unit's visit into S50_ECOUT. That is the state the
			// RejectContainerNotInYard task checks for once validateTstateECOut is "yes".
			getMngr().rectifyUfv( ufv[0], parms );

			// These two DI appointment tasks are excluded, so the outcome of the appointment rests
			// on the RejectContainerNotInYard task added in the next session.
			RoadTestUtils.excludeTask( _agwGate, false, "Appointment", TranSubTypeEnum.DI, "RejectTruckingCompanyNoLineAgreement" );
			RoadTestUtils.excludeTask( _agwGate, false, "Appointment", TranSubTypeEnum.DI, "RejectContainerNotManifested" );

		} ).throwIfError();

		sessionForYard1111().invokeRunnable(
				() -> {
					// This parameter makes RejectContainerNotInYard also check for the EC-out
					// transit state. The task is attached with ON_SUBMIT timing.
					String[][] params = { { "validateTstateECOut", "yes" } };
					RoadTestUtils.includeTask( _agwGate,
							false,
							"Appointment",
							TranSubTypeEnum.DI,
							"RejectContainerNotInYard",
							params,
							GateTaskTimingEnum.ON_SUBMIT );
				} ).throwIfError();

		// The appointment request must come back at SEVERE level carrying exactly
		// GATE__ANOTHER_TRUCK_PICKING_UP_CTR.
		String createApp = getMessageXml( testKey, "create-appointment" )
				.replace( "%date%", daysAhead3ddmmyyyy );

		// Invoke the gate
		invokeBasicWS(
				getUserContext(),
				_scopeIds,
				createApp, MessageLevel.SEVERE, new PropertyKey[]{ RoadPropertyKeys.GATE__ANOTHER_TRUCK_PICKING_UP_CTR } );
	}

}
